/*
 * Serves as the game's canvas and as a static toolkit used by the rest of the game. paint draws
 * either straight to the screen or into an off-screen buffer, and key events and soft-key commands
 * are turned into key bits and passed on. The static side offers a lazily seeded random source,
 * RMS record save and load by 1-based record ID, and a lazy cache of resources addressed by type
 * and index. Each resource has a flag byte that says whether it comes from a standalone file or
 * from a numbered .rpk pack, and whether it is already loaded. attachMidlet must run before any
 * resource call because it builds the cache and offset tables; clearBoard then preloads flagged
 * resources and reports a status code to the midlet, while the last group reads and writes
 * numbered fields of small byte-array records and sizes their visible slots.
 */
package unnamed;

import com.ixvovio.game.GameMIDletMono2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameScreen extends Canvas implements CommandListener
{
    /**
     * When true, paint renders into bufferImage and copies it to the screen with one drawImage;
     * sizeChanged only builds that buffer when this is already true.
     */
    public static boolean doubleBuffered = false;
    private Image bufferImage;
    private Graphics bufferGraphics;
    public Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean paused2;
    /**
     * Countdown in frames: each paint lowers it by one until it reaches zero.
     */
    public static int exitRequested = 0;
    private static Random random = null;
    public static String[] fileExtensions;
    /**
     * Cache indexed [type][index] holding an Image or a byte[] per resource; attachMidlet leaves
     * types with no resources null, and entries stay null until loaded.
     */
    private static Object[][] resources;
    /**
     * Resource count per type, taken from resourceCountDefaults by attachMidlet; the loops here
     * start at type 1 and never read entry 0.
     */
    private static int[] cellMasks;
    /**
     * One flag byte per resource at typeOffsets[type] + index: bit 2 marks a standalone file, bit
     * 64 a pack entry, bit 8 already loaded, bit 4 preload in loadAllResources, bit 32 keep raw
     * bytes instead of decoding an Image.
     */
    private static byte[] resourceFlags;

    /**
     * Per-type offsets of each resource inside its .rpk pack, read from /1.rpk.
     */
    private static int[][] levelGrid;
    /**
     * Per-type number of the .rpk pack that holds each resource.
     */
    private static byte[][] tileData;
    /**
     * Pack stream kept between loadFromPack calls so that consecutive entries of one pack can be
     * read without reopening; closeStreams and loadFromPack reset it to null.
     */
    private static InputStream inputStream;
    private static DataInputStream dataInput;
    /**
     * Number of the pack inputStream is reading; packPosition counts the bytes already consumed
     * from it.
     */
    private static int currentPack;
    private static int packPosition;
    /**
     * When false, loadFromPack closes the pack after each entry it reads.
     */
    private static boolean keepPackOpen;
    /**
     * Start of each type's block in resourceFlags; slot 0 holds the total, used as the progress
     * maximum.
     */
    private static int[] typeOffsets;
    /**
     * Resources visited so far by loadAllResources, including the ones it skips.
     */
    private static int loadProgress;
    private static Object lock = new Object();
    /**
     * Guarded by lock; while true, waitWhileBusy holds the loading loop before each resource.
     */
    private static boolean busy;
    private static GameMIDletMono2 midlet2;
    /**
     * Class whose getResourceAsStream opens every file and pack read here.
     */
    private static Class midletClass;
    public static int cursorX;
    public static int cursorY;
    public static int[] colorTable;
    public static int selectedIndex;
    public static byte cellSize;
    public static int animTimer;
    public static byte cursor;
    public static int colCount;
    public static byte[] mapTable;
    public static int[] resourceCountDefaults;
    public static byte[] defaultFlags;
    public static int animTick;
    public static int[] keyMasks;
    public static byte currentLevel;
    public static int menuY;
    public static int resultCount;
    public static int softKey1Priority;
    public static int softKey2Priority;
    public static GameMIDletMono2 midlet;
    public static Display display;

    public final void paint(Graphics graphics)
    {
        // Keep the real Graphics in this.graphics and draw everything into the buffer, which is
        // copied out at the end.
        if (doubleBuffered)
        {
            this.graphics = graphics;
            graphics = bufferGraphics;
        }
        // Resets any clip left from earlier drawing so the whole screen is covered.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawBackground(graphics);
        // While GameMIDletMono2.paused is set only the background is drawn.
        if (!GameMIDletMono2.paused)
        {
            drawScreen(graphics);
            paintFooter(graphics);
        }
        tickAnimation();
        if (doubleBuffered)
        {
            Graphics graphics3;
            graphics3 = this.graphics;
            // Anchor 20 is TOP|LEFT, so the buffer lands at the screen origin.
            graphics3.drawImage(bufferImage, 0, 0, 20);
        }
        // showNotify sets this flag; the first paint that completes after it clears it.
        paused2 = false;
        if (exitRequested > 0)
        {
            exitRequested--;
        }
    }

    /**
     * Records that the canvas is hidden and asks for a pause unless the game is already paused.
     */
    public final void hideNotify()
    {
        GameMIDletMono2.hidden = true;
        if (GameMIDletMono2.paused)
        {
            return;
        }
        GameMIDletMono2.pauseRequested = true;
    }

    public final void showNotify()
    {
        // The flag stays set until paint runs, which this repaint request schedules.
        paused2 = true;
        ((Canvas)this).repaint();
    }

    /**
     * Commands are matched by priority, not identity, and become key bits 0x400000 and 0x800000 so
     * they follow the same pressKeys path as keys; a command whose priority equals both values
     * presses both bits.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command.getPriority() == softKey1Priority)
        {
            pressKeys(4194304);
        }
        if (command.getPriority() == softKey2Priority)
        {
            pressKeys(8388608);
        }
    }

    public final void keyPressed(int keyCode)
    {
        // '#' key
        if (GameMIDletMono2.debugMode && keyCode == 35)
        {
            // Debug cheat: stat 17 of the current level is set to 200000 when stat 0 is 0, or to
            // -200000 when it is 1; other values leave it alone.
            if (getStatValue(currentLevel, 0) == 0)
            {
                setStatValue(currentLevel, 17, 200000);
            }
            if (getStatValue(currentLevel, 0) == 1)
            {
                setStatValue(currentLevel, 17, -200000);
            }
        }
        if (GameMIDletMono2.hidden)
        {
            GameMIDletMono2.hidden = false;
        }
        // Any key press resumes a paused game, and the key is still processed below.
        if (GameMIDletMono2.paused)
        {
            GameMIDletMono2.resume();
            System.out.println("Manual resume here");
        }
        pressKeys(mapKeyCode(keyCode));
        requestRepaint();
    }

    public final void keyReleased(int keyCode)
    {
        releaseKeys(mapKeyCode(keyCode));
        requestRepaint();
    }

    public final void sizeChanged(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
        if (doubleBuffered)
        {
            // Dropping the old buffer before allocating the new one lets its memory be reclaimed
            // during that allocation.
            bufferImage = null;
            bufferImage = Image.createImage(screenWidth, screenHeight);
            bufferGraphics = bufferImage.getGraphics();
        }
    }

    /**
     * Seeded from the clock on first use. bound must not be zero, or the modulo throws
     * ArithmeticException. Example: nextInt() of -7 with bound 5 gives 7 % 5 = 2.
     */
    public static final int nextRandom(int bound)
    {
        if (random == null)
        {
            random = new Random(System.currentTimeMillis());
        }
        return Math.abs(random.nextInt()) % bound;
    }

    /**
     * Stores data under RMS record ID index (IDs start at 1), creating the store if needed;
     * returns false on any failure and closes the store if it was opened.
     */
    public static final boolean saveRecord(String name, int index, byte[] data)
    {
        boolean success = true;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, true);
            byte[] padding = {0};
            // Pad the store with dummy records until the index exists.
            do
            {
                // Example: an empty store with index 3 gets one-byte records 1, 2 and 3, then
                // record 3 is overwritten. This relies on record IDs running without gaps from 1.
                if (store.getNumRecords() >= index)
                {
                    break;
                }
                store.addRecord(padding, 0, padding.length);
            }
            while (true);
            store.setRecord(index, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex)
        {
            success = false;
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            } catch (Exception igg)
            {
            }
        }
        return success;
    }

    /**
     * Returns a copy of the record, or null if opening or reading fails; the store is created when
     * absent and closed in finally whenever it was opened.
     */
    public static final byte[] loadRecord(String name, int index)
    {
        byte[] result = null;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, true);
            result = new byte[store.getRecordSize(index)];
            byte[] record = store.getRecord(index);
            System.arraycopy(record, 0, result, 0, result.length);
        } catch (InvalidRecordIDException ig)
        {
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            } catch (Exception igg)
            {
            }
        }
        return result;
    }

    /**
     * Errors, including a store that does not exist, are ignored.
     */
    public static final void deleteRecord(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
            return;
        } catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Returns null whenever loadRecord does, so callers must check before reading.
     */
    public static final DataInputStream openRecordStream(String name, int index)
    {
        DataInputStream dis = null;
        byte[] data;
        if ((data = loadRecord(name, index)) != null)
        {
            dis = new DataInputStream(new ByteArrayInputStream(data));
        }
        return dis;
    }

    /**
     * Opens without creating, so a missing store or record gives -1 instead of a new empty store.
     */
    public static final int getRecordSize2(String name, int index)
    {
        int size = -1;
        RecordStore store = null;
        try
        {
            size = (store = RecordStore.openRecordStore(name, false)).getRecordSize(index);
            store.closeRecordStore();
        } catch (Exception ex)
        {
            try
            {
                if (store != null)
                {
                    store.closeRecordStore();
                }
            } catch (Exception igg)
            {
            }
        }
        return size;
    }

    public static final void attachMidlet(GameMIDletMono2 gameMidlet)
    {
        midlet2 = gameMidlet;
        midletClass = ((Object)gameMidlet).getClass();
        // Both tables are the arrays themselves, not copies, so loaded bits set later in
        // resourceFlags also show in defaultFlags.
        cellMasks = resourceCountDefaults;
        resourceFlags = defaultFlags;
        int length;
        int offset;
        resources = new Object[length = cellMasks.length][];
        typeOffsets = new int[length];
        offset = 0;
        length = cellMasks.length;
        // Example: counts {0, 3, 0, 2} give resources[1] with 3 slots, resources[2] null,
        // resources[3] with 2 slots, and typeOffsets {5, 0, 3, 3}.
        for (int i = 1; i < length; ++i)
        {
            int count;
            if ((count = cellMasks[i]) > 0)
            {
                resources[i] = new Object[count];
            }
            typeOffsets[i] = offset;
            offset += count;
        }
        // Slot 0 holds the total number of resources.
        typeOffsets[0] = offset;
    }

    /**
     * attachMidlet must run again before any resource lookup after this.
     */
    public static final void clearResources()
    {
        resources = (Object[][]) null;
    }

    /**
     * Preloads every resource whose flag has bit 4 set and bit 8 clear, walking types from 1 up
     * while index tracks the flat position in resourceFlags. Returns 0 when it finishes;
     * clearBoard turns thrown exceptions into other codes.
     */
    private static int loadAllResources() throws IOException, RecordStoreException
    {
        GameMIDletMono2.loading = true;
        int status = 0;
        try
        {
            int index = 0;
            int length = cellMasks.length;
            for (int i = 1; i < length; ++i)
            {
                int count;
                if ((count = cellMasks[i]) < 1)
                {
                    continue;
                }
                for (int j = 0; j < count; ++j)
                {
                    // Each resource first waits for busy to clear, so another thread can hold
                    // loading between items.
                    waitWhileBusy();
                    byte flags;
                    // Zero flags or an already-loaded entry only advance the counter, without a
                    // progress report.
                    if ((flags = resourceFlags[index + j]) != 0 && (flags & 8) == 0)
                    {
                        if ((flags & 4) != 0)
                        {
                            // A standalone file is used over a pack entry when both bits are set.
                            if ((flags & 2) != 0)
                            {
                                loadResource(i, j);
                            } else if ((flags & 64) != 0)
                            {
                                loadFromPack(i, j);
                            }
                        }
                        midlet2.setProgress(++loadProgress, typeOffsets[0]);
                        // Yields after each item so other threads get time during a long load.
                        Thread.yield();
                    } else
                    {
                        ++loadProgress;
                    }
                }
                index += count;
            }
        } finally
        {
            // Closes any pack that loadFromPack left open, even when loading throws.
            closeStreams((OutputStream)null);
        }
        return status;
    }

    /**
     * Checks the flag under the lock but sleeps outside it, so the thread that sets busy is not
     * blocked; interrupts are ignored and polling goes on every 100 ms.
     */
    private static void waitWhileBusy()
    {
        while (true)
        {
            synchronized (lock)
            {
                if (!busy)
                {
                    return;
                }
            }
            try
            {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedException)
            {
            }
        }
    }

    /**
     * Resetting this state makes the next loadFromPack reopen its pack.
     */
    private static void closeStreams(OutputStream flushStream)
    {
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
        } catch (Exception ex)
        {
        }
        inputStream = null;
        dataInput = null;
        keepPackOpen = false;
    }

    public static final Image getImage(int index, int colorIndex)
    {
        Object image = null;
        // -1 is the no-image marker and gives null.
        if (index == -1)
        {
            return null;
        }
        if (resources[1][index] == null)
        {
            loadResource(1, index);
        }
        // With bit 32 the cache holds raw bytes and a new Image is decoded on every call;
        // otherwise the cached Image is returned and colorIndex is ignored.
        if ((resourceFlags[typeOffsets[1] + index] & 32) != 0)
        {
            byte[] data = (byte[])resources[1][index];
            byte[] colorData = null;
            int colorLength = 0;
            if (colorIndex != 0)
            {
                // Swap in the palette at byte 41 of the raw image data.
                byte[] colorPalette;
                // Example: a 12-byte palette saves bytes 41 to 52 of the cached data, overwrites
                // them with the type-6 palette, and the copy after decoding puts them back.
                colorData = new byte[colorLength = (colorPalette = getResourceBytes(6, colorIndex)).length];
                System.arraycopy(data, 41, colorData, 0, colorLength);
                System.arraycopy(colorPalette, 0, data, 41, colorLength);
            }
            image = Image.createImage(data, 0, data.length);
            if (colorIndex != 0)
            {
                // Restores the saved bytes so the cached data is unchanged for the next call with
                // another palette.
                System.arraycopy(colorData, 0, data, 41, colorLength);
            }
        } else
        {
            image = (Image)resources[1][index];
        }
        return (Image)image;
    }

    /**
     * Returns the cached array itself, so callers that change it change the cache; null if loading
     * failed. Only valid for entries held as byte[].
     */
    public static final byte[] getResourceBytes(int type, int index)
    {
        if (resources[type][index] == null)
        {
            loadResource(type, index);
        }
        return (byte[])resources[type][index];
    }

    /**
     * For a resource not yet loaded, returns a stream at its data without caching it; otherwise
     * streams the cached bytes. The caller owns and closes the stream.
     */
    public static final InputStream openResource(int type, int index)
    {
        byte flags;
        InputStream inputStream;
        if (((flags = resourceFlags[typeOffsets[type] + index]) & 8) == 0 && (flags & 2) != 0)
        {
            inputStream = midletClass.getResourceAsStream(new StringBuffer().append("/").append(index).append(
                    fileExtensions[type]).toString());
        } else if ((flags & 8) == 0 && (flags & 64) != 0)
        {
            // For a pack entry the stream runs on through the rest of the pack, so the caller must
            // read only the resource's length.
            inputStream = midletClass.getResourceAsStream(new StringBuffer().append("/").append(tileData[type][index])
                    .append(".rpk").toString());
            // Exceptions while skipping are ignored and the stream is returned as far as it got.
            try
            {
                long remaining = levelGrid[type][index];
                // skip may return 0 before the end; one read then tells end of stream (stop) from
                // a stalled skip (count one byte and go on).
                while (remaining > 0)
                {
                    long skipped = inputStream.skip(remaining);
                    if (skipped <= 0)
                    {
                        if (inputStream.read() < 0)
                        {
                            break;
                        }
                        skipped = 1;
                    }
                    remaining -= skipped;
                }
            } catch (Exception ex)
            {
            }
        } else
        {
            inputStream = new ByteArrayInputStream(getResourceBytes(type, index));
        }
        return inputStream;
    }

    /**
     * Reads /1.rpk as, for each type from 1 up, an int count n followed by n pairs of int offset
     * and byte pack number; each table has n + 1 entries and slot 0 stays 0.
     */
    public static final void loadPackOffsets() throws IOException
    {
        InputStream inputStream = midletClass.getResourceAsStream("/1.rpk");
        DataInputStream dis;
        dis = new DataInputStream(inputStream);
        levelGrid = new int[cellMasks.length][];
        tileData = new byte[cellMasks.length][];
        for (int i = 1; i < cellMasks.length; ++i)
        {
            int n = dis.readInt();
            levelGrid[i] = new int[n + 1];
            tileData[i] = new byte[n + 1];
            for (int j = 1; j <= n; ++j)
            {
                levelGrid[i][j] = dis.readInt();
                tileData[i][j] = dis.readByte();
            }
        }
        dis.close();
    }

    /**
     * Reads one pack entry into the cache and sets bit 8; an entry already loaded is left alone,
     * and all exceptions are swallowed.
     */
    public static final void loadFromPack(int resourceType, int resourceIndex)
    {
        try
        {
            int offsetBase = typeOffsets[resourceType];
            byte flags;
            if (((flags = resourceFlags[offsetBase + resourceIndex]) & 8) == 0)
            {
                if ((flags & 64) != 0)
                {
                    int rStart;
                    // The offset tables are read from /1.rpk on first use.
                    if (levelGrid == null)
                    {
                        loadPackOffsets();
                    }
                    // A negative start offset is clamped to 0; the end comes from the entry at the
                    // next index.
                    rStart = (rStart = levelGrid[resourceType][resourceIndex]) < 0 ? 0 : rStart;
                    int rEnd = levelGrid[resourceType][resourceIndex + 1];
                    // Reuse the open pack if it is the same file and we have not read past the start.
                    if (inputStream == null || currentPack != tileData[resourceType][resourceIndex] || packPosition > rStart)
                    {
                        if (inputStream != null)
                        {
                            inputStream.close();
                            inputStream = null;
                        }
                        inputStream = midletClass.getResourceAsStream(new StringBuffer().append("/").append(
                                tileData[resourceType][resourceIndex]).append(".rpk").toString());
                        dataInput = new DataInputStream(inputStream);
                        // packPosition starts at the bytes actually skipped, since the stream only
                        // moves forward.
                        packPosition = dataInput.skipBytes(rStart);
                    } else
                    {
                        // Example: the last read ended at 160 and the next entry of the same pack
                        // starts at 200, so 40 bytes are skipped and packPosition becomes 200.
                        packPosition += dataInput.skipBytes(rStart - packPosition);
                    }
                    currentPack = tileData[resourceType][resourceIndex];
                    // A negative end gives the length directly: end -60 means 60 bytes; otherwise
                    // start 100 and end 160 also give 60.
                    int length = rEnd < 0 ? -rEnd : (rStart < 0 ? rEnd : rEnd - rStart);
                    byte[] resourceBuffer = new byte[length];
                    dataInput.readFully(resourceBuffer, 0, length);
                    packPosition += length;
                    // Without keepPackOpen, every entry reopens its pack and skips again from the
                    // start.
                    if (!keepPackOpen)
                    {
                        try
                        {
                            inputStream.close();
                        } catch (IOException ex)
                        {
                        }
                        inputStream = dataInput = null;
                    }
                    int n = resourceType;
                    // Bit 32 routes type 1 to the default branch, so its raw bytes are stored
                    // under the original type n.
                    if ((flags & 32) != 0)
                    {
                        resourceType = 0;
                    }
                    switch (resourceType)
                    {
                    case 1:
                        resources[resourceType][resourceIndex] = Image.createImage(resourceBuffer, 0, length);
                        break;
                    default:
                        resources[n][resourceIndex] = resourceBuffer;
                        break;
                    }
                    // Marks the entry loaded so later calls return at once.
                    resourceFlags[offsetBase + resourceIndex] |= 8;
                } else throw new IOException(new StringBuffer().append("err res:").append(
                        resourceType).append(",").append(resourceIndex).toString());
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * Loads one resource into the cache: a standalone file is named "/" + index +
     * fileExtensions[type], so type 3 index 7 becomes "/7" followed by that type's extension; a
     * pack entry goes through loadFromPack. Any failure is swallowed, leaving the slot null and
     * bit 8 clear, so the next access tries again.
     */
    public static final void loadResource(int resourceType, int resourceIndex)
    {
        try
        {
            int offsetBase = typeOffsets[resourceType];
            byte flags;
            if (((flags = resourceFlags[offsetBase + resourceIndex]) & 8) == 0)
            {
                if ((flags & 2) != 0)
                {
                    StringBuffer resourcePathBuffer;
                    (resourcePathBuffer = new StringBuffer(8)).append("/");
                    resourcePathBuffer.append(resourceIndex);
                    resourcePathBuffer.append(fileExtensions[resourceType]);
                    int n = resourceType;
                    if ((flags & 32) != 0)
                    {
                        resourceType = 0;
                    }
                    switch (resourceType)
                    {
                    case 1:
                        // Type 1 without bit 32 is decoded straight from the path into an Image.
                        resources[1][resourceIndex] = Image.createImage(resourcePathBuffer.toString());
                        break;
                    default:
                        resources[n][resourceIndex] = readFully(resourcePathBuffer.toString());
                        break;
                    }
                    resourceFlags[offsetBase + resourceIndex] |= 8;
                } else if ((flags & 64) != 0)
                {
                    loadFromPack(resourceType, resourceIndex);
                } else throw new IOException(new StringBuffer().append("err res:").append(
                        resourceType).append(",").append(resourceIndex).toString());
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * Reads a whole resource in 5 KB chunks until read returns no more bytes; errors propagate to
     * the caller.
     */
    public static final byte[] readFully(String filename) throws IOException
    {
        byte[] buffer = new byte[5120];
        InputStream inputStream = midletClass.getResourceAsStream(filename);
        DataInputStream dis = new DataInputStream(inputStream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesRead;
        int bufferLength = buffer.length;
        while ((bytesRead = dis.read(buffer, 0, bufferLength)) > 0)
        {
            baos.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        return baos.toByteArray();
    }

    public static final boolean releaseResource(int resourceType, int resourceIndex)
    {
        if (resourceIndex == -1)
        {
            return false;
        } else if (resources[resourceType][resourceIndex] != null)
        {
            int n = typeOffsets[resourceType];
            resources[resourceType][resourceIndex] = null;
            // -9 is ~8, clearing only the loaded bit so the next access reloads the resource.
            resourceFlags[n + resourceIndex] &= -9;
            return true;
        } else
            return false;
    }

    /**
     * Maps the outcome to a loadingDone code: the returned status on success, 4 for a full record
     * store, 3 for other record store errors, 2 for anything else. The full-store catch must come
     * before its superclass RecordStoreException.
     */
    public static final void clearBoard()
    {
        try
        {
            int status = 0;
            status = loadAllResources();
            midlet2.loadingDone(status, null);
            return;
        } catch (RecordStoreFullException ex)
        {
            midlet2.loadingDone(4, null);
            return;
        } catch (RecordStoreException ex)
        {
            midlet2.loadingDone(3, null);
            return;
        } catch (Exception ex)
        {
            midlet2.loadingDone(2, null);
            return;
        }
    }

    /**
     * A record is a two-element array: the byte[] of fields at 0 and a String[] at 1.
     */
    public static final Object[] newRecordBuffer(int byteSize, int stringSize)
    {
        Object[] buffer;
        (buffer = new Object[2])[0] = new byte[byteSize];
        buffer[1] = new String[stringSize];
        return buffer;
    }

    /**
     * Writes the header: byte 0 the type, byte 1 initialMode, byte 10 startAction, fields 11 and
     * 14 zeroed, field 2 currentAction and field 6 maxModes, then actionData packed from byte 18;
     * recalcSlots then derives the visible count.
     */
    public static final void fillRecord(Object[] record, byte type, int startAction, int initialMode, int maxModes, int currentAction, short[] actionData, int actionDataOffset)
    {
        byte[] data;
        (data = (byte[])record[0])[0] = type;
        data[1] = (byte)initialMode;
        data[10] = (byte)startAction;
        setField(record, 14, 0);
        setField(record, 11, 0);
        setField(record, 2, currentAction);
        setField(record, 6, maxModes);
        packShorts(data, 18, actionData, actionDataOffset);
        recalcSlots(record);
    }

    public static final void updateSlot(Object[] record)
    {
        int itemCount = getField(record, 11);
        byte[] data;
        // Type-2 records with byte 26 equal to 1 count items through countVisible instead of field
        // 11.
        if ((data = (byte[])record[0])[0] == 2 && data[26] == 1)
        {
            itemCount = countVisible(record, 0);
        }
        // Only shrinks: with fewer items than visible slots, short slot 3 of the table at byte 18
        // moves to slot 1 plus items times cell size; slot 1 at 40, cell size 12 and 3 items put
        // slot 3 at 76.
        if (itemCount < getField(record, 13))
        {
            int visible = itemCount;
            short top = readShortSlot(data, 18, 1);
            writeShortSlot(data, 18, 3, top + getCellSize(getField(record, 10)) * visible);
            setField(record, 13, visible);
            recalcSlots(record);
        }
    }

    public static final void recalcSlots(Object[] record)
    {
        byte[] data;
        // Space is short slot 3 minus short slot 1 of the table at byte 18; the cell size comes
        // from byte 10 through getCellSize and must not be zero.
        int space = readShortSlot(data = (byte[])record[0], 18, 3) - readShortSlot(data, 18, 1);
        int itemCount = getField(record, 11);
        if (data[0] == 2 && data[26] == 1)
        {
            itemCount = countVisible(record, 0);
        }
        int slotSize = getCellSize(getField(record, 10));
        int visible = space / slotSize;
        if (itemCount > visible)
        {
            // Not everything fits: take a margin off the space before counting slots.
            visible = (space - ((slotSize >> 1 & ~1) << 1)) / slotSize;
        } else
        {
            // When everything fits, field 16 ends up 0.
            itemCount = visible;
        }
        setField(record, 13, visible);
        if (data[0] != 2)
        {
            // Field 16 holds the items left over, 10 - 7 = 3 in the margin example; type-2 records
            // do not set it.
            setField(record, 16, itemCount - visible);
        }
    }

    /**
     * Reads with -1 as the default, which is what fields 18 to 25 return, as do fields from 26 on
     * for record types other than 1 and 2.
     */
    public static final int getField(Object[] record, int fieldType)
    {
        return accessField(record, fieldType, -1, false);
    }

    public static final int setField(Object[] record, int fieldType, int fieldValue)
    {
        return accessField(record, fieldType, fieldValue, true);
    }

    public static final int accessField(Object[] record, int fieldType, int fieldValue, boolean set)
    {
        byte[] data = (byte[])record[0];
        // Fields below 18 live at their own byte offset; fields 18 to 25 are not touched and
        // return fieldValue unchanged.
        if (fieldType < 26)
        {
            if (fieldType < 18)
            {
                if (set)
                {
                    // Every field below 18 is first handled as one signed byte; the wider fields
                    // below then redo the access.
                    data[fieldType] = (byte)fieldValue;
                } else
                {
                    fieldValue = data[fieldType];
                }
                switch (fieldType)
                {
                // Fields 2 and 6 go through readInt/writeInt at their offset, and fields 11, 14
                // and 16 through readShort/writeShort.
                case 2:
                case 6:
                    if (set)
                    {
                        writeInt(data, fieldType, fieldValue);
                    } else
                    {
                        fieldValue = readInt(data, fieldType);
                    }
                    break;
                case 11:
                case 14:
                case 16:
                    if (set)
                    {
                        writeShort(data, fieldType, (short)fieldValue);
                    } else
                    {
                        fieldValue = readShort(data, fieldType);
                    }
                    break;
                }
            }
        } else
        {
            // Fields from 26 on depend on the record type.
            switch (data[0])
            {
            case 1:
                fieldValue = readWriteValue(record, fieldType, fieldValue, set);
                break;
            case 2:
                fieldValue = accessCellValue(record, fieldType, fieldValue, set);
                break;
            }
        }
        return fieldValue;
    }

    /**
     * Turns a key bitmask into a result for the record, or -1 when no handled key matches.
     * Direction keys are checked first, so a mask holding a direction and another bit acts only as
     * the direction.
     */
    public static final int queryValue(Object[] record, int i, int keyCode, int param)
    {
        int value = -1;
        int ourkey = 0;
        // Field 0 is the record type byte, which picks the behaviour below.
        int currentAction = getField(record, 0);
        // keyMasks[0] steps by -1 and keyMasks[1] by +1.
        if ((keyCode & keyMasks[0]) != 0)
        {
            ourkey = -1;
        } else if ((keyCode & keyMasks[1]) != 0)
        {
            ourkey = 1;
        }
        if (ourkey != 0)
        {
            switch (currentAction)
            {
            case 1:
                // Type 1 refills its menu when advanceIndex returns 1002.
                if ((value = advanceIndex(record, ourkey)) == 1002)
                {
                    fillMenu(record);
                }
                break;
            case 2:
                value = countSlots(record, ourkey);
                break;
            }
        } else if ((keyCode & 0x800000) != 0)
        {
            // 0x800000 is the bit commandAction sends for the second soft key; it returns field 6.
            value = getField(record, 6);
        } else if ((keyCode & keyMasks[4]) != 0)
        {
            // Field 2, or for type-2 records the result of findFreeSlot.
            value = getField(record, 2);
            if (currentAction == 2)
            {
                value = findFreeSlot(record);
            }
        }
        return value;
    }
}
