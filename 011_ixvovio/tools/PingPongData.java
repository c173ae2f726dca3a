import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes Ping Pong's data into the given resources folder (default src/main/resources): blank
 * placeholder images, the menu scripts /cx.dat (screens 100..219, read by
 * PingPongCanvas.loadResource and loadScreen) and the help scripts /hp.dat (screens 220 and up,
 * read by loadDataBlock). Script opcodes: 8 t back target, 10/11/12 text line, 13 text 17 target
 * link, 25 n lines, 26 ticker (drawn as written: $ tokens expand only in lines and items; ends
 * at 0 or jumps on), 28 a text action item, 29 s c jump, 30 s k text screen item. Run by hand:
 * java tools/PingPongData.java
 */
public class PingPongData {

    static final TreeMap<Integer, String> SCREENS = new TreeMap<>();

    static void screen(int id, Object... parts) {
        StringBuilder s = new StringBuilder();
        for (Object p : parts) {
            s.append(p instanceof Integer ? String.valueOf((char) (int) (Integer) p) : (String) p);
        }
        SCREENS.put(id, s.toString());
    }

    /** A message that runs once, then hands on to what the game left pending. */
    static void ticker(int id, String text) {
        screen(id, 26, text);
    }

    /** A match's last screen: its message, the match score and the points, a link to the menu. */
    static void result(int id, String message) {
        screen(id, 25, 4, 11, message, 11, "$1 - $2", 11, "$m$3", 13, "Menu", 17, "MENU");
    }

    /** A message that runs once, then goes back to the main menu. */
    static void notice(int id, String text) {
        screen(id, 26, text, 29, 101, 1);
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        new File(dir, "png").mkdirs();
        image(new File(dir, "0.png"), 16, 16);
        for (String name : new String[] {"0", "title", "greenarrow", "blue_redpatch_1", "dn_butt", "up_butt",
                "ballimage1", "curveTL1", "curveTR1", "curveBL1", "curveBR1"}) {
            image(new File(dir, "png/" + name + ".png"), 16, 16);
        }
        image(new File(dir, "png/table.png"), 120, 128);
        image(new File(dir, "png/table_ace.png"), 120, 128);

        screen(101, 25, 6, 8, 11, "Ping Pong", 30, 103, 1, "Play", 30, 102, 1, "Sound",
                30, 170, 1, "Vibration", 30, 152, 1, "Options", 30, 113, 1, "Best scores",
                28, 118, "All Time Best", 13, "Help", 17, "HELP", 28, 249, "Exit", 8);
        screen(154, 25, 6, 8, 11, "Ping Pong", 30, 103, 1, "Play", 30, 113, 1, "Best scores",
                28, 249, "Exit", 8);
        screen(102, 25, 2, 8, 101, 28, 1, "Sound on", 28, 2, "Sound off");
        screen(170, 25, 2, 8, 101, 28, 3, "Vibration on", 28, 4, "Vibration off");
        screen(152, 25, 2, 8, 101, 28, 7, "Option on", 28, 8, "Option off");
        screen(171, 25, 2, 8, 101, 10, "Extra option $e", 10, "Extra option off $f");
        screen(103, 25, 6, 8, 101, 28, 101, "Level 1", 28, 103, "Level 2", 28, 102, "Level 3",
                28, 104, "Level 4", 28, 105, "Level 5", 28, 106, "Level 6");
        screen(113, 25, 6, 8, 101, 10, "Level 1: $g", 10, "Level 2: $h", 10, "Level 3: $i",
                10, "Level 4: $j", 10, "Level 5: $k", 10, "Level 6: $l", 10, "Best: $s",
                10, "Total: $p");
        screen(110, 25, 3, 11, "Paused", 28, 122, "Resume", 28, 121, "Quit game");
        screen(111, 25, 4, 11, "$1 - $2", 11, "$m$3", 28, 131, "Play again", 13, "Menu", 17, "MENU");
        for (int level = 1; level <= 6; level++) {
            screen(119 + level, 25, 2, 8, 101, 28, new int[] {101, 103, 102, 104, 105, 106}[level - 1],
                    "Play level " + level);
        }
        screen(114, 25, 1, 8, 101, 11, "Connecting");
        screen(117, 25, 1, 8, 101, 11, "No text");
        screen(119, 25, 1, 8, 101, 11, "Please wait");
        ticker(139, "Ready/Play");
        ticker(140, "Ready/Final");
        ticker(141, "Opponent serves");
        ticker(142, "Your serve");
        ticker(143, "Point");
        ticker(144, "Deuce");
        ticker(145, "Game point");
        ticker(146, "Advantage");
        // A result runs once, then hands on to its message (or, with none, the screen of the
        // game mode: 115, or 137 for a best kept); 134 of a quit game hands on to 111.
        ticker(126, "You win");
        ticker(127, "Game over");
        ticker(128, "New best");
        ticker(133, "New best");
        ticker(134, "Game over");
        result(137, "Game over");
        result(115, "Match over");
        result(129, "Perfect game!");
        result(130, "Triple win!");
        result(131, "Double win!");
        ticker(135, "Goodbye");
        notice(147, "Sound on");
        notice(148, "Sound off");
        notice(149, "Vibration on");
        notice(150, "Vibration off");
        notice(153, "Option on");
        notice(155, "Option off");

        ByteArrayOutputStream scripts = new ByteArrayOutputStream();
        scripts.write(0); // screen 100 and every screen without a script: empty
        int[] index = new int[120];
        for (int id : SCREENS.keySet()) {
            index[id - 100] = scripts.size();
            scripts.write(SCREENS.get(id).getBytes("ISO-8859-1"));
            scripts.write(0);
        }
        ByteArrayOutputStream cx = new ByteArrayOutputStream();
        le16(cx, 0); // part 1: shared image header, none
        int indexSize = index.length * 2;
        le16(cx, indexSize + scripts.size());
        le16(cx, indexSize);
        for (int i = 1; i < index.length; i++) {
            le16(cx, index[i]);
        }
        scripts.writeTo(cx);
        write(new File(dir, "cx.dat"), cx.toByteArray());

        ByteArrayOutputStream hp = new ByteArrayOutputStream();
        le16(hp, 4);  // table size, counted from the file start: itself and one entry, screen 221
        le16(hp, 1);  // block of 221 at table size + 1, after a 0 byte (offset 0 means none)
        hp.write(0);
        hp.write(("" + (char) 25 + (char) 6 + (char) 8 + (char) 101 + (char) 11 + "Help" + (char) 10
                + "2/8: up/down, 4/6: left/right" + (char) 10 + "5 or FIRE: hit, hold to charge"
                + (char) 10 + "First to 21 wins, by two")
                .getBytes("ISO-8859-1"));
        hp.write(0);
        write(new File(dir, "hp.dat"), hp.toByteArray());
    }

    static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write(v >> 8);
    }

    static void image(File file, int w, int h) throws Exception {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file);
    }

    static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
