/*
 * Switches auto-complete on through the options menu and deals Klondike. It then lays each
 * foundation with ranks 0 to 11 of one suit and puts that suit's rank 12 card alone on one of the
 * first four columns, emptying the other three. Key 0 on the first column must end with all four
 * foundations at 13 cards.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;
import unnamed.CardPile;

/** Klondike auto-complete (switched on in Options): with every card face up and no stock, one move lets the game finish itself. */
public class AutoCompleteTest {

    @Test
    public void theLastKingsGoUpByThemselvesToTheWin() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.mainMenu(GameMIDletHOYLE.coinCount);
        Hoyle.waitDialog(6);
        Hoyle.choose(GameMIDletHOYLE.bonusState);
        Phone.waitUntil("auto-complete on", 2000, () -> GameMIDletHOYLE.vibrateOn);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(0);
        Hoyle.play(0);
        Hoyle.lay(GameMIDletHOYLE.stockPile, 0);
        for (int suit = 0; suit < 4; suit++) {
            int[] run = new int[12];
            for (int rank = 0; rank < 12; rank++) {
                // A card value is suit * 13 + rank, so suit 2 gets 26 to 37 here, and its last
                // card, 38, goes alone on column 2.
                run[rank] = suit * 13 + rank;
            }
            Hoyle.lay(GameMIDletHOYLE.foundationPiles[suit], 0, run);
            Hoyle.lay(GameMIDletHOYLE.cardPool[suit], 0, suit * 13 + 12);
        }
        for (int i = 4; i < 7; i++) {
            Hoyle.lay(GameMIDletHOYLE.cardPool[i], 0);
        }
        CardPile first = GameMIDletHOYLE.cardPool[0];
        Hoyle.select(first);
        Hoyle.key('0');
        Hoyle.waitDialog(1);
        for (int suit = 0; suit < 4; suit++) {
            assertEquals(13, GameMIDletHOYLE.foundationPiles[suit].cardCount);
        }
    }
}
