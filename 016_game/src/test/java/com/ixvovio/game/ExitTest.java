package com.ixvovio.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

/** Exit asks first; Back keeps the game, OK quits. */
public class ExitTest {
    @Test
    public void exitAsksThenQuits() throws Exception {
        Boxing.toMainMenu();
        Boxing.choose(5, 9);
        Phone.press(Phone.SOFT_RIGHT);
        Boxing.waitScreen(1);
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMIDletPunch);
        Boxing.choose(5, 9);
        try {
            Phone.press(Phone.FIRE);
        } catch (NullPointerException released) {
            // the MIDlet quit between the press and the release
        }
        Phone.waitUntil("the MIDlet to quit", 5000,
                () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMIDletPunch));
    }
}
