/*
 * Runs one game screen's board editor, with its state held in static fields. startGame loads the
 * board for a page, snapshots every cell's type and level with fillBoardScratch, and builds the
 * main and bottom menus. keyEvent reads each frame's key bits and dispatches on confirmMode and
 * menuMode: mode 0 navigates the board, 1 runs the main menu, 2 and 3 edit the levels or states of
 * the selected group's cells, and 4 runs the bottom menu. Every cell edit ends with checkChanges,
 * which compares the board against the snapshot and sets actionCode, and that code decides what
 * confirm does at the top level.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

//这个类处理 GAME 屏幕上的事件
public final class GameScreen extends Canvas implements CommandListener {
    //extends Canvas 是画布
    //implements CommandListener 是命令监听器
    public static boolean paused = false;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean paused2;
    /**
     * Set to 1 when the player backs out of confirmMode.
     */
    public static int changeCount = 0;
    private static int[] workTable;
    private static int[] auxTable;
    public static int cursorX;
    public static int selectedIndex;
    public static int animTimer;
    public static Object[] menuItems;
    public static short[] shortValues;
    public static byte cursor;
    /**
     * Scratch rectangle: entries 0 and 1 are zeroed, and entries 2 and 3 receive a width and a
     * height before it is passed to initRecord or initPageWithName.
     */
    public static short[] rectBuffer;
    /**
     * While true, keyEvent only accepts confirm, which restores the snapshot and returns 6, or
     * back, which leaves the mode.
     */
    public static boolean confirmMode;
    public static byte[] playerState;
    public static Object[] mainMenu;
    public static Object[] listMenu;
    public static Object[] bottomMenu;
    /**
     * Page being edited; only cells whose slot value 2 equals it count as active.
     */
    public static byte currentPage2;
    public static int boardTop;
    /**
     * Selects the keyEvent branch (0 to 4); resetUnit stores it.
     */
    public static byte menuMode;
    public static boolean atTopLevel;
    /**
     * Index into cellKinds of the cell being edited; -1 when no cell is active on the current
     * page.
     */
    public static byte cursorIndex;
    public static int elapsedTime2;
    /**
     * Result of checkChanges: 0 means unchanged, 1 means changed, 2 means changed but not allowed.
     */
    public static byte actionCode;
    /**
     * Snapshot of slot value 5 (level), filled only for the first 22 cells.
     */
    public static byte[] cellLevels;
    /**
     * Snapshot of slot value 1 for all 28 cells, compared by checkChanges and restored by
     * resetCells.
     */
    public static byte[] cellTypes;
    public static byte[] cellKinds;
    public static byte[] cellMaxLevels;
    /**
     * Slot value 1 of each entry in cellKinds, used as the target state when committing.
     */
    public static byte[] cellTargets;
    public static byte cellTotal;
    public static byte activeCount;
    public static String[] menuLabels;
    public static byte[] defaultSlots;
    public static int frameCount;
    /**
     * Entries 0 to 4 are tested in keyEvent as horizontal +1, horizontal -1, vertical -1, vertical
     * +1 and confirm.
     */
    public static int[] keyMasks;
    /**
     * Each row is read at the column given by indexTable2: row 1 caps cell levels, and a 1 in row
     * 7 makes both selections mandatory.
     */
    public static int[][] levelScores;
    public static byte[] indexTable2;
    public static byte primarySelection;
    public static byte secondarySelection;
    public static int fontId;
    public static int menuY;
    public static int menuWidth;
    public static int lineHeight2;
    public static Image backgroundImage;
    public static GameMIDletMono2 midlet;
    public static Display display;
    //游戏的棋盘格
    public static byte[] boardCells;
    /**
     * startGame makes playerState point at this same array, so edits to playerState also change
     * it.
     */
    public static byte[] defaultState;
    /**
     * Set to 31 only when startGame draws the image, and subtracted from the list page width.
     */
    public static int cellWidth;
    /**
     * keyEvent compares this before and after handleMove to detect a change.
     */
    public static int lastInputCode;

    // 读写记录中的值: write 为 true 时写入 value, 否则读出
    public static final int accessValue(Object[] record, int index, int value, boolean write) {
        byte[] data = (byte[]) record[0];
        // Byte 26 is the layout flag, so it is returned directly before the layout is worked out.
        if (index == 26) {
            return data[26];
        }
        // A flag of 1 selects the extended layout with a 31-byte header and 5-byte items;
        // otherwise the header is 29 bytes and items are 4 bytes.
        boolean extended = getField(record, 26) == 1;
        int headerSize = 29;
        int stride = 4;
        if (extended) {
            headerSize = 31;
            stride = 5;
        }
        if (index < headerSize) {
            if (write) {
                data[index] = (byte) value;
            } else {
                value = data[index];
            }
        } else {
            // Example: in the extended layout, index 36 gives (36-31)%5 = 0, a two-byte word, and
            // index 35 gives 4, a single byte. With stride 4 only remainder 0 can occur. Other
            // remainders write nothing and return the value passed in.
            switch ((index - headerSize) % stride) {
                case 0:
                    if (write) {
                        writeShort(data, index, value);
                        break;
                    }
                    value = readWord(data, index);
                    break;
                case 4:
                    if (write) {
                        data[index] = (byte) value;
                        break;
                    }
                    value = data[index];
                    break;
                default:
                    break;
            }
        }
        // On a write this is the caller's value, not what was stored.
        return value;
    }

    // 按 step 移动选中项, 跳过不可用的项, 并让选中项保持在可见范围内
    public static final int moveSelection(Object[] record, int step) {
        // Record fields used here: 27 is the selected item, 26 the layout flag, 16 the last item
        // index, 14 the top visible item and 13 the visible row count.
        int selected = getField(record, 27);
        boolean extended = getField(record, 26) == 1;
        int last = getField(record, 16);
        boolean disabled = false;
        boolean hidden = false;
        do {
            // Stepping past either end wraps: below 0 goes to the last item, and past the last
            // goes to 0.
            if ((selected = stepIndex(record, selected, step)) < 0) {
                selected = last;
            }
            if (selected > last) {
                selected = 0;
            }
            // In the extended layout, bit 2 (disabled) or bit 4 (hidden) in item byte 4 makes the
            // loop step again; the plain layout steps only once.
            if (extended) {
                disabled = (readItem(record, selected, 4) & 2) != 0;
                hidden = (readItem(record, selected, 4) & 4) != 0;
            }
        } while (extended && (disabled || hidden));
        setField(record, 27, selected);
        int top = getField(record, 14);
        // Scrolls up when the selection moves above the window.
        if (selected < top) {
            top = selected;
        }
        int visible = getField(record, 13);
        if (extended) {
            int shown = 1;
            int index = selected;
            // Moves index forward over the items after the selection that have the hidden bit, so
            // the window also covers them.
            for (int next = stepIndex(record, index, 1); next <= last && (readItem(record, next, 4) & 4) != 0; next = stepIndex(record, index, 1)) {
                index = next;
            }
            // Walks back from that index by up to visible-1 steps while still below top; where the
            // walk stops becomes the new top.
            for (; shown < visible && index > top; shown++, index = stepIndex(record, index, -1)) {}
            if (index != top) {
                top = index;
            }
        } else {
            int first;
            // Example: selected 7 with 5 visible rows gives first = 3; if top was 1 it becomes 3,
            // so rows 3 to 7 are shown.
            if ((first = selected - visible + 1) > top) {
                top = first;
            }
        }
        setField(record, 14, top);
        // Always returns 1002.
        return 1002;
    }

    public static final short getShortAt(byte[] data, int offset, int index) {
        // Index counts shorts, so the byte offset advances by 2 per index.
        return readShort(data, offset + (index << 1));
    }

    public static final short setShortAt(short[] values, int offset, int index, int value) {
        // The value is truncated to 16 bits, and the truncated result is both stored and returned.
        short result = (short) value;
        values[index + offset] = result;
        return result;
    }

    public static final short putShortAt(byte[] data, int offset, int index, int value) {
        return putShort(data, offset + (index << 1), (short) value);
    }

    // 把 4 个 short 写入字节数组
    public static final byte[] packShorts(byte[] data, int offset, short[] values, int start) {
        // Writes values[start..start+3] into 8 consecutive bytes from offset.
        for (int n = 0; n < 4; n++) {
            putShort(data, offset + (n << 1), values[start + n]);
        }
        return data;
    }

    // 从字节数组读出 4 个 short
    public static final short[] unpackShorts(short[] values, int offset, byte[] data, int start) {
        // Reads 8 bytes from start into values[offset..offset+3].
        for (int n = 0; n < 4; n++) {
            values[offset + n] = readShort(data, start + (n << 1));
        }
        return values;
    }

    // 检查格子是否被修改: 0 未修改, 1 已修改, 2 修改后不可用
    public static final void checkChanges() {
        actionCode = 0;
        for (int n = 0; n < 28; n++) {
            byte cell;
            // A cell counts as changed if its state differs from the snapshot, or, for category 5
            // cells, if its level differs too.
            if (getSlotValue(cell = boardCells[n], 1) != cellTypes[n] || getCategory(cell) == 5 && getSlotValue(cell, 5) != cellLevels[n]) {
                actionCode = 1;
            }
        }
        if (actionCode == 1) {
            // The tests below run only when something changed; a negative stat 17 for the page
            // forbids the change.
            if (getStatValue(currentPage2, 17) < 0) {
                actionCode = 2;
            }
            // When row 7 is 1, both selections must be set (non-negative).
            if (levelScores[7][indexTable2[7]] == 1 && (primarySelection < 0 || secondarySelection < 0)) {
                actionCode = 2;
            }
        }
    }

    public static final void toggleCell(byte group, byte slot, boolean checkAll) {
        byte base = getIndex(group, 0);
        byte cell = boardCells[base + slot];
        // Cell count of the group, taken from the group's first cell.
        int groupSize = getStatus(cell, (byte) 1);
        byte state = (byte) getSlotValue(cell, 1);
        // Flips the cell's state toward or away from 2, and also passes whether its snapshot state
        // was 2.
        moveSlot(cell, state != 2, cellTypes[base + slot] == 2);
        // If every cell now matches its target state, commitSelection applies the full target
        // configuration. The loop runs over cellTotal, not groupSize.
        if (checkAll) {
            boolean allMatch = true;
            for (int n = 0; n < cellTotal; n++) {
                if (getSlotValue(boardCells[base + n], 1) != cellTargets[n]) {
                    allMatch = false;
                }
            }
            if (allMatch) {
                commitSelection();
            }
        }
        // Only when the cell was not in state 2 before the toggle, and for groups below 8, every
        // group cell gets level 0 along with its saved level.
        if (state != 2 && group < 8) {
            for (int n = 0; n < groupSize; n++) {
                applyCellLevel(boardCells[base + n], 0, cellLevels[base + n]);
            }
        }
        // Every editing method ends here so that actionCode tracks the edit.
        checkChanges();
    }

    // direction > 0 提升等级, 否则降低等级
    public static final void adjustCellLevel(byte group, byte slot, int direction) {
        byte base = getIndex(group, 0);
        byte cell = boardCells[base + slot];
        int level = getSlotValue(boardCells[base + slot], 5);
        int groupSize = getStatus(cell, (byte) 1);
        // Raising first lifts any group cell below the selected level up to it, then adds one to
        // the selected cell unless it is at the cap. Example: levels 2,1,3 with cell 0 selected
        // become 3,2,3 if the cap exceeds 2.
        if (direction > 0) {
            for (int n = 0; n < groupSize; n++) {
                if (getSlotValue(boardCells[base + n], 5) < level) {
                    applyCellLevel(boardCells[base + n], level, cellLevels[base + n]);
                }
            }
            if (level < levelScores[1][indexTable2[1]]) {
                applyCellLevel(cell, level + 1, cellLevels[base + slot]);
            }
        } else {
            // Lowering pulls any cell above the selected level down to it, then subtracts one from
            // the selected cell unless it is at 0. Example: levels 2,1,3 with cell 0 selected
            // become 1,1,2.
            for (int n = 0; n < groupSize; n++) {
                if (getSlotValue(boardCells[base + n], 5) > level) {
                    applyCellLevel(boardCells[base + n], level, cellLevels[base + n]);
                }
            }
            if (level > 0) {
                applyCellLevel(cell, level - 1, cellLevels[base + slot]);
            }
        }
        checkChanges();
    }

    // 保存当前格子的等级和状态
    public static final void fillBoardScratch() {
        // Must run after the board is loaded; checkChanges and resetCells both rely on this
        // snapshot.
        for (int n = 0; n < 28; n++) {
            byte cell = boardCells[n];
            if (n < 22) {
                cellLevels[n] = (byte) getSlotValue(cell, 5);
            }
            cellTypes[n] = (byte) getSlotValue(cell, 1);
        }
    }

    public static final void commitSelection() {
        byte group = playerState[2];
        byte base = getIndex(group, 0);
        for (byte n = 0; n < cellTotal; n++) {
            byte cell;
            // Only kinds active on the current page are applied.
            if (getSlotValue(cell = cellKinds[n], 2) == currentPage2) {
                moveSlot(cell, cellTargets[n] == 2, cellTypes[base + n] == 2);
                if (group < 8) {
                    // Groups 8 and above get no level changes, the same as in toggleCell.
                    applyCellLevel(cell, cellMaxLevels[n], cellLevels[base + n]);
                }
            }
        }
        checkChanges();
    }

    // 恢复保存的格子状态
    public static final void resetCells() {
        for (int n = 0; n < 28; n++) {
            byte cell = boardCells[n];
            if (n < 22) {
                // Levels are restored only for the 22 cells that have a saved level.
                applyCellLevel(cell, cellLevels[n], cellLevels[n]);
            }
            // States are restored from the snapshot: a saved state of 2 is passed as both moveSlot
            // flags.
            boolean locked = cellTypes[n] == 2;
            moveSlot(cell, locked, locked);
        }
        checkChanges();
    }

    public static final void rebuildCellState() {
        activeCount = 0;
        byte group;
        // Group 9 shares the cell block of group 8.
        if ((group = playerState[2]) == 9) {
            group = 8;
        }
        byte base = getIndex(group, 0);
        byte first = boardCells[base];
        byte category = getCategory(first);
        // Sets the group size that sizes the loops over cellKinds, cellTargets and cellMaxLevels.
        cellTotal = (byte) getStatus(first, (byte) 1);
        byte[] slots = defaultSlots;
        cursorIndex = -1;
        boolean noneLocked = true;
        // Copies defaultSlots into cellKinds, records each target state, counts the active kinds,
        // puts the cursor on the first active one, and notes any active kind whose target state is
        // 2.
        for (byte n = 0; n < cellTotal; n++) {
            byte cell = cellKinds[n] = slots[n];
            cellTargets[n] = (byte) getSlotValue(cell, 1);
            if (getSlotValue(cell, 2) == currentPage2) {
                activeCount++;
                if (getSlotValue(cell, 1) == 2) {
                    noneLocked = false;
                }
                if (cursorIndex < 0) {
                    cursorIndex = n;
                }
                if (getCategory(cell) == 5) {
                    cellMaxLevels[n] = (byte) getSlotValue(cell, 5);
                }
            }
        }
        // Main menu item 0 gets byte 4 set to 0 only for a category 5 group where every kind is
        // active and none targets state 2; otherwise it gets 1.
        int disabled = 1;
        if (category == 5 && cellTotal == activeCount && noneLocked) {
            disabled = 0;
        }
        writeItem(mainMenu, 0, 4, disabled);
        // Item 1 gets 0 only if at least one kind is active.
        int empty = 1;
        if (activeCount > 0) {
            empty = 0;
        }
        writeItem(mainMenu, 1, 4, empty);
    }

    public static final void resetUnit(byte mode) {
        // Every mode change starts with resetMask on the player state.
        resetMask(playerState);
        switch (mode) {
            case 0:
                resetView();
                break;
            case 1:
                // Rebuilds the cell state and resets the main menu selection (byte 27), then falls
                // through to build the list page as well.
                rebuildCellState();
                ((byte[]) mainMenu[0])[27] = 0;
                // 继续执行下面的分支
            case 2:
            // Modes 2 and 3 show a two-line page titled with label 356 plus the cursor cell's
            // kind; it is skipped when no cell is active.
            case 3:
                {
                    short[] rect = rectBuffer;
                    rectBuffer[1] = 0;
                    rect[0] = 0;
                    rectBuffer[2] = (short) (screenWidth - cellWidth - 6);
                    rectBuffer[3] = (short) (lineHeight2 * 2);
                    if (cursorIndex >= 0) {
                        initPageWithName(listMenu, getLabel(356 + cellKinds[cursorIndex]), fontId, 6, -1, -1, rectBuffer, 0);
                    }
                    resetView();
                    break;
                }
            default:
                break;
        }
        // Stored even for an unhandled mode.
        menuMode = mode;
    }

    // 开始游戏
    public static final void startGame(byte page, byte unusedArg, boolean withImage) {
        // Clears every piece of per-session state before the board is loaded.
        confirmMode = false;
        elapsedTime2 = 0;
        actionCode = 0;
        menuMode = 0;
        playerState = defaultState;
        currentPage2 = page;
        // Stat 17 of the page is also the value checkChanges tests for a negative sign.
        boardTop = getStatValue(currentPage2, 17);
        atTopLevel = true;
        initBoard(playerState, (byte) 0, (byte) 1);
        loadBoard(playerState, currentPage2);
        // With the image, the viewport is set to end above the image height plus one line.
        if (withImage) {
            Image image = getImage2(46 + getStatValue(currentPage2, 26), 0);
            int height = image.getHeight() + lineHeight2;
            setViewport((byte) 0, screenHeight - height);
            cellWidth = 31;
        }
        // The snapshot is taken right after loading, so later edits are measured against the
        // loaded board.
        fillBoardScratch();
        short[] rect = rectBuffer;
        rect[1] = 0;
        rect[0] = 0;
        rect[2] = (short) screenWidth;
        rect[3] = (short) screenHeight;
        // Item ids 2 and 3 are returned by queryValue and passed to resetUnit as modes 2 and 3.
        initRecord(mainMenu, true, fontId, menuY, menuWidth, 20, 0, rect, 0);
        appendString(mainMenu, getLabel(81), 2, 0);
        appendString(mainMenu, getLabel(82), 3, 0);
        updateSlot(mainMenu);
        clearMenu(mainMenu);
        initRecord(bottomMenu, false, fontId, menuY, menuWidth, 20, 0, rect, 0);
        // Ids 0 and 6 match the cases keyEvent handles for the bottom menu.
        appendString(bottomMenu, getLabel(484), 0, 0);
        appendString(bottomMenu, getLabel(83), 6, 0);
        updateSlot(bottomMenu);
        clearMenu(bottomMenu);
        // Runs last because it reads playerState[2], which loadBoard has just set.
        rebuildCellState();
    }

    /**
     * Returns -1 when the keys were not used, 5 when the screen changed, and 6 to leave (restored
     * confirm or bottom menu id 6).
     */
    public static final int keyEvent(int deltaTime, int keys, int argData) {
        int nextGameStatus = -1;
        // Accumulated time drives the two-second list scrolling in modes 2 and 3.
        elapsedTime2 += deltaTime;
        // 返回键
        boolean localIn = (keys & 0x800000) != 0 && getMenuCommand() != null;
        // 确认键
        boolean localClass = (keys & keyMasks[4]) != 0;
        // 左右
        int horizontal = 0;
        // If both horizontal masks are pressed, mask 0 wins; the vertical pair below works the
        // same way.
        if ((keys & keyMasks[0]) != 0) {
            horizontal = 1;
        } else if ((keys & keyMasks[1]) != 0) {
            horizontal = -1;
        }
        // 上下
        int vertical = 0;
        if ((keys & keyMasks[2]) != 0) {
            vertical = -1;
        } else if ((keys & keyMasks[3]) != 0) {
            vertical = 1;
        }
        // In confirmMode, no other input reaches the menu modes.
        if (confirmMode) {
            nextGameStatus = 5;
            if (localClass) {
                resetCells();
                nextGameStatus = 6;
            } else if (localIn) {
                confirmMode = false;
                changeCount = 1;
                resetView();
            }
        } else {
            switch (menuMode) {
                case 0:
                    // From the top level, left enters group 0 and right enters group 10.
                    if (atTopLevel) {
                        if (horizontal != 0) {
                            atTopLevel = false;
                            int page = 0;
                            if (horizontal < 0) {
                                playerState[2] = 0;
                            } else {
                                page = 10;
                                playerState[2] = 10;
                            }
                            markSlots(playerState, page);
                            scrollToCursor(playerState);
                            rebuildCellState();
                            nextGameStatus = 5;
                        }
                    } else {
                        // If handleMove changed lastInputCode, resetMask is called on the player
                        // state.
                        int localEquality = lastInputCode;
                        nextGameStatus = handleMove(playerState, deltaTime, keys, argData);
                        if (localEquality != lastInputCode) {
                            resetMask(playerState);
                        }
                        if (nextGameStatus > -1) {
                            // Results 3 and 4 return to the top level; other results rebuild the
                            // cell state for groups below 11. Any handled result becomes 5.
                            if (nextGameStatus != 3 && nextGameStatus != 4) {
                                if (playerState[2] < 11) {
                                    rebuildCellState();
                                }
                            } else {
                                atTopLevel = true;
                            }
                            nextGameStatus = 5;
                        }
                    }
                    // Handled movement takes priority, so confirm and back are ignored in the same
                    // call.
                    if (nextGameStatus > -1) {
                        break;
                    }
                    // Confirm at the top level acts on actionCode: 1 opens the bottom menu at item
                    // 0, 2 shows message 109, and 0 does nothing but still returns 5.
                    if (localClass) {
                        nextGameStatus = 5;
                        int nextMode = -1;
                        if (atTopLevel) {
                            if (actionCode == 1) {
                                nextMode = 4;
                                setField(bottomMenu, 27, 0);
                            } else if (actionCode == 2) {
                                showMessage(getLabel(109), Integer.MAX_VALUE, 14286848, fontId, true);
                            }
                        } else {
                            nextMode = 1;
                            resetView();
                        }
                        if (nextMode > -1) {
                            resetUnit((byte) nextMode);
                        }
                        break;
                    }
                    if (localIn) {
                        confirmMode = true;
                        nextGameStatus = 5;
                        resetView();
                        break;
                    }
                    nextGameStatus = -1;
                    break;
                case 1:
                    // Results below 5 (ids 2 and 3 from startGame) become the new mode.
                    if ((nextGameStatus = queryValue(mainMenu, deltaTime, keys, argData)) > -1) {
                        if (nextGameStatus < 5) {
                            resetUnit((byte) nextGameStatus);
                        }
                        nextGameStatus = 5;
                    }
                    break;
                case 2:
                case 3:
                    nextGameStatus = 5;
                    // 每 2 秒滚动一次列表
                    if (elapsedTime2 / 2000 != (elapsedTime2 - deltaTime) / 2000) {
                        if (getField(listMenu, 14) == getField(listMenu, 16)) {
                            setField(listMenu, 14, 0);
                            fillMenu(listMenu);
                        } else {
                            queryValue(listMenu, deltaTime, keyMasks[1], 0);
                        }
                    }
                    // 上下键换块
                    if (vertical != 0) {
                        do {
                            // Adding cellTotal keeps the sum non-negative: with 5 cells, cursor 0
                            // and vertical -1 gives (0+5-1)%5 = 4. Inactive kinds are skipped.
                            cursorIndex = (byte) ((cursorIndex + cellTotal + vertical) % cellTotal);
                        } while (getSlotValue(cellKinds[cursorIndex], 2) != currentPage2);
                        short[] rect = rectBuffer;
                        rectBuffer[1] = 0;
                        rect[0] = 0;
                        rectBuffer[2] = (short) (screenWidth - cellWidth - 6);
                        rectBuffer[3] = (short) (lineHeight2 * 2);
                        initPageWithName(listMenu, getLabel(356 + cellKinds[cursorIndex]), fontId, 6, -1, -1, rectBuffer, 0);
                        break;
                    }
                    if (horizontal != 0) {
                        byte group = playerState[2];
                        // Mode 3 toggles the cell's state; mode 2 changes its level in the
                        // horizontal direction.
                        if (menuMode == 3) {
                            toggleCell(group, cursorIndex, true);
                            break;
                        }
                        adjustCellLevel(group, cursorIndex, horizontal);
                        break;
                    }
                    // Back keeps the edits by committing the target configuration, then returns to
                    // mode 0.
                    if (localIn) {
                        commitSelection();
                        resetUnit((byte) 0);
                        resetView();
                        break;
                    }
                    // Confirm reloads the page to discard edits; the group and step bytes are
                    // saved around loadBoard and written back.
                    if (localClass) {
                        byte group = playerState[2];
                        byte step = playerState[3];
                        loadBoard(playerState, currentPage2);
                        playerState[2] = group;
                        playerState[3] = step;
                        resetUnit((byte) 0);
                        break;
                    }
                    nextGameStatus = -1;
                    break;
                case 4:
                    nextGameStatus = 5;
                    // Bottom menu id 0 returns to the board and id 6 ends with status 6.
                    switch (queryValue(bottomMenu, deltaTime, keys, argData)) {
                        case 0:
                            resetUnit((byte) 0);
                            break;
                        case 6:
                            nextGameStatus = 6;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return nextGameStatus;
    }
}
