/*
 * Builds each resource in memory and saves it through write under dir, replacing any file of the
 * same name. main fixes the image sizes by id, then writes PNGs, palettes, MIDI files, the opening
 * book, the font and one text file per language. png frames each record with chunk. font and texts
 * use DataOutputStream's big-endian numbers and modified UTF-8 strings, so whatever reads them
 * must use the same encodings.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the chess game's data files into src/main/resources in the layouts its loaders read:
 * blank placeholder images (indexed PNGs whose PLTE is the second chunk, palette bytes at offset
 * 41), palettes equal to that PLTE, the bitmap font, the texts, an empty opening book and silent
 * sounds. Run by hand from the module folder: java tools/ChessData.java
 */
public class ChessData {
    /**
     * Two RGB entries, also written unchanged as every .plt file; the blank images use only entry
     * 0.
     */
    static final byte[] PALETTE = {(byte) 0x40, (byte) 0x40, (byte) 0x40, (byte) 0xE0, (byte) 0xE0, (byte) 0xE0};
    /**
     * A glyph's index here sets its x of index * 6 in image 5 and its width entry; the 61 glyphs
     * make that image 366 by 8.
     */
    static final String GLYPHS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:;!?-+%/()'&*#=<>\u1efb\u1efc\u1efd\u1efe\u1eff";
    /**
     * The path is relative to the working folder, which must already hold src/main/resources.
     */
    static File dir = new File("src/main/resources");

    public static void main(String[] args) throws IOException {
        // Indexed by image id 1 to 36, so entry 0 stays unused; later lines override the 16 by 16
        // default.
        int[][] sizes = new int[37][];
        for (int id = 1; id <= 36; id++) {
            sizes[id] = new int[] {16, 16};
        }
        sizes[2] = new int[] {64, 32};
        sizes[3] = new int[] {120, 60};
        sizes[4] = new int[] {176, 40};
        sizes[5] = new int[] {GLYPHS.length() * 6, 8};
        for (int id = 6; id <= 19; id++) {
            sizes[id] = new int[] {18, 18};
        }
        sizes[20] = sizes[21] = new int[] {20, 20};
        sizes[24] = new int[] {36, 16};
        sizes[34] = new int[] {16, 80};
        sizes[36] = new int[] {80, 16};
        for (int id = 1; id <= 36; id++) {
            write(id + ".png", png(sizes[id][0], sizes[id][1]));
        }
        for (int id = 1; id <= 29; id++) {
            write(id + ".plt", PALETTE);
        }
        for (int id = 1; id <= 7; id++) {
            write(id + ".mid", midi());
        }
        write("1.dat", new byte[8]); // opening book: seed 0, no entries
        write("1.gtf", font());
        // Index i writes the texts file of that name, with "L" + i as its first text.
        String[] languages = {"lang", "fr", "de", "it", "es"};
        for (int i = 0; i < languages.length; i++) {
            write(languages[i] + ".dat", texts(i));
        }
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }

    static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        // Bit depth 8 and colour type 3 (indexed), then default compression, filter and interlace.
        // After the 8-byte signature and the 25-byte IHDR chunk, PLTE's data starts at 33 + 8 =
        // 41.
        d.write(new byte[] {8, 3, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "PLTE", PALETTE);
        byte[] raw = new byte[(w + 1) * h]; // filter 0, every pixel colour 0
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        // raw.length + 64 leaves room for zlib's header, checksum and block overhead, so one
        // deflate call yields the whole stream.
        byte[] buf = new byte[raw.length + 64];
        int n = deflater.deflate(buf);
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length, as PNG requires; the int cast
        // keeps its low 32 bits.
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static byte[] midi() {
        // Format 0, one track, 96 ticks per quarter note; the track holds only the end-of-track
        // event at delta 0.
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};
    }

    static byte[] font() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(1); // spacing
        d.writeByte(5); // width of a character the font lacks
        d.writeByte(8); // height
        d.writeByte(GLYPHS.length());
        // The glyph list goes out as one modified UTF-8 string, followed by one width byte per
        // glyph.
        d.writeUTF(GLYPHS);
        for (int i = 0; i < GLYPHS.length(); i++) {
            d.writeByte(5);
        }
        for (int i = 0; i < GLYPHS.length(); i++) {
            // Each glyph's x and y in the image: all glyphs sit in one row at y 0, with glyph i at
            // x = i * 6.
            d.writeShort(i * 6);
            d.writeShort(0);
        }
        return bytes.toByteArray();
    }

    /** Texts of one language: short plain text where the code names it, else the id. */
    static byte[] texts(int language) throws IOException {
        String[] t = new String[180];
        for (int i = 0; i < t.length; i++) {
            t[i] = "T" + i;
        }
        t[0] = "L" + language;
        t[1] = "LOADING";
        t[46] = "PLAY";
        t[56] = "OPTIONS";
        t[64] = "THEMES";
        t[68] = "HELP";
        t[119] = "EXIT";
        t[70] = "RESUME";
        t[69] = "UNDO";
        t[63] = "MOVE LIST";
        t[66] = "QUIT GAME";
        t[147] = "DEMO";
        t[148] = "BUY";
        t[172] = "VERSION %V DEVICE %D";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // A count, then each text as a modified UTF-8 string, so a text's id is its position, 0 to
        // 179.
        d.writeInt(t.length);
        for (int i = 0; i < t.length; i++) {
            d.writeUTF(t[i]);
        }
        return bytes.toByteArray();
    }
}
