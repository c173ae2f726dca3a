package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/**
 * A knock-down of the player (cheat key 3) starts the count; fire pressed once per number inside
 * its window clears the stars, and the player stands with less than full health and the round
 * goes on.
 */
public class CountTest {
    static int get(String name) throws Exception {
        return ((Number) Phone.get(GameCanvas.class, name)).intValue();
    }

    @Test
    public void countWonByTimedPresses() throws Exception {
        Boxing.toMainMenu("Cheats: true");
        Boxing.intoBout();
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        Phone.press('3');
        Boxing.waitPhase(7, 10000);
        assertEquals(3, get("targetCount"));
        while (Boxing.phase() == 7) {
            int number = get("roundCount");
            // the number's window runs from 1500 down to 800
            Phone.waitUntil("the window", 5000,
                    () -> Boxing.phase() != 7 || get("timer") <= 1400 && get("timer") >= 1000);
            if (Boxing.phase() == 7) {
                Phone.press(Phone.FIRE);
                Phone.waitUntil("the next number", 5000,
                        () -> Boxing.phase() != 7 || get("roundCount") != number);
            }
        }
        assertTrue(get("roundCount") <= 10);
        Boxing.waitPhase(1, 20000);
        assertFalse(GameCanvas.player.knockedOut);
        assertTrue(GameCanvas.player.health < 100 && GameCanvas.player.health > 0);
        assertEquals(0, GameCanvas.roundIndex);
        assertEquals(2, GameCanvas.player.roundsLeft);
    }
}
