/*
 * Starts in demo mode 2, checks that the launch was counted in CHESS_DEMO and that the main menu
 * lists buy and demo info first, then plays until the time limit leaves the game on screen 97.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Demo mode 2: buy item, demo info, launch counter, and the play-time limit ending the game. */
public class DemoTest {
    @Test
    public void playTimeLimitEndsTheGameWithTheBuyScreen() throws Exception {
        Chess.toMainMenu("ms-demoMode: 2", "ms-demoDuration: 3", "ms-demoUrl: http://localhost/buy");
        // The first byte of CHESS_DEMO's first record is the launch count, which is 1 on a fresh
        // store.
        assertEquals("launch counted", 1, Phone.records("CHESS_DEMO")[0][0]);
        int[] items = (int[]) Phone.get(GameMIDletChess.class, "s_2");
        assertEquals("buy first", 6, items[0]);
        assertEquals("demo info instead of play", 7, items[1]);
        Chess.demoInfoToSetup();
        Chess.startGame();
        Phone.waitUntil("the play time to run out", 20000, () -> GameMIDletChess.A == 97 && !GameMIDletChess.j_3);
        assertEquals("T153", (String) Phone.get(GameMIDletChess.class, "k_4"));
        Chess.waitScreen(97);
        Chess.press(Phone.SOFT_RIGHT, () -> GameMIDletChess.A == 6);
    }
}
