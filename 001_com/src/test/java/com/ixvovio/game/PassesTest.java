/*
 * Sets Klondike's passes option in the game-select options dialog (7) and starts a deal. It then
 * empties the stock twice onto a three-card waste. Only the first '*' on the empty stock turns the
 * waste back.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Klondike's passes option set to a single redeal: the waste turns over once, then no more. */
public class PassesTest {

    @Test
    public void oneRedealOnlyWhenPassesAreLimited() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.mainMenu(GameMIDletHOYLE.cursorX);
        Hoyle.waitScene(4);
        Hoyle.key('0');
        Hoyle.waitDialog(7);
        // Each choose(2) steps the option, so presses stop once bits 4 and 8 of savedGameOptions
        // read 4, after at most three tries.
        for (int presses = 0; presses < 3 && (GameMIDletHOYLE.savedGameOptions & 12) != 4; presses++) {
            Hoyle.choose(2);
        }
        assertEquals("one redeal", 4, GameMIDletHOYLE.savedGameOptions & 12);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(0);
        Phone.press(Phone.FIRE);
        Hoyle.waitScene(5);
        Hoyle.settle();
        Hoyle.lay(GameMIDletHOYLE.stockPile, 0);
        Hoyle.lay(GameMIDletHOYLE.wastePile, 0, 40, 41, 42);
        Hoyle.key('*');
        // The first redeal is asked for in dialog 9, which fire accepts; the waste's three cards
        // then become the stock.
        Hoyle.waitDialog(9);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(0);
        Hoyle.settle();
        assertEquals("the first pass", 3, GameMIDletHOYLE.stockPile.cardCount);
        Hoyle.lay(GameMIDletHOYLE.stockPile, 0);
        Hoyle.lay(GameMIDletHOYLE.wastePile, 0, 40, 41, 42);
        // With no pass left, no dialog opens, so the test only settles before checking.
        Hoyle.key('*');
        Hoyle.settle();
        assertEquals("no second pass", 0, GameMIDletHOYLE.stockPile.cardCount);
        assertEquals(3, GameMIDletHOYLE.wastePile.cardCount);
    }
}
