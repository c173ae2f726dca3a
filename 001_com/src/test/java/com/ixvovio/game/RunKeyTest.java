package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;
import unnamed.CardPile;

/** Key 7 takes the whole run of the selected column (the spider game), not only its top card, and lifts it. */
public class RunKeyTest {

    @Test
    public void keySevenSelectsTheWholeRun() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(2);
        CardPile first = GameMIDletHOYLE.cardPool[0];
        Hoyle.lay(first, 1, 40, 7, 32, 5);
        Hoyle.select(first);
        assertEquals("the top card first", 3, first.selectedStart);
        Hoyle.key('7');
        Phone.waitUntil("eight, seven, six: the whole run carried", 3000, () -> GameMIDletHOYLE.dragPile.cardCount == 3);
        assertEquals(1, first.cardCount);
    }
}
