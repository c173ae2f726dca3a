package com.ixvovio.game;

import phone.Phone;

/** Starts the game to its title menu and reads what the menu screen shows. */
final class Soccer {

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

    /** The lines of the list or text on the menu screen. */
    static String shown() throws Exception {
        Object items = Phone.get(Phone.current(), "items");
        return items == null ? "" : String.join("|", (String[]) items);
    }

    static void pick(int n) throws Exception {
        Phone.press(Phone.DOWN, n);
        Phone.command("Ok");
    }
}
