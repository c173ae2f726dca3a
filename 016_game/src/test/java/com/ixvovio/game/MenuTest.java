/*
 * Drives the main menu and reads the canvas's fields to check four things: choosing the second
 * language swaps in the "RU " strings, the sound setting turns off, Help and About show the
 * Russian texts, and the career list and a circuit's bouts screen show the Russian circuit name.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** The main menu's language choice (menus and circuit names), sound setting, help and about. */
public class MenuTest {
    @Test
    public void languageSoundHelpAndAbout() throws Exception {
        Boxing.toMainMenu();
        // After switching language, sound is still on, so settings[0] is checked before the next
        // choice turns it off.
        Boxing.choose(1, 5);
        Boxing.choose(1, 1);
        assertEquals("RU Play", GameCanvas.MC_STRINGS[0]);
        assertTrue(GameMIDletPunch.settings[0]);
        Boxing.choose(2, 6);
        Boxing.choose(1, 1);
        assertFalse(GameMIDletPunch.settings[0]);
        Boxing.choose(3, 7);
        // A missing titleLines array yields null, so the assertion fails with a message instead of
        // throwing.
        assertEquals("RU Help", Phone.get(GameMIDletPunch.canvas, "titleLines") == null ? null
                : ((String[]) Phone.get(GameMIDletPunch.canvas, "titleLines"))[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Boxing.waitScreen(1);
        Boxing.choose(4, 8);
        assertTrue(((String[]) Phone.get(GameMIDletPunch.canvas, "items"))[0].startsWith("RU Boxing"));
        Phone.press(Phone.SOFT_RIGHT);
        Boxing.waitScreen(1);
        // the circuit's name, in the career list and over its bouts
        Boxing.choose(0, 2);
        Boxing.choose(0, 3);
        assertEquals("RU Circuit 1", ((String[]) Phone.get(GameMIDletPunch.canvas, "items"))[0]);
        Boxing.choose(0, 10);
        assertEquals("RU Circuit 1", ((String[]) Phone.get(GameMIDletPunch.canvas, "titleLines"))[0]);
    }
}
