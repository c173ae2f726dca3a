package com.ixvovio.game;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    static Image canvasImage;
    private boolean running;
    public static int screenWidth;
    private static int fontHeight;
    private static InputStream resourceStream;
    private static boolean exiting;
    private static int[] counters;
    private static int[] imageBase;
    
    private static long startTime;
    public static byte lifeCount;
    public static int levelTime;

    private static int levelCount;
    static byte cycleLength;
    static byte groupCount;
    private static Actor[] sprites;
    static Actor actorA;
    static short levelIndex2;
    static byte controlMode;
    static Actor activeCircuit;

    private static int elapsedTicks;
    private static int roundTimer;
    private static int lifeTimer;
    private static short[] bonusOffsets;
    private static short[] baseOffsets;
    private static int hudHeight;
    private static int halfStep;
    private static boolean hasMoved;
    private static boolean hasJumped;
    private static short remainingTime;
    private static short activeCount;
    private static byte mode2;
    private static boolean isReversed;
    private static byte difficulty;
    private static int[][] entries;
    static short[][] levelData;
    private static short cursorX;
    private static short cursorY;
    private static short offsetD;
    private static short offsetE;
    static short[] frameData;
    static short[][] frameSets;
    static short[][] frameIndex2;
    private static short[] blockInfo;


    private static int[] glyphOffsets;
    static int drawOffset;

    private static void setMode(byte mode) {
        resetState2();
        mode2 = mode;
        difficulty = 0;
        // Only levels 1 and 2 of the first groups in control mode 0 lower the difficulty. Every
        // other case uses 2.
        if (controlMode == 0 && levelIndex2 < groupCount) {
            switch (levelIndex2) {
                case 1:
                    difficulty = 1;
                    break;
                case 2:
                    difficulty = 2;
                    break;
                default:
                    break;
            }
        } else {
            difficulty = 2;
        }

        hudHeight = baseOffsets[3];
        // This is the quarter of hudHeight rounded up, so 10 gives 13 >> 2 = 3. Twice this value
        // is added at the end.
        halfStep = hudHeight + 3 >> 2;
        Animation animation = actorA.animation;
        if (mode2 == 0) {
            remainingTime = (short) animation.timeLimits[activeCircuit.index - 1];
            if (difficulty < 2) {
                // The bonus offset applies only in mode 0 and below top difficulty.
                hudHeight += bonusOffsets[3];
            }
        } else {
            remainingTime = (short) animation.timeLimitTable[actorA.index - 1][0];
        }

        activeCount = remainingTime;
        hudHeight += halfStep << 1;
    }

    private static void resetState2() {
        roundTimer = 0;
        lifeTimer = 0;
        isReversed = false;
        mode2 = 4;
        elapsedTicks = 0;
        remainingTime = 0;
        hasJumped = hasMoved = false;

        for (int i = entries.length - 1; i > -1; --i) {
            int[] entry = entries[i];
            entry[0] = entry[1] = 0;
            // Clears the low two flag bits and keeps the higher bits.
            entry[2] &= -4;
        }

    }

    // Fixed-point (<< 10) product of two falloff terms based on the life timer
    private static int computeCurve() {
        int elapsed = lifeTimer;
        int delta = lifeTimer - activeCount;
        // Subtraction binds tighter than the shift, so this is (400 - elapsed²) << 10. With
        // elapsed 0 that gives 409600 / 399 = 1026, and 1026 * 100 >> 10 = 100.
        int first = 400 - elapsed * elapsed << 10;
        int firstScaled = first / 399;
        int firstTerm = firstScaled * 100 >> 10;
        int second = 2000 - delta * delta * delta << 10;
        int secondTerm = second / 2000;
        // Both terms carry a 1024 scale, so one shift is dropped. With elapsed 0 and delta 0 this
        // gives 100 * 1024 >> 10 = 100.
        return firstTerm * secondTerm >> 10;
    }

    private static int readInt(final byte[] data, int offset) {
        // Reads big-endian. The & 255 stops sign extension of each byte.
        return (data[offset++] & 255) << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset] & 255;
    }

    private static void writeInt(final byte[] data, int offset, final int value) {
        data[offset++] = (byte) (value >> 24);
        data[offset++] = (byte) (value >> 16);
        data[offset++] = (byte) (value >> 8);
        data[offset] = (byte) value;
    }

    // Walks the level groups; returns the group index or the position inside that group
    static final int locateLevel(int level, boolean wantGroup) {
        int group = -1;
        int groupSize = 0;
        int remainder;
        // The first pass always runs because groupSize starts at 0, which moves to group 0. Each
        // group holds (length - 2) / 4 levels. With sizes 3 and 5, level 4 gives group 1, position
        // 1. The level must fall inside the groups or levelData overruns.
        for (remainder = level % cycleLength; remainder >= groupSize; remainder -= groupSize, groupSize = (levelData[++group].length - 2) / 4) {
        }
        if (wantGroup) {
            return group;
        }
        return remainder;
    }

    private static void resetOffsets(int x, int y) {
        offsetD = 0;
        offsetE = 0;
        offsetD = 0;
        cursorX = 0;
        cursorY = offsetE;
    }

    static final int mapGlyph(int code, final int slot) {
        // Only codes 32 to 35 are remapped. The slot starts at 1.
        if (drawOffset > 0 && code >= 32 && code < 36) {
            code = code + glyphOffsets[slot - 1] - 32;
        }

        return code;
    }

    static void loadData() {
        DataInputStream dataInputStream = null;
        blockInfo = new short[9];

        try {
            // Only the headers of blocks 1 to 3 are read here, to learn each block's start and
            // count. Their sets load later through acquireBlock.
            for (int i = 0; i < 3; ++i) {
                dataInputStream = openDataStream(5, i + 1);
                readBlockHeader(i, dataInputStream);
                dataInputStream.close();
                releaseResource(5, i + 1);
                System.gc();
            }

            dataInputStream = openDataStream(5, 4);
            DataInputStream dataInputStream2 = dataInputStream;
            int elementCount;
            frameData = new short[elementCount = dataInputStream.readShort() * 7];
            int pos = 0;
            int entry = 0;

            while (entry < elementCount / 7) {
                frameData[pos] = dataInputStream2.readShort();
                // The file stores both bytes before the shorts. The second byte goes into slot 6.
                frameData[pos + 1] = (short) dataInputStream2.readByte();
                frameData[pos + 6] = (short) dataInputStream2.readByte();
                frameData[pos + 2] = dataInputStream2.readShort();
                frameData[pos + 3] = dataInputStream2.readShort();
                frameData[pos + 4] = dataInputStream2.readShort();
                frameData[pos + 5] = dataInputStream2.readShort();
                ++entry;
                pos += 7;
            }

            DataInputStream dataInputStream4 = dataInputStream2;
            short setCount;
            int frameSetLength = setCount = dataInputStream2.readShort();
            int base = 0;

            // Make room for the blocks that are loaded on demand
            for (pos = 0; pos < 3; ++pos) {
                int blockEnd;
                // The table must reach the end of every block range so that on-demand sets fit.
                // Slots past setCount stay null until their block is acquired.
                if (frameSetLength < (blockEnd = blockInfo[base] + blockInfo[base + 1])) {
                    frameSetLength = blockEnd;
                }

                base += 3;
            }

            frameSets = new short[frameSetLength][];

            for (pos = 0; pos < setCount; ++pos) {
                frameSets[pos] = readBlock(dataInputStream4);
            }

            for (pos = setCount; pos < frameSetLength; ++pos) {
                frameSets[pos] = null;
            }

            DataInputStream dataInputStream5 = dataInputStream4;
            frameIndex2 = new short[setCount = dataInputStream4.readShort()][];

            for (int j = 0; j < setCount; ++j) {
                int pairCount;
                // Each row is laid out as the pair count followed by the pairs.
                short[] pairs = frameIndex2[j] = new short[1 + ((pairCount = dataInputStream5.readShort()) << 1)];
                pairs[0] = (short) pairCount;
                int pair = 0;

                for (base = 1; pair < pairCount; base += 2) {
                    pairs[base] = dataInputStream5.readShort();
                    pairs[base + 1] = dataInputStream5.readShort();
                    ++pair;
                }
            }

            dataInputStream4.close();
        } catch (Throwable ignored) {
        }

        releaseResource(5, 4);
        System.gc();
    }

    static void acquireBlock(int index) {
        // blockInfo holds start, count and a reference count per block. The sets are read only on
        // the first acquire. The count is raised even if loading fails.
        if (blockInfo[index * 3 + 2]++ == 0) {
            DataInputStream dataInputStream = null;

            try {
                dataInputStream = openDataStream(5, index + 1);
                readBlockHeader(index, dataInputStream);
                DataInputStream dataInputStream2 = dataInputStream;
                int j;
                short start = blockInfo[j = index * 3];
                short count = blockInfo[j + 1];

                for (int k = 0; k < count; ++k) {
                    frameSets[k + start] = readBlock(dataInputStream2);
                }

                dataInputStream.close();
                releaseResource(5, index + 1);
                System.gc();
            } catch (Throwable ignored) {
            }
        }
    }

    static void releaseBlock(int index) {
        // Sets are dropped when the last holder releases. Resetting to 0 keeps extra releases from
        // driving the count negative.
        if (--blockInfo[index * 3 + 2] < 1) {
            short start = blockInfo[index * 3];
            short count = blockInfo[index * 3 + 1];

            for (int k = 0; k < count; ++k) {
                frameSets[k + start] = null;
            }

            System.gc();
            blockInfo[index * 3 + 2] = 0;
        }
    }

    private static short[] readBlock(DataInputStream dataInputStream) throws IOException {
        short count = (short) dataInputStream.readByte();
        // The layout is the count followed by count triples of shorts.
        short[] block = new short[1 + count * 3];
        block[0] = count;
        int pos = 1;

        for (int i = 0; i < count; ++i) {
            block[pos] = dataInputStream.readShort();
            block[pos + 1] = dataInputStream.readShort();
            block[pos + 2] = dataInputStream.readShort();
            pos += 3;
        }

        return block;
    }

    private static void readBlockHeader(int index, DataInputStream dataInputStream) throws IOException {
        int base = index * 3;
        blockInfo[base] = dataInputStream.readShort();
        blockInfo[base + 1] = dataInputStream.readShort();
    }

    // Sprite layout: 0 image, 1 variant, 2 frame count, 3 frame height, 4 width,
    // 5 delay, 6 current frame, 7 ticks left, 8 wrapped flag
    private static void initSprite(short[] sprite, int imageIndex, int extra, int frames, int delay) {
        for (int k = 0; k < 9; ++k) {
            sprite[k] = 0;
        }

        int variant = 0;
        Image image = getImageVariant(imageIndex, variant, 0);
        sprite[0] = (short) imageIndex;
        sprite[1] = 0;
        sprite[5] = (short) delay;
        sprite[2] = (short) frames;
        sprite[4] = (short) image.getWidth();
        // Frames are stacked vertically in one image, so frames must be nonzero.
        sprite[3] = (short) (image.getHeight() / frames);
        sprite[7] = sprite[5];
    }

    private static void drawSprite(short[] sprite, Graphics g, int x, int y) {
        drawSpriteFrame(sprite, g, sprite[6], x, y);
    }

    private static void drawSpriteFrame(short[] sprite, Graphics g, int frame, int x, int y) {
        short width = sprite[4];
        short height = sprite[3];
        // 20 is TOP | LEFT. The source y picks the frame's strip.
        drawImageClipped(g, getImageVariant(sprite[0], sprite[1], 0), 0, frame * height, width, height, 0, x, y, 20);
    }

    private static void advanceFrame(short[] sprite, int delta) {
        short remaining = sprite[7] -= delta;
        // The wrap flag holds only for the call that returned to frame 0.
        sprite[8] = 0;
        if (remaining <= 0) {
            short next = (short) (sprite[6] + 1);
            sprite[6] = next;
            if (next >= sprite[2]) {
                sprite[6] = 0;
                sprite[8] = 1;
            }

            // The timer reloads to the full delay with no carry of overshoot. With delay 3 and
            // delta 2 it goes 3, 1, -1, then back to 3.
            sprite[7] = sprite[5];
        }
    }
}
