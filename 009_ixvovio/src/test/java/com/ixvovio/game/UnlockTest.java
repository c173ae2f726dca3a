/*
 * Resumes from a save at mission index 9 with 20000 points and holds UP through both checkpoints
 * to win. It then follows the screens that come after: the unlock message, the initials box and
 * the high score table. Finally it checks the saved unlock byte and plays the newly listed Speed
 * Demon game, which fails as too slow with no key held.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import phone.Phone;

/**
 * The tenth mission won: victory tip, high score initials and table, and the two extra driving
 * games unlocked (Speed Demon then lost by going too slow).
 */
public class UnlockTest {

    @Test
    public void lastMissionUnlocksTheExtraGamesAndEntersTheHighScore() throws Exception {
        GameMIDletDRV midlet = Drv.start();
        Drv.saveGame(9, 20000);
        Drv.choose("Undercover");
        Drv.choose("Continue Game");
        GameSession session = Drv.play(midlet, "The last job.");
        Drv.holdUntil(Phone.UP, "the first checkpoint", () -> session.state == 8);
        Drv.ok("Almost there.");
        Drv.holdUntil(Phone.UP, "the border", () -> session.state == 10);
        Drv.ok("The gang is finished.");
        Drv.ok("Mission #: 10");
        Drv.ok("Speed Demon and Fugitive missions are now available");
        Phone.waitUntil("the initials box", 5000, () -> Phone.current() instanceof TextBox);
        ((TextBox) Phone.current()).setString("TAN");
        Phone.command("OK");
        Drv.waitFor("High Scores");
        // The entered initials must appear with the session's totalScore on the line after them.
        Drv.waitFor("TAN\n" + session.totalScore);
        // Byte 5 of record index 2 is the unlock flag, after sound, steering, lane change, camera
        // and traction.
        assertEquals("unlock flag saved", 1, Phone.records("s.dat")[2][5]);
        Phone.command("OK");

        Drv.choose("Driving Games");
        Drv.waitFor("*Fugitive*");
        Drv.choose("*Speed Demon*");
        Drv.play(midlet, "*Speed Demon*");
        Drv.ok("Too slow.");
    }
}
