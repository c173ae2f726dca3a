/*
 * Waits for the main menu and turns its carousel up twice. Focus moves first from Play to the
 * entry before it and then wraps round to Exit.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Loading, splash and the main menu carousel. */
public class StartTest {

    @Test
    public void startsThroughLoadingAndSplashToTheMenuCarousel() throws Exception {
        Hoyle.toMainMenu();
        assertEquals("Play is focused first", GameMIDletHOYLE.cursorX, GameMIDletHOYLE.menuFocus);
        assertEquals(7, GameMIDletHOYLE.focusIndex);
        Phone.press(Phone.UP);
        // The focus index changes while the carousel turns, so each step polls for up to two
        // seconds instead of asserting at once.
        Phone.waitUntil("the carousel to turn back", 2000, () -> GameMIDletHOYLE.menuFocus == GameMIDletHOYLE.idxNew);
        Hoyle.key(Phone.UP);
        Phone.waitUntil("the carousel to wrap to Exit", 2000, () -> GameMIDletHOYLE.menuFocus == GameMIDletHOYLE.colIndex);
        assertEquals("Exit", GameMIDletHOYLE.helpLines[GameMIDletHOYLE.colIndex]);
    }
}
