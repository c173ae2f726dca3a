package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Challenge: a single bout picked from those reached, fought outside the career. */
public class ChallengeTest {
    @Test
    public void challengeBoutStarts() throws Exception {
        Boxing.toMainMenu();
        Boxing.choose(0, 2);
        Boxing.choose(1, 4);
        Boxing.choose(0, 24);
        assertEquals(2, GameCanvas.controlMode);
        assertEquals(-1, GameCanvas.levelIndex2);
    }
}
