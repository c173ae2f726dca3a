import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the boxing game's placeholder data into src/main/resources (run by hand from 016_game:
 * javac -d /tmp tools/MakeData.java && java -cp /tmp MakeData src/main/resources).
 * Layouts are the ones GameCanvas reads: loose files "/<id><ext>" for entries with flag 0x2, the
 * "/1.rpk" index (per type 1..12: int count, then count x (int start, byte pack)) and the pack
 * "/2.rpk"; data ids (type 5) 1-3 block headers, 4 frame data, 5 boxers and circuits, 6-8 the
 * string tables (English, Russian, Italian: int n, then n UTF strings). Images are blank.
 */
public class MakeData {
    static final int[] COUNTS = {0, 86, 3, 0, 0, 13, 15, 0, 0, 0, 0, 0, 0};
    static final int[] LOOSE_IMAGES = {1, 2, 66, 67, 68, 69, 70, 71, 83, 84, 85};
    static final int MOVES = 15;

    public static void main(String[] args) throws IOException {
        File out = new File(args[0]);
        out.mkdirs();
        for (int id : LOOSE_IMAGES) {
            // 83 is the menu backdrop, tiled across the screen; 69 the count's prompt, two frames.
            write(new File(out, id + ".png"), png(id == 2 ? 32 : id == 69 ? 32 : 8,
                    id == 2 ? 32 : id == 83 ? 320 : id == 69 ? 24 : 8, 0));
        }
        // Image 72, the digits 0-9 and one more row of 12 x 16 (the clock's and the count's), is
        // patched in place by the canvas: one stored (uncompressed) deflate block.
        write(new File(out, "72.png"), storedPng(12, 11 * 16));
        write(new File(out, "1.mid"), midi());
        write(new File(out, "2.mid"), midi());
        byte[][][] entries = new byte[COUNTS.length][][];
        for (int type = 0; type < COUNTS.length; type++) {
            entries[type] = new byte[COUNTS[type]][];
        }
        for (int id = 3; id < 86; id++) {
            if (!isLoose(id) && id != 72) {
                entries[1][id] = png(id == 3 ? 16 : 8, id == 3 || id == 81 || id == 82 ? 32 : 8, id == 3 ? 0x808080 : 0);
            }
        }
        for (int id = 1; id <= 3; id++) {
            entries[5][id] = blockHeader();
        }
        entries[5][4] = frames();
        entries[5][5] = boxersAndCircuits();
        entries[5][6] = strings("");
        entries[5][7] = strings("RU ");
        entries[5][8] = strings("IT ");
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream index = new DataOutputStream(new FileOutputStream(new File(out, "1.rpk")));
        for (int type = 1; type < COUNTS.length; type++) {
            index.writeInt(COUNTS[type]);
            // Record k holds where entry k starts; the last one is where the type's data ends.
            for (int k = 1; k <= COUNTS[type]; k++) {
                byte[] previous = entries[type][k - 1];
                if (previous != null) {
                    pack.write(previous);
                }
                index.writeInt(pack.size());
                index.writeByte(2);
            }
        }
        index.close();
        write(new File(out, "2.rpk"), pack.toByteArray());
    }

    static boolean isLoose(int id) {
        for (int loose : LOOSE_IMAGES) {
            if (loose == id) {
                return true;
            }
        }
        return false;
    }

    // A plain one-colour image (image 3, the boxers' part, is grey so the boxers show).
    static byte[] png(int width, int height, int colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    static byte[] storedPng(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 0, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        byte[] raw = new byte[(width + 1) * height];
        java.util.zip.Adler32 adler = new java.util.zip.Adler32();
        adler.update(raw);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        d.write(new byte[] {0x78, 0x01, 0x01, (byte) raw.length, (byte) (raw.length >> 8),
                (byte) ~raw.length, (byte) (~raw.length >> 8)});
        d.write(raw);
        d.writeInt((int) adler.getValue());
        chunk(out, "IDAT", data.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // A format-0 MIDI file with one empty track.
    static byte[] midi() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(4);
        out.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        return bytes.toByteArray();
    }

    // A block of frame sets loaded on demand: start 1, no sets.
    static byte[] blockHeader() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    // One image part (image 3 = part 0 + 3, 16 x 32); frame set 0 places it for the player and
    // set 1 for the opponent (from the view's top left corner, the boxers' anchor); frame table
    // 0 (the player's moves) and 1 (the opponents') each show their set for two frames.
    static byte[] frames() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(0);
        out.writeByte(-1);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(16);
        out.writeShort(32);
        int[][] places = {{60, 90}, {100, 50}};
        out.writeShort(places.length);
        for (int[] place : places) {
            out.writeByte(1);
            out.writeShort(0);
            out.writeShort(place[0]);
            out.writeShort(place[1]);
        }
        out.writeShort(places.length);
        for (int set = 0; set < places.length; set++) {
            out.writeShort(2);
            out.writeShort(set);
            out.writeShort(120);
            out.writeShort(set);
            out.writeShort(120);
        }
        return bytes.toByteArray();
    }

    // Boxer 0 is the player: moves 1-4 strike (bit 2) in slot 0 of their second frame, and
    // standing (move 0) it is open (bit 1) in slot 1. The others are opponents: open in slot 0
    // of every frame, striking in slot 1 of their second frames.
    static byte[] boxersAndCircuits() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int boxers = 6;
        out.writeByte(boxers);
        out.writeByte(0);
        for (int b = 0; b < boxers; b++) {
            text(out, "BOXER_NAME_" + (b + 1));
            for (int r = 0; r < 5; r++) {
                out.writeShort(0);
                out.writeShort(1);
            }
            // The rating: the points a bout to the last bell must reach to be won (a landed punch
            // scores 600): 3300 for boxer 1 up to 4500 for boxer 5.
            out.writeShort(3000 + 300 * b);
            out.writeByte(b == 0 ? 0 : 1);
            out.writeByte(MOVES);
            for (int m = 0; m < MOVES; m++) {
                out.writeByte(m);
                out.writeShort(b == 0 ? 0 : 1);
                out.writeByte(b == 0 ? 20 : 10);
                for (int frame = 0; frame < 2; frame++) {
                    for (int slot = 0; slot < 10; slot++) {
                        int bits = 0;
                        if (slot == 0) {
                            bits = b == 0 ? (frame == 1 && m >= 1 && m <= 4 ? 2 : 0) : 1;
                        } else if (slot == 1) {
                            bits = b == 0 ? (m == 0 ? 1 : 0) : (frame == 1 ? 2 : 0);
                        }
                        out.writeByte(bits);
                    }
                }
            }
        }
        // Circuits: 1 is locked until circuit 0 is won, 2 until circuit 1 is won.
        int[][] circuits = {{-1, 1, 2}, {0, 3}, {1, 4, 5}};
        out.writeByte(circuits.length);
        for (int c = 0; c < circuits.length; c++) {
            out.writeByte(circuits[c].length - 1);
            text(out, "CIRCUIT_NAME_" + (c + 1));
            out.writeByte(0);
            out.writeByte(circuits[c][0]);
            for (int bout = 1; bout < circuits[c].length; bout++) {
                text(out, "BOXER_NAME_" + (circuits[c][bout] + 1));
                text(out, "");
                text(out, "");
                out.writeByte(circuits[c][bout]);
                out.writeByte(0);
                out.writeInt(100 * bout);
                out.writeByte(0);
                out.write(new byte[5]);
            }
        }
        return bytes.toByteArray();
    }

    // GameCanvas.readString: a length byte, then one byte per character.
    static void text(DataOutputStream out, String text) throws IOException {
        out.writeByte(text.length());
        out.writeBytes(text);
    }

    static final String[][] TEXTS = {
        {"127", "Boxing"}, {"138", "Play"}, {"139", "Resume"}, {"141", "Main menu"},
        {"142", "Language"}, {"143", "Sound"}, {"144", "Help"}, {"145", "About"}, {"146", "Back"},
        {"148", "OK"}, {"149", "Menu"}, {"150", "Back"}, {"222", "VS"}, {"225", "Round over"},
        {"207", "Won on points"}, {"208", "%U wins on points"}, {"223", "Counted out"}, {"224", "T.K.O."},
        {"226", "K.O."}, {"283", "Final round"}, {"232", "Loading"}, {"234", "Demo over"}, {"239", "Version %U"},
        {"249", "Exit"}, {"259", "Career"}, {"264", "Sound off"}, {"265", "Sound on"},
        {"276", "Challenge"}, {"280", "Boxing"}, {"281", "Up or 2: jab. Fire or 5: hook."},
        {"282", "Round %U"}, {"319", "Press a key"},
        {"336", "Circuit 1"}, {"337", "Circuit 2"}, {"338", "Circuit 3"},
        {"351", "Player"}, {"352", "Boxer 2"}, {"353", "Boxer 3"}, {"354", "Boxer 4"},
        {"355", "Boxer 5"}, {"356", "Boxer 6"},
    };

    static byte[] strings(String prefix) throws IOException {
        String[] table = new String[371];
        for (int i = 0; i < table.length; i++) {
            table[i] = String.valueOf(i);
        }
        for (String[] text : TEXTS) {
            table[Integer.parseInt(text[0])] = prefix + text[1];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(table.length);
        for (String text : table) {
            out.writeUTF(text);
        }
        return bytes.toByteArray();
    }

    static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
