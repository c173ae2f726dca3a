/*
 * Starts the game with four JAD properties and answers the sound prompt with the right soft key.
 * It then waits through the splash to the title and checks that the main menu title comes from the
 * named text file. Last, it chooses item 124, whose text in AquaData's table is "More games", and
 * the game quits.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** JAD_SK_PLACEMENT swaps the soft keys, ms-multiLang names the text file, ms-upSell 2 links out. */
public class JadKeysTest {

    @Test
    public void swappedSoftKeysNamedLanguageAndUpsellLink() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletAQUA", "JAD_SK_PLACEMENT: 1", "ms-multiLang: de.dat",
                "ms-upSell: 2", "ms-upSellUrl: http://127.0.0.1/more");
        Phone.waitUntil("the sound prompt", 10000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_SOUND_SPLASH);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the splash", 3000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_SPLASH);
        // StartTest presses this same key with no placement entry and gets sound off, so this
        // check is what shows the keys were swapped.
        assertTrue("the right soft key said yes", AquaCanvas.soundEnabled);
        Phone.waitUntil("the title", 8000, () -> (Integer) Phone.get(AquaCanvas.class, "splashStatus") == 1);
        Phone.press(Phone.FIRE);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAIN);
        assertEquals("Main menu (de)", GameData.get(13));
        Aqua.choose(124);
        Phone.waitUntil("the game to quit", 3000, Aqua::quit);
    }
}
