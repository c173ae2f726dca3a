/*
 * Follows a plain start with no JAD entries: the loading count, the sound prompt refused with the
 * right soft key, the logo that ignores FIRE, and then the title and the main menu. The last step
 * checks the menu's title and its ids.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

public class StartTest {

    @Test
    public void bootsThroughSoundPromptAndSplashToTheMainMenu() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletAQUA");
        Phone.waitUntil("the sound prompt", 10000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_SOUND_SPLASH);
        assertTrue("the loading bar counted the resources", AquaCanvas.resProgressTotal > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the splash", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_SPLASH);
        assertFalse("sound refused", AquaCanvas.soundEnabled);
        Phone.press(Phone.FIRE);
        // The check runs right after the press, so a key the logo acted on would already show
        // another status.
        assertEquals("the logo ignores keys", AquaCanvas.ASTATUS_SPLASH, AquaCanvas.status);
        Phone.waitUntil("the title", 8000, () -> (Integer) Phone.get(AquaCanvas.class, "splashStatus") == 1);
        Phone.press(Phone.FIRE);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAIN);
        assertEquals("Main menu", GameData.get(AMenu.title));
        // The ids are AquaData's texts New game, Instant play, High scores, Settings,
        // Instructions, About and Exit, followed by a trailing -1.
        assertEquals("[25, 34, 29, 26, 17, 16, 32, -1]", java.util.Arrays.toString(AMenu.items));
    }
}
