import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Writes the blank placeholder images the game loads (src/main/resources/N.png): 1 the loading
 * header, 2 the title background. Run by hand from the module folder:
 * java tools/MakeData.java
 */
public class MakeData {
    public static void main(String[] args) throws Exception {
        int[][] sizes = { { 1, 120, 40 }, { 2, 176, 100 } };
        for (int[] s : sizes) {
            BufferedImage img = new BufferedImage(s[1], s[2], BufferedImage.TYPE_INT_RGB);
            ImageIO.write(img, "png", new File("src/main/resources/" + s[0] + ".png"));
        }
    }
}
