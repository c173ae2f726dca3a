/*
 * Runs one background job on a new thread, chosen by the static mode that start sets just before
 * launching the shared instance. Modes 0 and 2 run a screen step or draw a frame. Modes 4, 5 and 6
 * do record work in GameCore and then clear GameCore.loaderThread, which marks the job as
 * finished.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;

public final class ResourceLoader
implements Runnable {
    public static ResourceLoader instance = new ResourceLoader();
    public static int mode;
    public static int progress;
    public static int delay;
    public static int param;

    public final void run() {
        switch (mode) {
            case 0: {
                // Demo expiry is flagged only when demo mode is on, a positive demo time is set
                // and the game time has passed it.
                if (GameMIDletMono2.demoMode && GameCore.getTime() > GameMIDletMono2.demoTime && GameMIDletMono2.demoTime > 0) {
                    GameMIDletMono2.demoExpired = true;
                }
                GameCore.runScreen();
                return;
            }
            case 2: {
                GameCore.drawFrame();
                return;
            }
            case 4: {
                GameCore.loadedValue = GameCore.readRecord((byte)param);
                GameCore.loaderThread = null;
                return;
            }
            case 5: {
                GameCore.writeBlock((byte)param, (byte)19, GameCore.readBlock((byte)param, (byte)param, false));
                GameCore.valid = GameCore.isValid((byte)param) ? (byte)1 : 0;
                GameCore.loaderThread = null;
                return;
            }
            case 6: {
                GameCore.writeBlock((byte)param, (byte)19, GameCore.readBlock((byte)param, (byte)param, false));
                GameCore.resultFlag = GameCore.verify((byte)param, GameCore.keys[0], GameCore.keyTable) == 0 ? (byte)1 : 0;
                GameCore.loaderThread = null;
                return;
            }
        }
        // Reached only for modes without a case above, since every case returns.
        progress = delay;
    }

    /**
     * The static fields are written before thread.start, so the job sees them.
     */
    public static void start(int n, int n2) {
        mode = n;
        progress = 0;
        Thread thread = new Thread(instance);
        switch (n) {
            case 0: {
                delay = 1000;
                break;
            }
            case 2: {
                delay = 90;
                break;
            }
            case 4:
            case 5:
            case 6: {
                // For the record jobs, the table refresh and type conversion below run on the
                // caller's thread before the worker starts.
                GameCore.loaderThread = thread;
                param = n2;
                byte n3 = 0;
                while (n3 < GameCore.tableSize) {
                    GameCore.table[n3] = (short)GameCore.lookup(n3, 17);
                    n3 = (byte)(n3 + 1);
                }
                GameCore.loaderThread = thread;
                for (byte i = 0; i < 40; i = (byte)(i + 1)) {
                    if (GameCore.getType(i) != 5) continue;
                    GameCore.types[i] = (byte)GameCore.convert(i, 5);
                }
                break;
            }
        }
        thread.start();
    }

}
