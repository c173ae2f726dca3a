import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Makes the data of the driving game in src/main/resources: blank (flat one-colour) placeholder
 * images, the mission file /47.dat in the layout LevelData.load reads and the city maps /48.dat,
 * /49.dat, /50.dat in the layout GameSession.loadLevelData reads. Run by hand from the module
 * folder: java tools/DataGen.java src/main/resources
 */
public class DataGen {
    static final int TILE = 16;
    static final int SIZE = 43;

    public static void main(String[] args) throws IOException {
        File out = new File(args.length > 0 ? args[0] : "src/main/resources");
        out.mkdirs();
        // id, width, height, colour: loading image, splash, HUD, marker, effects, sprite strips, tiles
        int[][] images = {
            {1, 64, 32, 0x404040}, {2, 128, 64, 0x202060}, {3, 64, 18, 0x606060}, {4, 128, 16, 0xC0C000},
            {5, 24, 18, 0x606060}, {9, 16, 16, 0x00C000}, {15, 16, 16, 0x909090}, {16, 36, 18, 0x808080},
            {17, 32, 16, 0xFF8000}, {26, 8, 8, 0xFF0000},
            {18, 64, 16, 0x2040FF}, {19, 64, 16, 0x2040FF}, {20, 64, 16, 0x2040FF}, {21, 64, 16, 0x2040FF},
            {31, 64, 16, 0xE02020}, {32, 64, 16, 0xE02020}, {33, 64, 16, 0xE02020}, {34, 64, 16, 0xE02020},
            {43, 64, 16, 0xE0E0E0}, {44, 64, 16, 0xE0E0E0}, {45, 64, 16, 0xE0E0E0}, {46, 64, 16, 0xE0E0E0},
            {51, 32, 8, 0xFFFF00}, {52, 32, 8, 0xFFFF00}, {53, 32, 8, 0xFFFF00}, {54, 32, 8, 0xFFFF00},
            {35, 16, 16, 0x306030}, {36, 16, 16, 0x505050}, {37, 16, 16, 0x806040}, {38, 16, 16, 0xC06000},
        };
        for (int[] im : images) {
            BufferedImage img = new BufferedImage(im[1], im[2], BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < im[2]; y++) {
                for (int x = 0; x < im[1]; x++) {
                    img.setRGB(x, y, im[3]);
                }
            }
            ImageIO.write(img, "png", new File(out, im[0] + ".png"));
        }
        for (int city = 0; city < 3; city++) {
            write(new File(out, (48 + city) + ".dat"), map(city));
        }
        write(new File(out, "47.dat"), missions());
    }

    static void write(File f, byte[] data) throws IOException {
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    /**
     * A grid of streets three tiles wide every 8 tiles (centres at 24 + 128k px), blocks of
     * buildings between them, a patch of grass and a breakable barrier that differ per city.
     * Tiles: 0 grass, 1 road, 2 building (solid), 3 barrier (solid, becomes road when hit).
     */
    static byte[] map(int city) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeInt(1);
        d.writeInt(1);
        d.writeInt(SIZE);
        d.writeInt(SIZE);
        d.writeInt(TILE);
        d.writeInt(TILE);
        d.writeInt(SIZE * TILE);
        d.writeInt(SIZE * TILE);
        d.writeInt(4);
        d.writeInt(0);
        d.writeInt(0);
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                int tile = (r % 8 < 3 || c % 8 < 3) ? 1 : 0x82;
                if (r / 8 == 1 + city && c / 8 == 2 && tile != 1) {
                    tile = 0;
                }
                if (r == 17 && c == 24 + 8 * city) {
                    tile = 0x83;
                }
                d.writeByte(tile);
            }
        }
        int[][] special = {{0, 0, 0, 0, 0, 0, 40}, {1, 0, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 1, 1, 0}};
        for (int[] s : special) {
            for (int k = 0; k < 12; k++) {
                d.writeShort(k < s.length ? s[k] : 0);
            }
        }
        return bytes.toByteArray();
    }

    static int road(int k) {
        return 24 + 128 * k;
    }

    /**
     * One record per mission: short length, then 23 shorts (level, type 0 drive / 1 follow /
     * 2 evade / 3 kill / 4 defend, objectives, player car, may leave car, player x, y, target 0
     * type, x, y, target 1 type, x, y, traffic, limits 2-4, time limit s, damage limit, min speed,
     * max speed, catch range, escape range; -1 = none), four texts (intro, briefing, success,
     * failure) and five objective rows (x, y, label for the first rows, add seconds, repair).
     */
    static byte[] missions() throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(all);
        int x1 = road(1);
        Object[][] m = {
            // 0..9: Undercover
            {new int[] {0, 0, 2, 0, 0, x1, 600, -1, 0, 0, -1, 0, 0, 2, -1, -1, -1, 90, 100, -1, -1, -1, -1},
                "Miami. Tanner starts his cover as a getaway driver.", "Drive north up the street to the meeting point.",
                "You made it to the meeting.", "You were too late.", new Object[][] {{x1, 480, "Keep going north.", 10, -1}, {x1, 280, "", -1, -1}}},
            {new int[] {0, 0, 2, 1, 0, x1, 600, -1, 0, 0, -1, 0, 0, 3, -1, -1, -1, 60, 80, -1, -1, -1, -1},
                "The gang wants a test run.", "Reach both drop points before the time runs out.",
                "The gang is impressed.", "Out of time.", new Object[][] {{road(2), 536, "Now the east side.", 15, 20}, {road(4), 408, "", -1, -1}}},
            {new int[] {0, 1, 1, 0, 0, x1, 600, 1, x1, 520, -1, 0, 0, 1, 60, -1, -1, -1, 100, -1, -1, 8, 250},
                "A courier is on his way to the gang.", "Follow the courier, not too close and not too far.",
                "The courier led you to the hideout.", "The courier got away.", new Object[][] {{x1, 280, "", -1, -1}}},
            {new int[] {0, 2, 1, 0, 0, x1, 600, 0, x1, 680, 0, road(0), 680, 2, 90, 90, -1, -1, 100, -1, -1, 5, -1},
                "Your cover is blown.", "Lose the cops and reach the safe house.",
                "You lost them.", "Busted.", new Object[][] {{road(3), 280, "", -1, -1}}},
            {new int[] {1, 3, 0, 0, 0, x1, 600, 1, road(3), 408, -1, 0, 0, 2, 80, -1, -1, 120, 100, -1, -1, -1, -1},
                "Nice. The gang has a traitor.", "Wreck the traitor's car.",
                "The traitor is out of business.", "The traitor escaped.", new Object[][] {}},
            {new int[] {1, 4, 1, 0, 0, x1, 600, 0, x1, 540, 2, road(4), 664, 1, 60, 90, -1, -1, 100, -1, -1, -1, 300},
                "The boss's car must reach the docks.", "Stay with it and keep the rival gang off.",
                "The boss is safe.", "The boss's car was wrecked.", new Object[][] {{x1, 152, "", -1, -1}}},
            {new int[] {1, 0, 3, 1, 1, x1, 600, -1, 0, 0, -1, 0, 0, 3, -1, -1, -1, 120, 100, -1, -1, -1, -1},
                "Istanbul. The gang moved its business.", "Collect the three packages.",
                "All packages collected.", "Too slow.", new Object[][] {{road(3), 600, "Second package: north.", 20, -1}, {road(3), 280, "Last package: west.", 20, 10}, {road(0), 280, "", -1, -1}}},
            {new int[] {2, 2, 1, 2, 0, x1, 600, 0, x1, 680, -1, 0, 0, 2, 95, -1, -1, -1, 100, -1, -1, 5, -1},
                "Nice again. A tail is on you.", "Shake the tail and get to the garage.",
                "Clean getaway.", "Caught.", new Object[][] {{road(5), 152, "", -1, -1}}},
            // The player drives the heavy truck (its rams do 8/3 of their impact to the light cars);
            // the two light cars, the first up the player's street, flee at 40 px/s, half its speed.
            {new int[] {2, 3, 0, 2, 0, x1, 600, 1, x1, 480, 1, 216, 536, 3, 40, 40, -1, 240, 100, -1, -1, -1, -1},
                "The gang's two drivers know too much.", "Wreck both cars.",
                "Both drivers are finished.", "They got away.", new Object[][] {}},
            {new int[] {2, 0, 2, 0, 0, x1, 600, -1, 0, 0, -1, 0, 0, 2, -1, -1, -1, 90, 100, -1, -1, -1, -1},
                "The last job. The gang boss runs for the border.", "Drive north to cut him off.",
                "The gang is finished. Well done, Tanner.", "The boss escaped.", new Object[][] {{x1, 480, "Almost there.", -1, -1}, {x1, 280, "", -1, -1}}},
            // 10..16: Driving Games
            {new int[] {0, 0, 2, 0, 0, x1, 600, -1, 0, 0, -1, 0, 0, 2, -1, -1, -1, 60, 100, -1, -1, -1, -1},
                "Drive", "Reach the checkpoints in time.", "Checkpoints done.", "Out of time.",
                new Object[][] {{x1, 480, "", 10, -1}, {x1, 280, "", -1, -1}}},
            {new int[] {0, 1, 1, 0, 0, x1, 600, 1, x1, 540, -1, 0, 0, 1, 60, -1, -1, -1, 100, -1, -1, 8, 250},
                "Follow", "Follow the car without being seen or losing it.", "It led you there.", "You lost it.",
                new Object[][] {{x1, 380, "", -1, -1}}},
            {new int[] {0, 2, 1, 0, 0, x1, 600, 0, x1, 664, 0, road(0), 664, 1, 90, 90, -1, -1, 100, -1, -1, 5, -1},
                "Evade", "Get to the checkpoint without being caught.", "You got away.", "Caught.",
                new Object[][] {{x1, 480, "", -1, -1}}},
            {new int[] {0, 3, 0, 0, 0, x1, 600, 0, x1, 500, -1, 0, 0, 1, 40, -1, -1, 60, 100, -1, -1, -1, -1},
                "Kill", "Ram the damaged car until it is wrecked.", "Target down.", "Out of time.", new Object[][] {}},
            // The rival truck starts ahead of the car: left alone, it rams it until it is wrecked.
            {new int[] {0, 4, 1, 0, 0, x1, 600, 0, x1, 540, 2, x1, 440, 1, 60, 90, -1, -1, 100, -1, -1, -1, 300},
                "Defend", "Keep the car safe until it gets to the checkpoint.", "It made it.", "It was wrecked.",
                new Object[][] {{x1, 380, "", -1, -1}}},
            {new int[] {0, 0, 2, 1, 0, x1, 600, -1, 0, 0, -1, 0, 0, 2, -1, -1, -1, 60, 100, 40, -1, -1, -1},
                "*Speed Demon*", "Never drop below 40.", "Fast enough.", "Too slow.",
                new Object[][] {{x1, 280, "", 5, -1}, {road(4), 280, "", -1, -1}}},
            {new int[] {1, 2, 2, 2, 0, x1, 600, 0, x1, 680, 0, road(0), 680, 2, 95, 95, -1, 90, 100, -1, -1, 5, -1},
                "*Fugitive*", "Reach both checkpoints without being caught.", "Free.", "Caught.",
                new Object[][] {{x1, 280, "", 10, -1}, {road(3), 280, "", -1, -1}}},
        };
        for (Object[] mission : m) {
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            DataOutputStream r = new DataOutputStream(one);
            int[] v = (int[]) mission[0];
            for (int x : v) {
                r.writeShort(x);
            }
            for (int t = 1; t <= 4; t++) {
                r.writeUTF((String) mission[t]);
            }
            Object[][] rows = (Object[][]) mission[5];
            for (int i = 0; i < 5; i++) {
                Object[] row = i < rows.length ? rows[i] : new Object[] {0, 0, "", -1, -1};
                r.writeShort((Integer) row[0]);
                r.writeShort((Integer) row[1]);
                if (i < v[2]) {
                    r.writeUTF((String) row[2]);
                }
                r.writeShort((Integer) row[3]);
                r.writeShort((Integer) row[4]);
            }
            d.writeShort(one.size());
            d.write(one.toByteArray());
        }
        return all.toByteArray();
    }
}
