/*
 * Runs the match logic on its own thread: run() paces frames of about levelTimes[0] ms, reads keys
 * from the GameScreen, advances every queued event through updateEvent, repaints, and then applies
 * at most one pending state change. Play is a state machine. applyPendingState enters a state by
 * queuing events with triggerEvent, and each event's finishEvent picks the next pending state, so
 * control cycles through lane plays, throws, catches and kicks. Scratch arrays such as tmpArgs and
 * camParams, and the sprites' tileWidth step counters, carry data between these methods. reset()
 * prepares the tables and the first round before start(), and pause(), resume() and stop()
 * coordinate with the loop through wait and notifyAll on this object.
 */
package com.ixvovio.game;

import com.ixvovio.resource.ImageBank;
import com.ixvovio.sound.MidiPlayer;
import com.ixvovio.storage.RecordStoreUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameLoop implements Runnable {
   private ImageBank resources;
   private MidiPlayer soundPlayer;
   private GameScreen gameCanvas;
   private GameMIDlet midlet;
   /**
    * The worker thread. run() loops only while the executing thread is this one, so stop() ends
    * the loop by clearing it, and start() creates a thread only when it is null.
    */
   protected volatile Thread thread;
   /**
    * Set by pause() and stop(), and by endRound through pause(). It makes run() leave its frame
    * loop and wait on this object until resume() clears it and notifies.
    */
   private volatile boolean stopRequested;
   boolean running = true;
   boolean inRound = false;
   /**
    * Set by setMode and cleared by startAttack or on entering state 11. While it is true, event 2
    * moves the aim counter and marks open receivers, and the play keys or the AI may start an
    * attack.
    */
   boolean awaitingInput = false;
   /**
    * Set by key 1 during a kick, or by the AI when its choice is 0. Event 21 reads it when it
    * picks the title sprite's loopCount.
    */
   boolean rerollPending = false;
   boolean crowdCheered = false;
   /**
    * Decides the outcome when event 21 finishes: true leads to state 14 and false to state 13,
    * unless crowdCheered or an edge angle already makes it state 12.
    */
   boolean retreatChosen = false;
   /**
    * When true, the next setMode swaps versusMode and the stats rows. setMode itself sets it only
    * on entering mode 2, while state 5 and a throw to a closed receiver also set it.
    */
   boolean switchingMode = false;
   boolean flagA;
   boolean hasTarget;
   /**
    * False during the first timed period and true during the second. When timeLeft runs out, run()
    * starts a new match through beginIntro if it is true, otherwise the second period through
    * beginPlayPhase.
    */
   boolean inIntro = false;
   /**
    * True while the offense lines are shown. The player then sets lanes, steers the cursor and
    * attacks, while updateAi moves formations and makes the kick-mode choice; when false these
    * roles are reversed.
    */
   boolean versusMode;
   boolean powerUpReady;
   boolean buzzerShown = false;
   /**
    * Per stats row and lane, set when an open non-special throw went to that lane. setMode in mode
    * 1 turns all three being true into powerUpReady and clears them.
    */
   boolean[][] lanesUnlocked = new boolean[2][3];
   /**
    * Together with laneMaxHits, the window of aimPos values in which a lane counts as open,
    * exclusive at the low end and inclusive at the high end; computeTargets rebuilds both.
    */
   int[] laneMinHits = new int[3];
   int[] laneMaxHits = new int[3];
   int frameCount = 0;
   /**
    * Changed by reset (to 0), applyPendingState, beginPlayPhase (to 16) and beginIntro (to 17). A
    * value of 0 makes run() request state 1 on its next pass.
    */
   int state = -1;
   /**
    * A state requested during a frame, or -1 for none. applyPendingState acts on it at the end of
    * the frame, so the last request made within one frame wins.
    */
   int pendingState = -1;
   /**
    * 0 and 1 are the two lane modes, which use different parts of laneSpawns and spawnTable, and 2
    * is the kick mode; only setMode assigns it.
    */
   int mode = -1;
   /**
    * The stats and lanesUnlocked row for the side that versusMode currently describes.
    * otherModeIndex is the other row, and every assignment sets the two as a 0/1 pair.
    */
   int modeIndex;
   int otherModeIndex;
   int phaseCounter;
   int chosenLane;
   int choiceScore;
   int focusIndex;
   int targetIndex;
   int strikeIndex;
   int specialKind;
   int maxDistance;
   int strikeDistance;
   int timeout;
   int attackKind;
   int savedTarget;
   int formationIndex;
   int swingPhase;
   int swingAngle;
   int sideDirection;
   int swingStage;
   int swingTimer;
   int aimPos;
   int laneIndex;
   int tickCounter;
   int scoreA;
   int scoreB;
   /**
    * Two rows of six counters: goals (state 13), entries to state 11, state 14 results credited to
    * the other row, attacks started, open throws, and recordMiss counts credited to the other row.
    */
   int[][] stats;
   /**
    * Milliseconds the AI has left before it must attack; set by event 0 and counted down in
    * updateStrike.
    */
   int deadlineMs;
   /**
    * Countdown in milliseconds for the AI's dodge and follow-up attack in updateStrike.
    */
   int windowMs;
   /**
    * Milliseconds until updateAi makes its next formation or lane move. Any negative value,
    * including the -1 set by event 0, lets the next updateAi act at once, and setFormation and
    * setLaneTarget reload it only from a negative value.
    */
   int cooldownMs = -1;
   int aiTicks;
   /**
    * An adjustment in 1/1024 units applied to the difficulty tables; computeDifficulty sets it
    * from the clock and the goal difference.
    */
   int difficultyBias;
   boolean strikeArmed;
   boolean strikeDone;
   /**
    * Milliseconds since the last clock tick, at least 1, used by countdowns and movement during a
    * frame. After the frame's work it briefly holds the work time for the sleep calculation.
    */
   int frameDelta;
   long frameStart = 0;
   /**
    * One flag per event number 0 to 21. triggerEvent sets a flag and runs its setup, run() calls
    * updateEvent for each set flag every frame, and finishEvent clears it and runs its follow-up.
    */
   private boolean[] eventQueued = new boolean[22];
   /**
    * Two scratch points of x, y, depth and time: the lifted point and the resting point for the
    * ball and back sprite during a throw or a kick.
    */
   int[][] pathParams = new int[2][4];
   /**
    * Frame counter shared by events 1, 13, 14, 15 and 16; each of them resets it when triggered.
    */
   int eventStep;
   private boolean clockRunning = false;
   /**
    * Time of the last clock tick. tickTimer advances it while the clock runs, and markRunning and
    * resume reset it so that paused time is not counted.
    */
   long lastTickMs = 0;
   /**
    * Milliseconds gathered toward the next whole second of timeLeft.
    */
   private int accumMs;
   public int timeLeft;
   /**
    * Millisecond bases: index 0 is the frame budget, 1 the car's reaction delay, 2 the car's move
    * time, 5 and 6 the AI strike windows, and 7 the attack deadline. The difficulty tables scale
    * these in 1/1024 units.
    */
   public static int[] levelTimes = new int[]{100, 600, 600, 90, 10, 850, 850, 10000};

	   /**
	    * Receiver routes as points of x, y, depth and time, stored as offsets that reset() turns
	    * into screen coordinates. getLaneTable picks row lane + 3 * laneIndex and adds 9 outside
	    * mode 0, so mode 0 uses rows 0 to 8 and the other modes use rows 9 to 17.
	    */
	   private int[][][] laneSpawns = {
	   {{-90,45,52,2000},{-45,25,66,4000}},
	   {{0,40,50,2000},{-30,29,67,1500},{0,18,67,1500}},
	   {{90,45,52,2000},{45,25,66,4000}},
	   {{60,40,58,2000},{-60,25,63,3000},{-80,30,65,2000}},
	   {{0,55,52,2000},{-12,20,63,2000},{40,19,67,2000}},
	   {{90,45,52,2000},{0,20,66,3000},{-25,20,66,1000}},
	   {{-90,50,52,2000},{-50,40,64,2000},{-65,20,67,2000}},
	   {{0,55,50,2000},{-30,25,65,4000}},
	   {{90,50,52,2000},{50,40,64,2000},{65,20,67,2000}},
	   {{-90,45,53,2000},{-60,25,58,3000}},
	   {{0,40,53,2000},{30,35,56,1500},{0,30,58,1500}},
	   {{90,45,53,2000},{60,25,58,3000}},
	   {{-80,55,53,2000},{-78,50,54,1000},{60,50,54,5000},{80,30,58,2000}},
	   {{60,55,53,2000},{0,30,58,5000}},
	   {{75,55,53,2000},{-80,30,58,6000}},
	   {{-80,55,53,2000},{-60,40,56,2000},{-80,25,58,2000}},
	   {{0,50,53,2000},{40,30,58,4000}},
	   {{80,55,53,2000},{60,40,56,2000},{80,25,58,2000}}
	};

	   /**
	    * Fixed points in the same four-value form, also offset by reset(). Points 3 to 8 and 22 to
	    * 27 are defender starts and goals, 13 to 24 are receiver starts, 9 to 12 are kick targets
	    * for setTrackPosition, and 28 to 30 are the scorer's walk in event 13.
	    */
	   private int[][] spawnTable = {
	   	{-38,18,75,2000},{0,22,74,1800},{38,18,75,2000},
	   	{-35,10,75,0},{0,15,73,0},{35,10,75,0},{-45,20,67,3000},
	   	{0,25,66,3000},{45,20,67,3000},{-45,-10,59,0},{-31,-10,59,0},
	   	{-20,-10,59,0},{0,-10,59,0},{-150,80,50,0},{-120,80,50,0},{150,80,50,0},
	   	{-150,80,50,0},{120,80,50,0},{150,80,50,0},{-90,60,50,0},{0,60,50,0},{90,60,50,0},
	   	{-40,25,58,0},{0,30,58,0},{40,25,58,0},{-60,35,55,2000},{0,40,54,2000},
	   	{60,35,55,2000},{-60,40,60,0},{-10,35,60,1000},{20,32,60,1000}
	   };
	   /**
	    * Receiver speeds in 1/1024 units, indexed by laneIndex, formationIndex and receiver.
	    * computeTargets turns the chosen row into how short each receiver's open window is.
	    */
	   private final short[][][] speedTable = {
	   	{{768,870,819},{481,430,512},{204,102,256}},
	   	{{460,409,512},{768,665,768},{512,409,460}},
	   	{{215,143,235},{481,430,481},{768,665,768}}
	   };
   /**
    * Per-difficulty tables indexed by midlet.difficulty; speedBias is added to the speedTable
    * values.
    */
   static final short[] speedBias = {-102, 0, -102};
   /**
    * Chances out of 1024 that the AI kicker picks an on-target angle (crisisChance) and a middle
    * swing phase (dangerChance), each raised by difficultyBias.
    */
   static final short[] crisisChance = {665, 819, 921};
   static final short[] dangerChance = {614, 870, 921};
   /**
    * Multipliers in 1/1024 units, reduced by difficultyBias, for the car's reaction delay
    * (shotDelays) and its move time (pauseDelays) in event 20.
    */
   static final short[] shotDelays = {1536, 1331, 716};
   static final short[] pauseDelays = {2048, 1740, 1228};
   /**
    * Multipliers in 1/1024 units for updateStrike's dodge window (strikeTimes, with levelTimes[5])
    * and its follow-up wait (lateTimes, with levelTimes[6]). gateTimes, raised by difficultyBias,
    * sets the deadline in event 0.
    */
   static final short[] strikeTimes = {1536, 1024, 512};
   static final short[] lateTimes = {1556, 1249, 1024};
   static final short[] gateTimes = {768, 1024, 1536};
   /**
    * Percent chance, rolled on every second AI tick, that the AI picks a random lane or formation
    * instead of its usual one.
    */
   static final short[] idleChance = {20, 15, 10};
   /**
    * Milliseconds between AI moves, loaded into cooldownMs.
    */
   static final short[] aimRange = {8000, 6500, 4500};
   /**
    * Scratch points of x, y, depth and time passed to setTarget. camParams holds the ball's flight
    * goal across frames of events 3, 10, 12 and 21, while tmpParams and tmpArgs are refilled
    * before each use.
    */
   int[] camParams = new int[4];
   int[] tmpParams = new int[4];
   int[] tmpArgs = new int[4];

   public GameLoop( GameMIDlet midlet, ImageBank resources, MidiPlayer soundPlayer, GameScreen gameCanvas )
   {
      // Only stores the collaborators and links the screen back to this loop; no thread starts and
      // no table is offset here.
      this.midlet = midlet;
      this.resources = resources;
      this.soundPlayer = soundPlayer;
      this.gameCanvas = gameCanvas;
      gameCanvas.gameLoop = this;
   }

   void reset()
   {
      gameCanvas.initLayout();

      // Adds the screen centre and base line to every lane point in place, so each later read sees
      // screen coordinates; running this again would add them a second time.
      for (int i = 0; i < this.laneSpawns.length; ++i) {
         int[][] lane = this.laneSpawns[i];

         for (int j = 0; j < lane.length; ++j) {
            lane[j][0] += this.gameCanvas.centerX;
            lane[j][1] += this.gameCanvas.baseY;
         }
      }

      for (int i = 0; i < this.spawnTable.length; ++i) {
         this.spawnTable[i][0] += this.gameCanvas.centerX;
         this.spawnTable[i][1] += this.gameCanvas.baseY;
      }

      // State 0 makes run() request state 1 on its first pass. initLevel sets the difficulty
      // values, the scores and the first round.
      this.state = 0;
      this.initLevel();
      this.gameCanvas.setScrolling(true);
      this.gameCanvas.loaded = true;
   }

   public void start() {
      // Does nothing if a worker already exists. stopRequested is cleared first so that the new
      // thread enters its frame loop.
      if (thread == null) {
         stopRequested = false;
         thread = new Thread(this);
         thread.start();
      }
   }

   public void stop() {
      Thread worker = thread;
      stopRequested = true;
      thread = null;
      if (worker != null) {
         // The thread field is cleared before notifying, so a woken loop fails its thread check
         // and exits. The worker can take the lock only after stop() is inside wait(), and its
         // final notifyAll lets stop() return.
         synchronized (this) {
            notifyAll();
            try {
               wait();
            } catch (InterruptedException e) {
               // Ignore interruption while waiting for shutdown acknowledgment.
            }
         }
      }
   }

   public boolean isPlaying() {
      // True only while the loop is paused or stopping and state is not 0.
      return stopRequested && this.state != 0;
   }

   public void pause() {
      synchronized (this) {
         // The worker sees this at the top of its frame loop, finishes the current frame and then
         // waits in run().
         stopRequested = true;
      }
   }

   public void resume() {
      synchronized (this) {
         // Both timestamps are reset so that the paused time is neither counted against timeLeft
         // nor taken as one large frameDelta; stale key flags are dropped.
         lastTickMs = frameStart = System.currentTimeMillis();
         gameCanvas.keyFlags = 0;
         gameCanvas.repaintNeeded = true;
         // Notifies only when paused, which wakes the wait in run().
         if (stopRequested) {
            stopRequested = false;
            notifyAll();
         }
      }

   }

   public final void run() {
      // The frame budget is levelTimes[0], 100 ms; each frame sleeps for whatever remains of it.
      int frameBudget = levelTimes[0];

      try {
         while(Thread.currentThread() == thread) {
            boolean resumed = false;
            synchronized(this) {
               // Paused: the clock stops, the MIDlet is told, and the thread blocks until resume()
               // or stop() notifies.
               if (stopRequested)
                  {
                  clearRunning();
                  gameCanvas.clearMessage();
                  midlet.onGameEvent();

                  try {
                     wait();
                  } catch (InterruptedException e) {
                  }

                  // Still stopped after waking, as after stop(): continue re-checks the thread, so
                  // a stopped loop exits.
                  if (stopRequested) {
                     continue;
                  }
                  resumed = true;
               }
            }

            // After a resume, states 16 and 17, set by beginPlayPhase and beginIntro, build the
            // next period or a new match and go straight to state 1. Other states restart the
            // clock, except state 1, whose clock starts when event 1 finishes.
            if (resumed)
               {
               gameCanvas.repaintNeeded = true;
               if (state == 16)
                  {
                  startRound();
                  setPendingState(1);
                  applyPendingState();
               } else if (state == 17) {
                  initLevel();
                  setPendingState(1);
                  applyPendingState();
               } else if (state != 1) {
                  markRunning();
               }
            }

            // First pass after reset(): the intro state is requested.
            if (state == 0)
               {
               setPendingState(1);
            }

            while(!stopRequested)
               {
               // frameDelta is the time since the last clock tick; tickTimer then moves lastTickMs
               // forward while the clock runs.
               frameStart = System.currentTimeMillis();
               frameDelta = (int)(frameStart - lastTickMs);
               if (frameDelta <= 0) {
                  frameDelta = 1;
               }

               tickTimer(frameStart);
               // When the period clock reaches zero outside states 9 to 14, the period ends. Both
               // branches call endRound, whose pause() ends this inner loop, so continue goes
               // straight back to the wait above.
               if (timeLeft < 1 && state != 9 && state != 10 && state != 11 && state != 12 && state != 13 && state != 14) {
                  if (inIntro) {
                     beginIntro(false);
                  } else {
                     beginPlayPhase();
                  }
                  continue;
               }

               long input = gameCanvas.takeKeyFlags();
               if (input != 0L) {
                  handleInput(input);
               }

               int eventIndex;
               // Active events run in ascending number, so an event that a lower-numbered one
               // triggers this frame is updated in the same pass.
               for(eventIndex = 0; eventIndex < 22; ++eventIndex) {
                  if (eventQueued[eventIndex]) {
                     updateEvent(eventIndex);
                  }
               }

               gameCanvas.updateAll();
               ((Canvas)gameCanvas).repaint();
               ((Canvas)gameCanvas).serviceRepaints();
               // State changes requested during this frame take effect only here, after drawing.
               applyPendingState();
               frameDelta = (int)(System.currentTimeMillis() - frameStart);
               ++frameCount;
               // eventIndex is reused as the sleep time. With 30 ms of work the loop waits 70 ms,
               // and a frame over budget does not sleep; stop() can cut the wait short through
               // notifyAll.
               eventIndex = frameBudget - frameDelta;
               if (eventIndex > 0) {
                  try {
                     synchronized(this) {
                        wait((long)eventIndex);
                     }
                  } catch (Exception e) {
                     // Ignore interruptions while waiting between animation frames.
                  }
               }
            }
         }

         // Reached once this thread is no longer the worker. Clearing the sprites and notifying
         // lets a waiting stop() return.
         thread = null;
         gameCanvas.clearSprites();
         synchronized(this) {
            notifyAll();
         }
      } catch (Exception e) {
         // Any error ends the game loop silently.
      }
   }

   private void setPendingState(int pending) {
      pendingState = pending;
   }

   private void applyPendingState() {
      if (pendingState == -1) {
         return;
      }

      gameCanvas.repaintNeeded = false;
      // The request is consumed before acting, so any request made while entering the state is
      // kept for the next frame.
      int next = pendingState;
      pendingState = -1;
      // Entering the same state again runs no entry actions, but loaded is still set.
      if (state != next) {
         switch(next) {
            case 0:
            default:
               break;
            case 1:
               triggerEvent(1);
               break;
            // States 2 and 3 start a lane play in mode 0 or 1. The actors are placed and the aim
            // windows drawn, and events 0 (AI clock), 2 (aim windows), 19 (defender pursuit) and,
            // in versusMode, 20 (car tracking) are queued.
            case 2:
            case 3:
               setMode(next - 2, false);
               updateActors();
               computeTargets();
               triggerEvent(0);
               triggerEvent(2);
               triggerEvent(19);
               if (versusMode) {
                  triggerEvent(20);
               }

               gameCanvas.bonusSprite.setVisible(false);
               break;
            // State 4 enters kick mode and starts the swing meter, event 11.
            case 4:
               setMode(2, false);
               updateActors();
               gameCanvas.bonusSprite.setVisible(false);
               triggerEvent(0);
               triggerEvent(11);
               break;
            // State 5 is a blocked throw: the miss is credited to the other row, "Blocked!" runs
            // through event 16, and switchingMode makes the next setMode swap sides.
            case 5:
               recordMiss();
               triggerEvent(16);
               finishEvent(0);
               switchingMode = true;
               break;
            // State 6 is a throw to a closed receiver. attackKind, which startAttack sets to 6 +
            // randomInt(3), is also the event number of the defender's reaction.
            case 6:
               recordMiss();
               triggerEvent(attackKind);
               break;
            // State 7 plays the throw (event 3), whose end chooses state 6 or state 8 +
            // specialKind.
            case 7:
               triggerEvent(3);
               break;
            // State 8 is a completed pass: event 5 sends every receiver and defender to its
            // route's end, and event 4 watches for the catch.
            case 8:
               triggerEvent(5);
               triggerEvent(4);
               break;
            case 9:
               triggerEvent(9);
               break;
            case 10:
               triggerEvent(10);
               break;
            // State 11 is the kick flight. With a nonzero specialKind it comes straight from a
            // special move in mode 1, so kick mode is entered here and the swing values are set
            // rather than read from the meter: phase 23 and angle 4 or 24.
            case 11:
               if (specialKind != 0) {
                  setMode(2, false);
                  updateActors();
                  triggerEvent(0);
                  swingPhase = 23;
                  swingAngle = RecordStoreUtil.randomInt(2) == 0 ? 4 : 24;
               }

               awaitingInput = false;
               ++stats[modeIndex][1];
               triggerEvent(12);
               break;
            case 12:
               triggerEvent(15);
               break;
            case 13:
               // State 13 adds the goal to scoreA in versusMode, otherwise to scoreB, and plays
               // the celebration event 13.
               if (versusMode) {
                  ++scoreA;
               } else {
                  ++scoreB;
               }

               ++stats[modeIndex][0];
               showRandomMessage(GameStrings.goalMessages);
               triggerEvent(13);
               soundPlayer.playSong(4, 0);
               break;
            case 14:
               // State 14 credits the other row and shows a save message through event 14.
               ++stats[otherModeIndex][2];
               triggerEvent(14);
         }

         state = next;
      }

      gameCanvas.loaded = true;
   }

   private void handleInput( long keys ) {
      // Any key during the intro sets buzzerShown, which ends event 1 on its next update.
      if (state == 1) {
         this.buzzerShown = true;
      }

      if (inRound) {
         int direction = 0;
         // Direction keys: bit 2 or 32768 means -1, otherwise bit 4 or 131072 means 1; when both
         // groups are held, -1 wins.
         if ((keys & 2L) == 0L && (keys & 32768L) == 0L) {
            if ((keys & 4L) != 0L || (keys & 131072L) != 0L) {
               direction = 1;
            }
         } else {
            direction = -1;
         }
         // In kick mode any input, even with no direction, fixes the choice through setChoice, and
         // bit 1 also sets rerollPending. Outside kick mode a direction moves the cursor in
         // versusMode and the car otherwise.
         if (mode == 2) {
            if ((keys & 1L) != 0L) {
               rerollPending = true;
            }

            setChoice(direction);
         } else if (direction != 0) {
            if (versusMode) {
               steerActor(direction);
            } else {
               launchActor(direction, levelTimes[2]);
            }
         }
      }

      // Bits 4096, 8192 and 16384 name lanes 0 to 2, and bit 16 counts as lane 0 only in
      // versusMode kick mode. The player can attack only in versusMode with awaitingInput.
      int play = -1;
      if ((keys & 4096L) != 0L) {
         play = 0;
      } else if ((keys & 8192L) != 0L) {
         play = 1;
      } else if ((keys & 16384L) != 0L) {
         play = 2;
      } else if ((keys & 16L) != 0L && versusMode && mode == 2) {
         play = 0;
      }

      if (play >= 0 && versusMode && awaitingInput) {
         startAttack(play);
      }

      // Formation keys 262144, 524288 and 1048576 pick 0 to 2. In versusMode they set the lane
      // through setLaneTarget, otherwise the formation, and the message shows only when the value
      // changed.
      int formation = -1;
      if ((keys & 262144L) != 0L) {
         formation = 0;
      } else if ((keys & 524288L) != 0L) {
         formation = 1;
      } else if ((keys & 1048576L) != 0L) {
         formation = 2;
      }
      if (formation >= 0 && inRound) {
         boolean called = false;
         if (versusMode) {
            called = setLaneTarget(formation, true);
         }
         else if (formationIndex != formation) {
            called = setFormation(formation, true);
         }

         if (called) {
            gameCanvas.showMessage(GameStrings.formationNames[formation] + " Formation called!");
         }
      }

   }

   private boolean setLaneTarget( int lane, boolean animate )
   {
      boolean changed = false;
      // Only a negative cooldownMs is reloaded from aimRange, so whichever side calls first after
      // event 0, or after the countdown expires, starts the next AI wait.
      if (cooldownMs < 0) {
         cooldownMs = aimRange[midlet.difficulty];
      }

      // computeTargets draws new random windows for the new lane and resets aimPos to 0.
      if (laneIndex != lane) {
         laneIndex = lane;
         changed = true;
         computeTargets();
         if (animate) {
            // Ends event 18 and restarts every receiver on its route for the new lane: pathMode 0
            // for a receiver with flag 4 and alphaValue at or below 0, otherwise 1.
            finishEvent(18);
            int laneOffset = mode == 0 ? 0 : 9;

            for (int i = 0; i < 3; ++i) {
               Sprite receiver = gameCanvas.digitSprites[i];
               int pathMode;
               if ((receiver.flags & 4) != 0 && receiver.alphaValue <= 0) {
                  pathMode = 0;
               } else {
                  pathMode = 1;
               }

               gameCanvas.startPath(receiver, this.getLaneTable(receiver.tileHeight), pathMode);
            }

            return changed;
         }
      }

      return changed;
   }

   /**
    * Like setLaneTarget, computeTargets() runs after formationIndex changes, so the hit windows
    * come from the new formation.
    */
   private boolean setFormation( int formation, boolean animate )
   {
      boolean changed = false;
      // Shares cooldownMs with setLaneTarget and reloads it only from a negative value.
      if (cooldownMs < 0) {
         cooldownMs = aimRange[midlet.difficulty];
      }

      if (formationIndex != formation) {
         formationIndex = formation;
         computeTargets();
         changed = true;
      }

      return changed;
   }

   private void initLevel()
   {
      // Difficulty 0, 1 and 2 give maxDistance 1500, 1000 and 800, the base flight value of a
      // kick, and timeout 30, 40 and 60, the base percent for the AI's retreatChosen roll in
      // updateAi. Any other difficulty keeps the old values.
      switch(midlet.difficulty) {
         default:
            break;
         case 0:
            maxDistance = 1500;
            timeout = 30;
            break;
         case 1:
            maxDistance = 1000;
            timeout = 40;
            break;
         case 2:
            maxDistance = 800;
            timeout = 60;
      }

      // A match starts in the first period with versusMode on, stats row 0 for that side, zero
      // scores and new counters.
      inIntro = false;
      versusMode = true;
      difficultyBias = 0;
      modeIndex = 0;
      otherModeIndex = 1;
      scoreA = 0;
      scoreB = 0;
      stats = new int[2][6];

      for (int i = 0; i < 2; ++i) {
         for (int j = 0; j < 6; ++j) {
            stats[i][j] = 0;
         }
      }

      startRound();
   }

   private void clearEvents()
   {
      // Drops every queued event without running finishEvent, so none of their follow-up states
      // are requested.
      for (int i = 0; i < 22; ++i) {
         eventQueued[i] = false;
      }

      gameCanvas.clearMessage();
      gameCanvas.resetCursor();
   }

   private void startRound()
   {
      gameCanvas.showLines("Loading...", 100);
      // Picks a random lane and formation and clears lanesUnlocked for both rows. The period clock
      // is set to 240 seconds but runs only after startTimer or markRunning.
      laneIndex = RecordStoreUtil.randomInt(3);
      tickCounter = 0;
      formationIndex = RecordStoreUtil.randomInt(3);

      for (int i = 0; i < 3; ++i) {
         lanesUnlocked[0][i] = lanesUnlocked[1][i] = false;
      }

      powerUpReady = false;
      timeLeft = 240;
      setMode(0, true);
      gameCanvas.loadAnimFrames(0);
      gameCanvas.clearMessage();
   }

   private void beginPlayPhase()
   {
      // Second period: the sides change rows, and state 16 makes run() call startRound again on
      // resume. endRound pauses the loop, so the change waits for resume().
      inIntro = true;
      versusMode = false;
      modeIndex = 1;
      otherModeIndex = 0;
      state = 16;
      startRound();
      endRound(false);
   }

   public void beginIntro( boolean flag )
   {
      // State 17 makes the next resume start a new match through initLevel. The flag is passed to
      // endRound, which does not read it.
      state = 17;
      setMode(0, true);
      endRound(flag);
   }

   private void endRound( boolean flag ) {
      // Pauses the loop, stops the clock, ends the AI event and resets scrolling and the cursor,
      // then updates the screen once in that condition.
      pause();
      clearRunning();
      finishEvent(0);
      gameCanvas.clearMessage();
      gameCanvas.setScrolling(true);
      gameCanvas.resetCursor();
      gameCanvas.updateAll();
   }

   private void updateActors()
   {
      int count = gameCanvas.sprites.length;

      for (int i = 0; i < count; ++i) {
         Sprite actor = gameCanvas.sprites[i];
         if (actor != null) {
            boolean alternate = false;
            int forceLayout = 0;
            int base;
            // In kick mode animSpeed picks the handling: 0 and 2 are hidden, 1 is placed under the
            // centre at depth 60, and 8 only takes the alternate label; other values are left
            // alone.
            if (mode == 2) {
               switch(actor.animSpeed) {
                  default:
                     continue;
                  case 0:
                     actor.setVisible(false);
                     actor.flags = 0;
                     break;
                  case 1:
                     actor.flags = 32;
                     actor.loopCount = 0;
                     actor.resetPosition(gameCanvas.centerX,     gameCanvas.baseY + 15);
                     actor.zOrder = 60;
                     actor.setImage(null, 0, 0);
                     forceLayout = 1;
                     actor.setVisible(true);
                     break;
                  case 2:
                     actor.setVisible(false);
                     break;
                  case 8:
                     alternate = true;
               }
            } else {
               switch(actor.animSpeed) {
                  case 0:
                     actor.loopCount = 0;
                     // tileHeight 3 to 5 walk from one spawnTable point to another, with bases 3
                     // and 6 in mode 0 and 22 and 25 otherwise. For tileHeight 4 in mode 0 these
                     // are points 4 and 7.
                     if (actor.tileHeight > 2) {
                        base = mode == 0 ? 3 : 22;
                        actor.setPositions(this.spawnTable[base + actor.tileHeight - 3]);
                        actor.flags = 256;
                        actor.loopCount = 0;
                        actor.layerIndex = 4;
                        actor.setVisible(true);
                        base = mode == 0 ? 6 : 25;
                        int[] target = this.spawnTable[base + actor.tileHeight - 3];
                        gameCanvas.setTarget(actor, target);
                     } else {
                        // tileHeight 0 to 2 start at one of two random points, base 13 in mode 0
                        // or 19 otherwise plus 0 or 3, and then follow their lane route from
                        // getLaneTable.
                        alternate = true;
                        base = mode == 0 ? 13 : 19;
                        actor.setPositions(this.spawnTable[base + actor.tileHeight + (RecordStoreUtil.randomInt(2) == 0 ? 0 : 3)]);
                        actor.flags = 256;
                        actor.layerIndex = 5;
                        actor.setVisible(true);
                        gameCanvas.startPath(actor, this.getLaneTable(actor.tileHeight), 0);
                     }

                     actor.setFrame(RecordStoreUtil.randomInt(3));
                     actor.pivotIndex = RecordStoreUtil.randomInt(2);
                     break;
                  case 1:
                     actor.setVisible(false);
                     break;
                  case 2:
                     actor.resetPosition(gameCanvas.centerX,     gameCanvas.bottomEdge);
                     actor.zOrder = 5;
                     actor.flags = 0;
                     actor.setImage(null, 0, 0);
                     forceLayout = 1;
                     actor.setVisible(true);
                     break;
                  case 8:
                     alternate = true;
                     actor.setImage(null, 0, 0);
                     forceLayout = 1;
                     break;
                  case 12:
                     // animSpeed 12 only snaps to the bottom edge and skips the labelling below.
                     actor.y = gameCanvas.bottomEdge;
                     continue;
                  default:
                     continue;
               }
            }

            // A hidden sprite gets a new label and frame only when forceLayout is set. animSpeed 1
            // is lifted by its frame height so its bottom rests on the y just placed.
            if (actor.isVisible() || forceLayout != 0) {
               actor.labelText = gameCanvas.pickVariant(alternate);
               gameCanvas.chooseFrame(actor);
               if (actor.animSpeed == 1) {
                  actor.y -= actor.getFrameHeight();
               }
            }
         }
      }

   }

   private void computeTargets()
   {
      short[] speeds = this.speedTable[this.laneIndex][this.formationIndex];
      short bias = speedBias[midlet.difficulty];

      for (int i = 0; i < 3; ++i) {
         // Speed plus the difficulty bias, turned from 1/1024 units into a percent, gives how long
         // a receiver stays closed. For example, 768 with bias 0 gives 76800 >> 10 = 75, so the
         // low bound comes from randomInt(75) and the window covers the next 25 aimPos steps; bias
         // -102 gives 65 and 35.
         int percent = (speeds[i] + bias) * 100 >> 10;
         if (percent < 0) {
            percent = 0;
         }

         int rest = 100 - percent;
         // A percent of 0 gives the window 0 to 100, open for every aimPos from 1 to 100.
         this.laneMaxHits[i] = this.laneMinHits[i] = percent == 0 ? 0 : RecordStoreUtil.randomInt(percent);
         this.laneMaxHits[i] += rest;
      }

      this.aimPos = 0;
   }

   void triggerEvent( int event )
   {
      // A queued event is not restarted, so its setup runs only once until finishEvent clears it;
      // callers that also advance a step counter rely on this.
      if (!this.eventQueued[event]) {
         this.eventQueued[event] = true;
         switch(event) {
            case 0:
               this.cooldownMs = -1;
               // The deadline is levelTimes[7] * (gateTimes + bias) >> 10 plus this frame's delta:
               // 10000 ms at difficulty 1 with no bias, 7500 at difficulty 0 and 15000 at
               // difficulty 2.
               this.deadlineMs = (levelTimes[7] * (gateTimes[midlet.difficulty] + difficultyBias) >> 10) + this.frameDelta;
               this.strikeDone = false;
               this.strikeArmed = false;
               this.aiTicks = 0;
               break;
            case 1:
               // Intro: the scroll count restarts, the screen is selected, and one of four offense
               // or defense lines is shown.
               this.eventStep = 0;
               this.gameCanvas.setSelected(true);
               int pick = RecordStoreUtil.randomInt(4);
               this.gameCanvas.showLines(this.versusMode ? GameStrings.offenseMessages[pick] : GameStrings.defenseMessages[pick], 20);
               break;
            case 2:
               this.computeTargets();
               break;
            case 3:
               // Throw setup: the ball and back sprite step counters restart and event 2 stops
               // marking aim windows.
               Sprite back = this.gameCanvas.backSprite;
               this.gameCanvas.bonusSprite.tileWidth = 0;
               back.tileWidth = 0;
               this.finishEvent(2);
               break;
            case 4:
               this.gameCanvas.bonusSprite.tileWidth = 0;
               break;
            case 5:
               // Run-out: pursuit stops, and each receiver heads for its route's last point, the
               // thrown-to receiver 20 px toward the centre. Each paired defender aims 5 px
               // further from the centre and 4 px further down.
               this.finishEvent(19);
               this.eventStep = 0;
               int laneOffset = this.mode == 0 ? 0 : 0;

               for (int i = 0; i < 3; ++i) {
                  int[][] lane = this.getLaneTable(i);
                  int[] end = lane[lane.length - 1];
                  Sprite receiver = this.gameCanvas.digitSprites[i];
                  boolean leftSide = end[0] < this.gameCanvas.centerX;
                  if ((receiver.flags & 4) != 0) {
                     this.tmpArgs[0] = end[0];
                  } else {
                     this.tmpArgs[0] = receiver.x;
                  }

                  if (i == this.focusIndex) {
                     this.tmpArgs[0] += leftSide ? 20 : -20;
                  }

                  if (this.mode == 0) {
                     this.tmpArgs[1] = end[1] - 5;
                     this.tmpArgs[2] = 76;
                  } else {
                     this.tmpArgs[1] = end[1] - 10;
                     this.tmpArgs[2] = 60;
                  }

                  int dx = end[0] - receiver.x;
                  int dy = end[1] - receiver.y;
                  int dist = this.gameCanvas.approxMagnitude(dx, dy, 0);
                  // Receivers take at least 2000 ms, 40 ms per unit of distance, while defenders
                  // take at most 2000 ms, so a defender's move is never longer than its
                  // receiver's.
                  this.tmpArgs[3] = Math.max(2000, dist * 40);
                  receiver.flags = 256;
                  this.gameCanvas.setTarget(receiver, this.tmpArgs);
                  Sprite defender = this.gameCanvas.digitSprites[i + 3];
                  this.tmpArgs[0] -= leftSide ? 5 : -5;
                  this.tmpArgs[1] += 4;
                  int defenderDx = this.tmpArgs[0] - defender.x;
                  int defenderDy = this.tmpArgs[1] - defender.y;
                  int defenderDist = this.gameCanvas.approxMagnitude(defenderDx, defenderDy, 0);
                  this.tmpArgs[3] = Math.min(2000, defenderDist * 40);
                  defender.flags = 256;
                  this.gameCanvas.setTarget(defender, this.tmpArgs);
               }
               break;
            case 6:
            case 7:
            case 8:
               // Reactions 6 to 8 act on the defender paired with the thrown-to receiver (index +
               // 3). Reaction 8 also makes that defender the catch target for event 4, and the
               // camera follow of event 17 is stopped.
               int defenderIndex = this.focusIndex + 3;
               Sprite defender = this.gameCanvas.digitSprites[defenderIndex];
               defender.flags &= -196609;
               defender.tileWidth = 0;
               if (event == 8) {
                  this.targetIndex = defenderIndex;
                  this.triggerEvent(4);
               }

               this.finishEvent(17);
               break;
            case 9:
            case 10:
               // Special moves stop the camera follow and restart the receiver's step counter.
               this.finishEvent(17);
               this.gameCanvas.digitSprites[this.focusIndex].tileWidth = 0;
               break;
            case 11:
               // The swing meter starts at angle 0, stage 0 and phase 0.
               this.swingTimer = 0;
               this.swingStage = 0;
               this.swingAngle = 0;
               this.swingPhase = 0;
               break;
            case 12:
               // Kick flight setup: the title, ball and back step counters restart, and the ball
               // stays hidden until step 0 of event 12 shows it.
               Sprite backSprite = this.gameCanvas.backSprite;
               Sprite ball = this.gameCanvas.bonusSprite;
               this.gameCanvas.titleSprite.tileWidth = 0;
               ball.tileWidth = 0;
               backSprite.tileWidth = 0;
               this.gameCanvas.bonusSprite.flags = 0;
               this.gameCanvas.bonusSprite.setVisible(false);
               break;
            case 13:
            case 14:
            case 15:
            case 16:
               this.eventStep = 0;
               break;
            case 17:
               // Camera follow: the target's depth is kept in savedTarget, and the cursor's depth
               // and step counter are reset.
               Sprite target = this.gameCanvas.digitSprites[this.targetIndex];
               Sprite cursor = this.gameCanvas.cursorSprite;
               this.savedTarget = target.zOrder;
               cursor.zOrder = 0;
               cursor.tileWidth = 0;
               break;
            case 18:
            default:
               break;
            case 20:
               // Clears the cursor flags 0x3C00, that is 1024, 2048, 4096 and 8192.
               this.gameCanvas.cursorSprite.flags &= -15361;
               break;
            case 21:
               this.gameCanvas.titleSprite.tileWidth = 0;
               break;
         }

      }
   }

   // Runs one frame of an active event.
   private void updateEvent( int event )
   {
      switch (event) {
         case 0:
            this.updateAi();
            break;
         case 1:
            // Ends once buzzerShown is set. Otherwise counting starts only while scrollBy(4)
            // reports true, and the event ends on the 16th such frame.
            if (!this.buzzerShown && (!this.gameCanvas.scrollBy(4) || this.eventStep++ <= 14)) {
               break;
            }

            this.finishEvent(event);
            break;
         case 2:
            if (this.awaitingInput) {
               // Each frame aimPos advances one step; past 100, computeTargets draws new windows
               // and restarts it at 0.
               if (++this.aimPos > 100) {
                  this.computeTargets();
               }

               this.strikeIndex = -1;
               int widest = 0;
               for (int i = 0; i < 3; ++i) {
                  Sprite receiver = this.gameCanvas.digitSprites[i];
                  // Flag 0x200 marks an open receiver and 0x80 is added in versusMode; 0x400 is
                  // set below on the power-up pick. startAttack reads 0x200 and 0x400.
                  receiver.flags &= ~0x680;
                  if (this.isInWindow(receiver.tileHeight)) {
                     receiver.flags |= 0x200;
                     if (this.versusMode) {
                        receiver.flags |= 0x80;
                     }
                  }

                  // With a power-up in mode 1, the receiver with the widest window becomes
                  // strikeIndex, which updateStrike prefers. Ties keep the lower index, and if
                  // every span is 0 it stays -1.
                  if (this.powerUpReady && this.mode == 1) {
                     int span = this.laneMaxHits[i] - this.laneMinHits[i];
                     if (span > widest) {
                        widest = span;
                        this.strikeIndex = i;
                     }
                  }
               }

               if (this.strikeIndex != -1) {
                  Sprite receiver = this.gameCanvas.digitSprites[this.strikeIndex];
                  if ((receiver.flags & 0x200) != 0) {
                     receiver.flags |= 0x400;
                  }
               }
            }
            break;
         case 3:
            {
               Sprite ball = this.gameCanvas.bonusSprite;
               Sprite back = this.gameCanvas.backSprite;
               // ball.tileWidth and back.tileWidth are step counters. This switch acts at steps 0,
               // 1 and 3 and leaves steps 2 and 4 for code that increments tileWidth elsewhere,
               // such as onActorHit or advanceActor.
               switch (ball.tileWidth) {
                  case 0:
                     {
                        // startX is the screen centre minus the cursor's x. camParams is filled by
                        // interpolate(receiver, 750) and given a 700 ms time.
                        int startX = this.gameCanvas.centerX - this.gameCanvas.cursorSprite.x;
                        int startY = this.gameCanvas.bottomEdge;
                        this.pathParams[0][0] = startX;
                        this.pathParams[0][1] = startY - back.getFrameHeight();
                        this.pathParams[0][2] = 0;
                        this.pathParams[0][3] = 300;
                        this.pathParams[1][0] = startX;
                        this.pathParams[1][1] = startY;
                        this.pathParams[1][2] = 0;
                        this.pathParams[1][3] = 300;
                        Sprite receiver = this.gameCanvas.digitSprites[this.focusIndex];
                        this.gameCanvas.interpolate(receiver, 750, this.camParams);
                        this.camParams[3] = 700;
                        // Closed receiver: the paired defender aims 15 px to a random side of the
                        // catch point, and the ball follows that shift, except with attackKind 6,
                        // where the ball keeps the original point. Kind 7 adds 2 to the defender's
                        // y and takes 1 from its depth.
                        if (!this.hasTarget) {
                           Sprite defender = this.gameCanvas.digitSprites[this.focusIndex + 3];
                           int offset = RecordStoreUtil.randomInt(2) == 0 ? 15 : -15;
                           int shift;
                           switch (this.attackKind) {
                              case 6:
                                 shift = 0;
                                 break;
                              default:
                                 shift = offset;
                                 break;
                           }

                           this.tmpArgs[0] = this.camParams[0] + offset;
                           this.tmpArgs[1] = this.camParams[1];
                           this.tmpArgs[2] = this.camParams[2];
                           this.tmpArgs[3] = this.camParams[3];
                           if (this.attackKind == 7) {
                              this.tmpArgs[1] += 2;
                              this.tmpArgs[2]--;
                           }

                           defender.flags &= ~0x30000;
                           this.gameCanvas.setTarget(defender, this.tmpArgs);
                           this.camParams[0] += shift;
                        } else {
                           // Open receiver: special kind 1 takes 35 from the point's y, and kind 2
                           // moves it 13 px toward the centre and takes 43 from y. The ball gets
                           // flag 0x80000 and loopCount 200.
                           if (this.specialKind != 0) {
                              switch (this.specialKind) {
                                 case 1:
                                    this.camParams[1] -= 35;
                                    break;
                                 case 2:
                                    this.camParams[0] += this.camParams[0] < this.gameCanvas.centerX ? 13 : -13;
                                    this.camParams[1] -= 43;
                                    break;
                                 default:
                                    break;
                              }
                           }

                           this.camParams[2]++;
                           ball.flags |= 0x80000;
                           ball.loopCount = 200;
                        }

                        ball.setVisible(true);
                        ball.resetPosition(startX + 28, startY);
                        ball.zOrder = 2;
                        ball.tileWidth++;
                        back.resetPosition(startX, startY);
                        this.soundPlayer.playSong(0, 0);
                        this.gameCanvas.repaintNeeded = true;
                        break;
                     }
                  case 1:
                     this.gameCanvas.setTarget(ball, this.pathParams[0]);
                     ball.tileWidth++;
                     this.soundPlayer.vibrate2(300);
                     break;
                  case 3:
                     this.gameCanvas.setTargetImmediate(ball, this.camParams);
                     ball.tileWidth++;
                     break;
                  default:
                     break;
               }

               // The back sprite rises, waits at step 2 and returns at step 3. At step 4 it starts
               // the camera follow and hides the car, repeating the hide until its counter moves
               // on.
               switch (back.tileWidth) {
                  case 0:
                     back.setVisible(true);
                     back.tileWidth++;
                     break;
                  case 1:
                     this.gameCanvas.setTarget(back, this.pathParams[0]);
                     back.tileWidth++;
                     break;
                  case 3:
                     this.gameCanvas.setTarget(back, this.pathParams[1]);
                     back.tileWidth++;
                     break;
                  case 4:
                     this.triggerEvent(17);
                     this.gameCanvas.carSprite.setVisible(false);
                     break;
                  case 5:
                     back.setVisible(false);
                     break;
                  default:
                     break;
               }

               // The throw ends when both counters pass 4; finishEvent(3) then picks state 6 or
               // state 8 + specialKind.
               if (ball.tileWidth > 4 && back.tileWidth > 4) {
                  this.finishEvent(event);
               }
               break;
            }
         case 4:
            {
               Sprite ball = this.gameCanvas.bonusSprite;
               // A catch is a ball within half the target's width and within 2 px vertically (4 px
               // for a one-frame target). In state 8 a ball lower on the screen than the target
               // also counts. The ball then rides with the target for 250 ms, renewed each frame
               // until finishEvent(4).
               if ((ball.flags & 8) == 0) {
                  Sprite target = this.gameCanvas.digitSprites[this.targetIndex];
                  int halfWidth = target.getFrameWidth() >> 1;
                  int yTolerance = target.frameCount > 1 ? 2 : 4;
                  int dx = target.x - ball.x;
                  int dy = target.y - ball.y;
                  boolean caught = Math.abs(dx) <= halfWidth && Math.abs(dy) <= yTolerance;
                  if (dy < 0 && this.state == 8) {
                     caught = true;
                  }

                  if (caught) {
                     int layer = target.layerIndex;
                     int zShift = 2;
                     // Layer 4 puts the ball 2 below the target's zOrder, and other layers put it
                     // 2 above.
                     if (layer == 4) {
                        zShift = -2;
                     }

                     ball.zOrder = target.zOrder + zShift;
                     this.gameCanvas.interpolate(target, 850, this.tmpArgs);
                     this.tmpArgs[3] = 250;
                     this.camParams[3] = 250;
                     this.gameCanvas.setTarget(ball, this.tmpArgs);
                  }
               }
               break;
            }
         case 6:
            {
               Sprite defender = this.gameCanvas.digitSprites[this.focusIndex + 3];
               // The counter advances every frame: the defender lunges at step 0, the ball is
               // knocked 35 px sideways at step 1, and the event ends at step 10, on the 11th
               // frame.
               switch (defender.tileWidth++) {
                  case 0:
                     {
                        Sprite receiver = this.gameCanvas.digitSprites[this.focusIndex];
                        int dx;
                        // The defender lunges 20 px toward the receiver, and layerIndex 0 or 3
                        // records which side it came from.
                        if (defender.x > receiver.x) {
                           defender.layerIndex = 0;
                           dx = -20;
                        } else {
                           defender.layerIndex = 3;
                           dx = 20;
                        }

                        defender.flags = 4096;
                        defender.setFrame(0);
                        this.tmpArgs[0] = defender.x + dx;
                        this.tmpArgs[1] = defender.y;
                        this.tmpArgs[2] = defender.zOrder;
                        this.tmpArgs[3] = 400;
                        this.gameCanvas.setTarget(defender, this.tmpArgs);
                        this.soundPlayer.vibrate2(600);
                        break;
                     }
                  case 1:
                     {
                        defender.setFrame(1);
                        Sprite ball = this.gameCanvas.bonusSprite;
                        ball.resetPosition(ball.x, defender.y);
                        ball.zOrder = defender.zOrder;
                        int dx;
                        if (defender.layerIndex == 0) {
                           dx = -35;
                        } else {
                           dx = 35;
                        }

                        this.tmpArgs[0] = defender.x + dx;
                        this.tmpArgs[1] = defender.y;
                        this.tmpArgs[2] = defender.zOrder;
                        this.tmpArgs[3] = 500;
                        this.gameCanvas.setTarget(ball, this.tmpArgs);
                        break;
                     }
                  case 10:
                     this.finishEvent(event);
                     break;
                  default:
                     break;
               }
               break;
            }
         case 7:
            {
               Sprite defender = this.gameCanvas.digitSprites[this.focusIndex + 3];
               // Deflection: at step 0 the ball is sent over 1000 ms toward a random x within a
               // quarter screen of either edge in versusMode, or toward the centre otherwise. This
               // event never ends itself; onActorHit ends it in state 6.
               switch (defender.tileWidth++) {
                  case 0:
                     {
                        int targetX;
                        if (this.versusMode) {
                           // For example, a width of 240 gives randomInt(60), and half of the time
                           // the width minus that value.
                           targetX = RecordStoreUtil.randomInt(this.gameCanvas.width >> 2);
                           if (RecordStoreUtil.randomInt(2) == 0) {
                              targetX = this.gameCanvas.width - targetX;
                           }
                        } else {
                           targetX = this.gameCanvas.centerX;
                        }

                        this.tmpArgs[0] = -this.gameCanvas.cursorSprite.x + targetX;
                        this.tmpArgs[1] = this.gameCanvas.baseY - 20;
                        this.tmpArgs[2] = 0;
                        this.tmpArgs[3] = 1000;
                        Sprite ball = this.gameCanvas.bonusSprite;
                        ball.setVisible(true);
                        this.gameCanvas.setTargetImmediate(ball, this.tmpArgs);
                        this.gameCanvas.repaintNeeded = true;
                        break;
                     }
                  case 2:
                     defender.flags = 32;
                     break;
                  default:
                     break;
               }
               break;
            }
         case 8:
            {
               Sprite defender = this.gameCanvas.digitSprites[this.focusIndex + 3];
               // Dive: the counter is advanced here only at steps 0 and 2. onActorHit moves it
               // from 1 to 2 and from 3 to 4 when this defender, made targetIndex by
               // triggerEvent(8), is reported.
               switch (defender.tileWidth) {
                  case 0:
                     defender.tileWidth++;
                     this.tmpArgs[0] = defender.x;
                     this.tmpArgs[1] = defender.y + 10;
                     this.tmpArgs[2] = defender.zOrder - 4;
                     this.tmpArgs[3] = 1000;
                     defender.flags = 256;
                     this.gameCanvas.setTarget(defender, this.tmpArgs);
                     defender.layerIndex = 4;
                     break;
                  case 2:
                     {
                        defender.tileWidth++;
                        boolean toLeft = RecordStoreUtil.randomInt(2) == 0;
                        // The sideways distance grows with distance below baseY: a defender 40 px
                        // below it moves 20 + 10 = 30 px.
                        int distance = (defender.y - this.gameCanvas.baseY >> 1) + 10;
                        this.tmpArgs[0] = defender.x + (toLeft ? -distance : distance);
                        this.tmpArgs[1] = defender.y;
                        this.tmpArgs[2] = defender.zOrder;
                        this.tmpArgs[3] = 1000;
                        defender.flags = 256;
                        this.gameCanvas.setTarget(defender, this.tmpArgs);
                        defender.layerIndex = toLeft ? 0 : 3;
                        break;
                     }
                  case 4:
                     this.finishEvent(event);
                     break;
                  default:
                     break;
               }
               break;
            }
         case 9:
            {
               Sprite receiver = this.gameCanvas.digitSprites[this.focusIndex];
               // Special move 1, one step per frame: the receiver turns at step 0, sends the ball
               // 800 ms to the centre at depth 60 with flag 0x40 at step 2, changes frame at step
               // 6 and ends at step 10.
               switch (receiver.tileWidth++) {
                  case 0:
                     receiver.flags = 32768;
                     receiver.layerIndex = receiver.x < this.gameCanvas.centerX ? 3 : 0;
                     receiver.setFrame(0);
                     break;
                  case 2:
                     receiver.setFrame(1);
                     this.tmpArgs[0] = this.gameCanvas.centerX;
                     this.tmpArgs[1] = this.gameCanvas.baseY - 10;
                     this.tmpArgs[2] = 60;
                     this.tmpArgs[3] = 800;
                     this.gameCanvas.setTargetImmediate(this.gameCanvas.bonusSprite, this.tmpArgs);
                     this.gameCanvas.bonusSprite.flags |= 0x40;
                     break;
                  case 6:
                     receiver.setFrame(2);
                     break;
                  case 10:
                     this.finishEvent(event);
                     break;
                  default:
                     break;
               }
               break;
            }
         case 10:
            {
               Sprite receiver = this.gameCanvas.digitSprites[this.focusIndex];
               // Special move 2: the receiver moves over 200 ms to the pass point, shifted 3 px
               // toward the centre, 32 px down and one depth less. The ball leaves at step 2, the
               // animation starts at step 4 and the event ends at step 6.
               switch (receiver.tileWidth++) {
                  case 0:
                     {
                        receiver.flags = 8192;
                        receiver.setFrame(0);
                        boolean leftSide = receiver.x < this.gameCanvas.centerX;
                        receiver.layerIndex = leftSide ? 3 : 0;
                        this.camParams[0] = receiver.x + (leftSide ? 3 : -3);
                        this.camParams[1] += 32;
                        this.camParams[2]--;
                        this.camParams[3] = 200;
                        this.gameCanvas.setTarget(receiver, this.camParams);
                        break;
                     }
                  case 2:
                     this.tmpArgs[0] = this.gameCanvas.centerX;
                     this.tmpArgs[1] = this.gameCanvas.baseY - 10;
                     this.tmpArgs[2] = 60;
                     this.tmpArgs[3] = 800;
                     this.gameCanvas.setTargetImmediate(this.gameCanvas.bonusSprite, this.tmpArgs);
                     this.gameCanvas.bonusSprite.flags |= 0x40;
                     break;
                  case 4:
                     receiver.setAnimation(0, 5);
                     receiver.flags = 32;
                     break;
                  case 6:
                     this.finishEvent(event);
                     break;
                  default:
                     break;
               }
               break;
            }
         case 11:
            if (this.versusMode) {
               // Player swing meter: with angleZone = swingAngle / 4, the angle moves 4 per frame
               // in the middle zones and 2 in zones 0 and 7. The phase step is 2, 3 or 4 by phase
               // zone in the same way.
               int angleZone = this.swingAngle >> 2;
               int angleStep = angleZone != 0 && angleZone != 7 ? 4 : 2;
               int phaseStep;
               switch (this.swingPhase >> 2) {
                  case 0:
                  case 1:
                  case 7:
                     phaseStep = 2;
                     break;
                  case 2:
                  case 6:
                     phaseStep = 3;
                     break;
                  default:
                     phaseStep = 4;
                     break;
               }

               // Stages 0 and 1 swing the angle between 0 and 31. startAttack moves to stage 2,
               // where the phase climbs; it falls in stage 3 and climbs again in stage 4, and the
               // meter ends on a second startAttack or at the top of stage 4. Example: angle 30
               // plus step 2 gives 32, so it steps back to 30 and stage 1 begins.
               switch (this.swingStage) {
                  case 0:
                     this.swingAngle += angleStep;
                     if (this.swingAngle > 31) {
                        this.swingStage = 1;
                        this.swingAngle -= angleStep;
                     }
                     break;
                  case 1:
                     this.swingAngle -= angleStep;
                     if (this.swingAngle < 0) {
                        this.swingStage = 0;
                        this.swingAngle = 0;
                     }
                     break;
                  case 2:
                  case 4:
                     this.swingPhase += phaseStep;
                     if (this.swingPhase > 31) {
                        if (this.swingStage == 4) {
                           this.swingPhase = 0;
                           this.finishEvent(11);
                        } else {
                           this.swingStage = 3;
                           this.swingPhase -= phaseStep;
                        }
                     }
                     break;
                  case 3:
                     this.swingPhase -= phaseStep;
                     if (this.swingPhase < 0) {
                        this.swingStage = 4;
                        this.swingPhase = 0;
                     }
                     break;
                  default:
                     break;
               }
               break;
            }

            // Outside versusMode the stage advances once every 6 frames, and updateAi ends the
            // meter once stage 3 is reached.
            if (++this.swingTimer > 5) {
               this.swingTimer = 0;
               this.swingStage++;
            }
            break;
         case 12:
            {
               Sprite ball = this.gameCanvas.bonusSprite;
               Sprite back = this.gameCanvas.backSprite;
               switch (ball.tileWidth) {
                  case 0:
                     {
                        int startX = this.gameCanvas.centerX - this.gameCanvas.cursorSprite.x;
                        int startY = this.gameCanvas.bottomEdge;
                        // The run-up point shifts with swingAngle, from 27 px left of startX at
                        // angle 0 to 4 px right at angle 31.
                        this.pathParams[0][0] = startX - 27 + this.swingAngle;
                        this.pathParams[0][1] = startY - back.getFrameHeight();
                        this.pathParams[0][2] = 0;
                        this.pathParams[0][3] = 300;
                        this.pathParams[1][0] = startX;
                        this.pathParams[1][1] = startY;
                        this.pathParams[1][2] = 0;
                        this.pathParams[1][3] = 300;
                        ball.setVisible(true);
                        ball.zOrder = 2;
                        // A special kick skips the run-up: the ball starts at the run-up point at
                        // step 3, and the back sprite's steps are skipped below.
                        if (this.specialKind == 0) {
                           back.resetPosition(startX, startY);
                           ball.resetPosition(startX + 28, startY);
                           ball.tileWidth++;
                        } else {
                           ball.setPositions(this.pathParams[0]);
                           ball.tileWidth = 3;
                        }

                        this.inRound = true;
                        int angleZone = this.swingAngle >> 2;
                        // angleZone (0 to 7) sets the aim point through setTrackPosition.
                        // phaseZone (swingPhase / 8) scales the flight value: 5/4 in zone 0,
                        // unchanged in zone 1, and 4/5 in zones 2 and 3, where zone 3 also sets
                        // crowdCheered and takes 25 from y. Example: maxDistance 1000 with phase
                        // 20, zone 2, gives 800.
                        int phaseZone = this.swingPhase >> 3;
                        this.setTrackPosition(angleZone);
                        this.strikeDistance = this.maxDistance;
                        switch (phaseZone) {
                           case 0:
                              this.strikeDistance = this.strikeDistance * 5 / 4;
                              break;
                           case 1:
                              break;
                           case 3:
                              this.crowdCheered = true;
                              this.camParams[1] -= 25;
                              // falls through
                           default:
                              this.strikeDistance = this.strikeDistance * 4 / 5;
                              break;
                        }

                        // sideDirection is -1 for angle zones 0 to 2, 1 for zones 5 to 7 and 0 for
                        // zones 3 and 4; event 21 compares it with chosenLane.
                        if (angleZone < 3) {
                           this.sideDirection = -1;
                        } else if (angleZone > 4) {
                           this.sideDirection = 1;
                        } else {
                           this.sideDirection = 0;
                        }

                        this.camParams[3] = this.strikeDistance;
                        this.soundPlayer.playSong(0, 0);
                        this.gameCanvas.repaintNeeded = true;
                        break;
                     }
                  case 1:
                     this.gameCanvas.setTarget(ball, this.pathParams[0]);
                     ball.tileWidth++;
                     break;
                  case 3:
                     this.gameCanvas.setTargetImmediate(ball, this.camParams);
                     ball.flags |= 0x80000;
                     // loopCount is half the flight value kept within 400 to 600: 800 gives 400,
                     // and 1250 gives 600.
                     ball.loopCount = Math.max(400, this.strikeDistance >> 1);
                     ball.loopCount = Math.min(600, ball.loopCount);
                     ball.tileWidth++;
                     break;
                  default:
                     break;
               }

               if (this.specialKind == 0) {
                  switch (back.tileWidth) {
                     case 0:
                        back.setVisible(true);
                        back.tileWidth++;
                        break;
                     case 1:
                        this.gameCanvas.setTarget(back, this.pathParams[0]);
                        back.tileWidth++;
                        break;
                     case 3:
                        this.gameCanvas.setTarget(back, this.pathParams[1]);
                        break;
                     case 4:
                        back.setVisible(false);
                        break;
                     default:
                        break;
                  }
               }

               // The kick ends when the ball's counter passes 4; finishEvent(12) then starts event
               // 21.
               if (ball.tileWidth > 4) {
                  this.finishEvent(event);
               }
               break;
            }
         case 13:
            {
               Sprite scorer = this.gameCanvas.digitSprites[0];
               // Celebration: step 0 preloads images, steps 1 to 7 only count, and step 8 walks
               // the scorer from spawnTable point 28 to 29. Steps 9 and 11 wait for onActorHit,
               // which advances eventStep in state 13; after step 11 the count runs on, and the
               // event ends when it passes 18.
               switch (this.eventStep) {
                  case 0:
                     {
                        int variant = this.gameCanvas.pickVariant(true);
                        this.gameCanvas.getImage(22, variant);
                        this.gameCanvas.getImage(24, variant);
                        this.gameCanvas.getImage(54, variant);
                        this.eventStep++;
                        break;
                     }
                  case 8:
                     this.gameCanvas.titleSprite.setVisible(false);
                     this.gameCanvas.bonusSprite.setVisible(false);
                     this.gameCanvas.setMode(GameScreen.MODE_C);
                     scorer.flags = 256;
                     scorer.layerIndex = 3;
                     scorer.setVisible(true);
                     scorer.setPositions(this.spawnTable[28]);
                     this.gameCanvas.setTarget(scorer, this.spawnTable[29]);
                     this.eventStep++;
                     scorer.tileWidth = 0;
                     break;
                  case 9:
                     break;
                  case 10:
                     scorer.flags = 262144;
                     this.gameCanvas.setTarget(scorer, this.spawnTable[30]);
                     scorer.setFrame(0);
                     this.eventStep++;
                     break;
                  case 11:
                     if (scorer.tileWidth++ < 4) {
                        scorer.nextFrame();
                     }
                     break;
                  default:
                     if (this.eventStep++ > 18) {
                        this.finishEvent(13);
                     }
                     break;
               }
               break;
            }
         case 14:
            // Message events 14, 15 and 16 show their text on the first frame and end on the 11th.
            switch (this.eventStep++) {
               case 0:
                  this.showRandomMessage(GameStrings.saveMessages);
                  this.soundPlayer.vibrate2(600);
                  this.gameCanvas.repaintNeeded = true;
                  break;
               case 10:
                  this.finishEvent(event);
                  break;
               default:
                  break;
            }
            break;
         case 15:
            switch (this.eventStep++) {
               case 0:
                  this.gameCanvas.showMessage(GameStrings.missMessages[RecordStoreUtil.randomInt(2)]);
                  this.gameCanvas.repaintNeeded = true;
                  break;
               case 10:
                  this.finishEvent(event);
                  break;
               default:
                  break;
            }
            break;
         case 16:
            switch (this.eventStep++) {
               case 0:
                  this.gameCanvas.showMessage("Blocked!");
                  this.soundPlayer.vibrate2(600);
                  break;
               case 10:
                  this.finishEvent(event);
                  break;
               default:
                  break;
            }
            break;
         case 17:
            {
               Sprite target = this.gameCanvas.digitSprites[this.targetIndex];
               Sprite cursor = this.gameCanvas.cursorSprite;
               // The camera slides the cursor to three times the target's offset from the centre,
               // mirrored, so a target 20 px right of centre gives -60. It takes 450 ms at first,
               // then waits three frames, then is retargeted every frame over 200 ms.
               this.tmpParams[0] = -3 * (target.x - this.gameCanvas.centerX);
               this.tmpParams[1] = 0;
               this.tmpParams[2] = 0;
               switch (cursor.tileWidth++) {
                  case 0:
                     this.tmpParams[3] = 450;
                     this.gameCanvas.setTarget(cursor, this.tmpParams);
                     break;
                  case 1:
                  case 2:
                  case 3:
                     break;
                  default:
                     this.tmpParams[3] = 200;
                     this.gameCanvas.setTarget(cursor, this.tmpParams);
                     break;
               }

               // The track scrolls only for a target in layer 1, 2 or 5, or at y 60 or more: 64
               // per frame in mode 1, otherwise 128 with the back sprite moving 3 px down.
               int layer = target.layerIndex;
               if (layer != 1 && layer != 5 && layer != 2 && target.y < 60) {
                  break;
               }

               if (this.mode == 1) {
                  this.gameCanvas.trackPos += 64;
                  break;
               }

               this.gameCanvas.trackPos += 128;
               this.gameCanvas.backSprite.y += 3;
               break;
            }
         case 18:
            for (int i = 0; i < 3; ++i) {
               if (i != this.focusIndex) {
                  Sprite receiver = this.gameCanvas.digitSprites[i];
                  // Receivers other than the thrown-to one and without flag 8 wait at least three
                  // updates, then with a one-in-three chance run for 500 ms to their route's end.
                  // The target is moved 20 px when a receiver already stands on that x.
                  if ((receiver.flags & 8) == 0 && ++receiver.loopCount >= 3 && RecordStoreUtil.randomInt(3) == 0) {
                     int[][] lane = this.getLaneTable(receiver.tileHeight);
                     int[] end = lane[lane.length - 1];
                     int jitter = 0;
                     if (receiver.x == end[0]) {
                        jitter = RecordStoreUtil.randomInt(2) == 0 ? 20 : -20;
                     }

                     this.tmpArgs[0] = end[0] + jitter;
                     this.tmpArgs[1] = end[1];
                     this.tmpArgs[2] = end[2];
                     this.tmpArgs[3] = 500;
                     this.gameCanvas.setTarget(receiver, this.tmpArgs);
                  }
               }
            }
            break;
         case 19:
            {
               int defenderIndex = 3;
               int receiverIndex = 0;
               while (defenderIndex < 6) {
                  // Defender i + 3 marks receiver i. The thrown-to receiver is skipped unless the
                  // pass is open and state is neither 9 nor 10.
                  if (receiverIndex != this.focusIndex || this.hasTarget && this.state != 10 && this.state != 9) {
                     Sprite defender = this.gameCanvas.digitSprites[defenderIndex];
                     if ((defender.flags & 8) == 0) {
                        Sprite receiver = this.gameCanvas.digitSprites[receiverIndex];
                        // The chase point's y is capped at 40 px below baseY, and its depth is one
                        // less than the greater of 59 and the receiver's depth.
                        int maxY = 40 + this.gameCanvas.baseY;
                        int minZ = 59;
                        int dx = receiver.x - defender.x;
                        int dy = Math.min(maxY, receiver.y) - defender.y;
                        int dz = Math.max(minZ, receiver.zOrder) - 1 - defender.zOrder;
                        int dist = this.gameCanvas.approxMagnitude(dx, dy, dz);
                        // Flag 0x20000 means chasing, with loopCount as a start delay in ms;
                        // within 14 units after the delay the defender switches to 0x10000,
                        // covering. Chasing moves 40 units per 1024 ms along a 1/1024 unit vector,
                        // even during the delay. A 100 ms frame gives 3 units, so if
                        // approxMagnitude gives 50 for dx 30 and dy 40, the defender moves 1 and
                        // 2.
                        if ((defender.flags & 0x20000) != 0) {
                           if (defender.loopCount != 0) {
                              defender.loopCount -= this.frameDelta;
                              if (defender.loopCount < 0) {
                                 defender.loopCount = 0;
                              }
                           } else if (dist < 14) {
                              defender.flags &= ~0x20100;
                              defender.flags |= 0x10020;
                           }

                           if (dist > 0) {
                              int speed = 40 * this.frameDelta >> 10;
                              int unitX = (dx << 10) / dist;
                              int unitY = (dy << 10) / dist;
                              int unitZ = (dz << 10) / dist;
                              defender.prevX = defender.x;
                              defender.prevY = defender.y;
                              defender.lastZOrder = defender.zOrder;
                              defender.moveBy(unitX * speed >> 10, unitY * speed >> 10, unitZ * speed >> 10);
                              defender.flags &= ~0x20;
                              defender.flags |= 0x100;
                           }
                        }

                        // A covering defender that falls 14 or more units away starts chasing
                        // after a 500 ms delay, and a defender in neither state starts covering.
                        if ((defender.flags & 0x10000) != 0) {
                           if (dist >= 14) {
                              defender.flags &= ~0x10000;
                              defender.flags |= 0x20000;
                              defender.loopCount = 500;
                           } else {
                              defender.flags &= ~0x20100;
                              defender.flags |= 0x10020;
                           }
                        } else if ((defender.flags & 0x20000) == 0) {
                           defender.flags |= 0x10000;
                        }
                     }
                  }

                  defenderIndex++;
                  receiverIndex++;
               }
               break;
            }
         case 20:
            {
               Sprite cursor = this.gameCanvas.cursorSprite;
               Sprite car = this.gameCanvas.carSprite;
               // The car follows the cursor's side. While they differ, each frame restarts its
               // delay, levelTimes[1] * (shotDelays - bias) >> 10, which is 779 ms at difficulty 1
               // with no bias, and sets move flag 4096 or 8192. The side flags 256 and 512 move
               // one position per frame toward the cursor.
               int carSide = getSide(car);
               int cursorSide = getSide(cursor);
               if (carSide != cursorSide) {
                  car.loopCount = levelTimes[1] * (shotDelays[midlet.difficulty] - difficultyBias) >> 10;
                  if (cursorSide == -1) {
                     car.flags |= 4096;
                     if (carSide == 0) {
                        car.flags |= 256;
                     } else {
                        car.flags &= -513;
                     }
                  } else if (cursorSide == 1) {
                     car.flags |= 8192;
                     if (carSide == 0) {
                        car.flags |= 512;
                     } else {
                        car.flags &= -257;
                     }
                  } else {
                     car.flags &= -769;
                     if (carSide == -1) {
                        car.flags |= 8192;
                     } else {
                        car.flags |= 4096;
                     }
                  }
               }

               // When the delay runs out, the car moves to the flagged side if the cursor is still
               // there, otherwise to the centre. The move takes levelTimes[2] * (pauseDelays -
               // bias) >> 10 ms, 1019 at difficulty 1, and 1024 or 2048 records the side for
               // onActorHit.
               if ((car.flags & 12288) != 0) {
                  car.loopCount -= this.frameDelta;
                  if (car.loopCount <= 0) {
                     int direction = 0;
                     if ((car.flags & 4096) != 0) {
                        if ((cursor.flags & 256) != 0) {
                           direction = -1;
                        }

                        car.flags |= 1024;
                     } else {
                        if ((cursor.flags & 512) != 0) {
                           direction = 1;
                        }

                        car.flags |= 2048;
                     }

                     launchActor(direction, levelTimes[2] * (pauseDelays[midlet.difficulty] - difficultyBias) >> 10);
                  }
               }
               break;
            }
         case 21:
            {
               Sprite title = this.gameCanvas.titleSprite;
               switch(title.tileWidth) {
                  case 0:
                  case 1:
                     break;
                  case 2:
                     // Step 2 is reached once setChoice and finishEvent(12) have each added one to
                     // the counter. On a matching side the title sprite moves to the kick zone,
                     // kept off zones 0 and 7, and rises 10 px (5 in zones 3 and 4) when
                     // retreatChosen. Choice 0 on a side kick leaves it still, and a wrong side
                     // sends it to zone 2 or 5 in 200 ms.
                     int moves = 1;
                     int phaseZone = swingPhase >> 3;
                     if (this.sideDirection == chosenLane) {
                        int angleZone = swingAngle >> 2;
                        int lift = 10;
                        switch(angleZone) {
                           case 0:
                              angleZone = 1;
                              break;
                           case 3:
                           case 4:
                              lift = 5;
                              break;
                           case 7:
                              angleZone = 6;
                        }

                        setTrackPosition(angleZone);
                        this.camParams[2] = 60;
                        // Outside versusMode, retreatChosen comes from timing: it holds when
                        // choiceScore, the ball's scaleY when the choice was made, is at most half
                        // the flight value.
                        if (!this.versusMode) {
                           this.retreatChosen = this.choiceScore <= strikeDistance / 2;
                        }

                        this.camParams[3] -= this.gameCanvas.bonusSprite.scaleY;
                        if (this.retreatChosen) {
                           this.camParams[1] -= lift;
                        }
                     } else if (this.chosenLane == 0) {
                        moves = 0;
                     } else {
                        this.setTrackPosition(this.chosenLane == -1 ? 2 : 5);
                        this.camParams[3] = 200;
                     }

                     // Unless retreatChosen, the move time becomes 400 ms when it is 200 or less
                     // and is lengthened by 200 otherwise. A side kick is applied at once with
                     // flag 64.
                     if (moves != 0) {
                        if (!this.retreatChosen) {
                           if (this.camParams[3] <= 200) {
                              this.camParams[3] = 400;
                           } else {
                              this.camParams[3] += 200;
                           }
                        }

                        if (this.sideDirection == 0) {
                           this.gameCanvas.setTarget(title, this.camParams);
                        } else {
                           this.gameCanvas.setTargetImmediate(title, this.camParams);
                           title.flags |= 64;
                        }
                     }

                     ++title.tileWidth;
                     break;
                  // Steps 3 and 5 set loopCount from rerollPending and chosenLane. From step 2 the
                  // counter rises one per frame, and the event ends at step 9.
                  case 3:
                     if (this.rerollPending) {
                        title.loopCount = 3;
                     } else if (this.chosenLane == -1) {
                        title.loopCount = 2;
                     } else if (this.chosenLane == 1) {
                        title.loopCount = 4;
                     }

                     ++title.tileWidth;
                     break;
                  case 5:
                     if (!this.rerollPending) {
                        if (this.chosenLane == -1) {
                           title.loopCount = 1;
                        } else if (this.chosenLane == 1) {
                           title.loopCount = 5;
                        }
                     }

                     ++title.tileWidth;
                     break;
                  case 9:
                     this.finishEvent(21);
                     break;
                  default:
                     ++title.tileWidth;
                     break;
               }
               break;
            }
         default:
            break;
      }
   }

   private void finishEvent(int event)
   {
      // Only a queued event is finished, so a second call does nothing and each follow-up runs
      // once.
      if (this.eventQueued[event]) {
         this.eventQueued[event] = false;
         switch(event) {
            case 0:
            case 2:
            case 4:
            case 17:
            default:
               break;
            // Intro over: the 240-second clock starts, scrolling stops, state 2 is requested and
            // the AI clock event 0 begins.
            case 1:
               this.buzzerShown = false;
               this.startTimer(240);
               this.gameCanvas.setScrolling(false);
               this.setPendingState(2);
               this.triggerEvent(0);
               break;
            // Throw landed: an open pass goes to state 8, 9 or 10 by specialKind, and a closed one
            // to state 6.
            case 3:
               if (this.hasTarget) {
                  this.gameCanvas.showMessage("Pass Complete!");
                  this.setPendingState(8 + this.specialKind);
               } else {
                  this.setPendingState(6);
               }
               break;
            // Completed pass: mode 0 moves on to state 3 (mode 1), and mode 1 moves on to state 4
            // (the kick).
            case 5:
               this.finishEvent(17);
               if (this.mode == 1) {
               }

               this.setPendingState(this.mode + 2 + 1);
               break;
            case 6:
               this.setPendingState(2);
               break;
            case 7:
               this.setPendingState(2);
               break;
            case 8:
               this.finishEvent(17);
               this.setPendingState(2);
               break;
            // A special move leads to the kick only in mode 1.
            case 9:
            case 10:
               switch(this.mode) {
                  case 1:
                     this.setPendingState(11);
               }
               break;
            case 11:
               this.setPendingState(11);
               break;
            // Kick flight over: event 21 starts, or only advances if setChoice already started it,
            // and its counter moves one step.
            case 12:
               this.triggerEvent(21);
               ++this.gameCanvas.titleSprite.tileWidth;
               break;
            case 13:
            case 14:
               this.setPendingState(2);
               break;
            case 15:
               this.setPendingState(2);
               break;
            case 16:
               this.setPendingState(2);
               break;
            case 20:
               this.gameCanvas.cursorSprite.flags &= -15361;
               break;
            // Kick result: crowdCheered or an angle in zone 0 or 7 gives state 12, with a miss
            // line. Otherwise retreatChosen gives state 14 with song 1, and anything else gives
            // state 13.
            case 21:
               this.inRound = false;
               this.specialKind = 0;
               int angleZone = this.swingAngle >> 2;
               this.finishEvent(0);
               if (this.crowdCheered || angleZone == 0 || angleZone == 7) {
                  this.setPendingState(12);
                  break;
               }

               if (this.retreatChosen) {
                  this.soundPlayer.playSong(1, 0);
                  this.setPendingState(14);
               } else {
                  this.setPendingState(13);
               }
         }

      }
   }

   private void updateAi()
   {
      if (this.inRound) {
         // The AI cooldown runs only while inRound is true.
         this.cooldownMs -= this.frameDelta;
      }

      if (this.versusMode) {
         if (this.mode == 2) {
            // versusMode kick: once the ball's counter passes 3 in state 11, the AI picks a side
            // from the angle zone and sets retreatChosen with a chance of timeout + (20 -
            // swingPhase) * 2 percent. Difficulty 1 with phase 4 gives 72, and a centre kick
            // always sets it.
            if (this.inRound && this.state == 11 && this.gameCanvas.bonusSprite.tileWidth > 3) {
               int angleZone = this.swingAngle >> 2;
               int choice;
               if (angleZone < 3) {
                  choice = -1;
               } else if (angleZone > 4) {
                  choice = 1;
               } else {
                  choice = 0;
               }

               int bonus = 20 - this.swingPhase << 1;
               this.retreatChosen = RecordStoreUtil.randomInt(100) < this.timeout + bonus;
               if (choice == 0) {
                  this.retreatChosen = true;
                  this.rerollPending = true;
               }

               this.setChoice(choice);
            }
         } else if (this.cooldownMs < 0) {
            int formation;
            if ((++this.aiTicks & 1) == 0 && RecordStoreUtil.randomInt(100) < idleChance[midlet.difficulty]) {
               formation = RecordStoreUtil.randomInt(3);
            } else {
               formation = this.laneIndex;
            }

            this.setFormation(formation, true);
         }
      } else if (this.mode == 2) {
         if (this.awaitingInput) {
            // AI kicker: once the timer has stepped the meter to stage 3, a hit (crisisChance out
            // of 1024, plus bias) picks angle 4, 8, 20 or 24. A miss picks 0 or 28, zones 0 and 7,
            // which finishEvent(21) sends to state 12. The phase is 16 on a dangerChance roll,
            // otherwise 0, 8 or 24.
            switch(this.swingStage) {
               case 3:
                  {
                     int chance = crisisChance[midlet.difficulty] + this.difficultyBias;
                     boolean hit = RecordStoreUtil.randomInt(1024) < chance;
                     switch(RecordStoreUtil.randomInt(4)) {
                        case 0:
                           this.swingAngle = hit ? 4 : 0;
                           break;
                        case 1:
                           this.swingAngle = hit ? 8 : 0;
                           break;
                        case 2:
                           this.swingAngle = hit ? 20 : 0;
                           break;
                        case 3:
                           this.swingAngle = hit ? 24 : 28;
                           break;
                        default:
                           break;
                     }

                     chance = dangerChance[midlet.difficulty] + this.difficultyBias;
                     if (RecordStoreUtil.randomInt(1024) < chance) {
                        this.swingPhase = 16;
                     } else {
                        switch(RecordStoreUtil.randomInt(3)) {
                           case 0:
                              this.swingPhase = 0;
                              break;
                           case 1:
                              this.swingPhase = 8;
                              break;
                           case 2:
                              this.swingPhase = 24;
                              break;
                           default:
                              break;
                        }
                     }

                     this.finishEvent(11);
                     break;
                  }
               default:
                  break;
            }
         }
      } else {

         // Outside versusMode in the lane modes, the AI attacks through updateStrike. When its
         // cooldown expires it moves lanes, usually to 2 - formationIndex.
         if (this.inRound && this.awaitingInput && (this.state == 2 || this.state == 3)) {
            this.updateStrike();
         }

         if (this.cooldownMs < 0) {
            int lane;
            if ((++this.aiTicks & 1) == 0 && RecordStoreUtil.randomInt(100) < idleChance[midlet.difficulty]) {
               lane = RecordStoreUtil.randomInt(3);
            } else {
               lane = 2 - this.formationIndex;
            }

            this.setLaneTarget(lane, true);
         }
      }

   }

   private void updateStrike()
   {
      int attack = 0;
      int timedOut = 0;
      boolean aligned = this.isTargetAligned();
      // deadlineMs from event 0 is the hard limit: once it is below 0 the AI attacks with timedOut
      // set.
      this.deadlineMs -= this.frameDelta;
      if (this.deadlineMs < 0) {
         attack = 1;
         timedOut = 1;
      } else {
         // When the cursor has no flag 8 and the car lines up with it, a dodge window of
         // levelTimes[5] * (strikeTimes - bias) >> 10 opens: 850 ms at difficulty 1 with no bias,
         // 1275 at difficulty 0 and 425 at difficulty 2. If the cursor has flag 8 and no longer
         // lines up, the window closes at once.
         if ((this.gameCanvas.cursorSprite.flags & 8) == 0) {
            if (aligned && !this.strikeArmed) {
               this.windowMs = (levelTimes[5] * (strikeTimes[midlet.difficulty] - difficultyBias) >> 10) + this.frameDelta;
               this.strikeArmed = true;
            }
         } else if (!aligned && this.strikeArmed) {
            this.windowMs = 0;
         }

         this.windowMs -= this.frameDelta;
         // When the window runs out, the AI steers away from its current side, or randomly from
         // the centre, and then waits levelTimes[6] * (lateTimes - bias) >> 10, 1036 ms at
         // difficulty 1, before attacking.
         if (this.strikeArmed && this.windowMs < 0) {
            int side = getSide(this.gameCanvas.cursorSprite);
            int direction;
            if (side == 0) {
               direction = RecordStoreUtil.randomInt(2) == 0 ? 1 : -1;
            } else {
               direction = -side;
            }

            this.steerActor(direction);
            this.windowMs = (levelTimes[6] * (lateTimes[midlet.difficulty] - difficultyBias) >> 10) + this.frameDelta;
            this.strikeDone = true;
            this.strikeArmed = false;
         }

         if (this.strikeDone && this.windowMs < 0) {
            attack = 1;
         }
      }

      if (attack != 0) {
         // The power-up receiver is preferred, then pickLane. With no open lane, a random one is
         // used on a timeout or after an idleChance roll on every second tick; otherwise the AI
         // waits.
         int lane = this.strikeIndex != -1 ? this.strikeIndex : this.pickLane();
         if (lane < 0 && (timedOut != 0 || (++this.aiTicks & 1) == 0 &&
                 RecordStoreUtil.randomInt(100) < idleChance[midlet.difficulty]))
         {
            lane = RecordStoreUtil.randomInt(3);
         }

         if (lane >= 0) {
            this.startAttack(lane);
         }
      }

   }

   void onActorHit(Sprite actor) {
      // Dispatches on animSpeed, using the same values as updateActors.
      switch(actor.animSpeed) {
         case 0:
            // During state 13, any animSpeed 0 sprite reported here advances event 13's waiting
            // steps.
            if (state == 13) {
               eventStep++;
               break;
            }
            // For the targeted sprite: in state 6 with attackKind 8 it advances the dive's step
            // counter, and in other state 6 cases it ends the catch check. In state 8 it ends both
            // the catch check and the run-out, which requests the next mode.
            if (actor.tileHeight == this.targetIndex) {
               switch(this.state) {
                  case 6:
                     if (this.attackKind == 8) {
                        actor.tileWidth++;
                        return;
                     }

                     this.finishEvent(4);
                  case 7:
                  default:
                     return;
                  case 8:
                     this.finishEvent(4);
                     this.finishEvent(5);
               }
            } else if (this.eventQueued[18] && actor.tileHeight < 3) {
               actor.flags = 32;
               actor.loopCount = 0;
            }
            break;
         case 1:
            this.finishEvent(21);
            break;
         case 2:
            // Car: the side flags are cleared, and the new side is set from 1024 or 2048 when the
            // car ended past the centre on that side; then 1024 and 2048 are cleared.
            actor.flags &= -769;
            if ((actor.flags & 1024) != 0) {
               if (actor.x < this.gameCanvas.centerX) {
                  actor.flags |= 256;
               }
            } else if ((actor.flags & 2048) != 0 && actor.x > this.gameCanvas.centerX) {
               actor.flags |= 512;
            }

            actor.flags &= -3073;
            break;
         case 3:
            // animSpeed 3 ends the deflection in state 6 with attackKind 7. In kick mode past step
            // 2 it ends event 21, unless that event is queued with its counter at 2 or more;
            // otherwise it advances the step counter.
            if (this.state == 6 && this.attackKind == 7) {
               this.finishEvent(7);
            } else if (this.mode == 2 && actor.tileWidth > 2 && (!this.eventQueued[21] || this.gameCanvas.titleSprite.tileWidth < 2)) {
               this.inRound = false;
               this.finishEvent(21);
            } else {
               ++actor.tileWidth;
            }
            break;
         case 8:
            ++actor.tileWidth;
            break;
         case 4:
         case 5:
         case 6:
         case 7:
         case 9:
         case 10:
         case 11:
         case 12:
      }

   }

   void onActorTouched( Sprite actor )
   {
      // Outside kick mode an animSpeed 0 sprite stops (flag 256 off, flag 32 on), and event 18
      // starts re-routing the idle receivers.
      if (this.mode != 2 && actor.animSpeed == 0) {
         actor.flags &= -257;
         actor.flags |= 32;
         actor.loopCount = 0;
         this.triggerEvent(18);
      }

   }

   void advanceActor( Sprite actor )
   {
      // Moves the sprite's step counter on; the event switches wait on these counters.
      ++actor.tileWidth;
   }

   private void startAttack(int lane)
   {
      this.inRound = false;
      // In kick mode this is the meter button: the first press starts the phase (stage 2), and the
      // second finishes the meter.
      if (this.mode == 2) {
         switch(this.swingStage) {
            case 0:
               this.swingStage = 2;
               break;
            case 1:
               this.swingStage = 2;
               break;
            case 2:
            case 4:
               this.finishEvent(11);
               break;
            case 3:
               this.finishEvent(11);
         }

      } else {
         this.awaitingInput = false;
         this.focusIndex = lane;
         this.targetIndex = lane;
         ++this.stats[this.modeIndex][3];
         // A car lined up with the cursor blocks the throw (state 5). Otherwise an open target
         // (0x200) is a completed pass: a special one (0x400) sets specialKind to randomInt(2) +
         // 1, later read as state 8 + specialKind, and a plain one unlocks that lane for this row.
         // A closed target picks attackKind 6 + randomInt(3) and marks the sides for swapping.
         if (this.isTargetAligned()) {
            this.setPendingState(5);
         } else {
            int flags = this.gameCanvas.digitSprites[lane].flags;
            boolean open = (flags & 512) != 0;
            int special = (flags & 1024) != 0 ? 1 : 0;
            this.hasTarget = open;
            if (this.hasTarget) {
               ++this.stats[this.modeIndex][4];
               if (special != 0) {
                  this.specialKind = RecordStoreUtil.randomInt(2) + 1;
               } else {
                  this.lanesUnlocked[this.modeIndex][lane] = true;
               }
            } else {
               this.attackKind = 6 + RecordStoreUtil.randomInt(3);
               this.switchingMode = true;
            }

            this.setPendingState(7);
         }
      }
   }

   private void setChoice( int choice )
   {
      this.inRound = false;
      this.chosenLane = choice;
      // The ball's scaleY at this moment becomes choiceScore for event 21's timing check, and the
      // increment is one of the two that bring event 21 to step 2.
      this.choiceScore = this.gameCanvas.bonusSprite.scaleY;
      this.triggerEvent(21);
      ++this.gameCanvas.titleSprite.tileWidth;
   }

   private void steerActor( int direction )
   {
      Sprite cursor = this.gameCanvas.cursorSprite;
      int side = getSide(cursor);
      this.tmpParams[1] = cursor.y;
      this.tmpParams[2] = cursor.zOrder;
      this.tmpParams[3] = 300;
      // The cursor has three positions held in flags 256 (-1), 512 (1) or neither (0). Moving
      // further outward is ignored, moving inward clears the flag, and from the centre the
      // matching flag is set.
      if ((cursor.flags & 256) != 0) {
         if (direction == -1) {
            direction = 0;
         } else {
            cursor.flags &= -257;
         }
      } else if ((cursor.flags & 512) != 0) {
         if (direction == 1) {
            direction = 0;
         } else {
            cursor.flags &= -513;
         }
      } else {
         if (direction == -1) {
            cursor.flags |= 256;
         } else {
            cursor.flags |= 512;
         }
      }

      // The target x is -180 times the old side minus 180 times the direction: side 0 with
      // direction -1 gives 180, and side -1 with direction 1 gives 0.
      this.tmpParams[0] = -180 * side;
      if (direction != 0) {
         this.tmpParams[0] -= direction * 180;
         this.gameCanvas.setTarget(cursor, this.tmpParams);
      }

   }

   private void launchActor( int lane, int direction )
   {
      Sprite car = this.gameCanvas.carSprite;
      this.tmpArgs[1] = car.y;
      this.tmpArgs[2] = car.zOrder;
      this.tmpArgs[3] = direction;
      // The first argument picks the side and the second is the move time. The car goes 170 px
      // left or right of the centre only from the centre or from that side; a move toward the
      // centre from a side returns it to the centre.
      int targetX = this.gameCanvas.centerX;
      if (lane == -1) {
         if (car.x <= this.gameCanvas.centerX) {
            targetX -= 170;
         }
      } else if (lane == 1 && car.x >= this.gameCanvas.centerX) {
         targetX += 170;
      }

      this.tmpArgs[0] = targetX;
      this.gameCanvas.setTarget(car, this.tmpArgs);
      // Clears the move flags 4096 and 8192 so that event 20 does not fire the move again.
      car.flags &= -12289;
   }

   private void setMode( int newMode, boolean force )
   {
      // All queued events are dropped first, so a new mode starts with no leftover animation.
      this.clearEvents();
      if (this.switchingMode) {
         // Swapping sides swaps the stats rows and shows a new offense or defense line.
         this.versusMode = !this.versusMode;
         if (this.versusMode) {
            this.modeIndex = 0;
            this.otherModeIndex = 1;
         } else {
            this.modeIndex = 1;
            this.otherModeIndex = 0;
         }

         int pick = RecordStoreUtil.randomInt(4);
         this.gameCanvas.showLines(this.versusMode ? GameStrings.offenseMessages[pick] : GameStrings.defenseMessages[pick], 10);
      }

      // A mode change or a side swap forces a full screen reset.
      if (this.mode != newMode || this.switchingMode) {
         force = true;
      }

      this.gameCanvas.reset(force);
      this.gameCanvas.repaintNeeded = true;
      // switchingMode is rewritten here: true only when entering kick mode, so the side swap
      // follows the kick.
      boolean kicking = this.switchingMode = newMode == 2;
      if (this.mode != newMode) {
         this.gameCanvas.setMode(newMode);
         this.mode = newMode;
      } else {
         // Same mode again: mode 0 reloads image 6 in the current variant for the right sprite,
         // and a garbage collection is requested.
         if (newMode == 0) {
            Image image = this.gameCanvas.getImage(6, this.gameCanvas.pickVariant(false) == 0 ? 0 : 2);
            this.gameCanvas.rightSprite.setImage(image, 0, 0);
         }

         System.gc();
      }

      // Per-play values are reset, and computeDifficulty then reads the current clock and goals.
      this.focusIndex = -1;
      this.targetIndex = -1;
      this.strikeIndex = -1;
      this.awaitingInput = true;
      this.phaseCounter = 1;
      this.flagA = false;
      this.hasTarget = false;
      this.chosenLane = 0;
      this.retreatChosen = false;
      this.crowdCheered = false;
      this.rerollPending = false;
      this.choiceScore = 0;
      this.computeDifficulty();
      this.powerUpReady = false;
      if (kicking) {
         this.inRound = false;
      } else {
         this.specialKind = 0;
         // Entering mode 1 with all three lanes of this row unlocked gives a power-up and locks
         // them again.
         if (newMode == 1) {
            boolean[] unlocked = this.lanesUnlocked[this.modeIndex];
            if (unlocked[0] && unlocked[1] && unlocked[2]) {
               this.powerUpReady = true;
               this.gameCanvas.showMessage("Power Up!");
               unlocked[2] = unlocked[1] = unlocked[0] = false;
            }
         }

         this.inRound = true;
      }

   }

   private void setTrackPosition( int zone )
   {
      // Zones 0 to 7 mirror around the middle: zones 0 to 3 use spawnTable points 9 to 12 as
      // stored, and zones 4 to 7 use points 12 down to 9 with x replaced by width minus x. Zone 6,
      // for example, uses point 10.
      int[] spot = this.spawnTable[9 + (zone > 3 ? 7 - zone : zone)];
      int x;
      if (zone < 4) {
         x = spot[0];
      } else {
         x = this.gameCanvas.width - spot[0];
      }

      this.camParams[0] = x;
      this.camParams[1] = spot[1];
      this.camParams[2] = spot[2];
   }

   private void showRandomMessage( String[] messages )
   {
      int pick = RecordStoreUtil.randomInt(messages.length);
      this.gameCanvas.showMessage(messages[pick]);
   }

   private void recordMiss()
   {
      this.showRandomMessage(GameStrings.stealMessages);
      ++this.stats[this.otherModeIndex][5];
   }

   private boolean isTargetAligned()
   {
      boolean aligned = false;
      // The car lines up when it is visible and car.x lies within 85, half of launchActor's 170 px
      // step, of (centerX - cursor.x) scaled by 170/180, the ratio of launchActor's step to
      // steerActor's 180 px step.
      if (this.gameCanvas.carSprite.isVisible() && Math.abs((this.gameCanvas.centerX - this.gameCanvas.cursorSprite.x) * 170 / 180 - this.gameCanvas.carSprite.x) < 85) {
         aligned = true;
      }

      return aligned;
   }

   private boolean isInWindow( int lane )
   {
      return this.aimPos > this.laneMinHits[lane] && this.aimPos <= this.laneMaxHits[lane];
   }

   private int pickLane()
   {
      // Scans the three lanes cyclically from a random start, for example 2, 0, 1. It returns the
      // first open lane not yet unlocked, else the first open lane, else -1.
      int remaining = 3;
      int lane = RecordStoreUtil.randomInt(3);
      int fallback = -1;
      boolean[] unlocked = this.lanesUnlocked[this.modeIndex];

      while(remaining-- != 0) {
         if (this.isInWindow(lane)) {
            if (!unlocked[lane]) {
               return lane;
            }

            if (fallback == -1) {
               fallback = lane;
            }
         }

         ++lane;
         if (lane > 2) {
            lane -= 3;
         }
      }

      return fallback;
   }

   public int getStat( int side, int kind ) {
      int value = 0;
      // Kind 0 is 10 per goal, kind 1 the open throws, and kinds 2 and 3 twice stats columns 5 and
      // 2. Any other kind, including 4 from getTotalStat, gives 0.
      switch(kind) {
         case 0:
            value = 10 * this.stats[side][0];
            break;
         case 1:
            value = this.stats[side][4];
            break;
         case 2:
            value = 2 * this.stats[side][5];
            break;
         case 3:
            value = 2 * this.stats[side][2];
      }

      return value;
   }

   private void computeDifficulty()
   {
      // timePart runs from -5 at the start of the first period to 5 at the end of the second;
      // timeLeft 120 in the first period gives -120 / 48 = -2 after truncation.
      int timePart = (-timeLeft + (this.inIntro ? 240 : 0)) / 48;
      // scorePart is 20 per goal of difference in favour of row 0, clamped to ±10, so a one-goal
      // lead already reaches the cap.
      int scorePart = this.getStat(0, 0) - this.getStat(1, 0) << 1;
      if (scorePart > 10) {
         scorePart = 10;
      } else if (scorePart < -10) {
         scorePart = -10;
      }

      // The sum is turned into 1/1024 units divided by 100: -2 + 10 = 8 gives 8192 / 100 = 81,
      // which raises gateTimes[1] to 1105 and the event 0 deadline to about 10791 ms.
      this.difficultyBias = (timePart + scorePart << 10) / 100;
   }

   public int getTotalStat( int side )
   {
      int total = 0;

      for (int kind = 0; kind < 5; ++kind) {
         int value = this.getStat(side, kind);
         total += value;
      }

      return total;
   }

   private void clearRunning() {
      clockRunning = false;
   }

   private void markRunning() {
      // Setting both timestamps to now means the first tick after this counts nothing.
      frameStart = lastTickMs = System.currentTimeMillis();
      clockRunning = true;
   }

   private void startTimer( int seconds ) {
      accumMs = 0;
      timeLeft = seconds;
      markRunning();
   }

   /**
    * Each call adds at most 200 ms, so a stall costs the clock at most 200 ms, and a negative step
    * only resets the reference. With elapsed capped, at most one second can fall due per call.
    */
   private void tickTimer(long now) {
      if (!clockRunning) {
         return;
      }
      long elapsed = now - lastTickMs;
      lastTickMs = now;
      if (elapsed < 0L) {
         return;
      }
      if (elapsed > 200L) {
         elapsed = 200L;
      }
      accumMs += (int)elapsed;
      if (accumMs >= 1000) {
         accumMs -= 1000;
         timeLeft = timeLeft - 1;
         this.gameCanvas.needsRedraw = true;
      }
   }

   int[][] getLaneTable( int lane )
   {
      // Example: mode 1, laneIndex 2 and lane 0 give 9 + 6 = row 15.
      int index = lane + (mode == 0 ? 0 : 9);
      index += laneIndex * 3;
      return laneSpawns[index];
   }

   int getSide( Sprite actor ) {
      // Reads the three-position side from flags 256 (-1) and 512 (1); neither flag means 0.
      int side = 0;
      if ((actor.flags & 256) != 0) {
         side = -1;
      } else if ((actor.flags & 512) != 0) {
         side = 1;
      }

      return side;
   }
}
