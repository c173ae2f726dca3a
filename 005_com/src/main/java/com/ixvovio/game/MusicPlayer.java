package com.ixvovio.game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the music track /N.mid, one at a time. A missing or unplayable file leaves the game silent.
 */
public class MusicPlayer {

	private Player player;

	public void play(int track) {
		stop();
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/" + track + ".mid");
			if (in != null) {
				player = Manager.createPlayer(in, "audio/midi");
				player.start();
			}
		} catch (Exception e) {
			stop();
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
