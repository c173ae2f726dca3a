/*
 * Builds and animates the fishing view: a rod image centred at the top, three animated water
 * strips stacked beneath it and tiled to the bottom of the screen, a hook, and an occasional fish
 * and bubble that cross the screen. reset() derives the layout and depth values from the screen
 * size and must run before update() relies on fishRange. update() advances per-strip frame timers
 * and the fish and bubble positions once per game tick, and draw() paints from that state. In
 * model state 9 a menu image replaces the rod, so loadMenu() has to have set menuSprite first, and
 * releaseMenu() drops it again.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingScene {
   public AnimatedSprite rodSprite;
   private AnimatedSprite waterSprite;
   private AnimatedSprite leftIcon;
   private AnimatedSprite rightIcon;
   private AnimatedSprite menuSprite;
   private Image menuImage;
   private int menuX;
   private int menuY;
   private int rodX;
   private int rodY;
   private int waterSpriteX;
   private int waterY;
   private GameEngine model;
   /**
    * Rod image ids, one per location; GameMIDlet.locationIndex or the argument of setRodImage
    * picks the entry.
    */
   public static final byte[] rodImageIds = new byte[]{32, 33, 34};
   /**
    * Per-strip frame periods in milliseconds, indexed like frameTimers: strip 0 changes frame
    * every 3 s and strip 2 every 1 s.
    */
   public static final int[] frameDurations = new int[]{3000, 2000, 1000};
   public static final byte[] waterImageIds = new byte[]{36, 37, 38};
   /**
    * frameCounts gives the frame count of each water image, and frameIndices maps a strip to the
    * water image it shows.
    */
   public static final int[] frameCounts = new int[]{2, 2, 2};
   public static final int[] frameIndices = new int[]{0, 1, 2};
   /**
    * Per-strip elapsed time and current frame, advanced in update() and read in draw().
    */
   private int[] frameTimers = new int[3];
   private int[] frameCounters = new int[3];
   private Image[] waterImages;
   public static final byte[] fishImageIds = new byte[]{40, 41, 42};
   /**
    * Shared by fish and bubble spawning: a spawn of either one restarts it, so each needs more
    * than 5 s without any spawn.
    */
   private int fishSpawnTimer;
   private Image fishImage;
   private AnimatedSprite fishSprite;
   private int fishOffset;
   private int fishY;
   /**
    * -1 means no fish on screen; 0 to 2 picks the image and the speed, with type 0 moving 2 px per
    * step and the others 1.
    */
   private int fishType;
   private int fishTickTimer;
   /**
    * 0 swims right from beyond the left edge, 1 swims left from beyond the right edge; the value
    * is also used as the sprite frame.
    */
   private int fishDirection;
   private Image bubbleImage;
   private AnimatedSprite bubbleSprite;
   private int bubbleOffset;
   /**
    * Holds the bubble's vertical position despite the name; bubbleOffset is its horizontal
    * position.
    */
   private int bubbleX;
   /**
    * -1 means no bubble; otherwise it is the bubble frame, 0 or 1.
    */
   private int bubbleType;
   private boolean bubbleFlipped;
   private int bubbleTimer;
   /**
    * waterDepth is the screen height below the rod, fishRange one eighth of it and fishMaxDepth
    * the remainder, all set by reset().
    */
   public int waterDepth;
   public int fishRange;
   public int fishMaxDepth;
   /**
    * Hook sprite frame, applied by updateHook(); the hook image is split into two frames.
    */
   public int hookLevel = 1;
   public AnimatedSprite hookSprite;
   public int hookX;
   public int hookY;
   public int hookOffsetX;
   public int hookOffsetY;
   private Image rodImage;
   /**
    * Mirrors whether update() last ran in model state 9.
    */
   static boolean inMenu = false;
   boolean pendingReset = false;

   /**
    * Loads every image the scene needs up front; the water sprite starts on the first strip's
    * image, and no fish or bubble is active until update() spawns one.
    */
   public FishingScene(GameEngine canvas) {
      this.waterImages = new Image[frameCounts.length];
      this.model = canvas;
      this.rodImage = GameMIDlet.loadingScreen.getImage(rodImageIds[GameMIDlet.locationIndex]);
      this.rodSprite = new AnimatedSprite(this.rodImage);
      this.hookSprite = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(47), 2);
      this.hookSprite.setFrame(this.hookLevel);
      this.leftIcon = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(49));
      this.rightIcon = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(50));

      int i;
      for(i = 0; i < frameCounts.length; ++i) {
         this.waterImages[i] = GameMIDlet.loadingScreen.getImage(waterImageIds[i]);
      }

      this.waterSprite = new AnimatedSprite(this.waterImages[0], frameCounts[0]);

      for(i = 0; i < frameCounts.length; ++i) {
         this.frameTimers[i] = 0;
         this.frameCounters[i] = 0;
      }

      this.fishImage = GameMIDlet.loadingScreen.getImage(fishImageIds[0]);
      this.fishSprite = new AnimatedSprite(this.fishImage, 2);
      this.fishType = -1;
      this.fishTickTimer = 0;
      this.fishDirection = 1;
      this.bubbleImage = GameMIDlet.loadingScreen.getImage(45);
      this.bubbleSprite = new AnimatedSprite(this.bubbleImage, 2);
      this.bubbleTimer = 0;
      this.bubbleType = -1;
      this.bubbleFlipped = false;
   }

   /**
    * Callers set hookX, hookY and the offsets first; the sprite is placed at their sum.
    */
   public void updateHook() {
      this.hookSprite.setFrame(this.hookLevel);
      this.hookSprite.setX(this.hookX + this.hookOffsetX);
      this.hookSprite.setY(this.hookY + this.hookOffsetY);
   }

   public void loadMenu() {
      this.menuImage = GameMIDlet.loadingScreen.getImage(48);
      this.menuSprite = new AnimatedSprite(this.menuImage);
      // Centres the menu horizontally: a 240-pixel menu on a 176-pixel screen gives menuX = -(240
      // - 176) / 2 = -32.
      this.menuX = 0 - (this.menuSprite.getFrameWidth() - GameCanvas.screenWidth) / 2;
      this.menuY = 0;
   }

   /**
    * Drops the menu references so the image can be collected; state 9 then needs loadMenu() again
    * before update() or draw().
    */
   public void releaseMenu() {
      if (this.menuImage != null) {
         this.menuImage = null;
      }

      if (this.menuSprite != null) {
         this.menuSprite = null;
      }
   }

   /**
    * Swaps in the rod picture of the given location index, treated as a single frame.
    */
   public void setRodImage(int index) {
      if (this.rodImage != null) {
         this.rodImage = null;
      }

      this.rodImage = GameMIDlet.loadingScreen.getImage(rodImageIds[index]);
      this.rodSprite.setImage(this.rodImage, 1);
   }

   public void update() {
      // The hook shows only in model state 6 while flagC is clear.
      this.hookSprite.setVisible(this.model.state == 6 && !this.model.flagC);
      // tickMillis is measured before the game loop sleeps, so a short frame counts as 100 ms and
      // each call advances the timers by at least 100.
      int elapsed = Math.max((int)this.model.tickMillis, 100);

      int i;
      for(i = 0; i < frameCounts.length; ++i) {
         this.frameTimers[i] += elapsed;
         // Strictly greater than: at 100 ms per tick, strip 2 (1000 ms) advances on the 11th tick,
         // when its timer reaches 1100, and wraps to frame 0 after its last frame.
         if (this.frameTimers[i] > frameDurations[i]) {
            this.frameTimers[i] = 0;
            this.frameCounters[i]++;
            if (this.frameCounters[i] >= frameCounts[frameIndices[i]]) {
               this.frameCounters[i] = 0;
            }
         }
      }

      this.fishSpawnTimer += elapsed;
      this.fishTickTimer += elapsed;
      // At the 100 ms minimum, fish and bubbles take a step every third tick, when the timer
      // reaches 300.
      if (this.fishTickTimer > 200) {
         this.fishTickTimer = 0;
         if (this.fishType >= 0) {
            switch(this.fishType) {
            case 0:
               if (this.fishDirection == 0) {
                  this.fishOffset += 2;
               } else {
                  this.fishOffset -= 2;
               }
               break;
            default:
               if (this.fishDirection == 0) {
                  ++this.fishOffset;
               } else {
                  --this.fishOffset;
               }
            }

            this.fishSprite.setX(this.fishOffset);
            // the fish is gone once it has swum off the screen
            if (this.fishDirection == 0 && this.fishOffset > GameCanvas.screenWidth || this.fishDirection == 1 && this.fishOffset <= -this.fishSprite.getFrameWidth()) {
               this.fishType = -1;
            }
         } else if (this.fishSpawnTimer > 5000) {
            // Once 5 s have passed, each step has a 10% chance to spawn a fish of random type and
            // direction, just outside the edge it enters from.
            int roll = GameEngine.random(100);
            if (roll < 10) {
               this.fishSpawnTimer = 0;
               this.fishType = GameEngine.random(3);
               this.fishImage = GameMIDlet.loadingScreen.getImage(fishImageIds[this.fishType]);
               this.fishSprite.setImage(this.fishImage, 2);
               this.fishDirection = GameEngine.random(100) < 50 ? 1 : 0;
               this.fishSprite.setFrame(this.fishDirection);
               if (this.fishDirection == 0) {
                  this.fishOffset = -this.fishSprite.getFrameWidth();
               } else {
                  this.fishOffset = GameCanvas.screenWidth + this.fishSprite.getFrameWidth();
               }

               // Places the fish near the rod's bottom line: rod height minus fish height plus 15,
               // plus a random amount bounded by fishRange.
               this.fishY = this.rodSprite.getFrameHeight() - this.fishSprite.getFrameHeight() + GameEngine.random(this.fishRange) + 15;
               this.fishSprite.setVisible(true);
               this.fishSprite.setX(this.fishOffset);
               this.fishSprite.setY(this.fishY);
            }
         }
      }

      this.bubbleTimer += elapsed;
      if (this.bubbleTimer > 200) {
         this.bubbleTimer = 0;
         if (this.bubbleType >= 0) {
            // Bubbles drift 2 px right per step; each step has a 10% chance to switch between
            // wobbling through frames 0 and 1 and sinking one pixel, capped so the bubble stays
            // within the rod area's height.
            this.bubbleOffset += 2;
            if (GameEngine.random(100) < 10) {
               this.bubbleFlipped = !this.bubbleFlipped;
            }

            if (this.bubbleFlipped) {
               ++this.bubbleType;
               if (this.bubbleType >= 2) {
                  this.bubbleType = 0;
               }
            } else {
               ++this.bubbleX;
               this.bubbleX = Math.min(this.bubbleX, this.rodSprite.getFrameHeight() - this.bubbleSprite.getFrameHeight());
            }

            this.bubbleSprite.setFrame(this.bubbleType);
            this.bubbleSprite.setX(this.bubbleOffset);
            this.bubbleSprite.setY(this.bubbleX);
            if (this.bubbleOffset > GameCanvas.screenWidth) {
               this.bubbleType = -1;
            }
         } else if (this.fishSpawnTimer > 5000) {
            int roll = GameEngine.random(100);
            if (roll < 2) {
               this.fishSpawnTimer = 0;
               this.bubbleOffset = -this.bubbleSprite.getFrameWidth();
               this.bubbleX = GameEngine.random(this.rodSprite.getFrameHeight() - this.bubbleSprite.getFrameHeight());
               this.bubbleType = 0;
               this.bubbleFlipped = false;
               this.bubbleSprite.setFrame(this.bubbleType);
               this.bubbleSprite.setVisible(true);
               this.bubbleSprite.setX(this.bubbleOffset);
               this.bubbleSprite.setY(this.bubbleX);
            }
         }
      }

      // In state 9 both arrow icons sit at y 10, the right one 10 pixels in from the right edge.
      if (this.model.state == 9) {
         this.leftIcon.setVisible(true);
         this.leftIcon.setX(0);
         this.leftIcon.setY(10);
         this.rightIcon.setVisible(true);
         inMenu = true;
         this.rightIcon.setX(GameCanvas.screenWidth - 10);
         this.rightIcon.setY(10);
      }

      // menuSprite is set only by loadMenu(), so this branch relies on it having run.
      if (this.model.state == 9) {
         this.rodSprite.setVisible(false);
         this.menuSprite.setVisible(true);
         this.menuSprite.setX(this.menuX);
         this.menuSprite.setY(this.menuY);
      } else {
         // Outside the menu the water is re-anchored at x 0 just below the rod each tick, undoing
         // the offset that draw() leaves in waterY after tiling.
         this.waterSpriteX = 0;
         this.waterY = this.rodSprite.getFrameHeight();
         inMenu = false;
         this.rodSprite.setVisible(true);
         this.rodSprite.setX(this.rodX);
         this.rodSprite.setY(this.rodY);
         this.waterSprite.setVisible(true);
         this.waterSprite.setX(this.waterSpriteX);
         this.waterSprite.setY(this.waterY);
      }

   }

   public void reset() {
      // Centres the rod and water strips horizontally and puts the water directly below the rod.
      this.rodX = 0 - (this.rodSprite.getFrameWidth() - GameCanvas.screenWidth) / 2;
      this.rodY = 0;
      this.waterSpriteX = 0 - (this.waterSprite.getFrameWidth() - GameCanvas.screenWidth) / 2;
      this.waterY = this.rodSprite.getFrameHeight();
      // Example: a 208-pixel-high screen with an 80-pixel rod gives waterDepth 128, fishRange 16
      // and fishMaxDepth 112.
      this.waterDepth = GameCanvas.screenHeight - this.waterY;
      this.fishRange = this.waterDepth * 1 / 8;
      this.fishMaxDepth = this.waterDepth - this.fishRange;
      // Clears any fish or bubble in flight and the pendingReset flag.
      this.fishType = -1;
      this.fishTickTimer = 0;
      this.fishDirection = 1;
      this.bubbleTimer = 0;
      this.bubbleType = -1;
      this.bubbleFlipped = false;
      this.pendingReset = false;
   }

   public int getRodHeight() {
      return this.rodSprite.getFrameHeight();
   }

   public void draw(Graphics g) {
      // In state 9 a black background, the menu and the arrow icons are painted, the left icon
      // hidden at sceneLength 0 and the right at 4, plus a short divider at the screen centre.
      if (this.model.state == 9) {
         g.setColor(0);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         this.menuSprite.paint(g);
         if (this.model.sceneLength != 0) {
            this.leftIcon.paint(g);
         }

         if (this.model.sceneLength != 4) {
            this.rightIcon.paint(g);
         }

         int center = GameCanvas.screenWidth / 2;
         g.setColor(0);
         g.drawLine(center, 0, center, 42);
         this.fishSprite.setVisible(false);
      } else {
         // Outside the menu the rod and a full tiling of the water go down first, with fish and
         // bubble on top.
         this.rodSprite.paint(g);
         this.fishSprite.setVisible(true);

         // Tiles the current water strip downward until the screen is covered, then returns
         // waterY to the rod bottom for the animated strips.
         while(this.waterY < GameCanvas.screenHeight) {
            this.waterSprite.paint(g);
            this.waterY += this.waterSprite.getFrameHeight();
            this.waterSprite.setY(this.waterY);
         }

         this.waterY = this.rodSprite.getFrameHeight();
         this.waterSprite.setY(this.waterY);

         if (this.model.state == 9) {
            if (this.model.sceneLength != 0) {
               this.leftIcon.paint(g);
            }

            if (this.model.sceneLength != 4) {
               this.rightIcon.paint(g);
            }
         } else {
            if (this.fishType >= 0) {
               this.fishSprite.paint(g);
            }

            if (this.bubbleType >= 0) {
               this.bubbleSprite.paint(g);
            }
         }
      }

      // Both branches then paint the rod and stack the three animated strips from waterY downward,
      // each showing the frame chosen by its own timer.
      this.rodSprite.paint(g);

      int i;
      for(i = 0; i < frameCounts.length; ++i) {
         this.waterSprite.setImage(this.waterImages[frameIndices[i]], frameCounts[frameIndices[i]]);
         this.waterSprite.setFrame(this.frameCounters[i]);
         this.waterSprite.paint(g);
         this.waterY += this.waterSprite.getFrameHeight();
         this.waterSprite.setY(this.waterY);
      }

      // The last strip's image stays in waterSprite and fills the rest of the screen; it is also
      // the image the first tiling loop uses on the next call.
      while(this.waterY < GameCanvas.screenHeight) {
         this.waterSprite.paint(g);
         this.waterY += this.waterSprite.getFrameHeight();
         this.waterSprite.setY(this.waterY);
      }

      // Fish and bubble are painted last so they sit over the water.
      if (this.fishType >= 0) {
         this.fishSprite.paint(g);
      }

      if (this.bubbleType >= 0) {
         this.bubbleSprite.paint(g);
      }

   }
}
