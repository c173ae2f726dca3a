/*
 * Shows either the high-score table or, when mode is 1, a three-letter initials entry for
 * GameState.totalScore, drawn on a rounded panel over a white full screen. The table is
 * midlet.scores, a flat int array with four ints per row: three character codes, then a score.
 * keyPressed turns each key into an action through midlet.levelMap and changes the mode, the
 * cursor or the letters, then always repaints. Confirming the initials inserts a row at
 * selectedRow and switches back to the table. mode and selectedRow are public, so they can be set
 * before show() makes this canvas the current display.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HighScoreCanvas extends Canvas {

	private GameMIDlet midlet;
	private Font font;
	private int lineSpacing;
	private int[] panelBounds;
	/**
	 * Index into the 28-character alphabet for each of the three initials, so the start value of 0
	 * gives AAA.
	 */
	private int[] initialIndices;
	private int cursorPos;
	/**
	 * 0 draws the table and 1 draws the initials entry; any other value draws only the background
	 * panel and ignores keys.
	 */
	public int mode;
	/**
	 * One-based table row: it is the row drawn in yellow and the slot where a confirmed entry is
	 * inserted, and 0 highlights no row.
	 */
	public int selectedRow;

	public HighScoreCanvas(GameMIDlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		font = Font.getFont(GameConstants.defaultFont[0], GameConstants.defaultFont[1], GameConstants.defaultFont[2]);
		lineSpacing = 1;
		cursorPos = 0;
		initialIndices = new int[] { 0, 0, 0 };
		mode = 0;
		// The panel is inset by the margin at the left, top and right, and ends above the bottom
		// by the small font's height plus 4 more pixels.
		panelBounds = new int[] { GameConstants.margin[0], GameConstants.margin[1], GameConstants.screenSize[0]
				- 2 * GameConstants.margin[0], GameConstants.screenSize[1] - GameConstants.margin[1]
				- Font.getFont(GameConstants.smallFont[0], GameConstants.smallFont[1], GameConstants.smallFont[2]).getHeight()
				- 4 };
		selectedRow = 0;
	}

	protected void paint(Graphics graphics) {
		int labelWidth;
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, GameConstants.screenSize[0], GameConstants.screenSize[1]);
		graphics.setColor(0x000000);
		graphics.fillRoundRect(panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3], 8, 8);
		switch (mode) {
			case 0: // high score table
				graphics.setFont(font);
				graphics.setColor(0x40ff00);
				graphics.drawString("High Scores", GameConstants.screenSize[0] >> 1, 6, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("Name", 12, 12 + 2 * font.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("Score", GameConstants.screenSize[0] - 12, 12 + 2 * font.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
				graphics.drawLine(8, 15 + 2 * font.getHeight(), GameConstants.screenSize[0] - 8, 15 + 2 * font.getHeight());
				// Steps four ints at a time. Row r = i/4 starts at 19 + 2*fontHeight +
				// r*(fontHeight+lineSpacing), so with an 8-pixel font, row 2 starts at 19+16+18 =
				// 53.
				for (int i = 0; i < midlet.scores.length; i += 4) {
					graphics.setColor(selectedRow == (i >> 2) + 1 ? 0xffff00 : 0x40ff00);
					String recordName = "";
					for (int j = 0; j < 3; j++) {
						recordName += (char) midlet.scores[i + j];
					}
					graphics.drawString(recordName, 12, 19 + 2 * font.getHeight() + (i / 4) * (font.getHeight() + lineSpacing),
							Graphics.TOP | Graphics.LEFT);
					graphics.drawString(midlet.scores[i + 3] + "", GameConstants.screenSize[0] - 12, 19 + 2 * font.getHeight()
							+ (i / 4) * (font.getHeight() + lineSpacing), Graphics.TOP | Graphics.RIGHT);
				}
				Utils.drawMessages(graphics, new String[] { null, "Back" });
				break;
			case 1: // new high score
				graphics.setFont(font);
				graphics.setColor(0x40ff00);
				graphics.drawString("Enter Initials:", 6, 6, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("Your Score: " + GameState.totalScore, 6, GameConstants.margin[1] + panelBounds[3] - 4,
						Graphics.BOTTOM | Graphics.LEFT);
				int charHeight = Font.getFont(GameConstants.smallFont[0], GameConstants.smallFont[1], GameConstants.smallFont[2])
						.getHeight();
				labelWidth = Font.getFont(GameConstants.smallFont[0], GameConstants.smallFont[1], GameConstants.smallFont[2])
						.stringWidth("W");
				int y = GameConstants.margin[1] + (panelBounds[3] >> 1);
				graphics.setFont(Font.getFont(GameConstants.smallFont[0], GameConstants.smallFont[1], GameConstants.smallFont[2]));
				for (int i = 0; i < initialIndices.length; i++) {
					// Centres three cells of width W, with 8-pixel gaps between them, across the
					// screen, then adds about half a cell to reach the centre of cell i.
					int labelX = (GameConstants.screenSize[0] - labelWidth * initialIndices.length - 8 * (initialIndices.length - 1) >> 1)
							+ i * (labelWidth + 8) + (labelWidth + 4 >> 1);
					Utils.drawOutlinedText(graphics, "" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ-_".charAt(initialIndices[i]), labelX, y,
							Graphics.BASELINE | Graphics.HCENTER, new int[] { 0, cursorPos == i ? 0x40ff00 : 0x009900 });
					if (cursorPos == i) {
						graphics.setColor(0x40ff00);
						Utils.drawPolyline(graphics, new int[] { labelX - 4, y - charHeight, labelX, y - charHeight - 4,
								labelX + 4, y - charHeight }, true);
						Utils.drawPolyline(graphics, new int[] { labelX - 4, y + charHeight - 6, labelX, y + charHeight + 4 - 6,
								labelX + 4, y + charHeight - 6 }, true);
					}
				}
				graphics.setColor(0x40ff00);
				int arrowX = GameConstants.screenSize[0] >> 1;
				int arrowOffset = (labelWidth + 8) * initialIndices.length >> 1;
				// Moves y up 4 pixels in place, so both side arrows are drawn around y-4 rather
				// than around the letters' baseline.
				Utils.drawPolyline(graphics, new int[] { arrowX - arrowOffset - 4, (y -= 4) - 4, arrowX - arrowOffset - 4 - 4,
						y, arrowX - arrowOffset - 4, y + 4 }, true);
				Utils.drawPolyline(graphics,
						new int[] { arrowX + arrowOffset + 4, y - 4, arrowX + arrowOffset + 4 + 4, y, arrowX + arrowOffset + 4, y + 4 },
						true);
				Utils.drawMessages(graphics, new String[] { "Ok", null });
				break;
		}
	}

	protected void keyPressed(int keyCode) {
		int action = midlet.levelMap.toGameAction(keyCode);
		switch (mode) {
			case 0: // high score table
				switch (action) {
					case 5:
						midlet.showScreen(2, null);
						break;
				}
				break;
			case 1: // new high score
				switch (action) {
					case 0:
					case 1: // cycle the letter under the cursor
						// Adding the alphabet length before the modulo keeps the index
						// non-negative: from 0 (A), action 1 gives (0-1+28)%28 = 27, which is '_'.
						initialIndices[cursorPos] = (initialIndices[cursorPos] + (action == 0 ? 1 : -1) + "ABCDEFGHIJKLMNOPQRSTUVWXYZ-_"
								.length())
								% "ABCDEFGHIJKLMNOPQRSTUVWXYZ-_".length();
						break;
					case 2:
					case 3: // move the cursor
						// The cursor wraps the same way over three positions: from 2, action 3
						// gives (2+1+3)%3 = 0.
						cursorPos = (cursorPos + (action == 3 ? 1 : -1) + initialIndices.length) % initialIndices.length;
						break;
					case 4: // record initials to high score table
						// Expects selectedRow to run from 1 to the number of rows.
						int tableOffset = selectedRow - 1 << 2;
						int[] newScores = new int[midlet.scores.length];
						// Rows above the slot are kept, the new row is written at the slot, and
						// the rows from the slot on move down four ints, so the last row drops
						// off. For example, with 5 rows (20 ints) and selectedRow 2, ints 0–3 are
						// kept, the new row fills 4–7, old 4–15 move to 8–19, and old 16–19 are
						// dropped.
						System.arraycopy(midlet.scores, 0, newScores, 0, tableOffset);
						newScores[tableOffset + 0] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ-_".charAt(initialIndices[0]);
						newScores[tableOffset + 1] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ-_".charAt(initialIndices[1]);
						newScores[tableOffset + 2] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ-_".charAt(initialIndices[2]);
						newScores[tableOffset + 3] = GameState.totalScore;
						System.arraycopy(midlet.scores, tableOffset, newScores, tableOffset + 4, newScores.length - tableOffset - 4);
						midlet.scores = newScores;
						// Returns to the table, where the new row is highlighted because
						// selectedRow is unchanged.
						mode = 0;
						break;
				}
				break;
		}
		repaint();
	}

	public void show() {
		midlet.display.setCurrent(this);
	}

}
