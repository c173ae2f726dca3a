/*
 * Runs the game logic on its own thread: each frame of run advances the timers and the countdown,
 * reads keys from the GameScreen canvas, handles held keys, moves the runner states through
 * stepState, lets the canvas pick a next state, repaints and then applies that state. The game
 * state is an int made by OR-ing the phase value that level selects from phaseCodes (0, 256, 512
 * or 768) with an action code in the low five bits, and several handlers switch first on phase and
 * then on that code. setState2 and applyState perform transitions and their entry actions, and
 * tickTimers drives a half-second countdown whose expiry calls handleTimer to show hints, restart
 * an attempt or end the event. startLevel must run first to start the thread; pause, resume and
 * stopThread then coordinate with the loop through wait and notify on this object, while many
 * fields are shared with the canvas and the midlet.
 */
package com.ixvovio.game;

import com.ixvovio.game.GameScreen.RunnerState;
import com.ixvovio.resource.ResourceManager;
import com.ixvovio.sound.SoundManager;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Runnable so run can act as the game thread's loop; commandAction is empty, so commands given to
 * this listener have no effect.
 */
public class GameModel implements Runnable, CommandListener {


      private ResourceManager resources;
      public SoundManager sound;
      private GameScreen     canvas;
      private GameMIDlet     midlet;
      /**
       * Seven slots built once by initStates; the named references below all point into this
       * array.
       */
      public RunnerState[] states;

      final boolean enabled = false;

      /**
       * Values copied into the static mode field by the transitions below; they are instance
       * fields, so each read takes this model's value.
       */
      public short modeIdle = 0;
      public short modeReady = 1;
      public short modeSet = 2;
      public short modeGo = 3;
      public short modeRun = 4;
      public short modeWin = 5;
      public short modeOver = 6;

      /**
       * The run loop keeps going only while the current thread is the one stored here, so setting
       * it to null is how a stop is requested.
       */
      protected volatile Thread thread;
      /**
       * Volatile so a change made on another thread, as stopThread does, is seen by the frame loop
       * without taking a lock.
       */
      protected volatile boolean paused;
      private volatile boolean finished = false;
      boolean pendingStart = true;

      /**
       * -1 means no game has started; run calls startGame when it sees this value, and startLevel
       * sets it back to -1.
       */
      int state = -1;
      /**
       * -1 means no transition is pending; applyState consumes any other value and resets this to
       * -1.
       */
      int nextState = -1;
      /**
       * Starts at -1 so the first setScreen call, whose arguments are 0, 256 or 512, always
       * reaches canvas.showScreen.
       */
      int screen = -1;
      public static int mode;

      /**
       * Set from phaseCodes[level] and OR-ed into every state code by setState2, so for example
       * action 4 in phase 768 becomes state 772.
       */
      public int phase;
      public int level;
      public boolean raceOver;
      public boolean frozen;

      public final int typeIdle = 0;
      public final int typeReady = 1;
      public final int typeSet = 2;
      public final int typeHold = 2;
      public final int typeRun = 3;
      public final int typeFour = 4;
      public final int typeAlt = 2;
      public final int typeFive = 5;
      public final int typeSix = 6;
      public final int typeSeven = 7;

      /**
       * partner and pacer both end up as the slot-2 state, the same object as jumper, so a write
       * through any of these three names is seen through the other two.
       */
      RunnerState record;
      RunnerState runner;
      RunnerState gate;
      RunnerState jumper;
      RunnerState energy;
      RunnerState partner;
      RunnerState pacer;
      RunnerState clock;
      RunnerState wind;

      int frameMs = 0;
      long frameStart = 0;
      int frameCount = 0;

      /**
       * Incremented by handleFault, wrapped to 0 by resetAttempt once it reaches 3, and cleared by
       * resume.
       */
      public byte faults;

      /**
       * Passed to handleFault and on to recordTime as the result slot; kindNone selects the
       * false-start alert text, any other value the fault text.
       */
      final int kindNone = 0x00;
      final int kindFirst = 0x01;
      final int kindSecond = 0x02;
      final int kindThird = 0x03;


      /**
       * Monitor held around key-driven and fault transitions; it is separate from the monitor on
       * this, which is used only for pausing and wake-ups.
       */
      public Object lock = new Object();


      /**
       * Position in steps recorded when the runner is released in phase 0; updateTiming compares
       * later positions against it.
       */
      int startPos;
      int step;
      /**
       * Seeded from the clock, so each run of the program draws a different sequence through
       * randomInt.
       */
      Random random = new Random(System.currentTimeMillis());

      /**
       * Drawn from 0 to 999 by startGame.
       */
      public int startOffset;
      /**
       * Counts updateWind calls; new wind targets are drawn when it passes 25, that is on every
       * 26th call.
       */
      int windTimer;


/**
 * Speed and size constants in the fixed-point units of stepState, where 16 speed units give one
 * position unit per frame; unitSixteen is that divisor.
 */
public final short unitFifty = 50;
public final short unitFull = 256;
public final short unitThreeQuarter = 192;
public final short unitFive = 160;
public final short unitDouble = 512;
public final short unitLarge = 512;
public final short unitHundred = 100;
public final short unitSixteen = 16;

final short unitSevenTwelve = 112;
final short unitWide = 152;
final short unitWideMax = 192;
final short unitLow = 48;
final short unitNine = 9;

      /**
       * Indexed by level, so level 1 gives phase 256, level 2 gives 768 and level 3 gives 512; a
       * level outside 0 to 3 throws in startLevel.
       */
      final static int phaseCodes[] = { 0, 256, 768, 512 };


         public GameModel(
                  GameMIDlet midlet,
                  ResourceManager resources,
                  SoundManager sound,
                  GameScreen canvas,
               int displayWidth ) {
            this.midlet = midlet;
            this.resources = resources;
            this.sound = sound;
            this.canvas = canvas;
            // The canvas gets its back-reference before initStates, and the states are built here
            // so that every named reference is ready before startLevel starts the thread.
            canvas.model = this;
            initStates();
         }

         /**
          * Effects and vibration are skipped entirely while midlet.soundsOn is false.
          */
         void playEffect(int sndEffect) {
            if (midlet.soundsOn) {
               sound.playSound(sndEffect, 0);
            }
         }

         void playMusic(int sndMusic)
         {
            if (midlet.soundsOn) {
               sound.vibrate2(sndMusic);
            }
         }

      public boolean isPaused() {
         return paused;
      }
 
 
         /**
          * Resetting state to -1 makes the loop call startGame on its next pass, which resets the
          * attempt for the new phase.
          */
         public void startLevel(int level) {
            this.level = level;
            this.phase = phaseCodes[level];
            state = -1;
            // A thread is created only if none is running; a fresh thread starts unpaused, so the
            // resume call below then finds nothing to wake and only clears faults.
            if (thread == null) {
                paused = false;
                thread = new Thread(this);
                thread.start();
           }
            // When the existing thread is parked in its paused wait, this resume is what wakes it.
            resume();
         }


      /**
       * Clears thread so that run's loop condition fails, wakes the thread if it is paused, and
       * then blocks until the thread has ended.
       */
      public void stopThread() {

            // Set first so the inner frame loop stops at its next check and the outer loop parks
            // or exits instead of starting another frame.
            paused = true;

            // The field is cleared before waiting so the loop's thread comparison fails on its
            // next check, while the local copy lets this method join the old thread.
            Thread t = thread;
            thread = null;
            if (t != null) {

               // Unblock the thread if it waits, and wait for it to actually die; a notify that
               // comes before the other side waits is missed, so both repeat until it is gone.
               synchronized(this) {
                  while (t.isAlive()) {
                     this.notify();
                     try {
                         this.wait(100);
                     } catch (InterruptedException ie) {
                     }
                  }
               }

             }
      }


      /**
       * If the round timer was running, pausedTimer remembers it so that resumeTiming can start it
       * again.
       */
      public void pause() {
         System.out.println("GameModel: pausing...");
         paused = true;
         if (timing) {
            pausedTimer = true;
         }
         stopTiming();
         canvas.keyReleased(0);    
      }


      /**
       * Faults are cleared on every call, even when the model was not paused.
       */
      public void resume() {
         faults = 0;
         System.out.println("GameModel: resuming...");
         if (paused) {
             paused = false;
             // Restarting the tick base makes the countdown ignore the time spent paused;
             // otherwise the first frame would add the whole pause to tickRemainder.
             lastTickMillis = System.currentTimeMillis();
             resumeTiming();
              // The notify is done under the monitor run waits on, so a thread parked in its
              // paused wait wakes at once.
              synchronized(this) {
                   this.notify();
              }
         }
      }




      /**
       * The null check makes this run only once per model; createState gives slot i the index i,
       * so each findState call below returns the state stored at that slot.
       */
      void initStates() {
         if ( states == null ) {
            states = new RunnerState[7];
            for ( int i = 0; i < states.length; ++i ) {
               states[i] = createState( i );
            }

            runner = findState( 0 );

            gate = findState( 1 );
            jumper = findState( 2 );
            energy = findState( 3 );
            partner = findState( 2 );
            partner = jumper;
            pacer = jumper;
            clock = findState( 4 );
            record = findState( 5 );
            wind = findState( 6 );

         }
      }



      /**
       * Returns an anonymous RunnerState whose index is fixed by the instance initializer and
       * whose setters scale position and reset the motion fields.
       */
      RunnerState createState( final int slot ) {
        return new RunnerState() {

           {
              index = slot;
           }


                 /**
                  * Sets current position; stored internally at 20 units per step.
                  */
                 public void setPosition(int val) {
                    // Example: setPosition(14) stores 280; code that writes position directly,
                    // such as runner.position += move, works in these raw units.
                    position = val * 20 ;
                 }

                /**
                 * Returns current position.
                 */
                public int getPosition() {
                   // Integer division truncates, so raw 290 reads as 14 and raw 19 reads as 0.
                   return position/20;
                }

                 /**
                  * Sets current (machine) speed; zero also clears the motion state.
                  */
                 public void setSpeed( int val ) {
                    // A zero speed also clears move and both step and remainder fields, so the
                    // next stepState starts from rest with no leftover fraction; a nonzero speed
                    // sets current and target together, so there is no ramp.
                    if (val ==0){
                       targetSpeed = 0;
                       speed = 0;
                       move = 0;
                       speedRemainder = 0;
                       speedStep = 0;
                    }else{
                       targetSpeed = val;
                       speed = val;
                    }
                 }

                 /**
                  * Sets the direction of motion for this reference.
                  */
                 public void setTargetBackward( boolean val ) {
                    // Setting both the target and current direction skips the braking that
                    // stepState does while the two differ.
                    targetBackward = val;
                    backward = val;
                 }

        };
       
      }

 
 
      /**
       * Linear search by index that skips null slots; returns null when no slot has the code.
       */
      public RunnerState findState( int code ) {
        for ( int i = 0; i < states.length; ++i ) {
          RunnerState s = states[i];
          if ( s != null ) {
            if( s.index == code) return s;
          }
        }
        return null;
      }


          /**
           * Each frame runs tickTimers, then keys and timing or endGame, then physics, then the
           * canvas's next state, repaint and applyState, followed by a wait that fills out the
           * frame time.
           */
          public final void run() {

              canvas.prepare();

              final int nominalX = 60;
              // Target frame length in milliseconds, about seven frames per second.
              final int mspf = 140;

              try {
                  while (Thread.currentThread() == thread) {
                      // The paused flag and thread are checked again under the monitor, so a
                      // resume or stopThread whose notify arrives before this wait cannot be
                      // missed; notify needs the monitor held here until wait releases it.
                      if (paused) {
                          synchronized (this) {
                              try {
                                  if (paused && Thread.currentThread() == thread) this.wait();
                              } catch (InterruptedException ie) {
                              }
                          }
                      }


                    // Runs on the first pass after startLevel, and also after waking from a pause
                    // that followed startLevel.
                    if( state == -1) startGame();

                    while (!paused) {

                         frameStart = System.currentTimeMillis();
                         frameMs = (int)(frameStart - startMillis);
                         // Clamped so frameMs is never zero or negative, for example when the
                         // clock has not moved since startMillis was set.
                         if (frameMs <= 0) frameMs = 1;

                        // Timers run before keys are read, so a countdown that expires here can
                        // change the state that handleKeys then sees in the same frame.
                        tickTimers(frameStart);

                        if( !raceOver && !frozen ) {
                           long keys = canvas.readKeys();
                           if (keys != 0) {
                              handleKeys(keys);
                           }
                           updateTiming();

                        } else {
                           // endGame pauses the model, so the inner loop exits after finishing
                           // this frame.
                           endGame();
                        }

                        updatePhysics();


                        // The canvas's answer replaces nextState; applyState below acts on it only
                        // after the repaint, and -1 leaves the state unchanged.
                        nextState = canvas.nextState(state, screen, phase);

                        // Update the screen and the model.
                          canvas.repaint();
                          canvas.serviceRepaints();

                        applyState();

                              // Lock-step the frame rate
                              frameMs = (int) (System.currentTimeMillis() - frameStart);
                              frameCount++;
                              // Example: a frame that took 40 ms waits 100 ms; a frame longer than
                              // 140 ms does not wait at all.
                              int waitMs = mspf - frameMs;
                              if( waitMs > 0) {
                                 try {
                                    synchronized (this) {
                                          // Waiting on this rather than sleeping lets resume and
                                          // stopThread cut the delay short with notify.
                                          this.wait(waitMs);
                                    }
                                 } catch (Exception e1) {
                                 }
                              }
                      }
                  }
        
                  // Clearing the field and then calling notifyAll lets stopThread see the thread
                  // end without waiting out its 100 ms poll.
                  thread = null;

                  // Signal waiting thread that we're done.
                  synchronized(this) {
                      this.notifyAll();
                  }
                  

              } catch (Exception e) { // thread catches its exceptions
                // After an exception the thread ends without the notifyAll above; stopThread still
                // returns because it polls isAlive every 100 ms.
                e.printStackTrace();
            }

          }



         /**
          * Resets the clock state, starts the first attempt through resetAttempt, and for
          * unlimited attempts then sets the stage to 0 after that reset has already used the old
          * stage.
          */
         private void startGame() {
            System.out.println("startGame");
            startOffset = randomInt(1000);
            clock.position = 0;
            clock.extra = 0;
            resetAttempt();
            startOffset = randomInt(1000);
            if (midlet.unlimitedAttempts) {
               midlet.eventStage = 0;
            }
         }




         /**
          * Zeroes both 400-entry rows of recorded positions and the penalty.
          */
         public void clearRecords() {
            for (int i = 0; i < 400; ++i) {
               for (int ii = 0; ii < 2; ++ii)
               {
                  records[ii][i] = 0;
               }
            }
            penalty = 0;

            
         }


         /**
          * Returns the event to its ready state for the current phase: clears texts and flags,
          * stops the runner and timers, updates the marks, runs the phase's setup, enters action 1
          * and starts a six-tick countdown whose expiry shows the hint.
          */
         void resetAttempt() {

            canvas.banner = null;
            canvas.eventTitle = null;
            canvas.attemptText = null;
            canvas.playerText = null;

            runner.setSpeed(0);

            pacer.released = false;
            runner.released = false;
            runner.stopped = runner.reported = false;

            canvas.labels[23].frame = 0;

            canvas.labels[23].ticks = 0;

 
            // The fault counter wraps after three faults so a new series starts from zero.
            if (faults == 3) {
               faults = 0;
            }

            stopCountdown();
            stopTiming();
            pausedTimer = false;
            // Stage 0 is the first attempt, so the marks go back to -1 and the penalty to 0; on
            // later attempts bestMark keeps the larger of the last and best marks.
            if (midlet.eventStage == 0) {
               canvas.bestMark = canvas.lastMark = -1;
               penalty = 0;
            } else {
               canvas.bestMark = Math.max(canvas.lastMark, canvas.bestMark);
             }



            if (!midlet.unlimitedAttempts) {
               if (midlet.eventStage == 0) {
                  canvas.eventTitle = GameData.eventNames[level];
               }
               // playerNumbers is indexed one above the stage, so stage 0 shows entry 1.
               canvas.attemptText = "ATTEMPT " + GameData.playerNumbers[midlet.eventStage + 1];
               if (midlet.multiPlayer) {
                  canvas.playerText = "PLAYER " + GameData.playerNumbers[midlet.playerIndex + 1];
               }
            }
   
            raceOver = false;

            // Update the record state
            recordIndex = 0;
            // Restarts the position recording that tickTimers writes each frame, and moves the
            // record marker back to the start.
            record.position = 0;

            canvas.labels[9].ticks = 0;

            requestRedraw();


            runner.setSpeed(0);
            runner.tempo = 0;
            runner.position = runner.tempo;

            mode = modeReady;

             // The four cases match the four phaseCodes values; each setup places the gate and
             // resets the states that phase uses.
             switch (phase) {

                 case 0: // phase 0

                     setupStart();

                     break;

                 case 256: // phase 256

                     setupWarmup();

                     break;

                 case 512: // phase 512

                     setupRelay();

                     break;

                 case 768: // phase 768

                     setupRound();

                     break;

                 default:
                     break;
             }


            // Gives state phase|1, for example 257 in phase 256, whose entry action in applyState
            // shows screen 256.
            setState2(1);
            // Six ticks of 500 ms, so the hint for the ready state appears after about three
            // seconds unless a key press stops the countdown first.
            startCountdown(6);        
         }


         /**
          * ORs the phase into the action code and applies it at once, so the new state is current
          * before the caller goes on; a pending nextState is only logged and then overwritten.
          */
         private void setState2( int code ) {
            int value = (phase | code);
            if (nextState != -1) {
               System.out
                     .println("******* setState: nextGameState not NULL ("
                           + nextState + ")");
            }else {
               System.out.println("setState(" + value + ");" + " was "
                     + state);
            }
            nextState = value;
            this.applyState();
         }

         /**
          * Consumes nextState and, when the state really changes, runs the entry action for the
          * new code before storing it, so an entry action still sees the old value in state.
          */
         private void applyState() {
            if (nextState == -1) {
               return;
            }
            int newState = nextState;
            nextState = -1;
            if (state != newState) {
               System.out.println("updateState(" + newState + ");" + " was "
                     + state);

               if (state != newState) {
                  // Only phase 0 can produce codes 2 and 3, since any other phase sets bits above
                  // the low five; 265 and 521 have no entry action.
                  switch (newState) {
                        case 257:
                           this.setScreen(256);

                           break;

                        case 265:

                           break;

                        case 513:

                            this.setScreen(512);

                            break;

                        case 521:

                           break;

                        case 2:

                            // randomInt(2) gives 0 or 1, so the countdown is 4 or 5 ticks, that is
                            // 2 to 2.5 seconds before its expiry.
                            this.startCountdown(4 + this.randomInt(2));

                           break;

                        case 3:

                           // Entering state 3 starts the round timer and resets the points.
                           this.startRound();

                           break;

                        default:
                           // Every other code shows screen 0 in phases 0 and 768, and setScreen
                           // ignores it when that screen is already shown.
                           switch (phase) {

                                 case 0:
                                 case 768:

                                     this.setScreen(0);

                                     break;

                                 default:
                                     break;
                              }

                           System.out
                                 .println("updateState: unhandled state=" + newState);
                           break;
                  }
               }

               state = newState;
            }
         }


         // Commands

         public void commandAction(Command c, Displayable d) {
         }

      /**
       * Called by tickTimers when the countdown reaches zero; it acts on the full state code,
       * phase included, so for example 1 is phase 0's ready state and 769 is phase 768's.
       */
      private void handleTimer() {
         System.out.println("handleTimer; state=" + state);
         int msgIndex = 0;
         // On the last stage with limited attempts the race ends here instead; run sees raceOver
         // on its next frame and calls endGame.
         if (midlet.eventStage == 3 && !midlet.unlimitedAttempts) {
            raceOver = true;
            stopTiming();
            stopCountdown();
            return;
         }

         switch (state) {
               case 1:

                  clearMessages();
                  canvas.showMessage(" Press '0' (LEFT) to GET SET...  Press '5' (RIGHT) to START RUNNING... Press and hold '2' (UP) to HURDLE   ");

                  break;

               case 257:

                   clearMessages();
                   canvas.showMessage(GameData.javelinHints[msgIndex]);

                  break;

               case 513:

                   clearMessages();
                   canvas.showMessage(GameData.hammerHints[0] + (midlet.proLevel ? GameData.hammerHints[1]: ""));

                  break;

               case 769:

                   clearMessages();
                   canvas.showMessage(GameData.longJumpHints[msgIndex]);

                  break;

               // Fault and result states in several phases: when their countdown runs out, the
               // attempt restarts.
               case 6:
               case 12:
               case 262:
               case 518:
               case 524:
               case 774:

                   resetAttempt();

                  break;

               // Finished states wait for a key instead; handleKeys restarts the attempt from
               // these action codes.
               case 7:
               case 263:
               case 519:
               case 775:
               case 781:

                  canvas.showMessage("Press '9' (DOWN) to continue ");

                  break;

               default:
                  break;
         }

      }


      void clearMessages()
      {
         canvas.attemptText = canvas.playerText = canvas.eventTitle = null;
      }


      /**
       * Scores how close energy is to 50: with gauge = 100 - energy, gauge 50 gives 100, gauge 60
       * gives 80, gauge 100 gives 0, gauge 30 gives 60, and gauge 10 or below gives the floor of
       * 23; an energy above 100 makes gauge negative and also gives 23.
       */
      int computeTiming() {
    	  int gauge = 100 - energy.position;
    	  int offset = Math.abs(gauge - 50);

    	  if (gauge > 50) {
    		  return -(offset * 2) + 100;
    	  } else {
    		  int result = Math.abs(Math.max(gauge * 100 / 50, 23));
    		  return result;
    	  }
      }


    /**
     * Maps key bits from canvas.readKeys and canvas.heldKey to state changes; it runs only while
     * the race is neither over nor frozen.
     */
    private void handleKeys(long keys) {

        // Remove flags from the state code
        int runState = state & 0x1F;

        // In result states 6 and 13 other keys are ignored, and on the last stage nothing here
        // reacts; one of the two checked bits is needed to go on.
        switch (runState) {
        case 6:
        case 13:

            if (midlet.eventStage == 3)
                return;

            if ((keys & 0x100000L) == 0) {
                if ((keys & 8L) == 0)
                    return;
            }

            clearMessages();
            stopCountdown();
            break;

        default:
            break;
        }

        clearMessages();

        // In pro level during phases 256 and 512, the 8 bit does not count while no banner is
        // shown.
        boolean flagKey5 = ((midlet.proLevel && ((phase == 256) || (phase == 512))) && (canvas.banner == null)) ? false
                : (((keys & 8L) != 0));

        boolean flagStar = ((keys & 0x100000L) != 0);

        // Either flag restarts the attempt from a fault or finished state, except on the last
        // stage with limited attempts.
        if (((flagStar || flagKey5) && (midlet.eventStage != 3 || midlet.unlimitedAttempts))) {

            switch (runState) {

            case 6:
            case 7:
            case 12:
            case 13:

                resetAttempt();

                return;

            default:
                break;
            }
        }

        switch (phase) {

        case 0: // phase 0

            switch (runState) {

            case 1:

                if (((this.canvas.heldKey == 48) || ((keys & 2L) != 0))) {

                    // Entering action 2 starts the randomized countdown, whose expiry in
                    // handleTimer acts on that state.
                    this.setState2(2);

                    this.canvas.redraw = true;

                    mode = modeReady;

                }

                break;

            case 2:
                synchronized (lock) {

                    if ((keys & 0x10000L) != 0 || (keys & 4L) != 0) {
                        // A press while still in action 2 is a false start: state 6 and
                        // handleFault with kindNone, which records -1 in result slot 0.
                        setState2(6);
                        this.playEffect(3);
                        this.handleFault(kindNone);
                    }

                }

                break;

            case 3:

                synchronized (lock) {

                    if ((keys & 0x10000L) != 0 || (keys & 4L) != 0) {

                        // Action 3 has started the timer; this press moves the runner into action
                        // 4, where updatePhysics drives it.
                        setState2(4);

                        mode = modeSet;

                    }
                }

                break;

            default:
                break;
            }

            break; // phase 0


        case 512: // phase 512
            switch (runState) {

                case 1:

                    if (((this.canvas.heldKey == 53) || ((keys & 4L) != 0))) {

                        requestRedraw();

                        // Action 11 is where updateTiming lets the held key build partner speed
                        // through accelerate.
                        setState2(11);

                        mode = modeGo;

                    }

                    break;

                case 11:

                    synchronized (lock) {

                        if ((this.canvas.heldKey == 50)
                            || ((keys & 1L) != 0)) {

                            // Only while partner is moving forward does the press lead to a throw;
                            // during its return the press gives state 14, where updatePhysics
                            // faults if partner starts forward again.
                            if (!partner.backward) {

                                setState2(9);

                                this.playEffect(7);

                                mode = modeIdle;

                                // Example: timing 100, runner at 0, wind 64, partner at 40, gate
                                // at 80 gives 800 + 0 + 8 + 240 - 320 = 728, which beats the floor
                                // of 280 to 379 set by the next line.
                                int newLimit = computeTiming() * 8 + runner.position
                                    + wind.position / 8
                                    + partner.position * 6 - 4 * (gate.position - runner.position);

                                partner.limit = Math.max(newLimit, gate.position
                                    + 200 + randomInt(100));

                                partner.ref = runner.position;

                                partner.setTargetBackward(false);

                            } else {

                                setState2(14);

                                mode = modeIdle;
                            }

                        }

                    }

                    break;

                default:
                    break;
            }

            break; // phase 512


        case 256: // phase 256

            switch (runState) {

                case 1:

                    if (((keys & 0x10000L) != 0) || ((keys & 4L) != 0)) {

                        requestRedraw();

                        setState2(4);

                        mode = modeSet;

                        // Pro level starts the runner at 160 instead of 128; setSpeed sets it at
                        // once, without a ramp.
                        runner.setSpeed(midlet.proLevel ? unitFive : 128);

                    }

                    break;

                case 4:

                    if (((keys & 0x2000L) != 0) || ((keys & 1L) != 0)) {

                        synchronized (lock) {

                            // The mark is scored from the energy level at the moment of the press,
                            // then energy restarts at 100 for the oscillation in action 10.
                            runner.mark = computeTiming();

                            energy.position = 100;

                            setState2(10);

                            mode = modeSet;

                        }

                    }

                    break;

                default:
                    break;
            }


            break; // phase 256



        case 768: // phase 768

            switch (runState) {

                case 1:

                    if (((keys & 0x10000L) != 0) || ((keys & 4L) != 0)) {

                       setState2(4);

                        mode = midlet.proLevel ? modeGo : modeSet;

                        // In pro level the runner starts at rest and updateTiming builds its speed
                        // with accelerate in state 772; otherwise it runs at a fixed 153.
                        runner.setSpeed(midlet.proLevel ? 0 : 153);

                        canvas.redraw = true;

                    }

                    break;

                case 4:

                    synchronized (lock) {

                        if (((this.canvas.heldKey == 50) || ((keys & 1L) != 0))) {

                            // Example: timing 80, wind 64, gate 240 and runner 200 give 240 + 8 -
                            // 120 = 128; the next line then takes the larger of gate + 100 = 340
                            // and runner + 128 = 328, so the limit is 340.
                            int newLimit = computeTiming() * (3) + wind.position
                            / 8 - (gate.position - runner.position) * 3;

                            newLimit = Math.max(gate.position + 100,
                                runner.position + newLimit);

                       runner.limit = newLimit;

                       // ref keeps the position at the moment of the press; updateTiming uses it
                       // with limit to find the midpoint for the release bonus.
                       runner.ref = runner.position;

                       setState2(9);

                       mode = modeSet;

                   }

                    }

                    break;

        default:

           break;
			
            }
			
            break; // phase 768
		

		default:
          break;
        }

    }


      void setupRound() {
         runner.mark = 0;
         // In steps, so the gate lies at raw 400 in pro level and at 240 otherwise.
         gate.setPosition(midlet.proLevel ? 20 : 12);
         energy.position = 0x64; // 100
     }


    void setupRelay() {
        energy.position = 100;
         gate.setPosition(4);
         // partner is the slot-2 state, so this also resets jumper and pacer.
         partner.position = 0;
         partner.setSpeed(0);
         partner.setTargetBackward(false);
   }


    void setupStart() {
        energy.position = 100;
      gate.position = 0;
         pacer.hits = 0;
         // Places the pacer at raw 280; updatePhysics moves it 9 steps ahead each time the runner
         // passes it.
         pacer.setPosition(14);
         mode = modeWin;
        points = 0;
        carry = 0;
   }


     void setupWarmup() {
         runner.setTargetBackward(false);
        energy.position = 0x19; // 25     
     energy.backward = false;
         jumper.position = 0;
        jumper.limit = 0;
        jumper.ref = 0;
         // 40 steps in pro level and 25 otherwise, that is raw 800 or 500.
         gate.setPosition(midlet.proLevel ? unitFifty - 10 : unitFifty - 25);
    }


         void requestRedraw() {
            canvas.redraw = true;
            // Stopping the countdown also cancels a pending hint, so a key press in the ready
            // state keeps its hint from appearing.
            stopCountdown();
         }
  

     /**
      * Per-frame handling of held keys: starts and stops the runner in phase 0, ends the run-up on
      * release in phase 256, builds partner speed in phase 512, and builds speed and ends the jump
      * on release in phase 768.
      */
     private void updateTiming()
     {
     
      // Mask off the action flags, leaving the action code.
      int runState = state & 0x1F;
     
         switch( phase ) {

           case 0: // phase 0

            synchronized (lock) {

                  if (!runner.released)
                  {
                     int key = this.canvas.heldKey;
                     
                     if ( ( key == 50 ) || ( key == 1 ) ) {
                         // The comparison is on the full state, which in phase 0 equals the action
                         // code, so only action 4 releases the runner into action 5.
                         if (state == 4 ) {
                            startPos = runner.getPosition();
                            setState2( 5 );
                                runner.released = true;
                        }
                     }


                  }

               
               }

            // Drop the held key once it is let go or the runner has moved on.
            synchronized (lock) {

                      int key = this.canvas.heldKey;

                 // The held key is dropped at most once per attempt, guarded by reported, and only
                 // after it is let go or the runner has moved more than 4 steps from startPos.
                 if (!(((key == 50) || (key == 1))
                     && runner.getPosition() - startPos <= 4)) {

                       if (state == 5 && !runner.reported && runner.released) {
                           this.canvas.heldKey = 0;
                           runner.reported = true;
                       }

                  }
               
               }


               break;

           case 256: // phase 256

            switch (state) {

               case 265:
                  updateMotion();
                  jumper.limit += step;
                  break;

               case 266:

                  synchronized (lock) {

                       int key = this.canvas.heldKey;

                     // Letting go of the key in the run-up ends it; state 264 moves on to 265 on
                     // the next physics pass.
                     if ((key != 50) && (key != 1)) {

                            setState2(8);

                            this.playEffect(7);

                            mode = modeIdle;

                            // Compute a new jumper goal.
                            int newlimit = computeTiming() * unitSixteen + runner.position
                               + wind.position / 8;

                           if (gate.position > runner.position) {
                              newlimit -= 2 * Math.abs(gate.position - runner.position);
                           }

                              int tempo = runner.mark;

                            if (midlet.proLevel) {
                              tempo*= 2;
                           }

                           newlimit+= tempo;

                            // The limit is at least 200 to 299 past the gate, so even a poor throw
                            // lands beyond it.
                            jumper.limit = Math.abs(Math.max(newlimit, gate.position
                                  + 200 + randomInt(100)));

                           jumper.ref = runner.position;

                           jumper.position = runner.position;
                     }

                   }

                     break;

               default:
                  break;
                  }

               break; // phase 256


           case 512: // phase 512

            switch (runState) {

               case 9:
                  updateMotion();
                  partner.limit += step;
                  break;

               case 11:
                  // Pro level adds 12 per frame up to 512; otherwise it adds 8 up to 256.
                  accelerate(partner, unitFull / (midlet.proLevel ? 20 : 30), unitFull * (midlet.proLevel ? 2 : 1));
                  break;

               default:
                  break;
            }

            break; // phase 512

         case 768: // phase 768

                switch( state ) {

               case 772:

                  if (midlet.proLevel) {
                     accelerate(runner, 19, 384);
                  }

                  break;

               case 777:

                  synchronized (lock) {

                      int key = this.canvas.heldKey;
                     if ((key != 50) && (key != 1)) {

                        setState2(15);

                        // Finds the midpoint between ref and limit; a release within 100 of it
                        // lengthens the jump. Example: ref 200 and limit 600 give midpoint 400, a
                        // runner at 430 gives 30, and the limit grows by 70 * 6 / 5 = 84 to 684.
                        int frac = runner.limit - runner.ref;
                        frac = frac / 2;
                        int frac2 = runner.ref + frac;
                        frac = Math.abs(runner.position - frac2);

                        if (frac < 100) {

                           runner.limit = runner.limit + (100 - frac) * 6 / 5;
                        }

                          mode = modeIdle;
                   }

                  }

                break;

               default:
                  break;
               }

         break; // phase 768

         default:
            break;
        }
     }



      /**
       * While key 53 or 4 is held, targetSpeed rises by delta up to limit; otherwise it falls by a
       * third of delta but never below limit / 8, so a released key lifts a smaller target up to
       * that floor, for example from 20 to 64 when limit is 512.
       */
      void accelerate( RunnerState ref, int delta, int limit ) {
        int key = this.canvas.heldKey;

        if ((key == 53) || (key == 4 )) {
            ref.targetSpeed = Math.min(ref.targetSpeed + delta, limit);
		}
		else {
          ref.targetSpeed = Math.max(ref.targetSpeed -  ( delta / 3), limit / 8);
        }

      }


      void updateMotion() {
      }



      /**
       * The result is from 0 to limit-1, and limit must be positive. The remainder is taken
       * before Math.abs, so Integer.MIN_VALUE from nextInt cannot give a negative result.
       */
      public int randomInt( int limit ) {
         return Math.abs( random.nextInt() % limit );
      }



      private void endGame() {
         System.out.println("endGame");
         // Pausing ends the inner frame loop; the midlet is told after the model has stopped.
         this.pause();
         this.midlet.onGamePaused();
      }


      void updateWind() {

            // New targets from 0 to 127 every 26th call, so the wind changes direction only now
            // and then.
            if (++windTimer > 25) {
               windTimer = 0;
               wind.limit = randomInt(128);
               wind.bonus = randomInt(128);
            }

          // Each call closes an eighth of the gap with integer division, so the value settles
          // within 7 of its target; for example 0 toward 100 goes to 12, then 23.
          if ( wind.position < wind.limit) {
             wind.position += (wind.limit - wind.position) / 8;
           } else {
             wind.position -= (wind.position - wind.limit) / 8;
           }

          if( wind.extra < wind.bonus) {
             wind.extra += (wind.bonus - wind.extra) / 8;
           } else {
             wind.extra -= (wind.extra - wind.bonus) / 8;
           }
      }

      /**
       * Moves the states for the current phase and action code: runner speed and ghost records in
       * phase 0, run-up, energy swing and flight in phase 256, partner swing and flight in phase
       * 512, run-up and jump in phase 768, with foot-fault checks against the gate.
       */
      void updatePhysics() {

         int runState = state & 0x1F;

         updateWind();

         switch( phase ) {


            case 0: // phase 0

               switch( runState ) {

                  case 4:

                  case 7:

               if (runner.stopped) {
                     runner.targetSpeed = 0;
                     runner.speed = 0;

               } else {

                   // Wind adds 0 to 7, since wind.position lies from 0 to 127 and is divided by
                   // 16.
                   runner.targetSpeed = (midlet.proLevel ? unitWideMax : unitWide) + (wind.position / unitSixteen);
               }

                    if (pacer.released) {
                     runner.setSpeed(unitLow);
                    }

                 stepState( runner );
                 runner.position += runner.move;
                     // Once the runner is more than 55 raw units past the gate, the gate jumps to
                     // step 110, raw 2200, the same distance at which the finish check below
                     // fires.
                     if (((55 + gate.position) - runner.position) < 0)
                     {
                      gate.setPosition(110);
                     }


                    // timing is true only until this first finish, so the block runs once per
                    // race.
                    if (runner.getPosition() >= 110 && timing) {
                        stopTiming();

                if (state != 7) {
                           int k = Math.min(midlet.eventStage, 1);
                           
                           try {
                              int i;
                              // Finds the last nonzero recorded entry, then fills the row beyond
                              // it by repeating the step between its last two entries; for example
                              // 300 then 310 continues as 320, 330 and so on.
                              for (i = recordIndex; records[k][i] == 0; --i)
                                               ;

                            int delta = records[k][i] - records[k][i - 1];

                           for ( int n = 1; n < 400; ++n ) {
                              records[k][i + n] = records[k][i + n - 1] + delta;
                           }

                         } catch (Exception exc) {
                              System.out.println(exc.toString());
                         }
                        }

                         if (midlet.eventStage != 0) {

                            // After the first attempt, a lower nonzero points total beats the
                            // best, and row 1 is copied into row 0 so the record marker replays
                            // this run from then on.
                            try {
                                 // Read from last record
                                 record.position = records[0][recordIndex++];
  
                                 // Update the time
                                 if (points != 0 && (bestPoints == 0 || points < bestPoints)) {
                                    bestPoints = points;
                    
                                    for ( int jj = 0; jj < 400; ++jj ) {
                                       records[0][jj] = records[1][jj];
                                    }
                 
                                  }
                            } catch (Exception exc1) {
                              System.out.println(exc1.toString());
                           }
                        } else {
                           // On the first attempt the points of this run become the best without
                           // comparison.
                           bestPoints = points;
                        }
                        this.recordTime( 0, points);
                        finishRace();
                     }
                     break;

                  case 5:
                 // After release the runner moves at 112, or at 48 once pacer.released is set.
                 if ( pacer.released ) {
                     runner.setSpeed( unitLow );
                  } else {
                     runner.setSpeed( unitSevenTwelve );
                  }

                 stepState( runner );
                 runner.position += runner.move;
                 break;

                  default:
                     break;
               }

               // Each time the runner passes the pacer it moves 9 steps ahead, at most nine times
               // per attempt, since hits is reset only by setupStart.
               if ((runner.position > pacer.position) && (pacer.hits < 9)) {
                           ++pacer.hits;

                           pacer.setPosition(pacer.getPosition() + 9);
               }

         // Energy falls as speed rises: speed 192 gives 100 - 50 = 50, and speeds of 384 or more
         // give 0.
         energy.position = Math.max( 0, 100 - (runner.speed * 100) / 384 );

            break; // 0

         case 256: // phase 256

            switch( runState ) {

                  case 4:

                 energy.position = Math.max( 0, 100 - (runner.speed * 100) / 320 );
                 stepState( runner );
                 runner.position += runner.move;

                synchronized (lock) {

                  // Check for foot fault
                   if (gate.position - runner.position < 0) {
                        this.setState2(6);
                        this.handleFault(kindFirst);
                     }

                 }

                  break;

               case 8:

                  // Moves straight on to flight, so state 264 lasts one physics pass.
                  setState2( 9 );

                  break;

           case 9:

              jumper.setSpeed(unitDouble);

                  stepState( jumper);

                   // The jumper advances by its move plus 0 to 9 raw units until it reaches limit,
                   // where it is clamped and the distance past the gate is scored.
                   int newLimit = jumper.position + jumper.move + randomInt(10);

                  if (newLimit > jumper.limit) {

                     newLimit = jumper.limit;

                     int over = newLimit - gate.position;

                  this.setPenalty( over );

                        this.recordTime( 1, over );
                        this.finishRace();
                        this.playEffect( 12 );
                     }

                 jumper.position = newLimit;

                 break;

               case 10:

                 // Energy swings between 0 and 100 in steps of 10, turning at each end, so a full
                 // sweep takes 10 frames; computeTiming scores the moment of the key press.
                 if (!energy.backward) {

                     int energyVal = Math.min(energy.position + 10, 100);

                     energy.position = Math.min(100, Math.max(energyVal, 0));

                     if (energyVal == 100) {
                        energy.backward = true;
                     }
                  } else {
                     int energyVal = Math.max(energy.position - 10, 0);

                     energy.position = Math.min(100, Math.max(energyVal, 0));

                     if (energyVal == 0) {
                        energy.backward = false;
                     }
                  }

                 runner.setSpeed( unitFive );
                 stepState( runner );
                 runner.position  += runner.move;

                synchronized (lock) {

                  // Check for foot fault
                   if (gate.position - runner.position < 0) {
                        this.setState2(6);
                        this.handleFault(kindFirst);
                     }

                 }

                break;

               default:
                  break;
               }

            break; // phase 256


         case 512: // phase 512

            switch( runState ) {

               case 9:

                  partner.setSpeed(unitDouble);

                  stepState( partner );

                   // Same flight as in phase 256, but scored into result slot 3 with a different
                   // effect.
                   int newlimit = partner.position + partner.move + randomInt(10);

                  if (newlimit > partner.limit) {

                     newlimit = partner.limit;

                     int over = newlimit - gate.position;

                  this.setPenalty( over );

                 this.recordTime( 3, over );
                 this.finishRace();

                       this.playEffect(5);

                     }

                  partner.position = newlimit;
                 break;
           case 11:
           case 14:

                 // While the partner swings, the runner creeps toward the gate at 16 in pro level,
                 // otherwise 12.
                 runner.setSpeed(midlet.proLevel ? 16 : 12);

                 synchronized (lock) {

                    // Check for foot fault
                      if (gate.position - runner.position < 0) {
                        this.setState2( 6 );
                        this.handleFault( kindThird );
                        // Leaves the phase switch, so on a foot fault neither state moves again
                        // this frame.
                        break;
                     }

                 }

              stepState( partner );
              stepState( runner );

              energy.position = Math.max( 0,  100 - ((partner.speed * 100) / (unitFull * (midlet.proLevel ? 2: 1))));

               if (!partner.backward) {

                 // The partner moves at twice its move and is clamped to the range 0 to 80,
                 // turning back at 80 and forward again at 0.
                 int newVal = Math.min(partner.position + (partner.move * 2), 80);

                 partner.position = newVal;

                  synchronized (lock) {

                     // In state 14, where the press came during the return swing, any forward
                     // swing from above 0 is a fault: state 524, which handleFault plays without
                     // effect 9.
                     if ((runState == 14) && (newVal > 0) && !partner.backward) {

                        this.setState2(12);

                     this.handleFault(kindThird);
                     }

                  }

                 if( newVal == 80) {
                     partner.setTargetBackward(true);
                     this.playEffect(7);
                  }

                  } else {

                 int newVal = Math.max(partner.position + (partner.move * 2), 0);

                 partner.position = newVal;

                  if (newVal == 0) {
                     partner.setTargetBackward(false);
                }

               }

               runner.position += runner.move;

               break;

               default:
                  break;
            }

            break; // phase 512


         case 768: // phase 768

                switch( state ) {

            case 772:

               stepState(runner);
                  energy.position = Math.max(0, 100 - (runner.speed * 100) / 384);

                  runner.position += runner.move;

                  // Check for foot fault
            synchronized (lock) {

                  // The jump run-up allows 10 raw units past the gate before it counts as a foot
                  // fault, state 774 with result slot 2.
                  if (gate.position + 10 - runner.position < 0) {
                     this.setState2(6);
                     this.handleFault(kindSecond);
                  }

				}
                  break;

            case 774:

                runner.setSpeed(0);
                  break;

               case 777:
               case 783:

                runner.setSpeed( unitLow * 2);

               stepState( runner );

                runner.position = runner.position + runner.move + randomInt( 10 );

                // A zero limit means the press in action 4 has not happened yet, so the jump does
                // not end.
                if( runner.limit != 0 && runner.position >= runner.limit)   {

                     // Display the finishing time
                     int over = runner.position - gate.position;
                     this.setPenalty( over );
                     recordTime( 2, over);
                     this.startCountdown( 4 );

                     // State 783, reached after a release in 777, ends in action 7; an ended state
                     // 777 goes to action 13 instead.
                     setState2( ( state == 783 ) ? 7 : 13 );

                      mode = ! midlet.unlimitedAttempts && midlet.eventStage == 3 ? modeIdle: modeRun;
                     this.playEffect(5);
                     this.playMusic( 100 );

                  }

                  break;

               default:
                  break;
               }
               break; // phase 768

         default:
            break;
      }
   }

      /**
       * Starts a three-tick countdown and enters action 7, whose expiry in handleTimer shows the
       * continue prompt.
       */
      void finishRace() {
          this.startCountdown(3);
          this.setState2(7);
          mode = (! midlet.unlimitedAttempts && midlet.eventStage == 3) ? modeIdle
                : modeRun;
      }

         /**
          * With limited attempts the result goes to slot idx * 3 + stage and the stage advances;
          * for example idx 2 at stage 1 writes results[7] and leaves stage 2. Unlimited attempts
          * pin the stage at 1, so resetAttempt keeps the best mark.
          */
         void recordTime( int idx, int newval ) {
            if (!midlet.unlimitedAttempts) {
                     midlet.results[idx * 3 + midlet.eventStage++] = newval;
            } else {
               midlet.eventStage = 1;
            }

            resultTime = newval;
            lastSlot = idx;
         }

         /**
          * On the first attempt the penalty is overwritten; on later ones it keeps the largest
          * value so far.
          */
         void setPenalty( int newval ) {
            if (midlet.eventStage != 0) {
               if ( newval > penalty ) penalty = newval;
            } else {
               penalty = newval;
            }
         }

         /**
          * Records -1 as the result in slot idx when attempts are limited, shows the alert, and
          * starts a three-tick countdown whose expiry restarts the attempt from the fault state.
          */
         void handleFault( int idx ) {
            this.playMusic(200);
          this.stopCountdown();
           mode = modeIdle;
            if (!midlet.unlimitedAttempts) {
               this.recordTime( idx, -1 );
            }
            if (idx != 0 && state != 524) {
                  this.playEffect(9);
            }

            this.startCountdown( 3 );

           canvas.showAlert(idx == 0 ? "FALSE START!  "
                  : "FAULT! ", 11554816);

            this.clearMessages();
            faults++; // increment number of faults on track
    }


    private void setScreen(int screenId) {

    	// Calls showScreen only when the screen changes, so the repeated calls from applyState do
    	// not reload the same screen.
    	if (screen != screenId) {
			this.canvas.showScreen(screenId);
			screen = screenId;
		}
    }


    public int resultTime;
    public int lastSlot;
    public int penalty;
    private long startMillis;
	  /**
	   * Counted down in 500 ms ticks by tickTimers while countingDown is true and the round timer
	   * is off.
	   */
	  public int countdown;
	  private int carry;
    /**
     * Static, so the score and best score are shared by every GameModel instance.
     */
    public static int points;
    public static int bestPoints;
    private boolean timing = false;
    private boolean pausedTimer = false;
	  private boolean countingDown = false;
	  private long lastTickMillis;
	  private int tickRemainder;

	private void stopTiming() {
		timing = false;
	}

	private void resumeTiming() {
	  // Restarts the timer only if pause found it running, and startMillis moves to now.
	  if (pausedTimer) {
		startMillis = System.currentTimeMillis();
		timing = true;
		pausedTimer = false;
	  }
	}

	private void startRound() {
 		pausedTimer = false;
		carry = 0;
		points = 0;
		countingDown = false;
		startMillis = System.currentTimeMillis();
		timing = true;
	}

	private void startCountdown(int seconds) {
		tickRemainder = 0;
		lastTickMillis = System.currentTimeMillis();
		countdown = seconds;
		countingDown = true;
	}

	private void stopCountdown() {
		countingDown = false;
	}

	/**
	 * Reports an expired countdown once: it clears countingDown, so a second call returns false.
	 */
	public boolean isCountdownDone() {
		if (countingDown && countdown <= 0) {
			countingDown = false;
			return true;
		}
		return false;
	}

	private int recordIndex;
	private final int recordLength = 400;
	private final int recordRows = 2;
	private int[][] records = new int[recordRows][recordLength];

	/**
	 * While the round timer runs, it adds points and records the runner's position; the countdown
	 * is in the else branch, so it is frozen until the timer stops.
	 */
	private void tickTimers(long millis) {
		if (timing) {
			// carry goes up by 55 each frame and wraps at 100, so points grow by 5 to 14 on 11 of
			// every 20 frames.
			carry += 55;

				if (carry >= 100) {
                  carry -= 100;

            points += 5 + randomInt( 10 );
			}


		// Record the runner's track position each frame
		if (phase == 0) {
				if ( state != 7 ) {
					int row = Math.min(midlet.eventStage, 1);
					try {
					records[row][recordIndex] = runner.position;
					recordIndex++;
					// The marker takes the entry one past the one just written, so the best run is
					// replayed one frame ahead of the recording.
					record.position = records[0][recordIndex];
          // After more than 50 recorded frames in state 3 the state is set directly, skipping
          // applyState and its entry actions.
          if ((recordIndex > 50) && (state == 3)) {
						state = 4;
						mode = modeSet;
					}
					} catch (Exception exc) {}
				}
		}

		} else if (countingDown && countdown > 0) {
			long elapsed = millis - lastTickMillis;
			lastTickMillis = millis;
			tickRemainder += elapsed;
			// At most one tick is taken per call; any excess stays in tickRemainder, so a long
			// frame is made up over the following frames.
			if (tickRemainder >= 500) {
				tickRemainder -= 500;
				countdown--;
				if (countdown == 0) {
					// When the countdown expires, post a state timer event
					handleTimer();
				}
			}
		}
	}


  /**
   * Moves speed toward targetSpeed and accel toward targetAccel, braking to zero before a change
   * of direction, then turns each into a whole move or drift per frame by carrying the sixteenths
   * over from frame to frame.
   */
  void stepState( RunnerState ref ) {

         // Test for reverse gear
         if ( ref.targetBackward == ref.backward ) {

                      // If we're going fast enough...

                if (ref.speed <= ref.targetSpeed) {

                         if (ref.speedStep == 0)  {
                        // Without a fixed step, speed rises by a quarter of the gap, for example 0
                        // toward 160 gives 40, then 70, then 92; a gap under 4 adds nothing, so
                        // speed can stop up to 3 below its target.
                        ref.speed += ( ref.targetSpeed - ref.speed ) / 4;
                         } else {
                        ref.speed = Math.min(ref.speed + ref.speedStep, ref.targetSpeed);
                     }

                } else if ( ref.speed > ref.targetSpeed ) {

                         // ... else Slow to a halt.
                         if (ref.speedStep == 0)  {
                            // Slowing without a fixed step removes a sixteenth of the gap, but at
                            // least 1, and never drops below the target.
                            ref.speed = Math.max( ref.speed - Math.max( 1, (ref.speed - ref.targetSpeed) / 16), ref.targetSpeed);
                         } else {
                        ref.speed = Math.max(ref.speed - ref.speedStep, ref.targetSpeed);
                     }

                  }

                   } else {

                      if (ref.speed != 0) {

                                // Must slow to a halt.
                                if (ref.speedStep != 0) {
                              ref.speed = Math.max(ref.speed - ref.speedStep, 0);
                                } else {
                              // Without a fixed step, each frame halves the speed until it reaches
                              // 0; only then does the direction flip, on the following call.
                              ref.speed >>= 1;
                                }
                            } else {
                             ref.backward = ref.targetBackward;
                            }

               }

               // Test for reverse direction of motion
         if ( ref.upward == ref.targetUpward ) {

                  if (ref.accel <= ref.targetAccel) {
                      if (ref.accelStep == 0) {
                        ref.accel += (ref.targetAccel - ref.accel) / 4;
                      } else {
                        ref.accel = Math.min(ref.accel + ref.accelStep, ref.targetAccel);
                      }
                  } else if ( ref.accel > ref.targetAccel) {
                      if( ref.accelStep == 0) {
                        ref.accel = Math.max( ref.accel - Math.max( 1, (ref.accel - ref.targetAccel) / 16), ref.targetAccel);
                      } else {
                        ref.accel = Math.max(ref.accel - ref.accelStep, ref.targetAccel);
                      }
                    }

                } else {

                  if (ref.accel != 0) {

                      if (ref.accelStep != 0) {
                        ref.accel = Math.max(ref.accel - ref.accelStep, 0);
                      } else {
                        ref.accel >>= 1;
                      }

                  } else {
                        ref.upward = ref.targetUpward;
                      }

				}

         ref.speedRemainder += ref.speed;
         // Example: speed 40 gives a remainder of 40, so move 2 and 8 kept; the next frame gives
         // 48, so move 3 and 0 kept.
         ref.move = ref.speedRemainder / unitSixteen;

               if ( ref.backward) {
            ref.move = -ref.move;
               }

         ref.speedRemainder &= 15;

         ref.accelRemainder += ref.accel;
         ref.drift = ref.accelRemainder / unitSixteen;

               if (!ref.upward) {
            ref.drift = -ref.drift;
               }

         ref.accelRemainder &= 15;

   }



}
