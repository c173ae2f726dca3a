/*
 * Starts GameMIDlet with SWP-Server set to the base URL of a local GameServerStandIn and waits up
 * to 15 seconds for the "App Error" form. It then checks the form's first item text and that the
 * first byte of the second entry Phone.records("sec") returns is 0.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.Test;

import phone.Phone;
import standin.GameServerStandIn;

/** The licence service stand-in on this machine always refuses: the game stops there. */
public class ServerTest {

    static GameServerStandIn server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void refusedLicenceStopsTheGame() throws Exception {
        server = new GameServerStandIn(0, true);
        Phone.start("com.ixvovio.game.GameMIDlet", "SWP-Server: " + server.baseUrl());
        Phone.waitUntil("the error form", 15000, () -> Phone.current() instanceof Form
                && "App Error".equals(Phone.current().getTitle()));
        // Used only as the assertion message, so a failure shows the whole first item.
        String text = ((Form) Phone.current()).get(0).toString();
        assertTrue(text, ((javax.microedition.lcdui.StringItem) ((Form) Phone.current()).get(0)).getText()
                .startsWith("You are not authorized"));
        assertEquals("not stored as granted", 0, Phone.records("sec")[1][0]);
    }
}
