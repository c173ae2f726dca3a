import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes AQUA's data into the given resources folder (default src/main/resources), in the layouts
 * the game reads: the text tables of GameMIDletAQUA.LANGUAGE_FILES (int count, then modified-UTF
 * strings by GameData.TEXT_* id), blank placeholder images /1.png../169.png and the levels
 * /1.dat../16.dat of AquaLevel.createLevel. Run by hand: java tools/AquaData.java
 */
public class AquaData {

    static final String[] TEXT = {
        "Loading", "Ready", "Pause", "Skip", "Cancel", "OK", "Advance",
        "Run up and launch: press FIRE as the balance marker crosses the middle of the bar to run"
            + " faster, then FIRE at the launch point to set the angle. Fly the level's distance or"
            + " hit its target.",
        "FIRE/5 with the marker at the bar's middle: run faster (once a swing). FIRE at the launch"
            + " point: set the angle and launch. #: pause.", "Instructions",
        "Overview", "Controls", "AQUA version %U %U %U %U device %U", "Main menu", "Select player",
        "Select level", "About", "Instructions", "Demo over.", "Exit demo", "Game lobby", "Failed",
        "Connecting", "Please wait", "Rate the game", "New game", "Settings", "Sound on",
        "Sound off", "High scores", "Total score", "Restart", "Exit", "Back", "Instant play",
        "Resume", "Next level unlocked!", "Player 1", "Player 2", "Player 3", "Restart", "Return",
        "Scores"};

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        String[] lang = {"lang", "fr", "de", "it", "es", "pt"};
        for (int l = 0; l < lang.length; l++) {
            writeTexts(new File(dir, lang[l] + ".dat"), l == 0 ? "" : " (" + lang[l] + ")");
        }
        BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // 74, the backdrop of menus, text pages and result screens, is tiled over the whole screen
        // by AquaCanvas.drawBlocks and nothing else clears there: an opaque (black) tile.
        BufferedImage tile = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int id = 1; id <= 169; id++) {
            ImageIO.write(id == 74 ? tile : blank, "png", new File(dir, id + ".png"));
        }
        for (int level = 1; level <= 16; level++) {
            writeLevel(new File(dir, level + ".dat"), level);
        }
    }

    static void writeTexts(File file, String suffix) throws Exception {
        String[] t = new String[141];
        System.arraycopy(TEXT, 0, t, 0, TEXT.length);
        for (int i = 0; i < 33; i++) {
            t[43 + i] = "Taunt " + (i + 1);
        }
        for (int i = 0; i < 16; i++) {
            t[76 + i] = "Level " + (i + 1);
            t[92 + i] = "Objective " + (i + 1);
        }
        String[] rest = {"New high score!", "Well done!", "Finished", "Try again!",
            "Get the full game, version %U", "Leaderboard", "Go!", "Fly!", "Now!", "Yeah!", "Wow!",
            "Far!", "Cheats", "Cheats on", "Cheats off", "Are you sure?", "More games",
            "More games, version %U", "Start trial", "Get the game", "Demo", "Demo", "Trial over",
            "Download now", "Trial version %U", "Trial over", "Leaderboard failed", "Start demo",
            "Menu", "Get it", "Enable sounds?", "Yes", "No"};
        System.arraycopy(rest, 0, t, 108, rest.length);
        t[13] += suffix;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(t.length);
            for (String s : t) {
                out.writeUTF(s);
            }
        }
    }

    /** AquaLevel.success_distances: a level with 0 is won by hitting its target. */
    static final int[] SUCCESS = {250, 0, 300, 0, 700, 0, 300, 0, 600, 0, 350, 0, 300, 0, 0, 0};

    /**
     * Start record (a run of 20 units; ground bounce and friction as BodyEnv sets them), a
     * dynamite projectile of mass 50 (bounce as Body sets it), then what wins the level. A unit is
     * 10 px from the start point, a point of distance 16 px from the launch, and a lift of minus
     * the height stands an object on the ground. Distance level: a fargate at the launch point
     * whose exit lies the success distance less 2300 px ahead, as far as a good launch flies,
     * bounces and rolls. Target level: a ship 2180 px out, where a good launch comes down.
     */
    static void writeLevel(File file, int level) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(level);      // header, skipped
            out.writeInt(0);          // start height
            out.writeInt(23);         // property counts of the 23 record types
            for (int i = 0; i < 23; i++) {
                out.writeInt(6);
            }
            out.writeInt(3);
            record(out, 10, 0, 0, 0, 20, 500, 712);
            record(out, 1, 0, 0, 0, 1, 50, 512);
            int success = SUCCESS[level - 1];
            if (success > 0) {
                record(out, 17, 4, -51, 0, (success * 16 - 2300) / 10, 0, 0);
            } else {
                record(out, 14, 218, -57, 0, 0, 0, 0);
            }
        }
    }

    static void record(DataOutputStream out, int type, int... values) throws Exception {
        out.writeByte(type);
        for (int v : values) {
            out.writeShort(v);
        }
    }
}
