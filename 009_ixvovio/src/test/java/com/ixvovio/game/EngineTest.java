/*
 * Checks the engine rules that play rests on, using a small hand-built map and bodies placed in
 * whole pixels. It covers angle round trips, wall and map-edge hits, turning a hit cell into road,
 * and body-to-body overlap with the marker pickup. It also covers crash damage, steering modes and
 * respawn limits.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixvovio.tile.TileWorld;
import com.ixvovio.tile.VectorMath;

/** Rules of the map, vectors and bodies that play rests on. */
public class EngineTest {

    /**
     * Position and half-size are shifted into 10 fraction bits, because TileWorld and collide work
     * in fixed point.
     */
    private static Entity entity(int x, int y, int radius) {
        Entity e = new Entity();
        e.setPosition(x << 10, y << 10);
        e.target = radius << 10;
        return e;
    }

    /** 3 × 3 cells of 16 px; the middle one is a barrier (solid, tile 3) that turns into road. */
    private static TileWorld map() {
        TileWorld world = new TileWorld(null, 0, 15, 176, 80);
        // The byte 0x83 is negative, so the middle cell is solid, and its low 7 bits pick tile 3;
        // the corner cell holds tile 0.
        short[][] cells = {{1, 1, 1}, {1, (short) (byte) 0x83, 1}, {1, 1, 0}};
        // Tile 0's record has traction 40 in slot 6; tile 3's record turns a hit cell into tile 1
        // through slot 4.
        short[][] special = {{0, 0, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0}};
        world.setLayer(0, new javax.microedition.lcdui.Image[4], 16, 16, cells, special, null, null);
        return world;
    }

    @Test
    public void anglesTurnClockwiseFromEast() {
        int[][] dirs = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        int[] v = new int[2];
        for (int i = 0; i < 8; i++) {
            assertEquals(45 * i, VectorMath.angleOf(dirs[i]));
            // Angles 10 degrees past each step must round-trip through the unit vector and the
            // tangent table.
            VectorMath.fromAngle(v, 45 * i + 10);
            assertEquals(45 * i + 10, VectorMath.angleOf(v));
        }
        // After the loop, v is the vector for 325 degrees, whose length must be about 1024.
        assertEquals(1024, Math.round(Math.hypot(v[0], v[1])));
        assertEquals(0, VectorMath.angleOf(new int[2]));
    }

    @Test
    public void aWallStopsTheMoveIntoItAndTellsItsCell() {
        TileWorld world = map();
        GameSession.ContactState contact = new GameSession.ContactState();
        int[][] path = new int[20][5];
        Entity car = entity(8, 24, 6);
        // The right edge reaches 8 + 4 + 6 = 18 px, which is column 1, and the rows span 18..30
        // px, which is row 1, so the barrier is hit. Only the x-only move is blocked, so the
        // normal lies on x.
        assertTrue(world.collideMap(car, 0, new int[] {4 << 10, 0}, true, path, new int[] {20}, contact));
        assertArrayEquals(new int[] {-1024, 0}, contact.normal);
        Painter body = new Painter();
        body.heading = 0;
        Painter.setSpeed(body, 1024);
        int[] move = {3 << 10, 2 << 10};
        Painter.resolveContact(body, car.position, contact, move);
        assertArrayEquals("only the part into the wall is taken", new int[] {0, 2 << 10}, move);
        assertTrue(Painter.impactLevel(body) > 0);
        int[] cell = new int[5];
        // collideMap puts the hit cell's column in depth and its row in score.
        world.locateCell(0, contact.depth, contact.score, cell);
        assertEquals(1, cell[1]);
        assertEquals(1, cell[2]);
        short[] info = world.getCellInfo(cell, null);
        assertEquals("barrier becomes road", 1, info[4]);
        world.setCellTile(cell, info[4]);
        // Tile 1 is non-negative and so not solid, which lets the same move pass.
        assertFalse(world.collideMap(car, 0, new int[] {4 << 10, 0}, true, path, new int[] {20}, contact));
    }

    @Test
    public void leavingTheMapIsAHitAndCellsOutsideHaveNoInfo() {
        TileWorld world = map();
        int[] cell = new int[5];
        // x = 60 px is column 3, past the three columns, so the cell is outside and has no record.
        world.locatePoint(0, 60, 10, cell);
        assertEquals(0, cell[4]);
        assertNull(world.getCellInfo(cell, null));
        // (40, 40) is cell (2, 2), which holds tile 0, so the grass record is found.
        world.locatePoint(0, 40, 40, cell);
        assertEquals("grass traction", 40, world.getCellInfo(cell, null)[6]);
        // The top edge goes to 8 - 4 - 6 = -2 px; a negative pixel counts as solid.
        assertTrue(world.collideMap(entity(8, 8, 6), 0, new int[] {0, -4 << 10}, false, new int[20][5], new int[] {20}, new GameSession.ContactState()));
    }

    @Test
    public void touchingTheMarkerIsAPickupAndFastBodiesDoNotPassThrough() {
        GameSession.ContactState contact = new GameSession.ContactState();
        Entity car = entity(100, 100, 6);
        Entity marker = entity(120, 100, 17);
        marker.setPriority(1);
        // The reach is 6 + 17 = 23 px and the gap is 20 px, so the two overlap; the marker's
        // priority 1 makes the kind 1.
        assertTrue(TileWorld.collide(car, marker, new int[2], true, contact));
        assertEquals(1, contact.kind);
        Entity other = entity(140, 100, 6);
        // The reach is 12 px against a gap of 40 px, so there is no contact.
        assertFalse(TileWorld.collide(car, other, new int[2], true, contact));
        int[] passing = {-80 << 10, 0};
        // The full move leaves a gap of |40 - 80| = 40 px, a miss. The half-way point is at gap 0,
        // which only the precise test checks. Equal overlaps of 12 px pick the x axis, and a gap
        // of 0 gives +1024.
        assertFalse(TileWorld.collide(car, other, passing, false, contact));
        assertTrue(TileWorld.collide(car, other, passing, true, contact));
        assertEquals(0, contact.kind);
        assertArrayEquals(new int[] {1024, 0}, contact.normal);
    }

    @Test
    public void crashDamageGrowsWithTheOtherBodysWeight() {
        assertEquals("a bump does nothing", 0, Painter.collisionDamage(0, 2, 1));
        assertTrue(Painter.collisionDamage(3, 2, 5) > Painter.collisionDamage(0, 2, 5));
        assertTrue(Painter.collisionDamage(2, 0, 5) < Painter.collisionDamage(0, 2, 5));
        assertEquals(0, Painter.wallSpin(3, 0, 9));
    }

    @Test
    public void directionalSteeringTurnsToTheKeyAndLaneChangeOnlyVeers() {
        Painter car = new Painter();
        Painter.setOptions(car, true, true, true, false);
        Painter.applyInput(car, 0, 8, 0);
        for (int i = 0; i < 10; i++) {
            Painter.step(car, 100);
        }
        assertEquals("right key: east", 0, Painter.getHeading(car) >> 10);
        assertTrue(Painter.getSpeed(car) > 0);

        Painter lane = new Painter();
        Painter.setOptions(lane, true, true, true, true);
        Painter.setSpeed(lane, 800);
        Painter.applyInput(lane, 0, 8, 0);
        for (int i = 0; i < 10; i++) {
            Painter.step(lane, 100);
        }
        // North is 270 degrees; the clockwise convention puts 30 degrees right of it at 300.
        assertEquals("heading north, right key veers 30 degrees", 300, Painter.getHeading(lane) >> 10);

        Painter.applyInput(lane, 65536, 0, 0);
        assertFalse("'*' switches to real steering", lane.directional);
    }

    @Test
    public void aDestroyedTargetComesBackOnlyAsOftenAsLimit4Allows() {
        Links links = new Links(null);
        // A limit of 1 lets each target index come back once; -1 removes the limit.
        links.setLimit(4, 1);
        assertTrue(links.canRespawn(1));
        assertFalse(links.canRespawn(1));
        assertTrue("counted per target", links.canRespawn(0));
        links.setLimit(4, -1);
        assertTrue("no limit", links.canRespawn(1));
    }
}
