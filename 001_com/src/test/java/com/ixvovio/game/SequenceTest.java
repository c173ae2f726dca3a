package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.CardPile;

/** Sequence: any card starts an empty foundation, then only one rank away, king and ace wrapping (double fire). */
public class SequenceTest {

    @Test
    public void startsAFoundationWithAnyCardThenPlaysAdjacentRanks() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(4);
        CardPile first = GameMIDletHOYLE.cardPool[0];
        assertEquals(13, first.cardCount);
        CardPile foundation = GameMIDletHOYLE.foundationPiles[0];
        Hoyle.lay(first, 0, 20, 30, 12);
        Hoyle.autoMove(first);
        assertEquals("a king starts the foundation", 1, foundation.cardCount);
        Hoyle.autoMove(first);
        assertEquals("a five is not next to a king", 1, foundation.cardCount);
        Hoyle.lay(first, 0, 13);
        Hoyle.autoMove(first);
        assertEquals("an ace follows a king", 2, foundation.cardCount);
    }
}
