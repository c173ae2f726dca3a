/*
 * Full-screen canvas that clears to white and draws one image centred, shown while the title
 * screen pauses.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends Canvas {
    Image splashImage = null;
    public final int backgroundColor = 0x00FFFFFF;

    public SplashCanvas(Image splashImage) {
        this.splashImage = splashImage;
    }

    public void paint(Graphics g) {
        fillColorRect(g, backgroundColor, 0, 0, getWidth(), getHeight());
        // Putting the top edge half the image height above mid-screen centres the image
        // vertically.
        g.drawImage(splashImage, getWidth() / 2,
                getHeight() / 2 - splashImage.getHeight() / 2, Graphics.HCENTER
                        | Graphics.TOP);
    }

    public void fillColorRect(Graphics g, int color, int x, int y, int width,
            int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

}
