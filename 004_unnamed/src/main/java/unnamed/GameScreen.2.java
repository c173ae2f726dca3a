/*
 * Runs a board screen on a MIDP canvas, with all state held in static fields that every method
 * shares. advance steps two countdowns: cursorX for a message box whose phase is in dataVersion,
 * and bonusFlag for a stacking animation. drawBoard paints what those countdowns describe and uses
 * drawEntries for the list inside the box. resetBoard sets up the per-unit cards, menus and cell
 * states, and computeUnitValue writes cell codes into the cards. nextTurn reclassifies every unit
 * from those codes, applyFlags later acts on the pending codes, and changedBits records which
 * units changed state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements CommandListener
{
    public static boolean paused = false;
    public static int windowWidth;
    public static int windowHeight;
    public static boolean paused2;
    public static int exitRequested = 0;
    private static byte[][] tileData;
    public static boolean drawingOverlay;
    public static Object[] activeScreen;
    /**
     * Countdown for the current message-box phase, reduced by delta in advance; a negative value
     * means no box is showing.
     */
    public static int cursorX;
    /**
     * Phase of the message box that advance steps through; drawBoard chooses what to draw from the
     * same value.
     */
    public static byte dataVersion;
    public static byte colorScheme;
    public static int cursorY;
    public static boolean gameOver;
    public static int lastKey;
    /**
     * Countdown for the stacking animation; drawBoard draws it only while the value is between 0
     * and 2000.
     */
    public static int bonusFlag;
    public static boolean isForward;
    public static boolean aiTurn;
    public static byte[] colorIndices;
    public static int focus;
    public static int[] colorTable;
    public static short[] boundsRect;
    public static byte[] buffer;
    public static boolean canFlip;
    public static byte[][] cardGrid;
    public static boolean needsRefresh;
    public static byte lastChoice;
    public static int selectedIndex;
    public static byte currentPlayer2;
    public static byte cellSize;
    /**
     * One bit per unit, set when that unit's entry in cellStates changes; resetBoard sets it to -1
     * so every bit is on.
     */
    public static byte changedBits;
    public static byte currentPage;
    public static int animTimer;
    public static byte firstVisible;
    public static byte menuState;
    /**
     * Per-unit state codes: nextTurn writes 0, 1 or 4, markSolved writes 3, and markSolved also
     * reads 2.
     */
    public static byte[] cellStates;
    public static boolean allDone;
    public static Object[] menuItems;
    public static short[] boardMasks;
    public static byte mode2;
    public static Object[] primaryScreen;
    public static byte cursor;
    public static boolean gameOver2;
    public static int[] palette;
    public static short[] rectBuffer;
    public static byte[][] cardGridCopy;
    public static int baseY;
    public static int[] keyMasks;
    public static boolean canBoost;
    public static int eventCount;
    public static byte unitCount;
    public static byte currentLevel;
    public static int bannerY;
    public static boolean hasDoneCallback;
    public static String[] messageArgs;
    public static int fontId;
    public static int menuY;
    public static int menuWidth;
    public static int lineHeight2;
    public static int lineGap;
    public static byte menuRow;
    public static boolean needsCleanup;
    public static byte[] boardCells;
    public static int cellWidth;

/**
 * Draws as many entries as the box has visible rows, with arrows above and below when entries are
 * hidden. Grid mode (style 2) draws one string per entry with highlight and field 29 colours;
 * other styles draw each row from two record fields over one shared string.
 */
public static final void drawEntries(Object[] container, Graphics graphics, int offsetX, int offsetY)
{
    final int STYLE_SCROLL_HORIZONTAL = 1;
    final int STYLE_GRID_MODE = 2;
    final int BOUNDS_SLOT = 0;
    final int ANCHOR_MASK = 3;

    int style = getField(container, 0);
    int itemCount = getField(container, 11);
    int visibleCount = getField(container, 13);
    boolean scrollUp = false;
    int displayCount = itemCount;

    // In grid mode with field 26 set, countVisible supplies the count instead of the raw item
    // total, and both the arrow decision and the row clamp below use it.
    if (getField(container, 0) == STYLE_GRID_MODE)
    {
        if (getField(container, 26) == 1)
        {
            displayCount = countVisible(container, 0);
        }
    }

    if (displayCount > visibleCount)
    {
        scrollUp = true;
    }

    // For example, 3 entries in a 5-row box take 3 rows, which also shrinks totalHeight for the
    // alignment below.
    if (visibleCount > displayCount)
    {
        visibleCount = displayCount;
    }

    int scrollIndex = getField(container, 14);
    int alignment = getField(container, 1);
    byte[] bounds = (byte[])container[BOUNDS_SLOT];
    int rowHeight = getCellSize(getField(container, 10));

    short left = readShortSlot(bounds, 18, 0);
    short top = readShortSlot(bounds, 18, 1);
    short right = readShortSlot(bounds, 18, 2);
    short bottom = readShortSlot(bounds, 18, 3);

    int anchorY = top;
    boolean aboveScroll = scrollUp;
    int totalHeight = visibleCount * rowHeight;
    // Half a row rounded down to an even number: a row height of 15 gives 7, then 6. This is both
    // the arrow height and the room kept for it.
    int arrowOffset = (rowHeight >> 1) & ~1;
    // Bits 2 and 3 of the alignment choose vertical placement: 0 top, 4 bottom, 8 centred; any
    // other value keeps the top edge.
    int alignMode = alignment & 12;

    switch (alignMode)
    {
        case 0:
        {
            // At the top the rows move down by arrowOffset so the upper arrow fits inside the
            // bounds; at the bottom they move up for the lower arrow; centring keeps no room.
            if (aboveScroll) anchorY += arrowOffset;
            break;
        }
        case 4:
        {
            anchorY = bottom - totalHeight;
            if (aboveScroll) anchorY -= arrowOffset;
            break;
        }
        case 8:
        {
            // For example, top 10, bottom 110 and 4 rows of 20 give 20 free pixels and anchorY 20.
            int freeSpace = bottom - top - totalHeight;
            anchorY = top + (freeSpace >> 1);
            break;
        }
        default:
            break;
    }

    int textX = left;
    // The low two bits choose the horizontal anchor; the values assigned are Graphics.LEFT (4),
    // RIGHT (8) and HCENTER (1), combined later with TOP (0x10).
    int textAnchor = alignment & ANCHOR_MASK;

    switch (textAnchor)
    {
        case 0:
            textAnchor = 4;
            break;
        case 1:
            textAnchor = 8;
            textX = right;
            break;
        case 2:
            textAnchor = 1;
            // Shift binds looser than +, so this is the midpoint (right + left) / 2.
            textX = right + left >> 1;
            break;
    }

    // Last colour passed to setColor, so the call is skipped when consecutive rows share a colour;
    // -1 forces the first call.
    int currentColor = -1;
    int textColor = getField(container, 10);
    int normalColor = -1;
    int activeColor = -1;
    int cursorPos = -1;
    boolean hasSelection = false;

    if (style == STYLE_GRID_MODE)
    {
        normalColor = getField(container, 28);
        hasSelection = getField(container, 26) == 1;

        if (hasSelection)
        {
            activeColor = getField(container, 29);
        }

        cursorPos = getField(container, 27);
    }

    int currentIndex = scrollIndex;
    boolean isActive = false;
    int centerX = offsetX + (left + right >> 1);

    // arrow above the list when earlier entries are hidden
    if (scrollUp && !drawingOverlay && (style != STYLE_SCROLL_HORIZONTAL || scrollIndex > 0))
    {
        graphics.setColor(0xFFE600);
        // The call spans y from arrowY - arrowOffset to arrowY - 1, which is the strip kept free
        // above the first row.
        int arrowY = anchorY + offsetY;
        drawSlantedFillX(graphics, centerX - 1, centerX, arrowY - arrowOffset, centerX - (arrowOffset - 1) - 1, centerX + (arrowOffset - 1), arrowY - 1);
    }

    for (int row = 0; row < visibleCount; row++)
    {
        // Each row starts in the value of field 10, which is the same field that sets the row
        // height.
        int textToDraw = textColor;

        if (style == STYLE_GRID_MODE && currentIndex < itemCount)
        {
            boolean disabled = false;
            boolean linked = false;

            if (hasSelection)
            {
                // Item attribute 4 holds per-entry bits: bit 1 selects the field 29 colour and bit
                // 4 links the entry to the one before it. setMode writes this attribute as 0 or 1.
                if ((getItemAttribute(container, currentIndex, 4) & 1) != 0)
                {
                    disabled = true;
                }
                if ((getItemAttribute(container, currentIndex, 4) & 4) != 0)
                {
                    linked = true;
                }
            }

            // a linked entry stays highlighted together with the entry before it
            isActive = currentIndex == cursorPos || (isActive && linked);

            // A bit-1 entry keeps the field 29 colour even when highlighted; any other highlighted
            // row uses field 28.
            if (disabled)
            {
                textToDraw = activeColor;
            }
            else if (isActive)
            {
                textToDraw = normalColor;
            }

            if (isActive)
            {
                // The grey fillRect changes the Graphics colour, so the cache is cleared to force
                // the text colour to be set again below.
                currentColor = -1;
                graphics.setColor(0x3F3F3F);
                graphics.fillRect(left + offsetX, anchorY + offsetY, right - left, rowHeight);
            }
        }

        if (textToDraw != currentColor)
        {
            currentColor = textToDraw;
            setColor(textToDraw);
        }

        String text;
        int length;
        int height = 0;

        if (style == STYLE_GRID_MODE)
        {
            text = ((String[])container[1])[currentIndex];
            length = text.length();
        }
        else
        {
            // Non-grid rows read record fields 0 and 2 for this row and pass them with the single
            // string in slot 1 to drawTextLine; a zero from field 2 skips the row.
            height = readRecordField(container, row, 0);
            length = readRecordField(container, row, 2);
            text = ((String[])container[1])[0];
        }

        if (length > 0)
        {
            drawTextLine(text, height, length, textX + offsetX, anchorY + offsetY, 0x10 | textAnchor);
        }

        if (style == STYLE_GRID_MODE)
        {
            // The next entry index comes from countItemsRange instead of currentIndex + 1.
            currentIndex = countItemsRange(container, currentIndex, 1);
        }

        // After the loop anchorY lies just past the last row, which is where the lower arrow goes.
        anchorY += rowHeight;
    }

    // arrow below the list when later entries are hidden
    if (scrollUp && !drawingOverlay)
    {
        graphics.setColor(0xFFE600);
        int lastRowY = anchorY;

        // For style 1 the lower arrow shows only while scrollIndex is below field 16; other styles
        // show it whenever rows are hidden.
        if (style != STYLE_SCROLL_HORIZONTAL || scrollIndex < getField(container, 16))
        {
            int arrowY = lastRowY + offsetY;
            // This mirrors the upper arrow and spans the arrowOffset pixels just below the last
            // row.
            drawSlantedFillX(graphics, centerX - (arrowOffset - 1) - 1, centerX + (arrowOffset - 1), arrowY + 1, centerX - 1, centerX, arrowY + arrowOffset - 1 + 1);
        }
    }
}

// Returns 1 once both the message box and the bonus animation have finished.
public static final int advance(int delta, int keys, int extra)
{
    // Also returns 1 when the boost key (0x800000) is held in phases 2 to 4 while canBoost is set,
    // and gameOver2 is then set too.
    boolean completed = false;
    // Phase 0 counts down from its starting value, then phase 1 runs 300 units and jumps to phase
    // 4 with lastKey as its length. Phases 2 to 4 pass input to queryValue, and phase 5 runs 300
    // units and closes the box.
    if (cursorX >= 0)
    {
        cursorX -= delta;
        switch (dataVersion)
        {
            case 0:
            {
                // exitRequested is set on every frame of phases 0 and 5, and on every frame once
                // the bonus countdown is at or below 2000.
                exitRequested = 1;
                if (cursorX < 0)
                {
                    dataVersion = 1;
                    cursorX = 300;
                }
                break;
            }
            case 1:
            {
                if (cursorX < 0)
                {
                    dataVersion = 4;
                    cursorX = lastKey;
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            {
                queryValue(activeScreen, delta, keys, extra);
                if ((keys & 0x800000) != 0 && canBoost)
                {
                    gameOver2 = true;
                    completed = true;
                }
                // The phase holds while time remains and neither the boost key nor the keyMasks[4]
                // key is pressed; either key or a timeout moves the box to phase 5.
                if (cursorX >= 0 && (keys & (0x800000 | keyMasks[4])) == 0)
                {
                    break;
                }
                dataVersion = 5;
                cursorX = 300;
                break;
            }
            case 5:
            {
                exitRequested = 1;
                if (cursorX < 0)
                {
                    // Pinning the value at -1 closes the box, so the outer check and drawBoard
                    // skip it on later frames, and the text slot is cleared.
                    cursorX = -1;
                    ((String[])activeScreen[1])[0] = null;
                    if (hasDoneCallback) setSelection(8);
                    if (needsCleanup)
                    {
                        flushPending();
                        needsCleanup = false;
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    if (bonusFlag >= 0)
    {
        bonusFlag -= delta;
        // Comparing the value before and after subtracting delta fires the sound once, on the
        // frame that crosses 2000, and only when aiTurn is set. For example, 2030 with delta 50
        // becomes 1980 and plays the sound; the next frame does not.
        if (aiTurn && bonusFlag < 2000 && bonusFlag + delta >= 2000)
        {
            if (isForward)
            {
                final int SFX_ADVANCE = 0x20009;
                playEffect(SFX_ADVANCE, 0);
            }
            else
            {
                final int SFX_RETREAT = 0x2000A;
                final int SFX_REFLUSH = 0x15E;
                playEffect(SFX_RETREAT, 0);
                playCue(SFX_REFLUSH);
            }
        }
        if (bonusFlag <= 2000)
        {
            exitRequested = 1;
        }
    }
    // Both countdowns must be negative, so a running animation keeps the result at 0 even after
    // the box has closed.
    if (bonusFlag < 0 && cursorX < 0)
    {
        completed = true;
    }
    return completed ? 1 : 0;
}

/**
 * Draws the message box for the current phase, and draws the stacking animation while bonusFlag is
 * between 0 and 2000, all from the static state that advance updates.
 */
public static final void drawBoard(Graphics graphics)
{
    if (cursorX >= 0)
    {
        // The box top sits a quarter of the way down the screen.
        int bannerHeight = windowHeight >> 2;
        int bannerShiftX = 0;

        if (dataVersion == 0)
        {
            // In phase 0, values above 750 use frame 4 and slide the bar up by bannerHeight *
            // (cursorX - 750) / 400; lower values give frame cursorX / 150, so 400 gives frame 2.
            int frame = 4;
            if (cursorX > 750)
            {
                bannerShiftX = bannerHeight * (cursorX - 750) / 400;
            }
            else
            {
                frame = cursorX / 150;
            }
            // Frames 3 and 4 use a palette colour chosen by colorScheme, and frames 0 to 2 use
            // white.
            if (frame > 2)
            {
                if (colorScheme == 0)
                {
                    graphics.setColor(palette[10]);
                }
                else
                {
                    graphics.setColor(palette[11]);
                }
            }
            else
            {
                graphics.setColor(0xFFFFFF);
            }
            int pulseR = 0;
            // A quarter of the width rounded down to an even number, so a width of 240 gives 60.
            int bannerWidth = (windowWidth >> 2) & ~1;
            // Frames 1 and 3 inset the bar by a quarter and frame 2 by nearly half: with a width
            // of 60 the bar is 30 wide in frames 1 and 3 and 2 wide in frame 2.
            switch (frame)
            {
                case 1:
                case 3:
                    pulseR = bannerWidth >> 2;
                    break;
                case 2:
                    pulseR = (bannerWidth >> 1) - 1;
                    break;
                default:
                    break;
            }
            graphics.fillRect((windowWidth >> 4) + pulseR, bannerHeight - bannerShiftX, bannerWidth - (pulseR << 1), bannerWidth >> 1);
        }
        else
        {
            byte[] bounds = (byte[])activeScreen[0];
            // When bannerY is 3 and menuRow is positive, the top is pushed down to at least
            // eventCount (at least two lines), plus twice lineGap, plus 12, then raised by 22.
            if (bannerY == 3 && menuRow > 0)
            {
                int availH = eventCount;
                if (availH < (lineHeight2 << 1)) availH = lineHeight2 << 1;
                int animH = (lineGap << 1) + (9 + 3);
                int animAreaTop = availH + animH;
                if (bannerHeight < animAreaTop) bannerHeight = animAreaTop;
                bannerHeight -= 22;
            }
            // The box size comes from the container bounds and is stored in boundsRect, which is
            // packed into buffer for drawBox.
            short w = boundsRect[2] = (short) (readShortSlot(bounds, 18, 2) - readShortSlot(bounds, 18, 0));
            short h = boundsRect[3] = (short) (readShortSlot(bounds, 18, 3) - readShortSlot(bounds, 18, 1));
            int i3 = 0;
            int i4 = 0;
            int i5 = 0;
            int i6 = 0;
            int i7 = 0;
            if (dataVersion == 1)
            {
                // Phase 1 grows the box from zero to full size over its 300 units, so at cursorX
                // 150 it is half size.
                w = (boundsRect[2] = (short) (w * (300 - cursorX) / 300));
                h = (boundsRect[3] = (short) (h * (300 - cursorX) / 300));
            }
            if (dataVersion == 5)
            {
                // Phase 5 slides the box right by up to the screen width as its countdown runs
                // out.
                bannerShiftX = windowWidth * (300 - cursorX) / 300;
            }
            if (gameOver)
            {
                drawBox(packShorts(buffer, 0, boundsRect, 0), 0, graphics, cursorY, bannerShiftX + (windowWidth >> 4), bannerHeight);
            }
            else
            {
                // Without gameOver the frame is a plain rectangle 3 pixels larger on each side,
                // filled with the colour held in cursorY.
                graphics.setColor(cursorY);
                graphics.fillRect(bannerShiftX + (windowWidth >> 4) - 3, bannerHeight - 3, w + 6, h + 6);
            }
            switch (dataVersion)
            {
                case 2:
                case 3:
                case 4:
                case 5:
                {
                    // Phase 4 adds label text 22 on a grey strip 4 pixels below the box's bottom
                    // bound, centred on the screen.
                    if (dataVersion == 4)
                    {
                        int innerY = readShortSlot(bounds, 18, 3) + bannerHeight;
                        int labelY = innerY + 4;
                        graphics.setColor(0x3F3F3F);
                        String label = getLabel(22);
                        int labelW = measureText(fontId, label) + 2;
                        graphics.fillRect(windowWidth - labelW >> 1, labelY - 1, labelW, lineHeight2 + 1);
                        setColor(fontId);
                        drawTextAligned(label, windowWidth >> 1, labelY, 0x11);
                    }
                    // The list is drawn at the same origin as the box, so its bounds are offsets
                    // within the box.
                    drawEntries(activeScreen, graphics, bannerShiftX + (windowWidth >> 4), bannerHeight);
                    break;
                }
                default:
                    break;
            }
        }
    }
    if (bonusFlag >= 0 && bonusFlag <= 2000)
    {
        int cellW = windowWidth >> 2;
        int cellH = cellW >> 1;
        // Bit 0 of a tenth of the current level's stat 3 picks the side: when the bit is clear,
        // the stack is mirrored to the right and slides the other way.
        boolean showColored = (getStatValue(currentLevel, 3) / 10 & 1) != 0;
        int bonusElapsed = bonusFlag;
        // Forward runs use the remaining time directly, and other runs reverse it, so the same 0
        // to 2000 steps play backwards.
        if (!isForward)
        {
            bonusElapsed = 2000 - bonusFlag;
        }
        int rowUnit = cellW >> 3;
        int rowSplit = 0;
        int bgX = windowWidth >> 4;
        int xOffset = 0;
        // Above 1500 the stack slides sideways, by up to a sixteenth of the width plus two cells
        // at 2000. From 700 down to 500 the row spacing shrinks from full toward half (three
        // quarters at 600). At 500 and below the spacing is half and the stack rises by up to the
        // screen height at 0.
        if (bonusElapsed > 1500)
        {
            xOffset = ((windowWidth >> 4) + (cellW << 1)) * (bonusElapsed - 1500) / 500;
        }
        else if (bonusElapsed <= 700)
        {
            if (bonusElapsed > 500)
            {
                rowUnit -= (rowUnit >> 1) * (200 - (bonusElapsed - 500)) / 200;
            }
            else
            {
                rowUnit >>= 1;
                rowSplit = windowHeight * (500 - bonusElapsed) / 500;
            }
        }
        if (!showColored)
        {
            bgX = (windowWidth * 15 >> 4) - cellW - 7 * (cellW >> 3);
            xOffset = -xOffset;
        }
        // Row i sits i * rowUnit above the bottom, and rows are drawn from the highest down, so
        // lower rows overlap higher ones. The x jitter is ((i + 1) * 227 * (colorIndices[i] + 1))
        // mod 7 eighths of a cell; i 0 with colour index 0 gives 227 mod 7 = 3.
        for (int i = focus - 1; i > -1; i--)
        {
            graphics.setColor(colorTable[colorIndices[i]]);
            graphics.fillRect(bgX - xOffset + (i + 1) * 227 * (colorIndices[i] + 1) % 7 * (cellW >> 3), windowHeight - cellH - i * rowUnit - rowSplit, cellW, cellH);
            graphics.setColor(0x161E);
            graphics.drawRect(bgX - xOffset + (i + 1) * 227 * (colorIndices[i] + 1) % 7 * (cellW >> 3), windowHeight - cellH - i * rowUnit - rowSplit, cellW - 1, cellH - 1);
        }
    }
}

/**
 * Stores the unit passed in and starts a 500-unit countdown in animTimer; computeUnitValue calls
 * this with the source unit when a cell moves between units.
 */
public static final void setPhase(byte phase)
{
    firstVisible = phase;
    animTimer = 500;
}

/**
 * Marks one unit as state 3 and sets its changed bit, then chooses menuState and a message from a
 * tally of every unit's state.
 */
public static final void markSolved(byte cell)
{
    int solvedCount = 0;
    int emptyCount = 0;
    boolean hasBlocked = false;
    cellStates[cell] = 3;
    changedBits |= (byte) (1 << cell);
    for (byte b = 0; b < unitCount; b++)
    {
        // State 0 counts as empty and 3 as solved; state 2 blocks, and state 4 blocks unless the
        // unit's stat 0 is 1. State 1 counts toward nothing.
        switch (cellStates[b])
        {
            case 0:
                emptyCount++;
                break;
            case 2:
                hasBlocked = true;
                break;
            case 3:
                solvedCount++;
                break;
            case 4:
                if (getStatValue(b, 0) != 1)
                {
                    hasBlocked = true;
                }
                break;
            default:
                break;
        }
    }
    // When every unit is solved or empty, menuState becomes 3 and text 112 is shown.
    if (solvedCount + emptyCount == unitCount)
    {
        menuState = 3;
        showMessage(getLabel(112), 10000, 14286848, fontId, true);
    }
    else
    {
        // Otherwise menuState is 0 if any unit blocks, or 2 with the cursor cleared. The message
        // is text 113 formatted with this unit's name (label 308 plus its stat 26), and the shared
        // argument slot is emptied afterwards.
        if (hasBlocked)
        {
            menuState = 0;
        }
        else
        {
            menuState = 2;
            cursor = -1;
        }
        messageArgs[0] = getLabel(308 + getStatValue(cell, 26));
        showMessage(formatTextArray(113, messageArgs), 10000, 14286848, fontId, true);
        messageArgs[0] = null;
    }
    // On the first solved unit, each of the 12 groups except 9 is checked across all units, and
    // group 8 checks only its first 4 slots. A group with no cell code of 5 or more in any unit
    // gets its flag set on every card.
    if (solvedCount == 1)
    {
        for (int i = 0; i < 12; i++)
        {
            byte ti = getIndex(i, 0);
            int end = getSlotCount(i);
            if (i == 9) continue;
            if (i == 8)
            {
                end = 4;
            }
            boolean blocked = true;
            for (int j = 0; j < unitCount; j++)
            {
                for (int k = 0; k < end; k++)
                {
                    if (getCell(cardGrid[j], ti + k) >= 5)
                    {
                        blocked = false;
                    }
                }
            }
            if (blocked)
            {
                for (int j = 0; j < unitCount; j++)
                {
                    setFlag(cardGrid[j], i);
                }
            }
        }
    }
}

/**
 * Reclassifies each unit from its 30 card cells and its boardMasks entry, then clears the card's
 * transient state.
 */
public static final void nextTurn()
{
    boolean alive = false;
    allDone = true;
    for (byte i = 0; i < unitCount; i++)
    {
        boolean hasGood = false;
        boolean hasBad = false;
        for (int j = 0; j < 30; j++)
        {
            // Codes 6 and 8 count as bad and 7, 9 and 10 as good; a negative board mask adds bad
            // and a positive one adds good.
            switch (getCell(cardGrid[i], j))
            {
                case 6:
                case 8:
                    hasBad = true;
                    break;
                case 7:
                case 9:
                case 10:
                    hasGood = true;
                    break;
                default:
                    break;
            }
        }
        short bonus = boardMasks[i];
        if (bonus < 0)
        {
            hasBad = true;
        }
        else if (bonus > 0)
        {
            hasGood = true;
        }
        // prev catches units that markSolved set to 3. That state is always overwritten below, and
        // if any unit had it, text 115 is shown with an unlimited duration.
        byte prev = cellStates[i];
        if (prev == 3)
        {
            alive = true;
        }
        cellStates[i] = 0;
        // Both kinds give 4, one kind gives 1 and clears allDone, and neither gives 0; for
        // example, a code 7 cell with mask -2 gives 4.
        if (hasGood && hasBad)
        {
            cellStates[i] = 4;
        }
        else if (hasGood || hasBad)
        {
            cellStates[i] = 1;
            allDone = false;
        }
        if (prev != cellStates[i])
        {
            changedBits |= (byte) (1 << i);
        }
        // Units whose stat 1 is 2 get all 12 group flags set again after the clear.
        clearState(cardGrid[i]);
        if (getStatValue(i, 1) == 2)
        {
            for (byte j = 0; j < 12; j++)
            {
                setFlag(cardGrid[i], j);
            }
        }
    }
    if (alive)
    {
        showMessage(getLabel(115), Integer.MAX_VALUE, 14286848, fontId, true);
    }
}

/**
 * Switches mode2: clears the masks on the first four cards, flushes pending work when leaving mode
 * 1 or 2, then prepares the new mode.
 */
public static final void setMode(byte mode)
{
    for (int i = 0; i < 4; i++)
    {
        resetMask(cardGrid[i]);
    }
    exitRequested = 1;
    if (mode2 == 1 || mode2 == 2)
    {
        flushPending();
    }
    mode2 = mode;
    switch (mode)
    {
        case 1:
        {
            // Mode 1 sets attribute 4 to 1 for the current player and for units whose stat 1 is 2,
            // and drawEntries shows those entries in the field 29 colour.
            for (byte b = 0; b < unitCount; b++)
            {
                int v = 0;
                if (b == currentPlayer2 || getStatValue(b, 1) == 2)
                {
                    v = 1;
                }
                setItemAttribute(primaryScreen, b, 4, v);
            }
            flushPending();
            break;
        }
        case 2:
        {
            // Mode 2 pairs the current player with the entry under primaryScreen's cursor (field
            // 27). Each side is valued as stat 17 plus its board mask, floored at 0, so stat 3
            // with mask -5 gives 0.
            byte j = (byte) getField(primaryScreen, 27);
            int vi = getStatValue(currentPlayer2, 17);
            int vj = getStatValue(j, 17);
            vi += boardMasks[currentPlayer2];
            vj += boardMasks[j];
            if (vi < 0)
            {
                vi = 0;
            }
            if (vj < 0)
            {
                vj = 0;
            }
            applyPlayerValues(currentPlayer2, vi, j, vj);
            flushPending();
            break;
        }
        default:
            break;
    }
}

/**
 * Order matters: the cards are reset before nextTurn classifies them, and changedBits is set to -1
 * afterwards so every unit counts as changed whatever nextTurn recorded.
 */
public static final void resetBoard()
{
    int bh = 0;
    canFlip = false;
    cursor = -1;
    needsRefresh = false;
    lastChoice = -1;
    currentPlayer2 = currentLevel;
    selectedIndex = 0;
    animTimer = 0;
    firstVisible = 0;
    cellSize = 0;
    menuState = 0;
    int maxHeight = 0;
    // Each card is reset and set up for its unit, and the tallest unit image (46 plus stat 26) is
    // found to size the strip at the bottom.
    for (byte i = 0; i < unitCount; i++)
    {
        byte[] card = cardGrid[i];
        updateCell(card, (byte) 2, (byte) 0);
        initBoard(card, i);
        boardMasks[i] = 0;
        cellStates[i] = 0;
        int height = getImage2(46 + getStatValue(i, 26), 0).getHeight();
        if (height > maxHeight)
        {
            maxHeight = height;
        }
        if (getStatValue(i, 1) == 2)
        {
            for (byte j = 0; j < 12; j++)
            {
                setFlag(cardGrid[i], j);
            }
        }
    }
    bh = maxHeight + lineHeight2;
    // Viewport 2 ends above a strip as tall as that image plus one text line.
    setViewport((byte) 2, windowHeight - bh);
    // rectBuffer is reused as the full-screen bounds for both lists.
    short[] regbh = rectBuffer;
    regbh[1] = 0;
    regbh[0] = 0;
    regbh[2] = (short) windowWidth;
    regbh[3] = (short) windowHeight;
    initRecord(primaryScreen, true, fontId, menuY, menuWidth, 20, 0, regbh, 0);
    // One entry is added per unit, in unit order, so the entry index equals the unit index, which
    // setMode relies on when it reads primaryScreen's cursor as a unit.
    for (byte i = 0; i < unitCount; i++)
    {
        appendString(primaryScreen, getLabel(308 + getStatValue(i, 26)), 2, 0);
    }
    updateSlot(primaryScreen);
    clearMenu(primaryScreen);
    initRecord(menuItems, false, fontId, menuY, menuWidth, 20, 0, regbh, 0);
    appendString(menuItems, getLabel(484), 0, 0);
    appendString(menuItems, getLabel(83), 1, 0);
    updateSlot(menuItems);
    clearMenu(menuItems);
    mode2 = 0;
    // Ceiling division: 240 pixels over 7 units gives 246 / 7 = 35.
    cellWidth = (windowWidth + (unitCount - 1)) / unitCount;
    nextTurn();
    currentPage = -1;
    changedBits = -1;
}

/**
 * Passes its arguments to computeUnitValue unchanged.
 */
public static final int moveCard(byte dest, byte hand, byte holeCard, boolean flag)
{
    return computeUnitValue(dest, hand, holeCard, flag);
}

/**
 * Shifts its arguments one place, so dest becomes computeUnitValue's hand and hand becomes its
 * holeCard; dest -1 makes the source unit also the target.
 */
public static final int moveCardSimple(byte dest, byte hand)
{
    return computeUnitValue((byte) -1, dest, hand, false);
}

/**
 * Writes the codes for one cell into the cards and returns 1000, or -1 when no source unit is
 * found or the cell check fails.
 */
public static final int computeUnitValue(byte dest, byte hand, byte holeCard, boolean flag)
{
    byte ai = getIndex(hand, holeCard);
    byte dice = -1;
    byte src = -1;
    int value = -1;
    // For hand 11 or more, the source is the first unit whose stat 24 + holeCard is not -1, and
    // dice stays -1; otherwise slot 2 of the board cell gives the source.
    if (hand >= 11)
    {
        for (byte i = 0; i < unitCount; i++)
        {
            if (getStatValue(i, 24 + holeCard) > -1)
            {
                src = i;
                break;
            }
        }
    }
    else
    {
        dice = boardCells[ai];
        src = (byte) getSlotValue(dice, 2);
    }
    if (dest < 0)
    {
        dest = src;
    }
    if (src > -1)
    {
        byte[] dstCard = cardGrid[dest];
        byte[] srcCard = cardGrid[src];
        // Any hand above 7 skips the isCleared check.
        if (hand > 7 || !isCleared(dice))
        {
            // A unit keeping the cell gets code 2; a move puts 6 on the source and 7 on the
            // target, and a source already holding 3 or 8 gets 3, or 8 and 9. nextTurn reads 6 and
            // 8 as bad and 7 and 9 as good.
            byte v1 = 2;
            byte v2 = 1;
            if (src != dest)
            {
                v1 = 6;
                v2 = (byte) 7;
            }
            if (hand < 11 && (getCell(srcCard, ai) == 3 || getCell(srcCard, ai) == 8))
            {
                v1 = 3;
                if (src != dest)
                {
                    v1 = 8;
                    v2 = (byte) 9;
                }
            }
            // Every card first gets code 1 at this cell and is marked, then the source and target
            // overwrite their own entries.
            for (int j = 0; j < unitCount; j++)
            {
                updateCell(cardGrid[j], ai, (byte) 1);
                markCell(cardGrid[j], hand, holeCard);
            }
            setCell(srcCard, (int) ai, v1);
            markCell(srcCard, hand, holeCard);
            if (src != dest)
            {
                setCell(dstCard, (int) ai, v2);
                markCell(dstCard, hand, holeCard);
                setPhase(src);
            }
            value = 1000;
            // nextTurn refreshes cellStates right after the write.
            nextTurn();
        }
    }
    return value;
}

/**
 * Runs applyFlags over codes 7 and 9 and adds each board mask as it is.
 */
public static final void clearFlags()
{
    applyFlags(false);
}

/**
 * Runs applyFlags over codes 6 and 8 and subtracts each board mask.
 */
public static final void setFlags()
{
    applyFlags(true);
}

/**
 * For each unit, acts on cells holding pending codes (6 or 8 when increase is true, 7 or 9 when
 * false), then adds the unit's board mask to its stat, negated when increasing.
 */
public static final void applyFlags(boolean increase)
{
    for (byte i = 0; i < unitCount; i++)
    {
        byte[] card = cardGrid[i];
        int nb = 0;
        int ni = 0;
        for (int j = 0; j < 30; j++)
        {
            byte state = getCell(card, j);
            int need = 0;
            if (increase)
            {
                // ?: binds looser than |, so this reads state == 6 ? 1 : (0 | (state == 8 ? 1 :
                // 0)), which is true for 6 or 8.
                need |= state == 6 ? 1 : 0 | (state == 8 ? 1 : 0);
            }
            else
            {
                need |= (state == 7 ? 1 : 0 | ((state == 9) ? 1 : 0));
            }
            if (need != 0)
            {
                // Cells 28 and 29 stand for hands 0 and 1: the first unit whose cardGridCopy slot
                // 24 + hand is not negative releases that hand, then tryOccupy runs for unit i
                // with the value read.
                if (j >= 28)
                {
                    byte v = -1;
                    byte hand = (byte) (j - 28);
                    for (byte e = 0; e < unitCount; e++)
                    {
                        if ((v = cardGridCopy[e][24 + hand]) > -1)
                        {
                            releaseSlot(e, hand, v);
                            break;
                        }
                    }
                    tryOccupy(i, hand, v);
                }
                else
                {
                    // Any other cell retargets its board cell to unit i.
                    setSlotTarget(boardCells[j], i);
                }
            }
        }
        short bonus = boardMasks[i];
        if (increase)
        {
            bonus = (short) -bonus;
        }
        addToStat((int) i, bonus);
    }
}
}
