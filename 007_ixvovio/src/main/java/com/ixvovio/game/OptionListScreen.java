/*
 * Shows a menu of enabled items in a rounded box under optional header lines, with Ok and the
 * cancel label on the soft keys. The selection wraps around and skips disabled items. Ok passes
 * optionIds[selectedIndex], with the index as an Integer, to midlet.showScreen, and cancel passes
 * cancelId. Disabled items take no row, and paint recomputes scrollOffset each frame through
 * clampScroll so the selected row stays inside the box.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This class provides a form-like menu
public class OptionListScreen extends Canvas {
	private GameMIDlet midlet;
	private int[] optionIds;
	private int cancelId;
	private String cancelLabel;
	private String[] headerLines;
	public String[] items;
	public boolean[] itemEnabled;
	/**
	 * Zero or negative: the pixel shift applied to every item row.
	 */
	private int scrollOffset;
	private int	selectedIndex;
	private int[] bounds;
	/**
	 * colors[0] holds the header text colours, colors[1] the normal and selected item colours, and
	 * colors[2] the plain background and box fill.
	 */
	private int[][] colors;
	private int spacing;
	/**
	 * fonts[0] draws the headers, fonts[1] the items, and fonts[2] sizes the soft-key row.
	 */
	private Font[] fonts;
	private Image background;
	private int padding;
	
	public OptionListScreen(GameMIDlet midlet, String[] headerLines, String[] items, boolean[] itemEnabled, int[] optionIds, String cancelLabel, int cancelId, Font[] fonts, int[][] colors, Image background, int padding, int spacing) {
		this.midlet = midlet;
		this.fonts = fonts;
		this.items = items;
		this.itemEnabled = itemEnabled;
		this.colors = colors;
		this.background = background;
		this.cancelLabel = cancelLabel;
		this.cancelId = cancelId;
		this.optionIds = optionIds;
		this.headerLines = headerLines;
		this.padding = padding;
		this.spacing = spacing;
		// Starting at -1 lets moveSelection(1) land on the first enabled item. At least one item
		// must be enabled, since moveSelection keeps stepping until it finds one.
		this.selectedIndex = -1;
		this.setFullScreenMode(true);
		moveSelection(1);

		// Gives the x, y, width and height of the list box, which starts below the header lines
		// and leaves three margins and a soft-key row at the bottom.
		this.bounds = new int[] {
						GameConstants.margin[0],
						GameConstants.margin[1] + (this.headerLines == null ? 0 : ((this.fonts[0].getHeight() + GameConstants.margin[1]) * this.headerLines.length)),
						GameConstants.screenSize[0] - (2 * GameConstants.margin[0]),
						GameConstants.screenSize[1] - (3 * GameConstants.margin[1]) - this.fonts[2].getHeight() - (this.headerLines == null ? 0 : ((this.fonts[0].getHeight() + GameConstants.margin[1]) * this.headerLines.length)),
					};
	}
	
	public void keyPressed(int keyCode) {
		switch(midlet.levelMap.toGameAction(keyCode)) {
			// Action 0 moves down and action 1 moves up, both wrapping around.
			case 0:
				moveSelection(1);
			break;
			
			case 1:
				moveSelection(-1);
			break;
			
			case 4:
				// optionIds is indexed by item index, disabled items included, not by visible row.
				midlet.showScreen(this.optionIds[getSelectedIndex()], new Integer(getSelectedIndex()));
			break;
			
			case 5:
				midlet.showScreen(this.cancelId, null);
			break;
		}
		repaint();
	}
	
	public void paint(Graphics g) {
		g.setClip(0, 0, GameConstants.screenSize[0], GameConstants.screenSize[1]);
		if(this.background == null) {
			g.setColor(this.colors[2][0]);
			g.fillRect(0, 0, GameConstants.screenSize[0], GameConstants.screenSize[1]);
		} else {
			g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		

		if(this.headerLines != null) {
			g.setFont(this.fonts[0]);
			for(int i = 0; i < this.headerLines.length; i++) {
				if(this.headerLines[i] == null) continue;
				Utils.drawOutlinedText(g, this.headerLines[i], GameConstants.margin[0], GameConstants.margin[1] + i * (this.fonts[0].getHeight() + GameConstants.margin[1]), Graphics.TOP | Graphics.LEFT, this.colors[0]);
			}
		}
		
		
		g.setColor(this.colors[2][1]);
		g.fillRoundRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], 8, 8);
		// The inner clip leaves padding on every side plus 5 pixels on the right for the
		// scrollbar.
		g.setClip(this.bounds[0] + this.padding, this.bounds[1] + this.padding, this.bounds[2] - 5 - (2 * this.padding), this.bounds[3] - (2 * this.padding));
		g.setFont(this.fonts[1]);
		
		this.scrollOffset = clampScroll();
		int pos = 0;
		for (int i = 0; i < this.items.length; i++) {
			if(!this.itemEnabled[i]) {
				continue;
			}
			if (this.selectedIndex == i) {
				g.setColor(this.colors[1][1]);
			} else {
				g.setColor(this.colors[1][0]);
			}
			// Rows are placed by pos, the count of enabled items drawn so far, so disabled items
			// leave no gaps.
			g.drawString(
					this.items[i],
					this.bounds[0] + this.padding,
					this.bounds[1] + this.padding + pos * (this.fonts[1].getHeight() + this.spacing) + this.scrollOffset,
					Graphics.TOP | Graphics.LEFT);
			pos++;
		}
		// The scrollbar appears only when the enabled rows are taller than the box's inner height.
		// Utils.drawHealthBar draws it 3 pixels wide, with the content height as the total and the
		// scroll distance as the position.
		if(this.getContentHeight() > (this.bounds[3] - (2 * this.padding))) {
			g.setClip(this.bounds[0], this.bounds[1] + this.padding, this.bounds[2], this.bounds[3] - (2 * this.padding));
			Utils.drawHealthBar(g,
					this.bounds[0] + this.bounds[2] - 3 - 4,
					this.bounds[1] + this.padding,
					3,
					this.bounds[3] - (2 * this.padding),
					this.getContentHeight(),
					Math.abs(this.scrollOffset));
		}
		g.setClip(0, 0, GameConstants.screenSize[0], GameConstants.screenSize[1]);
		g.setFont(fonts[2]);
		Utils.drawMessages(g, new String[] { "Ok", this.cancelLabel });
	}
	
	public void show() {
		midlet.display.setCurrent(this);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public int getContentHeight() {
		// Counts the rows with no trailing gap: 5 enabled items, font height 12 and spacing 4 give
		// 5 * 16 - 4 = 76.
		return countEnabled() * (this.fonts[1].getHeight() + this.spacing) - this.spacing;
	}
	/**
	 * Gives the visible row of the selected item, which clampScroll needs.
	 */
	private int countEnabledBefore() {
		int pos = 0;
		for(int i = 0; i < this.selectedIndex; i++) {
			if(itemEnabled[i]) {
				pos++;
			}
		}
		return pos;
	}
	
	private int countEnabled() {
		int pos = 0;
		for(int i = 0; i < this.items.length; i++) {
			if(itemEnabled[i]) {
				pos++;
			}
		}
		return pos;
	}
	
	public void moveSelection(int step) {
		// Adding items.length keeps the sum non-negative, so stepping -1 from index 0 wraps to the
		// last item.
		selectedIndex = (selectedIndex + step + this.items.length) % this.items.length;
		if (!itemEnabled[selectedIndex]) {
			moveSelection(step);
		}
	}
	
	public void setItem(int index, String text) {
		items[index] = text;
	}
	
	/**
	 * With row step 16, spacing 4 and inner height 50, selecting row 4 at offset 0 gives a row
	 * bottom of 5 * 16 - 4 = 76, so the offset becomes -(76 - 50) = -26. Selecting row 1 at offset
	 * -26 exceeds 1 * 16 and snaps to -16.
	 */
	private int clampScroll() {
		int pos = countEnabledBefore();
		if(Math.abs(scrollOffset) > (pos * (this.fonts[1].getHeight() + this.spacing))) {
			return -1 * pos * (this.fonts[1].getHeight() + this.spacing);
		}
		if(Math.abs(scrollOffset) < ((pos + 1) * (this.fonts[1].getHeight() + this.spacing) - this.spacing - (this.bounds[3] - (2 * this.padding)))) {
			return -1 * ((pos + 1) * (this.fonts[1].getHeight() + this.spacing) - this.spacing - (this.bounds[3] - (2 * this.padding)));
		}
		return this.scrollOffset;
	}
}
