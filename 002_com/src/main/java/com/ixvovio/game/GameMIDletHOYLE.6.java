/*
 * Runs the rules of several card solitaire layouts over shared static state: layout methods place
 * cells on the screen, deal methods fill the piles, key and pointer handlers move the cursor and
 * the cards, and end checks decide whether a round is won, lost or goes on. One layout has 11
 * overlapping piles in two rows, where cards of adjacent rank are removed in pairs. The others
 * have 7 columns plus four type-1 cells that are built up by suit. Every method reads and writes
 * the public static fields directly, so activeCell, foundationCard, endCell and enemies must be
 * set before any handler runs.
 */
package com.ixvovio.game;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;
import unnamed.Sprite;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
    public static Display display;
    public static boolean isPaused;
    public static boolean paused;
    public static boolean demoMode = false;
    public static int frameDelay = 1000 / GameMIDletHOYLE.framesPerSecond;
    public static boolean started;
    public static int demoLimit;
    public static String demoUrl;
    public static boolean autoComplete;
    public static boolean gameOver;
    public static int gameResult;
    public static Command cmdContinue;
    public static Command cmdMenu;
    public static Command cmdExit;
    public static Command cmdHelp;
    public static int currentLevel;
    public static boolean dealing = false;
    private static byte[] recordData;
    private static int recordOffset;
    private static int recordLength;
    private static byte[] currentRecord;
    private static byte[] outputBuffer;
    public static int[] cardRects;
    public static int firstRowIndex;
    public static int menuSlotContinue;
    public static boolean canAutoFinish;
    public static long lastTickTime;
    public static int[] levelScores;
    public static int[] cardRanks;
    public static byte[] flagBytes;
    public static int currentPlayer;
    public static Sprite activeCell;
    public static int[] moveHistory;
    /**
     * Counts how often endCell has been turned back into foundationCard; canDealMore reads it when
     * flag 4 is set.
     */
    public static int lives;
    /**
     * Chooses how checkLevelEnd ends a round: 0 always finishes it, while 1 and 2 also need enough
     * elapsed time.
     */
    public static int hoverIndex;
    public static int deckIndex;
    public static int animFrame;
    public static int bestScore;
    public static int accumulatedMillis;
    public static boolean hardMode;
    /**
     * The end checks read this against 10, and updateState sets it back to 0 when a column is
     * fully face up.
     */
    public static int health;
    public static Sprite[] allPiles;
    public static String[] labelTexts;
    public static int animStep;
    public static long lastTickMillis;
    public static int hintValue;
    public static int dragStartX;
    public static int bonusPhase;
    public static int gridWidth;
    public static int gridHeight;
    public static int cellCount;
    public static Object bodyText;
    public static int columnCount;
    public static Sprite[] board;
    /**
     * Holds 11 piles in the two-row layout and 7 columns in the others, so each method loops over
     * the count that matches its layout.
     */
    public static Sprite[] enemies;
    public static Sprite[] boardCells;
    public static Sprite foundationCard;
    public static Sprite endCell;
    public static Sprite dealtPile;
    public static int cursorX;
    public static int cursorY;
    public static int layerCount;
    public static int cursorRow;
    public static int actionCount;
    public static int stockCount;
    public static int changeCounter;
    public static int inputBits;
    public static int wasteCount;
    public static int inputHandled;
    public static int busyA;
    public static int busyB;
    public static int actionStep;
    /**
     * Compared with dragSource in handlePointer and by type in onSelect and updateHints.
     */
    public static Sprite foundationStack;
    public static Sprite dragSource;
    public static Sprite hintStack;
    public static boolean isAutoMove;
    public static boolean autoCollect;
    public static long savedTime;

    /**
     * Ends a round of a 7-column game in one of three ways. noMoves starts true only when
     * foundationCard is empty. Any empty column clears it, and so does a column whose top card, or
     * the card at findRunStart, is exactly one rank below another column's top card. For example,
     * a top rank 4 next to another top rank 5 clears noMoves.
     */
    public static final void checkEndState2() {
        boolean allEmpty = true;
        boolean noMoves = foundationCard.cardCount == 0;
        for (int idx = 0; idx < 7; idx++) {
            Sprite sprite = enemies[idx];
            // An empty column counts as a move, because any run could be placed there.
            if (sprite.cardCount == 0) {
                noMoves = false;
                // cardCount is 0 here, so any visibleCount other than 0 means the pile still shows
                // cards and an undo is queued.
                if (sprite.visibleCount != sprite.cardCount) {
                    allEmpty = false;
                    queueUndo(false);
                }
            } else {
                int rank = getRank(sprite.cardAt(findRunStart(sprite)));
                int topRank = getRank(sprite.topCard());
                allEmpty = false;
                for (int j = 0; j < 7; j++) {
                    Sprite other;
                    if (idx != j && (other = enemies[j]).cardCount > 0) {
                        int targetRank = getRank(other.topCard()) - 1;
                        if (topRank == targetRank || rank == targetRank) {
                            noMoves = false;
                        }
                    }
                }
            }
        }
        // allEmpty is checked first, so a cleared table goes to advanceTurn even when noMoves is
        // also true.
        if (allEmpty) {
            advanceTurn();
            return;
        }
        if (noMoves) {
            restartGame();
            return;
        }
        // Reached only when moves remain; it pauses once health reaches 10 and foundationCard has
        // run out.
        if (health >= 10 && foundationCard.cardCount == 0) {
            pauseGame();
        }
    }

    /**
     * Takes the top card of foundationCard, if there is one, and starts the same move sequence
     * that resetDeal and selectCard use. Any selection on another cell is cleared first, so no
     * stale mark is left once input is locked.
     */
    public static final void tryAutoMove() {
        Sprite foundation = foundationCard;
        if (foundation.cardCount > 0) {
            if (activeCell != foundation) {
                activeCell.clearSelection();
            }
            moveTopCards(foundation, foundation.cardCount - 1, true);
            requestMove();
            focusCard(enemies[0]);
            queueMoveEffects(false);
            lockInput();
            markDirty();
        }
    }

    /**
     * Places the 11 piles of the two-row layout and two cells below them. The height left after a
     * 72-pixel pile row and a 27-pixel bottom row is split into three gaps. For example, a 176x208
     * screen gives spacing 29 and rowGap (208-99)/3 = 36. The back row sits at y 36, and the front
     * row sits at y 45, shifted half a spacing to the right.
     */
    public static final void layoutFoundations() {
        int spacing = GameView.screenWidth / 6;
        int topMargin = 0;
        int rowGap = (GameView.screenHeight - 27 - 72) / 3;
        for (int i = 0; i < 6; i++) {
            createCell(0, i * spacing, rowGap, spacing, 72, 3, 3, i);
        }
        // The front piles get slots 6 to 10 and lie between back piles i and i+1. This is why slot
        // navigation steps by 5 and 6 modulo 11.
        for (int i = 0; i < 5; i++) {
            createCell(0, spacing / 2 + i * spacing, rowGap + 9, spacing, 72, 3, 3, i + 6);
        }
        // Both bottom cells sit below the two pile rows, one spacing wide each, on either side of
        // the screen centre. In the 176x208 example they start at y 144.
        createCell(2, GameView.centerX - spacing, rowGap * 2 + 72, spacing, 27, 4, 20, -1);
        createCell(3, GameView.centerX, rowGap * 2 + 72, spacing, 27, 4, 1, -1);
    }

    /**
     * Starts a timed round of the two-row game by giving each of the 11 piles 3 cards, then
     * dealing foundationCard. Its top card is then moved so that play begins with a card on
     * endCell.
     */
    public static final void resetDeal() {
        startTimedRound(150);
        for (int k = 0; k < 11; k++) {
            dealTo(enemies[k], 3, true);
        }
        dealTo(foundationCard, -1, false);
        selectCell(endCell);
        moveTopCards(foundationCard, foundationCard.cardCount - 1, true);
        focusCard(endCell);
        requestMove();
        queueMoveEffects(false);
    }

    /**
     * The low key bits pick a direction (4 and 8 move across the piles, 2 goes to endCell, 1
     * leaves a bottom cell), 0x10 selects, and 0x10000 always acts on foundationCard. When
     * getMoveCount reports 0, the round is ended before any key is read.
     */
    public static final void handleInput(int keys) {
        if (getMoveCount() == 0) {
            checkLevelEnd();
            return;
        }
        if ((keys & 0x10000) != 0) {
            selectCard(foundationCard);
            return;
        }
        switch (activeCell.type) {
            case 0:
                if ((keys & 4) != 0) {
                    moveToNextColumn(true);
                }else {
                    if ((keys & 8) != 0) {
                        moveToPrevColumn(true);
                    }else {
                        if ((keys & 2) != 0) {
                            if (endCell.cardCount > 0) {
                                setActiveCell(endCell, true);
                            }
                        }else {
                            if ((keys & 0x10) != 0) {
                                selectCard(activeCell);
                            }
                        }
                    }
                }
                break;
            // For a type-2 active cell, enemies[3] is selected and the search steps +5 from slot
            // 3, so slot 8 is tried first. Slot 8 is the pile in the middle of the screen order.
            // If no pile qualifies, the cursor stays on slot 3.
            case 2:
                if ((keys & 0xc) != 0) {
                    setActiveCell(endCell, true);
                }else {
                    if ((keys & 1) != 0) {
                        selectCell(enemies[3]);
                        moveToNextColumn(true);
                    }else {
                        if ((keys & 0x10) != 0) {
                            selectCard(activeCell);
                        }
                    }
                }
                break;
            // For a type-3 active cell, the search steps +6 from slot 2, so it also tries the
            // middle pile, slot 8, first.
            case 3:
                if ((keys & 0xc) != 0) {
                    if (foundationCard.cardCount > 0) {
                        setActiveCell(foundationCard, true);
                    }
                }else {
                    if ((keys & 1) != 0) {
                        selectCell(enemies[2]);
                        moveToPrevColumn(true);
                    }else {
                        if ((keys & 0x10) != 0) {
                            selectCard(activeCell);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Adding 5 modulo 11 moves one place toward slot 0 in the screen order 0,6,1,7,2,8,3,9,4,10,5
     * and wraps from 0 to 5. For example, from 7 it goes 1, then 6, then 0. The loop skips piles
     * for which isStuck is false. If it comes back round to start, nothing changes.
     */
    private static void moveToNextColumn(boolean visual) {
        int start = activeCell.slot;
        int cur = start;
        cur = (cur + 5) % 11;
        while (cur != start && !isStuck(cur)) {
            cur = (cur + 5) % 11;
        }
        if (cur != start) {
            setActiveCell(enemies[cur], visual);
        }
    }

    /**
     * Adding 6 modulo 11 moves the other way along the same screen order, for example 0 to 6 to 1,
     * and it wraps from 5 to 0.
     */
    private static void moveToPrevColumn(boolean visual) {
        int start = activeCell.slot;
        int cur = start;
        cur = (cur + 6) % 11;
        while (cur != start && !isStuck(cur)) {
            cur = (cur + 6) % 11;
        }
        if (cur != start) {
            setActiveCell(enemies[cur], visual);
        }
    }

    // true when neither overlapping neighbour scores as high as this pile
    private static boolean isStuck(int idx) {
        // Slot 0 has no left neighbour and slot 5 no right one, so -1 stands in for them and
        // columnScore gives it 0.
        int leftIdx = idx == 0 ? -1 : (idx + 5) % 11;
        int rightIdx = idx == 5 ? -1 : (idx + 6) % 11;
        int above = columnScore(idx);
        // An empty pile scores 0 and 0 < 0 is false, so an empty slot is never returned as free.
        boolean free = columnScore(leftIdx) < above && columnScore(rightIdx) < above;
        return free;
    }

    /**
     * Ranks a pile by its height: 2 per card, minus 1 for back-row slots 0 to 5. Front piles
     * therefore outrank back piles of equal size. For example, with 3 cards each, slot 6 scores 6
     * and slots 0 and 1 score 5, so slot 6 is free and neither back pile is.
     */
    private static int columnScore(int idx) {
        if (idx == -1) {
            return 0;
        }
        Sprite col = enemies[idx];
        int score = col.cardCount * 2;
        if (idx < 6 && score > 0) {
            score--;
        }
        return score;
    }

    /**
     * Toggles or resolves a selection in the two-row game. Clicking a marked cell unmarks it.
     * Otherwise the marked source is found (endCell first, then the highest-indexed marked pile).
     * If the two top cards pass canStack, both are popped. If they fail, the mark moves to the
     * clicked pile.
     */
    private static void selectCard(Sprite sprite) {
        Sprite source = null;
        pauseTimer();
        if (sprite.isMarkedAtTop()) {
            sprite.setMarked(false);
        } else {
            if (endCell.isMarkedAtTop()) {
                source = endCell;
            }
            for (int i = 0; i < 11; i++) {
                Sprite col;
                if ((col = enemies[i]).isMarkedAtTop()) {
                    source = col;
                }
            }
            // When foundationCard is clicked, endCell's top card goes onto the emptiest pile if
            // findEmptyColumn finds one. Otherwise it goes under foundationCard at index 0. Then
            // foundationCard's new top card is moved onward.
            if (sprite == foundationCard) {
                if (sprite.cardCount > 0) {
                    if (source != null) {
                        source.setMarked(false);
                    }
                    int emptyCol;
                    if ((emptyCol = findEmptyColumn()) != -1) {
                        enemies[emptyCol].pushCard(endCell.popCard());
                    } else {
                        foundationCard.insertCard(0, endCell.popCard());
                    }
                    selectCell(foundationCard);
                    moveTopCards(foundationCard, foundationCard.cardCount - 1, true);
                    requestMove();
                    focusCard(endCell);
                    queueMoveEffects(true);
                }
            } else {
                if (source == null) {
                    sprite.setMarked(true);
                } else {
                    if (canStack(sprite.topCard(), source.topCard())) {
                        source.setMarked(false);
                        // Stat 9 counts pairs of equal rank and stat 8 counts pairs one rank
                        // apart, including the 0 and 12 wrap.
                        if (getRank(sprite.topCard()) == getRank(source.topCard())) {
                            incrementStat(9);
                        } else {
                            incrementStat(8);
                        }
                        dispatchKey(131080);
                        sprite.popCard();
                        source.popCard();
                        // After the pair is removed the cursor is moved on, unless it sits on an
                        // endCell that still holds cards.
                        if (activeCell != endCell || endCell.cardCount == 0) {
                            moveToPrevColumn(false);
                        }
                        // If endCell has emptied and foundationCard still has cards, one is drawn
                        // at once. Otherwise only an undo step is queued.
                        if (endCell.cardCount == 0 && foundationCard.cardCount > 0) {
                            selectCell(foundationCard);
                            moveTopCards(foundationCard, foundationCard.cardCount - 1, true);
                            requestMove();
                            focusCard(endCell);
                            queueMoveEffects(true);
                        } else {
                            queueUndo(true);
                        }
                    } else {
                        source.setMarked(false);
                        sprite.setMarked(true);
                    }
                }
            }
        }
        // Every pile is reset to show all of its cards, whichever branch ran above.
        for (int i = 0; i < columnCount; i++) {
            Sprite col;
            (col = allPiles[i]).setVisibleCount(col.cardCount);
        }
    }

    /**
     * Two cards pair when their ranks differ by at most 1, or by exactly 12, so rank 0 joins rank
     * 12 across the wrap. For example, 3 and 4 pass, 7 and 7 pass, 0 and 12 pass, and 3 and 5
     * fail. A -1 (no card) never pairs.
     */
    public static final boolean canStack(int a, int b) {
        if (a == -1 || b == -1) {
            return false;
        }
        int diff;
        if ((diff = Math.abs(getRank(a) - getRank(b))) > 1 && diff != 12) {
            return false;
        }
        return true;
    }

    /**
     * When the active cell is an empty foundationCard, the cursor goes to endCell. Otherwise the
     * active cell selects its last card.
     */
    public static final void handleBack() {
        if (activeCell == foundationCard && foundationCard.cardCount == 0) {
            selectCell(endCell);
            updateCursor();
        } else {
            activeCell.selectLast();
        }
    }

    /**
     * Ends the two-row game when it is cleared or blocked. For each free pile (isStuck true),
     * noMoves is cleared if a later free pile pairs with it, or if endCell's top card pairs with
     * it. Only later piles are checked because canStack gives the same answer both ways round.
     * noMoves can only start true when foundationCard is empty.
     */
    public static final void checkNoMoves() {
        boolean allEmpty = true;
        boolean noMoves = foundationCard.cardCount == 0;
        for (int k = 0; k < 11; k++) {
            Sprite col;
            if ((col = enemies[k]).cardCount > 0) {
                allEmpty = false;
            }
            if (noMoves && isStuck(k)) {
                for (int i = k + 1; i < 11; i++) {
                    Sprite other = enemies[i];
                    if (isStuck(i) && canStack(col.topCard(), other.topCard())) {
                        noMoves = false;
                    }
                }
                if (canStack(endCell.topCard(), col.topCard())) {
                    noMoves = false;
                }
            }
        }
        // A cleared table also adds to stat 11 first. Both outcomes then go through checkLevelEnd.
        if (allEmpty) {
            incrementStat(11);
            checkLevelEnd();
        } else if (noMoves) {
            checkLevelEnd();
        }
    }

    /**
     * Adds getMoveCount to stat 10, then picks the outcome from hoverIndex and getElapsedTime. For
     * example, hoverIndex 1 with elapsed 9000 calls restartGame, and hoverIndex 2 with elapsed
     * 15000 calls advanceTurn.
     */
    public static final void checkLevelEnd() {
        addToStat(10, getMoveCount());
        if (hoverIndex == 0 || (hoverIndex == 1 && getElapsedTime() >= 10000)) {
            finishRound();
        } else {
            if (hoverIndex == 2 && getElapsedTime() >= 15000) {
                advanceTurn();
            } else {
                restartGame();
            }
        }
    }

    /**
     * Finds the lowest-scoring pile, keeping the first one on a tie. It returns that pile only
     * when its score is under 5, that is, at most 2 cards on either row. If all 11 piles hold 3
     * cards, the best score is 5 and the result is -1.
     */
    public static final int findEmptyColumn() {
        int bestScore = Integer.MAX_VALUE;
        int bestIndex = -1;
        for (int k = 0; k < 11; k++) {
            int score;
            if ((score = columnScore(k)) < bestScore) {
                bestIndex = k;
                bestScore = score;
            }
        }
        return bestScore < 5 ? bestIndex : -1;
    }

    /**
     * Places 7 tall columns at y 29 under a top row. The top row has cells of types 2 and 3 at
     * columns 0 and 1, and four type-1 cells at columns 3 to 6.
     */
    public static final void layoutTable() {
        int spacing = GameView.screenWidth / 7;
        int topMargin = 0;
        int rowHeight = GameView.screenHeight - 10 - 29;
        for (int k = 0; k < 7; k++) {
            createCell(0, k * spacing + 1, 29, spacing, rowHeight, 1, 19, k);
        }
        createCell(2, 1, 0, spacing, 29, 4, 24, -1);
        createCell(3, spacing + 1, 0, spacing, 29, 4, 24, -1);
        for (int i2 = 0; i2 < 4; i2++) {
            createCell(1, (3 + i2) * spacing + 1, 0, spacing, 29, 0, 13, -1);
        }
        // The 7 and 2 make 14 grid slots. Slots 0, 1, 3 to 6 and 7 to 13 are filled, and slot 2,
        // above the empty column, is left unset.
        setBoardSize(7, 2);
        setCell(0, foundationCard);
        setCell(1, endCell);
        setCells(3, boardCells, 4);
        setCells(7, enemies, 7);
    }

    /**
     * Deals the 7 columns so that column i gets i cards with false and then one with true, 28 in
     * all. For example, column 3 gets three and then one. foundationCard is dealt after the
     * columns.
     */
    static public final void redrawTable() {
        if (hasFlag(1)) {
            startTimer();
        }
        for (int i = 0; i < 7; i++) {
            if (i > 0) {
                dealTo(enemies[i], i, false);
            }
            dealTo(enemies[i], 1, true);
        }
        dealTo(foundationCard, -1, false);
        selectCell(foundationCard);
        if (hasFlag(16)) {
            incrementStat(5);
        }
    }

    /**
     * Dispatches pointer and key actions for the 7-column game. With a selection held, the bits
     * drop the selection, send it to the first valid target, or hand off to moveFromDragSource.
     * Without one, they deal, send the top card to a type-1 cell, or move the highlight within the
     * active column.
     */
    public static final void handlePointer(int flags) {
        Sprite sprite = null;
        Sprite current;
        pauseTimer();

        if(hasSelection()){
            if ((flags & 0x20000) != 0 && (sprite = findTarget(dealtPile, 0)) != null) {
                onSelect(sprite);
                focusCard(sprite);
                queueMoveEffects(true);
                updateHints();
            }else {
                if ((flags & 0x10) != 0) {
                    // Dropping back onto foundationStack only replays the effects and does not
                    // count as a move.
                    if (dragSource == foundationStack) {
                        queueMoveEffects(false);
                    } else {
                        if (canMoveOnto(dealtPile, 0, dragSource)) {
                            onSelect(dragSource);
                            queueMoveEffects(true);
                            updateHints();
                        } else {
                            cancelSelection();
                        }
                    }
                }else {
                    moveFromDragSource(flags);
                }
            }
        }else {
            if ((flags & 0x10000) != 0) {
                dealCards();
            }else {
                if ((flags & 0x20) != 0) {
                    // The first type-1 cell that accepts the top card wins. An empty
                    // foundationCard and type-1 cells are excluded as sources.
                    if ((current = activeCell) != foundationCard && current.type != 1) {
                        Sprite target = null;
                        for (int k = 0; k < 4; k++) {
                            Sprite cell = boardCells[k];
                            if (canMoveOnto(current, current.cardCount - 1, cell)) {
                                target = cell;
                                break;
                            }
                        }
                        if (target != null) {
                            current.selectIndex(current.cardCount - 1);
                            onSelect(current);
                            selectCurrentCell();
                            focusCard(target);
                            queueMoveEffects(true);
                            updateHints();
                        }
                    }
                }else {
                    if ((flags & 0x10) != 0) {
                        switch (activeCell.type) {
                            case 0:
                            case 1:
                            case 3:
                                updateHighlights();
                                break;
                            case 2:
                                dealCards();
                                break;
                        }
                    }else {
                        if ((flags & 0x1000) != 0 && activeCell.type == 0) {
                            // Jumps the highlight to the start of the movable run found by
                            // countSequence, so a later move takes the longest valid run.
                            int start = countSequence(current = activeCell);
                            if (current.highlight != start) {
                                current.selectIndex(start);
                            }
                            updateHighlights();
                        }else {
                            if (activeCell.type == 0 && (flags & 0x1) != 0) {
                                int start = countSequence(current = activeCell);
                                // The highlight is not moved below the run start. At the start,
                                // stepBack is tried, and moveFromSelected(1) runs only if stepBack
                                // returns false.
                                if (current.highlight > start) {
                                    current.selectIndex(current.highlight - 1);
                                } else {
                                    if (!current.stepBack()) {
                                        moveFromSelected(1);
                                    }
                                }
                            } else if (activeCell.type == 0 && (flags & 0x2) != 0) {
                                // The highlight moves up to the top card. Past that, stepForward
                                // is tried, then moveFromSelected(2).
                                if ((current = activeCell).highlight < current.cardCount - 1) {
                                    current.selectIndex(current.highlight + 1);
                                } else if (!current.stepForward()) {
                                    moveFromSelected(2);
                                }
                            } else {
                                moveFromSelected(flags);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * && binds tighter than ||, so the result is false when both foundationCard and endCell are
     * empty. Otherwise it is true with flag 8 set, or with flag 4 set while lives is still 0. For
     * example, flag 4 alone allows one turn-back, because dealCards raises lives to 1.
     */
    private static boolean canDealMore() {
        if (foundationCard.cardCount <= 0 && endCell.cardCount <= 0 || !hasFlag(8) && (!hasFlag(4) || lives != 0)) {
            return false;
        }
        return true;
    }

    /**
     * Moves 3 cards when flag 2 is set and 1 otherwise. keep is the index from which cards are
     * taken, floored at 0. For example, 2 cards left with flag 2 gives keep 0, so both move and
     * the empty pile is then outlined.
     */
    private static void dealCards() {
        if (activeCell != foundationCard) {
            selectCell(foundationCard);
        }
        if (foundationCard.cardCount != 0) {
            int count = hasFlag(2) ? 3 : 1;
            int keep = Math.max(0, foundationCard.cardCount - count);
            moveTopCards(foundationCard, keep, true);
            requestMove();
            focusCard(endCell);
            queueMoveEffects(true);
            setAnimDelay(Math.min(count, foundationCard.cardCount));
            if (keep == 0) {
                foundationCard.flipped = canDealMore();
                foundationCard.setOutlined(true);
            }
        } else if (canDealMore()) {
            moveTopCards(endCell, 0, true);
            requestMove();
            focusCard(foundationCard);
            queueMoveEffects(true);
            lives++;
            if (hardMode) {
                clearStockEmpty();
            } else {
                pauseGame();
            }
        }
    }

    /**
     * Marks foundationCard, endCell and every column or type-1 cell that cannot take the active
     * pile's highlighted card. Only valid targets and the source itself stay unmarked, which
     * isSelectable relies on while a selection is held.
     */
    private static void updateHighlights() {
        Sprite pile = activeCell;
        foundationCard.setMarked(true);
        if (pile != endCell) {
            endCell.setMarked(true);
        }
        for (int i = 0; i < 7; i++) {
            Sprite other;
            (other = enemies[i]).setMarked(pile != other && !canMoveOnto(pile, pile.highlight, other));
        }
        for (int i = 0; i < 4; i++) {
            Sprite other;
            (other = boardCells[i]).setMarked(pile != other && !canMoveOnto(pile, pile.highlight, other));
        }
        selectCurrentCell();
    }

    /**
     * Walks down from the top card while the cards form a face-up descending run
     * and returns the index where that run starts.
     */
    public static final int countSequence(Sprite source) {
        int cardCount = source.cardCount;
        int k = cardCount - 1;
        // The loop stops at index faceUpCount, so cards below that index never join the run. For
        // example, with ranks 9, 8, 7 at indices 2 to 4 and faceUpCount 2, k falls from 4 to 2 and
        // 2 is returned. An empty pile returns -1.
        while (k > 0 && source.faceUpCount <= k - 1 && getRank(source.cardAt(k)) == getRank(source.cardAt(k - 1)) - 1) {
            k--;
        }
        return k;
    }

    /**
     * Tries the four type-1 cells first, then the 7 columns. A source never targets itself, and
     * dealtPile never targets foundationStack. The first match is returned, or null.
     */
    public static final Sprite findTarget(Sprite source, int idx) {
        Sprite avail = null;
        for (int k = 0; k < 4; k++) {
            Sprite cell = boardCells[k];
            if (canMoveOnto(source, idx, cell)) {
                avail = cell;
                break;
            }
        }
        if (avail == null) {
            for (int i = 0; i < 7; i++) {
                Sprite cell = enemies[i];
                if (avail == null && source != cell && (source != dealtPile || foundationStack != cell) && canMoveOnto(source, idx, cell)) {
                    avail = cell;
                }
            }
        }
        return avail;
    }

    /**
     * A type-1 target takes only a source's top card: a rank 0 when the target is empty, or else
     * the same suit one rank higher, such as 3 onto 2. Any other target takes a rank 12 when
     * empty, or a card one rank lower of the other colour, such as 5 onto 6. For those targets the
     * cards above idx move with it and are not checked here.
     */
    public static final boolean canMoveOnto(Sprite source, int idx, Sprite target) {
        boolean inGame = true;
        int sourceCard;
        if ((sourceCard = source.cardAt(idx)) == -1) {
            return false;
        }
        int targetTop;
        if ((targetTop = target.topCard()) == -1) {
            inGame = false;
        }
        if (target.type == 1) {
            if ( idx == source.cardCount - 1) {
                if (target.cardCount == 0) {
                    if (getRank(sourceCard) == 0) {
                        return true;
                    }
                } else {
                    if (source.cardCount - idx == 1 &&
                            getRank(sourceCard) == getRank(targetTop) + 1
                            && getSuit(sourceCard) == getSuit(targetTop)) {
                        return true;
                    }
                }
            }
        } else {
            if (getRank(sourceCard) == 12 && !inGame
                    || getRank(sourceCard) == getRank(targetTop) - 1 && !isSameColor(getSuit(sourceCard), getSuit(targetTop))) {
                return true;
            }
        }
        return false;

    }

    /**
     * Refreshes foundationCard's flags and moves the cursor off empty cells. It prefers hintStack
     * after an automatic move. Then it animates and resets health for each column that has become
     * fully face up.
     */
    public static final void updateState() {
        foundationCard.flipped = canDealMore();
        foundationCard.setOutlined(foundationCard.cardCount == 0);
        setAllUnitsActive(false);
        Sprite pile = activeCell;
        if (hintStack != null && (hintStack.type == 0 || hintStack.type == 1) && pile != hintStack && isAutoMove) {
            selectCell(pile = hintStack);
        }
        // pile still holds the original cell here. So after an empty foundationCard is swapped for
        // endCell, the pile == endCell test fails and selectNeighbor runs too.
        if (pile.cardCount == 0) {
            if (pile == foundationCard && !canDealMore()) {
                selectCell(endCell);
            }
            if (pile == endCell) {
                if (foundationCard.cardCount <= 0 && !canDealMore()) {
                    selectCell(findFirstCell(0, true));
                } else {
                    selectCell(foundationCard);
                }
            } else {
                selectNeighbor(1, true);
            }
        } else {
            pile.selectLast();
        }
        for (int i = 0; i < 7; i++) {
            Sprite col;
            if ((col = enemies[i]).isFullyFaceUp()) {
                col.startAnimation(col.cardCount - 1);
                queueUndo(false);
                health = 0;
            }
        }
    }

    /**
     * Adds 1 to stat 0 when the given cell is type 1 and foundationStack is not, and subtracts 1
     * in the reverse case. Moves between two cells of the same kind leave the stat unchanged.
     */
    public static final void onSelect(Sprite sprite) {
        int select1 = (sprite.type == 1 ? 1 : 0),
            select2 = (foundationStack.type == 1 ? 1 : 0);
        if (select1 != 0 && select2 == 0) {
            incrementStat(0);
        }else {
            if (select2 != 0 && select1 == 0) {
                addToStat(0, -1);
            }
        }
    }

    /**
     * Once foundationCard and endCell are empty and no column has faceUpCount above 0, or while
     * dealing, and canAutoFinish is set, one top card is sent to a type-1 cell per call. The break
     * stops after the first such move.
     */
    public static final void checkAutoWin() {
        boolean allGood = foundationCard.cardCount == 0 && endCell.cardCount == 0;
        for (int qq = 0; qq < 7; qq++) {
            if (enemies[qq].faceUpCount > 0) {
                allGood = false;
            }
        }
        if (dealing) {
            allGood = true;
        }
        if (allGood && canAutoFinish) {
            autoCollect = true;
            for (int qq = 0; qq < 7; qq++) {
                Sprite qq2;
                Sprite enemie2;
                if ((qq2 = enemies[qq]).cardCount > 0 && (enemie2 = findTarget(qq2, qq2.cardCount - 1)) != null && enemie2.type == 1) {
                    moveTopCards(qq2, qq2.cardCount - 1, false);
                    focusCard(enemie2);
                    queueMoveEffects(false);
                    lockInput();
                    markDirty();
                    onSelect(enemie2);
                    break;
                }
            }
            moveHistory[0] = 52;
        }
        boolean allCleared = true;
        // noMoves needs foundationCard empty, no turn-back left and no target for endCell's top
        // card. Then every card from each column's run start upward is tried, and any target
        // clears it.
        boolean noMoves = foundationCard.cardCount == 0 && !canDealMore() && findTarget(endCell, endCell.cardCount - 1) == null;
        for (int qq = 0; qq < 7; qq++) {
            Sprite enemy;
            if ((enemy = enemies[qq]).cardCount > 0) {
                int runStart = countSequence(enemy);
                allCleared = false;
                for (int rrr = runStart; rrr < enemy.cardCount; rrr++) {
                    if (findTarget(enemy, rrr) != null) {
                        noMoves = false;
                    }
                }
            }
        }
        if (dealing) {
            allCleared = true;
        }
        // A cleared table (or dealing) advances the turn. Otherwise a blocked game restarts, and
        // health 10 with nothing left to draw pauses.
        if (allCleared) {
            if (hasFlag(16)) {
                incrementStat(6);
            }
            advanceTurn();
        } else {
            if (noMoves) {
                restartGame();
            } else {
                if (health >= 10 && foundationCard.cardCount == 0 && !canDealMore()) {
                    pauseGame();
                }
            }
        }
    }

    public static final void updateHints() {
        // recordRedeal gets true when either foundationStack or hintStack is not type 0.
        recordRedeal(foundationStack.type != 0 || hintStack.type != 0);
    }

    /**
     * While a selection is held, only cells of types 0 and 1 left unmarked by updateHighlights can
     * be chosen. Otherwise cells of types 0, 1 and 3 need cards, and a type-2 cell needs cards or
     * a turn-back left. Any other type gives false.
     */
    public static final boolean isSelectable(Sprite sprite) {
        if (hasSelection()) {

            switch (sprite.type) {
                case 0:
                case 1:
                    if (!sprite.isMarkedAtTop()) {
                        return true;
                    }
                    return false;
                default:
                    break;
            }
        }else {

            switch (sprite.type) {
                case 0:
                case 1:
                case 3:
                    if (sprite.cardCount > 0) {
                        return true;
                    }
                    return false;
                case 2:
                    if (sprite.cardCount <= 0 && !canDealMore()) {
                        return false;
                    }
                    return true;
                default:
                    break;
            }


        }
        return false;
    }

    public static final void layoutBottom() {
        int spacing = GameView.screenWidth / 7;
        int topMargin = 0;
        int rowHeight = 0;
        // startX splits the width left over by the 7 columns. For example, a 240-pixel width gives
        // spacing 34, a remainder of 2 and startX 1.
        int startX = (GameView.screenWidth - spacing * 7) / 2;
        int bucketX = startX + 16 + 9;
        for (int i = 0; i < 7; i++) {
            createCell(0, startX + spacing * i, 45, spacing, 63, 1, 5, i);
        }
        createCell(2, startX, 9, 16, 27, 4, 17, -1);
        // The type-3 cell starts 9 pixels right of the 16-pixel type-2 cell and runs to the right
        // edge of the screen.
        createCell(3, bucketX, 9, GameView.screenWidth - bucketX, 27, 2, 52, -1);
    }
}
