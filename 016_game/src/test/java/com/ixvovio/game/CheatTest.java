package com.ixvovio.game;

import org.junit.Test;

import phone.Phone;

/**
 * With the JAD's Cheats key, 0 cuts the round's clock (the HUD's clock runs with it) and 7 knocks
 * the opponent down (CareerTest shows it off).
 */
public class CheatTest {
    static int clock() throws Exception {
        return (Integer) Phone.get(GameCanvas.class, "lastScore");
    }

    @Test
    public void cheatKeyKnocksOut() throws Exception {
        Boxing.toMainMenu("Cheats: true");
        Boxing.intoBout();
        Boxing.pressUntil(Phone.FIRE, "the first round", 20000, () -> Boxing.phase() == 1);
        Phone.waitUntil("the HUD's clock running", 10000, () -> clock() < 180);
        Phone.press('0');
        Phone.waitUntil("the round ended by the cut clock", 10000, () -> Boxing.phase() == 2 && clock() == 0);
        Boxing.pressUntil(Phone.FIRE, "the second round", 20000, () -> Boxing.phase() == 1);
        Phone.press('7');
        // the fight's frame takes the key when it next runs
        Phone.waitUntil("the knock-out", 5000, () -> GameCanvas.opponent.knockedOut);
        Boxing.waitPhase(5, 2000);
    }
}
