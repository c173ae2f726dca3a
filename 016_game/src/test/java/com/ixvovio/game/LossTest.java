package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** A bout where the player only stands: knocked down three times, the bout is lost. */
public class LossTest {
    @Test
    public void boutLostByKnockDowns() throws Exception {
        Boxing.toMainMenu();
        Boxing.intoBout();
        Phone.waitUntil("the loss", 90000, () -> Boxing.phase() == 10);
        assertEquals(0, GameCanvas.player.roundsLeft);
        Boxing.waitScreen(3);
        assertEquals(0, GameCanvas.maxReached);
        assertTrue(GameCanvas.lifeCount < 2);
    }
}
