package com.ixvovio.tile;

import com.ixvovio.game.Entity;
import com.ixvovio.game.GameCanvas;
import com.ixvovio.game.GameSession.ContactState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The city map: one layer of tiles (a signed byte per cell from the level file) drawn through a
 * scrolling view, with the entity sprites drawn row by row between the tiles. A cell whose value
 * is negative (bit 7 set) is solid; its low 7 bits pick the tile image. A special record
 * (12 shorts) describes a tile id: [0] tile id, [4] tile a hit turns the cell into (0 = none),
 * [5] material, [6] traction / 10. Map units are pixels; entity positions have 10 fraction bits.
 * A cell lookup fills int[5] = {layer, column, row, cell value, 1 inside the map / 0 outside}.
 */
public class TileWorld {
    public int scrollX;
    public int scrollY;
    public int viewWidth;
    public int viewHeight;
    private GameCanvas view;
    private int left;
    private int top;
    private Image[] tiles;
    private int tileWidth;
    private int tileHeight;
    private short[][] cells;
    private short[][] special;
    private final int[][] bounds = new int[2][2];

    public TileWorld(GameCanvas view, int x, int y, int width, int height) {
        init(view, x, y, width, height);
    }

    public void init(GameCanvas view, int x, int y, int width, int height) {
        this.view = view;
        left = x;
        top = y;
        viewWidth = width;
        viewHeight = height;
        scrollX = 0;
        scrollY = 0;
    }

    /** Only layer 0 is kept; meta and extra are not part of this file layout. */
    public void setLayer(int layer, Image[] tiles, int tileWidth, int tileHeight, short[][] cells, short[][] special, short[][] meta, short[] extra) {
        this.tiles = tiles;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.cells = cells;
        this.special = special;
    }

    /** The map has no animated tiles, so time changes nothing here. */
    public void update(int elapsed) {
    }

    public int getWidth() {
        return viewWidth;
    }

    public int getHeight() {
        return viewHeight;
    }

    /** {{scrollX, scrollY}, {viewWidth, viewHeight}}. */
    public int[][] getBounds() {
        bounds[0][0] = scrollX;
        bounds[0][1] = scrollY;
        bounds[1][0] = viewWidth;
        bounds[1][1] = viewHeight;
        return bounds;
    }

    /** Scrolls so that map point (x, y) is in the middle of the view, kept inside the map. */
    public void centerOn(int x, int y) {
        scrollX = Math.max(0, Math.min(x - (viewWidth >> 1), cells[0].length * tileWidth - viewWidth));
        scrollY = Math.max(0, Math.min(y - (viewHeight >> 1), cells.length * tileHeight - viewHeight));
    }

    public void draw(Graphics g) {
        g.setClip(left, top, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(left, top, viewWidth, viewHeight);
        int firstRow = scrollY / tileHeight;
        int lastRow = Math.min(cells.length - 1, (scrollY + viewHeight - 1) / tileHeight);
        int firstCol = scrollX / tileWidth;
        int lastCol = Math.min(cells[0].length - 1, (scrollX + viewWidth - 1) / tileWidth);
        for (int row = firstRow; row <= lastRow; row++) {
            int y = top + row * tileHeight - scrollY;
            for (int col = firstCol; col <= lastCol; col++) {
                int id = cells[row][col] & 127;
                if (id < tiles.length && tiles[id] != null) {
                    g.drawImage(tiles[id], left + col * tileWidth - scrollX, y, 20);
                }
            }
            // Sprites standing in this row are drawn over it and under the rows below.
            view.drawSprites(g, 0, y);
        }
        view.drawSprites(g, 0, 1 << 20);
    }

    public void locatePoint(int layer, int x, int y, int[] out) {
        locateCell(layer, x < 0 ? -1 : x / tileWidth, y < 0 ? -1 : y / tileHeight, out);
    }

    public void locateCell(int layer, int col, int row, int[] out) {
        out[0] = layer;
        out[1] = col;
        out[2] = row;
        boolean inside = row >= 0 && row < cells.length && col >= 0 && col < cells[0].length;
        out[3] = inside ? cells[row][col] : -1;
        out[4] = inside ? 1 : 0;
    }

    /** The special record of the cell's tile, or null when it has none or lies outside. */
    public short[] getCellInfo(int[] cell, short[] unused) {
        if (cell[4] != 0 && special != null) {
            for (int i = 0; i < special.length; i++) {
                if (special[i][0] == (cell[3] & 127)) {
                    return special[i];
                }
            }
        }
        return null;
    }

    public void setCellTile(int[] cell, short tile) {
        if (cell[4] != 0) {
            cells[cell[2]][cell[1]] = tile;
            cell[3] = tile;
        }
    }

    /** True when the pixel lies outside the map or in a solid cell. */
    private boolean isSolid(int x, int y) {
        if (x < 0 || y < 0) {
            return true;
        }
        int col = x / tileWidth;
        int row = y / tileHeight;
        return row >= cells.length || col >= cells[0].length || cells[row][col] < 0;
    }

    /** First solid cell under the square of half-size r (fixed point) at (x, y), or null. */
    private int[] solidUnder(int x, int y, int r, int[][] path, int[] budget) {
        int x0 = (x - r) >> 10;
        int x1 = (x + r) >> 10;
        int y0 = (y - r) >> 10;
        int y1 = (y + r) >> 10;
        int[] corners = {x0, y0, x1, y0, x0, y1, x1, y1};
        for (int i = 0; i < 8; i += 2) {
            if (isSolid(corners[i], corners[i + 1])) {
                int[] cell = path[Math.min(budget[0], path.length - 1)];
                locatePoint(0, corners[i], corners[i + 1], cell);
                budget[0]++;
                return cell;
            }
        }
        return null;
    }

    /**
     * Sweeps the entity's square by the move vel against solid cells. A hit fills the contact:
     * normal (x and/or y axis, ×1024) pointing back against the move, depth and score = column
     * and row of the cell hit. precise also tests the half-way point, so a fast body does not
     * jump over a thin wall. budget[0] comes in as the cells the path may hold and leaves as the
     * number of solid cells found.
     */
    public boolean collideMap(Entity e, int layer, int[] vel, boolean precise, int[][] path, int[] budget, ContactState out) {
        int r = e.target;
        int x = e.position[0];
        int y = e.position[1];
        int max = budget[0];
        budget[0] = 0;
        out.hit = false;
        out.kind = 0;
        int[] cell = solidUnder(x + vel[0], y + vel[1], r, path, budget);
        if (cell == null && precise) {
            cell = solidUnder(x + vel[0] / 2, y + vel[1] / 2, r, path, budget);
        }
        if (cell == null) {
            return false;
        }
        boolean alongX = solidUnder(x + vel[0], y, r, path, budget) != null;
        boolean alongY = solidUnder(x, y + vel[1], r, path, budget) != null;
        if (!alongX && !alongY) {
            alongX = true;
            alongY = true;
        }
        out.normal[0] = alongX && vel[0] != 0 ? (vel[0] > 0 ? -1024 : 1024) : 0;
        out.normal[1] = alongY && vel[1] != 0 ? (vel[1] > 0 ? -1024 : 1024) : 0;
        out.offset[0] = x - out.normal[0];
        out.offset[1] = y - out.normal[1];
        out.depth = cell[1];
        out.score = cell[2];
        out.owner = null;
        out.hit = true;
        budget[0] = Math.min(budget[0], max);
        return true;
    }

    /**
     * Overlap of two entities' squares (half-size = target) after the relative move rel.
     * precise also tests the half-way point. The normal is the axis of least overlap, pointing
     * from a to b, score how fast they close along it; kind is 1 when one of them is the objective
     * marker (priority 1).
     */
    public static boolean collide(Entity a, Entity b, int[] rel, boolean precise, ContactState out) {
        int reach = a.target + b.target;
        int dx = b.position[0] - a.position[0];
        int dy = b.position[1] - a.position[1];
        int ex = dx + rel[0];
        int ey = dy + rel[1];
        if (!(Math.abs(ex) < reach && Math.abs(ey) < reach)) {
            ex = dx + rel[0] / 2;
            ey = dy + rel[1] / 2;
            if (!precise || !(Math.abs(ex) < reach && Math.abs(ey) < reach)) {
                return false;
            }
        }
        int overlapX = reach - Math.abs(ex);
        int overlapY = reach - Math.abs(ey);
        out.normal[0] = overlapX <= overlapY ? (ex < 0 ? -1024 : 1024) : 0;
        out.normal[1] = overlapX <= overlapY ? 0 : (ey < 0 ? -1024 : 1024);
        out.offset[0] = a.position[0] + (dx >> 1);
        out.offset[1] = a.position[1] + (dy >> 1);
        out.depth = Math.min(overlapX, overlapY);
        // How fast they close along the normal in this move (fixed point), for the impact.
        out.score = Math.max(0, -(int) (((long) rel[0] * out.normal[0] + (long) rel[1] * out.normal[1]) >> 10));
        out.owner = b;
        out.kind = a.priority == 1 || b.priority == 1 ? 1 : 0;
        out.hit = true;
        return true;
    }
}
