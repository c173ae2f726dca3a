/*
 * Plays the sequence game (game 4) through key 0, which sends the selected column's top to a
 * foundation. A king goes onto empty foundation 0, and the other seven are then filled. A five is
 * then refused. With columns 1 to 3 emptied, an ace on the first column goes onto the king, clears
 * the last column and wins.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.CardPile;

/** Sequence: any card starts an empty foundation, then only one rank away, king and ace wrapping (key 0); clearing the columns wins. */
public class SequenceTest {

    @Test
    public void startsAFoundationWithAnyCardThenPlaysAdjacentRanks() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(4);
        CardPile first = GameMIDletHOYLE.cardPool[0];
        assertEquals(13, first.cardCount);
        CardPile foundation = GameMIDletHOYLE.foundationPiles[0];
        Hoyle.lay(first, 0, 20, 30, 12);
        toFoundation(first);
        assertEquals("a king starts the foundation", 1, foundation.cardCount);
        // Each other foundation gets one card (a ten, by the assertion below), so no empty one is
        // left to take any card.
        for (int i = 1; i < 8; i++) {
            Hoyle.lay(GameMIDletHOYLE.foundationPiles[i], 0, 9);
        }
        toFoundation(first);
        // The king left the three laid cards, so two remain when the five is refused.
        assertEquals("a five is next to neither a king nor a ten", 2, first.cardCount);
        for (int i = 1; i < 4; i++) {
            Hoyle.lay(GameMIDletHOYLE.cardPool[i], 0);
        }
        Hoyle.lay(first, 0, 13);
        toFoundation(first);
        // Index 1 is the card laid above the king.
        assertEquals("an ace follows a king", 13, foundation.cardAt(1));
        Hoyle.waitDialog(1);
        assertEquals("the last card off the columns wins", 1, GameMIDletHOYLE.gamesPlayed[5]);
    }

    private static void toFoundation(CardPile pile) {
        Hoyle.select(pile);
        Hoyle.key('0');
        Hoyle.settle();
    }
}
