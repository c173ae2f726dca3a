package com.ixvovio.game;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Past the JAD's Deadline no game starts: Play leads to the closing screen. */
public class DeadlineTest {
    @Test
    public void pastTheDeadlinePlayIsClosed() throws Exception {
        Boxing.toMainMenu("Deadline: 1");
        Boxing.choose(0, 87);
        assertFalse(GameMIDletPunch.beforeDeadline);
    }
}
