package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.CardPile;

/** Canfield: dealt with a reserve of 10 and a base card; a double fire builds down in alternate colours only. */
public class CanfieldTest {

    @Test
    public void dealsAndBuildsDownInAlternateColours() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(3);
        assertEquals(10, GameMIDletHOYLE.reserve.cardCount);
        assertEquals("the base card starts a foundation", 1, GameMIDletHOYLE.foundationPiles[0].cardCount);
        assertEquals(GameMIDletHOYLE.rankOf(GameMIDletHOYLE.foundationPiles[0].peekTop()), GameMIDletHOYLE.selectedCell);
        CardPile first = GameMIDletHOYLE.cardPool[0];
        CardPile second = GameMIDletHOYLE.cardPool[1];
        Hoyle.lay(first, 0, 18);
        Hoyle.lay(second, 0, 4);
        Hoyle.autoMove(second);
        assertEquals("a red five on a black six", 2, first.cardCount);
        Hoyle.lay(second, 0, 2);
        Hoyle.autoMove(second);
        assertEquals("a red three does not go on a red five", 2, first.cardCount);
    }
}
