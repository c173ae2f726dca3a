/*
 * Runs one of several numbered jobs on a new thread, sharing its inputs and progress through
 * static fields. startTask sets taskType, resets progress, fills the fields that task needs and
 * starts a Thread on the single shared instance; run then dispatches on taskType. Task 0 counts
 * demo runs and loads everything, and task 2 loads images. Tasks 4 to 6 compute a decision or
 * damage for taskArg and clear GameCore.worker when done. Any other id finishes at once by setting
 * progress to frameDelay.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;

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
                int runs = GameCore.incrementDemoRuns();
                // The limit applies only in demo mode with demoStartTime above zero: with a limit
                // of 3, the fourth counted run sets demoExpired.
                if (GameMIDletMono2.demoMode && runs > GameMIDletMono2.demoStartTime && GameMIDletMono2.demoStartTime > 0) {
                    GameMIDletMono2.demoExpired = true;
                }
                // The trial screen (108) shows the runs left of a limited demo.
                if (GameMIDletMono2.demoStartTime > 0) {
                    // With a limit of 3, run 5 gives -2 here.
                    GameMIDletMono2.trialPlaysLeft = GameMIDletMono2.demoStartTime - runs;
                }
                GameCore.loadAllAndReport();
                return;
            }
            case 2: {
                GameCore.loadImages();
                return;
            }
            case 4: {
                GameCore.lastMove = GameCore.decideAction((byte)taskArg);
                GameCore.worker = null;
                return;
            }
            case 5: {
                // Writes the calculateDamage result for taskArg into its field 19, then records in
                // phase2 whether that unit is dominant, as 1 or 0.
                GameCore.setUnitField((byte)taskArg, 19, GameCore.calculateDamage((byte)taskArg, (byte)taskArg, false));
                GameCore.phase2 = (GameCore.isDominant((byte)taskArg) ? (byte)1 : 0);
                GameCore.worker = null;
                return;
            }
            case 6: {
                GameCore.setUnitField((byte)taskArg, 19, GameCore.calculateDamage((byte)taskArg, (byte)taskArg, false));
                GameCore.pendingSave2 = ((GameCore.planUnitMove((byte)taskArg, GameCore.queue[0], GameCore.baseIndex) == 0) ? (byte)1 : 0);
                GameCore.worker = null;
                return;
            }
            default: {
                progress = frameDelay;
                return;
            }
        }
    }

    /**
     * frameDelay is the value progress must reach: 1000 for task 0, 90 for task 2, unchanged for
     * tasks 4 to 6. Before those three start, the thread is published in GameCore.worker. Field 17
     * of every slot below slotCount is then copied into itemCosts, and unit value 5 of each of the
     * 40 cells of kind 5 into boardCells.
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
                GameCore.worker = thread;
                BackgroundLoader.taskArg = argument;
                for( byte index = 0; index < GameCore.slotCount; index++ ) {
                    GameCore.itemCosts[ index ] = (short)GameCore.getUnitField( index, 17 );
                }
                GameCore.worker = thread;
                for( byte index = 0; index < 40; index++ ) {
                    if( GameCore.getCellKind( index ) == 5 ) {
                        GameCore.boardCells[ index ] = (byte)GameCore.getUnitValue( index, 5 );
                    }
                }
                thread.start();
                return;
            }
        }
        thread.start();
    }
}
