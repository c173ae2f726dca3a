package com.ixvovio.game;

import java.util.Arrays;

import phone.Phone;

/** Starts BDG on the test phone and reads its screens. */
final class Bdg {

    static GameMIDletBDG midlet;

    /** Starts the game and waits for the main menu, cutting the splash short with keys. */
    static GameMIDletBDG startToMenu() throws Exception {
        midlet = (GameMIDletBDG) Phone.start("com.ixvovio.game.GameMIDletBDG");
        // one key in each of the two splash screens cuts its wait short
        for (int mode = 2; mode > 0; mode--) {
            int shown = mode;
            Phone.waitUntil("splash screen " + mode, 8000, () -> (Integer) Phone.get(midlet.canvas, "mode") == shown);
            Phone.sleep(100);
            Phone.press(Phone.FIRE);
        }
        waitState(3);
        return midlet;
    }

    /** A character made in code (classId 0-4), handed to the MIDlet for the next game. */
    static CharacterData character(int classId) {
        CharacterData c = new CharacterData(midlet);
        c.name = "Test";
        c.classId = classId;
        c.initAttributes();
        midlet.character = c;
        return c;
    }

    /** From the menu, starts a game with a character made in code and waits for the map. */
    static GameSession play(int classId) throws Exception {
        character(classId);
        return enter();
    }

    static GameSession enter() throws Exception {
        midlet.setState(26);
        Phone.waitUntil("the map", 5000, () -> midlet.session.isStarted() && midlet.tileMap.isReady()
                && midlet.session.sprites[0] != null);
        return midlet.session;
    }

    /** Puts the player at a world point. */
    static void placePlayer(int x, int y) {
        midlet.session.player.pos[0] = x;
        midlet.session.player.pos[1] = y;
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
