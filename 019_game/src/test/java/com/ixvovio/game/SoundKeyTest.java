/*
 * Presses # twice on the main menu and waits first for l_3 to flip, then for it to return.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** The # key turns the sound on and off. */
public class SoundKeyTest {
    @Test
    public void hashTogglesSound() throws Exception {
        Chess.toMainMenu();
        boolean sound = GameMIDletChess.l_3;
        Chess.press('#', () -> GameMIDletChess.l_3 != sound);
        Chess.press('#', () -> GameMIDletChess.l_3 == sound);
    }
}
