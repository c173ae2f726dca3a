/*
 * Walks the main menu from a fresh start. Load Game starts disabled, the Sound and Vibrations
 * toggles relabel and clear Utils.vibrateEnabled, each text entry opens its message and the left
 * soft key comes back, and Exit writes the options record checked at the end.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

public class MainMenuTest {

    @Test
    public void splashLeadsToTheMenuWhoseTogglesAndTextsWork() throws Exception {
        Rpg.startToMainMenu();
        OptionListScreen menu = Rpg.menu();
        assertFalse("Load Game needs a save", menu.itemEnabled[0]);

        Rpg.choose("Sound");
        assertEquals("Sound Off", menu.items[4]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("Vibrations Off", menu.items[5]);
        assertFalse(Utils.vibrateEnabled);

        String[][] texts = {{"Game Rules", "Mission"}, {"Credits", "Conceived by"}, {"Legal", "Terms of use"},
            {"About", "customer support"}};
        for (String[] t : texts) {
            Rpg.choose(t[0]);
            Rpg.waitForText(t[1]);
            Phone.press(Phone.SOFT_LEFT);
            // choose reads menu() straight away, so each pass waits until the menu screen is
            // current again.
            Phone.waitUntil("the main menu again", 3000, () -> Rpg.menu() != null);
        }

        Rpg.choose("Exit");
        Phone.waitUntil("the options saved on exit", 3000, () -> Phone.records("SRT_AU_Options") != null);
        assertTrue(java.util.Arrays.equals(new byte[8], Phone.records("SRT_AU_Options")[0]));
    }
}
