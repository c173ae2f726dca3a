package com.ixvovio.game;

import static org.junit.Assert.*;

import org.junit.Test;

import phone.Phone;

/** A loader error shows its message on screen 33, whose only key exits. */
public class LoaderErrorTest {

    @Test
    public void aLoaderErrorShowsItsMessageAndOnlyExits() throws Exception {
        GameMIDletBDG m = Bdg.startToMenu();
        // the code the loader reports when it cannot read a data file
        m.onNetworkResult(5, "/lvl.dat");
        Bdg.waitState(33);
        assertEquals("初始化错误", Bdg.text());
        m.onNetworkResult(2, null);
        assertEquals("连接网络失败.请确认网络设置后再试一次.", Bdg.text());
        Phone.press(Phone.FIRE);
        assertEquals(33, m.state);
        Phone.command("退出");
        Phone.waitUntil("the MIDlet to end", 5000, () -> Phone.get(Bdg.midlet, "resources") == null);
    }
}
