package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/**
 * The JAD's Trial-Limit of 1 bout: winning it (by the cheat key #) leads to the closing screen,
 * not the circuits.
 */
public class TrialTest {
    @Test
    public void trialStopsAfterItsBouts() throws Exception {
        Boxing.toMainMenu("Trial-Limit: 1", "Cheats: true");
        Boxing.intoBout();
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        Phone.press('#');
        Boxing.waitScreen(87);
        assertEquals(-1, GameCanvas.currentLevel);
    }
}
