package com.ixvovio.sound;

import com.ixvovio.game.GameMIDletDRV;
import com.ixvovio.resource.ResourceLoader;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds: one MIDI Player per id, read from "/<id>.mid" in the jar. A missing or
 * unplayable file leaves its slot empty and that sound silent. One sound plays at a time.
 */
public class SoundManager {
    private Player[] players;
    private int[] loops;
    private int current = -1;
    private int stopped = -1;
    private boolean enabled = true;

    public SoundManager(GameMIDletDRV midlet, ResourceLoader resources) {
    }

    /** Makes the players for the ids; loopCounts[i] is how often sound i plays. */
    public void load(int[] ids, int[] loopCounts) {
        stopAll();
        players = new Player[ids.length];
        loops = loopCounts;
        for (int i = 0; i < ids.length; i++) {
            try {
                InputStream midi = getClass().getResourceAsStream("/" + ids[i] + ".mid");
                if (midi != null) {
                    players[i] = Manager.createPlayer(midi, "audio/midi");
                    players[i].realize();
                }
            } catch (Exception missing) {
                players[i] = null;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopAll();
        }
    }

    /** Plays sound index; loopCount 0 uses the count given to load. */
    public synchronized void play(int index, int loopCount) {
        if (!enabled || players == null || index < 0 || index >= players.length || players[index] == null) {
            return;
        }
        stop();
        try {
            players[index].setLoopCount(loopCount > 0 ? loopCount : Math.max(1, loops[index]));
            players[index].setMediaTime(0);
            players[index].start();
            current = index;
        } catch (Exception e) {
            current = -1;
        }
    }

    /** Stops the sound that is playing; resume starts it again. */
    public synchronized void stop() {
        if (current >= 0) {
            try {
                players[current].stop();
            } catch (Exception e) {
            }
            stopped = current;
            current = -1;
        }
    }

    public synchronized void stopAll() {
        stop();
        stopped = -1;
    }

    public synchronized void resume() {
        if (enabled && stopped >= 0 && players[stopped] != null) {
            try {
                players[stopped].start();
                current = stopped;
            } catch (Exception e) {
            }
        }
        stopped = -1;
    }
}
