package unnamed;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {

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

    public int screenWidth;

    public int counter;

    public int selection = -1;

    public boolean active;

    public static final int[] lookupTable;

    public static int viewX;

    public static int viewY;

    public static final long baseTime;

    public static int[] iconStrip;

    public static int[] scoreDigits;

    public static int[] counterDigits;

    public static GameScreen me;

    public static GameData data;

    public static int bestScore;

    public static boolean barFlash;

    public static int fullRedraw;

    public static int dirtyFlags;

    public static int iconFrame;

    public static int barValue;

    public static int counterValue;

    public static int prefixValue;

    public static final int[][] cellTable;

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
        // A pending full redraw forces every region dirty whatever the flags say.
        if (fullRedraw > 0) {
            dirty = DIRTY_OVLS;
        }
        if (dirty != 0) {
            int scoreHeight = scoreDigits[5];
            int counterHeight = counterDigits[5];
            // room for seven score digits
            int scoreWidth = scoreDigits[4] * 7;
            // Counter area is its label image plus room for two digits.
            int counterWidth = getImage(NUM_IMAGE, 0).getWidth() + counterDigits[4] * 2;
            // The clip starts as an empty, inverted box so each dirty region below can only widen
            // it.
            int clipLeft = me.screenWidth + 1;
            int clipRight = -1;
            int clipTop = BAR_HEIGHT + 1;
            int clipBottom = -1;
            // When every region is dirty the whole bar strip, screen width by BAR_HEIGHT, is
            // repainted.
            if (dirty == DIRTY_OVLS) {
                clipLeft = 0;
                clipRight = me.screenWidth;
                clipTop = 0;
                clipBottom = BAR_HEIGHT;
            } else {
                int iconRight = iconStrip[4];
                int iconBottom = iconStrip[5];
                int counterRight = NUM_OFFSET_X + counterWidth;
                int counterBottom = NUM_OFFSET_Y + counterHeight;
                int scoreLeft = me.screenWidth - scoreWidth;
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
                    if (me.screenWidth > clipRight) clipRight = me.screenWidth;
                    if (0 < clipTop) clipTop = 0;
                    if (scoreBottom > clipBottom) clipBottom = scoreBottom;
                }

                // redraw every region that overlaps the clip area
                dirty = DIRTY_OVLS;
                if (clipLeft > iconRight) dirty = DIRTY_OVLS & ~DIRTY_BAR1;
                if (clipLeft > counterRight) dirty &= ~DIRTY_BAR3;
                if (clipLeft > barRight) dirty &= ~DIRTY_BAR2;
                if (clipLeft > me.screenWidth) dirty &= ~DIRTY_NUMBER;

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
            // The background image paints the bar and erases old content inside the clip before
            // the regions are redrawn.
            q.drawImage(getImage(142, 0), 0, 0, Graphics.TOP | Graphics.LEFT);

            if ((dirty & DIRTY_BAR2) != 0) {
                q.setColor(BAR_COLOR);
                if (barFlash) q.setColor(FLASH_COLOR);
                // barValue is scaled by 1024
                q.fillRect(BAR_FILL_OFFSET_X, BAR_FILL_OFFSET_Y, BAR_FILL_WIDTH * barValue >> 10, BAR_FILL_HEIGHT);
            }

            if ((dirty & DIRTY_BAR1) != 0)
                drawFrame(q, iconStrip, iconFrame, 0, 0);

            if ((dirty & DIRTY_NUMBER) != 0) {
                int x = me.screenWidth;
                int digitWidth = scoreDigits[4];
                int num1 = bestScore;
                drawNumber(q, num1, scoreDigits, x, 2, Graphics.TOP | Graphics.RIGHT);
                // Steps left one digit width per digit of bestScore, at least once, so 0 counts as
                // one digit; 345 moves x three widths.
                do {
                    x -= digitWidth;
                } while ((num1 /= 10) > 0);
                // Frame 11 sits one digit width left of the best score, and prefixValue is
                // right-aligned against it.
                int separatorX = x - digitWidth;
                drawFrame(q, scoreDigits, 11, separatorX, 2);
                drawNumber(q, prefixValue, scoreDigits, separatorX, 2, Graphics.TOP | Graphics.RIGHT);
            }

            if ((dirty & DIRTY_BAR3) != 0) {
                Image imgOvlNum = getImage(NUM_IMAGE, 0);
                q.drawImage(imgOvlNum, NUM_OFFSET_X, NUM_OFFSET_Y, Graphics.TOP | Graphics.LEFT);
                // The counter digits start just right of the counter label image.
                drawNumber(q, counterValue, counterDigits, NUM_OFFSET_X + imgOvlNum.getWidth(), NUM_OFFSET_Y,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // Flags are cleared after every call, drawn or not, so new changes must set them again.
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
        // Walks the table until the row or group limit; c chooses whether tileW bounds rows (0, 1)
        // or groups (2).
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
            // Case 0 returns closed groups, case 1 the rows since the last closing entry, case 2
            // the rows walked.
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
        // The fixed-index fills below depend on the stream holding at least 106 strings; getText
        // gives a placeholder only past the end.
        labelTexts[11] = getText(10);
        dialogLines[0] = getText(79);
        dialogLines[0] = getText(81);
        labelTexts[82] = formatText(82, dialogLines);
        // An empty entry 36 means the block from 36 is missing and is filled from the block at 54,
        // one entry per cellTable row.
        if (labelTexts[36] == null
                || labelTexts[36].length() == 0)
            for (int i = 0; i < cellTable.length; i++)
                labelTexts[36 + i] = labelTexts[54 + i];
        if (labelTexts[29] == null
                || labelTexts[29].length() == 0)
            labelTexts[29] = labelTexts[89];

        // The default label is text 102, a blank line, then text 104.
        defaultLabel = new StringBuffer().append(getText(102))
                .append("\n\n").toString();
        defaultLabel = new StringBuffer().append(defaultLabel)
                .append(getText(104)).toString();
        // Text 0 gets "1.0.2" put into its first "%U" and an empty string into the second.
        labelTexts[0] = formatText(
                0,
                new String[] {
                        "1.0.2", ""
                });
        initLabels();

        return labelTexts.length;
    }

    public static final String getText(int index) {
        // Indices past the end give a "No text: " placeholder instead of throwing; negative
        // indices still throw.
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
        // Each entry records its own index into fonts, so fonts and entries stay paired one to
        // one.
        curTab[1] = fontIndex++;
        curTab[2] = Color;
        // fontEntries and fonts hold three slots each after resetFonts; a fourth add runs past the
        // arrays.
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
        // The colour is pushed to the Graphics at once only when this entry is the active one.
        if (currentFont == fontId)
            applyFont(fontId);
    }

    public static final void applyFont(int fontId) {
        // Without a Graphics nothing is applied and currentFont keeps its old value.
        if (graphics == null)
            return;
        int[] curTab = fontEntries[fontId];
        if (curTab != null) {
            currentFont = fontId;
            switch (curTab[0]) {
                case 0:
                case 2:
                    // Calls setFont only when the font changes; setGraphics resets currentFontId
                    // to -1 so a new Graphics always gets its font set.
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
        // VCENTER is turned into TOP with y moved by half the font height, so the drawString calls
        // get only TOP anchors.
        if ((anchor & Graphics.VCENTER) != 0) {
            y = halfOffset(y, getFontHeight(currentFont));
            anchor &= ~Graphics.VCENTER;
            anchor |= Graphics.TOP;
        }
        switch (curTab[0]) {
            // Shadow entries draw the text one pixel right and one pixel right and down in the
            // shadow colour, then fall through to draw the main text on top.
            case 2:
                int oldC = curTab[2];
                graphics.setColor(curTab[3]);
                graphics.drawString(text, x + 1, y, anchor);
                graphics.drawString(text, x + 1, y + 1, anchor);
                // Restores the entry colour after the shadow so later drawing keeps it.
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
        // The count and the filled lines come from identical calls, so the array length always
        // matches the lines written.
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
                        // A break only at a space after the line start; a space at position 0
                        // counts as none, so the word is cut at the width instead.
                        if (breakWidth > 0)
                            pos = breakWidth;
                        else
                            cutWord = true;
                }
            if (strs != null)
                strs[sLen] = (pos > startpos) ? text.substring(startpos, pos)
                        : "";
            sLen++;
            // Skips the character that ended the line (a space, newline or the break space) so it
            // starts no line; when a word was cut mid-way nothing was consumed, so startpos steps
            // back one.
            startpos = ++pos;
            if (cutWord)
                startpos--;
            lineWidth = 0;
        }
        return sLen;
    }

}
