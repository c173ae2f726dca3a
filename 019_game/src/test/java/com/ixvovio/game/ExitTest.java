package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Exit from the main menu ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Chess.toMainMenu();
        Chess.choose(4);
        Phone.waitUntil("the MIDlet to end", 5000, () -> GameMIDletChess.a_13 == null);
    }
}
