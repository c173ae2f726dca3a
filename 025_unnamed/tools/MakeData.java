import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the sliding platformer's data into src/main/resources: /lang.dat (the texts), blank
 * placeholder images /0.png../147.png, and the levels of themes 0 to 3: /(1 + 2t).dat (ground
 * curves) and /(2 + 2t).dat (objects). Run from 025_unnamed: java tools/MakeData.java
 */
public class MakeData {
    static final String DIR = "src/main/resources/";

    public static void main(String[] args) throws Exception {
        // Texts: short plain text where the code names what it is, else the id.
        String[] text = new String[110];
        for (int i = 0; i < text.length; i++) {
            text[i] = String.valueOf(i);
        }
        text[0] = "Version %U%U";
        text[1] = "New game";
        text[2] = "Best scores";
        text[3] = "Options";
        text[4] = "Help";
        text[5] = "About";
        text[6] = "Exit";
        text[7] = "Loading";
        text[10] = "Pause";
        text[12] = "Select";
        text[13] = "Back";
        text[14] = "Yes";
        text[15] = "No";
        text[16] = "Continue";
        text[18] = "Exit";
        text[19] = "Sound";
        text[28] = "Error";
        text[29] = "Storage error";
        text[30] = "Storage full";
        text[33] = "On";
        text[34] = "Off";
        text[35] = "Pause";
        text[62] = "Try again";
        text[63] = "Game over";
        text[65] = "Quit";
        text[75] = "Level %U";
        text[82] = "82 %U";
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + "lang.dat"))) {
            out.writeInt(text.length);
            for (String t : text) {
                out.writeUTF(t);
            }
        }
        // Images: blank 12 x 48 strips (any strip of up to 12 frames divides them).
        BufferedImage blank = new BufferedImage(12, 48, BufferedImage.TYPE_INT_ARGB);
        for (int id = 0; id < 148; id++) {
            ImageIO.write(blank, "png", new File(DIR + id + ".png"));
        }
        // Every theme's ground: one curve from x 0 to 100 units, sloping down from y 8 to y 20
        // (coordinates in 1/16 units); no foreground layer.
        for (int theme = 0; theme < 4; theme++) {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + (1 + 2 * theme) + ".dat"))) {
                out.writeByte(1);
                out.writeShort(4);
                short[] curve = {0, 8 * 16, 0, 0, 100 * 16, 20 * 16};
                for (short v : curve) {
                    out.writeShort(v);
                }
                out.writeByte(0);
            }
        }
        // Theme 0 objects: the player's start (type 27), a pickup (type 13), invisible zones 40
        // units tall (size, then data1..4): the warning text (11) and the arrow on the right (12)
        // for 2000 ticks each, the chase from x 30 (6) to x 45 (9); a crash object (14) 3 units
        // over the ground at x 52, which only a jump reaches; the finish (type 33, with size and
        // four data).
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + "2.dat"))) {
            out.writeShort(8);
            writeStart(out);
            out.writeByte(13);
            out.writeShort(20 * 16);
            out.writeShort(7 * 16);
            int[][] zones = {{11, 25, 2000, 0}, {12, 27, 2000, 1}, {6, 30, 0, 0}, {9, 45, 0, 0}};
            for (int[] z : zones) {
                out.writeByte(z[0]);
                out.writeShort(z[1] * 16);
                out.writeShort(10 * 16);
                out.writeShort(2 * 16);
                out.writeShort(40 * 16);
                out.writeShort(z[2]);
                out.writeShort(z[3]);
                out.writeShort(0);
                out.writeShort(0);
            }
            out.writeByte(14);
            out.writeShort(52 * 16);
            out.writeShort(180);
            writeFinish(out);
        }
        // Themes 1 to 3, the plainest levels: the player's start, the pickup and the finish.
        for (int theme = 1; theme < 4; theme++) {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(DIR + (2 + 2 * theme) + ".dat"))) {
                out.writeShort(3);
                writeStart(out);
                out.writeByte(13);
                out.writeShort(20 * 16);
                out.writeShort(7 * 16);
                writeFinish(out);
            }
        }
    }

    /**
     * The player's start: type 27 at x 1/8 unit (where the level puts the player on the ground),
     * half a unit over the ground (y 8), with size and four data (unused), so that the player
     * lands there at the level's start and again after a lost life.
     */
    static void writeStart(DataOutputStream out) throws Exception {
        out.writeByte(27);
        out.writeShort(2);
        out.writeShort(8 * 16 - 8);
        for (int i = 0; i < 6; i++) {
            out.writeShort(0);
        }
    }

    /** The finish: type 33 at x 60, with size and four data. */
    static void writeFinish(DataOutputStream out) throws Exception {
        out.writeByte(33);
        out.writeShort(60 * 16);
        out.writeShort(10 * 16);
        out.writeShort(2 * 16);
        out.writeShort(16 * 16);
        for (int i = 0; i < 4; i++) {
            out.writeShort(0);
        }
    }
}
