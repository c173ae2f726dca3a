package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** A win that takes the running total to 10000 points unlocks the third theme, which the theme list then lets one choose. */
public class ThemeUnlockTest {

    @Test
    public void aWinPastTheThresholdUnlocksTheNextTheme() throws Exception {
        Hoyle.toMainMenu();
        assertEquals("two themes to begin with", 2, GameMIDletHOYLE.counterB);
        GameMIDletHOYLE.bestScores[0] = 9999; // the running total just below the threshold, set by reflection
        GameMIDletHOYLE.dailyGame = 0; // not Golf: no daily bonus, so the win stays short of the fourth theme
        Hoyle.play(1);
        for (int i = 0; i < 7; i++) {
            Hoyle.lay(GameMIDletHOYLE.cardPool[i], 0);
        }
        Hoyle.lay(GameMIDletHOYLE.wastePile, 0, 4);
        Hoyle.lay(GameMIDletHOYLE.cardPool[1], 0, 5);
        Hoyle.select(GameMIDletHOYLE.cardPool[1]);
        Hoyle.key(Phone.FIRE);
        Hoyle.waitDialog(1);
        assertEquals("the third theme is unlocked", 3, GameMIDletHOYLE.counterB);
        assertTrue("the tally tells of it", GameMIDletHOYLE.bonusPending);
        Phone.waitUntil("a second of the tally", 5000, () -> GameMIDletHOYLE.screenFrames >= 10);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitScene(4);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitScene(3);
        Hoyle.mainMenu(GameMIDletHOYLE.idxNew);
        Hoyle.waitDialog(21);
        while (GameMIDletHOYLE.dragX != 2) {
            int at = GameMIDletHOYLE.dragX;
            Phone.press(Phone.RIGHT);
            Phone.waitUntil("the list to move", 2000, () -> GameMIDletHOYLE.dragX != at);
        }
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(22);
        Phone.press(Phone.FIRE);
        Hoyle.waitDialog(0);
        assertEquals("the third theme is chosen", 2, GameMIDletHOYLE.backStyle);
    }
}
