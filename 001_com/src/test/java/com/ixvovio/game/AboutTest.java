package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.Phone;

/** About: the MIDlet version and the device id from the JAD. */
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndDeviceId() throws Exception {
        Hoyle.toMainMenu("SWP-Device-Id: 42");
        Hoyle.mainMenu(GameMIDletHOYLE.idxAbout);
        Hoyle.waitDialog(10);
        assertEquals("Version 1.0.0, device 42", GameMIDletHOYLE.body);
    }
}
