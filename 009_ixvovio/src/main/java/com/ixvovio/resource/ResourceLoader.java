/*
 * Loads game resources by type and index and caches each one as an Image or a byte array in
 * cache[type][index]. The flag table from GameTables is used directly, not copied, and records per
 * resource where it comes from and whether it is loaded, so bit changes show up in that shared
 * array. The constructor lays out a flat index in which offsets[type] is where a type's flags
 * begin and offsets[0] is the total count, which sets the size of the progress gauge. start3 runs
 * loadAll on a new thread, which shows a loading form, marks record-store contents, preloads
 * resources flagged for startup, closes every store and then calls midlet.onMenuSelect. Later,
 * getImage and loadResource load on demand, and releaseResource drops an entry so that it can be
 * loaded again.
 */
package com.ixvovio.resource;

import com.ixvovio.game.GameMIDletDRV;
import com.ixvovio.game.GameTables;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ResourceLoader implements Runnable {

    public static final String[] extensions = {null, ".png", ".mid", ".str", null, ".dat", ".plt"};
    /**
     * Indexed as [type][index]. Rows for types with a count of zero stay null.
     */
    Object[][] cache;
    /**
     * One open record store per type, used during loadAll and set to null when it ends.
     */
    RecordStore[] stores;
    final int[] resourceCounts;
    final byte[] flags;
    /** Base offset per resource type; element 0 = total count */
    int[] offsets;
    /**
     * Each increment moves the gauge, whose maximum is offsets[0].
     */
    int loadedCount = 0;
    /** Current loading phase index */
    int phase = 0;
    Gauge progressGauge = null;
    String statusText = null;
    String pendingMessage = null;
    GameMIDletDRV midlet;
    /**
     * A single byte. openStore counts a record as holding data only when it is larger than one
     * byte, so writing this after a failed read marks the record empty.
     */
    static final byte[] emptyRecord = {0};
    private byte[] buffer = null;
    public String label = null;
    /**
     * Static and set in the constructor, so readResource needs a ResourceLoader to have been built
     * first.
     */
    private static Class ownerClass;

    public ResourceLoader(GameMIDletDRV midlet) {
        resourceCounts = GameTables.resourceCounts;
        flags = GameTables.resourceFlags;
        this.midlet = midlet;
        ownerClass = getClass();
        int typeCount = resourceCounts.length;
        int offset = 0;
        this.cache = new Object[typeCount][];
        this.stores = new RecordStore[typeCount];
        this.offsets = new int[typeCount];
        // Type 0 is skipped and offsets[0] is then set to the total. For example, counts {0,3,0,5}
        // give offsets {8,0,3,3}.
        for (int type = 1; type < typeCount; type++) {
            int count = resourceCounts[type];
            if (count > 0) {
                this.cache[type] = new Object[count];
            }
            this.offsets[type] = offset;
            this.stores[type] = null;
            offset += count;
        }
        this.offsets[0] = offset;
    }

    /**
     * loadAll runs through run() on this new thread, so the gauge is updated from there.
     */
    public void start3() {
        new Thread(this).start();
    }

    private void loadAll() throws IOException, RecordStoreException {
        showLoading("Initializing...");
        ByteArrayOutputStream stream = new ByteArrayOutputStream(64);
        try {
            int offset = 0;
            phase = 0;
            int typeCount = resourceCounts.length;
            for (int type = 1; type < typeCount; type++) {
                int count = resourceCounts[type];
                if (count >= 1) {
                    openStore(type);
                    phase = 0;
                    // Repeats the pass for this type until the decoded count covers every record
                    // that was requested, or three passes have run.
                    while (phase < 3) {
                        int needed = 0;
                        int written = 0;
                        for (int index = 0; index < count; index++) {
                            // offset grows only for types with at least one resource. Empty types
                            // add zero, so it equals offsets[type].
                            byte flag = flags[offset + index];
                            // Store-backed entries with no stored data yet add a four-byte request
                            // (0, type, index, index) and count toward needed. write keeps only
                            // the low 8 bits, so index 300 is written as 44. Store-backed entries
                            // that already hold data are read now if they are preloaded and not
                            // yet loaded.
                            if ((flag & 1) != 0) {
                                if ((flag & 16) == 0) {
                                    stream.write(0);
                                    stream.write(type);
                                    stream.write(index);
                                    stream.write(index);
                                    needed++;
                                } else if ((flag & 4) != 0 && (flag & 8) == 0) {
                                    loadResource(type, index);
                                    progressGauge.setValue(++loadedCount);
                                    Thread.yield();
                                }
                            } else {
                                // A bundled entry is loaded only when it is external, preloaded
                                // and not yet loaded. Every bundled entry moves the gauge on every
                                // pass.
                                if ((flag & 2) != 0 && ((flag & 4) != 0) && (flag & 8) == 0) {
                                    loadResource(type, index);
                                }
                                progressGauge.setValue(++loadedCount);
                                Thread.yield();
                            }
                        }
                        if (stream.size() > 0) {
                            written = decodeChunk(type, stream.toByteArray());
                        }
                        stream.reset();
                        System.gc();
                        // decodeChunk returns 0, so this break happens only when nothing was
                        // requested. If any request was made, written stays below needed and the
                        // loop runs again, up to three passes.
                        if (written >= needed) {
                            break;
                        }
                        // retry
                        phase++;
                    }
                    offset += count;
                }
            }
            // The finally block closes every store and sets stores to null, even when an exception
            // escapes.
            progressGauge = null;
        } finally {
            if (stores != null) {
                int i = 1;
                int storeCount = stores.length;
                while (i < storeCount) {
                    closeStore(stores[i]);
                    i++;
                }
            }
            stores = null;
        }
    }

    int decodeChunk(int type, byte[] bytes) throws IOException {
        return 0;
    }

    /**
     * The low 16 bits select the image within type 1, so id 0x00020005 reads image 5.
     */
    public Image getImage(int id) {
        return getCachedImage(id & 65535, id >> 16);
    }

    public Image getCachedImage(int type, int index) {
        // Loads on first use. loadResource swallows failures, so a failed load returns null.
        if (cache[1][type] == null) {
            loadResource(1, type);
        }
        return (Image) cache[1][type];
    }

    /**
     * Does nothing once the loaded bit 0x08 is set. That bit is set only when no exception occurs,
     * so a failed resource is tried again on the next call. A bundled resource without 0x02
     * throws, and the exception is swallowed.
     */
    public void loadResource(int type, int index) {
        try {
            int base = offsets[type];
            byte flag = flags[base + index];
            if ((flag & 8) == 0) {
                if ((flag & 1) != 0) {
                    loadFromStore(type, index);
                } else {
                    if ((flag & 2) == 0) {
                        throw new IOException(new StringBuffer().append("err res:").append(type).append(",").append(index).toString());
                    }
                    // The path is "/" + index + extension, so type 1, index 12 gives "/12.png".
                    StringBuffer buffer = new StringBuffer(8);
                    buffer.append('/');
                    buffer.append(index);
                    buffer.append(extensions[type]);
                    int originalType = type;
                    // The raw bit sends the resource to the byte-array branch even for images. The
                    // bytes are still stored under the original type.
                    if ((flag & 32) != 0) {
                        type = 0;
                    }
                    switch (type) {
                        case 1:
                            cache[1][index] = Image.createImage(buffer.toString());
                            break;
                        // A type 3 resource stores nothing, yet it still gets the loaded bit.
                        case 3:
                            break;
                        default:
                            int kind = originalType;
                            // The shared buffer field is never assigned, so a fresh 8192-byte
                            // buffer is made on each call and doubled until the file fits.
                            byte[] chunk = this.buffer;
                            if (chunk == null) {
                                chunk = new byte[8192];
                            }
                            int length = readResource(buffer.toString(), chunk);
                            // A read that fills the buffer exactly cannot show whether more data
                            // remains, so the file is read again from the start into a buffer
                            // twice the size. A 10000-byte file fills 8192 bytes and then reads
                            // 10000 into 16384. A file of exactly 8192 bytes also causes one extra
                            // read.
                            while (length == chunk.length) {
                                chunk = new byte[chunk.length * 2];
                                length = readResource(buffer.toString(), chunk);
                            }
                            byte[] bytes = new byte[length];
                            System.arraycopy(chunk, 0, bytes, 0, length);
                            cache[kind][index] = bytes;
                            break;
                    }
                }
                flags[base + index] = (byte) (flags[base + index] | 8);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads until read returns less than 1. That happens at end of stream, or once the buffer is
     * full, because a zero-length read returns 0. The result is never more than bytes.length.
     */
    public static int readResource(String name, byte[] bytes) throws IOException {
        InputStream input = ownerClass.getResourceAsStream(name);
        DataInputStream stream = new DataInputStream(input);
        int total = 0;
        int capacity = bytes.length;
        while (true) {
            int read = stream.read(bytes, total, capacity - total);
            if (read < 1) {
                break;
            }
            total += read;
        }
        input.close();
        return total;
    }

    private void showLoading(String text) {
        // The gauge is not interactive, runs up to the total resource count and starts at
        // loadedCount. The splash image is image 1 of type 1, loaded here only if it is a bundled
        // resource.
        Gauge gauge = new Gauge((String) null, false, offsets[0], loadedCount);
        Image image = (Image) cache[1][1];
        if (image == null && (flags[offsets[1] + 1] & 2) != 0) {
            image = getImage(1);
        }
        showForm(text, image, gauge);
        progressGauge = gauge;
    }

    /**
     * Only the loaded bit is cleared, so the next loadResource reloads the entry from its source.
     */
    public void releaseResource(int type, int index) {
        int base = offsets[type];
        cache[type][index] = null;
        flags[base + index] = (byte) (flags[base + index] & ~8);
    }

    void openStore(int type) throws RecordStoreException {
        String name = storeName(type);
        if (stores[type] == null) {
            // Opened with create set to true and kept in stores[type] until loadAll closes it.
            stores[type] = RecordStore.openRecordStore(name, true);
        }
        RecordStore store = stores[type];
        int numRecords = store.getNumRecords();
        int base = offsets[type];
        int record = 0;
        // Record IDs start at 1, so record r+1 maps to index r. This only ever sets 0x10 and never
        // clears it.
        while (record < numRecords) {
            if (store.getRecordSize(record + 1) > 1) {
                flags[base + record] = (byte) (flags[base + record] | 16);
            }
            record++;
        }
    }

    void loadFromStore(int type, int index) throws IOException, Exception, RecordStoreException {
        RecordStore store = null;
        try {
            // Opens its own handle with create set to false, so a missing store throws before any
            // record is reset.
            store = RecordStore.openRecordStore(storeName(type), false);
            byte[] record = store.getRecord(index + 1);
            int originalType = type;
            if ((flags[offsets[type] + index] & 32) != 0) {
                type = 0;
            }
            switch (type) {
                case 1:
                    cache[type][index] = Image.createImage(record, 0, record.length);
                    break;
                case 3:
                    break;
                default:
                    cache[originalType][index] = record;
                    break;
            }
        } catch (Exception ex) {
            // The failed record is overwritten with the one-byte empty record so that a later
            // openStore does not mark it as holding data. The exception is then rethrown to
            // loadResource.
            if (store != null) {
                store.setRecord(index + 1, emptyRecord, 0, 1);
            }
            throw ex;
        } finally {
            closeStore(store);
        }
    }

    String storeName(int type) {
        // Type 2 gives "res2".
        return new StringBuffer().append("res").append(type).toString();
    }

    public void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    public void run() {
        try {
            // mode is fixed at 0, so loadAll always runs. The callback receives 0 on success and 2
            // if any exception escapes.
            int mode = 0;
            switch (mode) {
                case 0:
                case 5:
                    loadAll();
                    break;
                default:
                    break;
            }
            midlet.onMenuSelect(mode, null);
        } catch (Exception ex) {
            midlet.onMenuSelect(2, null);
        }
    }

    public void showForm(String text, Image image, Gauge gauge) {
        Form form = new Form((String) null);
        if (image != null) {
            // 515 is ImageItem.LAYOUT_CENTER (3) combined with LAYOUT_NEWLINE_AFTER (0x200).
            form.append(new ImageItem((String) null, image, 515, (String) null));
        }
        form.append(text);
        if (gauge != null) {
            form.append(gauge);
        }
        Display.getDisplay(midlet).setCurrent(form);
    }
}
