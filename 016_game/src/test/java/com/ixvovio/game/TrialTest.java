package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** The JAD's Trial-Limit of 1 bout: winning it leads to the closing screen, not the circuits. */
public class TrialTest {
    @Test
    public void trialStopsAfterItsBouts() throws Exception {
        Boxing.toMainMenu("Trial-Limit: 1");
        Boxing.intoBout();
        Boxing.pressUntil(Phone.UP, "the bout's end", 60000, () -> Boxing.screen() != 24);
        Boxing.waitScreen(87);
        assertEquals(-1, GameCanvas.currentLevel);
    }
}
