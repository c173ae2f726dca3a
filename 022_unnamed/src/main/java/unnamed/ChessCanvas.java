/*
 * Runs the game screen: a full-screen canvas whose static fields hold the loop thread, screen
 * size, key masks and a state number that picks what paint draws and how keys are handled (1 in
 * game, 2 image with progress bar, 7 message overlay). startThread starts run, which loops while
 * its thread is still loopThread and paces frames through throttle; stop ends it. Key callbacks
 * turn key codes into bits in keyBits, pressedKeys and releasedKeys, and soft keys go as commands
 * to GameMIDletChess.a_13. hideNotify suspends the loop, after which updateState may switch to
 * state 7 until a key restores previousState.
 */
package unnamed;

import com.ixvovio.game.GameMIDletChess;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessCanvas extends Canvas implements Runnable {

	/**
	 * Volatile so the loop thread sees stop clearing it; run exits once this no longer matches its
	 * own thread.
	 */
	private static volatile Thread loopThread = null;
	public static boolean suspended;
	public static boolean hidden;
	public static int screenWidth;
	public static int screenHeight;
	public static int statusY;
	public static int centerX;
	/**
	 * Bits latched by presses; a release does not clear them, only clearKeyBits or resetKeys do.
	 */
	public static int keyBits;
	/**
	 * Keys currently held: set on press, cleared on release.
	 */
	public static int pressedKeys;
	public static int releasedKeys;
	public static long lastFrameTime;
	/**
	 * Non-null while a command is being handled, so a nested dispatchSoftKey call does nothing.
	 */
	private static Command dispatchingCommand;
	public static int state = 0;

	public static Command firstCommand;
	public static Command secondCommand;
	/**
	 * Time of the last fire press; kept 650 ms in the past when no double press should be
	 * possible.
	 */
	private static long lastKeyTime;
	public static ChessCanvas instance;

	public static int digitWidth;
	public static int rowHeight;
	public static int rowStep;

	public static boolean resourcesLoaded;
	public static Image titleImage;

	public static Image bannerImage;
	public static boolean doubleBuffered = true;
	public static Image bufferImage;
	public static Graphics bufferGraphics;
	public Graphics screenGraphics;
	public static int previousState;

	/**
	 * Full-screen mode is set before reading the size so screenWidth and screenHeight cover the
	 * whole display; the buffer is made once at that size, and instance lets the static
	 * startThread hand this canvas to the new thread.
	 */
	public ChessCanvas() {
		instance = this;
		this.setFullScreenMode(true);
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		centerX = screenWidth >> 1;
		if (doubleBuffered) {
			bufferImage = Image.createImage(screenWidth, screenHeight);
			bufferGraphics = bufferImage.getGraphics();
		}
	}

	/**
	 * Loops only if state is 1 when the thread starts. Each pass handles a pending hide through
	 * updateState and calls throttle unless suspended; an exception ends the loop without clearing
	 * loopThread, so startThread starts no other loop until stop runs.
	 */
	public final void run() {

		if (state == 1) {
			Thread thread = Thread.currentThread();
			int idleCount = 0;
			try {
				while (thread == loopThread) {
					if (GameMIDletChess.h_5 && GameMIDletChess.j_3) {
						GameMIDletChess.f(6);
						GameMIDletChess.i(97);
						GameMIDletChess.x();
					}
					if (hidden) {
						updateState();
					}
					if (!suspended) {
						throttle();
					}
				}

			} catch (Exception ex) {
				
			}
		}
	}

	/**
	 * Measures time since the last frame, clamped at zero, and in state 1 sleeps what is left of
	 * GameMIDletChess.k_2: with k_2 at 50 and 20 ms elapsed it sleeps 30 and moves lastFrameTime
	 * forward 30 so the sleep is not counted next frame. A gap over j_2 resets d_7 to now.
	 */
	private static void throttle() {
		long t;

		if (state == 1) {
			GameMIDletChess.p();
		}
		int elapsed = Math.max(0, (int) ((t = System.currentTimeMillis()) - lastFrameTime));
		lastFrameTime = t;
		if (elapsed > GameMIDletChess.j_2) {
			GameMIDletChess.d_7 = System.currentTimeMillis();
		}
		int remaining;

		if (state == 1 && (remaining = GameMIDletChess.k_2 - elapsed - 0) > 0) {
			try {
				Thread.sleep(remaining);
				lastFrameTime += (long) remaining;
				return;
			} catch (InterruptedException ignored) {
				
				return;
			}
		}
	}

	/**
	 * Keys are cleared so presses made before the hide are not replayed. Unless the overlay is up,
	 * it calls v(); in state 1 with j_3 set it only resets d_7, otherwise a non-null i_6 saves the
	 * state and switches to 7 so paint shows that text.
	 */
	private static void updateState() {
		hidden = false;
		resetKeys();

		if (state == 7) {
			return;
		}

		GameMIDletChess.v();
		if (state == 1 && GameMIDletChess.j_3) {
			GameMIDletChess.d_7 = System.currentTimeMillis();
			return;
		}
		
		if (GameMIDletChess.i_6 != null) {
			resetKeys();
			previousState = state;
			state = 7;
		}
	}

	/**
	 * Unlike unpause, also resets d_7 to the current time.
	 */
	public static final void resume() {
		
		suspended = false;
		GameMIDletChess.d_7 = System.currentTimeMillis();
	}

	/**
	 * Only drops the reference; the loop thread exits at its next check.
	 */
	public static final void stop() {
		loopThread = null;
	}

	/**
	 * Does nothing while a loop thread is registered, so repeated calls never start two loops.
	 */
	public static final void startThread() {
		
		if (loopThread == null) {
			suspended = false;
			(loopThread = new Thread(instance)).start();
			return;
		}
	}

	/**
	 * For several lines the text starts above the middle by rowHeight + 2 per extra line:
	 * screenHeight 200, rowHeight 10 and 3 lines give 100 + 2 - 24 = 78. Anchor 17 is HCENTER |
	 * TOP.
	 */
	private static void paintOverlay(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		int lineH = 0;
		int y = (screenHeight >> 1);
		int lines;
		if ((lines = GameMIDletChess.a_24(GameMIDletChess.i_6)) > 1) {
			GameMIDletChess.a(graphics, GameMIDletChess.i_6, (screenWidth >> 1), y + 2-(rowHeight + 2)*(lines-1), GameMIDletChess.a_16(),
					2, 0, lines, 17);
		} else {
			GameMIDletChess.a(graphics, GameMIDletChess.a_16(), GameMIDletChess.i_6, (screenWidth >> 1), y, 17);
		}
	}

	/**
	 * States other than 1, 7 and 2 draw nothing, and exceptions are swallowed.
	 */
	public final void paint(Graphics graphics) {

		try {
			if (state == 1) {
				graphics.setClip(0, 0, screenWidth, screenHeight);

				// Game drawing goes to bufferGraphics and the finished buffer is copied to the
				// real Graphics at anchor 20 (TOP | LEFT), so a half-drawn frame never shows.
				if (doubleBuffered) {
					screenGraphics = graphics;
					graphics = bufferGraphics;
					graphics.setClip(0, 0, screenWidth, screenHeight);
				}
				if (GameMIDletChess.j_3) {
					GameMIDletChess.c(graphics);
				} else {
					
					GameMIDletChess.a(graphics);
				}
				if (doubleBuffered) {
					screenGraphics.drawImage(bufferImage, 0, 0, 20);
				}
				return;
			} else if (state == 7) {
				paintOverlay(graphics);
				return;
			}
			else if (state == 2) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				Image titleImage;
				if ((titleImage = GameMIDletChess.a_6(2, 0)) != null) {
					// Shift binds looser than addition, so this is (screenHeight + imageHeight) /
					// 2 + 10: with 320 and 100 the bar is at 220 and the image is centred at 110.
					int barY = (screenHeight + titleImage.getHeight() >> 1) + 10 ;
					graphics.drawImage(titleImage, centerX, barY/2, 3);
					GameMIDletChess.drawProgressBar(graphics, 10, barY, screenWidth - 20, 10);
				}
				return;
			}
		} catch (Exception ex) {

		}
	}

	public static final void unpause() {
		suspended = false;
	}

	/**
	 * Sets hidden so the loop runs updateState, and suspends key handling.
	 */
	public final void hideNotify() {
		// MicroEmulator also sends a late hideNotify when the shown canvas is set current again;
		// a canvas still on screen is not hidden, and nothing would resume it.
		if (isShown()) {
			return;
		}
		hidden = true;
		pause();
	}

	public final void showNotify() {
		resume();
	}

	/**
	 * Clears every key mask so held keys do not stay set across the suspension.
	 */
	public static final void pause() {
		resetKeys();
		suspended = true;
	}

	/**
	 * In the overlay any key but 999 returns to previousState and repaints at once; otherwise soft
	 * keys go first, and in state 1 keys set bits: up 1, down 2, left 4, right 8, fire 16, digit d
	 * 1 << (5 + d), '#' 0x8000, '*' 0x10000, double fire 0x20000.
	 */
	public final void keyPressed(int keyCode) {
		if (state == 2) {
			return;
		}
		if (state == 7) {
			if (keyCode == 999) {
				return;
			}
			state = previousState;
			resume();
			repaint();
			serviceRepaints();
			return;
		}
		if (dispatchSoftKey(keyCode, this)) {
			repaint();
			return;
		}
		if (state == 1) {
			if (suspended) {
				return;
			}
			// Kept when getGameAction throws; it matches no case below unless mapKey replaces it
			// for a digit.
			int gameCode = 131072;
			try {
				gameCode = getGameAction(keyCode);
			} catch (Exception ignored) {
			}
			int mappedAction;
			if ((mappedAction = mapKey(keyCode, gameCode)) != 8) {
				// Any non-fire key disarms the double-press timer.
				lastKeyTime = System.currentTimeMillis() - 650L;
			}

			if (!GameMIDletChess.j_3 && GameMIDletChess.c_6() && keyCode >= 48 && keyCode <= 57)
				mappedAction = 0;
			switch (mappedAction) {
				case 1:
					keyBits |= 1;
					pressedKeys |= 1;
					break;
				case 2:
					keyBits |= 4;
					pressedKeys |= 4;
					break;
				case 5:
					keyBits |= 8;
					pressedKeys |= 8;
					break;
				case 6:
					keyBits |= 2;
					pressedKeys |= 2;
					break;
				case 8:
					// a second fire press within 650 ms counts as a double press
					if (System.currentTimeMillis() - lastKeyTime < 650L) {
						keyBits |= 0x20000;
						lastKeyTime = System.currentTimeMillis() - 650L;
					} else {
						lastKeyTime = System.currentTimeMillis();
					}

					keyBits |= 16;
					pressedKeys |= 16;
					break;
			}
			if (keyCode >= 48 && keyCode <= 57) {
				// Key codes 48 to 57 are '0' to '9': '3' (51) gives 1 << 8 = 256. Digits 2, 4, 5,
				// 6 and 8 also set a direction or fire bit above.
				int bit = 1 << 5 + (keyCode - 48);

				keyBits |= bit;
				pressedKeys |= bit;
				return;
			}

			switch (keyCode) {
				case 35:
					keyBits |= 0x8000;
					pressedKeys |= 0x8000;
					return;
				case 42:
					keyBits |= 0x10000;
					pressedKeys |= 0x10000;
					return;
			}
		}
	}

	/**
	 * Digits 2, 4, 6 and 8 become Canvas UP, LEFT, RIGHT and DOWN, 5 becomes FIRE; other codes
	 * keep the given action.
	 */
	public static final int mapKey(int keyCode, int gameAction) {
		switch (keyCode) {
			case 50:
				gameAction = 1;
				break;
			case 52:
				gameAction = 2;
				break;
			case 53:
				gameAction = 8;
				break;
			case 54:
				gameAction = 5;
				break;
			case 56:
				gameAction = 6;
				break;
		}
		return gameAction;
	}

	/**
	 * Mirrors keyPressed: sets the bit in releasedKeys and clears it in pressedKeys (-2 is ~1, -5
	 * is ~4 and so on), leaving keyBits alone. Releases outside state 1 are ignored, so such a key
	 * stays in pressedKeys until resetKeys.
	 */
	public final void keyReleased(int keyCode) {
		if (state == 1) {
			int gameCode = 131072;
			try {
				gameCode = getGameAction(keyCode);
			} catch (Exception ignored) {
			}
			int mappedAction = mapKey(keyCode, gameCode);

			if (!GameMIDletChess.j_3 && GameMIDletChess.c_6() && keyCode >= 48 && keyCode <= 57)
				mappedAction = 0;
			switch (mappedAction) {
				case 1:
					releasedKeys |= 1;
					pressedKeys &= -2;
					break;
				case 2:
					releasedKeys |= 4;
					pressedKeys &= -5;
					break;
				case 5:
					releasedKeys |= 8;
					pressedKeys &= -9;
					break;
				case 6:
					releasedKeys |= 2;
					pressedKeys &= -3;
					break;
				case 8:
					releasedKeys |= 16;
					pressedKeys &= -17;
					break;
			}
			if (keyCode >= 48 && keyCode <= 57) {
				int bit = 1 << 5 + (keyCode - 48);

				releasedKeys |= bit;
				pressedKeys &= ~bit;
				return;
			}

			switch (keyCode) {
				case 35:
					releasedKeys |= 0x8000;
					pressedKeys &= -32769;
					return;
				case 42:
					releasedKeys |= 0x10000;
					pressedKeys &= -65537;
					return;
			}
		}
	}

	/**
	 * GameMIDletChess.m_2 picks which soft key carries firstCommand: at 1 this one, at 2
	 * getSecondCommand; for other values both return secondCommand.
	 */
	public static final Command getFirstCommand() {
		if (1 == GameMIDletChess.m_2)
			return firstCommand;
		return secondCommand;
	}

	public static final Command getSecondCommand() {
		if (2 == GameMIDletChess.m_2)
			return firstCommand;
		return secondCommand;
	}

	/**
	 * Codes -6/6 and -7/7 select soft-key commands and the clear key selects secondCommand;
	 * clearKeyCode -9999 means unset, and then -8 is used. Returns true only if a command was
	 * sent, which makes keyPressed stop.
	 */
	public static final boolean dispatchSoftKey(int keyCode, Displayable displayable) {
		Command command = null;
		switch (keyCode) {
			case -7:
			case 7:
				command = getSecondCommand();
				break;
			case -6:
			case 6:
				command = getFirstCommand();
				break;
		}
		if (GameMIDletChess.clearKeyCode != -9999) {
			if (keyCode == GameMIDletChess.clearKeyCode) {
				command = secondCommand;
			}

		}
		else if (keyCode == -8) {
			command = secondCommand;
		}
		
		if (command != null && dispatchingCommand == null) {
			dispatchingCommand = command;
			GameMIDletChess.a_13.commandAction(dispatchingCommand, displayable);
			dispatchingCommand = null;
			return true;
		}
		return false;
	}

	/**
	 * Shows the part of image starting at (sx, sy) in the w by h box at (x, y) by clipping to that
	 * box within the current clip, then restores the old clip. Box 10..30 against clip 0..15
	 * leaves width 5; no overlap draws nothing.
	 */
	public static final void drawImageClipped(Graphics graphics, Image image, int x, int y,
			int w, int h, int sx, int sy) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int max = Math.max(clipX, x);
		int max2 = Math.max(clipY, y);
		int clipW = Math.min(clipX + clipWidth, x + w) - max;
		int clipH = Math.min(clipY + clipHeight, y + h) - max2;
		if (clipW <= 0 || clipH <= 0) {
			return;
		}
		graphics.setClip(max, max2, clipW, clipH);
		

		graphics.drawImage(image, x - sx, y - sy, 20);
		
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws one cell of a strip of equal cells, stacked when vertical, by offsetting the whole
	 * image and clipping to the cell: a 64-wide strip of 4 has 16-wide cells and frame 2 draws at
	 * x - 32. Anchor bits 32 and 2 (BOTTOM, VCENTER) move up a full or half cell, 8 and 1 (RIGHT,
	 * HCENTER) move left; x and y move too so the clip stays on the cell. frames must not be zero.
	 */
	public static final void drawAnchored(Image image, int x, int y, int frame, int frames,
			boolean vertical, int anchor, Graphics graphics) {
		int frameWidth;
		int frameHeight;
		int drawX;
		int drawY;
		if (vertical) {
			frameWidth = image.getWidth();
			frameHeight = image.getHeight() / frames;
			drawX = x;
			drawY = y - frame * frameHeight;
		} else {
			frameWidth = image.getWidth() / frames;
			frameHeight = image.getHeight();
			drawX = x - frame * frameWidth;
			drawY = y;
		}
		if ((anchor & 32) == 32) {
			drawY -= frameHeight;
			y -= frameHeight;
		} else if ((anchor & 2) == 2) {
			drawY -= frameHeight >> 1;
			y -= frameHeight >> 1;
		}
		if ((anchor & 8) == 8) {
			drawX -= frameWidth;
			x -= frameWidth;
		} else if ((anchor & 1) == 1) {
			drawX -= frameWidth >> 1;
			x -= frameWidth >> 1;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int max = Math.max(clipX, x);
		int max2 = Math.max(clipY, y);
		int clipW = Math.min(clipX + clipWidth, x + frameWidth) - max;
		int clipH = Math.min(clipY + clipHeight, y + frameHeight) - max2;
		if (clipW <= 0 || clipH <= 0) {
			return;
		}
		graphics.setClip(max, max2, clipW, clipH);
		



		graphics.drawImage(image, drawX, drawY, 20);
		

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	

	

	/**
	 * Also sets lastKeyTime 650 ms back so the next fire press is never a double press.
	 */
	public static final void resetKeys() {
		lastKeyTime = System.currentTimeMillis() - 650L;
		keyBits = 0;
		pressedKeys = 0;
		releasedKeys = 0;
	}

	/**
	 * Unlike resetKeys, keeps pressedKeys, so held keys still show after latched bits are
	 * consumed.
	 */
	public static final void clearKeyBits() {
		keyBits = 0;
		releasedKeys = 0;
	}

	public static final void loadImages() {
		titleImage = GameMIDletChess.a_6(3, 0);
		GameMIDletChess.a_12(1, 3);

		bannerImage = GameMIDletChess.a_6(4, 0);
		bannerImage.getHeight();
		GameMIDletChess.a_12(1, 4);
	}

	

	/**
	 * rowStep is one more than the row height and statusY puts one row at the bottom: screenHeight
	 * 320 and rowHeight 12 give 307.
	 */
	public static final void initLayout() {
		GameMIDletChess.d();
		digitWidth = GameMIDletChess.a('4');
		GameMIDletChess.a(':');
		rowHeight = GameMIDletChess.f_3();
		rowStep = rowHeight + 1;
		statusY = screenHeight - rowStep;
	}

	

	/**
	 * resourcesLoaded makes the loading run once; later calls return at once. G() is skipped when
	 * s_3 is set.
	 */
	public static final void loadGame() {
		if (!resourcesLoaded) {
			System.gc();
			GameMIDletChess.c_2();
			GameMIDletChess.V();
			GameMIDletChess.U();
			if (!GameMIDletChess.s_3) {
				GameMIDletChess.G();
			}
			GameMIDletChess.A();
			resourcesLoaded = true;
		}
	}
}
