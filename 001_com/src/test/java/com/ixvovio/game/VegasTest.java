/*
 * Turns on bit 16 of savedGameOptions (Vegas) in the game-select options dialog (7) and closes it.
 * It then deals Klondike. One ante is counted and slot 5 reads -520.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Klondike's Vegas option, set at game select with no game saved, charges the ante at the deal. */
public class VegasTest {

    @Test
    public void vegasDealChargesTheAnte() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.mainMenu(GameMIDletHOYLE.cursorX);
        Hoyle.waitScene(4);
        Hoyle.key('0');
        Hoyle.waitDialog(7);
        assertEquals("Vegas", GameMIDletHOYLE.helpLines[3]);
        Hoyle.choose(3);
        Phone.waitUntil("Vegas on", 2000, () -> (GameMIDletHOYLE.savedGameOptions & 16) != 0);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(0);
        // With no game saved, closing the dialog copies the bit into gameOptions with no
        // confirmation dialog.
        assertEquals("kept without asking", 16, GameMIDletHOYLE.gameOptions & 16);
        Phone.press(Phone.FIRE);
        Hoyle.waitScene(5);
        Hoyle.settle();
        assertEquals("the ante", 1, GameMIDletHOYLE.scoreItems[5]);
        assertEquals(-520, GameMIDletHOYLE.slotValue(5));
    }
}
