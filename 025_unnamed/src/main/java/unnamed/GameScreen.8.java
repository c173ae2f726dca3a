package unnamed;

import com.ixvovio.game.GameMIDletIce2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends Canvas {
    public int mode;
    public int subMode;
    public int modeTime;
    public int viewTop;
    public int viewHeight;
    public int viewWidth;
    public int screenWidth;
    public int screenHeight;
    public int frameCounter = 0;
    public int tickCounter = 0;
    private String[] textLines = null;
    public boolean initialized;
    public static final int[] diffBuffer;
    public static final int[] baseState;
    public static int[][][] frameData;
    public static final int[] valueTable;
    public static boolean repaintPending;
    public static int gameState;
    public static final GameObject[] objects;
    public static int previousGameState;
    private static Object lock;
    public static long lastFrameTime;
    public static final long frameDuration;
    public static GameScreen instance;
    public static GameMIDletIce2 midlet;
    public static GameObject currentObject;
    public static int cursorPos;
    private static Graphics bufferGraphics;
    private static final int[] layoutMap;
    public static final int[][] animTable;
    public static final int[][][] layoutCache;
    public static int animIndex;
    public static int leftPriority;
    public static int rightPriority;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static int emptyLeftCommand;
    public static int emptyRightCommand;
    private static int activeLeft;
    private static int activeRight;
    private static int lastLeft;
    private static int lastRight;
    private static Command[] commands;
    public static int anchorMode;
    public static int targetX;
    public static int targetY;
    public static int previousAnchor;
    public static int previousX;
    public static int previousY;
    public static int transitionStep;
    public static int transitionLength;
    public static int originX;
    public static int originY;
    public static int worldWidth;
    public static int worldHeight;
    public static int cameraX;
    public static int cameraY;
    public static int scaleX;
    public static int scaleY;
    public static int viewWorldWidth;
    public static int viewWorldHeight;

    // Builds (or reuses) the row list of the background layout for the given screen
    // and loads the images and fonts it needs.
    public static final void loadLayout(int screen) {
        int layout = layoutMap[screen];
        // The images of a different layout are released before a new one is loaded, so only one
        // layout's images are held at a time. Asking for the current layout again does nothing.
        if (animIndex != -1 && layout != animIndex) {
            unloadLayout();
        }
        if (layout != animIndex) {
            animIndex = layout;
            int[][] rows = layoutCache[animIndex];
            // A negative font variant is clamped to 0 before use. Both loading here and releasing
            // later read the same entry, so the two stay in step.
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
                    // A solid fill row is added only when the image rows do not reach the view
                    // height. It closes the gap between the middle and bottom images.
                    fill = 1;
                }
                if (rows == null) {
                    rows = new int[rowCount][];
                    int spare = 0;
                    int index = 0;
                    getImage(97, 0);
                    index++;
                    rows[0] = createImageRow(0, 64, 97, 1, 1, 0);
                    int rowY = 0 + (rows[0][2] - 58);
                    getImage(98, 0);
                    index++;
                    rows[1] = createImageRow(rowY, 128, 98, 1, 1, 0);
                    if (fill != 0) {
                        rowY += rows[1][2];
                        index++;
                        rows[2] = createFillRow(-8159319, rowY, instance.viewHeight - total);
                    }
                    // rows[index - 1] is whichever row came last, the fill or the second image, so
                    // the bottom image overlaps it by 60.
                    int lastY = rowY + (rows[index - 1][2] - 60);
                    getImage(99, 0);
                    rows[index] = createImageRow(lastY, 256, 99, 1, 1, 0);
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
                // animIndex is 1 or 4 here, so hasHeader is always 0 and the layout starts with a
                // coloured fill of height topMargin.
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
                    topMargin = instance.viewTop + 0;
                    int extra;
                    // A quarter of the leftover screen height is added to the top margin, which
                    // pushes the rows down. With limit 320, total 200 and viewTop 20 the margin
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
                    // When the free space is more than an eighth of the screen, it is split into
                    // up to three gaps between rows of a quarter each, plus a final fill.
                    // Otherwise only the final fill row is reserved.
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
                        rows[0] = createImageRow(0, 8, 100, 1, 1, 0);
                    } else {
                        index++;
                        rows[0] = createFillRow(topColor, 0, topMargin);
                    }
                    int titleY = 0 + (rows[0][2] - 0);
                    getImage(101, 0);
                    index++;
                    rows[1] = createImageRow(titleY, 16, 101, 1, 1, titleVariant);
                    int row1Y = titleY + (rows[1][2] - 0);
                    getImage(102, 0);
                    index++;
                    rows[2] = createImageRow(row1Y, 32, 102, 1, 1, rowVariant);
                    int row2Y = row1Y + (rows[2][2] - 0);
                    getImage(103, 0);
                    index++;
                    rows[3] = createImageRow(row2Y, 64, 103, 1, 1, rowVariant);
                    if (gap > 0) {
                        spacers--;
                        row2Y += rows[3][2];
                        index++;
                        rows[4] = createFillRow(fillColor, row2Y, gap);
                        total += gap;
                    }
                    int row3Y = row2Y + (rows[index - 1][2] - 0);
                    getImage(102, 0);
                    rows[index++] = createImageRow(row3Y, 128, 102, 1, 1, rowVariant);
                    // spacers limits how many gaps are placed between rows. The first gap used one
                    // in advance, so only the next two image boundaries get a gap each.
                    if (gap > 0 && --spacers > 0) {
                        row3Y += rows[index - 1][2];
                        rows[index++] = createFillRow(fillColor, row3Y, gap);
                        total += gap;
                    }
                    int row4Y = row3Y + (rows[index - 1][2] - 0);
                    getImage(103, 0);
                    rows[index++] = createImageRow(row4Y, 256, 103, 1, 1, rowVariant);
                    if (gap > 0 && --spacers > 0) {
                        row4Y += rows[index - 1][2];
                        rows[index++] = createFillRow(fillColor, row4Y, gap);
                        total += gap;
                    }
                    int row5Y = row4Y + (rows[index - 1][2] - 0);
                    getImage(102, 0);
                    rows[index++] = createImageRow(row5Y, 512, 102, 1, 1, rowVariant);
                    if (fill != 0) {
                        // The final fill takes whatever height is still left between the
                        // accumulated total and the limit.
                        rows[index] = createFillRow(fillColor, row5Y + rows[index - 1][2], limit - total);
                    }
                }
            }
            if (animIndex == 2) {
                rowCount++;
                int y1 = total + getImage(104, 0).getHeight();
                rowCount += 2;
                getImage(107, 0);
                // Layout 2 is mirrored around a centred middle row. Images 105/106 and 107/108
                // form pairs above and below it, so each overlap counts twice.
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
                    rows[0] = createImageRow(0, 128, 104, 1, 1, 0);
                    // the first row is centred; the others grow upwards and downwards from it
                    int upperY;
                    int lowerY = (upperY = instance.viewHeight - rows[0][2] >> 1) + rows[0][2];
                    rows[0][1] = upperY;
                    index++;
                    if (fill != 0) {
                        // The remaining height is split in half, rounding up, between a fill below
                        // and a fill above the centre row.
                        int half = instance.viewHeight - total + 1 >> 1;
                        upperY -= half;
                        index++;
                        rows[1] = createFillRow(-16777216, lowerY, half);
                        index++;
                        rows[2] = createFillRow(-16777216, upperY, half);
                        lowerY += half;
                    }
                    // Each outer image overlaps the one next to it, by 48 and then by 49. The
                    // images above are placed by subtracting their own height from the upper edge.
                    lowerY -= 48;
                    rows[index] = createImageRow(lowerY, 256, 105, 1, 1, 0);
                    int topY = upperY - (rows[index][2] - 48);
                    int bottomY = lowerY + rows[index++][2];
                    rows[index++] = createImageRow(topY, 256, 106, 1, 1, 0);
                    bottomY -= 49;
                    rows[index] = createImageRow(bottomY, 512, 107, 1, 1, 0);
                    int outerTopY = topY - (rows[index][2] - 49);
                    index++;
                    rows[index] = createImageRow(outerTopY, 512, 108, 1, 1, 0);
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
                    rows[0] = createImageRow(0, 0, 109, 1, 1, 0);
                    int rowY1 = 0 + (rows[0][2] - 30);
                    getImage(110, 0);
                    rows[1] = createImageRow(rowY1, 16, 110, 1, 1, 0);
                    int rowY2 = rowY1 + (rows[1][2] - 0);
                    getImage(111, 0);
                    rows[2] = createImageRow(rowY2, 32, 111, 1, 1, 0);
                    int rowY3 = rowY2 + (rows[2][2] - 0);
                    getImage(112, 0);
                    rows[3] = createImageRow(rowY3, 64, 112, 1, 1, 0);
                    int rowY4 = rowY3 + (rows[3][2] - 0);
                    getImage(113, 0);
                    rows[4] = createImageRow(rowY4, 128, 113, 1, 1, 0);
                    int rowY5 = rowY4 + (rows[4][2] - 0);
                    getImage(114, 0);
                    rows[5] = createImageRow(rowY5, 256, 114, 1, 1, 0);
                    int rowY6 = rowY5 + (rows[5][2] - 0);
                    getImage(115, 0);
                    rows[6] = createImageRow(rowY6, 512, 115, 1, 1, 0);
                    if (fill != 0) {
                        rows[7] = createFillRow(-288969, rowY6 + rows[6][2], instance.viewHeight - bottom);
                    }
                }
            }
            if (rows != null) {
                layoutCache[animIndex] = rows;
            }
            int fontBase;
            if ((fontBase = animTable[animIndex][0]) > -1) {
                // Loads the 26-glyph font and the 9-glyph digit set of the layout. The digits
                // always use variant 0 here, but unloadLayout releases them with variant
                // animTable[][3].
                loadImages((Image[]) null, fontBase, 26, animTable[animIndex][1]);
                loadImages((Image[]) null, animTable[animIndex][2], 9, 0);
            }
        }
    }

    // Releases the images loaded for the current layout.
    public static final void unloadLayout() {
        if (animIndex != -1) {
            if (animIndex == 0) {
                releaseImage(97, 0);
                releaseImage(98, 0);
                releaseImage(99, 0);
            }
            if (animIndex == 1 || animIndex == 4) {
                int titleVariant = 0;
                int rowVariant = 0;
                if (animIndex == 4) {
                    titleVariant = 3;
                    rowVariant = 4;
                }
                // These releases mirror the getImage calls in loadLayout, one per row, so any
                // reference counting stays balanced. Image 100 is released even though layouts 1
                // and 4 never load it.
                releaseImage(100, 0);
                releaseImage(101, titleVariant);
                releaseImage(102, rowVariant);
                releaseImage(103, rowVariant);
                releaseImage(102, rowVariant);
                releaseImage(103, rowVariant);
                releaseImage(102, rowVariant);
            }
            if (animIndex == 2) {
                releaseImage(104, 0);
                releaseImage(107, 0);
                releaseImage(108, 0);
                releaseImage(105, 0);
                releaseImage(106, 0);
            }
            if (animIndex == 3) {
                releaseImage(109, 0);
                releaseImage(110, 0);
                releaseImage(111, 0);
                releaseImage(112, 0);
                releaseImage(113, 0);
                releaseImage(114, 0);
                releaseImage(115, 0);
            }
            int fontBase;
            if ((fontBase = animTable[animIndex][0]) > -1) {
                int fontVariant = animTable[animIndex][1];
                for (int n = 0; n < 26; n++) {
                    releaseImage(fontBase + n, fontVariant);
                }
                int digitVariant = animTable[animIndex][3];
                int digitBase = animTable[animIndex][2];
                for (int n = 0; n < 9; n++) {
                    releaseImage(digitBase + n, digitVariant);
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
        // Both ends are inclusive, so a time on the boundary of two adjacent segments is taken by
        // the earlier one.
        if (time >= start && time <= end) {
            int t;
            int t2;
            // t is the position inside the segment in 10-bit fixed point, 0 at start and 1024 at
            // end; t2 and t3 are its square and cube kept at the same scale. With start 100, end
            // 200 and time 150, t is 512, t2 is 256 and t3 is 128. A segment with start equal to
            // end divides by zero here.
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

    /**
     * Sets the count to zero and primes the range with extreme values, so the first added segment
     * always replaces both bounds.
     */
    public static final void resetCurve(int[] curve) {
        curve[0] = 0;
        curve[1] = Integer.MAX_VALUE;
        curve[2] = -2147483647;
    }

    public static final void addCurveSegment(int[] curve, int start, int end, int from, int to, int startSlope, int endSlope) {
        int count;
        // When the buffer is full, further segments are dropped without notice.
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
        // The JAD_SK_PLACEMENT property decides which side gets which priority and key code.
        // Anything other than "0" swaps the two sides. A missing property counts as "0".
        if ((appProperty = ((MIDlet) midlet).getAppProperty("JAD_SK_PLACEMENT")) == null) {
            appProperty = "0";
        }
        if (appProperty.trim().toLowerCase().equals("0")) {
            leftPriority = 1;
            rightPriority = 2;
            emptyLeftCommand = 0;
            emptyRightCommand = 1;
            leftSoftKey = -1;
            rightSoftKey = -4;
        } else {
            leftPriority = 2;
            rightPriority = 1;
            emptyLeftCommand = 1;
            emptyRightCommand = 0;
            leftSoftKey = -4;
            rightSoftKey = -1;
        }
        // Entries 0/1 and 9/10 are blank placeholder commands. Slot 0 or 1, depending on
        // placement, marks an empty soft key, and the getters return null for it.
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
        // Commands are replaced only when the pair changes. Because of operator precedence, the
        // test reads (activeLeft != -1 && lastLeft != left) || lastRight != right. A -1 argument
        // selects the empty placeholder for that side.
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
            originX = instance.viewLeft;
            originY = instance.viewTop;
        }
        cameraY = 0;
        cameraX = 0;
        // 12288 is 0.75 in 20-bit fixed point (12288 / 1048576 * 64 = 0.75), so the visible world
        // is the view size divided by that factor.
        scaleY = 12288;
        scaleX = 12288;
        if (offset) {
            viewWorldWidth = (int) (((long) instance.viewWidth << 20) / scaleX);
            viewWorldHeight = (int) (((long) instance.viewHeight << 20) / scaleY);
            return;
        }
        // Without the offset the world view also covers the area left of and above the view, since
        // origin stays at 0.
        viewWorldWidth = (int) (((long) instance.viewWidth + instance.viewLeft << 20) / scaleX);
        viewWorldHeight = (int) (((long) instance.viewHeight + instance.viewTop << 20) / scaleY);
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
                // The anchor puts the target a quarter, half or three quarters across the view,
                // and three quarters of the way down. Any anchor except -1 then shifts the camera
                // right by an eighth of the view width.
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
        // When step equals length, only the previous anchor is used, at full weight.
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
        // Flag 1 interpolates toward the next key, and after the last key it wraps back to the
        // first. anim[2] - anim[1] is the time still left in the current key, so the result starts
        // near the next key's value and moves toward the current one. With value 10, next value
        // 20, duration 100 and 25 left, the result is 10 + 10 * 25 / 100 = 12.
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
        // Clears flag 4, which marks that a non-looping animation has reached its end.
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

    /**
     * Returns the position moved back by half the size, so an item of that size is centred on the
     * position.
     */
    public static final int centerOffset(int position, int size) {
        return position - (size >> 1);
    }
}
