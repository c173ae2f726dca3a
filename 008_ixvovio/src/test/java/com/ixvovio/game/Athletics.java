package com.ixvovio.game;

import phone.Phone;

/** Starts the game to its main menu and reads what the menu canvas shows. */
final class Athletics {

    static GameMIDlet game;

    static GameMIDlet start() throws Exception {
        game = (GameMIDlet) Phone.start("com.ixvovio.game.GameMIDlet");
        waitState(1);
        return game;
    }

    static int state() throws Exception {
        return (Integer) Phone.get(game, "state");
    }

    static void waitState(int state) throws Exception {
        Phone.waitUntil("screen state " + state, 15000, () -> state() == state);
    }

    /** The lines of the list or text on the menu canvas. */
    static String shown() throws Exception {
        Object items = Phone.get(Phone.current(), "items");
        return items == null ? "" : String.join("|", (String[]) items);
    }

    /** Moves the menu selection down n rows and picks it. */
    static void pick(int n) throws Exception {
        Phone.press(Phone.DOWN, n);
        Phone.command("Ok");
    }
}
