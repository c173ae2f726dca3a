/*
 * Static helpers for a MIDlet that read and delete record store data, edit palette PNG images held
 * as byte arrays, and load game resources from separate files or from numbered .rpk pack files
 * into a cache that fills on demand. The PNG editor keeps its state in shared static fields.
 * loadChunk or initGrid selects a buffer and records where its chunks sit; readRecordData,
 * writeRecordData and blitTile then edit it; finishBuffer or createImage rewrites the pixel
 * chunk's header and checksums when needed and returns the bytes. Resource calls depend on
 * initResources having run after cardOffsets and cardFlags were filled, and preloading can be
 * paused from another thread through a shared lock.
 */
package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.GameView;
import unnamed.Sprite;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {

    public static boolean isPaused;
    public static boolean paused;

    public static int currentState;
    public static boolean started = false;
    public static boolean demoMode;

    public static String demoExpireText;

    public static GameMIDletHOYLE instance;
    public static int errorCode;
    public static Command emptyCommand;

    public static boolean dealing = false;

    private static Random random = null;

    /**
     * Returns a copy of one record, or null when the record is absent or the store cannot be read;
     * every failure is swallowed, so callers only ever see null.
     */
    public static final byte[] loadRecord(String storeName, int recordId) {
        byte[] result = null;
        RecordStore store = null;
        try {
            // Passing true creates the store if it does not exist, so a first read leaves an empty
            // store behind instead of failing.
            store = RecordStore.openRecordStore(storeName, true);
            // The array is sized from getRecordSize and then filled from getRecord; an unknown
            // record id throws InvalidRecordIDException and leaves result null.
            result = new byte[store.getRecordSize(recordId)];
            System.arraycopy(store.getRecord(recordId), 0, result, 0, result.length);
        } catch (InvalidRecordIDException ex) {
            // Record does not exist yet
        } catch (Exception ex) {
            // Store access error
        } finally {
            try {
                // Closing in finally keeps the store's open count balanced whether or not the read
                // succeeded.
                if (store != null) store.closeRecordStore();
            } catch (Exception ignored) { }
        }
        return result;
    }

    /**
     * Removes the whole store; a missing store or one that is still open makes the call throw, and
     * that is ignored.
     */
    public static final void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ignored) {
            // Store may not exist
        }
    }

    /**
     * Wraps the record bytes for typed reads; null means the record could not be loaded, so
     * callers must check before reading.
     */
    public static final DataInputStream openRecordStream(String storeName, int recordId) {
        DataInputStream dis = null;
        byte[] data = loadRecord(storeName, recordId);
        if (data != null) {
            dis = new DataInputStream(new ByteArrayInputStream(data));
        }
        return dis;
    }

    /** Image width (from the IHDR chunk). */
    private static int cellWidth;
    /** Image height (from the IHDR chunk). */
    private static int cellHeight;
    /** Transparent palette index (tRNS length - 1), or -1 without a tRNS chunk. */
    private static int touchStartX;
    /** Offset of the PLTE chunk. */
    private static int chunkOffset;
    /** Length of the PLTE chunk data. */
    private static int chunkLength;
    /** Offset of the IDAT chunk; 0 until it is found. */
    private static int dataEnd;
    /** The PNG data being edited. */
    private static byte[] cardValueTable;
    /** Width of the image in cardValueTable. */
    private static int gridCols;
    /** Height of the image in cardValueTable. */
    private static int gridRows;
    /** Offset of the PLTE chunk in cardValueTable. */
    private static int recordOffset;
    /** Length of the PLTE data in cardValueTable. */
    private static int recordLength;
    /** Offset of the IDAT chunk in cardValueTable. */
    private static int baseOffset;
    /** Output buffer for write operations. */
    private static byte[] outputBuffer;
    /** Current write position in outputBuffer. */
    private static int boardY;
    /** True when the IDAT header and checksums must be rewritten. */
    private static boolean dirty;

    /**
     * Walk the PNG chunks starting after the signature at offset, recording
     * the IHDR size, the PLTE position, the transparent index from tRNS,
     * and stopping at the IDAT chunk.
     */
    private static void parseChunks(byte[] data, int offset, int length) {
        try {
            // Skips the eight-byte PNG signature; pos keeps the absolute offset of each chunk's
            // length field while the stream reads relative to it.
            int pos = offset + 8;
            ByteArrayInputStream rawStream = new ByteArrayInputStream(data, pos, length);
            DataInputStream dis = new DataInputStream(rawStream);
            dataEnd = 0;
            touchStartX = -1;
            // The walk ends only when an IDAT chunk sets dataEnd; if none is found the stream runs
            // out, the EOFException lands in the catch below and dataEnd stays 0.
            while (dataEnd == 0) {
                int chunkLen = dis.readInt();
                int chunkType = dis.readInt();
                switch (chunkType) {
                    case 1229472850: { // 'IHDR'
                        cellWidth = dis.readInt();
                        cellHeight = dis.readInt();
                        // Width and height took eight of the thirteen IHDR bytes; the rest are
                        // skipped.
                        dis.skip(chunkLen - 8);
                        break;
                    }
                    case 1951551059: { // 'tRNS'
                        touchStartX = chunkLen - 1;
                        dis.skip(chunkLen);
                        break;
                    }
                    case 1347179589: { // 'PLTE'
                        chunkOffset = pos;
                        chunkLength = chunkLen;
                        dis.skip(chunkLen);
                        break;
                    }
                    case 1229209940: { // 'IDAT'
                        // dataEnd points at the IDAT length field; the CRC skip and pos update
                        // below still run but no longer matter because the loop ends.
                        dataEnd = pos;
                        break;
                    }
                    default:
                        dis.skip(chunkLen);
                }
                dis.skip(4L); // CRC
                // Each chunk occupies its data plus twelve bytes: four for the length, four for
                // the type and four for the CRC.
                pos += chunkLen + 12;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Build a copy of the given PNG with new dimensions. Its pixels are set
     * to the transparent index when the source has one.
     */
    public static final void initGrid(int newCols, int newRows, byte[] data, int offset, int length) {
        parseChunks(data, offset, length);
        // The old pixel bytes, one filter byte plus cellWidth pixels per row, are replaced by
        // newCols+1 bytes per row; a 10x4 source holds 44 and a 20x3 result 63, so the buffer
        // grows by 19.
        byte[] newBuf = new byte[length - (cellWidth + 1) * cellHeight + (newCols + 1) * newRows];
        // Copies everything up to the first pixel row: the chunks before IDAT, then the IDAT
        // length, the type and the seven bytes after it that finishBuffer rewrites.
        System.arraycopy(data, 0, newBuf, 0, dataEnd + 15);
        // The IDAT chunk spans 15 bytes before the rows, the pixel rows, a four-byte Adler-32 and
        // a four-byte CRC, which makes 23 plus the pixel bytes; everything past that is the
        // trailing chunks.
        int pixelsStart = 23 + (cellWidth + 1) * cellHeight;
        // New pixels start as zero bytes, so they only need filling when the transparent index is
        // above 0; an index of 0, or no tRNS chunk (-1), leaves them at 0.
        if (touchStartX > 0) {
            // Offset 16 skips the header bytes and the first row's filter byte, which stays 0.
            int out = dataEnd + 16;
            for (int row = 0; row < newRows; ++row) {
                for (int col = 0; col < newCols; ++col) {
                    newBuf[out++] = (byte)touchStartX;
                }
                // Steps over the next row's filter byte, leaving it 0.
                ++out;
            }
        }
        // The trailing chunks are copied to the very end of the new buffer, so they keep their
        // length whatever the new pixel size is.
        System.arraycopy(data, dataEnd + pixelsStart, newBuf, newBuf.length - (length - dataEnd - pixelsStart), length - dataEnd - pixelsStart);
        outputBuffer = newBuf;
        // Offset 16 is the IHDR width field: eight signature bytes, then the chunk length and
        // type.
        boardY = 16;
        writeInt2(newCols);
        writeInt2(newRows);
        // Steps past the five IHDR bytes after width and height, landing on the IHDR CRC at offset
        // 29.
        boardY += 5;
        // The CRC covers the IHDR type and its thirteen data bytes, offsets 12 to 28.
        writeInt2(crc32(outputBuffer, 12, 17));
        outputBuffer = null;
        cardValueTable = newBuf;
        gridCols = newCols;
        gridRows = newRows;
        recordOffset = chunkOffset;
        recordLength = chunkLength;
        baseOffset = dataEnd;
        // The IDAT length, block lengths, Adler-32 and CRC are still those of the source, so
        // finishBuffer must rewrite them.
        dirty = true;
    }

    /**
     * Select the given PNG data for editing.
     */
    public static final void loadChunk(byte[] data) {
        // Selects an existing PNG as it is; its IDAT header and checksums are taken to be correct,
        // so dirty is cleared.
        parseChunks(data, 0, data.length);
        cardValueTable = data;
        gridCols = cellWidth;
        gridRows = cellHeight;
        recordOffset = chunkOffset;
        recordLength = chunkLength;
        baseOffset = dataEnd;
        dirty = false;
    }

    /**
     * Return a copy of the palette data of the selected PNG.
     */
    public static final byte[] readRecordData() {
        byte[] copy = new byte[recordLength];
        // Adding 8 skips the PLTE length and type fields to reach the palette bytes.
        System.arraycopy(cardValueTable, recordOffset + 8, copy, 0, recordLength);
        return copy;
    }

    /**
     * Overwrite the palette data of the selected PNG and update the PLTE checksum.
     */
    public static final void writeRecordData(byte[] data) {
        // Shorter input changes only a prefix of the palette and longer input is cut to the
        // palette length, so the chunk never changes size.
        System.arraycopy(data, 0, cardValueTable, recordOffset + 8, Math.min(recordLength, data.length));
        outputBuffer = cardValueTable;
        // The CRC field follows the palette data; for a 48-byte palette it sits 56 bytes after the
        // chunk start.
        boardY = recordOffset + 8 + recordLength;
        // The PLTE CRC spans the type field and the data, hence the start at +4 and a length of
        // data plus 4.
        writeInt2(crc32(cardValueTable, recordOffset + 4, recordLength + 4));
        outputBuffer = null;
    }

    /**
     * Return the selected PNG, rewriting the IDAT header and checksums when the
     * pixels changed. The buffer is released unless demo is true.
     */
    public static final byte[] finishBuffer(boolean demo) {
        byte[] result = cardValueTable;
        // When demo is true the buffer stays selected, so it can be edited and finished again.
        if (!demo) {
            cardValueTable = null;
        }
        if (dirty) {
            // Each pixel row carries a leading filter byte; a 20x3 image gives 63 bytes.
            int dataLen = (gridCols + 1) * gridRows;
            // Eleven bytes surround the rows inside the chunk, seven header bytes before them and
            // the four-byte Adler-32 after them; 63 pixel bytes give an IDAT length of 74.
            int rawLen = 11 + dataLen;
            outputBuffer = result;
            boardY = baseOffset;
            writeInt2(rawLen);
            // The length field was just written; skipping seven more bytes passes the type and the
            // three bytes after it, reaching offset 11 where the 16-bit block length goes.
            boardY += 7;
            // The block length and its ones' complement are written low byte first, as the deflate
            // format stores them for an uncompressed block.
            writeShort(dataLen);
            writeShort(~dataLen);
            // Jumps over the pixel rows; the Adler-32 of those rows follows them.
            boardY += dataLen;
            writeInt2(adler32(outputBuffer, boardY - dataLen, dataLen));
            // The CRC covers the IDAT type plus rawLen data bytes and lands right after the
            // Adler-32.
            writeInt2(crc32(outputBuffer, baseOffset + 4, rawLen + 4));
            outputBuffer = null;
            dirty = false;
        }
        return result;
    }

    /**
     * Finalize the buffer and create a Java Image from it.
     */
    public static final Image createImage(boolean demo) {
        byte[] img;
        // finishBuffer runs first, so the image is decoded from bytes whose headers and checksums
        // are current.
        return Image.createImage(img = finishBuffer(demo), 0, img.length);
    }

    /**
     * Copy a tile of pixels from another PNG into the selected one,
     * skipping the source's transparent index.
     */
    public static final void blitTile(int destCol, int destRow, byte[] data, int srcX, int srcY, int tileW, int tileH) {
        // Parsing the source overwrites cellWidth, touchStartX and the other shared chunk fields,
        // but not the selected image's grid and offset fields, which the destination math below
        // uses.
        parseChunks(data, 0, data.length);
        // Both offsets use the layout finishBuffer writes, with the first pixel 16 bytes past the
        // IDAT start and rows of width+1 bytes; for srcX 2 and srcY 1 in a source 10 wide, the
        // source pixel sits at dataEnd+16+11+2.
        int sourceOffset = dataEnd + 16 + srcY * (cellWidth + 1) + srcX;
        int destOffset = baseOffset + 16 + destRow * (gridCols + 1) + destCol;
        while (tileH-- > 0) {
            for (int n = 0; n < tileW; ++n) {
                int currentVal;
                // Pixels equal to the source's transparent index leave the destination untouched;
                // without tRNS the index is -1, which no unsigned byte can equal, so every pixel
                // is copied.
                if ((currentVal = data[sourceOffset + n] & 0xFF) == touchStartX) continue;
                cardValueTable[destOffset + n] = (byte)currentVal;
            }
            // Row strides are kept apart because source and destination can have different widths.
            sourceOffset += cellWidth + 1;
            destOffset += gridCols + 1;
        }
        // The pixel bytes changed, so the Adler-32 and CRC must be recomputed in finishBuffer.
        dirty = true;
    }

    /**
     * Writes big-endian at boardY in outputBuffer and advances it by four, as PNG chunk fields
     * require.
     */
    private static void writeInt2(int value) {
        outputBuffer[boardY++] = (byte)(value >> 24);
        outputBuffer[boardY++] = (byte)(value >> 16);
        outputBuffer[boardY++] = (byte)(value >> 8);
        outputBuffer[boardY++] = (byte)value;
    }

    /**
     * Low byte first, the order deflate uses for its block length fields.
     */
    private static void writeShort(int value) {
        outputBuffer[boardY++] = (byte)value;
        outputBuffer[boardY++] = (byte)(value >> 8);
    }

    /**
     * Lookup table for crc32, built on the first call.
     */
    private static int[] crcTable;

    /**
     * Compute CRC32 checksum over the specified byte range.
     */
    public static final int crc32(byte[] data, int offset, int length) {
        // Builds the table for the reflected CRC-32 that PNG uses, processing eight bits per
        // entry.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; ++i) {
                int crc = i;
                int bit = 8;
                while (--bit >= 0) {
                    if ((crc & 1) != 0) {
                        crc = crc >>> 1 ^ 0xEDB88320;
                        continue;
                    }
                    crc >>>= 1;
                }
                crcTable[i] = crc;
            }
        }
        // Starts from all ones and inverts at the end, so an empty range returns 0.
        int crc = -1;
        while (--length >= 0) {
            // Each byte indexes the table with the low eight bits of the running value, and >>>
            // keeps the shift unsigned.
            crc = crcTable[(crc ^ data[offset++]) & 0xFF] ^ crc >>> 8;
        }
        return ~crc;
    }

    /**
     * Compute Adler-32 checksum over the specified byte range.
     */
    public static final int adler32(byte[] data, int offset, int length) {
        int triangle;
        // The byte sum starts at 1 and the running total of sums at 0, so an empty range returns
        // 1.
        int square = 1;
        int remaining;
        for (triangle = 0; length > 0; length -= remaining) {
            // Bytes are summed in blocks of at most 5552 and reduced modulo 65521 only after each
            // block rather than after every byte; 12000 bytes run as blocks of 5552, 5552 and 896.
            remaining = length < 5552 ? length : 5552;
            int bytesToProcess = remaining;
            while (bytesToProcess-- > 0) {
                square += data[offset++] & 0xFF;
                triangle += square;
            }
            square %= 65521;
            triangle %= 65521;
        }
        // The sum of sums fills the high 16 bits and the byte sum the low 16.
        return triangle << 16 | square;
    }

    /** File name suffix of each resource group. */
    public static final String[] resourceExtensions;
    /** Loaded resources per group: an Image or a byte array. */
    private static Object[][] resources;
    /** Number of resources in each group. */
    private static int[] groupSizes;
    /** Per-resource flags: 2 separate file, 4 preload, 8 loaded, 0x20 keep as bytes, 0x40 packed. */
    private static byte[] resourceFlags;
    /** Offsets of packed resources, from the pack index. */
    private static int[][] packOffsets;
    /** Pack file number of each packed resource. */
    private static byte[][] packIds;
    private static InputStream packStream;
    private static DataInputStream packData;
    private static int packPosition;
    /** Number of the pack file open in packStream. */
    private static int currentPackId;
    /** First flag index of each group; element 0 holds the total count. */
    private static int[] groupStarts;
    private static int loadedCount;
    private static Object pauseLock = new Object();
    private static boolean loadingPaused;
    private static GameMIDletHOYLE midlet;
    private static Class resourceClass;

    public static int deckHalfWidth;
    public static int bonusCount;
    public static int cameraY;
    public static int menuCount;
    public static int firstRowIndex;

    public static Sprite[] allPiles;

    public static int menuSlotContinue;

    public static int layerCount;

    public static int[] cardOffsets;

    public static byte[] cardFlags;

    public static int difficulty2;

    /**
     * Set up the resource tables from the group sizes and flags.
     */
    public static final void initResources(GameMIDletHOYLE midlet) {
        GameMIDletHOYLE.midlet = midlet;
        // Keeps the MIDlet's class so getResourceAsStream can resolve resource paths.
        resourceClass = midlet.getClass();
        // Group sizes and flags come from cardOffsets and cardFlags, which must be set beforehand;
        // these arrays are shared by reference, not copied.
        groupSizes = cardOffsets;
        resourceFlags = cardFlags;
        int length = groupSizes.length;
        int total = 0;
        resources = new Object[length][];
        groupStarts = new int[length];
        // Group 0 has no table; each later group gets its first flag index, so sizes {-,3,0,5}
        // give starts 0, 3 and 3 and a total of 8 stored in groupStarts[0], while a group of size
        // 0 keeps a null table.
        for (int group = 1; group < length; group++) {
            int size;
            if ((size = groupSizes[group]) > 0) {
                resources[group] = new Object[size];
            }
            groupStarts[group] = total;
            total += size;
        }
        groupStarts[0] = total;
    }

    /**
     * Load every resource flagged for preloading, reporting progress.
     */
    private static int preloadResources() throws IOException, RecordStoreException {
        // Walks the groups in the same order as initResources, so start matches groupStarts for
        // each group.
        try {
            int start = 0;
            int length = groupSizes.length;
            for (int group = 1; group < length; group++) {
                int size;
                if ((size = groupSizes[group]) >= 1) {
                    for (int index = 0; index < size; index++) {
                        // Blocks here between resources while setLoadingPaused(true) is in effect.
                        waitWhilePaused();
                        byte flags;
                        // A zero flag or an already loaded entry only increments loadedCount; any
                        // other entry counts toward progress but is loaded only when the preload
                        // bit is set, from its own file or from a pack.
                        if ((flags = resourceFlags[start + index]) != 0 && (flags & 8) == 0) {
                            if ((flags & 4) != 0) {
                                if ((flags & 2) != 0) {
                                    loadResource(group, index);
                                } else if ((flags & 0x40) != 0) {
                                    loadFromPack(group, index);
                                }
                            }
                            // Progress is reported against the total resource count kept in
                            // groupStarts[0].
                            setProgress(++loadedCount, groupStarts[0]);
                            Thread.yield();
                        } else {
                            loadedCount++;
                        }
                    }
                    start += size;
                }
            }
        } finally {
            // Always closes the pack stream and drops the pack index, so a later pack load reads
            // the index again.
            closePack((OutputStream) null);
        }
        // Returns 0 whenever the walk completes; preloadAll passes that value to showErrorMessage.
        return 0;
    }

    /**
     * Polls every 100 ms and holds pauseLock only while reading the flag, so setLoadingPaused
     * never waits on the sleep.
     */
    private static void waitWhilePaused() {
        while (true) {
            synchronized (pauseLock) {
                if (!loadingPaused) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Close the open pack file and drop the pack index.
     */
    private static void closePack(OutputStream stream) {
        // Close failures are ignored; the fields are cleared either way.
        try {
            if (packStream != null) {
                packStream.close();
            }
        } catch (Exception e) {}
        packStream = null;
        packData = null;
        packOffsets = (int[][]) null;
        packIds = (byte[][]) null;
    }

    /**
     * Return an image resource; a non-zero paletteId swaps in that palette
     * for images stored as bytes.
     */
    public static final Image getImage(int id, int paletteId) {
        // -1 stands for no image and returns null without touching the tables.
        if (id == -1) {
            return null;
        }
        if (resources[1][id] == null) {
            loadResource(1, id);
        }
        Image image;
        // Entries flagged 0x20 are kept as PNG bytes and decoded on each call, which is what
        // allows a palette swap; other entries are returned as the cached Image.
        if ((resourceFlags[groupStarts[1] + id] & 0x20) != 0) {
            byte[] data = (byte[]) resources[1][id];
            byte[] saved = null;
            int paletteLength = 0;
            if (paletteId != 0) {
                byte[] palette;
                // The palette comes from group 6 as raw bytes, and its length decides how many
                // bytes are swapped.
                saved = new byte[paletteLength = (palette = getResourceBytes(6, paletteId)).length];
                // 41 is the start of the PLTE data in the PNG
                System.arraycopy(data, 41, saved, 0, paletteLength);
                System.arraycopy(palette, 0, data, 41, paletteLength);
            }
            image = Image.createImage(data, 0, data.length);
            if (paletteId != 0) {
                // Puts the original palette back, so the cached bytes are unchanged for the next
                // call.
                System.arraycopy(saved, 0, data, 41, paletteLength);
            }
        } else {
            image = (Image) resources[1][id];
        }
        return image;
    }

    /**
     * Loads on first use and returns the cached array; the slot stays null when loading failed.
     */
    public static final byte[] getResourceBytes(int group, int index) {
        if (resources[group][index] == null) {
            loadResource(group, index);
        }
        return (byte[]) resources[group][index];
    }

    public static final DataInputStream openResourceData(int group, int index) {
        InputStream stream = openResource(group, index);
        return new DataInputStream(stream);
    }

    public static final InputStream openResource(int group, int index) {
        byte flags;
        InputStream resourceAsStream;
        // Unloaded entries that are separate files are streamed straight from the resource file
        // without caching; anything else goes through getResourceBytes, which loads and caches the
        // bytes.
        if (((flags = resourceFlags[groupStarts[group] + index]) & 8) == 0 && (flags & 2) != 0) {
            resourceAsStream = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(index)
                    .append(resourceExtensions[group]).toString());
        } else {
            resourceAsStream = new ByteArrayInputStream(getResourceBytes(group, index));
        }
        return resourceAsStream;
    }

    /**
     * Read the pack index from the first pack file.
     */
    public static final void loadPackIndex() throws IOException {
        // The index lives in pack 1 and holds, per group, an entry count and then an int offset
        // and a byte pack number for each entry.
        InputStream resourceAsStream = resourceClass.getResourceAsStream("/1.rpk");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        packOffsets = new int[groupSizes.length][];
        packIds = new byte[groupSizes.length][];
        for (int group = 1; group < groupSizes.length; group++) {
            int count = stream.readInt();
            // Slots start at 1, so slot 0 of each array is left at 0.
            packOffsets[group] = new int[count + 1];
            packIds[group] = new byte[count + 1];
            for (int index = 1; index <= count; index++) {
                packOffsets[group][index] = stream.readInt();
                packIds[group][index] = stream.readByte();
            }
        }
        stream.close();
    }

    /**
     * Load a resource from its pack file, reading the packs in sequence.
     */
    public static final void loadFromPack(int group, int index) {
        try {
            int start = groupStarts[group];
            byte flags;
            // Loaded entries are skipped; an entry without the pack bit ends in the catch below
            // and stays unloaded.
            if (((flags = resourceFlags[start + index]) & 8) == 0) {
                if ((flags & 0x40) == 0) {
                    throw new IOException(new StringBuffer().append("err res:").append(group).append(",").append(index)
                            .toString());
                }
                if (packOffsets == null) {
                    // The index is read only when first needed and is dropped again by closePack.
                    loadPackIndex();
                }
                int offset = packOffsets[group][index];
                int next = packOffsets[group][index + 1];
                // Switching packs, or an entry before the current position, reopens the stream
                // from its beginning.
                if (packStream == null || currentPackId != packIds[group][index] || (offset >= 0 && offset < packPosition)) {
                    if (packStream != null) {
                        packStream.close();
                        packStream = null;
                    }
                    packStream = resourceClass.getResourceAsStream(new StringBuffer().append("/")
                            .append(packIds[group][index]).append(".rpk").toString());
                    packData = new DataInputStream(packStream);
                    packPosition = 0;
                }
                currentPackId = packIds[group][index];
                // packPosition counts the bytes already consumed, so moving forward skips only the
                // gap; a skip that makes no progress throws instead of looping forever.
                while (offset >= 0 && packPosition < offset) {
                    int skipped = packData.skipBytes(offset - packPosition);
                    if (skipped <= 0) {
                        throw new IOException();
                    }
                    packPosition += skipped;
                }
                int size;
                // The stored offsets give the size; the stream now stands at the entry's offset.
                if (next < 0) {
                    size = -next;
                } else if (offset < 0) {
                    size = next;
                } else {
                    size = next - offset;
                }
                byte[] data = new byte[size];
                packData.readFully(data, 0, size);
                // Keeps packPosition in step with the stream, so the next entry in the same pack
                // can continue forward from here.
                packPosition += size;
                int originalGroup = group;
                // Entries flagged 0x20 are routed to the default branch and kept as bytes even in
                // the image group.
                if ((flags & 0x20) != 0) {
                    group = 0;
                }
                switch (group) {
                    case 1:
                        resources[group][index] = Image.createImage(data, 0, size);
                        break;
                    default:
                        resources[originalGroup][index] = data;
                        break;
                }
                // Marks the entry loaded; on any exception the flag stays clear and the slot stays
                // null, so a later access tries again.
                resourceFlags[start + index] |= 8;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Load a resource from its own file or from a pack file.
     */
    public static final void loadResource(int group, int index) {
        try {
            int start = groupStarts[group];
            byte flags;
            if (((flags = resourceFlags[start + index]) & 8) == 0) {
                // Separate files are named by the entry index plus the group's suffix, so index 7
                // yields "/7" followed by that suffix.
                if ((flags & 2) != 0) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer(8)).append("/");
                    buffer.append(index);
                    buffer.append(resourceExtensions[group]);
                    int originalGroup = group;
                    if ((flags & 0x20) != 0) {
                        group = 0;
                    }
                    switch (group) {
                        case 1:
                            // Image.createImage(String) reads and decodes the file in one step, so
                            // no bytes are cached.
                            resources[1][index] = Image.createImage(buffer.toString());
                            break;
                        default:
                            // readResourceFile loads the whole file into memory, and the result is
                            // cached under the original group.
                            resources[originalGroup][index] = readResourceFile(buffer.toString());
                            break;
                    }
                    resourceFlags[start + index] |= 8;
                } else {
                    // Entries with neither the file bit nor the pack bit raise an IOException,
                    // which the catch below swallows.
                    if ((flags & 0x40) == 0) {
                        throw new IOException(new StringBuffer().append("err res:").append(group).append(",")
                                .append(index).toString());
                    }
                    loadFromPack(group, index);
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static final byte[] readResourceFile(String path) throws IOException {
        // Reads in 5120-byte steps until read returns -1 at the end of the stream, gathering the
        // bytes in a growing buffer.
        byte[] chunk = new byte[5120];
        InputStream resourceAsStream = resourceClass.getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int length = chunk.length;
        int read;
        while ((read = stream.read(chunk, 0, length)) > 0) {
            output.write(chunk, 0, read);
        }
        resourceAsStream.close();
        return output.toByteArray();
    }

    /**
     * Drops the cached object and clears the loaded bit so the next access loads it again; returns
     * true only if something was cached.
     */
    public static final boolean unloadResource(int group, int index) {
        if (index == -1) {
            return false;
        }
        if (resources[group][index] != null) {
            int start = groupStarts[group];
            resources[group][index] = null;
            resourceFlags[start + index] &= ~8;
            return true;
        }
        return false;
    }

    /**
     * Preload the resources and report the result or the kind of failure.
     */
    public static final void preloadAll() {
        // The catches run from most specific to least: RecordStoreFullException is a kind of
        // RecordStoreException, so it maps to 4 before the general store case maps to 3, and any
        // other failure gives 2.
        try {
            showErrorMessage(preloadResources(), (String) null);
            return;
        } catch (RecordStoreFullException e) {
            showErrorMessage(4, (String) null);
            return;
        } catch (RecordStoreException e) {
            showErrorMessage(3, (String) null);
            return;
        } catch (Exception e) {
            showErrorMessage(2, (String) null);
            return;
        }
    }

    /**
     * waitWhilePaused reads the flag under the same lock, so the loading thread sees the change on
     * its next check.
     */
    public static final void setLoadingPaused(boolean paused) {
        synchronized (pauseLock) {
            loadingPaused = paused;
        }
    }

    public static final void initGame() {
        layerCount = 3;
        // allPiles must already be allocated; each slot gets a fresh Sprite, replacing any earlier
        // one.
        for (int i = 0; i < allPiles.length; i++) {
            allPiles[i] = new Sprite();
        }
        initDirtyRects(10, GameView.screenWidth, GameView.screenHeight);
        loadAllImages();
        startRound();
    }
}
