/*
 * Opens entry 15 from the main menu, moves the cursor down two places on screen 16 and confirms,
 * then expects index 2 both in GameMIDletChess.w and in byte 5 of the second record of
 * kasparov.dat.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Themes: three colour themes; the chosen one is stored. */
public class ThemesTest {
    @Test
    public void choosingTheThirdThemeStoresIt() throws Exception {
        Chess.toMainMenu();
        Chess.choose(15);
        Chess.waitScreen(16);
        assertEquals(3, (int) (Integer) Phone.get(GameMIDletChess.class, "aq"));
        for (int n = 0; n < 2; n++) {
            int at = Chess.cursor();
            // Each press waits until the cursor has moved, so the loop moves it exactly two
            // places.
            Chess.press(Phone.DOWN, () -> Chess.cursor() != at);
        }
        Chess.press(Phone.FIRE, () -> GameMIDletChess.A != 16);
        Chess.waitScreen(6);
        assertEquals(2, GameMIDletChess.w);
        assertEquals(2, Phone.records("kasparov.dat")[1][5]);
    }
}
