/*
 * Plays sound clips and vibration through the MIDP media API, keeping all state in static fields.
 * playSound splits a packed resource specifier into type and id, createPlayer opens that resource
 * from ResourceStore with a matching content type, and the started player is held in currentPlayer
 * until stopSound releases it. Vibration goes through the Display passed to setDisplay.
 */
package unnamed;

import java.io.InputStream;

import com.ixvovio.game.ResourceStore;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
    // The upper 16 bits of a resource specifier hold the type, the lower 16 bits the id.
    public static boolean playEffect(int resourceId) {
        new Integer(resourceId);
        // For example 0x0002000A gives type 2 and id 10; effects are handed to ResourceStore
        // rather than a Player here.
        ResourceStore.playResource(resourceId >> 16, resourceId & 0xFFFF);
        return true;
    }

    public static void vibrate(int duration) {
        if (vibrationEnabled) {
            try {
                // Any exception from the device is swallowed so a failed vibration never reaches
                // the caller.
                display.vibrate(duration);
            } catch (Exception e) {}
        }
    }

    public static void stopSound() {
        if (currentPlayer != null) {
            try {
                // The listener is removed first, then the player is stopped and its resources
                // freed before closing.
                currentPlayer.removePlayerListener(instance);
                currentPlayer.stop();
                currentPlayer.deallocate();
                currentPlayer.close();
                currentPlayer = null;
            } catch (Exception e) {}
            // Repeated outside the try so the field is cleared even when one of the release calls
            // throws.
            currentPlayer = null;
        }
    }

    private SoundPlayer() {
        instance = this;
    }

    // Resource types: 2 is MIDI, 9 is MP3, 10 is WAV.
    private static Player createPlayer(int type, int id) {
        Player player;
        InputStream stream = null;
        try {
            stream = ResourceStore.openStream(type, id);
            player =
                Manager.createPlayer(
                    stream,
                    type == 2
                    ? "audio/midi"
                    : (type == 10
                       ? "audio/x-wav"
                       : (type == 9 ? "audio/mpeg" : "")));
            player.addPlayerListener(instance);
        } catch (Exception e) {
            // On failure the opened stream is closed and null is returned, which playSound treats
            // as nothing to play.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {}
            }
            player = null;
        }
        return player;
    }

    public static synchronized void playSound(int resourceSpecifier, int e) {
        if (!soundEnabled) {
            return;
        }
        // -1 means no sound
        if (resourceSpecifier == -1) {
            return;
        }
        // A sound still playing is not interrupted; the new request is dropped.
        if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
            return;
        }
        Player player = null;
        stopSound();
        player =
            createPlayer(
                resourceSpecifier >> 16,
                resourceSpecifier & 0xFFFF);
        try {
            if (player != null) {
                player.setLoopCount(1);
                player.prefetch();
                player.start();
                currentPlayer = player;
            }
        } catch (Exception exception) {
            // Only reached when player is non-null, since every call that can throw sits inside
            // the null check.
            player.close();
            currentPlayer = null;
        }
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        SoundPlayer.soundEnabled = soundEnabled;
    }

    public static void setVibrationEnabled(boolean vibrationEnabled) {
        SoundPlayer.vibrationEnabled = vibrationEnabled;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    public static void setDisplay(Display display) {
        SoundPlayer.display = display;
    }

    private static SoundPlayer instance;

    private static Display display;

    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;

    private static Player currentPlayer;

}
