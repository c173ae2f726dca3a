package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import phone.Phone;

public class QuitTest {

    @Test
    public void quitReturnsOrExits() throws Exception {
        GameMIDlet game = Athletics.start();
        Phone.command("Quit");
        Athletics.waitState(0);
        assertEquals("Return to game|Exit App", Athletics.shown());
        Athletics.pick(0);
        Athletics.waitState(1);
        Phone.command("Quit");
        Phone.press(Phone.DOWN);
        // After the game has closed, MicroEmulator's serviceRepaints waits for a display that
        // is gone, so the Ok is sent from a thread of its own.
        Thread ok = new Thread(() -> {
            try {
                Phone.command("Ok");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ok.setDaemon(true);
        ok.start();
        Phone.waitUntil("the game to close", 5000, () -> Phone.get(game, "soundMgr") == null);
        assertNull(Phone.get(game, "resourceMgr"));
        // options and the meet's results were saved on the way out
        assertEquals(7, Phone.records("opt")[1].length);
    }
}
