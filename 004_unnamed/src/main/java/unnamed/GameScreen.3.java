/*
 * A static-state game Canvas that turns one tick of input into state changes and draws the board
 * from that state. actionDispatch is called with elapsed time and key bits and returns 1000 or
 * 1002 for handled input, or -1 when nothing used it. It records what must be redrawn in the
 * changedBits (column headers) and currentPage (label rows) bitmasks. paintBoard repaints only the
 * marked parts and clears both masks when it finishes. A value transfer is set up by startTransfer
 * and then advanced by tickPanel from inside actionDispatch, while cellSize (0, 1 or 2) and mode2
 * choose which input branch runs.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements CommandListener {
    public static boolean paused = false;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean suspended;
    /**
     * Any positive value makes paintBoard set both redraw masks to -1 at the start of the paint,
     * so every header and label row is repainted.
     */
    public static int exitRequested = 0;
    private static byte[][] tileData;
    public static boolean drawingOverlay;
    public static Object[] activeScreen;
    public static int frameCounter;
    public static int keyState;
    public static int lastKey;
    public static boolean dataLoaded;
    public static int currentLevel;
    public static byte[] buffer;
    public static boolean canFlip;
    /**
     * One byte array per unit; actionDispatch and paintBoard read index 2 as the cursor row, where
     * 11 is a separate row past the board rows, and index 3 as the slot within that row.
     */
    public static byte[][] cardGrid;
    public static boolean needsRefresh;
    public static byte lastChoice;
    public static int clock;
    public static byte currentPlayer2;
    /**
     * The input focus, kept in 0..2 by the left and right keys: 0 is the header row, 1 is the
     * value menu and 2 is the card grid.
     */
    public static byte cellSize;
    /**
     * Bitmask of units whose header must be repainted, bit n for unit n; -1 marks every unit, and
     * paintBoard resets it to 0 after drawing.
     */
    public static byte changedBits;
    /**
     * Bitmask of units whose label row under the header must be repainted; it is set and cleared
     * like changedBits.
     */
    public static byte currentPage;
    /**
     * Counted down by each tick's elapsed time while a card slides; paintBoard treats 500 as the
     * full length of the slide.
     */
    public static int animTimer;
    public static byte animSourcePlayer;
    private static int idleCounter;
    /**
     * Sub-state of focus 0: 1 runs the menuItems menu, 2 scans units for one to resolve, 3 resets
     * the board and passes the turn, and 0 is plain navigation.
     */
    public static byte menuState;
    public static byte[] cellStates;
    public static boolean allDone;
    public static Object[] menuItems;
    /**
     * Signed per-unit change amounts; a transfer adds currentValue to the active unit and
     * subtracts it from the target, and paintBoard shows the sign as a + or - prefix.
     */
    public static short[] boardMasks;
    public static byte mode2;
    public static Object[] primaryScreen;
    public static byte cursor;
    public static boolean gameOver2;
    public static byte transferFrom;
    public static byte transferTo;
    public static int panelDelay;
    public static int panelChange;
    public static int panelHeight;
    public static int pendingCount;
    public static int[] cardIds;
    public static Thread gameThread;
    public static int currentValue;
    public static int barHeight;
    public static int frameTime;
    /**
     * actionDispatch reads indices 0 to 4 as left, right, up, down and confirm.
     */
    public static int[] keyMasks;
    public static byte menuDepth;
    public static byte unitCount;
    public static int optionFlags;
    public static Object[] menuFrame;
    public static Object[] overlaySprites;
    public static String[] messageArgs;
    public static int fontId;
    public static int smallFontId;
    public static int lineHeight;
    public static byte[] boardCells;
    public static int[] columnColors;
    public static int cellWidth;
    public static int margin;
    /**
     * Compared before and after scrollToCursor and handleMove to detect a scroll, and subtracted,
     * minus 10, from the sliding card's y position when needsScroll is set.
     */
    public static int lastInputCode;
    public static boolean needsScroll;

    /**
     * Runs one input tick and returns 1000 when the input was used, 1002 for the transitions shown
     * below, or -1 when nothing used it. A -1 result with the doubleOk bit set opens the canFlip
     * overlay.
     */
    public static final int actionDispatch(int elapsed, int keys, int keyEvents) {
        // Captured before currentPlayer2 can change, so the later copies of indices 2 and 3 move
        // the old unit's cursor position onto the newly chosen unit.
        byte[] player = cardGrid[currentPlayer2];
        // clock keeps running during slides and overlays, because the three-phase icon timing
        // checked at the end of this method is taken from it.
        clock += elapsed;
        // a card slide is still running: only keep the slot markers in step
        if (animTimer > 0) {
            animTimer -= elapsed;
            if (animTimer < 0) {
                animTimer = 0;
            }
            // While a slide runs, every key is ignored and 1000 is returned. The slot markers of
            // all four grids are kept on the active unit's row.
            byte row = player[2];
            for (byte j = 0; j < 4; j++) {
                markSlots(cardGrid[j], row);
            }
            return 1000;
        }
        int result = -1;
        int move = 0;
        // determine horizontal move
        if ((keys & keyMasks[0]) != 0) move = -1;
        else if ((keys & keyMasks[1]) != 0) move = 1;
        int vert = 0;
        if ((keys & keyMasks[2]) != 0) vert = -1;
        else if ((keys & keyMasks[3]) != 0) vert = 1;
        int okPressed = (keys & keyMasks[4]) != 0 ? 1 : 0;
        // Tested as a fixed raw bit, not through keyMasks; it closes or steps back out of states
        // and, when nothing else uses it, opens the canFlip overlay.
        int doubleOk = (keys & 8388608) != 0 ? 1 : 0;
        // allDone may change during this tick, so this copy lets the last check detect the change
        // and force a header redraw.
        boolean finished = allDone;
        // gameOver2 is consumed once: it is cleared and 1002 is returned before any other input is
        // looked at.
        if (gameOver2) { gameOver2 = false; return 1002; }
        // While the canFlip overlay is open it takes all input: confirm returns 1002, doubleOk
        // closes it and forces a full redraw, and anything else returns 1000.
        if (canFlip) {
            result = 1000;
            if (okPressed != 0) result = 1002;
            else if (doubleOk != 0) { canFlip = false; exitRequested = 1; resetInput(); }
        } else {
            switch (cellSize) {
                case 0: {
                    result = 1000;
                    // State 3 is a single-tick step that clears flags, resets the board, moves to
                    // the next turn and returns 1002.
                    if (menuState == 3) {
                        menuState = 0;
                        clearFlags();
                        resetBoard();
                        nextTurn();
                        result = 1002;
                    } else if (menuState == 2) {
                        // Handles only the first unit whose stat 0 is 1 and whose cell state is 4,
                        // then stops at the break. If none matches, the tick only advances
                        // idleCounter.
                        byte mc = 0;
                        while (mc < unitCount) {
                            if (getStatValue(mc, 0) != 1 || cellStates[mc] != 4) {
                                mc++;
                                continue;
                            }
                            // With gameThread present the tick waits 200 and marks everything for
                            // redraw. With no cursor choice yet (-1) the cell is only passed to
                            // Notifier.
                            if (gameThread != null) {
                                try { Thread.sleep(200L); } catch (Throwable th) {}
                                currentPage = -1; changedBits = -1;
                            } else if (cursor == -1) {
                                Notifier.notifyCell(5, mc, 0);
                            } else {
                                // A cursor of 1 solves the unit and shows text 113; any other
                                // value puts the unit in cell state 2 and shows text 114. Both
                                // branches then reset cursor to -1 and mark that unit's header for
                                // redraw.
                                if (cursor == 1) {
                                    markSolved(mc);
                                    messageArgs[0] = getLabel(308 + getStatValue(mc,26));
                                    showMessage(formatTextArray(113, messageArgs), 0x7FFFFFFF, 0xDA0000, fontId, true);
                                } else {
                                    cellStates[mc] = 2;
                                    menuState = 2;
                                    messageArgs[0] = getLabel(308 + getStatValue(mc,26));
                                    showMessage(formatTextArray(114, messageArgs), 0x7FFFFFFF, 0xDA0000, fontId, true);
                                }
                                messageArgs[0] = null;
                                cursor = -1;
                                changedBits = (byte)(changedBits | (1 << mc));
                            }
                            break;
                        }
                        // Scanning gives up after a fixed number of ticks: idleCounter reaches 11
                        // on the eleventh tick, which is over 10, so the state returns to 0 and
                        // the counter to 0.
                        idleCounter++;
                        if (idleCounter > 10) { menuState = 0; idleCounter = 0; }
                    } else if (menuState == 1) {
                        // A result of 0 closes the menu. A result of 1 solves the active unit and
                        // shows label 110 only when exactly one unit is then in cell state 3.
                        // Other results keep the menu open.
                        int mr = queryValue(menuItems, elapsed, keys, keyEvents);
                        if (mr == 0) {
                            menuState = 0;
                            exitRequested = 1;
                        } else if (mr == 1) {
                            markSolved(currentPlayer2);
                            int cnt = 0;
                            for (byte i=0;i<unitCount;i++) if (cellStates[i]==3) cnt++;
                            if (cnt == 1) showMessage(getLabel(110), 0x7FFFFFFF, 0xDA0000, fontId, true);
                            exitRequested = 1;
                        }
                    } else if ((keys & 0x1000) != 0) {
                        showMessage(formatTextArray(41, messageArgs), 0x7FFFFFFF, 0xDA0000, fontId, true);
                    } else if (move != 0) {
                        // The +3 keeps the sum non-negative before the modulo: focus 0 moving left
                        // gives (0 - 1 + 3) % 3 = 2 and wraps to the card grid.
                        cellSize = (byte)((cellSize + move + 3) % 3);
                        // On entering the grid the cursor is placed on row 11. If scrolling to it
                        // changed the offset, the masks of all four grids are reset.
                        if (cellSize == 2) {
                            exitRequested = 1;
                            player[2] = 11;
                            markSlots(player,11);
                            int prevScroll = lastInputCode;
                            scrollToCursor(player);
                            if (lastInputCode != prevScroll) {
                                for (byte j=0;j<4;j++) resetMask(cardGrid[j]);
                            }
                        } else if (cellSize == 1) {
                            setMode((byte)0);
                        }
                        changedBits = -1;
                    } else if (vert != 0) {
                        // change current player
                        changedBits = (byte)(changedBits | (byte)(1<<(int)currentPlayer2));
                        do {
                            currentPlayer2 = (byte)((currentPlayer2 + unitCount + vert) % unitCount);
                        } while (getStatValue(currentPlayer2,1)==2);
                        changedBits = (byte)(changedBits | (byte)(1<<(int)currentPlayer2));
                        cardGrid[currentPlayer2][2] = player[2];
                        cardGrid[currentPlayer2][3] = player[3];
                    } else if (okPressed != 0) {
                        byte cell = cellStates[currentPlayer2];
                        // Confirm only acts on a unit in cell state 4 with stat 0 at 0. While
                        // allDone is false, label 111 is shown instead of opening the menu.
                        if (cell == 4 && getStatValue(currentPlayer2,0)==0) {
                            if (allDone) {
                                menuState = 1;
                                String msg = getLabel(55);
                                // With a menuDepth above 1, text 76 carrying the unit's label is
                                // put before label 55 and an effect is played.
                                if (menuDepth > 1) {
                                    messageArgs[0] = getLabel(308 + getStatValue((byte)currentPlayer2,26));
                                    msg = formatTextArray(76, messageArgs) + "\n\n" + msg;
                                    messageArgs[0] = null;
                                    playEffect(0x2000B, 0);
                                }
                                // The plain label 55 is shown only while its slot is unused; a prefixed message is always shown.
                                if (!msg.equals(getLabel(55)) || !markSlotUsed(55)) {
                                    showMessage(msg, 0x7FFFFFFF, 0xDA0000, fontId, true);
                                }
                                // Field 27 of menuItems is reset to 0 as the menu opens.
                                setField(menuItems,27,0);
                            } else {
                                showMessage(getLabel(111), 0x7FFFFFFF, 0xDA0000, fontId, true);
                            }
                        } else if (cell == 1) {
                            showMessage(getLabel(111), 0x7FFFFFFF, 0xDA0000, fontId, true);
                        }
                    } else {
                        // An unused key returns -1, so a doubleOk in this focus falls through to
                        // open the canFlip overlay.
                        result = -1;
                    }
                    break;
                }
                case 1: {
                    result = 1000;
                    // mode2 selects the value sub-state of focus 1: 0 picks a unit, 1 runs the
                    // primaryScreen menu and 2 runs the transfer panel.
                    switch (mode2) {
                        case 0: {
                            if ((keys & 0x1000) != 0) {
                                messageArgs[0] = getLabel(308 + getStatValue((byte)currentPlayer2,26));
                                showMessage(formatTextArray(39,messageArgs), 0x7FFFFFFF, 0xDA0000, fontId, true);
                                messageArgs[0] = null;
                            } else if (move != 0) {
                                // Moving right to the grid puts the cursor on row 0, unlike focus
                                // 0, which starts at row 11. All label rows are marked for redraw.
                                cellSize = (byte)((cellSize + move + 3) % 3);
                                exitRequested = 1;
                                if (cellSize == 2) {
                                    player[2] = 0;
                                    scrollToCursor(player);
                                }
                                currentPage = -1;
                            } else if (vert != 0) {
                                do {
                                    currentPlayer2 = (byte)((currentPlayer2 + unitCount + vert) % unitCount);
                                } while (getStatValue(currentPlayer2,1)==2);
                                currentPage = -1;
                                cardGrid[currentPlayer2][2] = player[2];
                                cardGrid[currentPlayer2][3] = player[3];
                            } else if (okPressed != 0) {
                                setMode((byte)1);
                            } else result = -1;
                            break;
                        }
                        case 1: {
                            // Any non-negative menu result is turned into 1000 after 0 or 2 is
                            // passed to setMode. A negative result stays -1, so doubleOk can step
                            // back at the end of this case.
                            result = queryValue(primaryScreen, elapsed, keys, keyEvents);
                            if (result > -1) {
                                switch (result) {
                                    case 0:
                                    case 2:
                                        setMode((byte) result);
                                        break;
                                    default: break;
                                }
                                result = 1000;
                            }
                            break;
                        }
                        case 2: {
                            if ((keys & 0x1000) != 0) {
                                messageArgs[0] = getLabel(308 + getStatValue((byte)currentPlayer2,26));
                                // Field 27 of primaryScreen holds the target unit; its label goes
                                // into the second message argument.
                                messageArgs[1] = getLabel(308 + getStatValue((byte)getField(primaryScreen,27),26));
                                showMessage(formatTextArray(40,messageArgs), 0x7FFFFFFF, 0xDA0000, fontId, true);
                                messageArgs[1] = null;
                                messageArgs[0] = null;
                                break;
                            }
                            // tickPanel returns 0 while it holds input after a change, so the tick
                            // ends with 1000 and confirm is not checked.
                            if (tickPanel(elapsed,keys,keyEvents) == 0) {
                                break;
                            }
                            if (okPressed != 0) {
                                // A zero amount does nothing. Otherwise, with currentValue 5, the
                                // active unit's entry gains 5 and the target's entry loses 5, then
                                // the turn passes and mode2 returns to 0.
                                byte target = (byte)getField(primaryScreen,27);
                                if (currentValue != 0) {
                                    boardMasks[(int)currentPlayer2] = (short)(boardMasks[(int)currentPlayer2] + currentValue);
                                    boardMasks[(int)target] = (short)(boardMasks[(int)target] - currentValue);
                                    nextTurn();
                                    setMode((byte)0);
                                }
                                break;
                            }
                            result = -1;
                            break;
                        }
                        default:
                            break;
                    }
                    // Steps back one sub-state, for example from 2 to 1, when doubleOk was not
                    // used here. Setting 1000 stops the general check below from also opening
                    // canFlip.
                    if (result < 0 && doubleOk != 0 && cellSize == 1 && mode2 > 0) {
                        result = 1000;
                        setMode((byte)(mode2 - 1));
                    }
                    break;
                }
                case 2: {
                    // While slot info is shown, doubleOk closes it and forces a full redraw; every
                    // other key goes to scoreBonus.
                    if (needsRefresh) {
                        result = 1000;
                        if (doubleOk != 0) {
                            exitRequested = 1;
                            clearInfoPanels();
                            needsRefresh = false;
                        } else {
                            scoreBonus(elapsed,keys,keyEvents);
                        }
                        break;
                    }
                    byte mapIdx;
                    // mapIdx is assigned only when key 0x400 is held, because of the short-circuit
                    // &&. Indexes of 28 and above show no slot info.
                    if ((keys & 0x400) != 0 && (mapIdx = getIndex(player[2],player[3])) < 28) {
                        needsRefresh = true;
                        lastChoice = boardCells[(int)mapIdx];
                        showSlotInfo(lastChoice);
                    } else if ((keys & 0x1000) != 0) {
                        // Text 42 is used for row 11 and beyond. On board rows the owner read from
                        // the cell gives text 37 when negative, 38 when the cell is cleared, 35
                        // when it is the active unit, and otherwise 36. For 36 the owner's label
                        // goes first and the active unit's label second.
                        byte target = player[2];
                        byte idx = player[3];
                        int msgId = 42;
                        if (target < 11) {
                            byte cellVal = boardCells[(int)getIndex(target,idx)];
                            byte val = (byte)getSlotValue(cellVal,2);
                            messageArgs[0] = getLabel(308 + getStatValue(currentPlayer2,26));
                            if (val < 0) msgId = 37;
                            else if (isCleared(cellVal)) msgId = 38;
                            else if (val == currentPlayer2) msgId = 35;
                            else {
                                messageArgs[1] = messageArgs[0];
                                messageArgs[0] = getLabel(308 + getStatValue(val,26));
                                msgId = 36;
                            }
                        }
                        showMessage(formatTextArray(msgId,messageArgs), 0x7FFFFFFF, 0xDA0000, fontId, true);
                        messageArgs[1] = null;
                        messageArgs[0] = null;
                    } else {
                        int prev = lastInputCode;
                        // Any scroll that handleMove causes resets the masks of all four grids, in
                        // the same way as entering the grid from focus 0.
                        result = handleMove(player,elapsed,keys,keyEvents);
                        if (lastInputCode != prev) {
                            for (byte j=0;j<4;j++) resetMask(cardGrid[j]);
                        }
                        if (result > -1) {
                            switch (result) {
                                // Result 3 moves the focus to the value menu and result 4 to the
                                // header row. Results 7 and 8 move to the previous or next
                                // eligible unit on the same row.
                                case 3: cellSize = 1; setMode((byte)0); break;
                                case 4: cellSize = 0; changedBits = -1; break;
                                case 7:
                                case 8: {
                                    byte target2 = player[2];
                                    byte idx2 = 0;
                                    int dir = 1;
                                    if (result == 7) {
                                        // Result 7 enters the previous unit at its last slot, so a
                                        // row with 3 slots gives slot 2. Result 8 enters the next
                                        // unit at slot 0.
                                        idx2 = (byte)(getSlotCount(target2) - 1);
                                        dir = -1;
                                    }
                                    do {
                                        currentPlayer2 = (byte)((currentPlayer2 + unitCount + dir) % unitCount);
                                    } while (getStatValue(currentPlayer2,1)==2);
                                    cardGrid[currentPlayer2][2] = target2;
                                    cardGrid[currentPlayer2][3] = idx2;
                                    markCell(cardGrid[currentPlayer2], target2, idx2);
                                    break;
                                }
                                default:
                                    break;
                            }
                            result = 1000;
                        } else if ((keys & keyMasks[4]) != 0) {
                            byte cx = player[2];
                            byte cy = player[3];
                            switch (getCell(player,getIndex(cx,cy))) {
                                case 7:
                                case 9:
                                case 10: result = moveCardSimple(cx,cy); break;
                                default: result = moveCard(currentPlayer2,cx,cy,false); break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // doubleOk left unused by every branch opens the canFlip overlay.
            if (result < 0 && doubleOk != 0) {
                canFlip = true;
                result = 1000;
            }
            // Input is reset whenever doubleOk was seen, so the same press is not read again on
            // the next tick.
            if (doubleOk != 0) resetInput();
        }
        // (clock - elapsed >> 7) is (clock - elapsed) >> 7, so a redraw fires when the 128-step
        // phase changes: going from 250 to 260 moves 250>>7=1 to 260>>7=2. When that happens or
        // allDone changes, every unit in cell state 4 has its header marked, because its icon is
        // animated.
        if (finished != allDone || ((clock >> 7)%3 != (clock - elapsed >> 7)%3)) {
            int cnt2;
            for (cnt2=0;cnt2<4;cnt2++) if (cellStates[cnt2]==4) changedBits = (byte)(changedBits | (byte)(1<<(int)cnt2));
        }
        return result;
    }

    /**
     * Draws the board, repainting only what the redraw masks mark, and clears both masks when
     * done. While slot info is open, that info replaces the whole board.
     */
    public static final void paintBoard(Graphics graphics) {
        if (exitRequested > 0) {
            currentPage = -1;
            changedBits = -1;
        }
        // The early return leaves both masks set, so the marked headers and labels are still drawn
        // on the next full paint.
        if (needsRefresh) {
            drawSlotInfo(lastChoice, graphics);
            return;
        }
        // Left edge of the first column, chosen so the columns are centred: a 240-wide screen with
        // 4 columns of 60 gives 120 - 120 = 0.
        int x = (screenWidth >> 1) - (cellWidth * unitCount >> 1);
        int iconHeight = 0;
        for (byte unit = 0; unit < unitCount; unit++) {
            int height;
            if ((height = getImage(46 + getStatValue(unit, 26), 0).getHeight()) > iconHeight) {
                iconHeight = height;
            }
        }
        // The tallest header image across all units sets top, the y where the column bodies start;
        // the label row sits in the lineHeight band just above it.
        int top = iconHeight + lineHeight;
        graphics.setColor(columnColors[0]);
        // The background below the label rows is four columns wide, whatever unitCount is.
        graphics.fillRect(x, top + margin, cellWidth << 2, screenHeight - top - margin);
        byte unit = 0;
        while (unit < unitCount) {
            int shade = 0;
            // Units whose stat 1 is 2 use colours 2 and 3 instead of 0 and 1. (unit & 1)
            // alternates between the two shades of each pair.
            if (getStatValue(unit, 1) == 2) {
                shade = 2;
            }
            if ((changedBits & 1 << unit) != 0) {
                graphics.setColor(columnColors[(unit & 1) + shade]);
                graphics.fillRect(x, 0, cellWidth, top - lineHeight);
                graphics.drawImage(getImage(46 + getStatValue(unit, 26), 0), x + (cellWidth >> 1), top - lineHeight >> 1, 3);
                // A white outline marks the active unit's header only while the focus is on the
                // header row.
                if (unit == currentPlayer2 && cellSize == 0) {
                    graphics.setColor(16777215);
                    graphics.drawRect(x, 0, cellWidth - 1, top - lineHeight - 1);
                }
                int iconId = -1;
                // Cell states 1 and 2 share icon 8, state 3 uses icon 7 and state 4 uses icon 6;
                // any other state draws no icon.
                switch (cellStates[unit]) {
                    case 1:
                    case 2:
                        iconId = 8;
                        break;
                    case 3:
                        iconId = 7;
                        break;
                    case 4:
                        iconId = 6;
                        break;
                    default:
                        break;
                }
                if (iconId > -1) {
                    Image image = getImage(iconId, 0);
                    if (iconId == 6) {
                        // three stacked frames, cycled while the game is running
                        int frame = 2;
                        if (allDone) {
                            // Each frame is a third of the image height; without allDone, frame 2
                            // is always drawn, and with it the frame follows the same 128-step
                            // phase that actionDispatch watches.
                            frame = (clock >> 7) % 3;
                        }
                        int frameHeight = image.getHeight() / 3;
                        drawRegion(graphics, image, 0, frameHeight * frame, image.getWidth(), frameHeight, 0, x + (cellWidth >> 1), (top - lineHeight >> 1) + 0, 3);
                    } else {
                        graphics.drawImage(image, x + (cellWidth >> 1), top - lineHeight >> 1, 3);
                    }
                }
            }
            // Every column body is drawn on each paint, whatever the masks say. It is highlighted
            // only for the active unit while the focus is on the card grid.
            drawColumn(cardGrid[unit], graphics, cellSize == 2 && unit == currentPlayer2, (unit & 1) == 1, x, top);
            if ((currentPage & 1 << unit) != 0) {
                graphics.setColor(columnColors[(unit & 1) + shade]);
                graphics.fillRect(x, top - lineHeight, cellWidth, lineHeight);
                // In the value menu an extra band lineHeight + 4 tall under the label row is
                // cleared as well, because the value box drawn later covers that area.
                if (cellSize == 1) {
                    graphics.setColor(columnColors[(unit & 1) + shade]);
                    graphics.fillRect(x, top, cellWidth, lineHeight + 4);
                }
                setFont(smallFontId);
                String label = getLabel(298);
                short change;
                // Label 298 gets a + or - prefix from the sign of the unit's change entry, and no
                // prefix when the entry is 0.
                if ((change = boardMasks[unit]) > 0) {
                    label = new StringBuffer().append("+").append(label).toString();
                } else if (change < 0) {
                    label = new StringBuffer().append("-").append(label).toString();
                }
                drawString(label, x + (cellWidth >> 1), top - lineHeight, 17);
            }
            unit++;
            x += cellWidth;
        }
        // The value box is shown only when the active unit's label bit is set in this paint.
        if (cellSize == 1) {
            if ((currentPage & 1 << currentPlayer2) != 0) {
                String valueText = formatNumber(getStatValue(currentPlayer2, 17), true);
                int boxWidth;
                // The box is at least one column wide and grows to fit the value text or the
                // change text plus 4.
                if ((boxWidth = stringWidth(fontId, valueText) + 4) < cellWidth) {
                    boxWidth = cellWidth;
                }
                short change = boardMasks[currentPlayer2];
                String changeText = null;
                if (change != 0) {
                    changeText = formatNumber(change, true);
                    // Only positive changes get an added + prefix; negative changes are shown as
                    // formatNumber returns them.
                    if (change > 0) {
                        changeText = new StringBuffer().append("+").append(changeText).toString();
                    }
                    int changeWidth = stringWidth(fontId, changeText) + 4;
                    if (boxWidth < changeWidth) {
                        boxWidth = changeWidth;
                    }
                }
                int boxX;
                // Centres the box on the active column: the column centre is screenWidth/2 +
                // cellWidth*(2*current - (unitCount - 1))/2, so with 240, 60, 4 units and unit 0
                // it is 120 - 90 = 30. The box is then clamped to the screen edges.
                if ((boxX = (screenWidth >> 1) + (cellWidth * (-(unitCount - 1) + 2 * currentPlayer2) >> 1) - (boxWidth >> 1)) < 0) {
                    boxX = 0;
                }
                if (boxX + boxWidth > screenWidth) {
                    boxX = screenWidth - boxWidth;
                }
                graphics.setColor(columnColors[currentPlayer2 & 1]);
                graphics.fillRect(boxX, top - lineHeight, boxWidth, (lineHeight << 1) + 4);
                graphics.setColor(16777215);
                graphics.drawRect(boxX, top - lineHeight, boxWidth - 1, (lineHeight << 1) + 3);
                setFont(fontId);
                drawString(valueText, boxX + boxWidth - 2, top - lineHeight + 2, 24);
                if (change != 0) {
                    drawString(changeText, boxX + boxWidth - 2, top + 2, 24);
                }
            }
            // The primaryScreen menu is shown in sub-states 1 and 2. Its width comes from frame
            // values 2 and 0, and it is centred on the active column, 3 pixels from each screen
            // edge at least.
            if (mode2 >= 1) {
                byte[] frame = (byte[]) primaryScreen[0];
                int menuWidth = getFrameValue(frame, 18, 2) - getFrameValue(frame, 18, 0);
                int menuX;
                if ((menuX = (screenWidth >> 1) + (cellWidth * (-(unitCount - 1) + 2 * currentPlayer2) >> 1) - (menuWidth >> 1)) < 3) {
                    menuX = 3;
                }
                if (menuX > screenWidth - menuWidth - 3) {
                    menuX = screenWidth - menuWidth - 3;
                }
                drawFrame((byte[]) primaryScreen[0], 18, graphics, 14286848, menuX, lineHeight * 7 / 2);
                drawMenu(primaryScreen, graphics, menuX, lineHeight * 7 / 2);
                if (mode2 == 2) {
                    // The transfer panel is centred vertically using the panelHeight that
                    // startTransfer computed.
                    drawTransferPanel(graphics, screenHeight - panelHeight >> 1);
                }
            }
        }
        // The menuItems menu of header state 1 is placed the same way, at y 10.
        if (menuState == 1) {
            byte[] frame = (byte[]) menuItems[0];
            int menuWidth = getFrameValue(frame, 18, 2) - getFrameValue(frame, 18, 0);
            int menuX;
            if ((menuX = (screenWidth >> 1) + (cellWidth * (-(unitCount - 1) + 2 * currentPlayer2) >> 1) - (menuWidth >> 1)) < 3) {
                menuX = 3;
            }
            if (menuX > screenWidth - menuWidth - 3) {
                menuX = screenWidth - menuWidth - 3;
            }
            drawFrame((byte[]) menuItems[0], 18, graphics, 14286848, menuX, 10);
            drawMenu(menuItems, graphics, menuX, 10);
        }
        if (animTimer > 0) {
            // card sliding from the source column to the current player's column
            byte[] player = cardGrid[currentPlayer2];
            byte row = player[2];
            byte slot = player[3];
            byte cellIndex = getIndex(row, slot);
            byte cardType;
            // Card kinds 7 and 9 are drawn as kinds 2 and 3, and flag 0x20 is always added.
            if ((cardType = getCell(player, cellIndex)) == 7) {
                cardType = 2;
            }
            if (cardType == 9) {
                cardType = 3;
            }
            byte cardFlags = (byte) (cardType | 0x20);
            int distance = (currentPlayer2 - animSourcePlayer) * cellWidth;
            int cardY = top + 1 + 10 * row;
            if (needsScroll) {
                cardY -= lastInputCode - 10;
            }
            // inset centres a 29-pixel-wide card area in the column and takes the larger half of
            // odd space: cellWidth 60 leaves 31 and gives 31 - 15 = 16.
            int spare = cellWidth - 29;
            int inset = spare - (spare >> 1);
            byte rowCopy = row;
            byte cardIndex;
            // On board rows the card id comes from the owner stored in the board cell. On row 11
            // it comes from cardIds[10 + slot], with slots 13 pixels apart and flag 0x10 set.
            if (row < 11) {
                cardIndex = (byte) getSlotOwner(boardCells[cellIndex], (byte) 2);
            } else {
                cardIndex = (byte) (rowCopy - 1);
            }
            int cardId = cardIds[cardIndex];
            int startX = (screenWidth >> 1) - (cellWidth * unitCount >> 1) + cellWidth * animSourcePlayer + inset;
            int cardX;
            if (row == 11) {
                cardX = startX + slot * 13;
                cardId = cardIds[cardIndex + slot];
                cardFlags |= 0x10;
            } else {
                cardX = startX + slot * 10;
            }
            // x moves linearly from the source column toward the active one: a distance of 60 with
            // 250 of 500 left gives an offset of 30.
            drawCard(graphics, cardFlags, cardId, false, cardX + distance * (500 - animTimer) / 500, cardY - 1);
        }
        // drawingOverlay is true only while this overlay menu is drawn; option bit 0x400 hides the
        // overlay.
        if (gameThread != null && (optionFlags & 0x400) == 0) {
            drawFrame((byte[]) overlaySprites[0], 18, graphics, 14286848, 0, 0);
            drawingOverlay = true;
            drawMenu(overlaySprites, graphics, 0, 0);
            drawingOverlay = false;
        }
        // The canFlip menu is drawn last, so it covers everything else.
        if (canFlip) {
            drawFrame((byte[]) menuFrame[0], 18, graphics, 14286848, 0, 0);
            drawMenu(menuFrame, graphics, 0, 0);
        }
        // Clearing both masks means the next paint repaints only what actionDispatch marks after
        // this one.
        currentPage = 0;
        changedBits = 0;
    }

    /**
     * Sets up the transfer panel between two units. A panelDelay of -1 lets the first tickPanel
     * call take input straight away, and panelHeight covers both header images, two text lines,
     * the bar and 6 pixels.
     */
    public static final void startTransfer(byte fromPlayer, int offsetX, byte toPlayer, int offsetY) {
        transferFrom = fromPlayer;
        transferTo = toPlayer;
        panelDelay = -1;
        panelChange = 0;
        setPanelPosition(-offsetX, offsetY);
        panelHeight = getImage(46 + getStatValue(transferFrom, 26), 0).getHeight();
        panelHeight += getImage(46 + getStatValue(transferTo, 26), 0).getHeight();
        panelHeight += 2 * lineHeight + barHeight + 6;
    }

    /**
     * Returns 0 while input is held after a change and otherwise returns updateTransfer's result.
     * The amount before the call minus the amount after it gives panelChange, and any nonzero
     * change holds input for a delay of 500.
     */
    public static final byte tickPanel(int elapsed, int keys, int keyEvents) {
        byte result;
        // The hold continues while panelDelay is above -1: with 500 and ticks of 100 it runs
        // through 400, 300, 200, 100, 0 and -100, so six ticks ignore keys. The panel keeps
        // updating with no keys during that time.
        if (panelDelay > -1) {
            panelDelay -= elapsed;
            updateTransfer(elapsed, 0, 0);
            result = 0;
        } else {
            panelChange = currentValue;
            result = updateTransfer(elapsed, keys, keyEvents);
            panelChange -= currentValue;
            // hold further input briefly after the amount changed
            if (panelChange != 0) {
                panelDelay = 500;
            }
        }
        return result;
    }
}
