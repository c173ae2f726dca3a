/*
 * Opens the options from the pause menu and toggles item 1, then waits for savedGameOptions to
 * change. It backs out and accepts the redeal. The new deal must have bit 2 of gameOptions clear
 * and a full 24-card stock, and one '*' press must put a single card on the waste.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** A game option changed during play asks to redeal, then the new deal follows it (draw one). */
public class GameOptionsTest {

    @Test
    public void changingAnOptionInPlayRedealsWithIt() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(0);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(5);
        Hoyle.choose(4);
        Hoyle.waitDialog(7);
        assertEquals("Draw three", GameMIDletHOYLE.helpLines[1]);
        int options = GameMIDletHOYLE.gameOptions;
        Hoyle.choose(1);
        Phone.waitUntil("draw three off", 2000, () -> GameMIDletHOYLE.savedGameOptions != options);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(17);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(0);
        Hoyle.settle();
        assertEquals(options & ~2, GameMIDletHOYLE.gameOptions);
        assertEquals("a new deal", 24, GameMIDletHOYLE.stockPile.cardCount);
        Hoyle.key('*');
        Hoyle.settle();
        assertEquals("draw one", 1, GameMIDletHOYLE.wastePile.cardCount);
    }
}
