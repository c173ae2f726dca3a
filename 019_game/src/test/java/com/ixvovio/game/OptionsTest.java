/*
 * Changes each of the six rows of Options (screen 15) once with RIGHT, checks the flags, and
 * leaves with SOFT_RIGHT. It then calls z() and q() to read the stored values back.
 */
package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Options: sound, vibration, move assist, piece style, auto-flip and language, kept across starts. */
public class OptionsTest {
    static int value(int item) throws Exception {
        int id = ((int[]) Phone.get(GameMIDletChess.class, "s_2"))[item];
        // The row with item id 5 is the language, whose value lives in z instead of t_2.
        return id == 5 ? GameMIDletChess.z : ((int[]) Phone.get(GameMIDletChess.class, "t_2"))[item];
    }

    @Test
    public void everyOptionChangesAndIsKept() throws Exception {
        Chess.toMainMenu();
        Chess.choose(1);
        Chess.waitScreen(15);
        boolean sound = GameMIDletChess.l_3;
        // the language row rebuilds the screen from the stored values, so it goes first
        for (int row = 0; row < 5; row++) {
            int at = Chess.cursor();
            Chess.press(Phone.DOWN, () -> Chess.cursor() != at);
        }
        // Works from the last row upward: RIGHT until that row's value changes, then UP, except on
        // row 0.
        for (int row = 0; row < 6; row++) {
            int at = Chess.cursor();
            int value = value(at);
            Chess.press(Phone.RIGHT, () -> value(at) != value);
            if (row < 5) {
                Chess.press(Phone.UP, () -> Chess.cursor() != at);
            }
        }
        assertEquals(!sound, GameMIDletChess.l_3);
        assertFalse("vibration off", GameMIDletChess.m_3);
        // One RIGHT moves the language from index 0 to 1, French, and the texts follow.
        assertEquals("French", 1, GameMIDletChess.z);
        assertEquals("texts of the new language", "L1", GameMIDletChess.a_22(0));
        Chess.press(Phone.SOFT_RIGHT, () -> GameMIDletChess.A == 6);
        assertFalse("move assist off", GameMIDletChess.o_3);
        assertFalse("other piece style", GameMIDletChess.p_2);
        assertFalse("auto-flip off", GameMIDletChess.n_3);

        // what the next start reads back
        GameMIDletChess.z();
        GameMIDletChess.q();
        assertEquals(!sound, GameMIDletChess.l_3);
        // Each of these four flags must read back false after its one RIGHT.
        assertFalse(GameMIDletChess.m_3 || GameMIDletChess.n_3 || GameMIDletChess.o_3 || GameMIDletChess.p_2);
        assertEquals(1, GameMIDletChess.z);
    }
}
