/*
 * Plays MIDI songs from the JAR and vibrates the device for a MIDlet, each only while its flag is
 * on. setSongIds must come before playSong, which turns a slot into a song id; one Player is kept
 * in p and closed by stopSong.
 */
package com.ixvovio.sound;

import com.ixvovio.game.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {

    private boolean musicEnabled = true;
    private boolean vibrationEnabled = true;
    private int[] songIds;
    private final GameMIDlet midlet;

    public MidiPlayer(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public void setSoundEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    /**
     * Keeps the array itself; a slot past its end makes playSong fail silently, since the catch
     * blocks swallow the error.
     */
    public void setSongIds(int[] songIds, int[] durations) {
        this.songIds = songIds;
    }

    Player p = null;

    public void stopSong() {
        if (p != null) {
            p.close();
            p = null;
        }
    }

    public void playSong(int slot, int level) {
        if (musicEnabled) {
            // Closes any running song first, so a new one replaces it rather than overlapping.
            stopSong();
            try {
                // the song ships in the JAR as /<id>.mid
                p = Manager.createPlayer(getClass().getResourceAsStream("/" + songIds[slot] + ".mid"), "audio/midi");
                p.start();
            } catch (IOException e) {
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }
        }
    }

    public void vibrate2(int duration) {
        if (vibrationEnabled) {
            try {
                // Duration is in milliseconds; any failure is swallowed.
                Display.getDisplay(midlet).vibrate(duration);
            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        stopSong();
    }
}
