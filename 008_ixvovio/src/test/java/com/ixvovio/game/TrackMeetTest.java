/*
 * Plays the first event of a meet with three false starts and checks the scratches in the summary,
 * the results array and the saved "results" record. It then exits to the menu and continues the
 * meet, which resumes at the javelin with the scratches kept.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import phone.Phone;

public class TrackMeetTest {

    @Test
    public void eventsInTurnWithSummaryAndTheMeetIsKeptForContinue() throws Exception {
        GameMIDlet game = Athletics.start();
        Athletics.pick(1);
        Athletics.waitState(36);
        Phone.command("Ok");
        Athletics.waitState(51);
        assertTrue(Athletics.shown().startsWith("110m Hurdles|Times to beat"));
        Phone.command("Ok");
        Athletics.waitState(24);
        for (int attempt = 0; attempt < 3; attempt++) {
            Athletics.falseStart();
        }
        Athletics.waitState(50);
        assertTrue(Athletics.shown().endsWith("Attempt #1  Scratch|Attempt #2  Scratch|Attempt #3  Scratch"));
        // Scratches are -1, and the fourth mark is still 0.
        assertArrayEquals(new int[] {-1, -1, -1, 0}, java.util.Arrays.copyOf(game.results, 4));
        Phone.command("Ok");
        Athletics.waitState(33);
        assertTrue(Athletics.shown().contains("No medal"));
        Phone.command("Ok");
        Athletics.waitState(51);
        assertTrue(Athletics.shown().startsWith("Javelin Throw|Distances to beat"));
        // the meet is saved: three scratches, then event 1, stage 0
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.records("results")[2]));
        assertEquals(-1, saved.readInt());
        // Skips the next eleven ints to reach the event index.
        saved.skipBytes(4 * 11);
        assertEquals(1, saved.readInt());
        Phone.command("Ok");
        Athletics.waitState(24);
        // Exit opens the in-game menu at state 25, and its item 1 leaves to the main menu.
        Phone.command("Exit");
        Athletics.waitState(25);
        assertEquals("Return to game|Exit to menu", Athletics.shown());
        Athletics.pick(1);
        Athletics.waitState(1);
        // With a meet saved, item 1 now offers Continue, which Ok takes.
        Athletics.pick(1);
        Athletics.waitState(35);
        assertEquals("Continue|New Meet", Athletics.shown());
        Phone.command("Ok");
        Athletics.waitState(36);
        Phone.command("Ok");
        Athletics.waitState(51);
        assertTrue(Athletics.shown().startsWith("Javelin Throw"));
        // The scratch comes back with the continued meet.
        assertEquals(-1, game.results[2]);
    }
}
