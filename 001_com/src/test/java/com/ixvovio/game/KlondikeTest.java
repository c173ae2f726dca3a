/*
 * Deals Klondike and checks seven columns of i + 1 cards each, with i counted in faceUpCount, and
 * a 24-card stock. It plays an ace from the first column with key 0 and waits for record 3 of
 * s.dat to begin with 0. Then it draws three with '*' and undoes the draw with 9.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;
import unnamed.CardPile;

/** Klondike dealt and played by keys: a card to its foundation (key 0), draw three (*), undo (9), save. */
public class KlondikeTest {

    @Test
    public void dealsPlaysDrawsUndoesAndSavesEachMove() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(0);
        CardPile first = GameMIDletHOYLE.cardPool[0];
        assertEquals(7, GameMIDletHOYLE.cardPoolCount);
        assertEquals(24, GameMIDletHOYLE.stockPile.cardCount);
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, GameMIDletHOYLE.cardPool[i].cardCount);
            assertEquals("all but the top card face down", i, GameMIDletHOYLE.cardPool[i].faceUpCount);
        }
        // Card 13 is rank 0 of suit 1, so key 0 may send it to any foundation; the sum over all
        // four foundations therefore checks the move.
        Hoyle.lay(first, 0, 13);
        Hoyle.select(first);
        Hoyle.key('0');
        Hoyle.settle();
        assertEquals("the ace went up", 0, first.cardCount);
        assertEquals(1, GameMIDletHOYLE.foundationPiles[0].cardCount + GameMIDletHOYLE.foundationPiles[1].cardCount
                + GameMIDletHOYLE.foundationPiles[2].cardCount + GameMIDletHOYLE.foundationPiles[3].cardCount);
        Phone.waitUntil("the move saved", 2000, () -> Phone.records("s.dat")[3][0] == 0);
        Hoyle.key('*');
        Hoyle.settle();
        assertEquals("draw three", 21, GameMIDletHOYLE.stockPile.cardCount);
        assertEquals(3, GameMIDletHOYLE.wastePile.cardCount);
        Hoyle.key('9');
        Hoyle.settle();
        assertEquals("undo puts the draw back", 24, GameMIDletHOYLE.stockPile.cardCount);
        assertEquals(0, GameMIDletHOYLE.wastePile.cardCount);
    }
}
