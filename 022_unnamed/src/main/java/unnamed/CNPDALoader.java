/*
 * Shows a SplashCanvas instead of starting the game at once; the splash thread later calls
 * startSuper, which runs the inherited startApp. Pause and destroy only delegate.
 */
package unnamed;

import com.ixvovio.game.GameMIDletChess;

import javax.microedition.lcdui.Display;

public class CNPDALoader extends GameMIDletChess {

	public final void destroyApp(boolean paramBoolean) {
		super.destroyApp(paramBoolean);

	}

	public final void pauseApp() {
		super.pauseApp();

	}

	public final void startApp() {
		SplashCanvas c = new SplashCanvas(this);
		Display.getDisplay(this).setCurrent(c);
		c.start();
	}

	public final void startSuper() {
		super.startApp();
	}

}
