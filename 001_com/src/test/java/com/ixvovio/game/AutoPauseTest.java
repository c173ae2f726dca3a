package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** A game put in the background (the phone pauses the MIDlet) comes back on its pause menu. */
public class AutoPauseTest {

    @Test
    public void pausingTheMidletOpensThePauseMenu() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(0);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Hoyle.waitDialog(5);
        assertEquals(5, GameMIDletHOYLE.currentScene);
    }
}
