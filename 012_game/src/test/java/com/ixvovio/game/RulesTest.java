package com.ixvovio.game;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: event scheduling and branches, script ops, dice, items, images. */
public class RulesTest {

    static GameMIDletBDG m;
    static GameSession s;
    static CharacterData c;
    static EventRunner events;

    @BeforeClass
    public static void playPaused() throws Exception {
        m = Bdg.startToMenu();
        s = Bdg.play(1);
        // the script runs from the test thread alone: the loop stops for good
        m.canvas.gameActive = false;
        s.pause();
        c = m.character;
        events = m.playerState;
    }

    /** Runs one event record, made here, at tick 1. */
    static void run(short[] record) throws Exception {
        c.eventRecords = new short[][] { record };
        int flags = events.flags;
        events.reset();
        events.flags = flags;
        events.processAt(0, 1);
        drain();
    }

    /** Runs every queued op; an op that shows a message stops runPending until the next call. */
    static void drain() throws Exception {
        while (events.runPending()) {
        }
    }

    @Test
    public void repeatingEventsComeBackAndOthersAreFreed() throws Exception {
        c.eventRecords = new short[][] { { 0, 5, 1, 1, 1, 0, 0, 1, 7, 1 }, { 0, 5, 0, 1, 1, 0, 0, 1, 7, 10 } };
        events.reset();
        events.addEntry((short) 0, 0);
        events.addEntry((short) 1, 0);
        int gold = c.gold;
        events.tickEntries(5);
        assertEquals(gold, c.gold);
        events.tickEntries(6);
        drain();
        assertEquals(gold + 11, c.gold);
        assertNull(events.pendingSlots[1]);
        // the repeating one is due again 5 ticks after the tick it ran at
        assertEquals(11, events.pendingSlots[0][1]);
        events.tickEntries(12);
        drain();
        assertEquals(gold + 12, c.gold);
    }

    @Test
    public void branchesTestHeldItemsAndFlags() throws Exception {
        // branch 1: holds item 20 → gold +1; branch 2: flag 3 set → gold +2; branch 3: always → gold +4
        short[] r = { 0, -1, 0, 3, 1, 3, 20, 1, 7, 1, 1, 1, 3, 1, 7, 2, 0, 1, 7, 4 };
        int gold = c.gold;
        events.flags = 0;
        c.inventory[20][2] = 0;
        run(r);
        assertEquals(gold + 4, c.gold);
        events.flags = 1 << 3;
        run(r);
        assertEquals(gold + 6, c.gold);
        c.inventory[20][2] = 1;
        run(r);
        assertEquals(gold + 7, c.gold);
        // op 8 takes every grade of the item away, op 16 toggles a flag
        run(new short[] { 0, -1, 0, 1, 0, 2, 8, 20, 16, 3 });
        assertEquals(0, c.inventory[20][2]);
        assertEquals(0, events.flags);
    }

    @Test
    public void opsWorkOnTheChaptersObjectsAndMap() throws Exception {
        // op 25 picks the creature with script id 1, op 24 turns it, ops 26/27 set and clear flags
        run(new short[] { 0, -1, 0, 1, 0, 4, 25, 1, 24, 1, 26, 0x30, 27, 0x10 });
        Sprite talker = c.findEntity(1, 112, 48);
        assertEquals(3, talker.direction);
        assertEquals(0x20, talker.flags);
        // op 12 + 10 find the thing at spawn point 0; op 23 removes creatures by script id
        c.spawnPoints = new int[][] { { 176, 112 } };
        run(new short[] { 0, -1, 0, 1, 0, 3, 12, 0, 10, 6, 23, 1 });
        assertNull(c.findEntity(1, 112, 48));
        // op 22 hides layer 1 again
        m.tileMap.enableLayer(0, 1);
        run(new short[] { 0, -1, 0, 1, 0, 1, 22, 0 });
        assertFalse(m.tileMap.isReady() && (((int[]) phone.Phone.get(m.tileMap, "layerMask"))[0] & 2) != 0);
        // op 13: dice damage to the player
        s.player.hp = s.player.maxHp = 40;
        run(new short[] { 0, -1, 0, 1, 0, 1, 13, 0x203 });
        assertTrue(s.player.hp >= 34 && s.player.hp <= 38);
    }

    @Test
    public void diceStayInTheirRange() {
        int low = 99, high = 0;
        for (int i = 0; i < 500; i++) {
            int r = CharacterData.rollDice((short) 0x206);
            low = Math.min(low, r);
            high = Math.max(high, r);
        }
        assertEquals(2, low);
        assertEquals(12, high);
        assertEquals(0, CharacterData.rollDice((short) 6));
    }

    @Test
    public void randomItemsKeepToTheirKind() {
        int[][] counts = new int[45][4];
        for (int i = 0; i < 50; i++) {
            c.addRandomItem(2, counts);
            assertTrue(c.lastItem >= 30 && c.lastItem < 40);
            assertTrue(counts[c.lastItem][c.lastItemGrade] > 0);
        }
        // nothing left to use: not used
        assertFalse(s.useItem(31 << 16 | 3) && c.inventory[31][3] < 0);
    }

    @Test
    public void palettesRecolourImagesAndUnknownResourcesFail() throws Exception {
        Image a = m.loadImage(4, 1), b = m.loadImage(4, 7);
        int[] pa = new int[1], pb = new int[1];
        a.getRGB(pa, 0, 1, 4, 4, 1, 1);
        b.getRGB(pb, 0, 1, 4, 4, 1, 1);
        assertNotEquals(pa[0], pb[0]);
        assertSame(a, m.loadImage(4, 1));
        assertEquals(4, m.loadImageArray(44, 0).length);
        assertNull(m.loadImage(99, 0));
        try {
            m.openResourceStream(6, 1, 0);
            fail();
        } catch (IOException expected) {
        }
    }
}
