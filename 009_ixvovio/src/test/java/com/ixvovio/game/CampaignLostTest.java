package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Continue restores a saved campaign; a mission lost on time offers a replay. */
public class CampaignLostTest {

    @Test
    public void continueRestoresTheSaveAndALostMissionOffersAReplay() throws Exception {
        GameMIDletDRV midlet = Drv.start();
        Drv.saveGame(1, 5000);
        Drv.choose("Undercover");
        Drv.choose("Continue Game");
        GameSession session = Drv.play(midlet, "The gang wants a test run.");
        assertEquals(5000, session.totalScore);
        // The clock is run down instead of waiting out the 60 seconds.
        session.timeLeft = 200;
        Drv.ok("Out of time.");
        Drv.waitFor("Replay Mission?");
        Drv.choose("No");
        Drv.waitFor("Undercover");
    }
}
