/*
 * Opens the pause menu with Exit during the first mission and visits each entry in turn. After
 * Return to game it checks that the canvas is running again and that timeLeft falls, and then it
 * exits to the menu.
 */
package com.ixvovio.game;

import org.junit.Test;

import phone.Phone;

/** The pause menu: show mission, quick guide, options, return to game, exit to menu. */
public class PauseTest {

    @Test
    public void pauseMenuEntries() throws Exception {
        GameMIDletDRV midlet = Drv.start();
        Drv.choose("Undercover");
        GameSession session = Drv.play(midlet, "Miami. Tanner starts his cover");
        Phone.command("Exit");
        Drv.choose("Show Mission");
        Drv.ok("Drive north up the street");
        Drv.choose("Quick Guide");
        Drv.ok("Quick Guide");
        Drv.choose("Options");
        Drv.waitFor("Sound On");
        Phone.command("Back");
        Drv.choose("Return to game");
        Phone.waitUntil("play again", 3000, () -> Phone.current() instanceof GameCanvas && !midlet.canvas.isStopped());
        // The time is read only once the canvas runs again, so a later drop shows the clock
        // restarted after the pause.
        int time = session.timeLeft;
        Phone.waitUntil("the clock to run", 3000, () -> session.timeLeft < time);
        Phone.command("Exit");
        Drv.choose("Exit to menu");
        Drv.waitFor("Undercover");
    }
}
