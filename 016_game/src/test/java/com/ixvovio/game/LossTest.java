package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/**
 * A bout where the player only stands: knocked down, it is counted out (the count passes 10, the
 * K.O. text shows) and the bout is lost.
 */
public class LossTest {
    @Test
    public void countedOutLosesTheBout() throws Exception {
        Boxing.toMainMenu();
        Boxing.intoBout();
        Boxing.waitPhase(7, 60000);
        Boxing.waitPhase(12, 60000);
        assertEquals(11, ((Integer) Phone.get(GameCanvas.class, "roundCount")).intValue());
        assertEquals("Counted out", Phone.get(GameCanvas.class, "bannerText"));
        assertEquals(2, GameCanvas.player.roundsLeft);
        Boxing.waitScreen(3);
        assertEquals(0, GameCanvas.maxReached);
        assertTrue(GameCanvas.lifeCount < 2);
    }
}
