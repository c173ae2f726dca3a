package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A splash screen for the application.
 */
public class SplashScreen extends Canvas implements Runnable {

    /**
     * Current GameMIDlet being run.
     */
    private GameMIDlet midlet;

    /**
     * The logo to use on the splash screen.
     */
    private Image logo;

    /**
     * A countdown used to switch to the main screen.
     */
    private int countdown;

    /**
     * Selects the logo and the screen shown after the splash screen.
     */
    private boolean fullGame;

    /**
     * Creates a new splash screen.
     *
     * @param midlet current GameMIDlet being run.
     * @param fullGame selects the logo and the screen shown afterwards.
     */
    public SplashScreen(GameMIDlet midlet, boolean fullGame) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.fullGame = fullGame;
        // The image name depends on fullGame; loadImage returns null if it is missing.
        logo = Utils.loadImage(fullGame ? "5" : "2");

        // Checked every 500 ms by run, so 6 switches screens on the seventh tick, about 3.5
        // seconds after show.
        countdown = 6;
    }

    /**
     * Draws the screen.
     *
     * @param g graphics to use for drawing.
     */
    public void paint(Graphics g) {
        g.drawImage(logo, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        g.drawString("1.0", getWidth() - 8, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Processes user key press (ends splash screen).
     *
     * @param keycode code of the key pressed.
     */
    public void keyPressed(int keycode) {
        // Any key skips the countdown, going to the same screen as the timer does.
        switchScreen(fullGame ? 33 : 2, null);
    }

    /**
     * Runs a counter-- switches to the next page if counter has expired.
     */
    public void run() {//handles counter event
        // Post-decrement compares first, so the counter reaches -1 on the switching tick.
        if (countdown-- == 0) {
            switchScreen(fullGame ? 33 : 2, null);
        }
    }

    /**
     * Used to show the splash screen.
     */
    public void show() {
        // Registers run with a 500 ms interval before the screen is shown.
        midlet.counter.addTask(this, 500);
        midlet.display.setCurrent(this);
        repaint();
    }

    /**
     * Used to switch to another screen.
     *
     * @param screenId the screen to switch to.
     * @param param the parameter to pass to the new screen.
     */
    private void switchScreen(int screenId, Object param) {
        // The task is removed first so run cannot trigger a second switch after the screen
        // changes.
        midlet.counter.removeTask(this);
        midlet.showScreen(screenId, param);
    }
}
