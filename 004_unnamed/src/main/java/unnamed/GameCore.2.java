package unnamed;

import com.ixvovio.game.GameMIDletMono2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameCore extends Canvas implements CommandListener {
    public static boolean active = false;
    private Image offscreenImage;
    private Graphics canvasGraphics;

    public static int screenWidth;
    public static int screenHeight;
    public static boolean needsRedraw;

    private static Random random = null;

    public static final String[] resourceExtensions;

    private static Object[][] resources;

    private static int[] counters;

    private static byte[] resourceFlags;

    private static int[][] resourceOffsets;

    private static byte[][] bitmapData;

    /**
     * Blocks the loader while gameOver is set, rechecking every 100 ms under lock. An interrupt
     * does not end the wait.
     */
    private static void waitUnpaused() {
        while (true) {
            synchronized (lock) {
                if (!gameOver) return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // ignore
            }
        }
    }

    private static InputStream resourceStream;
    private static DataInputStream dataInput;
    private static int packId;
    private static int packPosition;
    private static boolean busy;

    private static int[] cardCounts;
    private static int progress;
    private static Object lock;
    private static boolean gameOver;

    private static GameMIDletMono2 midlet2;
    private static Class classRef;
    public static boolean drawingOverlay;
    public static Object[] activeMenu;
    public static int gameState;
    public static int subState;
    public static byte lastKey;
    public static final byte[] layoutTable;
    public static final byte[] styleTable;
    public static final int[] defaultResourceCounts;
    public static final byte[] defaultResourceFlags;
    public static int originX;
    public static int originY;
    public static final int[] keyMasks;
    public static GameMIDletMono2 midlet;
    public static Display display;

    public final void keyReleased(int keyCode) {
        handleKeyRelease(toGameKey(keyCode));
        KeyHandler.onRelease();
    }

    public final void sizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        if (active) {
            // drop the old buffer before allocating one of the new size
            offscreenImage = null;
            offscreenImage = Image.createImage(screenWidth, screenHeight);
            canvasGraphics = offscreenImage.getGraphics();
        }
    }

    public static int getTileValue(int maxExclusive) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        // maxExclusive must be positive. The generator is created on first use, seeded with the
        // current time.
        return Math.abs(random.nextInt()) % maxExclusive;
    }

    public static boolean saveRecord(String storeName, int recordId, byte[] data) {
        boolean ok = true;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // Record ids start at 1, and one-byte filler records are appended until the wanted id
            // exists, which assumes ids were handed out without gaps.
            byte[] filler = {0};
            // pad the store until the requested record id exists
            while (store.getNumRecords() < recordId) {
                store.addRecord(filler, 0, filler.length);
            }
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }

    private static byte[] readRecord(String storeName, int recordId) {
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // If getRecord fails after sizing, a zero-filled array of the record's size is
            // returned; null means the store or size lookup failed.
            data = new byte[store.getRecordSize(recordId)];
            byte[] record = store.getRecord(recordId);
            System.arraycopy(record, 0, data, 0, data.length);
        } catch (Exception ex) {
            // missing record or store: return what was read so far
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {}
        }
        return data;
    }

    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ex) {}
    }

    public static DataInputStream openRecordStream(String storeName, int recordId) {
        DataInputStream stream = null;
        byte[] data = readRecord(storeName, recordId);
        if (data != null) {
            stream = new DataInputStream(new ByteArrayInputStream(data));
        }
        return stream;
    }

    public static int getRecordSize(String storeName, int recordId) {
        int size = -1;
        try {
            // The store is not created here, so a missing store yields -1.
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            size = store.getRecordSize(recordId);
            store.closeRecordStore();
        } catch (Exception ex) {}
        return size;
    }

    public static void init(GameMIDletMono2 gameMidlet) {
        midlet2 = gameMidlet;
        classRef = gameMidlet.getClass();

        counters = defaultResourceCounts;
        resourceFlags = defaultResourceFlags;
        int gridSize = counters.length;
        int total = 0;
        resources = new Object[gridSize][];
        cardCounts = new int[gridSize];
        for (int i = 1; i < gridSize; i++) {
            int cnt = counters[i];
            if (cnt > 0) {
                resources[i] = new Object[cnt];
            }
            // cardCounts[t] is the start of type t in resourceFlags, a running sum of earlier
            // counts, and cardCounts[0] is the total. Example: counts {-,3,0,2} give starts 0, 3,
            // 3 and total 5. Type 0 never gets a slot array, and types with no items keep a null
            // one.
            cardCounts[i] = total;
            total += cnt;
        }
        cardCounts[0] = total;
    }

    public static void releaseAll() {
        resources = null;
    }

    private static byte[] getBytes(int type, int index) {
        if (resources[type][index] == null) {
            loadResource(type, index);
        }
        return (byte[]) resources[type][index];
    }

    public static InputStream openResource(int type, int index) {
        InputStream in;
        byte flags = resourceFlags[cardCounts[type] + index];
        // An item not yet loaded is streamed straight from its own file, or from its pack skipped
        // to the item's start. That stream is not limited to the item's length. Anything else is
        // served from memory, loading it first if needed.
        if ((flags & 0x08) == 0 && (flags & 0x02) != 0) {
            in = classRef.getResourceAsStream("/" + index + resourceExtensions[type]);
        }
        else if ((flags & 0x08) == 0 && (flags & 0x40) != 0) {
            in = classRef.getResourceAsStream("/" + bitmapData[type][index] + ".rpk");
            try {
                if (resourceOffsets[type][index] > 0) {
                    in.skip(resourceOffsets[type][index]);
                }
            } catch (Exception ex) {}
        }
        else {
            in = new ByteArrayInputStream(getBytes(type, index));
        }
        return in;
    }

    private static void readPackIndex() throws IOException {
        InputStream rawStream = classRef.getResourceAsStream("/1.rpk");
        DataInputStream input = new DataInputStream(rawStream);
        int cnt = counters.length;
        resourceOffsets = new int[cnt][];
        bitmapData = new byte[cnt][];
        for (int i = 1; i < counters.length; i++) {
            int n = input.readInt();
            // Each pack entry stores an int offset and a byte pack number; slot 0 stays 0 and
            // entries fill 1 to n.
            resourceOffsets[i] = new int[n + 1];
            bitmapData[i] = new byte[n + 1];
            for (int j = 1; j <= n; j++) {
                resourceOffsets[i][j] = input.readInt();
                bitmapData[i][j] = input.readByte();
            }
        }
        input.close();
    }

    /**
     * Loads one packed item. The stream is read forward only, so it is reused just when the item
     * sits in the same pack at or after the current position. Otherwise the pack is reopened and
     * skipped from its start. packPosition counts the bytes actually consumed, because skipBytes
     * and read may return less than asked.
     */
    private static void loadFromPack(int type, int index) {
        try {
            int idx = cardCounts[type];
            byte flags = resourceFlags[idx + index];
            if ((flags & 0x08) == 0) {
                if ((flags & 0x40) == 0) {
                    throw new IOException("err res:" + type + "," + index);
                }
                if (resourceOffsets == null) {
                    readPackIndex();
                }
                int offset = resourceOffsets[type][index];
                if (offset < 0) offset = 0;
                // The entry after this one bounds its length, so the offset table needs one more
                // slot than the highest index read through it.
                int nextOffset = resourceOffsets[type][index + 1];
                if (resourceStream == null || packId != bitmapData[type][index]
                        || packPosition > offset) {
                    if (resourceStream != null) {
                        resourceStream.close();
                        resourceStream = null;
                    }
                    resourceStream = classRef.getResourceAsStream("/" + bitmapData[type][index] + ".rpk");
                    dataInput = new DataInputStream(resourceStream);
                    packPosition = dataInput.skipBytes(offset);
                } else {
                    packPosition += dataInput.skipBytes(offset - packPosition);
                }
                packId = bitmapData[type][index];
                // a negative next offset holds the negated length
                int dataLen = nextOffset < 0 ? -nextOffset : nextOffset - offset;
                byte[] data = new byte[dataLen];
                packPosition += dataInput.read(data, 0, dataLen);
                // Unless busy is set, the pack stream is closed after every item, so the next load
                // reopens it.
                if (!busy) {
                    try {
                        resourceStream.close();
                    } catch (IOException ex) {}
                    dataInput = null;
                    resourceStream = null;
                }
                Object obj = null;
                int t = type;
                // With 0x20 set, even a type 1 item is kept as raw bytes instead of an Image.
                if ((flags & 0x20) != 0) t = 0;
                switch (t) {
                    case 1:
                        obj = Image.createImage(data, 0, dataLen);
                        resources[1][index] = obj;
                        break;
                    default:
                        obj = data;
                        resources[type][index] = obj;
                        break;
                }
                resourceFlags[idx + index] |= 0x08;
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    // Flag bits: 0x02 single file, 0x04 preload, 0x08 loaded, 0x20 keep raw bytes, 0x40 inside a .rpk pack
    private static void loadResource(int type, int index) {
        try {
            int idx = cardCounts[type];
            byte flags = resourceFlags[idx + index];
            if ((flags & 0x08) == 0) {
                if ((flags & 0x02) != 0) {
                    StringBuffer sb = new StringBuffer(8);
                    sb.append("/");
                    sb.append(index);
                    sb.append(resourceExtensions[type]);
                    Object obj = null;
                    int finalType = type;
                    if ((flags & 0x20) != 0) {
                        finalType = 0;
                    }
                    switch (finalType) {
                        case 1:
                            obj = Image.createImage(sb.toString());
                            resources[1][index] = obj;
                            break;
                        default:
                            obj = readFully(sb.toString());
                            resources[type][index] = obj;
                            break;
                    }
                } else if ((flags & 0x40) != 0) {
                    loadFromPack(type, index);
                } else {
                    throw new IOException("err res:" + type + "," + index);
                }
                resourceFlags[idx + index] |= 0x08;
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    private static byte[] readFully(String resName) throws IOException {
        byte[] chunk = new byte[5120];
        InputStream rawIn = classRef.getResourceAsStream(resName);
        DataInputStream din = new DataInputStream(rawIn);
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        int len;
        while ((len = din.read(chunk, 0, chunk.length)) > 0) {
            temp.write(chunk, 0, len);
        }
        rawIn.close();
        return temp.toByteArray();
    }

    public static boolean releaseResource(int type, int index) {
        if (index == -1) return false;
        if (resources[type][index] != null) {
            int idx = cardCounts[type];
            resources[type][index] = null;
            // Clearing the loaded bit makes the next access reload the item; -1 is the no-item
            // index.
            resourceFlags[idx + index] &= 0xF7;
            return true;
        }
        return false;
    }

    public static void loadAllAndReport() {
        int errCode = 0;
        try {
            errCode = loadAll();
        } catch (RecordStoreFullException ex) {
            errCode = 4;
        } catch (RecordStoreException ex) {
            errCode = 3;
        } catch (Exception ex) {
            errCode = 2;
        }
        GameMIDletMono2.loadResources(errCode);
    }

    private static int loadAll() throws IOException, RecordStoreException {
        GameMIDletMono2.firstRun = true;
        try {
            int total = 0;
            int gridSize = counters.length;
            for (int t = 1; t < gridSize; t++) {
                int count = counters[t];
                if (count < 1) continue;
                for (int i = 0; i < count; i++) {
                    waitUnpaused();
                    byte flags = resourceFlags[total + i];
                    // Items with no flags or already loaded only advance the counter. Every other
                    // item reports progress against the total, but only items marked preload are
                    // actually read.
                    if (flags == 0 || (flags & 0x08) != 0) {
                        progress++;
                    } else {
                        if ((flags & 0x04) != 0) {
                            if ((flags & 0x02) != 0) {
                                loadResource(t, i);
                            } else if ((flags & 0x40) != 0) {
                                loadFromPack(t, i);
                            }
                        }
                        GameMIDletMono2.setTiming(++progress, cardCounts[0]);
                        Thread.yield();
                    }
                }
                total += count;
            }
        } finally {
            // The pack stream is released and busy cleared even when loading stops with an
            // exception.
            closePack();
        }
        return 0;
    }

    private static void closePack() {
        try {
            if (resourceStream != null) {
                resourceStream.close();
            }
        } catch (Exception ex) {}
        resourceStream = null;
        dataInput = null;
        busy = false;
    }

    private static Image getImage(int index, int maxLen) {
        Image img = null;
        if (index != -1) {
            if (resources[1][index] == null) {
                loadResource(1, index);
            }
            byte flags = resourceFlags[cardCounts[1] + index];
            // Raw image bytes are copied into an Image on every call. A nonzero maxLen selects a
            // type 6 resource whose bytes temporarily replace the same number of bytes at offset
            // 41, and the original bytes are put back afterwards. The cached array is therefore
            // unchanged once this returns, but it must hold at least 41 plus that length bytes.
            if ((flags & 0x20) != 0) {
                byte[] data = (byte[]) resources[1][index];
                byte[] backup = null;
                int backupLen = 0;
                if (maxLen != 0) {
                    byte[] str = getBytes(6, maxLen);
                    backupLen = str.length;
                    backup = new byte[backupLen];
                    System.arraycopy(data, 41, backup, 0, backupLen);
                    System.arraycopy(str, 0, data, 41, backupLen);
                }
                img = Image.createImage(data, 0, data.length);
                if (maxLen != 0) {
                    System.arraycopy(backup, 0, data, 41, backupLen);
                }
            } else {
                img = (Image) resources[1][index];
            }
        }
        return img;
    }

    private static Object[] newItemArray(int preROM, int listLength) {
        Object[] arr = new Object[2];
        arr[0] = new byte[preROM];
        arr[1] = new String[listLength];
        return arr;
    }

    private static void initItems(Object[] super_, byte type, int listLength, int widthValue, int itemCount, int selectedIndex, short[] data, int dataIndex) {
        byte[] bytes = (byte[]) super_[0];
        bytes[0] = type;
        bytes[1] = (byte) widthValue;
        bytes[10] = (byte) listLength;
        // Type is stored before any field access because fields from 26 up dispatch on it;
        // clearResources runs last because it reads the box packed at 18.
        setFieldValue(super_, 14, 0);
        setFieldValue(super_, 11, 0);
        setFieldValue(super_, 2, selectedIndex);
        setFieldValue(super_, 6, itemCount);
        packShorts(bytes, 18, data, dataIndex);
        clearResources(super_);
    }

    private static void advanceCursor(Object[] super_) {
        int currentIndex = getFieldValue(super_, 11);
        byte[] bytes = (byte[]) super_[0];
        if (bytes[0] == 2 && bytes[26] == 1) {
            currentIndex = countFree(super_, 0);
        }
        int selectedIndex = getFieldValue(super_, 13);
        if (currentIndex >= selectedIndex) return;
        // When there are fewer items than visible rows, the box bottom is pulled up to top plus
        // items times font height. Example: 3 items, font 14, top 20 gives bottom 62. The row
        // count is then recomputed.
        int offset = currentIndex;
        short dataOffset = readShortAt(bytes, 18, 1);
        int padding = 0;
        int novaEscalada = getFontHeight(getFieldValue(super_, 10));
        offset *= novaEscalada;
        writeShortAt(bytes, 18, 3, dataOffset + offset);
        setFieldValue(super_, 13, currentIndex);
        clearResources(super_);
    }

    private static void clearResources(Object[] super_) {
        byte[] bytes = (byte[]) super_[0];
        int bottom = readShortAt(bytes, 18, 3);
        int top = readShortAt(bytes, 18, 1);
        int itemCount = bottom - top;
        int currentIndex = getFieldValue(super_, 11);
        if (bytes[0] == 2 && bytes[26] == 1) {
            currentIndex = countFree(super_, 0);
        }
        int widthValue = getFontHeight(getFieldValue(super_, 10));
        int defaultValue = itemCount / widthValue;
        if (currentIndex > defaultValue) {
            // When not all items fit, twice half the font height (rounded down to even) is
            // reserved for the scroll markers, and the remaining height is divided rounding up.
            // Example: font 14, box 100, 10 items: 100/14 = 7 < 10, reserve 12, 88/14 rounds up to
            // 7 rows, and field 16 becomes 10 - 7 = 3.
            int sum = itemCount - ((widthValue >> 1 & -2) << 1);
            defaultValue = sum / widthValue + (sum % widthValue != 0 ? 1 : 0);
            if (currentIndex == defaultValue) {
                defaultValue--;
            }
        } else {
            // Everything fits, so field 16 ends up 0.
            currentIndex = defaultValue;
        }
        setFieldValue(super_, 13, defaultValue);
        if (bytes[0] != 2) {
            setFieldValue(super_, 16, currentIndex - defaultValue);
        }
    }

    private static int getFieldValue(Object[] super_, int interval) {
        return accessField(super_, interval, -1, false);
    }

    private static int setFieldValue(Object[] super_, int interval, int paramInt) {
        return accessField(super_, interval, paramInt, true);
    }

    /**
     * Field layout of an item's byte array. Fields below 18 are stored in it directly, first as
     * one byte; fields 2 and 6 are then rewritten or read as an int, and fields 11, 14 and 16 as a
     * short. Fields 18 to 25 hold the packed box shorts and are not reachable here, so the given
     * value comes back unchanged. Fields from 26 up are delegated by the type in byte 0.
     */
    private static int accessField(Object[] super_, int interval, int paramInt, boolean bool) {
        int i = paramInt;
        byte[] bytes = (byte[]) super_[0];
        int highThreshold = 26;
        int lowThreshold = 18;
        if (interval < highThreshold) {
            if (interval >= lowThreshold) return i;
            if (bool) {
                bytes[interval] = (byte) paramInt;
            } else {
                i = bytes[interval];
            }

            switch (interval) {
                case 2:
                case 6:
                    if (bool) {
                        writeInt(bytes, interval, paramInt);
                        break;
                    }
                    i = readInt(bytes, interval);
                    break;
                case 11:
                case 14:
                case 16:
                    if (bool) {
                        writeShort(bytes, interval, (short) paramInt);
                        break;
                    }
                    i = readShort(bytes, interval);
                    break;
            }
        } else {
            switch (bytes[0]) {
                case 1:
                    i = accessShortField(super_, interval, paramInt, bool);
                    break;
                case 2:
                    i = accessValue(super_, interval, paramInt, bool);
                    break;
                default:
                    break;
            }
        }
        return i;
    }

    /**
     * Keys in keyMasks[0] and keyMasks[1] move by -1 and +1. Otherwise bit 0x800000 returns field
     * 6 and keyMasks[4] returns field 2, or for type 2 the found record index. -1 means no key
     * matched.
     */
    private static int handleKeyAction(Object[] super_, int remoteIndex) {
        int result = -1;
        int n = getFieldValue(super_, 0);
        int movement = 0;
        if ((remoteIndex & keyMasks[0]) != 0) {
            movement = -1;
        } else if ((remoteIndex & keyMasks[1]) != 0) {
            movement = 1;
        }
        if (movement != 0) {
            switch (n) {
                case 1:
                    result = countItems(super_, movement);
                    if (result == 1002) {
                        measureRecordText(super_);
                    }
                    break;
                case 2:
                    result = adjustScroll(super_, movement);
                    break;
            }
        } else {
            if ((remoteIndex & 0x800000) != 0) {
                result = getFieldValue(super_, 6);
            } else if ((remoteIndex & keyMasks[4]) != 0) {
                result = getFieldValue(super_, 2);
                if (n == 2) {
                    result = findRecordIndex(super_);
                }
            }
        }
        return result;
    }

    private static void paintList(Object[] super_, Graphics g, int offsetX, int offsetY) {
        int type = getFieldValue(super_, 0);
        int targetIndex = getFieldValue(super_, 11);
        int viewLimit = getFieldValue(super_, 13);
        int hasSelection = 0;
        int currentRow = targetIndex;
        if (getFieldValue(super_, 0) == 2 && getFieldValue(super_, 26) == 1) {
            currentRow = countFree(super_, 0);
        }
        if (currentRow > viewLimit) {
            hasSelection = 1;
        }
        if (viewLimit > targetIndex) {
            viewLimit = targetIndex;
        }
        int firstIndex = getFieldValue(super_, 14);
        int alignment = getFieldValue(super_, 1);
        byte[] bytes = (byte[]) super_[0];
        int fontH = getFontHeight(getFieldValue(super_, 10));
        int left = readShortAt(bytes, 18, 0);
        int top = readShortAt(bytes, 18, 1);
        int right = readShortAt(bytes, 18, 2);
        int bottom = readShortAt(bytes, 18, 3);
        int currentY = top;
        int totalH = viewLimit * fontH;
        int thirdH = (fontH >> 1) & ~1;
        int avail;
        // Bits 0x0C choose vertical placement: 0 top, 4 bottom, 8 centred in the box. The top and
        // bottom cases leave room for a scroll marker when rows are hidden.
        switch (alignment & 0x0C) {
            case 0:
                if (hasSelection != 0) {
                    currentY += thirdH;
                }
                break;
            case 4:
                currentY = bottom - totalH;
                if (hasSelection != 0) {
                    currentY -= thirdH;
                }
                break;
            case 8:
                avail = bottom - currentY - totalH;
                currentY += (avail >> 1);
                break;
        }
        int effectiveRight = right;
        int effectiveLeft = left;
        int textX = left;
        // Bits 0x03 map to the Graphics anchors LEFT, RIGHT and HCENTER; TOP (0x10) is added when
        // drawing.
        int anchor = alignment & 0x03;
        switch (anchor) {
            case 0:
                anchor = 4;
                break;
            case 1:
                anchor = 8;
                textX = effectiveRight;
                break;
            case 2:
                anchor = 1;
                textX = (effectiveRight + effectiveLeft) >> 1;
                break;
        }
        int effectiveColor = -1;
        int bgColor = getFieldValue(super_, 10);
        int highlightColor = -1;
        int highlightStart = -1;
        int highlightEnd = -1;
        boolean hasHighlight = false;
        if (type == 2) {
            highlightColor = getFieldValue(super_, 28);
            int selType = getFieldValue(super_, 26);
            if (selType == 1) {
                hasHighlight = true;
                highlightStart = getFieldValue(super_, 29);
            }
            highlightEnd = getFieldValue(super_, 27);
        }
        int nextY = firstIndex;
        boolean markerListHighlight = false;
        int cx = offsetX + ((right + left) >> 1);
        // Rows are hidden, so a marker is drawn above the list unless an overlay is being drawn.
        // For type 1 it only appears once the list has scrolled past the first line.
        if (hasSelection != 0) {
            if (!drawingOverlay && (type != 1 || firstIndex > 0)) {
                int restoreColor = 16770560;
                g.setColor(restoreColor);
                restoreColor = cx;
                int offset = thirdH;
                int top2 = currentY + offsetY - offset - 0;
                int bottom2 = restoreColor - (offset - 1) - 1 - 0;
                int right2 = restoreColor + (offset - 1) + 0;
                drawSkewedRows(g, cx - 1, cx, top2, bottom2, right2, currentY + offsetY - 1);
            }
        }
        for (int row = 0; row < viewLimit; row++) {
            int color = bgColor;
            if (type == 2 && nextY < targetIndex) {
                boolean checkedHighlightLocal = false;
                boolean searchForHighlight = false;
                if (hasHighlight) {
                    checkedHighlightLocal = (findIndexOf(super_, nextY, 4) & 1) != 0;
                    searchForHighlight = (findIndexOf(super_, nextY, 4) & 4) != 0;
                }
                // A highlight starts at the entry equal to field 27 and continues through
                // following entries whose flag has bit 4 set. Entries with bit 1 set use the
                // colour from field 29 instead.
                markerListHighlight = nextY == highlightEnd || (markerListHighlight && searchForHighlight);
                if (checkedHighlightLocal) {
                    color = highlightStart;
                } else if (markerListHighlight) {
                    color = highlightColor;
                }
                if (markerListHighlight) {
                    effectiveColor = -1;
                    g.setColor(4144959);
                    g.fillRect(effectiveLeft + offsetX, currentY + offsetY, effectiveRight - effectiveLeft, fontH);
                }
            }
            // The label colour is only changed when it differs from the previous row's.
            if (color != effectiveColor) {
                effectiveColor = color;
                drawLabel(color);
            }
            int start = 0;
            int width = 0;
            String text = null;
            if (type == 2) {
                text = ((String[]) super_[1])[nextY];
                width = text.length();
            } else {
                start = findMatch(super_, row, 0);
                width = findMatch(super_, row, 2);
                text = ((String[]) super_[1])[0];
            }
            if (width > 0) {
                drawText(text, start, width, textX + offsetX, currentY + offsetY, anchor | 0x10);
            }
            if (type == 2) {
                nextY = countRange(super_, nextY, 1);
            }
            currentY += fontH;
        }
        if (hasSelection != 0) {
            if (!drawingOverlay) {
                int restoreColor = 16770560;
                g.setColor(restoreColor);
                // For type 1 the lower marker appears only while the first line is below the
                // maximum scroll kept in field 16.
                if (type != 1 || firstIndex < getFieldValue(super_, 16)) {
                    drawSkewedRows(g, cx - (thirdH - 1) - 1, cx + (thirdH - 1), currentY + offsetY, cx - 1, cx, currentY + offsetY + thirdH - 1);
                }
            }
        }
    }
}
