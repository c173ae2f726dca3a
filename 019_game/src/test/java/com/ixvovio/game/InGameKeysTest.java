/*
 * Drives one game as White with single keys: FIRE selects the piece under the cursor, 0 clears it,
 * # flips l_3, and UP from a selected knight jumps to a reachable square. The knight move is ply
 * 1, and * takes the game back to ply 0.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** In a game: cursor, select, deselect with 0, # for sound, move assist, move, undo with '*'. */
public class InGameKeysTest {
    @Test
    public void selectDeselectAssistMoveAndUndo() throws Exception {
        Chess.toMainMenu();
        Chess.toSetup(0, 10);
        Chess.startGame();
        Chess.cursorTo(Chess.square("e2"));
        Chess.press(Phone.FIRE, () -> GameMIDletChess.ac == Chess.square("e2"));
        Chess.press('0', () -> GameMIDletChess.ac == -1);
        boolean sound = GameMIDletChess.l_3;
        Chess.press('#', () -> GameMIDletChess.l_3 != sound);
        // Without CHEATS_ENABLED, # leaves the game running instead of opening the cheat screen.
        assertTrue("no cheat menu without CHEATS_ENABLED", GameMIDletChess.j_3);

        Chess.cursorTo(Chess.square("g1"));
        Chess.press(Phone.FIRE, () -> GameMIDletChess.ac == Chess.square("g1"));
        Chess.press(Phone.UP, () -> GameMIDletChess.Y != Chess.square("g1"));
        assertTrue("move assist jumps to a knight's square, not g2: " + GameMIDletChess.Y,
                GameMIDletChess.Y == Chess.square("f3") || GameMIDletChess.Y == Chess.square("h3"));
        int to = GameMIDletChess.Y;
        Chess.press(Phone.FIRE, () -> GameMIDletChess.K > 0);
        // 2 is the White knight's code, as SearchTest.position writes it.
        assertEquals(2, GameMIDletChess.b_13.squares[to]);
        Phone.waitUntil("the CPU's answer", 20000, () -> GameMIDletChess.K == 2);

        // One * returns K from 2 to 0, undoing the CPU's reply and the knight move together.
        Chess.press('*', () -> GameMIDletChess.K == 0);
        assertEquals("knight back home", 2, GameMIDletChess.b_13.squares[Chess.square("g1")]);
        assertTrue(GameMIDletChess.b_13.whiteToMove);
    }
}
