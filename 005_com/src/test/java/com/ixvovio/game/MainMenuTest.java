/*
 * Boots the game behind the splash and checks the loading form: its gauge ends at 58, the image
 * count in Layout.resourceCounts. With no save, the first main menu entry must be the new-game
 * label. Each info entry is then opened, checked for a fragment of its text and left with the
 * right soft key. A last right soft key on the main menu exits the MIDlet.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;
import org.microemu.MIDletBridge;

import phone.Phone;

/** Begins behind the vendor splash (see BehindSplash): loading form, splash canvas, main menu, texts. */
public class MainMenuTest {

    @Test
    public void loadingLeadsToTheMenuAndItsTexts() throws Exception {
        Phone.start("com.ixvovio.game.BehindSplash");
        Phone.waitUntil("the splash canvas", 5000, () -> Phone.current() instanceof GameCanvas);
        Form loading = (Form) Phone.get(GameMIDlet.loadingScreen, "frm");
        assertEquals("\u521d\u59cb\u5316...", ((javax.microedition.lcdui.StringItem) loading.get(0)).getText());
        assertEquals("the gauge ran through all resources", 58, ((Gauge) loading.get(1)).getValue());
        Phone.waitUntil("the main menu", 5000, () -> Shark.menu() != null);
        assertEquals("no continue entry without a save", "\u65b0\u6e38\u620f", Shark.menu().items[0]);

        // Pairs of menu label and a fragment its text screen must contain; the last pair is the
        // high-score table.
        String[][] texts = {{"\u89c4\u5219", "\u79f0\u91cf"}, {"\u6cd5\u5f8b\u58f0\u660e", "www.examplesoft.example"},
            {"\u5236\u4f5c\u4eba\u5458\u8868", "Blair Hollow"}, {"\u5173\u4e8e\u4fe1\u606f", "www.examplesoft.example"},
            {"\u9ad8\u5206\u7eaa\u5f55", "------"}};
        for (String[] t : texts) {
            Shark.choose(t[0]);
            Shark.waitForText(t[1]);
            if (t[1].equals("------")) {
                // An empty table shows XXX in each of its five places.
                assertEquals("five empty places", 5, Shark.text().split("XXX").length - 1);
            }
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitUntil("the main menu again", 3000, () -> Shark.menu() != null);
        }

        Phone.press(Phone.SOFT_RIGHT);
        // Exiting is detected by the current MIDlet no longer being a GameMIDlet, not by any
        // screen.
        Phone.waitUntil("the game to end on Exit", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
