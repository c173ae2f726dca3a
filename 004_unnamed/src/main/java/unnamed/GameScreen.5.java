/*
 * Draws the game's board screen and keeps the per-unit records that it shows. paintBoard2 paints
 * in a fixed order: the left column (header, board strip, fill), then the right panel (a row of
 * cards, coin stacks, three figures and a menu picked by menuMode), then an optional confirm box
 * on top. Each unit is a byte row in cardGridCopy, addressed by field number; stats 17 and 19 are
 * two-byte values and stat 23 is unsigned. tickUnit walks a unit along a 40-step track.
 * chooseAction and planMove turn stats and random draws into action codes. searchBestMove raises
 * cell levels greedily while funds stay above a reserve, and undoes the raises unless told to keep
 * them.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Board-drawing routine and the unit-stat and move-search helpers around it.
public final class GameScreen extends Canvas implements CommandListener {
    public static boolean started = false;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean repaintPending;
    public static int exitRequested = 0;
    private static int[] intBuffer;
    private static byte[][] byteBuffers;
    public static boolean drawingOverlay;
    public static int layoutX;
    public static int layoutY;
    public static int layoutWidth;
    public static int layoutHeight;
    public static int layoutStep;
    public static short[] valueTable;
    public static byte[][] dataRows;
    public static Object[] objectPool;
    public static short[] offsetTable;
    private static Hashtable cache;
    public static String statusText;
    public static int[] palette;
    public static boolean confirmMode;
    public static byte[] playerState;
    public static Object[] mainMenu;
    public static Object[] hintEntries;
    public static Object[] bottomMenu;
    public static byte currentPage2;
    public static int boardTop;
    public static byte menuMode;
    public static boolean atTopLevel;
    public static byte cursorIndex;
    public static int elapsedTime2;
    public static byte actionCode;
    public static byte[] savedLevels;
    public static byte[] cellKinds;
    public static byte cellTotal;
    public static byte[][] cardGridCopy;
    public static Thread gameThread;
    public static long lastTime;
    public static int[][] levelScores;
    public static byte[] indexTable2;
    public static byte fontSize;
    public static byte changeCount;
    public static byte unitCount;
    public static Object[] gameOverFrames;
    public static String[] messageArgs;
    public static int fontId;
    public static int menuY;
    public static int middleColor;
    public static int baseColor;
    public static int higherColor;
    public static int lowerColor;
    public static int lineHeight2;
    public static int lineGap;
    public static short[] kerningTable;
    public static GameScreen instance;
    public static GameMIDletMono2 midlet;
    public static Display display;
    public static boolean[] enabledFlags;
    public static byte[] boardCells;
    public static int[] cellColors;
    public static int cellWidth;
    public static int gapHeight;

    /**
     * Needs screenWidth, screenHeight, cellWidth, lineHeight2 and the tables already set. Drawing
     * order matters: the confirm box goes last so that it covers everything painted before it.
     */
    public static final void paintBoard2(Graphics g) {
        // While exitRequested is positive, playerState goes through resetMask before any drawing.
        if (exitRequested > 0) {
            resetMask(playerState);
        }
        int cardWidth;
        int cardHalf;
        int cardHeight;
        // Card width is a third of the right panel, less 16 px. Height is the larger of half the
        // width plus one text line plus 4, and 1.5 times the width. Example: screenWidth 240,
        // cellWidth 120 gives width (240-120-16)/3 = 34 and half 17. With lineGap + lineHeight2 =
        // 18 the first value is 39, and 34 + 17 = 51 is larger, so the height is 51.
        if ((cardHeight = (cardHalf = (cardWidth = (screenWidth - cellWidth - 16) / 3 + 0) >> 1) + (lineGap + lineHeight2) + 4 + 0) < cardWidth + (cardWidth >> 1)) {
            cardHeight = cardWidth + (cardWidth >> 1);
        }
        // Leaves three text lines free below the card row.
        int cardTop = screenHeight - lineHeight2 * 3 - cardHeight + 0;
        Image coinImage;
        (coinImage = getImage2(43, 0)).getHeight();
        int padding = 0;
        // A quarter of the line height, rounded down to an even number: 16 gives 4, 14 gives 2.
        int arrowSize = lineHeight2 >> 2 & ~1;
        int margin = 0;
        int total;
        // total is stat 17 of the unit shown and boardTop is the earlier figure. Example: total
        // 1500 and boardTop 1200 give change 300.
        int change = (total = getStatValue(currentPage2, 17)) - boardTop;
        Image header;
        // The header image id is 46 plus stat 26. One text line is added below it for the label.
        int headerHeight = (header = getImage2(46 + getStatValue(currentPage2, 26), 0)).getHeight() + lineHeight2;
        g.setColor(cellColors[0]);
        g.fillRect(0, 0, cellWidth, headerHeight);
        g.drawImage(header, 0 + (cellWidth >> 1), 0, 17);
        setColor(menuY);
        String label = getLabel(298);
        // Label 298 gets a sign prefix that follows the sign of change; a zero change gets no
        // prefix.
        if (change > 0) {
            label = "+" + label;
        } else if (change < 0) {
            label = "-" + label;
        }
        drawTextAligned(label, 0 + (cellWidth >> 1), headerHeight - lineHeight2, 17);
        int icon = -1;
        switch (actionCode) {
            case 1:
                icon = 7;
                break;
            case 2:
                icon = 8;
                break;
            default:
                break;
        }
        // icon 7 blinks with the timer
        if (icon > -1 && (icon != 7 || (elapsedTime2 & 0x200) != 0)) {
            // Bit 0x200 of elapsedTime2 is set for 512 of every 1024 time units, so icon 7 shows
            // half the time while icon 8 stays steady. Anchor 3 centres the icon in the image area
            // above the label.
            g.drawImage(getImage2(icon, 0), 0 + (cellWidth >> 1), headerHeight - lineHeight2 >> 1, 3);
        }
        // At top level the header gets a white outline, and the card row below is skipped.
        if (atTopLevel) {
            g.setColor(16777215);
            g.drawRect(0, 0, cellWidth - 1, headerHeight - 1);
        }
        drawBoard(playerState, g, !atTopLevel, false, 0, headerHeight);
        g.setColor(cellColors[0]);
        // Fills the left column from below the board strip, which is gapHeight tall, down to the
        // bottom of the screen.
        g.fillRect(0, headerHeight + gapHeight, cellWidth, screenHeight - headerHeight - gapHeight);
        g.setColor(127);
        int panelLeft = cellWidth;
        g.fillRect(panelLeft, 0, screenWidth - cellWidth, screenHeight);
        byte count;
        // With exactly four cards, the width becomes a quarter of the panel less 20 and the height
        // drops to three quarters. Example: a panel of 120 gives 25 wide and 51*3/4 = 38 high. Any
        // other count keeps the three-card sizes.
        if ((count = cellTotal) == 4) {
            cardHalf = (cardWidth = (screenWidth - cellWidth - 20) / 4) >> 1;
            cardHeight = cardHeight * 3 / 4;
        }
        // Centres count cards with 4 px gaps in the panel. Example: 3 cards of 34 take 110 px, so
        // (120-110)>>1 = 5.
        int rowLeft = screenWidth - cellWidth - (cardWidth * count + 4 * (count - 1)) >> 1;
        byte level;
        // Level 9 is drawn as level 8. Levels outside 0..10, or being at top level, skip the whole
        // card row.
        if ((level = playerState[2]) == 9) {
            level = 8;
        }
        if (!atTopLevel && level > -1 && level < 11) {
            // firstCell is where this level's slots start in savedLevels; the slot number is added
            // to it.
            byte firstCell = getIndex(level, 0);
            // first pass draws the cards, second pass stacks the coins on them
            for (int pass = 0; pass < 2; pass++) {
                int x = panelLeft + rowLeft;
                int slot = 0;
                while (slot < cellTotal) {
                    byte cell = cellKinds[slot];
                    if (pass == 0) {
                        // A card is owned when its slot value 2 equals currentPage2, and locked
                        // when its slot value 1 is 2. Owned cards are filled white, or grey when
                        // locked. Unowned cards keep the panel colour.
                        boolean owned = getSlotValue(cell, 2) == currentPage2;
                        boolean locked = getSlotValue(cell, 1) == 2;
                        if (owned) {
                            int fill = 16777215;
                            if (locked) {
                                fill = 13487565;
                            }
                            g.setColor(fill);
                            g.fillRect(x, cardTop, cardWidth, cardHeight);
                        }
                        g.setColor(0);
                        g.drawRect(x + 2, cardTop + 2, cardWidth - 5, cardHeight - 5);
                        int colorOffset = 0;
                        if (owned && locked) {
                            colorOffset = 12;
                        }
                        // The top strip takes its palette index from getStatus(cell, 2). For owned
                        // locked cards the index is shifted 12 entries further.
                        g.setColor(palette[getStatus(cell, (byte) 2) + colorOffset]);
                        g.fillRect(x + 4, cardTop + 4, cardWidth - 8, cardHalf - 4);
                        // The level number appears only on owned, unlocked category-5 cards. Its
                        // colour compares it with the saved level: lower gives lowerColor, higher
                        // gives higherColor, equal gives baseColor.
                        if (owned && !locked && getCategory(cell) == 5) {
                            int textColor = baseColor;
                            int cellLevel = getSlotValue(cell, 5);
                            byte savedLevel = savedLevels[firstCell + slot];
                            if (cellLevel < savedLevel) {
                                textColor = lowerColor;
                            }
                            if (cellLevel > savedLevel) {
                                textColor = higherColor;
                            }
                            // Centres the number in the space between the bottom of the colour
                            // strip and the card's bottom edge.
                            int textY = cardTop + (cardHalf + cardHeight - 4 >> 1);
                            setColor(textColor);
                            drawTextAligned(Integer.toString(cellLevel), x + (cardWidth >> 1), textY, 3);
                            g.setColor(4144959);
                            // In menuMode 2 an up arrow appears while the level is below
                            // levelScores[1][indexTable2[1]], and a down arrow appears while it is
                            // above 0.
                            if (menuMode == 2) {
                                if (cellLevel < levelScores[1][indexTable2[1]]) {
                                    drawTriangle(g, x + (cardWidth >> 1) - 1, x + (cardWidth >> 1), textY - (lineHeight2 >> 1) - arrowSize - 1,
                                            x + (cardWidth >> 1) - arrowSize, x + (cardWidth >> 1) + arrowSize - 1, textY - (lineHeight2 >> 1) - 2);
                                }
                                if (cellLevel > 0) {
                                    drawTriangle(g, x + (cardWidth >> 1) - arrowSize, x + (cardWidth >> 1) + arrowSize - 1,
                                            textY + (lineHeight2 - (lineHeight2 >> 1)) + 1, x + (cardWidth >> 1) - 1, x + (cardWidth >> 1),
                                            textY + (lineHeight2 - (lineHeight2 >> 1)) + arrowSize);
                                }
                            }
                        }
                        g.setColor(16770560);
                        // menuMode 3 puts an arrow above and below every card, not only the
                        // selected one.
                        if (menuMode == 3) {
                            drawTriangle(g, x + (cardWidth >> 1) - 1, x + (cardWidth >> 1), cardTop - 6 - arrowSize + 0, x + (cardWidth >> 1) - arrowSize,
                                    x + (cardWidth >> 1) + arrowSize - 1, cardTop - 7 + 0);
                            drawTriangle(g, x + (cardWidth >> 1) - arrowSize, x + (cardWidth >> 1) + arrowSize - 1, cardTop + cardHeight + 6 - 0,
                                    x + (cardWidth >> 1) - 1, x + (cardWidth >> 1), cardTop + cardHeight + 5 + arrowSize - 0);
                        }
                        // The selected card gets a double outline. drawingOverlay is true only
                        // while the hint entries are drawn, and is cleared at once so that later
                        // drawing is not affected.
                        if ((menuMode == 2 || menuMode == 3) && slot == cursorIndex) {
                            g.drawRect(x - 3, cardTop - 3, cardWidth + 5, cardHeight + 5);
                            g.drawRect(x - 4, cardTop - 4, cardWidth + 7, cardHeight + 7);
                            drawingOverlay = true;
                            drawEntries(hintEntries, g, panelLeft + 3, screenHeight - lineHeight2 * 2 - 3);
                            drawingOverlay = false;
                        }
                    } else if (getCategory(cell) == 5) {
                        int imageId = 43;
                        int coins;
                        // A card at the top level shows a single image 44. Otherwise it shows a
                        // stack of image 43, one per level, and level 0 draws nothing. Example: 3
                        // coins start 4 px left and 2 px up from the centre and step 4 right and 2
                        // down, so the stack stays centred.
                        if ((coins = getSlotValue(cell, 5)) == levelScores[1][indexTable2[1]]) {
                            imageId = 44;
                            coins = 1;
                        }
                        Image coin = getImage2(imageId, 0);
                        int coinX = x + (cardWidth >> 1) - ((coins - 1) * 4 >> 1);
                        int coinY = cardTop + (cardHalf >> 1) - ((coins - 1) * 2 >> 1);
                        int drawn = 0;
                        while (drawn < coins) {
                            // Anchor 33 is HCENTER|BOTTOM, lowered by a quarter of the coin width.
                            g.drawImage(coin, coinX, coinY + (coin.getWidth() >> 2), 33);
                            drawn++;
                            coinX += 4;
                            coinY += 2;
                        }
                    }
                    slot++;
                    x += cardWidth + 4;
                }
            }
        }
        // Only a positive change gets a '+' here.
        String previousText = formatFixed(boardTop, true, 0);
        String totalText = formatFixed(total, true, 0);
        String changeText = formatFixed(change, true, 0);
        if (change > 0) {
            changeText = "+" + changeText;
        }
        // textWidth becomes the widest of the three strings, so they all right-align on one edge.
        int textWidth = measureText(fontId, previousText);
        int totalWidth = measureText(fontId, totalText);
        if (textWidth < totalWidth) {
            textWidth = totalWidth;
        }
        int changeWidth = measureText(fontId, changeText);
        if (textWidth < changeWidth) {
            textWidth = changeWidth;
        }
        g.setColor(0);
        int panelHalf = screenWidth - cellWidth >> 1;
        // Centres the text column in the panel. Example: panel 120 and text 40 give panelHalf 60
        // and textRight 120+60-10 = 170, so the column spans 130..170 around the centre at 150.
        int textRight = cellWidth + panelHalf - (panelHalf - textWidth >> 1);
        // A rule line under the first two rows, with the total drawn 3 px below the second row.
        // Anchor 24 is RIGHT|TOP.
        g.drawLine(textRight - textWidth, (lineHeight2 << 1) + 1, textRight, (lineHeight2 << 1) + 1);
        setColor(fontId);
        drawTextAligned(previousText, textRight, 0, 24);
        drawTextAligned(changeText, textRight, lineHeight2, 24);
        // A negative total is drawn in lowerColor; zero or positive in middleColor.
        if (total < 0) {
            setColor(lowerColor);
        } else {
            setColor(middleColor);
        }
        drawTextAligned(totalText, textRight, (lineHeight2 << 1) + 3, 24);
        // The height of the three-row figure block. Menus 2 and 3 place their content at thirds of
        // it.
        int infoHeight = (lineHeight2 << 1) + 3 + lineHeight2;
        if (menuMode != 3 && levelScores[7][indexTable2[7]] == 1) {
            getImage2(43, 0);
            getImage2(44, 0);
            measureText(fontId, "x99");
        }
        // menuMode 1 boxes the main menu at 3/8 of the screen height. Mode 2 shows a coin and a
        // cost. Mode 3 shows label 82 and a value. Mode 4 boxes the bottom menu at (8, 3). Other
        // values draw nothing here.
        switch (menuMode) {
            case 1:
                drawBox((byte[]) mainMenu[0], 18, g, 14286848, cellWidth, screenHeight * 3 >> 3);
                drawEntries(mainMenu, g, cellWidth, screenHeight * 3 >> 3);
                break;
            case 2:
                {
                    Image coin = getImage2(43, 0);
                    setColor(fontId);
                    // The cost is 50 times (playerState[2]/2 + 1). Example: playerState[2] = 4
                    // gives 150.
                    String cost = "=" + formatScaled(50 * ((playerState[2] >> 1) + 1), true);
                    int centerX = screenWidth - (panelHalf >> 1);
                    g.drawImage(coin, centerX, infoHeight / 3, 3);
                    drawTextAligned(cost, centerX, (infoHeight << 1) / 3, 3);
                    break;
                }
            case 3:
                {
                    int centerX = screenWidth - (panelHalf >> 1);
                    int labelY = infoHeight / 3 - 5;
                    setColor(fontId);
                    drawTextAligned(getLabel(82), centerX, labelY - 5, 3);
                    int valueY = (infoHeight << 1) / 3;
                    // Shows half of slot value 3 for the selected card, so cursorIndex must index
                    // into cellKinds.
                    drawTextAligned(formatScaled(getSlotValue(cellKinds[cursorIndex], 3) >> 1, true), centerX, valueY, 33);
                    break;
                }
            case 4:
                drawBox((byte[]) bottomMenu[0], 18, g, 14286848, 8, 3);
                drawEntries(bottomMenu, g, 8, 3);
                break;
            default:
                break;
        }
        if (confirmMode) {
            drawBox((byte[]) gameOverFrames[0], 18, g, 14286848, 0, 0);
            drawEntries(gameOverFrames, g, 0, 0);
        }
    }

    /**
     * Resets a unit's row and clamps stat into 1..100 in field 21. Both fields 24 and 25 are set
     * to -1 (free). Field 22 packs three nextRandom(3) draws into two bits each. The first draw
     * sets field 23: 0 gives -56 (read as 200 unsigned), 1 gives 100 or -106 (150) on an even
     * draw, and 2 gives 50.
     */
    public static final void initUnit(byte index, byte type, byte stat) {
        byte[] card;
        (card = cardGridCopy[index])[0] = type;
        card[1] = 0;
        card[4] = 0;
        card[3] = 0;
        card[25] = -1;
        card[24] = -1;
        writeShort(card, 17, (short) 0);
        if (stat < 1) {
            stat = 1;
        }

        if (stat > 100) {
            stat = 100;
        }

        card[21] = stat;
        byte kind = (byte) nextRandom(3);
        card[22] = (byte) (kind << 0);
        card[22] = (byte) (card[22] | nextRandom(3) << 2);
        card[22] = (byte) (card[22] | nextRandom(3) << 4);
        switch (kind) {
            case 0:
                card[23] = -56;
                return;
            case 1:
                card[23] = 100;
                if ((nextRandom(100) & 1) == 0) {
                    card[23] = -106;
                    return;
                }
                break;
            case 2:
                card[23] = 50;
                break;
            default:
                break;
        }

    }

    public static final boolean tryOccupy(byte index, byte slot, byte owner) {
        byte[] card = cardGridCopy[index];
        boolean occupied = false;
        // Slots 0 and 1 map to fields 24 and 25. A negative value means free, so a slot held by
        // another owner is left as it is and false is returned.
        if (card[24 + slot] < 0) {
            card[24 + slot] = owner;
            occupied = true;
        }

        return occupied;
    }

    public static final boolean releaseSlot(byte index, byte slot, byte owner) {
        byte[] card = cardGridCopy[index];
        boolean released = false;
        // Clears the slot only for the owner that holds it; any other owner gets false.
        if (card[24 + slot] == owner) {
            card[24 + slot] = -1;
            released = true;
        }

        return released;
    }

    public static final int getStatValue(byte index, int stat) {
        return accessStat(cardGridCopy[index], stat, -1, false);
    }

    public static final int setStatValue(byte index, int stat, int value) {
        return accessStat(cardGridCopy[index], stat, value, true);
    }

    // Stats 17 and 19 are stored as shorts; stat 23 is read as an unsigned byte.
    private static int accessStat(byte[] card, int stat, int value, boolean set) {
        // On set, the byte write truncates value. For 17 and 19 writeShort then writes the full
        // short, and its result is returned. Other reads are signed bytes.
        int result = card[stat];
        if (set) {
            result = value;
            card[stat] = (byte) value;
        }

        switch (stat) {
            case 17:
            case 19:
                if (set) {
                    result = writeShort(card, stat, (short) value);
                    break;
                }

                result = readShort(card, stat);
                break;
            case 23:
                if (set) {
                    card[stat] = (byte) value;
                    break;
                }
                // Stat 23 is read unsigned: a stored -56 reads as 200.
                if (result < 0) {
                    result += 256;
                }
                break;
            default:
                break;
        }

        return result;
    }

    public static final void setState(byte index, byte state) {
        byte[] card = cardGridCopy[index];
        // Any state other than 1 clears field 6 before the state is stored.
        if (state != 1) {
            card[6] = 0;
        }

        card[1] = state;
    }

    // Field 4 is a position on a 40-step track, field 5 the steps still to move.
    public static final void tickUnit(byte unit) {
        byte[] card;
        readBits(card = cardGridCopy[unit], 13, 0);
        byte previous = card[3];
        byte current = card[4];
        // Field 3 holds the position from the last tick, so changed means the unit moved onto its
        // current spot during the last tick.
        boolean changed = previous != current;
        card[3] = current;
        byte pending;
        if ((pending = card[5]) > 0) {
            card[5]--;
            // Steps forward with wrap-around: 39 becomes 0.
            card[4] = (byte) ((current + 1) % 40);
            int bonus = 0;
            short amount;
            // Fires when the unit moved onto position 0 last tick and is now leaving it. It adds
            // levelScores[4][indexTable2[4]] to stat 17, shows popup 57 with that amount, clears
            // the shared message argument and calls setFlag. A bonus of 0 or less does nothing.
            if (changed && current == 0 && (amount = (short) levelScores[4][indexTable2[4]]) > 0) {
                addToStat((int) unit, amount);
                messageArgs[0] = formatScaled(amount, true);
                showTimedPopup(formatTextArray(57, messageArgs), 10000, 14286848, fontId, true);
                messageArgs[0] = null;
                setFlag(amount, true, 0);
                return;
            }
        } else if (pending < 0) {
            card[5]++;
            byte back = (byte) (current - 1);
            card[4] = back;
            byte wrapped = back;
            // Stepping back from 0 wraps to 39.
            if (back < 0) {
                card[4] = 39;
            }
        }

    }

    /**
     * Setting fields 3 and 4 equal means the next tick sees no change. Field 5 is set to 0, so no
     * steps are left.
     */
    public static final void setStat(byte index, byte position) {
        byte[] card;
        (card = cardGridCopy[index])[3] = position;
        card[4] = position;
        card[5] = 0;
    }

    /**
     * The sign of steps sets the direction tickUnit moves; the size sets how many ticks it moves.
     */
    public static final void setStatByte(byte index, byte steps) {
        cardGridCopy[index][5] = steps;
    }

    public static final void addToStat(int index, short value) {
        byte[] card;
        int sum;
        // Capped only at 32767: 32000 plus 1000 stores 32767. Negative sums are not limited here.
        if ((sum = readShort(card = cardGridCopy[index], 17) + value) > 32767) {
            sum = 32767;
        }

        writeShort(card, 17, (short) sum);
    }

    public static final void setUnitAttr(byte index, byte value) {
        byte[] card;
        (card = cardGridCopy[index])[7] = value;
        // Field 8 counts writes made while field 2 is neither 0 nor 1.
        if (card[2] != 0 && card[2] != 1) {
            ++card[8];
        }

    }

    public static final void setUnitFlag(byte index, boolean on) {
        byte[] card = cardGridCopy[index];
        if (on) {
            // Only bit 0 of field 27 is touched; the other bits keep their values.
            card[27] = (byte) (card[27] | 1);
        } else {
            card[27] = (byte) (card[27] & ~1);
        }

    }

    public static final boolean chance(short percent) {
        boolean result = false;
        // percent is out of 1000: 250 passes when nextRandom(1000) is below 250. A negative
        // percent always fails.
        if (percent >= 0) {
            result = nextRandom(1000) < percent;
        }

        return result;
    }

    public static final byte chooseAction(byte unit) {
        // Action 3 is the default when no rule below picks 8 or 9.
        byte action = 3;

        boolean hasTarget = getStatValue(unit, 24) > -1 || getStatValue(unit, 25) > -1;
        short power = (short) getStatValue(unit, 17);
        // When stat 21 is below 60: a held slot gives 9. With no held slot, stat 17 above 50 gives
        // 8 half the time.
        if (getStatValue(unit, 21) < 60) {
            if (hasTarget) {
                action = 9;
            } else if (power > 50 && nextRandom(100) < 50) {
                action = 8;
            }
        } else {
            int playerCount = 0;
            int spare = 0;

            for (int i = 0; i < 22; ++i) {
                if (getSlotValue(boardCells[i], 1) != 0) {
                    ++playerCount;
                }
            }

            // unitCount must be nonzero. Example: unitCount 2 gives nextRandom(5), which is
            // compared with the number of the first 22 board cells whose slot value 1 is nonzero.
            if (nextRandom(11 / unitCount) < playerCount) {
                // Action 8 needs stat 17, less stat 23, to beat a random number plus 200;
                // otherwise a held slot gives 9.
                if (power - getStatValue(unit, 23) > nextRandom(100) + 200) {
                    action = 8;
                } else if (hasTarget) {
                    action = 9;
                }
            }
        }

        return action;
    }

    public static final byte planMove(byte unit, byte cell, short cost) {
        int unused = 0;
        int result = 6;
        boolean offered = true;
        short price = (short) getSlotValue(cell, 3);
        // A negative cost means using the cell's own price, which does not count as an offer for
        // the overpay check.
        if (cost < 0) {
            cost = price;
            offered = false;
        }

        // The cost must fit within stat 17 less stat 23; otherwise 6 is returned.
        if (cost <= getStatValue(unit, 17) - getStatValue(unit, 23)) {
            short capacity = (short) getStatValue(unit, 19);
            moveCost(cell, unit, cost);
            short damage;
            // ratio in 1/1024 units; the odds of success grow with it
            short ratio = (short) (int) (((long) (damage = computeDamage(unit, unit, false)) << 10) / capacity);
            // Odds in per mille: 1000 + 600*(ratio-1024)/1024. Example: ratio 512 gives 700, a 70%
            // chance. Stat 19 must be nonzero for the division.
            short odds = (short) (1000 + (short) (int) (600L * (ratio - 1024) >> 10));
            addToStat((int) unit, cost);
            setSlotTarget(cell, (byte) -1);
            // A ratio of 1024 or more gives 0 with no draw, before the overpay check.
            if (ratio >= 1024 || chance(odds)) {
                result = 0;
            }

            // Paying above the price can still undo success. Example: price 100 and cost 130 give
            // 6 when nextRandom(150) is below 30.
            if (offered && cost > price && nextRandom(price + (price >> 1)) < cost - price) {
                result = 6;
            }
        }

        return (byte) result;
    }

    public static final boolean canRetreat(byte unit) {
        // This keeps a quarter of stat 17 in reserve. The raises found stay on the board: they are
        // the unit's building, which processTurn reports with text 119.
        return searchBestMove(unit, (short) (getStatValue(unit, 17) >> 2), false, true) > 0;
    }

    public static final short evaluateTarget(byte unit, boolean manageFlags) {
        // The reserve is stat 23, and the raises are rolled back, so only the total gain is
        // reported.
        return searchBestMove(unit, (short) getStatValue(unit, 23), manageFlags, false);
    }

    // Greedily raises the cell level with the best gain while funds stay above the reserve.
    public static final short searchBestMove(byte unit, short reserve, boolean manageFlags, boolean keepCells) {
        if (manageFlags) {
            clearFlags();
        }

        startLevel(unit, (byte) 0, false);
        short gained = 0;
        // Starting at 1 lets the loop run once. Each round makes only the single best raise, and
        // the loop ends when no raise gains at least 1.
        short bestGain = 1;

        while (bestGain > 0) {
            bestGain = 0;
            byte bestGroup = -1;
            byte bestSlot = -1;

            for (byte group = 0; group < 8; ++group) {
                byte first = getIndex(group, 0);
                byte firstCell;
                int size = getStatus(firstCell = boardCells[first], (byte) 1);
                // Group g needs stat 17 of at least the reserve plus 50*(g/2+1): 50 for groups 0
                // and 1, up to 200 for groups 6 and 7. The break also skips the rest of the groups
                // for this round.
                if (getStatValue(unit, 17) < reserve + ((group >> 1) + 1) * 50) {
                    break;
                }

                if (getSlotValue(firstCell, 2) == unit && canAct(firstCell)) {
                    boolean locked = false;

                    // One locked cell anywhere in the group rules out the whole group.
                    for (int i = 0; i < size; ++i) {
                        if (getSlotValue(boardCells[first + i], 1) == 2) {
                            locked = true;
                        }
                    }

                    if (!locked) {
                        int maxLevel;
                        // Starting from max-1 means cells already at the top level are never
                        // picked. Example: max 5 starts lowest at 4.
                        int lowest = (maxLevel = levelScores[1][indexTable2[1]]) - 1;

                        for (byte i = 0; i < size; ++i) {
                            int cellLevel;
                            if ((cellLevel = getSlotValue(boardCells[first + i], 5)) < lowest) {
                                lowest = cellLevel;
                            }
                        }

                        boolean allowed = true;
                        if (levelScores[7][indexTable2[7]] == 1) {
                            // Under rule levelScores[7] = 1, a raise below the top needs fontSize
                            // > 0, and a raise to the top needs changeCount > 0.
                            allowed = lowest < maxLevel - 1 && fontSize > 0 || lowest == maxLevel - 1 && changeCount > 0;
                        }

                        for (byte i = 0; i < size; ++i) {
                            byte cell;
                            // Only cells at the group's lowest level are tried, so levels in a
                            // group stay within one step. A unit with stat 21 of 25 never raises
                            // to the top.
                            if (getSlotValue(cell = boardCells[first + i], 5) == lowest && (getStatValue(unit, 21) != 25 || lowest != maxLevel - 1)) {
                                // Gain is measured by shifting the level up, reading, and shifting
                                // back. Example: kerningTable 3262 and a cost going from 40 to 60
                                // give a gain of 20.
                                short before = (short) (int) ((long) kerningTable[cell] * getSlotCost(cell, -1) / 3262L);
                                shiftCellLevel(group, i, 1);
                                short gain = (short) (int) ((long) kerningTable[cell] * getSlotCost(cell, -1) / 3262L - before);
                                shiftCellLevel(group, i, -1);
                                if (allowed && gain > bestGain) {
                                    bestGain = gain;
                                    bestGroup = group;
                                    bestSlot = i;
                                }
                            }
                        }
                    }
                }
            }

            if (bestGroup > -1) {
                // The winning raise stays applied for the following rounds, so later gains are
                // measured on top of it.
                shiftCellLevel(bestGroup, bestSlot, 1);
                gained += bestGain;
            }
        }

        if (!keepCells) {
            // Without keepCells, resetCells undoes every raise made in the search.
            resetCells();
        }

        if (manageFlags) {
            setFlags();
        }

        return gained;
    }
}
