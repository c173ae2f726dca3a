package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas implements CommandListener {

    public static boolean active = false;
    public static int screenWidth, screenHeight;
    private static int[] counters;
    private static int[] cardCounts;
    private static Object lock;
    public static int bonusPoints2;
    public static boolean fadeIn;
    public static int animTimer;
    public static byte dirtyMask;
    public static int score;
    public static byte phase2;
    public static int percentDivisor;
    public static final byte[] ROW_OFFSETS, COL_OFFSETS;
    public static int startState, endState;
    public static String[] textLines;
    private static Object lock2;
    public static int frameCounter, nextState, pageHeight, bonusPoints, reserveCount, busy2;

    public static String[] menuTitles;
    public static String[] menuHints;
    public static String[] texts, messageArgs;

    public static int fontId, fontActive, fontHighlight, defaultColor;
    public static int highlightColor, fontWarning, dimColorIndex, lineHeight, cellPadding, fontBoldIndex;
    private static int[][] fontEntries;
    private static int fontEntryCount;
    private static Font[] fonts;
    private static int fontCount, currentFontEntry;
    private static Graphics graphics;
    private static int currentFontIndex;

    public static int primaryPriority, secondaryPriority, keyLeft, keyRight, leftCommandIndex, rightCommandIndex;
    private static int leftCommandSlot, rightCommandSlot;
    private static Command[] commands;

    public static int bottomMargin, animationProgress;

    public static byte[][] cardTable, deckTable;
    public static byte[] deckIndexes;
    public static short[] cursorBounds;

    public static int[] cameraPos;
    public static boolean cameraMoved, cameraAnimating;
    public static int cameraSpeed;

    public static Image arrowImage;
    public static int offsetX;
    public static int offsetY;
    public static GameCore instance;
    public static GameMIDletMono2 midlet;
    public static Displayable currentDisplayable;

    /**
     * Reads an int count followed by that many UTF strings. texts is indexed directly up to 439,
     * so the stream must hold at least 440 strings. messageArgs slots are cleared after each use
     * because formatText substitutes every non-null slot, and a leftover value would land in the
     * next text.
     */
    public static int loadTexts(DataInputStream dis) throws Exception {
        texts = null;
        texts = new String[dis.readInt()];
        // read all strings from the stream
        for (int i = 0; i < texts.length; ++i) {
            texts[i] = dis.readUTF();
        }

        messageArgs[0] = texts[296];
        messageArgs[1] = GameMIDletMono2.midletVersion;
        texts[0] = formatText(0, messageArgs);
        messageArgs[1] = null;

        GameFlow.loadSettings();
        messageArgs[0] = formatScaled(50, true);
        texts[85] = formatText(85, messageArgs);
        messageArgs[0] = null;

        // These fill the %U tokens of text 20 in order, and slot 5 is replaced from text 464
        // before formatting. messageArgs needs at least seven slots.
        String[] args = new String[]{"2", "4", "6", "8", "5/", "", "*"};
        try {
            for (int i = 0; i < args.length; i++) {
                messageArgs[i] = args[i];
            }
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        messageArgs[5] = getString(464);
        texts[20] = formatText(20, messageArgs);
        for (int i = 0; i < args.length; i++) {
            messageArgs[i] = null;
        }

        menuTitles = new String[]{getString(438) + getString(2)};
        menuHints = new String[]{getString(438) + getString(3)};

        // Once the menu strings are built, texts 438 and 439 are dropped, and later getString
        // calls for them return null.
        texts[438] = texts[439] = null;
        return texts.length;
    }

    /**
     * An index past the end gives a placeholder text instead of throwing; a negative index still
     * throws.
     */
    public static String getString(int index) {
        if (index < texts.length) {
            return texts[index];
        }
        return "No text: " + index;
    }

    /**
     * Each non-null argument replaces the next remaining %U in order. Null arguments are skipped,
     * leaving the token for a later one. Example: "%U-%U-%U" with {"2", null, "6"} gives "2-6-%U".
     * A one-element array is not checked, so a null there inserts "null" through string
     * concatenation.
     */
    public static String formatText(int text, String[] arr) {
        String str;
        if (arr.length == 1) {
            str = replaceToken(new String(getString(text)), "%U", arr[0]);
        } else {
            String str2 = new String(getString(text));
            int i = 0;
            for (str = str2; i < arr.length; ++i) {
                if (arr[i] != null ) {
                    str = replaceToken(str, "%U", arr[i]);
                }
            }
        }
        return str;
    }

    public static String formatText(int i, String arg) {
        String[] arr = new String[1];
        arr[0] = arg;
        return formatText(i, arr);
    }

    /**
     * Replaces the first occurrence of token
     */
    private static String replaceToken(String text, String token, String replacer) {

        Object txt = null;
        int i = 0;
        String txt2;


        if ((i = text.indexOf(token)) != -1) {
            txt2 = text.substring(0, i) + replacer + text.substring(i + token.length());
        } else {
            txt2 = text;
        }
        return txt2;
    }

    /**
     * There are seven entry slots and seven font slots. Each addFont or addShadowedFont call takes
     * the next one, and initFonts(false) uses all seven.
     */
    private static void initFontTables() {
        fontEntries = new int[7][];
        fonts = new Font[7];
        for (int i = 0; i < fontEntries.length; ++i) {
            fontEntries[i] = null;
        }
        for (int i = 0; i < fonts.length; ++i) {
            fonts[i] = null;
        }
        currentFontEntry = -1;
        graphics = null;
        currentFontIndex = -1;
        fontCount = 0;
        fontEntryCount = 0;
    }

    /**
     * Creates font table
     */
    public static void initFonts(boolean flag) {
        if (!flag) {
            fontId = addShadowedFont(0, 0, 0, 0xffffff, 0);
            fontActive = fontHighlight = fontId;
            lineHeight = getFontHeight(fontId);
            defaultColor = addFont(0, 0, 0, 0xffffff);
            highlightColor = addFont(0, 0, 0, 0x010101);
            fontWarning = addFont(0, 0, 0, 0x00cf00);
            dimColorIndex = addFont(0, 0, 0, 0xff0000);
            cellPadding = getFontHeight(defaultColor);
            fontBoldIndex = addShadowedFont(0, 1, 0, 0xffffff, 0);
        } else {
            fontHighlight = addShadowedFont(0, 0, 0, 0x7f7f00, 0);
        }
        bottomMargin = fontId;
    }

    /**
     * Entry layout: [0] kind (0 plain, 2 shadowed), [1] index into fonts, [2] RGB color, and for
     * shadowed entries [3] the shadow color. The arguments go to Font.getFont as face, style and
     * size. The returned entry index is what drawLabel takes.
     */
    private static int addFont(int faceId, int fontStyle, int fontId, int color) {
        fonts[fontCount] = Font.getFont(faceId, fontStyle, fontId);
        int[] arr = new int[3];
        arr[0] = 0;
        arr[1] = fontCount++;
        arr[2] = color;
        fontEntries[fontEntryCount] = arr;
        return fontEntryCount++;
    }

    private static int addShadowedFont(int faceId, int fontStyle, int fontId, int color, int shadow) {
        fonts[fontCount] = Font.getFont(faceId, fontStyle, fontId);
        int[] arr = new int[4];
        arr[0] = 2;
        arr[1] = fontCount++;
        arr[2] = color;
        arr[3] = shadow;
        fontEntries[fontEntryCount] = arr;
        return fontEntryCount++;
    }

    /**
     * Selects a font with according style & color
     */
    public static void drawLabel(int entry) {
        // Without a context set by drawMap, the selection is ignored and currentFontEntry keeps
        // its old value.
        if (graphics == null) {
            return;
        }
        int[] arr;
        if ((arr = fontEntries[entry]) != null) {
            currentFontEntry = entry;
            switch (arr[0]) {
              case 0:
              case 2:
                // setFont is skipped when the font is already current; drawMap resets this cache,
                // so a new Graphics always gets its font. Color is set every time because entries
                // can share a font.
                if (currentFontIndex != arr[1]) {
                    graphics.setFont(fonts[currentFontIndex = arr[1]]);
                }
                graphics.setColor(arr[2]);
                break;
            }
        }
    }

    /**
     * Set drawing context
     */
    private static void drawMap(Graphics g) {
        graphics = g;
        currentFontIndex = -1;
    }

    /**
     * Clear drawing context
     */
    private static void clearGraphics() {
        graphics = null;
    }

    /**
     * Returns height for font entry
     */
    public static int getFontHeight(int entry) {
        if (entry == -1) {
            entry = 0;
        }
        int i = 0;
        int[] arr;
        switch ((arr = fontEntries[entry])[0]) {
          case 0:
          case 2:
            // Plain entries report one less than the font height. Shadowed ones keep the full
            // height, which covers the shadow's extra pixel row. An entry of -1 falls back to
            // entry 0.
            i += fonts[arr[1]].getHeight() - 1;
            if (arr[0] == 2) {
                ++i;
            }
            break;
        }
        return i;
    }

    public static void drawString(String str, int i, int j, int k) {
        drawText(str, 0, str.length(), i, j, k);
    }

    /**
     * Needs a context from drawMap and an entry selected by drawLabel; while currentFontEntry is
     * still -1 the lookup throws. Shadowed entries draw the shadow color at (x+1, y) and (x+1,
     * y+1). All text lands one pixel below y.
     */
    private static void drawText(String text, int begin, int end, int x, int y, int anchor) {
        int[] arr = fontEntries[currentFontEntry];
        // Anchor bit 2 is Graphics.VCENTER, which MIDP does not accept for text. So y is centred
        // by font height here, and the anchor is turned into TOP (0x10).
        if ((anchor & 2) != 0) {
            y = centerX(y, getFontHeight(currentFontEntry));
            anchor &= ~2;
            anchor |= 0x10;
        }
        ++y;
        switch (arr[0]) {
          case 2:
            // shadow first, then fall through to the main text
            graphics.setColor(arr[3]);
            graphics.drawSubstring(text, begin, end, x + 1, y, anchor);
            graphics.drawSubstring(text, begin, end, x + 1, y + 1, anchor);
            graphics.setColor(arr[2]);
          case 0:
            graphics.drawSubstring(text, begin, end, x, y, anchor);
            break;
        }
    }

    /**
     * Measures string width
     */
    public static int getStringWidth(int id, String str) {
        return getSubstringWidth(id, str, 0, str.length());
    }

    private static int getSubstringWidth(int entry, String text, int begin, int end) {
        int ret = 0;
        int[] arr;
        switch ((arr = fontEntries[entry])[0]) {
          case 0:
          case 2:
            ret = fonts[arr[1]].substringWidth(text, begin, end);
            break;
        }
        return ret;
    }

    /**
     * Measures character width
     */
    private static int getCharWidth(int entry, char ch) {
        if (entry == -1) {
            entry = 0;
        }
        int ret = 0;
        int arr[];
        switch ((arr = fontEntries[entry])[0]) {
          case 0:
          case 2:
            ret = fonts[arr[1]].charWidth(ch);
            break;
        }
        return ret;
    }

    /**
     * Text wrapping
     */
    private static int wrapTextIntoArray(int entry, String text, int wrapWidth, byte arr[], int off, int ofs, int pos) {
        return wrapText(entry, text, wrapWidth, null, arr, null, off, ofs, pos);
    }

    /**
     * Breaks text into rows no wider than wrapWidth and returns the total row count; only rows ofs
     * to pos-1 are stored. Strings go into arr at their absolute row index. Packed output starts
     * at off and is counted from ofs: arr2 gets 4 bytes per row, arr3 gets 2 shorts per row, each
     * holding the row start and length. Passing no output just counts rows.
     */
    private static int wrapText(int entry, String text, int wrapWidth, String arr[], byte[] arr2, short[] arr3, int off, int ofs, int pos) {
        int rowWidth = 0, row = 0, col = 0, len = text.length(), next = 0, row2 = 0;
        while (col < len) {
            char ch;
            int spacePos = -1;
            while (col < len && (ch = text.charAt(col)) != '\n') {
                int width = getCharWidth(entry, ch);
                // A character that would overflow the width ends the row and is not counted in it.
                if (rowWidth + width > wrapWidth) {
                    break;
                }
                rowWidth += width;
                if (ch == ' ') {
                    spacePos = col;
                }
                col++;
            }
            boolean append = true;
            if (col < len) {
                // A newline or space at the break is consumed and shown on neither row. Otherwise
                // the row backs up to its last space so the word moves whole. With no usable space
                // (a space at index 0 of the text does not count), the word is cut where it
                // overflowed.
                switch (text.charAt(col)) {
                  case 10: // '\n'
                  case 32: // ' '
                    break;

                  default:
                    if (spacePos > 0) {
                        col = spacePos;
                        break;
                    }
                    append = false;
                    break;
                }
            }
            if (row2 >= ofs && row2 < pos) {
                if (arr != null) {
                    // Keeps the substring end from preceding its start.
                    int temp = col > row ? col : row;
                    arr[row2] = text.substring(row, temp);
                } else if (arr2 != null) {
                    int temp = off + (row2 - ofs) * 4;
                    writeShort(arr2, temp, (short) row);
                    writeShort(arr2, temp + 2, (short) (col - row));
                } else if (arr3 != null) {
                    int temp = off + (row2 - ofs) * 2;
                    arr3[temp] = (short) row;
                    arr3[temp + 1] = (short) (col - row);
                }
            }
            row2++;
            // After a cut, the next row starts at the character that did not fit, but scanning
            // resumes after it, so that character's width is not counted.
            ++col;
            // a word cut in the middle continues on the next row
            row = append ? col : col - 1;
            rowWidth = 0;
        }
        return row2;
    }

    /**
     * Initializes command object set
     */
    public static void initCommands() {
        commands[0] = new Command("", 1, 1000);
        commands[1] = new Command("", 1, 2000);
        if (!GameMIDletMono2.placementEnabled) {
            primaryPriority = 1000;
            secondaryPriority = 2000;
            leftCommandIndex = 0;
            rightCommandIndex = 1;
            keyLeft = -6;
            keyRight = -7;
        } else {
            primaryPriority = 2000;
            secondaryPriority = 1000;
            leftCommandIndex = 1;
            rightCommandIndex = 0;
            keyLeft = -7;
            keyRight = -6;
        }
        // When GameFlow.ready is set, only slot 2 is built, as "OK". The flag is then cleared, so
        // the next call builds the full set.
        if (!GameFlow.ready) {
            commands[2] = new Command(getString(483), 1, primaryPriority);
            commands[3] = new Command(getString(9), 1, primaryPriority);
            commands[4] = new Command(getString(481), 1, primaryPriority);
            commands[5] = new Command(getString(482), 1, primaryPriority);
            commands[6] = new Command(getString(14), 1, primaryPriority);
            commands[11] = new Command(getString(490), 1, primaryPriority);
            commands[7] = new Command(getString(13), 1, secondaryPriority);
            commands[8] = new Command(getString(484), 1, secondaryPriority);
            commands[9] = new Command(getString(10), 1, secondaryPriority);
            commands[10] = new Command(getString(11), 1, secondaryPriority);
        } else {
            commands[2] = new Command("OK", 1, primaryPriority);
            GameFlow.ready = false;
        }
        commands[12] = new Command("ACCEPT", 1, primaryPriority);
        commands[13] = new Command("DECLINE", 1, secondaryPriority);
    }

    /**
     * Returns current left command
     */
    public static Command getLeftCommand() {
        // Returns null when the slot holds the placeholder or is -1.
        if (leftCommandSlot != leftCommandIndex && leftCommandSlot != -1) {
            return commands[leftCommandSlot];
        }
        return null;
    }

    /**
     * Returns current right command
     */
    private static Command getRightCommand() {
        if (rightCommandSlot != rightCommandIndex && rightCommandSlot != -1) {
            return commands[rightCommandSlot];
        }
        return null;
    }

    /**
     * Removes current commands from display
     */
    public static void clearCommands() {
        // On this canvas commands are never added, because drawCommandBar paints them, so there is
        // nothing to remove. Slots go back to the placeholders, not to -1.
        if (currentDisplayable != instance) {
            if (leftCommandSlot != -1) {
                currentDisplayable.removeCommand(commands[leftCommandSlot]);
            }
            if (rightCommandSlot != -1) {
                currentDisplayable.removeCommand(commands[rightCommandSlot]);
            }
        }
        rightCommandSlot = rightCommandIndex;
        leftCommandSlot = leftCommandIndex;
    }

    /**
     * Places command objects to display
     */
    public static void setCommands(int left, int right) {
        if (leftCommandSlot != -1) {
            clearCommands();
        }
        // A side given as -1 gets its placeholder. On a non-canvas display both commands are
        // added, placeholders included.
        if (left == -1) {
            left = leftCommandIndex;
        }
        if (right == -1) {
            right = rightCommandIndex;
        }
        if (currentDisplayable != instance) {
            currentDisplayable.addCommand(commands[left]);
            currentDisplayable.addCommand(commands[right]);
        }
        leftCommandSlot = left;
        rightCommandSlot = right;
    }

    private static void resetAnimation() {
        animationProgress = 0;
    }

    private static void advanceAnimation(int j) {
        animationProgress += j;
        if (animationProgress > 2000) {
            animationProgress = 2000;
        }
    }

    /**
     * animationProgress runs 0 to 2000. Up to 1000 the bar is fully shown, from 1000 to 2000 it
     * slides below the screen, and at 2000 nothing is drawn. Example: font height 12 gives a bar
     * 16 high, and progress 1500 shifts it 8 pixels down.
     */
    private static void drawCommandBar(Graphics g) {
        if (animationProgress >= 2000) {
            return;
        }
        int i = getFontHeight(bottomMargin) + 4;
        int j = animationProgress - 1000;
        if (j < 0) {
            j = 0;
        }
        int k = i * j / 1000;
        int l = (screenHeight - i) + k;
        String left = null, right = null;
        Command lCommand = getLeftCommand(), rCommand = getRightCommand();
        if (lCommand != null && lCommand.getLabel().length() > 0) {
            // When placementEnabled has swapped sides, the left command's label is drawn on the
            // right and vice versa. Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT.
            if (0 == leftCommandIndex) {
                left = lCommand.getLabel().toUpperCase();
            } else {
                right = lCommand.getLabel().toUpperCase();
            }
        }
        if (rCommand != null && rCommand.getLabel().length() > 0) {
            if (0 == leftCommandIndex) {
                right = rCommand.getLabel().toUpperCase();
            } else {
                left = rCommand.getLabel().toUpperCase();
            }
        }
        if (left != null ) {
            int cmdWidth = getStringWidth(bottomMargin, left) + 4;
            g.setColor(0xda0000);
            g.fillRect(0, l, cmdWidth, i);
            drawLabel(bottomMargin);
            drawString(left, 2, l + 2, 20);
        }
        if (right != null) {
            int cmdWidth = getStringWidth(bottomMargin, right) + 4;
            g.setColor(0xda0000);
            g.fillRect(screenWidth - cmdWidth, l, cmdWidth, i);
            drawLabel(bottomMargin);
            drawString(right, screenWidth - 2, l + 2, 24);
        }
    }

    /**
     * Each card takes 3 bytes, a type followed by a 2-byte amount, so a 16-card deck needs 48
     * bytes.
     */
    private static void setCardData(byte id, byte index, byte type, short amount) {
        byte[] arr = cardTable[id];
        int idx = index * 3;
        arr[idx + 0] = type;
        writeShort(arr, idx + 1, amount);
    }

    /**
     * Resets and shuffles both decks
     */
    public static void shuffleDecks() {
        // Each deck is a ring of 17 slots holding 16 cards. deckIndexes[2*id] is the read position
        // and [2*id+1] the write position, both wrapping modulo 17, so deckTable rows need 17
        // entries. The write position starts at 16, the free slot after the cards.
        for (int l = 0; l < 2; l++) {
            byte[] arr = deckTable[l];
            int idx = l * 2;
            deckIndexes[idx + 0] = 0;
            deckIndexes[idx + 1] = 16;
            for (byte i1 = 0; i1 < 16; ++i1) {
                arr[i1] = i1;
            }

            // Swaps each slot from 15 down to 1 with the slot at getTileValue(i + 1). That value
            // is used directly as an index, so it must stay within 0..15.
            for (byte i1 = 15; i1 > 0; --i1) {
                int k1 = getTileValue(i1 + 1);
                byte l1 = arr[k1];
                arr[k1] = arr[i1];
                arr[i1] = l1;
            }
        }
    }

    /**
     * Fills card tables with data
     */
    private static void initCardTable() {
        setCardData((byte) 0, (byte) 0, (byte) 0, (short) 150);
        setCardData((byte) 0, (byte) 1, (byte) 0, (short) 50);
        setCardData((byte) 0, (byte) 2, (byte) 5, (short) 0);
        setCardData((byte) 0, (byte) 3, (byte) 4, (short) 0);
        setCardData((byte) 0, (byte) 4, (byte) 6, (short) 0);
        setCardData((byte) 0, (byte) 5, (byte) 6, (short) 24);
        setCardData((byte) 0, (byte) 6, (byte) 6, (short) 5);
        setCardData((byte) 0, (byte) 7, (byte) 6, (short) 39);
        setCardData((byte) 0, (byte) 8, (byte) 6, (short) 11);
        setCardData((byte) 0, (byte) 9, (byte) 7, (short) 3);
        setCardData((byte) 0, (byte) 10, (byte) 8, (short) 0);
        setCardData((byte) 0, (byte) 11, (byte) 9, (short) 0);
        setCardData((byte) 0, (byte) 12, (byte) 8, (short) 0);
        setCardData((byte) 0, (byte) 13, (byte) 10, (short) 0);
        setCardData((byte) 0, (byte) 14, (byte) 2, (short) 15);
        setCardData((byte) 0, (byte) 15, (byte) 3, (short) 50);
        setCardData((byte) 1, (byte) 0, (byte) 0, (short) 200);
        setCardData((byte) 1, (byte) 1, (byte) 0, (short) 20);
        setCardData((byte) 1, (byte) 2, (byte) 0, (short) 100);
        setCardData((byte) 1, (byte) 3, (byte) 0, (short) 100);
        setCardData((byte) 1, (byte) 4, (byte) 0, (short) 45);
        setCardData((byte) 1, (byte) 5, (byte) 0, (short) 100);
        setCardData((byte) 1, (byte) 6, (byte) 0, (short) 25);
        setCardData((byte) 1, (byte) 7, (byte) 0, (short) 10);
        setCardData((byte) 1, (byte) 8, (byte) 1, (short) 50);
        setCardData((byte) 1, (byte) 9, (byte) 5, (short) 0);
        setCardData((byte) 1, (byte) 10, (byte) 4, (short) 0);
        setCardData((byte) 1, (byte) 11, (byte) 6, (short) 0);
        setCardData((byte) 1, (byte) 12, (byte) 10, (short) 15);
        setCardData((byte) 1, (byte) 13, (byte) 2, (short) 100);
        setCardData((byte) 1, (byte) 14, (byte) 2, (short) 150);
        setCardData((byte) 1, (byte) 15, (byte) 2, (short) 50);
    }

    private static byte nextDeckCard(byte id) {
        byte[] arr = deckTable[id];
        int idx = id * 2;
        byte ret = arr[deckIndexes[idx + 0]];
        deckIndexes[idx + 0] = (byte) ((deckIndexes[idx + 0] + 1) % 17);
        // In deck 1 a card 3 is handed out as 2; the deck itself still holds 3.
        return (id != 1 || ret != 3)?ret:2;
    }

    private static void pushDeckCard(byte id, byte value) {
        byte[] arr = deckTable[id];
        int idx = id * 2;
        arr[deckIndexes[idx + 1]] = value;
        deckIndexes[idx + 1] = (byte) ((deckIndexes[idx + 1] + 1) % 17);
    }

    /**
     * Returns a card value
     */
    private static byte getCardValue(byte id, byte index) {
        return cardTable[id][index * 3 + 0];
    }

    /**
     * Returns a card amount
     */
    private static short getCardPoints(byte id, byte index) {
        return readShort(cardTable[id], index * 3 + 1);
    }

    /**
     * cursorBounds needs six entries.
     */
    private static void setRect(int x, int y, int w, int h, int left, int top) {
        cursorBounds[0] = (short) x;
        cursorBounds[1] = (short) y;
        cursorBounds[2] = (short) w;
        cursorBounds[3] = (short) h;
        cursorBounds[4] = (short) left;
        cursorBounds[5] = (short) top;
    }


    /**
     * Jumps straight to the cell, makes the target equal the new position and stops any animation
     * in progress.
     */
    private static void resetCamera(int x, int z) {
        adjustSpeed(x << 10, z << 10);
        cameraPos[4] = cameraPos[2];
        cameraPos[5] = cameraPos[3];
        cameraAnimating = false;
    }

    /**
     * Sets a target in whole cells, shifted into the same 10-bit fixed point as cameraPos[2] and
     * [3]. Animation starts only when the target differs from the current position. cameraMoved is
     * only OR-ed here, so an earlier true survives.
     */
    private static void moveCameraTo(int newX, int newZ) {
        int oldX = cameraPos[2];
        int oldZ = cameraPos[3];
        cameraPos[4] = newX <<= 10;
        cameraPos[5] = newZ <<= 10;
        cameraMoved |= cameraAnimating = oldX != newX || oldZ != newZ;
    }

    /**
     * Moves the camera towards its target by a time step
     */
    private static void removeUnit(int i) {
        if (cameraAnimating) {
            int curX = cameraPos[2];
            int curZ = cameraPos[3];
            int desiredX = cameraPos[4];
            int desiredZ = cameraPos[5];
            // A small i or a slow cameraSpeed can round this to 0, and then the camera does not
            // move on that call.
            int maxStep = i * cameraSpeed / 1000;
            int deltaX = desiredX - curX;
            int wantX = deltaX;
            if (deltaX < 0) {
                wantX = -wantX;
            }
            int deltaZ = desiredZ - curZ;
            int wantZ = deltaZ;
            if (deltaZ < 0) {
                wantZ = -wantZ;
            }
            int distance;
            // Distance weights z twice as heavily as x. When it exceeds maxStep, both deltas are
            // scaled so the weighted step equals maxStep. The long math keeps delta times maxStep
            // from overflowing int. Example: dx 1024 and dz 512 give distance 2048; with maxStep
            // 102, x moves 51 and z moves (1024*102/2048)>>1 = 25.
            if ((distance = wantX + (wantZ << 1)) > maxStep) {
                deltaX = (int) ((long) deltaX * maxStep / distance);
                // Z is doubled before scaling and halved afterwards, so it is scaled in the same
                // weighted units as distance.
                deltaZ = (int) ((long) (deltaZ << 1) * maxStep / distance) >> 1;
            }
            curX += deltaX;
            curZ += deltaZ;
            adjustSpeed(curX, curZ);
            // Animation ends only when the fixed-point position equals the target exactly. A step
            // within maxStep moves the whole remaining delta.
            cameraAnimating = curX != desiredX || curZ != desiredZ;
        }
    }

    /**
     * Sets camera to new position
     */
    private static void adjustSpeed(int x, int z) {
        int oldX = cameraPos[2];
        int oldZ = cameraPos[3];
        if (oldX != x) {
            cameraPos[2] = x;
            // cameraPos[0] and [1] hold the whole-cell part (value >> 10, 1024 per cell).
            // cameraMoved is raised only when that part changes, not for movement within a cell.
            int k = oldX >> 10;
            int l = x >> 10;
            if (k != l) {
                cameraMoved = true;
                cameraPos[0] = l;
            }
        }
        if (oldZ != z) {
            cameraPos[3] = z;
            int k = oldZ >> 10;
            int l = z >> 10;
            if (k != l) {
                cameraMoved = true;
                cameraPos[1] = l;
            }
        }
    }

    /**
     * Computes the drawing offsets for a rotation step
     */
    private static void computeOffsets(int rotation, int tileAnim) {
        boolean xSign = false, zSign = false;
        if (rotation > 20) {
            xSign = true;
            rotation = 40 - rotation;
        }
        if (rotation > 10) {
            zSign = true;
            rotation = 20 - rotation;
        }
        offsetY = 0;
        offsetX = 0;
        switch (rotation) {
          case 10:
            offsetX = -176;
            offsetY = 0;
            break;

          case 0:
            offsetY = 88;
            break;

          default:
            offsetX -= rotation * 16 + 8;
            offsetY -= rotation * 8 + 4;
            offsetY += 88;
            break;
        }
        // A tileAnim of -1 or less adds no animation offset.
        if (tileAnim > -1) {

            switch (rotation) {
              case 0:
                offsetY += 16 * tileAnim * 3 / 8 - 5;
                break;
              case 10:
                offsetX += -(32 * tileAnim * 3 / 8) + 10;
                break;
              default:
                offsetX += -(32 * tileAnim * 3 / 16) + 5;
                offsetY += 16 * tileAnim * 3 / 16 - 2;
                break;

            }
        }
        if (xSign) {
            offsetX = -offsetX;
        }
        if (zSign) {
            offsetY = -offsetY;
        }
    }

    private static void loadBoard() {
        buildBoard(true);
    }

    private static void unloadBoard() {
        buildBoard(false);
    }

    /**
     * Walks all 40 cells. Loading and unloading share this walk, so each cached image is removed
     * with the same j, k and cellOffsetX it was loaded with. Cells whose index is divisible by 10
     * use offset 0, and the rest use ROW_OFFSETS[i / 10]. Loading advances ResourceLoader.progress
     * once per cell.
     */
    private static void buildBoard(boolean load) {
        if (load) {
            GameMIDletMono2.firstRun = true;
        }

        for (byte i = 0; i < 40; ++i) {
            int offset = getCellProperty(i, 0);
            byte cellOffsetX = 0;
            if ((i % 10) != 0) cellOffsetX = ROW_OFFSETS[i / 10];
            getCellProperty(i, 2);
            if (load) {
                try {
                    // Image load failures are ignored, leaving arrowImage as it was.
                    if (offset == 34) {
                        arrowImage = Image.createImage("/" + "go" + ".png");
                    }
                } catch (Exception e) {}
            } else {
                arrowImage = null;
            }

            int j = getCellProperty(i, 3);
            if (j > -1) {
                int k = getCellProperty(i, 5);
                // Negative values from property 5 are clamped to 0.
                if (k < 0) {
                    k = 0;
                }
                if (load) {
                    loadCachedImage(j, k, cellOffsetX);
                } else {
                    removeCachedImage(j, k, cellOffsetX);
                }
            }
            if (load) {
                ++(ResourceLoader.progress);
            }
        }
    }
}
