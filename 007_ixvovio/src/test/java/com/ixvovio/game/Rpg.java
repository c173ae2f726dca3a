package com.ixvovio.game;

import java.util.Vector;

import phone.Phone;

/** Drives the menu RPG: starts it past the splash, picks menu entries, reads message texts. */
final class Rpg {

    private Rpg() {
    }

    /** Starts the MIDlet and waits for the main menu behind the splash. */
    static void startToMainMenu() throws Exception {
        Phone.start("com.ixvovio.game.GameMIDlet");
        Phone.waitUntil("the splash", 5000, () -> Phone.current() instanceof SplashScreen);
        Phone.waitUntil("the main menu", 8000, () -> menu() != null && menu().items[0].equals("Load Game"));
    }

    static OptionListScreen menu() {
        return Phone.current() instanceof OptionListScreen ? (OptionListScreen) Phone.current() : null;
    }

    /** Moves down to the first entry starting with the label and selects it with FIRE. */
    static void choose(String label) {
        OptionListScreen m = menu();
        for (int i = 0; i <= m.items.length && !m.items[m.getSelectedIndex()].startsWith(label); i++) {
            Phone.press(Phone.DOWN);
        }
        if (!m.items[m.getSelectedIndex()].startsWith(label)) {
            throw new AssertionError("no selectable entry " + label);
        }
        Phone.press(Phone.FIRE);
    }

    /** The text of the message screen on show, its lines joined. */
    static String text() throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object line : (Vector<?>) Phone.get(Phone.get(Phone.current(), "scrollBox"), "lines")) {
            b.append(line);
        }
        return b.toString();
    }

    static void waitForText(String part) {
        Phone.waitUntil("a message with " + part, 5000,
                () -> Phone.current() instanceof InfoScreen && text().contains(part));
    }

    /** Presses 1/2/3 for the slot the fight shows until the fight screen closes. */
    static void fightWithKeys(Object battle) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (Phone.current() == battle && System.currentTimeMillis() < end) {
            if ((Integer) Phone.get(battle, "phase") == 0 && !(Boolean) Phone.get(battle, "busy")) {
                Phone.press("123".charAt((Integer) Phone.get(battle, "targetSlot")));
            } else {
                Phone.sleep(40);
            }
        }
    }
}
