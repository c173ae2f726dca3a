/*
 * Plays short sounds through the Mobile Media API. Each sound id holds a resource index in its low
 * 16 bits and a resource type above them, and the type also picks the content type. preload
 * creates one Player per id and keeps it in a Hashtable. play reuses a cached Player or creates a
 * temporary one, starts it once and records it as currentPlayer. stopCurrent stops that player and
 * closes it only if it is not cached. unload disposes of cached players, and static flags switch
 * sound and vibration off.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer
implements PlayerListener {
    private static Hashtable players;
    private static SoundPlayer instance;
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
    private static Player currentPlayer;

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    private SoundPlayer() {
        instance = this;
    }

    // low 16 bits of a sound id: the resource index
    private static int resourceId(int sound) {
        return sound & 65535;
    }

    // high bits of a sound id: the resource type
    private static int resourceType(int sound) {
        return sound >> 16;
    }

    public static void preload(int sound) {
        Object object;
        // -1 stands for no sound.
        if (sound == -1) {
            return;
        }
        int id = SoundPlayer.resourceId(sound);
        int type = SoundPlayer.resourceType(sound);
        Integer key = new Integer(sound);
        if (players == null) {
            players = new Hashtable();
        }
        // A failed creation stores nothing, so a later call tries again; on success the GameCore
        // resource is released.
        if (players.get(key) == null && (object = SoundPlayer.createPlayer(type, id)) != null) {
            GameCore.releaseResource(type, id);
            players.put(key, object);
        }
    }

    /**
     * Types other than 2, 9 and 10 give an empty content type.
     */
    private static String contentType(int type) {
        switch (type) {
            case 2: {
                return "audio/midi";
            }
            case 9: {
                return "audio/mpeg";
            }
            case 10: {
                return "audio/x-wav";
            }
        }
        return "";
    }

    private static Player createPlayer(int type, int id) {
        try {
            Player player = Manager.createPlayer(GameCore.openResource(type, id), SoundPlayer.contentType(type));
            player.addPlayerListener(instance);
            return player;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns without playing when sound is off, the id is -1, or a player is still recorded as
     * current; currentPlayer is cleared only by stopCurrent or a failed start.
     */
    public static synchronized void play(int sound, int option) {
        if (!soundEnabled) {
            return;
        }
        if (sound == -1) {
            return;
        }
        if (currentPlayer != null) {
            return;
        }
        SoundPlayer.stopCurrent();
        int id = SoundPlayer.resourceId(sound);
        int type = SoundPlayer.resourceType(sound);
        Integer key = new Integer(sound);
        Player player = players != null ? (Player)players.get(key) : null;
        if (player == null) {
            player = SoundPlayer.createPlayer(type, id);
        }
        try {
            if (player != null) {
                // Plays once. If prefetch or start throws, a player that is not cached is closed,
                // while a cached one stays in the table.
                player.setLoopCount(1);
                player.prefetch();
                player.start();
                currentPlayer = player;
            }
        }
        catch (Exception ex) {
            currentPlayer = null;
            if (player != null && (players == null || !players.contains(player))) {
                player.close();
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData){}

    /**
     * Releases the GameCore resource and any cached player. Returns true when no player was
     * cached; otherwise it returns whether the table entry was removed.
     */
    public static boolean unload(int sound) {
        Integer key = new Integer(sound);
        int id = SoundPlayer.resourceId(sound);
        int type = SoundPlayer.resourceType(sound);
        GameCore.releaseResource(type, id);
        return SoundPlayer.release(key);
    }

    private static boolean release(Object key) {
        Player player;
        if (players == null || (player = (Player)players.get(key)) == null) {
            return true;
        }
        try {
            player.deallocate();
            player.close();
        }
        catch (Exception exception) {}
        return players.remove(key) != null;
    }

    public static void vibrate(Display display, int duration){
    	if (!vibrationEnabled)
    		return;
    	try{
    		// The duration is in milliseconds; exceptions are ignored.
    		display.vibrate(duration);
    	} catch (Exception ex){}
    }
    
    /**
     * Cached players are stopped and deallocated but stay open for reuse; uncached ones are
     * closed. currentPlayer is cleared even if a step throws.
     */
    public static void stopCurrent() {
        if (currentPlayer != null) {
            try {
                currentPlayer.removePlayerListener(instance);
                currentPlayer.stop();
                currentPlayer.deallocate();
                if (players == null || !players.contains(currentPlayer)) {
                    currentPlayer.close();
                }
            }
            catch (Exception exception) {}
            currentPlayer = null;
        }
    }

}
