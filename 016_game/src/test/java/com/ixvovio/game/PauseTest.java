package com.ixvovio.game;

import org.junit.Test;

import phone.Phone;

/** The soft key pauses a bout: Resume goes back to it, Main menu leaves it. */
public class PauseTest {
    @Test
    public void pauseResumeAndLeave() throws Exception {
        Boxing.toMainMenu();
        Boxing.intoBout();
        Phone.press(Phone.SOFT_LEFT);
        Boxing.waitScreen(25);
        int phase = Boxing.phase();
        Phone.sleep(500);
        org.junit.Assert.assertEquals(phase, Boxing.phase());
        Phone.press(Phone.FIRE);
        Boxing.waitScreen(24);
        Phone.press(Phone.SOFT_LEFT);
        Boxing.choose(1, 1);
    }
}
