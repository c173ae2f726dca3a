package com.ixvovio.game;

import javax.microedition.lcdui.Form;

import phone.Phone;

/** Ping Pong's way through the phone: start past the name entry, the menus, a match. */
final class Pong {

    /** No server listens on port 1 of this machine: the licence step meets a network error. */
    static final String NO_SERVER = "SWP-Server: http://127.0.0.1:1";

    private Pong() {
    }

    static GameMIDlet midlet() {
        return (GameMIDlet) org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    static PingPongCanvas game() {
        return midlet().gameEngine;
    }

    /** A number field of the game canvas, private ones too. */
    static int get(String field) throws Exception {
        Object v = Phone.get(game(), field);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /** Sets a short field of the game canvas: tests use it to begin a match near its end. */
    static void set(String field, int value) throws Exception {
        java.lang.reflect.Field f = PingPongCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setShort(game(), (short) value);
    }

    /** Starts the game and waits for the name entry form. */
    static void toNameEntry(String... jad) throws Exception {
        Phone.start("com.ixvovio.game.GameMIDlet", jad);
        Phone.waitUntil("the name entry", 15000,
                () -> Phone.current() instanceof Form && "Enter Name".equals(Phone.current().getTitle()));
    }

    /** Starts the game, takes the offered name and waits for the attract demo. */
    static void toDemo(String... jad) throws Exception {
        toNameEntry(jad);
        Phone.command("OK");
        Phone.waitUntil("the demo", 10000, () -> game() != null && game().started && game().gameMode == 100);
    }

    /** From the demo, Start opens the main menu. */
    static void toMenu(String... jad) throws Exception {
        toDemo(jad);
        Phone.command("Start");
        waitScreen(101);
    }


    /** Record i + 1 of store sc1: a little-endian long (0 the option bits, 2..7 level bests). */
    static long sc1(int i) throws Exception {
        byte[] r = Phone.records("sc1")[i];
        long v = 0;
        for (int j = 7; j >= 0; j--) {
            v = v << 8 | (r[j] & 0xFF);
        }
        return v;
    }

    /** The text the screen shown draws for the script line that starts with the given text. */
    static String line(String start) {
        PingPongCanvas g = game();
        String script = new String(g.scriptData, java.nio.charset.StandardCharsets.ISO_8859_1);
        g.expandText(script.indexOf(start));
        return g.linkTarget;
    }

    static void waitScreen(int screen) {
        Phone.waitUntil("screen " + screen, 8000, () -> get("menuScreen") == screen);
    }

    /** Moves the cursor down to line n of the menu shown and selects it. */
    static void select(int line) {
        moveTo(line);
        Phone.press(Phone.FIRE);
    }

    static void moveTo(int line) {
        Phone.sleep(200);
        for (int i = 0; i < 12 && game().menuCursor != line; i++) {
            Phone.press(game().menuCursor < line ? Phone.DOWN : Phone.UP);
        }
        if (game().menuCursor != line) {
            throw new AssertionError("cursor on " + game().menuCursor + ", not on line " + line);
        }
    }
}
