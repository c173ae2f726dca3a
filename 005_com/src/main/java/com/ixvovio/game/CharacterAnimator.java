/*
 * Drives a character sprite and a smaller label sprite pinned near the bottom-left of the screen,
 * where the label follows the character. reset sets the base positions, and setFrame swaps the
 * character image and re-anchors both sprites. animate bobs them vertically once per call, and
 * applyOffset nudges them from their base. updateFrom reads the engine state to decide visibility
 * and pushes the computed coordinates into the sprites before paint draws them.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterAnimator {
   private AnimatedSprite sprite;
   private int spriteX;
   private int spriteY;
   private int baseX;
   private int baseY;
   private AnimatedSprite label;
   private int labelX;
   private int labelY;
   private int baseLabelX;
   private int baseLabelY;
   private int frameCounter;
   private boolean forward;
   private int tick;
   private boolean hidden;
   private boolean flagged;
   private Image image;
   public int pose;
   private int spriteWidth;
   private int spriteHeight;
   private int labelWidth;
   private int labelHeight;
   private int currentFrame;
   /**
    * Indexed by frame number; each entry picks the loading screen image for that frame.
    */
   public static final byte[] imageIds = new byte[]{24, 23, 25, 22, 26, 28, 23, 20, 21, 28, 28, 28};
   /**
    * Although named for y, setFrame, updateFrom and reset add these entries to the label's x
    * coordinate.
    */
   public static final int[] yOffsets = new int[]{- 2, - 7, - 7, - 2, - 2, 0, 0, 0, 0, - 2, - 2, - 2};
   /**
    * Although named for x, these entries are added to the label's y coordinate.
    */
   public static final int[] xOffsets = new int[]{20, 12, 22, 2, 42, 0, 0, 0, 0, 20, 20, 20};

   public CharacterAnimator() {
      this.currentFrame = 0;
      this.image = GameMIDlet.loadingScreen.getImage(imageIds[0]);
      this.sprite = new AnimatedSprite(this.image);
      this.spriteWidth = this.sprite.getFrameWidth();
      this.spriteHeight = this.sprite.getFrameHeight();
      // The label uses image 31; the pose field selects its frame.
      this.label = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(31), 2);
      this.pose = 0;
      this.label.setFrame(this.pose);
      this.labelWidth = this.label.getFrameWidth();
      this.labelHeight = this.label.getFrameHeight();
   }

   // 0 restores the base position, 1-4 shift left, right, up and down by 3 pixels.
   public void applyOffset(int direction) {
      switch (direction) {
         case 0:
            this.spriteX = this.baseX;
            this.spriteY = this.baseY;
            this.labelX = this.baseLabelX;
            this.labelY = this.baseLabelY;
            break;
         case 1:
            this.spriteX = this.baseX - 3;
            this.labelX = this.baseLabelX - 3;
            break;
         case 2:
            this.spriteX = this.baseX + 3;
            this.labelX = this.baseLabelX + 3;
            break;
         case 3:
            this.spriteY = this.baseY - 3;
            this.labelY = this.baseLabelY - 3;
            break;
         case 4:
            this.spriteY = this.baseY + 3;
            this.labelY = this.baseLabelY + 3;
      }

   }

   /**
    * Does nothing when the frame is unchanged. The constructor leaves currentFrame at 0, so the
    * first setFrame(0) from reset is skipped.
    */
   public void setFrame(int frame) {
      if(this.currentFrame != frame) {
         if(this.image != null) {
            this.image = null;
         }

         this.currentFrame = frame;
         this.image = GameMIDlet.loadingScreen.getImage(imageIds[frame]);
         this.sprite.setImage(this.image, 1);
         this.spriteX = -3;
         this.spriteY = GameCanvas.screenHeight - this.sprite.getFrameHeight() + 3;
         // Multiplying before dividing keeps precision: with a 40-pixel-wide frame 0, x = -3 +
         // 280/8 + (-2) = 30.
         this.labelX = this.spriteX + this.sprite.getFrameWidth() * 7 / 8 + yOffsets[frame];
         this.labelY = this.spriteY + this.sprite.getFrameHeight() - this.label.getFrameHeight() + xOffsets[frame];
         // Re-adds the current bob offset so a frame change keeps the vertical animation phase;
         // the base fields are not touched.
         this.spriteY += this.frameCounter;
         this.labelY += this.frameCounter;
      }

   }

   public void updateFrom(GameEngine engine) {
      // True means the character is shown: any state other than 9, or state 9 with flagB set.
      this.hidden = engine.state != 9 && !engine.flagB;
      // The label is shown only when the character is, and never in states 3, 5 or 7.
      this.flagged = this.hidden & engine.state != 5 & engine.state != 7 & engine.state != 3;
      this.label.setFrame(this.pose);
      // The label position is rederived from the sprite position on every call, so earlier
      // label-only changes do not persist.
      this.labelX = this.spriteX + this.sprite.getFrameWidth() * 7 / 8 + yOffsets[this.currentFrame];
      this.labelY = this.spriteY + this.sprite.getFrameHeight() - this.label.getFrameHeight() + xOffsets[this.currentFrame];
      this.sprite.setVisible(this.hidden);
      this.sprite.setX(this.spriteX);
      this.sprite.setY(this.spriteY);
      this.label.setVisible(this.flagged);
      this.label.setX(this.labelX);
      this.label.setY(this.labelY);
   }

   /**
    * Moves both sprites one pixel per call, so frameCounter runs 0 up to GameEngine.margin and
    * back down, for example 0,1,2,3,2,1,0 with a margin of 3.
    */
   public void animate() {
      if(this.forward) {
         ++this.spriteY;
         ++this.labelY;
         ++this.frameCounter;
         if(this.frameCounter >= GameEngine.margin) {
            this.forward = false;
         }
      } else {
         --this.spriteY;
         --this.labelY;
         --this.frameCounter;
         if(this.frameCounter <= 0) {
            this.forward = true;
         }
      }

   }

   /**
    * Must run before animate or applyOffset, since it defines the base positions they work from.
    */
   public void reset() {
      this.setFrame(0);
      this.baseX = -3;
      this.baseY = GameCanvas.screenHeight - this.sprite.getFrameHeight() + 3;
      this.spriteX = this.baseX;
      this.spriteY = this.baseY;
      this.baseLabelX = this.spriteX + this.sprite.getFrameWidth() * 7 / 8 + yOffsets[0];
      this.baseLabelY = this.spriteY + this.sprite.getFrameHeight() - this.label.getFrameHeight() + xOffsets[0];
      this.labelX = this.baseLabelX;
      this.labelY = this.baseLabelY;
      this.hidden = false;
      this.flagged = false;
      this.pose = 1;
      this.forward = true;
      this.frameCounter = this.tick = 0;
   }

   public void paint(Graphics g) {
      // The label is painted second, so it appears on top of the character.
      this.sprite.paint(g);
      this.label.paint(g);
   }
}
