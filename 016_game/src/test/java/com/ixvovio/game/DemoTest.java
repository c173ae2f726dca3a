package com.ixvovio.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The demo set by the JAD (Demo-Mode, Demo-Duration 0) ends the first bout at once. */
public class DemoTest {
    @Test
    public void expiredDemoEndsTheBout() throws Exception {
        Boxing.toMainMenu("Demo-Mode: true", "Demo-Duration: 0");
        Boxing.choose(0, 2);
        Boxing.choose(0, 3);
        Boxing.choose(0, 10);
        phone.Phone.press(phone.Phone.FIRE);
        Boxing.waitScreen(87);
        assertTrue(GameMIDletPunch.demoExpired);
    }
}
