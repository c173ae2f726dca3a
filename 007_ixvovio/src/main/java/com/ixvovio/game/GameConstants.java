package com.ixvovio.game;

public class GameConstants {

	/**
	 * Each row lists the key codes that map to one action. The row index is the action number that
	 * keyPressed switches on. The codes are MicroEmulator's: -1 up, -2 down, -3 left, -4 right,
	 * -5 select, -6 left soft, -7 right soft.
	 */
	public static final int[][] keyTable = new int[][] { { -2, 56 }, { -1, 50 }, { -3, 49 }, { -4, 51 }, { 42, -7, -5 }, { 35, -6 }, { 48 } };
	public static final int[] defaultFont = new int[] { 0, 0, 8 };
	public static final int[] smallFont = new int[] { 0, 0, 0 };
	/**
	 * Layout assumes a 176x204 pixel screen.
	 */
	public static final int[] screenSize = new int[] { 176, 204 };
	public static final int[] margin = new int[] { 2, 2 };
	public static final int[] border = new int[] { 1, 1 };
	public static final int[] palette = { 88, 88, 88, 0, 88, 88, 88, 0, 88, 88, 88, 0, 88, 88, 88, 0, 88, 88, 88, 0 };

	/**
	 * The second row has eleven zeros where the first has ten values.
	 */
	public static final int[][] dataTable = { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

}
