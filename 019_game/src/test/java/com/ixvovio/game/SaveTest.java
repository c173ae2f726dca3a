package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Autosave after each move, save and leave, and Continue from the record store. */
public class SaveTest {
    @Test
    public void aGameIsSavedAndContinuedAfterARestart() throws Exception {
        Chess.toMainMenu();
        Chess.toSetup(0, 10);
        Chess.startGame();
        Chess.move(Chess.square("e2"), Chess.square("e4"));
        Phone.waitUntil("the CPU's answer", 20000, () -> GameMIDletChess.K == 2);
        Phone.waitUntil("saved after the answer", 5000, () -> Phone.records("kasparov.dat")[2][4] == 2);
        byte[] board = GameMIDletChess.b_13.squares.clone();

        InGameMenuTest.menu();
        Chess.choose(1);
        Chess.waitScreen(32);
        Chess.press(Phone.FIRE, () -> GameMIDletChess.A != 32);
        Chess.waitScreen(6);

        // what a restart keeps is the record store: forget the game in memory, then Continue
        GameMIDletChess.K = 0;
        java.util.Arrays.fill(GameMIDletChess.b_13.squares, (byte) 0);
        Chess.choose(0);
        Chess.waitScreen(7);
        Chess.choose(0);
        Chess.waitScreen(8);
        Chess.choose(1);
        Phone.waitUntil("the saved game", 5000, () -> GameMIDletChess.j_3);
        assertEquals(2, GameMIDletChess.K);
        assertArrayEquals(board, GameMIDletChess.b_13.squares);
    }
}
