/*
 * Opens the theme list (dialog 21) from the main menu while only two themes are open. The third is
 * refused with dialog 27, whose fire returns to the list. The second is confirmed through dialog
 * 22, and the choice shows in backStyle and in byte 10 of the third s.dat record.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Themes: the list, a locked theme refused, an unlocked one chosen and kept. */
public class ThemesTest {

    @Test
    public void lockedThemeIsRefusedAndAnUnlockedOneKept() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.mainMenu(GameMIDletHOYLE.idxNew);
        Hoyle.waitDialog(21);
        assertEquals("two themes are open at first", 2, GameMIDletHOYLE.counterB);
        assertEquals("Theme 1", GameMIDletHOYLE.helpLines[0]);
        Hoyle.key(Phone.RIGHT);
        Hoyle.key(Phone.RIGHT);
        // Two right presses from the first theme reach index 2; the wait covers the list's
        // movement.
        Phone.waitUntil("the third theme", 2000, () -> GameMIDletHOYLE.dragX == 2);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(27);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(21);
        Hoyle.key(Phone.LEFT);
        Phone.waitUntil("the second theme", 2000, () -> GameMIDletHOYLE.dragX == 1);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(22);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(0);
        assertEquals(1, GameMIDletHOYLE.backStyle);
        assertEquals("kept in the stats record", 1, Phone.records("s.dat")[2][10]);
    }
}
