package com.ixvovio.game;

import phone.Phone;

/** The chess game's way through the phone: start to the main menu, pick menu items by text id. */
final class Chess {

    private Chess() {
    }

    static int screen() throws Exception {
        return GameMIDletChess.A;
    }

    /** Waits until screen id is shown, no screen change is pending and its slide-in is over. */
    static void waitScreen(int id) {
        Phone.waitUntil("screen " + id, 15000,
                () -> GameMIDletChess.A == id && (Integer) Phone.get(GameMIDletChess.class, "am") == 0
                        && Phone.get(GameMIDletChess.class, "D_2").equals(Phone.get(GameMIDletChess.class, "E_2")));
    }

    /**
     * Starts GameMIDletChess (with extra JAD lines), takes the first language, answers the sound
     * question and skips the title.
     */
    static void toMainMenu(String... jad) throws Exception {
        if (org.microemu.MIDletBridge.getCurrentMIDlet() == null) {
            Phone.start("com.ixvovio.game.GameMIDletChess", jad);
        }
        Phone.waitUntil("the first screen", 90000,
                () -> GameMIDletChess.A == 150 || GameMIDletChess.A == 1 || GameMIDletChess.A == 5);
        if (GameMIDletChess.A == 150) {
            waitScreen(150);
            press(Phone.FIRE, () -> GameMIDletChess.A == 1);
        }
        if (GameMIDletChess.A == 1) {
            waitScreen(1);
            press(Phone.FIRE, () -> GameMIDletChess.A == 5);
        }
        waitScreen(5);
        press(Phone.FIRE, () -> GameMIDletChess.A == 6);
        waitScreen(6);
    }

    /**
     * Presses key until the game shows it took it: a press that comes while a frame is being
     * handled can be cleared with that frame's keys, as on the phone.
     */
    static void press(int key, Phone.Condition taken) {
        for (int n = 0; n < 5; n++) {
            Phone.press(key);
            if (Phone.waitFor(1500, taken)) {
                return;
            }
        }
        throw new AssertionError("key " + key + " not taken on screen " + GameMIDletChess.A);
    }

    /** Moves the cursor to the item with the given id and selects it (leaving the screen). */
    static void choose(int id) throws Exception {
        int[] ids = (int[]) Phone.get(GameMIDletChess.class, "s_2");
        int count = (Integer) Phone.get(GameMIDletChess.class, "aq");
        for (int n = 0; n < 3 * count && ids[cursor()] != id; n++) {
            int was = cursor();
            Phone.press(Phone.DOWN);
            Phone.waitFor(1000, () -> cursor() != was);
        }
        if (ids[cursor()] != id) {
            throw new AssertionError("no item " + id + " on screen " + GameMIDletChess.A);
        }
        int screen = GameMIDletChess.A;
        press(Phone.FIRE, () -> GameMIDletChess.A != screen || (Integer) Phone.get(GameMIDletChess.class, "am") != 0
                || GameMIDletChess.a_13 == null);
    }

    static int cursor() {
        try {
            return (Integer) Phone.get(GameMIDletChess.class, "ak");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the main menu: Play, vs CPU, setup screen (new game if a save is offered). */
    static void toSetup(int playItem, int setupScreen) throws Exception {
        choose(0);
        waitScreen(7);
        choose(playItem);
        Phone.waitUntil("setup", 15000, () -> GameMIDletChess.A == setupScreen || GameMIDletChess.A == setupScreen - 2);
        if (GameMIDletChess.A == setupScreen - 2) {
            waitScreen(setupScreen - 2);
            choose(0);
        }
        waitScreen(setupScreen);
    }

    /** Starts a game from the setup screen and waits for the board. */
    static void startGame() {
        press(Phone.FIRE, () -> GameMIDletChess.j_3);
    }

    /** Moves the board cursor to square (a1 = 0, h8 = 63) by the arrow keys. */
    static void cursorTo(int square) {
        for (int n = 0; n < 40 && GameMIDletChess.Y != square; n++) {
            int dx = square % 8 - GameMIDletChess.Y % 8;
            int dy = square / 8 - GameMIDletChess.Y / 8;
            boolean flipped = GameMIDletChess.y_2;
            int key = dy != 0 ? ((dy > 0) != flipped ? Phone.UP : Phone.DOWN)
                    : ((dx > 0) != flipped ? Phone.RIGHT : Phone.LEFT);
            int at = GameMIDletChess.Y;
            Phone.press(key);
            Phone.waitFor(1000, () -> GameMIDletChess.Y != at);
        }
        if (GameMIDletChess.Y != square) {
            throw new AssertionError("cursor stuck at " + GameMIDletChess.Y + ", wanted " + square + ", selected "
                    + GameMIDletChess.ac + ", flipped " + GameMIDletChess.y_2 + ", plies " + GameMIDletChess.K);
        }
    }

    /** Plays from -> to with the cursor and fire, and waits until the move is on the board. */
    static void move(int from, int to) {
        int plies = GameMIDletChess.K;
        cursorTo(from);
        press(Phone.FIRE, () -> GameMIDletChess.ac == from);
        cursorTo(to);
        press(Phone.FIRE, () -> GameMIDletChess.K > plies);
    }

    static int square(String name) {
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }

    /** On a setup or options screen: moves to row item and presses RIGHT until its value is value. */
    static void setOption(int item, int value) {
        while (cursor() != item) {
            int at = cursor();
            press(at < item ? Phone.DOWN : Phone.UP, () -> cursor() != at);
        }
        for (int n = 0; n < 10 && option(item) != value; n++) {
            int was = option(item);
            press(Phone.RIGHT, () -> option(item) != was);
        }
        if (option(item) != value) {
            throw new AssertionError("option " + item + " stays " + option(item));
        }
    }

    static int option(int item) {
        try {
            return ((int[]) Phone.get(GameMIDletChess.class, "t_2"))[item];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Demo mode: main menu, demo info, then Play against the CPU up to its setup screen. */
    static void demoInfoToSetup() throws Exception {
        Chess.choose(7);
        Chess.waitScreen(100);
        Chess.press(Phone.FIRE, () -> GameMIDletChess.A == 7);
        Chess.waitScreen(7);
        Chess.choose(0);
        Chess.waitScreen(10);
    }
}
