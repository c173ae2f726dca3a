/*
 * Saves and restores game state in record storage, builds and lays out the popup menus, routes
 * menu input, paints those menus, and loads the text table. loadGame reads the "s" record in
 * exactly the field order saveGame writes it, then calls loadSavingStatus for the small "st"
 * record. On the menu side, buildMenus creates mainMenu2 and optionsMenu, refreshMenu sets their
 * entry flags for a unit, handleInput3 turns selections into changeMode calls, and paintMenus
 * draws whatever lastAction selects. These methods share static scratch state (rectBuffer,
 * messageArgs, activeMenu, actionTaken), and loadStrings must fill textTable before getLabel or
 * any formatting call runs.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas
		implements CommandListener {
    

    public static boolean paused = false;
    public Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    public static int exitRequested = 0;
    private static int[] cellMasks;
    private static byte[][] tileData;
    private static Class midletClass;
    public static boolean drawingOverlay;
    public static int cursorX;
    public static int cursorY;
    public static int bonusFlag;
    public static int selectedIndex;
    public static byte cellSize;
    public static byte currentPage;
    public static int animTimer;
    public static byte cursor;
    public static int count;
    public static int colCount;
    public static int keyState;
    /**
     * Scratch rectangle of four shorts: index 0 is left, 1 top, 2 right, 3 bottom. buildMenus and
     * refreshMenu overwrite it before each initRecord or initPageWithName call.
     */
    public static short[] rectBuffer;
    public static byte currentPage2;
    private static byte[] buffer2;

    public static int currentValue;
    public static int frameCounter;
    /**
     * Eight bytes stored first in the "s" record and restored first on load.
     */
    public static byte[] indexTable2;
    public static short leftLimit;

    public static byte fontSize;

    public static byte changeCount;

    public static byte menuDepth;
    public static int focusIndex;

    public static byte unitCount;

    public static byte currentLevel;

    /**
     * Only entries 1 and 3 are persisted, as the second and third bytes of the "st" record.
     */
    public static byte[] savingSlots;

    /**
     * Set by saveGame and cleared only when loadSavingStatus adopts nonzero slot values that were
     * stored for the current level.
     */
    public static boolean savePending;

    public static boolean transitionActive;
    /**
     * Mode last passed to changeMode; handleInput3 and paintMenus branch on it.
     */
    public static byte lastAction;
    /**
     * When true, paintMenus redraws the board under the menus and draws menus even when they lack
     * focus; it is cleared at the end of every paint.
     */
    public static boolean actionTaken;
    public static Object[] mainMenu2;
    public static Object[] optionsMenu;
    /**
     * Menu that receives input; it is null while a popup, board or slot panel handles keys
     * instead.
     */
    public static Object[] activeMenu;
    public static Object[] gameOverFrames;
    public static Object[] overlaySprites;
    public static Object[] creditsMenu;
    public static boolean hasDoneCallback;

    public static String[] shortLabels;
    public static String[] labelStrings;

    public static String[] textTable;
    /**
     * Shared argument array for formatTextArray; callers fill entries and null them afterwards.
     * loadStrings writes indexes 0 to 6, so it needs at least seven entries to fill them all.
     */
    public static String[] messageArgs;
    public static int fontId;
    public static int menuY;
    public static int menuWidth;

    public static int baseColor;
    public static int higherColor;
    public static int lineHeight2;
    /**
     * Per-side ring buffers of 17 ids; unitRanges holds each side's start at side*2 and end at
     * side*2+1.
     */
    public static byte[][] unitNames;
    public static byte[] unitRanges;

    public static Displayable currentDisplayable;

    public static Object currentTarget;

    /**
     * Ids of the 28 cells whose fields are persisted; the first 22 also persist field 5.
     */
    public static byte[] boardCells;


public static final void loadGame() {
        try {
            DataInputStream stream = openRecordStream("s", 1);

        // No tags or lengths are stored, so every read below must mirror saveGame's writes in type
        // and order, or each later field is misread.
        for (int idx = 0; idx < 8; idx++) {
                indexTable2[idx] = stream.readByte();
            }

            unitCount = stream.readByte();
            currentLevel = stream.readByte();
            leftLimit = stream.readShort();
            fontSize = stream.readByte();
            changeCount = stream.readByte();

        // Each cell gives fields 1 and 2; only the first 22 cells add field 5, matching the 22/6
        // split in saveGame.
        for (int idx = 0; idx < 28; idx++) {
            byte cellId;
                setSlotField(cellId = boardCells[idx], 1, stream.readByte());
                setSlotField(cellId, 2, stream.readByte());

                if (idx < 22) {
                    setSlotField(cellId, 5, stream.readByte());
                }
            }

        // saveGame writes each ring in logical order, so loading resets the range to start at 0;
        // for example a stored length of 5 gives start 0 and end 5.
        for (byte side = 0; side < 2; side++) {
                byte len = stream.readByte();
                byte[] names = unitNames[side];

                unitRanges[side * 2 + 0] = 0;
                unitRanges[side * 2 + 1] = len;

            for (int idx = 0; idx < len; idx++) {
                    names[idx] = stream.readByte();
                }
            }

        // Each unit takes 20 bytes: ten bytes, two shorts, then six bytes. The first two bytes
        // hold stats 0 and 21, in the order saveGame writes them.
        for (byte unit = 0; unit < unitCount; unit++) {
                setStatValue(unit, 0, stream.readByte());
                setStatValue(unit, 21, stream.readByte());
                setStatValue(unit, 1, stream.readByte());
                setStatValue(unit, 2, stream.readByte());
                setStatValue(unit, 3, stream.readByte());
                setStatValue(unit, 4, stream.readByte());
                setStatValue(unit, 5, stream.readByte());
                setStatValue(unit, 6, stream.readByte());
                setStatValue(unit, 7, stream.readByte());
                setStatValue(unit, 8, stream.readByte());
                setStatValue(unit, 17, stream.readShort());
                setStatValue(unit, 19, stream.readShort());
                setStatValue(unit, 22, stream.readByte());
                setStatValue(unit, 23, stream.readByte());
                setStatValue(unit, 24, stream.readByte());
                setStatValue(unit, 25, stream.readByte());
                setStatValue(unit, 26, stream.readByte());
                setStatValue(unit, 27, stream.readByte());
            }

            stream.close();
        } catch (Exception ex) {
            // Any read failure discards both records, so a corrupt save is not read again; the
            // debug message and the switch to screen 2 happen only in debug mode.
            if (GameMIDletMono2.debugMode) {
                GameMIDletMono2.errorMessage = new StringBuffer()
                        .append("GamePlay.loadGame()\n").append(ex.toString())
                        .append("\n").append(ex.getMessage())
                        .toString();
                changeScreen(2);
            }

            deleteRecord("s");
            deleteRecord("st");
        }

        // Runs even after a failed load, which recreates a zeroed "st" record because it was just
        // deleted.
        loadSavingStatus();
    }

public static final void loadSavingStatus() {
        try {
            // A missing or empty status record is replaced by one holding the level and two zero
            // bytes, and the save is marked pending.
            if (getRecordSize2("st", 1) <= 0) {
                saveSavingStatus(true);
                savePending = true;
            } else {
            DataInputStream stream;
            byte readByte = (stream = openRecordStream("st", 1))
                        .readByte();
            byte readByte1 = stream.readByte();
            byte readByte2 = stream.readByte();

                // Record layout is level byte, slot 1, slot 3. Values are adopted only if both are
                // nonzero and the level matches; otherwise savingSlots and savePending keep their
                // current values.
                if (readByte1 != 0 && readByte2 != 0 && readByte == currentLevel) {
                    savingSlots[1] = readByte1;
                    savingSlots[3] = readByte2;
                    savePending = false;
                }

                stream.close();
            }
        } catch (Exception ex) {
            if (GameMIDletMono2.debugMode) {
                GameMIDletMono2.errorMessage = new StringBuffer()
                        .append("GamePlay.loadSavingStatus()\n")
                        .append(ex.toString()).append("\n")
                        .append(ex.getMessage()).toString();
                changeScreen(2);
            }

            deleteRecord("st");
        }
    }

public static final boolean saveGame() {
        boolean saved = false;

        // Set before writing, so it stays true whatever the outcome; only loadSavingStatus clears
        // it.
        savePending = true;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream stream1 = new DataOutputStream(stream);

        for (int idx = 0; idx < 8; idx++) {
                stream1.writeByte(indexTable2[idx]);
            }

            stream1.writeByte(unitCount);
            stream1.writeByte(currentLevel);
            stream1.writeShort(leftLimit);
            stream1.writeByte(fontSize);
            stream1.writeByte(changeCount);

        for (int idx = 0; idx < 28; idx++) {
                byte cellId = boardCells[idx];
                stream1.writeByte((byte) getSlotValue(cellId, 1));
                stream1.writeByte((byte) getSlotValue(cellId, 2));

                if (idx < 22) {
                    stream1.writeByte((byte) getSlotValue(cellId, 5));
                }
            }

        // Each side's names sit in a ring buffer of 17 entries.
        for (byte side = 0; side < 2; side++) {
            int len;

                // Length is end minus start, wrapped into the 17-entry ring: start 15 and end 3
                // give -12 + 17 = 5, written from indexes 15, 16, 0, 1, 2.
                if ((len = unitRanges[side * 2 + 1] - unitRanges[side * 2 + 0]) < 0) {
                    len += 17;
                }

                // writeByte keeps only the low eight bits of the int length.
                stream1.writeByte(len);

            byte[] names = unitNames[side];

            for (int idx2 = 0; idx2 < len; idx2++) {
                    stream1.writeByte(names
                            [(idx2 + unitRanges[side * 2 + 0]) % 17]);
                }
            }

        for (byte unit = 0; unit < unitCount; unit++) {
                stream1.writeByte((byte) getStatValue(unit, 0));
                stream1.writeByte((byte) getStatValue(unit, 21));
                stream1.writeByte((byte) getStatValue(unit, 1));
                stream1.writeByte((byte) getStatValue(unit, 2));
                stream1.writeByte((byte) getStatValue(unit, 3));
                stream1.writeByte((byte) getStatValue(unit, 4));
                stream1.writeByte((byte) getStatValue(unit, 5));
                stream1.writeByte((byte) getStatValue(unit, 6));
                stream1.writeByte((byte) getStatValue(unit, 7));
                stream1.writeByte((byte) getStatValue(unit, 8));
                // Stats 17 and 19 are stored as shorts and the rest as bytes; the casts drop any
                // higher bits, so larger values come back truncated.
                stream1.writeShort((short) getStatValue(unit, 17));
                stream1.writeShort((short) getStatValue(unit, 19));
                stream1.writeByte((byte) getStatValue(unit, 22));
                stream1.writeByte((byte) getStatValue(unit, 23));
                stream1.writeByte((byte) getStatValue(unit, 24));
                stream1.writeByte((byte) getStatValue(unit, 25));
                stream1.writeByte((byte) getStatValue(unit, 26));
                stream1.writeByte((byte) getStatValue(unit, 27));
            }

            // If the write fails, any partial "s" record is removed.
            if (!(saved = writeRecord("s", 1, stream.toByteArray()))) {
                deleteRecord("s");
            }
        } catch (Exception ex) {
            if (GameMIDletMono2.debugMode) {
                GameMIDletMono2.errorMessage = new StringBuffer()
                        .append("GamePlay.saveGame()\n")
                        .append(ex.toString()).append("\n")
                        .append(ex.getMessage()).toString();
                changeScreen(2);
            }
        }

        // The status record is reset to zero slots after every save attempt, successful or not,
        // and the return value reflects only the "s" write.
        saveSavingStatus(true);

        return saved;
    }

/**
 * With reset true it stores two zero bytes, which loadSavingStatus will not adopt because it
 * requires both to be nonzero.
 */
public static final boolean saveSavingStatus(boolean reset) {
        boolean saved = false;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream stream1;
            (stream1 = new DataOutputStream(stream)).writeByte(currentLevel);

            if (reset) {
                stream1.writeByte(0);
                stream1.writeByte(0);
            } else {
                stream1.writeByte(savingSlots[1]);
                stream1.writeByte(savingSlots[3]);
            }

            if (!(saved = writeRecord("st", 1, stream.toByteArray()))) {
                deleteRecord("st");
            }
        } catch (Exception ex) {
            if (GameMIDletMono2.debugMode) {
                GameMIDletMono2.errorMessage = new StringBuffer()
                        .append("GamePlay.savesavingStatus()\n")
                        .append(ex.toString()).append("\n")
                        .append(ex.getMessage()).toString();
                changeScreen(2);
            }
        }

        return saved;
    }

/**
 * Reads the first byte of the demo record, adds one, stores it back and returns it; for example
 * stored 3 returns 4. The count is kept as a byte, so after 127 the stored value reads back
 * negative. Any exception returns 1 without writing.
 */
public static final int incrementDemoCount() {
        try {
            int idx = 0;

            int demo;
            if (getRecordSize2("MONO2_DEMO", 1) > 0) {
            byte[] bs;
                demo = (bs = loadRecord("MONO2_DEMO", 1))[0] + 1;
            } else {
                demo = 1;
            }

        byte[] bs;
            (bs = new byte[1])[0] = (byte) demo;

            writeRecord("MONO2_DEMO", 1, bs);
            return demo;
        } catch (Exception ex) {
            return 1;
        }
    }

/**
 * Forwards the index to setSize with focusIndex as the first argument.
 */
public static final void setSelection(int index) {
        setSize(focusIndex, index);
    }

public static final void buildMenus() {
        // Marks the menus as built before creating them.
        GameMIDletMono2.menusInitialized = true;
        mainMenu2 = newRecordBuffer(96, 13);
        optionsMenu = newRecordBuffer(51, 4);
        short[] rect = rectBuffer;

        rectBuffer[1] = 0;
        rect[0] = 0;

        // The main menu's first layout box spans seven eighths of the screen; a 240 by 320 screen
        // gives right 210 and bottom 280.
        rectBuffer[2] = (short) (screenWidth * 7 >> 3);
        rectBuffer[3] = (short) (screenHeight * 7 >> 3);

        // Twelve entries follow. Each carries the value that handleInput3 later maps; the last two
        // both carry 2, and the final one passes 4 instead of 0 as its last argument.
        initRecord(mainMenu2, true, fontId, menuY, menuWidth, 8, -1,
                rectBuffer, 0);
        appendString(mainMenu2, getLabel(84), 12, 0);
        appendString(mainMenu2, getLabel(85), 17, 0);
        appendString(mainMenu2, getLabel(86), 18, 0);
        appendString(mainMenu2, getLabel(87), 16, 0);
        appendString(mainMenu2, getLabel(88), 16, 0);
        appendString(mainMenu2, getLabel(89), 19, 0);
        appendString(mainMenu2, getLabel(90), 9, 0);
        appendString(mainMenu2, getLabel(91), 15, 0);
        appendString(mainMenu2, getLabel(92), 6, 0);
        appendString(mainMenu2, getLabel(93), 5, 0);
        appendString(mainMenu2, getLabel(81), 2, 0);
        appendString(mainMenu2, getLabel(82), 2, 4);

        initPageWithName(gameOverFrames, getLabel(118), fontId, 10,
                -1, -1, rectBuffer, 0);
        updateSlot(gameOverFrames);

    byte[] bs;
        // In block 18 the shorts are left (0), top (1), right (2) and bottom (3), as paintMenus
        // reads them for width and height.
        short a1 = readShortSlot(bs = (byte[]) gameOverFrames[0], 18, 1);
        short a2 = readShortSlot(bs, 18, 3);

        int shift;
        // Shift is a quarter of the free vertical space, because ">>" binds looser than "-". A 320
        // high screen with a 120 high box moves top and bottom down by 50.
        writeShortSlot(bs, 18, 1,
                a1 + (shift = screenHeight - (a2 - a1) >> 2));
        writeShortSlot(bs, 18, 3, a2 + shift);
        
        // Left and right both move by one sixteenth of the screen height; 320 gives 20.
        writeShortSlot(bs, 18, 0,
                readShortSlot(bs, 18, 0) + (screenHeight >> 4));
        writeShortSlot(bs, 18, 2,
                readShortSlot(bs, 18, 2) + (screenHeight >> 4));

        // Centers label 23 on a one-line box. On a 240 wide screen, a 100 wide text gives left 70
        // and right 170, with the top at half of the remaining height.
        rectBuffer[2] = (short) measureText(fontId,
                getLabel(23));

        rectBuffer[0] = (short) (screenWidth - rectBuffer[2] >> 1);

        rectBuffer[2] += rectBuffer[0];

        rectBuffer[1] = (short) (screenHeight - lineHeight2 >> 1);

        rectBuffer[3] = (short) (rectBuffer[1] + lineHeight2);

        initPageWithName(overlaySprites, getLabel(23), fontId, 10, -1,
                -1, rectBuffer, 0);

        // Same centering for label 474, reusing rectBuffer after the previous page has been set
        // up.
        rectBuffer[2] = (short) measureText(fontId,
                getLabel(474));

        rectBuffer[0] = (short) (screenWidth - rectBuffer[2] >> 1);

        rectBuffer[2] += rectBuffer[0];

        rectBuffer[1] = (short) (screenHeight - lineHeight2 >> 1);

        rectBuffer[3] = (short) (rectBuffer[1] + lineHeight2);

        initPageWithName(creditsMenu, getLabel(474), fontId, 10, -1,
                -1, rectBuffer, 0);
    }

public static final void refreshMenu(byte unit) {
        // Field 4 of the first nine entries is reset to 2, then only the entries chosen below are
        // given 0 or 1.
        for (int idx = 0; idx < 9; idx++) {
            writeFieldValue(mainMenu2, idx, 4, 2);
        }

        int mode = 4;
        int flag = 0;

        // Only a unit whose stat 0 is zero gets the detailed flags; otherwise entry 4 alone gets
        // 0.
        if (getStatValue(unit, 0) == 0) {
            mode = 3;

            int statValue = getStatValue(unit, 17);

            // Bit 0 of stat 27 selects entry 0 instead of entry 3 as the entry that receives the
            // final flag.
            if ((getStatValue(unit, 27) & 1) != 0) {
                mode = 0;
            }

            // A negative stat 17 gives the chosen entry 1 at once and moves the final write to
            // entry 5.
            if (statValue < 0) {
                writeFieldValue(mainMenu2, mode, 4, 1);

                mode = 5;
            }

            int extra = 0;

            // Reached only when stat 1 is 1 and stat 17 was not negative. Entry 1 gets 1 when stat
            // 17 is under 50, for example 30 gives 1 and 60 gives 0.
            if (getStatValue(unit, 1) == 1
                    && mode == 0) {
                int flagValue;
                if (statValue < 50) {
                    flagValue = 1;
                } else {
                    flagValue = 0;
                }

                writeFieldValue(mainMenu2, 1, 4,
                        flagValue);

                int tmp;
                int cond;
                // True when stat 24 or stat 25 is above -1; only then does entry 2 get 0.
                if ((cond =
                        (tmp =
                                getStatValue(unit, 24) > -1 ?
                                        1 :
                                        0) == 0
                                && getStatValue(unit, 25) <= -1 ?
                                0 :
                                1) != 0) {
                    writeFieldValue(mainMenu2, 2, 4, 0);
                }
            }

            byte slot;
            // Requires stat 27 to lie in 0..127 and the unit's cell (stat 3) to have field 1 equal
            // to 0. Entries 7 and 8 then get 0, and entry 6 gets 1 if the cell's field 3 exceeds
            // stat 17.
            if ((getStatValue(unit, 27) & ~0x7f)
                    == 0
                    && getSlotValue(
                            slot = (byte) getStatValue(unit, 3),
                            1) == 0) {
                flag = 1;

                writeFieldValue(mainMenu2, 7, 4, 0);
                writeFieldValue(mainMenu2, 8, 4, 0);

                int flagValue;
                if (getSlotValue(slot, 3) > statValue) {
                    flagValue = 1;
                } else {
                    flagValue = 0;
                }

                writeFieldValue(mainMenu2, 6, 4, flagValue);
            }
        }

        // Final write to the chosen entry: 1 if the cell test passed, else 0.
        writeFieldValue(mainMenu2, mode, 4, flag);
        updateButtons();
        refreshScroll();

    short[] rect;
        short[] ss = rect = rectBuffer;

        // The options menu is rebuilt full-screen each time, so its entry list always matches the
        // current unitCount.
        rect[1] = 0;
        ss[0] = 0;

        rect[2] = (short) screenWidth;
        rect[3] = (short) screenHeight;

        initRecord(optionsMenu, true, fontId, menuY, menuWidth, 8, 1,
                rect, 0);

        // One entry per unit, labelled 308 plus stat 26 and carrying value 23; the flag is 1 when
        // stat 1 is 2 or stat 0 is 1.
        for (byte slot = 0; slot < unitCount; slot++) {
            int flagValue;
            if (getStatValue(slot, 1) == 2) {
                flagValue = 1;
            } else {
                flagValue = 0;
            }

            if (getStatValue(slot, 0) == 1) {
                flagValue = 1;
            }

            appendString(optionsMenu,
                    getLabel(308 + getStatValue(slot, 26)), 23,
                    flagValue);
        }

        updateSlot(optionsMenu);
        clearMenu(optionsMenu);

        actionTaken = true;
    }

/**
 * Stretches the main menu's box down to the screen height and lays it out again.
 */
private static void updateButtons() {
    byte[] bs;
        writeShortSlot(bs = (byte[]) mainMenu2[0], 18, 3,
                (short) screenHeight);
        recalcSlots(mainMenu2);
        updateSlot(mainMenu2);
        clearMenu(mainMenu2);
    }

private static void refreshScroll() {
        // Field 27 marks where paintMenus stops counting entries, so it is reset to 0 before it is
        // recomputed.
        setField(mainMenu2, 27, 0);

        if (findItem(mainMenu2, 0, 4) == 2) {
            setField(mainMenu2, 27,
                    countItemsRange(mainMenu2, 0, 1));
        }

        countSlots(mainMenu2, -1);
        countSlots(mainMenu2, 1);
    }

public static final void changeMode(byte mode) {
        // 8 is the default second argument for setSize(4, ...); modes 0 and 1 change it to -1.
        int idx = 8;

        int flag = 0;

        int showMsg;

        // A popup naming the current unit is shown only with menuDepth above 1 and stat 0 of that
        // unit equal to 0, and only after mode 4 for a different unit than currentPage2, or after
        // mode 5. Mode 0 never shows it.
        if (menuDepth > 1 && getStatValue(currentLevel, 0) == 0) {
            showMsg = 1;
        } else {
            showMsg = 0;
        }

        switch (lastAction) {
            case 4:
                showMsg &= currentLevel != currentPage2 ? 1 : 0;
                break;
            case 5:
                break;
            default:
                showMsg = 0;
                break;
        }

        if (mode == 0) {
            showMsg = 0;
        }

        if (showMsg != 0) {
            messageArgs[0] = getLabel(308 + getStatValue(
                    currentLevel, 26));

        // Because lastAction changes only after this block, the check above uses the previous
        // mode.
        showMessagePopup(formatTextArray(76, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);

            flag = 1;
            messageArgs[0] = null;

            playEffect(131083, 0);
        }

        lastAction = mode;

        switch (mode) {
            case 0:
                activeMenu = null;
                idx = -1;
                break;

            case 1:
                activeMenu = mainMenu2;
                idx = -1;
                break;

            case 2:
                activeMenu = optionsMenu;
                // Stores the current level in the options menu's field 27; mode 4 reads it back as
                // the chosen unit.
                setField(optionsMenu, 27, currentLevel);
                break;

            case 4:
                byte level;
                setStat(level = (byte) getField(optionsMenu, 27),
                        (byte) 0, true);
                String text = getLabel(117);

                if (level != currentLevel && menuDepth > 1) {
                    messageArgs[0] = getLabel(308 + getStatValue(
                            level, 26));

                    text = new StringBuffer().append(
                            formatTextArray(76, messageArgs))
                            .append("\n\n").append(text).toString();
                    messageArgs[0] = null;

                    playEffect(131083, 0);
                }

                // The popup appears when it carries the extra unit message, or when
                // markSlotUsed(117) returns false.
                if (!text.equals(getLabel(117))
                        || !markSlotUsed(117)) {
                    showMessagePopup(text, Integer.MAX_VALUE, 14286848, fontId, true);
                }

                flag = 1;

                activeMenu = null;
                break;

            case 5:
                showMessagePopup(getLabel(34),
                Integer.MAX_VALUE, 14286848, fontId, true);

                flag = 1;
                resetBoard();

                activeMenu = null;
                break;

            case 6:
                activeMenu = null;
                showSlotInfo((byte) getStatValue(currentLevel, 3));
                break;

            default:
                break;
        }

        // Only modes that show a popup and keep idx at 8 reach here; the second setSize argument
        // then depends on markSlotUsed(117), giving -1 when it returns false.
        if (flag != 0 && idx != -1) {
            hasDoneCallback = true;
            if (!markSlotUsed(117)) {
                setSize(4, -1);
            } else {
                setSize(4, 8);
            }
        } else {
            hasDoneCallback = false;

            setSize(4, idx);
        }

        // exitRequested makes paintMenus set actionTaken, forcing a full redraw on the next paint.
        exitRequested = 1;
        actionTaken = true;

        setDeadline(200);
    }

public static final int handleInput3(int key, int x, int y) {
        int result = -1;

        // The focused menu handles input first; otherwise the previous mode's panel does: 5 the
        // board, 4 the count view, 6 the slot panel.
        if (activeMenu != null) {
            result = queryValue(activeMenu, key, x, y);
        } else if (lastAction == 5) {
            if ((result = clampInt(key, x, y)) == 1002) {
                result = 1;
                refreshMenu(currentLevel);
            }
        } else if (lastAction == 4) {
            result = 100;

            if (handleKeyEvent(key, x, y) == 6) {
                result = 1;
                refreshMenu(currentLevel);
            }
        } else if (lastAction == 6) {
            // When x has the tested bit set, the slot panel closes and the main menu returns;
            // otherwise the input goes to scoreBonus.
            if ((x & 8388608) != 0) {
                result = 1;
                clearInfoPanels();
            } else {
                scoreBonus(key, x, y);
            }
        }

        // Options entries carry value 23, so picking a unit leads to mode 4.
        if (result == 23) {
            result = 4;
        }

        // Values 0 to 8 become changeMode calls and 100; values 9 to 22 are returned minus 9 (12
        // becomes 3); anything else becomes 100, and -1 passes through unchanged.
        if (result > -1) {
            if (result >= 0 && result < 9) {
                changeMode((byte) (result - 0));
                result = 100;
            } else if (result >= 9 && result < 23) {
                result -= 9;
            } else {
                result = 100;
            }
        }

    return result;
}

public static final void paintMenus(Graphics g) {
        if (exitRequested > 0) {
            actionTaken = true;
        }

        int drawMain = 0;
        int drawOptions = 0;

        switch (lastAction) {
            // Case 2 falls through into case 1 on purpose: the options menu is drawn over the main
            // menu.
            case 2:
                drawOptions = 1;

            case 1:
                drawMain = 1;
                break;

            case 4:
                drawCountMenu(g);
                actionTaken = false;
                break;

            case 5:
                paintBoard(g);
                actionTaken = false;
                break;

            case 6:
                actionTaken = false;

                drawSlotPanel((byte) getStatValue(currentLevel, 3), g);
                break;

            default:
                break;
        }

        if (actionTaken) {
            renderBoard(g);
        }

        // During a transition neither menu is drawn, but the mode panels above have already
        // painted.
        if (transitionActive) {
            drawOptions = 0;
            drawMain = 0;
        }

    byte[] bs;
        int mainW = readShortSlot(bs = (byte[]) mainMenu2[0], 18, 2) - readShortSlot(bs, 18, 0);
        int mainH = readShortSlot(bs, 18, 3) - readShortSlot(bs, 18, 1);
        int mainX = 0 + 6;
        // The main menu sits 6 pixels from the bottom-left corner.
        int mainY = screenHeight - mainH - 6;

        int right;
        // An odd tens digit of the unit's cell id moves it to the right edge; cell 13 gives 1
        // (right), cell 27 gives 2 (left).
        if ((right = (getStatValue(currentLevel, 3) / 10 & 1) != 0 ? 1 : 0) != 0) {
            mainX = screenWidth - mainW - 6;
        }

        if (drawMain != 0
                && (actionTaken || mainMenu2 == activeMenu)) {
            drawBox((byte[]) mainMenu2[0], 18, g, 14286848, mainX, mainY);
            drawEntries(mainMenu2, g, mainX, mainY);
        }

        if (drawOptions != 0
                && (actionTaken
                        || optionsMenu == activeMenu)) {
            int first = getField(mainMenu2, 14);
            int last = getField(mainMenu2, 27);
            int n = 0;

            // Counts the main menu entries from field 14 up to the field 27 mark, so the options
            // menu opens just below them.
            for (; first != last; first = countItemsRange(mainMenu2,
                    first, 1)) {
                n++;
            }

            int listH = n * cellSpan(getField(mainMenu2, 10));

            byte[] bs1;
            int optH = readShortSlot(bs1 = (byte[]) optionsMenu[0], 18, 3) - readShortSlot(bs1, 18, 1);
            int optW = readShortSlot(bs1, 18, 2) - readShortSlot(bs1, 18, 0);
            int optY;
            // The options menu is pushed up as needed to keep it 12 pixels above the screen
            // bottom.
            if ((optY = mainY + listH) > screenHeight - optH
                    - 12) {
                optY = screenHeight - optH - 12;
            }

        int baseX = mainX;
            int optX;
            // On the right side it overlaps the main menu by a quarter of that menu's width;
            // otherwise it starts at three quarters of it. For example, mainX 6 and width 160 give
            // optX 126.
            if (right != 0) {
                optX = baseX - (optW - (mainW >> 2));
            } else {
                optX = baseX + (mainW * 3 >> 2);
            }

            // The final x is clamped to keep a 3 pixel margin on both sides.
            if (optX < 3) {
                optX = 3;
            }

            if (optX > screenWidth - optW - 3) {
                optX = screenWidth - optW - 3;
            }

        drawBox((byte[]) optionsMenu[0], 18, g, 14286848, optX, optY);

        drawEntries(optionsMenu, g, optX, optY);
        }

        actionTaken = false;
    }

public static final int loadStrings(DataInputStream stream)
            throws Exception {
        textTable = null;
        // Layout is an int count followed by that many UTF strings, read in order.
        textTable = new String[stream.readInt()];

        for (int idx = 0; idx < textTable.length; idx++) {
            textTable[idx] = stream.readUTF();
        }

        // Entry 0 is formatted with label 296 and the app version; this and the later fixed
        // indexes assume the table reaches index 474.
        messageArgs[0] = textTable[296];
        messageArgs[1] = GameMIDletMono2.appVersion;
        textTable[0] = formatTextArray(0, messageArgs);
        messageArgs[1] = null;

        parseLimits();

        messageArgs[0] = formatScaled(50, true);
        textTable[85] = formatTextArray(85, messageArgs);
        messageArgs[0] = null;

        // If messageArgs has fewer than seven slots, the exception is printed and the remaining
        // slots are skipped.
        String[] ss = { "2", "4", "6", "8", "5/", "", "*" };

        try {
            for (int idx = 0; idx < ss.length; idx++) {
                messageArgs[idx] = ss[idx];
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        // Replaces the empty fifth argument with label 464 before entry 20 is formatted.
        messageArgs[5] = getLabel(464);
        textTable[20] = formatTextArray(20, messageArgs);

        for (int idx = 0; idx < ss.length; idx++) {
            messageArgs[idx] = null;
        }

        shortLabels = new String[] { new StringBuffer()
                .append(getLabel(438)).append(getLabel(2)).toString(),
                new StringBuffer().append(getLabel(439)).append(getLabel(2)).toString() };
        labelStrings = new String[] { new StringBuffer()
                .append(getLabel(438)).append(getLabel(3)).toString(),
                new StringBuffer().append(getLabel(439)).append(getLabel(3)).toString() };

    String[] table = textTable;

        // Entries 438 and 439 are cleared once combined, so getLabel returns null for them
        // afterwards.
        textTable[439] = null;
        table[438] = null;

        return textTable.length;
    }

public static final String getLabel(int index) {
        // An index past the end returns a placeholder naming the index instead of throwing.
        if (index < textTable.length) {
            return textTable[index];
        }

        return new StringBuffer().append("No text: ").append(index)
                .toString();
    }

public static final String formatTextArray(int index, String[] args) {
        String text = new String(getLabel(index));

        // A one-element array is used even if its entry is null; with more elements, each non-null
        // entry is applied to "%U" in turn, so nulls leave room for later ones.
        if (args.length == 1) {
            text = replaceToken(text, "%U", args[0]);
        } else {
            for (int idx = 0; idx < args.length; idx++) {
                if (args[idx] != null) {
                    text = replaceToken(text, "%U", args[idx]);
                }
            }
        }

        return text;
    }

/**
 * Wraps a single argument in an array for formatTextArray.
 */
public static final String formatText(int index, String arg) {
        String[] args;
        (args = new String[1])[0] = arg;

        return formatTextArray(index, args);
    }
}
