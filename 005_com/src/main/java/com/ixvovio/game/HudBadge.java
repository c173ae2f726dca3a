/*
 * Builds a badge in the bottom-right corner from three sprites: a body, a centred icon, and a
 * border strip directly below the body. layout must run first: it computes the anchor coordinates
 * from the screen and frame sizes and hides everything. applyState then sets visibility from the
 * engine state and writes positions into the sprites, adding the public offsetX and offsetY to the
 * icon's base so callers can move it. paint draws the body, then the icon, then the border.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;

public final class HudBadge {
   private AnimatedSprite bodySprite;
   public int originX;
   public int originY;
   private AnimatedSprite borderSprite;
   private int baseX;
   private int baseBottom;
   private AnimatedSprite iconSprite = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(4));
   private int iconX;
   private int iconY;
   boolean selected;
   boolean visible;
   boolean active;
   private int iconBaseX;
   private int iconBaseY;
   public int offsetX;
   public int offsetY;
   public int iconOffsetX;
   public int stepHeight;
   public int labelX;
   public int labelY;
   public int maxIndex;
   public int currentIndex;
   public int textX;
   public int bottomEdge;

   public HudBadge() {
      this.bodySprite = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(3));
      this.borderSprite = new AnimatedSprite(GameMIDlet.loadingScreen.getImage(5));
      // stepHeight is set once here to the icon's frame height.
      this.stepHeight = this.iconSprite.getFrameHeight();
   }

   public void applyState(GameEngine engine) {
      this.selected = engine.state == 0;
      // The body and the border share one flag: shown in every state except 7, 8, 9 and 10.
      this.visible = this.active = (boolean)(engine.state != 7 & engine.state != 9 & engine.state != 10 & engine.state != 8);
      this.iconX = this.iconBaseX + this.offsetX;
      this.iconY = this.iconBaseY + this.offsetY;
      this.iconSprite.setVisible(this.selected);
      this.iconSprite.setX(this.iconX);
      this.iconSprite.setY(this.iconY);
      this.bodySprite.setVisible(this.visible);
      this.bodySprite.setX(this.originX);
      this.bodySprite.setY(this.originY);
      this.borderSprite.setVisible(this.active);
      this.borderSprite.setX(this.baseX);
      this.borderSprite.setY(this.baseBottom);
   }

   public void layout(GameEngine engine) {
      // Right-aligns the body; for example, a 176-pixel screen and a 40-pixel body give originX =
      // 136.
      this.originX = GameCanvas.screenWidth - this.bodySprite.getFrameWidth();
      // Leaves room for the border strip beneath the body.
      this.originY = GameCanvas.screenHeight - this.bodySprite.getFrameHeight() - this.borderSprite.getFrameHeight();
      this.iconBaseX = this.originX + this.bodySprite.getFrameWidth() / 2 - this.iconSprite.getFrameWidth() / 2;
      this.iconBaseY = this.originY + this.bodySprite.getFrameHeight() / 2 - this.iconSprite.getFrameHeight() / 2;
      this.iconY = this.iconBaseY;
      this.iconX = this.iconBaseX;
      this.offsetY = 0;
      this.offsetX = 0;
      // Half the body width minus the full icon width.
      this.iconOffsetX = this.bodySprite.getFrameWidth() / 2 - this.iconSprite.getFrameWidth();
      this.baseX = this.originX;
      this.baseBottom = this.originY + this.bodySprite.getFrameHeight();
      this.bottomEdge = this.baseBottom + 4;
      this.textX = this.baseX + 5;
      this.labelX = this.baseX + 23;
      this.labelY = this.baseBottom;
      // maxIndex is the border frame height minus one, and currentIndex starts there.
      this.maxIndex = this.borderSprite.getFrameHeight() - 1;
      this.currentIndex = this.maxIndex;
      // Everything stays hidden until applyState runs.
      this.visible = this.active = this.selected = false;
   }

   public void paint(Graphics g) {
      this.bodySprite.paint(g);
      this.iconSprite.paint(g);
      this.borderSprite.paint(g);
   }
}
