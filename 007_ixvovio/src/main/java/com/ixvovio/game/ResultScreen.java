/*
 * Shows the challenge before a battle: the opponent's name and portrait, the marine's stat and the
 * opponent's hp from GameState.critRoll, with Fight and Leave on the soft keys. The opponent is
 * found through levelEnemies column 1 for the current level and selectedEnemy. The portrait is
 * loaded once in the constructor, so both must be set before construction.
 */
package com.ixvovio.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultScreen extends Canvas {
	private GameMIDlet midlet;
	private Font font;
	private Image portrait;
	
	public ResultScreen(GameMIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		this.portrait = Utils.loadImage(""+GameState.itemStats[GameState.levelEnemies[GameState.level][GameState.selectedEnemy][1]][2]);
		this.font = Font.getFont(GameConstants.smallFont[0], GameConstants.smallFont[1], GameConstants.smallFont[2]);
	}
	
	public void keyPressed(int keyCode) {
		switch(midlet.levelMap.toGameAction(keyCode)) {
			case 4:
				// The right soft key fights via command 41 and the left one leaves via 9, matching the Fight
				// and Leave labels.
				sendToMidlet(41, null);
				break;

			case 5:
				sendToMidlet(9, null);
				break;
	
			default:
				break;
		}
		repaint();
	}
	
	public void paint(Graphics g) {
		// Clear the screen
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		// Draw the frames
		g.setFont(this.font);
		g.setColor(0x000000);
		// The black box stops one font height above the bottom, leaving room for the soft-key
		// labels.
		g.fillRoundRect(2, 2, GameConstants.screenSize[0] - 4, GameConstants.screenSize[1] - 6 - this.font.getHeight(), 8, 8);
		
		// Draw the challenger
		g.setFont(Font.getFont(GameConstants.defaultFont[0], GameConstants.defaultFont[1], GameConstants.defaultFont[2]));
		g.setColor(0x40FF00);
		g.drawString(GameState.itemNames[GameState.levelEnemies[GameState.level][GameState.selectedEnemy][1]], GameConstants.screenSize[0] >> 1, 8, Graphics.TOP | Graphics.HCENTER);
		
		// Draw the portrait
		int h = this.portrait.getHeight() > 40 ? 40 : this.portrait.getHeight();
		int w = this.portrait.getWidth() > 100 ? this.portrait.getWidth() >> 1 : this.portrait.getWidth();
		// Still in the name's green, this rounded rectangle is one pixel larger on each side and
		// forms a frame around the portrait.
		g.fillRoundRect(((GameConstants.screenSize[0] - w) >> 1) - 1, 12 + Font.getFont(GameConstants.defaultFont[0], GameConstants.defaultFont[1], GameConstants.defaultFont[2]).getHeight() - 1, w + 2, h + 2, 5, 5);
		Utils.drawClippedImage(g, this.portrait, (GameConstants.screenSize[0] - w) >> 1, 12 + Font.getFont(GameConstants.defaultFont[0], GameConstants.defaultFont[1], GameConstants.defaultFont[2]).getHeight(), 0, 0, w, h);
		// Both lines stack under the portrait, each spaced by one default font height plus 2
		// pixels.
		g.drawString(new StringBuffer("Marine: ").append(GameState.computeStat(false, 3)).append(" hps").toString(), 8, 16 + h + Font.getFont(GameConstants.defaultFont[0], GameConstants.defaultFont[1], GameConstants.defaultFont[2]).getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawString(new StringBuffer("Opponent: ").append(GameState.critRoll).append(" hps").toString(), 8, 18 + h + 2 * Font.getFont(GameConstants.defaultFont[0], GameConstants.defaultFont[1], GameConstants.defaultFont[2]).getHeight(), Graphics.TOP | Graphics.LEFT);
		
		Utils.drawMessages(g, new String[] { "Fight", "Leave" });
	}
	
	public void show() {
		midlet.display.setCurrent(this);
	}
	
	private void sendToMidlet(int command, Object data) {
		midlet.showScreen(command, data);
	}
}
