package com.ixvovio.game;

import phone.Phone;
import unnamed.GameScreen;

/** Starting the platformer and getting about in it, for the tests. */
final class Ice2 {
    private Ice2() {
    }

    static GameMIDletIce2 start() throws Exception {
        GameMIDletIce2 m = (GameMIDletIce2) Phone.start("com.ixvovio.game.GameMIDletIce2");
        Phone.waitUntil("the main menu", 10000, () -> m.state == 1 && m.currentScreen == 0);
        // The title music starting holds the loop up a moment.
        Phone.sleep(1500);
        return m;
    }

    /** Chooses the main menu's line (0 New game .. 5 Exit). */
    static void choose(GameMIDletIce2 m, int line) throws Exception {
        Phone.waitUntil("the main menu", 5000, () -> m.currentScreen == 0 && m.state == 1);
        while ((Integer) Phone.get(GameScreen.instance, "cursor") > 0) {
            Phone.press(Phone.UP);
        }
        for (int i = 1; i <= line; i++) {
            final int next = i;
            Phone.press(Phone.DOWN);
            Phone.waitUntil("the cursor on line " + i, 3000, () -> (Integer) Phone.get(GameScreen.instance, "cursor") == next);
        }
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the choice taken", 3000, () -> m.currentScreen != 0 || m.state != 1);
    }

    /** Presses the key again and again (the results screen takes one press per step) until cond holds. */
    static void pressUntil(int key, String what, Phone.Condition cond) {
        for (int i = 0; i < 12 && !Phone.waitFor(400, cond); i++) {
            Phone.press(key);
        }
        Phone.waitUntil(what, 1000, cond);
    }

    /** From play or a menu page back to the main menu. */
    static void toMainMenu(GameMIDletIce2 m) throws Exception {
        for (int i = 0; i < 10 && !(m.state == 1 && m.currentScreen == 0); i++) {
            if (m.currentScreen == 9) {
                Phone.press(Phone.DOWN);
                Phone.press(Phone.FIRE);
            } else if (m.currentScreen == 10) {
                Phone.press(Phone.FIRE);
            } else if (m.state == 2 && m.currentScreen == 0) {
                Phone.press(GameScreen.gameState == 0 ? Phone.SOFT_LEFT : Phone.FIRE);
            } else {
                Phone.press(Phone.SOFT_RIGHT);
            }
            Phone.sleep(300);
        }
    }

    /** New game to the level's first message, which a key closes, and play with the player landed at the start. */
    static void newGame(GameMIDletIce2 m) throws Exception {
        choose(m, 0);
        Phone.waitUntil("the level's message", 5000, () -> m.currentScreen == 10);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("play", 3000, () -> m.currentScreen == 0 && GameScreen.gameState == 0 && !GameScreen.isWon());
        Phone.waitUntil("the player on its feet", 3000, () -> (GameScreen.currentEntry.state[6] & 1) != 0);
    }
}
