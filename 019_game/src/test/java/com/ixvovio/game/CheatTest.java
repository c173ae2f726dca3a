package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** With CHEATS_ENABLED=true, # in a game opens the cheat menu, which forces a result. */
public class CheatTest {
    @Test
    public void cheatMenuForcesADraw() throws Exception {
        Chess.toMainMenu("CHEATS_ENABLED: true");
        Chess.toSetup(0, 10);
        Chess.startGame();
        Chess.press('#', () -> GameMIDletChess.A == 151);
        Chess.waitScreen(151);
        Chess.choose(2);
        Chess.waitScreen(34);
        assertEquals(3, GameMIDletChess.X);
    }
}
