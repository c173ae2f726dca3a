/*
 * Plays short WAV clips loaded from the resource path "/name.wav", one player per name and one
 * clip at a time. The shared state playing and cur is guarded by this object's monitor. play stops
 * a lower-priority clip, waits until playerUpdate reports it stopped and calls notifyAll, and only
 * then starts the new clip. load must run before play or stop2. A clip that fails to load stays
 * null and is ignored by play.
 */
package com.ixvovio.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
	Player[] players;
	int[] priorities;
	int[] loop;
	boolean playing;
	int cur;
	
	public void load(String[] filenames, int[] priorities, boolean loop, SoundCallback cb) {
		this.players = new Player[filenames.length];
		this.priorities = priorities;
		this.loop = new int[filenames.length];
		for (int i=0; i < filenames.length; ++i) {
			try {
				this.players[i] = Manager.createPlayer(
						this.getClass().getResourceAsStream("/"+ filenames[i] +".wav"),
						"audio/x-wav");
				this.players[i].realize();
				this.loop[i] = 1;
				this.players[i].addPlayerListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.cur = -1;
		this.playing = false;
	}
	
	public void play(int idx, int nrep) {
		if (this.players[idx] == null)
			return;
		synchronized (this) {
			try {
				if (this.playing) {
					// A request of equal or lower priority than the current clip is dropped, not
					// queued.
					if (this.priorities[this.cur] >= this.priorities[idx])
						return;
					this.players[this.cur].stop();
					// wait releases the monitor so that playerUpdate, called from the player's
					// event thread, can clear playing.
					while (this.playing)
						this.wait();
				}
				// Switching clips deallocates the previous player. Replaying the same clip reuses
				// it as it is.
				if (this.cur != idx) {
					if (this.cur >= 0) {
						this.players[this.cur].deallocate();
					}
					this.cur = idx;
				}
				this.players[this.cur].start();
				this.playing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stop2() {
		synchronized (this) {
			try {
				if (this.playing)
					this.players[this.cur].stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void playerUpdate(Player p, String event, Object eventData) {
		if (event == PlayerListener.STOPPED || event == "stoppedAtTime"
				|| event == PlayerListener.END_OF_MEDIA) {
			synchronized (this) {
				try {
					// Only events from the current player change state. A nonzero loop entry
					// rewinds the clip so the next start plays it from the beginning.
					if (p == this.players[this.cur]) {
						this.playing = false;
						if (this.loop[this.cur] == 0)
							p.deallocate();
						else
							p.setMediaTime(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Wakes any play call waiting for the stop. It runs even when the event came from
				// another player.
				this.notifyAll();
			}
		}
	}
}
