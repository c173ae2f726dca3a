package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** The showdown's ranking of seven-card hands (cards: rank 0 = two .. 12 = ace, plus 13 x suit). */
public class HandValueTest {

    private static int value(int[] hole, int... boardCards) throws Exception {
        int[] board = (int[]) Phone.get(GameMIDletWSOP.class, "board");
        board[0] = boardCards.length;
        System.arraycopy(boardCards, 0, board, 1, boardCards.length);
        return GameMIDletWSOP.handValue(new int[] {2, hole[0], hole[1]});
    }

    private static int category(int value) {
        return value >> 20;
    }

    @Test
    public void categoriesAreFound() throws Exception {
        assertEquals("wheel straight", 4, category(value(new int[] {12, 13 + 0}, 1, 26 + 2, 39 + 3, 5, 9)));
        assertEquals("flush beats the straight in it", 5, category(value(new int[] {0, 2}, 3, 4, 5, 19, 10)));
        assertEquals("straight flush", 8, category(value(new int[] {0, 1}, 2, 3, 4, 20, 30)));
        assertEquals("two trips are a full house", 6, category(value(new int[] {0, 13}, 26, 5, 18, 31, 9)));
        assertEquals("four of a kind", 7, category(value(new int[] {7, 20}, 33, 46, 1, 2, 3)));
    }

    @Test
    public void kickersDecideWithinACategory() throws Exception {
        // Three pairs on board and hand: the kicker is the best card left, a pair rank included.
        int aceKicker = value(new int[] {12, 5}, 18, 3, 16, 1, 14);
        int fourKicker = value(new int[] {2, 5}, 18, 3, 16, 1, 14);
        assertEquals(2, category(aceKicker));
        assertTrue(aceKicker > fourKicker);
        // Four of a kind plays the highest other card, not the pair beside it.
        assertEquals(value(new int[] {7, 20}, 33, 46, 11, 2, 15), value(new int[] {7, 20}, 33, 46, 11, 3, 16));
        assertTrue(value(new int[] {12, 25}, 1, 5, 9) > value(new int[] {11, 24}, 1, 5, 9));
    }
}
