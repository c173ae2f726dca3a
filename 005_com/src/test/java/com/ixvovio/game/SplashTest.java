/*
 * Starts the real GameMIDlet entry point and waits up to ten seconds for another MIDlet to become
 * current, showing the splash ends the game.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import phone.Phone;

public class SplashTest {

    @Test
    public void theVendorSplashEndsTheGameAsItsNameAndKeyAreBlank() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDlet");
        Phone.waitFor(10000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
        assertFalse("the game was ended at its splash", MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
