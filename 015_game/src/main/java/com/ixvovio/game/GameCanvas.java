/*
 * Draws the game screen and turns key presses into bits for a MIDP game. Painting runs in layers:
 * layer 0 clears the background and shows the splash or closing image, and layer 1 draws the tile
 * map, a flash effect, effect icons, the status bar and any wrapped message. drawSprites walks the
 * session's sprite array with a cursor that layer 1 resets just before the map draws. Key presses
 * set bits in pendingKeys under keyLock, and takePendingKeys takes and clears them in one go. init
 * must run once the midlet has a session, stopGame undoes it, and show with a positive delay
 * starts run for the splash-then-close sequence.
 */
package com.ixvovio.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixvovio.tile.TileMap;

public class GameCanvas extends Canvas implements Runnable {
   GameMIDletBDG midlet;
   int width;
   int height;
   public static int screenWidth;
   public static int screenHeight;
   int centerX;
   int centerY;
   /**
    * Cursor into session.sprites shared by drawLayer and drawSprites: drawLayer resets it to entry
    * 0 before the map draws, and each drawSprites call resumes from it, so the cursor only moves
    * forward within a frame and a sprite is drawn by at most one call.
    */
   private Sprite currentSprite;
   private int spriteIndex = 0;
   /**
    * Set by init and stopGame and cleared once layer 1 has drawn the view and status bar.
    */
   public boolean screenDirty;
   boolean hudDirty;
   private GameSession session = null;
   private Font font;
   private int lineHeight;
   int statusBarY;
   int statusBarHeight;
   int viewY;
   int viewHeight;
   TileMap tileMap;
   private int screenState;
   Image closingImage;
   Image splashImage;
   private int backgroundColor;
   public boolean clearBackground;
   /**
    * Wrapped lines of the current message; outside screen state 4, messageTimer counts the paints
    * left before the lines are dropped.
    */
   private String[] messageLines = null;
   private int messageTimer;
   private Object keyLock;
   /**
    * Bit set of keys pressed since the last takePendingKeys; writes and the take-and-clear both
    * happen under keyLock.
    */
   long pendingKeys;
   private long[] keyMasks;
   /**
    * Mask of the last press made while a direction bit was pending; keyReleased resets it to zero.
    */
   public long heldKey;
   private int showMode;
   private int showDelay;

   public GameCanvas(GameMIDletBDG midlet) {
      super();
      this.closingImage = null;
      this.splashImage = null;
      this.screenState = 0;
      this.backgroundColor = 16777215;
      this.heldKey = 0L;
      // Key code or game action -> key bit; -1 marks keys that are ignored
      this.keyMasks = new long[]{-1L, 1L, 2L, -1L, -1L, 4L, 8L, -1L, 16L, 32L, 64L, 128L, 256L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, 512L, -1L, -1L, -1L, -1L, -1L, -1L, 1024L, -1L, -1L, -1L, -1L, -1L, 2048L, 4096L, 8192L, 16384L, 32768L, 65536L, 131072L, 262144L, 524288L, 1048576L, -1L, -1L};
      this.midlet = midlet;
      this.tileMap = this.midlet.tileMap;
      // screenWidth and screenHeight are static, so they hold the size of the most recently built
      // canvas.
      this.screenWidth = this.width = super.getWidth();
      this.centerX = this.width / 2;
      this.screenHeight = this.height = super.getHeight();
      this.centerY = this.height / 2;
      this.font = this.midlet.font;
      this.lineHeight = this.font.getHeight();
   }

   /**
    * Gives a 20-pixel status bar to the bottom and the rest to the tile map: on a 176x208 screen
    * statusBarY is 188 and viewHeight is 188. It must follow setting midlet.session and come
    * before any key press, because pressKey and takePendingKeys lock on the keyLock made here.
    */
   public void init() {
      this.session = this.midlet.session;
      this.viewY = 0;
      this.statusBarHeight = 20;
      this.statusBarY = this.height - this.statusBarHeight;
      this.viewHeight = this.height - this.statusBarHeight - this.viewY;
      this.keyLock = new Object();
      this.pendingKeys = 0L;
      this.tileMap.setView(this, 0, this.viewY, this.width, this.viewHeight);
      this.hudDirty = true;
      this.screenDirty = true;
      this.setScreenState(3);
   }

   /**
    * Picks the background for the state and forces the next layer 0 paint to clear with it: white
    * (16777215) for states 1 and 2, black for 3, and for 4 white while the map is unloaded or the
    * session suspended, else black. Other states, such as 0, keep the previous colour.
    */
   public final void setScreenState(int state) {
      switch(state) {
      case 1:
      case 2:
         this.backgroundColor = 16777215;
         break;
      case 3:
         this.backgroundColor = 0;
         break;
      case 4:
         this.backgroundColor = !this.tileMap.isLoaded() || this.session.suspended?16777215:0;
      }

      this.clearBackground = true;
      this.screenState = state;
   }

   /**
    * Drops the session and key lock and clears messages and keys; state 0 matches no drawing case
    * in drawLayer, so later paints draw nothing until the state changes.
    */
   public void stopGame() {
      this.session = null;
      this.keyLock = null;
      this.pendingKeys = 0L;
      this.hudDirty = true;
      this.screenDirty = true;
      this.messageLines = null;
      this.messageTimer = 0;
      this.setScreenState(0);
   }

   /**
    * Draws sprites from the shared cursor onward until one has depth >= maxDepth, the index
    * reaches 12 or an entry is null, and leaves the cursor there for the next call. Only layer 0
    * draws. The caller's clip is saved at the first visible sprite and restored at the end, since
    * each sprite is clipped to the view area.
    */
   public void drawSprites(Graphics g, int layer, int maxDepth) {
      boolean clipSaved = false;
      int clipX = 0;
      int clipY = 0;
      int clipWidth = 0;
      int clipHeight = 0;
      if(layer == 0) {
         this.tileMap.prepareSprites();

         while(this.currentSprite != null && this.currentSprite.depth < maxDepth) {
            Sprite sprite = this.currentSprite;
            if(sprite.isVisible()) {
               if(!clipSaved) {
                  clipX = g.getClipX();
                  clipY = g.getClipY();
                  clipWidth = g.getClipWidth();
                  clipHeight = g.getClipHeight();
                  clipSaved = true;
               }

               g.setClip(0, this.viewY, this.width, this.viewHeight);
               // The selected target gets a flattened ellipse under it; status 0 draws none. With
               // size 10, ringWidth is 18 and ringHeight 9, so the ellipse spans posX+originX-9 to
               // +9 and starts 4 pixels above posY+originY.
               if(sprite == this.session.target) {
                  int ringColor;
                  switch(GameSession.targetStatus(sprite)) {
                  case 0:
                     ringColor = 0;
                     break;
                  case 1:
                     ringColor = 11554816;
                     break;
                  default:
                     ringColor = 5279744;
                  }

                  if(ringColor != 0) {
                     g.setColor(ringColor);
                     int ringWidth = Math.max(18, sprite.getSize());
                     int ringHeight = ringWidth >> 1;
                     g.drawArc(sprite.posX + sprite.originX - ringHeight, sprite.posY + sprite.originY - (ringHeight >> 1), ringWidth, ringHeight, 0, 360);
                  }
               }

               if(sprite.image != null) {
                  int frame = sprite.frame;
                  // A flipped strip is mirrored as a whole, so frame order reverses too: with 4
                  // frames, frame 1 sits in slot 2.
                  if(sprite.flipped) {
                     frame = sprite.frameCount - sprite.frame - 1;
                  }

                  drawFrame(g, sprite.image, sprite.posX, sprite.posY, frame, sprite.frameWidth, sprite.frameHeight, sprite.flipped, sprite.mirrorHalf);
                  // Bars and markers appear only for kinds 1 and 2 and only when no bit of the
                  // first mask is set; the health bar is as many pixels wide as health and sits 2
                  // pixels above the sprite.
                  if((sprite.kind == 1 || sprite.kind == 2) && (sprite.flags & 134479872) == 0L) {
                     if((sprite.flags & 32769L) != 0L) {
                        g.setColor(11554816);
                        g.fillRect(sprite.posX, sprite.posY - 2, sprite.health, 2);
                     }

                     if((sprite.flags & 8388608L) != 0L) {
                        g.drawImage(this.midlet.loadImage(42, 0), sprite.posX + (sprite.frameWidth >> 1) - 4, sprite.posY - 13, 20);
                     }
                  }
               }
            }

            // At most twelve slots are scanned; reaching the end sets the cursor to null, so later
            // calls in the same frame draw nothing.
            if(++this.spriteIndex >= 12) {
               this.currentSprite = null;
               break;
            }

            this.currentSprite = this.session.sprites[this.spriteIndex];
         }
      }

      if(clipSaved) {
         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   /**
    * Paints layers 0 to 3 in order; only layers 0 and 1 have drawing cases.
    */
   public void paint(Graphics g) {
      try {
         this.drawLayer(g, 0);
         this.drawLayer(g, 1);
         this.drawLayer(g, 2);
         this.drawLayer(g, 3);
      } catch (Exception e) {
      }

   }

   /**
    * clear is true when a full clear was requested or the map is not loaded; layer 1 uses it to
    * skip refilling the status bar when layer 0 has just filled the whole screen.
    */
   protected void drawLayer(Graphics g, int layer) {
      boolean clear = this.clearBackground || !this.tileMap.isLoaded();
      switch(layer) {
      case 0:
         switch(this.screenState) {
         case 1:
         case 2:
         case 3:
         case 4:
            if(clear) {
               this.clearBackground = false;
               // An unloaded map forces white whatever colour the state chose.
               if(!this.tileMap.isLoaded()) {
                  this.backgroundColor = 16777215;
               }

               g.setColor(this.backgroundColor);
               g.setClip(0, 0, this.width, this.height);
               g.fillRect(0, 0, this.width, this.height);
            }

            if(this.screenState == 2 && this.splashImage != null) {
               g.drawImage(this.splashImage, this.centerX, this.centerY, 3);
            } else if(this.screenState == 1 && this.closingImage != null) {
               g.drawImage(this.closingImage, this.centerX, this.centerY, 3);
            }
         }
         break;
      case 1:
         switch(this.screenState) {
         case 1:
         case 2:
         default:
            break;
         case 3:
         case 4:
            // The map, flash, icons and status bar are drawn only while the map is loaded and the
            // session is running; the message further down is drawn either way.
            if(this.tileMap.isLoaded() && !this.session.suspended) {
               this.currentSprite = this.session.sprites[0];
               this.spriteIndex = 0;
               this.tileMap.draw(g);
               // Each paint advances the flash: shade falls 255, 204, 153, 102, 51, 0 as flashStep
               // rises by 51, and the radius grows or shrinks by 22 until it reaches centerX or 0,
               // which ends the effect by setting flashType to 0.
               if(this.session.flashType != 0) {
                  int shade = Math.max(0, 255 - this.session.flashStep);
                  this.session.flashStep += 51;
                  switch(this.session.flashType) {
                  case 1:
                     g.setColor(0, shade, shade);
                     break;
                  case 2:
                     g.setColor(shade, 0, 0);
                     break;
                  case 3:
                     g.setColor(shade, shade, shade);
                  }

                  if(this.session.flashExpanding) {
                     this.session.flashRadius += 22;
                     if(this.session.flashRadius >= this.centerX) {
                        this.session.flashType = 0;
                     }
                  } else {
                     this.session.flashRadius -= 22;
                     if(this.session.flashRadius <= 0) {
                        this.session.flashType = 0;
                     }
                  }

                  int radius = this.session.flashRadius;

                  // Six nested ellipses, each narrowed by the square of its index
                  for(int ring = 0; ring < 6; ++ring) {
                     // With radius 88 the widths are 88, 87, 84, 79, 72 and 63, each ellipse half
                     // as tall as it is wide and centred on flashX, flashY.
                     int ringWidth = radius - ring * ring;
                     int ringHeight = ringWidth >> 1;
                     g.drawArc(this.session.flashX - ringHeight, this.session.flashY - (ringHeight >> 1), ringWidth, ringHeight, 0, 360);
                  }
               }

               Image icons = this.midlet.loadImage(this.session.iconImage, 0);
               int effects = this.session.hero.effects;
               // Active effect icons stack downward from the top-right corner of the view, 18
               // pixels apart, using frames 0, 3 and 2 of the 16-pixel icon strip.
               int iconY = this.viewY + 2;
               int iconX = this.width - 16;
               if((effects & 8) != 0) {
                  drawFrame(g, icons, iconX, iconY, 0, 16, 16, false, false);
                  iconY += 18;
               }

               if((effects & 256) != 0) {
                  drawFrame(g, icons, iconX, iconY, 3, 16, 16, false, false);
                  iconY += 18;
               }

               if((effects & 131072) != 0) {
                  drawFrame(g, icons, iconX, iconY, 2, 16, 16, false, false);
                  iconY += 18;
               }

               g.setClip(0, this.statusBarY, this.width, this.statusBarHeight);
               // When clear is true layer 0 has just filled the screen, so the bar is not filled
               // again.
               if(!clear) {
                  g.setColor(0);
                  g.fillRect(0, this.statusBarY, this.width, this.statusBarHeight);
               }

               // Health and mana are 4-pixel bars whose width in pixels equals the value, starting
               // 30 pixels left of centre, with mana 6 pixels below health.
               int barX = this.centerX - 30;
               int barY = this.statusBarY + 4;
               g.setColor(11554816);
               g.fillRect(barX, barY, this.session.hero.health, 4);
               barY += 6;
               g.setColor(20640);
               g.fillRect(barX, barY, this.midlet.player.mana, 4);
               if(this.session.selectedIcon >= 0) {
                  g.setClip(0, this.statusBarY, this.width, this.statusBarHeight);
                  drawFrame(g, icons, this.width - 16 - 2, this.statusBarY + 2, this.session.selectedIcon, 16, 16, false, false);
               }

               this.hudDirty = false;
               if(this.session.state == 6) {
                  // Darken the view with horizontal scanlines
                  g.setColor(0);
                  g.setClip(0, this.viewY, this.width, this.viewHeight);

                  for(int lineY = this.viewY; lineY < this.statusBarY; lineY += 2) {
                     g.fillRect(0, lineY, this.width, 1);
                  }
               }
            }

            g.setClip(0, 0, this.width, this.height);
            if(this.messageLines != null) {
               // In state 4 the message stays and the timer is untouched because ||
               // short-circuits; otherwise the 10 set by setMessage shows it on ten paints and the
               // eleventh drops it.
               if(this.screenState == 4 || --this.messageTimer >= 0) {
                  int textY = this.centerY;
                  int count = this.messageLines.length;

                  for(int line = 0; line < count; ++line) {
                     if(this.tileMap.isLoaded() && !this.session.suspended) {
                        drawShadowText(g, this.messageLines[line], this.centerX, textY, 16777215, 0, 17);
                     } else {
                        // Over a plain background the text uses the bitwise complement of the
                        // background; setColor keeps only the low 24 bits, so white gives black
                        // and black gives white.
                        g.setColor(~this.backgroundColor);
                        g.drawString(this.messageLines[line], this.centerX, textY, 17);
                     }

                     textY += this.lineHeight;
                  }
               } else {
                  this.messageLines = null;
               }
            }

            this.screenDirty = false;
         }
         break;
      }

   }

   /**
    * Hiding the canvas mid-game, except while the closing image shows, pauses the session, and
    * midlet screen 26 is swapped for 27.
    */
   public void hideNotify() {
      if(this.session != null && this.screenState != 1) {
         this.session.pause();
         if(this.midlet.screenId == 26) {
            this.midlet.setScreen(27);
         }
      }

   }

   /**
    * Resumes only when a session exists, the closing image is not up, the midlet is not on screen
    * 34, the session is not in state 18 and the session itself allows it.
    */
   public void showNotify() {
      if(this.session != null && this.screenState != 1 && this.midlet.screenId != 34 && this.session.state != 18 && this.session.canResume()) {
         this.session.resume();
      }

   }

   /**
    * Draws one frame of a horizontal strip by clipping to the frame's cell and shifting the whole
    * strip left by frame*frameWidth: frame 2 of 16-pixel frames draws the strip at x-32. clipRect
    * intersects with the current clip, which is restored afterwards; mirrorHalf adds a flipped
    * copy shifted right by half a frame.
    */
   public static void drawFrame(Graphics g, Image strip, int x, int y, int frame, int frameWidth, int frameHeight, boolean flipped, boolean mirrorHalf) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(x, y, frameWidth, frameHeight);
      frame *= frameWidth;
      if(flipped) {
         drawFlipped(g, strip, x - frame, y, 20, true);
      } else {
         g.drawImage(strip, x - frame, y, 20);
      }

      if(mirrorHalf) {
         drawFlipped(g, strip, x - frame + (frameWidth >> 1), y, 20, true);
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Uses the Nokia DirectGraphics extension, where 8192 and 16384 are the FLIP_HORIZONTAL and
    * FLIP_VERTICAL manipulations.
    */
   public static void drawFlipped(Graphics g, Image image, int x, int y, int anchor, boolean horizontal) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
      directGraphics.drawImage(image, x, y, anchor, horizontal?8192:16384);
   }

   public void clearMessage() {
      this.messageLines = null;
   }

   /**
    * Wraps to the screen width less 2 pixels; in state 4 the timer is left alone because messages
    * there do not expire.
    */
   public void setMessage(String message) {
      this.messageLines = wrapText(message, this.width - 2, this.font);
      if(this.screenState != 4) {
         this.messageTimer = 10;
      }

   }

   /**
    * Switches to state 4 and paints at once; serviceRepaints blocks until that paint has finished.
    */
   public void showMessage(String message) {
      this.setScreenState(4);
      this.setMessage(message);
      this.repaint();
      this.serviceRepaints();
   }

   public final void postMessage(String message) {
      this.setMessage(message);
   }

   /**
    * Reads and clears the bits in one step under keyLock, so a press landing between the read and
    * the reset is not lost; the unlocked zero check skips locking when nothing is pending.
    */
   public long takePendingKeys() {
      long keys = 0L;
      if(this.pendingKeys != 0L) {
         synchronized(this.keyLock) {
            keys = this.pendingKeys;
            this.pendingKeys = 0L;
         }
      }

      return keys;
   }

   /**
    * During the closing or splash image (states 1 and 2) a key is not recorded but wakes the
    * thread waiting in run, cutting its wait short.
    */
   public void keyPressed(int keyCode) {
      if(this.screenState != 1 && this.screenState != 2) {
         this.pressKey(keyCode);
      } else {
         synchronized(this) {
            this.notifyAll();
         }
      }

   }

   public void keyReleased(int keyCode) {
      this.heldKey = 0L;
   }

   /**
    * Negative codes are mapped to game actions, and the result indexes keyMasks, so '5' (53) gives
    * 65536 and UP (1) gives 1. Codes past the table or marked -1 are ignored. The low four bits
    * belong to UP, DOWN, RIGHT and LEFT.
    */
   private void pressKey(int keyCode) {
      long mask = -1L;
      if(keyCode < 0) {
         keyCode = super.getGameAction(keyCode);
      }

      if(keyCode < this.keyMasks.length) {
         mask = this.keyMasks[keyCode];
      }

      if(mask > 0L) {
         synchronized(this.keyLock) {
            this.pendingKeys |= mask;
         }

         if((this.pendingKeys & 15L) != 0L) {
            this.heldKey = mask;
         }
      }

   }

   /**
    * Runs on the thread started by show. In state 2 it shows the splash for up to showDelay ms,
    * then the closing image for as long, then shuts the midlet down; keyPressed's notifyAll ends
    * either wait early. In any other state it paints once.
    */
   public void run() {
      try {
         Object lock = new Object();
         synchronized(lock) {
            if(this.screenState == 2) {
               this.repaint();
               this.serviceRepaints();
               synchronized(this) {
                  this.wait(this.showDelay);
               }

               this.setScreenState(1);
               this.repaint();
               this.serviceRepaints();
               synchronized(this) {
                  this.wait(this.showDelay);
               }

               this.midlet.shutdown();
            } else {
               this.repaint();
               this.serviceRepaints();
            }

         }
      } catch (Exception e) {
      }

   }

   /**
    * Makes this canvas current and enters state 2; only a positive delay starts the thread, which
    * also keeps wait from getting a zero timeout, which would wait with no limit.
    */
   public void show(int mode, int delay) {
      Display.getDisplay(this.midlet).setCurrent(this);
      this.clearBackground = true;
      this.showMode = mode;
      this.showDelay = delay;
      this.setScreenState(2);
      if(delay > 0) {
         Thread thread = new Thread(this);
         thread.start();
      }

   }

   /**
    * Draws the shadow 2 pixels down and right, then the text twice, one pixel apart, to thicken
    * it.
    */
   public static final void drawShadowText(Graphics g, String text, int x, int y, int color, int shadowColor, int anchor) {
      g.setColor(shadowColor);
      g.drawString(text, x + 2, y + 2, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
      g.setColor(color);
      g.drawString(text, x + 1, y, anchor);
   }

   /**
    * Greedy word wrap: each line takes characters while they fit in maxWidth (always at least
    * one), stops at '\n', and on overflow backs up to the last space, falling back to a hard break
    * when there is none. Empty text gives an empty array; a trailing newline adds no line, but two
    * newlines in a row give an empty string.
    */
   public static final String[] wrapText(String text, int maxWidth, Font font) {
      int lineWidth = 0;
      int start = 0;
      int pos = 0;
      int length = text.length();
      // The width ratio is only the starting capacity; 0 is fine because the Vector grows by 4.
      Vector lines = new Vector(font.stringWidth(text) / maxWidth, 4);

      while(pos < length) {
         while(pos < length && text.charAt(pos) != 10 && (pos == start || lineWidth + font.charWidth(text.charAt(pos)) <= maxWidth)) {
            lineWidth += font.charWidth(text.charAt(pos));
            ++pos;
         }

         int next = pos;
         // Example: "ab cd" with room for four characters takes "ab c" and stops at 'd'; backing
         // up finds the space at 2, so the line is "ab" and the next one starts at 3.
         if(pos < length) {
            if(text.charAt(pos) != 10) {
               // Back up to the last space so words are not split
               while(pos >= start && text.charAt(pos) != 32) {
                  --pos;
               }
            }

            // pos fell below start when no space was found, so the line is cut at the overflow
            // point and the next line starts there.
            if(pos >= start) {
               next = pos + 1;
            } else {
               pos = next;
            }
         }

         lines.addElement(start == pos?"":text.substring(start, pos));
         pos = next;
         start = next;
         lineWidth = 0;
      }

      String[] result = new String[lines.size()];

      for(int index = 0; index < result.length; ++index) {
         result[index] = (String)lines.elementAt(index);
      }

      return result;
   }
}
