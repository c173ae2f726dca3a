/*
 * A Canvas that hands its constructor, run, paint, visibility and key callbacks to static methods
 * of GameMIDletWSOP. Painting targets the screen Graphics, or when flag a is set, the off-screen
 * Graphics bX, after which image bW is copied to the screen.
 */
package unnamed;

import com.ixvovio.game.GameMIDletWSOP;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameView extends Canvas implements Runnable {

    public GameView(GameMIDletWSOP midlet) {
        GameMIDletWSOP.a(midlet, this);
    }

    public final void run() {
        GameMIDletWSOP.o();
    }

    public final void paint(Graphics g) {
        Graphics bg = g;
        // when double buffering, draw into the off-screen buffer first
        if (GameMIDletWSOP.a) {
            bg = GameMIDletWSOP.bX;
            // Resets the clip to the full ae by af area before drawing.
            bg.setClip(0, 0, GameMIDletWSOP.ae, GameMIDletWSOP.af);
        }

        GameMIDletWSOP.a(bg);

        if (GameMIDletWSOP.a) {
            // Anchor 0x14 is TOP|LEFT, placing the image's corner at the origin.
            g.drawImage(GameMIDletWSOP.bW, 0, 0, 0x14);
        }
    }

    public final void hideNotify() {
        GameMIDletWSOP.u();
    }

    public final void showNotify() {
        GameMIDletWSOP.v();
    }

    public final void keyPressed(int KeyCode) {
        GameMIDletWSOP.i(KeyCode);
    }

    public final void keyReleased(int KeyCode) {
        GameMIDletWSOP.j(KeyCode);
    }

    public final void reset() {
        GameMIDletWSOP.D();
    }

    public final void load(String conf[]) {
        GameMIDletWSOP.a(conf);
    }

    public final int getHeight() {
        return super.getHeight();
    }
}
