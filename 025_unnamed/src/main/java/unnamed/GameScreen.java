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

// Main game canvas: key handling, text and option menu layout, panel and border drawing,
// soft key labels, record storage and resource loading.
public final class GameScreen extends Canvas {
    public int originX;
    public int originY2;
    public int bottomMargin;
    public int viewY;
    public int viewHeight;
    public int viewX;
    public int screenWidth;
    public long elapsedTime;
    public GameMIDletIce2 midlet;
    public int screenWidth2;
    public int frameCount;
    public int bgColor = 0;
    public boolean dirty;
    public int scrollY = 0;
    public int currentFont2 = -1;
    public int fontId = -1;
    private String[] storedLines = null;
    public int commandFont;
    private boolean imageDrawn;
    private int imageIndex;
    private String[] headerLines;
    private Image backImage;
    private int[] lineMap = new int[15];
    private int drawFlags;
    private int imageX;
    private int imageY;
    private int imageAnchor;
    private String[] labels;
    private String[] hints;
    private int scrollOffset;
    private int scrollLimit;
    public boolean needsRedraw;
    private boolean multiLine;
    private int cursorX;
    private int cursor;
    private int contentWidth;
    private int availableHeight;
    private int lineWidth;
    private int lineSpacing;
    public int panelX;
    public int panelWidth;
    public int panelY;
    public int frameCounter;
    public int colCount;
    public int alignFlags;
    public Image iconImage;
    private static Command[] commands;
    public static final int[] slotSizes;
    public static final byte[] defaultFlags;
    public static final byte[] dataBlob;
    public static final int[] letterSpacing;
    public static int[][] columnBounds;
    public static final Actor[] activeEntries;
    public static final long[] keyMasks;
    public static int[] borderTiles;
    public static int cursorPos;
    public static int livesLeft;
    public static int currentScore;
    public static boolean debugOverlay;
    public static boolean hasLost;
    public static int gameState;
    public static int dragY;
    private static int[] slotOffsets;
    private static int bootCount;
    private static int[] slotCounts;
    private static byte[] dataBuffer;
    private static Object[][] resourceCache;
    private static Class cachedClass;
    private static GameMIDletIce2 gameMidlet;
    private static boolean muted;
    private static Object lock;
    private static Random random;

    public final void showNotify() {
        this.midlet.paused = false;
        // A value of -1 resets the frame timing, so time spent hidden is not counted as one long
        // frame.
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
     * Draws one horizontal strip of a vertical sprite sheet: the strip at slice_index is shifted
     * into place and every other strip falls outside the temporary clip. Anchor bits 8 and 1 move
     * x right or centered, and 32 and 2 move y bottom or centered. The mirror flags are ignored.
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
        // The clip is narrowed to the intersection of the caller's clip and the slice, so drawing
        // never spills past the caller's clip.
        g.setClip(l, t, r - l, b - t);
        // The image is offset upward by slice_height * slice_index, so the chosen strip lands at
        // the top-left of the target rectangle. For example, index 1 with height 8 draws the image
        // 8 pixels higher.
        g.drawImage(img, i, i2 - (slice_height * slice_index), 20);
        // The caller's clip is restored exactly, so later drawing is not limited to the slice.
        g.setClip(clip_l, clip_t, clip_r - clip_l, clip_b - clip_t);
    }

    public final void clearLines() {
        this.storedLines = null;
    }

    public final void keyPressed(int key) {
        // Debug keys: '#' switches the game state, '0' toggles the overlay and adjusts the HUD
        if (GameMIDletIce2.cheatMode) {
            // Key code 35 is '#' and 48 is '0'.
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
        pressKeys(getKeyMask(key));
    }

    public final void keyReleased(int key) {
        releaseKeys(getKeyMask(key));
    }

    public final void activate() {
        // Blocks the calling thread until the midlet leaves the paused state, polling every 50 ms.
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

    public final void showCenteredIcon(int id) {
        setIcon(id, this.screenWidth2 >> 1, this.frameCount >> 1, 3);
    }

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

    public final void clearContent() {
        requestRedraw();
        this.needsRedraw = false;
        this.labels = null;
        this.hints = null;
        // Clears both header lines. The array itself is kept, because layoutContent reads it.
        String[] strArr = this.headerLines;
        this.headerLines[1] = null;
        strArr[0] = null;
    }

    public final boolean isSelectable() {
        if (this.needsRedraw && !this.multiLine) {
            return true;
        }
        return false;
    }

    public final void showText(String title, String subtitle, String text, int unused) {
        clearContent();
        this.headerLines[0] = title;
        this.headerLines[1] = subtitle;
        int wrapWidth = this.panelWidth - 2 * this.colCount;
        // Bit 64 enables the scroll bar.
        if ((this.alignFlags & 64) != 0) {
            // leave room for the scroll bar
            wrapWidth -= 5;
        }
        this.labels = wrapText(this.currentFont2, text, wrapWidth);
        this.multiLine = true;
        layoutContent();
        this.needsRedraw = true;
        repaint();
        serviceRepaints();
    }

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
        // Converts the requested row into an item count using lineMap, then replays cursor-down
        // keys so that cursorX and the scroll window end up the same as if the user had moved
        // there.
        int steps = selection - this.lineMap[selection];
        long stepKey = 4L;
        if ((this.alignFlags & 512) == 0) {
            stepKey = 8L;
        }
        // move the cursor down to the initial selection
        for (; steps > 0; steps--) {
            handleMenuInput(stepKey);
        }
    }

    public final void setPanel(int margin, int padding, boolean scrollBar, int selection, int scroll_start,
                               int scroll_end) {
        // Bit 128 draws the border and bit 64 adds the scroll bar.
        int align = 128;
        if (scrollBar) {
            align = 192;
        }
        setLayout(margin, margin, this.screenWidth2 - 2 * margin, this.frameCount - 2 * margin, padding, align,
                selection, scroll_start, scroll_end, null);
    }

    public final void setLayout(int x, int y, int width, int height, int _colCount, int align, int _cursor,
                                int scroll_start, int scroll_end, Image _icon) {
        this.panelX = x;
        this.panelY = y;
        this.panelWidth = width;
        this.frameCounter = height;
        this.colCount = _colCount;
        this.alignFlags = align;
        this.scrollOffset = scroll_start;
        this.scrollLimit = scroll_end;
        this.iconImage = _icon;
        layoutContent();
    }

    /**
     * Recomputes the header height (lineSpacing), the number of visible lines (lineWidth) and the
     * body height. It must run after labels and headerLines are set. The cursor is reset to the
     * top.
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
        if (this.headerLines[0] != null) {
            this.lineSpacing += lineHeight + this.colCount;
            if (this.headerLines[1] != null) {
                this.lineSpacing += lineHeight;
            }
        }
        this.contentWidth = this.panelWidth;
        this.availableHeight = this.frameCounter - this.lineSpacing;
        if (this.labels != null) {
            if (!this.multiLine) {
                setLines(this.labels);
            }
            this.lineWidth = this.labels.length;
        }
        if ((this.alignFlags & 512) == 512) {
            this.lineWidth = 2;
        } else {
            // Visible lines are capped by the rows that fit in the remaining height after padding
            // on both sides. For example, a height of 100 with padding 5 and a 12-pixel font gives
            // (100 - 10) / 12 = 7 lines.
            this.lineWidth = Math.min(this.lineWidth, (this.availableHeight - (2 * this.colCount)) / lineHeight);
        }
        // The body height shrinks to exactly the visible lines plus padding, so the border fits
        // the content.
        this.availableHeight = (this.lineWidth * lineHeight) + (2 * this.colCount);
        requestRedraw();
    }

    /**
     * Splits every label that contains a newline into two rows. lineMap[row] records how many
     * split items came before it, so row - lineMap[row] gives the item index. For example, with
     * ["a\nb", "c"] the rows are a, b, c and lineMap is 0, 1, 1. There are at most 15 rows,
     * because lineMap has 15 entries. drawFlags counts the split items.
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
                // The second half of a split item gets the incremented offset, so it maps back to
                // the same item as its first half.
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
        this.labels = new String[v.size()];
        for (int i5 = 0; i5 < v.size(); i5++) {
            this.labels[i5] = (String) v.elementAt(i5);
        }
    }

    /**
     * Converts the cursor item position back to a row index by adding the number of split items
     * before it.
     */
    public final int getSelectedLineIndex() {
        if (this.cursor < this.lineMap.length) {
            return this.cursor + this.lineMap[this.cursor];
        }
        return 0;
    }

    public final void handleMenuInput(long keys) {
        // When bit 512 is clear, the up and down keys move the list, while the left and right keys
        // are passed to the midlet. When the bit is set, the two-line layout uses left and right
        // for movement instead.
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
            this.midlet.handleKeys(2097152L);
        }
        if (moveUp && this.cursor > 0) {
            this.cursor--;
            // In text mode cursorX stays 0, so cursor alone is the index of the first visible
            // line.
            if (!this.multiLine && this.cursorX > 0) {
                this.cursorX--;
            }
        }
        if (moveDown) {
            // The last reachable item excludes the extra rows produced by split items. In text
            // mode the bound also drops by one less than the visible line count, so scrolling
            // stops when the final page is full.
            int lastIndex = this.labels.length - 1 - this.drawFlags;
            if (this.multiLine) {
                lastIndex -= this.lineWidth - 1;
            }
            if (this.cursor < lastIndex) {
                this.cursor++;
                // cursorX is the cursor's offset within the visible window. It stops growing at
                // the window size, after which the window scrolls instead.
                if (!this.multiLine && this.cursorX < this.lineWidth - 1 - this.drawFlags) {
                    this.cursorX++;
                }
            }
        }
    }

    public static final void drawBorderFrame(Graphics graphics_obj, int x, int y, int width, int height) {
        int i = 0;
        int i2 = 0;
        // Tiles 4 and 5 of the table give the edge tile width and height. The edges are repeated
        // in steps of those sizes, and the inner area is filled with a solid color.
        int i3 = borderTiles[4];
        int i4 = borderTiles[5];
        int i5 = x + i3;
        int i6 = (x + width) - i3;
        int i7 = y + i4;
        int i8 = (y + height) - i4;
        drawBorderTile(graphics_obj, borderTiles, 0, x, y);
        for (int x2 = i5; x2 < i6; x2 += i3) {
            drawBorderTile(graphics_obj, borderTiles, 1, x2, y);
        }
        for (int y2 = i7; y2 < i8; y2 += i4) {
            drawBorderTile(graphics_obj, borderTiles, 3, x, y2);
        }
        drawBorderTile(graphics_obj, borderTiles, 2, i6, y);
        drawBorderTile(graphics_obj, borderTiles, 5, x, i8);
        for (int x3 = i5; x3 < i6; x3 += i3) {
            drawBorderTile(graphics_obj, borderTiles, 6, x3, i8);
        }
        for (int y3 = i7; y3 < i8; y3 += i4) {
            drawBorderTile(graphics_obj, borderTiles, 4, i6, y3);
        }
        drawBorderTile(graphics_obj, borderTiles, 7, i6, i8);
        graphics_obj.setColor(-6113033);
        graphics_obj.fillRect(i5, i7, i6 - i5, i8 - i7);
    }

    private void paintContent(Graphics graphics_obj) {
        boolean bHighlight = (this.alignFlags & 64) != 0;
        boolean bBorder = (this.alignFlags & 128) != 0;
        applyFont(this.currentFont2);
        int lineHeight = getFontHeight(this.currentFont2);
        int x = this.panelX;
        int y = this.panelY;
        switch (this.alignFlags & 3) {
            case 1:
                x -= this.contentWidth;
                break;
            case 2:
                x -= this.contentWidth >> 1;
                break;
        }
        switch (this.alignFlags & 12) {
            case 4:
                y -= this.availableHeight + this.lineSpacing;
                break;
            case 8:
                y -= (this.availableHeight + this.lineSpacing) >> 1;
                break;
        }
        if ((this.alignFlags & 256) != 0) {
            graphics_obj.drawImage(getImage(4, 0), this.screenWidth2 >> 1, this.frameCount >> 5, 17);
        }
        int totalHeight = this.availableHeight + this.lineSpacing;
        graphics_obj.setClip(x, y, this.contentWidth, totalHeight);
        if (bBorder) {
            drawBorderFrame(graphics_obj, x, y + 0, this.contentWidth, totalHeight - 0);
        }
        if (this.iconImage != null) {
            graphics_obj.drawImage(this.iconImage, x + (this.contentWidth >> 1), y + this.colCount, 17);
        }
        // The first row drawn is the scroll top. When an item is selected, the split rows before
        // it are added so that row indices line up.
        int first = this.cursor - this.cursorX;
        if (isSelectable()) {
            first += this.lineMap[this.cursor];
        }
        int last = first + this.lineWidth;
        int textX = this.panelX;
        int defaultWidth = this.screenWidth2 - textX;
        int textWidth = defaultWidth - 2;
        byte anchor = 16;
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
        int lineY = y + this.lineSpacing + this.colCount;
        int i = first;
        while (i < last) {
            // Only the rows of the selected item use the highlight font.
            if (isSelectable() && (i - this.lineMap[i]) == this.cursor) {
                applyFont(this.fontId);
                // The marker is drawn once, on the first row of an item: a row whose lineMap value
                // equals the previous row's value starts a new item.
                if (this.scrollOffset == this.scrollLimit && (i == 0 || this.lineMap[i] == this.lineMap[i - 1])) {
                    // count the rows of a wrapped item to center the selection marker
                    int rows = 1;
                    while (i + rows < last && this.lineMap[(i + rows) - 1] < this.lineMap[i + rows]) {
                        rows++;
                    }
                    graphics_obj.drawImage(getImage(133, 0), x + 0, lineY + ((lineHeight * rows) >> 1), 6);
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
        boolean bTop = first > 0;
        boolean bBottom = last < this.labels.length;
        if (bTop || bBottom) {
            // The clip is reset to the full screen so the arrows can be drawn outside the panel
            // edge.
            graphics_obj.setClip(0, 0, this.screenWidth2, this.frameCount);
            Image img = getImage(5, 0);
            int sx = img.getWidth();
            int sy = img.getHeight() / 2;
            if (bTop) {
                drawClippedImage(graphics_obj, img, 0, sx, sy, this.panelX, y + 0, 33, false, false);
            }
            if (bBottom) {
                drawClippedImage(graphics_obj, img, 1, sx, sy, this.panelX, y + totalHeight, 17, false,
                        false);
            }
        }
        // The scroll bar appears only when more labels exist than fit on screen. Its thumb
        // position and length are proportional to first and lineWidth out of the total label
        // count.
        if (this.labels.length > this.lineWidth && bHighlight) {
            int sx2 = (x + this.contentWidth) - 5;
            int sy2 = (y + this.lineSpacing) + 5;
            int sh = this.availableHeight - 10;
            int scrollY = (first * sh) / this.labels.length;
            int scrollH = (this.lineWidth * sh) / this.labels.length;
            graphics_obj.setColor(0);
            graphics_obj.fillRect(sx2, sy2, 2, sh);
            graphics_obj.setColor(16777215);
            graphics_obj.fillRect(sx2, sy2 + scrollY, 2, scrollH);
        }
    }

    public final void addCommand(Command cmd) {
        if (cmd != null) {
            int cmdHeight = getFontHeight(this.commandFont);
            repaint(0, (this.frameCount - cmdHeight) - 4, this.screenWidth2, cmdHeight + 4);
        }
    }

    public final void removeCommand(Command cmd) {
        repaint(0, (this.frameCount - getFontHeight(this.commandFont)) - 4, this.screenWidth2,
                getFontHeight(this.commandFont) + 4);
    }

    public final void paintCommands(Graphics graphics_obj) {
        String str2 = null;
        String str3 = null;
        int cmdHeight = getFontHeight(this.commandFont);
        int cmdY = (this.frameCount - cmdHeight) - 4;
        int cmdX = 0;
        Command leftCommand = getLeftCommand();
        Command rightCommand = getRightCommand();
        if (leftCommand != null && leftCommand.getLabel().length() > 0) {
            // cmdX is always 0 here, so dragY selects which side each command label appears on.
            if (cmdX == dragY) {
                str2 = leftCommand.getLabel().toUpperCase();
            } else {
                str3 = leftCommand.getLabel().toUpperCase();
            }
        }
        if (rightCommand != null && rightCommand.getLabel().length() > 0) {
            if (cmdX == dragY) {
                str3 = rightCommand.getLabel().toUpperCase();
            } else {
                str2 = rightCommand.getLabel().toUpperCase();
            }
        }
        // after a delay the soft key bar slides down out of view
        if (gameState != -1 && gameState != 1 && !isBusy()) {
            if (this.scrollY > 45) {
                cmdY += this.scrollY - 45;
                if (cmdY > this.frameCount) {
                    return;
                }
                this.scrollY++;
            } else {
                this.scrollY++;
            }
        }
        graphics_obj.setClip(0, cmdY, this.screenWidth2, cmdHeight + 4);
        if (hasLost) {
            return;
        }
        if (str2 != null) {
            int cmdWidth = cmdX + getStringWidth(this.commandFont, str2) + 4;
            graphics_obj.setColor(-16359813);
            graphics_obj.fillRect(0, cmdY + 0, cmdWidth, cmdHeight + 4);
            applyFont(this.commandFont);
            drawText(str2, 2, 2 + cmdY + 0, 20);
        }
        if (str3 != null) {
            int cmdX2 = cmdX + getStringWidth(this.commandFont, str3) + 4;
            graphics_obj.setColor(-16359813);
            graphics_obj.fillRect(this.screenWidth2 - cmdX2, cmdY + 0, cmdX2, cmdHeight + 4);
            applyFont(this.commandFont);
            drawText(str3, this.screenWidth2 - 2, 2 + cmdY + 0, 24);
        }
    }

    public static final int randomInt(int range) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        // Math.abs of Integer.MIN_VALUE stays negative, so the result can be negative in that one
        // case. range must not be 0.
        return Math.abs(random.nextInt()) % range;
    }

    public static final boolean saveRecord(String storeName, int recordId, byte[] data) {
        boolean ok = true;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte[] filler = {0};
            // pad the store with placeholder records up to the requested id
            while (store.getNumRecords() < recordId) {
                store.addRecord(filler, 0, filler.length);
            }
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            // Any store failure, including a full store, is reported only through the false return
            // value.
            ok = false;
        }
        return ok;
    }

    public static final byte[] loadRecord(String storeName, int recordId) {
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // If the id is missing, data stays null. If the read fails after allocation, a
            // zero-filled array of the record's size is returned instead.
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

    public static final void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static final DataInputStream openRecordStream(String storeName, int recordId) {
        DataInputStream stream = null;
        byte[] data;
        // Returns null whenever loadRecord returns null.
        if ((data = loadRecord(storeName, recordId)) != null) {
            stream = new DataInputStream(new ByteArrayInputStream(data));
        }
        return stream;
    }

    // Integer square root: table estimate refined by Newton steps where needed
    public static final int sqrt(int x) {
        boolean z = false;
        boolean z2 = false;
        if (x < 0) {
            // Negative input has no real root; 65535 is returned as a fixed sentinel.
            return 65535;
        }
        int i;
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
            if (x < 256) {
                // Below 256 the table entry is read directly; the byte holds the root scaled by
                // 16, so shifting right by 4 gives the integer root.
                return unsigned(dataBlob[x]) >> 4;
            }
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
        // Inputs between 256 and 65535 skip refinement: the table estimate plus one is already
        // close enough that the final decrement corrects it.
        if (!z) {
            // Newton step i' = (i + x/i) / 2, rounded up by the +1 so the estimate approaches the
            // root from above.
            int i2 = (i + 1 + (x / i)) >> 1;
            // Inputs below 16777216 need one Newton step; larger ones need two because the shifted
            // table estimate is coarser.
            if (!z2) {
                i = ((i2 + 1) + (x / i2)) >> 1;
            } else {
                i = i2;
            }
        }
        // The estimate may overshoot by one, so one decrement makes the result the floor of the
        // true root.
        if (i * i > x) {
            i--;
        }
        return i;
    }

    public static final int unsigned(byte b) {
        // Maps a signed byte from -128..127 to 0..255; for example -1 becomes 255, while 5 stays
        // 5.
        return (b + 256) % 256;
    }

    public static final void init(GameMIDletIce2 midlet) {
        gameMidlet = midlet;
        cachedClass = midlet.getClass();
        // slotOffsets[i] is the sum of the counts of slots 1 to i-1, which is the offset of slot i
        // in the flag table. For example, counts 0, 2, 3 give offsets -, 0, 2 and a total of 5.
        slotCounts = slotSizes;
        dataBuffer = defaultFlags;
        int total = slotCounts.length;
        int cum = 0;
        resourceCache = new Object[total][];
        slotOffsets = new int[total];
        // Slot 0 is never used as a resource slot, so the loop starts at 1.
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

    private static int loadAllResources() throws IOException, RecordStoreException {
        try {
            int offset = 0;
            int total = slotCounts.length;
            for (int slot = 1; slot < total; slot++) {
                int count;
                if ((count = slotCounts[slot]) >= 1) {
                    for (int index = 0; index < count; index++) {
                        waitWhilePaused();
                        byte flags;
                        // A flag of zero or with bit 8 set skips the entry but still counts it, so
                        // the progress total stays consistent. Entries without bit 4 count toward
                        // progress but load nothing.
                        if ((flags = dataBuffer[offset + index]) != 0 && (flags & 8) == 0) {
                            if ((flags & 4) != 0) {
                                if ((flags & 2) != 0) {
                                    loadResourcePack(slot, index);
                                } else if ((flags & 0x40) != 0) {
                                    loadResource(slot, index);
                                }
                            }
                            // Progress is reported against the total stored in slotOffsets[0].
                            gameMidlet.setProgress(++bootCount, slotOffsets[0]);
                            Thread.yield();
                        } else {
                            bootCount++;
                        }
                    }
                    offset += count;
                }
            }
        } finally {
            // Streams are closed even if loading throws.
            closeStreams((OutputStream) null);
        }
        return 0;
    }

    private static void waitWhilePaused() {
        while (true) {
            // The flag is read under the lock, while the sleep happens outside it, so whoever sets
            // the flag is not blocked while this thread waits.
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
}
