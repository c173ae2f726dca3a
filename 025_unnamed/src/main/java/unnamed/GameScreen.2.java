package unnamed;

import com.ixvovio.game.GameMIDletIce2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameScreen extends Canvas {
    public int originX;
    public int originY2;
    public int bottomMargin;

    // view rectangle
    public int viewY;
    public int viewHeight;
    public int viewX;
    public int screenWidth;

    public int frameCount;
    public int currentFont2 = -1;
    public int fontId = -1;
    private String[] labelCache = null;
    private String[] headerLines;
    private Image backImage;
    public boolean needsRedraw;

    private static Random random;
    public static final byte[] dataBlob;

    public static final String[] resourceExtensions;

    private static Object[][] resourceCache;
    private static int[] slotCounts;

    // per-resource flags: 2 = single file, 8 = loaded, 0x20 = kept as raw bytes, 0x40 = stored in a .rpk pack
    private static byte[] dataBuffer;
    private static int[][] gridTable;
    private static byte[][] pageData;

    private static InputStream currentStream;
    private static DataInputStream currentData;

    // pack number and read position of the open pack stream
    private static int bootState;
    private static int bootStep;
    private static boolean bulkLoading;
    private static int[] slotOffsets;

    private static Object lock;
    private static GameMIDletIce2 gameMidlet;
    private static Class cachedClass;

    public static int currentView;

    public static String statusText;

    public static String appVersion;

    public static String appUrl;

    // time spent in the current view
    public static int menuIndex;

    // formatted label arguments
    public static String[] labelArgs;

    private static boolean debugLog;
    private static Hashtable superImageCache;
    private static int[] superOffsets;
    public static final int[] superCounts;
    public static final byte[] superFlags;
    public static int[] colorTable;
    public static final int[] letterSpacing;
    public static int[][][] frameData;
    public static final int[] hitTimers;
    public static boolean loading;
    public static long heldKeys;
    public static long keyStatePrev;
    public static final long[] keyMasks;
    public static GameScreen instance;
    public static GameMIDletIce2 midlet2;
    public static Actor activeActor;
    public static int stageValue;
    public static int currentScore;
    public static int bestScore;
    public static boolean hasLost;
    public static int gameState;
    public static int comboCount;
    public static int comboCounter;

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

    public static final Object[] loadObjects(Object[] dest, int type, int index, int count, boolean free) {
        Object[] result = dest;

        if (dest == null) {
            result = new Object[count];
        }

        bulkLoading = true;

        for (int i = 0; i < count; i++) {
            waitWhilePaused();

            // Bulk mode is cleared before the final item loads, so the pack stream is closed once
            // that item is read and is not held open afterwards.
            if (i == count - 1) {
                bulkLoading = false;
            }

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

    public static final Image loadImage(int lane, int subtype) {
        Object unused = null;

        if (resourceCache[1][lane] == null) {
            loadResource(1, lane);
        }

        Object result;

        // Only resources kept as raw bytes can take a variant; decoded images ignore the subtype
        // and are returned from the cache as they are.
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

            result = Image.createImage(data, 0, data.length);

            if (subtype != 0) {
                System.arraycopy(saved, 0, data, 41, off);
            }
        } else {
            result = (Image)((Image)resourceCache[1][lane]);
        }

        return (Image)result;
    }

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

    public static final InputStream openResource(int type, int index) {
        InputStream inputStream;
        byte flags = dataBuffer[slotOffsets[type] + index];

        // Unloaded resources are streamed straight from the single file or the pack; loaded ones
        // are read from the cached bytes. A loaded resource of type 1 that was decoded as an Image
        // would fail the byte[] cast in getResourceBytes.
        if ((flags & 8) == 0 && (flags & 2) != 0) {
            inputStream = cachedClass.getResourceAsStream(new StringBuffer().append("/").append(index).append(resourceExtensions[type]).toString());
        } else if ((flags & 8) == 0 && (flags & 64) != 0) {
            inputStream = cachedClass.getResourceAsStream(new StringBuffer().append("/").append(pageData[type][index]).append(".rpk").toString());

            try {
                // Packed resources are opened at the start of their pack and advanced to their
                // block; a non-positive offset leaves the stream at 0.
                if (gridTable[type][index] > 0) {
                    inputStream.skip((long)gridTable[type][index]);
                }
            } catch (Exception e) {
            }
        } else {
            inputStream = new ByteArrayInputStream(getResourceBytes(type, index));
        }

        return inputStream;
    }

    /**
     * The index file lists, for each type from 1 upward, an entry count followed by that many (int
     * offset, byte pack number) pairs; index 0 of every row is left at zero, so resource numbers
     * start at 1.
     */
    public static final void loadResourceIndex() throws IOException {
        InputStream stream = cachedClass.getResourceAsStream("/1.rpk");
        DataInputStream dataStream = new DataInputStream(stream);
        gridTable = new int[slotCounts.length][];
        pageData = new byte[slotCounts.length][];

        for (int lane = 1; lane < slotCounts.length; lane++) {
            int count = dataStream.readInt();
            gridTable[lane] = new int[count + 1];
            pageData[lane] = new byte[count + 1];

            for (int subtype = 1; subtype <= count; subtype++) {
                gridTable[lane][subtype] = dataStream.readInt();
                pageData[lane][subtype] = dataStream.readByte();
            }
        }

        dataStream.close();
    }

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

                int rawStart = gridTable[type][index];
                // A negative start offset means the block begins at 0 in its pack; in that case
                // the next entry is the block's size rather than its end.
                int blockStart = rawStart < 0 ? 0 : rawStart;

                // Each entry's end comes from the next entry, which is why the index arrays hold
                // count + 1 slots; a negative next entry instead gives the size of this block
                // directly as its magnitude.
                int blockEnd = gridTable[type][index + 1];

                // reuse the open pack stream when reading forward in the same pack
                if (currentStream != null && bootState == pageData[type][index] && bootStep <= blockStart) {
                    bootStep += currentData.skipBytes(blockStart - bootStep);
                } else {
                    if (currentStream != null) {
                        currentStream.close();
                        currentStream = null;
                    }

                    currentStream = cachedClass.getResourceAsStream(new StringBuffer().append("/").append(pageData[type][index]).append(".rpk").toString());
                    currentData = new DataInputStream(currentStream);
                    bootStep = currentData.skipBytes(blockStart);
                }

                bootState = pageData[type][index];
                int dataSize;

                // Size rules, with an example: start 100 and next 340 gives 240 bytes; start -5
                // and next 340 gives 340 bytes; any start with next -64 gives 64 bytes.
                if (blockEnd < 0) {
                    dataSize = -blockEnd;
                } else if (rawStart < 0) {
                    dataSize = blockEnd;
                } else {
                    dataSize = blockEnd - rawStart;
                }

                byte[] rawData = new byte[dataSize];
                // A single read may return fewer bytes than requested, and only the count actually
                // read is added to the position, so the next forward skip stays aligned with the
                // stream.
                bootStep += currentData.read(rawData, 0, dataSize);

                // During a bulk load the stream stays open so that the next sequential resource
                // can skip forward instead of reopening the pack; the last item of a bulk load
                // clears the flag so the stream is closed after it.
                if (!bulkLoading) {
                    try {
                        currentStream.close();
                    } catch (IOException ignored) {
                    }

                    currentData = null;
                    currentStream = null;
                }

                // Resources flagged 0x20 fall into the default case and are kept as raw bytes,
                // even images, so that loadImage can patch them before decoding.
                switch ((bitmask & 32) != 0 ? 0 : type) {
                    case 1:
                        resourceCache[type][index] = Image.createImage(rawData, 0, dataSize);
                        break;
                    default:
                        resourceCache[type][index] = rawData;
                }

                // Marking the resource loaded changes later lookups: openResource then serves it
                // from the cache rather than opening the file or pack again.
                dataBuffer[offset + index] = (byte)(dataBuffer[offset + index] | 8);
            }
        } catch (Exception e) {
        }
    }

    public static final void loadResource(int type, int index) {
        try {
            int offset = slotOffsets[type];
            byte bitmask = dataBuffer[offset + index];

            if ((bitmask & 8) == 0) {
                // Bit 2 means the resource is a file of its own, named by its index and the type's
                // extension; otherwise it must be in a pack (bit 64), or loading fails.
                if ((bitmask & 2) != 0) {
                    StringBuffer sb = new StringBuffer(8);
                    sb.append("/");
                    sb.append(index);
                    sb.append(resourceExtensions[type]);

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

    public static final byte[] readFileBytes(String path) throws IOException {
        // The file is copied in 5 KB chunks into a growing buffer, since its length is not known
        // in advance.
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

    public static final boolean releaseResource(int type, int index) {
        if (resourceCache[type][index] != null) {
            int offset = slotOffsets[type];
            resourceCache[type][index] = null;
            // Clearing bit 8 (mask -9 is ~8) makes the next request load the resource again.
            dataBuffer[offset + index] = (byte)(dataBuffer[offset + index] & -9);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Record store errors are mapped to status codes in order of specificity: 4 when the store is
     * full, 3 for other store errors, 2 for anything else.
     */
    public static final void saveProgress() {
        try {
            int j = 0;
            int status = processSlots();
            gameMidlet.setStatus(status, null);
        } catch (RecordStoreFullException e) {
            gameMidlet.setStatus(4, null);
        } catch (RecordStoreException e) {
            gameMidlet.setStatus(3, null);
        } catch (Exception e) {
            gameMidlet.setStatus(2, null);
        }
    }

    public static final void startStage() {
        // The displayed level is one-based, while countCells yields a zero-based index that is
        // also used into bestScores.
        int levelIndex = countCells(comboCount, 0);
        labelArgs[0] = new StringBuffer().append("").append(levelIndex + 1).toString();
        statusText = formatText(75, labelArgs);
        int screenId;

        if (bestScore > currentScore) {
            screenId = 131075;
        } else {
            screenId = 131078;
        }

        appVersion = new StringBuffer().append("").append(bestScore).toString();
        appUrl = "";
        currentView = 0;
        menuIndex = 0;
        gameState = 5;

        clearCommands();
        midlet2.showScreen(screenId, 0);
    }


    /**
     * Views step forward on timers: view 0 waits 1500 ms, then views 1 to 3 each wait 2000 ms;
     * pressing fire jumps straight to view 4 with the full score shown.
     */
    public static final void updateStage(int dt) {
        boolean fire = false;
        // When no key is held this frame, the previous key state is used, so a press that was
        // already released still counts.
        long key=heldKeys;
        if(key==0L){
            key=keyStatePrev;
        }
        if ((key & keyMasks[4]) != 0L) {
            fire = true;
        }

        GameMIDletIce2 midlet = midlet2;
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
                    // The score counts up linearly over 2000 ms; for example a score of 500 shows
                    // 250 at 1000 ms.
                    appUrl = new StringBuffer().append("").append(currentScore * menuIndex / 2000).toString();
                }
                break;
            case 4:
                if (menuIndex > 2000) {
                    // The timer is clamped just above 2000 so that it stays past the threshold
                    // paintStage checks, and it cannot overflow while the view waits.
                    menuIndex = 2001;
                }

                if (fire) {
                    // When the best score beats the current score, the cells counted for
                    // comboCount are deducted and a bonus is given; otherwise the result is final
                    // and the state moves to 3.
                    if (bestScore > currentScore) {
                        int deductCount = countCells(comboCount, 1);
                        comboCount -= deductCount;
                        midlet.addBonus(60);
                    } else {
                        gameState = 3;
                        int levelIndex = countCells(comboCount, 0);
                        int prevBest = midlet.bestScores[levelIndex];

                        if (currentScore > prevBest) {
                            midlet.bestScores[levelIndex] = currentScore;
                            midlet.saveScores();
                        }

                        hasLost = true;
                        appUrl = null;
                        appVersion = null;
                        statusText = null;
                    }
                }
        }

        if (fire && currentView != 4) {
            currentView = 4;
            appUrl = new StringBuffer().append("").append(currentScore).toString();
            menuIndex = 0;
        }

        if (currentView == 0 && menuIndex > 1500) {
            currentView = 1;
            menuIndex = 0;
        }
    }

    public static final void paintStage(Graphics g) {
        GameScreen ui = instance;
        int lineGap = comboCounter;
        // The box is 7/8 of the view in each direction and is centred; for example a width of 240
        // gives a box 210 wide, starting 15 in from viewX.
        int boxWidth = (ui.screenWidth * 7 >> 3) + 0;
        int boxHeight = (ui.viewHeight * 7 >> 3) + 0;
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
        int textBlockH = iconImg.getHeight() + lineGap * 4;
        int textY = boxTop + (lineGap << 1) + (boxHeight - 8 * 3 - (lineGap << 1) - textBlockH >> 1);

        // each view also draws the rows of the views before it
        switch (currentView) {
            case 4: {
                int lineY = boxTop + boxHeight - 8 * 3 / 2 - lineGap;

                if (menuIndex > 2000) {
                    applyFont(ui.fontId);
                    drawText(getText(82), centerX, lineY, 17);
                    applyFont(ui.currentFont2);
                }

                int promptY = textY + textBlockH - lineGap;

                int promptVar;
                if (bestScore > currentScore) {
                    promptVar = 71;
                } else {
                    promptVar = 70;
                }

                drawText(getText(promptVar), centerX, promptY - 15, 17);
            }
            case 3: {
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

        if (currentView != 0) {
            drawText(statusText, centerX, boxTop + 8 * 3 / 2, 17);
        }
    }

    public static final void initSuperRes() {
        int offset = 0;
        superOffsets = new int[superCounts.length];

        for (int type = 0; type < superCounts.length; type++) {
            superOffsets[type] = offset;
            offset += superCounts[type];
        }

        superImageCache = new Hashtable<>(100);
    }

    public static final void getImages(Image[] images, int id, int count, int variant) {
        // Ids carry the variant in their upper 16 bits; only the low 16 bits select the flag.
        if ((superFlags[superOffsets[1] + (id & 0xffff)] & 0x20) == 0) {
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

    public static final Image getImage(int id, int variant) {
        if (debugLog) {
            System.out.println(new StringBuffer().append("SuperResMgr.getImage(").append(id).append(",").append(variant).append(")").toString());
        }

        try {
            Image image;

            if ((superFlags[superOffsets[1] + (id & 0xffff)] & 0x20) != 0) {
                if (debugLog) {
                    System.out.println(" raw");
                }

                // raw images are cached per id and variant
                Integer key = new Integer(id | variant << 16);
                Object cached;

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

    public static final void freeImage(int id, int variant) {
        if (debugLog) {
            System.out.println(new StringBuffer().append("SuperResMgr.freeImage(").append(id).append(",").append(variant).append(")").toString());
        }

        int index = id & 0xffff;

        if ((superFlags[superOffsets[1] + index] & 0x20) != 0) {
            // The removal uses the id alone as the key, so it matches the entry cached with
            // variant 0 unless the variant bits are already set in the id.
            superImageCache.remove(new Integer(id));
            return;
        }

        // Resources flagged 4 are kept loaded and are never released here.
        if ((superFlags[superOffsets[1] + index] & 4) == 0) {
            freeResource(1, index);
        }
    }

    public static final void preloadObjects(Object[] dest, int type, int index, int count) {
        loadObjects(dest, type, index, count, false);
    }

    public static final DataInputStream getResourceStreamChecked(int type, int index) throws IOException {
        if (debugLog) {
            System.out.println(new StringBuffer().append("SuperResMgr.getResourceStream(").append(type).append(",").append(index).append(")").toString());
        }

        if (type == 5) {
            return getResourceStream(5, index);
        }

        throw new IOException("getResourceStream: invalid type");
    }

    public static final void freeResource(int type, int index) {
        if (debugLog) {
            System.out.println(new StringBuffer().append("SuperResMgr.free(").append(type).append(",").append(index & 0xffff).append("|").append(index >> 16).append(")").toString());
        }

        if ((superFlags[superOffsets[type] + index] & 4) == 0) {
            releaseResource(type, index);
        }
    }

    public static final boolean solveQuadratic(int a, int b, int c) {
        if (loading) {
            System.out.println(new StringBuffer().append("quadraticFormula( ").append(a).append(", ").append(b).append(", ").append(c).append(" )").toString());
        }

        boolean hasSolution = false;
        // Convert to long for precision in fixed-point math
        long A = (long)a;
        long B = (long)b;
        long C = (long)c;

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

            // Values are 22.10 fixed point; the linear root -c/b is shifted left by 10 so the
            // quotient keeps its fraction.
            hitTimers[0] = hitTimers[1] = (int)((-(C << 10)) / B);
            return true;
        } else {
            if (loading) {
                System.out.println(new StringBuffer().append("(la, lb, lc) = ( ").append(A).append(", ").append(B).append(", ").append(C).append(" )").toString());
                System.out.println(new StringBuffer().append("(lb*lb, 4la*lc) = ( ").append(B * B >> 10).append(", ").append((A * C << 2) >> 10).append(" )").toString());
                System.out.println(new StringBuffer().append("q = ").append((B * B - (A * C << 2)) >> 10).toString());
            }

            // b*b and 4ac carry 20 fraction bits, and the shift right by 10 brings the
            // discriminant back to 10 bits.
            int discriminant = (int)((B * B - (A * C << 2)) >> 10);

            if (discriminant >= 0) {
                hasSolution = true;
                // With 10 fraction bits, the square root has only 5, so it is shifted left by 5 to
                // return to 10 bits; for example the discriminant 4096 (4.0) gives a root of 64,
                // which becomes 2048 (2.0).
                long sqrtDisc = sqrt(discriminant) << 5;
                hitTimers[0] = (int)(((-B + sqrtDisc) << 10) / (A << 1));
                hitTimers[1] = (int)(((-B - sqrtDisc) << 10) / (A << 1));
            } else if (loading) {
                System.out.println(new StringBuffer().append(" unreal, q = ").append(discriminant).toString());
            }

            return hasSolution;
        }
    }

    public static final boolean loadMeshes(int meshIdx) {
        DataInputStream dis = null;

        try {
            dis = getResourceStreamChecked(5, 1 + (meshIdx << 1));
            
            for (int isFirst = 0; isFirst<2; isFirst++) {
                byte numSets = dis.readByte();

                if (numSets > 0) {
                    frameData[isFirst] = new int[numSets][];
                } else {
                    frameData[isFirst] = null;
                }

                for (int j = 0; j < numSets; j++) {
                    resetBounds(colorTable);
                    short numSegments = dis.readShort();
                    // each curve takes four entries of the segment count
                    for (int s = 0; s < numSegments; s++) {
                        int x0 = dis.readShort();
                        // Stored coordinates are in 1/16 units, converted here to 1/1024 fixed
                        // point; for example 32 becomes 2048, which is 2.0.
                        x0 = (x0 << 10) / 16;
                        int y0 = dis.readShort();
                        y0 = (y0 << 10) / 16;
                        // The loop counter is also stepped for each extra field read, so one curve
                        // uses four counts of numSegments.
                        s++;
                        short segType = dis.readShort();
                        s++;
                        short angle = dis.readShort();
                        s++;
                        int x1 = dis.readShort();
                        x1 = (x1 << 10) / 16;
                        int y1 = dis.readShort();
                        y1 = (y1 << 10) / 16;
                        addCurve(colorTable, x0, x1, y0, y1, segType, angle);
                    }

                    int minX = colorTable[1];
                    // minX is rounded up and maxX down to whole units (1024), so the track is
                    // sampled at every integer x inside the curve bounds.
                    minX = minX + 1024 - 1 >> 10 << 10;
                    int maxX = colorTable[2];
                    maxX = maxX >> 10 << 10;
                    int numCells = 1 + ((maxX - minX) >> 10);
                    int[] trackArray = createTrackArray(numCells);
                    frameData[isFirst][j] = trackArray;

                    for (int idx = 0; idx < numCells; idx++) {
                        hitTestCurves(colorTable, minX, letterSpacing);
                        setTrackPoint(trackArray, idx, minX, letterSpacing[0]);
                        minX += 1024;
                    }

                    for (int idx = 0; idx < numCells - 1; idx++) {
                        updateTrackSegment(trackArray, idx);
                    }
                }
            }

            dis.close();
        } catch (Throwable e) {
        }

        // The result is true even when reading fails; in that case frameData may be only partly
        // filled.
        return true;
    }

    public static final void applyVelocity(int[] out, int[] data, int capacity) {
        int timeFactor = data[8];

        for (int channel = 0; channel < 2; channel++) {
            // Bit 0 of capacity enables the x channel and bit 1 the y channel; a channel that is
            // not enabled leaves its out entries untouched.
            if ((capacity & (1 << channel)) != 0) {
                int vel = data[2 + channel];
                int accel = data[4 + channel];
                // The time factor is in milliseconds in 10-bit fixed point, so dividing by 1000
                // converts it to seconds; position follows p + v*t + (a*t)*t/2.
                long deltaVel = ((long)accel * (long)timeFactor >> 10) / 1000L;
                out[0 + channel] = data[0 + channel] + (int)(((long)vel * (long)timeFactor >> 10) / 1000L) + (int)((deltaVel * (long)timeFactor >> 10) / 2000L);
                out[2 + channel] = (int)(vel + deltaVel);
                out[4 + channel] = accel;
            }
        }
    }

    public static final void applyTrajectory(Actor c1, boolean useDotProduct) {
        int frame = c1.params[7];
        int speed = c1.params[0];
        int vX = c1.params[2];
        int vY = c1.params[3];
        int[] points = frameData[0][frame];
        int index = findSegment(points, speed);
        // Each track segment takes 7 ints after a 2-int header, and the segment's normalised
        // direction is at offsets 2 and 3.
        int base = 2 + 7 * index;
        int nX = points[base + 2];
        int nY = points[base + 3];
        int originalVX = vX;
        int reserved = 0;
        int ve;
        if (useDotProduct) {
            // The dot product projects the velocity onto the segment and keeps its sign; otherwise
            // the full speed is used, and it is flipped to match the sign of the original x
            // velocity.
            ve = (int)((long)vX * (long)nX + (long)vY * (long)nY >> 10);
        } else {
            ve = (int)((long)vX * (long)vX + (long)vY * (long)vY >> 10);
            ve=sqrt(ve) << 5;
        }

        int nvX = (int)((long)nX * (long)ve >> 10);
        int nvY = (int)((long)nY * (long)ve >> 10);

        if (originalVX < 0 && !useDotProduct) {
            nvX = 0 - nvX;
            nvY = 0 - nvY;
        }

        c1.params[2] = nvX;
        c1.params[3] = nvY;
    }
    
}
