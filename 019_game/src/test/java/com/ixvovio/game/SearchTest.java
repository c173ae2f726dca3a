package com.ixvovio.game;

import static org.junit.Assert.*;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import unnamed.BoardState;
import unnamed.SearchNode;

/**
 * The CPU's per-position rules (SearchNode) against the game's own move rules: castling, en
 * passant, promotion, check; mate and stalemate; the search finds a mate in one.
 */
public class SearchTest {
    /** Position from 8 ranks, 8th first; uppercase is White, '.' empty. */
    static BoardState position(boolean whiteToMove, String... ranks) {
        BoardState b = new BoardState();
        String pieces = ".pnbrqk";
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                char ch = ranks[r].charAt(c);
                int code = pieces.indexOf(Character.toLowerCase(ch));
                b.squares[(7 - r) * 8 + c] = (byte) (Character.isUpperCase(ch) ? code : -code);
            }
        }
        b.whiteToMove = whiteToMove;
        return b;
    }

    /** Legal moves (from * 100 + to) as SearchNode lists them. */
    static Set<Integer> nodeMoves(BoardState b) {
        SearchNode node = GameMIDletChess.a_28[0];
        node.setRoot(b);
        node.startMoves();
        node.generate(false);
        Set<Integer> moves = new TreeSet<>();
        while (node.nextMove(GameMIDletChess.a_28[1])) {
            int from = node.move / 16;
            moves.add(from * 100 + from + node.steps * SearchNode.boardSteps[node.move % 16]);
        }
        return moves;
    }

    /** Legal moves as the game's own rules list them for the player. */
    static Set<Integer> gameMoves(BoardState b) {
        GameMIDletChess.b_13.copyFrom(b);
        Set<Integer> moves = new TreeSet<>();
        for (int sq = 0; sq < 64; sq++) {
            GameMIDletChess.p(sq);
            for (int i = 0; i < GameMIDletChess.S; i++) {
                moves.add(GameMIDletChess.f_4(GameMIDletChess.c_13[i]) * 100 + GameMIDletChess.g_4(GameMIDletChess.c_13[i]));
            }
        }
        return moves;
    }

    static final String[][] POSITIONS = {
        {"w", "rnbqkbnr", "pppppppp", "........", "........", "........", "........", "PPPPPPPP", "RNBQKBNR"},
        // castling both ways, the black bishop on a6 covers f1 so king-side castling is out
        {"w", "r...k..r", "pppppppp", "b.......", "........", "........", "........", "PPP..PPP", "R...K..R"},
        // white in check from the bishop: only moves that answer it
        {"w", "rnbqk.nr", "pppp.ppp", "........", "....p...", ".b......", "........", "PPPP.PPP", "RNBQKBNR"},
        // promotion on b8 and capture-promotion on a8
        {"w", "r...k...", ".P......", "........", "........", "........", "........", "........", "....K..."},
        {"b", "....k...", "........", "........", "........", "...pP...", "........", "........", "....K..."},
    };

    @Test
    public void searchRulesMatchTheGameRulesAndFindMate() throws Exception {
        Chess.toMainMenu();
        for (String[] p : POSITIONS) {
            String[] ranks = new String[8];
            System.arraycopy(p, 1, ranks, 0, 8);
            BoardState b = position(p[0].equals("w"), ranks);
            if (p[1].equals("r...k..r")) {
                b.enPassantSquare = -1;
            } else {
                b.whiteQueenCastle = b.whiteKingCastle = b.blackQueenCastle = b.blackKingCastle = false;
            }
            if (p[5].equals("...pP...")) {
                b.enPassantSquare = 28; // e2-e4 just played: d4 takes e3 en passant
            }
            assertEquals(String.join("/", ranks), gameMoves(b), nodeMoves(b));
        }
        BoardState castling = position(true, "r...k..r", "pppppppp", "b.......", "........", "........", "........", "PPP..PPP", "R...K..R");
        assertTrue("queen-side castling", nodeMoves(castling).contains(402));
        assertFalse("no castling through an attacked square", nodeMoves(castling).contains(406));
        BoardState ep = position(false, "....k...", "........", "........", "........", "...pP...", "........", "........", "....K...");
        ep.enPassantSquare = 28;
        assertTrue("en passant", nodeMoves(ep).contains(27 * 100 + 20));

        // fool's mate: no legal move and in check; a bare king with no move and no check is stalemate
        BoardState mate = position(true, "rnb.kbnr", "pppp.ppp", "........", "....p...", "......Pq", ".....P..", "PPPPP..P", "RNBQKBNR");
        assertTrue(nodeMoves(mate).isEmpty());
        assertTrue(GameMIDletChess.a_28[0].inCheck());
        BoardState stalemate = position(false, "k.......", "..Q.....", ".K......", "........", "........", "........", "........", "........");
        assertTrue(nodeMoves(stalemate).isEmpty());
        assertFalse(GameMIDletChess.a_28[0].inCheck());

        // the search plays mate in one: Qh5xf7
        GameMIDletChess.b_13.copyFrom(position(true, "r.bqkbnr", "pppp.ppp", "..n.....", "....p..Q", "..B.P...", "........", "PPPP.PPP", "RNB.K.NR"));
        GameMIDletChess.b_13.whiteQueenCastle = GameMIDletChess.b_13.whiteKingCastle = false;
        GameMIDletChess.b_13.blackQueenCastle = GameMIDletChess.b_13.blackKingCastle = false;
        GameMIDletChess.N = 0;
        GameMIDletChess.K = 6;
        GameMIDletChess.T = 0;
        GameMIDletChess.k_6 = System.currentTimeMillis();
        assertEquals(39 * 256 + 53, GameMIDletChess.b_12());
    }
}
