package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Assume;
import org.junit.Test;

import phone.Phone;

/**
 * Resume after a restart. The first run plays the pairs game to a round's end (the clock wound
 * by reflection), then the phone destroys the MIDlet. The program is started again in a new JVM
 * (fresh static fields), whose in-memory record store gets the s.dat records the first run wrote;
 * Play offers the saved game, which comes back at its round's end and goes on to the next round.
 */
public class RestartTest {

    @Test
    public void playOffersTheGameSavedBeforeARestart() throws Exception {
        Hoyle.toMainMenu();
        Hoyle.play(5);
        Hoyle.key('*');
        Hoyle.settle();
        GameMIDletHOYLE.bonusPoints = 119000; // the clock's milliseconds, wound by reflection
        Hoyle.waitDialog(3);
        File saved = File.createTempFile("saved", ".dat");
        saved.deleteOnExit();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved))) {
            out.writeObject(Phone.records("s.dat"));
        }
        org.microemu.MIDletBridge.getMIDletAccess().destroyApp(true);
        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Djad=" + System.getProperty("jad"), "-Dsaved=" + saved, "org.junit.runner.JUnitCore",
                AfterRestart.class.getName()).inheritIO().start();
        assertEquals("the run after the restart passes", 0, second.waitFor());
    }

    /** The run after the restart, in its own JVM (started by the test above only). */
    public static class AfterRestart {

        @Test
        public void resumesTheSavedRound() throws Exception {
            Assume.assumeNotNull(System.getProperty("saved"));
            Hoyle.toMainMenu();
            byte[][] records;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(System.getProperty("saved")))) {
                records = (byte[][]) in.readObject();
            }
            RecordStore store = RecordStore.openRecordStore("s.dat", true);
            for (int id = 1; id <= records.length; id++) {
                if (id < store.getNextRecordID()) {
                    store.setRecord(id, records[id - 1], 0, records[id - 1].length);
                } else {
                    store.addRecord(records[id - 1], 0, records[id - 1].length);
                }
            }
            store.closeRecordStore();
            Hoyle.mainMenu(GameMIDletHOYLE.cursorX);
            Hoyle.waitDialog(24);
            Phone.press(Phone.FIRE);
            Hoyle.waitDialog(3);
            assertEquals("the pairs game", 5, GameMIDletHOYLE.cardStyle);
            Phone.waitUntil("a second of the dialog", 5000, () -> GameMIDletHOYLE.screenFrames >= 10);
            Phone.press(Phone.FIRE);
            Hoyle.waitDialog(0);
            Hoyle.settle();
            assertEquals("the second round", 1, GameMIDletHOYLE.autoMode);
            assertEquals("a fresh deal", 18, GameMIDletHOYLE.stockPile.cardCount);
        }
    }
}
