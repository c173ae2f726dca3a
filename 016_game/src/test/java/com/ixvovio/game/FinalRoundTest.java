package com.ixvovio.game;

import org.junit.Test;

import phone.Phone;

/**
 * The last round's intro holds the final-round line (string 283, intro step 1) before the names;
 * the rounds before it are cut short by the cheat key 0.
 */
public class FinalRoundTest {
    @Test
    public void lastRoundsIntroShowsTheFinalRoundLine() throws Exception {
        Boxing.toMainMenu("Cheats: true");
        Boxing.intoBout();
        for (int round = 1; round <= 2; round++) {
            Boxing.pressUntil(Phone.FIRE, "round " + round, 20000, () -> Boxing.phase() == 1);
            Phone.waitUntil("the HUD's clock running", 10000, () -> CheatTest.clock() < 180);
            Phone.press('0');
            Boxing.waitPhase(2, 10000);
        }
        Phone.waitUntil("round 3's final-round line", 20000,
            () -> Boxing.phase() == 3 && (Integer) Phone.get(GameCanvas.class, "introStep") == 1);
    }
}
