/*
 * Static state and helpers for a MIDP Canvas, grouped into five areas. The first is a small font
 * registry: resetFonts, then initFonts or the add methods register fonts, and bindGraphics,
 * setColor and drawLabel draw with them. Word wrapping is built on the same font widths. Soft-key
 * commands are kept in slots and shown either on currentDisplayable or as a footer painted here,
 * which slides away as screenStep rises. The rest covers per-unit value queues and records, a
 * fixed-point board offset that steps toward a target and sets boardDirty when it crosses a tile,
 * and the loading or releasing of the images for the 40 board cells.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements CommandListener {

	public static boolean type = false;
	public static int screenWidth;
	public static int screenHeight;
	private static int[] levelData;
	private static boolean keepPackOpen;
	private static boolean busy;
	public static byte dataVersion;
	public static int bonusFlag;
	public static byte[] colorIndices;
	public static int focus;
	public static int selectedIndex;
	public static byte cellSize;
	public static int animTimer;
	public static byte cursor;
	public static byte[] mapTable;
	public static byte[] itemFlags;
	public static String[] menuLabels;
	public static int barHeight;
	public static int animTick;
	public static int baseY;
	public static int lineHeight;
	public static int fireKeyCode;
	public static int focusIndex;
	public static int fontId;
	public static int menuY;
	public static int menuWidth;
	public static int whiteFontId;
	public static int darkFontId;
	public static int greenFontId;
	public static int redFontId;
	public static int lineHeight2;
	public static int lineGap;
	public static int smallFontId;
	// Each entry: { kind (0 plain, 2 shadowed), font index, color[, shadow color] }
	private static int[][] fontTable;
	/**
	 * Next free index in fontTable; each add method returns it as the new font id and then
	 * advances it.
	 */
	private static int fontSlot;
	private static Font[] fonts;
	/**
	 * Next free index in fonts; it advances together with fontSlot, one Font per registration.
	 */
	private static int nextFontIndex;
	private static int currentFontId;
	/**
	 * The Graphics that setColor and drawSubstring act on, with the fonts index last applied to it
	 * so setFont is called only when the font changes.
	 */
	private static Graphics activeGraphics;
	private static int activeFontIndex;
	public static int softKey1Priority;
	public static int softKey2Priority;
	public static int leftKey;
	public static int rightKey;
	public static int defaultLeftSlot;
	public static int defaultRightSlot;
	/**
	 * Command indices now in use for the two soft keys; -1 means none has been set.
	 */
	private static int leftSlot;
	private static int rightSlot;
	private static Command[] commands;
	public static int selectedLevel;
	/**
	 * Footer animation step from 0 to 2000, clamped by advanceStep and read by paintFooter.
	 */
	public static int screenStep;
	/**
	 * unitRecords holds 3 bytes per slot for each unit (a byte, then a short). unitNames holds
	 * each unit's shuffled value queue, and unitRanges holds a read and write cursor pair per
	 * unit.
	 */
	public static byte[][] unitRecords;
	public static byte[][] unitNames;
	public static byte[] unitRanges;
	public static short[] boardCorners;
	/**
	 * Layout: [0] and [1] are the tile x and y, [2] and [3] the current fixed-point x and y, [4]
	 * and [5] the fixed-point target.
	 */
	public static int[] boardOffset;
	public static boolean boardDirty;
	/**
	 * True while the current board offset has not yet reached its target.
	 */
	public static boolean autoPlay;
	public static int moveSpeed;
	public static Image backgroundImage;
	/**
	 * Outputs of computeOffsets; each call overwrites both.
	 */
	public static int offsetX;
	public static int offsetY;
	public static int[][] colorGrid;
	public static GameScreen instance;
	public static GameMIDletMono2 midlet;
	public static Displayable currentDisplayable;
	public static boolean simpleMenu;
	public static int langIndex;
	public static String[] resourceNames;

	/**
	 * Replaces only the first match and returns the input unchanged when there is none. For
	 * example, ("a%b%", "%", "X") gives "aXb%".
	 */
	public static final String replaceFirst(String original, String target,
			String replacement) {
		int index;
		if ((index = original.indexOf(target)) != -1) {
			return new StringBuffer()
					.append(original.substring(0, index))
					.append(replacement)
					.append(original.substring(index + target.length()))
					.toString();
		}

		return original;
	}

	public static final void resetFonts() {
		// Both tables hold seven entries. initFonts(false) registers six fonts and initFonts(true)
		// adds one more.
		fontTable = new int[7][];
		fonts = new Font[7];

		int i = 0;
		while (i < fontTable.length) {
			fontTable[i] = null;
			i++;
		}

		i = 0;
		while (i < fonts.length) {
			fonts[i] = null;
			i++;
		}

		// With -1, setColor must run before any draw call. activeFontIndex -1 makes the next
		// setColor always apply a font.
		currentFontId = -1;
		activeGraphics = null;
		activeFontIndex = -1;
		nextFontIndex = 0;
		fontSlot = 0;
	}

	public static final void initFonts(final boolean paused) {
		if (!paused) {
			fontId = addStyledFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL, 16777215, 0);
			// menuY and menuWidth start as aliases of the main font id; the paused branch later
			// gives menuWidth its own font.
			menuY = (menuWidth = fontId);
			lineHeight2 = fontHeight(fontId);

			whiteFontId = addPlainFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL, 16777215);
			darkFontId = addPlainFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL, 65793);
			greenFontId = addPlainFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL, 52992);
			redFontId = addPlainFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL, 16711680);
			lineGap = fontHeight(whiteFontId);
			smallFontId = addStyledFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM, 16777215, 0);
		} else {
			// Paused mode only appends one extra shadowed font for menuWidth. fontId keeps its
			// earlier value, which is 0 if never set.
			menuWidth = addStyledFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL, 8355584, 0);
		}

		selectedLevel = fontId;
	}

	public static final int addPlainFont(final int face, final int style,
			final int size, final int color) {
		// A new Font is stored on every call, even for a face, style and size already registered.
		fonts[nextFontIndex] = Font.getFont(face, style, size);
		int[] entry;
		(entry = new int[3])[0] = 0;
		entry[1] = nextFontIndex++;
		entry[2] = color;
		fontTable[fontSlot] = entry;
		return fontSlot++;
	}

	public static final int addStyledFont(final int face, final int style,
			final int size, final int color, final int shadow) {
		fonts[nextFontIndex] = Font.getFont(face, style, size);
		int[] entry;
		(entry = new int[4])[0] = 2;
		entry[1] = nextFontIndex++;
		entry[2] = color;
		entry[3] = shadow;
		fontTable[fontSlot] = entry;
		return fontSlot++;
	}

	public static final void setColor(final int fontId) {
		// Without a bound Graphics this is a no-op, and currentFontId is left unchanged.
		if (activeGraphics == null) {
			return;
		}

		int[] entry;
		// An empty slot is ignored, so the previous font and color stay in effect.
		if ((entry = fontTable[fontId]) != null) {
			currentFontId = fontId;
			switch (entry[0]) {
			case 0:
			case 2:
				// Skips setFont when the Graphics already has this font. bindGraphics clears this
				// cache, since a new Graphics carries its own font.
				if (activeFontIndex != entry[1]) {
					activeFontIndex = entry[1];
					activeGraphics.setFont(fonts[activeFontIndex]);
				}

				activeGraphics.setColor(entry[2]);
			default:
				break;
			}
			;
		}
	}

	public static final void bindGraphics(final Graphics graphics) {
		// Must be called before setColor and the draw methods, which otherwise have nothing to
		// draw on.
		activeGraphics = graphics;
		activeFontIndex = -1;
	}

	public static final void unbindGraphics() {
		activeGraphics = null;
	}

	public static final int fontHeight(int fontId) {
		int height = 0;

		// -1 (no font chosen yet) falls back to slot 0.
		if (fontId == -1) {
			fontId = 0;
		}

		int[] entry;
		int type;

		switch (type = (entry = fontTable[fontId])[0]) {
		case 0:
		case 2:
			height = fonts[entry[1]].getHeight() - 1 + 1;

			// Shadowed text is drawn one pixel lower as well, so it takes one more row. For a
			// 14-pixel font, plain gives 14 and shadowed gives 15.
			if (type == 2) {
				height++;
			}
		default:
			break;
		}
		;
		return height;
	}

	public static final void drawLabel(final String text, final int x,
			final int y, final int anchor) {
		// Uses the font last picked by setColor, not a font id argument.
		drawSubstring(text, 0, text.length(), x, y, anchor);
	}

	public static final void drawSubstring(final String text, final int start,
			final int end, final int x, int y, int anchor) {
		final int[] entry;
		final int[] array = entry = fontTable[currentFontId];

		// Bit 2 is Graphics.VCENTER, which MIDP text drawing rejects. Here y is converted through
		// centerOffset with the font height, and the anchor is rewritten with TOP (0x10) in place
		// of VCENTER.
		if ((anchor & 2) != 0) {
			y = centerOffset(y, fontHeight(currentFontId));

			final int n;
			anchor = ((n = (anchor & 0xFFFFFFFD)) | 0x10);
		}

		// Every label is drawn one pixel below the requested y.
		++y;
		switch (entry[0]) {
		// The shadow is drawn twice in the shadow color, at (x+1, y) and (x+1, y+1). Then the main
		// color is restored and control falls into case 0 to draw the text itself at (x, y).
		case 2:
			activeGraphics.setColor(array[3]);
			activeGraphics.drawSubstring(text, start, end, x + 1, y, anchor);
			activeGraphics.drawSubstring(text, start, end, x + 1, y + 1, anchor);
			activeGraphics.setColor(array[2]);
		case 0:
			activeGraphics.drawSubstring(text, start, end, x, y, anchor);
		default:
			break;
		}
		;
	}

	public static final int measureText(final int fontId, final String text) {
		return measureSubstring(fontId, text, 0, text.length());
	}

	public static final int measureSubstring(final int fontId,
			final String text, final int start, final int end) {
		int width = 0;
		int[] entry;
		switch ((entry = fontTable[fontId])[0]) {
		case 0:
		case 2:
			// The result is the Font.substringWidth of the range [start, end). The one-pixel
			// shadow offset is not added.
			width = fonts[entry[1]].substringWidth(text, start, end);
		default:
			break;
		}
		;

		return width;
	}

	public static final int charWidth(int fontId, final char c1) {
		int width = 0;
		int[] entry;
		// As in fontHeight, -1 falls back to slot 0.
		if (fontId == -1) {
			fontId = 0;
		}
		switch ((entry = fontTable[fontId])[0]) {
		case 0:
		case 2:
			width = fonts[entry[1]].charWidth(c1);
		default:
			break;
		}
		;

		return width;
	}

	public static final String[] wrapLines(final int fontId,
			final String text, final int width, final int maxLines) {
		int count;
		final String[] lines = new String[count = wrapLayout(fontId, text,
				width, null, null, null, 0, 0, -1)];
		wrapLayout(fontId, text, width, lines, null, null, 0, 0, maxLines);
		return lines;
	}

	public static final int wrapIntoBytes(final int fontId, final String text,
			final int width, final byte[] out, final int outOffset,
			final int firstLine, final int lastLine) {
		// Each line in [firstLine, lastLine) is written as two shorts, start offset then length, 4
		// bytes per line from outOffset on. The total line count is returned.
		return wrapLayout(fontId, text, width, null, out, null, outOffset,
				firstLine, lastLine);
	}

	/**
	 * Greedy wrap that adds char widths until the next char would pass width or a newline is
	 * reached. Only one of lines, bytes or shorts is filled, for line indices in [firstLine,
	 * lastLine). Empty text yields 0 lines.
	 */
	private static int wrapLayout(final int fontId, final String text,
			final int width, final String[] lines, final byte[] bytes,
			final short[] shorts, final int offset, final int firstLine,
			final int lastLine) {
		int unusedCount = 0;
		int lineWidth = 0;
		int lineStart = 0;
		int pos = 0;
		final int length = text.length();
		int unusedTotal = 0;
		int lineIndex = 0;

		while (pos < length) {
			int lastSpace = -1;

			char ch;
			while (pos < length && (ch = text.charAt(pos)) != '\n') {
				final int charW = charWidth(fontId, ch);
				if (lineWidth + charW > width) {
					break;
				}
				lineWidth += charW;

				if (ch == ' ') {
					lastSpace = pos;
				}
				++pos;
			}

			boolean wrapped = false;
			// A stop on a newline or space ends the line there, and that char is skipped below. A
			// stop inside a word backs up to the last space seen. With no such space the line
			// breaks mid-word and is marked wrapped.
			if (pos < length) {
				switch (text.charAt(pos)) {
				case '\n':
				case ' ':
					break;
				default:
					// lastSpace is an absolute position, so a space at text index 0 never counts
					// as a break point.
					if (lastSpace > 0) {
						pos = lastSpace;
						break;
					}
					wrapped = true;
				}
			}

			if (lineIndex >= firstLine && lineIndex < lastLine) {
				if (lines != null) {
					lines[lineIndex] = ((pos > lineStart) ? text.substring(
							lineStart, pos) : "");
				} else if (bytes != null) {
					final int slot = offset + (lineIndex - firstLine) * 4;
					writeShort(bytes, slot, (short) lineStart);
					writeShort(bytes, slot + 2, (short) (pos - lineStart));
				} else if (shorts != null) {
					final int slot = offset + (lineIndex - firstLine) * 2;
					shorts[slot] = (short) lineStart;
					shorts[slot + 1] = (short) (pos - lineStart);
				}
			}

			++lineIndex;
			// Skips the break char. For a mid-word break, the char that did not fit starts the
			// next line and its width is counted already. For example, if "abc" fits but "abcd"
			// does not, line one is "abc", the next line starts at 'd', pos is 4 and lineWidth is
			// the width of 'd'.
			lineStart = ++pos;
			if (wrapped) {
				--lineStart;
			}
			lineWidth = wrapped ? charWidth(fontId, text.charAt(lineStart)) : 0;
		}

		return lineIndex;
	}

	public static final void initCommands() {
		if (commands == null) {
			// Slots 0 and 1 are blank-label defaults. Slots 2 to 11 hold labelled commands of type
			// 1, which is Command.SCREEN.
			commands = new Command[12];
		}

		commands[0] = new Command("", 1, 1000);
		commands[1] = new Command("", 1, 2000);

		// swapSoftKeys swaps the two priorities, the default slots and the key codes, so the sides
		// trade places.
		if (!GameMIDletMono2.swapSoftKeys) {
			softKey1Priority = 1000;
			softKey2Priority = 2000;
			defaultLeftSlot = 0;
			defaultRightSlot = 1;
			leftKey = -1;
			rightKey = -4;
		} else {
			softKey1Priority = 2000;
			softKey2Priority = 1000;
			defaultLeftSlot = 1;
			defaultRightSlot = 0;
			leftKey = -4;
			rightKey = -1;
		}

		if (!simpleMenu) {
			commands[2] = new Command(getLabel(483), 1, softKey1Priority);
			commands[3] = new Command(getLabel(9), 1, softKey1Priority);
			commands[4] = new Command(getLabel(481), 1, softKey1Priority);
			commands[5] = new Command(getLabel(482), 1, softKey1Priority);
			commands[6] = new Command(getLabel(14), 1, softKey1Priority);
			commands[11] = new Command(getLabel(490), 1, softKey1Priority);
			commands[7] = new Command(getLabel(13), 1, softKey2Priority);
			commands[8] = new Command(getLabel(484), 1, softKey2Priority);
			commands[9] = new Command(getLabel(10), 1, softKey2Priority);
			commands[10] = new Command(getLabel(11), 1, softKey2Priority);
		} else {
			// Only slot 2 is built in simple mode. The flag is then cleared, so the next call
			// builds the full set.
			commands[2] = new Command("OK", 1, softKey1Priority);
			simpleMenu = false;
		}
	}

	public static final Command getLeftCommand() {
		// Returns null for the blank default command or for no command, so paintFooter draws
		// nothing for that side.
		if (leftSlot != defaultLeftSlot && leftSlot != -1) {
			return commands[leftSlot];
		}

		return null;
	}

	public static final Command getRightCommand() {
		if (rightSlot != defaultRightSlot && rightSlot != -1) {
			return commands[rightSlot];
		}

		return null;
	}

	public static final void clearCommands() {
		// Commands are added to and removed from the Displayable only when it is not this canvas;
		// on the canvas they appear only through paintFooter.
		if (currentDisplayable != instance) {
			if (leftSlot != -1) {
				currentDisplayable.removeCommand(commands[leftSlot]);
			}

			if (rightSlot != -1) {
				currentDisplayable.removeCommand(commands[rightSlot]);
			}
		}

		// Resets to the default blank slots, not to -1.
		leftSlot = defaultLeftSlot;
		rightSlot = defaultRightSlot;
	}

	public static final void setCommands(int leftIndex, int rightIndex) {
		if (leftSlot != -1) {
			clearCommands();
		}

		// -1 for either argument selects that side's blank default.
		if (leftIndex == -1) {
			leftIndex = defaultLeftSlot;
		}

		if (rightIndex == -1) {
			rightIndex = defaultRightSlot;
		}

		if (currentDisplayable != instance) {
			currentDisplayable.addCommand(commands[leftIndex]);
			currentDisplayable.addCommand(commands[rightIndex]);
		}

		leftSlot = leftIndex;
		rightSlot = rightIndex;
	}

	public static final void resetScreenStep() {
		screenStep = 0;
	}

	public static final void advanceStep(final int amount) {
		if ((screenStep += amount) > 2000) {
			screenStep = 2000;
		}
	}

	public static final void paintFooter(final Graphics graphics) {
		// At 2000 the footer is fully hidden.
		if (screenStep >= 2000) {
			return;
		}

		final int textHeight;
		final int barSize = (textHeight = fontHeight(selectedLevel)) + 4;

		int progress;
		// Up to step 1000 the bar stays in place. From 1000 to 2000 it slides down by its own
		// height. For example, barSize 18 at step 1500 gives progress 500, slide 9 and barY =
		// screenHeight - 9.
		if ((progress = (screenStep - 1000)) < 0) {
			progress = 0;
		}

		final int slide = barSize * progress / 1000;
		final int barY = screenHeight - barSize + slide;

		String leftText = null;
		String rightText = null;

		final Command leftCommand = getLeftCommand();
		final Command rightCommand = getRightCommand();

		if (leftCommand != null && leftCommand.getLabel().length() > 0) {
			// With default slots unswapped the left command is drawn on the left; when they are
			// swapped, both labels trade sides.
			if (0 == defaultLeftSlot) {
				leftText = leftCommand.getLabel().toUpperCase();
			} else {
				rightText = leftCommand.getLabel().toUpperCase();
			}
		}

		if (rightCommand != null && rightCommand.getLabel().length() > 0) {
			if (0 == defaultLeftSlot) {
				rightText = rightCommand.getLabel().toUpperCase();
			} else {
				leftText = rightCommand.getLabel().toUpperCase();
			}
		}

		if (leftText != null) {
			final int labelWidth;
			labelWidth = measureText(selectedLevel, leftText) + 4;
			graphics.setColor(14286848);
			graphics.fillRect(0, barY, labelWidth, barSize);
			setColor(selectedLevel);
			// Anchor 20 is TOP|LEFT. The right label below uses 24, TOP|RIGHT, measured back from
			// screenWidth - 2.
			drawLabel(leftText, 2, barY + 2, 20);
		}

		if (rightText != null) {
			final int labelWidth;
			labelWidth = measureText(selectedLevel, rightText) + 4;
			graphics.setColor(14286848);
			graphics.fillRect(screenWidth - labelWidth, barY, labelWidth,
					barSize);
			setColor(selectedLevel);
			drawLabel(rightText, screenWidth - 2, barY + 2, 24);
		}
	}

	private static void setUnitRecord(final byte unit, final byte slot,
			final byte value, final short extra) {
		final byte[] array = unitRecords[unit];
		// Each slot takes 3 bytes. Slot 15 uses bytes 45 to 47.
		final int base = 3 * slot;
		array[base + 0] = value;
		writeShort(array, base + 1, extra);
	}

	public static final void shuffleUnitNames() {
		for (int i = 0; i < 2; ++i) {
			final byte[] array = unitNames[i];
			final int k2 = i * 2;
			// Read cursor starts at 0 and write cursor at 16, so all 16 shuffled values are queued
			// and the next value written goes just after them.
			unitRanges[k2 + 0] = 0;
			unitRanges[k2 + 1] = 16;

			byte b1;
			for (b1 = 0; b1 < 16; ++b1) {
				array[b1] = b1;
			}

			// Fisher-Yates shuffle of the 16 entries
			for (b1 = 15; b1 > 0; --b1) {
				final int r;
				r = nextRandom(b1 + 1);

				final byte b2 = array[r];
				array[r] = array[b1];
				array[b1] = b2;
			}
		}
	}

	public static final void loadUnitRecords(DataInputStream stream) {
		// Sets all 16 slots of both units to fixed byte/short pairs, replacing any earlier values.
		setUnitRecord((byte) 0, (byte) 0, (byte) 0, (short) 150);
		setUnitRecord((byte) 0, (byte) 1, (byte) 0, (short) 50);
		setUnitRecord((byte) 0, (byte) 2, (byte) 5, (short) 0);
		setUnitRecord((byte) 0, (byte) 3, (byte) 4, (short) 0);
		setUnitRecord((byte) 0, (byte) 4, (byte) 6, (short) 0);
		setUnitRecord((byte) 0, (byte) 5, (byte) 6, (short) 24);
		setUnitRecord((byte) 0, (byte) 6, (byte) 6, (short) 5);
		setUnitRecord((byte) 0, (byte) 7, (byte) 6, (short) 39);
		setUnitRecord((byte) 0, (byte) 8, (byte) 6, (short) 11);
		setUnitRecord((byte) 0, (byte) 9, (byte) 7, (short) 3);
		setUnitRecord((byte) 0, (byte) 10, (byte) 8, (short) 0);
		setUnitRecord((byte) 0, (byte) 11, (byte) 9, (short) 0);
		setUnitRecord((byte) 0, (byte) 12, (byte) 8, (short) 0);
		setUnitRecord((byte) 0, (byte) 13, (byte) 10, (short) 0);
		setUnitRecord((byte) 0, (byte) 14, (byte) 2, (short) 15);
		setUnitRecord((byte) 0, (byte) 15, (byte) 3, (short) 50);
		setUnitRecord((byte) 1, (byte) 0, (byte) 0, (short) 200);
		setUnitRecord((byte) 1, (byte) 1, (byte) 0, (short) 20);
		setUnitRecord((byte) 1, (byte) 2, (byte) 0, (short) 100);
		setUnitRecord((byte) 1, (byte) 3, (byte) 0, (short) 100);
		setUnitRecord((byte) 1, (byte) 4, (byte) 0, (short) 45);
		setUnitRecord((byte) 1, (byte) 5, (byte) 0, (short) 100);
		setUnitRecord((byte) 1, (byte) 6, (byte) 0, (short) 25);
		setUnitRecord((byte) 1, (byte) 7, (byte) 0, (short) 10);
		setUnitRecord((byte) 1, (byte) 8, (byte) 1, (short) 50);
		setUnitRecord((byte) 1, (byte) 9, (byte) 5, (short) 0);
		setUnitRecord((byte) 1, (byte) 10, (byte) 4, (short) 0);
		setUnitRecord((byte) 1, (byte) 11, (byte) 6, (short) 0);
		setUnitRecord((byte) 1, (byte) 12, (byte) 10, (short) 15);
		setUnitRecord((byte) 1, (byte) 13, (byte) 2, (short) 100);
		setUnitRecord((byte) 1, (byte) 14, (byte) 2, (short) 150);
		setUnitRecord((byte) 1, (byte) 15, (byte) 2, (short) 50);
	}

	public static final byte nextUnitValue(final byte unit) {
		final byte[] array = unitNames[unit];
		final int i1 = unit * 2;
		final byte b2 = unitRanges[i1 + 0];
		final byte b3 = array[b2];
		// Cursors wrap from 16 to 0, so the read and write cursors move around a ring of 17
		// positions.
		unitRanges[i1 + 0] = (byte) ((b2 + 1) % 17);

		// For unit 1 a stored 3 is returned as 2; the stored value itself is not changed.
		if (unit == 1 && b3 == 3) {
			return 2;
		}

		return b3;
	}

	public static final void setUnitValue(final byte unit, final byte value) {
		final byte[] array = unitNames[unit];
		final int i1 = unit * 2;
		final byte writePos = unitRanges[i1 + 1];
		array[writePos] = value;
		// Advances the write cursor with the same modulo-17 wrap as nextUnitValue.
		unitRanges[i1 + 1] = (byte) ((writePos + 1) % 17);
	}

	public static final byte getUnitByte(final byte unit, final byte slot) {
		return unitRecords[unit][slot * 3 + 0];
	}

	public static final short readUnitShort(final byte unit, final byte slot) {
		return readShort(unitRecords[unit], slot * 3 + 1);
	}

	public static final void setBoardCorners(final int x1, final int y1,
			final int x2, final int y2, final int x3, final int y3) {
		// Values are cast to short, so only the low 16 bits of each coordinate are kept.
		boardCorners[0] = (short) x1;
		boardCorners[1] = (short) y1;
		boardCorners[2] = (short) x2;
		boardCorners[3] = (short) y2;
		boardCorners[4] = (short) x3;
		boardCorners[5] = (short) y3;
	}

	// Board offsets are kept in fixed point with 10 fractional bits
	public static final void resetBoardOffset(final int x, final int y) {
		// x = 3 becomes 3072. The target is then set equal to the current offset, so
		// stepBoardOffset does nothing until moveBoardOffset is called.
		setBoardOffsetRaw(x << 10, y << 10);
		final int[] boardOffset = GameScreen.boardOffset;
		final int n = 4;
		final int[] boardOffset2 = GameScreen.boardOffset;
		final int n2 = 2;
		boardOffset[n] = boardOffset2[n2];
		final int[] boardOffset3 = GameScreen.boardOffset;
		final int n3 = 5;
		final int[] boardOffset4 = GameScreen.boardOffset;
		final int n4 = 3;
		boardOffset3[n3] = boardOffset4[n4];
		autoPlay = false;
	}

	public static final void moveBoardOffset(final int x, final int y) {
		final int oldX = boardOffset[2];
		final int oldY = boardOffset[3];
		final int newX;
		boardOffset[4] = (newX = x << 10);
		final int newY;
		boardOffset[5] = (newY = y << 10);
		// Animation starts only if the target differs from the current offset. boardDirty is only
		// ever set here, never cleared.
		boardDirty |= (autoPlay = (oldX != newX || oldY != newY));
	}

	public static final void stepBoardOffset(final int budget) {
		if (autoPlay) {
			final int curX = boardOffset[2];
			final int curY = boardOffset[3];
			final int targetX = boardOffset[4];
			final int targetY = boardOffset[5];
			final int maxStep;
			// The step allowed this call, in fixed-point units. A budget of 0 gives no movement.
			maxStep = budget * moveSpeed / 1000;

			int dx = targetX - curX;
			int stepX = dx;
			int absDx = dx;
			if (dx < 0) {
				absDx = -absDx;
			}

			int dy = targetY - curY;
			int stepY = dy;
			int absDy = dy;
			if (dy < 0) {
				absDy = -absDy;
			}

			final int dist;
			// Distance counts y twice. When it exceeds maxStep, both parts are scaled down
			// proportionally, with long math to avoid overflow. For example, dx 4096, dy 1024 and
			// maxStep 1024 give dist 6144, stepX 682 and stepY 341>>1 = 170. Otherwise the offset
			// jumps straight to the target.
			if ((dist = absDx + (absDy << 1)) > maxStep) {
				stepX = (int) ((long) stepX * maxStep / dist);
				stepY = (int) ((long) (stepY << 1) * maxStep / dist) >> 1;
			}

			final int nextX = curX + stepX;
			final int nextY = curY + stepY;
			setBoardOffsetRaw(nextX, nextY);
			autoPlay = (nextX != targetX || nextY != targetY);
		}
	}

	private static void setBoardOffsetRaw(final int x, final int y) {
		final int oldX = boardOffset[2];
		final int oldY = boardOffset[3];

		if (oldX != x) {
			boardOffset[2] = x;
			// The tile index is the integer part, found by an arithmetic shift (floor for negative
			// values). The tile and boardDirty change only when a tile boundary is crossed; for
			// example, 1023 to 1024 moves from tile 0 to tile 1.
			final int oldTile = oldX >> 10;
			final int newTile = x >> 10;

			if (oldTile != newTile) {
				boardDirty = true;
				boardOffset[0] = newTile;
			}
		}

		if (oldY != y) {
			boardOffset[3] = y;
			final int oldTile = oldY >> 10;
			final int newTile = y >> 10;

			if (oldTile != newTile) {
				boardDirty = true;
				boardOffset[1] = newTile;
			}
		}
	}

	public static final void computeOffsets(int phase, final int lift) {
		boolean flipX = false;
		boolean flipY = false;

		// Phase 0 to 40 folds into 0 to 10 by mirroring: above 20 flips x and uses 40 - phase, and
		// above 10 flips y and uses 20 - phase. For example, phase 30 becomes 10 with x flipped,
		// giving (176, 0).
		if (phase > 20) {
			flipX = true;
			phase = 40 - phase;
		}

		if (phase > 10) {
			flipY = true;
			phase = 20 - phase;
		}

		offsetY = 0;
		offsetX = 0;
		switch (phase) {
		// The default case falls through into case 0, so phases 1 to 9 give x = -(16p+8) and y =
		// 88 - (8p+4). For example, p = 3 gives (-56, 60).
		default:
			offsetX -= phase * 16 + 8;
			offsetY -= phase * 8 + 4;
		case 0:
			offsetX += 0;
			offsetY += 88;
			break;
		case 10:
			offsetX = -176;
			offsetY = 0;
			break;
		}

		// A lift of -1 or below adds no extra shift. For example, phase 0 with lift 2 adds
		// 16*2*3/8 - 5 = 7 to y, giving 95.
		if (lift > -1) {
			final int unusedA = 0;
			final int unusedB = 0;
			switch (phase) {
			case 0:
				offsetY += 16 * lift * 3 / 8 - 5;
				break;
			case 10:
				offsetX += -(32 * lift * 3 / 8) + 10;
				break;
			default:
				offsetX += -(32 * lift * 3 / 16) + 5;
				offsetY += 16 * lift * 3 / 16 - 2;
				break;
			}
		}

		if (flipX) {
			offsetX = -offsetX;
		}

		if (flipY) {
			offsetY = -offsetY;
		}
	}

	public static final void loadBoard() {
		updateBoardImages(true);
	}

	public static final void unloadBoard() {
		updateBoardImages(false);
	}

	public static final void updateBoardImages(final boolean loadImages) {
		if (loadImages) {
			// The loading flag is set here but not cleared in this method.
			GameMIDletMono2.loading = true;
		}

		byte cell = 0;
		while (cell < 40) {
			final int kind = getFlag(cell, 0);
			byte colorIndex = 0;
			// Cells at multiples of 10 use color index 0; the others use their row's mapTable
			// entry.
			if (cell % 10 != 0) {
				colorIndex = mapTable[cell / 10];
			}

			getFlag(cell, 2);
			if (loadImages) {
				try {
					if (kind == 28) {
						String s1 = "/go";
						// For langIndex > 0 the name becomes "/go_" plus the resource name without
						// its last four chars, then ".png". Any load failure is swallowed and the
						// previous backgroundImage is kept.
						if (langIndex > 0) {
							final String s2 = resourceNames[langIndex];
							s1 = new StringBuffer()
									.append(s1)
									.append("_")
									.append(s2.substring(0,
											s2.length() - 4)).toString();
						}

						backgroundImage = Image.createImage(new StringBuffer()
								.append(s1).append(".png").toString());
					}
				} catch (Exception ex) {
				}
			} else {
				// When unloading, the background reference is cleared on every cell.
				backgroundImage = null;
			}

			final int imageId;
			int imageLayer;
			if ((imageId = getFlag(cell, 3)) > -1) {
				// A negative layer is treated as layer 0. Cells with a negative image id load or
				// release nothing.
				if ((imageLayer = getFlag(cell, 5)) < 0) {
					imageLayer = 0;
				}

				if (loadImages) {
					getCachedImage(imageId, imageLayer, colorIndex);
				} else {
					releaseImageLayer(imageId, imageLayer, colorIndex);
				}
			}

			if (loadImages) {
				// One progress step per cell, so a full load adds 40.
				Notifier.loadProgress++;
			}

			++cell;
		}
	}

}
