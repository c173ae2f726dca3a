/*
 * Draws menus, wrapped text pages and score tables on an MIDP canvas, either over a background
 * image or over a GameScreen given the whole canvas, and turns key presses into commands for
 * GameMIDlet. Each show method calls reset, stores content and titles, runs recalculateLayout to
 * size the visible list, sets the open flags and paints before returning. paint uses those flags
 * and layout fields to clear, draw the backdrop, then the list or table and the titles. handleKey
 * moves the selection and sends select, dec, inc or scroll commands to commandAction.
 * showWithDelay may start a one-shot thread that plays a sound, paints, waits and reports
 * onLoadComplete.
 */
package com.ixvovio.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import com.ixvovio.resource.ResourceManager;

public class GameMenuCanvas extends Canvas implements Runnable
{
    /**
     * RGB fill used whenever paint clears the screen; it starts as 0xFFFFFF (white) and is public
     * so callers can change it.
     */
    public int backgroundColor;
    /**
     * When set, paint hands the frame to this screen and skips the background image and version
     * label.
     */
    public GameScreen activeScreen;
    /**
     * Sent to the midlet by handleKey each time the up or down key actually moves the selection.
     */
    public static final Command scrollCommand;
    private GameMIDlet midlet;
    private ResourceManager imageBank;
    private Image backgroundImage;
    /**
     * Index of the current background image in the ResourceManager; -1 means none.
     */
    private int imageIndex;
    /**
     * Pixels reserved above the list. When above 0, it replaces the background image height in the
     * layout and clips that image.
     */
    private int headerHeight;
    private Thread worker;
    /**
     * One-shot request to clear the screen, consumed by the next paint.
     */
    private boolean needsClear;
    private String[] titleLines;
    private boolean threadRunning;
    private int canvasWidth;
    private int canvasHeight;
    private int lineHeight;
    private Font menuFont;
    private int shadowColor;
    private int selectedColor;
    private int normalColor;
    /**
     * Set by showWithDelay and cleared by reset; while true, every paint clears the screen first.
     */
    private boolean fullRepaint;
    private int margin;
    private int padding;
    private boolean showScrollbar;
    private int selectedIndex;
    /**
     * The visible window starts at selectedIndex - scrollOffset and holds itemsDrawn rows, so this
     * is the selected row's position inside the window.
     */
    private int scrollOffset;
    /**
     * Rows that fit in the list area, set by recalculateLayout; the previous count is kept when no
     * items are present.
     */
    private int itemsDrawn;
    private String[] items;
    private String[] itemsRight;
    private boolean menuOpen;
    /**
     * True for text pages: up and down then shift the whole window, and every row uses
     * selectedColor with no highlight.
     */
    private boolean pagedMode;
    /**
     * Pixels above the list: the header or background image height, plus one small-font line per
     * title.
     */
    private int contentHeight;
    private int listWidth;
    private int listHeight;
    private boolean scoreTableOpen;
    private String scoreTitle;
    private String scoreSubtitle;
    private String[] scoreNames;
    private int[] scoreValues;
    /**
     * Value passed to midlet.playSound by the worker thread; negative means no sound.
     */
    private int pendingAction;
    private int sleepMillis;
    private Command softKeyLeft;
    private Command softKeyRight;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    
    static {
        scrollCommand = new Command("c", 8, 1000);
    }
    
    public GameMenuCanvas(final GameMIDlet gameMIDlet, final ResourceManager imageBank) {
        // 0xFFFFFF, white.
        this.backgroundColor = 16777215;
        this.activeScreen = null;
        this.offscreenImage = null;
        this.offscreenGraphics = null;
        this.midlet = gameMIDlet;
        this.imageBank = imageBank;
        // Starts at -1, so the first setImageIndex call with any index of 0 or above loads an
        // image.
        this.imageIndex = -1;
        this.headerHeight = 0;
        this.pendingAction = -1;
        this.selectedIndex = 0;
        this.backgroundImage = null;
        // Size is read only here, so later size changes are not picked up by layout or paint.
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        // The midlet's fonts must already exist, since menuFont and lineHeight come from bigFont
        // here.
        this.menuFont = this.midlet.bigFont;
        this.lineHeight = this.menuFont.getHeight();
        // Must be allocated before setLayout, whose recalculateLayout reads titleLines[0].
        this.titleLines = new String[2];
        // Defaults: margin 5, padding 5, scrollbar on, black shadow, white selected text, and the
        // last RGB value for unselected rows.
        this.setLayout(5, 5, true, 0, 16777215, 12611584);
    }
    
    private void startThread() {
        this.threadRunning = true;
        this.worker = new Thread(this);
        this.worker.start();
    }
    
    public void run() {
        // Runs a single pass, not a loop: optional sound, synchronous paint, then the wait.
        // onLoadComplete(0) therefore fires only after the screen is drawn and sleepMillis has
        // passed; an interrupt just ends the wait early.
        try {
            if (this.pendingAction >= 0) {
                this.midlet.playSound(this.pendingAction);
            }
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(this.sleepMillis);
            }
            catch (InterruptedException ex) {}
            this.midlet.onLoadComplete(0);
        }
        catch (Exception e) {
            // Failures are printed and swallowed, so onLoadComplete is skipped if anything before
            // it throws.
            System.out.println(e);
            e.printStackTrace();
        }
    }
    
    public void showWithDelay(final int pendingAction, final int sleepMillis) {
        Display.getDisplay(this.midlet).setCurrent(this);
        this.markForRedraw();
        // Both fields are stored before startThread, so the worker reads the new values.
        this.pendingAction = pendingAction;
        this.sleepMillis = sleepMillis;
        this.fullRepaint = true;
        // With sleepMillis of 0 or less, no thread starts, so no sound plays and onLoadComplete is
        // not called from here. For example, showWithDelay(3, 2000) shows the canvas; the worker
        // then passes 3 to playSound, paints, waits 2000 ms and calls onLoadComplete(0).
        if (sleepMillis > 0) {
            this.startThread();
        }
    }
    
    /**
     * Shorthand that sets headerHeight to 0, so the layout falls back to the image height.
     */
    public void setImageIndex(final int imageIndexAndHeaderHeight) {
        this.setImageIndexAndHeaderHeight(imageIndexAndHeaderHeight, 0);
    }
    
    public void setImageIndexAndHeaderHeight(final int imageIndex, final int headerHeight) {
        // Dropping the cached image only when the index changes keeps repeated calls with the same
        // index from reloading it.
        if (imageIndex != this.imageIndex) {
            this.backgroundImage = null;
        }
        this.imageIndex = imageIndex;
        // Layout is not recalculated here; the new values take effect on the next show call or
        // setLayout.
        this.headerHeight = headerHeight;
        if (this.backgroundImage == null && this.imageIndex >= 0) {
            this.backgroundImage = this.imageBank.getImage(this.imageIndex);
        }
    }
    
    public void setCommands(final Command softKeyLeft, final Command softKeyRight) {
        // Only changed commands are removed and added, so passing the current pair again leaves
        // the shown soft keys alone.
        if (softKeyLeft != this.softKeyLeft) {
            // MicroEmulator throws on removing a null command
            if (this.softKeyLeft != null) {
                this.removeCommand(this.softKeyLeft);
            }
            if (softKeyLeft != null) {
                this.addCommand(softKeyLeft);
            }
        }
        if (softKeyRight != this.softKeyRight) {
            // MicroEmulator throws on removing a null command
            if (this.softKeyRight != null) {
                this.removeCommand(this.softKeyRight);
            }
            if (softKeyRight != null) {
                this.addCommand(softKeyRight);
            }
        }
        this.softKeyLeft = softKeyLeft;
        this.softKeyRight = softKeyRight;
        final int selectedIndex = this.selectedIndex;
        final int scrollOffset = this.scrollOffset;
        this.selectedIndex = selectedIndex;
        this.scrollOffset = scrollOffset;
        this.repaint();
    }
    
    public void markForRedraw() {
        this.needsClear = true;
    }
    
    public void paint(final Graphics graphics) {
        Graphics graphics2 = graphics;
        // With an offscreen image, everything is drawn there and copied to the screen at the end.
        if (this.offscreenImage != null) {
            graphics2 = this.offscreenGraphics;
        }
        // Clears once when asked, on every frame while fullRepaint is set, or when there is no
        // screen or image to cover the old frame.
        if (this.needsClear || this.fullRepaint || (this.activeScreen == null && this.backgroundImage == null)) {
            final int color = graphics2.getColor();
            graphics2.setColor(this.backgroundColor);
            graphics2.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics2.setColor(color);
            this.needsClear = false;
        }
        if (this.activeScreen != null) {
            graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            this.activeScreen.forceRedraw = true;
            this.activeScreen.paint(graphics2);
        }
        else if (this.backgroundImage != null) {
            final int centerX = this.canvasWidth >> 1;
            int imageY;
            // Anchor 33 is HCENTER|BOTTOM, so imageY is the image's bottom edge. With a menu open,
            // the image sits at the top. Otherwise it sits 5 pixels above center, since >> binds
            // after + and -. For example, a 100-pixel image on a 200-pixel canvas gives (100 + 200
            // - 10) >> 1 = 145, putting its top at 45 instead of 50.
            if (this.isMenuOpen()) {
                imageY = this.backgroundImage.getHeight();
            }
            else {
                imageY = this.backgroundImage.getHeight() + this.canvasHeight - 10 >> 1;
            }
            // Clipping to headerHeight keeps the image out of the list area below the header.
            graphics2.setClip(0, 0, this.canvasWidth, (this.headerHeight > 0) ? this.headerHeight : this.canvasHeight);
            graphics2.drawImage(this.backgroundImage, centerX, imageY, 33);
            // Small plain proportional font; anchor 40 is RIGHT|BOTTOM, which puts the version
            // label in the bottom-right corner.
            graphics2.setFont(Font.getFont(64, 0, 8));
            graphics2.setColor(0);
            graphics2.drawString("v 1.0_56", this.canvasWidth - 2, this.canvasHeight - 1, 40);
            graphics2.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        }
        if (this.isMenuOpen()) {
            this.drawList(graphics2);
        }
        if (this.isScoreTableOpen()) {
            this.drawScoreTable(graphics2);
        }
        // Titles are stacked upward from just above the list: the subtitle goes one big-font line
        // above contentHeight, and the title one small-font line higher. For example,
        // contentHeight 60, lineHeight 20 and a small-font height of 12 put the subtitle at 40 and
        // the title at 28.
        int contentHeight = this.contentHeight - this.lineHeight;
        final int titleX = this.canvasWidth >> 1;
        if (this.titleLines[0] != null) {
            graphics2.setFont(this.midlet.smallFont);
            if (this.titleLines[1] != null) {
                drawOutlinedText(graphics2, this.titleLines[1], titleX, contentHeight, 16777215, 0, 17);
                contentHeight -= this.midlet.smallFont.getHeight();
            }
            drawOutlinedText(graphics2, this.titleLines[0], titleX, contentHeight, 16777215, 0, 17);
        }
        if (this.offscreenImage != null) {
            graphics.drawImage(this.offscreenImage, 0, 0, 20);
        }
    }
    
    /**
     * Clears what every show method replaces: open flags, lists, soft keys and titles. The
     * selection is reset later by recalculateLayout, and the background image is kept.
     */
    public void reset() {
        this.scoreTableOpen = false;
        this.menuOpen = false;
        this.fullRepaint = false;
        this.items = null;
        this.itemsRight = null;
        // Removes both soft keys, so any command set before a show call is gone afterwards.
        this.setCommands(null, null);
        final String[] titleLines = this.titleLines;
        this.titleLines[1] = null;
        titleLines[0] = null;
    }
    
    public void keyReleased(final int keyCode) {
    }
    
    public void keyPressed(final int keyCode) {
        boolean handleKey = false;
        // Keys do nothing unless a list, page or score table is open, and the canvas repaints only
        // when handleKey recognized the game action.
        if (this.isMenuOpen() || this.isScoreTableOpen()) {
            handleKey = this.handleKey(this.getGameAction(keyCode));
        }
        if (handleKey) {
            this.repaint();
        }
    }
    
    public boolean isMenuOpen() {
        return this.menuOpen;
    }
    
    /**
     * A row is highlighted only in selectable lists; paged text has no highlight.
     */
    public boolean isSelectionActive() {
        return this.menuOpen && !this.pagedMode;
    }
    
    public void setMenuOpen(final boolean menuOpen) {
        this.menuOpen = menuOpen;
    }
    
    public void showMessage(final String dialog) {
        this.showDialog(null, null, dialog);
    }
    
    public void showDialog(final String title, final String subtitle, final String text) {
        this.reset();
        this.titleLines[0] = title;
        this.titleLines[1] = subtitle;
        // The wrap width leaves margin and padding on both sides, plus 8 pixels for the scrollbar
        // when it is on. For example, a 176-pixel canvas with the defaults gives 176 - 20 - 8 =
        // 148.
        this.items = wrapText(text, this.canvasWidth - 2 * (this.margin + this.padding) - (this.showScrollbar ? 8 : 0), this.menuFont);
        // Titles are stored before this call because their lines shrink the list area.
        this.recalculateLayout();
        this.menuOpen = true;
        this.pagedMode = true;
        // serviceRepaints makes the page visible before the method returns.
        this.repaint();
        this.serviceRepaints();
    }
    
    public void showList(final String[] listItems) {
        this.showListWithRight(null, null, listItems, null, false);
    }
    
    /**
     * itemsRight, when given, is indexed by the same row as items, so it needs at least as many
     * entries.
     */
    public void showListWithRight(final String title, final String subtitle, final String[] items, final String[] itemsRight, final boolean pagedMode) {
        this.reset();
        this.titleLines[0] = title;
        this.titleLines[1] = subtitle;
        this.items = items;
        this.itemsRight = itemsRight;
        this.recalculateLayout();
        this.menuOpen = true;
        this.pagedMode = pagedMode;
        this.repaint();
        this.serviceRepaints();
    }
    
    public void displayMessage(final String message) {
        this.showMessage(message);
    }
    
    public void updateItems(final String[] items) {
        // With no list yet, this falls back to a full showList.
        if (this.items == null) {
            this.showList(items);
        }
        else {
            // Only the array is swapped, while the selection, the window and itemsDrawn stay as
            // they were. The new array must therefore cover selectedIndex - scrollOffset +
            // itemsDrawn entries for drawList to stay in range.
            this.menuOpen = true;
            this.items = items;
            this.repaint();
            this.serviceRepaints();
        }
    }
    
    /**
     * Changing the layout also resets the selection to the first row.
     */
    public void setLayout(final int margin, final int padding, final boolean showScrollbar, final int shadowColor, final int selectedColor, final int normalColor) {
        this.margin = margin;
        this.padding = padding;
        this.showScrollbar = showScrollbar;
        this.shadowColor = shadowColor;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.recalculateLayout();
        this.repaint();
    }
    
    private void recalculateLayout() {
        // Every layout starts at the top of the list.
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.contentHeight = 0;
        if (this.headerHeight > 0) {
            this.contentHeight += this.headerHeight;
        }
        else if (this.backgroundImage != null && this.backgroundImage.getHeight() <= this.canvasHeight >> 1) {
            this.contentHeight += this.backgroundImage.getHeight();
        }
        if (this.titleLines[0] != null) {
            final int height = this.midlet.smallFont.getHeight();
            this.contentHeight += height;
            if (this.titleLines[1] != null) {
                this.contentHeight += height;
            }
        }
        this.listWidth = this.canvasWidth - this.margin * 2;
        this.listHeight = this.canvasHeight - this.contentHeight - this.margin * 2;
        // Reserves a line for the soft-key bar. Show methods clear the soft keys in reset before
        // reaching here, so only setLayout called while commands are set takes this branch.
        if (this.softKeyLeft != null) {
            this.listHeight -= this.lineHeight + 2;
        }
        int itemCount;
        if (this.items != null) {
            itemCount = this.items.length;
        }
        else {
            itemCount = this.itemsDrawn;
        }
        // For example, canvas height 208, contentHeight 60 and margin 5 give listHeight 138. With
        // padding 5 and lineHeight 20, (138 - 10) / 20 = 6 rows, so 10 items show 6, and
        // listHeight shrinks to 6 * 20 + 10 = 130 to fit them exactly.
        this.itemsDrawn = Math.min(itemCount, (this.listHeight - 2 * this.padding) / this.lineHeight);
        this.listHeight = this.itemsDrawn * this.lineHeight + 2 * this.padding;
    }
    
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public boolean isScoreTableOpen() {
        return this.scoreTableOpen;
    }
    
    private boolean handleKey(final int gameAction) {
        boolean handled = true;
        Command command = null;
        // Game actions follow the Canvas constants: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT, 8 FIRE. In the
        // score table, FIRE clears menuOpen, not scoreTableOpen, and sends SELECT_COMMAND; LEFT
        // and RIGHT send dec and inc, and UP and DOWN are not handled.
        if (this.isScoreTableOpen()) {
            switch (gameAction) {
                case 8: {
                    this.menuOpen = false;
                    command = List.SELECT_COMMAND;
                    break;
                }
                case 2: {
                    command = this.midlet.decCommand;
                    break;
                }
                case 5: {
                    command = this.midlet.incCommand;
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
        }
        else {
            switch (gameAction) {
                case 8: {
                    this.menuOpen = false;
                    command = List.SELECT_COMMAND;
                    break;
                }
                case 1: {
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        // In a list, the window scrolls only once the selection is on its top row
                        // (scrollOffset 0). In paged mode scrollOffset stays 0, so selectedIndex
                        // is the first visible line and each press scrolls one line.
                        if (!this.pagedMode && this.scrollOffset > 0) {
                            --this.scrollOffset;
                        }
                        command = GameMenuCanvas.scrollCommand;
                        break;
                    }
                    break;
                }
                case 6: {
                    int lastIndex = this.items.length - 1;
                    if (this.pagedMode) {
                        lastIndex -= this.itemsDrawn - 1;
                    }
                    if (this.selectedIndex < lastIndex) {
                        ++this.selectedIndex;
                        // scrollOffset grows until the selection reaches the bottom row, and after
                        // that the window moves instead.
                        if (!this.pagedMode && this.scrollOffset < this.itemsDrawn - 1) {
                            ++this.scrollOffset;
                        }
                        command = GameMenuCanvas.scrollCommand;
                        break;
                    }
                    break;
                }
                case 2: {
                    command = this.midlet.decCommand;
                    break;
                }
                case 5: {
                    command = this.midlet.incCommand;
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
        }
        // The command goes out after the selection has changed, so commandAction sees the new
        // getSelectedIndex. At a list edge no command is sent, but the key still counts as
        // handled.
        if (command != null) {
            this.midlet.commandAction(command, this);
        }
        return handled;
    }
    
    private void drawList(final Graphics graphics) {
        final int color = graphics.getColor();
        final Font font = graphics.getFont();
        graphics.setFont(this.menuFont);
        // Rows firstVisible to endVisible - 1 are drawn. Font and color are saved first and
        // restored at the end, because drawOutlinedText changes the color.
        final int firstVisible = this.selectedIndex - this.scrollOffset;
        final int endVisible = this.selectedIndex - this.scrollOffset + this.itemsDrawn;
        final int leftX = this.margin + this.padding;
        // The right column is right-aligned (anchor 24, TOP|RIGHT) two pixels inside the padding;
        // the left column uses anchor 20, TOP|LEFT.
        final int rightX = this.canvasWidth - leftX - 2;
        int y = this.margin + this.contentHeight + this.padding;
        for (int i = firstVisible; i < endVisible; ++i) {
            int textColor;
            // Only the selected row of a selectable list gets selectedColor, while paged text uses
            // selectedColor for every line.
            if (this.isSelectionActive() && i == this.selectedIndex) {
                textColor = this.selectedColor;
            }
            else {
                textColor = (this.pagedMode ? this.selectedColor : this.normalColor);
            }
            drawOutlinedText(graphics, this.items[i], leftX, y, textColor, 0, 20);
            if (this.itemsRight != null) {
                drawOutlinedText(graphics, this.itemsRight[i], rightX, y, textColor, 0, 24);
            }
            y += this.lineHeight;
        }
        // The scrollbar appears only when the items overflow the window.
        if (this.items.length > this.itemsDrawn && this.showScrollbar) {
            final int barX = this.margin + this.listWidth - 5;
            final int barY = this.margin + this.contentHeight + 5;
            final int barWidth = 2;
            final int barHeight = this.listHeight - 10;
            // Thumb position and size scale with the window in integer pixels. For example, 20
            // items, 6 shown, barHeight 120 and firstVisible 7 give offset 7 * 120 / 20 = 42 and
            // height 6 * 120 / 20 = 36.
            final int thumbOffset = firstVisible * barHeight / this.items.length;
            final int thumbHeight = this.itemsDrawn * barHeight / this.items.length;
            graphics.setColor(0);
            graphics.fillRect(barX, barY, barWidth, barHeight);
            graphics.setColor(16777215);
            graphics.fillRect(barX, barY + thumbOffset, barWidth, thumbHeight);
        }
        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        graphics.setFont(font);
        graphics.setColor(color);
    }
    
    /**
     * scoreValues is read at each scoreNames index, so it must be at least as long. reset leaves
     * menuOpen false, so no list is drawn with the table.
     */
    public void showScoreTable(final String scoreTitle, final String scoreSubtitle, final String[] scoreNames, final int[] scoreValues) {
        this.reset();
        this.scoreTableOpen = true;
        this.scoreTitle = scoreTitle;
        this.scoreSubtitle = scoreSubtitle;
        this.scoreNames = scoreNames;
        this.scoreValues = scoreValues;
        this.repaint();
        this.serviceRepaints();
    }
    
    private void drawScoreTable(final Graphics graphics) {
        final Font smallFont = this.midlet.smallFont;
        final Font bigFont = this.midlet.bigFont;
        final int gap = 5;
        final int rowHeight = bigFont.getHeight() - 1;
        final int titleHeight = smallFont.getHeight();
        final int stringWidth = smallFont.stringWidth("Score");
        final int stringWidth2 = smallFont.stringWidth("Name");
        final int stringWidth3 = smallFont.stringWidth("T5.");
        // Table width comes from the widths of the fixed strings Score, Name and T5. plus two
        // gaps, not from the entries, and is centered on the canvas.
        final int halfTableWidth = stringWidth + stringWidth2 + stringWidth3 + (gap << 1) >> 1;
        final int leftX = (this.getWidth() >> 1) - halfTableWidth;
        final int rightX = (this.getWidth() >> 1) + halfTableWidth;
        int titleCount = 2;
        if (this.scoreTitle == null) {
            --titleCount;
        }
        if (this.scoreSubtitle == null) {
            --titleCount;
        }
        // Centers the block vertically. For example, height 208, 5 names, rowHeight 19 and two
        // titles of 12 give (208 - 5 - 3 - 6 * 19 - 24) / 2 = 31.
        int y = (this.getHeight() - gap - 3 - (this.scoreNames.length + 1) * rowHeight - titleCount * titleHeight) / 2;
        graphics.setFont(smallFont);
        if (this.scoreTitle != null) {
            // Subtraction binds before >>, so x is (width - textWidth) / 2, which centers the text
            // with a left anchor.
            drawOutlinedText(graphics, this.scoreTitle, this.getWidth() - smallFont.stringWidth(this.scoreTitle) >> 1, y, this.selectedColor, this.shadowColor, 20);
            y += titleHeight;
        }
        if (this.scoreSubtitle != null) {
            drawOutlinedText(graphics, this.scoreSubtitle, this.getWidth() - smallFont.stringWidth(this.scoreSubtitle) >> 1, y, this.selectedColor, this.shadowColor, 20);
            y += titleHeight;
        }
        graphics.setFont(bigFont);
        drawOutlinedText(graphics, "Name", leftX, y, this.selectedColor, this.shadowColor, 20);
        drawOutlinedText(graphics, "Score", rightX, y, this.selectedColor, this.shadowColor, 24);
        final int lineY = y + rowHeight;
        // The rule under the header uses the color drawOutlinedText left set, which is
        // selectedColor.
        graphics.drawLine(leftX, lineY, rightX, lineY);
        int rowY;
        int row;
        // Rows start 3 pixels under the rule, one per name.
        for (rowY = lineY + 3, row = 0; row < this.scoreNames.length; ++row) {
            drawOutlinedText(graphics, this.scoreNames[row], leftX, rowY, this.selectedColor, this.shadowColor, 20);
            drawOutlinedText(graphics, String.valueOf(this.scoreValues[row]), rightX, rowY, this.selectedColor, this.shadowColor, 24);
            rowY += rowHeight;
        }
    }
    
    // Splits text into lines no wider than maxWidth, breaking at spaces or newlines where possible.
    public static final String[] wrapText(final String text, final int maxWidth, final Font font) {
        int pos = 0;
        int lineWidth = 0;
        int lineStart = 0;
        final int length = text.length();
        // Initial capacity estimates the line count from the total width and grows by 4 at a time.
        // An empty text gives an empty array.
        final Vector vector = new Vector(font.stringWidth(text) / maxWidth, 4);
        while (pos < length) {
            // Adds character widths until the width passes maxWidth, the text ends or a newline is
            // reached. The check runs before each add, so the scan stops one character after the
            // limit is crossed.
            while (lineWidth <= maxWidth && pos < length && text.charAt(pos) != '\n') {
                lineWidth += font.charWidth(text.charAt(pos));
                ++pos;
            }
            int next = pos;
            if (pos < length) {
                // When stopped mid-line, backs up to the last space at or after lineStart; the
                // line ends before that space and the next one starts after it. At a newline, the
                // same skip drops the newline itself.
                if (text.charAt(pos) != '\n') {
                    while (pos >= lineStart && text.charAt(pos) != ' ') {
                        --pos;
                    }
                }
                if (pos >= lineStart) {
                    next = pos + 1;
                }
                else {
                    // No space was found, so the scan end is kept and the word is broken there.
                    pos = next;
                }
            }
            // Consecutive newlines give empty lines, so "ab\n\ncd" yields "ab", "" and "cd". With
            // 10-pixel characters and maxWidth 25, "ab cd" yields "ab" and "cd".
            vector.addElement((lineStart == pos) ? "" : text.substring(lineStart, pos));
            pos = (lineStart = next);
            lineWidth = 0;
        }
        final String[] lines = new String[vector.size()];
        for (int k = 0; k < lines.length; ++k) {
            lines[k] = (String) vector.elementAt(k);
        }
        return lines;
    }
    
    // Draws the text four times offset diagonally in the outline color, then once in the text color.
    public static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int textColor, final int outlineColor, final int anchor) {
        // Leaves the Graphics color set to textColor for later drawing.
        graphics.setColor(outlineColor);
        final int left = x - 1;
        final int top = y - 1;
        graphics.drawString(text, left, top, anchor);
        graphics.drawString(text, left + 2, top, anchor);
        graphics.drawString(text, left + 2, top + 2, anchor);
        graphics.drawString(text, left, top + 2, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, left + 1, top + 1, anchor);
    }
}
