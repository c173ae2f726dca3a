/*
 * Loads the game's resources into per-type arrays from two sources, chosen by a flags byte per
 * resource: an RMS record store or a JAR file named by index and type extension. A background
 * thread started by startLoading runs initResources, which walks every type. For each type it
 * scans the stores, queues resources for saving and preloads the ones flagged for it, moving a
 * gauge on a loading form as it goes. Getters load on demand and cache the result. The flags array
 * is shared with ResourceDescriptors and gains or loses RS_INMEM as resources are loaded or
 * unloaded.
 */
package com.ixvovio.resource;

import com.ixvovio.game.GameMIDlet;
import com.ixvovio.game.ResourceDescriptors;
import com.ixvovio.util.DebugLog;
import com.ixvovio.wnet.NetworkLink;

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

public class ResourceManager implements Runnable {
    static final int RT_IMG = 0x01;
    static final int RT_MIDI = 0x02;
    static final int RT_CAT1 = 0x03;

    static final int RT_DATA = 0x05;
    static final int RT_PALETTE = 0x06;

    // image shown on the loading screen
    static final int RES_LOADING_IMAGE = 1;

    /**
     * Indexed by resource type constant; loadResource builds JAR names as "/" + id + extension, so
     * image 7 is read from "/7.png".
     */
    public static final String[] fileExtensions = { null, // 0
            ".png", // 1 - RT_IMG
            ".mid", // 2 - RT_MIDI
            ".str", // 3 - RT_CAT1
            null, // 4 - empty
            ".dat", // 5 - RT_DATA
            ".plt", // 6 - RT_PALETTE
    };

    /**
     * One array per type, indexed by resource id; it holds an Image for non-raw images and a
     * byte[] for every other type and for raw images.
     */
    Object[][] resources;

    RecordStore[] recordStores;

    /**
     * Set in a resource's flags once it is cached in resources, and cleared by unloadResource;
     * loadResource returns early while it is set.
     */
    final static int RS_INMEM = 0x08;

    /**
     * AVAIL selects loading from the record store, EXTERNAL loading from the JAR, IKEY preloading
     * in initResources, STORED a record already present, and RAW keeping image bytes so a palette
     * can be swapped in later.
     */
    final static int RS_AVAIL = 0x01;
    final static int RS_EXTERNAL = 0x02;
    final static int RS_IKEY = 0x04;
    final static int RS_STORED = 0x10;
    final static int RS_RAW = 0x20;

    final static int[] resourceCounts = ResourceDescriptors.counts;

    /**
     * Flags for all types in one flat array; a resource's entry is at resourceOffsets[type] + id.
     */
    final static byte[] resourceFlags = ResourceDescriptors.flags;

    /**
     * Start of each type's run in resourceFlags, built in the constructor; slot 0 holds the total
     * count instead.
     */
    int[] resourceOffsets;

    GameMIDlet midlet;

    /**
     * Set by the constructor, so readJarResource needs one ResourceManager to have been built
     * before it is called.
     */
    private static Class ownerClass = null;
    private byte[] readBuffer = null;

    private void showLoadingForm(String msg, Image imgHdr, Gauge gauge) {
        Form loadingForm = new Form(null);

        if (imgHdr != null) {
            loadingForm.append(new ImageItem(null, imgHdr, ImageItem.LAYOUT_CENTER
                    | ImageItem.LAYOUT_NEWLINE_BEFORE
                    | ImageItem.LAYOUT_NEWLINE_AFTER, null));
        }
        loadingForm.append(msg);
        if (gauge != null) {
            loadingForm.append(gauge);
        }

        Display.getDisplay(midlet).setCurrent(loadingForm);
    }

    /**
     * Counts resources passed in initResources and feeds both the gauge value and the initial
     * value of each new gauge.
     */
    int loadedCount = 0;

    /**
     * Save pass for the current type, from 0 to 2, in initResources.
     */
    int phase = 0;

    Gauge progressGauge = null;

    String message = null;

    String label = null;

    public ResourceManager(GameMIDlet midlet, NetworkLink network) {
        this.midlet = midlet;
        this.network = network;
        ownerClass = getClass();

        int resTypeCount = resourceCounts.length;
        resources = new Object[resTypeCount][];
        recordStores = new RecordStore[resTypeCount];

        resourceOffsets = new int[resTypeCount];
        int count, ofs = 0;

        // Type 0 is skipped, so its count is never used. For counts {0, 4, 2} the offsets become
        // {6, 0, 4}: images occupy flags 0 to 3, MIDI entries 4 and 5, and 6 is the total.
        for (int i = 1; i < resTypeCount; i++) {
            count = resourceCounts[i];
            if (count > 0) {
                resources[i] = new Object[count];
            }
            resourceOffsets[i] = ofs;

            recordStores[i] = null;

            ofs += count;
        }

        // we use resourceOffsets[0] to store the total count of all resources
        resourceOffsets[0] = ofs;
    }

    /**
     * Afterwards resources is null, so any getter or load call would fail; call this only once no
     * more lookups follow.
     */
    public void clearCache() {
        resources = null;
        readBuffer = null;
    }

    public void startLoading() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Fills buffer from the start and returns the number of bytes read; if the result equals
     * buffer.length the file may be larger, which loadResource uses to retry with a bigger buffer.
     */
    public static int readJarResource(String resName, byte[] buffer)
            throws IOException {
        InputStream in = ownerClass.getResourceAsStream(resName);

        DataInputStream din = new DataInputStream(in);
        int ofs = 0;
        int sze = buffer.length;

        // Ends on end of stream (-1) or when the buffer is full, since a read asking for 0 bytes
        // returns 0.
        for (;;) {
            int bytesRead = din.read(buffer, ofs, sze - ofs);
            if (bytesRead < 1) {
                break;
            }
            ofs += bytesRead;
        }

        in.close();

        return ofs;
    }

    NetworkLink network = null;

    /**
     * Makes a single pass over the types, and the finally block always closes and drops the record
     * stores. After this, recordStores is null, so scanRecords cannot run again on this instance.
     */
    private void initResources() throws IOException, RecordStoreException {
        System.out.println("initResources - starting");
        showLoadingScreen("Initializing game");

        ByteArrayOutputStream frames = new ByteArrayOutputStream(64);

        try {
            int indexGlobal = 0;
            phase = 0;

            for (int resType = 1, resCount = resourceCounts.length; resType < resCount; resType++) {
                int count = resourceCounts[resType];
                if (count < 1) {
                    continue; // nothing to do
                }

                // mark the resources already present in the record store
                scanRecords(resType);

                // Up to three passes per type; a pass ends the loop early once the records written
                // reach the number queued.
                for (phase = 0; phase < 3; phase++) {
                    int saveTotal = 0, saveDone = 0;

                    for (int i = 0; i < count; i++) {
                        byte flags = resourceFlags[indexGlobal + i];

                        if ((flags & RS_AVAIL) != 0) {
                            if ((flags & RS_STORED) == 0) {
                                // not in the record store yet: queue it for saving
                                frames.write(0);
                                // Each queued entry is a 4-byte frame: 0, type, index, index.
                                // ByteArrayOutputStream.write keeps only the low 8 bits of each
                                // value.
                                frames.write(resType);
                                frames.write(i);
                                frames.write(i); // temp id

                                saveTotal++;
                            } else if ((flags & RS_IKEY) != 0 && (flags & RS_INMEM) == 0) {
                                // Resources already stored and flagged for preloading are read
                                // from the store now.
                                loadResource(resType, i);
                                this.progressGauge.setValue(++loadedCount);
                                Thread.yield();
                            }
                        } else {
                            // Resources not in the store are preloaded from the JAR only when
                            // flagged EXTERNAL and IKEY; the gauge advances for every one either
                            // way.
                            if ((flags & RS_EXTERNAL) != 0 && (flags & RS_IKEY) != 0
                                    && (flags & RS_INMEM) == 0) {
                                loadResource(resType, i);
                            }
                            this.progressGauge.setValue(++loadedCount);
                            Thread.yield();
                        }
                    }

                    // write data back to RMS
                    if (frames.size() > 0) {
                        // Passes the queued frames for this type and takes back the number
                        // written, which is compared with saveTotal below.
                        saveDone = writeRecords(resType, frames.toByteArray());
                    }
                    frames.reset();

                    System.gc();

                    // With nothing queued both counts are 0, so the first pass ends the loop.
                    if (saveDone >= saveTotal) {
                        break; // if no records failed, we're done
                    }
                }

                indexGlobal += count;
            }

            progressGauge = null;

            System.out.println("initResources - complete");
        } finally {
            // Runs on success and on failure, so stores opened by scanRecords are closed even if a
            // load or save throws.
            if (recordStores != null) {
                for (int type = 1, nStores = recordStores.length; type < nStores; type++) {
                    closeStore(recordStores[type]);
                }
            }

            recordStores = null;
        }
    }

    int writeRecords(int resType, byte[] records) throws IOException, RecordStoreException {
        int nGood = 0;

        return nGood;
    }

    public Image getImage(int resId) {
        // Packs the palette into the high bits: 0x00030005 gives image 5 with palette 3, and a
        // plain id such as 5 gives palette 0.
        return getPaletteImage(resId & 0xFFFF, resId >> 16);
    }

    /**
     * @param iPalette index of the palette to use; 0 keeps the image's own palette
     */
    public Image getPaletteImage(int resId, int iPalette) {
        Image img = null;
        // Loads on demand; if the load fails it is only logged, so the lookups below can meet
        // null.
        if (resources[RT_IMG][resId] == null) {
            loadResource(RT_IMG, resId);
        }

        if ((resourceFlags[resourceOffsets[RT_IMG] + resId] & RS_RAW) != 0) {
            // create the image from raw data, optionally with an overridden palette
            byte[] dataSrc = (byte[])resources[RT_IMG][resId];
            byte[] dataImg, pltData;
            // Palette 0 uses the stored bytes as they are; any other palette copies them first so
            // the cached data is left unchanged.
            if (iPalette == 0) {
                dataImg = dataSrc;
            } else {
                dataImg = new byte[dataSrc.length];
                pltData = getBytes(RT_PALETTE, iPalette);
                System.arraycopy(dataSrc, 0, dataImg, 0, dataImg.length);
                // the palette data starts at byte 41 of the image
                System.arraycopy(pltData, 0, dataImg, 41, pltData.length);
            }
            img = Image.createImage(dataImg, 0, dataImg.length);
        } else if (iPalette == 0) {
            // use the image
            img = (Image)resources[RT_IMG][resId];
        } else {
            // Non-raw images are cached as decoded Image objects, whose bytes are no longer at
            // hand to patch.
            throw new IllegalArgumentException(
                "(getImage): Can't switch palette on non-RAW data"
            );
        }

        return img;
    }

    public byte[] getBytes(int resType, int resId) {
        // Returns null when the load fails, because loadResource logs errors instead of throwing
        // them.
        if (resources[resType][resId] == null)
            loadResource(resType, resId);
        return (byte[])resources[resType][resId];
    }

    public void loadResource(int resType, int resId) {
        try {
            // Only the upper bound is checked; the id is the index within its type.
            if (resId >= resourceCounts[resType]) {
                DebugLog.log("Invalid resource: R(" + resType + ","
                        + resId + ")");
                return;
            }

            int flagIndex = resourceOffsets[resType] + resId;
            byte flags = resourceFlags[flagIndex];

            if ((flags & RS_INMEM) != 0) {
                // already loaded - nothing to do
                return;
            }

            // The record store takes priority over the JAR when both flags are set.
            if ((flags & RS_AVAIL) != 0) {
                loadFromRecordStore(resType, resId);
            } else if ((flags & RS_EXTERNAL) != 0) {
                String postfix = "";

                if ((flags & RS_RAW) != 0) {
                    postfix = "(raw)";
                }

                System.out.println("loading R(" + resType + "," + resId
                        + ") from JAR " + postfix);

                StringBuffer resNameBuffer = new StringBuffer(8);
                byte[] imageData;
                resNameBuffer.append('/');
                resNameBuffer.append(resId);
                resNameBuffer.append(fileExtensions[resType]);

                // Raw resources have their type set to 0 so the switch falls into default, which
                // restores the real type and keeps the bytes.
                int saveResType = resType;
                // raw resources are always kept as bytes
                if ((flags & RS_RAW) != 0) resType = 0;

                switch (resType) {
                    default :
                        int bytesRead;
                        resType = saveResType;
                        imageData = this.readBuffer;
                        if (imageData == null) {
                            imageData = new byte[8192];
                        }
                        bytesRead = readJarResource(resNameBuffer.toString(),
                                imageData);
                        // Doubles the buffer and rereads from the start until the file fits, for
                        // example 8192, then 16384 bytes for a 10000-byte file.
                        while (bytesRead == imageData.length) {
                            imageData = new byte[imageData.length * 2];
                            bytesRead = readJarResource(resNameBuffer.toString(),
                                    imageData);
                        }
                        byte[] data = new byte[bytesRead];
                        System.arraycopy(imageData, 0, data, 0, bytesRead);
                        // Stores an exact-size copy, so the larger read buffer is not kept in the
                        // cache.
                        resources[resType][resId] = data;
                        break;
                    // No object is stored for this type, but the flag below still marks it as
                    // loaded.
                    case RT_CAT1 :
                        break;
                    // Decodes the image straight from the JAR path.
                    case RT_IMG :
                        resources[resType][resId] = Image
                                .createImage(resNameBuffer.toString());
                        break;
                }

                postfix = "";
                if ((flags & RS_RAW) != 0) {
                    postfix = "(raw)";
                }

                System.out.println("R(" + resType + "," + resId
                        + ") loaded from JAR " + postfix);
            } else {
                // A resource flagged neither AVAIL nor EXTERNAL has no source; the catch below
                // logs this instead of passing it on.
                throw new IOException("err res:" + resType + "," + resId);
            }

            // mark the resource as loaded
            resourceFlags[flagIndex] |= RS_INMEM;

            // Redraws the loading form as soon as the header image exists. This also ends the
            // reentry through showLoadingScreen and getImage, because on the second pass the image
            // is already cached.
            if (resType == RT_IMG && resId == RES_LOADING_IMAGE) {
                showLoadingScreen("Initializing game");
            }

        } catch (Exception e) {
            DebugLog.log("Exception loading resource: R(" + resType + ","
                    + resId + ") " + (e.getMessage()));
            DebugLog.log("Exception loading resource: R(" + resType + ","
                    + resId + ") " + e);
        }
    }

    private void showLoadingScreen(String label) {
        // The gauge's maximum is the total resource count kept in resourceOffsets[0], and it
        // starts from the current loadedCount.
        Gauge gauge = new Gauge(null, false, resourceOffsets[0], loadedCount);
        Image imgHdr = (Image)resources[RT_IMG][RES_LOADING_IMAGE];

        if (imgHdr == null) {
            // Loads the header image only when it can come from the JAR.
            if ((resourceFlags[resourceOffsets[RT_IMG] + RES_LOADING_IMAGE] & RS_EXTERNAL) != 0) {
                imgHdr = getImage(RES_LOADING_IMAGE);
            }
        }

        showLoadingForm(label, imgHdr, gauge);
        progressGauge = gauge;
    }

    public void unloadResource(int resType, int resId) {
        int flagIndex = resourceOffsets[resType] + resId;
        // Drops the cached object and clears RS_INMEM, so the next getter call loads it again.
        resources[resType][resId] = null;
        resourceFlags[flagIndex] &= ~RS_INMEM;
    }

    /**
     * A 1-byte record written over a failed record; scanRecords only treats records longer than 1
     * byte as stored.
     */
    static final byte[] emptyRecord = { 0 };

    /** Marks the resources of the given type that are already stored in RMS */
      void scanRecords(int resType) throws RecordStoreException {
        // Opens the type's store, creating it if it does not exist, and keeps it open in
        // recordStores until initResources finishes.
        System.out.println("checking RMS for type " + resType);

        int nRecords = 0;
        RecordStore rs;
        String name = recordStoreName(resType);

        if (recordStores[resType] == null) {
            recordStores[resType] = RecordStore.openRecordStore(name, true);
        }

        rs = recordStores[resType];
        nRecords = rs.getNumRecords();

        int index = resourceOffsets[resType];
        System.out.println(nRecords + " records found");

        for (int i = 0; i < nRecords; i++) {
            // Record IDs start at 1, so record 1 + i belongs to resource i of this type.
            if (rs.getRecordSize(1 + i) > 1) {
                resourceFlags[index + i] |= ResourceManager.RS_STORED;
            }
        }
    }
      String recordStoreName(int resType) {
        return "res" + resType;
    }
      /**
       * Opens the type's store on its own, separately from the stores cached in recordStores, and
       * closes it when done.
       */
      void loadFromRecordStore(int resType, int resId)
            throws RecordStoreException, IOException, Exception {
        String postfix = "";

        if ((resourceFlags[resourceOffsets[resType] + resId] & RS_RAW) != 0) {
            postfix = "(raw)";
        }

        System.out.println("loading R(" + resType + "," + resId
                + ") from RMS " + postfix);

        RecordStore rs = null;
        try {

            rs = RecordStore.openRecordStore(recordStoreName(resType), false);
            byte[] data = rs.getRecord(1 + resId);

            int saveResType = resType;
            // raw resources are always kept as bytes
            if ((resourceFlags[resourceOffsets[resType] + resId] & RS_RAW) != 0) {
                resType = 0;
            }

            switch (resType) {
                default :
                    resType = saveResType;
                    resources[resType][resId] = data;
                    break;
                case RT_CAT1 :
                    break;
                case RT_IMG :
                    resources[resType][resId] = Image.createImage(data, 0,
                            data.length);
                    break;
            }

            System.out.println("R(" + resType + "," + resId
                    + ") loaded from RMS");

        } catch (Exception e) {
            // Overwrites the failing record with emptyRecord so the next scan no longer marks it
            // stored, then rethrows to loadResource.
            if (rs != null) rs.setRecord(1 + resId, emptyRecord, 0, 1);
            throw e;
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Ignores errors on close so cleanup in finally blocks cannot hide the original exception.
     */
    public void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ignore) {
            }
        }
    }

    public String tag = null;

    /**
     * resultId is always 0 here, so initResources always runs and its result is reported through
     * onNetworkResult.
     */
    public void run() {
        int resultId;
        try {
            System.out.println("ResourceMgr thread starting");

            resultId = 0;

            System.out.println("ResourceMgr: getAuthorization=" + resultId);

            switch (resultId) {
                case 0 :
                case 5 :
                    initResources();
                    break;

                default :
                    break;
            }

            midlet.onNetworkResult(resultId, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported with code 2 and the exception's message.
            midlet.onNetworkResult(2, "Error: " + e.getMessage());
        }
        System.out.println("ResourceMgr thread exitting");
    }

}
