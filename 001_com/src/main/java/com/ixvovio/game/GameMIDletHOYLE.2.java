package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.CardPile;
import unnamed.GameCanvas;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
    public static boolean appActive;
    public static int appState;
    public static boolean demoMode = false;
    public static int frameInterval = 100;
    public static int framesPerSecond = 1000 / GameMIDletHOYLE.frameInterval;
    public static boolean debugMode = false;
    public static boolean gameInProgress;
    public static int languageIndex;
    public static String appName;
    public static String appVersion;
    public static String vendorName;
    public static boolean storeAvailable;
    public static String demoUrl;
    public static Command leftCommand;
    public static Command rightCommand;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = false;
    // Values parsed from the last PNG handed to parsePng
    private static int pngWidth;
    private static int pngHeight;
    private static int pngFillIndex;
    private static int pngPaletteOffset;
    private static int pngPaletteLength;
    private static int pngDataOffset;
    // PNG currently being edited
    private static byte[] imageBytes;
    private static int imageWidth;
    private static int imageHeight;
    private static int paletteOffset;
    private static int paletteLength;
    private static int dataOffset;
    private static byte[] writeBuffer;
    private static int writePos;
    private static boolean imageDirty;
    private static int[] crcTable;
    public static final String[] resourceSuffixes;
    private static Object[][] resources;
    private static int[] resourceCounts;
    private static byte[] resourceFlags;
    private static int[][] packOffsets;
    private static byte[][] packFileIds;
    private static InputStream packStream;
    private static DataInputStream packDataStream;
    private static int currentPackId;
    private static int[] resourceBase;
    private static int loadedCount;
    private static Object loadLock;
    private static boolean loadPaused;
    private static GameMIDletHOYLE instance;
    private static Class midletClass;
    public static int menuResume;
    public static int menuSelectGame;
    public static int menuPlay;
    public static int menuScores;
    public static int menuAbout;
    public static int menuHelp;
    public static int menuSettings;
    public static int menuExit;
    public static int menuItemCount;
    public static int menuScroll;
    public static int defaultOption;
    public static int gameVariant;
    public static int highScore;
    public static int gamesPlayed;
    public static int gamesWon;
    public static CardPile[] piles;
    public static int optionCount;
    public static int selectedOption;
    public static int menuFocus;
    public static int menuAnimStep;
    public static int scoreDisplay;
    public static String statusMessage;
    public static boolean messageVisible;
    public static boolean previousVariantRequested;
    public static boolean nextVariantRequested;
    public static int holdCounter;
    public static CardPile selectedPile;
    public static int drawCount;
    public static int tickCount;
    public static int keyFlags;
    public static int screenState;
    public static int repaintFlags;
    public static final int[] resourceCountTable;
    public static final byte[] resourceFlagTable;

    // Builds a width x height copy of an uncompressed palette PNG, filled with its fill index
    public static final void resizeImage(int width, int height, byte[] png, int offset, int length) {
        parsePng(png, offset, length);
        // The pixel data is stored as height rows of one filter byte plus width palette indices,
        // so the new array is the old length minus the old raw data plus the new raw data.
        // Example: 10x4 resized to 20x3 changes length by -(11*4) + (21*3) = +19.
        byte[] resized = new byte[length - (pngWidth + 1) * pngHeight + (width + 1) * height];
        // Copies everything up to the start of the pixel bytes, which begin 16 bytes past the data
        // chunk offset, including the IHDR width and height that are rewritten below.
        System.arraycopy(png, 0, resized, 0, pngDataOffset + 15);
        // Offset, relative to the data chunk, of the first byte after the old raw pixels: 4
        // length, 4 type, 7 for the two zlib bytes and five stored-block header bytes, then 1
        // more, plus 7 for the Adler-32 tail and 4 for the chunk CRC, giving 23 together with the
        // raw size.
        int tailStart = 23 + (pngWidth + 1) * pngHeight;
        // The new array is zero-filled, so with fill index 0 the pixels are already filled and
        // only the filter bytes matter; they stay 0 in both cases.
        if (pngFillIndex > 0) {
            int pos = pngDataOffset + 16;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    resized[pos++] = (byte) pngFillIndex;
                }
                // Skips the filter byte that ends each row in this layout and is left at 0 (no
                // filter).
                pos++;
            }
        }
        // The tail after the old raw pixels (Adler-32, CRC and any following chunks) is copied to
        // the very end of the new array, so it lines up whatever the new size is.
        System.arraycopy(png, pngDataOffset + tailStart, resized, resized.length - (length - pngDataOffset - tailStart),
                length - pngDataOffset - tailStart);
        writeBuffer = resized;
        // Offset 16 is the IHDR width field: 8 signature bytes, 4 length and 4 chunk type.
        writePos = 16;
        writeInt(width);
        writeInt(height);
        // Skips bit depth, colour type, compression, filter and interlace to reach the IHDR CRC at
        // offset 29.
        writePos += 5;
        // The IHDR CRC covers the chunk type and 13 data bytes, offsets 12 to 28.
        writeInt(crc32(writeBuffer, 12, 17));
        writeBuffer = null;
        imageBytes = resized;
        imageWidth = width;
        imageHeight = height;
        paletteOffset = pngPaletteOffset;
        paletteLength = pngPaletteLength;
        dataOffset = pngDataOffset;
        // The deflate header, Adler-32 and data chunk CRC are left stale until getImageBytes
        // rewrites them.
        imageDirty = true;
    }

    public static final void loadImage(byte[] png) {
        parsePng(png, 0, png.length);
        imageBytes = png;
        imageWidth = pngWidth;
        imageHeight = pngHeight;
        paletteOffset = pngPaletteOffset;
        paletteLength = pngPaletteLength;
        dataOffset = pngDataOffset;
        imageDirty = false;
    }

    public static final byte[] getPalette() {
        byte[] palette = new byte[paletteLength];
        // The palette bytes start 8 bytes after the PLTE chunk offset, past the length and type
        // fields.
        System.arraycopy(imageBytes, paletteOffset + 8, palette, 0, paletteLength);
        return palette;
    }

    public static final void setPalette(byte[] palette) {
        // Copies at most paletteLength bytes, so a longer palette is cut short and a shorter one
        // leaves the remaining entries unchanged.
        System.arraycopy(palette, 0, imageBytes, paletteOffset + 8, Math.min(paletteLength, palette.length));
        writeBuffer = imageBytes;
        writePos = paletteOffset + 8 + paletteLength;
        // The PLTE CRC covers the 4-byte chunk type and the palette bytes, and it sits right after
        // them.
        writeInt(crc32(imageBytes, paletteOffset + 4, paletteLength + 4));
        writeBuffer = null;
    }

    /**
     * With keep false the module drops its reference, so later edits need loadImage or resizeImage
     * first.
     */
    public static final byte[] getImageBytes(boolean keep) {
        byte[] bytes = imageBytes;
        if (!keep) {
            imageBytes = null;
        }
        if (imageDirty) {
            // Rewrite the stored deflate block header, Adler-32 and chunk CRC of the pixel data
            int rawLength = (imageWidth + 1) * imageHeight;
            // 2 zlib header bytes, 5 stored-block header bytes and 4 Adler-32 bytes around the raw
            // data.
            int chunkLength = 11 + rawLength;
            writeBuffer = bytes;
            writePos = dataOffset;
            writeInt(chunkLength);
            // Skips the chunk type, the zlib header and the final-block byte to reach the LEN
            // field.
            writePos += 7;
            writeShortLE(rawLength);
            // The stored-block NLEN is the ones' complement of LEN; only its low 16 bits are
            // written.
            writeShortLE(~rawLength);
            writePos += rawLength;
            writeInt(adler32(writeBuffer, writePos - rawLength, rawLength));
            writeInt(crc32(writeBuffer, dataOffset + 4, chunkLength + 4));
            writeBuffer = null;
            imageDirty = false;
        }
        return bytes;
    }

    public static final Image createImage(boolean keep) {
        byte[] bytes;
        return Image.createImage(bytes = getImageBytes(keep), 0, bytes.length);
    }

    // Copies a rectangle of pixels from png into the edited image, skipping the fill index
    public static final void drawImage(int dstX, int dstY, byte[] png, int srcX, int srcY, int width, int height) {
        parsePng(png, 0, png.length);
        // Each row is pngWidth + 1 bytes because of its leading filter byte; the source and target
        // rectangles are not checked against the image bounds.
        int srcPos = pngDataOffset + 16 + srcY * (pngWidth + 1) + srcX;
        int dstPos = dataOffset + 16 + dstY * (imageWidth + 1) + dstX;
        while (true) {
            int rows = height;
            height = rows - 1;
            if (rows <= 0) {
                break;
            }
            for (int col = 0; col < width; col++) {
                byte pixel;
                // Pixels equal to the source fill index are treated as transparent and leave the
                // target unchanged.
                if ((pixel = png[srcPos + col]) != pngFillIndex) {
                    imageBytes[dstPos + col] = pixel;
                }
            }
            srcPos += pngWidth + 1;
            dstPos += imageWidth + 1;
        }
        // The checksums are rebuilt later by getImageBytes.
        imageDirty = true;
    }

    private static void writeInt(int value) {
        writeBuffer[writePos++] = (byte) (value >> 24);
        writeBuffer[writePos++] = (byte) (value >> 16);
        writeBuffer[writePos++] = (byte) (value >> 8);
        writeBuffer[writePos++] = (byte) value;
    }

    private static void writeShortLE(int value) {
        writeBuffer[writePos++] = (byte) value;
        writeBuffer[writePos++] = (byte) (value >> 8);
    }

    public static final int crc32(byte[] bytes, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                int bit = 8;
                while (--bit >= 0) {
                    if ((c & 1) != 0) {
                        // Reflected CRC-32 polynomial as used by PNG; the table is built once on
                        // first use.
                        c = 0xedb88320 ^ c >>> 1;
                        continue;
                    }
                    c >>>= 1;
                }
                crcTable[n] = c;
            }
        }
        int crc = -1;
        while (--length >= 0) {
            crc = crcTable[(crc ^ bytes[offset++]) & 0xff] ^ crc >>> 8;
        }
        return ~crc;
    }

    public static final int adler32(byte[] bytes, int offset, int length) {
        int a = 1;
        int b = 0;
        while (length > 0) {
            // 5552 is the largest run of bytes before a and b must be reduced mod 65521 to stay
            // within 32 bits.
            int block = length < 5552 ? length : 5552;
            length -= block;
            while (true) {
                int left = block;
                block = left - 1;
                if (left <= 0) {
                    break;
                }
                a += bytes[offset++] & 0xff;
                b += a;
            }
            a %= 65521;
            b %= 65521;
        }
        return b << 16 | a;
    }

    public static final void initResources(GameMIDletHOYLE midlet) {
        GameMIDletHOYLE.instance = midlet;
        midletClass = midlet.getClass();
        resourceCounts = resourceCountTable;
        resourceFlags = resourceFlagTable;
        int length = resourceCounts.length;
        int total = 0;
        resources = new Object[length][];
        resourceBase = new int[length];
        // Type 0 has no resources of its own; resourceBase[0] holds the total count across all
        // types instead.
        for (int type = 1; type < length; type++) {
            int count;
            if ((count = resourceCounts[type]) > 0) {
                resources[type] = new Object[count];
            }
            resourceBase[type] = total;
            total += count;
        }
        // loadAllResources uses this total as the target for its progress count.
        resourceBase[0] = total;
    }

    private static int loadAllResources() throws IOException, RecordStoreException {
        try {
            int base = 0;
            int length = resourceCounts.length;
            for (int type = 1; type < length; type++) {
                int count;
                if ((count = resourceCounts[type]) >= 1) {
                    for (int id = 0; id < count; id++) {
                        waitWhilePaused();
                        byte flags;
                        // Entries with no flags or already loaded (bit 8) count toward progress
                        // without reporting it. Only bit 4 entries are preloaded: bit 2 from a
                        // single file, bit 0x40 from a pack.
                        if ((flags = resourceFlags[base + id]) != 0 && (flags & 8) == 0) {
                            if ((flags & 4) != 0) {
                                if ((flags & 2) != 0) {
                                    loadResource(type, id);
                                } else if ((flags & 0x40) != 0) {
                                    loadFromPack(type, id);
                                }
                            }
                            updateLoadProgress(++loadedCount, resourceBase[0]);
                            Thread.yield();
                        } else {
                            loadedCount++;
                        }
                    }
                    base += count;
                }
            }
        } finally {
            // Always releases the pack stream and index, even when loading fails.
            closePack((OutputStream) null);
        }
        return 0;
    }

    private static void waitWhilePaused() {
        while (true) {
            // Only the flag is read under the lock; sleeping outside it lets setLoadingPaused
            // change it without waiting.
            synchronized (loadLock) {
                if (!loadPaused) {
                    return;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {}
        }
    }

    private static void closePack(OutputStream stream) {
        try {
            if (packStream != null) {
                packStream.close();
            }
        } catch (Exception e1) {}
        packStream = null;
        packDataStream = null;
        packOffsets = null;
        packFileIds = null;
    }

    public static final Image getImage(int id, int paletteId) {
        if (id == -1) {
            return null;
        }
        if (resources[1][id] == null) {
            loadResource(1, id);
        }
        Image image;
        // With bit 0x20 the stored object is the raw PNG bytes rather than a decoded Image.
        if ((resourceFlags[resourceBase[1] + id] & 0x20) != 0) {
            // Raw PNG: decode with the requested palette swapped in, then restore the original
            byte[] png = (byte[]) resources[1][id];
            byte[] savedPalette = null;
            int size = 0;
            if (paletteId != 0) {
                byte[] palette;
                savedPalette = new byte[size = (palette = getBytes(6, paletteId)).length];
                // Offset 41 is where the palette data starts when PLTE directly follows IHDR (8 +
                // 25 + 8). The type 6 palette replaces that many bytes.
                System.arraycopy(png, 41, savedPalette, 0, size);
                System.arraycopy(palette, 0, png, 41, size);
            }
            image = Image.createImage(png, 0, png.length);
            if (paletteId != 0) {
                // Puts back the original palette so the cached bytes stay unchanged for later
                // callers.
                System.arraycopy(savedPalette, 0, png, 41, size);
            }
        } else {
            image = (Image) resources[1][id];
        }
        return image;
    }

    public static final byte[] getBytes(int type, int id) {
        if (resources[type][id] == null) {
            loadResource(type, id);
        }
        return (byte[]) resources[type][id];
    }

    public static final DataInputStream openDataStream(int type, int id) {
        InputStream stream = openStream(type, id);
        return new DataInputStream(stream);
    }

    public static final InputStream openStream(int type, int id) {
        byte flags;
        InputStream resourceAsStream;
        // Files not yet loaded are streamed straight from the jar; everything else goes through
        // the cached bytes, which may trigger a load.
        if (((flags = resourceFlags[resourceBase[type] + id]) & 8) == 0 && (flags & 2) != 0) {
            String path = new StringBuffer().append("/").append(id).append(resourceSuffixes[type]).toString();
            resourceAsStream = midletClass.getResourceAsStream(path);
        } else {
            resourceAsStream = new ByteArrayInputStream(getBytes(type, id));
        }
        return resourceAsStream;
    }

    public static final void loadPackIndex() throws IOException {
        InputStream resourceAsStream = midletClass.getResourceAsStream("/1.rpk");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        packOffsets = new int[resourceCounts.length][];
        packFileIds = new byte[resourceCounts.length][];
        for (int type = 1; type < resourceCounts.length; type++) {
            int count = stream.readInt();
            // Index 0 is unused and ids start at 1, so each table has count + 1 slots.
            // loadFromPack also reads entry id + 1, so the highest id reads past the table.
            packOffsets[type] = new int[count + 1];
            packFileIds[type] = new byte[count + 1];
            for (int id = 1; id <= count; id++) {
                packOffsets[type][id] = stream.readInt();
                packFileIds[type][id] = stream.readByte();
            }
        }
        stream.close();
    }

    public static final void loadFromPack(int type, int id) {
        try {
            int base = resourceBase[type];
            byte flags;
            if (((flags = resourceFlags[base + id]) & 8) == 0) {
                if ((flags & 0x40) == 0) {
                    throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(id)
                            .toString());
                }
                if (packOffsets == null) {
                    loadPackIndex();
                }
                int start = packOffsets[type][id];
                int end = packOffsets[type][id + 1];
                // Reuses the open pack stream when the entry lives in the same pack file, so reads
                // run on in sequence from the current position. start is never used to seek.
                if (packStream == null || currentPackId != packFileIds[type][id]) {
                    if (packStream != null) {
                        packStream.close();
                        packStream = null;
                    }
                    String path = new StringBuffer().append("/").append(packFileIds[type][id]).append(".rpk").toString();
                    packStream = midletClass.getResourceAsStream(path);
                    packDataStream = new DataInputStream(packStream);
                }
                currentPackId = packFileIds[type][id];
                int size;
                // A negative entry encodes a size directly: a negative end is the size itself, and
                // a negative start means end is the size.
                if (end < 0) {
                    size = -end;
                } else if (start < 0) {
                    size = end;
                } else {
                    size = end - start;
                }
                byte[] bytes = new byte[size];
                packDataStream.read(bytes, 0, size);
                int originalType = type;
                // With bit 0x20 even images are kept as raw bytes, through the default case.
                if ((flags & 0x20) != 0) {
                    type = 0;
                }
                switch (type) {
                    case 1:
                        resources[type][id] = Image.createImage(bytes, 0, size);
                        break;
                    default:
                        resources[originalType][id] = bytes;
                        break;
                }
                // Sets the loaded bit so the entry is skipped next time; any failure is swallowed
                // and leaves the bit clear.
                resourceFlags[base + id] |= 8;
            }
            return;
        } catch (Exception e1) {
            return;
        }
    }

    public static final void loadResource(int type, int id) {
        try {
            int base = resourceBase[type];
            byte flags;
            if (((flags = resourceFlags[base + id]) & 8) == 0) {
                if ((flags & 2) != 0) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer(8)).append("/");
                    buffer.append(id);
                    buffer.append(resourceSuffixes[type]);
                    int originalType = type;
                    if ((flags & 0x20) != 0) {
                        type = 0;
                    }
                    switch (type) {
                        case 1:
                            resources[1][id] = Image.createImage(buffer.toString());
                            break;
                        default:
                            resources[originalType][id] = readResource(buffer.toString());
                            break;
                    }
                } else {
                    if ((flags & 0x40) == 0) {
                        throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(id)
                                .toString());
                    }
                    loadFromPack(type, id);
                }
                resourceFlags[base + id] |= 8;
            }
            return;
        } catch (Exception e1) {
            return;
        }
    }

    public static final byte[] readResource(String path) throws IOException {
        byte[] buffer = new byte[5120];
        InputStream resourceAsStream = midletClass.getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int length = buffer.length;
        int read;
        while ((read = stream.read(buffer, 0, length)) > 0) {
            output.write(buffer, 0, read);
        }
        resourceAsStream.close();
        return output.toByteArray();
    }

    public static final boolean unloadResource(int type, int id) {
        if (id == -1) {
            return false;
        }
        if (resources[type][id] != null) {
            int base = resourceBase[type];
            resources[type][id] = null;
            // Clears the loaded bit so the next getImage or getBytes call loads the entry again.
            resourceFlags[base + id] &= ~8;
            return true;
        }
        return false;
    }

    public static final void preloadResources() {
        try {
            loadFinished(loadAllResources(), (String) null);
            return;
        } catch (RecordStoreFullException e1) {
            // Result codes: 4 for a full record store, 3 for other record store errors, 2 for
            // anything else; loadAllResources returns 0 on success.
            loadFinished(4, (String) null);
            return;
        } catch (RecordStoreException e1) {
            loadFinished(3, (String) null);
            return;
        } catch (Exception e1) {
            loadFinished(2, (String) null);
            return;
        }
    }

    public static final void setLoadingPaused(boolean paused) {
        synchronized (loadLock) {
            GameMIDletHOYLE.loadPaused = paused;
        }
    }

    public static final void initGame() {
        drawCount = 3;
        for (int i = 0; i < piles.length; i++) {
            piles[i] = new CardPile();
        }
        initLayout(10, GameCanvas.screenWidth, GameCanvas.screenHeight);
        layoutPiles();
        restoreSettings();
    }

    public static final void handleInput() {
        switch (screenState) {
            case 1:
                if ((keyFlags & 0xc0010) != 0) {
                    leaveScreen();
                    return;
                }
                break;
            case 2:
                // The splash screen moves on after a key or once 2000 ms worth of frames have
                // passed.
                if ((keyFlags & 0xc0010) == 0 && tickCount < 2000 * framesPerSecond / 1000) {
                    break;
                }
                changeState(3);
                return;
            case 3:
                if ((keyFlags & 0x80000) != 0) {
                    menuAnimStep = 4;
                    openScreen(18);
                } else if ((keyFlags & 0x40010) != 0) {
                    menuAnimStep = 4;
                    // Resume does not return, so a focus that also equals another menu index can
                    // open a second screen too.
                    if (gameInProgress && menuFocus == menuResume) {
                        openScreen(51);
                    }
                    if (menuFocus == menuSelectGame) {
                        openScreen(21);
                        selectedOption = defaultOption;
                    } else if (menuFocus == menuPlay) {
                        if (hasSavedGame()) {
                            openScreen(24);
                        } else {
                            gameVariant = 0;
                            changeState(4);
                        }
                    } else if (menuFocus == menuHelp) {
                        openScreen(4);
                    } else if (menuFocus == menuScores) {
                        openScreen(20);
                    } else if (menuFocus == menuAbout) {
                        openScreen(6);
                    } else if (menuFocus == menuSettings) {
                        openScreen(10);
                    } else if (menuFocus == menuExit) {
                        openScreen(18);
                    }
                } else if ((keyFlags & 1) != 0) {
                    // Adding menuItemCount before subtracting keeps the remainder from going
                    // negative when moving up from item 0.
                    menuFocus = (menuFocus + menuItemCount - 1) % menuItemCount;
                    repaintFlags = 255;
                } else if ((keyFlags & 2) != 0) {
                    menuFocus = (menuFocus + 1) % menuItemCount;
                    repaintFlags = 255;
                }
                // Advances the menu animation once every quarter second until it reaches step 4.
                if (menuAnimStep < 4 && tickCount % (framesPerSecond / 4) == 0) {
                    menuAnimStep++;
                    repaintFlags = 255;
                }
                repaintFlags |= 2;
                return;
            case 4:
                if (previousVariantRequested) {
                    // There are 6 variants; adding 6 keeps the step back from 0 at 5 rather than
                    // -1.
                    gameVariant = (gameVariant + 6 - 1) % 6;
                    updateVariant();
                    messageVisible = false;
                    statusMessage = null;
                    repaintFlags = 255;
                    previousVariantRequested = false;
                } else if (nextVariantRequested) {
                    gameVariant = (gameVariant + 1) % 6;
                    updateVariant();
                    messageVisible = false;
                    statusMessage = null;
                    repaintFlags = 255;
                    nextVariantRequested = false;
                } else if ((keyFlags & 0x80000) != 0) {
                    changeState(3);
                } else if ((keyFlags & 0x40010) != 0) {
                    // Starting order matters: reset, prepare, deal, then switch state and start
                    // the clock.
                    newGame(true);
                    prepareGame();
                    dealCards();
                    changeState(5);
                    GameCanvas.startTime = System.currentTimeMillis();
                }
                if ((keyFlags & 0x20) != 0) {
                    if (hasVariantHelp()) {
                        openScreen(7);
                        return;
                    }
                    openScreen(8);
                    return;
                }
                if ((keyFlags & 4) != 0) {
                    // Variant changes are only flagged here and applied on a later call, at the
                    // top of this case.
                    previousVariantRequested = true;
                    repaintFlags |= 0x10;
                    return;
                }
                if ((keyFlags & 8) != 0) {
                    nextVariantRequested = true;
                    repaintFlags |= 0x10;
                    return;
                }
                if ((keyFlags & 1) != 0) {
                    selectedOption = (selectedOption + optionCount - 1) % optionCount;
                    repaintFlags = 255;
                    return;
                }
                if ((keyFlags & 2) != 0) {
                    selectedOption = (selectedOption + 1) % optionCount;
                    repaintFlags = 255;
                    return;
                }
                break;
            case 5:
                if ((keyFlags & 0x80000) != 0) {
                    pauseGame();
                    return;
                }
                updateGame();
                return;
            case 6:
                leaveScreen();
                break;
            default:
                break;
        }
    }
}
