package com.ixvovio.tile;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixvovio.game.GameCanvas;

/**
 * The tile map of a chapter: layers of tile numbers over a grid of 16-pixel cells, drawn row by
 * row into the canvas's view with the canvas's sprites between the rows. Layer 0 is the ground;
 * a tile number with bit 0x80 set blocks the way. Layers above 0 are shown only while enabled.
 */
public class TileMap {

	public static final int TILE = 16;

	private GameCanvas canvas;
	private Image[] tiles;
	private byte[][] layers;
	private int[] layerMask = new int[1];
	private int columns;
	private int rows;
	private int scrollX;
	private int scrollY;
	// [0] = world rect being painted (y is the row drawn so far), [1] = view rect on screen
	private int[][] bounds = new int[2][4];

	public TileMap() {
	}

	/**
	 * Reads a map record: short columns, short rows, byte layer count, then each layer's
	 * columns * rows tile numbers row by row (0 = no tile).
	 */
	public void load(DataInputStream in, Image[] tiles) throws IOException {
		columns = in.readShort();
		rows = in.readShort();
		layers = new byte[in.readByte()][columns * rows];
		for (int i = 0; i < layers.length; i++)
			in.readFully(layers[i]);
		this.tiles = tiles;
		layerMask[0] = 1;
		bounds[0][2] = columns * TILE;
		bounds[0][3] = rows * TILE;
	}

	public void clear() {
		layers = null;
		tiles = null;
		canvas = null;
	}

	public void enableLayer(int pass, int layer) {
		layerMask[pass] |= 1 << layer;
	}

	public void disableLayer(int pass, int layer) {
		layerMask[pass] &= ~(1 << layer);
	}

	public void setViewport(GameCanvas canvas, int x, int y, int width, int height) {
		this.canvas = canvas;
		int[] view = bounds[1];
		view[0] = x;
		view[1] = y;
		view[2] = width;
		view[3] = height;
	}

	public boolean isReady() {
		return layers != null && canvas != null;
	}

	public int[][] getBounds() {
		return bounds;
	}

	/**
	 * Centres the view on a world point, kept inside the map.
	 */
	public void scrollTo(int x, int y) {
		scrollX = Math.max(0, Math.min(x - (bounds[1][2] >> 1), bounds[0][2] - bounds[1][2]));
		scrollY = Math.max(0, Math.min(y - (bounds[1][3] >> 1), bounds[0][3] - bounds[1][3]));
		bounds[0][0] = scrollX;
	}

	public int toScreenX(int x) {
		return x - scrollX + bounds[1][0];
	}

	public int toScreenY(int y) {
		return y - scrollY + bounds[1][1];
	}

	/**
	 * True when the world point lies on the map on a ground tile without the block bit.
	 */
	public boolean isPassable(int x, int y) {
		if (x < 0 || y < 0 || x >= bounds[0][2] || y >= bounds[0][3])
			return false;
		return (layers[0][(y / TILE) * columns + x / TILE] & 0x80) == 0;
	}

	public void paint(Graphics g) {
		int[] view = bounds[1];
		g.setClip(view[0], view[1], view[2], view[3]);
		int firstRow = scrollY / TILE;
		int lastRow = Math.min(rows - 1, (scrollY + view[3]) / TILE);
		int firstColumn = scrollX / TILE;
		int lastColumn = Math.min(columns - 1, (scrollX + view[2]) / TILE);
		for (int row = firstRow; row <= lastRow; row++) {
			for (int layer = 0; layer < layers.length; layer++) {
				if ((layerMask[0] & 1 << layer) == 0)
					continue;
				for (int column = firstColumn; column <= lastColumn; column++) {
					int tile = layers[layer][row * columns + column] & 0x7f;
					if (tile > 0 && tile <= tiles.length)
						g.drawImage(tiles[tile - 1], toScreenX(column * TILE),
								toScreenY(row * TILE), Graphics.TOP | Graphics.LEFT);
				}
			}
			// sprites whose feet lie above the next row are drawn over this one
			bounds[0][1] = (row + 1) * TILE + 4;
			canvas.paintEntries(g, 0, row);
			g.setClip(view[0], view[1], view[2], view[3]);
		}
		bounds[0][1] = Integer.MAX_VALUE;
		canvas.paintEntries(g, 0, rows);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}
}
