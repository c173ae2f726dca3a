/*
 * Keeps the whole state of a card-game MIDlet in static fields and drives it through static
 * methods. Statistics and settings are written to and read back from records 3 and 2 of the
 * "s.dat" store, and the settings value is copied into the level flags when a level starts.
 * setupLevel takes piles from the shared allPiles pool through createCell and chooses the layout
 * and deal by kind. Navigation helpers walk the piles of one type by index. A move sets action
 * bits in busyA; processActions runs them in ascending bit order, one animation step per call,
 * until busyA and busyB are both zero, and then releases the source, target and carried-pile
 * references.
 */
package com.ixvovio.game;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;
import unnamed.Sprite;

/**
 * Also serves as command listener and runnable; all game state lives in static fields, so every
 * method reads and writes the same shared copy.
 */
public class GameMIDletHOYLE  extends MIDlet
implements CommandListener, Runnable
{

    public static Displayable currentDisplayable;
    public static boolean isPaused;
    public static boolean paused;
    public static int currentState;

	/***********************************************************************
	Variables used by the game. 
	***********************************************************************/
	public static boolean started = false;

	/***********************************************************************
	Variables needed for timing.
	***********************************************************************/
	public static int tickRate = 100; 
	/**
	 * Computed once when the class is initialised, giving 1000 / 100 = 10; assigning tickRate
	 * later does not change it.
	 */
	public static int frameDelay = 1000 / tickRate;


    public static boolean demoMode;
    public static int demoLimit;
    public static String demoUrl;
    public static String creditsText;
    public static String demoUpgradeText;

    public static boolean autoComplete;
    public static boolean gameOver;

    public static String appVersion;
    public static Command backCommand;
    public static int currentLevel;
    public static boolean initialized = false;

    private static int touchStartX;
    private static int cellWidth;
    private static int cellHeight;
    private static int touchStartY;
    private static boolean dirty;
    private static int[] crcTable;
    private static int[] bestScores2;
    private static int[] levelSizes;
    private static boolean animating;


    public static int[] cardRects;


    public static int firstRowIndex;
    public static int menuSlotContinue;
    public static int bonusCount;
    public static int fifthRowIndex;
    public static int optionCount;
    public static int bonusRowIndex;
    public static int currentSlotChoice;
    public static int lastState;
    public static boolean ruleOneOn;
    public static boolean gameActive;
    public static boolean canAutoFinish;
    public static long lastTickTime;
    public static int dealerPile;
    public static int elapsedCount;
    public static int selectedIndex;
    public static int filledSlots;
    public static boolean hasMoreLevels;
    public static int[] levelScores;
    public static int[] bestScores;
    public static int[] cardRanks;
    public static int[] cardColors;
    public static byte[] flagBytes;
    public static byte[] currentBoard;


    public static int kind;


    public static Sprite activeCell;
    public static int[] moveHistory;
    public static int lives;
    public static int hoverIndex;
    public static int deckIndex;
    public static int animFrame;
    public static int bestScore;
    public static int accumulatedMillis;
    public static int moveCount;
    public static int health;
    public static int extra;
    public static int difficulty;
    /**
     * Pool of pile objects: createCell hands them out in order, and only the first columnCount
     * entries are in use for the current level.
     */
    public static Sprite[] allPiles;
    public static int difficulty2;
    public static int dealNumber;
    public static String hintText;
    public static int columnCount;
    public static int focusRow;
    /**
     * Piles created with type 0, filled up to tableauSize; findFirstCell, findLastCell and
     * processActions index into it.
     */
    public static Sprite[] enemies;
    /**
     * Piles created with type 1, filled up to wasteSize.
     */
    public static Sprite[] boardCells;
    public static Sprite foundationCard;
    public static Sprite endCell;
    public static Sprite leftCell;
    public static Sprite dealtPile;
    public static int tableauSize;
    public static int wasteSize;
    public static int cursorX;
    public static int cursorY;
    public static int layerCount;
    public static int cursorRow;
    public static int cursorColumn;
    public static int moveDoneFrame;
    public static int changeCounter;
    public static int inputBits;
    public static int scrollX;
    public static int scrollY;
    /**
     * Bits used by processActions: 1 moves the cursor to the source, 2 picks cards up, 4 flips the
     * carried cards, 8 carries them, 16 drops them, 32 and 128 run per-kind steps, 64 moves the
     * cursor back, 256 takes a state snapshot.
     */
    public static int busyA;
    public static int busyB;
    public static int actionStep;
    public static Sprite foundationStack;
    public static int cellWidth2;
    public static Sprite dragSource;
    public static Sprite hintStack;
    public static boolean moveQueued;
    public static boolean isAutoMove;
    public static int dragMode;
    public static boolean statsDirty;
    public static boolean autoMove;
    public static boolean inputLocked;
    public static boolean autoCollect;
    public static int dragY;
    public static int cardWidth;
    public static int dirtyFlags;
    public static int maxSegments;
    public static int areaWidth;
    public static int panelWidth;
    public static int panelHeight;
    public static int areaHeight;

    /**
     * Applies the defaults from initTimer and resetStats first, so a missing record simply leaves
     * them in place.
     */
    public static final void loadStats()
    {
        initTimer();

        int hasSelection = 0;
        resetStats();
        try
        {
            DataInputStream dataInputStream;
            // Record 3 is 82 bytes: an 8-byte long, four single bytes, then seven groups of one
            // int and three shorts (7 × 10 = 70).
            if ((dataInputStream = openRecordStream("s.dat", 3)) != null)
            {
                lastTickTime = dataInputStream.readLong();
                // dealerPile is read signed (-128..127); the other byte and short fields are read
                // unsigned (0..255 and 0..65535), matching the truncating writes in saveStats.
                dealerPile = dataInputStream.readByte();
                elapsedCount = dataInputStream.readUnsignedByte();
                selectedIndex = dataInputStream.readUnsignedByte();
                filledSlots = dataInputStream.readUnsignedByte();

                for (int i = 0; i < 7; i++)
                {
                    levelScores[i] = dataInputStream.readInt();
                    bestScores[i] = dataInputStream.readUnsignedShort();
                    cardRanks[i] = dataInputStream.readUnsignedShort();
                    cardColors[i] = dataInputStream.readUnsignedShort();
                }
                // stats saved on another day are reset
                long l2 = lastTickTime / 86400000L;
                // Integer division by 86,400,000 ms gives a UTC day number, e.g. 172,800,001 ms is
                // day 2, so any two times on the same UTC day compare equal.
                long l1 = System.currentTimeMillis() / 86400000L;

                if (l2 != l1)
                    initTimer();
                dataInputStream.close();
            }
            // Set only after the whole read succeeds, so any exception in the try reaches the
            // catch with the flag still 0 and restores the defaults over partly read values.
            hasSelection = 1;
        }
        catch (Exception _ex)
        {
            if (hasSelection == 0)
            {
                initTimer();
                resetStats();
            }
        }
    }

    /**
     * Field order and widths must stay identical to loadStats, since the record has no field tags.
     */
    public static final void saveStats()
    {
        // The loading flag, a repaint request and a yield give other threads, including painting,
        // a chance to run before the blocking store write.
        GameView.loading = true;
        hintText = null;
        ((Canvas)GameView.instance).repaint();
        Thread.yield();
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeLong(lastTickTime);
            dataOutputStream.writeByte(dealerPile);
            dataOutputStream.writeByte(elapsedCount);
            dataOutputStream.writeByte(selectedIndex);
            dataOutputStream.writeByte(filledSlots);
            for (int i = 0; i < 7; i++)
            {
                dataOutputStream.writeInt(levelScores[i]);
                dataOutputStream.writeShort(bestScores[i]);
                dataOutputStream.writeShort(cardRanks[i]);
                dataOutputStream.writeShort(cardColors[i]);
            }
            // Write failures are swallowed; the loading flag is cleared afterwards in every case
            // because the catch does not rethrow.
            saveRecord("s.dat", 3, byteArrayOutputStream.toByteArray());
        }
        catch (Exception _ex)
        {
        }
        GameView.loading = false;
    }

    /**
     * Defaults used when record 2 is missing or cannot be read.
     */
    public static final void resetSettings()
    {
        currentSlotChoice = 159147;
        ruleOneOn = false;
        gameActive = true;
        canAutoFinish = false;
    }

    public static final void loadSettings()
    {
        int i = 0;
        resetSettings();
        try
        {
            DataInputStream dataInputStream;
            // Record 2 is 7 bytes: one int followed by three booleans, in the same order
            // saveSettings writes them.
            if ((dataInputStream = openRecordStream("s.dat", 2)) != null)
            {
                currentSlotChoice = dataInputStream.readInt();
                ruleOneOn = dataInputStream.readBoolean();
                gameActive = dataInputStream.readBoolean();
                canAutoFinish = dataInputStream.readBoolean();
                dataInputStream.close();
            }
            // Reached only when the read did not throw; otherwise the catch reapplies the defaults
            // over any partly read values.
            i = 1;
        }
        catch (Exception _ex)
        {
            if (i == 0)
                resetSettings();
        }
    }

    public static final void saveSettings()
    {
        GameView.loading = true;
        hintText = null;
        ((Canvas)GameView.instance).repaint();
        Thread.yield();
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(currentSlotChoice);
            dataOutputStream.writeBoolean(ruleOneOn);
            dataOutputStream.writeBoolean(gameActive);
            dataOutputStream.writeBoolean(canAutoFinish);
            saveRecord("s.dat", 2, byteArrayOutputStream.toByteArray());
        }
        catch (Exception _ex)
        {
        }
        GameView.loading = false;
        // All eight low bits are set once the save attempt ends, whether or not the write
        // succeeded.
        dirtyFlags = 255;
    }

    public static final void initLevel(boolean doInit)
    {
        // Copies the settings value into extra, so hasFlag reflects the settings as they were when
        // the level began.
        extra = currentSlotChoice;
        lives = 0;
        hoverIndex = 0;
        deckIndex = -1;
        // moveHistory must hold at least 13 entries.
        for (int i = 0; i < 13; i++)
        {
            moveHistory[i] = 0;
        }
        accumulatedMillis = 0;
        difficulty = 0;
        hasMoreLevels = false;
        autoCollect = false;
        setupLevel(doInit);
    }

    /**
     * Starts a fresh dealt level, then sets every pile in use to show all of its cards and marks
     * it.
     */
    public static final void resetBoard()
    {
        initLevel(true);
        for (int i = 0; i < columnCount; i++)
        {
            Sprite p = allPiles[i];
            p.visibleCount = p.cardCount;
            p.setMarked(true);
        }
    }

    /**
     * Both snapshots are dropped before the deck and piles are rebuilt, so neither can refer to
     * the previous layout.
     */
    public static final void setupLevel(boolean doInit)
    {
        flagBytes = null;
        currentBoard = null;
        initDeck();
        columnCount = tableauSize = wasteSize = 0;
        activeCell = null;
        foundationStack = dragSource = hintStack = null;
        animFrame = busyA = busyB = 0;
        moveQueued = false;
        difficulty2 = bestScore = 0;
        cursorX = -1;
        cursorY = -1;
        changeCounter = 0;
        // As the first pile created it always takes allPiles[0] as dealtPile; its last argument of
        // -1 leaves changeCounter at max(0, 0) = 0.
        createCell(5, 0, 0, 0, 0, 1, 52, -1);
        clearStockEmpty();

        switch (kind)
        {
             case 0:
                layoutTable();
                break;

             case 1:
                layoutBottom();
                break;

             case 2:
                drawTopRow();
                break;

             case 3:
                layoutCards();
                break;

             case 4:
                drawBoardBackground();
                break;

             case 5:
                layoutFoundations();
                break;

             default:
                break;
        }
        // The layout step always runs; the per-kind deal runs only when doInit is true.
        if (doInit)
        {
            switch (kind)
            {
             case 0:
                redrawTable();
                break;

             case 1:
                newGame();
                break;

             case 2:
                drawTableau();
                break;

             case 3:
                resetBoard2();
                break;

             case 4:
                resetFoundations();
                break;

             case 5:
                resetDeal();
                break;

             default:
                break;
            }
            // Queues bit 256, so the next processActions call stores a snapshot of the newly dealt
            // state.
            busyA |= 0x100;
            autoMove = true;
        }
    }

    public static final void markDirty()
    {
        autoMove = true;
    }

    /**
     * Takes the next unused pile from allPiles without a bounds check, so the pool must be at
     * least as large as the number of piles any layout creates.
     */
    public static final Sprite createCell(int target, int firstValue, int secondValue, int thirdValue, int fourthValue, int fifthValue, int sixthValue, int seventhValue)
    {
        int index = 0;
        Sprite p = allPiles[columnCount++];
        // Types 0 and 1 append to their own array and record the position within it; types 2 to 5
        // fill a single named slot and keep index 0.
        switch (target)
        {
         case 0:
            index = tableauSize;
            enemies[tableauSize++] = p;
            break;

         case 1:
            index = wasteSize;
            boardCells[wasteSize++] = p;
            break;

         case 2:
            foundationCard = p;
            break;

         case 3:
            endCell = p;
            break;

         case 4:
            leftCell = p;
            break;

         case 5:
            dealtPile = p;
            break;

         default:
            break;
        }
        p.setup(target, index, firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue, seventhValue);
        // Keeps changeCounter one above the largest seventh argument seen, e.g. values 2 and 5
        // leave it at 6.
        changeCounter = Math.max(changeCounter, seventhValue + 1);
        return p;
    }

    /**
     * Returns the first pile of type 0 or 1 that is neither empty (when skipSpacers is set) nor
     * marked at the top; any other type has limit 0 and yields null without touching the array.
     */
    public static final Sprite findFirstCell(int type, boolean skipSpacers)
    {
        Sprite cellList[] = null;
        int i = 0;
        int limit = 0;
        switch (type)
        {
         case 0:
            cellList = enemies;
            limit = tableauSize;
            break;

         case 1:
            cellList = boardCells;
            limit = wasteSize;
            break;

         default:
            break;
        }
        for (; i < limit && (skipSpacers && cellList[i].cardCount == 0 || cellList[i].isMarkedAtTop()); i++);
        if (i < limit)
            return cellList[i];
        else
            return null;
    }

    /**
     * Mirror of findFirstCell that scans from the end; any type other than 0 or 1 starts at -1 and
     * returns null.
     */
    public static final Sprite findLastCell(int type, boolean skipSpacers)
    {
        Sprite cellList[] = null;
        int i = -1;
        switch (type)
        {
         case 0:
            cellList = enemies;
            i = tableauSize - 1;
            break;

         case 1:
            cellList = boardCells;
            i = wasteSize - 1;
            break;

         default:
            break;
        }
        for (; i >= 0 && (skipSpacers && cellList[i].cardCount == 0 || cellList[i].isMarkedAtTop()); i--);
        if (i >= 0)
            return cellList[i];
        else
            return null;
    }

    // Moves step piles of the same type from index; wraps around if allowed
    public static final int stepSameType(int index, int step, boolean skipSpacers, boolean wrap)
    {
        // Each pass moves one pile at a time over neighbours of the same type. At an edge with
        // wrap set, it jumps to just past the farthest pile of that type, so the next iteration
        // lands on it and still counts the step. Example: types [5,0,0,0,1], start 3, step +1:
        // pile 4 differs, index is reset to 0, then stepped to 1. The do-while repeats the whole
        // step while it lands on a skipped pile, and stops when it comes back to the start.
        int startIndex = index;
        int targetType = allPiles[index].type;
        do
        {
            for (int i = step; i < 0;)
                if (index > 0 && allPiles[index - 1].type == targetType)
                {
                    index--;
                    i++;
                }
                else
                if (wrap)
                {
                    index = columnCount;
                    for (; index > startIndex && allPiles[index - 1].type != targetType; index--);
                    if (index == startIndex)
                        break;
                }
                else
                {
                    // Without wrap, running off either end of the run of same-type piles gives -1.
                    return -1;
                }

            for (int i = step; i > 0;)
                if (index < columnCount - 1 && allPiles[index + 1].type == targetType)
                {
                    index++;
                    i--;
                }
                else
                if (wrap)
                {
                    index = -1;
                    for (; index < startIndex && allPiles[index + 1].type != targetType; index++);
                    if (index == startIndex)
                        break;
                }
                else
                {
                    return -1;
                }

        }
        while (index != startIndex && (skipSpacers && allPiles[index].cardCount == 0 || allPiles[index].isMarkedAtTop()));
        return index;
    }

    /**
     * Compares by reference among the piles in use; -1 means the pile is not part of the current
     * layout.
     */
    public static final int indexOfCell(Sprite cell)
    {
        for (int i = 0; i < columnCount; i++)
        {
            if (allPiles[i] == cell)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * cell must be one of the first columnCount piles, because stepSameType reads allPiles at the
     * index it is given.
     */
    public static final Sprite findNeighborCell(Sprite cell, int step, boolean skipSpacers, boolean wrap)
    {
        int index;
        if ((index = stepSameType(indexOfCell(cell), step, skipSpacers, wrap)) != -1)
            return allPiles[index];
        else
            return null;
    }

    public static final Sprite findCellInBoard(int step, boolean skipSpacers, boolean wrap)
    {
        return findNeighborCell(dragSource, step, skipSpacers, wrap);
    }

    public static final void selectNeighbor(int step, boolean skipSpacers)
    {
        // Always wraps and asks for a snapshot, so cursor navigation cycles among the piles of the
        // current pile's type.
        setActiveCell(findNeighborCell(activeCell, step, skipSpacers, true), true);
    }

    public static final void selectCell(Sprite cell)
    {
        setActiveCell(cell, false);
    }

    public static final void setActiveCell(Sprite cell, boolean updateBoard)
    {
        // Re-selecting the current pile does nothing, so no new snapshot is taken for it.
        if (activeCell != cell)
        {
            if (activeCell != null)
                activeCell.clearSelection();
            activeCell = cell;
            if (activeCell != null)
                activeCell.selectLast();
            updateCursor();
            // Skips the snapshot while an action is being animated, so no mid-move state is
            // stored.
            if (updateBoard && busyB == 0)
                currentBoard = serializeState();
        }
    }

    /**
     * Tests the level flags copied from the settings in initLevel, not lastState.
     */
    public static final boolean hasFlag(int flag)
    {
        if ((extra & flag) != 0)
            return true;
        else
            return false;
    }

    public static final boolean isFlagSet(int flag)
    {
        if ((lastState & flag) != 0)
            return true;
        else
            return false;
    }

    public static final void setFlag(int flag, boolean set)
    {
        if (set)
            lastState |= flag;
        else
            lastState &= ~flag;
    }

    /**
     * Returns the new state, e.g. lastState 5 with flag 4 leaves 1 and returns false.
     */
    public static final boolean toggleFlag(int flag)
    {
        boolean set = !isFlagSet(flag);
        setFlag(flag, set);
        return set;
    }

    /**
     * True from startDrag until processActions finds everything idle with an empty carried pile.
     */
    public static final boolean hasSelection()
    {
        if (dragSource != null)
            return true;
        else
            return false;
    }

    // busyA holds pending action bits; busyB is the action being animated
    public static final void processActions()
    {
        int lastBusyBit = 0;
        // Picks the lowest set bit of busyA, e.g. 0x1A0 starts with 32. Bits handled instantly set
        // busyB back to 0 and the loop moves on; the others stay in busyB for the animation switch
        // below.
        while (busyB == 0 && busyA > 0)
        {
            boolean requeue = false;
            busyB = 1;
            while ((busyA & busyB) == 0)
            {
                busyB <<= 1;
            }
            // Within one call bits only go upward, so a lower bit added during this call waits for
            // the next call.
            if (busyB < lastBusyBit)
            {
                busyB = 0;
                break;
            }
            lastBusyBit = busyB;
            busyA &= ~busyB;
            actionStep = 0;
            switch (busyB)
            {
             case 2:
                // While the source pile is still in its highlight animation (anchor set and phase
                // below 3), the pick-up is put back and retried on a later call.
                if (foundationStack.anchor != -1 && foundationStack.highlightPhase < 3)
                {
                    requeue = true;
                    break;
                }
                // Gives dealtPile the source pile and the offset cellWidth2, then places it 3
                // units right and below that card with the source's layout.
                dealtPile.moveCardsTo(foundationStack, cellWidth2);
                dealtPile.posX = foundationStack.cardX(cellWidth2) + 3;
                dealtPile.posY = foundationStack.cardY(cellWidth2) + 3;
                dealtPile.layout = foundationStack.layout;
                dealtPile.relayout();
                if (!inputLocked)
                    dispatchKey(131077);
                break;

             case 16:
                dealtPile.swaying = false;
                if (inputLocked)
                {
                    dispatchKey(131082);
                    break;
                }
                dispatchKey(statsDirty ? 131080 : 131078);
                break;

             case 32:
                switch (kind)
                {
                 case 0:
                    updateState();
                    break;

                 case 1:
                    autoMoveCards();
                    break;

                 case 2:
                    autoPlayStep();
                    break;

                 case 3:
                    updateSelection();
                    break;

                 case 4:
                    advanceDeal();
                    break;

                 case 5:
                    handleBack();
                    break;

                 default:
                    break;
                }
                busyB = 0;
                break;

             case 64:
                // The return animation is skipped when the target is already the active pile.
                if (hintStack == activeCell)
                    busyB = 0;
                break;

             case 128:
                switch (kind)
                {
                 case 0:
                    checkAutoWin();
                    break;

                 case 1:
                    checkEndState();
                    break;

                 case 2:
                    checkEndState2();
                    break;

                 case 3:
                    computeGameState();
                    break;

                 case 4:
                    evaluateBoardState();
                    break;

                 case 5:
                    checkNoMoves();
                    break;

                 default:
                    break;
                }
                busyB = 0;
                break;

             case 256:
                if (moveQueued)
                {
                    // When a reveal was requested, the previous snapshot is kept in flagBytes
                    // before currentBoard is replaced.
                    flagBytes = currentBoard;
                }
                currentBoard = serializeState();
                busyB = 0;
                moveQueued = false;
                break;

             default:
                break;
            }
            if (requeue)
            {
                busyA |= busyB;
                busyB = 0;
                break;
            }
        }

        // Runs one frame of the action still held in busyB; actionStep counts frames from 0 and
        // goes up by one on each call.
        switch (busyB)
        {
         case 1:
            // Using actionStep + 1 makes the last frame land exactly on the target, e.g.
            // layerCount 4 gives 1/4 through 4/4, ending at actionStep 3.
            setCursorPosition(interpolate(activeCell.highlightX(), foundationStack.cardLabelX(cellWidth2), actionStep + 1, layerCount), interpolate(activeCell.highlightY(), foundationStack.cardLabelY(cellWidth2), actionStep + 1, layerCount));
            if (actionStep >= layerCount - 1)
                busyB = 0;
            break;

         case 2:
            // A negative shift climbs one per frame toward 0, or jumps straight to 0 when input is
            // locked.
            if (dealtPile.shift < 0)
            {
                if (inputLocked)
                    dealtPile.shift = 0;
                else
                    dealtPile.shift++;
                dealtPile.repaintFrom(0);
            }
            if (dragMode != 0 && hintStack.splitState != -1)
                hintStack.advanceSplit();
            else
            if (dealtPile.shift == 0)
            {
                // The pick-up ends only once shift is 0 and no split is in progress; the frame
                // number is stored in moveDoneFrame.
                dealtPile.swaying = true;
                moveDoneFrame = animFrame;
                busyB = 0;
            }
            dealtPile.repaintFrom(0);
            break;

         // Three frames: frame 0 starts flashing, frame 1 switches faceUpCount between 0 and the
         // full count and reverses card order, frame 2 ends.
         case 4:
            if (actionStep == 0)
            {
                dealtPile.flashing = true;
                dispatchKey(131074);
            }
            if (actionStep == 1)
            {
                if (dealtPile.faceUpCount == 0)
                    dealtPile.faceUpCount = dealtPile.cardCount;
                else
                    dealtPile.faceUpCount = 0;
                dealtPile.reverseCards();
            }
            if (actionStep == 2)
            {
                dealtPile.flashing = false;
                busyB = 0;
            }
            dealtPile.repaintFrom(0);
            break;

         case 8:
            {
                // For layouts other than 4 and 2 the path runs from 9 + 3 units below the last
                // card of each pile; those two layouts use the next card position instead.
                int x0 = dragSource.cardX(dragSource.cardCount) + 3;
                int x1 = hintStack.cardX(hintStack.cardCount) + 3;
                int y0 = dragSource.cardY(dragSource.cardCount - 1) + 9 + 3;
                int y1 = hintStack.cardY(hintStack.cardCount - 1) + 9 + 3;
                if (hintStack.layout == 4 || hintStack.layout == 2)
                {
                    y0 = dragSource.cardY(dragSource.cardCount) + 3;
                    y1 = hintStack.cardY(hintStack.cardCount) + 3;
                }
                // A nonzero dragMode aims at the target pile's own position rather than its next
                // card slot.
                if (dragMode != 0)
                {
                    x1 = hintStack.posX;
                    y1 = hintStack.posY;
                }
                dealtPile.repaintFrom(0);
                dealtPile.posX = interpolate(x0, x1, actionStep + 1, layerCount);
                dealtPile.posY = interpolate(y0, y1, actionStep + 1, layerCount);
                dealtPile.relayout();
                updateHighlight();
                if (actionStep >= layerCount - 1)
                {
                    // After the last frame the target becomes the pile the cards now sit over.
                    dragSource = hintStack;
                    busyB = 0;
                }
                break;
            }

         case 16:
            // Counts shift down to 0 while easing the carried cards onto the target in 3 steps;
            // locked input skips straight to 0.
            if (dealtPile.shift > 0)
            {
                dealtPile.repaintFrom(0);
                if (inputLocked)
                    dealtPile.shift = 0;
                else
                    dealtPile.shift--;
                if (dragMode == 0)
                {
                    if (hintStack.layout != 4 && hintStack.layout != 2)
                        dealtPile.posY = interpolate(hintStack.cardY(hintStack.cardCount) + 3, hintStack.cardY(hintStack.cardCount - 1) + 9 + 3, dealtPile.shift, 3);
                    else
                    {
                        dealtPile.posX = hintStack.cardX(hintStack.cardCount) + dealtPile.shift;
                        dealtPile.posY = hintStack.cardY(hintStack.cardCount) + dealtPile.shift;
                    }
                }
                dealtPile.repaintFrom(0);
            }
            if (dealtPile.shift == 0)
            {
                // Count before the drop, so anchor ends up at the first dropped card, e.g. 5 cards
                // plus 3 dropped gives anchor 5.
                int lastCount = hintStack.cardCount;
                busyB = 0;
                hintStack.moveCardsTo(dealtPile, 0);
                if (dragMode != 0)
                    hintStack.startSplit(dragMode);
                else
                if (hintStack.layout != 2)
                {
                    hintStack.highlightPhase = 3;
                    hintStack.anchor = lastCount;
                    hintStack.highlight = -1;
                }
                hintStack.relayout();
            }
            break;

         case 64:
            {
                // In kind 3, activeCell switches to foundationCard only when the first four type-0
                // piles and endCell are all empty; enemies must hold at least four piles. The
                // change is kept after this frame.
                Sprite savedActiveCell = activeCell;
                if (kind == 3)
                {
                    for (int j = 0; j < 4; j++)
                        if (enemies[j].cardCount != 0)
                        {
                            activeCell = savedActiveCell;
                            break;
                        }
                        else
                        if (endCell.cardCount == 0)
                            activeCell = foundationCard;
                }
                // Moves the cursor back from the target's visible cards to the chosen active pile
                // over layerCount frames.
                setCursorPosition(interpolate(hintStack.cardLabelX(hintStack.visibleCount), activeCell.highlightX(), actionStep + 1, layerCount), interpolate(hintStack.cardLabelY(hintStack.visibleCount), activeCell.highlightY(), actionStep + 1, layerCount));
                if (actionStep >= layerCount - 1)
                    busyB = 0;
                break;
            }

         default:
            break;
        }

        actionStep++;
        // Once nothing is carried, running or pending, the source, target and carried references
        // are released, which ends hasSelection.
        if (dealtPile.cardCount == 0 && busyB == 0 && busyA == 0)
        {
            hintStack = null;
            dragSource = null;
            foundationStack = null;
        }
    }

    public static final void selectCurrentCell()
    {
        startDrag(activeCell, activeCell.highlight, true);
    }

    /**
     * Bit 1 is the lowest bit, so when it is added the cursor travels to the source before bit 2
     * picks the cards up.
     */
    public static final void startDrag(Sprite source, int pileOffset, boolean isAuto)
    {
        busyA |= 2;
        isAutoMove = isAuto;
        if (source != activeCell && isAuto)
            busyA |= 1;
        foundationStack = source;
        dragSource = source;
        hintStack = source;
        // Offset of the first card to lift from source, passed to moveCardsTo when bit 2 runs.
        cellWidth2 = pileOffset;
        dragMode = 0;
        focusRow = -1;
        autoMove = false;
        statsDirty = false;
        inputLocked = false;
    }

    public static final void requestMove()
    {
        busyA |= 4;
    }

    /**
     * A null target, the current target or a pile marked at the top is ignored, so no carry is
     * queued.
     */
    public static final void setHintCard(Sprite hintCard)
    {
        if (hintCard != null
                && hintStack != hintCard && !hintCard.isMarkedAtTop())
        {
            busyA |= 8;
            hintStack = hintCard;
            if ((inputBits & 0x20000) != 0)
                inputBits &= ~0x20000;
        }
    }

    public static final void cancelSelection()
    {
        // Sends the carried cards back to their source through the normal carry animation.
        setHintCard(foundationStack);
        dispatchKey(131079);
    }

    /**
     * 0x1B0 queues drop, rule step, check and snapshot (16, 32, 128, 256); automatic moves also
     * add the cursor return (64). Nothing is queued without a target.
     */
    public static final void queueMoveEffects(boolean reveal)
    {
        if (hintStack != null)
        {
            busyA |= 0x1b0;
            if (isAutoMove)
                busyA |= 0x40;
            if (reveal)
                moveQueued = true;
            focusRow = -1;
        }
    }

    public static final void setAnimDelay(int step)
    {
        // A nonzero value makes the carry aim at the target's position and the drop end in
        // startSplit instead of a highlight.
        dragMode = step;
    }

    public static final void lockInput()
    {
        // Makes the pick-up and drop shifts jump to 0 and changes which key code the drop
        // dispatches.
        inputLocked = true;
    }

    /**
     * Like queueMoveEffects but without the drop or cursor return: 0x1A0 is 32, 128 and 256.
     */
    public static final void queueUndo(boolean reveal)
    {
        busyA |= 0x1a0;
        if (reveal)
            moveQueued = true;
    }

    public static final void setCursorPosition(int x, int y)
    {
        cursorX = x;
        cursorY = y;
    }

    public static final void updateCursor()
    {
        // Only moves the cursor when no action is pending or running; activeCell must then be
        // non-null.
        if (busyB == 0 && busyA == 0)
            setCursorPosition(activeCell.highlightX(), activeCell.highlightY());
    }

    public static final void updateHighlight()
    {
        if (isAutoMove)
            setCursorPosition(dealtPile.cardLabelX(0), dealtPile.cardLabelY(0));
    }

    /**
     * Linear step with integer division that truncates toward zero, e.g. 10 to 50 at step 2 of 4
     * gives 10 + 40*2/4 = 30; a step count of zero or less returns the end.
     */
    public static final int interpolate(int startPos, int endPos, int currentStep, int totalSteps)
    {
        if (totalSteps > 0)
            return startPos + ((endPos - startPos) * currentStep) / totalSteps;
        else
            return endPos;
    }

    public static final void clearRecords()
    {
        GameView.loading = true;
        hintText = null;
        ((Canvas)GameView.instance).repaint();
        Thread.yield();
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Record 4 is overwritten with the single byte -1 (0xFF); as in the other save
            // methods, write errors are ignored.
            dataOutputStream.writeByte(-1);
            saveRecord("s.dat", 4, byteArrayOutputStream.toByteArray());
        }
        catch (Exception _ex)
        {
        }
        GameView.loading = false;
    }
}
