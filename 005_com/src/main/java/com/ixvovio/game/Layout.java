package com.ixvovio.game;

/**
 * Screen layout, fonts, key rows and the resource table of the menus and the loader.
 */
public class Layout {

	/** {face, style, size} for Font.getFont: titles and soft-key labels, and menu entries. */
	public static final int[] fontMain = { 0, 1, 0 };
	public static final int[] fontAccent = { 0, 0, 0 };

	/** Margins {x, y} and the full-screen canvas size {width, height} in pixels. */
	public static final int[] margins = { 2, 2 };
	public static final int[] screenSize = { 176, 220 };

	/**
	 * Each row lists the key codes of one action, the row index being the action: 0 down, 1 up,
	 * 2 page up, 3 page down, 4 left soft key (ok), 5 right soft key (back), 6 select. The codes are
	 * MicroEmulator's: -1 up, -2 down, -3 left, -4 right, -5 select, -6 left soft, -7 right soft.
	 */
	public static final int[][] gridRows = { { -2, '8' }, { -1, '2' }, { -3, '4' }, { -4, '6' }, { -6 }, { -7 }, { -5, '5' } };

	/** Resources per type (index = type of ResourceLoader.fileExtensions): images /0.png to /57.png. */
	public static final int[] resourceCounts = { 0, 58, 0, 0, 0, 0, 0 };

	/** One flag byte per resource, types in order; 0 loads a resource when it is first asked for. */
	public static final byte[] resourceFlags = new byte[58];
}
