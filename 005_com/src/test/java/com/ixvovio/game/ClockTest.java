/*
 * Starts a game behind the splash, plants one caught shark in the roster and lets the clock tick.
 * It then shortens the clock so the time-out form appears. Next it types a name in the entry form
 * and checks both the text table and the record store for that name and score.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import phone.Phone;

/** Begins behind the vendor splash (see BehindSplash): time runs out, the score goes into the table. */
public class ClockTest {

    @Test
    public void whenTheClockRunsOutTheCatchIsScoredAndEntered() throws Exception {
        Shark.startToMainMenu();
        GameEngine game = Shark.newGame("\u975e\u6d32");
        game.roster.entries[0].kind = 0;           // a blue shark of 120 lb already caught
        game.roster.entries[0].grade = 1;
        game.roster.entries[0].bonus = 120;
        int before = game.stagesLeft;
        Phone.waitUntil("the clock to tick", 3000, () -> game.stagesLeft < before);
        // Setting stagesLeft to 2 after the first observed tick ends the clock within a few ticks
        // instead of waiting it out.
        game.stagesLeft = 2;
        Shark.waitForForm("\u4f60\u5df2\u8d85\u65f6");
        // The total is exactly the planted 120, so nothing was added for time when the clock ran
        // out.
        assertTrue("no time bonus", Shark.form().contains("\u603b\u6210\u7ee9:120"));
        Phone.command("\u884c\u52a8");

        Phone.waitUntil("the name entry", 3000, () -> Phone.current() instanceof Form
                && ((Form) Phone.current()).get(0) instanceof TextField);
        ((TextField) ((Form) Phone.current()).get(0)).setString("ANN");
        Phone.command("\u884c\u52a8");
        Shark.waitForText("ANN");
        assertTrue(Shark.text().startsWith("ANN 120 ------"));
        // Five dash separators in the joined text mean the table still shows five places.
        assertEquals("five places", 5, Shark.text().split("------").length - 1);

        // The store's record at index 1 begins with the top entry, its name as UTF followed by its
        // score as an int.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.records("ixvovio.dat")[1]));
        assertEquals("ANN", in.readUTF());
        assertEquals(120, in.readInt());
    }
}
