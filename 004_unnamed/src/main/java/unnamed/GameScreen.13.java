/*
 * A full-screen LCDUI canvas that runs the game as a state machine of numbered screens, with all
 * state held in static fields. startGame loads settings, strings and options, then shows the
 * canvas. changeScreen first releases the old screen's resources, then builds the new one through
 * buildCurrentScreen, then queues a repaint. Each tick, handleInput gets the elapsed milliseconds
 * and key bitmasks and dispatches on currentScreen. Codes below 1000 that it produces become
 * screen changes, and codes of 1000 and above become actions such as starting a game, opening a
 * URL or exiting.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Only one instance is created, in startGame, and it is stored in instance; every member except
 * the inherited Canvas behaviour is static.
 */
public final class GameScreen extends Canvas implements CommandListener {
	public static boolean paused = false;
	public Graphics graphics;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Set whenever a screen is built, a key result is handled or a timed screen ticks.
	 */
	public static boolean paused2;
	/**
	 * Set to 1 on every screen change and on each language step, and cleared by action 1000 before
	 * the app is destroyed.
	 */
	public static int exitRequested = 0;
	private static Random random = null;
	private static int[] cellMasks;
	private static int[][] levelGrid;
	private static byte[][] tileData;
	private static boolean keepPackOpen;
	private static boolean busy;
	public static boolean drawingOverlay;
	public static int cursorX;
	public static int cursorY;
	public static boolean gameOver;
	public static int bonusFlag;
	public static int focus;
	public static byte lastChoice;
	public static byte currentPlayer2;
	public static byte cellSize;
	public static byte cursor;
	public static int count;
	public static int colCount;
	public static int avgValue;
	/**
	 * Parsed from label 539 by parseLimits.
	 */
	public static int keyState;
	public static int boardTop;
	public static int elapsedTime2;
	public static byte[][] cardGridCopy;
	/**
	 * Used by no method shown here.
	 */
	private static byte[] buffer2;
	public static int animX;
	public static int animY;
	public static int barHeight;
	public static int lineHeight;
	public static int[] keyMasks;
	public static byte statMode;
	public static int[][] levelScores;
	public static byte[] indexTable2;
	public static short leftLimit;
	public static byte fontSize;
	public static byte changeCount;
	public static int focusIndex;
	public static int frameCounter2;
	public static byte unitCount;
	public static byte currentLevel;
	/**
	 * While true, handleInput returns at once; requestRepaint clears it.
	 */
	public static boolean repaintQueued;
	public static int bannerY;
	public static int currentLevel2;
	public static String[] shortLabels;
	public static String[] labelStrings;
	public static int fontId;
	public static int menuY;
	public static int menuWidth;
	public static int lowerColor;
	public static int lineHeight2;
	public static int lineGap;
	public static int selectedLevel;
	public static int screenStep;
	public static short lastBid;
	public static GameScreen instance;
	public static GameMIDletMono2 midlet;
	public static Display display;
	public static int[] keyCodes;
	/**
	 * Parallel to keyCodes: markSlotUsed sets the flag at the index where a code is found.
	 */
	public static boolean[] enabledFlags;
	public static Displayable currentDisplayable;
	/**
	 * Index 0 holds the sound switch and index 1 holds the vibration switch, each 0 or 1; all
	 * entries are persisted as ints in record "c".
	 */
	public static int[] optionValues;
	public static boolean callPending;
	/**
	 * The lock requestRepaint synchronizes on, so it must be non-null before any screen change.
	 */
	public static Object currentTarget;
	public static Image bannerImage;
	public static int currentScreen;
	public static int previousScreen;
	/**
	 * Milliseconds accumulated by handleInput since buildCurrentScreen last reset it to zero.
	 */
	public static long elapsedTime;
	public static boolean initialized;
	public static int langIndex;
	public static String[] resourceNames;
	public static String[] labels;
	/**
	 * The order matters: instance must exist before the options and screens refer to it. Strings
	 * are read only when not yet initialized, and options are loaded after resetSession. In debug
	 * builds a failure while loading strings routes to error screen 2.
	 */
	public static void startGame(GameMIDletMono2 m) {
		midlet = m;
		display = Display.getDisplay(midlet);
		bannerY = -1;
		instance = new GameScreen();
		loadSettings();
		initLevels();
		refreshFlags(false);
		if(!initialized) {
			try {
				InputStream is = (midlet).getClass().getResourceAsStream("/" + resourceNames[langIndex]);
				DataInputStream dis = new DataInputStream(is);
				loadStrings(dis);
				dis.close();
			} catch(Exception e) {
				if(GameMIDletMono2.debug) {
					GameMIDletMono2.errorText = "AppInterface.init()\n" + e.toString() + "\n" + e.getMessage();
					changeScreen(2);
				}
			}
		}
		resetSession();
		loadOptions();
		initTables();
		display.setCurrent(currentDisplayable = instance);
		setOffsets(-1, -1);
	}
	/**
	 * Doing nothing when d is already shown avoids a needless clearScreen and display switch.
	 */
	public static void showDisplayable(Displayable d) {
		if(currentDisplayable != d) {
			clearScreen();
			display.setCurrent(currentDisplayable = d);
		}
	}
	/**
	 * A negative id is a no-op, which buildCurrentScreen relies on when it passes -1. Any sound
	 * that is playing is stopped first, so only one effect plays at a time.
	 */
	public static void playEffect(int id, int delay) {
		if(id < 0) return;
		Sound.stopAll();
		Sound.play(id, delay);
	}
	public static void stopAllSound() {
		Sound.stopAll();
	}
	/**
	 * Does nothing when the device has no vibration or when option 1 is 0.
	 */
	public static void playCue(int id) {
		if(GameMIDletMono2.noVibration) return;
		if(optionValues[1] != 0) {
			Sound.vibrate(display, id);
		}
	}
	/**
	 * Returns null for an index past shortLabels. For example, with optionValues[0] == 1, index 0
	 * yields shortLabels[0]; any other value yields labelStrings[0].
	 */
	public static String getLabel2(int n) {
		String r = null;
		if(n < shortLabels.length) {
			boolean b = optionValues[n] == 1;
			r = labelStrings[n];
			if(b) {
				r = shortLabels[n];
			}
		}
		return r;
	}
	/**
	 * Flips the chosen option, so any nonzero value becomes 0. Both sound and vibration are then
	 * re-applied from options 0 and 1. When b is set, switching an option on gives audible or
	 * vibrating feedback.
	 */
	public static void toggleOption(int n, int onFlag, boolean b) {
		optionValues[n] = optionValues[n] == 0 ? 1 : 0;
		if(optionValues[0] == 0) {
			Sound.stopAll();
		}
		Sound.setSoundEnabled(optionValues[0] != 0);
		Sound.setVibrationEnabled(optionValues[1] != 0);
		if(b) {
			if(n == 0 && optionValues[0] == 1) {
				playEffect(131074, 0);
			}
			if(n == 1 && optionValues[1] == 1) {
				playCue(350);
			}
		}
	}
	/**
	 * Each option is written as a 4-byte big-endian int, so two options make an 8-byte record. If
	 * writing fails, the record is deleted so that later loads fall back to the defaults.
	 */
	public static boolean saveOptions() {
		boolean r = false;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for(int n = 0; n < optionValues.length; n++) {
				dos.writeInt(optionValues[n]);
			}
			r = saveRecordBytes("c", 1, bos.toByteArray());
			if(!r) {
				deleteRecord("c");
			}
		} catch(Exception e) {
			if(GameMIDletMono2.debug) {
				GameMIDletMono2.errorText = "AppInterface.optionsSave()\n" + e.toString() + "\n" + e.getMessage();
				changeScreen(2);
			}
			deleteRecord("c");
		}
		return r;
	}
	/**
	 * Reads the ints back in the order saveOptions wrote them; if there is no record, the defaults
	 * stay. saveOptions then always runs, which creates the record on first launch or rewrites it
	 * after a read error deleted it.
	 */
	public static void loadOptions() {
		try {
			DataInputStream dis = null;
			if((dis = openRecordStream("c", 1)) != null) {
				for(int n = 0; n < optionValues.length; n++) {
					optionValues[n] = dis.readInt();
				}
				dis.close();
			}
		} catch(Exception e) {
			if(GameMIDletMono2.debug) {
				GameMIDletMono2.errorText = "AppInterface.optionsLoad()\n" + e.toString() + "\n" + e.getMessage();
				changeScreen(2);
			}
			deleteRecord("c");
		}
		saveOptions();
		Sound.setSoundEnabled(optionValues[0] != 0);
		Sound.setVibrationEnabled(optionValues[1] != 0);
	}
	/**
	 * Returns the flag's previous value and then sets it. The first call for a code returns false
	 * and later calls return true. A code not in keyCodes uses the enabledFlags entry at index
	 * keyCodes.length.
	 */
	public static boolean markSlotUsed(int code) {
		boolean r = false;
		boolean b = false;
		int n = 0;
		while(n < keyCodes.length && code != keyCodes[n]) {
			n++;
		}
		r = enabledFlags[n];
		if(r) {
			return true;
		}
		enabledFlags[n] = true;
		return r;
	}
	/**
	 * The callPending and callQueued flags keep repeated requests from queueing more than one
	 * callSerially at a time.
	 */
	public static void requestRepaint() {
		synchronized(currentTarget) {
			if(!callPending) {
				callPending = true;
				if(!GameMIDletMono2.callQueued) {
					GameMIDletMono2.callQueued = true;
					display.callSerially(midlet);
				}
			}
		}
		repaintQueued = false;
	}
	/**
	 * Does nothing if the screen is unchanged. previousScreen is saved and releaseScreen runs
	 * while currentScreen still names the old screen. The new value is set before
	 * buildCurrentScreen, which reads it.
	 */
	public static void changeScreen(int screen2) {
		if(currentScreen != screen2) {
			screenStep = 0;
			previousScreen = currentScreen;
			releaseScreen();
			currentScreen = screen2;
			buildCurrentScreen();
			paused2 = true;
			exitRequested = 1;
			setDeadline(200);
			requestRepaint();
		}
	}
	/**
	 * Lays out the menu or popup for currentScreen. offsetX and offsetY start as -1 and 8, each
	 * case may override them, and setOffsets applies them at the end.
	 */
	private static void buildCurrentScreen() {
		// Leaves a 3-pixel margin and reserves cellSizeFor(selectedLevel) + 4 at the bottom. For
		// example, a 240x320 screen with a cell size of 20 gives 3, 3, 237, 293.
		setBounds(3, 3, screenWidth - 3, screenHeight - cellSizeFor(selectedLevel) - 4 - 3);
		int itemOffset = 6;
		// The back target for several popups is screen 11 when a banner position is set and screen
		// 6 otherwise.
		if(bannerY != -1) {
			itemOffset = 11;
		}
		elapsedTime = 0L;
		int offsetX = -1;
		int offsetY = 8;
		GameScreen gameScreen = instance;
		switch(currentScreen) {
		case 4:
			getImage2(2, 0);
			playEffect(-1, 0);
			offsetY = -1;
			break;
		case 0:
			offsetX = 3;
			offsetY = 9;
			break;
		case 1:
			attachMidlet(midlet);
			offsetY = -1;
			ProgressCounter.init(0, 0, 0);
			break;
		case 5:
			offsetY = -1;
			offsetX = -1;
			// -2 in focusIndex or frameCounter2 means keep the default of -1.
			if(focusIndex != -2) {
				offsetX = focusIndex;
			}
			if(frameCounter2 != -2) {
				offsetY = frameCounter2;
			}
			break;
		case 6:
			if(GameMIDletMono2.upsellEnabled) {
				showOptionPopup(getLabel(488), false, 7);
			} else {
				showOptionPopup(getLabel(480), false, 7);
			}
			GameMIDletMono2.upsellTimer = -1L;
			if(GameMIDletMono2.upsellEnabled && GameMIDletMono2.upsellOnly) {
				if(GameMIDletMono2.upsellMode == 2) {
					drawText(getLabel(489), 1014, 0);
				}
			} else if(getRecordSize2("s", 1) > 0) {
				if(GameMIDletMono2.upsellEnabled) {
					if(GameMIDletMono2.upsellMode == 2) {
						drawText(getLabel(489), 1014, 0);
						drawText(getLabel(491), 108, 0);
					} else {
						drawText(getLabel(15), 17, 0);
					}
				} else {
					drawText(getLabel(88), 1013, 0);
					drawText(getLabel(15), 21, 0);
				}
			} else {
				if(GameMIDletMono2.upsellMode == 2) {
					drawText(getLabel(489), 1014, 0);
					drawText(getLabel(491), 108, 0);
				} else {
					drawText(getLabel(15), 17, 0);
				}
			}
			drawText(getLabel(478), 9, 0);
			drawText(getLabel(475), 12, 0);
			drawText(getLabel(16), 10, 0);
			if(GameMIDletMono2.extraLinkEnabled) {
				drawText(getLabel(485), 104, 0);
			}
			drawText(getLabel(13), 7, 0);
			offsetX = 2;
			offsetY = 7;
			break;
		case 7:
			// Passing previousScreen lets the popup return to the screen that opened it.
			showOptionPopupWithOffset(getLabel(4), false, previousScreen, 1);
			drawText(getLabel(9), 1000, 0);
			drawText(getLabel(10), itemOffset, 0);
			offsetX = 2;
			break;
		case 8:
			showOptionPopupWithOffset(getLabel(5), false, previousScreen, 1);
			drawText(getLabel(9), 1001, 0);
			drawText(getLabel(10), itemOffset, 0);
			offsetX = 2;
			break;
		case 9:
			offsetX = 5;
			showOptionPopup(getLabel(478), false, itemOffset);
			drawText(getLabel2(0), 1003, 0);
			if(!GameMIDletMono2.noVibration) {
				drawText(getLabel2(1), 1004, 0);
			}
			break;
		case 21:
			showTitledPopup(getLabel(7), getLabel(8), 6, 17, 10);
			offsetX = 2;
			break;
		case 17:
			showConfirm();
			offsetX = 2;
			break;
		case 2:
			showTitledPopup("Exception", GameMIDletMono2.errorText, previousScreen, -1, 10);
			break;
		case 106:
			offsetX = 2;
			offsetY = -1;
			break;
		case 108:
			offsetX = 6;
			offsetY = 7;
			break;
		case 107:
			if(GameMIDletMono2.upsellEnabled) {
				String s;
				switch(GameMIDletMono2.upsellMode) {
				case 1:
					if(GameMIDletMono2.upsellUrl != null) {
						s = formatTextArray(494, new String[] {String.valueOf(GameMIDletMono2.upsellUrl), ""});
					} else {
						s = getLabel(493);
					}
					showTitledPopup(getLabel(488), s, 7, -1, 10);
					break;
				case 2:
					if(GameMIDletMono2.upsellUrl != null) {
						// This nested change builds screen 109 fully; the outer build then clears
						// and shows the canvas again and reapplies offsets 11 and 4.
						changeScreen(109);
						offsetX = 11;
						offsetY = 4;
					} else {
						s = getLabel(493);
						showTitledPopup(getLabel(488), s, 7, -1, 10);
					}
					break;
				}
				if(GameMIDletMono2.upsellMode != 2) {
					offsetY = 7;
				}
			}
			break;
		case 109:
			offsetX = 11;
			offsetY = 4;
			break;
		case 13:
			// Screen 13 plays its effect and then falls through to share the banner handling of 14
			// and 15.
			playEffect(131073, 0);
		case 14:
		case 15:
			try {
				if(bannerImage == null) {
					String s = "/banner";
					if(langIndex > 0) {
						String bn = resourceNames[langIndex];
						// banner name takes the language resource name without its 4-character extension
						s = s + "_" + bn.substring(0, bn.length() - 4);
					}
					// A failed load leaves bannerImage null, and the next visit to these screens
					// tries again.
					bannerImage = Image.createImage(s + ".png");
				}
			} catch(Exception e) {
			}
			// Screens 13, 14 and 15 load images 3, 4 and 5.
			getImage2(-10 + currentScreen, 0);
			offsetY = -1;
			break;
		case 19:
			prepareNewGameStats();
			loadData();
			statMode = 0;
			offsetX = 6;
			break;
		case 20:
			prepareSavedGameStats();
			loadData();
			statMode = 1;
			offsetX = 6;
			break;
		case 104:
			String s;
			// Modes other than 1 and 2 add nothing to the screen.
			switch(GameMIDletMono2.extraLinkMode) {
			case 1:
				if(GameMIDletMono2.extraLinkUrl != null && !GameMIDletMono2.extraLinkUrl.equals("")) {
					s = formatText(487, String.valueOf(GameMIDletMono2.extraLinkUrl));
				} else {
					s = getLabel(486);
				}
				showTitledPopup(getLabel(485), s, itemOffset, -1, 10);
				clearScreen();
				showDisplayable(gameScreen);
				setOffsets(offsetX, offsetY);
				// Mode 1 ends the build early but repeats the same closing steps itself.
				return;
			case 2:
				if(GameMIDletMono2.extraLinkUrl != null && !GameMIDletMono2.extraLinkUrl.equals("")) {
					s = formatText(487, String.valueOf(GameMIDletMono2.extraLinkUrl));
					showTitledPopup(getLabel(485), s, itemOffset, 1015, 10);
					offsetX = 2;
				} else {
					s = getLabel(486);
					showTitledPopup(getLabel(485), s, itemOffset, -1, 10);
				}
				break;
			}
			break;
		case 121:
			showTitledPopup(getLabel(476), getLabel(20), 12, -1, 8);
			break;
		case 122:
			showTitledPopup(getLabel(477), getLabel(21), 12, -1, 8);
			break;
		case 3:
			showTitledPopup(null, getLabel(440), 6, -1, 10);
			break;
		case 10:
			showTitledPopup(getLabel(16), getLabel(0), previousScreen, -1, 10);
			break;
		case 11:
			showOptionPopup(getLabel(6), false, 5);
			drawText(getLabel(18), 5, 0);
			drawText(getLabel(475), 12, 0);
			drawText(getLabel(478), 9, 0);
			drawText(getLabel(480), 8, 0);
			offsetX = 2;
			break;
		case 12:
			showOptionPopup(getLabel(475), false, itemOffset);
			drawText(getLabel(476), 121, 0);
			drawText(getLabel(477), 122, 0);
			offsetX = 2;
			offsetY = 8;
			break;
		case 18:
			showSlotMenu();
			offsetX = 2;
			break;
		}
		clearScreen();
		showDisplayable(gameScreen);
		setOffsets(offsetX, offsetY);
	}
	/**
	 * Mirrors buildCurrentScreen: screen 4 frees image 2 and stops sound, and screens 13 to 15
	 * free images 3 to 5 and drop the banner.
	 */
	private static void releaseScreen() {
		switch(currentScreen) {
		case 4:
			stopAllSound();
			releaseImage(2, 0);
			break;
		case 13:
		case 14:
		case 15:
			releaseImage(-10 + currentScreen, 0);
			bannerImage = null;
			break;
		default:
			break;
		}
		System.gc();
	}
	/**
	 * Parsing stops at the first label that is not a number, so the fields before it are set and
	 * the ones after it keep their old values.
	 */
	public static final void parseLimits() {
		try {
			count = Integer.parseInt(getLabel(536));
			colCount = Integer.parseInt(getLabel(537));
			avgValue = Integer.parseInt(getLabel(538));
			keyState = Integer.parseInt(getLabel(539));
		} catch(Exception ex) {
			return;
		}
	}
	public static void handleInput(int delta, int keys, int pressed) {
		if(repaintQueued) return;
		elapsedTime += delta;
		int nextScreen = -1;
		// outside screen 0, bit 0x200000 also sets 0x800000 (0x400000 on screen 5)
		int fireKey = 0x800000;
		if(currentScreen == 5) {
			fireKey = 0x400000;
		}
		// Both the held and the pressed masks get the same mapping.
		if((keys & 0x200000) != 0) {
			if(currentScreen != 0) {
				keys |= fireKey;
			}
		}
		if((pressed & 0x200000) != 0) {
			if(currentScreen != 0) {
				pressed |= fireKey;
			}
		}
		int oppMainIndex = 0;
		int result = 0;
		switch(currentScreen) {
		case -1:
			break;
		// Ticks longer than 300 ms still add to elapsedTime but cannot move on; after 2000 ms the
		// next short tick goes to screen 13.
		case 4:
			if(delta <= 300) {
				boolean showNextBeat = false;
				boolean goToMenu = false;
				goToMenu = elapsedTime > 2000L;
				if(goToMenu) {
					nextScreen = 13;
				}
				paused2 = true;
			}
			break;
		case 13:
		case 14:
		case 15:
			// Each splash lasts just over 2000 ms, because the rebuild resets the timer: 13 goes
			// to 14, 14 goes to 15, and 15 goes to 6.
			if(elapsedTime > 2000L) {
				if(currentScreen < 15) {
					nextScreen = currentScreen + 1;
				} else {
					nextScreen = 6;
				}
			}
			paused2 = true;
			break;
		// keyMasks[4] counts as 0x400000. 0x400000 alone turns sound on if it is off, and 0x800000
		// turns it off if it is on; either then leads to screen 1. If both are set, sound ends up
		// off.
		case 0: {
			if((keys & keyMasks[4]) != 0) {
				keys |= 0x400000;
			}
			boolean e1 = (keys & 0x400000) != 0;
			boolean e2 = (keys & 0x800000) != 0;
			if(e1 || e2) {
				boolean e3 = optionValues[0] == 0;
				if(e3 != e2) {
					toggleOption(0, 1, false);
				}
				nextScreen = 1;
			}
			break;
		}
		case 1:
			// Waits for the loader, sleeping 100 ms on each tick until current reaches total.
			if(ProgressCounter.current == ProgressCounter.total) {
				nextScreen = GameMIDletMono2.startScreen;
			} else {
				try {
					Thread.sleep(100L);
				} catch(Throwable e) {
				}
			}
			paused2 = true;
			break;
		case 5:
			// Select with a pending slot opens screen 11 and skips the game update for this tick.
			if((keys & 0x400000) != 0) {
				if(findPendingSlot() != null) {
					nextScreen = 11;
					break;
				}
			}
			update(delta, keys, pressed);
			break;
		case 17:
			// Each sub-handler returns 1 to move forward and 0 to go back; any other value keeps
			// the screen.
			result = handleCountInput(delta, keys, pressed);
			switch(result) {
			case 1:
				nextScreen = 18;
				break;
			case 0:
				nextScreen = 6;
				break;
			}
			break;
		case 18:
			result = handleInput2(delta, keys, pressed);
			switch(result) {
			case 1:
				nextScreen = 19;
				break;
			case 0:
				nextScreen = 17;
				break;
			}
			break;
		case 19:
			result = computeMoveScore(delta, keys, pressed);
			switch(result) {
			case 1:
				nextScreen = 1011;
				break;
			case 0:
				nextScreen = 18;
				break;
			}
			break;
		case 20:
			result = computeMoveScore(delta, keys, pressed);
			switch(result) {
			case 1:
				nextScreen = 1012;
				break;
			case 0:
				nextScreen = 6;
				break;
			}
			break;
		case 108: {
			if((keys & keyMasks[4]) != 0) {
				keys |= 0x400000;
			}
			boolean e1 = (keys & 0x400000) != 0;
			// Both bits may be set in one tick, in which case screen 17 is built and then the app
			// is destroyed.
			if(e1) {
				changeScreen(17);
			}
			boolean e2 = (keys & 0x800000) != 0;
			if(e2) {
				midlet.destroyApp(true);
			}
			break;
		}
		case 109: {
			if((keys & keyMasks[4]) != 0) {
				keys |= 0x400000;
			}
			boolean e1 = (keys & 0x400000) != 0;
			if(e1) {
				nextScreen = 1014;
			}
			boolean e2 = (keys & 0x800000) != 0;
			if(e2) {
				nextScreen = 6;
			}
			break;
		}
		case 106: {
			if((keys & keyMasks[4]) != 0) {
				keys |= 0x400000;
			}
			boolean e1 = (keys & 0x400000) != 0;
			if(e1) {
				// Confirming is handled before any left or right press in the same tick.
				applyLanguage();
				changeScreen(0);
			}
			boolean e4 = false;
			if((keys & keyMasks[2]) != 0) {
				langIndex--;
				e4 = true;
			} else if((keys & keyMasks[3]) != 0) {
				langIndex++;
				e4 = true;
			}
			// langIndex wraps around: with 3 labels, stepping left from 0 gives -1, which becomes
			// 2.
			if(langIndex == -1) {
				langIndex = labels.length - 1;
			}
			if(langIndex == labels.length) {
				langIndex = 0;
			}
			if(e4) {
				paused2 = true;
				exitRequested = 1;
				break;
			}
			break;
		}
		default:
			// Makes keyMasks[4] and 0x400000 equivalent in both directions before measureText
			// picks the next code.
			if((keys & keyMasks[4]) != 0) {
				keys |= 0x400000;
			}
			if((keys & 0x400000) != 0) {
				keys |= keyMasks[4];
			}
			nextScreen = measureText(delta, keys, pressed);
		}
		if(nextScreen > -1) {
			paused2 = true;
			// Codes below 1000 are screens, and codes of 1000 and above are actions handled below.
			if(nextScreen < 1000) {
				changeScreen(nextScreen);
			} else {
				switch(nextScreen) {
				case 1003:
					toggleOption(0, 1, true);
					if(currentScreen == 9) {
						// Rewrites the item in place so the menu shows the new on or off label.
						drawTextAt(0, getLabel2(0), 1003, 0);
					}
					break;
				case 1004:
					toggleOption(1, 1, true);
					if(currentScreen == 9) {
						drawTextAt(1, getLabel2(1), 1004, 0);
					}
					break;
				case 1011:
				case 1012:
					// A new game deletes saved records "s" and "st" and then configures the level
					// from the levelScores rows chosen by indexTable2. When row 7 holds 1,
					// fontSize and changeCount become 32 and 12 instead of 88 and 22.
					if(nextScreen == 1011) {
						deleteRecord("s");
						deleteRecord("st");
						updateSlots();
						resetGame();
						setupLevel();
						leftLimit = (short)levelScores[2][indexTable2[2]];
						fontSize = 88;
						changeCount = 22;
						if(levelScores[7][indexTable2[7]] == 1) {
							fontSize = 32;
							changeCount = 12;
						}
						int levelId = levelScores[5][indexTable2[5]];
						for(byte i = 0; i < unitCount; i++) {
							addToStat(i, (short)levelScores[3][indexTable2[3]]);
							for(int j = 0; j < levelId; j++) {
								byte b;
								// draw random slots until a free one turns up
								while(getSlotValue(b = (byte)nextRandom(40), 1) != 0);
								setSlotTarget(b, i);
							}
						}
						currentLevel = 0;
					}
					// Both a new game and a resumed game continue here and enter play screen 5.
					Sound.unload(131073);
					playEffect(131084, 0);
					changeScreen(5);
					selectMenu(0);
					break;
				case 1013:
					updateSlots();
					resetGame();
					// Loads the saved game before screen 20 shows its stats.
					loadGame();
					refreshMenu(currentLevel);
					changeMode((byte)1);
					changeScreen(20);
					break;
				case 1015:
					try {
						// The app ends whether platformRequest succeeds or throws.
						midlet.platformRequest(GameMIDletMono2.extraLinkUrl);
                ((MIDlet)midlet).notifyDestroyed();
					} catch(Exception e) {
                ((MIDlet)midlet).notifyDestroyed();
					}
					break;
				case 1014:
					try {
						midlet.platformRequest(GameMIDletMono2.upsellUrl);
                ((MIDlet)midlet).notifyDestroyed();
					} catch(Exception e) {
                ((MIDlet)midlet).notifyDestroyed();
					}
					break;
				case 1000:
					// The pause flags are cleared before the app is destroyed.
					paused2 = false;
					exitRequested = 0;
					midlet.destroyApp(true);
					break;
				case 1001:
					changeScreen(5);
					selectMenu(2);
					break;
				}
			}
		}
		// Runs on every tick, even when nothing changed, so the canvas keeps redrawing.
		requestRepaint();
	}
	/**
	 * Both fills use 0x3300CC, so the whole screen is left one colour.
	 */
	public static void drawBackdrop(Graphics g) {
		g.setColor(0x3300CC);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x3300CC);
		g.fillRect(0, 0, screenWidth, screenHeight >> 1);
	}
}
