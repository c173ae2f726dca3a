import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the blank placeholder data of the board game into src/main/resources, in the layouts
 * GameCore and GameMIDletMono2 read. Run by hand from the module folder:
 * {@code java tools/DataGen.java}.
 * <ul>
 * <li>/multi.dat: int n, n UTF language names, n UTF codes (a code is the strings file name).</li>
 * <li>/l1.dat, /l2.dat: int count, count UTF strings. A string is its own id ("#12"); ids the
 * code formats get %U tokens; 536-539 are the money-format numbers.</li>
 * <li>Sounds (type 2): blank MIDI files /&lt;id&gt;.mid.</li>
 * <li>Images (type 1, .png) and palettes (type 6, .plt): single-file items as /&lt;id&gt;.png or
 * /&lt;id&gt;.plt, packed items in /2.rpk, indexed by /1.rpk (per type 1..12: int n, then n x
 * (int offset, byte pack)). All images are blank 16x16 indexed PNGs whose palette data starts at
 * byte 41, where a .plt palette is laid over it.</li>
 * </ul>
 * The flags below are GameCore.defaultResourceFlags: 0x02 single file, 0x40 in a pack.
 */
public class DataGen {
    static final int[] COUNTS = {0, 64, 18, 0, 0, 0, 11, 0, 0, 0, 0, 0, 0};
    static final String[] EXT = {null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp", ".ott"};
    static final byte[] FLAGS = {0, 6, 68, 68, 64, 64, 2, 2, 2, 2, 2, 2, 64, 64, 64, 64, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 68, 68, 68, 68, 2, 2, 2, 2, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 68, 68, 68, 68, 68, 68, 68, 68, 68, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 2, 68, 68, 68, 68, 68, 68, 68, 68, 68};
    static final byte[] PALETTE = {(byte) 0x80, (byte) 0x80, (byte) 0x80};
    // A blank MIDI file: header, one track holding only its end.
    static final byte[] MIDI = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};
    static final int STRINGS = 540;
    static final int[] FORMATTED = {0, 25, 30, 39, 40, 41, 56, 57, 58, 59, 65, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 85, 113, 119, 120, 121, 487, 494};
    static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        DataOutputStream multi = open("multi.dat");
        multi.writeInt(2);
        multi.writeUTF("L1");
        multi.writeUTF("L2");
        multi.writeUTF("l1.dat");
        multi.writeUTF("l2.dat");
        multi.close();
        strings("l1.dat");
        strings("l2.dat");

        byte[] png = png();
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream index = open("1.rpk");
        int flag = 0;
        for (int type = 1; type < COUNTS.length; type++) {
            int n = COUNTS[type];
            if (type == 1 || type == 6) {
                // entries 1..n; entry i+1 bounds the length of item i
                index.writeInt(n);
            } else {
                index.writeInt(0);
            }
            int[] offsets = new int[n + 1];
            for (int i = 0; i < n; i++) {
                byte f = FLAGS[flag + i];
                byte[] item = type == 6 ? PALETTE : png;
                offsets[i] = pack.size();
                if ((f & 0x02) != 0) {
                    write(i + EXT[type], type == 2 ? MIDI : item);
                } else if ((f & 0x40) != 0) {
                    pack.write(item);
                }
            }
            offsets[n] = pack.size();
            if (type == 1 || type == 6) {
                for (int j = 1; j <= n; j++) {
                    index.writeInt(offsets[j]);
                    index.writeByte(2);
                }
            }
            flag += n;
        }
        index.close();
        write("2.rpk", pack.toByteArray());
        write("go.png", png);
    }

    static void strings(String name) throws IOException {
        DataOutputStream out = open(name);
        out.writeInt(STRINGS);
        for (int i = 0; i < STRINGS; i++) {
            String s = "#" + i;
            for (int f : FORMATTED) {
                if (f == i) {
                    s += " %U %U";
                }
            }
            if (i == 20) {
                s += " %U %U %U %U %U %U %U";
            }
            if (i >= 536) {
                s = new String[] {"10000", "1000000", "1000", "1000000"}[i - 536];
            }
            out.writeUTF(s);
        }
        out.close();
    }

    // A 16x16 8-bit indexed PNG, one palette colour, all pixels 0. PLTE data starts at byte 41.
    static byte[] png() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(16);
        h.writeInt(16);
        h.write(new byte[] {8, 3, 0, 0, 0});
        chunk(b, "IHDR", ihdr.toByteArray());
        chunk(b, "PLTE", PALETTE);
        byte[] raw = new byte[16 * 17];
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[1024];
        int len = d.deflate(z);
        byte[] idat = new byte[len];
        System.arraycopy(z, 0, idat, 0, len);
        chunk(b, "IDAT", idat);
        chunk(b, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static void chunk(ByteArrayOutputStream b, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    static DataOutputStream open(String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(dir, name)));
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream f = new FileOutputStream(new File(dir, name));
        f.write(data);
        f.close();
    }
}
