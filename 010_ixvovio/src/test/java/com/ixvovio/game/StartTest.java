package com.ixvovio.game;

import org.junit.Test;

import phone.Phone;

public class StartTest {

    @Test
    public void startsOnItsCanvas() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletAQUA");
        Phone.waitUntil("the game canvas", 5000, () -> Phone.current() instanceof AquaCanvas);
    }
}
