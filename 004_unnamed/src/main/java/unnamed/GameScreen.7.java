/*
 * Runs the setup menus of a board game on a Canvas: a slot menu where each of unitCount slots
 * picks one of eight options and an amount, a count menu, a digit-by-digit value slider, and
 * popups with a title and a body. All state sits in static fields shared across calls. The
 * show/set methods initialise those fields, the handle methods change them from a key mask and
 * return a code, and the draw methods render from them. The second half answers questions about
 * board cells 0..39: getCategory classifies a cell, getStatus reports on fixed groups of cells,
 * and the count and base helpers cover the two groups {5,15,25,35} and {12,28}.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Selector drawing, slot and count menus, value slider, popups and the cell group helpers.
public final class GameScreen extends Canvas implements CommandListener {
    public static boolean enabled = false;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean paused2;
    private static int[][] intGrid;
    private static byte[][] byteGrid;
    private static GameMIDletMono2 midlet;
    public static boolean pending;
    public static int gameState;
    public static byte currentMode;
    public static byte nextMode;
    public static int subState;
    public static int timer;
    public static int frame;
    public static byte[] dataBytes;
    public static boolean dirty;
    public static byte selectedRow;
    public static byte selectedColumn;
    public static Object[] resources;
    public static short[] shortTable;
    public static int[] intTable;
    public static int scrollX;
    public static int scrollY;
    public static short[] rectBuffer;
    public static Thread gameThread;
    public static byte[] cellCharges;
    public static int animX;
    public static int animY;
    public static int animAngle;
    public static byte slotCount;
    public static byte editMode;
    public static byte cursorOption;
    public static byte valueIndex;
    public static Object[] slotsPanel;
    public static String[] menuLabels;
    public static Object[] confirmPanel;
    public static int minValue;
    public static int maxValue;
    public static int currentValue;
    public static byte difficulty;
    public static byte digitCount;
    public static int frameCounter;
    public static int barHeight;
    public static int animTick;
    public static String valueText;
    public static Object[] messagePanel;
    public static Object[] popupPanel;
    public static byte[] layoutBytes;
    public static byte[] defaultSlots;
    private static byte[] digitBytes;
    public static byte[][] itemTable;
    public static int[] keyMasks;
    public static short currentId;
    public static byte unitCount;
    public static String[] messageArgs;
    public static int fontId;
    public static int menuY;
    public static int menuWidth;
    public static int lineHeight2;
    private static Font[] fonts;
    private static Command[] commands;
    public static int selectedLevel;
    public static short[] boardCorners;
    public static int[] boardOffset;

    /**
     * Positions are taken relative to boardCorners[4..5] minus boardOffset. updateAnimation is
     * called before animX, animY and animAngle are read. The sprite is the slot's chosen option
     * image (46 plus stat 26, which handleInput2 stores from cursorOption). It is drawn with
     * anchor 33 (HCENTER|BOTTOM) over a 12x6 black rectangle centred on the anchor point, and is
     * lifted by animAngle*7/10 pixels, so an angle of 10 raises it 7. When stat 1 of the slot is
     * 1, image 9 is drawn on top.
     */
    public static final void drawSelector(byte selectedSlotIndex, Graphics g) {
       short cornerX = boardCorners[4];
       short cornerY = boardCorners[5];
       int dx = cornerX - boardOffset[0];
       int dy = cornerY - boardOffset[1];
       updateAnimation(selectedSlotIndex, true);
       int spareX = 0;
       int spareY = 0;
       int imageId = 46 + getStatValue(selectedSlotIndex, 26);
       Image image = getCachedImage(imageId, 0, 0);
       g.setColor(0);
       g.fillRect(animX + dx - 6, animY + dy - 3, 12, 6);
       drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), 0, animX + dx, animY + dy + (image.getHeight() >> 2) - animAngle * 7 / 10, 33);
       if(getStatValue((byte)selectedSlotIndex, 1) == 1) {
          Image marker = getImage2(9, 0);
          g.drawImage(marker, animX + dx, animY + dy + (marker.getHeight() >> 2), 33);
       }

    }

    public static final void showSlotMenu() {
       // The four amount labels are built once and kept, so valueIndex ranges over 0..3.
       if(menuLabels == null) {
          menuLabels = new String[]{getLabel(61), getLabel(62), getLabel(63), getLabel(64)};
       }

       // Setup starts at the first slot, with the option row active, amount index 0 and option 0.
       slotCount = 0;
       editMode = (byte)0;
       valueIndex = 0;
       cursorOption = 0;
       // The panel rectangle is the screen inset by 3 pixels on every side.
       rectBuffer[1] = (short)3;
       rectBuffer[0] = (short)3;
       rectBuffer[2] = (short)(screenWidth - 3);
       rectBuffer[3] = (short)(screenHeight - 3);
       // The title is formatted with the 1-based slot number, and the shared argument is cleared
       // right after use.
       messageArgs[0] = Integer.toString(slotCount + 1);
       initPageWithName(slotsPanel, formatTextArray(25, messageArgs), menuY, 10, -1, -1, rectBuffer, 0);
       messageArgs[0] = null;
       updateSlot(slotsPanel);
    }

    // Steps the cursor past options already taken by earlier slots and past option 4.
    public static final void moveCursor(int dir) {
       boolean taken = false;

       do {
          taken = false;
          // Adding 8 keeps the left operand non-negative, so stepping -1 from option 0 gives 7
          // rather than -1.
          cursorOption = (byte)((cursorOption + 8 + dir) % 8);

          for(byte i = (byte)0; i < slotCount; ++i) {
             if(cursorOption == getStatValue((byte)i, 26)) {
                taken = true;
             }
          }

          if(cursorOption == 4) {
             taken = true;
          }
       } while(taken);

    }

    /**
     * Returns 2 to stay in the menu, 0 when backing out past the first slot, and 1 once every slot
     * is filled. Only one action runs per call, checked in this order: horizontal, vertical, back
     * (bit 8388608), confirm.
     */
    public static final int handleInput2(int currentKey, int keyMask, int repeat) {
       int result = 2;
       // Bit 4194304 counts as a confirm press by merging in keyMasks[4].
       if((keyMask & 4194304) != 0) {
          keyMask |= keyMasks[4];
       }

       int horizontal = 0;
       if((keyMask & keyMasks[2]) != 0) {
          horizontal = -1;
       } else if((keyMask & keyMasks[3]) != 0) {
          horizontal = 1;
       }

       int vertical = 0;
       if((keyMask & keyMasks[0]) != 0) {
          vertical = -1;
       } else if((keyMask & keyMasks[1]) != 0) {
          vertical = 1;
       }

       if(horizontal != 0) {
          // In amount mode, left and right wrap through the labels, so -1 from 0 gives 3. In
          // option mode they move to the next free option instead.
          if(editMode == 1) {
             valueIndex = (byte)((valueIndex + menuLabels.length + horizontal) % menuLabels.length);
          } else {
             moveCursor(horizontal);
          }
       } else if(vertical != 0) {
          // Up or down toggles between the option row (0) and the amount row (1).
          editMode = (byte)(1 - editMode);
       } else if((keyMask & 8388608) != 0) {
          // Going back reopens the previous slot and restores its stored option, as well as its
          // amount index when stat 0 is 1.
          --slotCount;
          if(slotCount < 0) {
             result = 0;
          } else {
             rectBuffer[1] = (short)3;
             rectBuffer[0] = (short)3;
             rectBuffer[2] = (short)(screenWidth - 3);
             rectBuffer[3] = (short)(screenHeight - 3);
             messageArgs[0] = Integer.toString(slotCount + 1);
             initPageWithName(slotsPanel, formatTextArray(25, messageArgs), menuY, 10, -1, -1, rectBuffer, 0);
             messageArgs[0] = null;
             updateSlot(slotsPanel);
             cursorOption = (byte)getStatValue(slotCount, 26);
             valueIndex = 0;
             if(getStatValue((byte)slotCount, 0) == 1) {
                // This reverses the confirm encoding by dividing by 25: 25 gives 1, 50 gives 2,
                // and 100 gives 4, which is capped to 3.
                valueIndex = (byte)(getStatValue((byte)slotCount, 21) / 25);
                if(valueIndex > 3) {
                   valueIndex = (byte)3;
                }
             }

             setDeadline(200);
          }
       } else if((keyMask & keyMasks[4]) != 0) {
          // Amount index 0 stores no value with amount 1. Index n above 0 stores 25 << (n-1), so
          // indexes 1, 2 and 3 give 25, 50 and 100.
          int hasValue = 0;
          byte amount = 1;
          if(valueIndex > 0) {
             hasValue = 1;
             amount = (byte)(25 << valueIndex - 1);
          }

          initUnit(slotCount, (byte)hasValue, amount);
          setStatValue(slotCount, 26, cursorOption);
          ++slotCount;
          // The menu finishes as soon as the number of confirmed slots reaches unitCount.
          if(slotCount >= unitCount) {
             result = 1;
          } else {
             // Advancing the cursor here also skips the option just stored for this slot, because
             // slotCount has already been incremented.
             moveCursor(1);
             // The second slot starts on the first non-zero amount (25) instead of none.
             if(slotCount == 1) {
                valueIndex = 1;
             }

             rectBuffer[1] = (short)3;
             rectBuffer[0] = (short)3;
             rectBuffer[2] = (short)(screenWidth - 3);
             rectBuffer[3] = (short)(screenHeight - 3);
             messageArgs[0] = Integer.toString(slotCount + 1);
             initPageWithName(slotsPanel, formatTextArray(25, messageArgs), menuY, 10, -1, -1, rectBuffer, 0);
             messageArgs[0] = null;
             updateSlot(slotsPanel);
             setDeadline(200);
          }
       }

       // paused2 is set on every call, whether or not a key matched.
       paused2 = true;
       return result;
    }

    /**
     * The panel is drawn first. Then comes the option block, centred between the panel bottom and
     * the area above the cell strip, whose height is cellSizeFor(selectedLevel) + 4.
     */
    public static final void drawMenu(Graphics g) {
       drawBackdrop(g);
       drawBox((byte[])slotsPanel[0], 18, g, 14286848, 0, 0);
       drawEntries(slotsPanel, g, 0, 0);
       int maxHeight = 0;

       // The tallest of the eight option images sets the block height, so the layout does not
       // shift when the option changes.
       for(int i = 0; i < 8; ++i) {
          int height = getImage2(46 + i, 0).getHeight();
          if(maxHeight < height) {
             maxHeight = height;
          }
       }

       int blockHeight = maxHeight + (lineHeight2 << 2);
       int top = readShortSlot((byte[])slotsPanel[0], 18, 3) + 3;
       // y is the bottom of the option image, since it is drawn with anchor 33. The block is four
       // text lines tall below and the image height above, and it is centred in the gap that
       // starts 3 pixels under the panel.
       int y = top + ((screenHeight - (cellSizeFor(selectedLevel) + 4) - top - blockHeight >> 1) + blockHeight - (lineHeight2 << 2));
       g.drawImage(getImage2(46 + cursorOption, 0), screenWidth >> 1, y, 33);
       int arrow = lineHeight2 / 3;
       setColor(fontId);
       drawText(getLabel(60), screenWidth >> 1, y + (lineHeight2 << 1), 17);
       // The row being edited is marked by two mirrored arrow shapes placed arrow pixels outside
       // the text width. That width is padded by the width of "00". Here the amount row is marked
       // at three lines below y.
       if(editMode == 1) {
          g.setColor(16770560);
          int textWidth = measureText(menuY, menuLabels[valueIndex]) + measureText(menuY, "00");
          drawSlantedFillY(g, y + lineHeight2 * 3 + (lineHeight2 >> 1) - 1, y + lineHeight2 * 3 + (lineHeight2 >> 1), (screenWidth - textWidth >> 1) - arrow, y + lineHeight2 * 3 + (lineHeight2 >> 1) - arrow, y + lineHeight2 * 3 + (lineHeight2 >> 1) + arrow - 1, (screenWidth - textWidth >> 1) - 1);
          drawSlantedFillY(g, y + lineHeight2 * 3 + (lineHeight2 >> 1) - arrow, y + lineHeight2 * 3 + (lineHeight2 >> 1) + arrow - 1, screenWidth + textWidth >> 1, y + lineHeight2 * 3 + (lineHeight2 >> 1) - 1, y + lineHeight2 * 3 + (lineHeight2 >> 1), (screenWidth + textWidth >> 1) + arrow - 1);
          setColor(menuY);
       }

       drawText(menuLabels[valueIndex], screenWidth >> 1, y + lineHeight2 * 3, 17);
       // Option labels start at label 308, one per option index.
       String optionLabel = getLabel(308 + cursorOption);
       // In option mode (editMode 0), the option label half a line below y gets the arrows
       // instead.
       if(editMode != 0) {
          setColor(fontId);
       } else {
          g.setColor(16770560);
          int textWidth = measureText(fontId, optionLabel) + measureText(fontId, "00");
          drawSlantedFillY(g, y + (lineHeight2 >> 1) + (lineHeight2 >> 1) - 1, y + (lineHeight2 >> 1) + (lineHeight2 >> 1), (screenWidth - textWidth >> 1) - arrow, y + (lineHeight2 >> 1) + (lineHeight2 >> 1) - arrow, y + (lineHeight2 >> 1) + (lineHeight2 >> 1) + arrow - 1, (screenWidth - textWidth >> 1) - 1);
          drawSlantedFillY(g, y + (lineHeight2 >> 1) + (lineHeight2 >> 1) - arrow, y + (lineHeight2 >> 1) + (lineHeight2 >> 1) + arrow - 1, screenWidth + textWidth >> 1, y + (lineHeight2 >> 1) + (lineHeight2 >> 1) - 1, y + (lineHeight2 >> 1) + (lineHeight2 >> 1), (screenWidth + textWidth >> 1) + arrow - 1);
          setColor(menuY);
       }

       drawText(optionLabel, screenWidth >> 1, y + (lineHeight2 >> 1), 17);
    }

    /**
     * Sets the default count to 4 and builds the count page from label 108, inside the same
     * 3-pixel inset as the slot menu.
     */
    public static final void showConfirm() {
       unitCount = (byte)4;
       rectBuffer[1] = (short)3;
       rectBuffer[0] = (short)3;
       rectBuffer[2] = (short)(screenWidth - 3);
       rectBuffer[3] = (short)(screenHeight - 3);
       initPageWithName(confirmPanel, getLabel(108), menuY, 10, -1, -1, rectBuffer, 0);
       updateSlot(confirmPanel);
    }

    /**
     * Uses the same key folding as handleInput2 and returns 2 to stay, 0 on back, or 1 on confirm.
     * Only horizontal keys change unitCount.
     */
    public static final int handleCountInput(int currentKey, int keyMask, int repeat) {
		int result = 2;
		if ((keyMask & 4194304) != 0) {
			keyMask |= keyMasks[4];
		}
		int horizontal = 0;
		if ((keyMask & keyMasks[2]) != 0) {
			horizontal = -1;
		} else if ((keyMask & keyMasks[3]) != 0) {
			horizontal = 1;
		}
		// The +3 keeps the operand non-negative. For example, 4 with +1 gives 2+(2+3+1)%3 = 2, and
		// 2 with -1 gives 2+(0+3-1)%3 = 4.
		if (horizontal != 0) {
			// cycles the count through 2, 3 and 4
			unitCount = (byte)(2 + (unitCount - 2 + 3 + horizontal) % 3);
		} else if ((keyMask & 8388608) != 0) {
			result = 0;
		} else if ((keyMask & keyMasks[4]) != 0) {
			result = 1;
		}
		paused2 = true;
		return result;
	}

    /**
     * The count is drawn one line below the screen centre. The arrows sit on both sides of a
     * "00"-wide slot, so they stay put for any single-digit count.
     */
    public static final void drawCountMenu(Graphics g) {
		drawBackdrop(g);
		drawBox((byte[])confirmPanel[0], 18, g, 14286848, 0, 0);
		drawEntries(confirmPanel, g, 0, 0);
		setColor(menuY);
		int textWidth = measureText(menuY, "00");
		drawText("" + unitCount, screenWidth >> 1, (screenHeight >> 1) + lineHeight2, 17);
		g.setColor(16770560);
		int arrow = lineHeight2 / 3;
		drawSlantedFillY(g, (screenHeight >> 1) + lineHeight2 + (lineHeight2 >> 1) - 1, (screenHeight >> 1) + lineHeight2 + (lineHeight2 >> 1), (screenWidth - textWidth >> 1) - arrow, (screenHeight >> 1) + lineHeight2 + (lineHeight2 >> 1) - arrow, (screenHeight >> 1) + lineHeight2 + (lineHeight2 >> 1) + arrow - 1, (screenWidth - textWidth >> 1) - 1);
		drawSlantedFillY(g, (screenHeight >> 1) + lineHeight2 + (lineHeight2 >> 1) - arrow, (screenHeight >> 1) + lineHeight2 + (lineHeight2 >> 1) + arrow - 1, screenWidth + textWidth >> 1, (screenHeight >> 1) + lineHeight2 + (lineHeight2 >> 1) - 1, (screenHeight >> 1) + lineHeight2 + (lineHeight2 >> 1), (screenWidth + textWidth >> 1) + arrow - 1);
	}

    /**
     * minValue and maxValue keep the given bounds. Only the local max is widened to -min, so the
     * digit count covers the larger magnitude: min -500 with max 20 sizes from 500.
     */
    public static final void setRange(int min, int max) {
		minValue = min;
		maxValue = max;
		if (max < -min) {
			max = -min;
		}
		// The selected digit is reset to index 0, which steps by 1.
		difficulty = 0;
		digitCount = (byte)(countHands(max) + 1);
		// currentValue is set to something other than 0 so that setValue(0) passes its change test
		// and builds valueText.
		currentValue = 1;
		setValue(0);
		// (lineHeight2>>2)<<2 rounds the line height down to a multiple of 4. A line height of 13
		// gives 13+12+4 = 29.
		barHeight = lineHeight2 + (lineHeight2 >> 2 << 1 << 1) + 4;
		animTick = 0;
	}

    public static final void setValue(int value) {
		// Nothing happens when the requested value equals the current one. The test runs before
		// clamping, so an out-of-range request that clamps back to the current value still
		// rebuilds the text.
		if (currentValue != value) {
			if (value > maxValue) {
				value = maxValue;
			}
			if (value < minValue) {
				value = minValue;
			}
			currentValue = value;
			// The text is built from the absolute value, so the sign is not part of valueText.
			// frameCounter keeps the text's pixel width.
			if (value < 0) {
				value = -value;
			}
			valueText = formatFixed(value, true, digitCount);
			frameCounter = measureText(menuY, valueText);
		}
	}

    /**
     * elapsed accumulates into animTick, which drives the caret bounce. Returns 0 when a key was
     * handled and -1 otherwise. The signs are the reverse of handleInput2: mask 0 raises the
     * value, and mask 2 moves the selection one digit higher.
     */
    public static final byte handleSliderKey(int elapsed, int keyMask, int repeat) {
		animTick += elapsed;
		int result = 0;
		int vertical = 0;
		if ((keyMask & keyMasks[0]) != 0) {
			vertical = 1;
		} else if ((keyMask & keyMasks[1]) != 0) {
			vertical = -1;
		}
		int horizontal = 0;
		if ((keyMask & keyMasks[2]) != 0) {
			horizontal = 1;
		} else if ((keyMask & keyMasks[3]) != 0) {
			horizontal = -1;
		}
		if (horizontal != 0) {
			// The selected digit wraps modulo digitCount. With 3 digits, index 2 plus 1 becomes 0.
			difficulty = (byte)((difficulty + digitCount + horizontal) % digitCount);
		} else if (vertical != 0) {
			// step is 10 to the power of the selected digit
			int step = 1;
			// With digit index 2 the step is 100. A downward key makes it -100, and setValue then
			// clamps the result into the range.
			for (int digit = difficulty; digit > 0; --digit) {
				step *= 10;
			}
			if (vertical < 0) {
				step = -step;
			}
			setValue(currentValue + step);
		} else {
			result = -1;
		}
		return (byte)result;
	}

    public static final void drawValueLabel(Graphics g, int x, int y) {
		// Digit indexes count from the right, so the character position counts from the left,
		// shifted by the length of label 299. With 3 digits and index 0, digitPos is 2.
		int digitPos = digitCount - difficulty - 1;
		int charIndex = digitPos + getLabel(299).length();
		// The caret sits at the centre of the selected character: the average of the text width
		// before it and the width through it.
		int caretX = measureRange(menuY, valueText, 0, charIndex) + measureRange(menuY, valueText, 0, charIndex + 1) >> 1;
		int arrowSize = lineHeight2 >> 2 << 1;
		// Bit 7 of animTick shifted right by 6 gives 0 or 2. The arrows therefore jump 2 pixels
		// every 128 ticks, the top one moving down and the bottom one moving up.
		int bounce = (animTick & 128) >> 6;
		g.setColor(16777215);
		drawSlantedFillX(g, x + caretX - 1, x + caretX, y + bounce, x + caretX - (arrowSize >> 1), x + caretX + (arrowSize >> 1) - 1, y + bounce + arrowSize - 1);
		drawSlantedFillX(g, x + caretX - (arrowSize >> 1), x + caretX + (arrowSize >> 1) - 1, y + arrowSize + lineHeight2 + 4 - bounce, x + caretX - 1, x + caretX, y + arrowSize + lineHeight2 + arrowSize - 1 + 4 - bounce);
		setColor(menuY);
		// Anchor 20 is TOP|LEFT. The text sits just under the upper arrow, whose height is
		// arrowSize.
		drawText(valueText, x, y + arrowSize + 2, 20);
	}

    /**
     * Stores the popup bounds as four shorts in record 0 of layoutBytes. Every popup builder
     * unpacks them into rectBuffer, so they apply to the next popup built.
     */
    public static final void setBounds(int left, int top, int right, int bottom) {
		writeShortSlot(layoutBytes, 0, 0, (short)left);
		writeShortSlot(layoutBytes, 0, 1, (short)top);
		writeShortSlot(layoutBytes, 0, 2, (short)right);
		writeShortSlot(layoutBytes, 0, 3, (short)bottom);
	}

    /**
     * Builds the title page in messagePanel across the full stored bounds.
     */
    private static void showPopup(String text) {
		unpackShorts(rectBuffer, 0, layoutBytes, 0);
		initPageWithName(messagePanel, text, menuY, 10, -1, -1, rectBuffer, 0);
		updateSlot(messagePanel);
	}

    /**
     * When the title box has height (slot 3 differs from slot 1), the body rectangle starts 3
     * pixels below the title. An empty title leaves the body at the full bounds.
     */
    public static final void showTitledPopup(String title, String text, int posX, int posY, int anchor) {
		showPopup(title);
		byte[] titleBox = (byte[])messagePanel[0];
		unpackShorts(rectBuffer, 0, layoutBytes, 0);
		short titleBottom = readShortSlot(titleBox, 18, 3);
		if (titleBottom != readShortSlot(titleBox, 18, 1)) {
			setShortAt(rectBuffer, 0, 1, titleBottom + 3);
		}
		initPageWithName(popupPanel, text, fontId, anchor, posX, posY, rectBuffer, 0);
	}

    public static final void showOptionPopup(String title, boolean flag, int mode) {
		showOptionPopupWithOffset(title, flag, mode, 0);
	}

    /**
     * Lays out the title like showTitledPopup, but builds the body through initRecordWithMode from
     * the flag, mode and offset. showOptionPopup is this with offset 0.
     */
    public static final void showOptionPopupWithOffset(String title, boolean flag, int mode, int offset) {
		showPopup(title);
		byte[] titleBox = (byte[])messagePanel[0];
		unpackShorts(rectBuffer, 0, layoutBytes, 0);
		short titleBottom = readShortSlot(titleBox, 18, 3);
		if (titleBottom != readShortSlot(titleBox, 18, 1)) {
			setShortAt(rectBuffer, 0, 1, titleBottom + 3);
		}
		initRecordWithMode(popupPanel, flag, fontId, menuY, menuWidth, 10, mode, rectBuffer, 0, offset);
	}

    /**
     * These three wrappers act on popupPanel, the body page built by showTitledPopup or
     * showOptionPopupWithOffset.
     */
    public static final void appendPopupText(String text, int first, int second) {
		appendString(popupPanel, text, first, second);
	}

    public static final void drawTextAt(int index, String text, int first, int second) {
		setString(popupPanel, index, text, first, second);
	}

    public static final int queryPopupValue(int first, int second, int third) {
		return queryValue(popupPanel, first, second, third);
	}

    /**
     * The title box and its entries are drawn only when the title has height, using the same test
     * as the builders. The body is always drawn.
     */
    public static final void drawPopup(Graphics g) {
		byte[] titleBox = (byte[])messagePanel[0];
		if (readShortSlot(titleBox, 18, 3) != readShortSlot(titleBox, 18, 1)) {
			drawBox(titleBox, 18, g, 14286848, 0, 0);
			drawEntries(messagePanel, g, 0, 0);
		}
		drawEntries(popupPanel, g, 0, 0);
	}

    /**
     * Cells outside 0..39 give -1. Multiples of 10 give 6. Cells 5, 15, 25 and 35 give 2; 12 and
     * 28 give 4; 2, 17 and 33 give 1; 7, 22 and 36 give 0; 4 and 38 give 3. Every other cell gives
     * 5, and those are exactly the members of getStatus groups 0 to 7.
     */
    public static final byte getCategory(byte cell) {
       if(cell < 0 || cell > 39) {
          return (byte)-1;
       } else {
          switch(cell) {
          case 0:
          case 10:
          case 20:
          case 30:
             return (byte)6;
          case 1:
          case 3:
          case 6:
          case 8:
          case 9:
          case 11:
          case 13:
          case 14:
          case 16:
          case 18:
          case 19:
          case 21:
          case 23:
          case 24:
          case 26:
          case 27:
          case 29:
          case 31:
          case 32:
          case 34:
          case 37:
          case 39:
          default:
             return (byte)5;
          case 2:
          case 17:
          case 33:
             return (byte)1;
          case 4:
          case 38:
             return (byte)3;
          case 5:
          case 15:
          case 25:
          case 35:
             return (byte)2;
          case 7:
          case 22:
          case 36:
             return (byte)0;
          case 12:
          case 28:
             return (byte)4;
          }
       }
   }

    /**
     * True only when getStatus query 0 finds one owner across the cell's whole group.
     */
    public static final boolean canAct(byte cell) {
       int status = getStatus(cell, (byte)0);
       return status == 1;
    }

    /**
     * True only when getStatus query 3 finds a member of the cell's group with a positive value.
     */
    public static final boolean isCleared(byte cell) {
       int status = getStatus(cell, (byte)3);
       return status == 1;
    }

    // Query 0: whole group has one owner; 1: fills defaultSlots and returns the group size;
    // 2: group index; 3: whether any cell of the group still has a positive value.
    public static final int getStatus(byte cell, byte query) {
       // Group members are stored in descending order, with -1 for unused places. Cells outside
       // every group keep first at -1, so query 0 needs a grouped cell because it reads
       // itemTable[first].
       int first = -1;
       int second = -1;
       int third = -1;
       int fourth = -1;
       int groupIndex = -1;
       int memberCount = 0;
       switch(cell) {
       case 1:
       case 3:
          first = 3;
          second = 1;
          groupIndex = 0;
          memberCount = 2;
          break;
       case 5:
       case 15:
       case 25:
       case 35:
          first = 35;
          second = 25;
          third = 15;
          fourth = 5;
          groupIndex = 8;
          memberCount = 4;
          break;
       case 6:
       case 8:
       case 9:
          first = 9;
          second = 8;
          third = 6;
          groupIndex = 1;
          memberCount = 3;
          break;
       case 11:
       case 13:
       case 14:
          first = 14;
          second = 13;
          third = 11;
          groupIndex = 2;
          memberCount = 3;
          break;
       case 12:
       case 28:
          first = 28;
          second = 12;
          groupIndex = 9;
          memberCount = 2;
          break;
       case 16:
       case 18:
       case 19:
          first = 19;
          second = 18;
          third = 16;
          groupIndex = 3;
          memberCount = 3;
          break;
       case 21:
       case 23:
       case 24:
          first = 24;
          second = 23;
          third = 21;
          groupIndex = 4;
          memberCount = 3;
          break;
       case 26:
       case 27:
       case 29:
          first = 29;
          second = 27;
          third = 26;
          groupIndex = 5;
          memberCount = 3;
          break;
       case 31:
       case 32:
       case 34:
          first = 34;
          second = 32;
          third = 31;
          groupIndex = 6;
          memberCount = 3;
          break;
       case 37:
       case 39:
          first = 39;
          second = 37;
          groupIndex = 7;
          memberCount = 2;
       }

       int result = 0;
       switch(query) {
       case 0:
          // Column 2 of itemTable holds the owner. A negative owner on the first member gives 0 at
          // once. For cells 9, 8, 6 with owners 1, 1, 1 the result is 1, while owners 1, 1, 2 give
          // 0.
          byte owner = itemTable[first][2];
          int sameOwner;
          if((sameOwner = owner > -1?1:0) != 0) {
             sameOwner &= owner == itemTable[second][2]?1:0;
          }

          if(third > -1) {
             sameOwner &= owner == itemTable[third][2]?1:0;
          }

          if(fourth > -1) {
             sameOwner &= owner == itemTable[fourth][2]?1:0;
          }

          if(sameOwner != 0) {
             result = 1;
          }
          break;
       case 1:
          // Cell 12 writes {28, 12, -1, -1} and returns 2.
          defaultSlots[0] = (byte)first;
          defaultSlots[1] = (byte)second;
          defaultSlots[2] = (byte)third;
          defaultSlots[3] = (byte)fourth;
          result = memberCount;
          break;
       case 2:
          result = groupIndex;
          break;
       case 3:
          result = 0;
          // Only category-5 groups can report 1, so groups 8 and 9 always give 0. While gameThread
          // exists, cellCharges replaces the slot value for each member.
          if(getCategory((byte)first) == 5) {
             digitBytes[0] = (byte)first;
             digitBytes[1] = (byte)second;
             digitBytes[2] = (byte)third;
             digitBytes[3] = (byte)fourth;

             for(int i = 0; i < memberCount; ++i) {
                int value = getSlotValue(digitBytes[i], 5);
                if(gameThread != null) {
                   value = cellCharges[digitBytes[i]];
                }

                if(value > 0) {
                   result = 1;
                }
             }
          }
       }

       return result;
    }

    /**
     * Counts how many of cells 5, 15, 25 and 35 belong to the owner, giving 0..4.
     */
    public static final int countMatches(byte owner) {
       int count = 0;
       if(itemTable[5][2] == owner) {
          ++count;
       }

       if(itemTable[15][2] == owner) {
          ++count;
       }

       if(itemTable[25][2] == owner) {
          ++count;
       }

       if(itemTable[35][2] == owner) {
          ++count;
       }

       return count;
    }

    /**
     * Counts how many of cells 12 and 28 belong to the owner, giving 0..2.
     */
    public static final int countMatchesPair(byte owner) {
       int count = 0;
       if(itemTable[12][2] == owner) {
          ++count;
       }

       if(itemTable[28][2] == owner) {
          ++count;
       }

       return count;
    }

    /**
     * Gives the next cell of {5,15,25,35} after the cell, wrapping around. For example, 12 gives
     * 15, 30 gives 35, and 35 or 3 gives 5.
     */
    public static final byte getGroupBase(byte cell) {
       return (byte)(cell >= 5 && cell < 35?(cell < 15?15:(cell < 25?25:35)):5);
    }

    /**
     * Cells 12..27 give 28; every other cell gives 12.
     */
    public static final byte getAltGroupBase(byte cell) {
       return (byte)(cell >= 12 && cell < 28?28:12);
    }

    /**
     * Marks the record with kind 0 and writes first at offset 3 and second at offset 1. The
     * caller's array is filled in place and returned.
     */
    private static byte[] buildRecord(byte[] record, int first, int second) {
       record[0] = 0;
       writeValue(record, 3, first, true);
       writeValue(record, 1, second, true);
       return record;
    }

    /**
     * Marks the record with kind 1 and writes the seven values at offsets 3, 6, 7, 9, 11, 13 and
     * 15. The array must reach past offset 15.
     */
    private static byte[] buildFullRecord(byte[] record, int first, int second, int third, int fourth, int fifth, int sixth, int seventh) {
       record[0] = 1;
       writeValue(record, 3, first, true);
       writeValue(record, 6, second, true);
       writeValue(record, 7, third, true);
       writeValue(record, 9, fourth, true);
       writeValue(record, 11, fifth, true);
       writeValue(record, 13, sixth, true);
       writeValue(record, 15, seventh, true);
       return record;
    }
}
