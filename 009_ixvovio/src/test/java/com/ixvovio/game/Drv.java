package com.ixvovio.game;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import phone.Phone;

/** Steps of the driving game's screens that the tests share. */
final class Drv {
    private Drv() {
    }

    /** Starts the MIDlet and waits past the splash for the main menu. */
    static GameMIDletDRV start() throws Exception {
        GameMIDletDRV midlet = (GameMIDletDRV) Phone.start("com.ixvovio.game.GameMIDletDRV");
        waitFor("Undercover");
        return midlet;
    }

    /** The title and every text or list entry of a screen, one per line. */
    static String text(Displayable d) {
        StringBuilder b = new StringBuilder(String.valueOf(d.getTitle())).append('\n');
        if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) {
                b.append(((List) d).getString(i)).append('\n');
            }
        } else if (d instanceof Form) {
            for (int i = 0; i < ((Form) d).size(); i++) {
                if (((Form) d).get(i) instanceof StringItem) {
                    b.append(((StringItem) ((Form) d).get(i)).getText()).append('\n');
                }
            }
        }
        return b.toString();
    }

    /** Waits for a List or Form showing this text. */
    static void waitFor(String shown) {
        Phone.waitUntil("a screen showing " + shown, 8000, () -> text(Phone.current()).contains(shown));
        // The canvas hears it is hidden only after this screen is current; a command before that
        // (the phone queues commands behind it) would have the late hideNotify pause the game.
        java.util.concurrent.atomic.AtomicBoolean handled = new java.util.concurrent.atomic.AtomicBoolean();
        javax.microedition.lcdui.Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet())
                .callSerially(() -> handled.set(true));
        Phone.waitUntil("the screen change handled", 5000, handled::get);
    }

    /** Selects the entry with this label on the List shown. */
    static void choose(String label) {
        waitFor(label);
        List list = (List) Phone.current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                Phone.display().commandAction(List.SELECT_COMMAND, list);
                Phone.sleep(200);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** From the quick guide through loading, intro and briefing into play. */
    static GameSession play(GameMIDletDRV midlet, String intro) throws Exception {
        ok("Quick Guide");
        ok("Please wait, loading mission data...");
        ok(intro);
        Phone.waitUntil("the briefing", 20000, () -> midlet.dataStore.state == 6);
        Phone.command("OK");
        Phone.waitUntil("play", 20000, () -> Phone.current() instanceof GameCanvas && midlet.dataStore.state == 3);
        return midlet.dataStore;
    }

    /** Holds a key until the condition holds. */
    static void holdUntil(int key, String what, Phone.Condition c) {
        Phone.display().keyPressed(key);
        try {
            Phone.waitUntil(what, 20000, c);
        } finally {
            Phone.display().keyReleased(key);
        }
    }

    /** A saved campaign (record 4 of s.dat) as a previous session left it. */
    static void saveGame(int missionNumber, int totalScore) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(42);
        out.writeInt(0);
        out.writeInt(missionNumber);
        out.writeInt(totalScore);
        out.writeInt(600);
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("s.dat", false);
        store.setRecord(4, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** Waits for a dialog showing this text and confirms it with OK. */
    static void ok(String shown) throws Exception {
        waitFor(shown);
        Phone.command("OK");
    }
}
