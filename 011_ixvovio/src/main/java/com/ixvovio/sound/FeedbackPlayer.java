/*
 * Gives feedback through three preloaded sounds, indexed 0 to 2 in soundNames order, and through
 * display vibration. All priorities are equal, so a sound requested while another plays is
 * dropped.
 */
package com.ixvovio.sound;

import javax.microedition.lcdui.Display;

public final class FeedbackPlayer {
	private SoundPlayer player;
	private Display display;
	private int[] priorities = { 1, 1, 1 };
	private String[] soundNames = { "net", "pin", "pon" };
	
	public FeedbackPlayer(SoundCallback cb, Display display) {
		this.player = new SoundPlayer();
		this.player.load(soundNames, priorities, false, cb);
		this.display = display;
	}
	
	public void stop() {
		player.stop2();
	}
	
	public void play(int idx) {
		player.play(idx, 0);
	}
	
	public void vibrate(int duration) {
		display.vibrate(duration);
	}
}
