/*
 * Drives a MIDP game canvas: in mode 0 it paints framed menu and text panels, and in mode 1 it
 * paints and updates a side-scrolling level whose actors move along ground tracks sampled from
 * Hermite curves, with all positions in 10-bit fixed point. Key codes become bit masks that
 * pressKeys and releaseKeys collect and commitKeys hands to the per-tick update, which runs
 * physics in sub-steps, resolves collisions and switches between loading, playing, results and end
 * screens. Resources are addressed by type and index through slot tables built by init, loaded
 * from single files or .rpk packs, and cached with flag bits in a byte array shared by the loader
 * and the game code. Most state is static and shared between the canvas callbacks, the game loop
 * and the loading code, so the tables filled by init, initSuperRes, loadStrings, initCommands and
 * initBugManagement must exist before the drawing and update code reads them.
 */
package unnamed;

import com.ixvovio.game.GameMIDletIce2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

// Main game canvas: key handling, text and option menu layout, panel and border drawing,
// soft key labels, record storage and resource loading.
public final class GameScreen extends Canvas {
    /**
     * Screen offset added by toScreenX and by the track, tile and background drawing; initView
     * sets it to the view origin or to zero.
     */
    public static int originX;
    public int originY2;
    public int bottomMargin;
    public int viewY;
    public int viewHeight;
    public int viewX;
    public int screenWidth;
    public long elapsedTime;
    /**
     * Static MIDlet set by init; sound, key dispatch, screens and score saving all go through it,
     * including the calls written as this.midlet.
     */
    private static GameMIDletIce2 midlet;
    public int screenHeight;
    /**
     * Color that paint fills the whole screen with in mode 0 before the background image and
     * panel.
     */
    public int bgColor = 0;
    /**
     * Set when the canvas is shown or a redraw is requested, and cleared at the end of every
     * paint.
     */
    public boolean dirty;
    public int scrollY = 0;
    /**
     * Font id of the shadowed bold font used for panel rows, headers and most game text.
     */
    public int currentFont2 = -1;
    /**
     * Font id of the plain font used for the selected menu item and highlighted game texts.
     */
    public int fontId = -1;
    private String[] storedLines = null;
    /**
     * Font id used for the soft key labels; paintCommands and the repaint strip in addCommand both
     * size themselves on its height.
     */
    public int commandFont;
    private boolean imageDrawn;
    /**
     * Resource id of backImage; setIcon reloads the image only when this id changes.
     */
    private int imageIndex;
    /**
     * Title and subtitle of the panel; a title adds a line plus padding above the rows, and a
     * subtitle adds one more line only when a title exists.
     */
    private String[] headerLines;
    private Image backImage;
    /**
     * For each panel row, the number of split items before it (a split item's own second row
     * counts it), so row minus lineMap[row] is the item index; room for 15 rows.
     */
    private int[] lineMap = new int[15];
    /**
     * Number of items that setLines split into two rows; handleMenuInput subtracts it when finding
     * the last selectable item.
     */
    private int drawFlags;
    /**
     * Position and Graphics anchor of backImage, drawn by paint in mode 0 before the panel.
     */
    private int imageX;
    private int imageY;
    private int imageAnchor;
    /**
     * Rows drawn by paintContent: wrapped text lines in text mode, or menu items split by
     * setLines.
     */
    private String[] labels;
    /**
     * Optional right-aligned values, one per row, drawn beside the labels; null shows none.
     */
    private String[] hints;
    /**
     * The selection marker is drawn only while scrollOffset equals scrollLimit.
     */
    private int scrollOffset;
    private int scrollLimit;
    /**
     * When false, paint in mode 0 shows only the background; showText and showMenu set it after
     * layout.
     */
    public boolean needsRedraw;
    /**
     * True for wrapped text, where the cursor scrolls by pages and no row is selectable; false for
     * menus.
     */
    private boolean multiLine;
    /**
     * Position of the cursor inside the visible window, so the first visible item is cursor minus
     * cursorX; stays 0 in text mode.
     */
    private int cursorX;
    /**
     * Selected item in a menu, or first visible row in text mode.
     */
    private int cursor;
    private int contentWidth;
    /**
     * Height of the row area including padding; layoutContent first sets it to the room left and
     * then shrinks it to the rows that fit.
     */
    private int availableHeight;
    /**
     * Holds the number of rows shown at once, not a width.
     */
    private int lineWidth;
    /**
     * Height above the rows taken by the icon image and header lines.
     */
    private int lineSpacing;
    public int panelX;
    public int panelWidth;
    public int panelY;
    public int panelHeight;
    /**
     * Padding in pixels used on every side of the rows and below the title.
     */
    public int colCount;
    /**
     * Bits 0-1 horizontal alignment (1 right, 2 centre), bits 2-3 vertical (4 bottom, 8 centre),
     * 64 scroll bar, 128 border frame, 256 logo image, 512 two-row horizontal menu.
     */
    public int alignFlags;
    public Image iconImage;
    /**
     * Eleven commands built by initCommands; indexes 0 and 1 and 9 and 10 have empty labels.
     */
    private static Command[] commands;
    /**
     * Number of resources per type index, used by init to size the cache and flag offsets.
     */
    public static final int[] slotSizes;
    /**
     * Per-resource flags: 2 own file, 4 loaded at boot, 8 loaded, 0x20 raw bytes, 0x40 inside a
     * pack; init uses this same array as dataBuffer, so the loaded bit is written into it.
     */
    public static final byte[] defaultFlags;
    public static final byte[] dataBlob;
    /**
     * One-element output buffer for evalCurve, read by loadMeshes.
     */
    public static final int[] letterSpacing;
    /**
     * One entry per 12 px screen column for two layers: row 0 the y where fill tiles start below
     * the layer 0 track, row 1 the y where they end above the layer 1 track.
     */
    public static int[][] columnBounds;
    /**
     * The first activeCount entries are the actors that update moves and tests for collisions
     * every sub-step.
     */
    public static final Actor[] activeEntries;
    public static final long[] keyMasks;
    /**
     * Strip record from createAnimFrames for image 147 with eight frames, drawn by
     * drawBorderFrame.
     */
    public static int[] borderTiles;
    /**
     * HUD bar fill on a 1024 scale, passed to setHudState.
     */
    public static int cursorPos;
    public static int livesLeft;
    /**
     * Pickups collected; compared against bestScore, the level's target, on the results screen.
     */
    public static int currentScore;
    public static boolean debugOverlay;
    /**
     * When set, the next update only clears it and refreshes the MIDlet, and paintCommands draws
     * no soft key labels.
     */
    public static boolean hasLost;
    /**
     * -1 ended, 0 playing, 1 loading a level, 2 retry, 3 next level, 4 game over, 5 results
     * screen, 6 final screen, as handled by update.
     */
    public static int gameState;
    /**
     * Command index meaning no left command (0 or 1 depending on JAD_SK_PLACEMENT); also decides
     * which side each label is drawn on.
     */
    public static int emptyLeftCommand;
    /**
     * First flag index of each type in dataBuffer; index 0 holds the total resource count used for
     * progress.
     */
    private static int[] slotOffsets;
    /**
     * Resources processed so far by loadAllResources, reported as progress.
     */
    private static int bootCount;
    private static int[] slotCounts;
    /**
     * Flag byte per resource, in type order, indexed by slotOffsets[type] + index.
     */
    private static byte[] dataBuffer;
    /**
     * Loaded resources per [type][index]: an Image for cooked images, a byte array otherwise; null
     * means not loaded.
     */
    private static Object[][] resourceCache;
    /**
     * Class whose getResourceAsStream opens all resource files.
     */
    private static Class cachedClass;
    /**
     * While true, waitWhilePaused blocks every loading loop; read only under lock.
     */
    private static boolean muted;
    private static Object lock;
    /**
     * Created on first use by randomInt, seeded from the clock.
     */
    private static Random random;

    /**
     * Registers itself as the shared instance that the static drawing code reads, switches to full
     * screen before reading the size, and creates two fonts; resetFonts runs first because addFont
     * and addShadowFont fill slots from index 0, giving ids 0 and 1.
     */
    public GameScreen() {
        instance = this;
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.viewWidth = this.screenWidth;
        this.viewHeight = this.screenHeight;
        this.headerLines = new String[2];
        // Fonts must be reset before the ids below are handed out, or they would continue after
        // older entries.
        resetFonts();
        this.currentFont2 = addShadowFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF, 0);
        this.fontId = this.commandFont = addFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
    }

    /** Mode 0 shows the menu and text panels, mode 1 the game. */
    public final void setState(int state) {
        this.mode = state;
        requestRedraw();
    }

    /** Phase 1 builds the level that beginStage chose. */
    public static final void setPhase(int phase) {
        if (phase == 1) {
            // loadLevel reads the level number from comboTimer, which beginStage stored.
            loadLevel();
        }
    }

    /**
     * setGraphics makes g available to applyFont and drawText for the duration of this paint;
     * clearGraphics at the end turns applyFont into a no-op outside paint.
     */
    public final void paint(Graphics g) {
        setGraphics(g);
        if (this.mode == 0) {
            // Full-screen clip first, since an earlier paint may have left a narrower one.
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(this.bgColor);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            if (this.backImage != null) {
                g.drawImage(this.backImage, this.imageX, this.imageY, this.imageAnchor);
            }
            // Panel content is drawn only after showText or showMenu; clearContent hides it.
            if (this.needsRedraw) {
                paintContent(g);
            }
        } else {
            // Game mode: renderFrame draws the frame for the current gameState.
            renderFrame(g);
        }
        // paintContent and renderFrame narrow the clip; the soft key bar needs it reset to the
        // screen.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        paintCommands(g);
        clearGraphics();
        this.dirty = false;
    }

    /**
     * Clears the MIDlet's pause and interruption flags and its frame and tick timestamps, then
     * restarts the current sound when the MIDlet is in state 0, 1 or 2 and a sound index of 0 or
     * more is set.
     */
    public final void showNotify() {
        this.midlet.paused = false;
        this.midlet.lastFrameTime = -1L;
        this.midlet.lastTickTime = -1L;
        this.midlet.interrupted = false;
        if ((this.midlet.state == 0 || this.midlet.state == 1 || this.midlet.state == 2)
                && this.midlet.currentSound > -1) {
            this.midlet.playSound(this.midlet.currentSound, 0);
        }
        this.imageDrawn = true;
        this.dirty = true;
    }

    /**
     * Draws one frame of a vertical strip: anchor bits 8 (RIGHT), 1 (HCENTER), 32 (BOTTOM) and 2
     * (VCENTER) shift the frame origin, the clip is narrowed to the frame intersected with the
     * current clip, and the image is drawn shifted up by slice_index frames. Example: slice 1 of
     * height 10 at y 50 with anchor 0 draws the image at y 40 with the clip from 50 to 60.
     */
    public static final void drawClippedImage(Graphics g, Image img, int slice_index, int slice_width,
                                              int slice_height, int x, int y, int anchor, boolean mirror_x, boolean mirror_y) {
        int i = x;
        int i2 = y;
        if ((anchor & 8) != 0) {
            i -= slice_width;
        }
        if ((anchor & 1) != 0) {
            i -= slice_width / 2;
        }
        if ((anchor & 32) != 0) {
            i2 -= slice_height;
        }
        if ((anchor & 2) != 0) {
            i2 -= slice_height / 2;
        }
        // The old clip is kept as edges so it can be restored after drawing.
        int clip_l = g.getClipX();
        int clip_t = g.getClipY();
        int clip_r = clip_l + g.getClipWidth();
        int clip_b = clip_t + g.getClipHeight();
        int l = i;
        int t = i2;
        int r = l + slice_width;
        int b = t + slice_height;
        if (l < clip_l) {
            l = clip_l;
        }
        if (t < clip_t) {
            t = clip_t;
        }
        if (r > clip_r) {
            r = clip_r;
        }
        if (b > clip_b) {
            b = clip_b;
        }
        g.setClip(l, t, r - l, b - t);
        // Anchor 20 is TOP | LEFT; the frame's offset inside the strip is handled by moving the
        // whole image up.
        g.drawImage(img, i, i2 - (slice_height * slice_index), 20);
        g.setClip(clip_l, clip_t, clip_r - clip_l, clip_b - clip_t);
    }

    public final void clearLines() {
        this.storedLines = null;
    }

    /**
     * Key codes 35 and 48 are checked only when the MIDlet's cheat mode is on; every other key
     * goes straight to pressKeys.
     */
    public final void keyPressed(int key) {
        // Debug keys: '#' switches the game state, '0' toggles the overlay and adjusts the HUD
        if (GameMIDletIce2.cheatMode) {
            if (key == 35) {
                gameState = 3;
                return;
            }
            if (key == 48) {
                debugOverlay = !debugOverlay;
                setHudState(0);
                setHudState(cursorPos);
                livesLeft += 8;
                setHudTimer(livesLeft);
            }
        }
        // '#' returns above; '0' still records its own key mask after the debug actions.
        pressKeys(getKeyMask(key));
    }

    public final void keyReleased(int key) {
        releaseKeys(getKeyMask(key));
    }

    /**
     * Blocks the caller, polling every 50 ms, until the MIDlet is no longer paused, then shows
     * this canvas in game mode and notifies the MIDlet with event 8.
     */
    public final void activate() {
        while (this.midlet.paused) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
                // keep waiting
            }
        }
        Display.getDisplay(this.midlet).setCurrent(this);
        this.dirty = true;
        setState(1);
        this.midlet.notifyEvent(8);
    }

    public final void requestRedraw() {
        this.imageDrawn = true;
        this.dirty = true;
    }

    /**
     * Anchor 3 is HCENTER | VCENTER, so the image is centred on the middle of the screen.
     */
    public final void showCenteredIcon(int id) {
        setIcon(id, this.screenWidth >> 1, this.screenHeight >> 1, 3);
    }

    /**
     * Keeps the cached image while the same id is set again and drops it when the id changes; a
     * negative id leaves no background image.
     */
    public final void setIcon(int id, int x, int y, int position) {
        this.imageX = x;
        this.imageY = y;
        this.imageAnchor = position;
        if (id != this.imageIndex) {
            this.backImage = null;
        }
        this.imageIndex = id;
        if (this.backImage == null && this.imageIndex >= 0) {
            this.backImage = getImage(this.imageIndex, 0);
        }
    }

    /**
     * Empties the panel; paint skips paintContent until needsRedraw is set again by showText or
     * showMenu.
     */
    public final void clearContent() {
        requestRedraw();
        this.needsRedraw = false;
        this.labels = null;
        this.hints = null;
        String[] strArr = this.headerLines;
        this.headerLines[1] = null;
        strArr[0] = null;
    }

    /**
     * True only for a shown menu; wrapped text has no selectable rows.
     */
    public final boolean isSelectable() {
        if (this.needsRedraw && !this.multiLine) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the body to the panel width, lays the panel out and paints it synchronously:
     * serviceRepaints returns only after the pending paint has run.
     */
    public final void showText(String title, String subtitle, String text, int unused) {
        clearContent();
        this.headerLines[0] = title;
        this.headerLines[1] = subtitle;
        // Padding on both sides is removed; e.g. panelWidth 200 and colCount 6 give 188, and 183
        // with the scroll bar bit.
        int wrapWidth = this.panelWidth - 2 * this.colCount;
        if ((this.alignFlags & 64) != 0) {
            // leave room for the scroll bar
            wrapWidth -= 5;
        }
        // wrapText counts the lines first and then fills them, so labels holds exactly the wrapped
        // rows.
        this.labels = wrapText(this.currentFont2, text, wrapWidth);
        this.multiLine = true;
        layoutContent();
        this.needsRedraw = true;
        repaint();
        serviceRepaints();
    }

    /**
     * Lays the items out and then presses the step key as many times as needed to reach the
     * initial selection, so cursor and cursorX end where key handling would put them.
     */
    public final void showMenu(String title, String subtitle, String[] items, String[] values, boolean preformatted,
                               int selection) {
        clearContent();
        this.headerLines[0] = title;
        this.headerLines[1] = subtitle;
        this.labels = items;
        this.hints = values;
        this.multiLine = preformatted;
        layoutContent();
        this.needsRedraw = true;
        // Converts a row index to an item index through lineMap; with items {A, B\nC, D}, lineMap
        // is {0, 0, 1, 1} and selection 3 gives 2 steps.
        int steps = selection - this.lineMap[selection];
        long stepKey = 4L;
        // Step key 8 matches keyMasks[1], the down group, in list mode; 4 matches keyMasks[3], the
        // right group, which moves the cursor in two-row mode.
        if ((this.alignFlags & 512) == 0) {
            stepKey = 8L;
        }
        // move the cursor down to the initial selection
        for (; steps > 0; steps--) {
            handleMenuInput(stepKey);
        }
    }

    /**
     * Places the panel with an equal margin on every side; align 128 asks paintContent for a
     * border frame and 192 adds the scroll bar bit 64.
     */
    public final void setPanel(int margin, int padding, boolean scrollBar, int selection, int scroll_start,
                               int scroll_end) {
        int align = 128;
        if (scrollBar) {
            align = 192;
        }
        setLayout(margin, margin, this.screenWidth - 2 * margin, this.screenHeight - 2 * margin, padding, align,
                selection, scroll_start, scroll_end, null);
    }

    /**
     * Stores the geometry and flags and recomputes the row layout at once from whatever labels and
     * headers are already set.
     */
    public final void setLayout(int x, int y, int width, int height, int _colCount, int align, int _cursor,
                                int scroll_start, int scroll_end, Image _icon) {
        this.panelX = x;
        this.panelY = y;
        this.panelWidth = width;
        this.panelHeight = height;
        this.colCount = _colCount;
        this.alignFlags = align;
        this.scrollOffset = scroll_start;
        this.scrollLimit = scroll_end;
        this.iconImage = _icon;
        layoutContent();
    }

    /**
     * Computes how many rows fit and resets the cursor to the first item. Example: panelHeight
     * 200, a title with font height 14 and padding 6 give lineSpacing 20 and room 180, so at most
     * (180 - 12) / 14 = 12 rows; availableHeight then shrinks to rows * 14 + 12.
     */
    private void layoutContent() {
        this.cursor = 0;
        this.cursorX = 0;
        int lineHeight = getFontHeight(this.currentFont2);
        this.drawFlags = 0;
        this.lineSpacing = 0;
        if (this.iconImage != null) {
            this.lineSpacing += this.iconImage.getHeight();
        }
        // A subtitle counts only when a title is set.
        if (this.headerLines[0] != null) {
            this.lineSpacing += lineHeight + this.colCount;
            if (this.headerLines[1] != null) {
                this.lineSpacing += lineHeight;
            }
        }
        this.contentWidth = this.panelWidth;
        this.availableHeight = this.panelHeight - this.lineSpacing;
        if (this.labels != null) {
            // Menus are split into rows first so the two-row items count in the row total.
            if (!this.multiLine) {
                setLines(this.labels);
            }
            // Starts as the row count and is then limited by the room; with no labels the previous
            // value is kept.
            this.lineWidth = this.labels.length;
        }
        // Two-row horizontal mode always shows two rows.
        if ((this.alignFlags & 512) == 512) {
            this.lineWidth = 2;
        } else {
            this.lineWidth = Math.min(this.lineWidth, (this.availableHeight - (2 * this.colCount)) / lineHeight);
        }
        // The area is trimmed to whole rows plus padding, which also decides where vertical
        // alignment puts the block.
        this.availableHeight = (this.lineWidth * lineHeight) + (2 * this.colCount);
        requestRedraw();
    }

    /**
     * Splits each item at its first newline into two rows (later newlines stay in the second row)
     * and builds lineMap and drawFlags. Example: {A, B\nC, D} gives rows A, B, C, D, lineMap {0,
     * 0, 1, 1} and drawFlags 1. lineMap has 15 entries, so more than 15 rows throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setLines(String[] lines) {
        Vector v = new Vector();
        int _lines = 0;
        int i_8 = 0;
        this.drawFlags = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].indexOf("\n") != -1) {
                v.addElement(lines[i].substring(0, lines[i].indexOf("\n")));
                int i2 = _lines;
                _lines++;
                this.lineMap[i2] = i_8;
                i_8++;
                v.addElement(lines[i].substring(lines[i].indexOf("\n") + 1, lines[i].length()));
                int i3 = _lines;
                _lines++;
                this.lineMap[i3] = i_8;
                this.drawFlags++;
            } else {
                int i4 = _lines;
                _lines++;
                this.lineMap[i4] = i_8;
                v.addElement(lines[i]);
            }
        }
        // The Vector is copied into a new array, replacing the item array passed in.
        this.labels = new String[v.size()];
        for (int i5 = 0; i5 < v.size(); i5++) {
            this.labels[i5] = (String) v.elementAt(i5);
        }
    }

    /**
     * Adds the lineMap entry at the cursor position to the cursor; a cursor of 15 or more returns
     * 0.
     */
    public final int getSelectedLineIndex() {
        if (this.cursor < this.lineMap.length) {
            return this.cursor + this.lineMap[this.cursor];
        }
        return 0;
    }

    /**
     * In list mode (bit 512 clear) the keyMasks[2] and [3] groups are passed to the MIDlet as 2
     * and 4 and the [0] and [1] groups move the cursor; in two-row mode [2] and [3] move it and
     * [0] and [1] do nothing. Only the first matching group is handled per call.
     */
    public final void handleMenuInput(long keys) {
        boolean listMode = (this.alignFlags & 512) == 0;
        boolean moveUp = false;
        boolean moveDown = false;
        if ((keys & keyMasks[2]) != 0L) {
            if (listMode) {
                this.midlet.handleKeys(2L);
            } else {
                moveUp = true;
            }
        } else if ((keys & keyMasks[0]) != 0L) {
            if (listMode) {
                moveUp = true;
            }
        } else if ((keys & keyMasks[3]) != 0L) {
            if (listMode) {
                this.midlet.handleKeys(4L);
            } else {
                moveDown = true;
            }
        } else if ((keys & keyMasks[1]) != 0L) {
            if (listMode) {
                moveDown = true;
            }
        } else if ((keys & keyMasks[4]) != 0L) {
            // Fire is forwarded as 2097152, the same bit getKeyMask gives the left soft key.
            this.midlet.handleKeys(2097152L);
        }
        // cursorX follows the cursor inside the visible window; once it reaches the edge the
        // window scrolls instead.
        if (moveUp && this.cursor > 0) {
            this.cursor--;
            if (!this.multiLine && this.cursorX > 0) {
                this.cursorX--;
            }
        }
        if (moveDown) {
            // In text mode the last start row leaves a full page visible: 20 rows with 8 shown
            // stop the cursor at 12.
            int lastIndex = this.labels.length - 1 - this.drawFlags;
            if (this.multiLine) {
                lastIndex -= this.lineWidth - 1;
            }
            if (this.cursor < lastIndex) {
                this.cursor++;
                // In a menu the window size excludes the split items' extra rows.
                if (!this.multiLine && this.cursorX < this.lineWidth - 1 - this.drawFlags) {
                    this.cursorX++;
                }
            }
        }
    }

    /**
     * Draws a tiled frame from the eight frames of borderTiles (0 top-left, 1 top, 2 top-right, 3
     * left, 4 right, 5 bottom-left, 6 bottom, 7 bottom-right) using the frame size in
     * borderTiles[4] and [5], then fills the inside with a solid color.
     */
    public static final void drawBorderFrame(Graphics g, int x, int y, int width, int height) {
        int tileW = borderTiles[4];
        int tileH = borderTiles[5];
        int innerLeft = x + tileW;
        int rightEdge = (x + width) - tileW;
        int innerTop = y + tileH;
        int bottomEdge = (y + height) - tileH;
        drawTrackEntry(g, borderTiles, 0, x, y);
        // Edge tiles repeat from the first corner inward; the last one can reach past the far
        // corner position, and that corner is drawn after its edge.
        for (int x2 = innerLeft; x2 < rightEdge; x2 += tileW) {
            drawTrackEntry(g, borderTiles, 1, x2, y);
        }
        for (int y2 = innerTop; y2 < bottomEdge; y2 += tileH) {
            drawTrackEntry(g, borderTiles, 3, x, y2);
        }
        drawTrackEntry(g, borderTiles, 2, rightEdge, y);
        drawTrackEntry(g, borderTiles, 5, x, bottomEdge);
        for (int x3 = innerLeft; x3 < rightEdge; x3 += tileW) {
            drawTrackEntry(g, borderTiles, 6, x3, bottomEdge);
        }
        for (int y3 = innerTop; y3 < bottomEdge; y3 += tileH) {
            drawTrackEntry(g, borderTiles, 4, rightEdge, y3);
        }
        drawTrackEntry(g, borderTiles, 7, rightEdge, bottomEdge);
        // The fill starts one tile in from every side, so it covers the inner edge of the frame
        // tiles.
        g.setColor(-6113033);
        g.fillRect(innerLeft, innerTop, rightEdge - innerLeft, bottomEdge - innerTop);
    }

    /**
     * Draws the panel block: its top-left comes from panelX and panelY and the alignment bits,
     * then the border, icon, visible rows with the selection marker, the up and down arrows and
     * the scroll bar.
     */
    private void paintContent(Graphics g) {
        boolean bHighlight = (this.alignFlags & 64) != 0;
        boolean bBorder = (this.alignFlags & 128) != 0;
        applyFont(this.currentFont2);
        int lineHeight = getFontHeight(this.currentFont2);
        int x = this.panelX;
        int y = this.panelY;
        // Right alignment treats panelX as the right edge and centring as the middle.
        switch (this.alignFlags & 3) {
            case 1:
                x -= this.contentWidth;
                break;
            case 2:
                x -= this.contentWidth >> 1;
                break;
        }
        // Bottom alignment treats panelY as the bottom edge and centring as the middle, using rows
        // plus header height.
        switch (this.alignFlags & 12) {
            case 4:
                y -= this.availableHeight + this.lineSpacing;
                break;
            case 8:
                y -= (this.availableHeight + this.lineSpacing) >> 1;
                break;
        }
        // Bit 256 draws image 4 centred near the top of the screen, outside the panel clip.
        if ((this.alignFlags & 256) != 0) {
            g.drawImage(getImage(4, 0), this.screenWidth >> 1, this.screenHeight >> 5, 17);
        }
        int totalHeight = this.availableHeight + this.lineSpacing;
        // Clip to the panel so rows and frame cannot spill outside it.
        g.setClip(x, y, this.contentWidth, totalHeight);
        if (bBorder) {
            drawBorderFrame(g, x, y + 0, this.contentWidth, totalHeight - 0);
        }
        if (this.iconImage != null) {
            g.drawImage(this.iconImage, x + (this.contentWidth >> 1), y + this.colCount, 17);
        }
        // First visible item, turned into a row index through lineMap for menus.
        int first = this.cursor - this.cursorX;
        if (isSelectable()) {
            first += this.lineMap[this.cursor];
        }
        int last = first + this.lineWidth;
        // Row text is anchored at panelX itself, so for a centred panel panelX is the centre point
        // of the text.
        int textX = this.panelX;
        // Used as the right edge for hints; for a panel placed by setPanel (width screenWidth - 2
        // * panelX) it lies 2 px inside the panel's right edge.
        int defaultWidth = this.screenWidth - textX;
        int textWidth = defaultWidth - 2;
        byte anchor = 16;
        // Anchors: 20 TOP | LEFT with padding to the right, 24 TOP | RIGHT with padding to the
        // left, 17 TOP | HCENTER.
        switch (this.alignFlags & 3) {
            case 0:
                anchor = 20;
                textX += this.colCount;
                break;
            case 1:
                anchor = 24;
                textX -= this.colCount;
                break;
            case 2:
                anchor = 17;
                if (bHighlight) {
                    textX -= 2;
                    break;
                }
                break;
        }
        // Rows start below the icon and headers plus the top padding.
        int lineY = y + this.lineSpacing + this.colCount;
        int i = first;
        while (i < last) {
            // Every row of the selected item uses the highlight font; other rows use the normal
            // one.
            if (isSelectable() && (i - this.lineMap[i]) == this.cursor) {
                applyFont(this.fontId);
                // The marker is drawn once, on the first row of the selected item.
                if (this.scrollOffset == this.scrollLimit && (i == 0 || this.lineMap[i] == this.lineMap[i - 1])) {
                    // count the rows of a wrapped item to center the selection marker
                    int rows = 1;
                    // A rise in lineMap marks the second row of a split item; e.g. rows B, C with
                    // lineMap 0, 1 give rows 2, so the marker is centred over both.
                    while (i + rows < last && this.lineMap[(i + rows) - 1] < this.lineMap[i + rows]) {
                        rows++;
                    }
                    // Anchor 6 is VCENTER | LEFT at the panel's left edge.
                    g.drawImage(getImage(133, 0), x + 0, lineY + ((lineHeight * rows) >> 1), 6);
                }
            } else {
                applyFont(this.currentFont2);
            }
            drawText(this.labels[i], textX, lineY, anchor);
            if (this.hints != null) {
                drawText(this.hints[i], textWidth, lineY, 24);
            }
            i++;
            lineY += lineHeight;
        }
        // Image 5 holds two frames: frame 0 is drawn above the panel (anchor 33, BOTTOM | HCENTER)
        // when rows are hidden above, frame 1 below it (anchor 17) when rows are hidden below.
        boolean bTop = first > 0;
        boolean bBottom = last < this.labels.length;
        if (bTop || bBottom) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            Image img = getImage(5, 0);
            int sx = img.getWidth();
            int sy = img.getHeight() / 2;
            if (bTop) {
                drawClippedImage(g, img, 0, sx, sy, this.panelX, y + 0, 33, false, false);
            }
            if (bBottom) {
                drawClippedImage(g, img, 1, sx, sy, this.panelX, y + totalHeight, 17, false,
                        false);
            }
        }
        // A 2 px bar 5 px inside the right and top edges, whose thumb position and length are
        // proportional: 30 rows, 10 visible, bar height 100 and first row 6 give a thumb at 20 of
        // length 33.
        if (this.labels.length > this.lineWidth && bHighlight) {
            int sx2 = (x + this.contentWidth) - 5;
            int sy2 = (y + this.lineSpacing) + 5;
            int sh = this.availableHeight - 10;
            int scrollY = (first * sh) / this.labels.length;
            int scrollH = (this.lineWidth * sh) / this.labels.length;
            g.setColor(0);
            g.fillRect(sx2, sy2, 2, sh);
            g.setColor(16777215);
            g.fillRect(sx2, sy2 + scrollY, 2, scrollH);
        }
    }

    /**
     * Only repaints the soft key strip (font height plus 4 at the bottom); the labels shown come
     * from getLeftCommand and getRightCommand at paint time.
     */
    public final void addCommand(Command cmd) {
        if (cmd != null) {
            int cmdHeight = getFontHeight(this.commandFont);
            repaint(0, (this.screenHeight - cmdHeight) - 4, this.screenWidth, cmdHeight + 4);
        }
    }

    /**
     * Same strip repaint as addCommand; the Command is not registered with the Canvas.
     */
    public final void removeCommand(Command cmd) {
        repaint(0, (this.screenHeight - getFontHeight(this.commandFont)) - 4, this.screenWidth,
                getFontHeight(this.commandFont) + 4);
    }

    /**
     * Draws the two soft key labels in upper case in filled boxes at the bottom corners; during
     * play the bar slides off the screen after a delay.
     */
    public final void paintCommands(Graphics g) {
        String leftLabel = null;
        String rightLabel = null;
        int cmdHeight = getFontHeight(this.commandFont);
        // The bar is the font height plus 4 px tall, at the bottom of the screen.
        int cmdY = (this.screenHeight - cmdHeight) - 4;
        int cmdX = 0;
        Command leftCommand = getLeftCommand();
        Command rightCommand = getRightCommand();
        if (leftCommand != null && leftCommand.getLabel().length() > 0) {
            // cmdX is always 0 here, so emptyLeftCommand selects which side each command label appears on.
            if (cmdX == emptyLeftCommand) {
                leftLabel = leftCommand.getLabel().toUpperCase();
            } else {
                rightLabel = leftCommand.getLabel().toUpperCase();
            }
        }
        if (rightCommand != null && rightCommand.getLabel().length() > 0) {
            if (cmdX == emptyLeftCommand) {
                rightLabel = rightCommand.getLabel().toUpperCase();
            } else {
                leftLabel = rightCommand.getLabel().toUpperCase();
            }
        }
        // after a delay the soft key bar slides down out of view
        if (gameState != -1 && gameState != 1 && !isWon()) {
            // scrollY counts paints; after 45 the bar moves down one pixel per paint and stops
            // being drawn once below the screen, e.g. scrollY 50 moves it 5 px. This method only
            // ever increments it.
            if (this.scrollY > 45) {
                cmdY += this.scrollY - 45;
                if (cmdY > this.screenHeight) {
                    return;
                }
                this.scrollY++;
            } else {
                this.scrollY++;
            }
        }
        // Clip to the bar strip so the boxes cannot spill upward.
        g.setClip(0, cmdY, this.screenWidth, cmdHeight + 4);
        // No labels are drawn while a refresh is pending.
        if (hasLost) {
            return;
        }
        if (leftLabel != null) {
            // The box is the label width plus 4 px, leaving 2 px on each side of the text.
            int cmdWidth = cmdX + getStringWidth(this.commandFont, leftLabel) + 4;
            g.setColor(-16359813);
            g.fillRect(0, cmdY + 0, cmdWidth, cmdHeight + 4);
            applyFont(this.commandFont);
            drawText(leftLabel, 2, 2 + cmdY + 0, 20);
        }
        // The right label is right-anchored (24) 2 px from the screen's right edge.
        if (rightLabel != null) {
            int cmdX2 = cmdX + getStringWidth(this.commandFont, rightLabel) + 4;
            g.setColor(-16359813);
            g.fillRect(this.screenWidth - cmdX2, cmdY + 0, cmdX2, cmdHeight + 4);
            applyFont(this.commandFont);
            drawText(rightLabel, this.screenWidth - 2, 2 + cmdY + 0, 24);
        }
    }

    /**
     * Takes the absolute value of the next random int modulo range; range 0 throws
     * ArithmeticException.
     */
    public static final int randomInt(int range) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        return Math.abs(random.nextInt()) % range;
    }

    /**
     * Record ids start at 1, so the store is padded with one-byte records until recordId exists
     * and then that record is overwritten; e.g. an empty store and id 3 add records 1, 2 and 3 and
     * then set 3. Returns false on any exception after trying to close the store.
     */
    public static final boolean saveRecord(String storeName, int recordId, byte[] data) {
        boolean ok = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            byte[] filler = {0};
            // pad the store with placeholder records up to the requested id
            while (store.getNumRecords() < recordId) {
                store.addRecord(filler, 0, filler.length);
            }
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            ok = false;
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e2) {
                // ignore close failure
            }
        }
        return ok;
    }

    /**
     * Opens the store with create set, so a missing store is created empty and the size lookup
     * fails with null returned. A failure after the allocation returns the zero-filled array
     * instead of null.
     */
    public static final byte[] loadRecord(String storeName, int recordId) {
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // The array is sized by the record itself; the copy below fills it from getRecord's
            // result.
            data = new byte[store.getRecordSize(recordId)];
            byte[] record = store.getRecord(recordId);
            System.arraycopy(record, 0, data, 0, data.length);
        } catch (InvalidRecordIDException e) {
            // missing record: return what was read so far
        } catch (Exception e) {
            // read failure: return what was read so far
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                // ignore close failure
            }
        }
        return data;
    }

    /**
     * Any failure, including a missing store, is ignored.
     */
    public static final void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns null when loadRecord returns null; otherwise the stream reads the record's bytes
     * from the start.
     */
    public static final DataInputStream openRecordStream(String storeName, int recordId) {
        DataInputStream stream = null;
        byte[] data;
        if ((data = loadRecord(storeName, recordId)) != null) {
            stream = new DataInputStream(new ByteArrayInputStream(data));
        }
        return stream;
    }

    // Integer square root: table estimate refined by Newton steps where needed
    public static final int sqrt(int x) {
        boolean z = false;
        boolean z2 = false;
        // Negative input returns 65535 rather than throwing.
        if (x < 0) {
            return 65535;
        }
        int i;
        // Shifting x right by 2k divides its square root by 2^k, so the table entry for the
        // shifted value, which is 16 times that root, is rescaled by << (k - 4) or >> (4 - k);
        // e.g. from 2^30 up the index is x >> 24 and the entry is shifted left by 8.
        if (x >= 65536) {
            if (x >= 16777216) {
                if (x >= 268435456) {
                    if (x >= 1073741824) {
                        i = unsigned(dataBlob[x >> 24]) << 8;
                    } else {
                        i = unsigned(dataBlob[x >> 22]) << 7;
                    }
                } else if (x >= 67108864) {
                    i = unsigned(dataBlob[x >> 20]) << 6;
                } else {
                    i = unsigned(dataBlob[x >> 18]) << 5;
                }
            } else {
                if (x >= 1048576) {
                    if (x >= 4194304) {
                        i = unsigned(dataBlob[x >> 16]) << 4;
                    } else {
                        i = unsigned(dataBlob[x >> 14]) << 3;
                    }
                } else if (x >= 262144) {
                    i = unsigned(dataBlob[x >> 12]) << 2;
                } else {
                    i = unsigned(dataBlob[x >> 10]) << 1;
                }
                z2 = true;
            }
        } else {
            // Below 256 the table is indexed directly and the 16 times root is divided by 16.
            if (x < 256) {
                return unsigned(dataBlob[x]) >> 4;
            }
            // From 256 to 65535 the scaled estimate plus one skips the Newton steps; only the
            // final correction below adjusts it.
            if (x >= 4096) {
                if (x >= 16384) {
                    i = (unsigned(dataBlob[x >> 8]) >> 0) + 1;
                } else {
                    i = (unsigned(dataBlob[x >> 6]) >> 1) + 1;
                }
            } else if (x >= 1024) {
                i = (unsigned(dataBlob[x >> 4]) >> 2) + 1;
            } else {
                i = (unsigned(dataBlob[x >> 2]) >> 3) + 1;
            }
            z = true;
        }
        // 65536 up to 2^24 get one Newton step (i + 1 + x / i) / 2; larger values, indexed more
        // coarsely, get two.
        if (!z) {
            int i2 = (i + 1 + (x / i)) >> 1;
            if (!z2) {
                i = ((i2 + 1) + (x / i2)) >> 1;
            } else {
                i = i2;
            }
        }
        // Lowers by one when the estimate squared exceeds x, so the result rounds down.
        if (i * i > x) {
            i--;
        }
        return i;
    }

    /**
     * Maps the byte range -128..-1 to 128..255 and leaves 0..127 unchanged.
     */
    public static final int unsigned(byte b) {
        return (b + 256) % 256;
    }

    /**
     * Must run before any resource call: stores the MIDlet, aliases the static tables, allocates
     * one cache row per type that has resources and computes each type's first flag index. With
     * slotSizes {0, 148, 8, 0, 0, 9} the offsets are 0, 148, 156, 156 and 156 for types 1-5, and
     * slotOffsets[0] becomes 165.
     */
    public static final void init(GameMIDletIce2 midlet) {
        GameScreen.midlet = midlet;
        cachedClass = midlet.getClass();
        slotCounts = slotSizes;
        // Same array as defaultFlags, so setting or clearing the loaded bit changes the defaults
        // too.
        dataBuffer = defaultFlags;
        int total = slotCounts.length;
        int cum = 0;
        resourceCache = new Object[total][];
        slotOffsets = new int[total];
        // Type 0 is skipped and types with count 0 keep a null cache row.
        for (int i = 1; i < total; i++) {
            int n;
            if ((n = slotCounts[i]) > 0) {
                resourceCache[i] = new Object[n];
            }
            slotOffsets[i] = cum;
            cum += n;
        }
        // slot 0 holds the total resource count
        slotOffsets[0] = cum;
    }

    public static final void releasePool() {
        resourceCache = (Object[][]) null;
    }

    public static final void startLoader() {
        new ResourceLoader().start();
    }

    /**
     * Walks every resource in flag order and loads the boot entries (flag 4) that are not yet
     * loaded: bit 2 means a file of its own, bit 0x40 a pack entry. With the default flags the 148
     * images are loaded and the 17 other entries only advance the progress. The finally block
     * closes any pack stream left open.
     */
    private static int loadAllResources() throws IOException, RecordStoreException {
        try {
            int offset = 0;
            int total = slotCounts.length;
            for (int slot = 1; slot < total; slot++) {
                int count;
                if ((count = slotCounts[slot]) >= 1) {
                    for (int index = 0; index < count; index++) {
                        // Each resource waits here while loading is paused.
                        waitWhilePaused();
                        byte flags;
                        // Any non-zero flag without the loaded bit reports progress, whether or
                        // not it is loaded now; flag 0 or already-loaded entries only bump the
                        // count.
                        if ((flags = dataBuffer[offset + index]) != 0 && (flags & 8) == 0) {
                            if ((flags & 4) != 0) {
                                if ((flags & 2) != 0) {
                                    loadResource(slot, index);
                                } else if ((flags & 0x40) != 0) {
                                    loadResourcePack(slot, index);
                                }
                            }
                            // Progress is reported as (processed, total) using the total stored in
                            // slotOffsets[0].
                            midlet.setProgress(++bootCount, slotOffsets[0]);
                            Thread.yield();
                        } else {
                            bootCount++;
                        }
                    }
                    // Follows the same type order as slotOffsets, since types with count 0 add
                    // nothing.
                    offset += count;
                }
            }
        } finally {
            closeStreams((OutputStream) null);
        }
        return 0;
    }

    /**
     * Loading loops call this before each resource, so setting muted under lock holds them at the
     * next resource; the lock is released during each 100 ms sleep.
     */
    private static void waitWhilePaused() {
        while (true) {
            synchronized (lock) {
                if (!muted) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // keep polling
            }
        }
    }
    /**
     * Width of the game view in pixels; used for the camera, the column table and the backgrounds.
     */
    public int viewWidth;

    public int frameCount;
    private String[] labelCache = null;

    /**
     * File extension per type index, e.g. type 1 gives ".png" and type 5 ".dat"; null entries have
     * no files of their own.
     */
    public static final String[] resourceExtensions;
    /**
     * Per type, from index 1, the start offset of each entry in its pack file; a negative start
     * means the entry begins at 0 and the next value is its size, a negative next value means the
     * size is its absolute value.
     */
    private static int[][] gridTable;
    /**
     * Per type, from index 1, the number of the pack file "/<n>.rpk" holding each entry.
     */
    private static byte[][] pageData;

    /**
     * Pack stream kept open between consecutive entries while bulkLoading is set.
     */
    private static InputStream currentStream;
    private static DataInputStream currentData;

    // pack number and read position of the open pack stream
    private static int bootState;
    private static int bootStep;
    /**
     * While set, loadResourcePack leaves the pack stream open so the next entry of the same pack
     * can be read forward.
     */
    private static boolean bulkLoading;

    /**
     * Step of the results screen, 0 to 4, advanced by updateStage.
     */
    public static int currentView;

    /**
     * Title of the results screen, built by startStage.
     */
    public static String statusText;

    /**
     * Decimal text of bestScore shown on the results screen's target row.
     */
    public static String appVersion;

    /**
     * Score text on the results screen's counting row; it counts up during view 3.
     */
    public static String appUrl;

    // time spent in the current view
    public static int menuIndex;

    // formatted label arguments
    public static String[] labelArgs;

    /**
     * When set, the image and resource calls print trace lines.
     */
    private static boolean debugLog;
    /**
     * Images of raw entries keyed by id | variant << 16, filled by getImage.
     */
    private static Hashtable superImageCache;
    /**
     * First flag index per type from type 0, built by initSuperRes; equal to slotOffsets for types
     * 1 and up.
     */
    private static int[] superOffsets;
    /**
     * Curve buffer reused by loadMeshes for each track set.
     */
    public static int[] colorTable;
    /**
     * Track arrays per layer: [0] ground tracks, [1] the second layer, each from loadMeshes.
     */
    public static int[][][] frameData;
    /**
     * Two roots written by solveQuadratic, scaled by 1024.
     */
    public static final int[] hitTimers;
    /**
     * When set, solveQuadratic prints its inputs and intermediate values.
     */
    public static boolean loading;
    /**
     * Keys latched by commitKeys for the current tick.
     */
    public static long heldKeys;
    /**
     * Normalized mask of the key being held: pressKeys sets it and releaseKeys clears its group.
     */
    public static long keyStatePrev;
    /**
     * The canvas created last; static drawing and layout code read its sizes and fonts.
     */
    public static GameScreen instance;
    public static Actor activeActor;
    public static int stageValue;
    /**
     * Pickups the current level asks for, from column 2 of cellTable.
     */
    public static int bestScore;
    /**
     * Index of the current level in cellTable; -1 means no level is loaded.
     */
    public static int comboCount;
    /**
     * Line step in pixels for the HUD screens, set to the shadow font's height by resetSession.
     */
    public static int comboCounter;

    /**
     * Closes the pack stream and leaves bulk mode, so the next pack read reopens its file.
     */
    private static void closeStreams(OutputStream stream) {
        try {
            if (currentStream != null) {
                currentStream.close(); 
            }
        } catch (Exception e) {
        }

        currentStream = null;
        currentData = null;
        bulkLoading = false;
    }

    /**
     * Loads count consecutive entries of one type into dest or a new array while keeping the pack
     * stream open between them; bulkLoading is cleared before the last load so that one closes the
     * stream. With free set, each entry is dropped from the cache once stored, so only the
     * returned array keeps it.
     */
    public static final Object[] loadObjects(Object[] dest, int type, int index, int count, boolean free) {
        Object[] result = dest;

        if (dest == null) {
            result = new Object[count];
        }

        // Keeps a pack stream open across the entries of this batch.
        bulkLoading = true;

        for (int i = 0; i < count; i++) {
            waitWhilePaused();

            if (i == count - 1) {
                bulkLoading = false;
            }

            // Drops the previous reference before the load so both need not be held at once.
            result[i] = null;
            result[i] = getResourceBytes(type, index);

            if (free) {
                releaseResource(type, index);
            }

            index++;
            
            Thread.yield();
        }

        return result;
    }

    /**
     * Image version of loadObjects: the third argument is the number of images and the fourth the
     * variant passed to loadImage; freeing releases type 1 cache entries.
     */
    public static final Image[] loadImages(Image[] dest, int lane, int subtype, int count, boolean free) {
        Image[] result = dest;

        if (dest == null) {
            result = new Image[subtype];
        }

        bulkLoading = true;

        for (int i = 0; i < subtype; i++) {
            waitWhilePaused();

            if (i == subtype - 1) {
                bulkLoading = false;
            }

            result[i] = null;
            result[i] = loadImage(lane, count);

            if (free) {
                releaseResource(1, lane);
            }

            lane++;
            
            Thread.yield();
        }

        return result;
    }

    /**
     * Cooked images come straight from the cache; raw entries (flag 0x20) hold bytes that are
     * decoded into a new Image on every call.
     */
    public static final Image loadImage(int lane, int subtype) {
        Object unused = null;

        // Loads on demand; when loading fails the cache stays null and the cast below returns
        // null.
        if (resourceCache[1][lane] == null) {
            loadResource(1, lane);
        }

        Object result;

        if ((dataBuffer[slotOffsets[1] + lane] & 32) != 0) {
            byte[] data = (byte[])((byte[])resourceCache[1][lane]);
            byte[] saved = null;
            int off = 0;

            // swap the bytes at offset 41 for the variant's bytes while the image is built
            if (subtype != 0) {
                byte[] subtypeLane = getResourceBytes(6, subtype);
                off = subtypeLane.length;
                saved = new byte[off];
                System.arraycopy(data, 41, saved, 0, off);
                System.arraycopy(subtypeLane, 0, data, 41, off);
            }

            // The Image is built while the variant bytes are in place, and the cached bytes are
            // put back afterwards.
            result = Image.createImage(data, 0, data.length);

            if (subtype != 0) {
                System.arraycopy(saved, 0, data, 41, off);
            }
        } else {
            result = (Image)((Image)resourceCache[1][lane]);
        }

        return (Image)result;
    }

    /**
     * Loads on demand; returns null when loading failed, since loadResource swallows its errors.
     */
    public static final byte[] getResourceBytes(int type, int index) {
        if (resourceCache[type][index] == null) {
            loadResource(type, index);
        }

        return (byte[])((byte[])resourceCache[type][index]);
    }

    public static final DataInputStream getResourceStream(int type, int index) {
        InputStream result = openResource(type, index);
        return new DataInputStream(result);
    }

    /**
     * Chooses a source by flags: a file of its own when not yet loaded and flagged 2, the pack
     * file skipped to the entry's start when flagged 0x40, or the cached bytes otherwise. The pack
     * stream is not limited to the entry's length, so readers must stop at the entry's end
     * themselves.
     */
    public static final InputStream openResource(int type, int index) {
        InputStream inputStream;
        byte flags = dataBuffer[slotOffsets[type] + index];

        if ((flags & 8) == 0 && (flags & 2) != 0) {
            inputStream = cachedClass.getResourceAsStream(new StringBuffer().append("/").append(index).append(resourceExtensions[type]).toString());
        } else if ((flags & 8) == 0 && (flags & 64) != 0) {
            inputStream = cachedClass.getResourceAsStream(new StringBuffer().append("/").append(pageData[type][index]).append(".rpk").toString());

            try {
                // A start of zero or below needs no skip; pack entries require loadResourceIndex
                // to have filled gridTable.
                if (gridTable[type][index] > 0) {
                    inputStream.skip((long)gridTable[type][index]);
                }
            } catch (Exception e) {
            }
        } else {
            // Loaded entries (flag 8) and entries with no file flag are served from the cache.
            inputStream = new ByteArrayInputStream(getResourceBytes(type, index));
        }

        return inputStream;
    }

    /**
     * Reads the pack index /1.rpk: for each type from 1 in order, an int count followed by count
     * pairs of an int start and a byte pack number, stored from index 1 so index 0 stays 0.
     */
    public static final void loadResourceIndex() throws IOException {
        InputStream stream = cachedClass.getResourceAsStream("/1.rpk");
        DataInputStream dataStream = new DataInputStream(stream);
        gridTable = new int[slotCounts.length][];
        pageData = new byte[slotCounts.length][];

        for (int lane = 1; lane < slotCounts.length; lane++) {
            int count = dataStream.readInt();
            // One extra slot so entries can be addressed from 1 to count.
            gridTable[lane] = new int[count + 1];
            pageData[lane] = new byte[count + 1];

            for (int subtype = 1; subtype <= count; subtype++) {
                gridTable[lane][subtype] = dataStream.readInt();
                pageData[lane][subtype] = dataStream.readByte();
            }
        }

        dataStream.close();
    }

    /**
     * Reads one pack entry into the cache: the start comes from gridTable[type][index], the end or
     * size from the next entry, and the file from pageData. Exceptions are swallowed and leave the
     * entry unflagged.
     */
    public static final void loadResourcePack(int type, int index) {
        try {
            int offset = slotOffsets[type];
            byte bitmask = dataBuffer[offset + index];

            if ((bitmask & 8) == 0) {
                if ((bitmask & 64) == 0) {
                    throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(index).toString());
                }

                // bit6 set = resource stored inside a .rpk pack
                if (gridTable == null) {
                    loadResourceIndex();
                }

                // A negative start means the entry begins at the start of the pack.
                int rawStart = gridTable[type][index];
                int blockStart = rawStart < 0 ? 0 : rawStart;

                int blockEnd = gridTable[type][index + 1];

                // reuse the open pack stream when reading forward in the same pack
                if (currentStream != null && bootState == pageData[type][index] && bootStep <= blockStart) {
                    // skipBytes may skip fewer bytes than asked, so the position advances by what
                    // was actually skipped.
                    bootStep += currentData.skipBytes(blockStart - bootStep);
                } else {
                    if (currentStream != null) {
                        currentStream.close();
                        currentStream = null;
                    }

                    // Reopens when no stream is open, the pack differs, or the entry lies behind
                    // the current position.
                    currentStream = cachedClass.getResourceAsStream(new StringBuffer().append("/").append(pageData[type][index]).append(".rpk").toString());
                    currentData = new DataInputStream(currentStream);
                    bootStep = currentData.skipBytes(blockStart);
                }

                bootState = pageData[type][index];
                int dataSize;

                // Size rules: start 100 and next 250 give 150; start -5 and next 40 give 40 from
                // 0; start 100 and next -30 give 30.
                if (blockEnd < 0) {
                    dataSize = -blockEnd;
                } else if (rawStart < 0) {
                    dataSize = blockEnd;
                } else {
                    dataSize = blockEnd - rawStart;
                }

                byte[] rawData = new byte[dataSize];
                // read may return fewer bytes than asked; the position advances by what was read
                // and the rest of the array stays zero.
                bootStep += currentData.read(rawData, 0, dataSize);

                // Outside a bulk load the stream is closed after every entry.
                if (!bulkLoading) {
                    try {
                        currentStream.close();
                    } catch (IOException ignored) {
                    }

                    currentData = null;
                    currentStream = null;
                }

                // Raw entries of any type, and all non-image types, are cached as bytes; only
                // cooked images (type 1) are decoded.
                switch ((bitmask & 32) != 0 ? 0 : type) {
                    case 1:
                        resourceCache[type][index] = Image.createImage(rawData, 0, dataSize);
                        break;
                    default:
                        resourceCache[type][index] = rawData;
                }

                // Marks the entry loaded so later calls use the cache.
                dataBuffer[offset + index] = (byte)(dataBuffer[offset + index] | 8);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Files of their own are named '/' + index + the type's extension, e.g. image 12 is /12.png
     * and data entry 3 is /3.dat; entries flagged only 0x40 go through loadResourcePack. An entry
     * already flagged 8 is left alone, and exceptions raised here are swallowed.
     */
    public static final void loadResource(int type, int index) {
        try {
            int offset = slotOffsets[type];
            byte bitmask = dataBuffer[offset + index];

            if ((bitmask & 8) == 0) {
                if ((bitmask & 2) != 0) {
                    StringBuffer sb = new StringBuffer(8);
                    sb.append("/");
                    sb.append(index);
                    sb.append(resourceExtensions[type]);

                    // Raw entries (0x20) of type 1 are kept as bytes, like every other type.
                    switch ((bitmask & 32) != 0 ? 0 : type) {
                        case 1:
                            resourceCache[1][index] = Image.createImage(sb.toString());
                            break;
                        default:
                            resourceCache[type][index] = readFileBytes(sb.toString());
                    }
                } else {
                    if ((bitmask & 64) == 0) {
                        throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(index).toString());
                    }

                    loadResourcePack(type, index);
                }

                dataBuffer[offset + index] = (byte)(dataBuffer[offset + index] | 8);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the resource stream through a 5 KB buffer into a growing array until read returns -1
     * or 0. A missing resource gives a null stream, and the first read then throws
     * NullPointerException.
     */
    public static final byte[] readFileBytes(String path) throws IOException {
        byte[] tmp = new byte[5 * 1024];
        InputStream inputStream = cachedClass.getResourceAsStream(path);
        DataInputStream dataInput = new DataInputStream(inputStream);
        ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
        int len = tmp.length;

        int readLen;
        while ((readLen = dataInput.read(tmp, 0, len)) > 0) {
            bufOut.write(tmp, 0, readLen);
        }

        inputStream.close();
        return bufOut.toByteArray();
    }

    /**
     * Clears bit 8, the loaded flag, so the next access reloads the entry; returns false when
     * nothing was cached.
     */
    public static final boolean releaseResource(int type, int index) {
        if (resourceCache[type][index] != null) {
            int offset = slotOffsets[type];
            resourceCache[type][index] = null;
            dataBuffer[offset + index] = (byte)(dataBuffer[offset + index] & -9);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the boot load of all resources and reports a status to the MIDlet: 0 on success, 4 when
     * the record store is full, 3 on another RMS error, 2 on any other exception.
     */
    public static final void saveProgress() {
        try {
            int j = 0;
            int status = loadAllResources();
            midlet.setStatus(status, null);
        } catch (RecordStoreFullException e) {
            midlet.setStatus(4, null);
        } catch (RecordStoreException e) {
            midlet.setStatus(3, null);
        } catch (Exception e) {
            midlet.setStatus(2, null);
        }
    }

    /**
     * Sets up the level results screen: the title is text 75 with the group number (closed groups
     * before the current level plus one) in place of %U, the target row shows bestScore, the
     * counting row starts empty and the views restart at 0.
     */
    public static final void startStage() {
        int levelIndex = countCells(comboCount, 0);
        labelArgs[0] = new StringBuffer().append("").append(levelIndex + 1).toString();
        statusText = formatText(75, labelArgs);
        int screenId;

        // Screen 131075 when the collected pickups fall short of the target, 131078 otherwise;
        // both go to the MIDlet unchanged.
        if (bestScore > currentScore) {
            screenId = 131075;
        } else {
            screenId = 131078;
        }

        appVersion = new StringBuffer().append("").append(bestScore).toString();
        appUrl = "";
        currentView = 0;
        menuIndex = 0;
        // State 5 makes update call updateStage and renderFrame call paintStage.
        gameState = 5;

        clearCommands();
        midlet.showScreen(screenId, 0);
    }


    /**
     * Steps the results screen: view 0 lasts 1500 ms and views 1 to 3 2000 ms each, and fire skips
     * ahead to view 4. In view 4 fire either subtracts the levels played in the current group and
     * calls addBonus(60) when the target was missed, or moves on to the next level and saves a
     * better group score.
     */
    public static final void updateStage(int dt) {
        boolean fire = false;
        // Uses the keys latched this tick, or the held key when none were pressed.
        long key=heldKeys;
        if(key==0L){
            key=keyStatePrev;
        }
        if ((key & keyMasks[4]) != 0L) {
            fire = true;
        }
        // Time in the current view, in ms.
        menuIndex += dt;

        switch (currentView) {
            case 0:
            default:
                break;
            case 1:
                if (menuIndex > 2000) {
                    currentView = 2;
                    menuIndex = 0;
                }
                break;
            case 2:
                if (menuIndex > 2000) {
                    currentView = 3;
                    menuIndex = 0;
                }
                break;
            case 3:
                if (menuIndex > 2000) {
                    appUrl = new StringBuffer().append("").append(currentScore).toString();
                    currentView = 4;
                    menuIndex = 0;
                } else {
                    // Counts the score up linearly over 2000 ms: 10 pickups at 1000 ms show 5.
                    appUrl = new StringBuffer().append("").append(currentScore * menuIndex / 2000).toString();
                }
                break;
            case 4:
                // Capped at 2001 so the prompt that appears after 2000 ms stays shown.
                if (menuIndex > 2000) {
                    menuIndex = 2001;
                }

                if (fire) {
                    if (bestScore > currentScore) {
                        // Rows of the open group before this level, so comboCount goes back to the
                        // group's first level.
                        int deductCount = countCells(comboCount, 1);
                        comboCount -= deductCount;
                        midlet.addBonus(60);
                    } else {
                        // State 3 moves to the next level on the next update.
                        gameState = 3;
                        int levelIndex = countCells(comboCount, 0);
                        int prevBest = midlet.bestScores[levelIndex];

                        // Scores are kept per group, indexed by the number of closed groups before
                        // this level.
                        if (currentScore > prevBest) {
                            midlet.bestScores[levelIndex] = currentScore;
                            midlet.saveScores();
                        }

                        // Clears the results texts and requests one refresh before the next level
                        // starts.
                        hasLost = true;
                        appUrl = null;
                        appVersion = null;
                        statusText = null;
                    }
                }
        }

        // Fire in views 0 to 3 jumps to view 4 with the full score; the switch above has already
        // run for this tick.
        if (fire && currentView != 4) {
            currentView = 4;
            appUrl = new StringBuffer().append("").append(currentScore).toString();
            menuIndex = 0;
        }

        // View 0 is advanced here, after the switch, and only after 1500 ms.
        if (currentView == 0 && menuIndex > 1500) {
            currentView = 1;
            menuIndex = 0;
        }
    }

    /**
     * Draws the results box over the game view: 7/8 of the screen width and view height, centred
     * in the view, with label rows inset 12 px and values right-aligned at the inner right edge.
     * boxY holds the box's left edge.
     */
    public static final void paintStage(Graphics g) {
        GameScreen ui = instance;
        int lineGap = comboCounter;
        int boxWidth = (ui.screenWidth * 7 >> 3) + 0;
        int boxHeight = (ui.viewHeight * 7 >> 3) + 0;
        // Centres the box horizontally inside the view.
        int boxY = ui.viewX + (ui.screenWidth - boxWidth >> 1);
        int boxTop = ui.viewY + (ui.viewHeight - boxHeight >> 1);
        int centerX = ui.viewX + (ui.screenWidth >> 1);

        if (currentView != 0) {
            drawBorderFrame(g, boxY, boxTop, boxWidth, boxHeight);
        }

        int innerWidth = boxWidth - 24;
        int margin = 0;
        applyFont(ui.currentFont2);
        Image iconImg = getImage(133, 0);
        // The text block is the marker image height plus four line steps.
        int textBlockH = iconImg.getHeight() + lineGap * 4;
        // Centres the block between the title area and the bottom: boxTop 20, boxHeight 280,
        // lineGap 14 and a 10 px image give a block of 66 and textY 20 + 28 + (280 - 24 - 28 - 66)
        // / 2 = 129.
        int textY = boxTop + (lineGap << 1) + (boxHeight - 8 * 3 - (lineGap << 1) - textBlockH >> 1);

        // each view also draws the rows of the views before it
        switch (currentView) {
            case 4: {
                // Prompt line placed near the box bottom, 12 px plus one line step up.
                int lineY = boxTop + boxHeight - 8 * 3 / 2 - lineGap;

                // The continue prompt (text 82) appears 2000 ms into view 4, in the highlight
                // font.
                if (menuIndex > 2000) {
                    applyFont(ui.fontId);
                    drawText(getText(82), centerX, lineY, 17);
                    applyFont(ui.currentFont2);
                }

                int promptY = textY + textBlockH - lineGap;

                int promptVar;
                // Text 71 when the target was missed, 70 otherwise.
                if (bestScore > currentScore) {
                    promptVar = 71;
                } else {
                    promptVar = 70;
                }

                drawText(getText(promptVar), centerX, promptY - 15, 17);
            }
            case 3: {
                // Score row, one line step below the target row.
                int rowY = textY + lineGap + 7;
                drawText(getText(69), boxY + 12, rowY, 20);
                drawText(appUrl, boxY + innerWidth + 12, rowY, 24);
            }
            case 2: {
                int rowY = textY + 7;
                drawText(getText(68), boxY + 12, rowY, 20);
                drawText(appVersion, boxY + innerWidth + 12, rowY, 24);
                break;
            }
            default:
                break;
        }

        // Title 12 px below the box top, centred; view 0 draws nothing.
        if (currentView != 0) {
            drawText(statusText, centerX, boxTop + 8 * 3 / 2, 17);
        }
    }

    /**
     * Computes each type's first flag index from type 0 and creates the raw image cache; getImage,
     * getImages, freeImage and freeResource read both.
     */
    public static final void initSuperRes() {
        int offset = 0;
        superOffsets = new int[slotSizes.length];

        for (int type = 0; type < slotSizes.length; type++) {
            superOffsets[type] = offset;
            offset += slotSizes[type];
        }

        superImageCache = new Hashtable<>(100);
    }

    /**
     * Cooked images go to loadImages with count and variant; raw ones go through getImage one by
     * one so each variant is cached. images may be null, in which case they are only loaded into
     * the caches.
     */
    public static final void getImages(Image[] images, int id, int count, int variant) {
        // The low 16 bits of id are the resource index.
        if ((dataBuffer[superOffsets[1] + (id & 0xffff)] & 0x20) == 0) {
            loadImages(images, id, count, variant, false);
            return;
        }

        for (int k = 0; k < count; k++) {
            Image image = getImage(id + k, variant);

            if (images != null) {
                images[k] = image;
            }
        }
    }

    /**
     * Returns null instead of throwing on any failure. Cooked images ignore the variant; raw
     * images are cached per id and variant.
     */
    public static final Image getImage(int id, int variant) {
        if (debugLog) {
            System.out.println(new StringBuffer().append("SuperResMgr.getImage(").append(id).append(",").append(variant).append(")").toString());
        }

        try {
            Image image;

            if ((dataBuffer[superOffsets[1] + (id & 0xffff)] & 0x20) != 0) {
                if (debugLog) {
                    System.out.println(" raw");
                }

                // raw images are cached per id and variant
                Integer key = new Integer(id | variant << 16);
                Object cached;

                // Key example: id 12 with variant 3 is 12 | 3 << 16 = 196620.
                if ((cached = superImageCache.get(key)) == null) {
                    if (debugLog) {
                        System.out.println("  cache miss");
                    }

                    image = loadImage(id, variant);
                    superImageCache.put(key, image);
                } else {
                    if (debugLog) {
                        System.out.println("  cache hit");
                    }

                    image = (Image) cached;
                }
            } else {
                if (debugLog) {
                    System.out.println(" cooked");
                }

                // Cooked images are shared through resourceCache, so only one copy exists per id.
                image = loadImage(id, 0);
            }

            if (debugLog && image == null) {
                System.out.println(new StringBuffer().append(" (").append(id).append(",").append(variant).append(") is null").toString());
            }

            return image;
        } catch (Exception e) {
            if (debugLog) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Raw entries are removed from the cache under the key id itself, so any variant must already
     * be in its high 16 bits as getImage builds it; cooked images are released only when not
     * boot-loaded (flag 4).
     */
    public static final void freeImage(int id, int variant) {
        if (debugLog) {
            System.out.println(new StringBuffer().append("SuperResMgr.freeImage(").append(id).append(",").append(variant).append(")").toString());
        }

        int index = id & 0xffff;

        if ((dataBuffer[superOffsets[1] + index] & 0x20) != 0) {
            superImageCache.remove(new Integer(id));
            return;
        }

        if ((dataBuffer[superOffsets[1] + index] & 4) == 0) {
            freeResource(1, index);
        }
    }

    /**
     * Loads without freeing so the entries stay cached; openResource then reads them from memory.
     */
    public static final void preloadObjects(Object[] dest, int type, int index, int count) {
        loadObjects(dest, type, index, count, false);
    }

    /**
     * Only type 5, the level data, may be opened as a stream; any other type throws.
     */
    public static final DataInputStream getResourceStreamChecked(int type, int index) throws IOException {
        if (debugLog) {
            System.out.println(new StringBuffer().append("SuperResMgr.getResourceStream(").append(type).append(",").append(index).append(")").toString());
        }

        if (type == 5) {
            return getResourceStream(5, index);
        }

        throw new IOException("getResourceStream: invalid type");
    }

    /**
     * Boot-loaded entries (flag 4) stay cached; others are released so they reload on next use.
     */
    public static final void freeResource(int type, int index) {
        if (debugLog) {
            System.out.println(new StringBuffer().append("SuperResMgr.free(").append(type).append(",").append(index & 0xffff).append("|").append(index >> 16).append(")").toString());
        }

        if ((dataBuffer[superOffsets[type] + index] & 4) == 0) {
            releaseResource(type, index);
        }
    }

    /**
     * Solves a*t^2 + b*t + c = 0 and writes both roots, scaled by 1024, into hitTimers; the linear
     * case writes its single root twice. Returns false with no real root or when a and b are both
     * 0.
     */
    public static final boolean solveQuadratic(int a, int b, int c) {
        if (loading) {
            System.out.println(new StringBuffer().append("quadraticFormula( ").append(a).append(", ").append(b).append(", ").append(c).append(" )").toString());
        }

        boolean hasSolution = false;
        // Convert to long for precision in fixed-point math
        long A = (long)a;
        long B = (long)b;
        long C = (long)c;

        // Linear case: t = -c / b, scaled by 1024.
        if (a == 0) {
            if (loading) {
                System.out.println(" a == 0, do linear equation");
            }

            if (B == 0L) {
                if (loading) {
                    System.out.println(" b == 0, return false (never mind it's true if c == 0)");
                }

                return false;
            }

            hitTimers[0] = hitTimers[1] = (int)((-(C << 10)) / B);
            return true;
        } else {
            if (loading) {
                System.out.println(new StringBuffer().append("(la, lb, lc) = ( ").append(A).append(", ").append(B).append(", ").append(C).append(" )").toString());
                System.out.println(new StringBuffer().append("(lb*lb, 4la*lc) = ( ").append(B * B >> 10).append(", ").append((A * C << 2) >> 10).append(" )").toString());
                System.out.println(new StringBuffer().append("q = ").append((B * B - (A * C << 2)) >> 10).toString());
            }

            // The discriminant is shifted down by 10 before the integer root, and the root shifted
            // up by 5 (half of 10), so it stays in range: a = 1024, b = 0, c = -4096 give 16384,
            // root 128, shifted 4096.
            int discriminant = (int)((B * B - (A * C << 2)) >> 10);

            if (discriminant >= 0) {
                hasSolution = true;
                long sqrtDisc = sqrt(discriminant) << 5;
                // Continuing the example: (0 + 4096) << 10 / 2048 = 2048, a root of 2.0, and the
                // other root is -2048.
                hitTimers[0] = (int)(((-B + sqrtDisc) << 10) / (A << 1));
                hitTimers[1] = (int)(((-B - sqrtDisc) << 10) / (A << 1));
            } else if (loading) {
                System.out.println(new StringBuffer().append(" unreal, q = ").append(discriminant).toString());
            }

            return hasSolution;
        }
    }

    /**
     * Reads the two track layers of a theme from data entry 1 + 2 * theme. Each layer has a byte
     * set count; each set has a short value count followed by six-short groups x0, y0, two slopes
     * and x1, y1. Errors are swallowed and it returns true in every case, leaving sets read so far
     * in place.
     */
    public static final boolean loadMeshes(int meshIdx) {
        DataInputStream dis = null;

        try {
            // The entry must be cached by preloadObjects or the stream comes from its file.
            dis = getResourceStreamChecked(5, 1 + (meshIdx << 1));
            
            for (int isFirst = 0; isFirst<2; isFirst++) {
                byte numSets = dis.readByte();

                if (numSets > 0) {
                    // A layer with no sets becomes null, which the drawing code skips.
                    frameData[isFirst] = new int[numSets][];
                } else {
                    frameData[isFirst] = null;
                }

                for (int j = 0; j < numSets; j++) {
                    // The shared curve buffer is reset for each set.
                    resetCurve(colorTable);
                    short numSegments = dis.readShort();
                    // each curve takes four entries of the segment count
                    for (int s = 0; s < numSegments; s++) {
                        int x0 = dis.readShort();
                        // File units are sixteenths; (v << 10) / 16 turns them into 10-bit fixed
                        // point, i.e. times 64.
                        x0 = (x0 << 10) / 16;
                        int y0 = dis.readShort();
                        y0 = (y0 << 10) / 16;
                        s++;
                        short segType = dis.readShort();
                        s++;
                        short angle = dis.readShort();
                        s++;
                        int x1 = dis.readShort();
                        x1 = (x1 << 10) / 16;
                        int y1 = dis.readShort();
                        y1 = (y1 << 10) / 16;
                        // The two middle shorts become the start and end slopes of the Hermite
                        // segment from (x0, y0) to (x1, y1).
                        addCurveSegment(colorTable, x0, x1, y0, y1, segType, angle);
                    }

                    // Samples every whole unit from the curve's first to last x, rounding the
                    // start up and the end down: min 1500 and max 5000 give 2048 to 4096, three
                    // points.
                    int minX = colorTable[1];
                    minX = minX + 1024 - 1 >> 10 << 10;
                    int maxX = colorTable[2];
                    maxX = maxX >> 10 << 10;
                    int numCells = 1 + ((maxX - minX) >> 10);
                    int[] trackArray = createTrackArray(numCells);
                    frameData[isFirst][j] = trackArray;

                    // A point where no segment covers x keeps the previous evaluation's y.
                    for (int idx = 0; idx < numCells; idx++) {
                        evalCurve(colorTable, minX, letterSpacing);
                        setTrackPoint(trackArray, idx, minX, letterSpacing[0]);
                        minX += 1024;
                    }

                    // Directions and slope classes need the next point, so they are computed after
                    // all points are set.
                    for (int idx = 0; idx < numCells - 1; idx++) {
                        updateTrackSegment(trackArray, idx);
                    }
                }
            }

            dis.close();
        } catch (Throwable e) {
        }

        return true;
    }

    /**
     * Integrates constant acceleration over data[8], which is ms scaled by 1024: position += v * t
     * + a * t^2 / 2 with t in seconds. Layout: [0, 1] position, [2, 3] velocity and [4, 5]
     * acceleration per second. Bit 0 of capacity selects x and bit 1 y.
     */
    public static final void applyVelocity(int[] out, int[] data, int capacity) {
        int timeFactor = data[8];

        for (int channel = 0; channel < 2; channel++) {
            if ((capacity & (1 << channel)) != 0) {
                int vel = data[2 + channel];
                int accel = data[4 + channel];
                // Example: time 500 ms (512000) with velocity 1024 and no acceleration moves the
                // position by 512.
                long deltaVel = ((long)accel * (long)timeFactor >> 10) / 1000L;
                out[0 + channel] = data[0 + channel] + (int)(((long)vel * (long)timeFactor >> 10) / 1000L) + (int)((deltaVel * (long)timeFactor >> 10) / 2000L);
                out[2 + channel] = (int)(vel + deltaVel);
                out[4 + channel] = accel;
            }
        }
    }

    /**
     * Turns the actor's next velocity along the ground segment under nextState[0] on track
     * nextState[7] of layer 0. With useDotProduct only the component along the segment is kept;
     * otherwise the full speed is turned along it.
     */
    public static final void applyTrajectory(Actor c1, boolean useDotProduct) {
        int frame = c1.nextState[7];
        int speed = c1.nextState[0];
        int vX = c1.nextState[2];
        int vY = c1.nextState[3];
        int[] points = frameData[0][frame];
        // Points are one unit apart, so the segment index is the x distance from the first point
        // in whole units.
        int index = findSegment(points, speed);
        int base = 2 + 7 * index;
        int nX = points[base + 2];
        int nY = points[base + 3];
        int originalVX = vX;
        int reserved = 0;
        int ve;
        if (useDotProduct) {
            ve = (int)((long)vX * (long)nX + (long)vY * (long)nY >> 10);
        } else {
            // Speed is recomputed as sqrt(vx^2 + vy^2) in the same shifted form solveQuadratic
            // uses.
            ve = (int)((long)vX * (long)vX + (long)vY * (long)vY >> 10);
            ve=sqrt(ve) << 5;
        }

        int nvX = (int)((long)nX * (long)ve >> 10);
        int nvY = (int)((long)nY * (long)ve >> 10);

        // Without the dot product the speed is positive, so a left-moving actor gets the direction
        // reversed to keep moving left.
        if (originalVX < 0 && !useDotProduct) {
            nvX = 0 - nvX;
            nvY = 0 - nvY;
        }

        c1.nextState[2] = nvX;
        c1.nextState[3] = nvY;
    }
    /**
     * Screen y offset added by toScreenY and the background drawing; set by initView.
     */
    public static int originY;

    // -------------------------------------------------------------------------
    // Public static data fields
    // -------------------------------------------------------------------------
    // Speed limits along a ground segment, scaled by the segment direction.
	public static int screenArea;
	/**
	 * Set by loadLevel from 19200: 12800, 9600, -19200 and -12800; type 1 actors use the
	 * two-thirds pair instead of the full pair.
	 */
	public static int areaTwoThirds;
	public static int areaHalf;
	public static int fwdSpeed;
	public static int fwdSpeedAlt;

    // Scratch states filled by applyVelocity, reused to avoid per-frame
    // allocation.
    public static final int[] diffBuffer;
    /**
     * resolveCollision also uses both arrays as scratch, so neither keeps values across calls.
     */
    public static final int[] baseState;

    // y value written by locateOnSegment
    public static int groundY;
    /**
     * Keys in effect this tick, set by update and read by advanceActor; cleared in modes 8 and 12.
     */
    public static long flags;

    // Moves an actor through the air and checks its path against the ground
    // segments of the map; on a hit the actor is stopped on that segment.
    public static final void updatePath(Actor actor) {
        // Actors whose flags bits 1-3 are 2 skip the ground search and only fly.
        boolean found = (actor.flags & 0x0E) == 0x02;
        int[] cmds = actor.nextState;
        int[] s = actor.state;

        // endT is the step time in ms scaled by 1024.
        int endT = s[8];
        int startX = s[0];
        int startY = s[1];
        int startVx = s[2];
        int startVy = s[3];

        // No horizontal acceleration and 60000 downward.
        s[4] = 0;
        s[5] = 60000;

        boolean deathByVel = false;

        // An upward-moving actor is stopped at its apex when that comes first: vy -24000 reaches
        // zero after (24000 * 1000 << 10) / 60000 = 409600, i.e. 400 ms.
        if (startVy * 60000L < 0L) {
            int ct = (int) (((-startVy * 1000L) << 10) / 60000L);
            if (ct < endT) { endT = ct; s[8] = endT; deathByVel = true; }
        }

        boolean headOnly = true;
        int bestT = endT + 1;

        // Trial end state; its x bounds the range of ground to test.
        applyVelocity(cmds, s, 3);

        int xMin = startX, xMax = startX;
        if (startX < cmds[0]) xMax = cmds[0]; else xMin = cmds[0];

        if (!found) {
            int[][] frameEntry = frameData[0];
            int vertCount = frameEntry.length;
            // Each track of layer 0 is tested: first the segment range under the swept x range,
            // then a y bounding box, then each segment by solving for the time the path meets its
            // line.
            for (int ei = 0; ei < vertCount; ei++) {
                int[] seg = frameEntry[ei];
                int lastVert = seg[0] - 1;
                int segStart = findSegment(seg, xMin);

                // findSegment can fall outside 0 to count - 2; a start past the last segment or an
                // end before the first misses this track.
                if (segStart >= lastVert) continue;

                if (segStart < 0) segStart = 0;
                int segEnd = findSegment(seg, xMax);
                if (segEnd < 0) continue;

                if (segEnd > lastVert - 1) segEnd = lastVert - 1;

                // yLow and yHigh cover the vertices from segStart to segEnd + 1.
                int yLow = seg[2 + segStart * 7 + 1];
                int yHigh = yLow;
                int p = 2 + segStart * 7;
                // the scan starts at the vertex after the first one
                p += 7;
                int canH = segEnd + 1;
                for (int i = segStart; i < canH; i++) {
                    int h = seg[p + 1];
                    if (yLow > h) yLow = h;
                    if (yHigh < h) yHigh = h;
                    p += 7;
                }

                int sy = startY;
                int eMin = startY;
                if (sy < cmds[1]) eMin = cmds[1]; else sy = cmds[1];
                // sy is the path's smallest y and eMin its largest; no overlap with the vertices'
                // range means no hit on this track.
                if (yHigh < sy || yLow > eMin) continue;

                p = 2 + segStart * 7;
                int segLo = segStart;
                while (segLo < segEnd + 1) {
                    int sx0 = seg[p + 0], sx1 = seg[(p + 7) + 0];
                    int sy0 = seg[p + 1];

                    // The segment is clipped to the swept x range, with the ground y recomputed at
                    // the clipped start.
                    if (xMin > sx0) { sx0 = xMin; locateOnSegment(seg, sx0); sy0 = groundY; }

                    if (xMax < sx1) { sx1 = xMax; locateOnSegment(seg, sx1); }

                    int qStartX = 0;
                    int qEndX = endT;
                    if (startVx != 0) {
                        qStartX = (int) ((((sx0 - startX) * 1000L) << 10) / startVx);
                        qEndX = (int) ((((sx1 - startX) * 1000L) << 10) / startVx);
                    }

                    int[] buf = diffBuffer;
                    int[] base = baseState;
                    int savedEndT = s[8];
                    s[8] = qStartX;
                    applyVelocity(buf, s, 3);
                    s[8] = qEndX;
                    applyVelocity(base, s, 3);
                    s[8] = savedEndT;

                    boolean solved;
                    // Segment slope dy/dx in 10-bit fixed point, from its direction.
                    long lA = ((long) seg[p + 3] << 10) / seg[p + 2];
                    // Vertical gap between path and segment line as a function of time, rewritten
                    // for tau = 25 t (units of 40 ms): a is 30000 / 5, b is multiplied by 5 and c
                    // by 125, which is why the roots are multiplied by 40 below.
                    solved = solveQuadratic(6000, 5 * (startVy - (int) ((startVx * lA) >> 10)), 125 * ((int) (((sx0 - startX) * lA) >> 10) + startY - sy0));

                    if (solved) {
                        int edgeTStop = bestT;

                        // Keeps the earliest positive root whose x lies on the clipped segment.
                        for (int root = 0; root < hitTimers.length; root++) {
                            int et = hitTimers[root] * 40;
                            if (et > 0 && et < edgeTStop) {
                                int px = startX + (int) ((((long) startVx * et) >> 10) / 1000L);
                                if (px >= sx0 && px <= sx1) {
                                    edgeTStop = et;
                                }
                            }
                        }

                        // On a hit the step is cut to the contact, the next state gets the ground
                        // bit with mode bits 1-3 cleared and records the track; break ends this
                        // track's segments, but later tracks are still tested against the shorter
                        // time.
                        if (edgeTStop < bestT) {
                            headOnly = false;
                            bestT = edgeTStop;
                            endT = edgeTStop;
                            cmds[6] |= 1;
                            cmds[6] &= -15;
                            cmds[6] |= 0x00;
                            cmds[7] = ei;
                            deathByVel = false;
                            s[8] = endT;
                            break;
                        }
                    }
                    segLo++;
                    p += 7;
                }
            }
        }

        // Without a hit an actor stopped at its apex gets zero vertical velocity; otherwise
        // nextState keeps the trial state.
        if (headOnly) {
            if (deathByVel) { cmds[3] = 0; return; }
        } else {
            // After a hit the state is recomputed at the contact time and the velocity is kept
            // only along the ground.
            applyVelocity(cmds, s, 3);
            applyTrajectory(actor, true);
        }
    }

    /**
     * Drops both layers; loadMeshes rebuilds them.
     */
    public static final void releaseFrameData() {
        for (int i = 0; i < 2; i++) {
            frameData[i] = null;
        }
    }

    // Moves an actor along the ground segment it stands on, applying the speed
    // limits and the player's input, and hands it over to the neighbouring
    // segment when it runs past the end of the current one.
    public static final void advanceActor(Actor actor) {
        int[] cmds = actor.nextState;
        int[] s = actor.state;

        // Ground movement uses only x for the lookup; y is snapped to the segment at the end.
        int t = s[8];
        int startX = s[0];
        int startY = 0;
        int startVx = s[2];
        int startVy = s[3];

        // The actor stays on its track unless it leaves the ground below.
        cmds[7] = s[7];
        int[] segments = frameData[0][s[7]];
        int numSegments = segments[0];
        int segMin = findSegment(segments, startX);
        boolean headOnly = true;

        // Only a segMin from 0 to the last segment (count - 2) is moved along the ground; any
        // other value leaves the actor airborne below.
        if (segMin > -1 && segMin < numSegments - 1) {
            int p = 2 + segMin * 7;
            int nx = segments[p + 2];
            int ny = segments[p + 3];
            // Gravity's component along the segment, from updateTrackSegment, is the default
            // acceleration.
            int startVxTry = segments[p + 4];
            int startVyTry = segments[p + 5];
            headOnly = false;

            // 1: braking stop, 2: lower limit, 4: forward limit, 8: upper limit
            int stopReason = 0;

            // accelX is the upper speed bound and accelY the lower (negative) one, each scaled by
            // the segment's x direction below.
            long accelX = screenArea, accelY = fwdSpeed;
            if (actor.type == 1) { accelX = areaTwoThirds; accelY = fwdSpeedAlt; }
            if (actor.type == 1000) {
                // In mode 8 the slope acceleration is cancelled.
                if ((cmds[6] & 0xE) == 8) { startVyTry = 0; startVxTry = 0; }
                long lTmp = flags;
                // keyMasks[2] brakes and keyMasks[3] accelerates.
                boolean xPressed = (lTmp & keyMasks[2]) != 0;
                boolean trigPressed = (lTmp & keyMasks[3]) != 0;

                // Forward speed cap for accelerating, areaHalf along the segment.
                long lRel = (long) areaHalf * nx;
                int nxCap = (int) (lRel >> 10);

                if (xPressed | trigPressed) {
                    long push = 0;
                    if (xPressed) {
                        cmds[6] &= -15;
                        cmds[6] |= 0x00;
                        // Braking applies only above speed 16: 60000 against the motion, and above
                        // 256 bit 2 of the next state is set.
                        if (startVx > 16 || -startVx > 16) {
                            push = 60000L;
                            if (startVx > 0) push = -60000L;
                            if (startVx > 256 || -startVx > 256) {
                                cmds[6] |= 4;
                            }
                            long bTimer = t + 1;
                            lRel = (push * nx) >> 10;
                            lTmp = lRel + startVxTry;
                            if (lTmp != 0) {
                                bTimer = ((startVx << 10) / lTmp) * 1000;
                                bTimer = bTimer << 10;
                            }
                            // The step is cut where braking stops the actor, when that falls
                            // inside it (stopReason 1).
                            if (bTimer > -1 && bTimer < t) {
                                stopReason = 1;
                                t = (int) bTimer;
                                s[8] = t;
                            }
                        }
                    } else {
                        // Accelerating below the cap pushes 60000 forward and cuts the step where
                        // the cap is reached (stopReason 4); mode bits become 6.
                        if (startVx < nxCap) {
                            push = 60000L;
                            long bTimer = (nxCap - startVx);
                            bTimer = bTimer << 10;
                            bTimer = bTimer / (((push * nx) >> 10) + startVxTry);
                            bTimer *= 1000;
                            bTimer = bTimer << 10;
                            if (bTimer > -1 && bTimer < t) {
                                stopReason = 4;
                                t = (int) bTimer;
                                s[8] = t;
                            }
                        }
                        cmds[6] &= -15;
                        cmds[6] |= 0x06;
                    }
                    // The push acts along the segment direction.
                    if (push != 0) {
                        startVxTry += (int) ((push * nx) >> 10);
                        startVyTry += (int) ((push * ny) >> 10);
                    }
                } else if ((cmds[6] & 0xE) != 8) {
                    cmds[6] &= -15;
                    cmds[6] |= 0x00;
                }
            }

            // Below the lower bound the acceleration becomes 60000 along the segment: on a flat
            // segment with bound -19200, vx -20000 gives (800 << 10) / 60000 = 13, so the step is
            // cut at 13 ms (13312000).
            int nxCap = (int) ((accelY * nx) >> 10);
            if (startVx < nxCap) {
                long push = 60000L;
                startVxTry = (int) ((60000L * nx) >> 10);
                startVyTry = (int) ((push * ny) >> 10);
                long bTimer = (nxCap - startVx);
                bTimer = bTimer << 10;
                bTimer = bTimer / startVxTry;
                bTimer *= 1000;
                bTimer = bTimer << 10;
                if (bTimer > -1 && bTimer < t) {
                    stopReason = 2;
                    t = (int) bTimer;
                    s[8] = t;
                }
            }

            // The same check against the upper bound with -60000 (stopReason 8).
            nxCap = (int) ((accelX * nx) >> 10);
            if (startVx > nxCap) {
                long push = -60000L;
                startVxTry = (int) ((-60000L * nx) >> 10);
                startVyTry = (int) ((push * ny) >> 10);
                long bTimer = nxCap - startVx;
                bTimer = bTimer << 10;
                bTimer = bTimer / startVxTry;
                bTimer *= 1000;
                bTimer = bTimer << 10;
                if (bTimer > -1 && bTimer < t) {
                    stopReason = 8;
                    t = (int) bTimer;
                    s[8] = t;
                }
            }

            boolean deathByVel = false;
            // acceleration against the velocity: stop where the velocity reaches zero
            if (((long) startVx * startVxTry) < 0) {
                int absVx = startVx;
                if (startVx < 0) absVx = -startVx;
                int absAx = startVxTry;
                if (startVxTry < 0) absAx = -startVxTry;
                int timetry;
                // Time for the velocity to reach zero, cut when inside the step.
                if ((timetry = (int) ((((long) absVx * 1000) << 10) / absAx)) < t) {
                    deathByVel = true;
                    t = timetry;
                    s[8] = t;
                }
            }

            // The chosen acceleration goes into the state for applyVelocity.
            s[4] = startVxTry;
            s[5] = startVyTry;
            applyVelocity(cmds, s, 3);

            // dx is the trial move along x.
            int dx = (cmds[0] - s[0]);
            int x   = segments[p + 0];
            int x1  = segments[(p + 7) + 0];
            int y   = segments[p + 1];
            int y1  = segments[(p + 7) + 1];
            // xGroundDist is the distance to the segment's end and xMinUp to its start.
            int xGroundDist = x1 - startX - 1;
            int xMinUp = x - startX;

            // The actor runs past the end while moving right or before the start while moving
            // left.
            boolean groundCheck = dx > xGroundDist && startVx > 0;
            boolean ceilCheck = dx < xMinUp && startVx < 0;

            if (groundCheck | ceilCheck) {
                // Moving left, the neighbour is the previous segment and the end point is one unit
                // before this segment's start.
                int ix = xGroundDist;
                int _nextSeg = segMin + 1;
                if (dx < xMinUp) {
                    ix = xMinUp;
                    _nextSeg = segMin - 1;
                    x1 = x - 1;
                    y1 = y - 1;
                }

                cmds[0] = x1;
                cmds[1] = y1;

                // Time to travel ix with acceleration startVxTry, in the same 40 ms units: a is
                // halved and divided by 5, b times 5 and c times 125.
                boolean solved = solveQuadratic((int) (startVxTry / 10), 5 * startVx, -125 * (ix));
                boolean collided = false;
                int minT = t + 1;

                // The earliest positive root becomes the step.
                if (solved) {
                    for (int root = 0; root < hitTimers.length; root++) {
                        int et = hitTimers[root] * 40;
                        if (et > 0 && et < minT) {
                            minT = et;
                            collided = true;
                        }
                    }
                }

                if (collided) {
                    t = minT;
                    s[8] = t;
                } else {
                    long l = (int) ((((long) startVxTry * t) >> 10) / 1000L);
                    // Without a usable root it picks the root whose travelled distance best
                    // matches ix, and a negative choice sets the step to zero.
                    int reach0 = (int) (((startVx * (hitTimers[0] * 40L)) >> 10) / 1000L) + (int) (((l * (hitTimers[0] * 40L)) >> 10) / 2000L);
                    int reach1 = (int) (((startVx * (hitTimers[1] * 40L)) >> 10) / 1000L) + (int) (((l * (hitTimers[1] * 40L)) >> 10) / 2000L);
                    dx = (ix - reach0);
                    int dy  = (ix - reach1);
                    dx = dx < 0 ? -dx : dx;
                    dy = dy < 0 ? -dy : dy;
                    minT = (hitTimers[0] * 40);
                    if (dy < dx) minT = (hitTimers[1] * 40);
                    if (minT < 0) { t = 0; s[8] = 0; }
                }

                // Velocity at the end of the shortened step.
                cmds[2] = startVx + (int) ((((long) startVxTry * t) >> 10) / 1000L);
                cmds[3] = startVy + (int) ((((long) startVyTry * t) >> 10) / 1000L);
                // Hand-over needs the neighbouring segment on the same track; otherwise the actor
                // becomes airborne.
                if (_nextSeg >= 0 && _nextSeg <= segments[0] - 2) {
                    locateOnSegment(segments, cmds[0]);
                    cmds[1] = groundY;
                    p = 2 + _nextSeg * 7;

                    // sine and cosine of the angle between the two segments
                    int dot1 = (nx * segments[p + 3]) - (ny * segments[p + 2]) >> 10;
                    int dot2 = (nx * segments[p + 2]) + (ny * segments[p + 3]) >> 10;
                    // 768 is 0.75 in 10-bit fixed point, a bend of about 41 degrees.
                    if ((long) dot1 * cmds[2] > 0L) {
                        if (dot2 < 768) {
                            // sharp bend: the actor leaves the ground
                            headOnly = true;
                            // Lifted 64 units so the next ground test does not catch it at once.
                            cmds[1] -= 64;
                        }
                    } else {
                        if (dot2 < 768) {
                            // sharp bend the other way: slow down by the cosine
                            cmds[2] = dot2 * cmds[2] >> 10;
                            cmds[3] = dot2 * cmds[3] >> 10;
                        }
                    }
                    // Still on the ground: the velocity is turned along the new segment.
                    if ((cmds[6] & 1) != 0) applyTrajectory(actor, false);

                } else {
                    headOnly = true;
                }
            } else {
                // Staying on the segment: y is snapped to the ground and the velocity set by the
                // reason the step was cut.
                locateOnSegment(segments, cmds[0]);
                cmds[7] = s[7];
                cmds[1] = groundY;
                // Stopped by reaching zero speed or braking: both components become 0.
                if (deathByVel) cmds[3] = cmds[2] = 0;
                else if (stopReason == 1) cmds[3] = cmds[2] = 0;
                else if (stopReason == 2) {
                    long lD = accelY;
                    cmds[2] = (int) ((lD * nx) >> 10);
                    cmds[3] = (int) ((lD * ny) >> 10);
                } else if (stopReason == 4) {
                    long lD = (long) areaHalf;
                    cmds[2] = (int) ((lD * nx) >> 10);
                    cmds[3] = (int) ((lD * ny) >> 10);
                } else if (stopReason == 8) {
                    long lD = accelX;
                    cmds[2] = (int) ((lD * nx) >> 10);
                    cmds[3] = (int) ((lD * ny) >> 10);
                } else {
                    // No cut: only y velocity is recomputed; x velocity keeps applyVelocity's
                    // result.
                    cmds[3] = startVy + (int) ((((long) startVyTry * t) >> 10) / 1000L);
                }
            }
        }

        // Airborne: clears the ground bit and sets mode bits 1-3 to 14.
        if (headOnly) {
            cmds[6] &= -2;
            cmds[6] &= -15;
            cmds[6] |= 14;
        }
    }

    // Advances one actor by one step according to its current mode.
    public static final void updateActor(Actor actor) {
        // Mode bits and track carry over; the mover functions change them.
        actor.nextState[6] = actor.state[6];
        actor.nextState[7] = actor.state[7];
        boolean headOnly = (actor.flags & 0x0E) == 0x02;
        // Mode comes from flags bits 1-3: 6 runs the actor's own update, 8 its partner's, 2 always
        // flies, and otherwise state[6] bit 0 picks ground or air movement.
        if      ((actor.flags & 0x0E) == 0x06) actor.updateSpecial();
        else if ((actor.flags & 0x0E) == 0x08) actor.partner.update(actor);
        else if (!headOnly && (actor.state[6] & 1) != 0) advanceActor(actor);
        else updatePath(actor);
        // Copies back the step time, including any cut made during the move.
        actor.nextState[8] = actor.state[8];
    }

    // Sweeps the box of actor a against the box of actor b over the shorter of
    // their two time steps. Returns the side that is hit (1, 2: x sides,
    // 3, 4: y sides) or 0, and cuts both time steps at the contact.
    public static final int resolveCollision(Actor a, Actor b) {
        long lTmp;
        int result = 0;
        // The boxes overlap when a.x - b.x lies between b.left - a.right (epsR) and b.right -
        // a.left (epsL), and likewise for y with top and bottom; bounds are left, top, right,
        // bottom relative to the position.
        int epsR = (b.bounds[0] - a.bounds[2]);
        int epsL = (b.bounds[2] - a.bounds[0]);
        int epsB = (b.bounds[1] - a.bounds[3]);
        int epsT = (b.bounds[3] - a.bounds[1]);

        // Quick reject on the relative x range swept during the step.
        int xMin = (a.state[0] - b.state[0]);
        int xMax = xMin;
        int xEnd = (a.nextState[0] - b.nextState[0]);
        if (xMax < xEnd) xMax = xEnd;
        else xMin = xEnd;

        if (xMin > epsL) return 0;
        if (xMax < epsR) return 0;

        int yMin = (a.state[1] - b.state[1]);
        int yMax = yMin;
        int yEnd = (a.nextState[1] - b.nextState[1]);
        if (yMax < yEnd) yMax = yEnd;
        else yMin = yEnd;

        if (yMin > epsT) return 0;
        if (yMax < epsB) return 0;

        int[] pRelVel = diffBuffer;
        int[] pRelEndVel = baseState;

        int i;
        // Relative position, velocity and acceleration of a against b.
        for (i = 0; i < 6; i++) {
            pRelVel[i] = (a.state[i] - b.state[i]);
        }

        int tLimit;
        // Both actors are tested over the shorter step.
        if (a.state[8] < b.state[8]) tLimit = pRelVel[8] = a.state[8];
        else tLimit = pRelVel[8] = b.state[8];

        // Already inside each other at the start.
        boolean touching = pRelVel[0] > epsR && pRelVel[0] < epsL && pRelVel[1] > epsB && pRelVel[1] < epsT;
        if (touching) {
            // already overlapping: report the nearest side while still approaching
            lTmp = (long) pRelVel[0] * (long) pRelVel[2] + (long) pRelVel[1] * (long) pRelVel[3];
            if (lTmp < 0) {
                // Both steps become zero, and the side with the smallest penetration is reported:
                // 1 and 2 for x, 3 and 4 for y.
                b.state[8] = (a.state[8] = 0);
                int xPen = pRelVel[0] - epsR;
                int xPen2 = epsL - pRelVel[0];
                int yPen = pRelVel[1] - epsB;
                int yPen2 = epsT - pRelVel[1];
                int pen = xPen;
                result = 1;
                if (xPen2 < pen) { pen = xPen2; result = 2; }
                if (yPen  < pen) { pen = yPen;  result = 3; }
                if (yPen2 < pen) { pen = yPen2; result = 4; }
                return result;
            }
            return 0;
        }

        // Relative end state over the shared step.
        applyVelocity(pRelEndVel, pRelVel, 3);
        int endX = pRelEndVel[0];
        int endY = pRelEndVel[1];

        int tEnterX = tLimit + 1;
        int tExitX = tLimit + 1;
        boolean collX;
        // Starting outside on one side and ending on the same side means no contact in x.
        if (pRelVel[0] <= epsR) {
            if (endX <= epsR) return 0;
            collX = true;
        } else if (pRelVel[0] >= epsL) {
            if (endX >= epsL) return 0;
            collX = true;
        } else {
            collX = false;
            tEnterX = 0;
        }

        boolean xToExitMax = pRelVel[0] > endX;
        boolean xToExitMin;
        // Ending outside on either side needs an exit time; ending inside keeps the full step as
        // the exit.
        if (endX >= epsL) {
            xToExitMin = true;
        } else if (endX <= epsR) {
            xToExitMin = true;
        } else {
            xToExitMin = false;
            tExitX = tLimit;
        }

        int tEnterY = tLimit + 1;
        int tExitY = tLimit + 1;
        boolean collY;
        if (pRelVel[1] <= epsB) {
            if (endY <= epsB) return 0;
            collY = true;
        } else if (pRelVel[1] >= epsT) {
            if (endY >= epsT) return 0;
            collY = true;
        } else {
            collY = false;
            tEnterY = 0;
        }

        boolean yToExitMax = pRelVel[1] > endY;
        boolean yToExitMin;
        if (endY >= epsT) {
            yToExitMin = true;
        } else if (endY <= epsB) {
            yToExitMin = true;
        } else {
            yToExitMin = false;
            tExitY = tLimit;
        }

        int accelX = pRelVel[4];
        int velX = pRelVel[2];
        // Entry time: when the relative x reaches the edge it crosses first, solved in 40 ms
        // units.
        if (collX) {
            int dx;
            if (xToExitMax) dx = pRelVel[0] - epsL;
            else dx = pRelVel[0] - epsR;

            if (solveQuadratic(6000, 5 * velX, 125 * dx)) {
                int newT = tLimit + 1;
                for (int i2 = 0; i2 < hitTimers.length; i2++) {
                    int et = hitTimers[i2] * 40;
                    if (et >= 0 && et < newT) {
                        newT = et;
                    }
                }
                if (newT < tEnterX) {
                    tEnterX = newT;
                }
            }
        }

        int xSide = xToExitMax ? 2 : 1;
        // Exit time: when the relative x reaches the far edge.
        if (xToExitMin) {
            int dx;
            if (xToExitMax) dx = pRelVel[0] - epsR;
            else dx = pRelVel[0] - epsL;

            if (solveQuadratic(accelX / 10, 5 * velX, 125 * dx)) {
                int newT = tLimit + 1;
                for (int i2 = 0; i2 < hitTimers.length; i2++) {
                    int et = hitTimers[i2] * 40;
                    if (et >= 0 && et < newT) {
                        newT = et;
                    }
                }
                if (newT < tExitX) {
                    tExitX = newT;
                }
            }
        }

        int accelY = pRelVel[5];
        int velY = pRelVel[3];
        int ySide = yToExitMax ? 4 : 3;
        // Same entry and exit search for y.
        if (collY) {
            int dy;
            if (yToExitMax) dy = pRelVel[1] - epsT;
            else dy = pRelVel[1] - epsB;

            if (solveQuadratic(accelY / 10, 5 * velY, 125 * (dy))) {
                int newT = tLimit + 1;
                for (int i2 = 0; i2 < hitTimers.length; i2++) {
                    int et = hitTimers[i2] * 40;
                    if (et >= 0 && et < newT) {
                        newT = et;
                    }
                }
                if (newT < tEnterY) {
                    tEnterY = newT;
                }
            }
        }

        if (yToExitMin) {
            int dy;
            if (yToExitMax) dy = pRelVel[1] - epsB;
            else dy = pRelVel[1] - epsT;

            if (solveQuadratic(6000, 5 * velY, 125 * (dy))) {
                int newT = tLimit + 1;
                for (int i2 = 0; i2 < hitTimers.length; i2++) {
                    int et = hitTimers[i2] * 40;
                    if (et >= 0 && et < newT) {
                        newT = et;
                    }
                }
                if (newT < tExitY) {
                    tExitY = newT;
                }
            }
        }

        // contact happens at the later entry time if it is before the other exit
        if (tEnterX < tEnterY) {
            // Contact in y happens only if the x overlap still holds then; both steps are cut to
            // the contact time.
            if (tEnterY < tExitX) {
                b.state[8] = (a.state[8] = tEnterY);
                result = ySide;
            }
        } else if (tEnterX < tExitY) {
            b.state[8] = (a.state[8] = tEnterX);
            result = xSide;
        }

        return result;
    }

    /**
     * Half-open test: a box ending where the other starts does not overlap, e.g. x 0 width 10
     * against x 10.
     */
    public static final boolean rectsOverlap(int ax, int ay, int aw, int ah,
                                              int bx, int by, int bw, int bh) {
        if (ax >= bx + bw) return false;
        if (ax + aw <= bx)  return false;
        if (ay >= by + bh)  return false;
        if (ay + ah <= by)  return false;
        return true;
    }
    public int frameCounter;
    private static Hashtable imageCache;
    /**
     * Rise in pixels over one 12 px column for each of the 25 slope classes.
     */
    public static int[] pointsList;
    /**
     * Upward shift of each class's slope image; only rising classes have one.
     */
    public static int[] pointsBuffer;
    /**
     * Filled by renderFrame with the largest layer 0 bound and smallest layer 1 bound of all
     * columns; paintSpriteEntry stops background rows at index 0.
     */
    public static int[] highScores;
    /**
     * Every actor, kept sorted by x by sortSprites; each actor's index field matches its slot.
     */
    public static final Actor[] entryPool;
    public static int actorCount;
    public static int activeCount;
    private static Object inputLock;
    /**
     * Presses collected since the last commitKeys, guarded by inputLock.
     */
    public static long lastTime;
    /**
     * Bit for each key code or game action, -1 when unmapped.
     */
    private static long[] flagBits;
    /**
     * Union of the five direction and fire groups.
     */
    public static final long combinedMask;
    public static int[] bulletFrames;
    public static int[] defaultFrames;
    public static int[] soundLengths;
    public static int[] jumpFrames;
    public static int[] hitFrames;
    public static int[] dieFrames;
    public static int[] effectVolumes;
    /**
     * The player actor, created by loadLevel; paintSprites starts its search from it.
     */
    public static Actor currentEntry;
    public static final int[][] animTable;
    /**
     * Layout in use, or -1 when none is loaded.
     */
    public static int animIndex;
    /**
     * Key codes of the two soft keys, chosen by initCommands.
     */
    public static int leftSoftKey;
    public static int rightSoftKey;
    /**
     * Camera position in world units, kept inside the world by setCamera.
     */
    public static int cameraX;
    public static int cameraY;
    public static final int[] menuFrames;
    public static final int[] fallFrames;

    /**
     * Fills the 25 slope classes from a rise of -24 to 24 px, with class 12 flat; only the rising
     * classes get an image shift.
     */
    public static final void initSlopeTables() {
        pointsList = new int[25];
        pointsBuffer = new int[25];
        pointsList[0] = -24;
        pointsBuffer[0] = 24;
        pointsList[1] = -16;
        pointsBuffer[1] = 16;
        pointsList[2] = -14;
        pointsBuffer[2] = 14;
        pointsList[3] = -12;
        pointsBuffer[3] = 12;
        pointsList[4] = -10;
        pointsBuffer[4] = 10;
        pointsList[5] = -8;
        pointsBuffer[5] = 8;
        pointsList[6] = -7;
        pointsBuffer[6] = 7;
        pointsList[7] = -5;
        pointsBuffer[7] = 5;
        pointsList[8] = -5;
        pointsBuffer[8] = 5;
        pointsList[9] = -3;
        pointsBuffer[9] = 3;
        pointsList[10] = -2;
        pointsBuffer[10] = 2;
        pointsList[11] = -1;
        pointsBuffer[11] = 1;
        pointsList[12] = 0;
        pointsBuffer[12] = 0;
        pointsList[13] = 1;
        pointsBuffer[13] = 0;
        pointsList[14] = 2;
        pointsBuffer[14] = 0;
        pointsList[15] = 3;
        pointsBuffer[15] = 0;
        pointsList[16] = 5;
        pointsBuffer[16] = 0;
        pointsList[17] = 5;
        pointsBuffer[17] = 0;
        pointsList[18] = 7;
        pointsBuffer[18] = 0;
        pointsList[19] = 8;
        pointsBuffer[19] = 0;
        pointsList[20] = 10;
        pointsBuffer[20] = 0;
        pointsList[21] = 12;
        pointsBuffer[21] = 0;
        pointsList[22] = 14;
        pointsBuffer[22] = 0;
        pointsList[23] = 16;
        pointsBuffer[23] = 0;
        pointsList[24] = 24;
        pointsBuffer[24] = 0;
    }

    // Track layout: [0] point count, [1] redraw flag, then seven ints per point starting with x, y.
    public static final int[] createTrackArray(int count) {
        // Size is 2 header ints plus 7 per point for count - 1 points plus 2 trailing ints for the
        // last point's x and y; e.g. count = 3 gives 18.
        int[] track = new int[((((count - 1) * 7) + 2) + 2)];
        // Layout per point: x, y, direction x and y, slope gravity x and y, slope class.
        track[0] = count;
        int p = 2;
        int point = 0;
        // Placeholders until setTrackPoint and updateTrackSegment write the real values.
        while (point < count - 1) {
            track[p + 0] = 0;
            track[p + 1] = point << 10;
            track[p + 2] = 1;
            track[p + 3] = 0;
            track[p + 4] = 60000;
            track[p + 4] = 60000;
            point++;
            p += 7;
        }
        // Only x and y of the last point are stored; it has no segment of its own.
        track[p + 1] = 0;
        track[p + 0] = 0;
        track[1] = 0;
        return track;
    }

    /**
     * Sets one point; updateTrackSegment must run afterwards for the segments on both sides.
     */
    public static final void setTrackPoint(int[] track, int point, int x, int y) {
        int p = 2 + (point * 7);
        track[p + 0] = x;
        track[p + 1] = y;
    }

    /**
     * Computes one segment's slope class, unit direction and gravity component from its two
     * points.
     */
    public static final void updateTrackSegment(int[] track, int segment) {
        int p = 2 + (segment * 7);
        int next = p + 7;
        int dx = track[next + 0] - track[p + 0];
        int dy = track[next + 1] - track[p + 1];
        int slope = 0;
        // Thresholds are midpoints between consecutive classes; a rise of 11 px stops at class 20
        // (10 px) because the midpoint to class 21 is 11, not below it.
        int threshold = pointsList[0];
        if (pointsList.length > 1) {
            threshold = (pointsList[1] + threshold) >> 1;
        }
        // 1024 world units are 12 px, so the rise is converted to pixels before the comparison.
        int dyPixels = (dy * 12) >> 10;
        while (slope < pointsList.length - 1 && dyPixels > threshold) {
            slope++;
            threshold = pointsList[slope];
            if (slope < pointsList.length - 1) {
                threshold = (threshold + pointsList[slope + 1]) >> 1;
            }
        }
        track[p + 6] = slope;
        // Segment length is computed in reduced precision to keep the square outside int range; a
        // zero-length segment makes length zero and the divisions below throw.
        int length = sqrt((int) ((((long) dx * dx) + ((long) dy * dy)) >> 10)) << 5;
        // dirX and dirY are the unit direction in 10-bit fixed point (1024 = 1.0).
        int dirX = (int) (((long) dx << 10) / length);
        int dirY = (int) (((long) dy << 10) / length);
        track[p + 2] = dirX;
        track[p + 3] = dirY;
        // Gravity 60000 projected onto the direction and split into x and y parts, the
        // acceleration along the slope that advanceActor uses.
        int pull = (dirY * 60000) >> 10;
        track[p + 4] = (dirX * pull) >> 10;
        track[p + 5] = (pull * dirY) >> 10;
    }

    /**
     * Points are one unit (1024) apart from the first point's x: a first x of 2048 and x 5000 give
     * segment 2. Results can be negative or past the end, which callers check.
     */
    public static final int findSegment(int[] points, int x) {
        return (x - points[2]) >> 10;
    }

    /**
     * Returns false outside the track and leaves groundY unchanged.
     */
    public static final boolean locateOnSegment(int[] points, int x) {
        int count = points[0];
        int segment = findSegment(points, x);
        if (segment < 0) {
            return false;
        }
        int lastSegment = count - 2;
        if (segment > lastSegment) {
            return false;
        }
        int base = 2 + (segment * 7);
        int y = points[base + 1];
        int dirX = points[base + 2];
        if (dirX != 0) {
            // Linear interpolation of y along the segment; the result is stored in groundY, not
            // returned.
            y += ((x - points[base + 0]) * points[base + 3]) / dirX;
        }
        groundY = y;
        return true;
    }

    /**
     * One column per 12 px of width plus two for partial columns at the edges; 240 px gives 22.
     */
    public static final void initColumnBounds(int i) {
        columnBounds = new int[2][((i / 12) + 2)];
    }

    /**
     * Gives each column an empty range before the tracks are measured; columns inside the view get
     * ±2147483646, those past its width the extreme values that renderFrame ignores.
     */
    public static final void resetColumnBounds() {
        int k = scaleWidth(cameraX);
        // Offset of the first column from the view's left edge, zero or negative.
        int l = ((k / 12) * 12) - k;
        int length = columnBounds[0].length;
        for (int i = 0; i < length; i++) {
            if (l < instance.viewWidth) {
                columnBounds[0][i] = 2147483646;
                columnBounds[1][i] = -2147483646;
            } else {
                columnBounds[0][i] = Integer.MAX_VALUE;
                columnBounds[1][i] = -2147483647;
            }
            l += 12;
        }
        // Reset here; renderFrame fills both from the column bounds later in the frame.
        highScores[0] = -1;
        highScores[1] = Integer.MAX_VALUE;
    }

    /**
     * Fills the area below the layer 0 track (pass 0) and above the layer 1 track (pass 1) with 12
     * px tiles, column by column between the bounds paintTrack recorded.
     */
    public static final void paintTiles(Graphics graphics) {
        int camX = scaleWidth(cameraX);
        int camY = scaleHeight(cameraY, 0);
        int firstColumn = camX / 12;
        int originX = instance.viewX;
        int originY = instance.viewY;
        int pass = 0;
        while (pass < 2) {
            int columnX = firstColumn * 12;
            // Tiles come from a 3x3 block at animTable[animIndex][2], picked by world row and
            // column modulo 3 so the pattern stays fixed in the world.
            int tileColumn = firstColumn % 3;
            int bounds[] = columnBounds[pass];
            int columns = bounds.length;
            int bottom = camY + instance.viewHeight;
            int firstRowY = (camY / 12) * 12;
            // Rows are aligned to 12 px so the modulo pattern matches across frames.
            int lastRowY = ((bottom + 12) - 1) / 12 * 12;
            int column = 0;
            while (column < columns) {
                int fromY = firstRowY;
                int toY = lastRowY;
                int bound = bounds[column];
                // Pass 0 starts at the recorded bound and runs to the bottom; pass 1 stops at it.
                if (pass == 0) {
                    if (bound > fromY) {
                        fromY = bound;
                    }
                } else if (bound < toY) {
                    toY = bound;
                }
                if (fromY < toY) {
                    int row = fromY / 12;
                    int y = fromY - camY;
                    int endY = toY - camY;
                    int tileRow = row % 3;
                    int firstTile = animTable[animIndex][2];
                    while (y < endY) {
                        // Anchor 20 is TOP | LEFT.
                        graphics.drawImage(getImage(firstTile + (tileRow * 3) + tileColumn, 0), (columnX - camX) + originX, y + originY,  (0 | 4) | 16);
                        y += 12;
                        tileRow++;
                        if (tileRow >= 3) {
                            tileRow -= 3;
                        }
                    }
                }
                columnX += 12;
                column++;
                tileColumn++;
                if (tileColumn >= 3) {
                    tileColumn -= 3;
                }
            }
            pass++;
        }
    }

    /**
     * Walks a track column by column from the camera to the view's right edge. With i 0 it records
     * column bounds for paintTiles and draws nothing; with i 2 it draws each column's slope image,
     * a 12 px fill (frame 25) and a cap (frame 26). j selects the layer, whose images are lifted
     * 12 px for layer 1.
     */
    public static final void paintTrack(Graphics graphics, int[] iatrack, int i, int j) {
        // With i 2 only tracks flagged during the i 0 pass are drawn.
        if (i != 2 || iatrack[1] != 0) {
            iatrack[1] = 0;
            int l = iatrack[0];
            int i1 = 2;
            int j1 = instance.viewWidth;
            int k1 = instance.viewHeight;
            int i2 = scaleHeight(cameraY, 0);
            int j2 = cameraX >> 10;
            int k2 = 0;
            int l2 = iatrack[2];
            int i3 = l2 >> 10;
            // Skips whole columns left of the camera: a track starting at 2048 with the camera at
            // 5120 starts at column 3.
            if (l2 < cameraX) {
                k2 = (cameraX >> 10) - (l2 >> 10);
                l2 += k2 << 10;
                i1 = 2 + (k2 * 7);
            }
            // The track ends before the camera.
            if (k2 >= l) {
                return;
            }
            int k3 = toViewX(l2) + 1;
            if (k3 > j1) {
                return;
            }
            int i4 = animTable[animIndex][0];
            int j4 = animTable[animIndex][1];
            int l4 = toViewY(iatrack[i1 + 1], 0);
            while (k2 < l - 1 && k3 < j1) {
                int i5 = l4;
                l4 = toViewY(iatrack[(i1 + 7) + 1], 0);
                int j5 = i3 + k2;
                int k5 = l4 - i5;
                int l5 = iatrack[i1 + 6];
                int i6 = pointsList[l5];
                // Image top: the column's start y plus half the difference between the actual and
                // class rise, lifted by the class shift.
                int j6 = i5 + (((k5 - i6) >> 1) - pointsBuffer[l5]);
                if (j == 1) {
                    j6 -= 12;
                }
                boolean flag = true;
                // In the i 0 pass a column whose image lies fully above (layer 0) or below (layer
                // 1) the view records the view edge as its bound; one within 24 px of the edge
                // still flags the track.
                if (i == 0) {
                    int k6 = i6;
                    if (i6 < 0) {
                        k6 = -k6;
                    }
                    if (j == 0) {
                        if (j6 < 0 && j6 + k6 < 0) {
                            columnBounds[j][j5 - j2] = (i2 / 12) * 12;
                            flag = false;
                            if (j6 > -24) {
                                iatrack[1] = 1;
                            }
                        }
                    } else if (j6 > k1 && j6 + k6 > k1) {
                        columnBounds[j][j5 - j2] = ((((i2 + k1) + 12) - 1) / 12) * 12;
                        flag = false;
                        if (j6 < k1 - 24) {
                            iatrack[1] = 1;
                        }
                    }
                }
                // A visible column also flags the track so the drawing pass includes it.
                if (flag && j6 < k1) {
                    Image image = getImage(i4 + l5, j4);
                    if (j == 1) {
                        j6 -= 12;
                    }
                    int i7 = image.getHeight();
                    int j3 = j6 + i7 + 12;
                    j3 += 12;
                    if (j6 < k1 && j3 >= 0) {
                        if (i == 2) {
                            graphics.drawImage(image, k3 + originX, j6 + originY,  (0 | 4) | 16);
                        }
                        j6 += i7;
                        Image image1 = getImage(i4 + 25, j4);
                        if (i == 2) {
                            graphics.drawImage(image1, k3 + originX, j6 + originY,  (0 | 4) | 16);
                        }
                        j6 += 12;
                        iatrack[1] = 1;
                    }
                    // The i 0 pass stores the row-aligned y below the images, keeping the smallest
                    // for layer 0 and the largest for layer 1.
                    switch (i) {
                        case 0:
                            int l7 = ((i2 + j6) / 12) * 12;
                            int j8 = columnBounds[j][j5 - j2];
                            if (j != 0) {
                                if (l7 > j8) {
                                    columnBounds[j][j5 - j2] = l7;
                                    break;
                                }
                            } else if (l7 < j8) {
                                columnBounds[j][j5 - j2] = l7;
                                break;
                            }
                            break;
                        case 2:
                            graphics.drawImage(getImage(i4 + 26, j4), k3 + originX, j6 + originY,  (0 | 4) | 16);
                            break;
                    }
                }
                k2++;
                k3 += 12;
                i1 += 7;
            }
        }
    }

    /**
     * Drops every pooled actor, so acquireSprite creates new ones.
     */
    public static final void clearSprites() {
        for (int i = 0; i < 280; i++) {
            entryPool[i] = null;
        }
        activeCount = 0;
        actorCount = 0;
    }

    /**
     * Takes the next pooled actor, creating it on first use, resets it and sets the type's
     * animation, sprite strip, box, draw layer and flags; returns null when all 280 slots are
     * used. Flag 16 makes it a collision target for the player; flags 2, 4 or 8 put it on the
     * active list.
     */
    public static final Actor acquireSprite(int i) {
        Actor actor = null;
        if (((1 << i) & 0L) != 0L) {
            return null;
        }

        // Synchronized on the pool, which releaseSprite and sortSpriteRange also lock.
        synchronized (entryPool) {
            if (actorCount >= 280) {
                return null;
            }
            if (entryPool[actorCount] == null) {
                entryPool[actorCount] = new Actor();
            }
            actor = entryPool[actorCount];
            actor.reset();
            actor.index = actorCount;
            actorCount++;
            actor.type = i;
            actor.flags = 0;
            actor.layer = 0;
            switch (i) {
                case 0:
                    actor.anim = null;
                    actor.sprite = defaultFrames;
                    actor.flags |= 16;
                    actor.setBounds(-1024, -1024, 1024, 1024);
                    break;

                case 1:
                    actor.anim = fallFrames;
                    actor.sprite = soundLengths;
                    actor.setBounds(-1024, -2048, 1024, 0);
                    actor.flags |= 4 | 16;
                    actor.layer = 1;
                    break;

                case 4:
                case 5:
                case 6:
                case 9:
                case 11:
                case 12:
                    actor.anim = null;
                    actor.sprite = null;
                    actor.flags |= 16;
                    // These types set bit 5 of state 6, which the collision loop skips.
                    actor.state[6] = actor.nextState[6] |= 32;
                    break;

                case 7:
                    actor.anim = null;
                    actor.sprite = null;
                    actor.setBounds(-512, -1280, 512, 1280);
                    actor.flags |= 2 | 16;
                    break;

                case 10:
                    actor.anim = null;
                    actor.sprite = null;
                    actor.setBounds(-1536, -1536, 1536, 1536);
                    actor.flags |= 16;
                    actor.layer = 1;
                    break;

                case 13:
                    actor.sprite = hitFrames;
                    actor.flags |= 16;
                    actor.setBounds(-1024, -512, 1024, 512);
                    break;

                case 14:
                    actor.sprite = dieFrames;
                    actor.flags |= 16;
                    actor.setBounds(-256, -256, 256, 256);
                    break;

                case 15:
                    actor.sprite = jumpFrames;
                    break;

                case 16:
                    actor.flags |= 16;
                    break;

                case 19:
                    actor.flags |= 16;
                    break;

                case 20:
                case 25:
                case 26:
                case 28:
                case 29:
                case 30:
                case 33:
                    actor.flags |= 16;
                    break;

                case 21:
                    actor.anim = null;
                    actor.sprite = effectVolumes;
                    actor.flags |= 16;
                    actor.setBounds(-1536, -1536, 1536, 1536);
                    break;

                // The player: player animation, box from -256 to 256 wide and 2048 tall above its
                // feet, drawn on layer 2.
                case 1000:
                    actor.layer = 0;
                    actor.anim = menuFrames;
                    resetAnim(menuFrames, 0);
                    actor.sprite = bulletFrames;
                    actor.setBounds(-256, -2048, 256, 0);
                    actor.flags |= 4;
                    actor.target = -1;
                    actor.layer = 2;
                    break;

                default:
                    break;
            }
            // 4 | 10 is 14, so any of flags 2, 4 or 8 makes the actor active.
            if ((actor.flags & (4 | 10)) != 0) {
                setSpriteActive(actor, true);
            }
            return actor;
        }
    }

    /**
     * Adds an actor to the active list once, or removes it by moving the last active actor into
     * its slot.
     */
    public static final void setSpriteActive(Actor actor, boolean enabled) {
        int i = 0;
        Actor found = null;
        for (; i < activeCount && found == null; i++) {
            if (actor == activeEntries[i]) {
                // The post-decrement is undone by the loop's increment, so i ends on the found
                // index when the loop exits.
                found = activeEntries[i--];
            }
        }
        if (enabled) {
            if (found == null) {
                activeEntries[activeCount++] = actor;
            }
        } else if (found != null) {
            activeEntries[i] = activeEntries[--activeCount];
            activeEntries[activeCount] = null;
        }
    }

    /**
     * Takes an actor out of the active list and the pool: later actors shift down one slot and get
     * their index renumbered, and the reset object is parked right after the used part for reuse.
     */
    public static final void releaseSprite(Actor actor) {
        synchronized (entryPool) {
            setSpriteActive(actor, false);
            for (int i = 0; i < actorCount; i++) {
                if (entryPool[i] == actor) {
                    Actor actor1 = entryPool[i];
                    actor1.reset();
                    actorCount--;
                    int j = i;
                    for (int k = j; k < actorCount; k++) {
                        entryPool[k] = entryPool[k + 1];
                        if (entryPool[k] != null) {
                            entryPool[k].index = k;
                        }
                    }
                    entryPool[actorCount] = actor1;
                    break;
                }
            }
            for (int l = 0; l < activeCount; l++) {
                if (activeEntries[l] == actor) {
                    activeEntries[l] = activeEntries[--activeCount];
                    break;
                }
            }
            actor.reset();
        }
    }

    /**
     * Draws the actors of one layer near the camera: starting at the player's pool index, the
     * window extends left while actors are within 3072 units left of the camera and right up to
     * the view's column count plus ten units. The pool must be sorted by x and the player must
     * exist.
     */
    public static final void paintSprites(Graphics graphics, int i) {
        if (actorCount > 0) {
            int k = currentEntry.index;
            int l = k;
            int i1 = k + 1;
            int j1 = cameraX;
            for (; l > 0 && entryPool[l].position[0] > j1 - 3072; l--) {
            }
            for (; i1 < actorCount && entryPool[i1].position[0] < j1 + ((columnBounds[0].length + 10) << 10); i1++) {
            }
            // Type -1 marks a removed actor, which is skipped.
            for (int j = l; j < i1; j++) {
                Actor actor;
                if ((actor = entryPool[j]).type != -1 && actor.layer == i) {
                    actor.draw(graphics);
                }
            }
        }
    }

    /**
     * Insertion sort of the pool by x: each actor is moved into place within the sorted prefix
     * before it.
     */
    public static final void sortSprites() {
        for (int i = 0; i < actorCount; i++) {
            sortSpriteRange(i, 0, i);
        }
    }

    /**
     * Moves entryPool[i] left past neighbours with a larger x, then right past those with a
     * smaller x, within the bounds j and k, renumbering every actor it passes.
     */
    public static final void sortSpriteRange(int i, int j, int k) {
        synchronized (entryPool) {
            Actor actor = entryPool[i];
            int l = i;
            Actor neighbour;
            for (; l > j + 1 && (neighbour = entryPool[l - 1]).position[0] > actor.position[0]; l--) {
                entryPool[l] = neighbour;
                neighbour.index = l;
            }
            actor.index = l;
            entryPool[l] = actor;
            for (; l < k - 1 && (neighbour = entryPool[l + 1]).position[0] < actor.position[0]; l++) {
                entryPool[l] = neighbour;
                neighbour.index = l;
            }
            actor.index = l;
            entryPool[l] = actor;
        }
    }

    /**
     * Background row of type 0: a solid fill of color i from y j with height k across the view.
     */
    public static final int[] createTrackRecord(int i, int j, int k) {
        int ai[] = new int[4];
        ai[0] = 0;
        ai[1] = j;
        ai[2] = k;
        ai[3] = i;
        return ai;
    }

    /**
     * Background row of type 1: [1] y, [2] height, [3] parallax factor (1024 moves with the
     * camera), [4] tile width, [5] first image id, [6] image count, [7] images per row, [8]
     * variant; e.g. 256 moves the row at a quarter of the camera speed.
     */
    public static final int[] createTiledSprite(int i, int j, int k, int l, int i1, 
            int j1) {
        int ai[] = new int[9];
        ai[0] = 1;
        ai[1] = i;
        ai[3] = j;
        ai[5] = k;
        ai[6] = l;
        ai[7] = i1;
        ai[8] = j1;
        Image image = getImage(k, j1);
        // Width and height are derived from the first image, so it must be loadable now.
        ai[4] = image.getWidth() * i1;
        ai[2] = image.getHeight() * (l / i1);
        return ai;
    }

    /**
     * Draws one background row; rows starting at or below highScores[0] in view coordinates are
     * skipped.
     */
    public static final void paintSpriteEntry(int[] iarecord, Graphics graphics) {
        // highScores[0] is in world pixels, so the camera's pixel offset is subtracted.
        int l = highScores[0] - ((cameraY * 12) >> 10);
        if (iarecord[1] >= l) {
            return;
        }
        int j = iarecord[1] + originY;
        switch (iarecord[0]) {
            case 0:
                graphics.setColor(iarecord[3]);
                graphics.fillRect(originX, j, instance.viewWidth, iarecord[2]);
                break;

            case 1: {
                // Parallax offset: the camera's pixel position times the row factor.
                int j1 = -(int) (((long) scaleWidth(cameraX) * iarecord[3]) >> 10);
                int k = iarecord[4];
                if (j1 < 0) {
                    // Wraps a negative offset into the first tile: -250 with tile width 100
                    // becomes -50.
                    j1 += (-j1 / k) * k;
                }
                int k1 = iarecord[6];
                int l1 = iarecord[8];
                int i2 = iarecord[4];
                int i8 = iarecord[7];
                int j2 = iarecord[4] / i8;
                int k2 = iarecord[2] * i8 / k1;
                int l2 = iarecord[5];
                // Tiles repeat left to right until past the view's width.
                while (j1 < instance.viewWidth) {
                    int i3 = j;
                    for (int m = 0; m < k1; m++) {
                        // After the images of one row the next ones go one row down, starting back
                        // at the tile's left edge.
                        if (m == iarecord[7]) {
                            i3 += k2;
                            j1 -= i2;
                        }
                        graphics.drawImage(getImage(l2 + m, l1), instance.viewX + j1, i3, Graphics.TOP | Graphics.LEFT);
                        j1 += j2;
                    }
                }
                break;
            }
        }
    }

    /**
     * Soft keys map to 2097152 (left) and 4194304 (right); other negative codes become game
     * actions, then both are looked up in flagBits. '2' (code 50) gives 8192, which keyMasks[0]
     * joins with UP's bit 1. Unmapped codes give -1, which pressKeys and releaseKeys ignore
     * because they need a positive mask.
     */
    public static final long getKeyMask(int i) {
        long l = -1;
        if (i == leftSoftKey) {
            l = 2097152L;
        } else if (i == rightSoftKey) {
            l = 4194304L;
        } else {
            if (i < 0) {
                i = instance.getGameAction(i);
            }
            if (i > -1 && i < flagBits.length) {
                l = flagBits[i];
            }
        }
        return l;
    }

    /**
     * Widens a mask to the whole group it belongs to, so '2' or UP records both bits of
     * keyMasks[0]; the groups share no bits, so after one replacement no later group matches.
     * Masks in no group pass through.
     */
    private static long normalizeKeyMask(long l) {
        long l1 = keyMasks[0];
        if ((l & l1) != 0L) {
            l = l1;
        }
        l1 = keyMasks[1];
        if ((l & l1) != 0L) {
            l = l1;
        }
        l1 = keyMasks[2];
        if ((l & l1) != 0L) {
            l = l1;
        }
        l1 = keyMasks[3];
        if ((l & l1) != 0L) {
            l = l1;
        }
        l1 = keyMasks[4];
        if ((l & l1) != 0L) {
            l = l1;
        }
        return l;
    }

    /**
     * Ignored while a level loads; on the results screen the soft keys count only on MIDlet
     * screens 60 and 25. A press is ORed into lastTime, and once lastTime holds a direction or
     * fire bit the press also replaces the held key.
     */
    public static final void pressKeys(long l) {
        if (gameState == 1) {
            return;
        }
        if (gameState == 5 && (l == 2097152L || l == 4194304L) && midlet.currentScreen != 60 && midlet.currentScreen != 25) {
            return;
        }
        if (l > 0L) {
            long l1 = normalizeKeyMask(l);
            synchronized (inputLock) {
                // Locked because the event thread writes lastTime while the game thread takes it
                // in commitKeys.
                lastTime |= l1;
            }
            if ((lastTime & combinedMask) != 0L) {
                keyStatePrev = l1;
            }
            midlet.onKeyInput();
        }
    }

    /**
     * Clears the released key's group from the held key; other keys are ignored.
     */
    public static final void releaseKeys(long l) {
        if (l > 0L && (l & combinedMask) != 0L) {
            synchronized (inputLock) {
                keyStatePrev &= ~normalizeKeyMask(l);
            }
            return;
        }
    }

    /**
     * Moves the presses collected since the last call into heldKeys and starts a new collection,
     * so a press reaches the next tick even when the key was released before it.
     */
    public static final void commitKeys() {
        synchronized (inputLock) {
            heldKeys = lastTime;
            lastTime = 0L;
        }
    }

    /**
     * Builds a sprite strip record: [0] image id, [1] image count k, [2] variant, [4] frame width,
     * [5] frame height (total strip height over l frames), [3] frames per image; [6] and [7] are
     * draw offsets from setSpriteSize. One 20 x 96 image with l 4 gives frames of 24 and [3] = 4.
     */
    public static final int[] createAnimFrames(int i, int j, int k, int l) {
        int ai[] = new int[8];
        ai[0] = i;
        ai[1] = k;
        ai[2] = j;
        Image image = getImage(i, j);
        Image image1 = getImage(i + (k - 1), j);
        int j1 = image.getHeight();
        ai[4] = image.getWidth();
        // With several images only the last may be shorter, so its height is added separately.
        ai[5] = (j1 * (k - 1) + image1.getHeight()) / l;
        ai[3] = j1 / ai[5];
        return ai;
    }

    /**
     * Offset that drawTrackEntry adds to the position; (-w / 2, -h) anchors a frame at its bottom
     * centre.
     */
    public static final void setSpriteSize(int[] iarecord, int i, int j) {
        iarecord[6] = i;
        iarecord[7] = j;
    }
    private static DataInputStream resourceStream;
    public static int[] tileTypes;
    public static int[] tileHeights;
    public static int[] tileOffsets;
    public static int[] spriteFrames2;
    public static int[] spriteIndices;
    public static int[] animFrames;
    public static int[] animDelays;
    public static int[] itemIds;
    public static int[] itemCounts;
    public static int[] iconStrip;
    public static int[] enemyLevels;
    public static int[] scoreDigits;
    public static int[] counterDigits;
    /**
     * Game clock in ms, advanced by whole ms each tick and used by all the timers below.
     */
    public static int hitCount;
    public static int eventTimer;
    /**
     * Countdown to losing a life in ms, -1 when off; resetPlayerState starts it.
     */
    public static int levelTimer;
    /**
     * Selects the energy mode in which a wall chases the player.
     */
    public static boolean autoPlay;
    /**
     * Distance of the chasing wall behind the player; below 30720 the wall is drawn.
     */
    public static int energy;
    public static int kills;
    /**
     * While positive, the end of a shake does not reset the player.
     */
    public static int countdown;
    /**
     * Game time until which text 61 is shown.
     */
    public static int alertTime;
    public static int ammo;
    /**
     * Last object the player hit; it is ignored until nextRefresh.
     */
    public static Actor pendingTarget;
    public static int nextRefresh;
    /**
     * Side of that hit, 1 to 4.
     */
    public static int hoverIndex;
    /**
     * Checkpoint saved by loadLevel: focusIndex and lastIndex the position, gridCols the clock and
     * gridRows the score.
     */
    public static int focusIndex;
    public static int lastIndex;
    public static int gridCols;
    public static int gridRows;
    /**
     * Frames left of the current flash, lowered once per frame by renderFrame.
     */
    public static int flashTimer;
    public static boolean hasWon;
    /**
     * Level to load next, set by beginStage.
     */
    public static int comboTimer;
    /**
     * Set on losing a life so the next load restores the checkpoint.
     */
    public static boolean hasStarted;
    /**
     * Pickups as triples x, y, active flag; room for 64.
     */
    public static int[] scratchBuffer;
    /**
     * Width and height of a pickup's box.
     */
    public static int goalX;
    public static int coinBonus;
    /**
     * Number of pickups stored in scratchBuffer.
     */
    public static int bombCount;
    /**
     * HUD changes not yet drawn: 1 effect, 2 bar, 4 lives, 8 score.
     */
    public static int dirtyFlags;
    public static int barFill;
    /**
     * Levels; see the comment in the static block.
     */
    public static final int[][] cellTable;
    /**
     * Command indexes passed to setCommands for the loading and final screens.
     */
    public static int dragY;
    public static int dragStartY;
    public static final int[] unlockTable;

    // Draws one frame of a strip image, clipped to the entry's own rectangle unless its clip mode is 1.
    public static final void drawTrackEntry(Graphics graphics, int[] track, int segmentIdx, int cameraX, int cameraY) {
        // track[3] is the frame count stored by createAnimFrames, so single-frame strips (1) need
        // no clipping.
        int clipMode = track[3];
        int segmentY = track[5];
        int trackX = cameraX + track[6];
        int trackY = cameraY + track[7];
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // Skips frames entirely outside the clip; the cameraX and cameraY parameters are the
        // screen position, moved by the offsets in track[6] and [7].
        if (trackX > clipX + clipW || trackY > clipY + clipH) return;
        int segmentW = track[4];
        int segmentH = segmentY;
        if (trackX + segmentW < clipX || trackY + segmentH < clipY) return;
        if (clipMode != 1) {
            int x1 = Math.max(trackX, clipX);
            int y1 = Math.max(trackY, clipY);
            int x2 = Math.min(clipX + clipW, trackX + segmentW);
            int y2 = Math.min(clipY + clipH, trackY + segmentY);
            graphics.setClip(x1, y1, x2 - x1, y2 - y1);
        }
        Image segmentImg = getImage(track[0], track[2]);
        // The strip is shifted up by segmentIdx frames so the clip shows the wanted one.
        graphics.drawImage(segmentImg, trackX, trackY - segmentIdx * segmentY, Graphics.LEFT | Graphics.TOP);
        if (clipMode != 1) graphics.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Builds the sprite strip records for images 116-147 with their draw offsets: most anchor at
     * bottom centre (-w / 2, -h) or centre (-w / 2, -h / 2), and the status bar strips at 0, 0.
     * acquireSprite, drawStatusBar and drawBorderFrame read these arrays.
     */
    public static final void initBugManagement() {
        bulletFrames = createAnimFrames(116, 0, 1, 4);
        tileTypes = createAnimFrames(117, 0, 1, 4);
        tileHeights = createAnimFrames(118, 0, 1, 2);
        tileOffsets = createAnimFrames(119, 0, 1, 4);
        spriteFrames2 = createAnimFrames(120, 0, 1, 3);
        spriteIndices = createAnimFrames(121, 0, 1, 4);
        setSpriteSize(bulletFrames, -bulletFrames[4] >> 1, -(bulletFrames[5] << 2) / 5);
        setSpriteSize(tileTypes, -tileTypes[4] >> 1, -tileTypes[5]);
        setSpriteSize(tileHeights, -tileHeights[4] >> 1, -(bulletFrames[5] * 7) >> 3);
        setSpriteSize(tileOffsets, -tileOffsets[4] >> 1, -tileOffsets[5]);
        setSpriteSize(spriteFrames2, -spriteFrames2[4] >> 1, -spriteFrames2[5]);
        setSpriteSize(spriteIndices, -spriteIndices[4] >> 1, -spriteIndices[5]);
        animFrames = createAnimFrames(122, 0, 1, 4);
        setSpriteSize(animFrames, -(3 * animFrames[4] >> 2), -animFrames[5]);
        animDelays = createAnimFrames(123, 0, 1, 4);
        setSpriteSize(animDelays, -animDelays[4] >> 1, -animDelays[5]);
        defaultFrames = createAnimFrames(124, 0, 1, 1);
        setSpriteSize(defaultFrames, -defaultFrames[4] >> 1, -defaultFrames[5] >> 1);
        soundLengths = createAnimFrames(125, 0, 1, 2);
        setSpriteSize(soundLengths, -soundLengths[4] >> 1, -soundLengths[5]);
        hitFrames = createAnimFrames(133, 0, 1, 1);
        setSpriteSize(hitFrames, -hitFrames[4] >> 1, -hitFrames[5] >> 1);
        dieFrames = createAnimFrames(134, 0, 1, 1);
        setSpriteSize(dieFrames, -dieFrames[4] >> 1, -dieFrames[5] >> 1);
        jumpFrames = createAnimFrames(132, 0, 1, 1);
        setSpriteSize(jumpFrames, -jumpFrames[4] >> 1, -jumpFrames[5] >> 1);
        effectVolumes = createAnimFrames(135, 0, 1, 3);
        setSpriteSize(effectVolumes, -effectVolumes[4] >> 1, -effectVolumes[5] >> 1);
        itemCounts = createAnimFrames(136, 0, 1, 3);
        setSpriteSize(itemCounts, 0, 0);
        itemIds = createAnimFrames(138, 0, 1, 3);
        setSpriteSize(itemIds, -itemIds[4] >> 1, -itemIds[5] >> 1);
        iconStrip = createAnimFrames(143, 0, 1, 1);
        setSpriteSize(iconStrip, 2, 3);
        scoreDigits = createAnimFrames(144, 0, 1, 12);
        setSpriteSize(scoreDigits, 0, 0);
        counterDigits = createAnimFrames(145, 0, 1, 11);
        setSpriteSize(counterDigits, 0, 0);
        // The border frame has eight frames of equal height.
        borderTiles = createAnimFrames(147, 0, 1, 8);
        setSpriteSize(borderTiles, 0, 0);
        enemyLevels = createAnimFrames(139, 0, 1, 2);
        setSpriteSize(enemyLevels, -enemyLevels[4] >> 1, -(enemyLevels[5] >> 1));
    }

    /**
     * Keeps the larger flash, so a weaker request never shortens a running one.
     */
    public static final void raiseFlash(int flashType) {
        if (flashType > flashTimer) {
            flashTimer = flashType;
        }
    }

    public static final void collectGarbage() {
        System.gc();
    }

    /**
     * Starts a new game: state 0, no keys, three lives, camera anchor 0 without a transition and
     * the HUD line step from the shadow font.
     */
    public static final void resetSession() {
        gameState = 0;
        flags = 0L;
        hasWon = false;
        setAnchor(0, 0);
        comboCounter = getFontHeight(instance.currentFont2);
        livesLeft = 3;
        raiseFlash(1);
    }

    /**
     * Frees the layout images and sets state -1, which also stops paintCommands from sliding the
     * bar away.
     */
    public static final void endGame() {
        currentEntry = null;
        unloadLayout();
        collectGarbage();
        System.gc();
        gameState = -1;
        instance.elapsedTime = 0L;
    }

    /**
     * Records the level and enters state 1. Because hasLost is set, the next update only
     * refreshes, showing renderFrame's loading box, and the one after that loads the level.
     */
    public static final void beginStage(int stage) {
        comboTimer = stage;
        gameState = 1;
        hasLost = true;
        setCommands(dragY, dragStartY);
        instance.requestRedraw();
    }

    // Object types whose record carries a width and height.
    public static final boolean hasSizeFields(int type) {
        // Types not listed carry a width and height; the reader has no record lengths, so these
        // tables must match the data exactly.
        boolean result = true;
        switch (type) {
            case 0:
            case 2:
            case 8:
            case 13:
            case 14:
            case 15:
            case 21:
            case 34:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    // Object types whose record carries four extra shorts.
    public static final boolean hasExtraFields(int type) {
        // Four extra shorts follow the width and height for types not listed here.
        boolean result = true;
        switch (type) {
            case 0:
            case 13:
            case 14:
            case 15:
            case 21:
            case 34:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    // Object types whose record carries a link id.
    public static final boolean hasShortField(int type) {
        // Only types 4 and 5, including 31 and 32 read as them, carry a link id.
        boolean result = false;
        switch (type) {
            case 4:
            case 5:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Builds level comboTimer: clears the old tracks and actors, creates the player, loads the
     * theme's tracks and objects, links objects and places the player at the checkpoint or start.
     */
    private static void loadLevel() {
        // The local copy of midlet shadows the instance field midlet.
        bombCount = 0;
        midlet.prepareLevel();
        debugOverlay = false;
        autoPlay = false;
        int level = comboTimer;
        kills = -1;
        countdown = -1;
        // Starts above 30720, so the chasing wall is hidden at first.
        energy = 122880;
        alertTime = -1;
        ammo = -1;
        pendingTarget = null;
        nextRefresh = -1;
        hoverIndex = 0;
        // Old tracks and actors are dropped and collected before the new level is read.
        releaseFrameData();
        clearSprites();
        System.gc();
        comboCount = level;
        dirtyFlags = 15;
        // Speed bounds used by advanceActor, derived from 19200.
        screenArea = 19200;
        areaTwoThirds = (screenArea * 2) / 3;
        areaHalf = screenArea >> 1;
        fwdSpeed = -screenArea;
        fwdSpeedAlt = (fwdSpeed * 2) / 3;
        setAnchor(0, 0);
        // -1 leaves no level, and renderFrame then shows its red screen.
        if (comboCount > -1) {
            // The theme selects data entries 1 + 2 * theme (tracks) and 2 + 2 * theme (objects).
            int theme = cellTable[comboCount][1];
            int levelTime = cellTable[comboCount][2];
            // The level's pickup target, shown and compared on the results screen.
            bestScore = levelTime;
            updateCamera(0, 0);
            levelTimer = -1;
            eventTimer = -1;
            int bgTheme = cellTable[comboCount][0];
            loadLayout(bgTheme);
            // The player is created before any level object.
            currentEntry = acquireSprite(1000);
            barFill = 0;
            cursorPos = 1024;
            setHudState(cursorPos);
            setEffect(0, -1);
            setHudTimer(livesLeft);
            // All nine state values are cleared; state 6 then gets the ground bit.
            for (int n = 0; n < 9; n++) {
                currentEntry.state[n] = currentEntry.nextState[n] = 0;
            }
            currentEntry.position[0] = currentEntry.position[1] = 0;
            currentEntry.state[6] = currentEntry.nextState[6] = 1;
            // Both data entries are loaded into the cache so the streams below read from memory.
            preloadObjects((Object[]) null, 5, 1 + (theme << 1), 2);
            loadMeshes(theme);
            int mapMaxWidth = 0;
            int mapMaxHeight = 0;
            // World size: the largest last-point x of all tracks and the largest vertex y plus
            // 2048 below.
            for (int segment = 0; segment < frameData[0].length; segment++) {
                int[] mapSegment = frameData[0][segment];
                // A track whose first point is at x 0 gets the player at x 128 on its surface and
                // becomes the player's track.
                int stripType = mapSegment[2];
                int stripWidth = mapSegment[mapSegment.length - 2 + 0];
                int stripHeight = 0;
                if (stripWidth > mapMaxWidth) mapMaxWidth = stripWidth;
                for (int h = 2; h < mapSegment.length; h += 7) {
                    stripHeight = mapSegment[h + 1];
                    if (stripHeight > mapMaxHeight) mapMaxHeight = stripHeight;
                }
                if (0 > mapMaxHeight) mapMaxHeight = 0;
                if (stripType == 0) {
                    locateOnSegment(mapSegment, 128);
                    currentEntry.setPosition(128, groundY);
                    currentEntry.state[7] = segment;
                }
            }
            // Room below the lowest ground; falling past worldHeight resets the player.
            mapMaxHeight += 2048;
            setWorldSize(mapMaxWidth, mapMaxHeight);
            // Read the level's object records.
            try {
                DataInputStream stream = getResourceStreamChecked(5, 2 + (theme << 1));
                // Records: short count, then per object a byte type, short x and y in sixteenths,
                // and the optional fields in the order the three predicates give.
                int spriteCount = stream.readShort();
                for (int spriteNum = 0; spriteNum < spriteCount; spriteNum++) {
                    // Types 31 and 32 are read as 4 and 5 before the field tests, so they carry a
                    // link id.
                    int spriteType = stream.readByte();
                    switch (spriteType) {
                        case 31:
                            spriteType = 4;
                            break;
                        case 32:
                            spriteType = 5;
                            break;
                    }
                    int spriteX = (stream.readShort() << 10) / 16;
                    int spriteY = (stream.readShort() << 10) / 16;
                    int spriteW = -1;
                    int spriteH = -1;
                    if (hasSizeFields(spriteType)) {
                        spriteW = (stream.readShort() << 10) / 16;
                        spriteH = (stream.readShort() << 10) / 16;
                    }
                    int shortData = -1;
                    if (hasShortField(spriteType)) {
                        shortData = stream.readShort();
                    }
                    int d1 = -1;
                    int d2 = -1;
                    int d3 = -1;
                    int d4 = -1;
                    if (hasExtraFields(spriteType)) {
                        d1 = stream.readShort();
                        d2 = stream.readShort();
                        d3 = stream.readShort();
                        d4 = stream.readShort();
                    }
                    Actor spriteActor;
                    spriteActor = null;
                    // Set for every record; both are used as the pickup box size.
                    goalX = 2048;
                    coinBonus = 2048;
                    // Type 13 becomes a pickup, not an actor.
                    if (spriteType == 13) {
                        scratchBuffer[bombCount * 3 + 0] = spriteX;
                        scratchBuffer[bombCount * 3 + 1] = spriteY;
                        scratchBuffer[bombCount * 3 + 2] = 1;
                        bombCount++;
                    } else {
                        switch (spriteType) {
                            // Type 10 keeps its top in rangeEnd and bottom in rangeStart; its box
                            // rises 7/8 of the player's height from the bottom.
                            case 10:
                                spriteActor = acquireSprite(spriteType);
                                spriteActor.rangeEnd = spriteY - (spriteH >> 1);
                                spriteY += spriteH >> 1;
                                spriteActor.rangeStart = spriteY;
                                spriteActor.setBounds(-spriteW >> 1, 0, spriteW >> 1, -((currentEntry.bounds[3] - currentEntry.bounds[1]) * 7 >> 3));
                                spriteActor.setEnabled(true);
                                break;
                            case 16:
                                spriteActor = acquireSprite(spriteType);
                                spriteActor.setBounds(-2560, -768, 2560, 768);
                                break;
                            case 19:
                            case 20:
                                // Wide objects are split into linked parts of at most 10240 units.
                                int remaining = spriteW + 1023 >> 10 << 10;
                                boolean firstPart = true;
                                Actor prev = null;
                                // Example: width 25000 rounds to 25600 and gives parts of 10240,
                                // 10240 and 5120 centred at -7680, 2560 and 10240 from the
                                // object's centre, together covering the whole width.
                                do {
                                    int clamped = (remaining > 10240) ? 10240 : remaining;
                                    int adjX = (clamped < remaining) ?
                                        (d2 == 0 ? spriteX - (remaining - clamped >> 1) : spriteX + (remaining - clamped >> 1))
                                        : spriteX;
                                    Actor part = acquireSprite(spriteType);
                                    part.setPosition(adjX, spriteY);
                                    part.setBounds(-clamped >> 1, -spriteH >> 1, clamped >> 1, (-spriteH >> 1) + (currentEntry.bounds[1] * 3 >> 2));
                                    part.rangeStart = -clamped >> 1;
                                    part.rangeEnd = clamped >> 1;
                                    part.id = -1;
                                    part.data1 = d1;
                                    part.data2 = d2;
                                    part.data3 = d3;
                                    part.data4 = d4;
                                    // Only the first part carries the object id; the parts are
                                    // chained through next.
                                    if (firstPart) part.id = spriteNum;
                                    if (prev != null) {
                                        prev.next = part;
                                    }
                                    prev = part;
                                    remaining -= clamped;
                                    if (d2 == 0) spriteX += clamped >> 1;
                                    else spriteX -= clamped >> 1;
                                    firstPart = false;
                                } while (remaining > 0);
                                spriteActor = null;
                                break;
                            case 21:
                                spriteActor = acquireSprite(spriteType);
                                spriteActor.setBounds(-1024, 0, 0, 1024);
                                break;
                            case 27:
                                // Type 27 moves the player to its start airborne.
                                currentEntry.setPosition(spriteX, spriteY);
                                int[] pos = currentEntry.state;
                                currentEntry.nextState[6] = 0;
                                pos[6] = 0;
                                break;
                            case 33:
                                spriteActor = acquireSprite(spriteType);
                                spriteY += spriteH >> 1;
                                spriteActor.setBounds(-spriteW >> 1, -spriteH, spriteW >> 1, 0);
                                break;
                            default:
                                if (((1 << spriteType) & 0L) == 0L) {
                                    spriteActor = acquireSprite(spriteType);
                                    if (spriteW > -1) {
                                        spriteActor.setBounds(-spriteW >> 1, -spriteH >> 1, spriteW >> 1, spriteH >> 1);
                                    }
                                }
                                break;
                        }
                        // The shared fields are copied for every single-actor type.
                        if (spriteActor != null) {
                            spriteActor.id = spriteNum;
                            spriteActor.linkId = shortData;
                            spriteActor.data1 = d1;
                            spriteActor.data2 = d2;
                            spriteActor.data3 = d3;
                            spriteActor.data4 = d4;
                            spriteActor.setPosition(spriteX, spriteY);
                        }
                    }
                }
                stream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Both data entries are released after reading.
            for (int n = 0; n < 2; n++) {
                freeResource(5, 1 + (comboCount << 1) + n);
            }
            // Sorted by x so the searches below and the draw and collision windows work.
            sortSprites();
            // Type 17 markers hand their data to the nearest type 16 object above them and are removed.
            for (int entryIdx = 0; entryIdx < actorCount; entryIdx++) {
                Actor actor = entryPool[entryIdx];
                if (actor.type == 17) {
                    Actor block = null;
                    int low = entryIdx;
                    int high = entryIdx;
                    // Candidates come from a window of 2560 units on each side of the marker.
                    for (; low > 0 && entryPool[low].position[0] > entryPool[entryIdx].position[0] - 2560; low--) {
                    }
                    for (; high < actorCount && entryPool[high].position[0] < entryPool[entryIdx].position[0] + 2560; high++) {
                    }
                    for (int k = low; k < high; k++) {
                        Actor candidate = entryPool[k];
                        if (candidate.type == 16) {
                            int candidateY = candidate.position[1];
                            // The first type 16 found is taken, then replaced by one whose y lies
                            // between the marker's and the current pick's.
                            if (block == null || (block.position[1] > candidateY && candidateY > actor.position[1])) {
                                block = candidate;
                            }
                        }
                    }
                    if (block != null) {
                        block.id = actor.id;
                        block.data1 = actor.data1;
                        block.data2 = actor.data2;
                        block.data3 = actor.data3;
                        block.data4 = actor.data4;
                    }
                    // Releasing shifts the pool down, so the index is stepped back to check the
                    // actor now in this slot.
                    releaseSprite(actor);
                    entryIdx--;
                }
            }
            // Resolves link ids to the object with that id and disables the target.
            for (int a = 0; a < actorCount; a++) {
                Actor actor = entryPool[a];
                int linkedId = actor.linkId;
                if (linkedId > -1) {
                    for (int b = 0; b < actorCount; b++) {
                        Actor linked = entryPool[b];
                        if (linkedId == linked.id) {
                            actor.linked = linked;
                            linked.setEnabled(false);
                            break;
                        }
                    }
                }
            }
            // Restore the saved checkpoint, or save the current start as the checkpoint.
            if (hasStarted) {
                // Retry: the saved position, clock and score come back and the player starts
                // airborne.
                currentEntry.setPosition(focusIndex, lastIndex);
                currentEntry.nextState[6] = currentEntry.state[6] = 0;
                hitCount = gridCols;
                currentScore = gridRows;
                hasStarted = false;
                ammo = hitCount + 10000;
            } else {
                // Fresh start: a level that opens a group resets the score and shows the group's
                // title, text 36 plus the group number, with event 131077.
                int total = countCells(comboCount, 0);
                int ammo2 = countCells(comboCount, 1);
                if (ammo2 == 0) {
                    currentScore = 0;
                    midlet.showMessage(getText(36 + total));
                    midlet.sendEvent(131077, 0);
                }
                // The current start becomes the checkpoint.
                focusIndex = currentEntry.position[0];
                lastIndex = currentEntry.position[1];
                gridCols = hitCount;
                gridRows = currentScore;
            }
            setHudBar(currentScore);
            updateCamera(currentEntry.position[0], currentEntry.position[1]);
        }
    }

    /**
     * Only the first call has effect: it requests a refresh and a two-frame flash.
     */
    public static final synchronized void setWon() {
        if (!hasWon) {
            hasLost = true;
            hasWon = true;
            flashTimer = 2;
        }
    }

    public static final synchronized boolean isWon() {
        return hasWon;
    }

    /**
     * Returns true whether or not the won state was set.
     */
    public static final synchronized boolean clearWon() {
        if (hasWon) {
            hasWon = false;
            hasLost = true;
            flashTimer = 2;
        }
        return true;
    }

    public static final int getMaxLevel() {
        return 25;
    }

    /**
     * Puts the player into a falling state: flags mode 2 so only the air mover runs, state bits
     * 0x2C (mode 12 plus bit 5, which the collision loop skips), x velocity clamped to -2048 to
     * 8192 and y velocity zeroed. levelTimer 1000 then costs a life after 1000 ms of game time.
     */
    public static final void resetPlayerState() {
        currentEntry.flags &= 0xFFFFFFF1;
        currentEntry.flags |= 0x2;
        currentEntry.state[6] &= 0xFFFFFFF1;
        currentEntry.state[6] |= 0x2C;
        currentEntry.nextState[6] = currentEntry.state[6];
        int vel = currentEntry.state[2];
        if (vel > 8192) vel = 8192;
        if (vel < -2048) vel = -2048;
        currentEntry.state[2] = currentEntry.nextState[2] = vel;
        currentEntry.state[3] = currentEntry.nextState[3] = 0;
        // Switches to the unlockTable animation from its start.
        currentEntry.anim = unlockTable;
        currentEntry.sprite = spriteIndices;
        resetAnim(currentEntry.anim, 0);
        levelTimer = 1000;
        cursorPos = 0;
        setHudState(cursorPos);
        midlet.sendEvent(131075, 0);
    }
    public boolean active;

    // =========================================================================
    // Static/shared fields
    // =========================================================================

    private static byte[] resourceBuffer;
    private static int[][] dataTable;
    private static Class canvasClass;
    public static int areaSize;
    public static long pressedKeys;
    /**
     * Game time when a shake started; above 0 means one is running.
     */
    public static int shakeStart;
    /**
     * Game time until which the indicator blinks, -1 when off.
     */
    public static int coins;
    public static boolean flipped;
    /**
     * Game time until which the pickup marker shows, -1 when off.
     */
    public static int healthMax;
    /**
     * Area in which the final screen places its marker at random.
     */
    public static int bgOffsetX;
    public static int bgWidth;
    public static int bgOffsetY;
    public static int bgHeight;
    /**
     * Effect value and its expiry time, set by setEffect.
     */
    public static int barValue;
    public static int fxTimer;
    /**
     * Lives shown on the bar.
     */
    public static int dashLevel;
    public static int counterValue;
    /**
     * Digit strip and glyph sizes used while drawNumber runs.
     */
    public static int[] spriteFrames;
    public static int glyphHeight;
    public static int glyphAdvance;
    public static int tempC;
    public static int tempD;
    public static final int[][][] layoutCache;
    public static int blendWeight;
    /**
     * Falling below this y resets the player.
     */
    public static int worldHeight;

    // =========================================================================
    // Per-tick game update
    // =========================================================================

    public static final void update(int dt) {
        // A pending refresh takes a whole tick.
        if (hasLost) {
            hasLost = false;
            midlet.refresh();
            return;
        }
        // Level loading: clear actors, build the level, repaint and request another refresh.
        if (gameState == 1) {
            boolean wasStarted = hasStarted;
            clearSprites();
            gameState = 0;
            setPhase(1);
            instance.repaint();
            hasLost = true;
            midlet.refresh();
            // Continuing a group after a fresh load switches the commands to 4 and dragStartY.
            if (!wasStarted && countCells(comboCount, 1) != 0) {
                setCommands(4, dragStartY);
            }
            return;
        }
        // Nothing moves once won.
        if (hasWon) {
            return;
        }
        // Use the live key state, or the previous one when nothing is held now
        flags = heldKeys;
        if (flags == 0L) {
            flags = keyStatePrev;
        }
        boolean fireHeld = (flags & keyMasks[4]) != 0L;
        switch (gameState) {
            case 0: {
                // With no level, fire starts level 0.
                if (comboCount < 0) {
                    if (fireHeld) {
                        beginStage(0);
                    }
                    break;
                }
                // Scale the elapsed time and clamp it to prevent giant leaps after a long stall
                int step;
                // Example: dt 50 gives 35 ms and dt 200 is capped at 100.
                if ((step = dt * 7 / 10) > 100) {
                    step = 100;
                }
                expireEffect(step);
                // The step in ms scaled by 1024, the time unit of all actor states.
                int remaining = step << 10;
                // Snapshot each active actor's stats before this tick
                for (int n = 0; n < activeCount; n++) {
                    for (int s = 0; s < currentEntry.state.length; s++) {
                        Actor actor = activeEntries[n];
                        actor.nextState[s] = actor.state[s];
                    }
                }
                int advanced = 0;
                if (shakeStart > 0) {
                    // Shake animation runs for 500 ticks
                    advanced = remaining;
                    // While a shake runs, time passes without moving actors; when the rest of its
                    // 500 ms fits in this tick it ends there.
                    int left;
                    if ((left = 500 - (hitCount - shakeStart)) < remaining >> 10) {
                        advanced = left << 10;
                        shakeStart = -1;
                        if (countdown < 1) {
                            resetPlayerState();
                        }
                    }
                } else if (levelTimer > 0 && levelTimer <= step) {
                    // Timer has expired: lose a life
                    livesLeft--;
                    // Lives below zero end the game (state 4); otherwise the level is retried from
                    // the checkpoint (state 2).
                    if (livesLeft < 0) {
                        midlet.showMessage(getText(63));
                        gameState = 4;
                        hasLost = true;
                    } else {
                        midlet.showMessage(getText(62));
                        gameState = 2;
                        hasStarted = true;
                        hasLost = true;
                    }
                } else {
                    if (levelTimer > 0) {
                        levelTimer -= step;
                    }
                    // In movement modes 8 and 12 all key input is ignored
                    int mode;
                    if ((mode = currentEntry.state[6] & 0xe) == 8 || mode == 12) {
                        flags = 0L;
                    }
                    // Just after a hit from side 1 the keyMasks[3] key is ignored until
                    // nextRefresh.
                    if (hitCount + 0 < nextRefresh && hoverIndex == 1) {
                        flags &= ~keyMasks[3];
                    }
                    boolean jumpHeld = (flags & keyMasks[0]) != 0L;
                    boolean jump;
                    // Jumping needs the ground bit, or, when riding (flags bit 8), the partner's
                    // permission.
                    if ((currentEntry.flags & 8) == 0) {
                        jump = jumpHeld & (currentEntry.state[6] & 1) != 0;
                    } else {
                        jump = jumpHeld & currentEntry.partner.isActive();
                    }
                    // While sub-ticks remain, run the physics step
                    while (remaining > 0) {
                        // The last hit object becomes hittable again once the time passes
                        // nextRefresh.
                        if (hitCount + (advanced >> 10) >= nextRefresh) {
                            pendingTarget = null;
                        }
                        int subStep = remaining;
                        if (jump) {
                            // Apply an upward launch impulse
                            subStep = 0;
                            // A jump uses a zero-length sub-step: only the state changes, with vy
                            // -24000, air mode 2, detached from any partner and lifted 256 units.
                            jump = false;
                            currentEntry.nextState[3] = -24000;
                            currentEntry.nextState[6] &= ~1;
                            currentEntry.nextState[6] &= ~0xe;
                            currentEntry.nextState[6] |= 2;
                            currentEntry.flags &= ~0xe;
                            currentEntry.flags |= 4;
                            if (currentEntry.partner != null) {
                                currentEntry.partner.partner = null;
                                currentEntry.partner = null;
                            }
                            currentEntry.nextState[1] -= 256;
                            currentEntry.step();
                        } else {
                            // Broadcast the step size to all actors
                            for (int n = 0; n < activeCount; n++) {
                                activeEntries[n].state[8] = subStep;
                            }
                            // Move all actors; an actor may shorten the step
                            for (int n = activeCount - 1; n > -1; n--) {
                                // Actors are moved in reverse order and each may cut the sub-step;
                                // the earliest cut wins.
                                Actor actor = activeEntries[n];
                                actor.state[8] = subStep;
                                updateActor(actor);
                                if (actor.state[8] < subStep) {
                                    subStep = actor.state[8];
                                }
                            }
                            // --- Pickup collection check ---
                            for (int n = 0; n < bombCount; n++) {
                                if (scratchBuffer[n * 3 + 2] == 1) {
                                    // The pickup box is goalX by coinBonus from its stored corner,
                                    // tested against the player's box above its feet.
                                    boolean collected = rectsOverlap(
                                            scratchBuffer[n * 3 + 0], scratchBuffer[n * 3 + 1],
                                            goalX, coinBonus,
                                            currentEntry.position[0], currentEntry.position[1] + currentEntry.bounds[1],
                                            currentEntry.bounds[2], -currentEntry.bounds[1]);
                                    if (collected) {
                                        // Effect 0 for 750 ms and the pickup marker for the same
                                        // time.
                                        setEffect(0, 750);
                                        currentScore++;
                                        setHudBar(currentScore);
                                        healthMax = hitCount + 750;
                                        scratchBuffer[n * 3 + 2] = 0; // mark as collected
                                    }
                                }
                            }
                            // --- Collision detection loop ---
                            for (int n = activeCount - 1; n > -1; n--) {
                                Actor actor = activeEntries[n];
                                // Skip actors with bit 5 of stats[6] set
                                if ((actor.state[6] & 0x20) == 0) {
                                    Actor bestHit = null;
                                    int hitSide = 0;
                                    int self = actor.index;
                                    int first = self;
                                    int end = self + 1;
                                    int x = actor.position[0];
                                    // Scan a window of 10240 units left and right
                                    for (; first > 0 && entryPool[first].position[0] > x - 10240; first--) {
                                    }
                                    for (; end < actorCount && entryPool[end].position[0] < x + 10240; end++) {
                                    }
                                    // Within the window the player (type 1000) hits anything
                                    // flagged 16 except its partner, type 16 only while airborne
                                    // and falling; type 1 actors hit only type 3.
                                    for (int o = first; o < end; o++) {
                                        if (o != self) {
                                            Actor other = entryPool[o];
                                            boolean canHit = false;
                                            switch (actor.type) {
                                                case 1:
                                                    if (other.type == 3) {
                                                        canHit = true;
                                                    }
                                                    break;
                                                case 1000:
                                                    if (other != actor.partner && (other.flags & 0x10) != 0) {
                                                        canHit = true;
                                                        switch (other.type) {
                                                            case 16:
                                                                if ((currentEntry.state[6] & 1) == 0) {
                                                                    canHit = true & (currentEntry.state[3] > 0);
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // The last hit object is ignored until nextRefresh.
                                            if (other == pendingTarget && hitCount + (advanced >> 10) < nextRefresh) {
                                                canHit = false;
                                            }
                                            if (canHit) {
                                                // Actors with no mode bits take the moving actor's
                                                // step so both are compared over the same time.
                                                if ((other.flags & 0xe) == 0) {
                                                    other.state[8] = actor.state[8];
                                                }
                                                int side;
                                                if ((side = resolveCollision(actor, other)) != 0) {
                                                    bestHit = other;
                                                    hitSide = side;
                                                    // Each contact cuts the whole sub-step to its time,
                                                    // so later tests only find earlier contacts.
                                                    subStep = remaining = actor.state[8];
                                                }
                                            }
                                        }
                                    }
                                    if (bestHit != null) {
                                        bestHit.hit(actor, hitSide);
                                        // A hit by the player remembers the object and side,
                                        // ignored until one ms after the contact, or two in mode
                                        // 8.
                                        if (actor == currentEntry && bestHit.type != -1) {
                                            pendingTarget = bestHit;
                                            hoverIndex = hitSide;
                                            nextRefresh = hitCount + (advanced + subStep >> 10) + 1;
                                            if ((currentEntry.nextState[6] & 0xe) == 8) {
                                                nextRefresh++;
                                            }
                                        }
                                    }
                                }
                            }
                            // --- Post-physics: energy and cleanup ---
                            for (int n = activeCount - 1; n > -1; n--) {
                                Actor actor = activeEntries[n];
                                // Actors moved with a longer step than the final sub-step are
                                // moved again with it, so all end the sub-step together.
                                if (actor.state[8] > subStep) {
                                    actor.state[8] = subStep;
                                    updateActor(actor);
                                }
                                if (actor == currentEntry) {
                                    long drain = 0L;
                                    if (autoPlay || energy < 30720) {
                                        drain = ((long) subStep * (areaHalf * 105) >> 10) / 100000L;
                                    }
                                    if (autoPlay) {
                                        energy += currentEntry.nextState[0];
                                        energy -= currentEntry.state[0];
                                        if ((currentEntry.nextState[6] & 1) != 0) {
                                            // Scale the drain by the current track segment
                                            int[] segments;
                                            int base = 2 + findSegment(segments = frameData[0][currentEntry.nextState[7]],
                                                    currentEntry.nextState[0]) * 7;
                                            int slope;
                                            if ((slope = segments[base + 3]) != 0) {
                                                int scale = segments[base + 2];
                                                if (slope < 0) {
                                                    scale = scale + 1024 >> 1;
                                                }
                                                drain = drain * scale >> 10;
                                            }
                                        }
                                        energy -= (int) drain;
                                        if (energy > 15360) {
                                            energy = 15360;
                                        }
                                        if (energy < -10240 && (currentEntry.state[6] & 0xe) != 12) {
                                            resetPlayerState();
                                        }
                                    } else if (energy < 30720) {
                                        energy = (int) (energy + (drain >> 1));
                                    }
                                }
                                actor.step();
                            }
                        }
                        remaining -= subStep;
                        advanced += subStep;
                        // Kill the player when he has fallen too far
                        if (currentEntry.position[1] > worldHeight && (currentEntry.state[6] & 0xe) != 12) {
                            resetPlayerState();
                        }
                    }
                }
                hitCount += advanced >> 10;
                blendWeight -= step;
                if (blendWeight < 0) {
                    blendWeight = 0;
                }
                if ((currentEntry.state[6] & 0xe) != 12) {
                    int scrollX = currentEntry.position[0];
                    int scrollToY = currentEntry.position[1];
                    // Oscillate the view during the shake animation
                    if (shakeStart > 0) {
                        scrollX += 256 * (-1 + (((500 - (hitCount - shakeStart)) / 100 & 1) << 1));
                    }
                    updateCamera(scrollX, scrollToY);
                }
                // Disable timers that have expired
                if (hitCount > coins) {
                    coins = -1;
                }
                if (hitCount > healthMax) {
                    healthMax = -1;
                }
                if (hitCount > alertTime) {
                    alertTime = -1;
                }
                break;
            }
            case 3:
                if (++comboCount >= cellTable.length) {
                    setCommands(dragY, dragStartY);
                    gameState = 6;
                    hitCount = 0;
                    GameScreen screen;
                    bgWidth = (screen = instance).screenWidth;
                    bgHeight = screen.screenHeight;
                    bgHeight -= comboCounter << 2;
                    bgOffsetX = randomInt(1024) * bgWidth >> 10;
                    bgOffsetY = randomInt(1024) * bgHeight >> 10;
                    midlet.postEvent(131079, 0);
                    break;
                }
                // falls through: start the next level
            case 2:
                setHudTimer(livesLeft);
                beginStage(comboCount);
                break;
            case 6:
                if (!fireHeld) {
                    hitCount += dt;
                    if (hitCount >= 1024) {
                        hitCount &= 0x3ff;
                        bgOffsetX = randomInt(1024) * bgWidth >> 10;
                        bgOffsetY = randomInt(1024) * bgHeight >> 10;
                    }
                    break;
                }
                midlet.closeResults();
                gameState = 4;
                // falls through
            case 4:
                midlet.endGame();
                midlet.showScreen(3);
                break;
            case 5:
                updateStage(dt);
                break;
            default:
                break;
        }
        if (!hasWon) {
            midlet.refresh();
        }
    }

    // =========================================================================
    // Frame rendering for each game state
    // =========================================================================

    public static final void renderFrame(Graphics graphics) {
        GameScreen screen = instance;
        if (gameState == 1) {
            // Black screen with a centered message box
            graphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
            int boxWidth = screen.viewWidth * 7 >> 3; // 7/8 of the view width
            int boxHeight = comboCounter << 1;
            drawBorderFrame(graphics, screen.screenWidth - boxWidth >> 1, screen.screenHeight - boxHeight >> 1, boxWidth,
                    boxHeight);
            applyFont(screen.currentFont2);
            drawText(getText(7), screen.screenWidth >> 1, screen.screenHeight >> 1, 3);
            return;
        }
        if (gameState == 6) {
            // Three lines of text with a marker at a random position
            int height = screen.screenHeight;
            graphics.setClip(0, 0, screen.screenWidth, height);
            graphics.setColor(-11105538);
            graphics.fillRect(0, 0, screen.screenWidth, height);
            int textY = (height - (comboCounter << 2) >> 1) + 0;
            int markerY;
            // Keep the marker clear of the text
            if ((markerY = bgOffsetY) > textY) {
                markerY += comboCounter << 2;
            }
            applyFont(screen.currentFont2);
            drawText(getText(72), screen.screenWidth >> 1, textY, 17);
            int secondY = textY + comboCounter;
            drawText(getText(73), screen.screenWidth >> 1, secondY, 17);
            int thirdY = secondY + (comboCounter << 1);
            drawText(getText(74), screen.screenWidth >> 1, thirdY, 17);
            if (hitCount <= 512) {
                drawMarker(graphics, bgOffsetX, markerY, hitCount << 1, hitCount << 1);
            }
            return;
        }
        if (comboCount > -1) {
            // ===== Active gameplay frame =====
            graphics.setClip(instance.viewX, instance.viewY, instance.viewWidth, instance.viewHeight);
            resetColumnBounds();
            for (int layer = 0; layer < 2; layer++) {
                if (frameData[layer] != null) {
                    int count = frameData[layer].length;
                    for (int t = 0; t < count; t++) {
                        paintTrack(graphics, frameData[layer][t], 0, layer);
                    }
                }
            }
            // Layer 0 keeps the largest bound, layer 1 the smallest
            for (int layer = 0; layer < 2; layer++) {
                int bound = 2147483646;
                if (layer == 0) {
                    bound = -1;
                }
                for (int col = 0; col < columnBounds[layer].length; col++) {
                    int value = columnBounds[layer][col];
                    if (layer == 0) {
                        if (value != Integer.MAX_VALUE && bound < value) {
                            bound = value;
                        }
                    } else if (value != -2147483647 && bound > value) {
                        bound = value;
                    }
                }
                highScores[layer] = bound;
            }
            int[][] entries = layoutCache[animIndex];
            for (int n = 0; n < entries.length; n++) {
                paintSpriteEntry(entries[n], graphics);
            }
            graphics.setColor(-12152902);
            paintTiles(graphics);
            paintSprites(graphics, 0);
            for (int layer = 0; layer < 2; layer++) {
                if (frameData[layer] != null) {
                    int count = frameData[layer].length;
                    for (int t = 0; t < count; t++) {
                        paintTrack(graphics, frameData[layer][t], 2, layer);
                    }
                }
            }
            // --- Pickups, with a small bobbing offset ---
            for (int n = 0; n < bombCount; n++) {
                if (scratchBuffer[n * 3 + 2] == 1) {
                    int pickupX = toScreenX(scratchBuffer[n * 3 + 0]);
                    int pickupY = toScreenY(scratchBuffer[n * 3 + 1], 0);
                    int bobX = pickupX + (hitCount >> 4 & 2);
                    int bobY = pickupY + (hitCount >> 6 & 1);
                    drawTrackEntry(graphics, hitFrames, 0, bobX, bobY);
                }
            }
            paintSprites(graphics, 1);
            // --- White wall following the player while energy is below maximum ---
            if (energy < 30720) {
                int gap = energy;
                int wallX;
                if ((wallX = toScreenX(currentEntry.position[0] - gap)) < 0 && autoPlay) {
                    wallX = 0;
                }
                int wallY = instance.viewY + (3 * instance.viewHeight >> 2);
                Image image;
                int height = (image = getImage(137, 0)).getHeight();
                int shift = (hitCount & 0x1ff) * height >> 9;
                int startX = wallX + shift;
                int startY = wallY + shift;
                // Step back diagonally to the left edge of the view
                int back = (1 + (startX - instance.viewX) / height) * height;
                int tileX = startX - back;
                int tileY;
                if ((tileY = startY - back) < instance.viewY) {
                    int skip = (instance.viewY - tileY) / height * height;
                    tileX += skip;
                    tileY += skip;
                }
                int bottom = instance.viewY + instance.viewHeight;
                int right = instance.viewX + instance.viewWidth;
                graphics.setColor(-1);
                for (; tileY < bottom; tileY += height) {
                    if (tileX < right) {
                        graphics.drawImage(image, tileX, tileY, 20);
                    }
                    graphics.fillRect(instance.viewX, tileY, tileX - instance.viewX, height);
                    tileX += height;
                }
            }
            paintSprites(graphics, 2);
            // --- Blinking indicator while the coins timer runs ---
            if (hitCount < coins && gameState == 0) {
                boolean blinkOn = (coins - hitCount & 0x200) == 0;
                int indicatorY = instance.viewY + (instance.viewHeight >> 3);
                if (blinkOn) {
                    int indicatorX = instance.viewWidth >> 3;
                    int imageId = 140;
                    int anchor = 20;
                    if (flipped) {
                        indicatorX = instance.viewWidth - indicatorX;
                        imageId = 141;
                        anchor = 24;
                    }
                    graphics.drawImage(getImage(imageId, 0), instance.viewX + indicatorX, indicatorY, anchor);
                }
            }
            // --- Marker above the player for 750 ticks after a pickup ---
            if (hitCount < healthMax) {
                int elapsed = 750 + hitCount - healthMax;
                int size;
                if ((size = 1024 - (elapsed << 11) / 750) < 0) {
                    size = -size;
                }
                int phase = (elapsed << 1) % 750;
                int angle = phase * 1024 / 750;
                drawMarker(graphics, toScreenX(currentEntry.position[0]),
                        toScreenY(currentEntry.position[1] - (currentEntry.bounds[3] - currentEntry.bounds[1] >> 1), 0),
                        size, angle);
            }
            if (hitCount < alertTime) {
                applyFont(instance.fontId);
                drawText(getText(61), instance.viewX + (instance.viewWidth >> 1), instance.viewY + (instance.viewHeight >> 2),
                        17);
            }
            drawStatusBar(graphics);
            if (gameState == 5) {
                paintStage(graphics);
            }
        } else {
            // No level loaded yet: red screen with the level number
            graphics.setClip(0, 0, instance.screenWidth, instance.screenHeight);
            graphics.setColor(-65536);
            graphics.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
            graphics.setColor(-1);
            graphics.drawString("Loaded lvl " + comboCount, 0, 0, 0);
        }
        if (flashTimer > 0 && !hasWon) {
            flashTimer--;
        }
    }

    // Draws four 3x3 dots around (x, y); r1 sets their offset, r0 scales it down below 1024.
    public static final void drawMarker(Graphics graphics, int x, int y, int r0, int r1) {
        int dx = 0;
        int dy = 0;

        int offset1 = -(18 * r1);
        int offset2 = (18 * 1024) - (18 * r1);

        // Convert to pixels, clamped to 12
        dx = offset1 >> 10;
        dy = offset2 >> 10;
        if (dx < -12) {
            dx = -12;
        }
        if (dx > 12) {
            dx = 12;
        }
        if (dy < -12) {
            dy = -12;
        }
        if (dy > 12) {
            dy = 12;
        }

        if (r0 < 1024) {
            dx = (dx * r0) >> 10;
            dy = (dy * r0) >> 10;
        }

        graphics.setColor(-1);
        graphics.fillRect(x + dx - 1, y + dy - 1, 3, 3);
        graphics.fillRect((x - dx) - 1, (y - dy) - 1, 3, 3);
        graphics.fillRect(x + dy - 1, (y - dx) - 1, 3, 3);
        graphics.fillRect((x - dy) - 1, (y + dx) - 1, 3, 3);
    }

    // Sets the effect value and its expiry time (-1 = never expires).
    public static final void setEffect(int i, int i2) {
        if (barValue != i) {
            barValue = i;
            dirtyFlags |= 1;
        }
        fxTimer = i2;
        if (i2 > -1) {
            fxTimer += hitCount;
        }
    }

    public static final void setHudState(int i) {
        if (i != barFill) {
            barFill = i;
            dirtyFlags |= 2;
        }
    }

    public static final void setHudTimer(int i) {
        if (i != dashLevel) {
            dashLevel = i;
            dirtyFlags |= 4;
        }
    }

    public static final void setHudBar(int i) {
        if (counterValue != i) {
            counterValue = i;
            dirtyFlags |= 8;
        }
    }

    // Resets the effect once its expiry time has passed.
    public static final void expireEffect(int step) {
        if (fxTimer <= -1 || hitCount <= fxTimer) {
            return;
        }
        fxTimer = -1;
        setEffect(0, -1);
    }

    public static final void drawNumber(Graphics graphics, int value, int[] fontData, int anchorX, int anchorY, int anchor) {
        spriteFrames = fontData;
        glyphHeight = fontData[5];
        glyphAdvance = fontData[4];
        tempC = anchorX;
        tempD = anchorY;
        if ((anchor & 32) != 0) {
            tempD -= glyphHeight;
        } else if ((anchor & 2) != 0) {
            tempD -= glyphHeight >> 1;
        }
        int extraAnchor = 16;
        if ((anchor & 4) != 0) {
            extraAnchor = 20;
        } else if ((anchor & 8) != 0) {
            extraAnchor = 24;
        }
        drawNumberPart(graphics, value, extraAnchor);
        spriteFrames = null;
    }

    // Draws the digits recursively, left to right for anchor 4 and right to left for anchor 8.
    private static void drawNumberPart(Graphics graphics, int value, int anchor) {
        int high = value / 10;
        int low = value - (high * 10);
        if ((anchor & 4) != 0 && high > 0) {
            drawNumberPart(graphics, high, 20);
            tempC += glyphAdvance;
        } else if ((anchor & 8) != 0) {
            tempC -= glyphAdvance;
        }
        drawTrackEntry(graphics, spriteFrames, low, tempC, tempD);
        if ((anchor & 8) != 0 && high > 0) {
            drawNumberPart(graphics, high, 24);
        }
    }

    private static final int BAR_HEIGHT = 24;

    private static final int BAR_MARGIN = 12;

    private static final int BAR_FILL_WIDTH = 44;

    private static final int BAR_FILL_HEIGHT = 3;

    private static final int BAR_FILL_OFFSET_X = 22;

    private static final int BAR_FILL_OFFSET_Y = 6;

    private static final int DIRTY_BAR1 = 1;

    private static final int DIRTY_BAR2 = 2;

    private static final int DIRTY_BAR3 = 4;

    private static final int DIRTY_NUMBER = 8;

    private static final int DIRTY_OVLS = DIRTY_BAR1 | DIRTY_BAR2 | DIRTY_BAR3 | DIRTY_NUMBER;

    private static final int NUM_IMAGE = 146;

    private static final int NUM_OFFSET_X = 22;

    private static final int NUM_OFFSET_Y = BAR_MARGIN;

    private static final int BAR_COLOR = 0xFF00FF00;

    private static final int FLASH_COLOR = 0xFFFFFFFF;

    public int state;

    public int subState;

    public int tick;

    public int counter;

    public int selection = -1;




    public static boolean barFlash;

    public static int fullRedraw;

    public static int iconFrame;

    public static int prefixValue;

    public static String[] dialogLines;

    public static String[] labelTexts;

    public static String defaultLabel;

    public static String[] buttonLabels;

    public static String[] helpTexts;

    public static String[] errorTexts;

    public static String[] skillNames;

    public static String[] enemyNames;

    public static String[] itemNames;

    private static int[][] fontEntries;

    private static int fontCount;

    private static Font[] fonts;

    private static int fontIndex;

    private static int currentFont;

    private static Graphics graphics;

    private static int currentFontId;

    public static final void drawStatusBar(Graphics q) {
        int dirty = dirtyFlags;
        if (fullRedraw > 0) {
            dirty = DIRTY_OVLS;
        }
        if (dirty != 0) {
            int scoreHeight = scoreDigits[5];
            int counterHeight = counterDigits[5];
            // room for seven score digits
            int scoreWidth = scoreDigits[4] * 7;
            int counterWidth = getImage(NUM_IMAGE, 0).getWidth() + counterDigits[4] * 2;
            int clipLeft = instance.screenWidth + 1;
            int clipRight = -1;
            int clipTop = BAR_HEIGHT + 1;
            int clipBottom = -1;
            if (dirty == DIRTY_OVLS) {
                clipLeft = 0;
                clipRight = instance.screenWidth;
                clipTop = 0;
                clipBottom = BAR_HEIGHT;
            } else {
                int iconRight = iconStrip[4];
                int iconBottom = iconStrip[5];
                int counterRight = NUM_OFFSET_X + counterWidth;
                int counterBottom = NUM_OFFSET_Y + counterHeight;
                int scoreLeft = instance.screenWidth - scoreWidth;
                int scoreBottom = NUM_OFFSET_Y + scoreHeight;
                int barRight = BAR_FILL_OFFSET_X + BAR_FILL_WIDTH;
                int barBottom = BAR_FILL_OFFSET_Y + BAR_FILL_HEIGHT;

                // grow the clip area over every dirty region
                if ((dirty & DIRTY_BAR1) != 0) {
                    clipLeft = 0;
                    clipRight = iconRight;
                    clipTop = 0;
                    clipBottom = iconBottom;
                }

                if ((dirty & DIRTY_BAR2) != 0) {
                    if (BAR_FILL_OFFSET_X < clipLeft) clipLeft = BAR_FILL_OFFSET_X;
                    if (barRight > clipRight) clipRight = barRight;
                    if (BAR_FILL_OFFSET_Y < clipTop) clipTop = BAR_FILL_OFFSET_Y;
                    if (barBottom > clipBottom) clipBottom = barBottom;
                }

                if ((dirty & DIRTY_BAR3) != 0) {
                    if (NUM_OFFSET_X < clipLeft) clipLeft = NUM_OFFSET_X;
                    if (counterRight > clipRight) clipRight = counterRight;
                    if (NUM_OFFSET_Y < clipTop) clipTop = NUM_OFFSET_Y;
                    if (counterBottom > clipBottom) clipBottom = counterBottom;
                }

                if ((dirty & DIRTY_NUMBER) != 0) {
                    if (scoreLeft < clipLeft) clipLeft = scoreLeft;
                    if (instance.screenWidth > clipRight) clipRight = instance.screenWidth;
                    if (0 < clipTop) clipTop = 0;
                    if (scoreBottom > clipBottom) clipBottom = scoreBottom;
                }

                // redraw every region that overlaps the clip area
                dirty = DIRTY_OVLS;
                if (clipLeft > iconRight) dirty = DIRTY_OVLS & ~DIRTY_BAR1;
                if (clipLeft > counterRight) dirty &= ~DIRTY_BAR3;
                if (clipLeft > barRight) dirty &= ~DIRTY_BAR2;
                if (clipLeft > instance.screenWidth) dirty &= ~DIRTY_NUMBER;

                if (clipRight < counterBottom) dirty &= ~DIRTY_NUMBER;
                if (clipRight < BAR_FILL_OFFSET_X) dirty &= ~(DIRTY_BAR2 | DIRTY_BAR3);
                if (clipRight < 0) dirty &= ~DIRTY_BAR1;

                if (clipTop > iconBottom) dirty &= ~DIRTY_BAR1;
                if (clipTop > counterBottom) dirty &= ~DIRTY_BAR3;
                if (clipTop > barBottom) dirty &= ~DIRTY_BAR2;
                if (clipTop > scoreBottom) dirty &= ~DIRTY_NUMBER;

                if (clipBottom < NUM_OFFSET_Y) dirty &= ~DIRTY_BAR3;
                if (clipBottom < BAR_FILL_OFFSET_Y) dirty &= ~DIRTY_BAR2;
                if (clipBottom < 0) dirty &= ~(DIRTY_BAR1 | DIRTY_NUMBER);
            }

            q.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
            q.drawImage(getImage(142, 0), 0, 0, Graphics.TOP | Graphics.LEFT);

            if ((dirty & DIRTY_BAR2) != 0) {
                q.setColor(BAR_COLOR);
                if (barFlash) q.setColor(FLASH_COLOR);
                // barFill is scaled by 1024
                q.fillRect(BAR_FILL_OFFSET_X, BAR_FILL_OFFSET_Y, BAR_FILL_WIDTH * barFill >> 10, BAR_FILL_HEIGHT);
            }

            if ((dirty & DIRTY_BAR1) != 0)
                drawTrackEntry(q, iconStrip, iconFrame, 0, 0);

            if ((dirty & DIRTY_NUMBER) != 0) {
                int x = instance.screenWidth;
                int digitWidth = scoreDigits[4];
                int num1 = bestScore;
                drawNumber(q, num1, scoreDigits, x, 2, Graphics.TOP | Graphics.RIGHT);
                do {
                    x -= digitWidth;
                } while ((num1 /= 10) > 0);
                int separatorX = x - digitWidth;
                drawTrackEntry(q, scoreDigits, 11, separatorX, 2);
                drawNumber(q, prefixValue, scoreDigits, separatorX, 2, Graphics.TOP | Graphics.RIGHT);
            }

            if ((dirty & DIRTY_BAR3) != 0) {
                Image imgOvlNum = getImage(NUM_IMAGE, 0);
                q.drawImage(imgOvlNum, NUM_OFFSET_X, NUM_OFFSET_Y, Graphics.TOP | Graphics.LEFT);
                drawNumber(q, counterValue, counterDigits, NUM_OFFSET_X + imgOvlNum.getWidth(), NUM_OFFSET_Y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        dirtyFlags = 0;
    }

    public static final int countCells(int tileW, int c) {
        int iMaxRows = cellTable.length;
        int iMaxCols = cellTable.length;
        int r1 = 0;
        switch (c) {
            case 0:
            case 1:
                iMaxRows = tileW;
                break;
            case 2:
                iMaxCols = tileW;
                break;
        }

        // an entry with 0 in column 3 closes a group
        int result = 0;
        int c1 = 0;
        while (result < iMaxRows && c1 < iMaxCols) {
            if (cellTable[result][3] == 0) {
                c1++;
                r1 = 0;
            } else
                r1++;
            result++;
        }

        int res = 0;
        switch (c) {
            case 0:
                res = c1;
                break;
            case 1:
                res = r1;
                break;
            case 2:
                res = result;
                break;
        }

        return res;
    }

    public static final int loadStrings(DataInputStream in) throws Exception {
        labelTexts = null;

        labelTexts = new String[in.readInt()];
        for (int i = 0; i < labelTexts.length; i++)
            labelTexts[i] = in.readUTF();
        labelTexts[11] = getText(10);
        dialogLines[0] = getText(79);
        dialogLines[0] = getText(81);
        labelTexts[82] = formatText(82, dialogLines);
        if (labelTexts[36] == null
                || labelTexts[36].length() == 0)
            for (int i = 0; i < cellTable.length; i++)
                labelTexts[36 + i] = labelTexts[54 + i];
        if (labelTexts[29] == null
                || labelTexts[29].length() == 0)
            labelTexts[29] = labelTexts[89];

        defaultLabel = new StringBuffer().append(getText(102))
                .append("\n\n").toString();
        defaultLabel = new StringBuffer().append(defaultLabel)
                .append(getText(104)).toString();
        labelTexts[0] = formatText(
                0,
                new String[] {
                        "1.0.2", ""
                });
        initLabels();

        return labelTexts.length;
    }

    public static final String getText(int index) {
        return index < labelTexts.length ? labelTexts[index]
                : (new StringBuffer()).append("No text: ").append(index)
                .toString();
    }

    public static final String formatText(int id, String[] strings) {
        String text = new String(getText(id));
        if (strings.length == 1)
            text = replaceFirst(text, "%U", strings[0]);
        else {
            for (int i = 0; i < strings.length; i++)
                text = replaceFirst(text, "%U", strings[i]);
        }
        return text;
    }

    public static final String replaceFirst(String in, String out, String to) {
        int pos = -1;
        String result = null;
        if ((pos = in.indexOf(out)) != -1)
            result = new StringBuffer().append(in.substring(0, pos)).append(to)
                    .append(in.substring(pos + out.length())).toString();
        else
            result = in;
        return result;
    }

    private static final void initLabels() {
        buttonLabels = new String[2];
        buttonLabels[0] = getText(15);
        buttonLabels[1] = getText(14);
        helpTexts = new String[] {
                getText(26), getText(8), getText(27)
        };
        errorTexts = new String[] {
                getText(28), getText(29), getText(30)
        };
        skillNames = new String[3];
        skillNames[0] = getText(31);
        skillNames[1] = getText(32);
        enemyNames = new String[] {
                getText(23),
                getText(20),
                getText(24),
                getText(9), getText(25)
        };
        itemNames = new String[1];
        itemNames[0] = getText(77);
    }

    public static final void resetFonts() {
        fontEntries = new int[3][];
        fonts = new Font[3];
        for (int i = 0; i < fontEntries.length; i++)
            fontEntries[i] = null;
        for (int i = 0; i < fonts.length; i++)
            fonts[i] = null;
        currentFont = -1;
        graphics = null;
        currentFontId = -1;
        fontIndex = 0;
        fontCount = 0;
    }

    public static final int addFont(int FontId, int style, int size, int Color) {
        fonts[fontIndex] = Font.getFont(FontId, style, size);
        int[] curTab = new int[3];
        curTab[0] = 0;
        curTab[1] = fontIndex++;
        curTab[2] = Color;
        fontEntries[fontCount] = curTab;
        return fontCount++;
    }

    public static final int addShadowFont(int fontId, int style, int size,
            int color, int shadowColor) {
        fonts[fontIndex] = Font.getFont(fontId, style, size);
        int[] curTab = new int[4];
        curTab[0] = 2;
        curTab[1] = fontIndex++;
        curTab[2] = color;
        curTab[3] = shadowColor;
        fontEntries[fontCount] = curTab;
        return fontCount++;
    }

    public static final void setFontColor(int fontId, int color) {
        int[] curTab = fontEntries[fontId];
        curTab[2] = color;
        if (currentFont == fontId)
            applyFont(fontId);
    }

    public static final void applyFont(int fontId) {
        if (graphics == null)
            return;
        int[] curTab = fontEntries[fontId];
        if (curTab != null) {
            currentFont = fontId;
            switch (curTab[0]) {
                case 0:
                case 2:
                    if (currentFontId != curTab[1]) {
                        currentFontId = curTab[1];
                        graphics.setFont(fonts[currentFontId]);
                    }
                    graphics.setColor(curTab[2]);
                    break;
            }
        }
    }

    public static final void setGraphics(Graphics q) {
        graphics = q;
        currentFontId = -1;
    }

    public static final void clearGraphics() {
        graphics = null;
    }

    public static final int getFontHeight(int font) {
        int result = 0;
        int[] curTab = fontEntries[font];
        switch (curTab[0]) {
            case 0:
            case 2:
                result += fonts[curTab[1]].getHeight();
                // the shadow adds one pixel
                if (curTab[0] == 2)
                    result++;
                break;
        }
        return result;
    }

    public static final void drawText(String text, int x, int y, int anchor) {
        int[] curTab = fontEntries[currentFont];
        if ((anchor & Graphics.VCENTER) != 0) {
            y = centerOffset(y, getFontHeight(currentFont));
            anchor &= ~Graphics.VCENTER;
            anchor |= Graphics.TOP;
        }
        switch (curTab[0]) {
            case 2:
                int oldC = curTab[2];
                graphics.setColor(curTab[3]);
                graphics.drawString(text, x + 1, y, anchor);
                graphics.drawString(text, x + 1, y + 1, anchor);
                graphics.setColor(oldC);
            case 0:
                graphics.drawString(text, x, y, anchor);
                break;
        }
    }

    public static final int getStringWidth(int font, String s) {
        int result = 0;
        int[] curTab = fontEntries[font];
        switch (curTab[0]) {
            case 0:
            case 2:
                result = fonts[curTab[1]].stringWidth(s);
        }
        return result;
    }

    public static final int getCharWidth(int font, char c) {
        int result = 0;
        int[] curTab = fontEntries[font];
        switch (curTab[0]) {
            case 0:
            case 2:
                result = fonts[curTab[1]].charWidth(c);
        }
        return result;
    }

    public static final String[] wrapText(int font, String text, int width) {
        int l = wrapTextInto(font, text, width, null);
        String[] ret = new String[l];
        wrapTextInto(font, text, width, ret);
        return ret;
    }

    public static final int wrapTextInto(int font, String text, int width,
            String[] strs) {
        int lineWidth = 0;
        int startpos = 0;
        int pos = 0;
        int texlen = text.length();
        int breakWidth = 0;
        int sLen = 0;
        while (pos < texlen) {
            breakWidth = -1;
            while (pos < texlen) {
                char c = text.charAt(pos);
                if (c == '\n')
                    break;
                int width2 = getCharWidth(font, c);
                if (lineWidth + width2 > width)
                    break;
                lineWidth += width2;
                if (c == ' ')
                    breakWidth = pos;
                pos++;
            }
            boolean cutWord = false;
            if (pos < texlen)
                switch (text.charAt(pos)) {
                    case ' ':
                    case '\n':
                        break;
                    default:
                        if (breakWidth > 0)
                            pos = breakWidth;
                        else
                            cutWord = true;
                }
            if (strs != null)
                strs[sLen] = (pos > startpos) ? text.substring(startpos, pos)
                        : "";
            sLen++;
            startpos = ++pos;
            if (cutWord)
                startpos--;
            lineWidth = 0;
        }
        return sLen;
    }
    public int mode;
    public int subMode;
    public int modeTime;
    public int tickCounter = 0;
    private String[] textLines = null;
    public boolean initialized;
    public static boolean repaintPending;
    public static int previousGameState;
    public static long lastFrameTime;
    private static Graphics bufferGraphics;
    private static final int[] layoutMap;
    public static int leftPriority;
    public static int rightPriority;
    public static int emptyRightCommand;
    private static int activeLeft;
    private static int activeRight;
    private static int lastLeft;
    private static int lastRight;
    public static int anchorMode;
    public static int targetX;
    public static int targetY;
    public static int previousAnchor;
    public static int previousX;
    public static int previousY;
    public static int transitionStep;
    public static int transitionLength;
    public static int worldWidth;
    public static int scaleX;
    public static int scaleY;
    public static int viewWorldWidth;
    public static int viewWorldHeight;

    // Builds (or reuses) the row list of the background layout for the given screen
    // and loads the images and fonts it needs.
    public static final void loadLayout(int screen) {
        int layout = layoutMap[screen];
        if (animIndex != -1 && layout != animIndex) {
            unloadLayout();
        }
        if (layout != animIndex) {
            animIndex = layout;
            int[][] rows = layoutCache[animIndex];
            if (animTable[animIndex][1] < 0) {
                animTable[animIndex][1] = 0;
            }
            if (animTable[animIndex][3] < 0) {
                animTable[animIndex][3] = 0;
            }
            Object placeholder = null;
            int total = 0;
            int rowCount = 0;
            int fill = 0;
            if (animIndex == 0) {
                rowCount++;
                int y1 = 0 + getImage(97, 0).getHeight();
                rowCount++;
                int y2 = y1 + (getImage(98, 0).getHeight() - 58);
                rowCount++;
                if ((total = y2 + (getImage(99, 0).getHeight() - 60)) < instance.viewHeight) {
                    rowCount++;
                    fill = 1;
                }
                if (rows == null) {
                    rows = new int[rowCount][];
                    int spare = 0;
                    int index = 0;
                    getImage(97, 0);
                    index++;
                    rows[0] = createTiledSprite(0, 64, 97, 1, 1, 0);
                    int rowY = 0 + (rows[0][2] - 58);
                    getImage(98, 0);
                    index++;
                    rows[1] = createTiledSprite(rowY, 128, 98, 1, 1, 0);
                    if (fill != 0) {
                        rowY += rows[1][2];
                        index++;
                        rows[2] = createTrackRecord(-8159319, rowY, instance.viewHeight - total);
                    }
                    int lastY = rowY + (rows[index - 1][2] - 60);
                    getImage(99, 0);
                    rows[index] = createTiledSprite(lastY, 256, 99, 1, 1, 0);
                }
            }
            if (animIndex == 1 || animIndex == 4) {
                int spacers = 0;
                int titleVariant = 0;
                int rowVariant = 0;
                int topColor = 7640036;
                int fillColor = 268151;
                if (animIndex == 4) {
                    titleVariant = 3;
                    topColor = 5336735;
                    rowVariant = 4;
                    fillColor = 137046;
                }
                int minGap = instance.screenHeight >> 3;
                int hasHeader;
                if ((hasHeader = animIndex == 0 ? 1 : 0) != 0) {
                    rowCount++;
                    total += getImage(100, 0).getHeight();
                } else {
                    rowCount++;
                }
                rowCount++;
                int y1 = total + (getImage(101, titleVariant).getHeight() - 0);
                rowCount++;
                int y2 = y1 + (getImage(102, rowVariant).getHeight() - 0);
                rowCount++;
                int y3 = y2 + (getImage(103, rowVariant).getHeight() - 0);
                spacers++;
                rowCount++;
                int y4 = y3 + (getImage(102, rowVariant).getHeight() - 0);
                spacers++;
                rowCount++;
                int y5 = y4 + (getImage(103, rowVariant).getHeight() - 0);
                spacers++;
                rowCount++;
                total = y5 + (getImage(102, rowVariant).getHeight() - 0);
                spacers++;
                int topMargin = 0;
                int limit = instance.viewHeight;
                if (hasHeader == 0) {
                    limit = instance.screenHeight;
                    topMargin = instance.viewY + 0;
                    int extra;
                    // A quarter of the leftover screen height is added to the top margin, which
                    // pushes the rows down. With limit 320, total 200 and viewY 20 the margin
                    // becomes 20 + 25 = 45.
                    if ((extra = limit - total - topMargin) > 0) {
                        topMargin = topMargin + (extra >> 2) + 0;
                    }
                    total += topMargin;
                }
                int gap = 0;
                if (total < limit) {
                    int gapRows = 4;
                    int free;
                    if ((free = limit - total) > minGap) {
                        gap = free / 4;
                    } else {
                        gapRows = 1;
                    }
                    rowCount += gapRows;
                    fill = 1;
                }
                if (rows == null) {
                    rows = new int[rowCount][];
                    int index = 0;
                    if (hasHeader != 0) {
                        getImage(100, 0);
                        index++;
                        rows[0] = createTiledSprite(0, 8, 100, 1, 1, 0);
                    } else {
                        index++;
                        rows[0] = createTrackRecord(topColor, 0, topMargin);
                    }
                    int titleY = 0 + (rows[0][2] - 0);
                    getImage(101, 0);
                    index++;
                    rows[1] = createTiledSprite(titleY, 16, 101, 1, 1, titleVariant);
                    int row1Y = titleY + (rows[1][2] - 0);
                    getImage(102, 0);
                    index++;
                    rows[2] = createTiledSprite(row1Y, 32, 102, 1, 1, rowVariant);
                    int row2Y = row1Y + (rows[2][2] - 0);
                    getImage(103, 0);
                    index++;
                    rows[3] = createTiledSprite(row2Y, 64, 103, 1, 1, rowVariant);
                    if (gap > 0) {
                        spacers--;
                        row2Y += rows[3][2];
                        index++;
                        rows[4] = createTrackRecord(fillColor, row2Y, gap);
                        total += gap;
                    }
                    int row3Y = row2Y + (rows[index - 1][2] - 0);
                    getImage(102, 0);
                    rows[index++] = createTiledSprite(row3Y, 128, 102, 1, 1, rowVariant);
                    if (gap > 0 && --spacers > 0) {
                        row3Y += rows[index - 1][2];
                        rows[index++] = createTrackRecord(fillColor, row3Y, gap);
                        total += gap;
                    }
                    int row4Y = row3Y + (rows[index - 1][2] - 0);
                    getImage(103, 0);
                    rows[index++] = createTiledSprite(row4Y, 256, 103, 1, 1, rowVariant);
                    if (gap > 0 && --spacers > 0) {
                        row4Y += rows[index - 1][2];
                        rows[index++] = createTrackRecord(fillColor, row4Y, gap);
                        total += gap;
                    }
                    int row5Y = row4Y + (rows[index - 1][2] - 0);
                    getImage(102, 0);
                    rows[index++] = createTiledSprite(row5Y, 512, 102, 1, 1, rowVariant);
                    if (fill != 0) {
                        rows[index] = createTrackRecord(fillColor, row5Y + rows[index - 1][2], limit - total);
                    }
                }
            }
            if (animIndex == 2) {
                rowCount++;
                int y1 = total + getImage(104, 0).getHeight();
                rowCount += 2;
                getImage(107, 0);
                int y2 = y1 + (getImage(108, 0).getHeight() - 49 << 1);
                rowCount += 2;
                getImage(105, 0);
                if ((total = y2 + (getImage(106, 0).getHeight() - 48 << 1)) < instance.viewHeight) {
                    rowCount += 2;
                    fill = 1;
                }
                if (rows == null) {
                    rows = new int[rowCount][];
                    int index = 0;
                    getImage(104, 0);
                    rows[0] = createTiledSprite(0, 128, 104, 1, 1, 0);
                    // the first row is centred; the others grow upwards and downwards from it
                    int upperY;
                    int lowerY = (upperY = instance.viewHeight - rows[0][2] >> 1) + rows[0][2];
                    rows[0][1] = upperY;
                    index++;
                    if (fill != 0) {
                        int half = instance.viewHeight - total + 1 >> 1;
                        upperY -= half;
                        index++;
                        rows[1] = createTrackRecord(-16777216, lowerY, half);
                        index++;
                        rows[2] = createTrackRecord(-16777216, upperY, half);
                        lowerY += half;
                    }
                    lowerY -= 48;
                    rows[index] = createTiledSprite(lowerY, 256, 105, 1, 1, 0);
                    int topY = upperY - (rows[index][2] - 48);
                    int bottomY = lowerY + rows[index++][2];
                    rows[index++] = createTiledSprite(topY, 256, 106, 1, 1, 0);
                    bottomY -= 49;
                    rows[index] = createTiledSprite(bottomY, 512, 107, 1, 1, 0);
                    int outerTopY = topY - (rows[index][2] - 49);
                    index++;
                    rows[index] = createTiledSprite(outerTopY, 512, 108, 1, 1, 0);
                }
            }
            if (animIndex == 3) {
                rowCount++;
                int y1 = total + getImage(109, 0).getHeight();
                rowCount++;
                int y2 = y1 + (getImage(110, 0).getHeight() - 30);
                rowCount++;
                int y3 = y2 + (getImage(111, 0).getHeight() - 0);
                rowCount++;
                int y4 = y3 + (getImage(112, 0).getHeight() - 0);
                rowCount++;
                int y5 = y4 + (getImage(113, 0).getHeight() - 0);
                rowCount++;
                int y6 = y5 + (getImage(114, 0).getHeight() - 0);
                rowCount++;
                int bottom;
                if ((bottom = y6 + (getImage(115, 0).getHeight() - 0)) < instance.viewHeight) {
                    rowCount++;
                    fill = 1;
                }
                if (rows == null) {
                    rows = new int[rowCount][];
                    getImage(109, 0);
                    rows[0] = createTiledSprite(0, 0, 109, 1, 1, 0);
                    int rowY1 = 0 + (rows[0][2] - 30);
                    getImage(110, 0);
                    rows[1] = createTiledSprite(rowY1, 16, 110, 1, 1, 0);
                    int rowY2 = rowY1 + (rows[1][2] - 0);
                    getImage(111, 0);
                    rows[2] = createTiledSprite(rowY2, 32, 111, 1, 1, 0);
                    int rowY3 = rowY2 + (rows[2][2] - 0);
                    getImage(112, 0);
                    rows[3] = createTiledSprite(rowY3, 64, 112, 1, 1, 0);
                    int rowY4 = rowY3 + (rows[3][2] - 0);
                    getImage(113, 0);
                    rows[4] = createTiledSprite(rowY4, 128, 113, 1, 1, 0);
                    int rowY5 = rowY4 + (rows[4][2] - 0);
                    getImage(114, 0);
                    rows[5] = createTiledSprite(rowY5, 256, 114, 1, 1, 0);
                    int rowY6 = rowY5 + (rows[5][2] - 0);
                    getImage(115, 0);
                    rows[6] = createTiledSprite(rowY6, 512, 115, 1, 1, 0);
                    if (fill != 0) {
                        rows[7] = createTrackRecord(-288969, rowY6 + rows[6][2], instance.viewHeight - bottom);
                    }
                }
            }
            if (rows != null) {
                layoutCache[animIndex] = rows;
            }
            int fontBase;
            if ((fontBase = animTable[animIndex][0]) > -1) {
                getImages((Image[]) null, fontBase, 26, animTable[animIndex][1]);
                getImages((Image[]) null, animTable[animIndex][2], 9, 0);
            }
        }
    }

    // Releases the images loaded for the current layout.
    public static final void unloadLayout() {
        if (animIndex != -1) {
            if (animIndex == 0) {
                freeImage(97, 0);
                freeImage(98, 0);
                freeImage(99, 0);
            }
            if (animIndex == 1 || animIndex == 4) {
                int titleVariant = 0;
                int rowVariant = 0;
                if (animIndex == 4) {
                    titleVariant = 3;
                    rowVariant = 4;
                }
                freeImage(100, 0);
                freeImage(101, titleVariant);
                freeImage(102, rowVariant);
                freeImage(103, rowVariant);
                freeImage(102, rowVariant);
                freeImage(103, rowVariant);
                freeImage(102, rowVariant);
            }
            if (animIndex == 2) {
                freeImage(104, 0);
                freeImage(107, 0);
                freeImage(108, 0);
                freeImage(105, 0);
                freeImage(106, 0);
            }
            if (animIndex == 3) {
                freeImage(109, 0);
                freeImage(110, 0);
                freeImage(111, 0);
                freeImage(112, 0);
                freeImage(113, 0);
                freeImage(114, 0);
                freeImage(115, 0);
            }
            int fontBase;
            if ((fontBase = animTable[animIndex][0]) > -1) {
                int fontVariant = animTable[animIndex][1];
                for (int n = 0; n < 26; n++) {
                    freeImage(fontBase + n, fontVariant);
                }
                int digitVariant = animTable[animIndex][3];
                int digitBase = animTable[animIndex][2];
                for (int n = 0; n < 9; n++) {
                    freeImage(digitBase + n, digitVariant);
                }
            }
            animIndex = -1;
        }
    }

    // Stores one cubic segment at the offset: start, end and the four coefficients
    // (10-bit fixed point) of the Hermite curve between the two values and slopes.
    public static final void setCurveSegment(int[] curve, int offset, int start, int end, int from, int to, int startSlope, int endSlope) {
        curve[offset + 0] = start;
        curve[offset + 1] = end;
        int startTangent = startSlope * (end - start) >> 10;
        int endTangent = endSlope * (end - start) >> 10;
        curve[offset + 2] = endTangent - 2 * to + startTangent + 2 * from;
        curve[offset + 3] = 3 * to - endTangent - 2 * startTangent - 3 * from;
        curve[offset + 4] = startTangent;
        curve[offset + 5] = from;
    }

    public static final boolean evalCurveSegment(int[] curve, int offset, int time, int[] out) {
        int start = curve[offset + 0];
        int end = curve[offset + 1];
        if (time >= start && time <= end) {
            int t;
            int t2;
            int t3 = (t2 = (t = (time - start << 10) / (end - start)) * t >> 10) * t >> 10;
            out[0] = curve[offset + 2] * t3 >> 10;
            out[0] += curve[offset + 3] * t2 >> 10;
            out[0] += curve[offset + 4] * t >> 10;
            out[0] += curve[offset + 5];
            return true;
        }
        return false;
    }

    // Room for the header (count, min, max) and 100 segments of six values.
    public static final int[] createCurveBuffer() {
        return new int[603];
    }

    public static final void resetCurve(int[] curve) {
        curve[0] = 0;
        curve[1] = Integer.MAX_VALUE;
        curve[2] = -2147483647;
    }

    public static final void addCurveSegment(int[] curve, int start, int end, int from, int to, int startSlope, int endSlope) {
        int count;
        if ((count = curve[0]) == 100) {
            return;
        }
        setCurveSegment(curve, 3 + count * 6, start, end, from, to, startSlope, endSlope);
        count++;
        curve[0] = count;
        if (start < curve[1]) {
            curve[1] = start;
        }
        if (end < curve[1]) {
            curve[1] = end;
        }
        if (start > curve[2]) {
            curve[2] = start;
        }
        if (end > curve[2]) {
            curve[2] = end;
        }
    }

    public static final boolean evalCurve(int[] curve, int time, int[] out) {
        int count = curve[0];
        int offset = 3;
        int n = 0;
        while (n < count) {
            if (evalCurveSegment(curve, offset, time, out)) {
                return true;
            }
            n++;
            offset += 6;
        }
        return false;
    }

    public static final void initCommands() {
        commands[0] = new Command("", 1, 1);
        commands[1] = new Command("", 1, 2);
        String appProperty;
        if ((appProperty = ((MIDlet) midlet).getAppProperty("JAD_SK_PLACEMENT")) == null) {
            appProperty = "0";
        }
        if (appProperty.trim().toLowerCase().equals("0")) {
            leftPriority = 1;
            rightPriority = 2;
            emptyLeftCommand = 0;
            emptyRightCommand = 1;
            leftSoftKey = -6;
            rightSoftKey = -7;
        } else {
            leftPriority = 2;
            rightPriority = 1;
            emptyLeftCommand = 1;
            emptyRightCommand = 0;
            leftSoftKey = -7;
            rightSoftKey = -6;
        }
        commands[9] = new Command("", 1, 1);
        commands[10] = new Command("", 1, 2);
        commands[2] = new Command(getText(12), 1, leftPriority);
        commands[3] = new Command(getText(14), 1, leftPriority);
        commands[4] = new Command(getText(11), 1, leftPriority);
        commands[5] = new Command(getText(18), 1, rightPriority);
        commands[6] = new Command(getText(13), 1, rightPriority);
        commands[7] = new Command(getText(15), 1, rightPriority);
        commands[8] = new Command(getText(16), 1, rightPriority);
    }

    public static final Command getLeftCommand() {
        if (activeLeft == emptyLeftCommand) {
            return null;
        }
        return commands[activeLeft];
    }

    public static final Command getRightCommand() {
        if (activeRight == emptyRightCommand) {
            return null;
        }
        return commands[activeRight];
    }

    public static final Command getCommand(int index) {
        return commands[index];
    }

    public static final void clearCommands() {
        instance.removeCommand(commands[activeLeft]);
        instance.removeCommand(commands[activeRight]);
        activeLeft = emptyLeftCommand;
        activeRight = emptyRightCommand;
    }

    public static final void setCommands(int left, int right) {
        if (activeLeft != -1 && lastLeft != left || lastRight != right) {
            if (activeLeft != -1) {
                clearCommands();
            }
            if (left == -1) {
                left = emptyLeftCommand;
            }
            if (right == -1) {
                right = emptyRightCommand;
            }
            instance.addCommand(commands[left]);
            instance.addCommand(commands[right]);
            activeLeft = left;
            activeRight = right;
            lastLeft = left;
            lastRight = right;
        }
    }

    public static final void initView(boolean offset) {
        originY = 0;
        originX = 0;
        if (offset) {
            originX = instance.viewX;
            originY = instance.viewY;
        }
        cameraY = 0;
        cameraX = 0;
        scaleY = 12288;
        scaleX = 12288;
        if (offset) {
            viewWorldWidth = (int) (((long) instance.viewWidth << 20) / scaleX);
            viewWorldHeight = (int) (((long) instance.viewHeight << 20) / scaleY);
            return;
        }
        viewWorldWidth = (int) (((long) instance.viewWidth + instance.viewX << 20) / scaleX);
        viewWorldHeight = (int) (((long) instance.viewHeight + instance.viewY << 20) / scaleY);
    }

    public static final void setWorldSize(int width, int height) {
        worldWidth = width;
        worldHeight = height;
    }

    // Moves the camera, keeping it inside the world.
    private static void setCamera(int x, int y) {
        cameraX = x;
        int maxX = worldWidth - viewWorldWidth;
        if (cameraX > maxX) {
            cameraX = maxX;
        }
        if (cameraX < 0) {
            cameraX = 0;
        }
        cameraY = y;
        int maxY = worldHeight - viewWorldHeight;
        if (cameraY > maxY) {
            cameraY = maxY;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
    }

    public static final int scaleWidth(int width) {
        return (int) ((long) width * scaleX >> 20);
    }

    public static final int scaleHeight(int height, int width) {
        return (int) ((long) height * scaleY >> 20);
    }

    public static final int toViewX(int x) {
        return (int) ((long) (x - cameraX) * scaleX >> 20);
    }

    public static final int toViewY(int y, int x) {
        return (int) ((long) (y - cameraY) * scaleY >> 20);
    }

    public static final int toScreenX(int x) {
        return originX + (int) ((long) (x - cameraX) * scaleX >> 20);
    }

    public static final int toScreenY(int y, int x) {
        return originY + (int) ((long) (y - cameraY) * scaleY >> 20);
    }

    public static final void setAnchor(int anchor, int steps) {
        previousAnchor = anchorMode;
        anchorMode = anchor;
        transitionStep = steps;
        transitionLength = steps;
    }

    private static void computeAnchor(boolean previous, int x, int y) {
        long left = 0L;
        long top = 0L;
        int anchor = anchorMode;
        if (previous) {
            anchor = previousAnchor;
        }
        switch (anchor) {
            case -1:
                left = x;
                top = y;
                break;
            case 0:
                left = x - (viewWorldWidth >> 2);
                top = y - (3 * viewWorldHeight >> 2);
                break;
            case 1:
                left = x - (viewWorldWidth >> 1);
                top = y - (3 * viewWorldHeight >> 2);
                break;
            case 2:
                left = x - (3 * viewWorldWidth >> 2);
                top = y - (3 * viewWorldHeight >> 2);
                break;
            default:
                break;
        }
        if (anchor != -1) {
            left += (long) (viewWorldWidth >> 3);
        }
        if (previous) {
            previousX = (int) left;
            previousY = (int) top;
            return;
        }
        targetX = (int) left;
        targetY = (int) top;
    }

    // Places the camera on the point, blending from the previous anchor while a transition runs.
    public static final void updateCamera(int x, int y) {
        long left = 0L;
        long top = 0L;
        if (transitionStep > 0) {
            computeAnchor(true, x, y);
            left = previousX;
            top = previousY;
            if (transitionStep < transitionLength) {
                left = left * transitionStep / transitionLength;
                top = top * transitionStep / transitionLength;
            }
        }
        if (transitionLength == 0 || transitionStep < transitionLength) {
            computeAnchor(false, x, y);
            if (transitionStep == 0) {
                left = targetX;
                top = targetY;
            } else {
                int remaining = transitionLength - transitionStep;
                left += (long) (targetX * remaining / transitionLength);
                top += (long) (targetY * remaining / transitionLength);
            }
        }
        setCamera((int) left, (int) top);
    }

    // Animation arrays: [0] flags, [1] time, [2] end time of the current key,
    // [3] key index, from [5] on pairs of value and duration.
    public static final int getAnimValue(int[] anim) {
        int offset = 5 + 2 * anim[3];
        int value = anim[offset + 0];
        if ((anim[0] & 1) != 0) {
            int duration = anim[offset + 1];
            int left = anim[2] - anim[1];
            if (offset < anim.length - 2) {
                offset += 2;
            } else {
                offset = 5;
            }
            value += (anim[offset + 0] - value) * left / duration;
        }
        return value;
    }

    public static final void resetAnim(int[] anim, int time) {
        anim[1] = time;
        anim[3] = 0;
        anim[2] = anim[6];
        anim[0] &= ~4;
        int lastKey = -1;
        while (anim[3] != lastKey) {
            lastKey = anim[3];
            stepAnim(anim);
        }
    }

    public static final void advanceAnim(int[] anim, int delta) {
        anim[1] += delta;
        stepAnim(anim);
    }

    public static final void stepAnim(int[] anim) {
        if (anim[1] >= anim[2]) {
            int offset;
            if ((offset = 5 + 2 * anim[3]) < anim.length - 2) {
                anim[3]++;
                offset += 2;
            } else if ((anim[0] & 2) == 0) {
                offset = 5;
                anim[3] = 0;
                anim[1] -= anim[2];
                anim[2] = 0;
            } else {
                anim[0] |= 4;
                anim[2] -= anim[offset + 1];
            }
            anim[2] += anim[offset + 1];
        }
    }

    public static final int centerOffset(int position, int size) {
        return position - (size >> 1);
    }

    static {
        // Resources per type (id 0 of each type unused but counted): 1 images /0.png../147.png,
        // 2 music /0.mid../7.mid, 5 data /1.dat../8.dat (the meshes and objects of themes 0-3).
        // Every one is a file of its own (2); images are loaded at boot (4).
        slotSizes = new int[] {0, 148, 8, 0, 0, 9};
        defaultFlags = new byte[148 + 8 + 9];
        for (int i = 0; i < defaultFlags.length; i++) {
            defaultFlags[i] = (byte) (i < 148 ? 2 | 4 : 2);
        }
        // Square roots: entry n is 16 * sqrt(n), as unsigned bytes.
        dataBlob = new byte[] {0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69, 71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99, 101, 102, 103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, -128, -128, -127, -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114, -113, -112, -112, -111, -110, -109, -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99, -98, -97, -96, -96, -95, -94, -93, -93, -92, -91, -90, -89, -89, -88, -87, -86, -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78, -78, -77, -76, -75, -75, -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64, -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53, -53, -52, -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44, -43, -42, -42, -41, -41, -40, -39, -39, -38, -38, -37, -37, -36, -35, -35, -34, -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26, -25, -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16, -16, -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8, -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1};
        resourceExtensions = new String[] {null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp", ".ott"};
        // Each mapped key code gets its own bit; -1 marks a code with none.
        int[] keyBits = new int[] {-1, 1, 2, -1, -1, 4, 8, -1, 16, 32, 64, 128, 256, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 512, -1, -1, -1, -1, -1, -1, 1024, -1, -1, -1, -1, -1, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, -1, -1};
        flagBits = new long[keyBits.length];
        for (int i = 0; i < keyBits.length; i++) {
            flagBits[i] = keyBits[i];
        }
        // Up, down, left, right, fire: a game action's bit joined with its number key's.
        keyMasks = new long[] {8193, 524296, 32770, 131076, 65552};
        combinedMask = 8193 | 524296 | 32770 | 131076 | 65552;
        letterSpacing = new int[1];
        hitTimers = new int[2];
        diffBuffer = new int[9];
        baseState = new int[9];
        entryPool = new Actor[280];
        activeEntries = new Actor[280];
        frameData = new int[2][][];
        // Per layout: first ground tile, its variant, first fill tile, its variant.
        animTable = new int[][] {{40, 0, 66, 0}, {40, 0, 66, 0}, {40, 0, 66, 0}, {40, 0, 66, 0}, {40, 0, 66, 0}};
        layoutMap = new int[] {0, 1, 2, 3, 4};
        layoutCache = new int[5][][];
        // Animations: flags (1 blend, 2 stop at the end), time, key end, key, unused, then
        // (value, duration) pairs.
        menuFrames = new int[] {0, 0, 0, 0, 0, 0, 100, 1, 100, 2, 100, 3, 100};
        fallFrames = new int[] {0, 0, 0, 0, 0, 0, 150, 1, 150};
        unlockTable = new int[] {2, 0, 0, 0, 0, 0, 250, 1, 250, 2, 250, 3, 250};
        // Levels: background layout (0: the other layouts are drawn from their images alone, blank
        // here), theme, pickups needed at the finish (GameScreen.5's levelTime; the score runs on
        // through a group), 0 where the row closes a group.
        cellTable = new int[][] {{0, 0, 1, 1}, {0, 1, 2, 0}, {0, 2, 1, 1}, {0, 3, 2, 0}};
        scratchBuffer = new int[3 * 64];
        highScores = new int[2];
        commands = new Command[11];
        labelArgs = new String[1];
        dialogLines = new String[1];
        lock = new Object();
        inputLock = new Object();
        colorTable = createCurveBuffer();
        // No layout is loaded yet.
        animIndex = -1;
    }
}
