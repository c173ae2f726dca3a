package com.ixvovio.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;
import unnamed.GameScreen;

/** The MIDlet starts in the emulator and shows its game screen. */
public class StartTest {

    @Test
    public void startsOnTheGameScreen() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletHOYLE");
        Phone.waitUntil("the game screen", 10000, () -> Phone.current() instanceof GameScreen);
        assertTrue(GameMIDletHOYLE.m_instance != null);
    }
}
