package com.ixvovio.game;

import phone.Phone;

/** Starting the boxing game and moving through its menus by keys. */
final class Boxing {
    private Boxing() {
    }

    static void toMainMenu(String... jadLines) throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletPunch", jadLines);
        // A frame longer than this pauses the fight (screen 25); a loaded test machine is not a
        // phone call, so the tests allow a long frame.
        GameMIDletPunch.maxFrameDelta = 60000;
        waitScreen(1);
    }

    static int screen() {
        return GameMIDletPunch.instance.screenMode;
    }

    static void waitScreen(int screen) {
        Phone.waitUntil("screen " + screen, 60000,
                () -> screen() == screen && GameMIDletPunch.canvas.state == (screen == 24 ? 2 : 3));
    }

    // Moves down the menu past hidden items, then fires.
    static void choose(int downs, int screen) {
        Phone.press(Phone.DOWN, downs);
        Phone.press(Phone.FIRE);
        waitScreen(screen);
    }

    // Play, Career, the first circuit, its first open bout: the fight starts.
    static void intoBout() {
        choose(0, 2);
        choose(0, 3);
        choose(0, 10);
        Phone.press(Phone.FIRE);
        waitScreen(24);
    }

    // Presses the key until the condition holds, failing after ms.
    static void pressUntil(int key, String what, long ms, Phone.Condition done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out pressing for " + what);
            }
            Phone.press(key);
        }
    }

    static int phase() throws Exception {
        return ((Byte) Phone.get(GameCanvas.class, "phase2")).intValue();
    }

    static void waitPhase(int phase, long ms) throws Exception {
        Phone.waitUntil("fight state " + phase, ms, () -> phase() == phase);
    }
}
