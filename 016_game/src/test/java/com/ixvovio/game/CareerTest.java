package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import phone.Phone;

/**
 * Career: circuits 2 and 3 and bout 2 are locked at first; bout 1 is fought to a win by jabs, which score (the cheat
 * key does nothing, cheats being off), its first round ended by the clock; bout 2 opens in the list, the progress is
 * in "s.dat" and is read back, and the next bout resumes with the next opponent, from round 1.
 */
public class CareerTest {
    // The round intro of a new round, its text set.
    static boolean introShown() throws Exception {
        int step = (Integer) Phone.get(GameCanvas.class, "introStep");
        return Boxing.phase() == 3 && step > 0 && step < 6;
    }

    @Test
    public void boutWonOpensTheNextAndIsSaved() throws Exception {
        Boxing.toMainMenu();
        Boxing.choose(0, 2);
        Boxing.choose(0, 3);
        assertEquals(1, GameCanvas.levelVisible[1]);
        assertEquals(1, GameCanvas.levelVisible[2]);
        Boxing.choose(0, 10);
        assertEquals(2, ((byte[]) Phone.get(GameMIDletPunch.canvas, "itemFlags"))[1]);
        Phone.press(Phone.FIRE);
        Boxing.waitScreen(24);
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        Phone.press('7');
        assertFalse(GameCanvas.opponent.knockedOut);
        // the round's clock, cut short
        Phone.waitUntil("round 2's intro", 30000, () -> {
            if (Boxing.phase() == 1) {
                GameCanvas.roundTimer = 1;
            }
            return introShown();
        });
        assertEquals("Round 2", Phone.get(GameCanvas.class, "roundText"));
        // the opponent's counts run up to 10 numbers of 2.2 s each
        Boxing.pressUntil(Phone.UP, "the bout's end", 120000, () -> Boxing.screen() != 24);
        Boxing.waitScreen(3);
        assertEquals(1, GameCanvas.maxReached);
        // the landed punches' score
        assertTrue(GameCanvas.queuedRow > 0);
        assertEquals(0, GameCanvas.levelPriority[0]);
        assertNotNull(Phone.records("s.dat")[3]);

        GameCanvas.maxReached = 0;
        Method load = GameCanvas.class.getDeclaredMethod("loadState", boolean.class);
        load.setAccessible(true);
        load.invoke(null, true);
        assertEquals(1, GameCanvas.maxReached);

        Boxing.choose(0, 10);
        assertEquals(0, ((byte[]) Phone.get(GameMIDletPunch.canvas, "itemFlags"))[1]);
        Phone.press(Phone.FIRE);
        Boxing.waitScreen(24);
        Object[] boxers = (Object[]) Phone.get(GameCanvas.class, "sprites");
        assertSame(boxers[2], GameCanvas.opponent);
        Phone.waitUntil("the bout's intro", 20000, CareerTest::introShown);
        assertEquals("Round 1", Phone.get(GameCanvas.class, "roundText"));
    }
}
