package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** First start: the language picked from the list is the one Options shows and the next start loads. */
public class LanguageTest {
    @Test
    public void thePickedLanguageIsKept() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletChess");
        Phone.waitUntil("the language list", 90000, () -> GameMIDletChess.A == 150);
        Chess.waitScreen(150);
        Chess.press(Phone.DOWN, () -> Chess.cursor() == 1); // FRAN\u00c7AIS, the second row (item id 2)
        Chess.toMainMenu();
        assertEquals("fr.dat loaded", "L1", GameMIDletChess.a_22(0));
        Chess.choose(1);
        Chess.waitScreen(15);
        int row = 0;
        while (((int[]) Phone.get(GameMIDletChess.class, "s_2"))[row] != 5) {
            row++;
        }
        assertEquals("FRAN\u00c7AIS", ((Object[]) Phone.get(GameMIDletChess.class, "a_21"))[row]);

        // what the next start reads back from the record store and loads
        GameMIDletChess.z();
        GameMIDletChess.q();
        assertEquals("fr.dat", GameMIDletChess.b_9[GameMIDletChess.z]);
    }
}
