/*
 * Starts Golf and checks the deal of 17 stock cards and seven columns of five. It then lays a five
 * on the waste to test the one-rank rule by firing on a column. With only a six left in play, fire
 * must clear the columns and reach dialog 1. The test then checks the win count, the score items,
 * the best time, the daily bonus, the running total and the streak.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;
import unnamed.CardPile;

/** Golf: a card one rank off the waste top goes onto the waste, no other; clearing the columns wins and scores. */
public class GolfTest {

    @Test
    public void playsOntoTheWasteAndWinsAndScoresWhenTheColumnsAreClear() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(1);
        assertEquals(17, GameMIDletHOYLE.stockPile.cardCount);
        for (int i = 0; i < 7; i++) {
            assertEquals(5, GameMIDletHOYLE.cardPool[i].cardCount);
        }
        CardPile second = GameMIDletHOYLE.cardPool[1];
        Hoyle.lay(GameMIDletHOYLE.wastePile, 0, 4);
        // Cards 20 and 9 are ranks 7 and 9 of their suits, so the top card is five ranks from the
        // waste's rank 4, and fire must leave both cards in place.
        Hoyle.lay(second, 0, 20, 9);
        Hoyle.select(second);
        Hoyle.key(Phone.FIRE);
        Hoyle.settle();
        assertEquals("a ten is not next to a five: no move", 2, second.cardCount);
        for (int i = 0; i < 7; i++) {
            Hoyle.lay(GameMIDletHOYLE.cardPool[i], 0);
        }
        Hoyle.lay(second, 0, 5);
        Hoyle.key(Phone.FIRE);
        Hoyle.settle();
        assertEquals("a six goes on a five", 0, second.cardCount);
        assertEquals(5, GameMIDletHOYLE.rankOf(GameMIDletHOYLE.wastePile.peekTop()));
        Hoyle.waitDialog(1);
        assertEquals("the win is counted", 1, GameMIDletHOYLE.gamesPlayed[2]);
        assertEquals("one card played", 1, GameMIDletHOYLE.scoreItems[0]);
        assertEquals("the win scores", 1, GameMIDletHOYLE.scoreItems[1]);
        assertEquals("the first timed win is a best time", 1, GameMIDletHOYLE.scoreItems[3]);
        assertTrue(GameMIDletHOYLE.bestTimes[2] < 65535);
        assertEquals("the daily bonus only for the daily game", GameMIDletHOYLE.dailyGame == 1 ? 1 : 0,
                GameMIDletHOYLE.scoreItems[4]);
        assertEquals("the score adds to the running total", GameMIDletHOYLE.clampedTotal(), GameMIDletHOYLE.bestScores[0]);
        assertEquals("a win streak of one", 1, GameMIDletHOYLE.elapsedB);
    }
}
