package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

// Board and row updates, menu setup, list scrolling and key handling for the game screens.
public final class GameCore extends Canvas implements CommandListener {
    public static boolean active = false;
    public static int screenWidth;
    public static int screenHeight;
    public static int redrawNeeded = 0;
    private static byte[][] globals;
    private static DataInputStream dataInput;
    public static int stateValue;
    public static byte stateByte;
    public static byte[] byteBuffer;
    public static final short[] spriteCoords;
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
    public static byte[] typeRow;
    public static byte[] idRow;
    public static byte[] levelRow;
    public static byte[] flagRow;
    public static byte count;
    public static byte activeCount;
    public static String[] textLines;
    public static final byte[] initialOrder;
    public static int gapX;
    public static int gapY;
    public static int offsetX;
    public static int offsetY;
    public static int spacing;
    public static final int[] keyMasks;
    public static int[][] optionValues;
    public static final byte[] indexMap;
    public static short shortValue;
    public static byte lastRow;
    public static byte lastCol;
    public static int baseValue;
    public static int fontId;
    public static int fontActive;
    public static int fontHighlight;
    public static int lineHeight;
    public static short shortState;
    public static GameMIDletMono2 midlet;
    public static Display display;
    public static final byte[] cardTypes;
    public static byte[] defaultCells;
    public static int cellWidth;
    public static int lastCounter;

    private static int countFree(Object[] records, int x) {
        int x_ = getFieldValue(records, 11);
        int row = x_ - x;
        // Without grouping this is simply field 11 minus x. With grouping, only items from x up to
        // field 11 whose bit 2 is clear are counted.
        if (getFieldValue(records, 26) == 1) {
            row = 0;
            while (x < x_) {
                if ((findIndexOf(records, x, 4) & 2) == 0) {
                    row++;
                }
                x = countRange(records, x, 1);
            }
        }
        return row;
    }

    private static int accessValue(Object[] records, int t, int x, boolean m) {
        byte[] x0 = (byte[]) records[0];
        switch (t) {
            case 26:
                return x0[26];
        }
        int t2;
        if (getFieldValue(records, 26) == 1) {
            t2 = 1;
        } else {
            t2 = 0;
        }
        int y = 29;
        int z = 4;
        if (t2 != 0) {
            y = 31;
            z = 5;
        }

        // Fields below 29 (31 in grouped lists) are single bytes in records[0].
        if (t < y) {
            if (m) {
                x0[t] = (byte) x;
                return x;
            } else {
                return x0[t];
            }
        } else {
            // Past the byte-sized fields, each group of z fields holds an int at offset 0 and,
            // when grouped, a byte at offset 4. Other offsets return x without reading or writing.
            switch ((t - y) % z) {
                case 0: {
                    if (m) {
                        writeInt(x0, t, x);
                        return x;
                    } else {
                        return readInt(x0, t);
                    }
                }
                case 4: {
                    if (m) {
                        x0[t] = (byte) x;
                        return x;
                    } else {
                        return x0[t];
                    }
                }
            }
        }
        return x;
    }

    private static int adjustScroll(Object[] records, int delta) {
        int t = getFieldValue(records, 27);

        boolean t2;
        if (getFieldValue(records, 26) == 1) {
            t2 = true;
        } else {
            t2 = false;
        }

        int height2 = getFieldValue(records, 16);

        boolean t3 = false, t4 = false;

        // in grouped lists, skip over hidden and attached items
        do {
            // In grouped lists this loop never ends if every item carries bit 2 or 4.
            t = countRange(records, t, delta);

            // The selection wraps: below 0 it goes to the last index (field 16), and past field 16
            // it goes back to 0.
            if (t < 0) {
                t = height2;
            }

            if (t > height2) {
                t = 0;
            }

            if (t2) {
                t3 = (findIndexOf(records, t, 4) & 2) != 0;
                t4 = (findIndexOf(records, t, 4) & 4) != 0;
            }
        } while (t2 && (t3 || t4));

        setFieldValue(records, 27, t);
        int v = getFieldValue(records, 14);

        if (t < v) {
            v = t;
        }

        int height = getFieldValue(records, 13);

        if (t2) {
            int last = t;
            int next;
            // include the items attached after the selected one
            while ((next = countRange(records, last, 1)) <= height2 && (findIndexOf(records, next, 4) & 4) != 0) {
                last = next;
            }

            int k = 1;
            // Walks back from the last attached item by up to field 13 rows, so the selected group
            // stays on screen.
            while (k < height && last > v) {
                last = countRange(records, last, -1);
                k++;
            }

            if (last != v) {
                v = last;
            }
        } else {
            // Keeps the selection inside a window of field 13 rows, e.g. t=12 and height 5 make
            // the first visible row at least 8.
            int v2 = t - height + 1;

            if (v2 > v) {
                v = v2;
            }
        }

        setFieldValue(records, 14, v);
        // Always returns 1002, whatever the movement was.
        return 1002;
    }

    private static short readShortAt(byte[] data, int packet, int i) {
        // The index counts shorts, so i=3 reads at packet+6.
        return readShort(data, packet + (i << 1));
    }

    private static short writeShortArray(short[] x, int b, int x_, int value) {
        short s = (short) value;
        x[x_ + b] = s;
        return s;
    }

    private static short writeShortAt(byte[] x, int packet, int z, int m) {
        return writeShort(x, packet + (z << 1), (short) m);
    }

    private static byte[] packShorts(byte[] packet, int offset, short[] src, int srcOffset) {
        // Exactly four shorts are copied, which is 8 bytes.
        for (int i = 0; i < 4; i++) {
            writeShort(packet, offset + (i << 1), src[srcOffset + i]);
        }

        return packet;
    }

    private static short[] unpackShorts(short[] dest, int destOffset, byte[] from, int fromOffset) {
        for (int i = 0; i < 4; i++) {
            dest[destOffset + i] = readShort(from, fromOffset + (i << 1));
        }

        return dest;
    }

    private static void updateStatus() {
        actionType = 0;
        for (int i = 0; i < 28; i++) {
            // actionType is 0 while all 28 cells still match the rows saved by loadRows. Field 5
            // is compared only for cells of kind 5.
            if (getUnitValue(cardTypes[i], 1) != typeRow[i] || getCellKind(cardTypes[i]) == 5 && getUnitValue(cardTypes[i], 5) != minDamage[i]) {
                actionType = 1;
            }
        }

        if (actionType == 1) {
            // A difference becomes 2 when unit field 17 is negative, or when option 7 is on while
            // lastRow or lastCol is still negative.
            if (getUnitField(currentPlayer, 17) < 0) {
                actionType = 2;
            }
            if (optionValues[7][indexMap[7]] == 1 && (lastRow < 0 || lastCol < 0)) {
                actionType = 2;
            }
        }
    }

    private static void applyMove(byte row, byte col, boolean z) {
        byte b = encodeCell(row, 0);
        int m = countMatches(cardTypes[b + col], (byte) 1);
        byte type = (byte) getUnitValue(cardTypes[b + col], 1);
        applyModifier(cardTypes[b + col], type != 2, typeRow[b + col] == 2);
        if (z) {
            int same = 1;
            for (int i = 0; i < count; i++) {
                if (getUnitValue(cardTypes[b + i], 1) != flagRow[i]) {
                    same = 0;
                }
            }
            // Once every entry's field 1 is back to its saved flagRow value, the saved levels are
            // restored through refreshRows.
            if (same != 0) {
                refreshRows();
            }
        }
        // Only rows below 8 carry levels, so these are reset to 0 only there.
        if (type != 2 && row < 8) {
            for (int i = 0; i < m; i++) {
                changeLevel(cardTypes[b + i], 0, minDamage[b + i]);
            }
        }
        updateStatus();
    }

    private static void shiftValue(byte row, byte col, int dir) {
        byte b = encodeCell(row, 0);
        byte id = cardTypes[b + col];
        int val = getUnitValue(cardTypes[b + col], 5);
        int m = countMatches(id, (byte) 1);
        // Raising pulls every lower entry up to val before the selected one moves up, capped by
        // option 1. For example, values [2,1,3] with col 0 become [3,2,3].
        if (dir > 0) {
            for (int i = 0; i < m; i++) {
                if (getUnitValue(cardTypes[b + i], 5) < val) {
                    changeLevel(cardTypes[b + i], val, minDamage[b + i]);
                }
            }
            if (val < optionValues[1][indexMap[1]]) {
                changeLevel(id, val + 1, minDamage[b + col]);
            }
        } else {
            // Lowering pulls every higher entry down to val, then moves the selected one down,
            // never below 0.
            for (int i = 0; i < m; i++) {
                if (getUnitValue(cardTypes[b + i], 5) > val) {
                    changeLevel(cardTypes[b + i], val, minDamage[b + i]);
                }
            }
            if (val > 0) {
                changeLevel(id, val - 1, minDamage[b + col]);
            }
        }
        updateStatus();
    }

    private static void loadRows() {
        for (int i = 0; i < 28; i++) {
            byte id = cardTypes[i];
            // Only the first 22 cells have a field 5 snapshot, while typeRow covers all 28.
            // resetCells restores from these same snapshots.
            if (i < 22) {
                minDamage[i] = (byte) getUnitValue(id, 5);
            }
            typeRow[i] = (byte) getUnitValue(id, 1);
        }
    }

    private static void refreshRows() {
        byte row = boardState[2];
        byte base = encodeCell(row, 0);
        for (byte i = 0; i < count; i++) {
            byte id = idRow[i];
            if (getUnitValue(id, 2) == currentPlayer) {
                applyModifier(id, flagRow[i] == 2, typeRow[base + i] == 2);
                if (row < 8) {
                    changeLevel(id, levelRow[i], minDamage[base + i]);
                }
            }
        }
        updateStatus();
    }

    private static void resetCells() {
        for (int i = 0; i < 28; i++) {
            byte id = cardTypes[i];
            if (i < 22) {
                changeLevel(id, minDamage[i], minDamage[i]);
            }
            boolean flag = typeRow[i] == 2;
            applyModifier(id, flag, flag);
        }
        updateStatus();
    }

    private static void initRound() {
        activeCount = 0;
        byte row = boardState[2];
        // Row 9 uses the same cells as row 8.
        if (row == 9) {
            row = 8;
        }
        byte base = encodeCell(row, 0);
        byte id = cardTypes[base];
        byte type = getCellKind(id);
        count = (byte) countMatches(id, (byte) 1);
        byte[] order = initialOrder;
        // The cursor stays -1 when no entry belongs to currentPlayer, which is why setPhase checks
        // it before building the name record.
        cursor = -1;
        boolean flag = true;
        for (byte i = 0; i < count; i++) {
            byte theId = idRow[i] = order[i];
            flagRow[i] = (byte) getUnitValue(theId, 1);
            if (getUnitValue(theId, 2) == currentPlayer) {
                activeCount++;
                if (getUnitValue(theId, 1) == 2) {
                    flag = false;
                }
                if (cursor < 0) {
                    cursor = i;
                }
                if (getCellKind(theId) == 5) {
                    levelRow[i] = (byte) getUnitValue(theId, 5);
                }
            }
        }
        // Item 0 of menuA is enabled only for kind 5 cells where every matching entry is the
        // player's and none has field 1 equal to 2.
        boolean isAttack = type == 5 && count == activeCount && flag;
        writeRecordValue(menuA, 0, 4, isAttack ? 0 : 1);
        writeRecordValue(menuA, 1, 4, activeCount > 0 ? 0 : 1);
    }

    private static void setPhase(byte mode) {
        // Every phase change clears the board mask first. Mode 4 only sets displayMode.
        clearMask(boardState);
        switch (mode) {
            case 0:
                resetAnimation();
                break;
            case 1:
                initRound();
                ((byte[]) menuA[0])[27] = 0;
            // Case 1 has no break, so after initRound it also runs the case 2/3 setup: the name
            // record for the cursor entry is built and the animation is reset.
            case 2:
            case 3:
                spriteCoords[0] = spriteCoords[1] = 0;
                spriteCoords[2] = (short) (screenWidth - cellWidth - 6);
                spriteCoords[3] = (short) (lineHeight * 2);
                if (cursor >= 0) {
                    storeNamedRecord(menuB, getString(356 + idRow[cursor]),
                            fontId, 6, -1, -1, spriteCoords, 0);
                }
                resetAnimation();
                break;
        }
        displayMode = mode;
    }

    private static void startGame(byte player, boolean n) {
        selectionMode = false;
        columnCount = 0;
        actionType = 0;
        displayMode = 0;
        // boardState becomes the same array object as defaultCells, so changes to the board are
        // made in defaultCells.
        boardState = defaultCells;
        currentPlayer = player;
        rowCount2 = getUnitField(currentPlayer, 17);
        isSelecting = true;
        setCell(boardState, (byte) 0, (byte) 1);
        initBoard(boardState, currentPlayer);

        if (n) {
            // The scroll area is the screen height minus the sprite height and one line.
            int x = getSprite(56 + getUnitField(currentPlayer, 26), 0).getHeight() + lineHeight;
            setupScroll((byte) 0, screenHeight - x);
            cellWidth = 31;
        }
        loadRows();
        spriteCoords[0] = spriteCoords[1] = 0;
        spriteCoords[2] = (short) (screenWidth);
        spriteCoords[3] = (short) (screenHeight);
        setupRecord(menuA, true, fontId, fontActive, fontHighlight, 20, 0, spriteCoords, 0);
        appendRecord(menuA, getString(81), 2, 0);
        appendRecord(menuA, getString(82), 3, 0);
        advanceCursor(menuA);
        clearItems(menuA);
        setupRecord(bottomMenuItems, false, fontId, fontActive, fontHighlight, 20, 0, spriteCoords, 0);
        appendRecord(bottomMenuItems, getString(484), 0, 0);
        appendRecord(bottomMenuItems, getString(83), 6, 0);
        advanceCursor(bottomMenuItems);
        clearItems(bottomMenuItems);
        initRound();
    }

    private static int handleInput2(int mode, int keys, int extra) {
        int value = -1;
        columnCount += mode;
        // Bit 0x800000 counts as the right command only while one exists.
        boolean isSel = (keys & 0x800000) != 0 && getRightCommand() != null;
        boolean select = (keys & keyMasks[4]) != 0;
        int dx = 0;
        int dy = 0;
        // When both opposite keys are held, keyMasks[0] and keyMasks[2] win.
        if ((keys & keyMasks[0]) != 0) dx = 1;
        else if ((keys & keyMasks[1]) != 0) dx = -1;
        if ((keys & keyMasks[2]) != 0) dy = -1;
        else if ((keys & keyMasks[3]) != 0) dy = 1;
        if (selectionMode) {
            value = 5;
            // In selection mode, only isSel leaves the mode. Select instead restores every cell
            // from the saved rows and returns 6.
            if (!select) {
                if (isSel) {
                    selectionMode = false;
                    redrawNeeded = 1;
                    resetAnimation();
                }
                return value;
            }
            resetCells();
            return 6;
        }
        switch (displayMode) {
            case 0:
                if (isSelecting) {
                    if (dx != 0) {
                        isSelecting = false;
                        // Left starts the board at cell 0 and right starts it at cell 10.
                        if (dx < 0) {
                            boardState[2] = 0;
                            markBit(boardState, 0);
                        } else {
                            boardState[2] = 10;
                            markBit(boardState, 10);
                        }
                        refreshBoard(boardState);
                        initRound();
                        value = 5;
                    }
                } else {
                    int prev = lastCounter;
                    value = processInput(boardState, mode, keys, extra);
                    // If processInput advanced lastCounter, the stale mask is cleared.
                    if (prev != lastCounter) {
                        clearMask(boardState);
                    }
                    if (value > -1) {
                        // Results 3 and 4 return to the selecting state. Only rows below 11
                        // rebuild the round lists.
                        if (value == 3 || value == 4) {
                            isSelecting = true;
                        } else if (boardState[2] < 11) {
                            initRound();
                        }
                        value = 5;
                    }
                }
                if (value > -1) {
                    return value;
                } else if (select) {
                    value = 5;
                    int mode0 = -1;
                    if (isSelecting) {
                        // With unsaved changes the confirm menu opens on item 0. When actionType
                        // is 2, a message is shown and the phase stays the same.
                        if (actionType == 1) {
                            mode0 = 4;
                            setFieldValue(bottomMenuItems, 27, 0);
                        } else if (actionType == 2) {
                            showMessage(getString(109), Integer.MAX_VALUE, 0xDA0000, fontId, true);
                        }
                    } else {
                        mode0 = 1;
                        resetAnimation();
                    }
                    if (mode0 > -1) {
                        setPhase((byte) mode0);
                    }
                    return value;
                } else if (isSel) {
                    selectionMode = true;
                    value = 5;
                    resetAnimation();
                    return value;
                }
                return -1;
            case 1:
                value = handleKeyAction(menuA, keys);
                if (value > -1) {
                    // Values 5 and above from menuA consume the key without changing the phase.
                    if (value < 5) {
                        setPhase((byte) value);
                    }
                    return 5;
                }
                return value;
            case 2:
            case 3:
                value = 5;
                // scroll the name record every 2000 time units
                if (columnCount / 2000 != (columnCount - mode) / 2000) {
                    // When the first shown line (field 14) has reached field 16, the name record
                    // wraps to the start and is measured again. Otherwise it steps once, as if the
                    // keyMasks[1] key were pressed.
                    if (getFieldValue(menuB, 14) == getFieldValue(menuB, 16)) {
                        setFieldValue(menuB, 14, 0);
                        measureRecordText(menuB);
                    } else {
                        handleKeyAction(menuB, keyMasks[1]);
                    }
                }
                if (dy != 0) {
                    do {
                        // Adding count keeps the left operand non-negative when dy is -1, e.g.
                        // cursor 0, count 4 gives (0+4-1)%4 = 3. The loop ends only if some idRow
                        // entry belongs to currentPlayer, and count must not be zero.
                        cursor = (byte) ((cursor + count + dy) % count);
                    } while (getUnitValue(idRow[cursor], 2) != currentPlayer);
                    spriteCoords[0] = spriteCoords[1] = 0;
                    spriteCoords[2] = (short) (screenWidth - cellWidth - 6);
                    spriteCoords[3] = (short) (lineHeight * 2);
                    storeNamedRecord(menuB, getString(356 + idRow[cursor]),
                            fontId, 6, -1, -1, spriteCoords, 0);
                    return value;
                } else if (dx != 0) {
                    byte row = boardState[2];
                    if (displayMode == 3) {
                        applyMove(row, cursor, true);
                    } else {
                        shiftValue(row, cursor, dx);
                    }
                    return value;
                } else if (isSel) {
                    refreshRows();
                    setPhase((byte) 0);
                    resetAnimation();
                    return value;
                } else if (select) {
                    byte row = boardState[2];
                    byte column = boardState[3];
                    // initBoard resets boardState, so row and column (indices 2 and 3) are saved
                    // and put back to keep the selection.
                    initBoard(boardState, currentPlayer);
                    boardState[2] = row;
                    boardState[3] = column;
                    setPhase((byte) 0);
                    return value;
                }
                return -1;
            case 4:
                value = 5;
                switch (handleKeyAction(bottomMenuItems, keys)) {
                    case 0:
                        setPhase((byte) 0);
                        return value;
                    case 6:
                        // Item 6 leaves the screen through selectItem and returns 6. Any other
                        // result stays in phase 4.
                        selectItem(0x20008, 0);
                        return 6;
                    default:
                        return value;
                }
            default:
                return value;
        }
    }
}
