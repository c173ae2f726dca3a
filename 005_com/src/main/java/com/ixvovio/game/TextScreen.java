/*
 * Shows scrollable wrapped text in a rounded box, with an optional title and two soft-key labels.
 * The constructor sizes the box and wraps the text once into lines. paint draws only the lines
 * that fall inside the view, shifted by scrollOffset, and adds a scroll bar when the text
 * overflows. keyPressed maps key rows either to scroll steps or to the two action ids, which go to
 * the midlet's navigate.
 */
package com.ixvovio.game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextScreen extends FullCanvas {

	private GameMIDlet midlet;
	private Font font;
	private String title;
	private String[] buttonLabels;
	private int[] actionIds;
	public Vector lines;
	private Font smallFont;
	private int lineSpacing;
	private int padding;
	private int[] bounds; // x,y,w,h
	private int[] colors; // text fg, unused, rect bg
	/**
	 * Zero at the top and negative when scrolled down; scroll keeps it between minus the overflow
	 * height and 0.
	 */
	private int scrollOffset;
	
	public TextScreen(GameMIDlet midlet, String title, String text, String[] buttonLabels, int[] actionIds) {
		this.midlet = midlet;
		this.title = title;

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.buttonLabels = buttonLabels;
		this.actionIds = actionIds;

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		this.lineSpacing = 4;
		this.padding = 4;
		
		this.colors = new int[] {0x1000AD, 0x1000AD, 0xFFFFFF};
		// Without a title the box starts 2 pixels down; with one it starts below the title's font
		// height plus padding and is shorter by two font heights plus padding.
		this.bounds = new int[] {2, title == null ? 2 : (font.getHeight() + padding), Layout.screenSize[0] - padding, title == null ? Layout.screenSize[1] - 6 - font.getHeight() : Layout.screenSize[1] - 2 * padding - 2 * font.getHeight()};

		scrollOffset = 0;
		
		wrapText(text);
	}
	
	
	private void wrapText(String text) {
		lines = new Vector();
		
		String[] paragraphs = TextUtil.split(text, '\n');
		String temp;
		
		for (int i=0; i< paragraphs.length; i++) {
			if (paragraphs[i] != null && paragraphs[i].length() > 0) {
				String[] words = (paragraphs[i].charAt(0) == ' ' && paragraphs[i].length() == 1) ? new String[] {" "} : TextUtil.split(paragraphs[i], ' ');
				int wordI = 0;
				
				while (wordI < words.length) {
					temp = "";
					
					// The 7 pixels reserve the scroll bar column.
					while (wordI < words.length && font.stringWidth(temp + words[wordI]) < bounds[2] - 2 * padding - 7) {
						temp += words[wordI] + " ";
						wordI++;
					}
					// a word wider than the line still takes a line of its own
					if (temp.length() == 0) {
						temp = words[wordI] + " ";
						wordI++;
					}
					
					lines.addElement(temp);
				}
			}
			else {
				// An empty paragraph still gets a blank line, so the gaps between paragraphs are
				// kept.
				lines.addElement(" ");
			}
		}
	}
	
	
	protected void paint(Graphics g) {
		// Title
		if (title != null) {
			TextUtil.drawOutlinedText(g, title, Layout.screenSize[0] / 2, Layout.margins[1], 17, new int[] {0x52A2F5, 0x1000AD});
		}
		
		// Rect
		g.setColor(colors[2]);
		g.fillRoundRect(bounds[0], bounds[1], bounds[2], bounds[3], 8, 8);
		// The clip keeps the text out of the scroll bar column on the right.
		g.setClip(bounds[0] + 1, bounds[1] + padding, bounds[2] - 5 - 2 * padding, bounds[3] - 2 * padding);
		
		
		// Text
		g.setFont(font);
		
		int x = 0;
		g.setColor(colors[0]);
		for (int i=0; i< lines.size(); i++) {
			if ((i + 1) * (font.getHeight() + lineSpacing) > -scrollOffset
					&& i * (font.getHeight() + lineSpacing) < -scrollOffset + bounds[3] - padding * 2) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				g.drawString((String)lines.elementAt(i), bounds[0] + padding, padding + bounds[1] + i * (font.getHeight() + lineSpacing) + scrollOffset, 20);
			}
		}
		
		if (contentHeight() > bounds[3] - 2 * padding) {
			// scroll bar
			g.setClip(bounds[0], bounds[1] + padding, bounds[2], bounds[3] - 2 * padding);
			TextUtil.drawBar(g, bounds[0] + bounds[2] - 7, padding + bounds[1], 3, bounds[3] - 2 * padding, contentHeight(), Math.abs(scrollOffset));
		}

		
		// Soft Labels
		g.setClip(0, 0, getWidth(), getHeight());
		TextUtil.drawLabels(g, buttonLabels);
	}
	
	
	protected void keyPressed(int keyCode) {
		int key = midlet.renderer.findRow(keyCode);
		
		switch (key) {
			case 0:
				scroll(-10);
				break;
			case 1:
				scroll(10);
				break;
			case 2:
				// one page
				scroll(Layout.screenSize[1] - 2 * padding - 2 * font.getHeight());
				break;
			case 3:
				scroll(-(Layout.screenSize[1] - 2 * padding - 2 * font.getHeight()));
				break;
			case 4:
			case 6:
				// A negative action id makes its key do nothing.
				if (actionIds[0] > -1) {
					fireAction(actionIds[0], null);
				}
				break;
			case 5:
				if (actionIds[1] > -1) {
					fireAction(actionIds[1], null);
				}
				break;
		}
		
		repaint();
	}
	
	
	public void show() {
		midlet.display.setCurrent(this);
	}
	
	
	private void fireAction(int nextItem, Object result) {
		midlet.navigate(nextItem, result);
	}
	
	
	public int contentHeight() {
		// The last line has no spacing below it: 5 lines with a 16-pixel font and spacing 4 give 5
		// * 20 - 4 = 96.
		return lines.size() * (font.getHeight() + lineSpacing) - lineSpacing;
	}
	
	
	public void scroll(int amount) {
		// Text that fits the view never scrolls. Otherwise the offset is clamped: with content 300
		// and a view of 160 the floor is -140, so -135 plus -10 stops at -140, and any move above
		// 0 stops at 0.
		if (contentHeight() > bounds[3] - 2 * padding) {
			if (scrollOffset + amount < -(contentHeight() - (bounds[3] - 2 * padding))) {
				scrollOffset = -(contentHeight() - (bounds[3] - 2 * padding));
			}
			else if (scrollOffset + amount > 0) {
				scrollOffset = 0;
			}
			else {
				scrollOffset += amount;
			}
		}
	}
}
