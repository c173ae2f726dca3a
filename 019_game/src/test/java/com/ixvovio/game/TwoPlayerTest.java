/*
 * Sets up a two-player game, then plays f3, e5, g4 and Qh4, the shortest checkmate. After each of
 * the first two moves it waits for GameMIDletChess.y_2 to show the board turned for the side to
 * move. After the mate it expects screen 34 with X at 5, and FIRE and choice 2 then lead on to
 * screen 6.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Two players on one phone with auto-flip; a mate ends the game with the result and its menu. */
public class TwoPlayerTest {
    @Test
    public void boardFlipsForEachSideAndMateEndsTheGame() throws Exception {
        Chess.toMainMenu();
        Chess.toSetup(1, 13);
        Chess.startGame();
        assertEquals(3, GameMIDletChess.M);
        assertFalse(GameMIDletChess.y_2);
        Chess.move(Chess.square("f2"), Chess.square("f3"));
        Phone.waitUntil("the board turned for Black", 5000, () -> GameMIDletChess.y_2);
        Chess.move(Chess.square("e7"), Chess.square("e5"));
        Phone.waitUntil("the board turned for White", 5000, () -> !GameMIDletChess.y_2);
        Chess.move(Chess.square("g2"), Chess.square("g4"));
        Chess.move(Chess.square("d8"), Chess.square("h4"));
        Chess.waitScreen(34);
        assertEquals("Black mates", 5, GameMIDletChess.X);
        Chess.press(Phone.FIRE, () -> GameMIDletChess.A == 35);
        Chess.waitScreen(35);
        Chess.choose(2);
        Chess.waitScreen(6);
    }
}
