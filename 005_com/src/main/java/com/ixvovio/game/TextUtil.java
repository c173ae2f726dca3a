/*
 * Static text and drawing helpers: string splitting for word wrap, outlined text, soft-key labels
 * and a proportional scroll bar.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextUtil {

	private static int splitCount = 0;

	public static String[] split(String text, char separator) {
		// countChar returns the separator count plus one, so split("a b", ' ') makes two slots.
		String[] fragments = new String[countChar(text, separator)];

		String temp;
		int i = 0, pos;
		// A trailing separator leaves its final slot empty, and an empty input gives one empty slot.
		while (i < fragments.length) {
			pos = text.indexOf(separator);
			temp = pos == -1 ? text : text.substring(0, pos);
			text = pos == -1 ? "" : text.substring(pos + 1);
			fragments[i] = temp;

			i++;
		}

		return fragments;
	}


	public static int countChar(String text, char ch) {
		// Starts at 1, so the result is the number of fields rather than the number of separators.
		int count = 1;

		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ch) {
				count++;
			}
		}

		return count;
	}


	public static void drawLabels(Graphics g, String[] buttonLabels) {
		String leftLabel = buttonLabels[0];
		String rightLabel = buttonLabels[1];

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

		if (leftLabel != null) {
			// Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, which pins the labels to the
			// lower corners inside the margins.
			drawOutlinedText(g, leftLabel, Layout.margins[0], Layout.screenSize[1] - 1 - Layout.margins[1], 36, new int[] {0x52A2F5, 0x1000AD});
		}
		if (rightLabel != null) {
			drawOutlinedText(g, rightLabel, Layout.screenSize[0] - 1 - Layout.margins[0], Layout.screenSize[1] - 1 - Layout.margins[1], 40, new int[] {0x52A2F5, 0x1000AD});
		}
	}


	public static void drawBar(Graphics g, int x, int y, int w, int h, int maxValue, int value) {
		// track
		g.setColor(0x52A2F5);
		g.fillRect(x, y, w, h);

		// value
		g.setColor(0x1000AD);
		// The thumb starts h * value / maxValue down and is h * h / maxValue long: h 100, maxValue
		// 250 and value 75 give an offset of 30 and a length of 40. When maxValue is at most h,
		// the thumb fills the track.
		g.fillRect(x, maxValue > h ? y + (h * value / maxValue) : y, w, maxValue > h ? h * h / maxValue : h);
	}


	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int[] colors) {
		// Outline
		g.setColor(colors[1]);
		// Draws the text at every offset of a 3x3 grid in the outline colour, then once more on
		// top in the fill colour.
		for (int x2 = -1; x2 < 2; x2++) {
			for (int y2 = -1; y2 < 2; y2++) {
				g.drawString(text, x + x2, y + y2, anchor);
			}
		}

		// Text
		g.setColor(colors[0]);
		g.drawString(text, x, y, anchor);
	}
}
