package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Klondike: turning the waste over with no card played since the last pass offers to give up. */
public class GiveUpTest {

    @Test
    public void aPassWithoutPlayOffersToGiveUp() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(0);
        Hoyle.lay(GameMIDletHOYLE.stockPile, 0);
        Hoyle.lay(GameMIDletHOYLE.wastePile, 0, 40, 41, 42);
        Hoyle.key('*');
        Hoyle.waitDialog(9);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(0);
        Hoyle.settle();
        assertEquals("the waste went back to the stock", 3, GameMIDletHOYLE.stockPile.cardCount);
        assertEquals(1, GameMIDletHOYLE.actionCount);
    }
}
