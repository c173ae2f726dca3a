/*
 * Plays the timed pairs game (game 5) from the main menu and checks the fresh deal: 18 cards in
 * stock, one on the waste and a 120-second clock. It then lays the tops of piles 6 and 7 twice,
 * once as a pair and once not, and tries each through pair. That helper selects and fires on both
 * piles in turn.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;
import unnamed.CardPile;

/** The timed pairs game: two tops of equal or next rank are taken off, others not; the clock runs down. */
public class PairsTest {

    @Test
    public void takesOffPairsOfNextRanksAgainstTheClock() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(5);
        assertEquals(18, GameMIDletHOYLE.stockPile.cardCount);
        assertEquals(1, GameMIDletHOYLE.wastePile.cardCount);
        assertEquals(120, GameMIDletHOYLE.difficulty2);
        CardPile first = GameMIDletHOYLE.cardPool[6];
        CardPile second = GameMIDletHOYLE.cardPool[7];
        Hoyle.lay(first, 0, 30, 31, 5);
        Hoyle.lay(second, 0, 32, 33, 19);
        pair(first, second);
        // Taking the pair off can span frames, so this polls rather than asserts. Each pile had
        // three cards, and two are left once its top goes.
        Phone.waitUntil("a six and a seven to go", 3000, () -> first.cardCount == 2 && second.cardCount == 2);
        Hoyle.lay(first, 0, 30, 31, 5);
        Hoyle.lay(second, 0, 32, 33, 9);
        pair(first, second);
        // Both tops stayed, so each pile still holds its three laid cards: 3 + 3 = 6.
        assertEquals("a six and a ten stay", 6, first.cardCount + second.cardCount);
        assertTrue("the clock runs down", GameMIDletHOYLE.remainingSeconds() < 120);
    }

    private static void pair(CardPile first, CardPile second) {
        Hoyle.select(first);
        Hoyle.key(Phone.FIRE);
        Hoyle.select(second);
        Hoyle.key(Phone.FIRE);
        Hoyle.settle();
    }
}
