package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;
import unnamed.BoardState;

/**
 * Game ends other than mate: stalemate, insufficient material, threefold repetition, the 500-ply
 * cap and fifty moves; from the result, a new game or back to the board.
 */
public class GameEndTest {
    static void setUp(BoardState b) {
        b.whiteQueenCastle = b.whiteKingCastle = b.blackQueenCastle = b.blackKingCastle = false;
        GameMIDletChess.b_13.copyFrom(b);
        GameMIDletChess.y_2 = !b.whiteToMove;
    }

    static void result(int expected) {
        Chess.waitScreen(34);
        assertEquals(expected, GameMIDletChess.X);
        Chess.press(Phone.FIRE, () -> GameMIDletChess.A == 35);
        Chess.waitScreen(35);
    }

    static void newGame() throws Exception {
        Chess.choose(1);
        Chess.waitScreen(13);
        Chess.startGame();
        assertEquals(0, GameMIDletChess.X);
    }

    @Test
    public void drawsAndTheResultMenu() throws Exception {
        Chess.toMainMenu();
        GameMIDletChess.o_3 = false; // move assist off: the cursor walks square by square
        Chess.toSetup(1, 13);
        Chess.startGame();

        setUp(SearchTest.position(true, "k.......", "........", ".K......", "..Q.....", "........", "........", "........", "........"));
        Chess.move(Chess.square("c5"), Chess.square("c7"));
        result(6); // stalemate, Black to move
        newGame();

        setUp(SearchTest.position(true, "....k...", "........", "........", "........", "........", "........", "...n....", "....K..."));
        Chess.move(Chess.square("e1"), Chess.square("d2"));
        result(9); // two bare kings
        newGame();

        String[] knights = {"g1", "f3", "g8", "f6", "f3", "g1", "f6", "g8"};
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < knights.length; i += 2) {
                Chess.move(Chess.square(knights[i]), Chess.square(knights[i + 1]));
            }
        }
        result(4); // the start position a third time
        newGame();

        GameMIDletChess.K = GameMIDletChess.L = 499;
        Chess.move(Chess.square("e2"), Chess.square("e4"));
        result(14); // 500 plies
        newGame();

        GameMIDletChess.b_13.halfMoveClock = 99;
        Chess.move(Chess.square("g1"), Chess.square("f3"));
        result(7); // fifty moves without pawn move or capture
        Chess.choose(0);
        Phone.waitUntil("back to the board", 5000, () -> GameMIDletChess.j_3);
        assertEquals(7, GameMIDletChess.X);
    }
}
