package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** The exit soft key asks first; back returns to the menu, exit ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitAsksFirst() throws Exception {
        Bdg.startToMenu();
        Phone.command("退出");
        Bdg.waitState(2);
        assertTrue(Bdg.shows(GameStrings.exitMenuItems));
        Phone.press(Phone.FIRE);
        Bdg.waitState(3);
        Phone.command("退出");
        Bdg.waitState(2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the MIDlet to end", 5000, () -> Phone.get(Bdg.midlet, "resources") == null);
    }
}
