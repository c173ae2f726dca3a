package com.ixvovio.game;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	static Image background;
	/**
	 * Bits: 0x2 background or playfield, 0x4 full-screen menu panel, 0x8 header. 14 redraws all
	 * three. drawFrame clears it when done.
	 */
	int dirtyFlags = 14;
	private GameMIDletPunch midlet;
	private volatile Thread thread = null;
	private boolean suspended;
	private static boolean wasHidden;
	public static int screenWidth;
	public static int screenHeight;
	private static int centerY;
	private static int centerX;
	private Font font = null;
	int mode = 0;
	private static String leftSoftKey;
	private static String rightSoftKey;
	private static int slotCount = 2;
	private static int[] slotValues = new int[2];
	private static int previousMode;
	// three values per menu item: time, speed and acceleration of its slide animation
	private int[] itemAnim = new int[60];
	private String[] titleLines;
	private static int lineHeight;
	public boolean fullScreen = true;
	private int alignment = 20;
	private int menuY;
	private int menuX;
	private int menuWidth;
	private int menuHeight;
	private int visibleRows;
	private int titleHeight;
	private static int pageSize = 3;
	private static int visibleCount = 3;
	private static Font menuFont = Font.getFont(0, 0, 8);
	private Image arrowUp;
	private Image arrowDown;
	private String[] items;
	byte[] itemFlags;
	private byte hiddenCount;
	private boolean listMode;
	private boolean textMode;
	private int topIndex;
	private int selected;
	private int softKeyTimer = 0;
	private Font currentFont;
	private static Random random = null;
	private static byte[] resourceData;
	private static int[] resourceOffsets;
	private static InputStream resourceStream;
	private static int[] resourceSizes;
	private static GameMIDletPunch sharedMidlet;
	private static boolean keysDisabled;
	private static Object keyLock;
	public static int lastKey;
	public static int pressedKeys;
	public static int heldKeys;
	private static int releasedKeys;
	private static byte gameState;
	static boolean playfieldDrawn;

	public final void reset() {
		this.suspended = false;
		lastKey = -1;
		this.mode = 3;
		this.dirtyFlags = 14;
	}

	protected final void hideNotify() {
		wasHidden = true;
		pauseGame();
	}

	protected final void showNotify() {
		this.suspended = false;
	}

	public static boolean consumePressed(int keyCode) {
		if ((pressedKeys & keyCode) != 0) {
			// Clears every pressed bit, not just the one tested, so only one key per frame is
			// reported.
			pressedKeys = 0;
			return true;
		}
		return false;
	}

	public final void keyPressed(int keyCode) {
		if (keysDisabled) {
			return;
		}
		// In mode 2, keys are ignored while gameState is 12.
		if ((mode == 2) && (gameState == 12)) {
			return;
		}
		if (GameMIDletPunch.inputLocked) {
			return;
		}
		if ((mode == 4) || (mode == 7)) {
			return;
		} else if (mode == 2) {
			if (suspended) {
				return;
			}
			synchronized (keyLock) {
				// If getGameAction throws, the raw key code is used as the action.
				int ga = keyCode;
				try {
					ga = getGameAction(keyCode);
				} catch (Exception e) {
				}
				// Bit layout for pressedKeys and heldKeys: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 16,
				// digits 32 to 16384, '#' 32768, '*' 65536. The menu fire key uses 131072.
				switch (ga) {
				case 1:
					pressedKeys |= 1;
					heldKeys |= 1;
					break;
				case 6:
					pressedKeys |= 2;
					heldKeys |= 2;
					break;
				case 2:
					pressedKeys |= 4;
					heldKeys |= 4;
					break;
				case 5:
					pressedKeys |= 8;
					heldKeys |= 8;
					break;
				case 8:
					pressedKeys |= 16;
					heldKeys |= 16;
				}

				// digit keys map to bits 5 to 14
				if ((0x30 <= keyCode) && (keyCode <= 0x39)) {
					// For example, '3' (0x33) sets bit 8, which is 256.
					pressedKeys |= 1 << keyCode - 0x30 + 5;
					heldKeys |= 1 << keyCode - 0x30 + 5;
				} else {
					switch (keyCode) {
					// Soft keys go to the menu handler even while the game is running.
					case -6:
					case -7:
						handleMenuKey(keyCode);
						break;
					case 35:
						pressedKeys |= 32768;
						heldKeys |= 32768;
						break;
					case 42:
						pressedKeys |= 65536;
						heldKeys |= 65536;
					}
				}
			}
		} else if (mode == 3) {
			handleMenuKey(keyCode);
		} else if (mode == 8) {
			// Any key leaves mode 8 and returns to the mode that was saved before it.
			mode = previousMode;
			suspended = false;
			if (GameMIDletPunch.settings[0]) {
				if (mode == 1)
					GameMIDletPunch.playSound(131073);
			}
			return;
		}
	}

	public final void keyReleased(int keyCode) {
		// Releases are not blocked by keysDisabled or suspended, so held bits still clear while
		// input is ignored.
		if (mode == 2) {
			synchronized (keyLock) {
				int ga = keyCode;
				try {
					ga = getGameAction(keyCode);
				} catch (Exception e) {
				}
				switch (ga) {
				case 1:
					releasedKeys |= 1;
					heldKeys &= -2;
					break;
				case 6:
					releasedKeys |= 2;
					heldKeys &= -3;
					break;
				case 2:
					releasedKeys |= 4;
					heldKeys &= -5;
					break;
				case 5:
					releasedKeys |= 8;
					heldKeys &= -9;
					break;
				case 8:
					releasedKeys |= 16;
					heldKeys &= -17;
				}

				if ((0x30 <= keyCode) && (keyCode <= 0x39)) {
					releasedKeys |= 1 << keyCode - 0x30 + 5;
					// XOR with 0xFFFFFFFF is a bitwise NOT, so only this digit's bit is cleared.
					heldKeys &= (1 << keyCode - 0x30 + 5 ^ 0xFFFFFFFF);
				} else
					switch (keyCode) {
					case 42:
						releasedKeys |= 65536;
						heldKeys &= -65537;
						break;
					case 35:
						releasedKeys |= 32768;
						heldKeys &= -32769;
					}
			}
		}
	}

	public final void keyRepeated(int keyCode) {
	}

	public final void begin() {
		leftSoftKey = "";
		rightSoftKey = "";

		for (int slot = 0; slot < slotCount; slot++) {
			if (GameMIDletPunch.minimalMode) {
				slotValues[slot] = 1;
			} else {
				// With two slots this gives 35 and 17.
				slotValues[slot] = (35 / (slot + 1));
			}
		}

		if (GameMIDletPunch.settings[0]) {
			GameMIDletPunch.playSound(131073);
		}
		this.mode = 1;
	}

	private void drawFrame(Graphics g) {
		if (this.mode == 1) {
			int tileWidth = background.getWidth();
			for (int x = 0; x < screenWidth; x += tileWidth) {
				g.drawImage(background, x, 0, 20);

			}
			if (GameMIDletPunch.splashImage > -1) {
				Image splash = getImageVariant(GameMIDletPunch.splashImage, 0, 0);
				g.drawImage(splash, centerX, centerY, 3);
			}
			if (GameMIDletPunch.showSplashPrompt) {
				g.setColor(16777215);
				g.drawString(getString(319), centerX, screenHeight * 3 / 4, 17);
			}
			return;
		}
		if ((GameMIDletPunch.headerImage > -1) && (!this.fullScreen)
				&& ((this.dirtyFlags & 0x8) != 0)) {
			g.setColor(423618);
			g.fillRect(0, 0, screenWidth, this.menuY);
			if (GameMIDletPunch.instance.state != 100)
				if (GameMIDletPunch.instance.state != -4) {
					int barX = 0;

					Image header = null;
					if (GameMIDletPunch.headerImage > -1) {
						header = getImageVariant(GameMIDletPunch.headerImage, 0, 0);
						barX = header.getWidth() >> 1;
					}
					// Centres a 30-pixel band above the menu. For menuY 50, the bars sit at rows
					// 10 and 38.
					int barY = this.menuY - 30 >> 1;

					g.setColor(16755200);
					g.fillRect(barX, barY, screenWidth - barX, 2);
					g.fillRect(barX, barY + 15 + 13, screenWidth - barX, 2);

					if (GameMIDletPunch.headerImage > -1) {
						g.drawImage(header, 0, 0, 20);
					}
				}
		}
		if ((this.dirtyFlags & 0x2) != 0) {
			if (this.fullScreen) {
				// Redrawing the playfield covers the menu panel, so the panel is redrawn too.
				this.dirtyFlags |= 4;
				playfieldDrawn = true;
				drawPlayfield(g);
				g.setClip(0, 0, screenWidth, screenHeight);

				// darken the playfield with every second scanline
				g.setColor(0);
				// Every odd scanline is painted black over the playfield.
				for (int lineY = 1; lineY < screenHeight; lineY += 2)
					g.drawLine(0, lineY, screenWidth, lineY);
			} else {
				int tileWidth = background.getWidth();
				for (int x = 0; x < screenWidth; x += tileWidth)
					g.drawImage(background, x, this.menuY, 20);
			}
		}
		if (((this.dirtyFlags & 0x4) != 0) && (this.fullScreen)) {
			g.setColor(78943);
			g.fillRect(0, this.menuY, this.menuWidth, this.menuHeight);
			g.setColor(16755200);
			g.fillRect(0, this.menuY - 2, this.menuWidth, 2);
			g.fillRect(0, this.menuY + this.menuHeight, this.menuWidth, 2);
		}
		this.dirtyFlags = 0;
	}

	private void handleMenuKey(int keyCode) {
		if (this.midlet.state == 45) {
			return;
		}

		if (this.mode == 1)
			return;
		int ga = keyCode;
		try {
			ga = getGameAction(keyCode);
		} catch (Exception e) {
		}
		boolean repaintNeeded = true;
		boolean command = false;

		int rows = this.visibleRows;
		int previous = this.selected;
		int current = this.selected;
		// Edge bits from game play are dropped so they do not fire after the menu closes.
		pressedKeys = 0;

		releasedKeys = 0;

		switch (keyCode) {
		case -6:
		case -7:
			command = true;
			break;
		}

		switch (ga) {
		case 1:
			if (this.textMode) {
				this.topIndex--;
				if (this.topIndex < 0)
					this.topIndex = 0;
			} else {
				if (current == 0) {
					// Moving up from the first item wraps to the last one and scrolls so that the
					// last full page is shown.
					current = items.length;
					if (items.length > pageSize)
						topIndex = items.length - pageSize;
				}

				// move up, skipping hidden items
				current--;
				// Item 0 is not skipped by this loop. It is checked just below, and if it is
				// hidden the selection stays where it was.
				while ((current > 0) && (itemFlags != null) && ((itemFlags[current] & 0x2) != 0)) {
					current--;
				}
				if ((current >= 0) && ((itemFlags == null) || ((itemFlags[current] & 0x2) == 0)))
					this.selected = current;
				else
					current = this.selected;
				if (topIndex > this.selected)
					topIndex = this.selected;
			}
			break;
		case 6:
			if (this.textMode) {
				this.topIndex += 1;
				// Text scrolling stops once the last line reaches the bottom row.
				if (this.topIndex >= items.length - rows + 1) {
					this.topIndex -= 1;
				}
			} else {
				int length = items.length;

				if (current == length - 1) {
					current = -1;
					topIndex = 0;
				}

				// move down, skipping hidden items
				current++;
				while ((current < length - 1) && (itemFlags != null)
						&& ((itemFlags[current] & 0x2) != 0)) {
					current++;
				}
				// If the step runs past the end or stops on a hidden last item, it wraps to the
				// first non-hidden item and the top of the list.
				if ((current >= length) || ((itemFlags != null) && ((itemFlags[current] & 0x2) != 0))) {
					current = -1;

					current++;
					while ((current < length - 1) && (itemFlags != null)
							&& ((itemFlags[current] & 0x2) != 0)) {
						current++;
					}
					topIndex = 0;
					this.selected = current;
				} else {
					this.selected = current;
				}

				// scroll until the selected item is on the visible page
				int index;
				// Counts up to pageSize non-hidden items from topIndex. The page keeps moving down
				// until the selected item falls inside that count.
				do {
					int count = 0;

					for (index = topIndex; (index < length) && (count < pageSize); index++) {
						if ((itemFlags == null) || ((itemFlags[index] & 0x2) == 0))
							count++;
					}
					if (index <= this.selected) {
						topIndex += 1;
					}
				} while (index <= this.selected);
			}

			break;
		// FIRE raises a command and the 131072 bit, then falls through so the menu itself is not
		// repainted.
		case 8:
			command = true;
			pressedKeys |= 131072;
			heldKeys |= 131072;
			// fall through
		default:
			repaintNeeded = false;
			break;
		}

		if (previous != current) {
			long time;
			// If the previously selected item is still moving, its current offset (v*t + a*t*t/2,
			// with t in ms) is turned into a constant-speed move of one screen width per second.
			// The new time is chosen so that time*speed/1000 gives about the same offset again.
			if ((time = itemAnim[(previous * 3)]) > 0L) {
				long offset = time
						* (time * itemAnim[(previous * 3 + 2)] / 1000L)
						/ 2000L + time * itemAnim[(previous * 3 + 1)] / 1000L;

				long speed = screenWidth << 10;
				if (offset < 0L) {
					speed = -(screenWidth << 10);
				}
				itemAnim[(previous * 3 + 1)] = ((int) speed);
				itemAnim[(previous * 3)] = ((int) ((offset << 10) / speed));
				itemAnim[(previous * 3 + 2)] = 0;
			}

			// The selected item gets time 500, speed 2*screenWidth<<10 and acceleration
			// -8*screenWidth<<10. With the formula in drawMenu, its offset is zero at 0 ms and at
			// 500 ms and peaks at 250 ms. That peak is screenWidth/4 pixels, for example 44 px
			// when the width is 176.
			itemAnim[(current * 3)] = 500;
			itemAnim[(current * 3 + 1)] = (screenWidth << 11);
			itemAnim[(current * 3 + 2)] = (-(screenWidth << 11 << 2));

			int flag = 2;
			if (this.fullScreen) {
				flag = 4;
			}
			this.dirtyFlags |= flag;
		}

		if (command) {
			this.midlet.onCommand(keyCode);
			repaintNeeded = false;
		}

		if (repaintNeeded) {
			if (this.fullScreen) {
				this.dirtyFlags |= 4;
			} else {
				this.dirtyFlags |= 2;
			}

			repaint();
		}
	}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public final void showMessage(String title, String text) {
		String[] lines = wrapText(text, screenWidth - (this.menuX + 1 << 1) - 15, menuFont);
		setMenu(title, lines, null, true, false);
		this.listMode = true;

		this.textMode = true;
		this.itemFlags = null;
	}

	public final void setMenu(String title, String[] items, byte[] flags,
			boolean textMode, boolean animate) {
		int step = lineHeight + 1;
		this.titleHeight = 0;

		this.titleLines = null;
		if (title != null) {
			this.titleLines = wrapText(title,
					screenWidth - (2 + (screenWidth >> 3)), menuFont);

			this.titleHeight = (this.titleLines.length * step);
			if (0 > this.titleHeight) {
				this.titleHeight = 0;
			}
			this.titleHeight += 1;
		}

		this.items = items;
		this.itemFlags = flags;
		this.listMode = true;

		this.textMode = textMode;
		int space = this.menuHeight - 2;
		if (this.titleHeight > 0) {
			space -= this.titleHeight + 1;
		}
		this.visibleRows = (space / step);
		int length = this.items.length;
		int shown = 0;
		if (this.itemFlags == null) {
			shown = length;
		} else {
			for (int i = length - 1; i >= 0; i--) {
				if ((this.itemFlags[i] & 0x2) == 0) {
					shown++;
				}
			}
		}
		this.hiddenCount = (byte) (length - shown);
		// When the non-hidden items do not all fit, one arrow's height is reserved and fewer rows
		// are shown.
		if (this.visibleRows < length - this.hiddenCount) {
			this.visibleRows = ((space - (this.arrowUp.getHeight() + 1)) / step);
		}
		// pageSize and visibleCount are static, so the last menu set governs paging for every
		// instance.
		visibleCount = pageSize = this.visibleRows;

		if (animate) {
			// items slide in from the side
			long speed = screenWidth << 10;
			for (int i = items.length - 1; i > -1; i--) {
				itemAnim[(i * 3 + 2)] = 0;
				long offset = menuFont.stringWidth(items[i]) / 3 + centerX;
				// The start time is chosen so that time*speed/1000 >> 10 is about -offset pixels.
				// For a width of 176 and an offset of 100, speed is 180224, time is 581 and the
				// item starts about 103 px to the left.
				long time = (offset << 20) / speed;
				itemAnim[(i * 3 + 1)] = ((int) (-speed));
				itemAnim[(i * 3)] = (int) time;
			}
		}
	}

	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		this.selected = 0;
		this.topIndex = 0;
		// The first non-hidden item becomes both the selection and the top of the page.
		if (this.itemFlags != null) {
			while ((this.itemFlags[this.selected] & 0x2) != 0) {
				this.selected += 1;
				this.topIndex = this.selected;
			}
		}
		this.menuX = 1;
		this.menuY = 1;
		this.menuWidth = screenWidth;
		if (fullScreen) {
			// In full screen the menu fills the middle half of the screen.
			this.menuY = (screenHeight >> 2);
			this.menuHeight = (screenHeight >> 1);
		} else {
			if (GameMIDletPunch.headerImage > -1) {
				this.menuY = getImageVariant(GameMIDletPunch.headerImage, 0, 0)
						.getHeight();
			}
			// Below the header, the menu takes the rest of the height except 14 pixels.
			this.menuHeight = (screenHeight - this.menuY - 14);
		}

		this.dirtyFlags |= 2;
	}

	public final int getSelectedIndex() {
		return this.selected;
	}

	public final String getSelectedItem() {
		return this.items[this.selected];
	}

	public final void loadResources() {
		lineHeight = menuFont.getHeight();

		setFullScreen(false);
		this.currentFont = menuFont;

		this.arrowUp = getImageByCode(66);
		releaseResource(1, 66);

		this.arrowDown = getImageByCode(67);
		releaseResource(1, 67);
	}

	private void drawMenu(Graphics g) {
		g.setFont(menuFont);
		g.setClip(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
		int y = this.menuY;
		int top = this.topIndex;
		int left = this.menuX;

		int step = lineHeight + 1;

		if (this.titleLines != null) {
			g.setColor(16771840);
			int count = this.titleLines.length;
			int titleY = y
					+ 1
					+ (this.titleHeight - count * lineHeight >> 1);

			for (int i = 0; i < count; i++) {
				g.drawString(this.titleLines[i], screenWidth >> 1, titleY,
						17);
				titleY += step;
			}

			y += this.titleHeight + 1;
		}
		int shown = this.items.length - this.hiddenCount;
		int space = this.menuHeight - (y - this.menuY);
		if ((this.listMode) && (!this.textMode)) {
			int rows = shown;
			if (this.items.length > pageSize) {
				rows = pageSize;
				space -= this.arrowUp.getHeight() + 1;
			}
			if (this.items.length > pageSize) {
				g.drawImage(this.arrowUp, screenWidth >> 1, this.menuY
						+ this.menuHeight, 40);
			}
			g.setColor(11983344);
			int first = this.topIndex;
			int x = screenWidth >> 2;
			if ((this.alignment & 0x2) == 2) {
				int free = space;
				if (this.items.length > pageSize) {
					free -= this.arrowDown.getHeight() + 1;
				}
				// Alignment bit 0x2 centres the rows vertically in the remaining space. Bit 0x1
				// centres each item horizontally. Bit 0x4 indents the selected item.
				y += free - rows * step >> 1;
			}
			for (int row = 0; (row < pageSize)
					&& (first + row <= this.items.length - 1); row++) {
				boolean disabled = false;
				if (this.itemFlags != null) {
					if ((this.itemFlags[(first + row)] & 0x2) != 0) {
						// Hidden items are skipped by moving first. row is decremented so they do
						// not use up a visible row.
						while ((first + row < this.items.length)
								&& ((this.itemFlags[(first + row)] & 0x2) != 0))
							first++;
						row--;
						continue;
					}
					if ((this.itemFlags[(first + row)] & 0x1) != 0)
						disabled = true;
				}
				long time = itemAnim[((first + row) * 3)];

				if ((this.alignment & 0x1) == 1) {
					x = screenWidth - menuFont
							.stringWidth(this.items[(first + row)]) >> 1;
				}
				if (first + row == this.selected) {
					int cursorX = x - (screenWidth >> 4);
					if ((this.alignment & 0x4) == 4) {
						x += screenWidth >> 4;
					}

					if (!disabled)
						g.setColor(16771840);
					long elapsed;
					// After 250 ms the cursor follows the same out-and-back arc as the selected
					// item.
					if ((itemAnim[((first + row) * 3 + 1)] > 0L) && ((elapsed = time - 250L) > 0L)) {
						int speed = (screenWidth >> 1) * 1000;
						long accel = elapsed * (speed << 2) / 1000L;
						cursorX += (int) (-(accel * elapsed / 2000L) + speed
								* elapsed / 1000L >> 10);
					}
					g.drawImage(getImageVariant(68, 0, 0), cursorX, y
							+ 8 + (lineHeight >> 1) - 3,
							10);
				} else if (!disabled) {
					g.setColor(11983344);
				}
				if (disabled)
					g.setColor(8355584);
				if (time > 0L) {
					long speed = itemAnim[((first + row) * 3 + 1)];
					x += (int) (time * (time * itemAnim[((first + row) * 3 + 2)] / 1000L) / 2000L
							+ time * speed / 1000L >> 10);
				}
				if ((GameMIDletPunch.highlightFlag != 0)
						&& (GameMIDletPunch.instance.state == 1))
					if (this.items[(first + row)].equals(getString(306)))
						g.setColor(56576);
				g.drawString(this.items[(first + row)],
						x, y + 8, 20);
				y += lineHeight + 1;
			}
			g.setClip(0, this.menuY, this.menuWidth, this.menuHeight);
			if (this.items.length > pageSize) {
				g.drawImage(this.arrowDown, screenWidth >> 1, this.menuY
						+ this.menuHeight, 36);
			}
		} else {
			int end = this.items.length;
			if (end > visibleCount + top)
				end = visibleCount + top;
			int rows = this.items.length;
			if (rows > visibleCount)
				rows = visibleCount;
			if ((this.alignment & 0x2) == 2) {
				int free = space;
				if (shown > pageSize) {
					free -= this.arrowDown.getHeight() + 1;
				}
				y += free - rows * step >> 1;
			}

			g.setColor(11983344);
			for (int i = top; i < end; i++) {
				int x = left;
				int anchor = 20;

				if ((this.alignment & 0x1) == 1) {
					anchor = 17;
					x = screenWidth >> 1;
				}
				g.drawString(this.items[i], x,
						y, anchor);

				y += step;
			}

			if (this.items.length > visibleCount) {
				if (top > 0) {
					g.drawImage(this.arrowUp, screenWidth >> 1, this.menuY
							+ this.menuHeight, 40);
				}
				if (end < this.items.length) {
					g.drawImage(this.arrowDown, screenWidth >> 1, this.menuY
							+ this.menuHeight, 36);
				}

			}

		}
	}

	private static String[] wrapText(String text, int maxWidth,
			Font font) {
		int width = 0;
		int start = 0;
		int pos = 0;
		int length = text.length();

		// The initial capacity is only an estimate of the line count. maxWidth must not be zero.
		Vector lines = new Vector(font.stringWidth(text)
				/ maxWidth, 4);
		while (pos < length) {
			while ((width < maxWidth) && (pos < length) && (text.charAt(pos) != '\n')) {
				width += font.charWidth(text.charAt(pos++));
			}

			int next = pos;
			if (pos < length) {
				// break at the last space unless the line ends with a newline
				if ((width > maxWidth) || (text.charAt(pos) != '\n')) {
					while ((--pos >= start) && (text.charAt(pos) != ' '))
						;
				}
				// The break character, either the space or the newline, is left out of both lines.
				if (pos >= start) {
					next = pos + 1;
				} else {
					pos = next;
				}
			}
			// Consecutive newlines give empty lines, so "ab\n\ncd" gives "ab", "", "cd".
			lines.addElement(start == pos ? "" : text.substring(start,
					pos));

			pos = start = next;
			width = 0;
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public final void setSoftKeys(String[] labels) {
		this.softKeyTimer = 0;
		if (GameMIDletPunch.swapSoftKeys) {
			leftSoftKey = labels[1];
			rightSoftKey = labels[0];
		} else {
			leftSoftKey = labels[0];
			rightSoftKey = labels[1];
		}
	}

	public static int randomInt(int bound) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		// bound must be positive. Zero throws ArithmeticException.
		return Math.abs(random.nextInt()) % bound;
	}

	public static boolean saveRecord(String storeName, int recordId,
			byte[] data) {
		boolean saved = true;
		try {
			// Record IDs start at 1. One-byte filler records are added until recordId exists, so
			// setRecord has a target. This relies on IDs being assigned in sequence.
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			byte[] filler = new byte[1];
			while (store.getNumRecords() < recordId) {
				store.addRecord(filler, 0, filler.length);
			}
			store.setRecord(recordId, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			saved = false;
		}
		return saved;
	}
}
