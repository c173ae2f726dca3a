package com.ixvovio.sound;

import com.ixvovio.resource.ResourceMgr;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** Very simple sound/vibration manager
  *	-- sound ids pack the resource type in the upper 16 bits and the id in the lower 16 bits
*/
public class SoundManager implements PlayerListener
{
/**
 * Cached players are keyed either by Integer (a packed resource id) or by String (a file name).
 * Only Integer keys also have their ResourceMgr data freed in free().
 */
private static Hashtable 			players = null;
/**
 * The instance must be created before soundClass, because soundClass is read from it during static
 * initialisation.
 */
private static SoundManager			instance = new SoundManager();
/**
 * Resources are looked up through this class, so relative names resolve from its package.
 */
private static Class                soundClass = instance.getClass();

private static final String 		MIME_XWAV = "audio/x-wav";
private static final String 		MIME_MIDI = "audio/midi";
private static final String         MIME_MPEG = "audio/mpeg";
private static boolean				isSoundOn = true;
private static boolean				isVibrationOn = true;
private static Player				active = null;
private static Display				display;

/** Set the sound on/off **/
public static void setSound(boolean tosound)
{
isSoundOn = tosound;
}

/** Set the vibration on/off **/
public static void setVibration(boolean tovibrate)
{
isVibrationOn = tovibrate;
}

/** Returns whether sound is on **/
public static boolean isSoundOn()
{
return isSoundOn;
}

/** Returns whether vibration is on **/
public static boolean isVibrationOn()
{
return isVibrationOn;
}

/** set the display -- must be called before calling vibrate **/
public static void setDisplay(Display display)
{
SoundManager.display = display;
}

private SoundManager()
{
}

private static int getId(int info)
{
    // The low 16 bits hold the id. For example, 0x000A0003 gives id 3.
    return info & 0xFFFF;
}

private static int getType(int info)
{
    // The high 16 bits hold the type. For example, 0x000A0003 gives type 10, which is x-wav. The
    // shift is signed, so a negative id gives a negative type.
    return info >> 16;
}


/** prefetches sound into audio cache (if not already cached) **/
public static void prefetch(int wavid)
{
// -1 means "no sound" and is ignored.
if(wavid == -1) return;

int id = getId(wavid);
int type = getType(wavid);

Integer wav = new Integer(wavid);
if(players == null)
    {
    players = new Hashtable();
    }

// A player is cached only once it has been created. A failed creation is not cached and is retried
// on the next call.
if(players.get(wav) == null)
    {
        Player player = createPlayer(type, id);
	if(player != null)
		players.put(wav, player);
    }
}

/** prefetches sound into audio cache (if not already cached) **/
public static void prefetch(String wavfilename)
{
if(players == null)
    {
    players = new Hashtable();
    }

if(players.get(wavfilename)== null)
    {
	Player p = createPlayer(wavfilename);
	if(p != null)
		players.put(wavfilename, p);
    }
}

private static String getMimeType(int type)
{
switch(type)
	{
	// Only types 2, 9 and 10 are mapped. Any other type yields an empty MIME string.
	case 2:  return MIME_MIDI;
	case 9:  return MIME_MPEG;
	case 10: return MIME_XWAV;
	}

return ""; // error
}

private static Player createPlayer(int type, int id)
{
Player p = null;
try	{
	p = Manager.createPlayer(ResourceMgr.getResourceStream(type, id), getMimeType(type));
	// The listener is attached so that playerUpdate can clear active and release the player when
	// playback ends.
	p.addPlayerListener(instance);
	}
catch(Exception e)
	{
	// fail quietly
	p = null;
	}
return p;
}

private static Player createPlayer(String wavfilename)
{
Player p = null;

// The leading slash makes getResourceAsStream treat the name as absolute rather than relative to
// com/ixvovio/sound.
if(!wavfilename.startsWith("/")) 
    wavfilename = "/"+wavfilename;
try
	{
	InputStream is = soundClass.getResourceAsStream(wavfilename);

    // An unknown extension leaves p null. The call below then throws, the exception is swallowed
    // and null is returned.
    if(wavfilename.endsWith(".mid"))
		p = Manager.createPlayer(is, MIME_MIDI);
    else if(wavfilename.endsWith(".wav"))
		p = Manager.createPlayer(is, MIME_XWAV);
    else if(wavfilename.endsWith(".mp3"))
		p = Manager.createPlayer(is, MIME_MPEG);

	p.addPlayerListener(instance);
	}
catch(Exception e) {}
return p;
}

/** plays a sound by resource name **/
public static void play(String wavfilename)
{
play(wavfilename,0);
}

/** plays a sound by resource number id **/
public static void play(int wavid)
{
play(wavid, 0);
}

/** plays a sound by resource name **/
public static void play(String wavfilename,int loopcount)
{
if(isSoundOn == false) return;

boolean inPool = true;
Player player;

if(players!= null)   
    player = (Player) players.get(wavfilename);
else 
    player = null;

if(player == null)
    {
    inPool = false;
    player = createPlayer(wavfilename);
    }

try	{
	// If the requested player is already playing, it is left running rather than restarted.
	if(active != null && active == player) return;

	// Only one sound plays at a time, so any previous sound is stopped first.
	if(active != null)
		active.stop();

	if(player != null)
		{
		// need to be in try/catch incase playback causes problem
		if(loopcount!=0)
			player.setLoopCount(loopcount);

		player.prefetch();
		player.start();

		active = player;
		}
	}
catch(Exception e)
	{
	active = null;
	try	{
		player.close();
		}
	catch(Exception e1)	{	}

	// A cached player that failed is replaced with a freshly created one, so the pool does not
	// keep a broken player.
	if(inPool == true)
	    {
	    players.remove(wavfilename);
	    prefetch(wavfilename);
        }
	}
}

/** plays a sound by resource number id **/
public static void play(int wavid, int loopcount)
{
if(isSoundOn == false) return;

// -1 means "no sound".
if(wavid == -1) return;

boolean inPool = true;
int id = getId(wavid);
int type = getType(wavid);
Integer wav = new Integer(wavid);
Player player;

if(players!= null)	
    player = (Player) players.get(wav);
else 
    player = null;

if(player == null)
    {
    inPool = false;
    player = createPlayer(type, id);
	}

try	{
	if(active != null && active == player) return;
	
	if(active != null)
		active.stop();
	
	if(player != null)
		{
		// need to be in try/catch incase playback causes problem
		if(loopcount!=0)
			player.setLoopCount(loopcount);
		
		player.prefetch();
		player.start();
		
		active = player;
		}
	}
catch(Exception e)
	{
	active = null;
	try	{
		player.close();
		}
	catch(Exception e1)	{	}
	
	if(inPool == true)
	    {
	    players.remove(wav);
	    prefetch(wavid);
        }
	}
}

public void playerUpdate(Player player, String event, Object eventData)
{
// Events are compared by reference against the PlayerListener string constants.
if(event == PlayerListener.STOPPED ||
	event == "stoppedAtTime" ||
	event == PlayerListener.END_OF_MEDIA ||
	event == PlayerListener.ERROR)
	{
	// A stop, end or error of the active player clears active. This lets vibrate(int) run again and
	// lets play start without stopping anything.
	if(active == player)
		active = null;

	// release the player so the device keeps operating properly
	try	{
		// An errored or uncached player is closed. A cached player is only deallocated, so it can be
		// prefetched and started again.
		if(event == PlayerListener.ERROR || !isCached(player))
			player.close();
		else
			player.deallocate();
		}
	catch(Exception e) {}
	}
}

private static boolean isCached(Player p)
{
Hashtable table = players;
return table != null && table.contains(p);
}

private static void release(Object obj)
{
if(obj == null) return;
Player p = (Player) obj;
if(p == active)
	active = null;
try	{
	p.close();
	}
catch(Exception e) {}
}

/** FREE resources -- remove sound from the cache **/
public static void free(String wavfilename)
{
// A null name becomes the string "null" here, so nothing is removed.
if(players!= null)
	release(players.remove(String.valueOf(wavfilename)));
}

/** FREE resources -- free the resource and remove sound from the cache **/
public static void free(int wavid)
{
if(wavid==-1) return;

int id = getId(wavid);
int type = getType(wavid);

// This also releases the underlying resource in ResourceMgr, not only the cached player.
ResourceMgr.free(type, id);

if(players != null)
	release(players.remove(new Integer(wavid)));
}

/** shutdown sound manager -- do when exiting **/
public static void free()
{
stop();

if(players != null)
	{
	Object obj;
	
	// String-keyed players are closed here and dropped along with the table.
	Enumeration e = players.keys();
	while(e.hasMoreElements())
		{
		obj = e.nextElement();
		if(obj instanceof Integer)
			free(((Integer) obj).intValue());
		else
			release(players.get(obj));
		}
	players = null;
	}
}

/** vibrate a certain amount of milliseconds **/
public static void vibrate(Display display, int ms)
{
if(isVibrationOn==false) return;
try{
  display.vibrate(ms);
}
catch(Exception e)
  {
  }
}

/** vibrate a certain amount of milliseconds, unless a sound is playing **/
public static void vibrate(int ms)
{
// Vibration is skipped while a sound is active. setDisplay must have been called first; otherwise
// display is null and the resulting exception is swallowed.
if(isVibrationOn == false ||
	active != null) return;

try{
  display.vibrate(ms);
}
catch(Exception e)
  {
  }
}

/** stops sound that is currently playing **/
public static void stop()
{
if(active != null)
	{
	try	{
		// Each step is in the same try block, so a failure in stop skips deallocate and close, but
		// active is still cleared.
		active.stop();
		active.deallocate();
		if(!isCached(active))
			active.close();
		}
	catch(Exception e) {}
	active = null;
	}
}

} // end of class
