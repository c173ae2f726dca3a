/*
 * Starts the CNPDALoader MIDlet, checks that its first displayable is a SplashCanvas, then waits
 * up to 40 s for the game's language list, screen 150.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** The second MIDlet, CNPDALoader: the distributor splash, then the game. */
public class LoaderTest {
    @Test
    public void splashThenTheGame() throws Exception {
        Phone.start("unnamed.CNPDALoader");
        Phone.waitUntil("the splash", 5000, () -> Phone.current() != null);
        assertEquals("unnamed.SplashCanvas", Phone.current().getClass().getName());
        Phone.waitUntil("the language menu", 40000, () -> GameMIDletChess.A == 150);
    }
}
