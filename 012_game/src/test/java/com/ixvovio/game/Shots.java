package com.ixvovio.game;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import phone.Phone;

/** Saves the current screen as /tmp/bdg-NAME.png when the property shots is set (by hand). */
final class Shots {
    static void save(String name) throws Exception {
        if (System.getProperty("shots") == null)
            return;
        int w = Phone.current().getWidth(), h = Phone.current().getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, Phone.screen(), 0, w);
        ImageIO.write(img, "png", new File("/tmp/bdg-" + name + ".png"));
    }
}
