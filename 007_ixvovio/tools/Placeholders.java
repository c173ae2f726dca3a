import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Writes the blank placeholder images the menu RPG loads through Utils.loadImage ("/id.png") into
 * the given resources folder (default src/main/resources), each a flat grey box of the size its
 * screen draws it at. Run by hand from the module folder: java tools/Placeholders.java
 */
public class Placeholders {

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        write(dir, new int[] {2, 5}, 96, 48, 0x808080);                       // start and end logos
        write(dir, new int[] {60, 61, 62, 63, 64, 65, 66}, 176, 204, 0x303030); // level backgrounds
        write(dir, new int[] {7, 8, 12, 13, 14, 15, 17}, 48, 40, 0x606060);    // enemy portraits
        write(dir, new int[] {18, 19, 23, 24, 25, 26, 28}, 96, 64, 0x505050);  // enemy sprites, 2 frames
        write(dir, new int[] {32, 33, 34, 35, 36, 37, 38, 39, 40}, 32, 24, 0x707070); // weapon icons
        write(dir, new int[] {43, 51}, 16, 16, 0x909090);                       // hit and critical badge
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
