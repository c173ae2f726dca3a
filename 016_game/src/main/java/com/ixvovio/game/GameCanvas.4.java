package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;

    private static boolean hidden;

    public boolean drawEnabled = true;

    private static String bottomText;

    int cursor2 = 0;

    private static Random random = null;

    byte[] itemFlags;

    static Image tileImage;

    private Image backgroundImage;

    private boolean running;

    private static GameMIDletPunch midlet2;

    private static Hashtable imageCache;

    private static int[] imageBase;

    private String[] menuItems;

    private String[] helpLines;

    private static int[][] grid;

    private static Class resourceClass;

    private static int[] resourceSizes;

    private static byte[] packedFlags;

    private static byte[][] resourceFileIds;

    private static DataInputStream packReader;

    private static InputStream resourceStream;

    private static boolean exiting;

    private static int packPosition;

    private static int currentPackId;

    private static byte[] dataBytes;

    private static int[] levelIndexes;

    private static byte[] resourceFlags;

    private static String[] labels;

    private static Object[][] resourceCache;

    private static boolean loadPaused;

    private static Object loadLock;

    private static int[] counters;

    private static int loadedCount;

    private static byte[] chunkData;

    private static int readPos;

    private static int[] crcTable;

    /**
     * This returns null when the store or record is missing or any RMS call fails, and the store
     * is always closed. Opening with create set makes a missing store as a side effect.
     */
    public static byte[] loadRecord(String storeName, int recordId) {
        byte[] result = null;
        RecordStore rs = null;
        byte[] stored;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            result = new byte[rs.getRecordSize(recordId)];
            stored = rs.getRecord(recordId);
            System.arraycopy(stored, 0, result, 0, result.length);
        } catch (InvalidRecordIDException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ce) {
            }
        }
        return result;
    }

    /**
     * Errors, including a missing store, are ignored.
     */
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
        }
    }

    /**
     * This returns null when loadRecord finds nothing.
     */
    public static DataInputStream openRecordStream(String storeName, int recordId) {
        DataInputStream dis = null;
        byte[] b;
        if ((b = loadRecord(storeName, recordId)) != null) {
            dis = new DataInputStream(new ByteArrayInputStream(b));
        }
        return dis;
    }

    /**
     * This returns -1 when the store does not exist, since it is opened without create, or on any
     * error.
     */
    public static int getStoreFreeSpace(String storeName) {
        int free = -1;
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            free = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return free;
    }

    // Mirrors the uncompressed PNG pixel rows in place (flag 2: horizontally, flag 1: vertically)
    // and rewrites the IDAT Adler-32 and CRC-32 checksums to match.
    private static void decodeImageChunks(byte[] data, int dataOffset, int flags) {
        if (flags != 0) {
            int width = 0;
            int height = 0;
            byte bitDepth = 0;
            chunkData = data;
            // This skips the 8-byte PNG signature, so the first readInt returns the first chunk's
            // length.
            readPos = 8;
            while (true) {
                int chunkLen = readInt();
                int chunkType = readInt();
                if (chunkType == 0x49484452) { // "IHDR"
                    width = readInt();
                    height = readInt();
                    bitDepth = data[readPos];
                    // This rewinds to the start of the IHDR data, so the shared advance below
                    // skips the data plus the 4-byte CRC.
                    readPos -= 8;
                } else if (chunkType == 0x49444154) { // "IDAT"
                    // This counts one sample per pixel, so only palette or grayscale rows fit. For
                    // example, width 10 at 4 bits gives 5 bytes per row.
                    int rowBytes = (width * bitDepth + 7) >> 3;
                    int rawOffset = readPos;
                    // The IDAT data must be a zlib stream holding a single stored block. The 2
                    // zlib header bytes and the 5-byte block header put the first filter byte 7
                    // bytes in, and the pixel bytes follow it.
                    int srcPos = rawOffset + 7;
                    int scanline = rowBytes + 1;
                    byte[] adler32Input = new byte[rowBytes];
                    if ((flags & 2) != 0) {
                        // At 8 bits a pixel is one byte, so reversing the row bytes mirrors it.
                        // The pos++ skips the next row's filter byte, which is left untouched, so
                        // rows are expected to use filter 0.
                        if (bitDepth == 8) {
                            int pos = srcPos + 1;
                            int y = 0;
                            while (y < height) {
                                int x = rowBytes;
                                System.arraycopy(data, pos, adler32Input, 0, rowBytes);
                                for (int col = 0; col < width; col++) {
                                    x--;
                                    data[pos++] = adler32Input[x];
                                }
                                pos++;
                                y++;
                            }
                        } else {
                            int pos = srcPos + 1;
                            int mask = (1 << bitDepth) - 1;
                            int scanWidth = width * bitDepth;
                            for (int y = 0; y < height; y++) {
                                System.arraycopy(data, pos, adler32Input, 0, rowBytes);
                                if (scanWidth > 0) {
                                    data[pos] = 0;
                                }
                                // Pixels are read from the last one backwards while being written
                                // from the first. For example, 3 pixels at 4 bits span 12 bits, so
                                // the first read starts at bit 8.
                                int readBit = scanWidth - bitDepth;
                                for (int writeBit = 0; writeBit < scanWidth; ) {
                                    int shift = 8 - bitDepth - (writeBit & 7);
                                    int byteIdx = writeBit >> 3;
                                    int readShift = 8 - bitDepth - (readBit & 7);
                                    if ((writeBit & 7) == 0) {
                                        data[pos + byteIdx] = 0;
                                    }
                                    int val = (adler32Input[readBit >> 3] >> readShift) & mask;
                                    data[pos + byteIdx] |= val << shift;
                                    writeBit += bitDepth;
                                    readBit -= bitDepth;
                                }
                                pos += scanline;
                            }
                        }
                    }
                    // This swaps whole rows top for bottom and leaves the filter bytes in place.
                    // With an odd height the middle row stays where it is.
                    if ((flags & 1) != 0) {
                        int top = srcPos + 1;
                        int bottom = srcPos + 1 + height * scanline;
                        for (int y = 0; y < height >> 1; y++) {
                            bottom -= scanline;
                            System.arraycopy(data, bottom, adler32Input, 0, rowBytes);
                            System.arraycopy(data, top, data, bottom, rowBytes);
                            System.arraycopy(adler32Input, 0, data, top, rowBytes);
                            top += scanline;
                        }
                    }
                    // The last 4 bytes of the IDAT data are the zlib Adler-32. After writeInt,
                    // readPos sits on the chunk CRC.
                    readPos = rawOffset + chunkLen - 4;
                    // The Adler-32 covers every row including its filter byte. For example, 5
                    // bytes per row over 3 rows gives 18 bytes.
                    writeInt(adler32(data, srcPos, rowBytes * height + height));
                    // The chunk CRC covers the 4 type bytes plus the data, so it starts 4 bytes
                    // before rawOffset.
                    writeInt(crc32(data, rawOffset - 4, chunkLen + 4));
                    return;
                }
                readPos += chunkLen + 4;
            }
        }
    }

    private static int readInt() {
        int b0 = (chunkData[readPos++] & 0xFF) << 24;
        b0 |= (chunkData[readPos++] & 0xFF) << 16;
        b0 |= (chunkData[readPos++] & 0xFF) << 8;
        return b0 | (chunkData[readPos++] & 0xFF);
    }

    private static void writeInt(int val) {
        chunkData[readPos++] = (byte) (val >> 24);
        chunkData[readPos++] = (byte) (val >> 16);
        chunkData[readPos++] = (byte) (val >> 8);
        chunkData[readPos++] = (byte) (val);
    }

    private static int crc32(byte[] buf, int off, int len) {
        // This is the table for the reflected CRC-32 polynomial that PNG uses, built on first use.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int crc = n;
                for (int k = 8; --k >= 0;) {
                    if ((crc & 1) != 0) {
                        crc = 0xEDB88320 ^ (crc >>> 1);
                    } else {
                        crc >>>= 1;
                    }
                }
                crcTable[n] = crc;
            }
        }
        int c = 0xFFFFFFFF;
        while (--len >= 0) {
            c = crcTable[(c ^ buf[off++]) & 0xFF] ^ (c >>> 8);
        }
        return c ^ 0xFFFFFFFF;
    }

    private static int adler32(byte[] buf, int off, int len) {
        int s1 = 0x0001;
        int s2 = 0x0000;
        int b;
        while (len > 0) {
            // 5552 is the longest run that cannot overflow s2 in 32 bits before the modulo by
            // 65521, the largest prime below 65536.
            b = len < 5552 ? len : 5552;
            len -= b;
            while (--b >= 0) {
                s1 += (buf[off++] & 0xFF);
                s2 += s1;
            }
            s1 %= 65521;
            s2 %= 65521;
        }
        return (s2 << 16) | s1;
    }

    /**
     * This takes degrees of any sign or size and folds them into 0 to 90 using sine's symmetries.
     * The result is scaled so 90 degrees gives 1024 and 270 gives -1024.
     */
    private static int sinFixed(int angle) {
        int sign = 0;
        int result = 0;
        boolean negative = false;
        if (angle >= 0) {
        } else {
            angle = -angle;
            negative = true;
        }
        if (angle >= 360) {
            angle %= 360;
        }
        if (angle > 180) {
            sign = 1;
            angle = 360 - angle;
        }
        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }
        // For angles 0 to 89 the index is the angle itself. 90 has no table entry and uses 256.
        int index = (angle * 90) / 90;
        if (index < 90) {
            index = (sinTable[index] + 256) % 256;
        } else {
            index = 256;
        }
        result = index;
        if (sign != 0) {
            result = -result;
        }
        if (negative) {
            result = -result;
        }
        return result << 2;
    }

    /**
     * This must run before any resource call, because it builds the per-type cache slots and the
     * offsets into the flag array.
     */
    public static void setMidlet(GameMIDletPunch midlet) {
        midlet2 = midlet;
        resourceClass = midlet.getClass();
        levelIndexes = resourceSizes;
        resourceFlags = packedFlags;
        int size = levelIndexes.length;
        int offset = 0;
        resourceCache = new Object[size][];
        counters = new int[size];
        for (int i = 1; i < size; i++) {
            int v;
            // Types with no entries keep a null cache slot.
            if ((v = levelIndexes[i]) > 0) {
                resourceCache[i] = new Object[v];
            }
            // counters[i] is where type i's flags start. For example, counts 3 and 2 for types 1
            // and 2 give offsets 0 and 3, and counters[0] ends as the total, 5.
            counters[i] = offset;
            offset += v;
        }
        counters[0] = offset;
    }

    // Resource flag bits: 0x2 separate file, 0x4 preload, 0x8 loaded,
    // 0x20 kept as raw bytes, 0x40 stored in a .rpk pack.
    private static int preloadAll() {
        int idx = 0;
        try {
            int count = levelIndexes.length;
            for (int type = 1; type < count; type++) {
                int typeCount;
                if ((typeCount = levelIndexes[type]) >= 1) {
                    for (int i = 0; i < typeCount; i++) {
                        // This is checked before every entry, so a pause takes effect between
                        // resources.
                        waitWhilePaused();
                        int flags;
                        // Entries already loaded or with no flags are counted but not reported.
                        if ((flags = resourceFlags[idx + i]) != 0 && (flags & 0x8) == 0) {
                            if ((flags & 0x4) != 0) {
                                if ((flags & 0x2) != 0) {
                                    loadResource(type, i);
                                } else if ((flags & 0x40) != 0) {
                                    loadFromPack(type, i);
                                }
                            }
                            // Every entry advances loadedCount, so the progress ends at
                            // counters[0].
                            loadedCount++;
                            GameMIDletPunch.showLoadProgress(loadedCount, counters[0]);
                            Thread.yield();
                            continue;
                        }
                        loadedCount++;
                    }
                    idx += typeCount;
                }
            }
            return 0;
        } finally {
            // This releases any pack stream left open, also when loading throws.
            closePack();
        }
    }

    /**
     * This polls every 100 ms. The lock is held only to read the flag, so setLoadPaused never
     * waits on the sleep.
     */
    private static void waitWhilePaused() {
        while (true) {
            synchronized (loadLock) {
                if (!loadPaused) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ie) {
            }
        }
    }

    private static void closePack() {
        try {
            if (resourceStream != null) {
                resourceStream.close();
            }
        } catch (Exception e) {
        }
        packReader = null;
        resourceStream = null;
        exiting = false;
    }

    /**
     * The low 16 bits hold the image id and the upper bits the variant. -1 means no image.
     */
    private static Image getImageByCode(int code) {
        if (code == -1) {
            return null;
        }
        return loadImage(code & 0xFFFF, code >> 16);
    }

    private static Image loadImage(int id, int variant) {
        if (id == -1) {
            return null;
        }
        Image img;
        if (resourceCache[1][id] == null) {
            loadResource(1, id);
        }
        // Entries with flag 0x20 are cached as PNG bytes, so each call here creates a new Image.
        if ((resourceFlags[counters[1] + id] & 0x20) != 0) {
            byte[] src = (byte[]) resourceCache[1][id];
            byte[] savedData = null;
            int varLen = 0;
            // Temporarily replaces the palette bytes at offset 41 with the variant's while the image is created.
            if (variant != 0) {
                byte[] variantData = getResourceBytes(6, variant);
                varLen = variantData.length;
                savedData = new byte[varLen];
                // Offset 41 is where the PLTE data starts when PLTE directly follows IHDR. That is
                // 8 signature bytes, 25 bytes for IHDR, then 8 bytes for the PLTE length and type.
                System.arraycopy(src, 41, savedData, 0, varLen);
                System.arraycopy(variantData, 0, src, 41, varLen);
            }
            img = Image.createImage(src, 0, src.length);
            if (variant != 0) {
                // This puts the bytes back, so the cached array stays the base for every later
                // variant.
                System.arraycopy(savedData, 0, src, 41, varLen);
            }
        } else {
            img = (Image) resourceCache[1][id];
        }
        return img;
    }

    private static byte[] getResourceBytes(int type, int id) {
        if (resourceCache[type][id] == null) {
            loadResource(type, id);
        }
        return (byte[]) resourceCache[type][id];
    }

    /**
     * An unloaded file entry opens its own file, an unloaded pack entry opens the pack at the
     * entry's offset, and anything else wraps the cached bytes. The caller closes the stream.
     */
    public static InputStream openResourceStream(int type, int id) {
        InputStream stream;
        int flags;
        if (((flags = resourceFlags[counters[type] + id]) & 0x8) == 0 && (flags & 0x2) != 0) {
            stream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(id).append(labels[type]).toString());
        } else if ((flags & 0x8) == 0 && (flags & 0x40) != 0) {
            stream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(resourceFileIds[type][id]).append(".rpk").toString());
            try {
                // A negative offset means the entry starts at 0, so nothing is skipped.
                if (grid[type][id] > 0) {
                    stream.skip(grid[type][id]);
                }
            } catch (Exception e) {
            }
        } else {
            stream = new ByteArrayInputStream(getResourceBytes(type, id));
        }
        return stream;
    }

    private static void loadFromPack(int type, int id) {
        try {
            int idx = counters[type];
            int flags;
            if (((flags = resourceFlags[idx + id]) & 0x8) == 0) {
                if ((flags & 0x40) != 0) {
                    int start;
                    // This reads the /1.rpk index once. For each type from 1 it holds a count,
                    // then an int offset and a byte pack number per entry. Entries are 1-based, so
                    // slot 0 stays unused.
                    if (grid == null) {
                        InputStream idxStream = resourceClass.getResourceAsStream("/1.rpk");
                        DataInputStream idxIn = new DataInputStream(idxStream);
                        grid = new int[levelIndexes.length][];
                        resourceFileIds = new byte[levelIndexes.length][];
                        for (int t = 1; t < levelIndexes.length; t++) {
                            int cnt = idxIn.readInt();
                            grid[t] = new int[cnt + 1];
                            resourceFileIds[t] = new byte[cnt + 1];
                            for (int i = 1; i <= cnt; i++) {
                                grid[t][i] = idxIn.readInt();
                                resourceFileIds[t][i] = idxIn.readByte();
                            }
                        }
                        idxIn.close();
                    }
                    int rawStart = grid[type][id];
                    start = rawStart;
                    if (start < 0) {
                        start = 0;
                    }
                    int end = grid[type][id + 1];
                    // Streams only move forward. An open pack is reused only when it is the same
                    // file and not yet past the start; otherwise the pack is reopened and skipped
                    // from 0.
                    if (resourceStream != null && currentPackId == resourceFileIds[type][id] && packPosition <= start) {
                        packPosition += packReader.skipBytes(start - packPosition);
                    } else {
                        if (resourceStream != null) {
                            resourceStream.close();
                            resourceStream = null;
                        }
                        resourceStream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(resourceFileIds[type][id]).append(".rpk").toString());
                        packReader = new DataInputStream(resourceStream);
                        packPosition = packReader.skipBytes(start);
                    }
                    currentPackId = resourceFileIds[type][id];
                    int blockSize;
                    // A negative next offset gives the block size directly. A negative own offset
                    // means the block starts at 0 and ends at the next offset. Otherwise offsets
                    // 100 and 160 give 60 bytes.
                    if (end < 0) {
                        blockSize = -end;
                    } else if (rawStart < 0) {
                        blockSize = end;
                    } else {
                        blockSize = end - rawStart;
                    }
                    byte[] payload = new byte[blockSize];
                    packPosition += packReader.read(payload, 0, blockSize);
                    // Unless exiting is set, the pack is closed after each read and the next read
                    // reopens it.
                    if (!exiting) {
                        try {
                            resourceStream.close();
                        } catch (IOException ie) {
                        }
                        packReader = null;
                        resourceStream = null;
                    }
                    int origType = type;
                    // Raw-byte entries fall to the default case, so the bytes are stored instead
                    // of an Image. origType keeps the right cache slot.
                    if ((flags & 0x20) != 0) {
                        type = 0;
                    }
                    switch (type) {
                        case 1:
                            resourceCache[type][id] = Image.createImage(payload, 0, blockSize);
                            break;
                        default:
                            resourceCache[origType][id] = payload;
                            break;
                    }
                    resourceFlags[idx + id] |= 0x8;
                    return;
                } else {
                    // This is caught below, so an entry with neither the file nor the pack flag
                    // stays unloaded.
                    throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(id).toString());
                }
            }
        } catch (Exception e) {
        }
    }

    private static void loadResource(int type, int id) {
        try {
            int idx = counters[type];
            int flags;
            // Any failure in the file branch is swallowed with 0x8 still clear, so a later call
            // tries again.
            if (((flags = resourceFlags[idx + id]) & 0x8) == 0) {
                if ((flags & 0x2) != 0) {
                    // The file name is "/" plus the id plus the type's suffix from labels.
                    StringBuffer buf = new StringBuffer(8);
                    buf.append("/");
                    buf.append(id);
                    buf.append(labels[type]);
                    int origType = type;
                    if ((flags & 0x20) != 0) {
                        type = 0;
                    }
                    switch (type) {
                        case 1:
                            resourceCache[1][id] = Image.createImage(buf.toString());
                            break;
                        default:
                            resourceCache[origType][id] = readFully(buf.toString());
                            break;
                    }
                } else if ((flags & 0x40) != 0) {
                    loadFromPack(type, id);
                } else {
                    throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(id).toString());
                }
                resourceFlags[idx + id] |= 0x8;
            }
        } catch (Exception e) {
        }
    }

    private static byte[] readFully(String name) throws IOException {
        byte[] buffer = new byte[5120];
        InputStream stream = resourceClass.getResourceAsStream(name);
        DataInputStream dis = new DataInputStream(stream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bufLen = buffer.length;
        int read;
        while ((read = dis.read(buffer, 0, bufLen)) > 0) {
            baos.write(buffer, 0, read);
        }
        stream.close();
        return baos.toByteArray();
    }

    public static boolean releaseResource(int type, int id) {
        if (id == -1) {
            return false;
        }
        if (resourceCache[type][id] != null) {
            int idx = counters[type];
            resourceCache[type][id] = null;
            // -9 is ~0x8, which clears the loaded bit so the next request loads the entry again.
            resourceFlags[idx + id] &= -9;
            return true;
        }
        return false;
    }

    /**
     * This reports 0 on success, 4 when the record store is full, 3 on other record store errors
     * and 2 on any other exception.
     */
    public static void preloadAndReport() {
        try {
            int ret = 0;
            ret = preloadAll();
            midlet2.onLoadComplete(ret);
        } catch (RecordStoreFullException e) {
            midlet2.onLoadComplete(4);
        } catch (RecordStoreException e2) {
            midlet2.onLoadComplete(3);
        } catch (Exception e3) {
            midlet2.onLoadComplete(2);
        }
    }

    public static void setLoadPaused(boolean paused) {
        synchronized (loadLock) {
            loadPaused = paused;
        }
    }

    /**
     * imageBase[i] is the sum of the counts of all types below i, including type 0.
     */
    public static void initImageCache() {
        int offset = 0;
        imageBase = new int[resourceSizes.length];
        for (int i = 0; i < resourceSizes.length; i++) {
            imageBase[i] = offset;
            offset += resourceSizes[i];
        }
        imageCache = new Hashtable(100);
    }

    /**
     * This draws a sub-rectangle by clipping to the destination area and drawing the whole image
     * shifted. The caller's clip is put back afterwards.
     */
    private static void drawImageClipped(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY, int anchor) {
        int srcReadX = srcX;
        int srcReadY = srcY;
        int drawW = srcW;
        int drawH = srcH;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipR = clipX + g.getClipWidth();
        int clipB = clipY + g.getClipHeight();
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // img is taken as already mirrored, so the source rectangle moves to where it lands:
        // transform 2 mirrors x, 1 mirrors y, 3 mirrors both. For example, width 100, srcX 10 and
        // srcW 20 give 70.
        switch (transform) {
            case 2:
                srcReadX = imgW - (srcX + srcW);
                break;
            case 1:
                srcReadY = imgH - (srcY + srcH);
                break;
            case 3:
                srcReadX = imgW - (srcX + srcW);
                srcReadY = imgH - (srcY + srcH);
                break;
        }
        // When the whole image is drawn, no clip change is needed.
        boolean needClip = !(imgW == srcW && imgH == srcH);
        int block = dstX;
        int topY = dstY;
        int blockR = dstX + drawW;
        int blockB = dstY + drawH;
        if (needClip) {
            if (block < clipX) {
                block = clipX;
            }
            if (topY < clipY) {
                topY = clipY;
            }
            if (blockR > clipR) {
                blockR = clipR;
            }
            if (blockB > clipB) {
                blockB = clipB;
            }
            // An empty intersection returns before the clip is touched.
            if (blockB <= topY) {
                return;
            }
            if (blockR <= block) {
                return;
            }
            g.setClip(block, topY, blockR - block, blockB - topY);
        }
        // 20 is TOP | LEFT.
        g.drawImage(img, dstX - srcReadX, dstY - srcReadY, 20);
        if (needClip) {
            g.setClip(clipX, clipY, clipR - clipX, clipB - clipY);
        }
    }

    public static Image getImage(int type, int id) {
        return getImageVariant(type, id, 0);
    }

    public static Image getImageVariant(int type, int id, int variant) {
        try {
            Image result;
            if ((packedFlags[imageBase[1] + (type & 0xFFFF)] & 0x20) != 0) {
                // The key packs type into the low 16 bits, id from bit 16 and variant from bit 24.
                // For example, type 5, id 2 and variant 1 give 0x01020005. An id above 255 runs
                // into the variant bits.
                Integer key = new Integer(type | id << 16 | variant << 24);
                Object cached = imageCache.get(key);
                if (cached == null) {
                    if (variant == 0) {
                        result = loadImage(type, id);
                    } else {
                        int origLen = 0;
                        byte[] raw = (byte[]) getResourceBytes(1, type);
                        if (id != 0) {
                            byte[] overlay = (byte[]) getResourceBytes(6, id);
                            origLen = overlay.length;
                            // dataBytes must hold at least the overlay's length. The saved bytes
                            // are copied back once the image is built.
                            System.arraycopy(raw, 41, dataBytes, 0, origLen);
                            System.arraycopy(overlay, 0, raw, 41, origLen);
                        }
                        // Only variants 1 to 3 flip: 1 vertically, 2 horizontally, 3 both. Any
                        // other value builds the image unflipped.
                        int z = 0;
                        if (variant == 1) {
                            z = 1;
                        } else if (variant == 2) {
                            z = 2;
                        } else if (variant == 3) {
                            z = 3;
                        }
                        // This flips the cached PNG bytes, builds the image and then flips them
                        // again. Each flip is its own inverse, so the second call restores the
                        // bytes for later variants.
                        decodeImageChunks(raw, 0, z);
                        Image tmp = Image.createImage(raw, 0, raw.length);
                        decodeImageChunks(raw, 0, z);
                        if (id != 0) {
                            System.arraycopy(dataBytes, 0, raw, 41, origLen);
                        }
                        result = tmp;
                    }
                    if (result != null) {
                        imageCache.put(key, result);
                    }
                } else {
                    result = (Image) cached;
                }
            } else {
                // Images not kept as raw bytes have no variants, so id and variant are ignored and
                // the base image is shared.
                result = loadImage(type, 0);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the plain entry, id 0 and variant 0, is removed, whatever id is given.
     */
    public static void releaseImage(int type, int id) {
        removeImage(type, 0, 0);
    }

    /**
     * Entries not kept as raw bytes are dropped from the resource cache for all ids and variants
     * at once.
     */
    public static void removeImage(int type, int id, int variant) {
        int idx = type & 0xFFFF;
        if ((packedFlags[imageBase[1] + idx] & 0x20) != 0) {
            Integer key = new Integer(type | id << 16 | variant << 24);
            imageCache.remove(key);
        } else {
            releaseResource(1, idx);
        }
    }

    public static boolean isImageLoaded(int type, int id, int variant) {
        int idx = type & 0xFFFF;
        if ((packedFlags[imageBase[1] + (type & 0xFFFF)] & 0x20) != 0) {
            Integer key = new Integer(type | id << 16 | variant << 24);
            Object cached;
            if ((cached = imageCache.get(key)) != null) {
                return true;
            }
        } else if (resourceCache != null && resourceCache.length > 1 && resourceCache[1] != null && resourceCache[1].length > idx && resourceCache[1][idx] != null) {
            return true;
        }
        return false;
    }
}
