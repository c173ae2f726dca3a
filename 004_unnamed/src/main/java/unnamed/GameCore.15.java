package unnamed;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas implements CommandListener {
    public static boolean active = false;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] lookup;
    private static byte[][] tileTable;
    private static DataInputStream dataInput;
    private static Object lock;
    public static boolean drawingOverlay;
    public static int scrollOffset;
    public static byte slotOwner;
    public static int menuY;
    public static int cursorX;
    public static byte[] saveBuffer;
    public static int cursorY;
    public static byte colorTheme;
    public static int hitCount;
    public static int round;
    public static final byte[] ROW_OFFSETS;
    public static final byte[] COL_OFFSETS;
    public static final int[] colorTable;
    public static final short[] spriteCoords;
    public static final byte[] buttonLayout;
    public static int animStep;
    public static Thread worker2;
    public static short[] itemCosts;
    public static byte[] liveUnitCounts;
    public static int counter;
    public static int valueWidth;
    public static int overlayHeight;
    public static Object[] hudSprites;
    public static final int[] keyMasks;
    public static long deadline;
    public static int[][] optionValues;
    public static final byte[] optionIndices;
    public static int bonusPoints;
    public static int animTimer;
    public static byte slotCount;
    public static byte actor;
    public static int busy2;
    public static Object[] fallbackSprites;
    public static String[] messageArgs;
    public static int fontId;
    public static int fontActive;
    public static int fontHighlight;
    public static int lineHeight;
    public static int cellPadding;
    private static Font[] fonts;
    public static short[] cursorBounds;
    public static int[] cameraPos;
    public static Image arrowImage;
    public static int[] iconIds;
    public static int offsetX;
    public static int offsetY;
    public static int[][] outlineColors;
    public static byte state;
    public static byte[] queue;
    public static byte queueSize;
    public static byte currentSlot;
    public static byte targetSlot;
    public static short baseIndex;
    public static short minScore;
    public static Object[] menuItems;
    public static byte pendingAction;
    public static boolean pendingSave;
    public static boolean hasSave;

    /**
     * Walks rows -9 to 9, each 8 pixels tall, relative to cameraPos, handling up to four edge
     * cells per row. Type 0 draws the fill, icons and cell images. Type 1 outlines cells whose
     * getUnitValue(cell, 2) equals player. Type 2 draws markers. Any Throwable silently ends
     * drawing and leaves what was already painted.
     */
    private static void drawWheel(Graphics g, byte type, byte player, byte boardType) {
        try {
            int screenLeft = cursorBounds[0];
            int top = cursorBounds[1];
            int screenRight = cursorBounds[2];
            int bottom = cursorBounds[3];
            int posX = cursorBounds[4];
            int posY = cursorBounds[5];

            int relCursorX = posX - cameraPos[0];
            int relCursorY = posY - cameraPos[1];
            int relLeft = screenLeft - relCursorX;
            int relTop = top - relCursorY;
            int relRight = screenRight - relCursorX;

            if (type == 0) {
                g.setColor(0x000000);
                // Five outlines, each 2 px wider than the last, make a 5-pixel border with the
                // same 2:1 slope as the row bands.
                for (int i = 0; i < 5; i++) {
                    g.drawLine(0 + relCursorX, 103 + i + relCursorY, 207 + relCursorX + (2 * i), 0 + relCursorY);
                    g.drawLine(0 + relCursorX, -(104 + i) + relCursorY, 207 + relCursorX + (2 * i), -1 + relCursorY);
                    g.drawLine(-208 + relCursorX - (2 * i), 0 + relCursorY, -1 + relCursorX, 103 + i + relCursorY);
                    g.drawLine(-208 + relCursorX - (2 * i), -1 + relCursorY, -1 + relCursorX, -(104 + i) + relCursorY);
                }
            }

            g.setColor(0xA3E7C4);

            int row = -9;
            int startRow = -9;
            int currentY;
            // Row -9 begins 72 px above the centre. When that is above the clip, the loop jumps to
            // the first row inside the clip: for relTop -20 the floor division gives row -3, whose
            // top is at -24.
            if ((currentY = -72 + relCursorY) < relTop) {
                if (relTop < 0) {
                    row = startRow = -((-relTop + 8 - 1) / 8);
                } else {
                    // When the clip top is at or below the centre, the walk starts two rows
                    // higher, clamped to 0..9, so cells on those rows are still drawn. Fill and
                    // icons only begin at startRow.
                    row = startRow = relTop / 8;
                    if ((row -= 2) < 0) {
                        row = 0;
                    }
                    if (row > 9) {
                        row = 9;
                    }
                }
                currentY = row * 8 + relCursorY;
            }

            int endScanline;
            endScanline = bottom;
            // When the clip ends above the centre, rows are walked up to 17 px past the clip
            // bottom, but never past centre + 1.
            if (bottom < relCursorY + 1) {
                endScanline = bottom + 16 + 1;
                if (endScanline > relCursorY + 1) {
                    endScanline = relCursorY + 1;
                }
            }

            // Row -9 is always walked, whatever the scanline limit.
            while (row < 10 && (row < -8 || currentY < endScanline)) {
                int midLeft = -1;
                int midRight = -1;
                int midTop = -1;
                int midBottom = -1;
                switch (row) {
                    case 0:
                        if (relLeft <= -144 && relRight >= -208) {
                            midTop = 10;
                        }
                        if (relLeft <= 208 && relRight >= 144) {
                            midBottom = 30;
                        }
                        break;
                    case 9:
                    case -9:
                        if (relLeft <= 32 && relRight >= -32) {
                            midTop = 20;
                            if (row == 9) {
                                midTop = 0;
                            }
                        }
                        break;
                }

                // Zero is skipped, so rows -9..-1 map to -9..-1 and rows 0..8 to 1..9. Row -3 gets
                // cells 13 and 27; row 2 gets cells 7 and 33. With the corner cells 10, 30, 20 and
                // 0 this covers cells 0..39, and cellIndex / 10 is the side.
                int longDiagLine = row;
                if (row >= 0) {
                    longDiagLine++;
                }
                Image img = null;

                if (row < 9) {
                    int absRow = row;
                    if (row < 0) {
                        // Negative rows are mirrored: rows -1 and 0 get a half-width of 128, and
                        // rows -9 and 8 get 0.
                        absRow = -absRow - 1;
                    }
                    int y;
                    y = (8 - absRow) * 16;
                    int startLine;
                    int endLine;
                    // An edge cell is taken only when that end of the band is not clipped and lies
                    // within 48 px beyond the opposite clip edge.
                    if ((startLine = -y) < relLeft) {
                        startLine = relLeft;
                    } else {
                        if (startLine - 48 <= relRight) {
                            midLeft = 10 - longDiagLine;
                        }
                    }

                    endLine = y;

                    if (endLine > relRight) {
                        endLine = relRight;
                    } else {
                        if (endLine + 48 >= relLeft) {
                            midRight = 30 + longDiagLine;
                        }
                    }

                    // Icons come from iconIds[row + 9], entries 0..17, and are centred on the
                    // axis. The fill covers the whole band, and the icon is painted over it at the
                    // end of the row. The fill is skipped only when the icon spans the entire
                    // visible band. The variable y is reused here as the band width.
                    if (type == 0 && row >= startRow && currentY < bottom) {
                        int line = 0;
                        int line2 = 0;
                        int effectId;
                        if ((effectId = iconIds[row + 9]) > -1) {
                            line = -(line2 = (img = getSprite(effectId, 0)).getWidth() >> 1);
                        }

                        if (line < relLeft) {
                            line = relLeft;
                        }

                        if (line2 > relRight) {
                            line2 = relRight;
                        }

                        if (line2 < line) {
                            img = null;
                        }

                        y = endLine - startLine;
                        if (y > 0 && (startLine < line || endLine > line2)) {
                            g.fillRect(startLine + relCursorX, currentY, y, 8);
                        }
                    }
                }

                // Cells are handled in the order left, right, top, bottom. Drawing below shifts
                // offsetX and offsetY in place.
                for (int j = 0; j < 4; j++) {
                    byte cellIndex = (byte) midLeft;
                    if (j == 1) {
                        cellIndex = (byte) midRight;
                    } else if (j == 2) {
                        cellIndex = (byte) midTop;
                    } else if (j == 3) {
                        cellIndex = (byte) midBottom;
                    }
                    if (cellIndex > -1) {
                        prepareCell(cellIndex, -1);

                        switch (type) {
                            case 0: {
                                int id = getCellProperty(cellIndex, 0);
                                int subFrame = 0;
                                // Corner cells 0, 10, 20 and 30 use transform 0; every other cell
                                // uses its side's ROW_OFFSETS entry.
                                if (cellIndex % 10 != 0) {
                                    subFrame = ROW_OFFSETS[cellIndex / 10];
                                }
                                int variant;
                                if ((variant = getCellProperty(cellIndex, 2)) < 0) {
                                    variant = 0;
                                }
                                Image refImg2 = id == 34 ? arrowImage : loadCachedImage(id, variant, subFrame);
                                drawImageRegion(g, refImg2, 0, 0, refImg2.getWidth(), refImg2.getHeight(), subFrame, offsetX + relCursorX, offsetY + relCursorY, 3);
                                if ((id = getCellProperty(cellIndex, 3)) > -1) {
                                    if ((variant = getCellProperty(cellIndex, 5)) < 0) {
                                        variant = 0;
                                    }
                                    refImg2 = loadCachedImage(id, variant, subFrame);
                                    if (getCellKind(cellIndex) == 5) {
                                        int dx = 4;
                                        int dy = 2;
                                        // Case 1 falls through into case 2, giving shifts of
                                        // (-4,2) for side 0, (-4,-2) for side 1, (4,-2) for side 2
                                        // and (4,2) for side 3.
                                        switch (cellIndex / 10) {
                                            case 0:
                                                dx = -4;
                                                break;
                                            case 1:
                                                dx = -4;
                                            case 2:
                                                dy = -2;
                                                break;
                                        }
                                        offsetX += dx;
                                        offsetY += dy;
                                    }
                                    drawImageRegion(g, refImg2, 0, 0, refImg2.getWidth(), refImg2.getHeight(), subFrame, offsetX + relCursorX, offsetY + relCursorY, 3);
                                }
                                break;
                            }
                            case 1:
                                if (player > -1) {
                                    int playerId;
                                    if ((playerId = getUnitValue(cellIndex, 2)) != player) {
                                        break;
                                    }
                                    // Indices past the last colour are reflected back: with 4
                                    // colours, 4 becomes 2 and 5 becomes 1. Only values up to
                                    // twice the last index land in range.
                                    if (boardType > outlineColors[0].length - 1) {
                                        boardType = (byte) ((outlineColors[0].length - 1 << 1) - boardType);
                                    }
                                    g.setColor(outlineColors[playerId][boardType]);

                                    int startX = 8;
                                    int endX = 16;
                                    int deltaY = 8;
                                    int backX = 32;
                                    int endY = 16;
                                    // Odd sides swap the outline's dimensions.
                                    if ((cellIndex / 10 & 1) == 1) {
                                        startX = -8;
                                        endX = 32;
                                        deltaY = 16;
                                        backX = 16;
                                        endY = 8;
                                    }

                                    startX += offsetX + relCursorX;
                                    int startY = -12 + (offsetY + relCursorY);
                                    for (int k = 0; k < 2; k++) {
                                        g.drawLine(startX, startY + k, startX + endX - 1 - (k << 1), startY + deltaY - 1);
                                        g.drawLine(startX - 1, startY + k, startX - backX + (k << 1), startY + endY - 1);
                                        g.drawLine(startX - backX + (k << 1), startY + endY, startX - backX + endX - 1, startY + endY + deltaY - 1 - k);
                                        g.drawLine(startX + endX - 1 - (k << 1), startY + deltaY, startX - backX + endX, startY + endY + deltaY - 1 - k);
                                    }
                                }
                                break;
                            case 2:
                                if (getCellKind(cellIndex) == 5) {
                                    int count = getUnitValue(cellIndex, 5);
                                    // While worker2 exists, liveUnitCounts replaces the stored
                                    // count. drawEndScreen does the same with itemCosts.
                                    if (worker2 != null) {
                                        count = liveUnitCounts[cellIndex];
                                    }
                                    if (count > 0) {
                                        int dx = -12;
                                        int dy = -6;
                                        int step = 4;
                                        int transform = 0;
                                        // Case 1 falls through into case 3. Side 0 gives (12,-6)
                                        // with step +4. Side 1 gives (12,6) with step -4 and
                                        // transform 2. Side 2 gives (-12,6) with step +4. Side 3
                                        // gives (-12,-6) with step -4 and transform 2.
                                        switch (cellIndex / 10) {
                                            case 0:
                                                dx = 12;
                                                break;
                                            case 1:
                                                dx = 12;
                                                dy = 6;
                                            case 3:
                                                step = -4;
                                                transform = 2;
                                                break;
                                            case 2:
                                                dy = 6;
                                                break;
                                        }

                                        int spriteId = 53;
                                        // A count equal to the selected option value is drawn as a
                                        // single sprite 54 with the transform swapped.
                                        if (count == optionValues[1][optionIndices[1]]) {
                                            spriteId = 54;
                                            count = 1;
                                            transform = transform == 0 ? 2 : 0;
                                        }

                                        Image marker = loadCachedImage(spriteId, 0, transform);

                                        // center the row of markers on the cell
                                        offsetX += dx - ((count - 1) * step >> 1);
                                        // Each marker also sits 2 px lower than the last, so the
                                        // start is raised by half that spread. For example, count
                                        // 3 with step 4 shifts by dx - 4 and dy - 2. Anchor 33 is
                                        // BOTTOM | HCENTER.
                                        offsetY += dy - ((count - 1) * 2 >> 1);

                                        for (int i = 0; i < count; i++) {
                                            drawImageRegion(g, marker, 0, 0, marker.getWidth(), marker.getHeight(), transform, offsetX + relCursorX, offsetY + relCursorY + (marker.getWidth() >> 2), 33);
                                            offsetX += step;
                                            offsetY += 2;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }

                // The icon is drawn after this row's cells, so it sits on top of them. Anchor 17
                // is TOP | HCENTER.
                if (img != null) {
                    g.drawImage(img, relCursorX, currentY, 17);
                }

                currentY += 8;
                row++;
            }
        } catch (Throwable t) {
        }
    }

    public static void buildMenu() {
        // Empties the queue and returns to state 0. A pendingAction of -1 marks that no decision
        // is waiting.
        queueSize = 0;
        state = 0;
        (spriteCoords)[0] = 0;
        spriteCoords[1] = 7;
        spriteCoords[2] = (short) screenWidth;
        spriteCoords[3] = (short) screenHeight;
        setupRecord(menuItems, true, fontId, fontActive, fontHighlight, 20, -1, spriteCoords, 0);
        appendRecord(menuItems, getString(95), 1, 0);
        appendRecord(menuItems, getString(96), 5, 0);
        appendRecord(menuItems, getString(92), 2, 0);
        advanceCursor(menuItems);
        clearItems(menuItems);
        pendingAction = -1;
    }

    /**
     * The cursor range runs from minScore up to the larger of minScore and the current slot's
     * field 17.
     */
    private static void updateMinScore() {
        int score = minScore;
        int plrCost;
        if ((plrCost = getUnitField(currentSlot, 17)) > score) {
            score = plrCost;
        }
        moveCursor(minScore, score);
    }

    /**
     * Starts the head item on the actor's turn, with no target, a baseIndex of 0 and a minimum of
     * 1.
     */
    private static void beginRound() {
        currentSlot = actor;
        targetSlot = -1;
        baseIndex = 0;
        minScore = 1;
        updateMinScore();
        if (queueSize > 0) {
            buildInfoPanel(queue[0]);
        }
        showMessage(new StringBuffer().append(getString(66)).append("\n\n").append(getString(356 + queue[0])).toString(), 5000, 0xDA0000, fontId, true);
        pendingSave = true;
        if (getUnitField(currentSlot, 17) < minScore) {
            // This is set to 1 when the first slot's field 17 is below minScore. It is written
            // back to 0 whenever the turn moves to a slot other than the target.
            writeRecordValue(menuItems, 0, 4, 1);
        }
    }

    private static void flipCell(byte value) {
        // There is no bound check, so callers must keep queueSize below queue.length.
        queue[queueSize++] = value;
    }

    private static void popQueuedByte() {
        // Removes the head by shifting the rest left. On an empty queue only the panel text is
        // cleared.
        if (queueSize > 0) {
            for (int i = 1; i < queueSize; i++) {
                queue[i - 1] = queue[i];
            }
            queueSize--;
        }
        clearPanelText();
    }

    private static int computeDistance(int timeStep, int inputTime1, int inputTime2) {
        // This is the same test that routes the current slot to menu input below, and
        // drawEndScreen shows the menu only while it holds.
        hasSave = getUnitField(currentSlot, 0) == 0;

        int nextState = -1;
        int temp = (inputTime1 & keyMasks[4]) != 0 ? 1 : 0;
        boolean boolTemp = (inputTime1 & 0x800000) != 0;

        // This fires once each time busy2 crosses a multiple of 2000 between busy2 - timeStep and
        // busy2, e.g. from 3950 to 4100. The HUD list then steps forward, wrapping to entry 0 once
        // field 14 reaches field 16. It is skipped in state 2.
        if (state != 2 && busy2 / 2000 != (busy2 - timeStep) / 2000) {
            if (getFieldValue(hudSprites, 14) == getFieldValue(hudSprites, 16)) {
                setFieldValue(hudSprites, 14, 0);
                resetList(hudSprites);
            } else {
                handleKeyAction(hudSprites, keyMasks[1]);
            }
        }

        switch (state) {
            case 0:
                // The turn is back at the target, so the head item is finished. Take the next
                // item, or rebuild the menu when none are left.
                if (targetSlot == currentSlot) {
                    popQueuedByte();
                    if (queueSize < 1) {
                        nextState = 6;
                        buildMenu();
                    } else {
                        beginRound();
                    }
                } else if (getUnitField(currentSlot, 0) == 0) {
                    nextState = handleKeyAction(menuItems, inputTime1);
                } else {
                    // While worker2 exists, each call blocks the calling thread for 200 ms. A
                    // pendingAction of -1 means nothing has been decided yet. A value of 1 maps to
                    // result 4 and any other value to result 5; it is then reset so each decision
                    // is used once.
                    if (worker2 != null) {
                        try {
                            Thread.sleep(200L);
                        } catch (Throwable t) {
                        }
                    } else if (pendingAction == -1) {
                        ResourceLoader.start(6, currentSlot);
                    } else {
                        nextState = 5;
                        if (pendingAction == 1) {
                            nextState = 4;
                        }
                        pendingAction = -1;
                    }
                }
                break;
            case 1:
                if (stepValue(timeStep, inputTime1) < 0) {
                    if (temp != 0) {
                        nextState = 4;
                        scheduleEvent(-1);
                    } else if (boolTemp) {
                        nextState = 0;
                        resetAnimation();
                    }
                }
                break;
            case 2:
                if ((inputTime1 & 0x800000) != 0) {
                    nextState = 0;
                    resetAnimation();
                } else {
                    tickTimer(timeStep, inputTime1, inputTime2);
                }
                break;
        }

        // states 4 and 5 end the current slot's turn; other results only switch the state
        endTurn:
        if (nextState > -1) {
            switch (nextState) {
                // Result 4 makes the current slot the target and stores counter, truncated to
                // short, as baseIndex. It falls through into case 5 so the turn is handed on
                // below.
                case 4:
                    targetSlot = currentSlot;
                    baseIndex = (short) counter;
                    messageArgs[0] = getString(308 + getUnitField(currentSlot, 26));
                    messageArgs[1] = formatScaled(baseIndex, true);
                    showMessage(formatText(67, messageArgs), 10000, 0xDA0000, fontId, true);
                    messageArgs[0] = null;
                    messageArgs[1] = null;
                case 5:
                    break;
                // Results 0 to 2 only change state and skip the handover; any other value leaves
                // state as is.
                default:
                    if (nextState < 3) {
                        state = (byte) nextState;
                        nextState = 3;
                        if (state == 2 || state == 1) {
                            scheduleEvent(1 << 3);
                            resetAnimation();
                        } else if (state == 0) {
                            scheduleEvent(-1);
                        }
                    }
                    break endTurn;
            }

            if (nextState != 4) {
                messageArgs[0] = getString(308 + getUnitField(currentSlot, 26));
                showMessage(formatText(68, messageArgs), 10000, 0xDA0000, fontId, true);
                messageArgs[0] = null;

                // If no slot has become the target yet, the first slot to pass becomes it, so the
                // item settles when the turn comes back to that slot.
                if (targetSlot < 0) {
                    targetSlot = currentSlot;
                }
            }

            if (baseIndex > 0) {
                // The next minimum is baseIndex raised by 10% and rounded up: 250 gives 275, and
                // 101 gives 112 (from 111.1). While baseIndex is 0, minScore stays as it is.
                minScore = (short) ((((baseIndex * 110) + 99) / 100));
            }

            // Advance round-robin, skipping slots whose field 1 is 2. Every slot except targetSlot
            // is also skipped if its field 17 is below minScore. The loop ends only when some slot
            // passes; targetSlot passes whatever its field 17 is, as long as its field 1 is not 2.
            do {
                currentSlot = (byte) ((currentSlot + 1) % slotCount);
            } while ((getUnitField(currentSlot, 1) == 2 || (currentSlot != targetSlot && getUnitField(currentSlot, 17) < minScore)));

            // Reaching targetSlot again settles the item. Because targetSlot then equals
            // currentSlot, the next call in state 0 pops the queue.
            if (currentSlot == targetSlot) {
                if (baseIndex > 0) {
                    linkUnit(queue[0], currentSlot, baseIndex);
                    messageArgs[0] = getString(308 + getUnitField(targetSlot, 26));
                    messageArgs[1] = getString(356 + queue[0]);
                    messageArgs[2] = formatScaled(baseIndex, true);
                    showMessage(formatText(69, messageArgs), 10000, 0xDA0000, fontId, true);
                    messageArgs[0] = null;
                    String tmp;
                    messageArgs[1] = tmp = null;
                    messageArgs[2] = tmp;
                } else {
                    messageArgs[0] = getString(356 + queue[0]);
                    showMessage(formatText(70, messageArgs), 10000, 0xDA0000, fontId, true);
                    messageArgs[0] = null;
                }
            } else {
                writeRecordValue(menuItems, 0, 4, 0);
            }

            updateMinScore();
            setFieldValue(menuItems, 27, 0);
            state = 0;
            nextState = 3;
        }

        // The result is narrowed to -1 (nothing happened), 6 (queue emptied and menu rebuilt) or 3
        // (anything else changed).
        if (nextState <= -1 || nextState == 6) {
        } else {
            nextState = 3;
        }

        return nextState;
    }

    /**
     * Nothing is drawn while the queue is empty. State 2 shows the actor's unit panel; every other
     * state shows this screen.
     */
    private static void drawEndScreen(Graphics g) {
        if (queueSize > 0) {
            switch (state) {
                default:
                    g.setColor(0x3F);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    byte type = queue[0];

                    int count;
                    // Counts 0 to 7 use colorTable[count] and colorTable[12 + count], so the table
                    // needs at least 20 entries. Counts of 8 or more use white.
                    if ((count = countMatches(type, ((byte) 2))) < 8) {
                        g.setColor(0xFFFFFF);
                    } else {
                        g.setColor(0x7F7F7F);
                    }

                    g.drawRect(0, 1, screenWidth - 1, (cellPadding << 1) + 3);
                    g.drawRect(1, 0, screenWidth - 3, (cellPadding << 1) + 5);

                    if (count < 8) {
                        g.setColor(colorTable[12 + count]);
                        g.drawRect(2, 2, screenWidth - 5, (cellPadding << 1) + 1);

                        g.setColor(colorTable[count]);
                        g.fillRect(2, 3, screenWidth - 5, (cellPadding << 1) + 1);
                    } else {
                        g.setColor(0xFFFFFF);
                        g.fillRect(2, 2, screenWidth - 4, (cellPadding << 1) + 2);
                    }

                    byte[] temp;
                    // The shift binds looser than the minus, so this is (screenWidth - list width)
                    // / 2: 176 and 100 give 38. yPos centres the list inside the header.
                    int xPos = screenWidth - ((readShort(temp = (byte[]) hudSprites[0], 18, 2)) - (readShort(temp, 18, 0))) >> 1;
                    int yPos = 3 + cellPadding - (readShort(temp, 18, 3) - readShort(temp, 18, 1) >> 1);

                    drawingOverlay = true;
                    paintList(hudSprites, g, xPos, yPos);
                    drawingOverlay = false;

                    Image img = null;

                    int maxHeight = (img = getSprite(55, 0)).getHeight();
                    int maxWidth = img.getWidth();

                    // find the largest slot icon
                    int bestSlot = 0;
                    for (byte slot = (byte) bestSlot; slot < slotCount; slot++) {
                        int slotType = getUnitField(slot, 26);
                        int posX = maxHeight;
                        // The left posX is read before the assignment, so the old maximum is
                        // compared with the new height. Width and height maxima are tracked
                        // separately and may come from different sprites.
                        if (posX < (posX = (img = getSprite(56 + slotType, 0)).getHeight())) {
                            maxHeight = posX;
                        }

                        posX = maxWidth;
                        if (posX < (posX = img.getWidth())) {
                            maxWidth = posX;
                        }
                    }

                    int buttonX = lineHeight << 1;
                    // The icon row is at least two text lines tall.
                    if (maxHeight < buttonX) {
                        maxHeight = buttonX;
                    }

                    // buttonX is a y coordinate from here on: the row starts 4 px below the header
                    // border.
                    buttonX = 9 + (cellPadding << 1);
                    // This row is hidden only when the turn is back at the target and baseIndex is
                    // 0.
                    if (targetSlot != currentSlot || baseIndex != 0) {
                        g.drawImage(getSprite(56 + getUnitField(currentSlot, 26), 0), 3 + (maxWidth >> 1), buttonX + (maxHeight >> 1), 3);
                        drawLabel(fontId);
                        // The name is bottom-anchored 2 px above the row's middle and the cost is
                        // top-anchored 1 px below it, so the two lines straddle the middle.
                        drawString(getString(308 + getUnitField(currentSlot, 26)), 6 + maxWidth, (buttonX + (maxHeight >> 1)) - 2, 36);
                        short cost = (short) getUnitField(currentSlot, 17);
                        if (worker2 != null) {
                            cost = itemCosts[currentSlot];
                        }
                        drawString(formatScaled(cost, true), 6 + maxWidth, (buttonX + (maxHeight >> 1)) + 1, 20);
                    }

                    int footerHeight = maxHeight + lineHeight;
                    // The footer frame keeps a 3 px margin, and one text line for string 71 sits
                    // above its icon row.
                    int buttonY = buttonX + (maxHeight + 3);
                    writeShortAt(buttonLayout, 0, 0, 0);
                    writeShortAt(buttonLayout, 0, 1, 0);
                    writeShortAt(buttonLayout, 0, 2, screenWidth - 6);
                    writeShortAt(buttonLayout, 0, 3, footerHeight);
                    drawFrame(buttonLayout, 0, g, 0xDA0000, 3, screenHeight - footerHeight - 3);
                    drawLabel(fontId);
                    messageArgs[0] = formatScaled(baseIndex, true);
                    drawString(formatText(71, messageArgs), 3, screenHeight - footerHeight - 3, 20);
                    messageArgs[0] = null;

                    // bestSlot now holds a sprite id: 55 by default, or the target slot's icon
                    // once baseIndex is above 0.
                    bestSlot = 55;
                    if (targetSlot > -1 && baseIndex > 0) {
                        bestSlot = 56 + getUnitField(targetSlot, 26);
                    }

                    if (bestSlot > -1) {
                        (img = getSprite(bestSlot, 0)).getWidth();
                        g.drawImage(img, 3 + (maxWidth >> 1), (screenHeight - footerHeight - 3) + lineHeight + (footerHeight - lineHeight >> 1), 3);
                    }

                    drawLabel(fontId);

                    String tmp;
                    if (targetSlot > -1 && baseIndex > 0) {
                        tmp = getString(308 + getUnitField(targetSlot, 26));
                        drawString(tmp, 6 + maxWidth, ((screenHeight - footerHeight - 3) + lineHeight + (footerHeight - lineHeight >> 1)) - 2, 36);
                        short cost = (short) getUnitField(targetSlot, 17);

                        if (worker2 != null) {
                            cost = itemCosts[targetSlot];
                        }
                        tmp = formatScaled(cost, true);

                        drawString(tmp, 6 + maxWidth, (screenHeight - footerHeight - 3) + lineHeight + (footerHeight - lineHeight >> 1), 20);
                    } else {
                        tmp = getString(307);
                        drawString(tmp, 6 + maxWidth, (screenHeight - footerHeight - 3) + lineHeight + (footerHeight - lineHeight >> 1), 36);
                    }

                    // The menu appears only while the turn has not reached the target and the
                    // current slot's field 0 is 0. State 1 shows the value selector instead.
                    if (targetSlot != currentSlot) {
                        if ((getUnitField(currentSlot, 0)) == 0) {
                            xPos = screenWidth - ((readShort(temp = (byte[]) menuItems[0], 18, 2)) - (readShort(temp, 18, 0))) >> 1;
                            yPos = buttonY;

                            if (state != 1) {
                                if (hasSave) {
                                    drawFrame((byte[]) menuItems[0], 18, g, 0xDA0000, xPos, yPos);
                                    paintList(menuItems, g, xPos, yPos);
                                }
                            }
                            if (state == 1) {
                                xPos = screenWidth - valueWidth >> 1;
                                yPos = buttonY + (lineHeight - 0);
                                g.setColor(95);
                                g.fillRect(0, yPos - 2, screenWidth, overlayHeight + 4);
                                drawValueSelector(g, xPos, yPos);
                            }
                        }
                    }
                    break;
                case 2:
                    drawUnitPanel(((byte) getUnitField(actor, 3)), g);
                    break;
            }

            // Bit 0x400 flips every 1024 units of busy2, so the overlay blinks while worker2
            // exists.
            if (worker2 != null && (busy2 & 0x400) == 0) {
                drawFrame((byte[]) fallbackSprites[0], 18, g, 0xDA0000, 0, 0);
                drawingOverlay = true;
                paintList(fallbackSprites, g, 0, 0);
                drawingOverlay = false;
            }
        }
    }
}
