package com.ixvovio.game;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import phone.Phone;

/** Demo mode: past the allowed number of launches a new game goes straight to the buy screen. */
public class DemoLaunchLimitTest {
    @Test
    public void tooManyLaunchesBlockPlaying() throws Exception {
        GameMIDletChess.a(true); // hold the loader so the launch count can be set first
        Phone.start("com.ixvovio.game.GameMIDletChess", "ms-demoMode: 1");
        RecordStore store = RecordStore.openRecordStore("CHESS_DEMO", true);
        store.addRecord(new byte[] {5}, 0, 1);
        store.closeRecordStore();
        GameMIDletChess.s = 3; // the JAD's allowed launches
        GameMIDletChess.a(false);
        Chess.toMainMenu();
        assertEquals(6, Phone.records("CHESS_DEMO")[0][0]);
        assertTrue(GameMIDletChess.h_5);
        Chess.demoInfoToSetup();
        Chess.press(Phone.FIRE, () -> GameMIDletChess.A == 97);
        Phone.waitUntil("out of the game", 5000, () -> !GameMIDletChess.j_3);
    }
}
