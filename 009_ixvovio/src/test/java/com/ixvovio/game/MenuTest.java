/*
 * Walks the main menu and the screens it opens, on one MIDlet started once for the whole class.
 * Each test returns to the main menu, so the tests do not depend on their order.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/** The main menu and the screens it opens; each test starts and ends on the main menu. */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Drv.start();
    }

    @Test
    public void splashLeadsToTheMainMenu() {
        List menu = (List) Phone.current();
        // The first line of the list text is dropped, so only the six entries are compared, in
        // order.
        assertEquals("Undercover\nDriving Games\nHigh Scores\nOptions\nHow to Play\nAbout\n",
                Drv.text(menu).substring(Drv.text(menu).indexOf('\n') + 1));
    }

    @Test
    public void optionsAreSavedInRecord3() throws Exception {
        Drv.choose("Options");
        Drv.choose("Lane Change Off");
        Drv.choose("On");
        Drv.waitFor("Lane Change On");
        Drv.choose("Active Camera");
        Drv.choose("Passive Camera");
        Drv.waitFor("Passive Camera");
        // Record index 2 of s.dat holds one byte per option; after the two changes, lane change
        // reads 1 and camera reads 0.
        byte[] options = Phone.records("s.dat")[2];
        assertEquals("sound, steering, lane change, camera, traction, unlock", "[1, 1, 1, 0, 0, 0]",
                java.util.Arrays.toString(options));
        Phone.command("Back");
        Drv.waitFor("Undercover");
    }

    @Test
    public void highScoresShowFiveEntries() throws Exception {
        Drv.choose("High Scores");
        Drv.waitFor("High Scores");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of XXX occurrences.
        assertEquals(5, Drv.text(Phone.current()).split("XXX", -1).length - 1);
        Phone.command("OK");
        Drv.waitFor("Undercover");
    }

    @Test
    public void howToPlayAndAbout() throws Exception {
        Drv.choose("How to Play");
        Drv.waitFor("FBI Secret Agent Tanner");
        Phone.command("OK");
        Drv.choose("About");
        Drv.waitFor("DRIV3R v. 1.0");
        Phone.command("Back");
        Drv.waitFor("Undercover");
    }

    @Test
    public void quitAsksFirst() throws Exception {
        // Quit asks for confirmation first, and choosing Return to game must land back on the menu
        // list instead of exiting.
        Phone.command("Quit");
        Drv.waitFor("Exit game");
        Drv.choose("Return to game");
        Drv.waitFor("Undercover");
        assertTrue(Phone.current() instanceof List);
    }
}
