/*
 * Holds all game state in static fields and drives it through static methods, so every method
 * reads and writes the same shared piles, selection and images. One set of handlers deals seven
 * piles and a stock, then plays cards onto endCell when their ranks are adjacent. The other lays
 * out four columns and eight board cells, then moves cards between them. The loaders build every
 * card, suit, board, button and logo image from resource bytes. loadAllImages must run before
 * drawCard or drawDeckIcon, and loadStrings before getString, because those methods read the
 * arrays the loaders fill.
 */
package com.ixvovio.game;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;
import unnamed.BitmapFont;
import unnamed.Sprite;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {

    public static Display display;
    public static boolean paused;
    public static boolean isPaused;
    public static boolean started = false;
    /**
     * Integer division truncates, so a tickRate of 30 gives a delay of 33 rather than 33.3.
     */
    public static int frameDelay = 1000 / GameMIDletHOYLE.tickRate;
    public static boolean demoMode;
    public static String demoExpireText;
    public static boolean autoComplete;
    public static GameMIDletHOYLE instance;
    public static int errorCode;
    public static Command backCommand;
    public static boolean dealing = false;
    private static Random random = null;
    private static byte[] cardValueTable;
    private static int baseOffset;
    private static int readOffset;
    public static final String[] resourceExtensions;
    private static DataInputStream resourceStream;
    private static int resourceSize;
    private static int resourcePosition;
    public static int[] cardRects;
    public static int gridWidth;
    public static int gridHeight;
    public static long startTime;
    public static int selectedIndex;

    public static int[] bestScores;
    public static int[] cardRanks;
    public static int[] cardColors;

    public static byte[] flagBytes;

    /**
     * The pile that key input currently acts on. Many handlers compare it with foundationCard to
     * decide which key bits apply.
     */
    public static Sprite activeCell;
    public static int animFrame;
    public static int animStep;
    public static int deckIndex;
    public static int dragStartX;
    public static int minDirtyY;
    public static int maxDirtyY;
    public static int defaultStartMode;
    public static Sprite[] enemies;
    public static Sprite[] boardCells;
    public static Sprite foundationCard;
    public static Sprite endCell;
    public static Sprite dealtPile;
    public static int layerCount;
    public static int bonusCount;
    public static Sprite dragSource;
    public static int fourthRowIndex;
    public static int hoverIndex;
    public static int dragMode;
    public static int dragY;
    public static long tickPeriod;
    public static int cellFrameIndex;

    /* Card image arrays */
    public static Image[] cardShadows;
    public static Image[] cardImages2;
    public static Image[] cardImages;
    public static Image[] cardBackImages;
    public static Image[] faceImages;
    public static Image[] rankShadows;
    public static Image[] rankImages;
    public static Image[] suitImages;
    public static Image[] suitShadows;
    public static Image backgroundImage;
    public static Image emptySlotShadow;
    public static Image[] bigSuitImages;
    public static Image[] bigSuitShadows;
    public static byte[][] imageData;
    public static Image blackSuitImage;
    public static Image redSuitImage;
    public static Image cornerImage;
    public static Image cornerShadow;
    public static Image boardImage;
    public static Image boardShadow;
    public static Image deckImage;
    /**
     * Holds a quarter of the deck image's width, which is the width of one of its four frames
     * despite the name.
     */
    public static int deckHalfWidth;
    public static int deckHeight;
    /**
     * The height of one rank row in boardImage, which stacks 13 rows.
     */
    public static int boardCellHeight;

    /* Button fonts */
    public static BitmapFont normalButton;
    public static BitmapFont pressedButton;
    public static BitmapFont okButton;
    public static BitmapFont cancelButton;
    public static BitmapFont helpButton;

    public static Image logoImage;
    public static Image logoShadow;

    /* Text data */
    public static String[] strings;
    /**
     * Filled with the 13 comma-separated parts of string entry 143 by loadStrings.
     */
    public static String[] stringParts;
    public static int maxSegments;

    /* ── Game initialization ────────────────────────────────────── */

    public static final void newGame() {
        // Starts the timer only when flag 32 is set. It then deals with moveTopCards into the
        // seven piles and the stock and selects the stock, so input begins there.
        if (hasFlag(32))
            startTimer();
        for (int i = 0; i < 7; i++)
            moveTopCards(enemies[i], 5, true);
        moveTopCards(foundationCard, -1, hasFlag(64));
        selectCell(foundationCard);
        // Resets endCell's split state to position 0, with its counter set from layerCount.
        endCell.splitPos = 0;
        endCell.splitCounter = layerCount;
        queueUndo(false);
    }

    /**
     * Bit 0x10000 plays the stock card whatever is selected. The other bits depend on whether the
     * stock is active. If bits 1 and 0x10 arrive together while the stock is empty, the else-if
     * means nothing happens.
     */
    public static final void handleKeys(int keys) {
        pauseTimer();
        if ((keys & 0x10000) != 0) {
            playWasteCard();
            return;
        }

        if (activeCell == foundationCard) {
            if ((keys & 2) != 0) {
                Sprite c;
                // Bit 2 on the stock jumps to the first cell that findFirstCell(0, true) returns.
                // If there is none, the key is ignored.
                if ((c = findFirstCell(0, true)) != null) {
                    selectCell(c);
                    return;
                }
            } else if ((keys & 0x10) != 0) { playWasteCard(); return; }
        } else {
            if ((keys & 4) != 0) { selectNeighbor(-1, true); return; }
            if ((keys & 8) != 0) { selectNeighbor(1, true); return; }
            if ((keys & 1) != 0) {
                if (foundationCard.cardCount > 0) {
                    selectCell(foundationCard);
                    return;
                }
            } else if ((keys & 0x10) != 0 && canStack(activeCell, endCell)) {
                incrementStat(0);
                selectCurrentCell();
                moveSelected(endCell);
                queueMoveEffects(true);
            }
        }
    }

    public static final void playWasteCard() {
        // An empty stock does nothing. Otherwise its last card (index cardCount - 1) is picked up
        // and moved to endCell. A draw is counted only when flag 64 is clear.
        if (foundationCard.cardCount > 0) {
            moveCardsFrom(foundationCard, foundationCard.cardCount - 1, true);
            if (!hasFlag(64)) {
                countDraw();
            }
            moveSelected(endCell);
            queueMoveEffects(true);
        }
    }

    /**
     * A top card of -1 marks an empty pile. An empty source never stacks, and an empty target
     * accepts anything.
     */
    public static final boolean canStack(Sprite c1, Sprite c2) {
        int t1 = c1.topCard(), t2 = c2.topCard();
        if (t1 == -1) return false;
        if (t2 == -1) return true;
        int r1 = getRank(t1), r2 = getRank(t2), dist = 0, upperRank = 0;
        // Ranks must differ by exactly 1 and do not wrap: ranks 0 and 12 differ by 12 and fail
        // here, unlike in canPlaceOn.
        boolean comparable = Math.abs(r2 - r1) == 1;
        // Without flag 128, a target of rank 12 blocks stacking, so 11 on 12 fails while 11 on 10
        // passes.
        if (!hasFlag(128))
            comparable &= r2 != 12;
        return comparable;
    }

    /**
     * Marks the top card of every playable pile and marks the other piles wholly. It then moves
     * the selection away if the active pile is empty or marked at its top.
     */
    public static final void autoMoveCards() {
        for (int i = 0; i < 7; i++) {
            Sprite c;
            if (canStack(c = enemies[i], endCell))
                c.setMarkIndex(c.cardCount - 1);
            else
                c.setMarked(true);
        }
        Sprite active;
        if ((active = activeCell).cardCount == 0 || active.isMarkedAtTop()) {
            // A type 0 pile first tries its right-hand neighbour and falls back to the stock if
            // that is also unusable.
            if (activeCell.type == 0) {
                selectNeighbor(1, true);
                Sprite a2;
                if ((a2 = activeCell).cardCount == 0 || a2.isMarkedAtTop()) {
                    selectCell(foundationCard);
                    return;
                }
            } else {
                Sprite c;
                if ((c = findFirstCell(0, true)) != null) {
                    selectCell(c);
                    return;
                }
            }
        } else {
            active.selectLast();
        }
    }

    /**
     * noMoves stays true only when all seven piles are empty. deckEmpty stays true only when the
     * stock is empty and no non-empty pile can stack on endCell.
     */
    public static final void checkEndState() {
        boolean noMoves = true, deckEmpty = foundationCard.cardCount == 0;
        for (int i = 0; i < 7; i++) {
            Sprite c;
            if ((c = enemies[i]).cardCount > 0) {
                noMoves = false;
                if (canStack(c, endCell)) deckEmpty = false;
            }
        }
        // While dealing, the turn always advances, whatever the piles hold.
        if (dealing) noMoves = true;
        if (noMoves) { advanceTurn(); return; }
        // The all-empty case is tested first, so clearing the piles wins over being stuck.
        if (deckEmpty) { restartGame(); return; }
    }

    /**
     * The first pass builds the shadow, face and back images for each of 11 entries and saves each
     * entry's record data in shadowData. The second pass writes that data back over the chunk from
     * resource (1, 32) to make rankImages.
     */
    private static void loadCardImages() {
        byte[] bk = getBytes(5, 3);
        unloadResource(5, 3);
        byte[][] shadowData = new byte[11][];
        for (int i = 0; i < 11; i++) {
            char c = "".charAt(i);
            // Entries already filled by the reuse loop below are skipped, so each distinct
            // resource is decoded once.
            if (shadowData[i] == null) {
                byte[] prep = getBytes(1, c);
                unloadResource(1, c);
                rankShadows[i] = Image.createImage(prep, 0, prep.length);
                maskFrame(prep, 16, 27, 0);
                faceImages[i] = rankShadows[i];
                // Saved after maskFrame and before bk is written, so the final loop can restore
                // this entry's data.
                shadowData[i] = readRecordData();
                writeRecordData(bk);
                cardBackImages[i] = createImage(false);
                // Reuse the images of an earlier entry with the same resource
                for (int j = i + 1; j < 11; j++)
                    if (c == "".charAt(j)) {
                        rankShadows[j] = rankShadows[i];
                        shadowData[j] = shadowData[i];
                        faceImages[j] = faceImages[i];
                        cardBackImages[j] = cardBackImages[i];
                    }
            }
        }
        byte[] fu = getBytes(1, 32);
        unloadResource(1, 32);
        loadChunk(fu);
        for (int i = 0; i < 11; i++) {
            writeRecordData(shadowData[i]);
            // createImage gets true for the first ten entries and false for the eleventh.
            rankImages[i] = createImage(i < 10);
        }
    }

    private static void loadBackgroundImages() {
        byte[] cb = getBytes(1, 26), cs = getBytes(1, 4), sh = getBytes(1, 3);
        unloadResource(1, 26); unloadResource(1, 4); unloadResource(1, 3);
        cornerImage = Image.createImage(cs, 0, cs.length);
        cornerShadow = Image.createImage(sh, 0, sh.length);
        maskFrame(cb, 16, 27, 0);
        finishBuffer(false);
        byte[] wk = getBytes(5, 2);
        byte[] working = new byte[cb.length];
        // One pass per suit index 0 to 3. Each pass restarts from a fresh copy of the masked cb
        // and stamps that index's corner marks through maskCorners.
        for (int i = 0; i < 4; i++) {
            System.arraycopy(cb, 0, working, 0, cb.length);
            loadChunk(working);
            maskCorners(cs, sh, 16, 27, i);
            // cardImages and cardImages2 hold the same image for each index.
            cardImages2[i] = cardImages[i] = createImage(true);
            writeRecordData(wk);
            cardShadows[i] = createImage(false);
        }
        byte[] bg = getBytes(1, 31);
        unloadResource(1, 31);
        loadChunk(bg);
        boardImage = createImage(true);
        writeRecordData(wk);
        boardShadow = createImage(false);
        boardImage.getWidth();
        // For example, a board image 104 pixels high gives rows of 8.
        boardCellHeight = boardImage.getHeight() / 13;
        byte[] si = getBytes(1, 33), sc = getBytes(5, 1);
        unloadResource(1, 33); unloadResource(5, 1);
        blackSuitImage = Image.createImage(si, 0, si.length);
        loadChunk(si);
        writeRecordData(sc);
        redSuitImage = createImage(false);
    }

    private static void loadSuitImages() {
        byte[] we = getBytes(5, 6);
        byte[] bi = getBytes(1, 29), lo = getBytes(1, 28);
        unloadResource(5, 6);
        unloadResource(1, 28); unloadResource(1, 29);
        // Each entry's record data is saved in imageData, so the two loops below can lay it over
        // the bi and lo chunks in turn.
        for (int i = 0; i < 11; i++) {
            loadChunk(getBytes(1, "".charAt(i)));
            imageData[i] = readRecordData();
            bigSuitImages[i] = createImage(true);
            writeRecordData(we);
            bigSuitShadows[i] = createImage(false);
            unloadResource(1, "".charAt(i));
        }
        loadChunk(bi);
        for (int i = 0; i < 11; i++) {
            writeRecordData(imageData[i]);
            suitImages[i] = createImage(true);
        }
        writeRecordData(we);
        backgroundImage = createImage(false);
        loadChunk(lo);
        for (int i = 0; i < 11; i++) {
            writeRecordData(imageData[i]);
            suitShadows[i] = createImage(true);
        }
        writeRecordData(we);
        emptySlotShadow = createImage(false);
    }

    public static final void loadButtons() {
        loadChunk(getBytes(1, 34));
        // All three fonts share the glyph data in resource (7, 1). Each is cut from the same chunk
        // after different record data has been written.
        okButton = new BitmapFont(createImage(true), getBytes(7, 1));
        writeRecordData(getBytes(5, 4));
        cancelButton = new BitmapFont(createImage(true), getBytes(7, 1));
        writeRecordData(getBytes(5, 5));
        helpButton = new BitmapFont(createImage(false), getBytes(7, 1));
        unloadResource(7, 1); unloadResource(1, 34); unloadResource(5, 4);
        // normalButton and pressedButton are aliases of okButton and cancelButton, not separate
        // fonts.
        normalButton = okButton; pressedButton = cancelButton;
    }

    public static final void loadLogo() {
        byte[] li = getBytes(1, 27), ld = getBytes(5, 7);
        logoImage = Image.createImage(li, 0, li.length);
        loadChunk(li);
        writeRecordData(ld);
        logoShadow = createImage(false);
    }

    public static final void loadAllImages() {
        loadCardImages();
        loadBackgroundImages();
        loadSuitImages();
        // imageData is released here because only loadSuitImages uses it.
        imageData = (byte[][]) null;
        loadButtons();
        loadLogo();
        deckImage = getImage(30, 0);
        // Shifting right by 2 takes a quarter of the width, matching the four frames that
        // drawDeckIcon selects with deckIndex % 4.
        deckHalfWidth = deckImage.getWidth() >> 2;
        deckHeight = deckImage.getHeight();
    }

    /* ── Image helpers ──────────────────────────────────────────── */

    public static final void maskFrame(byte[] rgb, int w, int h, int off) {
        // Splits a (w - off) by (h - off) grid into four quadrants taken from the four corners of
        // rgb. With w=16, h=27, off=0, the tiles are 8x13, 8x13, 8x14 and 8x14, so an odd height
        // puts the extra row in the bottom half.
        int x4 = w - off, y4 = h - off;
        initGrid(x4, y4, rgb, 0, rgb.length);
        blitTile(0, 0, rgb, 0, 0, x4 / 2, y4 / 2);
        blitTile(x4 / 2, 0, rgb, w - x4 + x4 / 2, 0, x4 - x4 / 2, y4 / 2);
        blitTile(0, y4 / 2, rgb, 0, h - y4 + y4 / 2, x4 / 2, y4 - y4 / 2);
        blitTile(x4 / 2, y4 / 2, rgb, w - x4 + x4 / 2, h - y4 + y4 / 2, x4 - x4 / 2, y4 - y4 / 2);
    }

    public static final void drawImageCorners(Graphics g, Image img, int corner, int x, int y) {
        int iw = img.getWidth(), ih = img.getHeight();
        // Draws the image in four quadrants and skips its middle corner pixels. For iw=16 and
        // corner=2, iw3=14: the left half is source 0..6 drawn at x, and the right half is source
        // 9..15 drawn at x+7, so the card comes out 14 wide.
        int iw3 = iw - corner, ih3 = ih - corner;
        for (int i = 0; i < 4; i++) {
            int fx = i % 2, fy = i / 2;
            int clipX = fx != 0 ? iw - iw3 + iw3 / 2 : 0;
            int clipY = fy != 0 ? ih - ih3 + ih3 / 2 : 0;
            int sx = fx != 0 ? x + iw3 / 2 : x;
            int sy = fy != 0 ? y + ih3 / 2 : y;
            int sw = fx != 0 ? iw3 / 2 : iw3 - iw3 / 2;
            int sh = fy != 0 ? ih3 / 2 : ih3 - ih3 / 2;
            GameView.drawClippedImage(g, img, sx, sy, clipX, clipY, sw, sh);
        }
    }

    public static final void maskCorners(byte[] chk, byte[] mask, int w, int h, int index) {
        // Index picks a 5-pixel column of chk and an 8-pixel column of mask. For w=16, h=27:
        // pad=9, so marks land at (2,9) and (8,2), and the mask lands at (5,15).
        int pad = (h - 2 - 6) / 2;
        blitTile(2, pad, chk, 5 * index, 0, 5, 6);
        int tx = w - 1 - 2 - 5, ty = 2;
        blitTile(tx, ty, chk, 5 * index, 0, 5, 6);
        int sx = w - 1 - 2 - 8, sy = h - 2 - 2 - 8;
        blitTile(sx, sy, mask, 8 * index, 0, 8, 8);
    }

    public static final void drawCornerMarks(Graphics g, int corner, int x, int y, int suit) {
        // Uses the same offsets as maskCorners, computed on the size shrunk by corner, so drawn
        // marks line up with baked ones when corner is 0.
        int rw = 16 - corner, rh = 27 - corner;
        GameView.drawAnchoredImage(cornerImage, x + 2, y + (rh - 2 - 6) / 2, suit, 4, false, 0, g);
        GameView.drawAnchoredImage(cornerImage, x + rw - 1 - 2 - 5, y + 2, suit, 4, false, 0, g);
        GameView.drawAnchoredImage(cornerShadow, x + rw - 1 - 2 - 8,
                                   y + rh - 2 - 2 - 8, suit, 4, false, 0, g);
    }

    public static final void clipToCard(boolean revealed, int corner, int x, int y) {
        // Only records a dirty rectangle of 16 - corner by 27 - corner. It does not change any
        // clip.
        addDirtyRegion(x, y, 16 - corner + 0, 27 - corner + 0);
    }

    /* ── Card rendering ─────────────────────────────────────────── */

    public static final void drawCard(Graphics g, int rank, int opaque, boolean half, boolean enlarged, int x, int y, int w, int h) {
        // A card value of -1 selects the non-card images, indexed by selectedIndex, instead of
        // suit images.
        int suit = getSuit(rank);
        boolean isCard = rank != -1;
        if (enlarged) {
            // Enlarging shifts the card up and left by half of opaque: opaque 4 moves it by 2
            // pixels. It then draws at full size, never as the half variant.
            int shrink = (0 - opaque) / 2;
            x += shrink; y += shrink; opaque = 0; half = false;
        }
        Image img = null;
        if (half) {
            if (isCard) {
                img = isBlackSuit(suit) ? blackSuitImage : redSuitImage;
                // Half images are narrower than 16 pixels, so they are centred within the 16-pixel
                // card width.
                x += (16 - img.getWidth()) / 2;
            } else {
                img = rankImages[selectedIndex];
                x += (16 - img.getWidth()) / 2;
            }
        } else {
            if (opaque == 0) {
                if (isCard)
                    img = enlarged ? cardShadows[suit] : cardImages2[suit];
                else
                    img = enlarged ? cardBackImages[selectedIndex] : faceImages[selectedIndex];
            } else {
                img = isCard ? cardImages[suit] : rankShadows[selectedIndex];
                if (opaque == 0)
                    addDirtyRegion(x, y - 1, img.getWidth(), img.getHeight() + 2);
            }
        }
        int cx = g.getClipX(), cy = g.getClipY();
        int cw = g.getClipWidth(), ch = g.getClipHeight();
        // Intersects the caller's clip with the card's rectangle. A width or height of 0 or less
        // falls back to 16 - opaque or 27 - opaque.
        int ax = Math.max(cx, x + 0), ay = Math.max(cy, y + 0);
        int ax2 = Math.min(cx + cw, x + 0 + (w > 0 ? w : 16 - opaque));
        int ay2 = Math.min(cy + ch, y + 0 + (h > 0 ? h : 27 - opaque));
        // Returns before changing the clip when nothing is visible, so the caller's clip is never
        // left altered.
        if (ax2 - ax <= 0 || ay2 - ay <= 0) return;
        int clipW = ax2 - ax, clipH = ay2 - ay;
        g.setClip(ax, ay, clipW, clipH);
        if (opaque != 0 && opaque != 0) {
            // A nonzero opaque draws through drawImageCorners, so the card shrinks by opaque
            // pixels in each direction.
            drawImageCorners(g, img, opaque, x + 0, y + 0);
            if (isCard)
                drawCornerMarks(g, opaque, x + 0, y + 0, suit);
        } else {
            g.drawImage(img, x + 0, y + 0, 20);
        }
        if (isCard && !half) {
            int rank2 = getRank(rank);
            // Draws the rank as one of 13 rows of the board image, at an inset of 2 pixels.
            GameView.drawAnchoredImage(enlarged ? boardShadow : boardImage,
                x + 2, y + 2, rank2, 13, true, 20, g);
        }
        // Restores the clip that was read at entry.
        g.setClip(cx, cy, cw, ch);
    }

    public static final void drawDeckIcon(Graphics g, int x, int y) {
        // Positions the chosen frame so that x sits one pixel inside its right edge and y at its
        // vertical centre.
        int ix = x + (1 - deckHalfWidth);
        int iy = y - deckHeight / 2;
        GameView.drawAnchoredImage(deckImage, ix, iy, deckIndex % 4, 4, false, 0, g);
        addDirtyRegion(ix, iy, deckImage.getWidth() >> 2, deckImage.getHeight());
    }

    public static final void loadStrings(DataInputStream in) throws Exception {
        // Reads a count followed by that many UTF strings. The stream must be positioned at the
        // count.
        strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; i++)
            strings[i] = in.readUTF();
        int start = 0; int end = 0;
        // Entry 143 holds 13 comma-separated parts
        String combined = strings[143];
        for (int i = 0; i < 13; i++) {
            // 44 is the comma character. A missing final comma makes the last part run to the end
            // of the string.
            end = combined.indexOf(44, start);
            if (end == -1) end = combined.length();
            stringParts[i] = combined.substring(start, end);
            start = end + 1;
        }
        // Cleared after splitting, so getString(143) now returns "".
        strings[143] = null;
    }
    public static final String getString(int i) {
        return strings[i] == null ? "" : strings[i];
    }
    public static final void drawBoardBackground() {
        // Divides the screen into six columns: four full-height columns on the left, then two
        // columns of four cells. On a 176x208 screen, tw=29, th=198 and row=49, so cell 5 sits at
        // (145, 98).
        int tw = GameView.screenWidth / 6, th = GameView.screenHeight - 10;
        int row = th / 4;
        for (int i = 0; i < 4; i++)
            createCell(0, tw * i, 0, tw, th, 1, 13, i);
        for (int i = 0; i < 8; i++)
            createCell(1, tw * (4 + i % 2), row * (i / 2), tw, row, 0, 52, -1);
    }

    public static final void resetFoundations() {
        // Starts the timer only when flag 0x20000 is set. It then fills the four columns and
        // selects the first one.
        if (hasFlag(0x20000)) startTimer();
        for (int i = 0; i < 4; i++)
            moveTopCards(enemies[i], 13, true);
        selectCell(enemies[0]);
    }
    public static final void handleTouch(int key) {
        pauseTimer();
        // With a selection, the keys choose where dragSource's cards go. Without one, they move
        // the cursor or pick cards up.
        if (hasSelection()) {
            if ((key & 1) != 0) {
                if (dragSource.type == 1)
                    moveSelected(findCellInBoard(-2, false, true));
            } else if ((key & 2) != 0) {
                if (dragSource.type == 1)
                    moveSelected(findCellInBoard(2, false, true));
            } else if ((key & 4) != 0) {
                if (dragSource.type != 0) {
                    Sprite c;
                    if ((c = findCellInBoard(-1, false, false)) != null)
                        moveSelected(c);
                    else cancelSelection();
                } else {
                    Sprite c;
                    if ((c = findLastCell(1, false)) != null)
                        moveSelected(c);
                }
            } else if ((key & 8) != 0) {
                if (dragSource.type != 0) {
                    Sprite c;
                    if ((c = findCellInBoard(1, false, false)) != null)
                        moveSelected(c);
                    else cancelSelection();
                } else {
                    Sprite c;
                    if ((c = findFirstCell(1, false)) != null)
                        moveSelected(c);
                }
            } else if ((key & 0x20000) != 0 && dragSource.type == 0) {
                autoMoveToFoundation(); return;
            } else if ((key & 0x10) != 0) {
                // Confirming over a type 0 source only plays effects. Other sources drop onto
                // dealtPile if canPlaceOn allows it, and otherwise the selection is cancelled.
                if (dragSource.type == 0) {
                    queueMoveEffects(false); return;
                } else if (canPlaceOn(dealtPile, dragSource))
                    moveCard(dealtPile, dragSource);
                else
                    cancelSelection();
            }
        } else {
            if ((key & 4) != 0)
                selectNeighbor(-1, true);
            else if ((key & 8) != 0)
                selectNeighbor(1, true);
            else if ((key & 0x20020) != 0)
                autoMoveToFoundation();
            else if ((key & 0x10) != 0) {
                Sprite src = activeCell;
                for (int i = 0; i < 8; i++) {
                    Sprite tgt;
                    tgt = boardCells[i];
                    // Marks each board cell that cannot take the active pile's top card before
                    // that card is picked up.
                    tgt.setMarked(!canPlaceOn(src, tgt));
                }
                selectCurrentCell();
            }
        }
    }
    private static void autoMoveToFoundation() {
        // Uses dealtPile while a selection is held, and the active cell otherwise.
        Sprite src = hasSelection() ? dealtPile : activeCell;
        Sprite tgt = null;
        for (int i = 0; i < 8; i++) {
            Sprite s;
            // The first pass accepts only non-empty cells. A card that fits on an 8 goes there
            // even if an empty cell comes earlier in the order.
            if ((s = boardCells[i]).cardCount > 0 && canPlaceOn(src, s)) {
                tgt = s;
                break;
            }
        }
        // Otherwise take any cell that accepts the card
        if (tgt == null)
            for (int i = 0; i < 8; i++) {
                Sprite s;
                // canPlaceOn accepts any empty cell, so this pass takes the first empty or fitting
                // cell.
                if (canPlaceOn(src, s = boardCells[i])) {
                    tgt = s;
                    break;
                }
            }
        if (tgt != null)
            moveCard(src, tgt);
        else
            queueMoveEffects(false);
    }
    public static final boolean canPlaceOn(Sprite src, Sprite dst) {
        int srcTop = src.topCard();
        int dstTop = dst.topCard();
        if (dstTop != -1) {
            // The difference may be 1 or 12, so ranks wrap: 0 and 12 count as adjacent.
            int diff = Math.abs(getRank(dstTop) - getRank(srcTop));
            return (diff == 1 || diff == 12)
                && (!hasFlag(262144) ||
                    !isSameColor(getSuit(srcTop), getSuit(dstTop)));
        }
        // An empty destination accepts any card.
        return true;
    }
    public static final void moveCard(Sprite src, Sprite dst) {
        // When nothing is held yet, picks up src's top card first. moveSelected is skipped when
        // dst is the pile the cards came from.
        incrementStat(0);
        if (!hasSelection())
            moveCardsFrom(src, src.cardCount - 1, true);
        if (dragSource != dst)
            moveSelected(dst);
        queueMoveEffects(true);
    }

    public static final void advanceDeal() {
        // After deactivating all units, the selection steps right from an empty pile. Otherwise
        // the selection moves to the pile's last card.
        setAllUnitsActive(false);
        Sprite active;
        if ((active = activeCell).cardCount == 0)
            selectNeighbor(1, true);
        else
            active.selectLast();
    }

}
