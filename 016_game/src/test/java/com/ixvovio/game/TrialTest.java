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
        while (Boxing.screen() == 24) {
            Phone.press(Phone.UP);
        }
        Boxing.waitScreen(87);
        assertEquals(-1, GameCanvas.currentLevel);
    }
}
