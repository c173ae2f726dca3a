/*
 * Toggles sound with '#' on the main menu. In the options menu it flips sound back and toggles
 * highlight and auto-complete, which are read as helpShown, soundOn and vibrateOn. Leaving saves
 * them to bytes 4 to 6 of record 1 in s.dat. Reset statistics with its confirm must then bring
 * auto-complete back to its starting value.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Options: sound, highlight, auto-complete, reset statistics with its confirm; '#' toggles sound. */
public class OptionsTest {

    @Test
    public void optionsToggleAndAreSavedAndStatisticsReset() throws Exception {
        Hoyle.toMainMenu();
        boolean sound = GameMIDletHOYLE.helpShown;
        Hoyle.key('#');
        assertEquals("# toggles sound anywhere", !sound, GameMIDletHOYLE.helpShown);
        Hoyle.mainMenu(GameMIDletHOYLE.coinCount);
        Hoyle.waitDialog(6);
        assertEquals(4, GameMIDletHOYLE.itemCount);
        Hoyle.choose(GameMIDletHOYLE.idxMusic);
        Phone.waitUntil("sound back on", 2000, () -> GameMIDletHOYLE.helpShown == sound);
        boolean highlight = GameMIDletHOYLE.soundOn;
        Hoyle.choose(GameMIDletHOYLE.cursorCol);
        Phone.waitUntil("highlight toggled", 2000, () -> GameMIDletHOYLE.soundOn != highlight);
        boolean autoComplete = GameMIDletHOYLE.vibrateOn;
        Hoyle.choose(GameMIDletHOYLE.bonusState);
        Phone.waitUntil("auto-complete toggled", 2000, () -> GameMIDletHOYLE.vibrateOn != autoComplete);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(0);
        byte[] settings = Phone.records("s.dat")[1];
        // Sound was toggled twice, so byte 4 holds its starting value, while bytes 5 and 6 hold
        // the flipped highlight and auto-complete values.
        assertEquals(sound, settings[4] != 0);
        assertEquals(!highlight, settings[5] != 0);
        assertEquals(!autoComplete, settings[6] != 0);
        Hoyle.mainMenu(GameMIDletHOYLE.coinCount);
        Hoyle.waitDialog(6);
        Hoyle.choose(GameMIDletHOYLE.helpState);
        Hoyle.waitDialog(19);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(26);
        assertEquals("reset brings the defaults back", autoComplete, GameMIDletHOYLE.vibrateOn);
    }
}
