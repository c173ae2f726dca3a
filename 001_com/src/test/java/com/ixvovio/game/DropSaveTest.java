/*
 * Starts Klondike and draws once with '*', then leaves through the pause menu and later changes an
 * option from game select, which raises the confirm dialog 29. After fire, record 3 of s.dat must
 * start with -1 and bit 2 of gameOptions must be clear.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Changing a game's options while a game is saved asks first, then drops the saved game. */
public class DropSaveTest {

    @Test
    public void optionsChangedWithASaveDropIt() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(0);
        Hoyle.key('*');
        Hoyle.settle();
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(5);
        Hoyle.choose(6);
        Hoyle.waitDialog(25);
        Phone.press(Phone.FIRE);
        Hoyle.waitScene(3);
        Hoyle.mainMenu(GameMIDletHOYLE.cursorX);
        Hoyle.waitDialog(24);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitScene(4);
        Hoyle.key('0');
        Hoyle.waitDialog(7);
        Hoyle.choose(1);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(29);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(0);
        assertEquals("the saved game is gone", -1, Phone.records("s.dat")[3][0]);
        assertEquals("draw three is off", 0, GameMIDletHOYLE.gameOptions & 2);
    }
}
