package com.ixvovio.game;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A collection of various utility functions used by the game.
 */
public class Utils {

    /**
     * Number of calls to random, used to vary its results.
     */
    private static int counter = 0;

    /**
     * Whether to vibrate phone on certain events.
     */
    public static boolean vibrateEnabled;

    /**
     * Splits a string by delimiter.
     *
     * @param str    the string to split.
     * @param ch     the character to consider for splitting.
     *
     * @return an array of segmented strings.
     */
    public static String[] split(String str, char ch) {
        // Sized as delimiter count plus one. For example, split("a|b", '|') gives {"a", "b"}. A
        // trailing delimiter or an empty input leaves the last entry null, because the loop stops
        // once the rest is empty.
        String[] lines = new String[countOccurrences(str, ch)];
        for (int i = 0; str.length() > 0; i++) {
            int pos = str.indexOf(ch);
            lines[i] = (pos == -1) ? str : str.substring(0, pos);
            str = (pos == -1) ? "" : str.substring(pos + 1);
        }
        return lines;
    }

    /**
     * Counts the number of occurrences of a character in a string, plus one.
     *
     * @param str the string to look for characters.
     * @param character the character to find.
     *
     * @return character count plus one.
     */
    public static int countOccurrences(String str, char character) {
        // Starts at 1 so the result is the number of pieces split produces.
        int count = 1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == character) {
                count++;
            }
        }
        return count;
    }

    /**
     * Loads a png image from the jar.
     *
     * @param imageId image name to load.
     *
     * @return the image, or null if it could not be loaded.
     */
    public static Image loadImage(String imageId) {
        Image image = null;
        try {
            // The leading slash resolves from the jar root, and ".png" is appended to the id.
            image = Image.createImage("/" + imageId + ".png");
        } catch (IOException e) {
        }
        return image;
    }

    /**
     * Vibrate the phone if enabled.
     *
     * @param display the launching MIDlet's display.
     * @param duration the time to vibrate, in ms.
     */
    public static void vibrate(Display display, int duration) {
        if (vibrateEnabled) {
                // Any exception from vibrate is ignored, so callers need no handling.
                try {
                        display.vibrate(duration);
                }
                catch ( Exception e ) {
                }
        }
    }

    /**
     * Draws messages in either left or right corner of screen above softkeys.
     *
     * @param g graphics to use for drawing.
     * @param messages the right (index 0) and left (index 1) messages; null entries are skipped.
     */
    public static void drawMessages(Graphics g, String[] messages) {
        // Index 0 is the right message and index 1 the left.
        String leftMsg = messages[1];
        String rightMsg = messages[0];
        Font l_fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        g.setFont(l_fnt);
        if (leftMsg != null) {
            drawOutlinedText(g, leftMsg, GameConstants.margin[0], GameConstants.screenSize[1] - 1 - GameConstants.margin[1], Graphics.LEFT | Graphics.BOTTOM, new int[]{0xffff00, 0});
        }
        if (rightMsg != null) {
            drawOutlinedText(g, rightMsg, GameConstants.screenSize[0] - 1 - GameConstants.margin[0], GameConstants.screenSize[1] - 1 - GameConstants.margin[1], Graphics.RIGHT | Graphics.BOTTOM, new int[]{0xffff00, 0});
        }
    }

    /**
     * Clips an image at the specified screen coordinates.
     *
     * @param g graphics to use for clipping.
     * @param img image to be clipped.
     * @param xd left-most x screen coordinate to start clipping, inclusive.
     * @param yd top-most y screen coordinate to start clipping, inclusive.
     * @param xc offset x coordinate of clipped image.
     * @param yc offset y coordinate of clipped image.
     * @param wc width of the image.
     * @param hc height of the image.
     */
    public static void drawClippedImage(Graphics g, Image img, int xd, int yd, int xc, int yc, int wc, int hc) {
        // The caller's clip is saved and restored, so drawing here does not narrow later drawing.
        int clip[] = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        g.clipRect(xd, yd, wc, hc);
        // Shifts the image so its point (xc, yc) lands at (xd, yd), inside the clip just set.
        g.drawImage(img, xd - xc, yd - yc, Graphics.TOP | Graphics.LEFT);
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Draws a vertical bar with a marker showing which part of a total length is visible.
     *
     * @param g graphics to use for drawing.
     * @param xd x coordinate to draw at.
     * @param yd y coordinate to draw at.
     * @param wd width of the bar.
     * @param hd height of the bar.
     * @param hc total length represented by the bar.
     * @param hm offset of the visible part within the total length.
     */
    public static void drawHealthBar(Graphics g, int xd, int yd, int wd, int hd, int hc, int hm) {
        g.setColor(0x009900);
        g.fillRect(xd, yd, wd, hd);//bg
        g.setColor(0x40ff00);
        // With hd 100, hc 400 and hm 100, the marker starts at yd + 25 and is 25 high. If hc fits
        // within hd, the whole bar is filled.
        g.fillRect(xd, (hc > hd) ? (yd + hd * hm / hc) : yd, wd, (hc > hd) ? (hd * hd / hc) : hd);
    }

    /**
     * Draws lines connecting the given points.
     *
     * @param g graphics to use for drawing.
     * @param points the X Y coordinates of the points to connect.
     * @param closePath true if path is closed, false otherwise.
     */
    public static void drawPolyline(Graphics g, int[] points, boolean closePath) {
        // points holds x, y pairs, so its length must be even and at least 4 for a line.
        for (int i = 0; i < points.length - 2; i += 2) {
            g.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3]);
        }
        if (closePath) {//close path
            g.drawLine(points[points.length - 2], points[points.length - 1], points[0], points[1]);
        }
    }

    /**
     * A utility for writing outlined text.
     *
     * @param g graphics to use for drawing.
     * @param text the text to write.
     * @param x x coordinate to write at.
     * @param y y coordinate to write at.
     * @param style the style of the text.
     * @param colours the colour scheme of the text.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int style, int[] colours) {
        g.setColor(colours[1]);
        // Draws the text nine times, at offsets -1 to 1 in both directions, in the outline colour.
        // The foreground text is then drawn on top.
        for (int xd = -1; xd < 2; xd++) {
            for (int yd = -1; yd < 2; yd++) {
                g.drawString(text, x + xd, y + yd, style);
            }
        }
        g.setColor(colours[0]);
        g.drawString(text, x, y, style);
    }

    /**
     * Pseudo-random number derived from the system clock.
     *
     * @param range the upper bound, exclusive.
     *
     * @return a random integer, between 0 inclusive and range exclusive.
     */
    public static int random(int range) {
        // Incremented on every call so that calls within the same millisecond still differ.
        counter++;
        int timer = (int) System.currentTimeMillis();
        int performed = 0;
        //pick a bit pattern to mix with the clock
        switch (counter % 7) {
            case 0:
                performed = 0xaaaaaaaa;
                break;
            case 1:
                performed = 0x55555555;
                break;
            case 2:
                performed = 0xa5a5a5a5;
                break;
            case 3:
                performed = 0xc3c3c3c3;
                break;
            case 4:
                performed = 0x3c3c3c3c;
                break;
            case 5:
                performed = 0x5a5a5a5a;
                break;
            case 6:
                performed = 0xffffffff;
                break;
            case 7:
                performed = 0x00000000;
        };
        timer = counter + (timer ^ performed);
        // range must be positive; the result is a non-negative remainder below range.
        return (timer >= 0) ? (timer % range) : -(timer % range);
    }
}
