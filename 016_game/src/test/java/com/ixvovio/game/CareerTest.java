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
 * Career: circuits 2 and 3 and bout 2 are locked at first (the cheat key does nothing, cheats
 * being off). Bout 1 is fought to the last bell (each round's clock cut short): with no punch
 * landed it is lost on points; the next bout starts clean, and with two jabs landed a round (600
 * each, 3600 against the opponent's rating of 3300) it is won on points. Bout 2 then opens in the
 * list, the progress is in "s.dat" and is read back, and the next bout resumes with the next
 * opponent, from round 1.
 */
public class CareerTest {
    // The round intro of a new round, its text set.
    static boolean introShown() throws Exception {
        int step = (Integer) Phone.get(GameCanvas.class, "introStep");
        return Boxing.phase() == 3 && step > 0 && step < 6;
    }

    // Three rounds, each with jabs landed until the bout's points rise by points, then the clock
    // cut short; the last bell's decision ends the bout.
    static void toTheLastBell(int points) throws Exception {
        for (int round = 1; round <= 3; round++) {
            Boxing.pressUntil(Phone.FIRE, "round " + round, 20000, () -> Boxing.phase() == 1);
            int target = GameCanvas.delay + points;
            Boxing.pressUntil(Phone.UP, "the round's punches", 20000, () -> GameCanvas.delay >= target);
            Phone.waitUntil("the round's end", 10000, () -> {
                if (Boxing.phase() == 1) {
                    GameCanvas.roundTimer = 1;
                }
                return Boxing.phase() == 2 || Boxing.phase() == 12;
            });
            if (round == 1) {
                Phone.waitUntil("round 2's intro", 20000, CareerTest::introShown);
                assertEquals("Round 2", Phone.get(GameCanvas.class, "roundText"));
            }
        }
        Boxing.waitScreen(3);
    }

    static byte message() throws Exception {
        return (Byte) Phone.get(GameCanvas.class, "currentMessage");
    }

    @Test
    public void boutsJudgedOnPointsOpenTheNextAndAreSaved() throws Exception {
        Boxing.toMainMenu();
        Boxing.choose(0, 2);
        Boxing.choose(0, 3);
        assertEquals(1, GameCanvas.levelLocked[1]);
        assertEquals(1, GameCanvas.levelLocked[2]);
        Boxing.choose(0, 10);
        assertEquals(2, ((byte[]) Phone.get(GameMIDletPunch.canvas, "itemFlags"))[1]);
        Phone.press(Phone.FIRE);
        Boxing.waitScreen(24);
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        Phone.press('7');
        assertFalse(GameCanvas.opponent.knockedOut);
        toTheLastBell(0);
        assertEquals(2, message());
        assertEquals(0, GameCanvas.maxReached);

        Boxing.choose(0, 10);
        Phone.press(Phone.FIRE);
        Boxing.waitScreen(24);
        toTheLastBell(1200);
        assertEquals(11, message());
        assertEquals(1, GameCanvas.maxReached);
        // the landed punches' score, and the win's
        assertTrue(GameCanvas.queuedRow > 3000);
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
