/*
 * Runs a one-deck solitaire game in which every foundation starts at a base rank taken from the
 * first stock card and builds up by suit, wrapping from king to ace. Tableau columns build down in
 * alternating colours, also wrapping. All state lives in static fields, so every method works on
 * the same piles, deck and held-card fields. A round needs initDirtyRects before any
 * dirty-rectangle call, layoutPiles before dealGame, and a deck of at least 52 entries before
 * resetDeck. handleInput picks cards up into heldPile, sets dropTarget and calls completeMove.
 * checkGameState then auto-plays, refills, reveals and decides between a win and no more moves.
 */
package com.ixvovio.game;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;
import unnamed.Sprite;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
    public static Display display;
    public static Displayable currentDisplayable;
    public static boolean paused;
    // Deals an unshuffled deck
    public static boolean testDeal;
    public static boolean started = false;
    /**
     * Milliseconds per frame, derived from frameRate: a rate of 20 gives 1000 / 20 = 50.
     */
    public static int frameDelay = 1000 / GameMIDletHOYLE.frameRate;
    public static boolean soundEnabled;
    public static int soundVolume;
    public static String statusText;
    public static boolean vibrationEnabled;
    public static boolean exitRequested;
    public static int tickCount;
    public static Command okCommand;
    public static Command backCommand;
    public static int gameState;
    public static boolean firstRun = true;
    // Treats the game as won regardless of the tableau
    public static boolean forceWin = false;
    private static int keyCode;
    private static int keyRepeat;
    private static int keysDown;
    private static int keysPressed;
    private static int keysReleased;
    private static byte[] recordBuffer;
    public static int[] layoutTable;
    public static int score;
    public static boolean autoFinishEnabled;
    public static long startTime;
    public static int[] statistics;
    public static int[] highScores;
    public static byte[] saveData;
    public static int gameNumber;
    public static Sprite currentPile;
    public static int[] autoFinishState;
    public static int redealCount;
    public static int elapsedTime;
    // Rank that starts every foundation
    public static int baseRank;
    public static int moveCount;
    public static int bestScore;
    public static boolean limitedRedeals;
    public static int idleCount;
    public static int gamesWon;
    public static int gamesLost;
    public static int winStreak;
    public static int bestStreak;
    public static int totalScore;
    public static int gamesPlayed;
    public static Sprite[] tableaus;
    public static Sprite[] foundations;
    public static Sprite stock;
    public static Sprite waste;
    public static Sprite reserve;
    // Cards currently held, the pile they came from and where they would go
    public static Sprite heldPile;
    public static Sprite heldSource;
    public static Sprite dropTarget;
    public static Sprite lastDropPile;
    public static boolean followDrop;
    public static boolean autoFinishing;
    public static long lastMoveTime;
    public static byte[] cardData;
    public static int maxDirtyRects;
    public static int areaWidth;
    public static int areaHeight;
    /**
     * The dirty arrays collect rectangles for the next frame; commitDirtyRects copies them into
     * the paint arrays, which hold the rectangles being drawn now.
     */
    public static int dirtyCount;
    public static int[] dirtyLeft;
    public static int[] dirtyTop;
    public static int[] dirtyRight;
    public static int[] dirtyBottom;
    public static int paintRectCount;
    public static int[] paintLeft;
    public static int[] paintTop;
    public static int[] paintRight;
    public static int[] paintBottom;
    /**
     * deck and shuffleKeys are parallel arrays, and entry k of one belongs with entry k of the
     * other; cards are dealt from deck[deckSize - 1] downward.
     */
    public static int[] deck;
    public static int[] shuffleKeys;
    public static int deckSize;

    /**
     * noMoves stays true unless canPlayOn accepts the pile of some non-empty tableau column on
     * some foundation; an empty tableau, or forceWin, is reported as a win before the no-moves
     * check is reached.
     */
    public static final void checkTableauCleared() {
        boolean tableauEmpty = true;
        boolean noMoves = true;
        for (int t = 0; t < 4; t++) {
            Sprite pile;
            if ((pile = tableaus[t]).count > 0) {
                tableauEmpty = false;
                for (int f = 0; f < 8; f++) {
                    if (canPlayOn(pile, foundations[f])) {
                        noMoves = false;
                    }
                }
            }
        }
        if (GameMIDletHOYLE.forceWin) {
            tableauEmpty = true;
        }
        if (tableauEmpty) {
            for (int f = 0; f < 8; f++) {
                Sprite pile;
                if ((pile = foundations[f]).count == 0) {
                    // Plays sound 7 once for each foundation that is still empty at the moment of
                    // winning.
                    playSound(7);
                }
            }
            onGameWon();
            return;
        }
        if (noMoves) {
            onNoMoreMoves();
        }
    }

    /**
     * Must run before any other dirty-rectangle method, since they all index these arrays;
     * maxRects is the most rectangles kept before the whole area is marked dirty.
     */
    public static final void initDirtyRects(int maxRects, int width, int height) {
        GameMIDletHOYLE.maxDirtyRects = maxRects;
        dirtyLeft = new int[maxRects];
        dirtyTop = new int[maxRects];
        dirtyRight = new int[maxRects];
        dirtyBottom = new int[maxRects];
        paintLeft = new int[maxRects];
        paintTop = new int[maxRects];
        paintRight = new int[maxRects];
        paintBottom = new int[maxRects];
        GameMIDletHOYLE.areaWidth = width;
        GameMIDletHOYLE.areaHeight = height;
    }

    // Marks the whole area as one dirty rectangle
    public static final void resetDirtyRects() {
        dirtyCount = 1;
        dirtyLeft[0] = 0;
        dirtyTop[0] = 0;
        dirtyRight[0] = areaWidth;
        dirtyBottom[0] = areaHeight;
    }

    // Adds a rectangle, merging it with the ones it overlaps; when the list is full the whole area becomes dirty
    public static final void addDirtyRect(int x, int y, int width, int height) {
        // Clips to the area first: with a 240-wide area, x = 230 and width = 20 give left 230 and
        // right 240, and a rectangle clipped to zero width or height is dropped.
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(areaWidth, left + width);
        int bottom = Math.min(areaHeight, top + height);
        if (left < right && top < bottom) {
            for (int r = 0; r < dirtyCount; r++) {
                // An overlapping rectangle is absorbed into the new one and its slot is filled
                // with the last entry. For example, an existing (0,0)-(10,10) plus a new
                // (5,5)-(15,15) leaves one rectangle (0,0)-(15,15).
                if (dirtyLeft[r] < right && dirtyRight[r] > left && dirtyTop[r] < bottom && dirtyBottom[r] > top) {
                    left = Math.min(left, dirtyLeft[r]);
                    right = Math.max(right, dirtyRight[r]);
                    top = Math.min(top, dirtyTop[r]);
                    bottom = Math.max(bottom, dirtyBottom[r]);
                    dirtyCount--;
                    if (r < dirtyCount) {
                        dirtyLeft[r] = dirtyLeft[dirtyCount];
                        dirtyRight[r] = dirtyRight[dirtyCount];
                        dirtyTop[r] = dirtyTop[dirtyCount];
                        dirtyBottom[r] = dirtyBottom[dirtyCount];
                    }
                }
            }
            if (dirtyCount < maxDirtyRects) {
                dirtyLeft[dirtyCount] = left;
                dirtyTop[dirtyCount] = top;
                dirtyRight[dirtyCount] = right;
                dirtyBottom[dirtyCount] = bottom;
                dirtyCount++;
                return;
            }
            resetDirtyRects();
        }
    }

    // Moves the collected dirty rectangles to the paint list
    public static final void commitDirtyRects() {
        // dirtyCount is cleared afterwards, so the next frame collects its rectangles from an
        // empty list.
        paintRectCount = dirtyCount;
        for (int r = 0; r < paintRectCount; r++) {
            paintLeft[r] = dirtyLeft[r];
            paintRight[r] = dirtyRight[r];
            paintTop[r] = dirtyTop[r];
            paintBottom[r] = dirtyBottom[r];
        }
        dirtyCount = 0;
    }

    /**
     * Cards run from 0 to 51 in order before shuffling, so a test deal deals them in a known
     * sequence from the top of the array down.
     */
    public static final void resetDeck() {
        deckSize = 52;
        for (int card = 0; card < 52; card++) {
            deck[card] = card;
        }
        if (!testDeal) {
            shuffleDeck();
        }
    }

    // Gives every card a random key and sorts the deck by it
    public static final void shuffleDeck() {
        for (int k = 0; k < deckSize; k++) {
            // The keys come from random with Integer.MAX_VALUE as the bound; equal keys merely
            // leave those cards next to each other.
            shuffleKeys[k] = random(Integer.MAX_VALUE);
        }
        sortDeck(0, deckSize - 1);
    }

    // In-place merge sort of deck and shuffleKeys by key
    private static void sortDeck(int from, int to) {
        int left = from;
        int right = to;
        if (left < right) {
            int middle = (left + right) / 2;
            sortDeck(left, middle);
            sortDeck(middle + 1, right);
            int leftEnd = middle;
            int next = middle + 1;
            // Merges by insertion. When the right-hand key is not smaller, that card is shifted in
            // front of the left run and both ends move up one. With keys [7, 3], 7 < 3 fails, so 3
            // and its card move to index 0.
            while (left <= leftEnd && next <= right) {
                if (shuffleKeys[left] < shuffleKeys[next]) {
                    left++;
                    continue;
                }
                int key = shuffleKeys[next];
                int card = deck[next];
                for (int k = next - 1; k >= left; k--) {
                    shuffleKeys[k + 1] = shuffleKeys[k];
                    deck[k + 1] = deck[k];
                }
                shuffleKeys[left] = key;
                deck[left] = card;
                left++;
                leftEnd++;
                next++;
            }
        }
    }

    // A count of -1 deals the rest of the deck; face-down deals hide every card now on the pile
    public static final void dealCards(Sprite pile, int count, boolean faceUp) {
        // Cards come off the end of deck, so deckSize falls by one per card. A count larger than
        // deckSize would index below zero.
        if (count == -1) {
            count = deckSize;
        }
        while (count-- > 0) {
            deckSize--;
            pile.add(deck[deckSize]);
        }
        if (!faceUp) {
            // faceDownCount is set to the full pile count, so cards already on the pile are hidden
            // too. In dealGame a face-down run followed by a single face-up card therefore leaves
            // only the top card showing.
            pile.faceDownCount = pile.count;
        }
    }

    public static final int rankOf(int card) {
        // Cards are suit * 13 + rank, so card 27 is suit 2, rank 1, and makeCard(2, 1) gives 27
        // back.
        return card % 13;
    }

    public static final int suitOf(int card) {
        return card / 13;
    }

    public static final boolean isEvenSuit(int suit) {
        if (suit != 0 && suit != 2) {
            return false;
        }
        return true;
    }

    public static final int makeCard(int suit, int rank) {
        return suit * 13 + rank;
    }

    public static final boolean sameColor(int suit, int otherSuit) {
        // Suits 0 and 2 form one colour and suits 1 and 3 the other, so sameColor(0, 2) is true
        // and sameColor(0, 1) is false.
        if ((suit != 0 && suit != 2 || otherSuit != 0 && otherSuit != 2) && (suit != 1 && suit != 3 || otherSuit != 1 && otherSuit != 3)) {
            return false;
        }
        return true;
    }

    public static final void layoutPiles() {
        // Option 32768 selects a 13-card reserve instead of a 10-card one.
        int reserveSize = isOptionSet(32768) ? 13 : 10;
        // With a width of 175, columnWidth is 25, so the foundations and tableau columns start at
        // x = 75, 100, 125 and 150, three columns in from the left.
        int columnWidth = GameView.width / 7;
        int tableauHeight = GameView.height - 10 - 36;
        for (int f = 0; f < 4; f++) {
            createPile(1, columnWidth * (f + 3), 0, columnWidth, 36, 0, 13, -1);
        }
        for (int t = 0; t < 4; t++) {
            createPile(0, columnWidth * (t + 3), 36, columnWidth, tableauHeight, 1, 51, t);
        }
        // 48 - reserveSize matches the cards left after four tableau cards and the reserve, which
        // is 38 for a 10-card reserve.
        createPile(2, 9, 0, columnWidth, 36, 4, 48 - reserveSize, -1);
        createPile(3, 9, 36, columnWidth, 36, 4, 47 - reserveSize, -1);
        createPile(4, 9, 72, columnWidth, 36, 1, reserveSize, 4);
        // The ids passed to registerPile and registerPiles run from 0 to 10, one for each of the
        // eleven piles created above.
        initPileSlots(5, 3);
        registerPile(0, stock);
        registerPile(5, waste);
        registerPiles(1, foundations, 4);
        registerPile(10, reserve);
        registerPiles(6, tableaus, 4);
    }

    public static final void dealGame() {
        // Option 1024 resets the score at each deal.
        if (isOptionSet(1024)) {
            resetScore();
        }
        // A test deal puts 47 face-down cards on the stock first. Each tableau then takes one of
        // deck[4] to deck[1], and card 0 goes to the stock last.
        if (testDeal) {
            dealCards(stock, 47, false);
        }
        for (int t = 0; t < 4; t++) {
            dealCards(tableaus[t], 1, true);
        }
        if (!testDeal) {
            int reserveSize = isOptionSet(32768) ? 13 : 10;
            dealCards(reserve, reserveSize - 1, false);
            dealCards(reserve, 1, true);
        }
        // A count of -1 deals whatever is left, 38 cards after a 10-card reserve, so the stock is
        // finished before its top card is read.
        dealCards(stock, -1, false);
        setCurrentPile(tableaus[0]);
        // The top stock card sets the base rank and starts the first foundation
        baseRank = rankOf(stock.top());
        // The top stock card is picked up and moved to the first foundation, where it starts that
        // foundation at baseRank.
        pickUpCards(stock, stock.count - 1, true);
        setDropTarget(foundations[0]);
        startMove();
        completeMove(false);
    }

    public static final void handleInput(int keys) {
        clearHint();
        if (isHolding()) {
            Sprite target;
            // Key 0x20000 drops the held cards on the first pile findTarget accepts, trying
            // foundations before tableau columns.
            if ((keys & 0x20000) != 0 && (target = findTarget(heldPile, 0)) != null) {
                if (target.type == 1) {
                    playSound(0);
                }
                setDropTarget(target);
                completeMove(true);
                refreshDropState();
                return;
            }
            if ((keys & 0x10) != 0) {
                // Dropping back on the source pile completes the move with false and skips the
                // legality check and refreshDropState.
                if (dropTarget == heldSource) {
                    completeMove(false);
                    return;
                }
                if (canMove(heldPile, 0, dropTarget)) {
                    if (dropTarget.type == 1) {
                        playSound(0);
                    }
                    completeMove(true);
                    refreshDropState();
                    return;
                }
                // An illegal drop target sends the held cards back instead of moving them.
                returnHeldCards();
                return;
            }
            moveDropCursor(keys);
            return;
        }
        // Key 0x10000 draws from the stock from any pile while nothing is held.
        if ((keys & 0x10000) != 0) {
            drawFromStock();
            return;
        }
        if ((keys & 0x10) != 0) {
            switch (GameMIDletHOYLE.currentPile.type) {
                case 0:
                case 3:
                case 4:
                    pickUpSelection();
                    break;
                case 2:
                    drawFromStock();
                    break;
                default:
                    break;
            }
            return;
        }
        if (GameMIDletHOYLE.currentPile.type == 0) {
            // Key 0x1000 on a tableau column puts the cursor on the start of the top run and picks
            // up the whole run.
            if ((keys & 0x1000) != 0) {
                Sprite pile;
                int runStart = findRunStart(pile = GameMIDletHOYLE.currentPile);
                if (pile.cursor != runStart) {
                    pile.setCursor(runStart);
                }
                pickUpSelection();
                return;
            }
            if ((keys & 1) != 0) {
                Sprite pile;
                int runStart = findRunStart(pile = GameMIDletHOYLE.currentPile);
                if (pile.cursor > runStart) {
                    // With option 65536 the cursor jumps straight to the run start or to the top
                    // card, instead of stepping one card at a time. When it cannot move further,
                    // focus passes to the next pile in that direction.
                    pile.setCursor(isOptionSet(65536) ? runStart : pile.cursor - 1);
                    return;
                }
                if (!pile.cursorUp()) {
                    moveFocus(1);
                    return;
                }
            } else {
                if ((keys & 2) == 0) {
                    moveFocus(keys);
                    return;
                }
                Sprite pile;
                if ((pile = GameMIDletHOYLE.currentPile).cursor < pile.count - 1) {
                    pile.setCursor(isOptionSet(65536) ? pile.count - 1 : pile.cursor + 1);
                    return;
                }
                if (!pile.cursorDown()) {
                    moveFocus(2);
                    return;
                }
            }
        } else {
            moveFocus(keys);
        }
    }

    private static boolean canRecycleWaste() {
        // False when stock and waste are both empty. Otherwise option 8192 always allows
        // recycling, and option 4096 allows it only while redealCount is still 0.
        if (stock.count <= 0 && waste.count <= 0 || !isOptionSet(8192) && (!isOptionSet(4096) || redealCount != 0)) {
            return false;
        }
        return true;
    }

    // Turns one or three cards onto the waste, or puts the waste back on an empty stock
    private static void drawFromStock() {
        if (currentPile != stock) {
            setCurrentPile(stock);
        }
        if (stock.count != 0) {
            // Option 2048 draws three cards; when fewer remain, remaining is 0 and the whole stock
            // is taken.
            int drawCount = isOptionSet(2048) ? 3 : 1;
            int remaining = Math.max(0, stock.count - drawCount);
            pickUpCards(stock, remaining, true);
            startMove();
            setDropTarget(waste);
            completeMove(true);
            onCardsDrawn(Math.min(drawCount, stock.count));
            if (remaining == 0) {
                // Once the stock is empty, its marker shows whether a recycle is still allowed.
                stock.recyclable = canRecycleWaste();
                stock.setEmptyMarker(true);
                return;
            }
        } else if (canRecycleWaste()) {
            // Index 0 picks up the whole waste, which goes back to the stock, and counts one
            // redeal.
            pickUpCards(waste, 0, true);
            startMove();
            setDropTarget(stock);
            completeMove(true);
            redealCount++;
            if (limitedRedeals) {
                showRedealStatus();
                return;
            }
            showGameStatus();
        }
    }

    // Picks up the selected cards and disables every pile that cannot take them
    private static void pickUpSelection() {
        Sprite pile = GameMIDletHOYLE.currentPile;
        setHoldMode(true);
        // The source pile stays enabled so that the held cards can be dropped back on it.
        pile.setDisabled(false);
        for (int t = 0; t < 4; t++) {
            Sprite other;
            (other = tableaus[t]).setDisabled(pile != other && !canMove(pile, pile.cursor, other));
        }
        for (int f = 0; f < 4; f++) {
            Sprite other;
            (other = foundations[f]).setDisabled(pile != other && !canMove(pile, pile.cursor, other));
        }
        updateHighlights();
    }

    // Index of the lowest face-up card of the descending run ending at the top of the pile
    public static final int findRunStart(Sprite pile) {
        int index;
        // Walks down while the card below is face up and one rank higher, with wrap. For ranks 9,
        // 8, 7 at indices 2 to 4 and faceDownCount 2, it stops at index 2.
        for (index = pile.count - 1; index > 0 && pile.faceDownCount <= index - 1 && (rankOf(pile.cardAt(index - 1)) - rankOf(pile.cardAt(index)) + 13) % 13 == 1; index--) {}
        return index;
    }

    // Foundations first, then non-empty tableaus, then any tableau except the source
    public static final Sprite findTarget(Sprite pile, int index) {
        Sprite target = null;
        for (int f = 0; f < 4; f++) {
            Sprite candidate = foundations[f];
            if (canMove(pile, index, candidate)) {
                target = candidate;
                break;
            }
        }
        if (target == null) {
            for (int t = 0; t < 4; t++) {
                Sprite candidate = tableaus[t];
                // Moving onto an occupied column is preferred. The pile itself, and the held
                // cards' own source, are skipped.
                if (target == null && candidate.count > 0 && pile != candidate && (pile != heldPile || heldSource != candidate) && canMove(pile, index, candidate)) {
                    target = candidate;
                }
            }
            if (target == null) {
                for (int t = 0; t < 4; t++) {
                    Sprite candidate = tableaus[t];
                    // The fallback also takes empty columns, still skipping the held cards'
                    // source.
                    if (target == null && heldSource != candidate && canMove(pile, index, candidate)) {
                        target = candidate;
                    }
                }
            }
        }
        return target;
    }

    public static final boolean canMove(Sprite from, int index, Sprite to) {
        int card;
        // A cardAt result of -1 means no card at that index, and the move is refused.
        if ((card = from.cardAt(index)) == -1) {
            return false;
        }
        int targetTop = to.top();
        if (to.type == 1) {
            // Only a single top card may go onto a foundation.
            if (index != from.count - 1) {
                return false;
            }
            if (to.count == 0) {
                if (rankOf(card) == baseRank) {
                    return true;
                }
                return false;
            }
            // Builds up by suit with wrap: with top rank 12, a rank-0 card gives (0 - 12 + 13) %
            // 13 = 1 and is accepted.
            if (suitOf(card) == suitOf(targetTop) && (rankOf(card) - rankOf(targetTop) + 13) % 13 == 1) {
                return true;
            }
            return false;
        }
        // An empty column takes any card. Otherwise the target top must be one rank higher, with
        // wrap, and of the other colour; only the card at index is checked, not the cards above
        // it.
        if (targetTop != -1 && (sameColor(suitOf(card), suitOf(targetTop)) || (rankOf(targetTop) - rankOf(card) + 13) % 13 != 1)) {
            return false;
        }
        return true;
    }

    public static final void updateFocus() {
        stock.recyclable = canRecycleWaste();
        stock.setEmptyMarker(stock.count == 0);
        setHoldMode(false);
        Sprite pile = GameMIDletHOYLE.currentPile;
        // After a drop on a tableau column with followDrop set, focus follows the cards to that
        // column.
        if (lastDropPile != null && lastDropPile.type == 0 && pile != lastDropPile && followDrop) {
            setCurrentPile(pile = lastDropPile);
        }
        // With option 16384 and cards left in the reserve, an empty pile keeps focus, because
        // checkGameState refills empty columns from the reserve.
        if (pile.count == 0 && (!isOptionSet(16384) || reserve.count <= 0)) {
            if (pile == stock && !canRecycleWaste()) {
                setCurrentPile(GameMIDletHOYLE.waste);
            }
            if (GameMIDletHOYLE.currentPile == reserve || GameMIDletHOYLE.currentPile == GameMIDletHOYLE.waste) {
                setCurrentPile(findPile(0, true));
                return;
            }
            moveFocusBy(1, true);
            if (GameMIDletHOYLE.currentPile.count == 0) {
                Sprite next;
                if ((next = GameMIDletHOYLE.waste).count == 0) {
                    next = stock;
                }
                setCurrentPile(next);
                return;
            }
        } else if (pile.count > 0) {
            if (!isOptionSet(65536)) {
                // Without option 65536 the cursor always goes to the top card. With it, a cursor
                // already on the top card or the run start is kept.
                pile.selectTop();
            } else if (pile != heldSource) {
                if (pile.cursor != pile.count - 1 && pile.cursor != findRunStart(pile)) {
                    pile.setCursor(pile.count - 1);
                }
            } else {
                pile.selectTop();
            }
            if (!followDrop) {
                pile.scrollToCursor();
            }
        }
    }

    public static final void checkGameState() {
        boolean canAutoFinish = stock.count == 0 && waste.count == 0 && reserve.count == 0;
        for (int t = 0; t < 4; t++) {
            Sprite pile = tableaus[t];
            for (int k = 0; k < pile.count - 1; k++) {
                // A base-rank card under another card in any column blocks auto-finish, along with
                // a non-empty stock, waste or reserve.
                if (rankOf(pile.cards[k]) == baseRank) {
                    canAutoFinish = false;
                }
            }
        }
        if (canAutoFinish && autoFinishEnabled) {
            autoFinishing = true;
            // Move one top card to a foundation per call
            int t = 0;
            while (t < 4) {
                Sprite pile;
                Sprite target;
                // Only moves to a foundation count; columns whose top card has no foundation
                // target are skipped.
                if ((pile = tableaus[t]).count <= 0 || (target = findTarget(pile, pile.count - 1)) == null || target.type != 1) {
                    t++;
                    continue;
                }
                pickUpCards(pile, pile.count - 1, false);
                setDropTarget(target);
                completeMove(false);
                countMove();
                repaintAll();
                playSound(0);
                break;
            }
            // autoFinishState[0] is set to 52 whenever the auto-finish branch runs, even when no
            // card moved.
            autoFinishState[0] = 52;
        }
        boolean foundationsFull = true;
        // Starts true only if the stock is empty, cannot be refilled, and neither the waste top
        // nor the reserve top has a target; the loops below can then clear it.
        boolean noMoves = stock.count == 0 && !canRecycleWaste() && findTarget(waste, waste.count - 1) == null && findTarget(reserve, reserve.count - 1) == null;
        for (int t = 0; t < 4; t++) {
            Sprite pile = tableaus[t];
            if (isOptionSet(16384) && pile.count == 0 && reserve.count > 0) {
                // With option 16384, the first empty column takes the reserve's top card. The
                // method then returns before the win and no-moves checks, which run on a later
                // call.
                pickUpCards(reserve, reserve.count - 1, false);
                setDropTarget(pile);
                completeMove(false);
                return;
            }
            if (pile.count > 0) {
                int runStart = findRunStart(pile);
                boolean wholeRuns = isOptionSet(65536);
                for (int k = runStart; k < pile.count; k++) {
                    // With option 65536 only the run start and the top card are tried as picks;
                    // otherwise every card of the top run is tried.
                    if ((k == runStart || k == pile.count - 1 || !wholeRuns) && findTarget(pile, k) != null) {
                        noMoves = false;
                    }
                }
            }
        }
        // A hidden reserve top is turned face up here.
        if (reserve.isTopHidden()) {
            reserve.reveal(reserve.count - 1);
            onCardRevealed(false);
        }
        int drawCount = isOptionSet(2048) ? 3 : 1;
        if (canRecycleWaste()) {
            for (int left = waste.count; left > 0; left -= drawCount) {
                // Steps through the waste in draw-size groups: with 7 cards and a draw of 3 it
                // tries indices 2, 5 and 6.
                int index = waste.count - 1 - Math.max(0, left - drawCount);
                if (findTarget(waste, index) != null) {
                    noMoves = false;
                }
            }
        }
        for (int f = 0; f < 4; f++) {
            Sprite foundation;
            // The game is won when all four foundations hold 13 cards.
            if ((foundation = GameMIDletHOYLE.foundations[f]).count != 13) {
                foundationsFull = false;
            }
        }
        if (foundationsFull) {
            onGameWon();
            return;
        }
        if (noMoves) {
            onNoMoreMoves();
            return;
        }
        // When idleCount reaches 10 with the stock exhausted and no recycle left, the status is
        // shown.
        if (idleCount >= 10 && stock.count == 0 && !canRecycleWaste()) {
            showGameStatus();
        }
    }

    public static final void refreshDropState() {
        // Highlights are turned on whenever the held cards came from, or were last dropped on, a
        // pile that is not a tableau column.
        setDropHighlights(heldSource.type != 0 || lastDropPile.type != 0);
    }

    public static final boolean isSelectable(Sprite pile) {
        // While cards are held, only enabled tableau columns and foundations can be chosen.
        // Otherwise tableau, waste and reserve need cards, and the stock needs cards or an allowed
        // recycle.
        if (isHolding()) {
            switch (pile.type) {
                case 0:
                case 1:
                    if (!pile.isDisabled()) {
                        return true;
                    }
                    return false;
                default:
                    break;
            }
        } else {
            switch (pile.type) {
                case 0:
                case 3:
                case 4:
                    if (pile.count > 0) {
                        return true;
                    }
                    return false;
                case 2:
                    if (pile.count <= 0 && !canRecycleWaste()) {
                        return false;
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
