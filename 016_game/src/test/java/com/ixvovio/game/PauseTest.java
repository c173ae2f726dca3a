package com.ixvovio.game;

import org.junit.Test;

import phone.Phone;

/**
 * The soft key pauses a bout: Help opened there returns to the pause menu, Resume goes back to
 * the bout and it goes on, Main menu leaves it.
 */
public class PauseTest {
    @Test
    public void pauseResumeAndLeave() throws Exception {
        Boxing.toMainMenu();
        Boxing.intoBout();
        Phone.press(Phone.SOFT_LEFT);
        Boxing.waitScreen(25);
        int phase = Boxing.phase();
        Boxing.choose(4, 7);
        Phone.press(Phone.SOFT_RIGHT);
        Boxing.waitScreen(25);
        org.junit.Assert.assertEquals(phase, Boxing.phase());
        Phone.press(Phone.FIRE);
        Boxing.waitScreen(24);
        Boxing.pressUntil(Phone.FIRE, "the bout going on", 20000, () -> Boxing.phase() == 1);
        Phone.press(Phone.SOFT_LEFT);
        Boxing.choose(1, 1);
    }
}
