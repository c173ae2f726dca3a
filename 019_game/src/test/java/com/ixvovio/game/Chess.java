package com.ixvovio.game;

import phone.Phone;

/** The chess game's way through the phone: start to the main menu, pick menu items by text id. */
final class Chess {

    private Chess() {
    }

    static int screen() throws Exception {
        return GameMIDletChess.A;
    }

    /** Waits until screen id is shown and no screen change is pending. */
    static void waitScreen(int id) {
        Phone.waitUntil("screen " + id, 8000,
                () -> GameMIDletChess.A == id && (Integer) Phone.get(GameMIDletChess.class, "am") == 0);
    }

    /** Starts GameMIDletChess (with extra JAD lines), answers the sound question, skips the title. */
    static void toMainMenu(String... jad) throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletChess", jad);
        Phone.waitUntil("the first screen", 15000, () -> GameMIDletChess.A == 1 || GameMIDletChess.A == 5);
        if (GameMIDletChess.A == 1) {
            Phone.press(Phone.FIRE);
        }
        waitScreen(5);
        Phone.press(Phone.FIRE);
        waitScreen(6);
    }

    /** Moves the cursor to the item with the given id and selects it. */
    static void choose(int id) throws Exception {
        int[] ids = (int[]) Phone.get(GameMIDletChess.class, "s_2");
        int count = (Integer) Phone.get(GameMIDletChess.class, "aq");
        for (int n = 0; n < count && ids[cursor()] != id; n++) {
            int was = cursor();
            Phone.press(Phone.DOWN);
            Phone.waitFor(2000, () -> cursor() != was);
        }
        if (ids[cursor()] != id) {
            throw new AssertionError("no item " + id + " on screen " + GameMIDletChess.A);
        }
        Phone.press(Phone.FIRE);
    }

    static int cursor() throws Exception {
        return (Integer) Phone.get(GameMIDletChess.class, "ak");
    }
}
