package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** First start: language, the sound question, the title, then the main menu; answers stored. */
public class StartTest {
    @Test
    public void firstStartAsksLanguageAndSoundThenShowsTitleAndMenu() throws Exception {
        Chess.toMainMenu();
        assertEquals("first language stored", 0, Phone.records("kasparov.dat")[1][8]);
        byte[][] store = Phone.records("kasparov.dat");
        assertEquals(13, store[0][0]);
        assertNotNull("settings written after the sound question", store[1]);
    }
}
