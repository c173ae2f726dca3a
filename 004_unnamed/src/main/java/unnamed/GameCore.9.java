package unnamed;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas implements CommandListener {
    public static boolean active = false;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean needsRedraw;
    private static byte[][] tables;
    private static DataInputStream inputStream;
    private static Object lockObject;
    public static int stateValue;
    public static byte activeSlot;
    public static byte phaseId;
    public static int frameCounter;
    public static int tickCounter;
    public static boolean stateFlag;
    public static short[] shortValues;
    public static byte[] byteValues;
    public static boolean optionFlag;
    public static int currentIndex;
    public static byte tierValue;
    public static byte bandValue;
    public static int stepCounter;
    public static Object[] objectSlots;
    public static final byte[] layoutBytes;
    public static final byte[] styleBytes;
    public static final short[] spriteCoords;
    public static byte[][] bitmapData;
    public static Thread worker;
    public static byte[] boardCells;
    public static byte selection;
    public static int cursorX3;
    public static int cursorY;
    public static int blendBonus;
    public static byte levelIndex;
    public static byte modeFlag;
    public static byte selectedRow;
    public static byte selectedCol;
    public static Object[] mainMenuItems;
    public static String[] labelStrings;
    public static Object[] helpItems;
    public static int leftStat;
    public static int maxValue;
    public static int animStep;
    public static byte decimalPos;
    public static byte colorStyle;
    public static int valueWidth;
    public static int overlayHeight;
    public static int cursorX;
    public static String valueText;
    public static Object[] dialogItems;
    public static Object[] panelItems;
    public static byte[] paletteRgb;
    public static final byte[] initialOrder;
    private static final byte[] moveBuffer;
    public static byte[][] cellTable2;
    public static final int[] keyMasks;
    public static long lastTimestamp;
    public static int[][] intGrid;
    public static String[][] textGrid;
    public static byte slotCount;
    public static String[] messageArgs;
    public static int fontId;
    public static int fontActive;
    public static int fontHighlight;
    public static int lineHeight;
    public static int bottomMargin;
    public static short[] cursorBounds;
    public static int[] cameraPos;
    public static GameCore instance;
    public static Display display;

    private static void resetUnitState(byte unit) {
        byte[] row = bitmapData[unit];
        clearField(row, 9, 0);
        row[27] = -125;
        clearField(row, 13, 0);
        row[5] = 0;
        row[8] = 0;
        setUnitField(unit, 2, 3);
        refreshUnit(unit);
        notifyEvent((byte) 1);
        // Only units whose field 0 is 1 get a new target, and only then is the selection cleared.
        if (row[0] == 1) {
            setUnitField(unit, 19, findTarget(unit, unit, false));
            selection = -1;
        }
    }

    private static void clearLevelFlags(byte cell) {
        byte[] row = bitmapData[cell];
        row[27] = 4;
        row[5] = 0;
    }
    
    private static void drawLevelCell(byte cell, Graphics graphics) {
       	short x = cursorBounds[4];
		short y = cursorBounds[5];
		int dx = x - cameraPos[0];
		int dy = y - cameraPos[1];
		computeBlend(cell, true);
		// Sprites 56..63 are indexed by unit field 26, the row chosen in the level menu.
		int spriteId = 56 + getUnitField(cell, 26);
        Image image = loadCachedImage(spriteId, 0, 0);
		graphics.setColor(0);
		// A black 12x6 shadow under the sprite.
		graphics.fillRect(cursorX3 + dx - 6, cursorY + dy - 3, 12, 6);
		drawImageRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, cursorX3 + dx,
				cursorY + dy + (image.getWidth() >> 2) - (blendBonus * 7 / 10), 33);

		if (getUnitField(cell, 1) == 1) {
			Image image1 = getSprite(15, 0);
			graphics.drawImage(image1, cursorX3 + dx, cursorY + dy + (image1.getHeight() >> 2), 33);
		}
    }
    
    public static void showLevelMenu() {
        // The difficulty labels are built once and reused.
        if (labelStrings == null) {
			labelStrings = new String[] { getString(61), getString(62), getString(63), getString(64) };
		}

		levelIndex = 0;
		modeFlag = 0;
		selectedCol = 0;
		selectedRow = 0;

		short[] coords = spriteCoords;
		coords[0] = (short) (1 + 2);
		coords[1] = (short) (1 + 2);
		coords[2] = (short) (screenWidth - (1 + 2));
		coords[3] = (short) (screenHeight - (1 + 2));
		messageArgs[0] = Integer.toString(levelIndex + 1);

		String text = formatText(25, messageArgs);
		storeNamedRecord(mainMenuItems, text, fontActive, 0xA, -1, -1, coords, 0);
		// messageArgs is shared, so its slot is cleared after formatting.
		messageArgs[0] = null;

		advanceCursor(mainMenuItems);
    }
    
    private static void advanceRow(int step) {
		boolean reject;

		do {
			reject = false;
			// Adding 8 keeps the operand non-negative for step -1, so the row stays in 0..7. For
			// example, row 0 with step -1 gives 7, and row 7 with step +1 gives 0.
			selectedRow = (byte) ((selectedRow + 8 + step) % 8);

			byte index = 0;
			// A row is rejected if any already configured unit (index < levelIndex) uses it, and
			// row 4 is always rejected. slotCount is at most 4 in this class, so at most 4 of 8
			// rows are rejected and the loop terminates.
			while (index < levelIndex) {
				byte current = index;
				if (selectedRow == getUnitField(current, 26)) {
					reject = true;
				}
				index = (byte) (current + 1);
			}

			if (selectedRow == 4) {
				reject = true;
			}
		} while (reject);
	}
    
    /**
     * Returns 2 to stay in this screen, 0 when backing out of the first slot, and 1 once every
     * slot up to slotCount is configured. Horizontal input takes precedence over vertical, then
     * back, then confirm.
     */
    public static int handleKeys(int keys) {
		int result = 2;

		short[] coords;

		// Bit 0x400000 is treated as an extra confirm key.
		if ((keys & 0x400000) != 0) {
			keys |= keyMasks[4];
		}

		int horizontal = 0;
		if ((keys & keyMasks[2]) != 0) {
			horizontal = -1;
		} else if ((keys & keyMasks[3]) != 0) {
			horizontal = 1;
		}

		int vertical = 0;
		if ((keys & keyMasks[0]) != 0) {
			vertical = -1;
		} else if ((keys & keyMasks[1]) != 0) {
			vertical = 1;
		}

		if (horizontal != 0) {
			if (modeFlag == 1) {
				selectedCol = (byte) ((selectedCol + labelStrings.length + horizontal) % labelStrings.length);
			} else {
				advanceRow(horizontal);
			}
		} else if (vertical != 0) {
			// Toggles focus between the row chooser (0) and the difficulty column (1).
			modeFlag = (byte) (1 - modeFlag);
		} else if ((keys & 0x800000) != 0) {
			--levelIndex;
			if (levelIndex < 0) {
				result = 0;
			} else {
				coords = spriteCoords;
				coords[0] = (short) (1 + 2);
				coords[1] = (short) (1 + 2);
				coords[2] = (short) (screenWidth - (1 + 2));
				coords[3] = (short) (screenHeight - (1 + 2));
				messageArgs[0] = Integer.toString(levelIndex + 1);

				String text = formatText(25, messageArgs);
				storeNamedRecord(mainMenuItems, text, fontActive, 0xA, -1, -1, coords, 0);
				messageArgs[0] = null;

				advanceCursor(mainMenuItems);
				selectedRow = (byte) getUnitField(levelIndex, 26);
				selectedCol = 0;

				if (getUnitField(levelIndex, 0) == 1) {
					// Inverse of the power mapping when stepping back: 25 gives 1, 50 gives 2, and
					// 100 gives 4, which is capped to 3.
					selectedCol = (byte) (getUnitField(levelIndex, 21) / 25);
					if (selectedCol > 3) {
						selectedCol = 3;
					}
				}

				startTimer(200);
			}
		} else if ((keys & keyMasks[4]) != 0) {
			byte mode = 0;
			byte power = 1;

			if (selectedCol > 0) {
				mode = 1;
				// Shift binds looser than minus, so this is 25 << (selectedCol - 1): column 1
				// gives 25, 2 gives 50 and 3 gives 100. Column 0 stores mode 0 with power 1.
				power = (byte) (25 << selectedCol - 1);
			}

			initUnit(levelIndex, mode, power);
			setUnitField(levelIndex, 26, selectedRow);
			++levelIndex;

			if (levelIndex >= slotCount) {
				result = 1;
			} else {
				advanceRow(1);

				// The second slot starts on difficulty column 1 instead of 0.
				if (levelIndex == 1) {
					selectedCol = 1;
				}

				coords = spriteCoords;
				coords[0] = (short) (1 + 2);
				coords[1] = (short) (1 + 2);
				coords[2] = (short) (screenWidth - (1 + 2));
				coords[3] = (short) (screenHeight - (1 + 2));
				messageArgs[0] = Integer.toString(levelIndex + 1);
				String text = formatText(25, messageArgs);
				storeNamedRecord(mainMenuItems, text, fontActive, 0xA, -1, -1, coords, 0);
				messageArgs[0] = null;

				advanceCursor(mainMenuItems);
				startTimer(200);
			}
		}

		needsRedraw = true;
		return result;
	}
    
    public static void paintMenu(Graphics graphics) {
		GameFlow.drawSplash(graphics);
		drawFrame((byte[]) mainMenuItems[0], 18, graphics, 0xDA0000, 0, 0);
		paintList(mainMenuItems, graphics, 0, 0);

		int maxHeight = 0;
		// Uses the tallest of sprites 56..63 so the layout does not jump when selectedRow changes.
		for (int i = 0; i < 8; ++i) {
			Image image = getSprite(56 + i, 0);
			int height = image.getHeight();

			if (maxHeight < height) {
				maxHeight = height;
			}
		}

		int blockHeight = maxHeight + (lineHeight << 2);
		int frameTop = readShort((byte[]) mainMenuItems[0], 18, 3) + 3;
		// Centres the sprite-and-text block between the list frame and the bottom label area.
		int top = frameTop + ((screenHeight - (getFontHeight(bottomMargin) + 4) - frameTop - blockHeight >> 1)
				+ blockHeight - (lineHeight << 2));

		graphics.drawImage(getSprite(56 + selectedRow, 0), screenWidth >> 1, top, 33);
		int difficultySelectMargin = lineHeight / 3;

		drawLabel(fontId);
		drawString(getString(60), screenWidth >> 1, top + (lineHeight << 1), 17);

		// highlight arrows around the focused line
		if (modeFlag == 1) {
			graphics.setColor(0xFFE600);
			// Adding "00" pads the marker gap by two digit widths on each side of the label.
			int textW = getStringWidth(fontId, labelStrings[selectedCol]) + getStringWidth(fontId, "00");

			drawSkewedColumns(graphics, top + lineHeight * 3 + (lineHeight >> 1) - 1,
					top + lineHeight * 3 + (lineHeight >> 1), (screenWidth - textW >> 1) - difficultySelectMargin,
					top + lineHeight * 3 + (lineHeight >> 1) - difficultySelectMargin,
					top + lineHeight * 3 + (lineHeight >> 1) + difficultySelectMargin - 1,
					(screenWidth - textW >> 1) - 1);
			drawSkewedColumns(graphics, top + lineHeight * 3 + (lineHeight >> 1) - difficultySelectMargin,
					top + lineHeight * 3 + (lineHeight >> 1) + difficultySelectMargin - 1,
					screenWidth + textW >> 1, top + lineHeight * 3 + (lineHeight >> 1) - 1,
					top + lineHeight * 3 + (lineHeight >> 1),
					(screenWidth + textW >> 1) + difficultySelectMargin - 1);

			drawLabel(fontActive);
		}

		drawString(labelStrings[selectedCol], screenWidth >> 1, top + lineHeight * 3, 17);

		// Rows 0..7 take their names from string ids 308..315.
		String levelName = getString(308 + selectedRow);

		int font;

		if (modeFlag != 0) {
			font = fontId;
		} else {
			graphics.setColor(0xFFE600);
			int textW = getStringWidth(fontId, levelName) + getStringWidth(fontId, "00");

			drawSkewedColumns(graphics, top + (lineHeight >> 1) + (lineHeight >> 1) - 1,
					top + (lineHeight >> 1) + (lineHeight >> 1), (screenWidth - textW >> 1) - difficultySelectMargin,
					top + (lineHeight >> 1) + (lineHeight >> 1) - difficultySelectMargin,
					top + (lineHeight >> 1) + (lineHeight >> 1) + difficultySelectMargin - 1,
					(screenWidth - textW >> 1) - 1);
			drawSkewedColumns(graphics, top + (lineHeight >> 1) + (lineHeight >> 1) - difficultySelectMargin,
					top + (lineHeight >> 1) + (lineHeight >> 1) + difficultySelectMargin - 1,
					screenWidth + textW >> 1, top + (lineHeight >> 1) + (lineHeight >> 1) - 1,
					top + (lineHeight >> 1) + (lineHeight >> 1),
					(screenWidth + textW >> 1) + difficultySelectMargin - 1);

			font = fontActive;
		}

		drawLabel(font);
		drawString(levelName, screenWidth >> 1, top + (lineHeight >> 1), 17);
	}
    
    public static void showHelp() {
        slotCount = 4;
		short[] coords = spriteCoords;
		coords[0] = (short) (1 + 2);
		coords[1] = (short) (1 + 2);
		coords[2] = (short) (screenWidth - (1 + 2));
		coords[3] = (short) (screenHeight - (1 + 2));
		String text = getString(108);
		storeNamedRecord(helpItems, text, fontActive, 0xA, -1, -1, coords, 0);
		advanceCursor(helpItems);
    }
    
    public static int handleLevelKeys(int keys) {
		int result = 2;

		if ((keys & 0x400000) != 0) {
			keys |= keyMasks[4];
		}

		int horizontal = 0;
		if ((keys & keyMasks[2]) != 0) {
			horizontal = -1;
		} else if ((keys & keyMasks[3]) != 0) {
			horizontal = 1;
		}

		if (horizontal != 0) {
			// Cycles slotCount through 2, 3, 4. For example, 4 with +1 gives 2 + 6 % 3 = 2, and 2
			// with -1 gives 2 + 2 = 4.
			slotCount = (byte) (2 + (slotCount - 2 + 3 + horizontal) % 3);
		} else if ((keys & 0x800000) != 0) {
			result = 0;
		} else if ((keys & keyMasks[4]) != 0) {
			result = 1;
		}

		needsRedraw = true;
		return result;
	}
    
    public static void paintHelp(Graphics graphics) {
		GameFlow.drawSplash(graphics);
		drawFrame((byte[]) helpItems[0], 18, graphics, 0xDA0000, 0, 0);
		paintList(helpItems, graphics, 0, 0);
		drawLabel(fontActive);

		int textW = getStringWidth(fontActive, "00");

		drawString(new StringBuffer().append("").append(slotCount).toString(), screenWidth >> 1,
				(screenHeight >> 1) + lineHeight, 17);
		graphics.setColor(0xFFE600);

		int difficultySelectMargin = lineHeight / 3;

		drawSkewedColumns(graphics, (screenHeight >> 1) + lineHeight + (lineHeight >> 1) - 1,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1),
				(screenWidth - textW >> 1) - difficultySelectMargin,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1) - difficultySelectMargin,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1) + difficultySelectMargin - 1,
				(screenWidth - textW >> 1) - 1);
		drawSkewedColumns(graphics, (screenHeight >> 1) + lineHeight + (lineHeight >> 1) - difficultySelectMargin,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1) + difficultySelectMargin - 1,
				screenWidth + textW >> 1, (screenHeight >> 1) + lineHeight + (lineHeight >> 1) - 1,
				(screenHeight >> 1) + lineHeight + (lineHeight >> 1),
				(screenWidth + textW >> 1) + difficultySelectMargin - 1);
	}
    
    private static void moveCursor(int x, int y) {
		leftStat = x;
		maxValue = y;

		// the digit count covers the larger magnitude of both bounds
		if (y < -x) {
			y = -x;
		}

		decimalPos = 0;
		// One position more than the digit count of the larger bound. decimalPos wraps within this
		// count.
		colorStyle = (byte) (countDigits(y) + 1);
		// animStep is preset to 1 so that selectCell(0) sees a change and always rebuilds
		// valueText for the new bounds.
		animStep = 1;
		selectCell(0);
		// Room for two arrow heads of (lineHeight >> 2 << 1) pixels each, plus text and gaps. For
		// example, lineHeight 14 gives 14 + 12 + 4 = 30.
		overlayHeight = lineHeight + (lineHeight >> 2 << 1 << 1) + 4;
		cursorX = 0;
	}
    
    private static void selectCell(int value) {
		// Clamps to [leftStat, maxValue]. The text shows the absolute value, while animStep keeps
		// the sign.
		if (animStep != value) {
			if (value > maxValue) {
				value = maxValue;
			}

			if (value < leftStat) {
				value = leftStat;
			}

			animStep = value;
			if (value < 0) {
				value = -value;
			}

			valueText = formatFixed(value, true, colorStyle);
			valueWidth = getStringWidth(fontActive, valueText);
		}
	}
    
    /**
     * Returns -1 when no direction key is held, otherwise 0. Left moves the edited digit up one
     * decade and up adds 10^decimalPos. For example, decimalPos 2 with down subtracts 100. cursorX
     * accumulates elapsed time for the blink.
     */
    private static byte stepValue(int elapsed, int keys) {
		cursorX += elapsed;
		byte result = 0;
		int dx = 0;
		int dy = 0;

		if ((keys & keyMasks[0]) != 0) {
			dy = 1;
		} else if ((keys & keyMasks[1]) != 0) {
			dy = -1;
		}

		if ((keys & keyMasks[2]) != 0) {
			dx = 1;
		} else if ((keys & keyMasks[3]) != 0) {
			dx = -1;
		}

		if (dx != 0) {
			decimalPos = (byte) ((decimalPos + colorStyle + dx) % colorStyle);
		} else if (dy != 0) {
			int p = 1;

			for (int i2 = decimalPos; i2 > 0; --i2) {
				p *= 10;
			}

			if (dy < 0) {
				p = -p;
			}

			selectCell(animStep + p);
		} else {
			result = -1;
		}

		return result;
	}
    
    private static void drawValueSelector(Graphics graphics, int ax, int ay) {
		// Character index of the edited digit, counted after the prefix from string 299.
		int textW = colorStyle - decimalPos - 1;
		textW += getString(299).length();

		int textW1 = getSubstringWidth(fontActive, valueText, 0, textW);
		// Averaging the widths up to and including that character gives the digit's horizontal
		// centre.
		textW1 += getSubstringWidth(fontActive, valueText, 0, textW + 1);
		textW1 >>= 1;

		int h = lineHeight >> 2 << 1;
		// Evaluates to 0 or 2, so the arrows shift by 2 pixels each time bit 128 of cursorX flips.
		int blink = (cursorX & 128) >> 6;

		graphics.setColor(0xFFFFFF);
		drawSkewedRows(graphics, ax + textW1 - 1, ax + textW1, ay + blink, ax + textW1 - (h >> 1),
				ax + textW1 + (h >> 1) - 1, ay + blink + h - 1);
		drawSkewedRows(graphics, ax + textW1 - (h >> 1), ax + textW1 + (h >> 1) - 1, ay + h + lineHeight + 2 + 2 - blink,
				ax + textW1 - 1, ax + textW1, ay + h + lineHeight + h - 1 + 2 + 2 - blink);

		drawLabel(fontActive);
		drawString(valueText, ax, ay + h + 2, 20);
	}
    
    /**
     * These four shorts are unpacked into spriteCoords as the bounds of every dialog.
     */
    public static void setPaletteRgb(int r, int g, int b, int a) {
		writeShortAt(paletteRgb, 0, 0, (short) r);
		writeShortAt(paletteRgb, 0, 1, (short) g);
		writeShortAt(paletteRgb, 0, 2, (short) b);
		writeShortAt(paletteRgb, 0, 3, (short) a);
	}
    
    private static void showDialogItem(String text) {
		unpackShorts(spriteCoords, 0, paletteRgb, 0);
		storeNamedRecord(dialogItems, text, fontActive, 0xA, -1, -1, spriteCoords, 0);
		advanceCursor(dialogItems);
	}
    
    public static void showTitledPanel(String title, String text, int x, int y, int flags) {
		showDialogItem(title);

		byte[] frame = (byte[]) dialogItems[0];

		unpackShorts(spriteCoords, 0, paletteRgb, 0);

		short spacing;
		// When the title frame has height (short 3 differs from short 1), the panel starts 3
		// pixels below it. paintDialog uses the same test.
		if ((spacing = readShort(frame, 18, 3)) != readShort(frame, 18, 1)) {
			writeShortArray(spriteCoords, 0, 1, 3 + spacing);
		}

		storeNamedRecord(panelItems, text, fontId, flags, x, y, spriteCoords, 0);
	}
    
    public static void showPrompt(String name, boolean flags, int i) {
        showPromptOffset(name, flags, i, 0);
    }
    
    public static void showPromptOffset(String name, boolean flags, int i, int offset) {
		showDialogItem(name);

		byte[] frame = (byte[]) dialogItems[0];

		unpackShorts(spriteCoords, 0, paletteRgb, 0);

		short spacing;
		if ((spacing = readShort(frame, 18, 3)) != readShort(frame, 18, 1)) {
			writeShortArray(spriteCoords, 0, 1, 3 + spacing);
		}

		setupRecordWithFlag(panelItems, flags, fontId, fontActive, fontHighlight, 0xA, i, spriteCoords, 0,
				offset);
	}
    
    public static void showLabelAt(String labelToContinue, int i1, int i2) {
		appendRecord(panelItems, labelToContinue, i1, i2);
	}
    
    public static void showLabelWithId(int id, String labelToContinue, int x, int y) {
		writeRecordString(panelItems, id, labelToContinue, x, y);
	}
    
    public static int queryPanel(int i1, int keys, int i2) {
		// i1 and i2 are ignored.
		return handleKeyAction(panelItems, keys);
	}
    
    public static void paintDialog(Graphics graphics) {
        byte[] frame = (byte[]) dialogItems[0];

		if (readShort(frame, 18, 3) != readShort(frame, 18, 1)) {
			drawFrame(frame, 18, graphics, 0xDA0000, 0, 0);
			paintList(dialogItems, graphics, 0, 0);
		}

		paintList(panelItems, graphics, 0, 0);
	}
    
    public static byte getCellKind(byte c) {
        switch (c) {
            case 0:
            case 10:
            case 20:
            case 30: {
				return 6;
			}

            case 5:
            case 15:
            case 25:
            case 35: {
				return 2;
			}

            case 12:
            case 28: {
				return 4;
			}

            case 2:
            case 17:
            case 33: {
				return 1;
			}

            case 4:
            case 38: {
				return 3;
			}

            case 7:
            case 22:
            case 36: {
				return 0;
			}

            default: {
                // Valid cells are 0..39. Out-of-range values give -1, and any other value in range
                // gives kind 5.
                if (c < 0 || c > 39) {
                    return -1;
                }

				return 5;
			}
        }
    }
    
    private static boolean isPlayable(byte c) {
        return countMatches(c, (byte) 0) == 1;
    }
    
    private static boolean isCapturable(byte c) {
        return countMatches(c, (byte) 3) == 1;
    }
    
    // mode 0: all cells of the group share column 2 of cellTable2; mode 1: fill initialOrder and
    // return the group size; mode 2: group id; mode 3: whether any cell of the group has a positive value
    private static int countMatches(byte c, byte i) {
		int s1 = -1;
		int s2 = -1;
		int s3 = -1;
		int s4 = -1;
		int groupId = -1;
		int size = 0;

		switch (c) {
			case 1:
			case 3: {
				s1 = 3;
				s2 = 1;
				groupId = 0;
				size = 2;
				break;
			}

			case 5:
			case 15:
			case 25:
			case 35: {
				s1 = 35;
				s2 = 25;
				s3 = 15;
				s4 = 5;
				groupId = 8;
				size = 4;
				break;
			}

			case 6:
			case 8:
			case 9: {
				s1 = 9;
				s2 = 8;
				s3 = 6;
				groupId = 1;
				size = 3;
				break;
			}

			case 11:
			case 13:
			case 14: {
				s1 = 14;
				s2 = 13;
				s3 = 11;
				groupId = 2;
				size = 3;
				break;
			}

			case 12:
			case 28: {
				s1 = 28;
				s2 = 12;
				groupId = 9;
				size = 2;
				break;
			}

			case 16:
			case 18:
			case 19: {
				s1 = 19;
				s2 = 18;
				s3 = 16;
				groupId = 3;
				size = 3;
				break;
			}

			case 21:
			case 23:
			case 24: {
				s1 = 24;
				s2 = 23;
				s3 = 21;
				groupId = 4;
				size = 3;
				break;
			}

			case 26:
			case 27:
			case 29: {
				s1 = 29;
				s2 = 27;
				s3 = 26;
				groupId = 5;
				size = 3;
				break;
			}

			case 31:
			case 32:
			case 34: {
				s1 = 34;
				s2 = 32;
				s3 = 31;
				groupId = 6;
				size = 3;
				break;
			}

			case 37:
			case 39: {
				s1 = 39;
				s2 = 37;
				groupId = 7;
				size = 2;
				break;
			}

			default: {
				break;
			}
		}

		int result = 0;

		switch (i) {
			case 0: {
				byte owner = cellTable2[s1][2];
				boolean match = owner > -1;

				if (match) {
					match &= owner == cellTable2[s2][2];
				}

				// Two-member groups leave s3 at -1 and skip this comparison.
				if (s3 > -1) {
					match &= owner == cellTable2[s3][2];
				}

				if (match) {
					result = 1;
				}
				break;
			}

			// Unused slots of initialOrder receive -1, so callers must read only the first `size`
			// entries.
			case 1: {
				initialOrder[0] = (byte) s1;
				initialOrder[1] = (byte) s2;
				initialOrder[2] = (byte) s3;
				initialOrder[3] = (byte) s4;
				result = size;
				break;
			}

			case 2: {
				result = groupId;
				break;
			}

			// Only groups whose lead cell has kind 5 are checked. The corner group (kind 2) and
			// the 12/28 pair (kind 4) always give 0 here.
			case 3: {
				result = 0;
				if (getCellKind((byte) s1) == 5) {
					moveBuffer[0] = (byte) s1;
					moveBuffer[1] = (byte) s2;
					moveBuffer[2] = (byte) s3;
					moveBuffer[3] = (byte) s4;

					for (int idx = 0; idx < size; ++idx) {
						int capacity = getUnitValue(moveBuffer[idx], 5);
						// While the worker thread exists, boardCells takes precedence over the
						// unit value as the capacity source.
						if (worker != null) {
							capacity = boardCells[moveBuffer[idx]];
						}

						if (capacity > 0) {
							result = 1;
						}
					}
				}
				break;
			}

			default: {
				break;
			}
		}

		return result;
	}
    
    private static int countCornerMatches(byte c) {
        // Counts how many of corner cells 5, 15, 25 and 35 are owned by c.
        int step = 0;

		if (cellTable2[5][2] == c) {
			++step;
		}

		if (cellTable2[15][2] == c) {
			++step;
		}

		if (cellTable2[25][2] == c) {
			++step;
		}

		if (cellTable2[35][2] == c) {
			++step;
		}

		return step;
	}
    
    private static int countEdgeMatches(byte c) {
		int step = 0;

		if (cellTable2[12][2] == c) {
			++step;
		}

		if (cellTable2[28][2] == c) {
			++step;
		}

		return step;
	}
    
    private static byte roundToTier(byte region) {
        // Returns the corner cell strictly after region, wrapping to 5. For example, 14 gives 15,
        // 15 gives 25, and 35 or anything below 5 gives 5.
        if (region >= 5 && region < 35) {
            if (region < 15) {
                return 15;
            } else {
                if (region < 25) return 25;
                else return 35;
            }
        } else {
            return 5;
        }
    }
    
    private static byte getRowBand(byte region) {
        // Returns the opposite edge cell: 12..27 give 28, and everything else gives 12.
        return (region >= 12 && region < 28) ? (byte) 28 : (byte) 12;
    }
}
