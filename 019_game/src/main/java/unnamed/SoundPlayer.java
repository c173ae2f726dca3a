/*
 * Plays MIDI sounds and vibration for the chess game. preload caches one player per sound id. play
 * stops the current sound, then starts the cached player or builds a one-off one. stop closes only
 * players that are not cached, so cached ones can be replayed. Nothing plays until
 * setEnabled(true) is called.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.ixvovio.game.GameMIDletChess;

/**
 * Sound and vibration for GameMIDletChess. A sound id carries the resource type in its high 16 bits
 * and the resource index in its low 16 bits (131073 is type 2, index 1: "/1.mid").
 */
public final class SoundPlayer {
	private static Hashtable players = new Hashtable();
	private static boolean enabled;
	private static Player current;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void preload(int sound) {
		Integer key = new Integer(sound);
		if (players.get(key) == null) {
			Player player = createPlayer(sound);
			if (player != null) {
				players.put(key, player);
			}
		}
	}

	private static Player createPlayer(int sound) {
		try {
			// For sound 131073, the shift gives type 2 and the mask gives index 1.
			InputStream in = GameMIDletChess.a_10(sound >> 16, sound & 0xFFFF);
			if (in == null) {
				return null;
			}
			Player player = Manager.createPlayer(in, "audio/midi");
			GameMIDletChess.a_12(sound >> 16, sound & 0xFFFF);
			return player;
		} catch (Exception ex) {
			return null;
		}
	}

	public static synchronized void play(int sound, int loops) {
		if (!enabled) {
			return;
		}
		stop();
		Player player = (Player) players.get(new Integer(sound));
		if (player == null) {
			player = createPlayer(sound);
		}
		try {
			if (player != null) {
				// A loop count of zero or less plays the sound once.
				player.setLoopCount(loops > 0 ? loops : 1);
				player.prefetch();
				player.setMediaTime(0);
				player.start();
				current = player;
			}
		} catch (Exception ex) {
			current = null;
		}
	}

	public static synchronized void stop() {
		if (current != null) {
			try {
				current.stop();
			} catch (Exception ex) {
			}
			// Players made by play without preload are closed here, since nothing else keeps them.
			if (!players.contains(current)) {
				current.close();
			}
			current = null;
		}
	}

	public static void vibrate(Display display, int ms) {
		if (display != null) {
			display.vibrate(ms);
		}
	}
}
