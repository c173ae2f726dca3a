package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** First start: the sound question, the title, then the main menu; the answer is stored. */
public class StartTest {
    @Test
    public void firstStartAsksForSoundThenShowsTitleAndMenu() throws Exception {
        Chess.toMainMenu();
        byte[][] store = Phone.records("kasparov.dat");
        assertEquals(13, store[0][0]);
        assertNotNull("settings written after the sound question", store[1]);
    }
}
