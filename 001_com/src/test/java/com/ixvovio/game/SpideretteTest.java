package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;
import unnamed.CardPile;

/** The one-deck spider game: a card goes on the next rank up in any suit, the stock deals a row, a full run goes off and the clear table wins. */
public class SpideretteTest {

    @Test
    public void buildsDownInAnySuitAndDealsARowFromTheStock() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(2);
        assertEquals(31, GameMIDletHOYLE.stockPile.cardCount);
        CardPile first = GameMIDletHOYLE.cardPool[0];
        CardPile second = GameMIDletHOYLE.cardPool[1];
        assertEquals("two face down under one face up", 2, first.faceUpCount);
        Hoyle.lay(first, 2, 30, 31, 5);
        Hoyle.lay(second, 2, 32, 33, 45);
        Hoyle.move(first, second);
        assertEquals("a six of one suit on a seven of another", 4, second.cardCount);
        assertEquals(2, first.cardCount);
        Phone.waitUntil("the card under it to turn up", 2000, () -> first.faceUpCount == 1);
        Hoyle.key('*');
        Hoyle.settle();
        assertEquals(24, GameMIDletHOYLE.stockPile.cardCount);
        assertEquals(5, second.cardCount);
        Hoyle.lay(GameMIDletHOYLE.stockPile, 0);
        for (int i = 2; i < 7; i++) {
            Hoyle.lay(GameMIDletHOYLE.cardPool[i], 0);
        }
        Hoyle.lay(first, 0, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
        Hoyle.lay(second, 0, 13);
        Hoyle.move(second, first);
        Hoyle.waitDialog(1);
        assertEquals("the run from king to ace goes, and the clear table wins", 1, GameMIDletHOYLE.gamesPlayed[3]);
    }
}
