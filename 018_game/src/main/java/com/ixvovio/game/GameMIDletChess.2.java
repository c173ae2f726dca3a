/*
 * Loads, caches and releases the game's resources, and holds its theme tables, startup settings,
 * soft-key commands and a progress bar. Each resource type gets a slot range in one flag array, so
 * an entry is addressed by type and index and cached in a_3. An entry comes either from its own
 * jar file or as a slice of a packed file found through an offset table, and flag bits choose the
 * source, the format and whether it is already loaded. a(GameMIDletChess) must run before any
 * loader, because it sets the class used for resource lookups and the per-type offsets. Other
 * methods read application properties into static fields, build and label commands, and keep a
 * pending key and a pending value that k_2 flushes.
 */
package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.a;
import unnamed.e;

public class GameMIDletChess extends MIDlet implements CommandListener, Runnable {
    /**
     * File-name suffix for each type, appended after "/" and the entry index to form a jar
     * resource name.
     */
    public static final String[] a_2;
    /**
     * Cache of loaded entries by [type][index], holding either an Image or a byte array; row 0 is
     * never allocated, and neither is a row whose type has no entries.
     */
    private static Object[][] a_3;
    private static int[] d_4;
    /**
     * One flag byte per entry at e_2[type] + index; bit 8 marks loaded, 2 a separate file, 64 a
     * packed slice, 32 raw bytes and 4 preloading by k.
     */
    private static byte[] g;
    /**
     * Packed offsets per type, where a_4[type][index + 1] is the end of entry index; it is filled
     * by a() and dropped after preloading.
     */
    private static int[][] a_4;
    private static byte[][] a_5;
    /**
     * The open packed file stream, kept open so that loads from the same file in a row do not
     * reopen it.
     */
    private static InputStream a_6;
    private static DataInputStream a_7;
    private static int am;
    /**
     * Start of each type's slots in g; slot 0 holds the total entry count used by k for progress.
     */
    private static int[] e_2;
    private static int an;
    /**
     * Lock object for D, shared by a(boolean) and ae().
     */
    private static Object a_8;
    private static boolean D;
    private static GameMIDletChess b;
    private static Class a_10;
    private static final byte[] h;
    private static final byte[] i;

    /**
     * Current theme index, choosing a block of 3 entries in the small tables and 48 images in
     * a_11.
     */
    private static int ao;

    /**
     * Three themes of 48 images each, built by c_2.
     */
    private static Image[] a_11;
    private static Image[] b_2;
    private static Image[] c_5;

    public static int a_12;
    public static int b_3;
    public static int c_2;
    public static int d_2;
    public static int e_3;
    public static int f;
    public static int g_2;
    public static int h_2;

    private static final int[] f_2;
    private static final int[] g_3;
    private static final int[] j;
    private static final int[] k;
    private static final int[][] b_4;
    private static final int[] l;
    private static final int[] m;
    private static final int[] n;
    private static final int[] o;

    /**
     * Errors, including a store that does not exist, are ignored.
     */
    public static final void a(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e1) {
        }
    }

    /**
     * Returns null when reading the record yields no bytes, so callers must check before reading.
     */
    public static final DataInputStream a_3(String name, int id) {
        DataInputStream stream = null;
        byte[] data;
        if ((data = a(name, id)) != null) {
            stream = new DataInputStream(new ByteArrayInputStream(data));
        }
        return stream;
    }

    /**
     * Returns -1 on any failure; the store is opened with create set to false, so a missing store
     * also gives -1.
     */
    public static final int a_4(String name, int id) {
        int size = -1;
        try {
            RecordStore store;
            size = (store = RecordStore.openRecordStore(
                    name, false)).getRecordSize(id);
            store.closeRecordStore();
        } catch (Exception e1) {
        }
        return size;
    }

    /**
     * Worked example: counts {x, 3, 0, 2} give e_2 = {5, 0, 3, 3}; type 2 gets no cache row and
     * adds nothing to the offset, and index 0 of the count table is skipped.
     */
    public static final void a(GameMIDletChess midlet) {
        b = midlet;
        a_10 = ((Object) midlet).getClass();
        d_4 = b_10;
        g = a_20;
        int length = d_4.length;
        int offset = 0;
        a_3 = new Object[length][];
        e_2 = new int[length];
        for (int i1 = 1; i1 < length; i1++) {
            int count;
            if ((count = d_4[i1]) > 0) {
                a_3[i1] = new Object[count];
            }
            e_2[i1] = offset;
            offset += count;
        }
        // slot 0 holds the total number of entries
        e_2[0] = offset;
    }

    /**
     * Preloads every entry flagged with bit 4 and calls the unshown a(int,int) after each loaded
     * entry with the count so far and the total from e_2[0]. Entries with no flags or already
     * loaded only advance the counter. The finally block closes the packed stream and frees the
     * offset tables even when a load throws.
     */
    private static int k() throws IOException,
            RecordStoreException {
        try {
            int offset = 0;
            int length = d_4.length;
            for (int type = 1; type < length; type++) {
                int count;
                if ((count = d_4[type]) >= 1) {
                    for (int index = 0; index < count; index++) {
                        // Blocks here while loading is paused, so a pause takes effect between
                        // entries.
                        ae();
                        byte flagsValue;
                        if ((flagsValue = g[offset + index]) == 0 || (flagsValue & 8) != 0) {
                            an++;
                        } else {
                            if ((flagsValue & 4) != 0) {
                                if ((flagsValue & 2) != 0) {
                                    d(type, index);
                                } else if ((flagsValue & 64) != 0) {
                                    c(type, index);
                                }
                            }

                            a(++an, e_2[0]);
                            Thread.yield();
                        }
                    }

                    // Only types with entries move the offset, matching how e_2 was built.
                    offset += count;
                }
            }

        } finally {
            a((OutputStream) null);
        }

        return 0;
    }

    /**
     * Polls every 100 ms; the sleep is outside the lock so a(boolean) can take the lock and clear
     * D.
     */
    private static void ae() {
        while (true) {
            synchronized (a_8) {
                if (!D) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {
            }
        }
    }

    /**
     * After this, the next packed load rebuilds the offset tables through a().
     */
    private static void a(OutputStream stream) {
        try {
            if (a_6 != null) {
                a_6.close();
            }
        } catch (Exception e1) {
        }
        a_6 = null;
        a_7 = null;
        a_4 = (int[][]) null;
        a_5 = (byte[][]) null;
    }

    /**
     * The low 16 bits give the image index and the high 16 bits the palette entry; for example (29
     * << 16) | 5 means image 5 with type-6 palette 29.
     */
    public static final Image a_5(int ref) {
        if (ref == -1) {
            return null;
        }
        return a_6(ref & 0xFFFF, ref >> 16);
    }

    /**
     * Loads the entry first if it is not cached. With bit 32 the cache holds encoded bytes, so a
     * new Image is decoded on every call. With bit 32 clear the cached Image is returned and
     * paletteRef is not used.
     */
    public static final Image a_6(int ref, int paletteRef) {
        Object o = null;
        if (ref == -1) {
            return null;
        }
        if (a_3[1][ref] == null) {
            d(1, ref);
        }

        Image image;
        if ((g[e_2[1] + ref] & 32) != 0) {
            byte[] bs = (byte[]) (byte[]) a_3[1][ref];
            byte[] bs1 = null;
            int length = 0;
            // temporarily patch the palette bytes at offset 41, restored after decoding
            if (paletteRef != 0) {
                byte[] bs2;
                bs1 = new byte[length = (bs2 = a_7(6, paletteRef)).length];
                System.arraycopy(bs, 41, bs1, 0, length);
                System.arraycopy(bs2, 0, bs, 41, length);
            }

            try {
                image = Image.createImage(bs, 0, bs.length);
            } catch (Exception e1) {
                throw new RuntimeException((String) null);
            }

            // Restores the original bytes so that the cached data stays neutral for the next
            // palette.
            if (paletteRef != 0) {
                System.arraycopy(bs1, 0, bs, 41, length);
            }
        } else {
            image = (Image) a_3[1][ref];
        }

        return image;
    }

    /**
     * If loading fails this returns null, because d swallows its exceptions.
     */
    public static final byte[] a_7(int type, int index) {
        if (a_3[type][index] == null) {
            d(type, index);
        }

        return (byte[]) (byte[]) a_3[type][index];
    }

    /**
     * Entries that are loaded or not file-based are served from cached bytes; the rest stream
     * straight from the jar without being cached.
     */
    public static final InputStream a_8(int type, int index) {
        byte flagsValue;
        InputStream resourceAsStream;
        if (((flagsValue = g[e_2[type] + index]) & 8) != 0 || (flagsValue & 2) == 0) {
            resourceAsStream = new ByteArrayInputStream(a_7(type, index));
        } else {
            resourceAsStream = a_10.getResourceAsStream(new StringBuffer().append("/").append(index).append(a_2[type]).toString());
        }
        return resourceAsStream;
    }

    /**
     * For each type the table stores a count followed by pairs of an int offset and a byte file
     * number, placed at positions 1..count; position 0 stays zero, so entry 0 starts at 0 and ends
     * at a_4[type][1].
     */
    public static final void a() throws IOException {
        InputStream resourceAsStream = a_10.getResourceAsStream("");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        a_4 = new int[d_4.length][];
        a_5 = new byte[d_4.length][];
        for (int i = 1; i < d_4.length; i++) {
            int readInt = stream.readInt();
            a_4[i] = new int[readInt + 1];
            a_5[i] = new byte[readInt + 1];
            for (int i1 = 1; i1 <= readInt; i1++) {
                a_4[i][i1] = stream.readInt();
                a_5[i][i1] = stream.readByte();
            }
        }
        stream.close();
    }

    /**
     * Reads one packed entry from the current position of the open pack file and never skips to
     * its start, so entries in the same file have to be requested in stored order. Any failure is
     * rethrown as a RuntimeException.
     */
    public static final void c(int type, int index) {
        try {
            int baseIndex = e_2[type];
            byte flagsValue;
            if (((flagsValue = g[baseIndex + index]) & 8) == 0) {
                if ((flagsValue & 64) != 0) {
                    if (a_4 == null) {
                        a();
                    }

                    int start = a_4[type][index];
                    int i4 = 0;
                    int end = a_4[type][index + 1];

                    // Reopens the stream only when no file is open or the entry lives in a
                    // different file than am.
                    if (a_6 == null || am != a_5[type][index]) {
                        if (a_6 != null) {
                            a_6.close();
                            a_6 = null;
                        }

                        a_6 = a_10.getResourceAsStream(new StringBuffer().append("/").append(a_5[type][index]).append("").toString());
                        a_7 = new DataInputStream(a_6);
                    }

                    am = a_5[type][index];
                    int size;
                    // Example: start 100 and end 160 give 60 bytes; a negative end -40 gives 40
                    // bytes, and a negative start uses end itself as the size.
                    if (end < 0) {
                        size = -end;
                    } else if (start < 0) {
                        size = end;
                    } else {
                        size = end - start;
                    }

                    byte[] bs = new byte[size];
                    a_7.readFully(bs, 0, size);
                    int originalType = type;
                    // Bit 32 sends images to the default branch, so they are cached as raw bytes
                    // for a_6 to decode with a palette.
                    if ((flagsValue & 32) != 0) {
                        type = 0;
                    }

                    switch (type) {
                        case 1:
                            a_3[type][index] = Image.createImage(bs, 0, size);
                            break;
                        default:
                            a_3[originalType][index] = bs;
                    }
                }

                // Set even when bit 64 is clear, so an entry with neither source bit is marked
                // done without data.
                g[baseIndex + index] |= 8;
            }

        } catch (Exception e1) {
            Object o = null;
            throw new RuntimeException((String) null);
        }
    }

    /**
     * Loads a file-based entry by name, or hands packed entries to c. When an exception is
     * swallowed here, bit 8 stays clear, so a later call tries again.
     */
    public static final void d(int type, int index) {
        try {
            int baseIndex = e_2[type];
            byte flagsValue;
            if (((flagsValue = g[baseIndex + index]) & 8) == 0) {
                if ((flagsValue & 2) != 0) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer(8)).append("/");
                    buffer.append(index);
                    buffer.append(a_2[type]);
                    int originalType = type;
                    if ((flagsValue & 32) != 0) {
                        type = 0;
                    }

                    switch (type) {
                        case 1:
                            a_3[1][index] = Image.createImage(buffer.toString());
                            break;
                        default:
                            // Non-image types, and images with bit 32, are stored as whole-file
                            // byte arrays.
                            a_3[originalType][index] = a_10(buffer.toString());
                    }
                } else if ((flagsValue & 64) != 0) {
                    c(type, index);
                }

                g[baseIndex + index] |= 8;
            }

        } catch (Exception e1) {
        }
    }

    /**
     * Copies the whole resource into memory in chunks of 5120 bytes until read returns 0 or -1.
     */
    public static final byte[] a_10(String resourceName)
            throws IOException {
        byte[] bs = new byte[5120];
        InputStream resourceAsStream = a_10.getResourceAsStream(resourceName);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
        int length = bs.length;
        int read;
        while ((read = stream.read(bs, 0, length)) > 0) {
            stream1.write(bs, 0, read);
        }

        resourceAsStream.close();
        return stream1.toByteArray();
    }

    /**
     * Returns true only when a cached entry was dropped; -1 is accepted as "no entry".
     */
    public static final boolean a_11(int type, int index) {
        if (index == -1) {
            return false;
        }
        if (a_3[type][index] != null) {
            int baseIndex = e_2[type];
            a_3[type][index] = null;
            // clear the "loaded" bit so the entry is reloaded on next use
            g[baseIndex + index] &= ~8;
            return true;
        }
        return false;
    }

    /**
     * Reports 0 from k on success, 4 when the record store is full, 3 for other record store
     * errors and 2 for anything else. RecordStoreFullException extends RecordStoreException, so
     * its handler has to come first.
     */
    public static final void b() {
        try {
            int i = 0;
            a(i = k(), (String) null);
        } catch (RecordStoreFullException e1) {
            a(4, (String) null);
        } catch (RecordStoreException e1) {
            a(3, (String) null);
        } catch (Throwable e1) {
            a(2, (String) null);
        }

    }

    /**
     * Setting true pauses k at its next entry, and setting false lets it continue.
     */
    public static final void a(boolean value) {
        synchronized (a_8) {
            D = value;
        }
    }

    public static final void a_12(int theme) {
        ao = theme;
    }

    public static final int a_13() {
        return ao;
    }

    public static final int b_2() {
        return f_2[ao];
    }

    public static final int c() {
        return g_3[ao];
    }

    /**
     * b_4 has three columns per theme, so theme 1 with column 2 reads b_4[box][5].
     */
    public static final int b_3(int box, int theme) {
        return b_4[box][ao * 3 + theme];
    }

    /**
     * Picks one of four tables, n or l when check is set and o or m otherwise, each with three
     * entries per theme.
     */
    public static final int a(boolean check, int styleIndex, boolean type) {
        int[] offsets;
        if (check) {
            offsets = type ? n : l;
        } else {
            offsets = type ? o : m;
        }

        return offsets[ao * 3 + styleIndex];
    }

    /**
     * For example, with theme 1 active, index 4 reads a_11[52].
     */
    public static final Image b(int index) {
        return a_11[ao * 48 + index];
    }

    public static final Image b_4(int theme, int index) {
        return a_11[theme * 48 + index];
    }

    /**
     * The index is 1-based: a menu index of 1 reads b(33), and a non-menu index of 1 reads b(21).
     */
    public static final Image a(boolean isMenu, int index) {
        return b((isMenu ? 33 : 21) + index - 1);
    }

    public static final Image b(boolean isMenu, int index) {
        return b((isMenu ? 39 : 27) + index - 1);
    }

    public static final Image a_14(boolean index) {
        if (index) {
            return b_2[ao];
        } else {
            return c_5[ao];
        }
    }

    public static final Image a_15() {
        return b_2[ao];
    }

    public static final Image b_5() {
        return c_5[ao];
    }

    /**
     * Nine palette entries per theme; theme 2, index 3 reads h[21].
     */
    private static int d_2(int theme, int index) {
        return h[theme * 9 + index];
    }

    /**
     * Decodes all 3 × 48 theme images, each with its theme's palette, and passes the running slot
     * number and the total of 144 to b(int,int). It then releases the first 27 palette entries (3
     * themes × 9) and the source images, since a_11 now holds the decoded copies. Finally it
     * records sizes from the active theme, for example h_2 from b(38), because a(true, 6) maps to
     * 33 + 6 − 1.
     */
    public static final void c_2() {
        int i = 0;
        for (int i1 = 0; i1 < 3; i1++) {
            for (int i2 = 0; i2 < 48; i2++) {
                if (GameMIDletChess.i[i2] > 0) {
                    a_11[i++] = a_6(GameMIDletChess.i[i2], d_2(i1, "".charAt(i2)));
                } else {
                    a_11[i++] = null;
                }
                b(i1 * 48 + i2 + 1, 144);
            }
        }

        for (int i1 = 0; i1 < 27; i1++) {
            a_11(6, h[i1]);
        }

        for (int i1 = 0; i1 < GameMIDletChess.i.length; i1++) {
            a_11(1, GameMIDletChess.i[i1]);
        }

        a_12 = b(4).getWidth();
        b_3 = b(4).getHeight();
        c_2 = b(2).getWidth();
        d_2 = b(2).getHeight();
        e_3 = b(0).getWidth();
        f = b(45).getWidth();
        // Stores one fifth of the height of image 45.
        g_2 = b(45).getHeight() / 5;
        h_2 = a(true, 6).getHeight();
    }

    /**
     * For each theme, decodes image 5 once without a palette and once with palette 29, then
     * releases the source entries.
     */
    public static final void d() {
        byte[] bs;
        a(bs = a_7(7, 1));

        for (int i = 0; i < 3; i++) {
            b_2[i] = a_5(5);
            c_5[i] = a_6(5, 29);
        }

        a_11(1, 5);
        a_11(7, 1);
    }

    /**
     * Tiles the area with four images starting at b(theme) and steps by a_12 and b_3, so c_2 must
     * have set those sizes first. Trace: row 0 draws tiles 0, 3, 2, 1; row 1 draws 3, 0, 1, 2; row
     * 2 repeats row 0.
     */
    public static final void a(Graphics graphics, int theme, int startX, int startY, int width, int height) {
        int i5 = 0;
        int i6 = 0;
        int i7 = 1;
        int i8 = width + startX;
        int i9 = height + startY;

        // alternate the tile pattern per row to get a checkerboard
        for (int i10 = startY; i10 < i9; i10 += b_3) {
            int i11 = i6;
            i6 = 3 - i6;
            i7 = 4 - i7;

            for (int i12 = startX; i12 < i8; i12 += a_12) {
                graphics.drawImage(b(theme + i11), i12, i10, 0);
                i11 = (i11 + i7) % 4;
            }
        }

    }

    public static final int b_6(int index) {
        return "".charAt(index);
    }

    /**
     * The priorities m_2 and n_2 are read here, so f must run first when placement is swapped.
     */
    public static final void e() {
        a_17 = new Command("", 1, m_2);
        b_6 = new Command(" ", 1, m_2);
        c_3 = new Command(" ", 1, m_2);
        d_3 = new Command(" ", 1, m_2);
        e_4 = new Command("", 1, n_2);
        f_3 = new Command(" ", 1, n_2);
        h_4 = new Command(" ", 1, n_2);
        i_4 = new Command(" ", 1, n_2);
    }

    /**
     * Any exception, including a missing file, is ignored and leaves the earlier state as it is.
     */
    public static final void b(String prefix) {
        try {
            Object o = null;
            Object o1 = null;

            InputStream resourceAsStream = ((Object) a_13).getClass().getResourceAsStream(new StringBuffer().append("/").append(prefix).toString());
            DataInputStream stream;
            b(stream = new DataInputStream(resourceAsStream));
            stream.close();
        } catch (Exception e1) {
        }
    }

    /**
     * Reads application properties into static settings. A value that is not a number makes
     * parseInt throw NumberFormatException, and f does not catch it. The device id stays 107
     * unless the property is positive.
     */
    public static final void f() {
        int i = 0;

        String carrierId;
        if ((carrierId = a_16("SWP-Carrier-Id")) != null) {
            Integer.parseInt(carrierId);
        }
        i_3 = 107;
        String deviceIdText;
        int parsedDeviceId;
        if ((deviceIdText = a_16("SWP-Device-Id")) != null && (parsedDeviceId = Integer.parseInt(deviceIdText)) > 0) {
            i_3 = parsedDeviceId;
        }

        String placementText;
        int parsedPlacement;
        // A placement value of 1 swaps the two command priorities, and a(Command, Command) swaps
        // the two labels.
        if ((placementText = a_16("JAD_SK_PLACEMENT")) != null && (parsedPlacement = Integer.parseInt(placementText)) == 1) {
            b_5 = true;
        }

        if (b_5) {
            m_2 = 2;
            n_2 = 1;
        }

        String cheatsText;
        // Compared without regard to case, so "TRUE" also enables it.
        a_15 = (cheatsText = a_16("CHEATS_ENABLED")) == null ? false : cheatsText.toLowerCase().equals("true");

        a_16 = ((MIDlet) a_13).getAppProperty("MIDlet-Version");

        String langText;
        if ((langText = a_16("ms-multiLang")) != null) {
            // "1" marks multi-language mode, and any other value is kept in d_6 as a language name
            // for g.
            if (langText.equals("1")) {
                d_5 = true;
            } else {
                d_5 = false;
                d_6 = langText;
            }
        }

        // 8 minutes in milliseconds, 480000, also copied into aa.
        w = 60000 * 8;
        aa = w;

        String noHideText;
        String clearText;
        if ((clearText = a_16("CLEAR_KEY_KEYCODE")) != null) {
            s = Integer.parseInt(clearText);
        } else {
            // -9999 stands for "no clear key" when the property is missing.
            s = -9999;
        }

        String debugText;
        boolean enableDebug;
        if ((debugText = a_16("ENABLE_DEBUG")) != null) {
            enableDebug = debugText.toLowerCase().equals("true");
        }

        if ((noHideText = a_16("NO_HIDE_NOTIFY")) != null) {
            if (!noHideText.equals("true")) {
                if (noHideText.equals("false")) {
                    ;
                }
            }
        }

        String demoText;
        if ((demoText = a_16("ms-demoMode")) != null) {
            t = Integer.parseInt(demoText);

            // Only modes 1 and 2 turn on demo mode, and the three demo properties below are read
            // only then.
            if (t == 1 || t == 2) {
                e_5 = true;
            }
        }

        if (e_5) {
            String maxText;
            if ((maxText = a_16("Glu-Demo-Max-Activation-Count")) != null) {
                u = Integer.parseInt(maxText);
            }

            String durationText;
            if ((durationText = a_16("ms-demoDuration")) != null) {
                c_7 = Integer.parseInt(durationText);
            }

            String urlText;
            if ((urlText = a_16("ms-demoUrl")) != null) {
                e_6 = urlText;
            }
        }

        String extraText;
        if ((extraText = a_16("")) != null) {
            v = Integer.parseInt(extraText);
        }

        String upSellText;
        if ((upSellText = a_16("ms-upSellUrl")) != null) {
            f_5 = upSellText;
        }
    }

    /**
     * Returns the trimmed value, or null when the property is absent.
     */
    public static final String a_16(String name) {
        String appProperty;
        if ((appProperty = ((MIDlet) a_13).getAppProperty(name)) != null) {
            return appProperty.trim();
        }
        return null;
    }

    /**
     * Starts the application. In single-language mode it loads the text file named by d_6 only
     * when that name is in b_9, and otherwise the default name. It then builds the commands, gets
     * the Display and hands control on through the unshown calls at the end.
     */
    public static final void g() {
        a_18 = System.currentTimeMillis();

        if (!d_5) {
            int i = 0;
            if (d_6 != null) {
                for (int i1 = 0; i1 < b_9.length; i1++) {
                    if (d_6.equals(b_9[i1])) {
                        b(d_6);
                        i = 1;
                        break;
                    }
                }
            }

            if (i == 0) {
                b("");
            }
        }

        e();

        a_14 = Display.getDisplay(a_13);
        a(a_13);
        a.h = 2;
        a_13.a(a.a_6);
        n();
    }

    /**
     * Clearing a.a_6 makes a repeated call do nothing.
     */
    public static final void h() {
        if (a.a_6 != null) {
            a.c();
            a.a_6 = null;
        }
    }

    /**
     * Chooses label texts for the two commands, each by identity, from numbered texts 15–21. b_6
     * gets an empty label in state 150. A null command is replaced by the default a_17 or e_4
     * before being stored.
     */
    public static final void a(Command command, Command command1) {
        c_4 = "";
        b_7 = "";

        if (command != null) {
            if (command == b_6) {
                if (B == 150) {
                    b_7 = "";
                } else {
                    b_7 = a_21(15);
                }
            } else if (command == c_3) {
                b_7 = a_21(16);
            } else if (command == d_3) {
                b_7 = a_21(17);
            }
        }

        if (command1 != null) {
            if (command1 == f_3) {
                c_4 = a_21(18);
            } else if (command1 == g_4) {
                c_4 = a_21(21);
            } else if (command1 == h_4) {
                c_4 = a_21(19);
            } else if (command1 == i_4) {
                c_4 = a_21(20);
            }
        }

        // soft keys are mirrored on devices with swapped placement
        if (b_5) {
            String leftTemp = b_7;
            b_7 = c_4;
            c_4 = leftTemp;
        }

        a.a_5 = command == null ? a_17 : command;
        a.b_3 = command1 == null ? e_4 : command1;
    }

    /**
     * Clears both labels and commands before switching to the given state.
     */
    public static final void b_7(int state) {
        a((Command) null, (Command) null);
        i(state);
        a.h = 1;
    }

    /**
     * Drops the MIDlet reference after notifyDestroyed, so later calls that use a_13 will fail.
     */
    public static final void i() {
        e.a();
        ((MIDlet) a_13).notifyDestroyed();
        a_13 = null;
    }

    /**
     * Entries equal to -1 in a_19 are skipped.
     */
    public static final void j() {
        e.a(true);
        for (int i = 0; i < a_19.length; i++) {
            if (a_19[i] != -1) {
                e.a_2(a_19[i]);
            }
        }
    }

    /**
     * Keeps only the largest value since the last flush, and only when m_3 is set and f_4 is not.
     */
    public static final void c(int value) {
        if (f_4) {
            return;
        }
        if (m_3) {
            r = Math.max(r, value);
        }
    }

    /**
     * Sends whatever d, l and c queued, then resets q to -1 and r to 0. When a key is sent, a_18
     * is set 3000 ms ahead, and d then refuses keys for which a_20 returns true until that time
     * passes.
     */
    public static final void k_2() {
        if (c_6) {
            e.a();
            c_6 = false;
        }

        if (l_3 && q != -1) {
            a_18 = System.currentTimeMillis() + 3000L;
            e.a_4(q, 0);
        }

        q = -1;

        if (m_3 && r != 0) {
            e.a(a_14, r);
        }

        r = 0;
    }

    /**
     * Negative keys are ignored, and so is every key while g_5 is set.
     */
    public static final void d(int key) {
        if (g_5) {
            return;
        }
        if (key >= 0) {
            if (!a_20(key) || System.currentTimeMillis() >= a_18) {
                c_6 = true;
                q = key;
            }
        }
    }

    public static final void l() {
        c_6 = true;
    }

    /**
     * Picks state 150 in multi-language mode, state 1 when g_5 is clear and state 3 otherwise.
     */
    public static final void m() {
        Thread.yield();
        if (d_5) {
            b_7(150);
        } else if (!g_5) {
            b_7(1);
        } else {
            b_7(3);
        }
        a.b();
    }

    /**
     * Draws a rounded bar, using height as the corner size, and fills p out of o_2 of its width.
     * For example, p = 30, o_2 = 120 and width 80 fill 20 pixels. An o_2 of 0 throws
     * ArithmeticException.
     */
    public static final void a(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(2237081);
        graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, height, height);

        int filled = p * width / o_2;
        graphics.setColor(15906560);
        graphics.fillRoundRect(x - 1, y - 1, filled + 2, height + 2, height, height);

        if (!d_5) {
            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the text is centered at a.d, 5
            // pixels below the bar.
            graphics.drawString(a_21(1), a.d,
                    y + height + 5, 17);
        }
    }

    /**
     * The running MIDlet, used for application properties and for the Display; i() sets it to
     * null.
     */
    public static GameMIDletChess a_13;
    public static Display a_14;
    public static int i_3;
    public static boolean a_15;
    public static int k_2;
    /**
     * Set by the placement property; it swaps command priorities and label sides.
     */
    public static boolean b_5;
    public static String a_16;
    public static int m_2;
    public static int n_2;

    public static Command a_17;
    public static Command b_6;
    public static Command c_3;
    public static Command d_3;
    public static Command e_4;
    public static Command f_3;
    public static Command g_4;
    public static Command h_4;
    public static Command i_4;

    /**
     * Label for the first command of a(Command, Command); c_4 holds the label for the second.
     */
    public static String b_7;
    public static String c_4;
    public static int o_2;
    public static int p;
    /**
     * Pending key for k_2, where -1 means none.
     */
    public static int q;
    public static boolean c_6;
    /**
     * Time before which d refuses keys for which a_20 returns true; g also sets it at startup.
     */
    public static long a_18;
    /**
     * Largest value passed to c since the last flush, where 0 means nothing pending.
     */
    public static int r;
    public static boolean d_5;
    public static String d_6;

    public static int s;
    public static boolean e_5;
    public static int t;
    public static boolean f_4;
    public static boolean g_5;
    public static int u;
    public static long c_7;
    public static String e_6;
    public static int v;
    public static String f_5;
    public static int w;
    public static final String[] b_9;
    /**
     * Ids passed to e.a_2 by j, where -1 marks an empty slot.
     */
    public static final int[] a_19;
    /**
     * Entry count per resource type, copied into d_4 by a(GameMIDletChess).
     */
    public static final int[] b_10;
    public static final byte[] a_20;

    public static boolean l_3;
    public static boolean m_3;
    public static int B;
    private static Object[] a_21;

    public static int aa;
    public static int ae;

}
