package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost all state is static, so every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static Image sharedImage;
    int lineHeight = 14;
    private GameMIDletPunch midlet;
    private volatile Thread gameThread = null;
    public static int screenWidth;
    public static int screenHeight;
    private static int fadeStep;
    private static int fadeTimer;
    private Font font = null;
    int cursor = 0;
    private static String leftSoftKey;
    private static int initStage = 2;
    private static int[] scratchPair = new int[2];
    private static int pageIndex = 0;
    private static int menuIndex = 0;
    private static String[] menuLabels;
    private static Image backdrop = null;
    private String[] menuItems;
    private String[] helpLines;
    private byte kind;
    private static String[] textLines;
    private static int[] slotValues;
    private static InputStream resourceStream;
    private static boolean busy;
    private static GameMIDletPunch midletRef;
    private static long startTime;
    public static GameCanvas instance;
    public static byte currentLevel;
    private static byte pendingAction;
    public static byte mode;
    private static int savedRow;
    private static byte loadPercent;
    public static short levelTicks;
    public static byte phase;
    private static byte savedMode;
    private static int savedIndex;
    public static int levelTime;
    public static byte maxReached;
    public static int[] frameTable;
    public static int[][] frameBounds;
    public static int[][] rowBuckets;
    private static int levelCount;
    private static GameMIDletPunch audioController;
    private static int frameIndex;
    static byte cycleLength;
    static byte groupCount;
    private static String messageText;
    private static byte messageKind;
    private static boolean messageDirty;
    static Actor actorA;
    static int livesLeft;
    private static boolean messageActive;
    static boolean levelSuccess;
    static byte currentMessage;
    static int delay;
    static short levelIndex2;
    static int colIndex;
    static int queuedRow;
    private static byte phase2;
    private static int animTick;
    static byte controlMode;
    static boolean stageChanged;
    private static int cursorX2;
    private static int cursorY2;
    private static byte[] cellData;
    static boolean scoreDirty;
    static boolean levelWon;
    static boolean levelFinished;
    static Actor activeCircuit;
    private static byte difficultyLevel;
    private static boolean canJump;
    private static boolean gameOver;
    static short energy;
    private static byte currentSlot;
    private static byte keyLeftMask;
    private static byte bottomBarSlot;
    private static int barWidth;
    private static Actor leftCircuit;
    private static Actor nextFrame;
    private static short leftIconX;
    private static short bonusCount;
    private static short menuX;
    private static short menuY;
    private static int lastP;
    private static short[] barHeights;
    private static short[] gaugeValues;
    private static short dirtyFlags;
    private static int distance;
    private static boolean isPaused;
    private static short bandOffset;
    private static short bandHeight;
    private static short floorY;
    private static int shakeTimer;
    private static short barWidth2;
    private static short buttonY;
    private static short buttonRows;
    private static short buttonBottom;
    private static short barBaseY;
    private static short barLength;
    private static short barOffsetY;
    private static short barOffset;
    private static short labelWidth;
    private static short labelTotal;
    private static short barPercent;
    private static byte barScrolls;
    private static short[] barEndFrames;
    private static short[] barSliceFrames;
    static String[] errorArgs;
    static short[][] levelData;
    static int drawOffset;

    /**
     * Fractions are in 1/1024 of the screen. startFrac covers from the top or left edge, and
     * endFrac from the bottom or right edge. For example, a vertical startFrac of 512 on a
     * 320-pixel screen blacks out the top 160 rows.
     */
    private static void drawWipe(Graphics graphics, boolean vertical, int startFrac, int endFrac, int extraFrac) {
        int screenW = screenWidth;
        int screenH = screenHeight;
        int x = 0;
        int y = 0;
        int w = screenW;
        int h = screenH;
        graphics.setColor(0);
        
        if (vertical) {
            h = (screenH * startFrac) >> 10;
        } else {
            w = (screenW * startFrac) >> 10;
        }
        graphics.fillRect(0, 0, w, h);
        
        if (vertical) {
            h = (screenH * endFrac) >> 10;
            y = screenH - h;
        } else {
            w = (screenW * endFrac) >> 10;
            x = screenW - w;
        }
        graphics.fillRect(x, y, w, h);
    }

    static void addTicks(int amount) {
        // Both counters always advance together.
        queuedRow += amount;
        delay += amount;
    }

    /**
     * groupCount counts the rows whose first value is 0. The sum then covers rows 0..groupCount-1,
     * so it counts those rows only when they lead the array. Each holds (length - 2) / 4 entries,
     * so a 14-value row holds 3.
     */
    private static void countSegments() {
        int length = levelData.length;
        groupCount = 0;
        
        for(int i = 0; i < length; ++i) {
            short[] row;
        switch((row = levelData[i])[0]) {
        case 0:
            ++groupCount;
        default:
            break;
        }
        }
        
        levelCount = 0;
        
        for(int i = 0; i < groupCount; ++i) {
            levelCount += (levelData[i].length - 2) / 4;
        }
        
    }

    // Draws `steps` horizontal lines from x = 0, fading from startColor to endColor.
    static void drawGradientBar(Graphics graphics, int startColor, int endColor, int startX, int width, int y, int steps) {
        if(steps >= 1) {
            int r = startColor >> 16 & 255;
            int g = startColor >> 8 & 255;
            int b = startColor & 255;
            int rDiff = 0;
            int gDiff = 0;
            int bDiff = 0;
            int rMiddle = 0;
            int gMiddle = 0;
            int bMiddle = 0;
            int rDir = 1;
            int gDir = 1;
            int bDir = 1;
            int rAcc = 0;
            int gAcc = 0;
            int bAcc = 0;
            int rRem = 0;
            int gRem = 0;
            int bRem = 0;
            // This spreads each channel difference over the steps Bresenham-style. The signed
            // quotient is added every line, the remainder collects in an accumulator, and the
            // accumulator adds one unit in the channel's direction each time it passes steps.
            if(steps > 1) {
                int endR = endColor >> 16 & 255;
                int endG = endColor >> 8 & 255;
                int endB = endColor & 255;
                rDiff = endR - r;
                gDiff = endG - g;
                bDiff = endB - b;
                rMiddle = rDiff / steps;
                gMiddle = gDiff / steps;
                bMiddle = bDiff / steps;
                if(rDiff < 0) {
                    rDiff = -rDiff;
                    rDir = -1;
                }

                if(gDiff < 0) {
                    gDiff = -gDiff;
                    gDir = -1;
                }

                if(bDiff < 0) {
                    bDiff = -bDiff;
                    bDir = -1;
                }

                // The accumulator starts at half of steps to round rather than truncate. For
                // example, red 0 to 255 over 4 steps draws lines of 0, 64, 128 and 191. The end
                // colour itself is never drawn.
                if(rDiff > 0) {
                    rRem = rDiff % steps;
                    rAcc = steps >> 1;
                }

                if(gDiff > 0) {
                    gRem = gDiff % steps;
                    gAcc = steps >> 1;
                }

                if(bDiff > 0) {
                    bRem = bDiff % steps;
                    bAcc = steps >> 1;
                }
            }

            // Starting from the complement makes the first pass always call setColor. After that,
            // setColor runs only when the colour changes.
            int prevColor = ~startColor;

            for(int i = 0; i < steps; ++i) {
                if(prevColor != startColor) {
                    graphics.setColor(startColor);
                    prevColor = startColor;
                }

                graphics.drawLine(0, y, 0 + width, y);
                ++y;
                r += rMiddle;
                rAcc += rRem;
                g += gMiddle;
                gAcc += gRem;
                b += bMiddle;
                bAcc += bRem;
                if(rAcc >= steps) {
                    rAcc -= steps;
                    r += rDir;
                }

                if(gAcc >= steps) {
                    gAcc -= steps;
                    g += gDir;
                }

                if(bAcc >= steps) {
                    bAcc -= steps;
                    b += bDir;
                }

                // Each channel stays between its start and end value, so the channels recombine
                // without masking.
                startColor = r << 16 | g << 8 | b;
            }

        }
    }

    private static void runAction(int action) {
        try {
            switch(action) {
            case 0:
                if(actorA != null) {
                    // drawOffset carries frameIndex only while the Actor call runs, and it is back
                    // to 0 afterwards.
                    drawOffset = frameIndex;
                    Actor.unload(actorA);
                    drawOffset = 0;
                    System.gc();
                }
                break;
            case 1:
                Actor.attach(activeCircuit, null);
                break;
            case 2:
                drawOffset = frameIndex;
                Actor.loadCells(actorA, cursorX2, cursorY2, cellData);
                drawOffset = 0;
                Actor.prepare(actorA);
            }
        } catch (Throwable var4) {
           var4.printStackTrace();
        }
    }

    static void releaseLevel() {
        drawOffset = frameIndex;
        Actor.unload(actorA);
        drawOffset = 0;
        actorA = null;
    }

    private static void beginStage(byte stage) {
        // && binds tighter than ||. A mask of 0 always applies, and a mask equal to currentSlot
        // applies except in stage 5.
        boolean leftActive = keyLeftMask == 0 || keyLeftMask == currentSlot && stage != 5;
        boolean bottomActive = bottomBarSlot == 0 || bottomBarSlot == currentSlot && stage != 5;
        short offsetX = 0;
        int height = screenHeight;
        // Stage 3 keeps the full screen, and every other stage gives up the bands that are active.
        switch(stage) {
        case 3:
            break;
        default:
            if(leftActive) {
                offsetX = bandOffset;
            }

            if(bottomActive) {
                height -= bandHeight;
            }
        }

        setClip2(0, offsetX, screenWidth, height);
        phase2 = stage;
        animTick = 0;
        stageChanged = true;
        updateState(0, 0, 0);
    }

    private static void showMessage(byte type) {
        messageActive = true;
        currentMessage = type;
        messageDirty = true;
        messageText = null;
        // Types 9 to 11 count as success and add ticks: 3000 for type 11, 10000 otherwise. Every
        // other type is a failure, and types 4 to 6 also cost a life.
        if(type != 9 && type != 10 && type != 11) {
            levelSuccess = false;
            if(type == 4 || type == 5 || type == 6) {
                --livesLeft;
            }

            switch(type) {
            case 0:
            case 3:
            case 7:
                messageText = getString(223);
                break;
            case 1:
                messageText = getString(224);
                break;
            case 2:
                // actorA must be set for type 2. The argument slot is cleared again straight
                // after, so errorArgs keeps no reference.
                errorArgs[0] = actorA.name;
                messageText = fillPlaceholders(206, errorArgs);
                errorArgs[0] = null;
                break;
            default:
                messageText = getString(212);
            }

            messageKind = 10;
            beginStage((byte)12);
        } else {
            if(type == 11) {
                addTicks(3000);
            } else {
                addTicks(10000);
            }

            levelSuccess = true;
            if(type == 11) {
                messageText = getString(205);
            } else {
                messageText = getString(type != 9 ? 224 : 223);
            }

            messageKind = 9;
            beginStage((byte)12);
            if(controlMode == 0 && colIndex + 1 == (levelData[levelIndex2].length - 2) / 4) {
                return;
            }
        }

    }

    /**
     * Inserts limit into a descending array, shifting smaller values down one place and dropping
     * the last. For example, [90,50,10] with limit 60 becomes [90,60,50]. A limit no larger than
     * the last value, or an empty array, leaves it unchanged. A tie goes after the equal entries.
     */
    private static void sortArray() {
        int[] values = null;
        int limit = queuedRow;
        switch(controlMode) {
            case 0:
                values = frameBounds[levelIndex2];
                break;
            case 1:
                values = frameTable;
                limit = colIndex;
                break;
            case 2:
                values = rowBuckets[colIndex];
                break;
            default:
                return;
        }

        int length;
        int pos = length = values.length;

        // pos starts one past the end, so the first shift reads the last element but writes
        // nothing. That dropped value is the one that falls off the table.
        while(pos > -1) {
            int prev = pos > 0 ? values[pos - 1] : 0;
            if(pos > 0 && prev < limit) {
                if(pos < length) {
                    values[pos] = prev;
                }

                --pos;
            } else {
                if(pos >= length) {
                    break;
                }

                values[pos] = limit;
                return;
            }
        }

    }

    private static void updateGame(int step) {
        boolean refresh = false;
        boolean sortNeeded = false;
        levelFinished = false;
        levelWon = false;
        scoreDirty = false;
        int nextAction = -4;
        int savedCol = colIndex;
        if(step == 0) {
            setMode(13);
            activeCircuit.animData[5] &= ~1;
            if(currentMessage == 11) {
                Actor.setState(actorA, 4);
            }
        }

        Actor.advance(activeCircuit, step);
        int extent = cachedExtent(activeCircuit.animData);
        // Nothing happens until the animation has run 1000 units past its cached extent.
        if(animTick >= extent + 1000) {
            switch(controlMode) {
            case 0:
                refresh = true;
                nextAction = 60;
                if(levelIndex2 < groupCount) {
                    mode = 3;
                    savedRow = queuedRow;
                    pendingAction = (byte)(colIndex + 1);
                    currentLevel = (byte)levelIndex2;
                    if(currentMessage == 9 || currentMessage == 10) {
                        ++loadPercent;
                    }
                }

                int total = colIndex;

                // Each earlier group adds length / 4 to the overall index of the finished entry.
                for(int i = 0; i < levelIndex2; ++i) {
                    total += levelData[i].length / 4;
                }

                // maxReached only grows. levelWon is set only the first time entry 0 is completed.
                if(maxReached <= total) {
                    if(total == 0) {
                        levelWon = true;
                    }

                    maxReached = (byte)(total + 1);
                }

                if(GameMIDletPunch.trialMode) {
                    currentLevel = -1;
                    refresh = true;
                }

                // A trialLimit of -1 or below means no limit. Past the limit, the screen changes
                // and the method returns before sorting or refreshing the view.
                if(total < GameMIDletPunch.trialLimit - 1 || GameMIDletPunch.trialLimit <= -1 || !GameMIDletPunch.trialMode) {
                    short[] group = levelData[levelIndex2];
                    if(colIndex + 1 >= (group.length - 2) / 4) {
                        sortNeeded = true;
                        // levelTime holds one bit per group, so levelFinished fires only the first
                        // time the last group is completed. An int gives room for at most 32
                        // groups.
                        int mask = 1 << levelIndex2;
                        if((levelTime & mask) == 0) {
                            if(levelIndex2 == groupCount - 1) {
                                levelFinished = true;
                            }

                            levelTime |= mask;
                        }

                        currentLevel = -1;
                    }
                    break;
                }

                audioController.changeScreen(87);
                return;
            case 1:
                if((levelTicks = (short)(colIndex + 1)) < 0) {
                    // Negative values are wrapped up by whole cycles, so cycleLength must be
                    // nonzero. For example, -3 with a cycle of 5 becomes 2.
                    levelTicks = (short)(levelTicks + (-levelTicks / cycleLength + 1) * cycleLength);
                }

                phase = 3;
                savedMode = (byte)activeCircuit.mode;
                savedIndex = queuedRow;
                refresh = true;
                ++savedCol;
                break;
            case 2:
                nextAction = 61;
                sortNeeded = true;
            }

            if(sortNeeded) {
                sortArray();
                refresh = true;
            }

            if(refresh) {
                updateView(false);
            }

            // -4 means no screen change: play continues at savedCol, which mode 1 has already
            // advanced to the next column.
            if(nextAction == -4) {
                startLevel(savedCol);
            } else if(nextAction == 1) {
                changeState(20);
            } else {
                audioController.changeScreen(nextAction);
            }

        }
    }

    private static void setMode(int value) {
        // Value 9 plays an animation instead and leaves difficultyLevel unchanged.
        if(value == 9) {
            Actor.playAnimation(activeCircuit, 20, true);
        } else {
            setFrame(value);
        }

    }

    private static void setFrame(int frame) {
        difficultyLevel = (byte)frame;
        Actor.setFrame(activeCircuit, frame);
    }

    private static void addEnergy(int amount) {
        if(!gameOver && canJump) {
            // amount is cut to a byte before adding, so 200 becomes -56. Energy is then clamped to
            // 0..100, and nothing changes while gameOver is set or canJump is false.
            energy += (byte)amount;
            if(energy < 0) {
                energy = 0;
            } else if(energy > 100) {
                energy = 100;
            }

            setRepaintFlag();
        }
    }

    private static void initSprite(short[] sprite, int id, int unused, boolean flag) {
        sprite[0] = (short)id;
        sprite[1] = 0;
        setSpriteImage(sprite, getImageVariant(id, 0, 0), flag);
    }

    // Digit strips hold 10 frames, or 11 when the flag is set.
    private static void setSpriteImage(short[] sprite, Image image, boolean flag) {
        int flagValue = flag ? 1 : 0;
        sprite[4] = (short)flagValue;
        int rows = flag ? 11 : 10;
        sprite[2] = (short)image.getWidth();
        sprite[3] = (short)(image.getHeight() / rows);
    }

    /**
     * Digits are drawn right to left from the frame at height h * digit, so the leftmost digit
     * lands at x. For example, 305 with w = 8 puts 3, 0 and 5 at x, x+8 and x+16. Zero and
     * negative values draw nothing.
     */
    private static void drawNumber(short[] sprite, Graphics graphics, Image image, int x, int y, int value) {
        int digits = 0;

        for(int t = value; t > 0; t /= 10) {
            ++digits;
        }

        int index = 0;
        short w = sprite[2];
        short h = sprite[3];

        while(value > 0) {
            // 20 is Graphics.TOP | Graphics.LEFT.
            drawImageClipped(graphics, image, 0, h * (value % 10), w, h, 0, x + w * (digits - index - 1), y, 20);
            value /= 10;
            ++index;
        }

    }

    static void loadLevelData(Animation anim, int id) {
        anim.records = null;
        anim.recordIndex = 0;

        int i;
        for(i = 0; i < anim.slots.length; ++i) {
            anim.slots[i] = 0;
        }

        anim.interval = 80;

        DataInputStream stream;
        byte count;
        try {
            stream = openDataStream(5, id);
            // This byte is read signed, and adding 256 maps negatives to 0..255 before scaling by
            // 1000.
            anim.duration = stream.readByte();
            if(anim.duration < 0) {
                anim.duration += 256;
            }

            anim.duration *= 1000;
            anim.mode = stream.readByte();
            anim.variant = stream.readByte();
            anim.name = readString(stream);
            count = stream.readByte();
            anim.records = new byte[count][];

            for(i = 0; i < count; ++i) {
                byte nameLen = stream.readByte();
                byte entryCount = stream.readByte();
                // Record layout: [0] entry count, [1] name length, then name bytes from 3, then
                // 29-byte entries from recordOffset. Negative lengths make the allocation throw.
                // The empty catch below then swallows it and leaves the animation partly filled.
                anim.records[i] = new byte[nameLen + 3 + entryCount * 29];
                byte[] entry = anim.records[i];
                entry[1] = nameLen;
                entry[0] = entryCount;
                int namePos = 3;
                int pos = recordOffset(entry, 0);

                int k;
                for(k = 0; k < nameLen; ++k) {
                    entry[namePos++] = stream.readByte();
                }

                // Each entry takes 29 bytes: a 4-byte header and five 5-byte points, unused points padded with type 7.
                for(k = 0; k < entryCount; ++k) {
                    entry[pos] = stream.readByte();
                    // The stream gives header bytes 0, 1, 2, but they are stored at offsets 0, 2,
                    // 1.
                    entry[pos + 2] = stream.readByte();
                    entry[pos + 1] = stream.readByte();
                    byte pointCount = stream.readByte();
                    entry[pos + 3] = pointCount;
                    int pointPos = pos + 4;

                    for(int j = 0; j < 5; ++j) {
                        if(j < pointCount) {
                            entry[pointPos] = stream.readByte();
                            entry[pointPos + 1] = stream.readByte();
                            entry[pointPos + 2] = stream.readByte();
                            entry[pointPos + 3] = stream.readByte();
                            entry[pointPos + 4] = stream.readByte();
                        } else {
                            entry[pointPos] = 7;
                            entry[pointPos + 1] = 0;
                            entry[pointPos + 2] = 0;
                            entry[pointPos + 3] = 0;
                            entry[pointPos + 4] = 0;
                        }

                        pointPos += 5;
                    }

                    pos += 29;
                }
            }

            for(i = 0; i < 8; ++i) {
                anim.slots[i] = stream.readByte();
            }

            // These string groups are only read to move the stream past them. Their contents are
            // discarded.
            for(i = 0; i < 4; ++i) {
                byte groupLen = stream.readByte();

                for(int j = 0; j < groupLen; ++j) {
                    readString(stream);
                }
            }

            count = stream.readByte();

            for(i = 0; i < count; ++i) {
                readString(stream);
            }

            for(i = 0; i < 6; ++i) {
                anim.animData[i] = stream.readByte();
                anim.animPairs[i][0] = stream.readByte();
                anim.animPairs[i][1] = stream.readByte();
            }

            stream.close();
        } catch (Throwable var11) {
        }

        // This runs whether or not parsing failed. Slots were zeroed and interval reset first, so
        // a failed read leaves those defaults.
        releaseResource(5, id);
        System.gc();
    }

    private static void resetState() {
        nextFrame = null;
        leftCircuit = null;
        barLength = 0;
        labelTotal = 0;
        labelWidth = 0;
        barPercent = 0;
        bandOffset = 0;
        bandHeight = 0;
        menuY = 0;
        menuX = 0;
        buttonBottom = 0;
        buttonRows = 0;
        buttonY = 0;
        barWidth2 = 0;
        dirtyFlags = 0;
        bonusCount = 0;
        leftIconX = 0;
        lastP = 0;
        barScrolls = 0;

        // The arrays are zeroed before the sprite setup below fills in sizes. The layout that
        // follows reads those sizes, so this order must hold.
        for(int i = 0; i < 5; ++i) {
            gaugeValues[i] = barHeights[i] = 0;
        }

        for(int i = 0; i < 9; ++i) {
            barSliceFrames[i] = barEndFrames[i] = 0;
        }

        initSprite(gaugeValues, 71, 0, false);
        audioController.setLoadProgress(50);
        initSprite(barHeights, 72, 0, true);
        audioController.setLoadProgress(55);
        initFrameSprite(barSliceFrames, 73, 0, 3, 100);
        initFrameSprite(barEndFrames, 74, 0, 4, 50);
        audioController.setLoadProgress(60);
        audioController.setLoadProgress(65);
        getImageVariant(78, 0, 0);
        getImageVariant(79, 0, 0);
        getImageVariant(75, 0, 0);
        getImageVariant(76, 0, 0);
        getImageVariant(77, 0, 0);
        int w = screenWidth;
        int timerValue = fadeTimer;
        int screenH = screenHeight;
        // Four digit widths of the barHeights strip. Shift binds looser than minus, so the next
        // lines halve (w - spriteWidth). For example, w = 240 with 10-pixel digits gives barWidth2
        // = 96.
        int spriteWidth = barHeights[2] << 2;
        buttonY = (short)(timerValue - (spriteWidth >> 1));
        barWidth2 = (short)((w - spriteWidth >> 1) - 4);
        buttonRows = 2;
        buttonBottom = (short)(barWidth2 + 6 + spriteWidth - 1);
        barWidth = gaugeValues[2] * 7;
        short gauge3;
        // A quarter of the gauge frame height is used as a margin from the right and bottom edges.
        int half = (gauge3 = gaugeValues[3]) >> 2;
        menuX = (short)(w - (barWidth + half));
        menuY = (short)(screenH - (gauge3 + half));
        Image leftImage = getImageVariant(75, 0, 0);
        Image middleImage = getImageVariant(76, 0, 0);
        Image rightImage = getImageVariant(77, 0, 0);
        labelWidth = (short)leftImage.getWidth();
        labelTotal = (short)(labelWidth + middleImage.getWidth());
        barLength = (short)(labelTotal + rightImage.getWidth() - 3);
        int height = getImageVariant(78, 0, 0).getHeight();
        barOffsetY = (short)(menuY + (gauge3 - height));
        barBaseY = (short)(barOffsetY + height);
        barOffset = (short)(height / 3);
        // bandHeight and floorY share this value, so beginStage trims it from the clip height.
        bandHeight = floorY = (short)(screenH - (barBaseY - (barOffset + barSliceFrames[3])));
        bandOffset = 30;
        shakeTimer = 0;
    }

    private static void setRepaintFlag() {
        dirtyFlags = (short)(dirtyFlags | 64);
    }

    private static void setFlagBit(boolean flag) {
        if(flag) {
            dirtyFlags = (short)(dirtyFlags | 4);
        } else {
            dirtyFlags = (short)(dirtyFlags | 8);
        }

    }

    private static void setPaused(boolean paused) {
        // The bit is raised only on a real change, so repeated calls with the same value cause no
        // redraw.
        if(isPaused != paused) {
            isPaused = paused;
            dirtyFlags = (short)(dirtyFlags | 16);
        }

    }

    private static void resetPlayer() {
        distance = 0;
        isPaused = true;
        lastP = queuedRow;
        // The displayed bar starts from the current energy, and lastP from the current queuedRow.
        barPercent = energy;
        shakeTimer = 0;
        leftIconX = 0;
        bonusCount = 0;
    }
}
