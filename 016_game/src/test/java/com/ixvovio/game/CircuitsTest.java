package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import phone.Phone;

/**
 * The career's circuits (bouts won by the cheat key #): the third opens once the second is won,
 * and its bouts are fought at the hardest difficulty (the knock-down count's) with its lives.
 */
public class CircuitsTest {
    // Starts the circuit's bout from the career list and wins it.
    static void win(int circuitDowns) throws Exception {
        Boxing.choose(circuitDowns, 10);
        Boxing.choose(0, 24);
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        // a held # would win again and again, restarting the result
        Phone.press('#');
        Boxing.waitScreen(3);
    }

    @Test
    public void thirdCircuitOpensAfterTheSecond() throws Exception {
        Boxing.toMainMenu("Cheats: true");
        Boxing.choose(0, 2);
        Boxing.choose(0, 3);
        win(0);
        win(0);
        assertEquals(0, GameCanvas.levelLocked[1]);
        assertEquals(1, GameCanvas.levelLocked[2]);
        win(1);
        assertEquals(0, GameCanvas.levelLocked[2]);
        Boxing.choose(2, 10);
        Boxing.choose(0, 24);
        assertSame(((Object[]) Phone.get(GameCanvas.class, "sprites"))[4], GameCanvas.opponent);
        assertEquals(5, GameCanvas.lifeCount);
        // the knock-down count is set up at the circuit's difficulty
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        Phone.press('3');
        Boxing.waitPhase(7, 10000);
        assertEquals(2, ((Byte) Phone.get(GameCanvas.class, "difficulty")).intValue());
    }
}
