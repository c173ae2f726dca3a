package unnamed;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas implements CommandListener {
    public static boolean active = false;

    public static int screenWidth;

    public static int screenHeight;
    public static int redrawNeeded = 0;
    private static byte[][] byteTables;
    private static DataInputStream inputStream;
    private static boolean internalFlag;

    public static boolean drawingOverlay;

    public static int scrollOffset;
    public static int bubbleCount;
    public static int auxValue;
    public static byte[] byteFlags;

    public static boolean hasFocus;
    public static byte[][] grid;

    public static boolean dragging;
    public static byte dragCard;
    public static int score;
    public static byte cursorIndex;

    public static byte gameEnded;

    public static byte dirtyMask;
    public static byte lastKey;
    public static int animTimer;
    public static byte moveFromSlot;
    private static int idleCounter;

    public static byte phase;
    public static final byte[] cellStates;

    public static boolean autoPlay;
    public static Object[] menuData;
    public static short[] cellScores;

    public static byte currentMode;
    public static Object[] boardMenu;

    public static byte phase2;

    public static boolean hasCombo;
    public static byte startSlot;
    public static byte bottomIconId;
    public static int barValue;
    public static int barDirection;

    public static int panelHeight;
    public static final byte[] constantBytes;
    public static final int[] colorTable;
    private static byte[] countBuffer;
    public static Thread worker;
    public static int animStep;
    public static int overlayHeight;
    public static final int[] keyMasks;

    public static long deadline;
    public static int auxCount;

    public static byte difficulty;
    public static int auxState;

    public static byte slotCount;
    public static int busy2;

    public static Object[] helpMenuItems;
    public static Object[] fallbackSprites;
    public static String[] messageArgs;
    public static int fontId;
    public static int fontActive;

    public static int lineHeight;
    public static short baseIndex;
    public static final byte[] cardTypes;
    public static final int[] cellColors;

    public static int cellWidth;
    public static int bottomMargin2;
    public static int lastCounter;
    public static boolean scrollable;

    /**
     * Per-call input handler. dt is elapsed time and is always added to score. Returns -1 when no
     * branch used the keys, 1000 when they were handled, 1002 after a combo, phase-3 reset or help
     * confirm, or the move helpers' result for confirm in area 2.
     */
    private static int processKeys(int dt, int held, int pressed) {
        byte[] cell = grid[cursorIndex];

        score += dt;
        if (animTimer > 0) {
            animTimer -= dt;
            // Clamped so the slide interpolation in drawSelectionMenu never goes past the cursor
            // column.
            if (animTimer < 0) {
                animTimer = 0;
            }

            // input is ignored while the move animation runs; only the current row is refreshed
            int impactSlot = cell[2];
            for (byte sw = (byte) 0; sw < 4; ++sw) {
                markBit(grid[sw], impactSlot);
            }
            // Keys are ignored until the slide animation ends.
            return 1000;
        }

        int moveX = 0;
        if ((held & keyMasks[0]) != 0) {
            moveX = -1;
        } else if ((held & keyMasks[1]) != 0) {
            moveX = 1;
        }

        int moveY = 0;
        if ((held & keyMasks[2]) != 0) {
            moveY = -1;
        } else if ((held & keyMasks[3]) != 0) {
            moveY = 1;
        }

        boolean confirmKey = (held & keyMasks[4]) != 0;
        boolean spaceKey = (held & 0x800000) != 0;

        int ret = -1;
        boolean savedAutoPlay = autoPlay;

        // hasCombo is consumed once, before any key is looked at.
        if (hasCombo) {
            hasCombo = false;
            return 1002;
        }

        // While hasFocus is set the help list is drawn on top. Confirm returns 1002 and space
        // closes it.
        if (hasFocus) {
            ret = 1000;
            if (confirmKey) {
                ret = 1002;
            } else if (spaceKey) {
                hasFocus = false;
                redrawNeeded = 1;
                resetAnimation();
            }
        } else {
            // gameEnded selects one of three input areas, 0 to 2, cycled with left and right.
            switch (gameEnded) {
                case 0: {
                    ret = 1000;

                    // Order matters: scores move forward before initGame, and cell states are
                    // rebuilt last.
                    if (phase == 3) {
                        phase = 0;
                        updateScoresForward();
                        initGame();
                        updateCellStates();
                        ret = 1002;
                        break;
                    }
                    // Only the first slot with field 0 equal to 1 and state 4 is handled. The
                    // break leaves just the loop, so idleCounter still advances, and after more
                    // than 10 calls phase drops back to 0.
                    if (phase == 2) {
                        for (byte s = 0; s < slotCount; ++s) {
                            if (getUnitField(s, 0) == 1 && cellStates[s] == 4) {
                                if (worker != null) {
                                    try {
                                        // While worker exists, this blocks the calling thread for
                                        // 200 ms per call. An interrupt is swallowed.
                                        Thread.sleep(200L);
                                    } catch (Throwable t) {
                                    }
                                    lastKey = -1;
                                    dirtyMask = -1;
                                } else if (phase2 == -1) {
                                    ResourceLoader.start(5, s);
                                } else {
                                    int mid;
                                    if (phase2 == 1) {
                                        activateCell(s);
                                        messageArgs[0] = getString(308 + getUnitField(s, 26));
                                        mid = 113;
                                    } else {
                                        cellStates[s] = 2;
                                        phase = 2;
                                        messageArgs[0] = getString(308 + getUnitField(s, 26));
                                        mid = 114;
                                    }
                                    showMessage(formatText(mid, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                    // Cleared after formatting so later formatText calls see no
                                    // stale slot name.
                                    messageArgs[0] = null;
                                    // Reset so the next qualifying slot starts ResourceLoader
                                    // again before a message is shown.
                                    phase2 = -1;
                                    dirtyMask |= (1 << s);
                                }
                                break;
                            }
                        }
                        idleCounter += 1;
                        if (idleCounter > 10) {
                            phase = 0;
                            idleCounter = 0;
                        }
                        break;
                    }
                    if (phase == 1) {
                        // 0 closes the menu and 1 activates the slot. Any other value keeps the
                        // menu open without a redraw.
                        int choice = handleMenuInput(menuData, held);
                        if (choice != 0) {
                            if (choice != 1) {
                                break;
                            }
                            activateCell(cursorIndex);
                            int combo = 0;
                            for (byte s = (byte) 0; s < slotCount; ++s) if (cellStates[s] == 3) ++combo;

                            // Text 110 appears only when exactly one slot is in state 3.
                            if (combo == 1) {
                                showMessage(getString(110), Integer.MAX_VALUE, 14286848, fontId, true);
                            }
                        } else {
                            phase = 0;
                        }
                        redrawNeeded = 1;
                        break;
                    }

                    if ((held & 0x1000) != 0) {
                        showMessage(formatText(41, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                        break;
                    }
                    if (moveX != 0) {
                        // Adding 3 keeps the dividend non-negative, because Java's % keeps the
                        // sign. Example: area 0 with moveX -1 gives (0 + 2) % 3 = 2.
                        gameEnded = (byte) ((gameEnded + (3 + moveX)) % 3);
                        if (gameEnded == 2) {
                            redrawNeeded = 1;
                            // the cursor moves to the status row of the same column
                            cell[2] = 11;
                            markBit(cell, 11);
                            int oldCounter = lastCounter;
                            adjustScroll(cell);
                            // A changed scroll position clears all four column masks so they
                            // repaint at the new offset.
                            if (oldCounter != lastCounter) {
                                for (byte autoCont = (byte) 0; autoCont < 4; ++autoCont) {
                                    clearMask(grid[autoCont]);
                                }
                            }
                        } else if (gameEnded == 1) {
                            setGameState((byte) 0);
                        }
                        // -1 sets every bit, so all headers repaint.
                        dirtyMask = -1;
                        break;
                    }
                    if (moveY != 0) {
                        dirtyMask |= (1 << cursorIndex);
                        // Adding slotCount keeps the index non-negative. Slots whose field 1
                        // equals 2 are skipped, so at least one slot must have a different value
                        // or this loop never ends.
                        do {
                            cursorIndex = (byte) ((cursorIndex + slotCount + moveY) % slotCount);
                        } while (getUnitField(cursorIndex, 1) == 2);
                        dirtyMask |= (1 << cursorIndex);
                        byte[] next = grid[cursorIndex];
                        // Row and column carry over, so the cursor keeps its position in the new
                        // slot.
                        next[2] = cell[2];
                        next[3] = cell[3];
                        break;
                    }
                    if (confirmKey) {
                        byte state = cellStates[cursorIndex];
                        // With autoPlay set, state 4 with field 0 equal to 0 opens the slot menu.
                        // Without autoPlay that case, like state 1, shows text 111. State 4 with
                        // any other field 0, and all remaining states, do nothing.
                        if (state == 4 && getUnitField(cursorIndex, 0) == 0) {
                            if (autoPlay) {
                                phase = 1;
                                String temp = getString(55);
                                if (difficulty > 1) {
                                    messageArgs[0] = getString(308 + getUnitField(cursorIndex, 26));
                                    temp = new StringBuffer().append(formatText(76, messageArgs)).append("\n\n").append(temp).toString();
                                    messageArgs[0] = null;
                                    selectItem(131087, 0);
                                }
                                // Only the plain text 55 reaches showMessage here, and only while
                                // markUsed(55) returns false.
                                if (temp.equals(getString(55)) && !markUsed(55)) {
                                    showMessage(temp, Integer.MAX_VALUE, 14286848, fontId, true);
                                }
                                setFieldValue(menuData, 27, 0);
                                break;
                            }
                        } else if (state != 1) {
                            break;
                        }
                        showMessage(getString(111), Integer.MAX_VALUE, 14286848, fontId, true);
                        break;
                    }
                    ret = -1;
                    break;
                }
                case 1: {
                    ret = 1000;
                    switch (currentMode) {
                        case 0: {
                            if ((held & 0x1000) != 0) {
                                messageArgs[0] = getString(308 + getUnitField(cursorIndex, 26));
                                showMessage(formatText(39, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                messageArgs[0] = null;
                                break;
                            }

                            if (moveX != 0) {
                                gameEnded = (byte) ((gameEnded + (3 + moveX)) % 3);
                                redrawNeeded = 1;
                                if (gameEnded == 2) {
                                    cell[2] = 0;
                                    adjustScroll(cell);
                                }
                                lastKey = -1;
                                break;
                            }

                            if (moveY != 0) {
                                do {
                                    cursorIndex = (byte) ((cursorIndex + slotCount + moveY) % slotCount);
                                } while (getUnitField(cursorIndex, 1) == 2);
                                lastKey = -1;
                                byte[] next = grid[cursorIndex];
                                next[2] = cell[2];
                                next[3] = cell[3];
                                break;
                            }

                            if (confirmKey) {
                                setGameState((byte) 1);
                                break;
                            }

                            ret = -1;
                            break;
                        }
                        case 1: {
                            // Results 0 and 2 switch mode directly. Any result from 0 up counts as
                            // handled.
                            if ((ret = handleMenuInput(boardMenu, held)) > -1) {
                                switch (ret) {
                                    case 0:
                                    case 2:
                                        setGameState((byte) ret);
                                        break;
                                    default:
                                        break;
                                }
                                ret = 1000;
                            }
                            break;
                        }
                        case 2: {
                            if ((held & 0x1000) != 0) {
                                messageArgs[0] = getString(308 + getUnitField(cursorIndex, 26));
                                messageArgs[1] = getString(308 + getUnitField((byte) getFieldValue(boardMenu, 27), 26));
                                showMessage(formatText(40, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                messageArgs[0] = messageArgs[1] = null;
                                break;
                            }

                            // the transferred amount is still being adjusted
                            if (advanceSlide(dt, held, pressed) == 0) {
                                break;
                            }

                            if (confirmKey) {
                                byte d = (byte) getFieldValue(boardMenu, 27);
                                // The amount moves between two slots, so their sum is unchanged.
                                // Example: animStep 5 adds 5 to the cursor slot and takes 5 from
                                // slot d. A zero amount keeps mode 2 open.
                                if (animStep != 0) {
                                    cellScores[cursorIndex] += animStep;
                                    cellScores[d] -= animStep;
                                    updateCellStates();
                                    setGameState((byte) 0);
                                }
                                break;
                            }
                            ret = -1;
                            break;
                        }
                        default:
                            break;
                    }

                    // When nothing else used the keys, space steps back one mode: 2 to 1, 1 to 0.
                    if (ret < 0 && spaceKey && gameEnded == 1 && currentMode > 0) {
                        ret = 1000;
                        setGameState((byte) (currentMode - 1));
                    }
                    break;
                }
                case 2: {
                    if (dragging) {
                        ret = 1000;
                        if (spaceKey) {
                            redrawNeeded = 1;
                            clearPanelText();
                            dragging = false;
                            break;
                        }
                        tickTimer(dt, held, pressed);
                        break;
                    }

                    byte b3;
                    // Card info opens only for encoded cells below 28, the ones looked up in
                    // cardTypes.
                    if ((held & 0x400) != 0 && (b3 = encodeCell(cell[2], cell[3])) < 28) {
                        dragging = true;
                        dragCard = cardTypes[b3];
                        buildInfoPanel(dragCard);
                        break;
                    }
                    if ((held & 0x1000) != 0) {
                        byte col = cell[2];
                        byte b3_1 = cell[3];
                        int pred = 42;
                        // Rows 11 and up hold no card, so text 42 is kept.
                        if (col < 11) {
                            byte cardType = cardTypes[encodeCell(col, b3_1)];
                            byte owner = (byte) getUnitValue(cardType, 2);
                            messageArgs[0] = getString(308 + getUnitField(cursorIndex, 26));
                            if (owner < 0) {
                                pred = 37;
                            } else if (isCapturable(cardType)) {
                                pred = 38;
                            } else if (owner == cursorIndex) {
                                pred = 35;
                            } else {
                                messageArgs[1] = messageArgs[0];
                                messageArgs[0] = getString(308 + getUnitField(owner, 26));
                                pred = 36;
                            }
                        }
                        if (pred == 42) {
                            showMessage(formatText(pred, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                        }
                        messageArgs[0] = messageArgs[1] = null;
                        break;
                    }

                    // Same scroll-change check as when entering area 2 from the side.
                    int nextCounter = lastCounter;
                    ret = processInput(cell, dt, held, pressed);
                    if (nextCounter != lastCounter) {
                        for (byte turnCont = (byte) 0; turnCont < 4; ++turnCont) {
                            clearMask(grid[turnCont]);
                        }
                    }
                    if (ret > -1) {
                        switch (ret) {
                            case 3: {
                                gameEnded = (byte) 1;
                                setGameState((byte) 0);
                                break;
                            }
                            case 4: {
                                gameEnded = (byte) 0;
                                dirtyMask = -1;
                                break;
                            }
                            case 7:
                            case 8: {
                                // leaving the column sideways continues in the neighbouring slot
                                byte row = cell[2];
                                byte col = 0;
                                int step = 1;
                                if (ret == 7) {
                                    col = (byte) (countRows(row) - 1);
                                    step = -1;
                                }
                                do {
                                    cursorIndex = (byte) ((cursorIndex + slotCount + step) % slotCount);
                                } while (getUnitField(cursorIndex, 1) == 2);
                                byte[] next = grid[cursorIndex];
                                next[2] = row;
                                next[3] = col;
                                markCell(next, row, col);
                                break;
                            }
                            default:
                                break;
                        }
                        ret = 1000;
                        break;
                    }
                    if ((held & keyMasks[4]) != 0) {
                        byte row = cell[2];
                        byte col = cell[3];
                        // Slot results 7, 9 and 10 use the directional move; every other result
                        // uses moveCellIgnoringFlag.
                        switch (getSlot(cell, encodeCell(row, col))) {
                            case 7:
                            case 9:
                            case 10: {
                                ret = moveCellInDirection(row, col);
                                break;
                            }
                            default: {
                                ret = moveCellIgnoringFlag(cursorIndex, row, col, false);
                                break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            // Space that nothing else used opens the help overlay.
            if (ret < 0 && spaceKey) {
                hasFocus = true;
                ret = 1000;
            }

            // Space resets the animation even when another branch used it.
            if (spaceKey) {
                resetAnimation();
            }
        }
        // blinking headers are redrawn whenever the animation frame changes
        if (savedAutoPlay != autoPlay || ((score >> 7) % 3 != (score - dt >> 7) % 3)) {
            for (int trCont = 0; trCont < 4; ++trCont)
                if (cellStates[trCont] == 4) dirtyMask |= (1 << trCont);
        }
        return ret;
    }

    /**
     * Headers repaint only for bits set in dirtyMask and score labels only for bits in lastKey.
     * Both are cleared at the end, so each change is drawn once.
     */
    private static void drawSelectionMenu(Graphics g) {
        int headerBottomY;
        int startX;
        int headerHeight;

        if (redrawNeeded > 0) {
            lastKey = -1;
            dirtyMask = -1;
        }

        if (dragging) {
            drawCardInfo(dragCard, g);
            return;
        }

        // Centres slotCount columns. Example: width 240, cellWidth 60, 4 slots starts at x 0.
        startX = (screenWidth >> 1) - ((cellWidth * slotCount) >> 1);
        headerHeight = 0;
        for (byte l1 = (byte) 0; l1 < slotCount; ++l1) {
            int h1 = getSprite(56 + getUnitField(l1, 26), 0).getHeight();
            if (h1 > headerHeight) {
                headerHeight = h1;
            }
        }
        // Header height is the tallest header sprite plus one text line.
        headerBottomY = headerHeight + lineHeight;
        g.setColor(cellColors[0]);
        // The background spans four column widths.
        g.fillRect(startX, headerBottomY + bottomMargin2, cellWidth << 2, screenHeight - headerBottomY - bottomMargin2);
        for (byte l1 = 0; l1 < slotCount; ++l1) {
            int bgIndex = 0;
            if (getUnitField(l1, 1) == 2) {
                bgIndex = 2;
            }
            if ((dirtyMask & (1 << l1)) != 0) {
                // (l1 & 1) alternates colours between neighbouring columns. bgIndex 2 selects the
                // second pair for slots whose field 1 equals 2.
                g.setColor(cellColors[(l1 & 1) + bgIndex]);
                g.fillRect(startX, 0, cellWidth, headerBottomY - lineHeight);
                int cx = getUnitField(l1, 26);
                g.drawImage(getSprite(56 + cx, 0), startX + (cellWidth >> 1), (headerBottomY - lineHeight) >> 1, Graphics.HCENTER | Graphics.VCENTER);
                if (l1 == cursorIndex && gameEnded == 0) {
                    g.setColor(16777215);
                    g.drawRect(startX, 0, cellWidth - 1, headerBottomY - lineHeight - 1);
                }

                int cardIconIndex = -1;
                switch (cellStates[l1]) {
                    case 1:
                    case 2:
                        cardIconIndex = 14;
                        break;
                    case 3:
                        cardIconIndex = 13;
                        break;
                    case 4:
                        cardIconIndex = 12;
                        break;
                    default:
                        break;
                }
                if (cardIconIndex > -1) {
                    Image icon = getSprite(cardIconIndex, 0);
                    if (cardIconIndex == 12) {
                        // Sprite 12 stacks three equal frames vertically. It animates only with
                        // autoPlay, otherwise frame 2 is shown.
                        int state = autoPlay ? (score >> 7) % 3 : 2;
                        int stateStep = icon.getHeight() / 3;
                        drawImageRegion(g, icon,
                                0, stateStep * state, icon.getWidth(), stateStep,
                                0, startX + (cellWidth >> 1), ((headerBottomY - lineHeight) >> 1) + 0,
                                Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(icon,
                                startX + (cellWidth >> 1), (headerBottomY - lineHeight) >> 1,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            drawScrolled(grid[l1], g, gameEnded == 2 && l1 == cursorIndex, (l1 & 1) == 1, startX, headerBottomY);

            if ((lastKey & (1 << l1)) != 0) {
                g.setColor(cellColors[(l1 & 1) + bgIndex]);
                g.fillRect(startX, headerBottomY - lineHeight, cellWidth, lineHeight);
                if (gameEnded == 1) {
                    g.setColor(cellColors[(l1 & 1) + bgIndex]);
                    g.fillRect(startX, headerBottomY, cellWidth, lineHeight + 4);
                }
                drawLabel(fontActive);
                String bonusS = getString(298);
                short bonus = cellScores[l1];
                if (bonus > 0) {
                    bonusS = new StringBuffer().append("+").append(bonusS).toString();
                } else if (bonus < 0) {
                    bonusS = new StringBuffer().append("-").append(bonusS).toString();
                }

                // Anchor 17 is HCENTER | TOP; anchor 24 below is RIGHT | TOP.
                drawString(bonusS, startX + (cellWidth >> 1), headerBottomY - lineHeight, 17);
            }
            startX += cellWidth;
        }
        if (gameEnded == 1) {
            if ((lastKey & (1 << cursorIndex)) != 0) {
                int pp = getUnitField(cursorIndex, 17);
                String ppLabel = formatScaled(pp, true);
                int boxWidth;
                if ((boxWidth = getStringWidth(fontId, ppLabel) + 4) < cellWidth) {
                    boxWidth = cellWidth;
                }
                short bonus = cellScores[cursorIndex];
                String bonusScore = null;
                if (bonus != 0) {
                    bonusScore = formatScaled(bonus, true);
                    if (bonus > 0) {
                        bonusScore = new StringBuffer().append("+").append(bonusScore).toString();
                    }
                    int bonusWidth = getStringWidth(fontId, bonusScore) + 4;
                    if (boxWidth < bonusWidth) {
                        boxWidth = bonusWidth;
                    }
                }
                int dy;
                // This is the centre of the cursor column minus half the box, clamped to the
                // screen. Example: width 240, cellWidth 60, 4 slots, cursor 0 gives 120 - 90 = 30,
                // which is column 0's centre.
                if ((dy = (screenWidth >> 1) + ((cellWidth * (-(slotCount - 1) + 2 * cursorIndex)) >> 1) - (boxWidth >> 1)) < 0) {
                    dy = 0;
                }
                if ((dy + boxWidth) > screenWidth) {
                    dy = screenWidth - boxWidth;
                }
                g.setColor(cellColors[cursorIndex & 1]);
                g.fillRect(dy, headerBottomY - lineHeight, boxWidth, (lineHeight << 1) + 4);
                g.setColor(16777215);
                g.drawRect(dy, headerBottomY - lineHeight, boxWidth - 1, (lineHeight << 1) + 3);

                drawLabel(fontId);
                drawString(ppLabel, dy + boxWidth - 2, headerBottomY - lineHeight + 2, 24);
                if (bonus != 0) {
                    drawString(bonusScore, dy + boxWidth - 2, headerBottomY + 2, 24);
                }
            }
            if (currentMode >= 1) {
                byte[] cell = (byte[]) boardMenu[0];
                int timerWidth = getBytes(cell, 18, 2) - getBytes(cell, 18, 0);
                // The same column centring as the score box, with a 3-pixel margin on each side.
                if ((startX = (screenWidth >> 1) + ((cellWidth * (-(slotCount - 1) + 2 * cursorIndex)) >> 1) - (timerWidth >> 1)) < 3) {
                    startX = 3;
                }
                if (startX > screenWidth - timerWidth - 3) {
                    startX = screenWidth - timerWidth - 3;
                }
                drawFrame((byte[]) boardMenu[0], 18, g, 14286848, startX, lineHeight * 7 / 2);
                paintList(boardMenu, g, startX, lineHeight * 7 / 2);
                if (currentMode == 2) {
                    drawStatusPanel(g, (screenHeight - panelHeight) >> 1);
                }
            }
        }
        if (phase == 1) {
            byte[] cell = (byte[]) menuData[0];
            int timerWidth = getBytes(cell, 18, 2) - getBytes(cell, 18, 0);
            if ((startX = (screenWidth >> 1) + ((cellWidth * (-(slotCount - 1) + 2 * cursorIndex)) >> 1) - (timerWidth >> 1)) < 3) {
                startX = 3;
            }
            if (startX > screenWidth - timerWidth - 3) {
                startX = screenWidth - timerWidth - 3;
            }
            drawFrame((byte[]) menuData[0], 18, g, 14286848, startX, 10);
            paintList(menuData, g, startX, 10);
        }
        if (animTimer > 0) {
            // the moved card slides from its source slot towards the cursor slot
            byte[] cell = grid[cursorIndex];
            byte row = cell[2];
            byte col = cell[3];
            byte type = encodeCell(row, col);
            byte gridState;
            if ((gridState = getSlot(cell, type)) == 7) {
                gridState = 2;
            }
            if (gridState == 9) {
                gridState = 3;
            }
            byte buttonFlags = (byte) (gridState | 0x20);
            int mx = (cursorIndex - moveFromSlot) * cellWidth;
            int dy = headerBottomY + 1 + 10 * row;
            if (scrollable) {
                dy -= lastCounter - 10;
            }
            // cardX is half of cardW rounded up. Example: cellWidth 60 gives cardW 31 and cardX
            // 16.
            int cardW = cellWidth - 29;
            int cardX = cardW - (cardW >> 1);
            // Card rows take their colour from the card value; the status row uses row - 1 plus
            // the column, with buttons 13 pixels apart instead of 10.
            byte colorIndex = (byte) (row < 11 ? getCardValue(cardTypes[type], (byte) 2) : row - 1);
            int bg = colorTable[colorIndex];
            int sx = (screenWidth >> 1) - ((cellWidth * slotCount) >> 1) + cellWidth * moveFromSlot + cardX;
            int bx;
            if (row == 11) {
                bx = sx + col * 13;
                bg = colorTable[colorIndex + col];
                buttonFlags |= 0x10;
            } else {
                bx = sx + col * 10;
            }
            // As animTimer counts down from 500, the card moves from the source column (offset 0)
            // to the cursor column (offset mx). Example: mx 120 with animTimer 250 draws it 60
            // pixels along.
            drawButton(g, buttonFlags, bg, false, bx + mx * (500 - animTimer) / 500, dy - 1);
        }
        // The overlay is painted while worker exists and bit 1024 of busy2 is clear.
        // drawingOverlay is true only during that paint.
        if ((worker != null) && (((busy2 | 0) & 1024) == 0)) {
            drawFrame((byte[]) fallbackSprites[0], 18, g, 14286848, 0, 0);
            drawingOverlay = true;
            paintList(fallbackSprites, g, 0, 0);
            drawingOverlay = false;
        }
        lastKey = 0;
        dirtyMask = 0;
        if (hasFocus) {
            drawFrame((byte[]) helpMenuItems[0], 18, g, 14286848, 0, 0);
            paintList(helpMenuItems, g, 0, 0);
        }
    }

    /**
     * barValue -1 means no slide pause. panelHeight sums both header sprites, two text lines,
     * overlayHeight and 6 pixels, and centres the status panel.
     */
    private static void initLayout(byte hdr, int pct, byte ftr, int boost) {
        startSlot = hdr;
        bottomIconId = ftr;
        barValue = -1;
        barDirection = 0;
        moveCursor(-pct, boost);

        panelHeight = getSprite(56 + getUnitField(startSlot, 26), 0).getHeight();
        panelHeight += getSprite(56 + getUnitField(bottomIconId, 26), 0).getHeight();
        panelHeight += (2 * lineHeight) + overlayHeight + 6;
    }

    /**
     * Returns 0 while a pause runs, and keys are then ignored because stepValue gets 0 for held.
     * Otherwise it returns stepValue's result; processKeys treats 0 as the amount still being
     * adjusted.
     */
    private static byte advanceSlide(int dt, int held, int pressed) {
        byte slideLive;
        if (barValue > -1) {
            barValue -= dt;
            stepValue(dt, 0);
            slideLive = 0;
        } else {
            // a change of the amount starts a short pause before the next step
            barDirection = animStep;
            // barDirection holds animStep before and after the step. Any change starts a 500-unit
            // pause. Example: animStep 3 becoming 4 leaves barDirection at -1, so barValue becomes
            // 500 and counts down by dt until it drops below 0.
            slideLive = stepValue(dt, held);
            barDirection -= animStep;
            if (barDirection != 0)
                barValue = 500;
        }
        return slideLive;
    }
}
