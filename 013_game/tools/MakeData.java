import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the blank placeholder images the game loads (src/main/resources/N.png, N = 1..56) and
 * its two palettes (1.plt, 2.plt). Every image is an indexed PNG whose palette chunk follows the
 * header, so that its palette data starts at byte 41, where ImageBank puts a .plt in; a .plt is
 * that palette data and its chunk CRC. Run by hand from the module folder:
 * java tools/MakeData.java
 */
public class MakeData {
    static final int W = 16, H = 16;

    /**
     * {id, width, height} of the images drawn over the whole 176 x 176 canvas, at the size the
     * code draws them: 2 the splash; behind the menus and the match, 3 from the top down to 4, and
     * 4 down to GameScreen.baseY (116), or 9 or 12 alone down to baseY in the other two views; 5
     * the pitch stripe, tiled across in bands below, each band showing one half of it, a band up
     * to 31 rows tall as the pitch scrolls; 52 the match's top bar, under the score and clock (drawn at y 5,
     * 14 rows high).
     */
    static final int[][] SIZES = {{2, 176, 100}, {3, 176, 100}, {4, 176, 16}, {5, 16, 62}, {9, 176, 116}, {12, 176, 116}, {52, 176, 20}};

    public static void main(String[] args) throws Exception {
        for (int id = 1; id <= 56; id++) {
            int w = W, h = H;
            for (int[] size : SIZES) {
                if (size[0] == id) {
                    w = size[1];
                    h = size[2];
                }
            }
            write("src/main/resources/" + id + ".png", png(w, h, new byte[] {0, 0, 0, (byte) 255, (byte) 255, (byte) 255}));
        }
        write("src/main/resources/1.plt", palette(new byte[] {0, 0, (byte) 128, (byte) 255, (byte) 255, 0}));
        write("src/main/resources/2.plt", palette(new byte[] {(byte) 128, 0, 0, (byte) 255, (byte) 255, (byte) 255}));
    }

    static byte[] png(int w, int h, byte[] rgb) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 3, 0, 0, 0}); // 8-bit palette indices
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "PLTE", rgb);
        byte[] raw = new byte[h * (w + 1)]; // filter 0, every pixel index 0
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = z.deflate(buf);
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static byte[] palette(byte[] rgb) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(rgb);
        new DataOutputStream(out).writeInt(crc("PLTE", rgb));
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt(crc(type, data));
    }

    static int crc(String type, byte[] data) {
        CRC32 c = new CRC32();
        c.update(type.getBytes());
        c.update(data);
        return (int) c.getValue();
    }

    static void write(String name, byte[] data) throws Exception {
        try (FileOutputStream f = new FileOutputStream(name)) {
            f.write(data);
        }
    }
}
