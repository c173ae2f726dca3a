package com.ixvovio.game;

import java.util.Arrays;

import phone.Phone;

/** Starts BDG on the test phone and reads its screens. */
final class Bdg {

    static GameMIDletBDG midlet;

    /** Starts the game and waits for the main menu, cutting the splash short with keys. */
    static GameMIDletBDG startToMenu() throws Exception {
        midlet = (GameMIDletBDG) Phone.start("com.ixvovio.game.GameMIDletBDG");
        Phone.waitUntil("the splash", 10000, () -> midlet.canvas.pauseImage != null || midlet.state == 3);
        for (int i = 0; i < 40 && midlet.state != 3; i++) {
            Phone.display().keyPressed(Phone.FIRE);
            Phone.sleep(100);
        }
        waitState(3);
        return midlet;
    }

    static void waitState(int state) {
        Phone.waitUntil("state " + state + " (now " + midlet.state + ")", 8000, () -> midlet.state == state);
    }

    /** The lines the canvas shows as its menu or text. */
    static String[] items() throws Exception {
        return (String[]) Phone.get(midlet.canvas, "menuItems");
    }

    static String text() throws Exception {
        return String.join("", items());
    }

    static boolean shows(String... items) throws Exception {
        return Arrays.equals(items, items());
    }
}
