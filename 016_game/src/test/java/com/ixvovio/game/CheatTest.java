package com.ixvovio.game;

import org.junit.Test;

import phone.Phone;

/** With the JAD's Cheats key, 7 knocks the opponent down (CareerTest shows it off). */
public class CheatTest {
    @Test
    public void cheatKeyKnocksOut() throws Exception {
        Boxing.toMainMenu("Cheats: true");
        Boxing.intoBout();
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        Phone.press('7');
        // the fight's frame takes the key when it next runs
        Phone.waitUntil("the knock-out", 5000, () -> GameCanvas.opponent.knockedOut);
        Boxing.waitPhase(5, 2000);
    }
}
