/*
 * Shows a full-screen Nokia canvas over an optional header image, in one of several content modes:
 * a scrollable list, word-wrapped text, a two-column dialog table or a splash that the midlet
 * paints. Each show method calls reset, which pauses drawing and clears the content, then fills in
 * the new content, runs layoutContent and resumes drawing. Key codes -6 and -7 send the left and
 * right commands to the midlet. Other keys become game actions, which move the selection and send
 * SCROLL_COMMAND or List.SELECT_COMMAND. show() makes the canvas current and, given a delay,
 * starts a worker that loads resources, waits and then sets the midlet state to 0.
 */
package com.ixvovio.game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import com.ixvovio.resource.ImageBank;
import com.ixvovio.util.Log;

public class DialogCanvas
extends FullCanvas
implements Runnable {
    private GameMIDlet midlet;
    private ImageBank imageBank;
    private String[] titleLines;
    private Command okCommand;
    private Command rightCommand;
    private Image image;
    /**
     * -1 means no image is chosen; setImage only loads from the bank for indices of 0 or more.
     */
    private int imageIndex;
    /**
     * 0 means no area is reserved. A positive value clips the image, centres it vertically and
     * pushes contentTop down by that height.
     */
    private int imageAreaHeight;
    private int canvasWidth;
    private int canvasHeight;
    private int lineHeight;
    /**
     * Set by requestRepaint and cleared by the next paint once it has filled the canvas with
     * white.
     */
    private boolean needsClear;
    private boolean animating;
    /**
     * -1 means run() has no resources to load.
     */
    private int pendingIndex;
    private int sleepMillis;
    private Thread worker;
    /**
     * Set by reset and cleared by resumeDrawing, so paint does nothing while the content is half
     * rebuilt.
     */
    private boolean drawingPaused;
    private boolean splashShown;
    
    private Font font;
    private String[] lines;
    /**
     * In list mode this is the highlighted row; in wrapped mode it is the first line shown.
     */
    private int selectedIndex;
    /**
     * Position of the selection inside the visible window, so the top row is selectedIndex -
     * scrollOffset. It stays 0 in wrapped mode.
     */
    private int scrollOffset;
    private int marginX;
    private int contentTop;
    private int padding;
    private int listWidth;
    private int listHeight;
    private int visibleRows;
    private boolean wrapped;
    // List style
    private int backgroundColor;
    private int highlightColor;
    private int textColor;
    private boolean scrollbarVisible;
    private boolean panelOpen;
    /**
     * Sent to the midlet each time the selection moves one row.
     */
    public static final Command SCROLL_COMMAND = new Command("c", 8, 1000);


    // Dialog mode
    private boolean dialogVisible;
    private String dialogTitle;
    private String[] dialogLabels;
    private int[] dialogValues;


    /**
     * Font and titleLines must be set up before applyDefaultStyle, because that runs
     * layoutContent, which reads lineHeight and both title slots.
     */
    public DialogCanvas(GameMIDlet midlet, ImageBank images) {
        this.midlet = midlet;
        this.imageBank = images;
        imageIndex = -1;
        imageAreaHeight = 0;
        pendingIndex = -1;
        selectedIndex = 0;
        image = null;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        this.titleLines = new String[2];
        applyDefaultStyle();
        requestRepaint();
    }

    /**
     * The index and delay are stored before the worker starts because run() reads them. With a
     * delay of 0 or less no thread starts, so nothing is loaded and setState is not called here.
     */
    public void show(int index, int delayMillis) {
        Display.getDisplay(midlet).setCurrent(this);
        requestRepaint();
        pendingIndex = index;
        sleepMillis = delayMillis;
        if (delayMillis > 0) {
            startWorker();
        }
    }

    private void startWorker() {
        animating = true;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Showing the splash closes the panel, so paint draws the splash in place of list, dialog and
     * titles.
     */
    public void setSplash(boolean show) {
        splashShown = show;
        if (show) {
            panelOpen = false;
        }
    }

    public void setImageIndex(int index) {
        setImage(index, 0);
    }

    /**
     * A changed index drops the cached image so that it is fetched again, while the same index
     * keeps it. A negative index leaves image null.
     */
    public void setImage(int index, int areaHeight) {
        if (index != imageIndex) {
            image = null;
            if (imageIndex != -1) {
            }
        }
        imageIndex = index;
        imageAreaHeight = areaHeight;
        if (image == null && imageIndex >= 0) {
            image = imageBank.getImage(imageIndex);
        }
    }

    /**
     * Presence of a command reserves a legend row in layoutContent, so the layout runs again,
     * which also resets the selection to 0.
     */
    public void setCommands(Command left, Command right) {
        okCommand = left;
        rightCommand = right;
        layoutContent();
        repaint();
    }

    public void paint(Graphics g) {
        if (drawingPaused) {
            return;
        }
        int pad = 0;
        g.setClip(0, 0, getWidth(), getHeight());
        // Clear to white if needed
        if (needsClear) {
            int savedColor = g.getColor();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(savedColor);
            needsClear = false;
        }

        // Draw header image (centered horizontally, bottom-aligned to list or middle if alone)
        if (image != null) {
            int w = image.getWidth();
            int cx = canvasWidth >> 1;
            if (imageIndex == 17) {
                w /= 2;
                cx += w / 4;
            }
            int bottom;
            // With the panel open, the image sits at the top, centred within any taller reserved
            // area. Area 60 with a 40 px image gives bottom 50, so it spans 10..50.
            if (isPanelOpen()) {
                bottom = image.getHeight();
                if (imageAreaHeight > 0 && image.getHeight() < imageAreaHeight) {
                    bottom += (imageAreaHeight - image.getHeight()) >> 1;
                }
            } else {
                // + binds before >>, so this is (canvasHeight + height) / 2, which centres the
                // image vertically. Canvas 128 with a 40 px image gives bottom 84, spanning
                // 44..84.
                bottom = canvasHeight + image.getHeight() >> 1;
            }
            g.setClip(cx - (w / 2), 0, w, imageAreaHeight > 0 ? imageAreaHeight : canvasHeight);
            if (imageIndex == 17) {
                g.drawImage(image, 20, 0, Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawImage(image, cx, bottom, Graphics.BOTTOM|Graphics.HCENTER);
            }
            g.setClip(0, 0, canvasWidth, canvasHeight);
        }

        // Draw legend
        if (this.okCommand != null) drawOutlinedText(g, TextTable.texts[0], pad, canvasHeight, 0xE8E800, 0, Graphics.BOTTOM|Graphics.LEFT);
        if (this.rightCommand != null) drawOutlinedText(g, rightCommand.getLabel(), canvasWidth, canvasHeight, 0xE8E800, 0, Graphics.BOTTOM|Graphics.RIGHT);

        // Legend and image are already drawn, so the splash is painted over them.
        if (splashShown) {
            midlet.paintSplash(g, canvasWidth, canvasHeight);
        } else {
            if (isPanelOpen()) {
                drawList(g);
            }


            if (isDialogVisible()) {
                drawDialog(g);
            }

            // Draw title
            int ty = contentTop - lineHeight;
            if (titleLines[1] != null) {
                drawOutlinedText(g, titleLines[1], marginX + padding, ty, 0, textColor, Graphics.TOP|Graphics.LEFT);
                ty -= lineHeight;
            }
            if (titleLines[0] != null) {
                drawOutlinedText(g, titleLines[0], marginX + padding, ty, 0, textColor, Graphics.TOP|Graphics.LEFT);
            }

        }
    }

    public void resumeDrawing() {
        drawingPaused = false;
    }

    public void requestRepaint() {
        needsClear = true;
    }

    /**
     * setCommands here also runs layoutContent with the old titles. Callers run layoutContent
     * again once the new content is set.
     */
    public void reset() {
        drawingPaused = true;
        requestRepaint();
        wrapped = false;
        panelOpen = false;
        lines = null;
        dialogVisible = false;
        setCommands(null, null);
        titleLines[0] = titleLines[1] = null;
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Soft keys are consumed even without a command, so they still cause a repaint.
     */
    public void keyPressed(int keyCode) {
        boolean consumed = false;
        if (keyCode == -6 || keyCode == -7) {
            if (keyCode == -6 && okCommand != null) {
                midlet.commandAction(okCommand, this);
            }
            if (keyCode == -7 && rightCommand != null) {
                midlet.commandAction(rightCommand, this);
            }
            consumed = true;
        } else {
            consumed = handleAction(getGameAction(keyCode));
        }
        if (consumed) {
            repaint();
        }
    }
    public boolean isPanelOpen() {
        return panelOpen;
    }


    /**
     * Wrapped text is scrolled by line but never highlights a row.
     */
    public boolean isListMode() {
        return panelOpen && !wrapped;
    }

    public void showMessage(String text) {
        showWrappedText(null, null, text);
    }

    public void showWrappedText(String title1, String title2, String message) {
        reset();
        titleLines[0] = title1;
        titleLines[1] = title2;
        // With the default style (margin 3, padding 3, scrollbar) on a 128 px canvas: 128 - 12 - 5
        // - 4 = 107 px per line.
        int innerW = canvasWidth - 2 * (marginX + padding) - (scrollbarVisible ? 5 : 0) - 4;
        int start = 0;
        int end = 0;
        int len = message.length();
        int w = 0;
        int i = 0;
        Vector vector = new Vector(font.stringWidth(message) / innerW, 4);
        // Greedy wrap: characters are added while they fit the width, up to a newline or
        // the text ends. The scan then backs up to the last space so that words are not split. If
        // no space is found in the line, the line breaks mid-word at the overflow point.
        while (i < len) {
            // i == start lets the first character in even when it alone is wider than the line, so
            // every pass moves forward.
            while (i < len && !(message.charAt(i) == '\n') && (i == start || w + font.charWidth(message.charAt(i)) <= innerW))
                w += font.charWidth(message.charAt(i++));
            end = i;
            // Stopped at a newline: end skips it and the line excludes it. Stopped on overflow: i
            // backs up to a space. For "ab cd" fitting four characters, i stops at 'd', backs up
            // to the space at 2, the line is "ab" and the next one starts at 3.
            if (i < len) {
                if (message.charAt(i) == '\n') {
                }
                else
                    while (i >= start && message.charAt(i) != ' ') i--;
                if (i >= start)
                    end = i + 1; // next line starts after the break
                else
                    i = end;
            }
            // An empty message gives no lines, and a trailing newline adds no empty last line.
            vector.addElement(start == i ? "" : message.substring(start, i));
            i = end;
            start = end;
            w = 0;
        }
        lines = new String[vector.size()];
        for (int j = 0; j < lines.length; j++) 
            lines[j] = ((String)vector.elementAt(j)).trim();
        layoutContent();
        panelOpen = true;
        wrapped = true;
        resumeDrawing();
        repaint();
    }

    public void showList(String[] items) {
        showTitledList(null, null, items);
    }

    public void showTitledList(String title1, String title2, String[] items) {
        reset();
        lines = items;
        titleLines[0] = title1;
        titleLines[1] = title2;
        layoutContent();
        panelOpen = true;
        wrapped = false;
        resumeDrawing();
        repaint();
    }

    public void showNotice(String line) {
        showMessage(line);
    }

    public void updateList(String[] items) {
        if (lines == null) {
            showList(items);
        } else {
            // Replaces the items without running the layout again, so the selection and row count
            // stay as they were, unless the shown rows no longer fit in the new items; then the
            // layout runs again and the list returns to its first row.
            panelOpen = true;
            lines = items;
            // The window ends before row selectedIndex - scrollOffset + visibleRows. Selection 5,
            // offset 2 and 4 rows need at least 7 items to keep it.
            if (selectedIndex - scrollOffset + visibleRows > lines.length) {
                layoutContent();
            }
            repaint();
        }
    }

    /**
     * marginPx is used both as the horizontal inset and as the gap above and below the list box.
     */
    public void setStyle(int marginPx, int innerPaddingPx, boolean scrollbarVisible, int backgroundColor, int highlightColor, int textColor) {
        this.marginX = marginPx;
        this.padding = innerPaddingPx;
        this.scrollbarVisible = scrollbarVisible;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        this.textColor = textColor;
        layoutContent();
        repaint();
    }

    public void applyDefaultStyle() {
        setStyle(3, 3, true, 0, 0xFF00, 0x8800);
    }

    /**
     * Selection and scroll go back to the top on each layout. contentTop is 2, plus the reserved
     * area (or the image height if the image is at most half the canvas), plus one line per title.
     */
    private void layoutContent() {
        selectedIndex = 0;
        scrollOffset = 0;
        contentTop = 2;
        if (imageAreaHeight > 0) contentTop += imageAreaHeight;
        else if (image != null && image.getHeight() <= canvasHeight >> 1) contentTop += image.getHeight();
        if (titleLines[0] != null) contentTop += lineHeight;
        if (titleLines[1] != null) contentTop += lineHeight;
        listWidth = canvasWidth - marginX * 2;
        listHeight = canvasHeight - contentTop - marginX * 2;
        // Keeps a legend row plus 2 px free at the bottom when either command is set.
        if (okCommand != null || rightCommand != null) listHeight -= lineHeight + 2;
        // When lines is null, the previous visibleRows is kept before the clamp.
        if (lines != null) visibleRows = lines.length;
        // 128 px canvas, 13 px lines, one title, commands and default style: contentTop 15, height
        // 107 minus 15 is 92, rows (92-6)/13 = 6. The box then shrinks to 6*13+6 = 84.
        visibleRows = Math.min(visibleRows, (listHeight - 2 * padding) / lineHeight);
        listHeight = visibleRows * lineHeight + 2 * padding;
        requestRepaint();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private boolean handleAction(int action) {
        boolean consumed = true;
        Command cmd = null;
        if (panelOpen) {
            switch (action) {
                case UP:
                    // In list mode the highlight moves up within the window until scrollOffset is
                    // 0, after which the window itself scrolls.
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        if (!wrapped && scrollOffset > 0) scrollOffset--;
                        cmd = SCROLL_COMMAND;
                    }
                    break;

                case DOWN:
                    int maxIndex = lines.length - 1;
                    if (wrapped) maxIndex -= (visibleRows - 1);
                    if (selectedIndex < maxIndex) {
                        selectedIndex++;
                        if (!wrapped && scrollOffset < visibleRows - 1) scrollOffset++;
                        cmd = SCROLL_COMMAND;
                    }
                    break;

                case FIRE:
                    cmd = List.SELECT_COMMAND;
                    break;

                default:
                    consumed = false;
            }
        } else {
            // With no panel, FIRE still sends select but reports the key as not consumed, so
            // keyPressed does not repaint.
            if (action == FIRE) {
                cmd = List.SELECT_COMMAND;
                consumed = false;
            }
        }


        // The command goes out after the selection changes, so the midlet reads the new index
        // through getSelectedIndex.
        if (cmd != null) midlet.commandAction(cmd, this);
        return consumed;
    }

    private void drawList(Graphics g) {
        int color = g.getColor();
        Font prevFont = g.getFont();
        g.setFont(font);
        g.setClip(marginX, marginX + contentTop, listWidth, listHeight);
        g.setColor(backgroundColor);
        g.fillRoundRect(marginX, marginX + contentTop, listWidth, listHeight, 10, 10);

        int top = selectedIndex - scrollOffset;
        int end = selectedIndex - scrollOffset + visibleRows;
        for (int i = top; i < end; i++) {
            if (isListMode() && i == selectedIndex) {
                g.setColor(highlightColor);
            } else {
                g.setColor(textColor);
            }
            g.drawString(lines[i], marginX + padding, marginX + contentTop + padding + (i - top) * lineHeight, Graphics.TOP|Graphics.LEFT);
        }

        // Scrollbar thumb position and length scale with the line count. With 20 lines, a 70 px
        // track, top row 5 and 7 rows: offset 17, thumb 24.
        if (lines.length > visibleRows) {
            if (scrollbarVisible) {
                int sbX = marginX + listWidth - 5;
                int sbY = marginX + contentTop + 5;
                int barW = 2;
                int barH = listHeight - 10;
                int offset = top * barH / lines.length;
                int thumb = visibleRows * barH / lines.length;
                g.setColor(textColor);
                g.fillRect(sbX, sbY, barW, barH);
                g.setColor(highlightColor);
                g.fillRect(sbX, sbY + offset, barW, thumb);
            }
            // The dots marking more rows above or below use whichever colour was set last.
            if (top > 0) {
                g.fillRect(marginX + listWidth / 2 - 1, marginX + contentTop + 2, 2, 2);
            }
            if (end < lines.length) {
                g.fillRect(marginX + listWidth / 2 - 1, marginX + contentTop + listHeight - 4, 2, 2);
            }
        }

        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.setFont(prevFont);
        g.setColor(color);
    }



    public boolean isDialogVisible() {
        return dialogVisible;
    }


    /**
     * labels and values are parallel, so values must hold at least as many entries as labels.
     */
    public void showDialog(String title, String[] labels, int[] values) {
        reset();
        dialogVisible = true;
        dialogTitle = title;
        dialogLabels = labels;
        dialogValues = values;
        resumeDrawing();
        repaint();
    }

    /**
     * Local padding and lineHeight hide the fields of the same names. The two columns run from the
     * centre minus to the centre plus half the bold width of both headers plus four paddings. The
     * title is placed so the whole block is centred vertically. The box stops 18 px above the
     * inset bottom, leaving the legend visible.
     */
    private void drawDialog(Graphics g) {
        Font prevFont = g.getFont();
        int padding = 5;
        Font dialogFont = Font.getFont(prevFont.getFace(), Font.STYLE_BOLD, prevFont.getSize());
        int lineHeight = g.getFont().getHeight() - 1;
        int mageW = (dialogFont.stringWidth(TextTable.texts[2]) + dialogFont.stringWidth(TextTable.texts[3]) + (padding * 4)) / 2;
        int labelX = (getWidth() / 2) - mageW;
        int valueX = (getWidth() / 2) + mageW;
        int titleX = (getWidth() - dialogFont.stringWidth(dialogTitle)) / 2;
        int titleY = (getHeight() - (padding * 2) - ((dialogLabels.length * lineHeight) + (2 * dialogFont.getHeight()) + 2)) / 2;
        int currY = titleY;
        g.setFont(dialogFont);
        g.setColor(backgroundColor);
        g.fillRoundRect(padding, padding, getWidth() - (padding * 2), getHeight() - (padding * 2) - 18, padding * 2, padding * 2);
        g.setColor(highlightColor);
        g.drawString(dialogTitle, titleX, currY, Graphics.TOP|Graphics.LEFT);
        currY += dialogFont.getHeight() + padding;
        g.setFont(prevFont);
        g.drawString(TextTable.texts[2], labelX, currY, Graphics.TOP|Graphics.LEFT);
        g.drawString(TextTable.texts[3], valueX, currY, Graphics.TOP|Graphics.RIGHT);
        currY += prevFont.getHeight();
        g.drawLine(labelX, currY, valueX, currY);
        currY += 3;
        for (int i = 0; i < dialogLabels.length; i++) {
            g.drawString(dialogLabels[i], labelX, currY + (i * lineHeight), Graphics.TOP|Graphics.LEFT);
            g.drawString(String.valueOf(dialogValues[i]), valueX, currY + (i * lineHeight), Graphics.TOP|Graphics.RIGHT);
        }
    }

    /**
     * The delay sleep runs only after a forced, synchronous paint. An interrupt is ignored, so
     * setState(0) still follows. Any exception is logged, and then the state change is skipped.
     */
    public void run() {
        try {
            if (pendingIndex >= 0) {
                midlet.loadResources(pendingIndex);
            }
            if (animating) {
                repaint();
                serviceRepaints();
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException ignored) {
                }
            }
            midlet.setState(0);
        } catch (Exception e) {
            Log.error(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Eight copies offset by one pixel in colour c form the outline, then the text in color goes
     * on top. The Graphics colour is left set to color.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int color, int c, int anchor) {
        g.setColor(c);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
