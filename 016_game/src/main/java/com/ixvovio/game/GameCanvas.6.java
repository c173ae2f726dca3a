package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: saving and loading progress, stage setup, sprite animation helpers
// and drawing of the sky bands.
public final class GameCanvas extends Canvas implements Runnable {
    static Image screenImage;
    private boolean shown;
    private static boolean initialized;
    public static int screenWidth;
    public static int screenHeight;
    private Font font = null;
    int state = 0;
    private static int tickCount = 0;
    private static Image cachedImage = null;
    private static int scrollY;
    public boolean needsRepaint = true;
    private static Font smallFont = Font.getFont(0, 0, 8);
    private String[] messageLines;
    private byte messageType;
    private boolean messageFlag;
    private static boolean loaded;
    private static int[] valueTable;
    private static GameMIDletPunch midlet;
    private static boolean loading;
    private static int loadCounter;
    public static GameCanvas instance;
    public static byte currentLevel;
    private static byte pendingAction;
    public static byte lifeCount;
    public static byte mode;
    private static int savedScore;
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
    public static int viewX;
    public static int viewY;
    private static int viewOffset;
    private static int loadingStage;
    static int clipX;
    static int clipWidth;
    private static int clipY;
    static int clipHeight;
    static boolean flipSprite;
    private static final short[] tmpRect;
    private static byte bandIndex;
    private static int cooldown;
    private static int[][] palette;
    private static byte[][] bandColors;
    private static int groundY;
    private static int clipX0;
    private static int clipY0;
    private static int clipX1;
    private static int clipY1;
    static int debugCode;
    private static StringBuffer textBuffer;
    private static int stageTarget;
    private static GameObject[] objects;
    private static boolean ready;
    static GameObject actorA;
    private static int actorIndex;
    static int levelTimer;
    static int livesLeft;
    private static boolean stageCleared;
    private static boolean stageFailed;
    static boolean stageStarted;
    private static short flags;
    static int delay;
    static short levelIndex2;
    static int colIndex;
    static int queuedRow;
    static byte controlMode;
    static boolean autoAdvance;
    private static int spawnX;
    private static int spawnY;
    private static byte[] stageLayout;
    private static byte[] levelTable;
    static GameObject activeCircuit;
    private static boolean canJump;
    private static boolean canSlide;
    private static boolean canDash;
    static short energy;
    private static int comboCount;
    private static byte currentSlot;
    private static byte maxRow;
    private static byte keyLeftMask;
    private static byte bottomBarSlot;
    private static GameObject leftCircuit;
    private static GameObject nextFrame;
    private static short bandOffset;
    private static short bandHeight;
    static short[][] levelStages;
    private static byte[][][] stageLayouts;
    private static short cursorX;
    private static short cursorY;
    private static short offsetD;
    private static short offsetE;
    static short[] frameData;
    static short[][] frameSets;
    static short[][] frameIndex2;
    private static int[] stageTargets;

    public static boolean saveState(boolean fresh) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dos = null;
        boolean saved;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dos = new DataOutputStream(byteArrayOutputStream);

            // A fresh save zeroes every persisted field first, so the record holds defaults under
            // header 41.
            if (fresh) {
                dos.writeInt(41);

                currentLevel = -1;
                levelTicks = 0;
                loadPercent = 0;
                mode = 0;
                lifeCount = 0;
                pendingAction = 0;
                savedIndex = 0;
                savedScore = 0;
                savedMode = 0;
                phase = 0;
                maxReached = 0;
                levelTime = 0;
                for (int i = 0; i < 5; i++) {
                    frameTable[i] = 0;
                }
                for (int i = frameBounds.length - 1; i > -1; i--) {
                    for (int j = 0; j < 5; j++) {
                        frameBounds[i][j] = 0;
                    }
                }
                for (int i = rowBuckets.length - 1; i > -1; i--) {
                    for (int j = 0; j < 5; j++) {
                        rowBuckets[i][j] = 0;
                    }
                }
            } else {
                dos.writeInt(42);
            }

            dos.writeByte(currentLevel);
            dos.writeByte(pendingAction);
            dos.writeByte(lifeCount);
            dos.writeByte(mode);
            dos.writeInt(savedScore);
            dos.writeByte(loadPercent);
            dos.writeShort(levelTicks);
            dos.writeByte(phase);
            dos.writeByte(savedMode);
            dos.writeInt(savedIndex);
            dos.writeInt(levelTime);
            dos.writeByte(maxReached);
            for (int i = 0; i < 5; i++) {
                dos.writeInt(frameTable[i]);
            }
            // Both two-dimensional tables are written from the last row to the first, five ints
            // per row. loadState reads them in the same order, and any change to a row width or
            // the direction breaks older records.
            for (int i = frameBounds.length - 1; i > -1; i--) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(frameBounds[i][j]);
                }
            }
            for (int i = rowBuckets.length - 1; i > -1; i--) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(rowBuckets[i][j]);
                }
            }

            saveRecord("s.dat", 4, byteArrayOutputStream.toByteArray());
            saved = true;
        } catch (IOException e) {
            saved = false;
        }

        // Closing happens in its own try so that a close failure cannot change the result already
        // decided.
        try {
            if (dos != null) {
                dos.close();
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        } catch (Exception e) {
        }

        // Sync runs whether or not the save succeeded.
        if (GameMIDletPunch.autoSync) {
            syncLevelData();
        }

        return saved;
    }

    private static boolean loadState(boolean afterLoad) {
        boolean success = false;
        DataInputStream is = null;
        try {
            is = openRecordStream("s.dat", 4);

            int magic = 0;
            try {
                magic = is.readInt();
            } catch (Exception e) {
            }
            // Only header 42 is accepted. A record written by saveState(true) carries 41, so
            // loading it restores nothing and writes the defaults again. A failed header read
            // leaves 0 and takes the same path.
            if (magic == 42) {
                // Fields must be read in exactly the order saveState writes them. A record cut
                // short after the header throws midway, leaving earlier fields overwritten and
                // success false.
                currentLevel = is.readByte();
                pendingAction = is.readByte();
                lifeCount = is.readByte();
                mode = is.readByte();
                savedScore = is.readInt();
                loadPercent = is.readByte();
                levelTicks = is.readShort();
                phase = is.readByte();
                savedMode = is.readByte();
                savedIndex = is.readInt();
                levelTime = is.readInt();
                maxReached = is.readByte();
                for (int i = 0; i < 5; i++) {
                    frameTable[i] = is.readInt();
                }
                for (int i = frameBounds.length - 1; i > -1; i--) {
                    for (int j = 0; j < 5; j++) {
                        frameBounds[i][j] = is.readInt();
                    }
                }
                for (int i = rowBuckets.length - 1; i > -1; i--) {
                    for (int j = 0; j < 5; j++) {
                        rowBuckets[i][j] = is.readInt();
                    }
                }
                success = true;
            } else {
                saveState(true);
            }
        } catch (IOException e) {
        }

        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }

        if (GameMIDletPunch.autoSync) {
            syncLevelData();
        }

        return success;
    }

    public static void startLevel(int stageIndex) {
        loading = true;
        loadingStage = stageIndex;
        reset2();
    }

    private static void reset2() {
        beginStage((byte) -1);
        instance.state = 3;
        loadCounter = 0;
        viewX = 0;
        viewY = 0;
        viewOffset = 0;

        // Steps must run in order 0 to 3. Step 2 loads the actor and layout that step 3 resets,
        // and progress is shown at 40, 70 and 100.
        runStage(loadingStage, 0);
        showLoadingProgress(40);

        runStage(loadingStage, 1);
        showLoadingProgress(70);

        runStage(loadingStage, 2);
        showLoadingProgress(100);

        runStage(loadingStage, 3);

        instance.state = 2;
        loading = false;

        changeState(1);
    }

    static void setClip2(int x, int y, int width, int height) {
        clipX = 0;
        clipWidth = width;
        clipY = y;
        clipHeight = height;
    }

    private static void resetSprite(short[] data) {
        data[2] = -1;
        data[1] = -1;
        data[0] = -1;
        // Flags start with only the loop bit set.
        data[5] = 1;
        data[4] = 0;
    }

    static void attachSprite(short[] data, short sprite) {
        data[0] = sprite;
        data[1] = 0;
        // The frame table holds the frame count at [0], then pairs of frame id and duration, so
        // [2] is the first frame's duration.
        data[2] = frameIndex2[sprite][2];
        data[5] |= 4;
        // -1 marks the cached total as stale so cachedExtent recomputes it.
        data[3] = -1;
        cachedExtent(data);
    }

    static void advanceSprite(short[] data, int time) {
        short sprite;
        if ((sprite = data[0]) < 0) {
            return;
        }
        short timeRemaining = (short) (data[2] - time);
        // Bits 2 (sequence ended) and 4 (frame changed) are cleared on every call, so they report
        // only this step. Bit 1 selects looping.
        short flags = data[5] &= ~6;
        if (timeRemaining <= 0) {
            short frameIndex = (short) (data[1] + 1);
            short[] frameTimes;
            flags |= 4;
            if (frameIndex >= (frameTimes = frameIndex2[sprite])[0]) {
                flags |= 2;
                // Without the loop bit the last frame is held and bit 2 stays set on each later
                // expiry.
                if ((flags & 1) != 0) {
                    frameIndex = 0;
                } else {
                    --frameIndex;
                }
            }
            data[5] = flags;
            data[1] = frameIndex;
            // The new frame always starts with its full duration, so any overshoot is dropped and
            // at most one frame advances per call. Example: remaining 30, time 50, next duration
            // 100 gives -20 + 100 = 80, which is raised to 100.
            timeRemaining += frameTimes[1 + (frameIndex << 1) + 1];
            if (timeRemaining < (time = frameTimes[1 + (frameIndex << 1) + 1])) {
                timeRemaining = (short) time;
            }
        }
        data[2] = timeRemaining;
    }

    static boolean moveSprite(short[] data, short[] bounds, int offset) {
        debugCode = 300;
        short sprite;
        if ((sprite = data[0]) < 0) {
            return false;
        }
        // A frame set holds the rectangle count at [0], then triples of part index, x and y.
        // frameData rows are 7 shorts wide, with width at 4 and height at 5.
        short frameIndex = frameIndex2[sprite][1 + (data[1] << 1)];
        short[] frame = frameSets[frameIndex];
        debugCode = 400;
        // Starts from an inverted empty box so the first union takes that rectangle's edges.
        setRect(bounds, 4);
        short numRects = frame[0];
        int tOffset = 0;
        int i = 0;
        while (i < numRects) {
            tmpRect[0] = frame[1 + tOffset + 1];
            tmpRect[1] = frame[1 + tOffset + 1 + 1];
            tmpRect[2] = (short) (tmpRect[0] + frameData[frame[1 + tOffset] * 7 + 4]);
            tmpRect[3] = (short) (tmpRect[1] + frameData[frame[1 + tOffset] * 7 + 5]);
            unionRect(bounds, 4, tmpRect, 0);
            i++;
            tOffset += 3;
        }
        // Mirrors the horizontal extent around x = 0 by swapping and negating the left and right
        // edges.
        if (flipSprite) {
            short temp = bounds[4];
            bounds[4] = (short) (-bounds[6]);
            bounds[6] = (short) (-temp);
        }
        return true;
    }

    private static int cachedExtent(short[] data) {
        int amount;
        if ((amount = data[3]) > -1) {
            return amount;
        }
        // Only reached with data[3] at -1 (as attachSprite leaves it), so the result is the
        // duration total minus one. Durations 100, 100, 50 give 249. It is cached only while it
        // fits in a short; otherwise it is recomputed on every call.
        if ((amount = amount + sumExtents(frameIndex2[data[0]])) < 32768) {
            data[3] = (short) amount;
        }
        return amount;
    }

    static int sumExtents(short[] frameTimesIndex) {
        int timeTotal = 0;
        // Sums the duration of every pair, from the last to the first. For {3, f, 100, f, 100, f,
        // 50}, i runs 5, 3, 1 and adds 50 + 100 + 100 = 250.
        for (int i = frameTimesIndex.length - 2; i >= 1; i -= 2) {
            timeTotal += frameTimesIndex[i + 1];
        }
        return timeTotal;
    }

    private static void drawSky(Graphics g, short[] clip) {
        clipY0 = 0;
        clipY1 = screenHeight;
        clipX0 = 0;
        clipX1 = screenWidth;
        if (clip != null) {
            clipX0 = clip[0];
            clipY0 = clip[1];
            clipX1 = clip[2];
            clipY1 = clip[3];
        }
        int horizon = groundY;
        if (clipY0 <= horizon) {
            Image groundImage = getImageVariant(82, 0, 0);
            g.drawImage(groundImage, 0, horizon, Graphics.LEFT | Graphics.BOTTOM);
            int skyHeight;
            // The flat sky colour fills only the space above the image drawn at the horizon.
            if ((skyHeight = horizon - groundImage.getHeight()) > 0) {
                g.setColor(0x329DFF);
                g.fillRect(clipX0, clipY0, clipX1 - clipX0, skyHeight - clipY0);
            }
        }

        // Four colour bands above the horizon, each drawn one line per palette entry
        int bandLength = palette[bandColors[0][0]].length;
        int lift = 0;
        if (keyLeftMask < maxRow) {
            lift += bandOffset;
        }
        // The four bands sit in the lower half of the area above the horizon. With groundY 200 and
        // no lift, spacing is 25 and the bands start at 100, 125, 150 and 175.
        int bandSpacing = (groundY - lift) >> 3;
        int startY = groundY - (bandSpacing << 2);
        if (clipY0 <= groundY - bandSpacing) {
            for (int i = 0; i < 4; i++, startY += bandSpacing) {
                int y = startY;
                if (clipY1 < y) {
                    break;
                }
                int[] pal = palette[bandColors[bandIndex][i]];
                for (int k = 0; k < bandLength && clipY1 >= y; k++, y++) {
                    g.setColor(pal[k]);
                    g.fillRect(0, y, screenWidth, 1);
                }
            }
        }

        if (clipY1 > horizon) {
            Image ground = getImageVariant(81, 0, 0);
            int width = ground.getWidth();
            if (horizon > clipY1 || horizon + ground.getHeight() < clipY0) {
                return;
            }
            int x = 0;
            // With an origin of 0 both branches give 0, so tiling always starts at x = 0.
            if (0 >= width) {
                x = 0 % width;
            } else if (0 <= -width) {
                x = -(0 % width);
            }
            if (x > 0) {
                x -= width;
            }
            for (; x < clipX1; x += width) {
                // Tiles lying wholly left of the clip are skipped.
                if (x + width > clipX0) {
                    g.drawImage(ground, x, horizon, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    private static void addTime(int delta) {
        // Caps cooldown at 6000. Negative deltas are not limited.
        if (cooldown + delta > 6000) {
            delta = 6000 - cooldown;
        }
        cooldown += delta;
    }

    static void setRect(short[] rect, int elementOffset) {
        // Min edges are set high and max edges low, so any real rectangle unioned in replaces
        // them.
        rect[elementOffset] = 0x1000;
        rect[elementOffset + 1] = 0x1000;
        rect[elementOffset + 2] = -4096;
        rect[elementOffset + 3] = -4096;
    }

    /**
     * Only the first rectangle grows. The second is read but never written.
     */
    private static void unionRect(short[] fromRect, int elementOffset1, short[] toRect, int elementOffset2) {
        debugCode = 500;
        short x0f = fromRect[elementOffset1];
        short y0f = fromRect[elementOffset1 + 1];
        short x1f = fromRect[elementOffset1 + 2];
        short y1f = fromRect[elementOffset1 + 3];
        short x0t = toRect[elementOffset2];
        short y0t = toRect[elementOffset2 + 1];
        short x1t = toRect[elementOffset2 + 2];
        short y1t = toRect[elementOffset2 + 3];
        if (x0f > x0t) {
            fromRect[elementOffset1] = x0t;
        }
        if (y0f > y0t) {
            fromRect[elementOffset1 + 1] = y0t;
        }
        if (x1f < x1t) {
            fromRect[elementOffset1 + 2] = x1t;
        }
        if (y1f < y1t) {
            fromRect[elementOffset1 + 3] = y1t;
        }
    }

    private static String readString(DataInputStream inputStream) throws IOException {
        int length;
        // The length byte is treated as unsigned, 0 to 255. Character bytes are not, so values of
        // 128 and above become chars from 0xFF80 upward.
        if ((length = inputStream.readByte()) < 0) {
            length += 256;
        }
        // The shared buffer is emptied before each read. toString hands out the text before the
        // next call reuses the buffer.
        textBuffer.delete(0, 256);
        for (int i = 0; i < length; i++) {
            textBuffer.append((char) inputStream.readByte());
        }
        return textBuffer.toString();
    }

    static String getLabel(int messageIndex) {
        String result;
        int textIndex = -1;
        // Indexes 0/9, 1/10 and 2/11 share a text. Any other index passes -1 to getString.
        switch (messageIndex) {
        case 0:
        case 9:
            textIndex = 209;
            break;
        case 1:
        case 10:
            textIndex = 210;
            break;
        case 2:
        case 11:
            textIndex = 211;
            break;
        default:
            break;
        }
        result = getString(textIndex);
        return result;
    }

    static void enterLevel(int levelIndex) {
        controlMode = 0;
        flags = 0;
        colIndex = -1;
        byte stage;
        // A negative currentLevel means there is nothing to resume. The run starts at levelIndex
        // with lives from levelTable and a mode counter of 3.
        if (currentLevel < 0) {
            levelIndex2 = (short) levelIndex;
            queuedRow = 0;
            savedScore = 0;
            lifeCount = levelTable[levelIndex2];
            mode = 3;
            loadPercent = 0;
            stage = 0;
        } else {
            levelIndex2 = (short) currentLevel;
            stage = pendingAction;
            queuedRow = savedScore;
            // Each resume uses up one count. Below zero the resume point is cleared, so the next
            // entry starts fresh. The state is saved before the stage loads.
            if (--mode < 0) {
                currentLevel = -1;
            }
            saveState(false);
        }
        startLevel((int) stage);
    }

    private static void runStage(int stageIndex, int step) {
        int stage = stageIndex;
        int level = levelIndex2;
        switch (step) {
        case 0: {
            GameMIDletPunch.prepareStage();
            livesLeft = 0;
            stageFailed = false;
            stageStarted = false;
            stageCleared = false;
            levelTimer = 180000;
            autoAdvance = true;
            delay = 0;
            // colIndex holds the last stage fully set up by step 3, so re-entering it skips
            // runAction in steps 0 to 2.
            if (colIndex != stageIndex) {
                runAction(step);
            }
            boolean lastStage = false;
            if (controlMode == 0) {
                // A stage row has two header shorts, then four per stage. Length 14 gives 3
                // stages, so the last index is 2.
                lastStage = colIndex == (levelStages[levelIndex2].length - 2) / 4 - 1;
            }
            Image levelImage = getImageVariant(81, 0, 0);
            groundY = screenHeight - levelImage.getHeight();
            if (bottomBarSlot == 0 || bottomBarSlot == currentSlot) {
                groundY -= bandHeight;
            }
            // The last stage always uses the final band palette. Other stages pick one at random.
            bandIndex = (byte) (bandColors.length - 1);
            if (!lastStage) {
                bandIndex = (byte) randomInt(bandIndex + 1);
            }

            cooldown = 3000;
            return;
        }
        case 2: {
            short[] levelData = null;
            switch (controlMode) {
            case 0:
                levelData = levelStages[level];
                break;
            case 1:
            case 2:
                level = mapStage(stageIndex, true);
                levelData = levelStages[level];
                stage = mapStage(stageIndex, false);
                break;
            default:
                break;
            }
            // Per-stage entries are actor index at base, spawn x at base + 2 and spawn y at base +
            // 3.
            int base = 2 + (stage << 2);
            actorIndex = levelData[base];
            spawnX = levelData[base + 2];
            spawnY = levelData[base + 3];
            stageLayout = stageLayouts[level][stage];
            actorA = objects[actorIndex];
            int globalStage = stage;
            // Stage counts of the earlier levels are added to turn the per-level stage into a flat
            // index into stageTargets.
            for (int i = 0; i < level; i++) {
                globalStage += (levelStages[i].length - 2) / 4;
            }
            stageTarget = stageTargets[globalStage];
        }
        // falls through
        case 1:
            if (colIndex != stageIndex) {
                runAction(step);
                return;
            }
            break;
        case 3:
            colIndex = stageIndex;
            offsetE = 0;
            offsetD = 0;
            cursorY = 0;
            cursorX = 0;
            GameObject.reset(actorA);
            energy = 0;
            comboCount = 0;
            canJump = true;
            canSlide = true;
            canDash = true;
            GameObject.reset(activeCircuit);
            setFrame(0);
            // A set flag bit (1, 2 or 4) disables jump, slide or dash respectively.
            canJump = (flags & 1) == 0;
            canSlide = (flags & 2) == 0;
            canDash = (flags & 4) == 0;
            beginStage((byte) 3);
            resetPlayer();
            leftCircuit = activeCircuit;
            nextFrame = actorA;
            resetState2();
            break;
        default:
            break;
        }
    }
}
