import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the poker table's data into src/main/resources: the bitmap font BitmapFont reads
 * (/1.dat) and its glyph image (/1.png, a blank placeholder).
 * Run from 023_unnamed: java tools/MakeData.java
 */
public class MakeData {
    public static void main(String[] args) throws Exception {
        String glyphs = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-<>";
        int width = 6, height = 9;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/1.dat"))) {
            out.writeByte(1);              // letter spacing
            out.writeByte(width);          // space width
            out.writeByte(height);         // line height
            out.writeByte(glyphs.length());
            out.writeUTF(glyphs);
            for (int i = 0; i < glyphs.length(); i++) {
                out.writeByte(width);
            }
            for (int i = 0; i < glyphs.length(); i++) {
                out.writeShort(i * width);
                out.writeShort(0);
            }
        }
        BufferedImage image = new BufferedImage(glyphs.length() * width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", new File("src/main/resources/1.png"));
    }
}
