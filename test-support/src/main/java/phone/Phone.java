package phone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The tests' phone: starts a MIDlet headless in MicroEmulator (in-memory record stores, the
 * module's JAD), presses keys through the emulator's own key events, waits, and reads the screen.
 * Surefire runs each test class in a fresh JVM, as the games keep their state in static fields.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A state the test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    private Phone() {
    }

    /**
     * Starts the MIDlet with the JAD named by the system property "jad" (the module's app.jad),
     * each extra "Key: value" line added to it or replacing the same key.
     */
    public static MIDlet start(String midletClass, String... jadLines) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File jad = File.createTempFile("app", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(new File(System.getProperty("jad", "app.jad")).toPath(),
                StandardCharsets.UTF_8)) {
            if (!overridden(line, jadLines)) {
                text.append(line).append('\n');
            }
        }
        for (String line : jadLines) {
            text.append(line).append('\n');
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(jad), StandardCharsets.UTF_8)) {
            w.write(text.toString());
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass,
                "--propertiesjad", jad.getAbsolutePath()});
        waitUntil("the MIDlet to start", 10000, () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getMIDletAccess() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    private static boolean overridden(String line, String[] jadLines) {
        int colon = line.indexOf(':');
        if (colon < 0) {
            return false;
        }
        for (String extra : jadLines) {
            if (extra.startsWith(line.substring(0, colon + 1))) {
                return true;
            }
        }
        return false;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    /** Presses and releases a key, then gives the game time to see it. */
    public static void press(int key) {
        display().keyPressed(key);
        sleep(120);
        display().keyReleased(key);
        sleep(150);
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Holds a key down for the given time. */
    public static void hold(int key, long ms) {
        display().keyPressed(key);
        sleep(ms);
        display().keyReleased(key);
        sleep(150);
    }

    public static boolean waitFor(long ms, Condition c) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                if (c.holds()) {
                    return true;
                }
            } catch (Exception notYet) {
                // not there yet
            }
            sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Waits for the condition, failing the test with the given description when it never holds. */
    public static void waitUntil(String what, long ms, Condition c) {
        if (!waitFor(ms, c)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Paints the current screen into an image and returns its pixels (0xRRGGBB). */
    public static int[] screen() {
        Displayable d = current();
        int w = d.getWidth(), h = d.getHeight();
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        display().paint(g);
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** Fires the command with this label on the current screen, as its soft key would. */
    public static void command(String label) throws Exception {
        // A game may set its state before it puts the screen's commands on: wait for the command.
        Displayable[] on = new Displayable[1];
        Command[] found = new Command[1];
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        waitUntil("command " + label + " on the screen", 15000, () -> {
            on[0] = current();
            for (Object o : (Vector<?>) m.invoke(on[0])) {
                if (label.equals(((Command) o).getLabel())) {
                    found[0] = (Command) o;
                    return true;
                }
            }
            return false;
        });
        display().commandAction(found[0], on[0]);
        sleep(200);
    }

    /** Reads a field, also a private or static one (target is then the Class). */
    public static Object get(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The records of a record store of the running MIDlet (index 0 is record id 1), or null. */
    public static byte[][] records(String store) throws Exception {
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(store, false);
        } catch (Exception none) {
            return null;
        }
        try {
            byte[][] out = new byte[rs.getNextRecordID() - 1][];
            for (int id = 1; id < rs.getNextRecordID(); id++) {
                try {
                    out[id - 1] = rs.getRecord(id);
                } catch (Exception deleted) {
                    out[id - 1] = null;
                }
            }
            return out;
        } finally {
            rs.closeRecordStore();
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
