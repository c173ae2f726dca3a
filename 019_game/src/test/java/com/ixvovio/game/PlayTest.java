/*
 * Plays e2-e4 as White, waits for the CPU's reply at ply 2, and checks that it is among the moves
 * SearchNode lists for the position after e4.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;
import unnamed.BoardState;

/** Play against the CPU as White: the player's move by cursor and fire, the CPU answers legally. */
public class PlayTest {
    @Test
    public void cpuAnswersTheFirstMoveLegally() throws Exception {
        Chess.toMainMenu();
        Chess.toSetup(0, 10);
        Chess.startGame();
        assertEquals("CPU plays Black", 2, GameMIDletChess.M);
        Chess.move(Chess.square("e2"), Chess.square("e4"));
        Phone.waitUntil("the CPU's answer", 20000, () -> GameMIDletChess.K == 2);
        BoardState afterE4 = SearchTest.position(false, "rnbqkbnr", "pppppppp", "........", "........",
                "....P...", "........", "PPPP.PPP", "RNBQKBNR");
        afterE4.enPassantSquare = Chess.square("e4");
        // Bits 8 to 15 hold the from square and bits 0 to 7 the to square. For example, g8-f6 is
        // 62 * 256 + 45, which becomes 6245 to match nodeMoves.
        int answer = GameMIDletChess.a_25[1] & 0xFFFF;
        assertTrue("legal answer " + answer, SearchTest.nodeMoves(afterE4).contains((answer >> 8) * 100 + (answer & 0xFF)));
        assertTrue("White to move again", GameMIDletChess.b_13.whiteToMove);
    }
}
