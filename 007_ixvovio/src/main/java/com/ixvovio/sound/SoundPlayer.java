/*
 * Builds one realized MIDI player per sound id from the classpath resource "/<id>.mid" and plays
 * them by index, but only while the game's first option equals 1. Starting a different track
 * deallocates the one last started, tracked through currentIndex. load must run before play or
 * releasePlayers, since the player array is null until then.
 */
package com.ixvovio.sound;

import com.ixvovio.game.GameMIDlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
	private final GameMIDlet midlet;

	private int[] soundIds;
	private int[] loopFlags;

	private boolean enabled = true;
	private boolean looping = false;
	private Player[] players;

	private int currentIndex;

	private boolean ready = true;

	public SoundPlayer(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Any earlier set of players is released first, and each sound's slot is filled by index.
	 */
	public void load(int[] soundIds , int[] loopFlags) {
		if(players != null)
			releasePlayers();
		this.soundIds = soundIds;
		this.loopFlags = loopFlags;

		players = new Player[soundIds.length];
		for (int i = 0; i < soundIds.length; i++) {
			players[i] = null;
			players[i] = createPlayer(i);
		}
		currentIndex  = -1;
	}

	/**
	 * Returns null when the resource cannot be opened as MIDI, and play then skips that index.
	 */
	private Player createPlayer(int index) {
		Player p = null;
		try {
			p = Manager.createPlayer(
					getClass().getResourceAsStream("/" + soundIds[index] + 
							".mid"), "audio/midi");
		} catch (Exception e) {

		}

		if(p != null) {
			try {
				p.realize();
			} catch (Exception e) {

			}
		}
		return p;
	}

	public void releasePlayers() {
		for(int i = 0; i < players.length; i++)
			try {
				players[i].close();
				players[i].deallocate();
			} catch (Exception e) {

			}
			// This runs once after the loop, so no track counts as playing.
			currentIndex = -1;
	}

	public void play(int soundIndex , int local) {
		if(midlet.options[0] == 1) {
			if(players[soundIndex] != null) {
				try {
					// free the previously playing track before starting another one
					if(currentIndex != soundIndex && currentIndex != -1)
						players[currentIndex].deallocate();
					players[soundIndex].start(); 
					currentIndex = soundIndex;
				} catch (Exception e) {
				}
			} 
		}
	}
}
