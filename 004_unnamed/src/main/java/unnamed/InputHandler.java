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

    public static void setEnabled(boolean bl) {
        InputHandler.enabled = bl;
    }

    private InputHandler() {
        InputHandler.instance = this;
    }

    private static int getLowWord(int n) {
        return n & 65535;
    }

    private static int getHighWord(int n) {
        return n >> 16;
    }

    private static String mimeType(int n) {
        switch (n) {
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

    private static Player createPlayer(int n, int n2) {
        Player player;
        try {
            InputStream inputStream = GameCore.openResource(n, n2);
            player = Manager.createPlayer(inputStream, InputHandler.mimeType(n));
            player.addPlayerListener(instance);
        } catch (Exception exception) {
            player = null;
        }
        return player;
    }

    public static synchronized void play(int n, int n2) {
        int n3;
        if (!enabled) {
            return;
        }
        if (n == -1) {
            return;
        }
        if (currentPlayer != null) {
            return;
        }
        Player player = null;
        InputHandler.stop();
        n3 = InputHandler.getLowWord(n);
        player = InputHandler.createPlayer(InputHandler.getHighWord(n), n3);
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

    public static boolean playEffect(int n) {
        int n2;
        Integer n3 = new Integer(n);
        n = n3;
        n2 = InputHandler.getLowWord(n);
        GameCore.handleEvent(InputHandler.getHighWord(n), n2);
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
            currentPlayer = null;
        }
    }

    public final void playerUpdate(Player player, String string, Object object) {
        if (PlayerListener.END_OF_MEDIA.equals(string)) {
            synchronized (InputHandler.class) {
                if (player == currentPlayer) {
                    InputHandler.stop();
                }
            }
        }
    }
}
