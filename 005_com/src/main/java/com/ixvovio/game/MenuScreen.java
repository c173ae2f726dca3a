/*
 * Shows a full-screen list menu with optional header lines, a rounded panel that scrolls, and
 * softkey labels. Only entries whose enabled flag is set are drawn or can be selected, and they
 * are packed into consecutive rows. The cursor holds an item index, while countBefore turns it
 * into a row index that clampScroll uses to keep the selected row in view. Keys pass through
 * midlet.renderer.findRow. Confirming or going back hands control to midlet.navigate with a screen
 * id from targetIds or targetScreen.
 */
package com.ixvovio.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends FullCanvas {
   private GameMIDlet midlet;
   private int[] targetIds;
   private int targetScreen;
   private String okLabel;
   private String[] headerLines;
   public String[] items;
   public boolean[] enabled;
   private int scrollOffset;
   private int cursor;
   private int[] bounds;
   private int[][] colors;
   private int itemSpacing;
   private Font[] fonts;
   private Image background;
   private int padding;

   public MenuScreen(GameMIDlet midlet, String[] headerLines, String[] items, boolean[] enabled, int[] targetIds, String okLabel, int targetScreen, Font[] fonts, int[][] colors, Image background, int padding, int itemSpacing) {
      this.midlet = midlet;
      this.fonts = fonts;
      this.items = items;
      this.enabled = enabled;
      this.colors = colors;
      this.background = background;
      this.okLabel = okLabel;
      this.targetScreen = targetScreen;
      this.targetIds = targetIds;
      this.headerLines = headerLines;
      this.padding = padding;
      this.itemSpacing = itemSpacing;
      // Starting at -1 makes moveCursor(1) land on index 0, or on the first enabled entry after
      // it. At least one entry must be enabled, or moveCursor never stops recursing.
      this.cursor = -1;
      this.moveCursor(1);
      // The panel is {x, y, width, height}. For example, 2 header lines with a font height of 12
      // and margins[1] of 4 take 2 * 16 = 32 pixels, so y = 36. The height also leaves room for
      // three margins and the softkey font.
      this.bounds = new int[]{Layout.margins[0], Layout.margins[1] + (headerLines == null?0:(fonts[0].getHeight() + Layout.margins[1]) * headerLines.length), Layout.screenSize[0] - 2 * Layout.margins[0], Layout.screenSize[1] - 3 * Layout.margins[1] - fonts[2].getHeight() - (headerLines == null?0:(fonts[0].getHeight() + Layout.margins[1]) * headerLines.length)};
   }

   public void keyPressed(int keyCode) {
      switch (this.midlet.renderer.findRow(keyCode)) {
         case -5:
         case 4:
         case 6:
            // Codes -5, 4 and 6 confirm: the cursor index selects the target id and is also passed
            // along as an Integer.
            this.midlet.navigate(this.targetIds[this.getCursor()], new Integer(this.getCursor()));
            break;
         case 0:
            this.moveCursor(1);
            break;
         case 1:
            this.moveCursor(-1);
            break;
         case 5:
            // Code 5 leaves the menu toward targetScreen with no argument.
            this.midlet.navigate(this.targetScreen, (Object)null);
      }

      // Repaints after every key, even one that is not mapped.
      this.repaint();
   }

   public void paint(Graphics g) {
      g.setClip(0, 0, Layout.screenSize[0], Layout.screenSize[1]);
      if(this.background == null) {
         g.setColor(this.colors[2][0]);
         g.fillRect(0, 0, Layout.screenSize[0], Layout.screenSize[1]);
      } else {
         // Anchor 20 is TOP | LEFT, so the image covers the screen from its top-left corner.
         g.drawImage(this.background, 0, 0, 20);
      }

      if(this.headerLines != null) {
         g.setFont(this.fonts[0]);

         for(int line = 0; line < this.headerLines.length; ++line) {
            if(this.headerLines[line] != null) {
               TextUtil.drawOutlinedText(g, this.headerLines[line], Layout.margins[0], Layout.margins[1] + line * (this.fonts[0].getHeight() + Layout.margins[1]), 20, this.colors[0]);
            }
         }
      }

      g.setColor(this.colors[2][1]);
      g.fillRoundRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], 8, 8);
      // The inner clip reserves 5 pixels on the right for the scroll bar and hides rows scrolled
      // outside the padding.
      g.setClip(this.bounds[0] + this.padding, this.bounds[1] + this.padding, this.bounds[2] - 5 - 2 * this.padding, this.bounds[3] - 2 * this.padding);
      g.setFont(this.fonts[1]);
      // The scroll is recomputed at paint time, so any cursor move is followed on the next
      // repaint.
      this.scrollOffset = this.clampScroll();
      int row = 0;

      for(int index = 0; index < this.items.length; ++index) {
         // Disabled items take no row, so row and index can differ.
         if(this.enabled[index]) {
            if(this.cursor == index) {
               g.setColor(this.colors[1][1]);
            } else {
               g.setColor(this.colors[1][0]);
            }

            g.drawString(this.items[index], this.bounds[0] + this.padding, this.padding + this.bounds[1] + row * (this.fonts[1].getHeight() + this.itemSpacing) + this.scrollOffset, 20);
            ++row;
         }
      }

      // The bar appears only when the rows are taller than the padded panel interior; its position
      // comes from the scroll offset, which is zero or negative.
      if(this.getContentHeight() > this.bounds[3] - 2 * this.padding) {
         g.setClip(this.bounds[0], this.bounds[1] + this.padding, this.bounds[2], this.bounds[3] - 2 * this.padding);
         TextUtil.drawBar(g, this.bounds[0] + this.bounds[2] - 7, this.padding + this.bounds[1], 3, this.bounds[3] - 2 * this.padding, this.getContentHeight(), Math.abs(this.scrollOffset));
      }

      g.setClip(0, 0, Layout.screenSize[0], Layout.screenSize[1]);
      g.setFont(this.fonts[2]);
      // Passes the fixed confirm text together with okLabel to TextUtil.drawLabels.
      TextUtil.drawLabels(g, new String[]{"确定", this.okLabel});
   }

   public void show() {
      this.midlet.display.setCurrent(this);
   }

   public int getCursor() {
      return this.cursor;
   }

   public int getContentHeight() {
      // The spacing after the last row is not counted: 5 rows with a 14-pixel font and 4 spacing
      // give 5 * 18 - 4 = 86.
      return this.countEnabled() * (this.fonts[1].getHeight() + this.itemSpacing) - this.itemSpacing;
   }

   /**
    * Counts the enabled items above the cursor, which is the selected item's row number.
    */
   private int countBefore() {
      int count = 0;

      for(int index = 0; index < this.cursor; ++index) {
         if(this.enabled[index]) {
            ++count;
         }
      }

      return count;
   }

   private int countEnabled() {
      int count = 0;

      for(int index = 0; index < this.items.length; ++index) {
         if(this.enabled[index]) {
            ++count;
         }
      }

      return count;
   }

   // Wraps around and skips disabled items.
   public void moveCursor(int step) {
      // Adding items.length keeps the result non-negative: from 0 with a step of -1 and 5 items,
      // (0 - 1 + 5) % 5 = 4.
      this.cursor = (this.cursor + step + this.items.length) % this.items.length;
      if(!this.enabled[this.cursor]) {
         this.moveCursor(step);
      }

   }

   // Adjusts the scroll offset so the selected item stays inside the list area.
   private int clampScroll() {
      int rowsBefore = this.countBefore();
      // If the selected row's top is scrolled above the panel, the offset is snapped so that row
      // sits at the top. With an 18-pixel step and 4 rows before it, the offset becomes -72.
      if(Math.abs(this.scrollOffset) > rowsBefore * (this.fonts[1].getHeight() + this.itemSpacing)) {
         return -1 * rowsBefore * (this.fonts[1].getHeight() + this.itemSpacing);
      } else {
         // If the row's bottom lies below the visible height, the list scrolls just far enough to
         // show it. For example, a bottom of 5 * 18 - 4 = 86 with 60 visible pixels gives -26.
         // Otherwise the offset is kept.
         return Math.abs(this.scrollOffset) < (rowsBefore + 1) * (this.fonts[1].getHeight() + this.itemSpacing) - this.itemSpacing - (this.bounds[3] - 2 * this.padding)?-1 * ((rowsBefore + 1) * (this.fonts[1].getHeight() + this.itemSpacing) - this.itemSpacing - (this.bounds[3] - 2 * this.padding)):this.scrollOffset;
      }
   }
}
