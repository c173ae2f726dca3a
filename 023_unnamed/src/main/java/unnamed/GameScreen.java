/*
 * A full-screen Canvas that hands painting, visibility changes, key events and its thread's run
 * loop to static methods of GameMIDletWSOP, and turns touch input into those same key events. The
 * static HitRegion fields start empty and get their bounds elsewhere. pointerPressed tests a tap
 * against them in a fixed order, and the first match usually sends one key code and returns.
 * Calling reset on a region disables it until its bounds are set again, because an empty region
 * contains no point.
 */
package unnamed;

import com.ixvovio.game.GameMIDletWSOP;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements Runnable {
	public static boolean paused = false;
	public static HitRegion leftSoftKey = new HitRegion(0, 0, 0, 0,"lsk");
	public static HitRegion rightSoftKey = new HitRegion(0, 0, 0, 0,"rsk");
	public static HitRegion rightSoftKeyInGame = new HitRegion(0, 0, 0, 0,"rsk_ingame");
	public static HitRegion leftArrow = new HitRegion(0, 0, 0, 0,"left");
	public static HitRegion rightArrow = new HitRegion(0, 0, 0, 0,"right");
	public static HitRegion upArrow = new HitRegion(0, 0, 0, 0,"up");
	public static HitRegion downArrow = new HitRegion(0, 0, 0, 0,"down");
	/**
	 * Buttons are indexed like letters: index b types the character 'A'+b when menuState is 11.
	 */
	public static HitRegion[] buttons = new HitRegion[35];
	public static HitRegion menuCenter = new HitRegion(0,0,0,0,"men_cen");
	public static HitRegion menuUp = new HitRegion(0,0,0,0,"men_up");
	public static HitRegion menuDown = new HitRegion(0,0,0,0,"men_down");
	public static HitRegion betCenter1 = new HitRegion(0,0,0,0,"bet_cent");
	public static HitRegion betCenter2 = new HitRegion(0,0,0,0,"bet_cent");
	public static HitRegion betCenter3 = new HitRegion(0,0,0,0,"bet_cent");
	public static HitRegion panLeft = new HitRegion(0,0,0,0,"pan_left");
	public static HitRegion panRight = new HitRegion(0,0,0,0,"pan_right");
	public static HitRegion betLeft = new HitRegion(0,0,0,0,"bet_left");
	public static HitRegion betRight = new HitRegion(0,0,0,0,"bet_right");
	public static HitRegion betRightAlt = new HitRegion(0,0,0,0,"bet_right");

	
	public GameScreen(GameMIDletWSOP instance) {
		this.setFullScreenMode(true);
		GameMIDletWSOP.attachCanvas(instance, this);
	}
	
	public final void run() {
		GameMIDletWSOP.runLoop();
	}


	/**
	 * With double buffering on, the frame is drawn into GameMIDletWSOP.bufferGraphics with its
	 * clip reset to the whole screen, and the buffer image is then copied to the real Graphics in
	 * one call.
	 */
	public final void paint(Graphics g) {
		Graphics screen = null;
		if (GameMIDletWSOP.doubleBuffered) {
			// Draw into the back buffer, then copy it to the screen
			screen = g;
			g = GameMIDletWSOP.bufferGraphics;
			g.setClip(0,0, GameMIDletWSOP.screenWidth,GameMIDletWSOP.screenHeight);
		}
		
		GameMIDletWSOP.draw(g);
		
		if (GameMIDletWSOP.doubleBuffered) screen.drawImage(GameMIDletWSOP.bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT); 

	}

	public final void hideNotify() {
		GameMIDletWSOP.onHide();
	}

	public final void showNotify() {
		GameMIDletWSOP.onShow();
	}

	/**
	 * Key presses are dropped while keysLocked is set, but releases always pass through, so a held
	 * key can still be released.
	 */
	public final void keyPressed(int keyCode) {
		if (!GameMIDletWSOP.keysLocked) {
			GameMIDletWSOP.onKeyPressed(keyCode);
		}
	}
	public final void keyReleased(int keyCode) {
		GameMIDletWSOP.onKeyReleased(keyCode);
	}
	public final void refresh() {
		GameMIDletWSOP.refreshScreen();
	}

	public final void handleArgs(String[] args)
	{
		GameMIDletWSOP.handleArgs(args);
	}
    	
	/**
	 * Reports a fixed height of 298 pixels rather than the device value, while the width still
	 * comes from the device.
	 */
	public final int getHeight() {
		return 298;
	}


	public final int getWidth() {
		return super.getWidth();
	}


	public final void pointerPressed(int x, int y) {
		if (GameMIDletWSOP.menuState == 11) {
			// The loop does not stop at the first hit, so overlapping buttons each set typedChar
			// and send a key; index 26 sends KEY_NUM0 and every other index sends KEY_NUM1.
			for (int b = 0; b<buttons.length; b++) {
				if (buttons[b] != null && buttons[b].contains(x, y)) {
					GameMIDletWSOP.typedChar = (char)('A'+b);
					if (b==26) {
						keyPressed(KEY_NUM0);
					} else {
						keyPressed(KEY_NUM1);
					}
				}
			}
			
    		// While typing, taps in the band between y 130 and y 200 are consumed here.
    		if (y>130 && y<200) return;
		}
		if (y>GameMIDletWSOP.screenHeight) return;

    	// In gameState 12, any tap that gets this far acts as KEY_NUM0.
    	if (GameMIDletWSOP.gameState==12) {
        	keyPressed(KEY_NUM0);
    		return;
    	}
		if (GameScreen.leftSoftKey.contains(x, y)) {
			// -6 and -7 are sent as the left and right soft key codes. releaseAllButtons then
			// empties the arrow, menu and bet regions but leaves the soft-key, pan and betRightAlt
			// regions as they are.
			keyPressed(-6);
			releaseAllButtons();
			return;
		}
		if (GameScreen.rightSoftKey.contains(x, y)) {
			keyPressed(-7);
			releaseAllButtons();
			return;
		}
		if (GameScreen.leftArrow.contains(x, y)) {
			keyPressed(KEY_NUM4);
			return;
		}
		if (GameScreen.rightArrow.contains(x, y)) {
			keyPressed(KEY_NUM6);
			return;
		}
		if (GameScreen.upArrow.contains(x, y)) {
			keyPressed(KEY_NUM2);
			return;
		}
		if (GameScreen.downArrow.contains(x, y)) {
			keyPressed(KEY_NUM8);
			return;
		}
		if (GameMIDletWSOP.gameState==3) {
			if (GameScreen.rightSoftKeyInGame.contains(x, y)) {
				keyPressed(-7);
				releaseAllButtons();
				return;
			}
			if (GameScreen.panLeft.contains(x, y)) {
				keyPressed(KEY_NUM1);
				return;
			}
			if (GameScreen.panRight.contains(x, y)) {
				keyPressed(KEY_NUM3);
				return;
			}
			// In betting phases other than 3 and 4, the left and right bet regions are emptied, so
			// taps there fall through to the center regions.
			if (!Betting.locked) {
				if (Betting.phase != 4 && Betting.phase != 3) {
					betLeft.reset();
					betRight.reset();
				} else {
					if (betLeft.contains(x, y)) {
						keyPressed(KEY_NUM4);
						return;
					}
					if (betRight.contains(x, y)) {
						keyPressed(KEY_NUM6);
						return;
					}
				}
				// Tapping the selected option confirms it, tapping another one selects it
				if (betCenter1.contains(x, y)) {
					if (Betting.selectedOption == 1) {
						keyPressed(KEY_NUM5);
						return;
					}
					Betting.selectedOption = 1;
					return;
				}
				// Unlike the betCenter1 branch, these two branches do not return, so the same tap
				// is also tested against betRightAlt and the menu regions.
				if (betCenter2.contains(x, y)) {
					if (Betting.selectedOption == 0) {
						keyPressed(KEY_NUM5);
					} else {
						Betting.selectedOption = 0;
					}
				}
				if (betCenter3.contains(x, y)) {
					if (Betting.selectedOption == 2) {
						keyPressed(KEY_NUM5);
					} else {
						Betting.selectedOption = 2;
					}
				}
				if (betRightAlt.contains(x, y)) {
					keyPressed(KEY_NUM5);
				}
			}
			// When starKeyEnabled is set and betting is unlocked, one tap on betRightAlt sends
			// KEY_NUM5 and then KEY_STAR.
			if (GameMIDletWSOP.starKeyEnabled && betRightAlt.contains(x, y)) {
				keyPressed(KEY_STAR);
			}
		}
		// Outside gameState 3, a visible menu maps its regions to select, up and down; otherwise
		// those regions are emptied.
		if (GameMIDletWSOP.isMenuVisible() && GameMIDletWSOP.gameState != 3) {
			if (menuCenter.contains(x, y)) {
				keyPressed(KEY_NUM5);
				return;
			}
			if (menuUp.contains(x, y)) {
				keyPressed(KEY_NUM2);
				return;
			}
			if (menuDown.contains(x, y)) {
				keyPressed(KEY_NUM8);
				return;
			}
		} else {
			menuCenter.reset();
			menuUp.reset();
			menuDown.reset();
		}
		
	}
	private void releaseAllButtons() {
		leftArrow.reset();
		rightArrow.reset();
		upArrow.reset();
		downArrow.reset();
		menuCenter.reset();
		menuUp.reset();
		menuDown.reset();
		betCenter1.reset();
		betCenter2.reset();
		betCenter3.reset();
		betLeft.reset();
		betRight.reset();
	}
	
	/**
	 * Any release sends releases for keys 6 and 4, which the left and right arrow and bet taps
	 * press, whatever was touched.
	 */
	public final void pointerReleased(int x, int y) {
		keyReleased(KEY_NUM6);
		keyReleased(KEY_NUM4);
	}

}
