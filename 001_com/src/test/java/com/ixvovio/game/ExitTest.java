/*
 * Opens exit from the main menu twice. The right soft key backs out and the MIDlet keeps running;
 * fire then confirms, and pressToQuit waits until GameMIDletHOYLE is no longer the current MIDlet.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** Exit from the main menu, with its confirm. */
public class ExitTest {

    @Test
    public void exitAsksAndThenQuits() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.mainMenu(GameMIDletHOYLE.colIndex);
        Hoyle.waitDialog(18);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(0);
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMIDletHOYLE);
        Hoyle.mainMenu(GameMIDletHOYLE.colIndex);
        Hoyle.waitDialog(18);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(28);
        Hoyle.pressToQuit(Phone.FIRE);
    }
}
