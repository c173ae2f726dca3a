/*
 * Runs one Klondike game through the pause menu, which the right soft key opens each time as
 * dialog 5. Each entry is picked with choose and its dialog awaited before the next step. The game
 * leaves through main menu and comes back through Play's resume prompt (dialog 24). The state
 * checked after the return is the one built before leaving.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** The pause menu: resume, main menu keeping the save, the resume prompt from Play, sound, controls, rules, quit dropping the save. */
public class PauseTest {

    @Test
    public void pausesResumesAndKeepsTheGameForLater() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(0);
        // One draw gives the kept game something to check on return: three cards on the waste, 21
        // in stock.
        Hoyle.key('*');
        Hoyle.settle();
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(5);
        assertEquals("Resume", GameMIDletHOYLE.helpLines[0]);
        Hoyle.choose(0);
        Hoyle.waitDialog(0);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(5);
        Hoyle.choose(6);
        Hoyle.waitDialog(25);
        Phone.press(Phone.FIRE);
        Hoyle.waitScene(3);
        Hoyle.mainMenu(GameMIDletHOYLE.cursorX);
        Hoyle.waitDialog(24);
        Phone.press(Phone.FIRE);
        Hoyle.waitScene(5);
        Hoyle.settle();
        assertEquals("the drawn cards are back", 3, GameMIDletHOYLE.wastePile.cardCount);
        assertEquals(21, GameMIDletHOYLE.stockPile.cardCount);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(5);
        // Read before the choice, so the wait notices the switch whichever way the setting
        // started.
        boolean sound = GameMIDletHOYLE.helpShown;
        Hoyle.choose(5);
        Phone.waitUntil("the sound switched", 2000, () -> GameMIDletHOYLE.helpShown != sound);
        Hoyle.choose(2);
        Hoyle.waitDialog(11);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(5);
        Hoyle.choose(3);
        Hoyle.waitDialog(16);
        assertEquals("Klondike rules", GameMIDletHOYLE.caption);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(5);
        Hoyle.choose(1);
        Hoyle.waitDialog(23);
        Phone.press(Phone.FIRE);
        Hoyle.waitScene(4);
        // Index 3 of the records is the fourth record, as RestartTest's copy loop pairs index id -
        // 1 with record ID id.
        assertEquals("quitting the game drops its save", -1, Phone.records("s.dat")[3][0]);
    }
}
