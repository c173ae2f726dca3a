/*
 * Steps left from the first game so that it wraps to style 5, and right so that it wraps back to
 * 0. It opens each game's options with key 0 and leaves them with the right soft key. It then
 * compares the top screen rows shown for the daily game with those of the next style.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import phone.Phone;

/** Game select: left/right over the six games, key 0 for the game's options, the daily-game banner. */
public class GameSelectTest {

    @Test
    public void cyclesGamesOpensTheirOptionsAndShowsTheDailyBanner() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.mainMenu(GameMIDletHOYLE.cursorX);
        Hoyle.waitScene(4);
        assertEquals(0, GameMIDletHOYLE.cardStyle);
        Hoyle.key(Phone.LEFT);
        Phone.waitUntil("the last game", 2000, () -> GameMIDletHOYLE.cardStyle == 5);
        Hoyle.key('0');
        Hoyle.waitDialog(8);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(0);
        Hoyle.key(Phone.RIGHT);
        Phone.waitUntil("the first game", 2000, () -> GameMIDletHOYLE.cardStyle == 0);
        Hoyle.key('0');
        Hoyle.waitDialog(7);
        assertEquals("Timer", GameMIDletHOYLE.helpLines[0]);
        Hoyle.key(Phone.SOFT_RIGHT);
        Hoyle.waitDialog(0);
        boolean shown = false;
        // Each try captures both styles afresh, and the loop stops at the first pair that differs.
        for (int tries = 0; tries < 5 && !shown; tries++) {
            int[] other = banner((GameMIDletHOYLE.dailyGame + 1) % 6);
            shown = !Arrays.equals(other, banner(GameMIDletHOYLE.dailyGame));
        }
        assertTrue("the daily game shows its banner", shown);
    }

    /** The top rows of the game select screen showing game style, drawn in full. */
    private static int[] banner(int style) {
        while (GameMIDletHOYLE.cardStyle != style) {
            Hoyle.key(Phone.RIGHT);
        }
        Phone.sleep(300);
        // The capture keeps the first 176 * 12 pixels, which is twelve rows when the screen is
        // taken as 176 pixels wide.
        GameMIDletHOYLE.dirtyFlags = 255;
        return Arrays.copyOf(Phone.screen(), 176 * 12);
    }
}
