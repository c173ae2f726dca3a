package com.ixvovio.game;

import static org.junit.Assert.*;

import java.util.Set;

import org.junit.Test;

import phone.Phone;
import unnamed.BoardState;
import unnamed.SearchThread;

/** The CPU's search thread at each of the 5 levels, cut short by "move now". */
public class SearchLevelsTest {
    @Test
    public void everyLevelAnswersWithALegalMoveAndMovesNowOnRequest() throws Exception {
        Chess.toMainMenu();
        BoardState start = SearchTest.position(false, "rnbqkbnr", "pppppppp", "........", "........", "....P...", "........", "PPPP.PPP", "RNBQKBNR");
        Set<Integer> legal = SearchTest.gameMoves(start);
        for (int level = 0; level < 5; level++) {
            GameMIDletChess.b_13.copyFrom(start);
            GameMIDletChess.N = level;
            GameMIDletChess.K = 1;
            GameMIDletChess.L = 1;
            GameMIDletChess.T = 0;
            SearchThread.start();
            Phone.sleep(300);
            GameMIDletChess.R(); // "move now"
            // the game's frame tick plays the posted answer
            Phone.waitUntil("the answer at level " + level, 20000, () -> GameMIDletChess.K == 2);
            int move = GameMIDletChess.a_25[1] & 0xFFFF;
            assertTrue("level " + level + ": " + move, legal.contains((move >> 8) * 100 + (move & 0xFF)));
        }
    }
}
