package unnamed;

import com.ixvovio.game.GameMIDletHOYLE;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Runs the MIDlet's launch tick once the display is ready: it polls every interval milliseconds,
 * for up to the duration, until the display shows nothing or a screen that is shown, then hands
 * the tick to the display's event thread.
 */
public final class LaunchTask extends Thread implements Runnable
{
    private final GameMIDletHOYLE midlet;
    private int interval;
    private long duration;
    private boolean launched;

    public LaunchTask(GameMIDletHOYLE midlet)
    {
        this.midlet = midlet;
    }

    public final void setInterval(int interval)
    {
        this.interval = interval;
    }

    public final void setDuration(long duration)
    {
        this.duration = duration;
    }

    public static final Displayable currentDisplayable()
    {
        return GameMIDletHOYLE.displayHandle == null ? null : GameMIDletHOYLE.displayHandle.getCurrent();
    }

    public final void run()
    {
        if (launched)
        {
            midlet.tick();
            return;
        }
        long end = System.currentTimeMillis() + duration;
        Display display = Display.getDisplay(midlet);
        while (System.currentTimeMillis() < end)
        {
            Displayable shown = display.getCurrent();
            if (shown == null || shown.isShown())
            {
                break;
            }
            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        launched = true;
        display.callSerially(this);
    }
}
