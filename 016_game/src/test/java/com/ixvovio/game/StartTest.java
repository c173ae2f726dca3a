package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** Demo, trial, deadline and cheats are off in app.jad: the test begins behind those checks. */
public class StartTest {
    @Test
    public void loadingBarLeadsToTheMainMenu() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletPunch");
        Phone.waitUntil("the main menu", 20000,
                () -> GameMIDletPunch.instance.screenMode == 1 && GameMIDletPunch.canvas.state == 3);
        assertEquals("Play", GameCanvas.MC_STRINGS[0]);
    }
}
