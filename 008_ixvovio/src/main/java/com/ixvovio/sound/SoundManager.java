/*
 * Plays sounds from one Player per sound id, built from JAR files by trying MIDI, then WAV, then
 * MP3, each with its loop count. playSound starts a player by index and deallocates the previous
 * current player when it differs. As the player listener, playerUpdate rewinds players that stop
 * or end and replaces a player that reports an error. Both run synchronized on this and call
 * notifyAll so waiting threads wake.
 */
package com.ixvovio.sound;

import com.ixvovio.game.GameMIDlet;
import com.ixvovio.resource.ResourceManager;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundManager implements PlayerListener {
    final private GameMIDlet midlet;
    
    private boolean soundEnabled = true;
    private boolean vibrationEnabled = true;
    private int [] loopCounts;
    private int [] soundIds;
    
    private Player [] players;
    private int currentPlayer;
    private boolean rewindOnEnd = true;
    
	public SoundManager(GameMIDlet midlet, ResourceManager resourceManager) {
		super();
		this.midlet = midlet;
	}

	public void loadSounds(int [] soundIds, int [] loopCounts) {
		if (players != null) {
			releasePlayers();
		}
		
		this.soundIds = soundIds;
		this.loopCounts = loopCounts;
		// Index i of players matches soundIds[i] and loopCounts[i], and playSound takes these same
		// indexes.
		players = new Player[soundIds.length];
		for (int i = 0; i < soundIds.length; ++i) {
			players[i] = createPlayer(i);
		}
		currentPlayer = -1;
	}
	
	private Player createPlayer(int index) {
		Player player = null;
		try {
			// A failure at any step falls through to the next format; if all three fail, the
			// player is null.
			player = Manager.createPlayer(getClass().getResourceAsStream("/"+this.soundIds[index]+".mid"), "audio/midi");
			player.realize();
			player.addPlayerListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			if (player != null) player.close();
			
			try {
				player = Manager.createPlayer(getClass().getResourceAsStream("/"+this.soundIds[index]+".wav"), "audio/x-wav");				
				player.realize();
				player.addPlayerListener(this);
			} catch (Exception e1) {
				e1.printStackTrace();
				if (player != null) player.close();
				
				try {
					player = Manager.createPlayer(getClass().getResourceAsStream("/"+this.soundIds[index]+".mp3"), "audio/mpeg");
					player.realize();
					player.addPlayerListener(this);
				} catch (Exception e2) {
					e2.printStackTrace();
					if (player != null) player.close();
					player = null;
				}
			}
		}
		if (player != null) {
			// Applied only to a player that was created, so a failed slot stays null.
			player.setLoopCount(this.loopCounts[index]);
		}
		
		return player;
	}
	
	public void setSoundEnabled(boolean enabled) {
		this.soundEnabled = enabled;
	}
	
	public void setVibrationEnabled(boolean enabled) {
		this.vibrationEnabled = enabled;
	}

	public void releasePlayers() {
		// Each close has its own try, so a null or failing entry does not stop the others from
		// closing.
		for (int i = 0; i < players.length; ++i) {
			try {
				players[i].close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		currentPlayer = -1;
	}
	
	public void playSound(int id, int loops) {
		if (!this.soundEnabled) return;
		
		synchronized(this) {
			try {
				// Only one player holds its resources at a time; changing id frees the previous
				// player's resources first.
				if (currentPlayer != id && currentPlayer != -1) {
					players[currentPlayer].deallocate();
				}
				
		        // A null player, left by a failed load, throws here and is caught below, so the
		        // call simply plays nothing.
		        players[id].start();
		        currentPlayer = id;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
        // "stoppedAtTime" is PlayerListener.STOPPED_AT_TIME, which MicroEmulator 2.0.4 lacks
        if ((event == PlayerListener.STOPPED) || (event == "stoppedAtTime")
                || (event == PlayerListener.END_OF_MEDIA)) {
			synchronized(this) {
				try {
					if (rewindOnEnd) {
						player.setMediaTime(0);
					}
				} catch(MediaException e) {
					e.printStackTrace();
					// After the first MediaException rewinding is turned off for all later events.
					rewindOnEnd = false;
				} catch(Exception e) {
					e.printStackTrace();
				}
				notifyAll();
			}
        } else if (event == PlayerListener.ERROR) {
            // replace the player that reported the error with a new instance
        	synchronized(this) {
        		int index = currentPlayer;
        		// Checks the current player first, then searches the array to find which slot
        		// reported the error.
        		if (index == -1 || player != players[index]) {
        			index = -1;
	        		for (int i = 0; i < players.length; ++i) {
	        			if (player == players[i]) {
	        				index = i;
	        				break;
	        			}
	        		}        		
        		}
        		if (index > -1) {
        			player.close();
        			players[index] = createPlayer(index);
        		}
        		notifyAll();
        	}
        }
	}

	// vibrate method
	public void vibrate2(int ms) {
		if (!vibrationEnabled) return;
		try {
			Display.getDisplay(midlet).vibrate(ms);
		} catch (Exception e) {		
		}
	}

	public void dispose() {
		releasePlayers();
	}

	public void pause() {
		
	}
}
