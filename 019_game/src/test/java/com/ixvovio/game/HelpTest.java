/*
 * Walks the help tree from main menu item 2 (screen 18): rules pages 20 to 23 under screen 19,
 * mode pages 25 and 26 under screen 24, controls on 27 and about on 28. Each page's k_4 text is
 * compared, and the left soft key goes back up.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Help: rules pages, game modes, controls (after JAD_SK_PLACEMENT) and about (version, device). */
public class HelpTest {
    static String page() throws Exception {
        return (String) Phone.get(GameMIDletChess.class, "k_4");
    }

    static void open(int item, int screen) throws Exception {
        Chess.choose(item);
        Chess.waitScreen(screen);
    }

    static void back(int screen) throws Exception {
        // JAD_SK_PLACEMENT 1 puts "back" on the left soft key
        Chess.press(Phone.SOFT_LEFT, () -> GameMIDletChess.A == screen);
        Chess.waitScreen(screen);
    }

    @Test
    public void everyHelpPageShowsItsText() throws Exception {
        // The Device-Id 77 reappears after DEVICE on the about page.
        Chess.toMainMenu("JAD_SK_PLACEMENT: 1", "SWP-Device-Id: 77");
        open(2, 18);
        open(0, 19);
        int[] pages = {20, 21, 22, 23};
        // texts[i] is what row i of screen 19 shows, on screen pages[i].
        String[] texts = {"T33", "T37", "T34", "T38"};
        for (int i = 0; i < 4; i++) {
            open(i, pages[i]);
            assertEquals(texts[i], page());
            back(19);
        }
        back(18);
        open(2, 24);
        open(0, 25);
        assertEquals("T36", page());
        back(24);
        open(1, 26);
        assertEquals("T169", page());
        back(24);
        back(18);
        open(3, 27);
        assertEquals("soft keys swapped", "T26T27", page());
        back(18);
        open(4, 28);
        assertEquals("VERSION 1.0.0 DEVICE 77", page());
    }
}
