package com.ixvovio.game;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.midlet.MIDlet;

import unnamed.BitmapFont;
import unnamed.CardPile;
import unnamed.GameScreen;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
    public static boolean fixedDeal;
    public static int gameState;
    public static boolean paused = false;
    public static int frameRate = 100;
    /**
     * Computed once when the class loads, so a later change to frameRate does not change
     * frameDelay. At 100 it gives 10 ms.
     */
    public static int frameDelay = 1000 / GameMIDletHOYLE.frameRate;
    public static boolean running = false;
    public static boolean initialized;
    public static int currentScreen;
    public static String titleText;
    public static String messageText;
    public static String menuText;
    public static String infoText;
    public static boolean soundEnabled;
    public static GameMIDletHOYLE instance;
    public static Command okCommand;
    public static Command backCommand;
    public static Command exitCommand;
    public static Command menuCommand;
    public static Command cancelCommand;
    public static int selectedGame = 1;
    public static int gameIndex;
    public static boolean cheatWin = false;
    public static final String[] gameNames;
    public static final int[] gameValues;
    public static int menuIndex;
    public static boolean soundOn;
    public static boolean autoFinish;
    public static long startTime;
    public static int[] settings;
    public static int[] statistics;
    public static CardPile selectedPile;
    public static int[] scores;
    public static int redealCount;
    public static int baseRank;
    public static boolean redealPrompt;
    public static int moveCount;
    public static int[] layoutX;
    public static int[] layoutY;
    public static int boardLeft;
    public static int boardTop;
    public static int cardWidth;
    public static int cardHeight;
    public static int cardSpacing;
    public static int cardOverlap;
    public static BitmapFont font;
    public static int textX;
    public static int textY;
    public static String statusText;
    public static String hintText;
    public static Object lock;
    public static boolean repaintPending;
    public static boolean fullRepaint;
    public static CardPile[] tableau;
    public static CardPile[] foundations;
    public static CardPile stock;
    public static CardPile waste;
    public static CardPile reserve;
    public static CardPile movingPile;
    public static int pileCount;
    public static CardPile sourcePile;
    public static CardPile targetPile;
    public static CardPile lastTarget;
    public static boolean followMove;
    public static boolean autoFinishing;
    // Dirty rectangles collected for the next repaint
    public static int maxDirtyRects;
    public static int dirtyAreaWidth;
    public static int dirtyAreaHeight;
    public static int dirtyCount;
    public static int[] dirtyLeft;
    public static int[] dirtyTop;
    public static int[] dirtyRight;
    public static int[] dirtyBottom;
    // Dirty rectangles taken over for the current repaint
    public static int paintCount;
    public static int[] paintLeft;
    public static int[] paintTop;
    public static int[] paintRight;
    public static int[] paintBottom;
    public static int[] deck;
    public static int[] shuffleKeys;
    public static int deckSize;

    /**
     * Sequence layout: four tableau columns side by side and eight foundations in two columns of
     * four rows, each column a sixth of the screen width. For a 176-pixel-wide screen a column is
     * 29 pixels.
     */
    public static final void layoutSequence() {
        int columnWidth = GameScreen.width / 6;
        int tableauHeight;
        // Leaves 15 pixels at the bottom of the screen. Each foundation row is a quarter of the
        // remaining height.
        int rowHeight = (tableauHeight = GameScreen.height - 15) / 4;
        for (int i = 0; i < 4; i++) {
            addPile(0, columnWidth * i, 0, columnWidth, tableauHeight, 1, 13, i);
        }
        for (int i = 0; i < 8; i++) {
            // i % 2 picks screen column 4 or 5, and i / 2 picks row 0 to 3, so foundations fill
            // the grid row by row.
            addPile(1, columnWidth * (4 + i % 2), rowHeight * (i / 2), columnWidth, rowHeight, 0, 52, -1);
        }
    }

    /**
     * Deals the whole deck, 13 cards to each of the four tableau piles, all face up.
     */
    public static final void dealSequence() {
        if (hasOption(131072)) {
            recordNewGame();
        }
        for (int i = 0; i < 4; i++) {
            dealCards(tableau[i], 13, true);
        }
        selectPile(tableau[0]);
    }

    /**
     * In move mode the keys steer the target cursor among the piles. Otherwise they steer the
     * selection. Each branch returns after the first key bit it handles.
     */
    public static final void handleSequenceKey(int keys) {
        resetIdleTimer();
        if (isMoving()) {
            if ((keys & 1) != 0) {
                // Between foundations, this key steps two piles at a time. That matches their
                // two-column grid, so the cursor moves one row.
                if (targetPile.type == 1) {
                    setCursor(adjacentPile(-2, false, true));
                    return;
                }
            } else if ((keys & 2) != 0) {
                if (targetPile.type == 1) {
                    setCursor(adjacentPile(2, false, true));
                    return;
                }
            } else if ((keys & 4) != 0) {
                if (targetPile.type != 0) {
                    CardPile pile;
                    if ((pile = adjacentPile(-1, false, false)) != null) {
                        setCursor(pile);
                        return;
                    }
                    // No neighbouring pile in that direction, so the move is refused rather than
                    // the cursor staying put.
                    rejectMove();
                    return;
                }
                CardPile pile;
                if ((pile = previousPile(1, false)) != null) {
                    setCursor(pile);
                    return;
                }
            } else if ((keys & 8) != 0) {
                if (targetPile.type != 0) {
                    CardPile pile;
                    if ((pile = adjacentPile(1, false, false)) != null) {
                        setCursor(pile);
                        return;
                    }
                    rejectMove();
                    return;
                }
                CardPile pile;
                if ((pile = nextPile(1, false)) != null) {
                    setCursor(pile);
                    return;
                }
            } else {
                // The auto-play key only applies while the cursor is still on a tableau pile.
                if ((keys & 0x20000) != 0 && targetPile.type == 0) {
                    autoPlaySequence();
                    return;
                }
                if ((keys & 0x10) != 0) {
                    // Confirming on a tableau pile ends the move without playing a card.
                    if (targetPile.type == 0) {
                        finishMove(false);
                        return;
                    }
                    if (canPlayOn(movingPile, targetPile)) {
                        playCard(movingPile, targetPile);
                        return;
                    }
                    rejectMove();
                    return;
                }
            }
        } else {
            if ((keys & 4) != 0) {
                moveSelection(-1, true);
                return;
            }
            if ((keys & 8) != 0) {
                moveSelection(1, true);
                return;
            }
            if ((keys & 0x20020) != 0) {
                autoPlaySequence();
                return;
            }
            if ((keys & 0x10) != 0) {
                CardPile selected = GameMIDletHOYLE.selectedPile;
                // Dims every foundation the selected top card cannot go on before the move begins,
                // so only legal targets stay bright.
                for (int i = 0; i < 8; i++) {
                    CardPile pile;
                    (pile = foundations[i]).setDimmed(!canPlayOn(selected, pile));
                }
                beginMove();
            }
        }
    }

    /**
     * Uses the carried pile during a move, otherwise the selected pile. Non-empty foundations are
     * tried first, so an empty foundation only receives a card when no built-up one accepts it.
     * With no legal target the move is simply ended.
     */
    private static void autoPlaySequence() {
        CardPile source = isMoving() ? movingPile : selectedPile;
        CardPile target = null;
        for (int i = 0; i < 8; i++) {
            CardPile pile;
            if ((pile = foundations[i]).count > 0 && canPlayOn(source, pile)) {
                target = pile;
                break;
            }
        }
        if (target == null) {
            for (int i = 0; i < 8; i++) {
                CardPile pile = foundations[i];
                if (canPlayOn(source, pile)) {
                    target = pile;
                    break;
                }
            }
        }
        if (target != null) {
            playCard(source, target);
            return;
        }
        finishMove(false);
    }

    /**
     * An empty target always accepts a card. Otherwise the ranks must differ by one. A difference
     * of 12 allows King on Ace and Ace on King. With option 262144 set, the two cards must also
     * differ in colour. Direction is free, so building up and down are both allowed.
     */
    public static final boolean canPlayOn(CardPile source, CardPile target) {
        boolean allowed = true;
        int sourceCard = source.topCard();
        int targetCard;
        int distance;
        // Ranks must be adjacent (King and Ace wrap around)
        if ((targetCard = target.topCard()) != -1 && ((distance = Math.abs(rankOf(targetCard) - rankOf(sourceCard))) != 1 && distance != 12 || hasOption(262144) && sameColor(suitOf(sourceCard), suitOf(targetCard)))) {
            allowed = false;
        }
        return allowed;
    }

    public static final void playCard(CardPile source, CardPile target) {
        playSound(0);
        if (!isMoving()) {
            // A play started without a move first lifts just the top card of the source.
            liftCards(source, source.count - 1, true);
        }
        if (targetPile != target) {
            setCursor(target);
        }
        finishMove(true);
    }

    public static final void refreshSequenceSelection() {
        setCarrying(false);
        CardPile selected;
        // An emptied pile cannot keep the selection, so it moves on to the next pile.
        if ((selected = GameMIDletHOYLE.selectedPile).count == 0) {
            moveSelection(1, true);
            return;
        }
        selected.selectTop();
    }

    /**
     * Won when every tableau pile is empty, or cheatWin is set. Lost when no tableau top card fits
     * any foundation. A single playable card anywhere keeps the game going.
     */
    public static final void checkSequenceEnd() {
        int cleared = 1;
        int stuck = 1;
        for (int i = 0; i < 4; i++) {
            CardPile pile;
            if ((pile = tableau[i]).count > 0) {
                cleared = 0;
                for (int j = 0; j < 8; j++) {
                    if (canPlayOn(pile, foundations[j])) {
                        stuck = 0;
                    }
                }
            }
        }
        if (cheatWin) {
            cleared = 1;
        }
        if (cleared != 0) {
            for (int i = 0; i < 8; i++) {
                CardPile pile;
                // Plays a sound once for each foundation still empty at the win.
                if ((pile = foundations[i]).count == 0) {
                    playSound(7);
                }
            }
            gameWon();
            return;
        }
        if (stuck != 0) {
            gameLost();
        }
    }

    /**
     * Allocates both the collecting and the painting arrays with the same capacity. takeDirtyRects
     * copies one into the other, so they must stay equal in size.
     */
    public static final void initDirtyRects(int maxDirtyRects, int dirtyAreaWidth, int dirtyAreaHeight) {
        GameMIDletHOYLE.maxDirtyRects = maxDirtyRects;
        dirtyLeft = new int[maxDirtyRects];
        dirtyTop = new int[maxDirtyRects];
        dirtyRight = new int[maxDirtyRects];
        dirtyBottom = new int[maxDirtyRects];
        paintLeft = new int[maxDirtyRects];
        paintTop = new int[maxDirtyRects];
        paintRight = new int[maxDirtyRects];
        paintBottom = new int[maxDirtyRects];
        GameMIDletHOYLE.dirtyAreaWidth = dirtyAreaWidth;
        GameMIDletHOYLE.dirtyAreaHeight = dirtyAreaHeight;
    }

    /**
     * Replaces every collected rectangle with one covering the whole area, so the next repaint is
     * full.
     */
    public static final void resetDirtyRects() {
        dirtyCount = 1;
        dirtyLeft[0] = 0;
        dirtyTop[0] = 0;
        dirtyRight[0] = dirtyAreaWidth;
        dirtyBottom[0] = dirtyAreaHeight;
    }

    /**
     * Clips the rectangle to the area first. A rectangle clipped to nothing is ignored. For
     * example, x = -5 and width 20 on a 176-wide area becomes left 0, right 15.
     */
    public static final void addDirtyRect(int x, int y, int width, int height) {
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(dirtyAreaWidth, left + width);
        int bottom = Math.min(dirtyAreaHeight, top + height);
        if (left < right && top < bottom) {
            // Merge with every overlapping rectangle
            for (int i = 0; i < dirtyCount; i++) {
                if (dirtyLeft[i] < right && dirtyRight[i] > left && dirtyTop[i] < bottom && dirtyBottom[i] > top) {
                    left = Math.min(left, dirtyLeft[i]);
                    right = Math.max(right, dirtyRight[i]);
                    top = Math.min(top, dirtyTop[i]);
                    bottom = Math.max(bottom, dirtyBottom[i]);
                    // Merged entries are removed by moving the last entry into slot i, so the list
                    // stays packed and no order is kept.
                    dirtyCount--;
                    if (i < dirtyCount) {
                        dirtyLeft[i] = dirtyLeft[dirtyCount];
                        dirtyRight[i] = dirtyRight[dirtyCount];
                        dirtyTop[i] = dirtyTop[dirtyCount];
                        dirtyBottom[i] = dirtyBottom[dirtyCount];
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
            // Out of slots: repaint the whole area
            resetDirtyRects();
        }
    }

    /**
     * Hands the collected rectangles to the painter and empties the collection. Rectangles added
     * after this go into the next repaint.
     */
    public static final void takeDirtyRects() {
        paintCount = dirtyCount;
        for (int i = 0; i < paintCount; i++) {
            paintLeft[i] = dirtyLeft[i];
            paintRight[i] = dirtyRight[i];
            paintTop[i] = dirtyTop[i];
            paintBottom[i] = dirtyBottom[i];
        }
        dirtyCount = 0;
    }

    /**
     * Cards start in code order 0 to 51. A fixed deal skips the shuffle, so the same order is
     * dealt every time.
     */
    public static final void initDeck() {
        deckSize = 52;
        for (int i = 0; i < 52; i++) {
            deck[i] = i;
        }
        if (!fixedDeal) {
            shuffleDeck();
        }
    }

    /**
     * Shuffles by giving each card a random key and sorting the cards by that key. deck and
     * shuffleKeys must be at least deckSize long.
     */
    public static final void shuffleDeck() {
        for (int i = 0; i < deckSize; i++) {
            shuffleKeys[i] = randomInt(Integer.MAX_VALUE);
        }
        sortDeck(0, deckSize - 1);
    }

    // In-place merge sort of the deck by its random keys
    private static void sortDeck(int from, int to) {
        int left = from;
        int right = to;
        if (left < right) {
            int middle = (left + right) / 2;
            sortDeck(left, middle);
            sortDeck(middle + 1, right);
            int leftEnd = middle;
            int next = middle + 1;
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

    /**
     * A count of -1 deals the rest of the deck. Cards are taken from the end of deck, so deckSize
     * shrinks by one per card. Dealing face down marks every card now in the pile as face down,
     * including ones added earlier.
     */
    public static final void dealCards(CardPile pile, int amount, boolean faceUp) {
        if (amount == -1) {
            amount = deckSize;
        }
        while (true) {
            int remaining = amount;
            amount = remaining - 1;
            if (remaining <= 0) {
                break;
            }
            deckSize--;
            pile.addCard(deck[deckSize]);
        }
        if (!faceUp) {
            pile.faceDownCount = pile.count;
        }
    }

    // Cards are encoded as suit * 13 + rank
    public static final int rankOf(int card) {
        return card % 13;
    }

    public static final int suitOf(int card) {
        return card / 13;
    }

    public static final boolean isRedSuit(int suit) {
        if (suit != 0 && suit != 2) {
            return false;
        }
        return true;
    }

    public static final int makeCard(int suit, int rank) {
        return suit * 13 + rank;
    }

    public static final boolean sameColor(int suit, int otherSuit) {
        // True when both suits are in {0, 2} or both are in {1, 3}.
        if ((suit != 0 && suit != 2 || otherSuit != 0 && otherSuit != 2) && (suit != 1 && suit != 3 || otherSuit != 1 && otherSuit != 3)) {
            return false;
        }
        return true;
    }

    /**
     * Canfield reserve holds 13 cards with option 32768, otherwise 10. The layout reserves a fixed
     * 51-pixel row at the top for the foundations.
     */
    public static final void layoutCanfield() {
        int reserveSize = hasOption(32768) ? 13 : 10;
        int columnWidth = GameScreen.width / 7;
        int tableauHeight = GameScreen.height - 15 - 51;
        for (int i = 0; i < 4; i++) {
            addPile(1, columnWidth * (i + 3), 0, columnWidth, 51, 0, 13, -1);
        }
        for (int i = 0; i < 4; i++) {
            addPile(0, columnWidth * (i + 3), 51, columnWidth, tableauHeight, 1, 51, i);
        }
        addPile(2, 10, 0, columnWidth, 51, 4, 48 - reserveSize, -1);
        addPile(3, 10, 51, columnWidth, 51, 4, 47 - reserveSize, -1);
        addPile(4, 10, 102, columnWidth, 51, 1, reserveSize, 4);
        setPileSpacing(5, 3);
        registerPile(0, stock);
        registerPile(5, waste);
        registerPiles(1, foundations, 4);
        registerPile(10, reserve);
        registerPiles(6, tableau, 4);
    }

    public static final void dealCanfield() {
        if (hasOption(1024)) {
            recordNewGame();
        }
        // A fixed deal puts 47 cards into the stock first. It then deals the tableau from what is
        // left and skips the reserve.
        if (fixedDeal) {
            dealCards(stock, 47, false);
        }
        for (int i = 0; i < 4; i++) {
            dealCards(tableau[i], 1, true);
        }
        if (!fixedDeal) {
            int reserveSize = hasOption(32768) ? 13 : 10;
            // All reserve cards except the last go face down. Only the top card is dealt face up.
            dealCards(reserve, reserveSize - 1, false);
            dealCards(reserve, 1, true);
        }
        dealCards(stock, -1, false);
        selectPile(tableau[0]);
        // The first card turned from the stock sets the foundations' base rank
        baseRank = rankOf(stock.topCard());
        liftCards(stock, stock.count - 1, true);
        setCursor(foundations[0]);
        recordMove();
        finishMove(false);
    }

    public static final void handleCanfieldKey(int keys) {
        resetIdleTimer();
        if (isMoving()) {
            CardPile target;
            // The auto-play key sends the carried cards to the first legal target found.
            // Foundations are preferred.
            if ((keys & 0x20000) != 0 && (target = findTarget(movingPile, 0)) != null) {
                if (target.type == 1) {
                    playSound(0);
                }
                setCursor(target);
                finishMove(true);
                updateMoveCommands();
                return;
            }
            if ((keys & 0x10) != 0) {
                // Confirming on the pile the cards came from cancels the move.
                if (targetPile == sourcePile) {
                    finishMove(false);
                    return;
                }
                if (canMove(movingPile, 0, targetPile)) {
                    if (targetPile.type == 1) {
                        playSound(0);
                    }
                    finishMove(true);
                    updateMoveCommands();
                    return;
                }
                rejectMove();
                return;
            }
            handleMoveKey(keys);
            return;
        }
        if ((keys & 0x10000) != 0) {
            drawFromStock();
            return;
        }
        if ((keys & 0x10) != 0) {
            switch (GameMIDletHOYLE.selectedPile.type) {
                case 0:
                case 3:
                case 4:
                    pickUpCards();
                    break;
                case 2:
                    drawFromStock();
                    break;
                default:
                    break;
            }
            return;
        }
        if (GameMIDletHOYLE.selectedPile.type == 0) {
            if ((keys & 0x1000) != 0) {
                CardPile selected;
                // This key picks up the whole face-up run in one press.
                int start = runStart(selected = GameMIDletHOYLE.selectedPile);
                if (selected.selectedIndex != start) {
                    selected.select(start);
                }
                pickUpCards();
                return;
            }
            if ((keys & 1) != 0) {
                CardPile selected;
                int start = runStart(selected = GameMIDletHOYLE.selectedPile);
                if (selected.selectedIndex > start) {
                    // With option 65536, the selection jumps straight between the run's start and
                    // the top card instead of stepping one card at a time.
                    selected.select(hasOption(65536) ? start : selected.selectedIndex - 1);
                    return;
                }
                // Once the selection is at the run start it scrolls the pile. If it cannot scroll,
                // the key falls through to normal cursor movement.
                if (!selected.scrollUp()) {
                    handleCursorKey(1);
                    return;
                }
            } else {
                if ((keys & 2) == 0) {
                    handleCursorKey(keys);
                    return;
                }
                CardPile selected;
                if ((selected = GameMIDletHOYLE.selectedPile).selectedIndex < selected.count - 1) {
                    selected.select(hasOption(65536) ? selected.count - 1 : selected.selectedIndex + 1);
                    return;
                }
                if (!selected.scrollDown()) {
                    handleCursorKey(2);
                    return;
                }
            }
        } else {
            handleCursorKey(keys);
        }
    }

    /**
     * Needs cards in the stock or waste. Option 8192 allows unlimited redeals. Option 4096 allows
     * only one, while redealCount is still 0.
     */
    private static boolean canRedeal() {
        if (stock.count <= 0 && waste.count <= 0 || !hasOption(8192) && (!hasOption(4096) || redealCount != 0)) {
            return false;
        }
        return true;
    }

    private static void drawFromStock() {
        if (selectedPile != stock) {
            selectPile(stock);
        }
        if (stock.count != 0) {
            int drawSize = hasOption(2048) ? 3 : 1;
            // Draws three cards with option 2048, otherwise one. For example, a stock of 5 with a
            // draw of 3 lifts from index 2. When fewer cards remain than the draw size, the whole
            // stock moves.
            int remaining = Math.max(0, stock.count - drawSize);
            liftCards(stock, remaining, true);
            recordMove();
            setCursor(waste);
            finishMove(true);
            // Called after the move, when stock.count is already the reduced count.
            setFlipCount(Math.min(drawSize, stock.count));
            if (remaining == 0) {
                stock.recyclable = canRedeal();
                stock.setExhausted(true);
                return;
            }
        } else if (canRedeal()) {
            // Turn the waste back into the stock
            liftCards(waste, 0, true);
            recordMove();
            setCursor(stock);
            finishMove(true);
            redealCount++;
            if (redealPrompt) {
                showRedealMessage();
                return;
            }
            promptGiveUp();
        }
    }

    /**
     * Dims every tableau pile and foundation that cannot take the cards from the selected index
     * up. The source pile itself stays bright so the move can be cancelled onto it.
     */
    private static void pickUpCards() {
        CardPile selected = GameMIDletHOYLE.selectedPile;
        setCarrying(true);
        selected.setDimmed(false);
        for (int i = 0; i < 4; i++) {
            CardPile pile;
            (pile = tableau[i]).setDimmed(selected != pile && !canMove(selected, selected.selectedIndex, pile));
        }
        for (int i = 0; i < 4; i++) {
            CardPile pile;
            (pile = foundations[i]).setDimmed(selected != pile && !canMove(selected, selected.selectedIndex, pile));
        }
        beginMove();
    }

    // Index of the first face-up card of the descending run ending at the top
    public static final int runStart(CardPile pile) {
        int index;
        for (index = pile.count - 1; index > 0 && pile.faceDownCount <= index - 1 && (rankOf(pile.cardAt(index - 1)) - rankOf(pile.cardAt(index)) + 13) % 13 == 1; index--) {}
        return index;
    }

    /**
     * Search order is foundations first, then non-empty tableau piles, then any tableau pile,
     * which lets empty ones count. Empty piles are taken only as a last resort. The pile the
     * carried cards came from is never chosen.
     */
    public static final CardPile findTarget(CardPile source, int index) {
        CardPile target = null;
        for (int i = 0; i < 4; i++) {
            CardPile pile = foundations[i];
            if (canMove(source, index, pile)) {
                target = pile;
                break;
            }
        }
        if (target == null) {
            for (int i = 0; i < 4; i++) {
                CardPile pile = tableau[i];
                if (target == null && pile.count > 0 && source != pile && (source != movingPile || sourcePile != pile) && canMove(source, index, pile)) {
                    target = pile;
                }
            }
            if (target == null) {
                for (int i = 0; i < 4; i++) {
                    CardPile pile = tableau[i];
                    if (target == null && sourcePile != pile && canMove(source, index, pile)) {
                        target = pile;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Foundations take only a top card. An empty foundation takes only baseRank. Otherwise the
     * card must be the same suit and one rank higher, wrapping from 12 to 0. A tableau pile takes
     * any card when empty. Otherwise the card must be the other colour and one rank lower,
     * wrapping.
     */
    public static final boolean canMove(CardPile source, int index, CardPile target) {
        int card;
        if ((card = source.cardAt(index)) == -1) {
            return false;
        }
        int targetCard = target.topCard();
        if (target.type == 1) {
            if (index != source.count - 1) {
                return false;
            }
            if (target.count == 0) {
                if (rankOf(card) == baseRank) {
                    return true;
                }
                return false;
            }
            if (suitOf(card) == suitOf(targetCard) && (rankOf(card) - rankOf(targetCard) + 13) % 13 == 1) {
                return true;
            }
            return false;
        }
        if (targetCard != -1 && (sameColor(suitOf(card), suitOf(targetCard)) || (rankOf(targetCard) - rankOf(card) + 13) % 13 != 1)) {
            return false;
        }
        return true;
    }

    public static final void refreshCanfieldSelection() {
        stock.recyclable = canRedeal();
        stock.setExhausted(stock.count == 0);
        setCarrying(false);
        CardPile selected = GameMIDletHOYLE.selectedPile;
        // After a move, the selection follows the cards to the tableau pile they landed on when
        // followMove is set.
        if (lastTarget != null && lastTarget.type == 0 && selected != lastTarget && followMove) {
            selectPile(selected = lastTarget);
        }
        // An empty selection moves on unless option 16384 will refill empty tableau piles from the
        // reserve.
        if (selected.count == 0 && (!hasOption(16384) || reserve.count <= 0)) {
            if (selected == stock && !canRedeal()) {
                selectPile(GameMIDletHOYLE.waste);
            }
            if (GameMIDletHOYLE.selectedPile == reserve || GameMIDletHOYLE.selectedPile == GameMIDletHOYLE.waste) {
                selectPile(nextPile(0, true));
                return;
            }
            moveSelection(1, true);
            if (GameMIDletHOYLE.selectedPile.count == 0) {
                CardPile fallback;
                if ((fallback = GameMIDletHOYLE.waste).count == 0) {
                    fallback = stock;
                }
                selectPile(fallback);
                return;
            }
        } else if (selected.count > 0) {
            if (!hasOption(65536)) {
                selected.selectTop();
            } else if (selected != sourcePile) {
                // Keeps a selection that already sits on the run start or the top card. Otherwise
                // it snaps to the top.
                if (selected.selectedIndex != selected.count - 1 && selected.selectedIndex != runStart(selected)) {
                    selected.select(selected.count - 1);
                }
            } else {
                selected.selectTop();
            }
            if (!followMove) {
                selected.ensureVisible();
            }
        }
    }

    public static final void checkCanfieldEnd() {
        // Auto-finishing needs stock, waste and reserve empty, and no base-rank card buried under
        // another in the tableau. The top card is left out of the scan because it can be played
        // directly.
        int onlyTableauLeft = stock.count == 0 && waste.count == 0 && reserve.count == 0 ? 1 : 0;
        for (int i = 0; i < 4; i++) {
            CardPile pile = tableau[i];
            for (int index = 0; index < pile.count - 1; index++) {
                if (rankOf(pile.cards[index]) == baseRank) {
                    onlyTableauLeft = 0;
                }
            }
        }
        if (onlyTableauLeft != 0 && autoFinish) {
            autoFinishing = true;
            int i = 0;
            // Plays at most one card to a foundation per call. Each later check plays the next
            // card.
            while (i < 4) {
                CardPile pile;
                CardPile target;
                if ((pile = tableau[i]).count <= 0 || (target = findTarget(pile, pile.count - 1)) == null || target.type != 1) {
                    i++;
                    continue;
                }
                liftCards(pile, pile.count - 1, false);
                setCursor(target);
                finishMove(false);
                completeMove();
                refreshScore();
                playSound(0);
                break;
            }
            // Sets the score to the full 52 once auto-finishing has started.
            scores[0] = 52;
        }
        int won = 1;
        int noMoves = stock.count == 0 && !canRedeal() && findTarget(waste, waste.count - 1) == null && findTarget(reserve, reserve.count - 1) == null ? 1 : 0;
        for (int i = 0; i < 4; i++) {
            CardPile pile = tableau[i];
            // With option 16384, an empty tableau pile is refilled from the reserve top and the
            // check stops there. It runs again after that move.
            if (hasOption(16384) && pile.count == 0 && reserve.count > 0) {
                liftCards(reserve, reserve.count - 1, false);
                setCursor(pile);
                finishMove(false);
                return;
            }
            if (pile.count > 0) {
                int start = runStart(pile);
                boolean endsOnly = hasOption(65536);
                for (int index = start; index < pile.count; index++) {
                    // With option 65536, only the run start and the top card count as movable,
                    // matching how selection works.
                    if ((index == start || index == pile.count - 1 || !endsOnly) && findTarget(pile, index) != null) {
                        noMoves = 0;
                    }
                }
            }
        }
        // Turns up a face-down reserve top card.
        if (reserve.hasHiddenTop()) {
            reserve.flip(reserve.count - 1);
            repaintBoard(false);
        }
        int drawSize = hasOption(2048) ? 3 : 1;
        if (canRedeal()) {
            // When a redeal is possible, checks each card that would sit on top of the waste after
            // another pass. For example, a waste of 7 drawn by 3 checks indices 2, 5 and 6.
            for (int remaining = waste.count; remaining > 0; remaining -= drawSize) {
                int index = waste.count - 1 - Math.max(0, remaining - drawSize);
                if (findTarget(waste, index) != null) {
                    noMoves = 0;
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            CardPile pile;
            if ((pile = foundations[i]).count != 13) {
                won = 0;
            }
        }
        if (won != 0) {
            gameWon();
            return;
        }
        if (noMoves != 0) {
            gameLost();
            return;
        }
        // Offers to give up after at least 10 moves once the stock is spent and cannot be redealt.
        if (moveCount >= 10 && stock.count == 0 && !canRedeal()) {
            promptGiveUp();
        }
    }

    public static final void updateMoveCommands() {
        // Relies on sourcePile and lastTarget both being set, so it is only called after a
        // completed move.
        setCommandsEnabled(sourcePile.type != 0 || lastTarget.type != 0);
    }

    /**
     * During a move only undimmed tableau piles and foundations can take the cursor. Otherwise
     * non-empty tableau, reserve and type-3 piles can. The stock is selectable while it has cards
     * or can still be redealt.
     */
    public static final boolean isSelectable(CardPile pile) {
        if (isMoving()) {
            switch (pile.type) {
                case 0:
                case 1:
                    if (!pile.isDimmed()) {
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
                    if (pile.count <= 0 && !canRedeal()) {
                        return false;
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public void startGame() {
        instance = this;
        initialize();
    }

    public void exitGame() {
        cleanup();
    }
}
