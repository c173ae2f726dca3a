package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** Play as Black at the top level: the CPU opens; fire while it thinks makes it move now. */
public class PlayBlackTest {
    @Test
    public void fireWhileTheCpuThinksMakesItMoveNow() throws Exception {
        Chess.toMainMenu();
        Chess.toSetup(0, 10);
        Chess.setOption(1, 1);   // side: Black
        Chess.setOption(3, 4);   // level 5 of 5 (45 seconds a move)
        Chess.startGame();
        assertEquals("CPU plays White", 1, GameMIDletChess.M);
        assertEquals(4, GameMIDletChess.N);
        Phone.waitUntil("the CPU thinking", 5000, () -> unnamed.SearchThread.isThinking());
        long asked = System.currentTimeMillis();
        Phone.sleep(500);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the CPU's move", 20000, () -> GameMIDletChess.K == 1);
        assertTrue("moved well before its 45 s", System.currentTimeMillis() - asked < 20000);
        assertFalse(GameMIDletChess.b_13.whiteToMove);
    }
}
