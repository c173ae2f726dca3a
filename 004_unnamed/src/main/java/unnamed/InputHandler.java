/*
 * Plays sounds through the Mobile Media API and forwards effect codes to GameCore. A sound code
 * packs a resource type in its upper 16 bits and a resource id in its lower 16 bits. play opens
 * that resource as a Player with the matching MIME type and keeps at most one in currentPlayer,
 * which stop and the END_OF_MEDIA callback clear so the next sound can start.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class InputHandler
implements PlayerListener {
    private static InputHandler instance;
    private static boolean enabled = true;
    private static Player currentPlayer;

    public static void setEnabled(boolean on) {
        InputHandler.enabled = on;
    }

    private InputHandler() {
        InputHandler.instance = this;
    }

    private static int getLowWord(int sound) {
        return sound & 65535;
    }

    private static int getHighWord(int sound) {
        // Arithmetic shift: for 131077, which is 2 << 16 | 5, this yields type 2, and getLowWord
        // yields id 5.
        return sound >> 16;
    }

    private static String mimeType(int type) {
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
        Player player;
        try {
            InputStream inputStream = GameCore.openResource(type, id);
            player = Manager.createPlayer(inputStream, InputHandler.mimeType(type));
            player.addPlayerListener(instance);
        } catch (Exception exception) {
            player = null;
        }
        return player;
    }

    /**
     * Synchronized on the class, like the END_OF_MEDIA handling, and a request is dropped while a
     * sound is still playing, so sounds never overlap or queue.
     */
    public static synchronized void play(int sound, int option) {
        int id;
        if (!enabled) {
            return;
        }
        if (sound == -1) {
            return;
        }
        if (currentPlayer != null) {
            return;
        }
        Player player = null;
        InputHandler.stop();
        id = InputHandler.getLowWord(sound);
        player = InputHandler.createPlayer(InputHandler.getHighWord(sound), id);
        try {
            if (player != null) {
                player.setLoopCount(1);
                player.prefetch();
                player.start();
                currentPlayer = player;
            }
        } catch (Exception exception) {
            currentPlayer = null;
        }
    }

    /**
     * Ignores the enabled flag and always returns true.
     */
    public static boolean playEffect(int sound) {
        int id;
        id = InputHandler.getLowWord(sound);
        GameCore.handleEvent(InputHandler.getHighWord(sound), id);
        return true;
    }

    public static void stop() {
        if (currentPlayer != null) {
            try {
                currentPlayer.removePlayerListener(instance);
                currentPlayer.stop();
                currentPlayer.deallocate();
            } catch (Exception exception) {
                // empty catch block
            }
            // Cleared even when stopping throws, so a failed player cannot block later sounds.
            currentPlayer = null;
        }
    }

    public final void playerUpdate(Player player, String string, Object object) {
        if (PlayerListener.END_OF_MEDIA.equals(string)) {
            synchronized (InputHandler.class) {
                // An end event from a player that is no longer current is ignored.
                if (player == currentPlayer) {
                    InputHandler.stop();
                }
            }
        }
    }
}
