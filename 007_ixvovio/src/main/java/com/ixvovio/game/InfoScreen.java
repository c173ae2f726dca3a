/*
 * Shows an information page with an optional title, a scrolling text box and the soft-key labels.
 * Game actions 0 and 1 scroll by 10 pixels, 2 and 3 by about a page, and 6 returns to the top.
 * Actions 4 and 5 forward the shortcut commands to midlet.showScreen.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InfoScreen extends Canvas {
	private GameMIDlet midlet;
	private ScrollTextCanvas scrollBox;
	private String title;
	private String[] lines;
	private int[] shortcuts;
	private Font font;
	
	public InfoScreen(GameMIDlet midlet, String title, String text, String[] lines, int[] shortcuts) {
		this.midlet = midlet;
		this.title = title;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.lines = lines;
		this.shortcuts = shortcuts;
		setFullScreenMode(true);
		// The box starts 2 pixels down without a title, or below the title when there is one. Its
		// height leaves room for the soft-key row and, with a title, for one more font height plus
		// 2.
		scrollBox = new ScrollTextCanvas(new int[] { 2, this.title == null ? 2 : (this.font.getHeight() + 4), GameConstants.screenSize[0] - 4, (this.title == null ? (GameConstants.screenSize[1] - 6 - this.font.getHeight()) : (GameConstants.screenSize[1] - 6 - this.font.getHeight() - this.font.getHeight() - 2)) }, new int[] { 0x40FF00, 0x40FF00, 0x000000 }, text, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 4, 8);
	}
	
	protected void paint(Graphics g) {
		if(this.title != null) {
			Utils.drawOutlinedText(g, this.title, GameConstants.screenSize[0] / 2, GameConstants.margin[1], Graphics.TOP | Graphics.HCENTER, new int[] { 0x000000, 0x009900 });
		}
		
		scrollBox.paint(g);
		Utils.drawMessages(g, this.lines);
	}
	
	protected void keyPressed(int keyCode) {
		switch(midlet.levelMap.toGameAction(keyCode)) {
			case 0:
				scrollBox.scroll(-10);
				break;
				
			case 1:
				scrollBox.scroll(10);
				break;
			case 2:
				// A page step is the screen height less 8 and two medium font heights; actions 2
				// and 3 apply it in opposite directions.
				scrollBox.scroll(GameConstants.screenSize[1] - 8 - this.font.getHeight() - this.font.getHeight());
				break;
				
			case 3:
				scrollBox.scroll(-(GameConstants.screenSize[1] - 8 - this.font.getHeight() - this.font.getHeight()));
				break;
				
			case 4:
				// A negative shortcut disables that soft key; the array needs at least two
				// entries.
				if(this.shortcuts[0] > -1) {
					this.sendToMidlet(this.shortcuts[0], null);
				}
				break;
				
			case 5:
				if(this.shortcuts[1] > -1) {
					this.sendToMidlet(this.shortcuts[1], null);
				}
				break;
				
			case 6:
				scrollBox.resetScroll();
				break;
		}
		this.repaint();
	}
	
	public void show() {
		midlet.display.setCurrent(this);
	}
	
	private void sendToMidlet(int command, Object data) {
		midlet.showScreen(command, data);
	}
}
