package com.ixvovio.game;

import java.util.Vector;

import phone.Phone;

/** Drives shark fishing from where the vendor splash hands over (see BehindSplash). */
final class Shark {

    static GameMIDlet midlet;

    private Shark() {
    }

    static GameMIDlet startToMainMenu() {
        try {
            midlet = (GameMIDlet) Phone.start("com.ixvovio.game.BehindSplash");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Phone.waitUntil("the main menu", 8000, () -> menu() != null);
        return midlet;
    }

    static MenuScreen menu() {
        return Phone.current() instanceof MenuScreen ? (MenuScreen) Phone.current() : null;
    }

    /** Moves down to the entry with this label and selects it with FIRE. */
    static void choose(String label) {
        Phone.waitUntil("a menu with " + label, 3000,
                () -> menu() != null && java.util.Arrays.asList(menu().items).contains(label));
        MenuScreen m = menu();
        for (int i = 0; i <= m.items.length && !m.items[m.getCursor()].equals(label); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    static String text() throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object line : (Vector<?>) Phone.get(Phone.current(), "lines")) {
            b.append(line);
        }
        return b.toString();
    }

    static void waitForText(String part) {
        Phone.waitUntil("a text screen with " + part, 5000,
                () -> Phone.current() instanceof TextScreen && text().contains(part));
    }

    /** The text of the Form on show (a message, the game over or weigh-in form). */
    static String form() {
        javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) Phone.current();
        StringBuilder b = new StringBuilder(f.getTitle() == null ? "" : f.getTitle());
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof javax.microedition.lcdui.StringItem) {
                b.append('|').append(((javax.microedition.lcdui.StringItem) f.get(i)).getText());
            }
        }
        return b.toString();
    }

    static void waitForForm(String part) {
        Phone.waitUntil("a form with " + part, 8000,
                () -> Phone.current() instanceof javax.microedition.lcdui.Form && form().contains(part));
        // The canvas hears it is hidden only after the form is current; a command before that
        // (the phone queues commands behind it) would have the late hideNotify pause the game.
        java.util.concurrent.atomic.AtomicBoolean handled = new java.util.concurrent.atomic.AtomicBoolean();
        javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(() -> handled.set(true));
        Phone.waitUntil("the screen change handled", 5000, handled::get);
    }

    /** New game, quick guide, a location: play starts waiting for the cast (state 7). */
    static GameEngine newGame(String location) {
        choose("\u65b0\u6e38\u620f");
        waitForText("1 = \u6362\u9975");
        Phone.press(Phone.SOFT_LEFT);
        choose(location);
        Phone.waitUntil("play", 3000, () -> Phone.current() instanceof GameCanvas && midlet.game.state == 7);
        return midlet.game;
    }

    static void waitState(int state, long ms) {
        Phone.waitUntil("game state " + state, ms, () -> midlet.game.state == state);
    }
}
