/*
 * Kicks off a match, pauses it with Exit, resumes with Ok, then pauses again and leaves to the
 * title through item 1.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Phone;

public class PauseTest {

    @Test
    public void exitPausesTheMatchToReturnOrLeave() throws Exception {
        Soccer.start();
        GameLoop match = Soccer.kickOff();
        Phone.waitUntil("the offense", 5000, () -> match.state == 2);
        Phone.command("Exit");
        Soccer.waitState(25);
        assertEquals(String.join("|", GameStrings.pauseMenuItems), Soccer.shown());
        // stopRequested is set while the pause menu shows and is cleared only after the match
        // resumes, hence the wait below.
        assertTrue((Boolean) Phone.get(match, "stopRequested"));
        Phone.command("Ok");
        Soccer.waitState(24);
        Phone.waitUntil("the match to go on", 3000, () -> !(Boolean) Phone.get(match, "stopRequested"));
        Phone.command("Exit");
        Soccer.waitState(25);
        Soccer.pick(1);
        Soccer.waitState(1);
        assertTrue(Phone.current() instanceof MenuScreen);
    }
}
