/*
 * Continues a meet whose marks and position are written straight into the game and plays its last
 * attempt. It then checks three things: the score leads to the initials box, it tops the
 * five-entry table, and it is stored in the "score" record store.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import phone.Phone;

public class HighScoreTest {

    @Test
    public void aMeetWithAScoreAsksForInitialsAndShowsTheTable() throws Exception {
        GameMIDlet game = Athletics.start();
        // a meet saved before its last attempt: hurdle times, then distances (units of 5 cm)
        int[] marks = {1300, 1400, 1500, 1600, 1700, 1800, 300, 350, 320, 500, 600};
        System.arraycopy(marks, 0, game.results, 0, marks.length);
        // With event 3 and stage 2 set, picking item 1 and taking Continue at state 35 resumes at
        // the third attempt, as the attempt text checked below shows.
        game.currentEvent = 3;
        game.eventStage = 2;
        Athletics.pick(1);
        Athletics.waitState(35);
        Phone.command("Ok");
        Athletics.waitState(36);
        Phone.command("Ok");
        Athletics.waitState(51);
        Phone.command("Ok");
        Athletics.waitState(24);
        GameModel model = Athletics.model();
        Athletics.waitCode(1, 5000);
        assertEquals("ATTEMPT #3", Phone.get(Phone.current(), "attemptText"));
        Phone.press('5');
        Phone.waitUntil("the backswing", 20000, () -> model.partner.backward);
        Phone.press('2');
        Athletics.waitState(50);
        Phone.command("Ok");
        Athletics.waitState(33);
        Phone.command("Ok");
        Athletics.waitState(38);
        ((TextBox) Phone.current()).setString("ABC");
        Phone.command("Ok");
        Athletics.waitState(5);
        String[] names = (String[]) Phone.get(Phone.current(), "scoreNames");
        // ABC goes above the four default XXX entries.
        assertArrayEquals(new String[] {" 1.  ABC", " 2.  XXX", " 3.  XXX", " 4.  XXX", " 5.  XXX"}, names);
        // The first record of "score" begins with the name written by writeUTF.
        assertEquals("ABC", new java.io.DataInputStream(new java.io.ByteArrayInputStream(Phone.records("score")[0])).readUTF());
    }
}
