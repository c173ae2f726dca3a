/*
 * Full-screen canvas that runs the game loop on its own thread, draws each frame into an
 * off-screen image and routes keys and soft commands to the shared GameEngine model. run() ticks
 * the model about every 100 ms for as long as gameThread still refers to the running thread, and
 * turns model states 2, 4 and 8 into message or game-over screens. stopGame() and startGameLoop()
 * pause and resume that loop, while updateTimers() moves model.startTime forward by the paused
 * span so game time excludes pauses. paint() layers the scene, bait, gauge and HUD parts of the
 * model in a state-dependent order, and the key handlers dispatch on model.state.
 */
package com.ixvovio.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements CommandListener, Runnable {
   GameEngine model;
   private GameMIDlet midlet;
   private Image buffer;
   private Graphics bufferGraphics;
   private StringBuffer textBuffer = new StringBuffer();
   private volatile Thread gameThread = null;
   public boolean paused2;
   /**
    * Static so other classes such as FishingScene can lay out against the screen; the constructor
    * sets them, centerX being half the width (176 gives 88).
    */
   public static int centerX;
   public static int screenWidth;
   public static int screenHeight;
   private Font font = null;
   private Font largeFont = null;
   private Font titleFont = null;
   /**
    * Keys are handled only when splashState is neither 0 nor 1; showSplash sets 1, while
    * hideSplash and release set 0.
    */
   int splashState;
   Image splashImage;
   public Command adjustCommand;
   public Command exitCommand;
   public Command extraCommand;

   public GameCanvas(GameEngine canvas, GameMIDlet midlet) {
      screenHeight = this.getHeight();
      screenWidth = this.getWidth();
      centerX = screenWidth >> 1;
      this.midlet = midlet;
      if (canvas != null) {
         this.model = canvas;
         // Command type 4 is Command.OK and 7 is Command.EXIT; commandAction dispatches on these
         // types rather than on the objects. The labels read "Adjust" and "Exit".
         this.adjustCommand = new Command("", 4, 2);
         this.adjustCommand = new Command("调节", 4, 2);
         this.exitCommand = new Command("退出", 7, 1);

         try {
            this.resetAndStart();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // paint() draws into this buffer, then copies it to the screen in one drawImage call.
      this.buffer = Image.createImage(screenWidth, screenHeight);
      this.bufferGraphics = this.buffer.getGraphics();
   }

   /**
    * Resets the model and starts the loop thread, then removes the three commands from the canvas.
    */
   public void resetAndStart() throws Exception {
      this.model.reset(true);
      this.startGameLoop();
      this.removeCommand(this.exitCommand);
      this.removeCommand(this.adjustCommand);
      this.removeCommand(this.extraCommand);
   }

   public void showSplash() {
      this.splashImage = GameMIDlet.loadingScreen.getImage(2);
      this.splashState = 1;
   }

   public void hideSplash() {
      this.splashImage = null;
      this.splashState = 0;
      System.gc();
   }

   /**
    * Leaves menu state 9 for the state saved in pendingState, frees the menu image, and restores
    * the bait for the current catch kind when that kind is below 11.
    */
   public void returnToMenu() {
      this.model.state = this.model.pendingState;
      this.removeCommand(this.exitCommand);
      this.model.view.releaseMenu();
      if (this.model.course.kind < 11) {
         this.model.baitScene.setBait(this.model.course.kind, false, true);
      }

   }

   public void commandAction(Command command, Displayable screen) {
      // OK stops the loop and opens the adjust form; EXIT stops it, leaving the menu first when in
      // state 9, then shows the pause menu.
      switch (command.getCommandType()) {
         case 4:
            this.stopGame();
            this.midlet.showAdjustForm();
            break;
         case 7:
            if (this.model.state == 9) {
               this.stopGame();
               this.returnToMenu();
            } else {
               this.stopGame();
            }

            this.midlet.showPauseMenu();
      }

   }

   private void loadFonts(Graphics g) {
      // Face 0 and style 1 (bold) throughout; the title font uses size 16 (large), the others size
      // 0 (medium).
      this.font = Font.getFont(0, 1, 0);
      this.largeFont = Font.getFont(0, 1, 0);
      this.titleFont = Font.getFont(0, 1, 16);
   }

   public void run() {
      this.textBuffer.delete(0, this.textBuffer.length());
      Thread self = Thread.currentThread();

      // any failure inside the loop ends it silently
      try {
         // The loop ends once gameThread no longer refers to this thread, which stopGame() and
         // stopThread() cause by clearing it; a thread started later runs its own loop.
         while(self == this.gameThread) {
            // Here pauseElapsed holds the tick's start time, from which the tick duration is
            // computed at the end of the loop.
            this.model.pauseElapsed = System.currentTimeMillis();
            this.updateTimers();
            switch(this.model.state) {
            // State 2 is a catch: the loop stops and a message beginning "You caught a" is built.
            case 2:
               this.stopGame();
               this.textBuffer.delete(0, this.textBuffer.length());
               this.textBuffer.append("你抓上了一");
               if (this.model.course.kind <= 5) {
                  // Sizes are stored in inches and shown as feet and inches, so amount 29 gives 2'
                  // 5"; only kinds up to 5 show size and weight.
                  this.textBuffer.append(this.model.course.amount / 12).append("' ").append(this.model.course.amount % 12).append("\", ");
                  this.textBuffer.append(this.model.course.bonus).append(" lb ");
               }

               // Kind 10 names a random fish from fishNames; such a catch awards extra bait while
               // bestStage is below 2, adding one to bestScore, which key '3' spends.
               if (this.model.course.kind == 10) {
                  this.textBuffer.append(TextConstants.fishNames[GameEngine.random(6)]).append("!");
                  ++this.model.bestPhase;
                  if (this.model.bestPhase >= 1 && this.model.bestStage < 2) {
                     this.textBuffer.append("\n").append("你赢得了额外的诱饵！");
                     ++this.model.bestStage;
                     ++this.model.bestScore;
                     this.model.bestPhase = 0;
                  }
               } else {
                  this.textBuffer.append(TextConstants.fishCategories[this.model.course.kind]).append("!");
               }

               // Kind 6 adds 120 to stagesLeft, two extra minutes on the timer, while saveVersion
               // is below 3.
               if (this.model.course.kind == 6 && this.model.saveVersion < 3) {
                  ++this.model.saveVersion;
                  this.model.stagesLeft = this.model.stagesLeft + 120;
                  this.textBuffer.append("\n").append("你赢得了附加时间！");
               }

               this.midlet.showMessage("捉到了！", GameMIDlet.wrapText(this.textBuffer.toString()), 5);
               break;
            // State 4 is a broken line; the message reports model.laps as the lines left.
            case 4:
               this.stopGame();
               this.textBuffer.delete(0, this.textBuffer.length());
               this.textBuffer.append("你的线断了。\n\n你只有");
               this.textBuffer.append(this.model.laps).append(" 剩余钓线。");
               this.midlet.showMessage("游戏信息...", GameMIDlet.wrapText(this.textBuffer.toString()), 5);
               break;
            // State 8 ends the game: the score is computed, the loop released and the game-over
            // screen shown.
            case 8:
               this.midlet.computeScore();
               this.release();
               this.midlet.showGameOver();
               break;
            default:
               // Any other state is a normal tick; serviceRepaints blocks until paint() has drawn
               // this frame, so the model is not updated while it is being drawn.
               ++this.model.sceneTicks;
               this.model.update();
               this.repaint();
               this.serviceRepaints();
            }

            this.model.totalMillis = System.currentTimeMillis();
            this.model.tickMillis = this.model.totalMillis - this.model.pauseElapsed;
            // Pads each tick to 100 ms, so a tick that took 30 ms sleeps 70; tickMillis keeps the
            // unpadded duration.
            if (this.model.tickMillis < 100L) {
               try {
                  Thread.sleep(100L - this.model.tickMillis);
               } catch (InterruptedException e) {
               }
            }
         }
      } catch (Exception e) {
      }

   }

   public void stopGame() {
      // Clearing gameThread ends run() after its current tick; updateTimers then records the pause
      // moment in frameElapsed.
      if (this.gameThread != null) {
         this.gameThread = null;
         this.paused2 = true;
         this.updateTimers();
      }

   }

   public void update() {
      // Resumes the loop if stopGame paused it, then sets the midlet state to 2.
      if (this.paused2) {
         this.startGameLoop();
      }

      this.midlet.setState(2);
   }

   public void startGameLoop() {
      // paused2 is cleared before updateTimers so the paused span is added to startTime before the
      // thread runs; a thread is created only when none is referenced.
      this.paused2 = false;
      this.updateTimers();
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   private void updateTimers() {
      long now = System.currentTimeMillis();
      // While paused, frameElapsed keeps the first pause moment; on resume startTime moves forward
      // by the pause length, so pausing at 10000 and resuming at 13000 adds 3000 and lastTickTime
      // excludes the pause.
      if (!this.paused2) {
         if (this.model.frameElapsed != 0L) {
            this.model.startTime += now - this.model.frameElapsed;
            this.model.frameElapsed = 0L;
         }

         this.model.lastTickTime = now - this.model.startTime;
      } else if (this.model.frameElapsed == 0L) {
         this.model.frameElapsed = now;
      }

   }

   protected void paint(Graphics g) {
      this.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
      if (this.font == null) {
         this.loadFonts(this.bufferGraphics);
      }

      if (this.splashImage != null) {
         this.bufferGraphics.setColor(16777215);
         this.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
         // Shift binds looser than subtraction, so each coordinate is (screen size - image size) /
         // 2, centring the splash; anchor 20 is TOP|LEFT.
         this.bufferGraphics.drawImage(this.splashImage, screenWidth - this.splashImage.getWidth() >> 1, screenHeight - this.splashImage.getHeight() >> 1, 20);
      } else {
         int half;
         // In menu state 9 the fish info is drawn over the scene, bait and gauge.
         if (this.model.state == 9) {
            this.model.view.draw(this.bufferGraphics);
            this.model.baitScene.paint(this.bufferGraphics);
            this.model.gauge.paint(this.bufferGraphics);
            this.drawFishInfo(this.bufferGraphics);
            half = screenWidth / 2;
         } else {
            this.model.view.draw(this.bufferGraphics);
            // State 10 draws the gauge beneath the bait scene; other states draw it on top.
            if (this.model.state == 10) {
               this.model.gauge.paint(this.bufferGraphics);
               this.model.baitScene.paint(this.bufferGraphics);
            } else {
               this.model.baitScene.paint(this.bufferGraphics);
               this.model.gauge.paint(this.bufferGraphics);
            }

            this.model.animator.paint(this.bufferGraphics);
            this.model.steering.paint(this.bufferGraphics);
            this.model.audio.paint(this.bufferGraphics);
            // The depth readout and hook line are hidden in states 7, 8 and 10.
            if (this.model.state != 7 && this.model.state != 10 && this.model.state != 8) {
               this.drawDepth(this.bufferGraphics);
               this.drawHookLine(this.bufferGraphics);
            }

            this.drawTimer(this.bufferGraphics);
            if (this.model.cooldown) {
               this.drawHookedText(this.bufferGraphics);
            }

            // The "Slow down!" warning blinks, showing on one tick in three.
            if (this.model.state == 6 && this.model.warned && this.model.sceneTicks % 3 == 1) {
               this.bufferGraphics.setColor(16711680);
               this.bufferGraphics.drawString("慢点！", screenWidth >> 1, screenHeight >> 1, 17);
            }
         }
      }

      g.drawImage(this.buffer, 0, 0, 20);
   }

   public void drawHookedText(Graphics g) {
      g.setColor(0);
      // "Hooked!" is centred on the screen; anchor 17 is TOP|HCENTER.
      g.drawString("上钩了！", screenWidth >> 1, screenHeight >> 1, 17);
      g.setColor(16711680);
      g.drawString("上钩了！", screenWidth >> 1, screenHeight >> 1, 17);
   }

   public void drawFishInfo(Graphics g) {
      this.textBuffer.delete(0, this.textBuffer.length());
      int x = screenWidth >> 1;
      int fontHeight = 15;
      // Two 15-pixel lines above a 45-pixel bottom margin: on a 208-pixel screen y starts at 133,
      // so the name is drawn at 148 and the size line at 163.
      int y = screenHeight - 45 - 2 * fontHeight;
      g.setFont(this.font);
      this.textBuffer.append(TextConstants.fishCategories[this.model.sceneLength]);
      g.setColor(0);
      g.drawString(this.textBuffer.toString(), x, y += fontHeight, 17);
      g.setColor(16711680);
      // Each line is drawn black, then red one pixel lower.
      g.drawString(this.textBuffer.toString(), x, y + 1, 17);
      // The size line appears only for kinds below 11 with a recorded size above 0.
      if (this.model.roster.entries[this.model.sceneLength].kind < 11 && this.model.roster.entries[this.model.sceneLength].amount > 0) {
         this.textBuffer.delete(0, this.textBuffer.length());
         this.textBuffer.append(this.model.roster.entries[this.model.sceneLength].amount / 12).append("' ").append(this.model.roster.entries[this.model.sceneLength].amount % 12).append("\", ");
         this.textBuffer.append(this.model.roster.entries[this.model.sceneLength].bonus).append(" lbs");
         g.setColor(0);
         g.drawString(this.textBuffer.toString(), x, y += fontHeight, 17);
         g.setColor(16711680);
         g.drawString(this.textBuffer.toString(), x, y + 1, 17);
      }

   }

   public void drawTimer(Graphics g) {
      // stagesLeft counts seconds and is shown as m:ss, so 125 gives "2:05".
      int minutes = this.model.stagesLeft / 60;
      int seconds = this.model.stagesLeft % 60;
      this.textBuffer.delete(0, this.textBuffer.length());
      this.textBuffer.append(String.valueOf(minutes)).append(":");
      if (seconds < 10) {
         this.textBuffer.append("0");
      }

      this.textBuffer.append(String.valueOf(seconds));
      g.setFont(this.font);
      // Under 5 seconds the timer blinks, drawn only when sceneTicks % 3 == 1.
      if (this.model.stagesLeft < 5 && this.model.sceneTicks % 3 != 1) {
         return;
      }

      if (this.model.selection == 1) {
         // Red at 30 seconds or less, white otherwise; anchor 24 is TOP|RIGHT against the screen's
         // right edge.
         g.setColor(this.model.stagesLeft <= 30 ? 16711680 : 16777215);
      } else {
         g.setColor(this.model.stagesLeft <= 30 ? 16711680 : 16777215);
      }

      g.drawString(this.textBuffer.toString(), screenWidth, 1, 24);
   }

   public void drawHookLine(Graphics g) {
      // A 2-pixel-wide black bar 7 pixels right of the steering label, as tall as
      // steering.currentIndex.
      int lineX = this.model.steering.labelX - -7;
      int lineY = this.model.steering.labelY;
      int height = this.model.steering.currentIndex;
      g.setColor(0);
      g.fillRect(lineX, lineY, 2, height);
   }

   public void drawDepth(Graphics g) {
      this.textBuffer.delete(0, this.textBuffer.length());
      // Pads energy to two digits, so 7 shows as "07".
      if (this.model.energy < 10) {
         this.textBuffer.insert(0, "0");
      } else {
         this.textBuffer.insert(0, "");
      }

      this.textBuffer.append(this.model.energy);
      g.setColor(13684944);
      // A 31 by 18 grey box behind the number, starting 22 pixels left of the label.
      g.fillRect(this.model.steering.labelX - 22, this.model.steering.labelY, 31, 18);
      g.setFont(this.font);
      g.setColor(16777215);
      int textX = this.model.steering.textX;
      int textY = this.model.steering.bottomEdge;
      g.drawString(this.textBuffer.toString(), textX, textY, 20);
   }

   public void release() {
      // Unlike stopGame it leaves paused2 false and records no pause time, so update() will not
      // restart the loop afterwards.
      this.stopThread();
      this.splashState = 0;
      System.gc();
   }

   public void stopThread() {
      this.paused2 = false;
      this.gameThread = null;
   }

   protected void hideNotify() {
      // Losing visibility pauses the midlet unless the game is already over in state 8.
      if (this.model == null || this.model.state != 8) {
         this.midlet.pauseApp();
      }

   }

   public void keyPressed(int keyCode) {
      // Keys do nothing while stopGame has the loop paused or while splashState is 0 or 1.
      if (this.paused2) {
         return;
      }
      if (this.splashState != 1 && this.splashState != 0) {
         int action = this.getGameAction(keyCode);
         // Key code -7 pauses the midlet, and handling then continues with the same key.
         if (keyCode == -7) {
            this.midlet.pauseApp();
         }
         // Game actions are Canvas constants: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8; the digit
         // keys 2, 4, 6 and 8 act as the same directions.
         if (this.model.state == 0 || this.model.state == 6) {
            // State 0 steers: up and down pass -thresholds[1] and +thresholds[1] with 1, left and
            // right pass the same signs with 0, and '*' asks for a reset.
            if (this.model.state == 0) {
               if (action != 1 && keyCode != '2') {
                  if (action != 6 && keyCode != '8') {
                     if (action != 5 && keyCode != '6') {
                        if (action != 2 && keyCode != '4') {
                           if (keyCode == '*') {
                              this.model.needsReset = true;
                           }
                        } else {
                           this.model.setSteer(-this.model.thresholds[1], 0);
                        }
                     } else {
                        this.model.setSteer(this.model.thresholds[1], 0);
                     }
                  } else {
                     this.model.setSteer(this.model.thresholds[1], 1);
                  }
               } else {
                  this.model.setSteer(-this.model.thresholds[1], 1);
               }
            } else if (this.model.state == 6) {
               if (action != 1 && keyCode != '2') {
                  if (action != 6 && keyCode != '8') {
                     if (action != 5 && keyCode != '6') {
                        if (action != 2 && keyCode != '4') {
                           if (keyCode == '*') {
                              this.model.needsReset = true;
                           }
                        } else {
                           this.model.onHit(1);
                        }
                     } else {
                        this.model.onHit(2);
                     }
                  } else {
                     this.model.onHit(4);
                  }
               } else {
                  this.model.onHit(3);
               }
            }
         } else if (this.model.state == 7) {
            // State 7: FIRE or '5' switch to state 5 with turbo, '1' cycles choice through 0 to 3,
            // and '3' spends one bestScore to start the bonus while none is active.
            if (keyCode != '1') {
               switch(action) {
               case 8:
                  this.model.state = 5;
                  this.model.turbo = true;
                  break;
               }
            }

            switch(keyCode) {
            case '1':
               int newSelection = this.model.choice + 1;
               if (newSelection >= 4) {
                  newSelection = 0;
               }

               this.model.setSelection(newSelection);
               break;
            case '3':
               if (this.model.bestScore > 0 && !this.model.bonusActive) {
                  --this.model.bestScore;
                  this.model.bonusActive = true;
                  this.model.cooldown = true;
               }
               break;
            case '5':
               this.model.state = 5;
               this.model.turbo = true;
            }
         } else if (this.model.state == 9) {
            // State 9 pages sceneLength within 0 to 4, the same bounds draw() uses for the arrow
            // icons.
            switch(action) {
            case 2:
               if (this.model.sceneLength >= 1) {
                  --this.model.sceneLength;
               }
               break;
            case 5:
               if (this.model.sceneLength < 4) {
                  ++this.model.sceneLength;
               }
            }
         } else if (this.model.state == 8) {
            return;
         }
      }

   }

   public void keyReleased(int keyCode) {
      // Releasing any direction in state 0 zeroes the steering, and any release in state 6 returns
      // the animator to frame 0.
      if (this.splashState != 1 && this.splashState != 0) {
         int action = this.getGameAction(keyCode);
         if (this.model.state == 0) {
            switch(action) {
            case 1:
            case 2:
            case 5:
            case 6:
               this.model.setSteer(0, 0);
            }
         } else if (this.model.state == 6) {
            this.model.animator.setFrame(0);
         }

      }
   }
}
