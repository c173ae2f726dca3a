/*
 * Shows a block of text in a rounded box; the text is wrapped into lines once, at construction,
 * and callers scroll it vertically through scroll and resetScroll. '|' separates paragraphs and
 * spaces separate words, and each stored line ends with a space. paint draws only the lines that
 * fall inside the padded viewport, shifted by scrollOffset. It also adds a scroll indicator when
 * the text is taller than the viewport.
 */
package com.ixvovio.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollTextCanvas extends Canvas {

	public Vector lines;
	private int[] bounds;
	/**
	 * Zero or negative: the number of pixels the text is moved up, kept by scroll between
	 * -(getHeight() - viewport height) and 0.
	 */
	private int scrollOffset;
	private int[] colors;
	private Font font;
	private int lineGap;
	private int padding;
	private int selectedIndex;

	public ScrollTextCanvas(int[] rect_bounds, int[] colors, String source, Font font, int lineGap, int padding) {
		lines = new Vector();
		this.font = font;
		this.bounds = rect_bounds;
		selectedIndex = -1;
		this.colors = colors;
		this.lineGap = lineGap;
		this.padding = padding;
		wrapText(source);
		scrollOffset = 0;
		setFullScreenMode(true);
	}

	private void wrapText(String source) {
		String[] paragraphs = Utils.split(source, '|');
		for (int i = 0; i < paragraphs.length; i++) {
			// A paragraph made of a single space becomes a blank line, as does the null slot that
			// split leaves after a trailing '|' or for empty text. An empty paragraph throws at
			// charAt(0).
			String[] words = paragraphs[i] == null || paragraphs[i].charAt(0) == ' ' && paragraphs[i].length() == 1 ? new String[] { " " } : Utils.split(paragraphs[i], ' ');
			int wordIdx = 0;
			while (wordIdx < words.length) {
				String line = "";
				// Greedy fill: words are added while the line plus the next word stays narrower
				// than the box width minus both paddings and 15 pixels.
				while (wordIdx < words.length && font.stringWidth(line + words[wordIdx]) < bounds[2] - 2 * padding - 15) {
					line += words[wordIdx] + " ";
					wordIdx++;
				}
				// a word wider than the box still takes a line of its own
				if (line.length() == 0) {
					line = words[wordIdx] + " ";
					wordIdx++;
				}
				lines.addElement(line);
			}
		}
	}

	protected void paint(Graphics graphics) {
		int[] clipBounds = new int[] { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight() };
		graphics.setColor(colors[2]);
		graphics.fillRoundRect(bounds[0], bounds[1], bounds[2], bounds[3], 8, 8);
		graphics.setClip(bounds[0] + 1, bounds[1] + padding, bounds[2] - 5 - 2 * padding, bounds[3] - 2 * padding);
		graphics.setFont(font);
		int selectedY = 0;
		graphics.setColor(colors[0]);
		for (int i = 0; i < lines.size(); i++) {
			if ((i + 1) * (font.getHeight() + lineGap) > -scrollOffset && i * (font.getHeight() + lineGap) < -scrollOffset + bounds[3] - padding * 2) {
				graphics.drawString((String) lines.elementAt(i), bounds[0] + padding, padding + bounds[1] + i * (font.getHeight() + lineGap)
						+ scrollOffset, Graphics.TOP | Graphics.LEFT);
			}
		}
		// getHeight here is the text height, so the indicator appears only when the text overflows
		// the viewport; its position comes from the absolute scroll offset.
		if (getHeight() > bounds[3] - 2 * padding) {
			graphics.setClip(bounds[0], bounds[1] + padding, bounds[2], bounds[3] - 2 * padding);
			Utils.drawHealthBar(graphics, bounds[0] + bounds[2] - 7, padding + bounds[1], 3, bounds[3] - 2 * padding, getHeight(), Math
					.abs(scrollOffset));
		}
		// Restores the caller's clip, which was narrowed twice above.
		graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
	}

	/**
	 * Overrides Canvas.getHeight to return the wrapped text's height instead of the screen's: each
	 * line is the font height plus lineGap, minus one trailing gap, and no lines gives -lineGap.
	 */
	public int getHeight() {
		return (lines.size() * (font.getHeight() + lineGap)) - lineGap;
	}

	public void scroll(int deltaY) {
		if (getHeight() > bounds[3] - 2 * padding) {
			// Clamps at the bottom: with 100 pixels of text and a 60-pixel viewport the floor is
			// -40, so an offset of -35 with delta -10 becomes -40.
			if (scrollOffset + deltaY < -(getHeight() - (bounds[3] - 2 * padding))) {
				scrollOffset = -(getHeight() - (bounds[3] - 2 * padding));
			} else if (scrollOffset + deltaY > 0) {
				scrollOffset = 0;
			} else {
				scrollOffset += deltaY;
			}
		}
	}

	public void resetScroll() {
		scrollOffset = 0;
	}

}
