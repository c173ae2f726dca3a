/*
 * With ms-multiLang set to 1 the game opens on the language menu. The test moves one line down and
 * confirms, passes the sound prompt and the title, and then expects the main menu title from the
 * French file.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

public class LanguageTest {

    @Test
    public void languageMenuLoadsTheChosenTexts() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletAQUA", "ms-multiLang: 1");
        Aqua.waitMenu(AquaCanvas.MENUINDEX_LANGUAGE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the sound prompt", 5000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_SOUND_SPLASH);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the title", 8000, () -> (Integer) Phone.get(AquaCanvas.class, "splashStatus") == 1);
        Phone.press(Phone.FIRE);
        Aqua.waitMenu(AquaCanvas.MENUINDEX_MAIN);
        assertEquals("Main menu (fr)", GameData.get(13));
    }
}
