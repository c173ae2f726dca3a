/*
 * Plays the first Undercover mission to success by holding the up key until the session reaches
 * each checkpoint state. It then reads the campaign save the game wrote and checks it before
 * accepting the next mission.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import phone.Phone;

/** The first Undercover mission played to success: texts, stats, auto-save, next mission. */
public class CampaignTest {

    @Test
    public void missionWonIsSavedAndTheNextOneOffered() throws Exception {
        GameMIDletDRV midlet = Drv.start();
        Drv.choose("Undercover");
        GameSession session = Drv.play(midlet, "Miami. Tanner starts his cover");
        // Holding up alone reaches state 8, then state 10 after the second leg, because the route
        // is driven straight north.
        Drv.holdUntil(Phone.UP, "the first checkpoint", () -> session.state == 8);
        Drv.ok("Keep going north.");
        Drv.holdUntil(Phone.UP, "the meeting point", () -> session.state == 10);
        Drv.ok("You made it to the meeting.");
        Drv.ok("Your game was saved successfully");
        Drv.waitFor("Mission #: 1");
        Phone.command("OK");
        Drv.waitFor("Next Mission?");
        // The fields follow the layout Drv.saveGame writes: the marker 42, an int not checked
        // here, the next mission number, then the total score.
        DataInputStream save = new DataInputStream(new ByteArrayInputStream(Phone.records("s.dat")[3]));
        assertEquals("continuable save", 42, save.readInt());
        save.readInt();
        assertEquals("next mission", 1, save.readInt());
        assertEquals("total score", session.totalScore, save.readInt());
        Drv.choose("Yes");
        Drv.waitFor("The gang wants a test run.");
    }
}
