package unnamed;

import com.ixvovio.game.GameMIDletMono2;

/**
 * One shared Runnable reads the static task fields on every new thread. Starting another task
 * before one ends changes those fields under it.
 */
public final class BackgroundLoader implements Runnable {

    public static BackgroundLoader sharedInstance;
    // active task id; progress is set to frameDelay when a task is done
    public static int              taskType;
    public static int              progress;
    public static int              frameDelay;
    // argument for the selected loader task
    public static int              taskArg;
    
    static{
    	sharedInstance = new BackgroundLoader();
    }

    public final void run() {
        switch(taskType) {
            case 0: {
                // The demo expires only if a positive start time is set and play time has passed
                // it.
                if (GameMIDletMono2.demoMode && AppFlow.getPlayTime() > GameMIDletMono2.demoStartTime && GameMIDletMono2.demoStartTime > 0) {
                    GameMIDletMono2.demoExpired = true;
                }
                AppFlow.loadStartup();
                return;
            }
            case 2: {
                AppFlow.loadMenus();
                return;
            }
            case 4: {
                AppFlow.loadedPage = AppFlow.loadPage((byte)taskArg);
                AppFlow.loaderThread = null;
                return;
            }
            case 5: {
                AppFlow.setValue((byte)taskArg, 19, AppFlow.lookupValue((byte)taskArg, (byte)taskArg, false));
                AppFlow.valueFlag = (AppFlow.checkValue((byte)taskArg) ? (byte)1 : 0);
                AppFlow.loaderThread = null;
                return;
            }
            case 6: {
                AppFlow.setValue((byte)taskArg, 19, AppFlow.lookupValue((byte)taskArg, (byte)taskArg, false));
                AppFlow.valueMatched = ((AppFlow.setValue((byte)taskArg, AppFlow.valueKeys[0], AppFlow.referenceValue) == 0) ? (byte)1 : 0);
                AppFlow.loaderThread = null;
                return;
            }
            default: {
                // Unknown tasks finish at once.
                progress = frameDelay;
                return;
            }
        }
    }

    /**
     * Resets progress, and tasks 0 and 2 set the frameDelay it must reach. Tasks 4 to 6 first
     * snapshot attributes and values, then publish the thread in loaderThread, which the task
     * clears when done.
     */
    public static void startTask(int task, int argument) {
        taskType = task;
        progress = 0;
        Thread thread = new Thread( sharedInstance );
        switch(task) {
            case 0: {
                BackgroundLoader.frameDelay = 1000;
                break;
            }
            case 2: {
                BackgroundLoader.frameDelay = 90;
                break;
            }
            case 4:
            case 5:
            case 6: {
                AppFlow.loaderThread = thread;
                BackgroundLoader.taskArg = argument;
                for( byte index = 0; index < AppFlow.entryCount; index++ ) {
                    AppFlow.entryAttributes[ index ] = (short)AppFlow.getAttribute( index, 17 );
                }
                AppFlow.loaderThread = thread;
                for( byte index = 0; index < 40; index++ ) {
                    if( AppFlow.getType( index ) == 5 ) {
                        AppFlow.cachedValues[ index ] = (byte)AppFlow.getValue( index, 5 );
                    }
                }
                thread.start();
                return;
            }
        }
        thread.start();
    }
}
