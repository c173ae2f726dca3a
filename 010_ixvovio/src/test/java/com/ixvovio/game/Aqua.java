package com.ixvovio.game;

import phone.Phone;

/** AQUA's way through the phone: start to the main menu, choose menu items, play a level. */
final class Aqua {

    private Aqua() {
    }

    /** Starts the game (with extra JAD lines), answers the sound prompt and waits for the menu. */
    static void toMainMenu(String... jad) throws Exception {
        Phone.start("com.ixvovio.game.GameMIDletAQUA", jad);
        Phone.waitUntil("the sound prompt", 10000, () -> AquaCanvas.status == AquaCanvas.ASTATUS_SOUND_SPLASH);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the title", 8000, () -> (Integer) Phone.get(AquaCanvas.class, "splashStatus") == 1);
        Phone.press(Phone.FIRE);
        waitMenu(AquaCanvas.MENUINDEX_MAIN);
    }

    static void waitMenu(int menu) {
        Phone.waitUntil("menu " + menu, 5000,
                () -> AquaCanvas.status == AquaCanvas.ASTATUS_MENU && AMenu.currentMenu == menu);
    }

    /** Moves the cursor to the menu entry showing text id item and selects it. */
    static void choose(int item) {
        int at = 0;
        while (AMenu.items[at] != item) {
            at++;
        }
        // one press at a time: the game loop merges presses that come within one frame
        for (int n = 0; n < 20 && AMenu.currentIndex < at; n++) {
            int was = AMenu.currentIndex;
            Phone.press(Phone.DOWN);
            Phone.waitFor(2000, () -> AMenu.currentIndex != was);
        }
        Phone.press(Phone.FIRE);
    }

    /** Plays the running level to its result screen: intro, run, angle, launch, flight, score. */
    static void playToResult() {
        play(false);
    }

    /** The same, run well: FIRE each time the balance marker is near the middle of the bar. */
    static void playWell() {
        play(true);
    }

    private static void play(boolean well) {
        Phone.waitUntil("the target intro", 5000, () -> AquaCanvas.gameStatus == AquaCanvas.AGS_TARGET);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("ready", 5000, () -> AquaCanvas.gameStatus == AquaCanvas.AGS_READY);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the run to reach the angle", 30000, () -> {
            // a frame can pass in a few ms, so the bar is watched closer than the wait polls
            for (int n = 0; n < 10 && well && AquaCanvas.gameStatus == AquaCanvas.AGS_RUN; n++) {
                if (!AquaPlayer.balanced && Math.abs(AquaCanvas.balance_cur) < 25) {
                    Phone.press(Phone.FIRE);
                }
                Phone.sleep(5);
            }
            if (!well) {
                Phone.press(Phone.FIRE);
            }
            return AquaCanvas.gameStatus == AquaCanvas.AGS_ANGLE;
        });
        Phone.sleep(600);
        Phone.waitUntil("a launch angle near 45", 30000,
                () -> AquaCanvas.player_angle > 35 && AquaCanvas.player_angle < 50);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the flight and score count", 60000, () -> {
            if (AquaCanvas.gameStatus == AquaCanvas.AGS_END2 && AquaCanvas.end2_status != 2) {
                Phone.press(Phone.FIRE);
            }
            return (AquaCanvas.status & (AquaCanvas.ASTATUS_INFO | AquaCanvas.ASTATUS_INFO2)) != 0
                    || AquaCanvas.score_status == 3 && press();
        });
    }

    /** Chooses the item, waits for the menu it opens and returns that page's text. */
    static String open(int item, int menu) {
        choose(item);
        waitMenu(menu);
        return AMenu.curList == null ? "" : page();
    }

    /** Goes back with the negative soft key to the given menu. */
    static void back(int menu) {
        Phone.press(Phone.SOFT_RIGHT);
        waitMenu(menu);
    }

    /** The text lines of the page shown, joined. */
    static String page() {
        return String.join("\n", AMenu.curList);
    }

    /** Whether the game has quit: the emulator went back to its launcher. */
    static boolean quit() {
        return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMIDletAQUA);
    }

    /** The record of store aqp: canSubmitScore, soundEnabled, maxLevel, 16 level bests. */
    static java.io.DataInputStream prefs() throws Exception {
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(Phone.records("aqp")[0]));
    }

    private static boolean press() {
        Phone.press(Phone.FIRE);
        return false;
    }
}
