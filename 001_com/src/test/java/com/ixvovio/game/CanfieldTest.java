/*
 * Deals Canfield and checks the reserve and the base card, whose rank must equal selectedCell. It
 * then lays chosen cards to test the build-down rule twice with the double-fire auto move. Last,
 * it fills the foundations one card short and checks that the final move records a win in
 * gamesPlayed[4].
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.CardPile;

/** Canfield: dealt with a reserve of 10 and a base card; a double fire builds down in alternate colours only; full foundations win. */
public class CanfieldTest {

    @Test
    public void dealsAndBuildsDownInAlternateColours() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(3);
        assertEquals(10, GameMIDletHOYLE.reserve.cardCount);
        assertEquals("the base card starts a foundation", 1, GameMIDletHOYLE.foundationPiles[0].cardCount);
        assertEquals(GameMIDletHOYLE.rankOf(GameMIDletHOYLE.foundationPiles[0].peekTop()), GameMIDletHOYLE.selectedCell);
        // With a base rank of 10, rank is (10 + 5) % 13 = 2. The first column then gets card 13 +
        // 3 = 16 and the second gets card 2, while columns 2 and 3 each get card 26 + 5 = 31.
        int rank = (GameMIDletHOYLE.selectedCell + 5) % 13;
        CardPile first = GameMIDletHOYLE.cardPool[0];
        CardPile second = GameMIDletHOYLE.cardPool[1];
        Hoyle.lay(first, 0, 13 + (rank + 1) % 13);
        Hoyle.lay(second, 0, rank);
        for (int i = 2; i < 4; i++) {
            Hoyle.lay(GameMIDletHOYLE.cardPool[i], 0, 26 + (rank + 3) % 13);
        }
        Hoyle.autoMove(second);
        assertEquals("a red card on a black one a rank up", 2, first.cardCount);
        Hoyle.lay(second, 0, 26 + (rank + 12) % 13);
        Hoyle.autoMove(second);
        assertEquals("a red card does not go on a red one", 2, first.cardCount);
        int base = GameMIDletHOYLE.selectedCell;
        for (int suit = 0; suit < 4; suit++) {
            int[] cards = new int[suit < 3 ? 13 : 12];
            for (int i = 0; i < cards.length; i++) {
                cards[i] = suit * 13 + (base + i) % 13;
            }
            Hoyle.lay(GameMIDletHOYLE.foundationPiles[suit], 0, cards);
        }
        Hoyle.lay(GameMIDletHOYLE.stockPile, 0);
        Hoyle.lay(GameMIDletHOYLE.wastePile, 0);
        Hoyle.lay(GameMIDletHOYLE.reserve, 0);
        Hoyle.lay(second, 0, 39 + (base + 12) % 13);
        Hoyle.autoMove(second);
        Hoyle.waitDialog(1);
        assertEquals("the last card on its foundation wins", 1, GameMIDletHOYLE.gamesPlayed[4]);
    }
}
