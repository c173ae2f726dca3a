/*
 * A MIDP canvas that hands painting, visibility changes, key events, its thread body and command
 * setup to static methods of GameMIDletWSOP. paint draws either straight to the screen or through
 * the offscreen buffer, depending on GameMIDletWSOP.a.
 */
package unnamed;

import com.ixvovio.game.GameMIDletWSOP;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{

	public GameCanvas(GameMIDletWSOP gamemidlet)
	{
		// The constructor passes this canvas to GameMIDletWSOP.a together with the midlet.
		GameMIDletWSOP.a(gamemidlet, this);
	}

	public final void run()
	{
		GameMIDletWSOP.m();
	}

	public final void paint(Graphics g)
	{
		Graphics graphics = null;
		// When double buffering is on, draw into the offscreen buffer and copy it to the screen afterwards
		if(GameMIDletWSOP.a)
		{
			graphics = g;
			g = GameMIDletWSOP.a_28;
			// The clip is reset to the whole buffer, r_2 by s, so a clip left over from earlier
			// drawing does not limit this frame.
			g.setClip(0, 0, GameMIDletWSOP.r_2, GameMIDletWSOP.s);
		}
		GameMIDletWSOP.a(g);
		if(GameMIDletWSOP.a)
			graphics.drawImage(GameMIDletWSOP.O_3, 0, 0, 20);
		// q_2 is cleared after each paint, whichever path was taken.
		GameMIDletWSOP.q_2 = false;
	}

	public final void hideNotify()
	{
		GameMIDletWSOP.r_2();
	}

	public final void showNotify()
	{
		GameMIDletWSOP.s_2();
	}

	public final void keyPressed(int i)
	{
		GameMIDletWSOP.d(i);
	}

	public final void keyReleased(int i)
	{
		GameMIDletWSOP.e(i);
	}

	public final void setCommand(Command command, String s)
	{
		GameMIDletWSOP.a(command, s);
	}

	public final void setCommand(Command command)
	{
		GameMIDletWSOP.a(command);
	}

	public final void setCommandListener(CommandListener commandlistener)
	{
	}

	public final int getHeight()
	{
		return super.getHeight();
	}
}
