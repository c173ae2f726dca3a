/*
 * Menu canvas that paints a background (a game scene, a back image, or a plain colour fill), then
 * an item list, a wrapped text message or a score table, with an optional title and subtitle drawn
 * on top. The show methods reset state through clearMenu, store the title lines and items, and
 * call layoutItems to work out the space above the list and how many lines fit; paint and
 * drawItems then read those values. Key presses become game actions in handleGameAction, which
 * moves the selection and passes commands to the midlet's commandAction. showWithDelay can also
 * run a one-shot thread that plays a cue, paints, sleeps, and then calls the midlet's
 * stopAndReset.
 */
package com.ixvovio.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import com.ixvovio.resource.ImageBank;

/**
 * The screen is in one of three modes, chosen by menuActive, fixedItems and scoreMode: a
 * selectable list, a scrolling block of text (menuActive and fixedItems both set), or a score
 * table (scoreMode).
 */
public class MenuScreen extends Canvas implements Runnable {
	public static final Command moveCommand = new Command("c", Command.ITEM, 1000);// a fake command given with the commandAction to indicate an item was just moved.
	private GameMIDlet midlet;
	private ImageBank resources;
	/**
	 * -1 means no back image; otherwise this is the index passed to resources.loadImage.
	 */
	private int imageIndex;
	/**
	 * When above zero, it limits how far down the back image is drawn, and layoutItems reserves
	 * this many pixels above the list.
	 */
	private int imageClipHeight;
	/**
	 * Passed to midlet.playCue by run when it is zero or more.
	 */
	private int pendingImageIndex;
	private int sleepMillis;
	/**
	 * Slot 0 holds the title and slot 1 the subtitle; paint skips the subtitle when there is no
	 * title.
	 */
	private String[] textLines;
	private Command softKeyLeft;
	private Command softKeyRight;
	private Image backImage;
	private boolean threadRunning;
	private Thread thread;
	/**
	 * Forces the next paint to fill the whole screen with backgroundColor; paint clears it after
	 * the fill.
	 */
	private boolean needsRepaint;
	public int backgroundColor = 0xFFFFFF;
	private int width, height, lineHeight;
	private Font font;
	/**
	 * When set, this scene is painted as the background and the back image is ignored.
	 */
	public GameScreen scene = null;
	private String[] items;
	/**
	 * Right-aligned values drawn beside items of the same index, so when set it must be at least
	 * as long as items.
	 */
	private String[] itemValues;
	private int marginX;
	private int marginY;
	private boolean showScrollbar;
	/**
	 * drawScores passes this as the outline colour to drawOutlinedText.
	 */
	private int padding;
	private int selectedColor;
	private int normalColor;
	private int itemWidth;
	/**
	 * Pixel height of the list area, including 2*marginY; layoutItems shrinks it to fit whole
	 * lines exactly.
	 */
	private int listHeight;
	private int visibleCount;
	/**
	 * While true, every paint fills the background; showWithDelay sets it and clearMenu clears it.
	 */
	private boolean firstPaint;
	private boolean menuActive;
	// while it is true up and down scroll the whole text and no single item is highlighted
	private boolean fixedItems;
	/**
	 * Position of the selection within the visible window, so the first drawn item is
	 * selectedIndex - scrollOffset.
	 */
	private int scrollOffset;
	private int selectedIndex;
	/**
	 * Pixels above the list that are reserved for the image and the title lines.
	 */
	private int contentHeight;
	private boolean scoreMode;
	private String[] scoreNames;
	private int[] scoreValues;
	private String scoreTitle;
	private String scoreSubtitle;
	
	/**
	 * Width, height and line height are read once here, so the midlet's defaultFont must already
	 * be set. textLines must be allocated before setLayout, because setLayout calls layoutItems,
	 * which reads textLines[0].
	 */
	public MenuScreen(GameMIDlet midlet, ImageBank resources) {
		this.midlet = midlet;
		this.resources = resources;
		this.imageIndex = -1;
		this.imageClipHeight = 0;
		this.pendingImageIndex = -1;
		this.selectedIndex = 0;
		this.backImage = null;
		this.width = this.getWidth();
		this.height = this.getHeight();
		this.font = this.midlet.defaultFont;
		this.lineHeight = this.font.getHeight();
		this.textLines = new String[2];
		// set default layout.
		this.setLayout(5, 5, true, 0, 0xFFFFFF, 0x707070);
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	private void startThread() {
		this.threadRunning = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Any exception ends the thread without a trace and skips the steps after it, including the
	 * stopAndReset call.
	 */
	public void run() {
		try {
			if (this.pendingImageIndex >= 0)
				this.midlet.playCue(this.pendingImageIndex);
			this.repaint();
			// serviceRepaints makes the paint finish before the sleep starts, so the screen is
			// shown for the full sleepMillis.
			this.serviceRepaints();
			try {
				Thread.sleep(this.sleepMillis);
			} catch (InterruptedException unexpectedinterruptedexception) {
			}
			this.midlet.stopAndReset(0);
		} catch (Exception exception) {
		}
	}

	/**
	 * With sleepTime zero or below, no thread starts, so no cue plays and stopAndReset is never
	 * called; the screen simply stays current.
	 */
	public void showWithDelay(int index, int sleepTime) {
		Display.getDisplay(this.midlet).setCurrent(this);
		this.markDirty();
		this.pendingImageIndex = index;
		this.sleepMillis = sleepTime;
		this.firstPaint = true;
		if (sleepTime > 0)
			this.startThread();
	}

	public void setBackImage(int index) {
		this.setBackImageAt(index, 0);		
	}
	
	/**
	 * The image is reloaded only when the index changes, and an index of -1 drops it. Layout is
	 * not redone here, so contentHeight picks up the new image only at the next show method,
	 * setLayout or relayout.
	 */
	public void setBackImageAt(int index, int clipHeight) {
		if (index != this.imageIndex) {
			this.backImage = null;
		}
		this.imageIndex = index;
		this.imageClipHeight = clipHeight;
		if(this.backImage == null && this.imageIndex >= 0)
			this.backImage = this.resources.loadImage(this.imageIndex);
	}

	public void setCommands(Command left, Command right) {
		// Commands are removed and added only when the reference differs, so passing the same pair
		// again leaves the soft keys in place.
		if (left != this.softKeyLeft) {
			// MicroEmulator throws on removing a null command
			if (this.softKeyLeft != null)
				this.removeCommand(this.softKeyLeft);
			if (left != null)
				this.addCommand(left);
		}
		if (right != this.softKeyRight) {
			// MicroEmulator throws on removing a null command
			if (this.softKeyRight != null)
				this.removeCommand(this.softKeyRight);
			if (right != null)
				this.addCommand(right);
		}
		this.softKeyLeft = left;
		this.softKeyRight = right;
		int index = this.selectedIndex;
		int offset = this.scrollOffset;
		this.selectedIndex = index;
		this.scrollOffset = offset;
		this.repaint();
	}

	public void markDirty() {
		this.needsRepaint = true;
	}

	public void paint(Graphics graphics) {
		Graphics g = graphics;
		// The background is also filled when neither a scene nor an image would cover the screen;
		// otherwise earlier pixels stay beneath the new content.
		if (this.needsRepaint || this.firstPaint || this.scene == null && this.backImage == null) {
			int color = graphics.getColor();
			graphics.setColor(this.backgroundColor);
			graphics.fillRect(0, 0, this.width, this.height);
			graphics.setColor(color);
			this.needsRepaint = false;
		}
		int contentY = 0;
		if (this.scene != null) {
			graphics.setClip(contentY, contentY, this.width, this.height);
			// Setting repaintNeeded makes the scene draw itself fully, because this canvas may
			// have overwritten it.
			this.scene.repaintNeeded = true;
			this.scene.paint(graphics);
		} else if (this.backImage != null) {
			int imageX = this.width>>1;
			int imageY;
			if(this.isMenuActive())
				imageY = this.backImage.getHeight();
			else
				imageY = this.height+this.backImage.getHeight()>>1;
			graphics.setClip(contentY, contentY, this.width, this.imageClipHeight>0? this.imageClipHeight: this.height);
			graphics.drawImage(this.backImage, imageX, imageY, Graphics.BOTTOM|Graphics.HCENTER);
			graphics.setClip(contentY, contentY, this.width, this.height);
		}
		if(this.isMenuActive())
			this.drawItems(graphics);
		if(this.isScoreShowing())
			this.drawScores(graphics);
		// Draw text messages
		int messageY = this.contentHeight - this.lineHeight;
		int messageX = this.width>>1;
		int anchor = Graphics.HCENTER|Graphics.TOP;
		if(this.textLines[0] != null) {
			graphics.setFont(this.midlet.titleFont);
			if(this.textLines[1] != null) {
				drawOutlinedText(graphics, this.textLines[1], messageX, messageY, 0xffffff, 0, anchor);
				messageY -= this.midlet.titleFont.getHeight();
			}
			drawOutlinedText(graphics, this.textLines[0], messageX, messageY, 0xffffff, 0, anchor);
		}
	}


	/**
	 * Selection and scroll offset are not reset here; the following layoutItems does that.
	 */
	public void clearMenu() {
		this.scoreMode = false;
		this.menuActive = false;
		this.firstPaint = false;
		this.items = null;
		this.itemValues = null;
		this.setCommands((Command) null, (Command) null);
		// Removing both soft keys here means that, when layoutItems runs from a show method,
		// softKeyLeft is null.
		this.textLines[1] = this.textLines[0] = null;
	}

	public void keyReleased(int keyCode) {
	}

	public void keyPressed(int keyCode) {
		boolean handled = false;
		if (this.isMenuActive() || this.isScoreShowing())
			handled = this.handleGameAction(((Canvas)this).getGameAction(keyCode));
		// Repaints only for recognised actions, even when a move was stopped at the end of the
		// list.
		if (handled)
			this.repaint();
	}
	
	public boolean isMenuActive() {
		return this.menuActive;
	}
	public boolean isMenuInteractive() {
		return this.menuActive && !this.fixedItems;
	}

	public void showMessage(String message) {
		this.showDialog(null, null, message);
	}


	public void showDialog(String title, String subtitle, String message) {
		this.clearMenu();
		this.textLines[0] = title;
		this.textLines[1] = subtitle;
		// The message becomes one item per wrapped line. With width 240, both margins 5 and the
		// scrollbar on, lines are wrapped to 240 - 20 - 8 = 212 pixels.
		this.items = wrapText(message, width-2*(this.marginX + this.marginY) - (this.showScrollbar? 8: 0), this.font);
		// Title lines are stored before layout because layoutItems counts their height.
		this.layoutItems();
		this.menuActive = true;
		this.fixedItems = true;
		this.repaint();
		this.serviceRepaints();
	}

	public void showItems(String[] items) {
		this.showItemsWithValues(null, null, items, null, false);
	}
	public void showItemsWithValues(String title, String subtitle, String[] items, String[] itemValues, boolean fixedItems) {
		this.clearMenu();
		this.textLines[0] = title;
		this.textLines[1] = subtitle;
		this.items = items;
		this.itemValues = itemValues;
		this.layoutItems();
		this.menuActive = true;
		this.fixedItems = fixedItems;
		this.repaint();
		this.serviceRepaints();
	}

	public void showTextMessage(String message) {
		this.showMessage(message);
	}

	public void updateItems(String[] items) {
		// The first call does a full layout; later calls swap the items only, which keeps the
		// selection, scroll offset and visible count as they were, unless the new items no
		// longer fill the shown window, in which case the layout is redone.
		if (this.items == null)
			this.showItems(items);
		else {
			this.menuActive = true;
			this.items = items;
			// Example: first shown index 3 with visibleCount 5 and 7 new items gives 8 > 7, so the
			// layout is redone and the selection returns to 0.
			if (this.selectedIndex - this.scrollOffset + this.visibleCount > items.length)
				this.layoutItems();
			this.repaint();
			this.serviceRepaints();
		}
	}

	public void setLayout(int itemX, int itemY, boolean showScrollbar, int itemGap, int selectedColor, int normalColor) {
		this.marginX = itemX;
		this.marginY = itemY;
		this.showScrollbar = showScrollbar;
		this.padding = itemGap;
		this.selectedColor = selectedColor;
		this.normalColor = normalColor;
		this.layoutItems();
		this.repaint();
	}

	/**
	 * Resets the selection to the top. An image adds to contentHeight only when a clip height is
	 * set or the image is at most half the screen height.
	 */
	private void layoutItems() {
		int width = this.width;
		int height = this.height;
		int vars = this.marginX;

		this.selectedIndex = 0;
		this.scrollOffset = 0;
		this.contentHeight = 0;
		// room for an image on top of the display
		if (this.imageClipHeight > 0) {
			this.contentHeight += this.imageClipHeight;
		} else if (this.backImage != null && this.backImage.getHeight() <= (height >>1))
			this.contentHeight += this.backImage.getHeight();
		if (this.textLines[0] != null) {
			int lineHeight = this.midlet.titleFont.getHeight();
			this.contentHeight += lineHeight;
			if (this.textLines[1] != null)
				this.contentHeight += lineHeight;
		}
		this.itemWidth = width - vars * 2;
		this.listHeight = height - this.contentHeight - vars * 2;
		// if soft key shown, reduce space
		if (this.softKeyLeft != null) {
			this.listHeight -= this.lineHeight + 2;
		}
		//calculate number of visible items
		if(this.items != null)
			this.visibleCount = this.items.length;
		// Example: height 320, no content, marginX 5 gives listHeight 310; with marginY 5 and
		// lineHeight 15, (310 - 10) / 15 = 20 lines. Eight items would then give a listHeight of
		// 8*15 + 10 = 130.
		this.visibleCount = Math.min(this.visibleCount, (this.listHeight - 2*this.marginY) / this.lineHeight);
		this.listHeight = this.visibleCount*this.lineHeight + 2*this.marginY;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * The argument is a game action, not a raw key code. FIRE clears menuActive before sending the
	 * select command, so the list stops drawing.
	 */
	private boolean handleGameAction(int keyCode) {
		boolean handled = true;
		Command command = null;
		if (this.isScoreShowing()) {
			switch (keyCode) {
			case Canvas.LEFT:
				command = midlet.previousCommand;
				break;
			case Canvas.RIGHT:
				command = midlet.nextCommand;
				break;
			case Canvas.FIRE:
				this.menuActive = false;
				command = List.SELECT_COMMAND;
				break;
			default:
				handled = false;
			}
		} else {
			//Handle the item list
			switch (keyCode) {
			case Canvas.UP:
				if (this.selectedIndex > 0) {
					this.selectedIndex--;
					// In text mode scrollOffset stays 0, so selectedIndex is the first shown line
					// and UP and DOWN scroll the whole text.
					if(!this.fixedItems && this.scrollOffset > 0)
						this.scrollOffset--;
					command = moveCommand;
				}
				break;
			case Canvas.DOWN:
				int max = this.items.length-1;
				if(this.fixedItems)
					max -= this.visibleCount-1;
				if (this.selectedIndex < max) {
					this.selectedIndex++;
					// The window scrolls only once the selection has reached its bottom row.
					if (!this.fixedItems && this.scrollOffset < this.visibleCount - 1)
						this.scrollOffset++;
					command = moveCommand;
				}
				break;
			case Canvas.FIRE:
				this.menuActive = false;
				command = List.SELECT_COMMAND;
				break;
			case Canvas.RIGHT:
				command = midlet.nextCommand;
				break;
			case Canvas.LEFT:
				command = midlet.previousCommand;
				break;
			default:
				handled = false;
			}
		}
		if(command != null)
			this.midlet.commandAction(command, this);
		return handled;
	}

	/**
	 * Draws visibleCount rows starting at selectedIndex - scrollOffset. In text mode every row
	 * uses selectedColor; in a selectable list only the selected row does and the rest use
	 * normalColor.
	 */
	private void drawItems(Graphics graphics) {
		int color = graphics.getColor();
		Font defaultFont = graphics.getFont();
		graphics.setFont(this.font);
		int itemX = this.marginX + this.marginY;
		int itemX2 = this.width - itemX - 2;
		int y = this.marginX + this.contentHeight + this.marginY;
		int index = this.selectedIndex - this.scrollOffset;
		int max = this.selectedIndex - this.scrollOffset + this.visibleCount;
		for (int i=index; i < max; i++) {
			int anchor;
			int itemColor;
			
			if (this.isMenuInteractive()  && i==this.selectedIndex)
				itemColor = this.selectedColor;
			else
				itemColor = this.fixedItems?this.selectedColor: this.normalColor;
			anchor = Graphics.TOP|Graphics.LEFT;
			drawOutlinedText(graphics, this.items[i], itemX,y, itemColor, 0, anchor);
			if (this.itemValues != null) {
				anchor = Graphics.TOP|Graphics.RIGHT;
				drawOutlinedText(graphics, this.itemValues[i], itemX2, y, itemColor, 0, anchor);
			}
			y += this.lineHeight;
		}
		if (this.items.length > this.visibleCount && this.showScrollbar) {
			int sbX = this.marginX + this.itemWidth - 5;
			int sbY = this.marginX + this.contentHeight + 5;
			int sbW = 2;
			int sbH = this.listHeight - 10;
			// The thumb offset and height are scaled from the item count. With a 300 pixel track,
			// 30 items and 20 shown from index 10, the thumb starts 100 pixels down and is 200
			// tall.
			int sbBeginY = index * sbH / this.items.length;
			int sbEndY = this.visibleCount * sbH / this.items.length;
			graphics.setColor(0);
			graphics.fillRect(sbX, sbY, sbW, sbH);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(sbX, sbY + sbBeginY, sbW, sbEndY);
		}
		graphics.setClip(0, 0, this.width, this.height);
		graphics.setFont(defaultFont);
		graphics.setColor(color);
	}
	
	public boolean isScoreShowing() {
		return this.scoreMode;
	}
	/**
	 * Names and scores are parallel arrays. drawScores works out its own centred layout, so
	 * layoutItems is not called.
	 */
	public void showScores(String title, String subtitle, String[] names, int[] scores) {
		this.clearMenu();
		this.scoreMode = true;
		this.scoreTitle = title;
		this.scoreSubtitle = subtitle;
		this.scoreNames = names;
		this.scoreValues = scores;
		this.repaint();
		this.serviceRepaints();
	}
	private void drawScores(Graphics graphics) {
		Font titleFont = this.midlet.titleFont;
		Font font = this.midlet.defaultFont;

		final int xoff = 5;
		int ypadding = -1;
		int lineHeight = font.getHeight() + ypadding;
		int ypadding2= 0;
		int headerHeight = titleFont.getHeight() + ypadding2;
		// The two columns sit half of (width of "Name" + width of "Score" + 10) either side of the
		// centre: names left-aligned, scores right-aligned.
		int margin = titleFont.stringWidth("Score") + titleFont.stringWidth("Name") + (xoff<<1);
		margin >>= 1;
		int x_name = (this.getWidth()>>1) - margin;
		int x_score = (this.getWidth()>>1) +  margin;
		// This gives 2 headers with both title and subtitle, 1 with either one, and 0 with
		// neither.
		int headerCount = scoreTitle != null ? 2 : 1;
		if (scoreSubtitle == null)
			headerCount--;
		// The block height (rows plus a header row, headers, and the gap under the rule) is used
		// to centre the table vertically.
		int heightScores = (this.scoreNames.length + 1)*lineHeight + headerCount*headerHeight + xoff + 3;
		int y = (getHeight() - heightScores) / 2;

		graphics.setFont(titleFont);
		if (scoreTitle != null) {
			margin = (this.getWidth() - titleFont.stringWidth(scoreTitle))>>1;
			drawOutlinedText(graphics, scoreTitle, margin, y, selectedColor, padding, Graphics.TOP|Graphics.LEFT);
			y += headerHeight + ypadding2;
		}
		if (scoreSubtitle != null) {
			margin = (this.getWidth() - titleFont.stringWidth(scoreSubtitle))>>1;
			drawOutlinedText(graphics, scoreSubtitle, margin, y, selectedColor, padding, Graphics.TOP|Graphics.LEFT);
			y += headerHeight + ypadding2;
		}
		graphics.setFont(font);
		drawOutlinedText(graphics, "Name", x_name, y, selectedColor, padding, Graphics.TOP|Graphics.LEFT);
		drawOutlinedText(graphics, "Score", x_score, y, selectedColor, padding, Graphics.TOP|Graphics.RIGHT);
		y += lineHeight;
		// The rule uses the current colour, which is selectedColor left by the last
		// drawOutlinedText call.
		graphics.drawLine(x_name, y, x_score, y);
		y += 3;
		
		for (int i=0; i < this.scoreNames.length; i++) {
			drawOutlinedText(graphics, this.scoreNames[i], x_name, y, selectedColor, padding, Graphics.TOP|Graphics.LEFT);
			drawOutlinedText(graphics, String.valueOf(this.scoreValues[i]), x_score, y, selectedColor, padding, Graphics.TOP|Graphics.RIGHT);
			y += lineHeight;
		}
	}

	/**
	 * Breaks text into lines no wider than width, measured per character. A line ends at '\n', or
	 * at the last space that keeps it in width, dropping that space; a word with no space before
	 * it is cut mid-word. Example with 10 characters per line: "hello world foo" scans up to 'd',
	 * backs up to the space, and returns "hello", then "world foo".
	 */
	public static final String[] wrapText(String text, int width, Font font) {
		int textLength = text.length();
		int textWidth = font.stringWidth(text);
		int lineWidth = 0;
		int startIndex, currentIndex;
		int startIndex2;
		String substr;
		Vector vector = new Vector(textWidth / width, 4);
		startIndex = startIndex2= currentIndex = 0;
		while (currentIndex < textLength) {
	    	// The scan stops at the first character that would pass the width (a line's first
	    	// character is always taken); the back-off to a space below starts there.
	    	while((currentIndex < textLength) && (text.charAt(currentIndex) != '\n') && (currentIndex == startIndex || lineWidth + font.charWidth(text.charAt(currentIndex)) <= width)) {
	    		lineWidth += font.charWidth(text.charAt(currentIndex));
				currentIndex++;
			}
	    	startIndex2 = currentIndex;
			if (currentIndex < textLength) {
				if(text.charAt(currentIndex) != '\n') {
					// The search starts at the first character that did not fit, so a space there
					// still breaks the line.
					while(currentIndex >= startIndex && text.charAt(currentIndex) != ' ')
						currentIndex--;
				}
				if(currentIndex >= startIndex) {
					startIndex2 = currentIndex+1;
				} else {
					currentIndex = startIndex2;
				}
			}
			// Consecutive newlines produce empty lines. A trailing newline adds no extra line,
			// because the loop ends once startIndex reaches the length.
			if(startIndex == currentIndex)
				substr = "";
			else {
				substr = text.substring(startIndex, currentIndex);
			}
	        vector.addElement(substr);
			currentIndex = startIndex = startIndex2;
			lineWidth = 0;
		}
		String arr[] = new String[vector.size()];
		for (int i=0; i < arr.length; i++)
			arr[i] = (String) vector.elementAt(i);
		return arr;
	}
	/**
	 * Draws the text in outlineColor at the eight neighbouring offsets of (x, y), then once in
	 * color at (x, y). The graphics colour is left set to color.
	 */
	public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int color, int outlineColor, int anchor) {
		graphics.setColor(outlineColor);
		x--;
		y--;
		graphics.drawString(text, x, y, anchor);
		x++;
		graphics.drawString(text, x, y, anchor);
		x++;
		graphics.drawString(text, x, y, anchor);
		y++;
		graphics.drawString(text, x, y, anchor);
		y++;
		graphics.drawString(text, x, y, anchor);
		x--;
		graphics.drawString(text, x, y, anchor);
		x--;
		graphics.drawString(text, x, y, anchor);
		y--;
		graphics.drawString(text, x, y, anchor);
		graphics.setColor(color);
		x++;
		graphics.drawString(text, x, y, anchor);
	}
}
