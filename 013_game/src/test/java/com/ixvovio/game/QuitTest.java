package com.ixvovio.game;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import phone.Phone;

public class QuitTest {

    @Test
    public void quitMenuExitsTheGame() throws Exception {
        GameMIDlet game = Soccer.start();
        Phone.command("Quit");
        Soccer.waitState(0);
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
        Phone.waitUntil("the game to close", 5000, () -> Phone.get(game, "resources") == null);
        assertNull(Phone.get(game, "gameCanvas"));
    }
}
