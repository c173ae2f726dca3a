import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Writes the blank placeholder images shark fishing loads through ResourceLoader ("/id.png") into
 * the given resources folder (default src/main/resources): flat grey boxes, multi-frame strips
 * laid side by side. The sizes keep the play loop's random ranges positive on a 176x220 screen:
 * the backdrops leave water below them, fish, hook and bubble frames are narrower than the screen.
 * Run by hand from the module folder: java tools/Placeholders.java
 */
public class Placeholders {

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        write(dir, new int[] {2}, 96, 48, 0x808080);                        // splash canvas image
        write(dir, new int[] {3}, 40, 40, 0x606060);                        // fight indicator
        write(dir, new int[] {4}, 8, 8, 0xc0c0c0);                          // its ball
        write(dir, new int[] {5}, 40, 16, 0x505050);                        // line tension bar
        write(dir, new int[] {6, 7, 8, 9, 10}, 32, 16, 0x909090);           // baits, 2 frames
        write(dir, new int[] {11, 19, 55, 56, 57}, 16, 16, 0x909090);       // caught items
        write(dir, new int[] {16, 17, 40, 41, 42}, 48, 16, 0x404040);       // shark shadows and fish, 2 frames
        write(dir, new int[] {18}, 64, 16, 0x707070);                       // nibbling fish, 4 frames
        write(dir, new int[] {20, 21, 22, 23, 24, 25, 26, 28}, 48, 48, 0x707070); // angler poses
        write(dir, new int[] {31}, 32, 16, 0xa0a0a0);                       // reel, 2 frames
        write(dir, new int[] {32, 33, 34, 48}, 176, 100, 0x304060);         // location backdrops, gallery
        write(dir, new int[] {36, 37, 38}, 352, 20, 0x203050);              // water rows, 2 frames
        write(dir, new int[] {39}, 176, 24, 0x606060);                      // boat rail
        write(dir, new int[] {45}, 16, 8, 0xb0b0b0);                        // bubbles, 2 frames
        write(dir, new int[] {47}, 16, 16, 0xb0b0b0);                       // hook, 2 frames
        write(dir, new int[] {49, 50}, 8, 16, 0xb0b0b0);                    // gallery arrows
        write(dir, new int[] {51, 52, 53, 54}, 32, 32, 0x808080);           // bait panel
    }

    static void write(File dir, int[] ids, int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        for (int i = 0; i < ids.length; i++) {
            ImageIO.write(img, "png", new File(dir, ids[i] + ".png"));
        }
    }
}
