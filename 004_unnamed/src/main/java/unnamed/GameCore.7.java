package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas implements CommandListener {
	public static boolean active = false;

    public static int screenWidth, screenHeight;
    public static int redrawNeeded = 0;
	private static DataInputStream dataInput;
	private static boolean busy;
	private static boolean gameOver;
	public static boolean drawingOverlay;
    public static int scrollOffset;
    public static byte mode;
    public static byte mode2;
    public static int bonusPoints;
    public static boolean canSelect;
    public static byte[] bubbleColors;
    public static int[] colorPalette;
    public static short[] unitHealth;
    public static byte[] saveBuffer;
    public static int score;
    public static final byte[] COL_OFFSETS;
    public static final int[] colorTable;
	public static boolean selectionMode;
    public static byte[] boardState;
    public static Object[] menuA;
	public static Object[] menuB;
	public static Object[] bottomMenuItems;
    public static byte currentPlayer;
	public static int rowCount2;
	public static byte displayMode;
    public static boolean isSelecting;
    public static byte cursor;
    public static int columnCount;
    public static byte actionType;
    public static byte[] minDamage;
    public static byte[] idRow;
    public static byte count;
	public static byte[][] boardRows;
	public static int gapY;
	public static int[][] optionValues;
    public static final byte[] indexMap;
    public static byte lastRow, lastCol, slotCount;
	public static Object[] helpMenuItems;
	public static String[] messageArgs;
	public static int fontId;
    public static int fontActive;
    public static int defaultColor;
    public static int highlightColor;
    public static int fontWarning;
	public static int dimColorIndex;
    public static int lineHeight;
	public static int cellPadding;
    private static Font[] fonts;
	private static Command[] commands;
    public static short[] unitCosts;
    public static short baseIndex;
    public static GameMIDletMono2 midlet;
	public static Display display;
    public static boolean[] flags;
	public static final byte[] cardTypes;
    public static final int[] colors;
    public static int cellWidth, bottomMargin2;
	
    private static void drawOverlay(Graphics g) //The function draws a single frame of the game
    {
        if (redrawNeeded > 0) {
            clearMask(boardState);
        }
        // Card width for three cards in the side panel. With screenWidth 176 and cellWidth 56 this
        // is 34, with a half-height of 17 and a minimum height of 51.
        int i1 = (screenWidth - cellWidth - 16) / 3;
        int k1 = i1 >> 1;
        int l1 = k1 + (cellPadding + lineHeight) + 4;
        // Cards are at least one and a half times as tall as wide.
        if (l1 < i1 + (i1 >> 1)) {
            l1 = i1 + (i1 >> 1);
        }
        int k = screenHeight - lineHeight * 3 - l1;
        Image sprites = getSprite(53, 0);
        sprites.getHeight();
        // A quarter line, rounded down to even, sizes the arrow heads.
        int w = (lineHeight >> 2) & 0xfffffffe;
        int g1 = getUnitField(currentPlayer, 17);
        int s1 = g1 - rowCount2;
        int j = getUnitField(currentPlayer, 26);
        Image k2 = getSprite(56 + j, 0);
        int towerHeight = k2.getHeight() + lineHeight;
        g.setColor(colors[0]);
        g.fillRect(0, 0, cellWidth, towerHeight);
		g.drawImage(k2, cellWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        drawLabel(fontActive);
        String s = getString(298);
        if (s1 > 0)
			s = new StringBuffer().append("+").append(s).toString();
		else if (s1 < 0)
			s = new StringBuffer().append("-").append(s).toString();
		drawString(s, cellWidth >> 1, towerHeight - lineHeight, Graphics.TOP | Graphics.HCENTER);
        j = -1;
        switch (actionType) {
			case 1 :
				j = 13;
				break;

			case 2 :
				j = 14;
				break;
        }
        // Icon 13 is drawn only while bit 0x200 of columnCount is set.
        if (j > -1 && (j != 13 || (columnCount & 0x200) != 0))
            g.drawImage(getSprite(j, 0), cellWidth >> 1, (towerHeight - lineHeight) >> 1, Graphics.VCENTER | Graphics.HCENTER);
        if (isSelecting) {
            g.setColor(0xffffff);
            g.drawRect(0, 0, cellWidth - 1, towerHeight - 1);
        }
        drawScrolled(boardState, g, !isSelecting, false, 0, towerHeight);
        g.setColor(colors[0]);
        g.fillRect(0, towerHeight + bottomMargin2, cellWidth, screenHeight - towerHeight - bottomMargin2);
        g.setColor(127);
        int left = cellWidth;
        g.fillRect(left, 0, screenWidth - cellWidth, screenHeight);
        byte slots = count;
        if (slots == 4) {
            // Four cards need one more 4-pixel gap, so the cards are narrower and shorter by a
            // quarter.
            i1 = (screenWidth - cellWidth - 20) / 4;
            k1 = i1 >> 1;
            l1 = l1 * 3 / 4;
        }
        // horizontal margin that centres the row of cards in the side panel
        int margin = (screenWidth - cellWidth - (i1 * slots + 4 * (slots - 1))) >> 1;
        byte l = boardState[2];
        // Row 9 shows row 8's cards. Only rows 0..10 are drawn.
        if (l == 9)
            l = 8;
        if (!isSelecting && l > -1 && l < 11) {
            byte first = encodeCell(l, 0);
            // first pass draws the cards, second pass draws the level markers on top
            for (int i5 = 0; i5 < 2; i5++) {
                int i4 = left + margin;
                for (int k5 = 0; k5 < count; k5++, i4 += i1 + 4) {
                    byte cell = idRow[k5];
                    if (i5 == 0) {
                        boolean flag = getUnitValue(cell, 2) == currentPlayer;
                        boolean flag2 = getUnitValue(cell, 1) == 2;
                        if (flag) {
                            int color = 0xffffff;
                            if (flag2) {
                                color = 0xcdcdcd;
                            }
                            g.setColor(color);
                            g.fillRect(i4, k, i1, l1);
                        }
                        g.setColor(0);
                        g.drawRect(i4 + 2, k + 2, i1 - 5, l1 - 5);
                        int shade = 0;
                        if (flag && flag2)
                            shade = 12;
                        g.setColor(colorTable[countMatches(cell, (byte) 2) + shade]);
                        g.fillRect(i4 + 4, k + 4, i1 - 8, k1 - 4);
                        if (flag && !flag2 && getCellKind(cell) == 5) {
                            int i2 = highlightColor;
                            int i3 = getUnitValue(cell, 5);
                            // The value is shown dim below its entry in minDamage and in the
                            // warning colour above it.
                            byte l2 = minDamage[first + k5];
                            if (i3 < l2)
                                i2 = dimColorIndex;
                            if (i3 > l2)
                                i2 = fontWarning;
                            int textY = k + ((k1 + l1 - 4) >> 1);
                            drawLabel(i2);
                            drawString(Integer.toString(i3), i4 + (i1 >> 1), textY, Graphics.HCENTER | Graphics.VCENTER);
                            g.setColor(0x3f3f3f);
                            if (displayMode == 2) {
                                // The up arrow is shown only below the maximum, and the down arrow
                                // only above 0.
                                if (i3 < optionValues[1][indexMap[1]])
                                    drawSkewedRows(g, (i4 + (i1 >> 1)) - 1, i4 + (i1 >> 1), textY - (lineHeight >> 1) - w - 1, (i4 + (i1 >> 1)) - w, ((i4 + (i1 >> 1)) + w) - 1, textY - (lineHeight >> 1) - 2);
                                if (i3 > 0)
                                    drawSkewedRows(g, (i4 + (i1 >> 1)) - w, ((i4 + (i1 >> 1)) + w) - 1, textY + (lineHeight - (lineHeight >> 1)) + 1, (i4 + (i1 >> 1)) - 1, i4 + (i1 >> 1), textY + (lineHeight - (lineHeight >> 1)) + w);
                            }
                        }
                        g.setColor(0xffe600);
                        if (displayMode == 3) {
                            drawSkewedRows(g, (i4 + (i1 >> 1)) - 1, i4 + (i1 >> 1), k - 6 - w, (i4 + (i1 >> 1)) - w, ((i4 + (i1 >> 1)) + w) - 1, k - 7);
                            drawSkewedRows(g, (i4 + (i1 >> 1)) - w, ((i4 + (i1 >> 1)) + w) - 1, k + l1 + 6, (i4 + (i1 >> 1)) - 1, i4 + (i1 >> 1), k + l1 + 5 + w);
                        }
                        if ((displayMode == 2 || displayMode == 3) && k5 == cursor) {
                            g.drawRect(i4 - 3, k - 3, i1 + 5, l1 + 5);
                            g.drawRect(i4 - 4, k - 4, i1 + 7, l1 + 7);
                            // Set only while the card menu paints, so paintList can tell it is
                            // inside the overlay.
                            drawingOverlay = true;
                            paintList(menuB, g, left + 3, screenHeight - lineHeight * 2 - 3);
                            drawingOverlay = false;
                        }
                    } else if (getCellKind(cell) == 5) {
                        int sprite = 53;
                        int level;
                        // At the maximum, a single sprite 54 replaces the stack.
                        if ((level = getUnitValue(cell, 5)) == optionValues[1][indexMap[1]]) {
                            sprite = 54;
                            level = 1;
                        }
                        Image marker = getSprite(sprite, 0);
                        // Stacks step 4 right and 2 down per marker and start half the spread
                        // back. Three markers start 4 pixels left and 2 up.
                        int i2 = (i4 + (i1 >> 1)) - (((level - 1) * 4) >> 1);
                        int l2 = (k + (k1 >> 1)) - (((level - 1) * 2) >> 1);
                        for (int i3 = 0; i3 < level; i3++) {
                            g.drawImage(marker, i2, l2 + (marker.getWidth() >> 2), Graphics.BOTTOM | Graphics.HCENTER);
                            i2 += 4;
                            l2 += 2;
                        }
                    }
                }
            }
        }
        String s3 = formatFixed(rowCount2, true, 0);
        String s4 = formatFixed(g1, true, 0);
        String s5 = formatFixed(s1, true, 0);
        if (s1 > 0)
            s5 = new StringBuffer().append("+").append(s5).toString();
        int textWidth = getStringWidth(fontId, s3);
        int width = getStringWidth(fontId, s4);
        if (textWidth < width)
            textWidth = width;
        width = getStringWidth(fontId, s5);
        if (textWidth < width)
            textWidth = width;
        g.setColor(0);
        int half = (screenWidth - cellWidth) >> 1;
        // Right-aligns the three figures so the widest is centred in the left half of the panel.
        // With half 60 and width 30, this gives cellWidth + 45.
        int right = cellWidth + half - (half - textWidth >> 1);
        g.drawLine(right - textWidth, (lineHeight << 1) + 1, right, (lineHeight << 1) + 1);
        drawLabel(fontId);
        drawString(s3, right, 0, Graphics.RIGHT | Graphics.TOP);
        drawString(s5, right, lineHeight, Graphics.RIGHT | Graphics.TOP);
        drawLabel(g1 < 0 ? dimColorIndex : defaultColor);
        drawString(s4, right, (lineHeight << 1) + 3, Graphics.RIGHT | Graphics.TOP);
        int infoHeight = (lineHeight << 1) + 3 + lineHeight;
        if (displayMode != 3 && optionValues[7][indexMap[7]] == 1) {
            getSprite(53, 0);
            getSprite(54, 0);
            getStringWidth(fontId, "x99");
        }
        switch (displayMode) {

			case 1 :
				drawFrame((byte[]) menuA[0], 18, g, 14286848, cellWidth, screenHeight * 3 >> 3);
				paintList(menuA, g, cellWidth, screenHeight * 3 >> 3);
				break;
			case 2: {
				sprites = getSprite(53, 0);
				drawLabel(fontId);
				// The price is 50 per pair of rows, matching the thresholds in evaluateAttack. Row
				// 5 gives 150.
				s = new StringBuffer().append("=").append(formatScaled(50 * ((boardState[2] >> 1) + 1), true)).toString();
				// Centre of the right half of the side panel.
				int x = screenWidth - (half >> 1);
				g.drawImage(sprites, x, infoHeight / 3, Graphics.VCENTER | Graphics.HCENTER);
				drawString(s, x, (infoHeight << 1) / 3, Graphics.VCENTER | Graphics.HCENTER);
				break;
			}
			case 3: {
				int x = screenWidth - (half >> 1);
				drawLabel(fontId);
				drawString(getString(82), x, infoHeight / 3, Graphics.VCENTER | Graphics.HCENTER);
				s = formatScaled(getUnitValue(idRow[cursor], 3) >> 1, true);
				drawString(s, x, (infoHeight << 1) / 3, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			}

			case 4:
				drawFrame((byte[]) bottomMenuItems[0], 18, g, 14286848, 8, 3);
				paintList(bottomMenuItems, g, 8, 3);
				break;

			default:
				break;
        }
        if (selectionMode) {
            drawFrame((byte[]) helpMenuItems[0], 18, g, 14286848, 0, 0);
            paintList(helpMenuItems, g, 0, 0);
        }
    }

	private static void initUnit(byte player, byte power, byte health) {
		byte[] s;
		(s = boardRows[player])[0] = power;
		s[1] = 0;
		s[4] = 0;
		s[3] = 0;
		// -1 marks both holder slots free. claimSlot only takes a negative slot.
		s[25] = -1;
		s[24] = -1;
		writeShort(s, 17, (short) 0);
		// Clamped to 1..100.
		if (health < 1)
			health = 1;
		else if (health > 100)
			health = 100;
		s[21] = health;
		// Three draws are packed into byte 22 at bits 0, 2 and 4. The first draw also chooses the
		// unsigned amount at 23: 200, 100 or 150, or 50. Any other draw leaves byte 23 unchanged.
		byte j = (byte) getTileValue(3);
		s[22] = (byte) (j << 0);
		s[22] |= getTileValue(3) << 2;
		s[22] |= getTileValue(3) << 4;
		switch (j) {
			case 0 :
				s[23] = -56;
				break;

			case 1 :
				s[23] = 100;
				if ((getTileValue(100) & 1) == 0)
					s[23] = -106;
				break;

			case 2 :
				s[23] = 50;
				break;
        }
	}

	private static boolean claimSlot(byte player, byte slot, byte state) {
		byte s[] = boardRows[player];
		boolean flag;
		// Claims only a free slot and reports whether it did. An occupied slot is left as is.
		if(flag = s[24 + slot] < 0)
			s[24 + slot] = state;
		return flag;
	}

	private static boolean releaseSlot(byte player, byte slot, byte state) {
		byte s[] = boardRows[player];
		boolean flag;
		// Frees the slot only if it is held by the given state.
		if(flag = s[24 + slot] == state)
			s[24 + slot] = -1;
		return flag;
	}

    public static int getUnitField(byte player, int attribute) {
    	return accessUnitField(boardRows[player], attribute, -1, false);
    }

    public static int setUnitField(byte player, int attribute, int value) {
    	return accessUnitField(boardRows[player], attribute, value, true);
    }

    /**
     * Reads or writes one byte of a player's row. Fields 17 and 19 are two-byte values, so the
     * single-byte write below is overwritten by writeShort. Field 23 reads back unsigned, in the
     * range 0 to 255.
     */
    private static int accessUnitField(byte s[], int attribute, int value, boolean set) {        
		int j = s[attribute];
		if (set)
			s[attribute] = (byte) (j = value);
		switch (attribute) {

		// these fields hold a two-byte value
		case 17:
		case 19:
			if (set) {
				j = writeShort(s, attribute, (short) value);
			} else {
				j = readShort(s, attribute);
			}
			break;
		// stored as an unsigned byte
		case 23:
			if (set)
				s[attribute] = (byte) j;
			else if (j < 0)
				j += 256;
			break;

		default:
			break;
		}
		return j;
	}

	private static void setUnitState(byte player, byte state) {
		byte s[] = boardRows[player];
		// Byte 6 survives only when the new state is 1.
		if (state != 1)
			s[6] = 0;
		s[1] = state;
	}

	private static void setCellState(byte player) {
		byte s[];
		writeInt(s = boardRows[player], 13, 0);
		byte lpOld = s[3];
		byte lpNew = s[4];
		boolean secondLap = lpOld != lpNew;
		s[3] = lpNew;
		byte j1;
		// A positive count at 5 moves one step forward around 40 positions, wrapping 39 to 0. A
		// negative count moves one step back, wrapping to 39.
		if ((j1 = s[5]) > 0) {
			s[5]--;
			s[4] = (byte) ((lpNew + 1) % 40);
			short bonus;
			// The bonus is paid when leaving position 0 after arriving there by a step. A unit
			// placed by linkCells has equal 3 and 4, so it does not collect.
			if (secondLap && lpNew == 0 && (bonus = (short) optionValues[4][indexMap[4]]) > 0) {
				addUnitScore(player, bonus);
				messageArgs[0] = formatScaled(bonus, true);
				showMessage(formatText(57, messageArgs), 10000, 0xda0000, fontId, true);
				messageArgs[0] = null;
				applyEffect(bonus, true, 0);
			}
			return;
		}
		if (j1 < 0) {
			s[5]++;
			byte lpPrev = (byte) (lpNew - 1);
			s[4] = lpPrev;
			byte j = lpPrev;
			if (lpPrev < 0)
				s[4] = 39;
		}
	}

	private static void linkCells(byte player, byte lp) {
		byte s[];
		(s = boardRows[player])[3] = lp;
		s[4] = lp;
		s[5] = 0;
	}

	private static void setUnitDelay(byte player, byte value) {
		byte s[] = boardRows[player];
		s[5] = value;
	}

	public static void addUnitScore(int playerRow, short toAdd) //Adds to the player's stored amount, capped at 32767
	{
		byte s[];
		int f;
		// Capped only at the top. The sum is still narrowed to a short when stored.
		if((f = readShort(s = boardRows[playerRow], 17) + toAdd) > 32767)
			f = 32767;
		writeShort(s, 17, (short)f);
	}

	private static void setUnitFacing(byte player, byte f) {
		byte s[];
		(s = boardRows[player])[7] = f;
		// The counter at 8 advances only for kinds other than 0 and 1.
		if (s[2] != 0 && s[2] != 1)
			s[8]++;
	}

	private static void setUnitFlag(byte player, boolean value) {
		byte s[] = boardRows[player];
		if (value)
			s[27] |= 1;
		else
			s[27] &= -2;
	}

	private static boolean rollChance(short chance) {
		boolean flag = false;
		// A negative chance never succeeds.
		if (chance >= 0) {
			int v = getTileValue(1000);
			flag = v <= chance;
		}
		return flag;
	}

	private static byte chooseUnitAction(byte index) {
		byte action = 3;
		boolean flag = getUnitField(index, 24) > -1;
		flag = flag || getUnitField(index, 25) > -1;
		short h = (short) getUnitField(index, 17);
		// Below 60, a held slot gives 9, and enough cash with an even-odds roll gives 8. Otherwise
		// 3 is kept.
		if (getUnitField(index, 21) < 60) {
			if (flag) {
				action = 9;
			} else if (h > 50 && getTileValue(100) < 50) {
				action = 8;
			}
		} else {
			int value = 0;
			for (int slot = 0; slot < 22; slot++)
				if (getUnitValue(cardTypes[slot], 1) != 0)
					value++;

			// Integer division: a slotCount of 0 throws ArithmeticException.
			if (getTileValue(11 / slotCount) < value)
				if (h - getUnitField(index, 23) > getTileValue(100) + 200) {
					action = 8;
				} else if (flag) {
					action = 9;
				}
		}
		return action;
	}

	public static byte planUnitMove(byte source, byte dest, short qty) {
		byte action = 6;
		boolean tryReturn = true;
		short rarity = (short)getUnitValue(dest, 3);
		// A negative quantity means pay the target's own value 3, and the over-payment check below
		// is skipped.
		if (qty < 0) {
			tryReturn = false;
			qty = rarity;
		}
		// Only acts when the amount fits within field 17 minus the reserved field 23. Otherwise
		// the result stays 6.
		if (qty <= getUnitField(source, 17) - getUnitField(source, 23)) {
			short threShold = (short) getUnitField(source, 19);
			linkUnit(dest, source, qty);
			short score = calculateDamage(source, source, false);
			// ratio in 1/1024 units
			short ratio = (short) (((long) score << 10) / threShold);
			// Maps the ratio to a chance for rollChance. A ratio of 512 gives 1000 + (-512 * 600
			// >> 10) = 700. A ratio of 1024 or more succeeds without a roll.
			short ratioWeighted = (short) (1000 + (short) ((ratio - 1024) * 600L >> 10));
			addUnitScore(source, qty);
			assignCell(dest, (byte) -1);
			if (ratio >= 1024 || rollChance(ratioWeighted))
				action = 0;
			// Paying more than the rarity value can still fail: the excess must beat a draw
			// bounded by one and a half times the rarity.
			if (tryReturn && qty > rarity && getTileValue(rarity + (rarity >> 1)) < qty - rarity)
				action = 6;
		}
		return action;
	}

	private static boolean hasReserve(byte player) {
		// Asks whether any raise is affordable while keeping a quarter of field 17 in hand.
		return evaluateAttack(player, (short)(getUnitField(player, 17) >> 2), false, true) > 0;
	}

	private static short getUnitPower(byte player, boolean checkFacing) {
		short power = evaluateAttack(player, (short)getUnitField(player, 23), checkFacing, false);
		return power;
	}

	// Repeatedly raises the single slot that gains the most value until no affordable gain is left.
	private static short evaluateAttack(byte player, short minimumPower, boolean checkFacing, boolean maxBound) {
		if (checkFacing)
            updateScoresForward();
        preparePlanning(player, false);
		short totalMax = 0;
		short score = 1;
		while (score > 0) {
			score = 0;
			byte srcRow = -1;
			byte srcCol = -1;
			for (byte row1 = 0; row1 < 8; row1++) {
				byte firstSlot = encodeCell(row1, 0);
				byte cell_kind = cardTypes[firstSlot];
				int cardCount = countMatches(cell_kind, (byte) 1);
				// groups are checked in order; stop at the first one that is not affordable
				if (getUnitField(player, 17) < minimumPower + ((row1 >> 1) + 1) * 50)
					break;
				if (getUnitValue(cell_kind, 2) != player || !isPlayable(cell_kind))
					continue;
				// A group with any slot whose value 1 is 2 is never raised.
				boolean defCount = false;
				for (int safeSlot = 0; safeSlot < cardCount; safeSlot++)
					if (getUnitValue(cardTypes[firstSlot + safeSlot], 1) == 2)
						defCount = true;
				if (defCount)
					continue;
				int minVal = optionValues[1][indexMap[1]];
				// Finds the group's lowest value, capped at one below the maximum, so groups are
				// raised evenly.
				int cardVal = minVal - 1;
				for (byte slot = 0; slot < cardCount; slot++) {
                    int b1;
                    if ((b1 = getUnitValue(cardTypes[firstSlot + slot], 5)) < cardVal)
						cardVal = b1;
                }
				boolean flag4 = true;
				if (optionValues[7][indexMap[7]] == 1)
					flag4 = (cardVal < minVal - 1 && lastRow > 0) || 
								(cardVal == minVal - 1 && lastCol > 0);
                for (byte col = 0; col < cardCount; col++) {
                    byte plannedCardFromSlot = cardTypes[firstSlot + col];
                    // A player whose field 21 equals 25 never takes a slot to the maximum.
                    if (getUnitValue(plannedCardFromSlot, 5) == cardVal && (getUnitField(player, 21) != 25 || cardVal != minVal - 1)) {
                        short p1UnitCost = (short) ((long) unitCosts[plannedCardFromSlot] * calcUnitCost(plannedCardFromSlot, -1) / 3262L);
						shiftValue(row1, col, 1);
						short diffScore = (short) ((long) unitCosts[plannedCardFromSlot] * calcUnitCost(plannedCardFromSlot, -1) / 3262L - p1UnitCost);
                        shiftValue(row1, col, -1);
						if (flag4 && diffScore > score) {
							score = diffScore;
							srcRow = row1;
							srcCol = col;
						}
                    }
                }

			}

            if (srcRow > -1) {
                shiftValue(srcRow, srcCol, 1);
                totalMax += score;
            }
        }

        // With maxBound set, the raised values are left in place instead of reset. hasReserve
        // relies on this.
        if (!maxBound)
            resetCells();
        if (checkFacing) {
            updateScoresReverse();
        }
        return totalMax;
    }
}
