/*
 * Plays one sound at a time through MIDP Players, which can be cached. A sound type packs a pack
 * id in the high 16 bits and a sound id in the low 16, and the pack id also selects the MIME type.
 * preload fills a Hashtable of players keyed by type. playSound reuses a cached player or creates
 * a new one, and playerUpdate clears currentPlayer when playback ends. Uncached players are closed
 * after use, while cached ones stay open.
 */
package unnamed;

import com.ixvovio.game.GameMIDletWSOP;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener {

	/**
	 * These pack ids double as format codes for mimeType; any other pack id gets an empty MIME
	 * type.
	 */
	final static int ID_WAVE = 10;
	final static int ID_MIDI = 2;
	final static int ID_MP3 = 9;

	private static Hashtable playerCache;
	/**
	 * A single listener is added to every player; the constructor also assigns it.
	 */
	private static SoundManager instance = new SoundManager();
	private static boolean soundEnabled = true;
	private static boolean vibrationEnabled = true;
	private static Player currentPlayer;
	private static Display display;
	public static final void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}
	public static final void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}
	public static final void setDisplay(Display d) {
		display = d;
	}

	/**
	 * Creates a new SoundManager instance, which is used as listener of the created players.
	 */
	private SoundManager() {
		super();
		instance = this;
	}

	private static int lowWord(int i) {
		return i & 0x0000ffff;
	}

	private static int highWord(int i) {
		// This is an arithmetic shift, so a type with the top bit set yields a negative pack id;
		// for 0x000A0003 the pack is 10 (wave) and the sound is 3.
		return i >> 16;
	}

	/**
	 * Preloads the specified sound to the internal cache table. If already exist, this method do nothing (wont reload the sound).
	 */
	public static final void preload(int type) {
		if (type == -1)	return;
		
		int soundId = lowWord(type);
		int packId = highWord(type);
		final Integer key = new Integer(type);
		Player player = null;

		if (playerCache == null) playerCache = new Hashtable();
		if (playerCache.get(key) == null) {
			if ((player = createPlayer(packId, soundId)) != null) {
				// The resource is released once the player has been created from it.
				GameMIDletWSOP.releaseResource(packId, soundId);
				playerCache.put( key, player);
			}
		}
	}

	private static String mimeType(int type) {
		switch (type) {
		case ID_WAVE: return "audio/x-wav";
		case ID_MIDI: return "audio/midi";
		case ID_MP3:  return "audio/mpeg";
		}
		return "";
	}

	private static Player createPlayer(int packId, int soundId) {
		InputStream is = null;
		Player player;
		try {
			is = GameMIDletWSOP.openResource(packId, soundId);
			player = Manager.createPlayer(is, mimeType(packId));
			player.addPlayerListener(instance);
		}
		catch (Exception pe) {
			if (is != null) {
				try { is.close(); } catch (Exception e) {}
			}
			player = null;
		}
		return player;
	}

	private static boolean isCached(Player p) {
		return playerCache != null && playerCache.contains(p);
	}

	public static final void play(int packId) {
		playSound(packId, 0);
	}

	/**
	 * Returns early while another sound is still current, so a new sound waits for END_OF_MEDIA or
	 * stopSound; each play runs once through setLoopCount(1).
	 */
	public static final synchronized void playSound(int type, int loopCount) {
		int soundId, packId;
		Player player = null;

		if (!soundEnabled) return;
		if (type == -1) 		return;
		
		/** Don't play the sounds when currentPlayer is already playing */
		if (currentPlayer != null) return;

		stopSound();
		soundId = lowWord(type);
		packId = highWord(type);
		final Integer key = new Integer(type);

		if (playerCache != null)
			player = (Player) playerCache.get(key);

		if (player == null) player = createPlayer(packId, soundId);
		try {
			if (player != null) {
				player.setLoopCount(1);
				// Removing the listener before adding it keeps it registered only once on a reused
				// cached player.
				player.removePlayerListener(instance);
				player.addPlayerListener(instance);
				player.prefetch();
				player.start();
				currentPlayer = player;
			}
		} catch (Exception me) {
			// A failed start leaves no current sound; only uncached players are closed, so the
			// cache stays usable.
			currentPlayer = null;
			if (!isCached(player)) player.close();
		}

	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		if (END_OF_MEDIA.equals(event)) {
			// Locks the same class monitor as playSound, so clearing currentPlayer cannot
			// interleave with a start.
			synchronized (SoundManager.class) {
				if (player == currentPlayer) currentPlayer = null;
			}
			if (!isCached(player)) player.close();
		}
	}

	public static final void vibrate(int duration) {
		if (vibrationEnabled) {
			try {
				// display is set through setDisplay; if it is null or the vibration fails, the
				// exception is swallowed.
				display.vibrate(duration);
			} 
			catch (Exception e) {}
		}
	}

	public static final void stopSound(){
		if (currentPlayer!=null) {
			try {
				currentPlayer.removePlayerListener(instance);
				currentPlayer.stop();
				// Cached players stay open for later playSound calls, and currentPlayer is cleared
				// even if stop throws.
				if (!isCached(currentPlayer)) currentPlayer.close();
			} catch (Exception me) {}
			currentPlayer = null;
		}
	}
	
}
