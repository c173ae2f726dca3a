package com.ixvovio.resource;

import com.ixvovio.game.GameMIDlet;
import com.ixvovio.game.ResourceConfig;
import com.ixvovio.wnet.PostRequest;
import com.ixvovio.wnet.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Loads resources from either the game jar or a RecordStore depending on the
 * resourceFlags settings for this particular resource.
 */
public class ResourceLoader implements Runnable {

    private static final String scd = "rs";
    public static final int NO_ERROR = 0;
    public static final int UNAUTHORIZED = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int RMS_ERROR = 3;
    /** Error with a message text */
    public static final int ERROR = 4;
    public static final int INIT_FAILED = 5;
    /** Unexpected failure during the authorization check */
    public static final int INIT_FAILED2 = 6;

    /** Resource is kept in a record store */
    static final int RESOURCE_INRMS = 0x01;
    /** Resource is available in the jar */
    static final int RESOURCE_AVAILABLE = 0x02;
    /** Resource is loaded during initialization */
    static final int RESOURCE_PRELOAD = 0x04;
    /** Resource has been loaded */
    static final int RESOURCE_LOADED = 0x08;
    /** The record holds more than a placeholder byte */
    static final int RESOURCE_LARGE = 0x10;
    /** Resource is kept as raw bytes */
    static final int RESOURCE_COMPRESSED = 0x20;

    static final int MAX_RETRY_COUNT = 3;

    /**
     * File extensions for resource types
     */
    public static final String[] fileExtensions = {
            null,
            ".png",
            ".mid",
            ".str",
            null,
            ".dat",
            ".plt",
    };

    /** The actual resource objects */
    Object[][] resources;
    /** Open record stores per resource type */
    RecordStore[] stores;

    /** Constants from ResourceConfig */
    static final int[] resourceCounts = ResourceConfig.resourceCounts;
    static final byte[] resourceFlags = ResourceConfig.resourceFlags;

    /** The offsets used to access a specific resources flags */
    int[] offsets;

    /** The current load progress */
    int progress = 0;

    /** The number of retries for resources */
    int retryCount = 0;

    /** Used for displaying the loading percentage */
    Gauge progressGauge = null;

    /** The midlet object to notify completion to */
    GameMIDlet midlet;

    /** The network client to communicate with the server */
    PostRequest netClient = null;

    /** Array with empty record */
    final static byte[] emptyRecord = {0};

    /** Buffer used for getting resources */
    private byte[] buffer = null;

    public String statusText = null;

    /** Class used to load resources from the jar file */
    private static Class loaderClass;

    /**
     * Create a new ResourceLoader
     * 
     * @param midlet The midlet for UI updates and calling back when load is
     *        complete
     * @param netClient The netClient for communicating with the server
     */
    public ResourceLoader(GameMIDlet midlet, PostRequest netClient) {
        this.midlet = midlet;
        this.netClient = netClient;

        loaderClass = getClass();

        // create the arrays
        int count = resourceCounts.length;
        int offset = 0;
        resources = new Object[count][];
        stores = new RecordStore[count];
        offsets = new int[count];

        for (int i = 1; i < count; i++) {
            int resCount = resourceCounts[i];
            if (resCount > 0)
                resources[i] = new Object[resCount];
            offsets[i] = offset;
            stores[i] = null;
            offset += resCount;
        }
        offsets[0] = offset;
    }

    /**
     * Check with the server if we are authorized to use this game. It will do
     * an authorization check with the server once and store the result in
     * record store. From then on, it will look at the flag in the record store
     * to quickly authorize.
     * 
     * @return NO_ERROR if authorized, else an error code.
     */
    public int checkAuthorization() {
        boolean add = false;
        RecordStore rms = null;
        boolean auth = false;
        byte[] buf = null;
        try {
            try {
                rms = RecordStore.openRecordStore("sec", false);
            } catch (RecordStoreException ex) {
                // If store doesn't exist, create it below
                add = true;
            }

            if (add) {
                try {
                    long cTime = System.currentTimeMillis();
                    rms = RecordStore.openRecordStore("sec", true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeLong(cTime);
                    dos.close();

                    buf = baos.toByteArray();

                    // save 'check time' record as id 1
                    rms.addRecord(buf, 0, buf.length);
                    // save auth flag record as id 2
                    buf[0] = 0;
                    rms.addRecord(buf, 0, 1);
                    byte[] empty = "".getBytes();
                    // save empty record as id 3
                    rms.addRecord(empty, 0, empty.length);
                    // save empty record as id 4
                    rms.addRecord(empty, 0, empty.length);
                } catch (RecordStoreException ex) {
                    // drop the partly written store
                    if (rms != null) {
                        try {
                            rms.closeRecordStore();
                            RecordStore.deleteRecordStore("sec");
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                    return RMS_ERROR;
                }
            } else {
                buf = rms.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                DataInputStream dis = new DataInputStream(bais);
                dis.readLong();

                buf = rms.getRecord(2);
                auth = (buf != null) ? (buf[0] != 0) : false;
                
                buf = rms.getRecord(3);
                if(buf != null)
                    savedText1 = new String(buf);
                
                buf = rms.getRecord(4);
                if(buf != null)
                    savedText2 = new String(buf);
            }

            // If we are not authorized, contact the server
            if (auth == false) {
                if (authorizeWithServer()) {
                    if (buf == null)
                        buf = new byte[1];
                    buf[0] = 0x01;
                    rms.setRecord(2, buf, 0, 1);
                } else {
                    return UNAUTHORIZED;
                }
            }
        } catch (RecordStoreException ex) {
            return RMS_ERROR;
        }
        catch (IOException ex) {
            return NETWORK_ERROR;
        }
        catch (Exception ex) {
            return INIT_FAILED2;
        }
        finally {
            closeStore(rms);
        }
        return NO_ERROR;
    }

    private boolean authorizeWithServer() throws IOException {

        showLoadingScreen("Authorizing...");

        byte[] data = new byte[4];
        int offset = 0;

        data[offset++] = 0;
        data[offset++] = (byte)0xFF;

        data[offset++] = (byte)((0 >> 8) & 0xFF);
        data[offset++] = (byte)(0 & 0xFF);

        Response nr =
                netClient.send((byte) 1, scd, -1, -1, null, data);

        ByteArrayInputStream bais = new ByteArrayInputStream(nr.getBody());
        DataInputStream dis = new DataInputStream(bais);

        int commandId = dis.readUnsignedByte();
        if (commandId != 255)
            throw new IOException("SecCheck; found type " + commandId);

        commandId = dis.readUnsignedByte();
        int status = dis.readUnsignedShort();
        return status != 0;
    }

    public void startLoading() {
        (new Thread(this)).start();
    }

    private void loadAllResources() throws IOException, RecordStoreException {
        int resIndex;
        int resCount;
        int resFlags;
        int count, requested, received, resIndex2;
        int resType;

        // create the utility image for the loading screen
        showLoadingScreen("Initializing game");

        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 / 16);
        try {
            resIndex = 0;
            retryCount = 0;
            count = resourceCounts.length;
            for (resType = 1; resType < count; resType++) {
                resCount = resourceCounts[resType];
                if (resCount < 1)
                    continue;

                // Flag records that hold data
                flagLargeRecords(resType);
                retryCount = 0;

                while (retryCount < MAX_RETRY_COUNT) {
                    requested = 0;
                    received = 0;
                    for (resIndex2 = 0; resIndex2 < resCount; resIndex2++) {
                        resFlags = resourceFlags[resIndex + resIndex2];
                        if ((resFlags & RESOURCE_INRMS) != 0) {
                            if ((resFlags & RESOURCE_LARGE) == 0) {
                                // record not stored yet, request it
                                baos.write(0);
                                baos.write(resType);
                                baos.write(resIndex2);
                                baos.write(resIndex2);
                                requested++;
                            } else if ((resFlags & RESOURCE_PRELOAD) != 0
                                    && (resFlags & RESOURCE_LOADED) == 0) {
                                loadResource(resType, resIndex2);
                                progressGauge.setValue(++progress);
                                Thread.yield();
                            }
                        } else {
                            if ((resFlags & RESOURCE_AVAILABLE) != 0
                                    && (resFlags & RESOURCE_PRELOAD) != 0
                                    && (resFlags & RESOURCE_LOADED) == 0)
                                loadResource(resType, resIndex2);
                            progressGauge.setValue(++progress);
                            Thread.yield();
                        }
                    }

                    if (baos.size() > 0) {
                        received =
                                sendResourceBatch(resType, baos.toByteArray());
                    }

                    baos.reset();
                    System.gc();
                    if (received >= requested)
                        break;
                    retryCount++;
                }
                resIndex += resCount;
            }
            progressGauge = null; // just so we don't accidentally use it later
        }
        finally {
            // clean up
            if (stores != null) {
                count = stores.length;
                for (resType = 1; resType < count; resType++)
                    closeStore(stores[resType]);
            }
            stores = null;
        }
    }
    
    String savedText1 = null;
    String savedText2 = null;

    /**
     * Handle a batch of resource load commands.
     * 
     * @param resType The resource type
     * @param commands The commands for the batch
     * @return The number of resources received; always 0
     */
    int sendResourceBatch(int resType, byte[] commands)
            throws IOException, RecordStoreException {
        return 0;
    }

    /**
     * Get an image from a resource.
     * 
     * @param code The image index in the low 16 bits, the palette in the high bits
     * @return The retrieved image
     */
    public Image getImage(int code) {
        return getPalettedImage((code & 0xFFFF), (code >> 16));
    }

    /**
     * Get a resource, using the resource palette code to build the correct
     * palette index
     * 
     * @param index the image number index
     * @param code the palette index, 0 for none
     * @return the image
     */
    public Image getPalettedImage(int index, int code) {
        Object resData = null;
        byte[] data;
        Image image = null;

        if (resources[1][index] == null) {
            loadResource(1, index);
        }
        if ((resourceFlags[offsets[1] + index] & RESOURCE_COMPRESSED) != 0) {
            data = (byte[])resources[1][index];
            if (code == 0)
                resData = data;
            else {
                resData = new byte[data.length];
                byte palette[] = getResourceBytes(6, code);
                System.arraycopy(data, 0, (byte[])resData, 0, ((byte[])resData).length);
                System.arraycopy(palette, 0, (byte[])resData, 41, palette.length);
            }
            image = Image.createImage((byte[])resData, 0, ((byte[])resData).length);
        } else
            image = (Image)resources[1][index];

        return image;
    }

    /**
     * Get a resource bytes
     * 
     * @param resType the resource type
     * @param index the resource index
     * @return the byte array
     */
    public byte[] getResourceBytes(int resType, int index) {
        if (resources[resType][index] == null) {
            loadResource(resType, index);
        }
        return (byte[])resources[resType][index];
    }

    /**
     * Load a resource from either the record store or the jar file
     * 
     * @param resourceType The type of resource to load
     * @param resourceIndex The index in the resources array
     */
    public void loadResource(int resourceType, int resourceIndex) {

        try {
            int flagIndex = offsets[resourceType] + resourceIndex;
            byte flag = resourceFlags[flagIndex];

            if ((flag & RESOURCE_LOADED) == 0) {
                if ((flag & RESOURCE_INRMS) != 0) {
                    loadRecord(resourceType, resourceIndex);
                } else {
                    if ((flag & RESOURCE_AVAILABLE) == 0)
                        throw new IOException("err res:" + resourceType + ","
                                + resourceIndex);
                    StringBuffer buf = new StringBuffer(8);
                    buf.append('/');
                    buf.append((resourceIndex));

                    buf.append(fileExtensions[resourceType]);

                    int origResType = resourceType;
                    if ((flag & RESOURCE_COMPRESSED) != 0) {
                        // treat as byte data
                        resourceType = 0;
                    }

                    switch (resourceType) {
                        case 1:
                            // Image
                            resources[resourceType][resourceIndex] =
                                    Image.createImage(buf.toString());
                            break;
                        case 3:
                            break;
                        default:
                            resourceType = origResType;
                            byte[] tempBuf =
                                    (buffer != null) ? buffer : new byte[8192];
                            int readCount = readJarResource(buf.toString(), tempBuf);
                            while (readCount == tempBuf.length) {
                                tempBuf = new byte[tempBuf.length * 2];
                                readCount = readJarResource(buf.toString(), tempBuf);
                            }
                            // Resize buffer
                            byte[] tempBuff = new byte[readCount];
                            System.arraycopy(tempBuf, 0, tempBuff, 0, tempBuff.length);
                            // And copy data
                            resources[resourceType][resourceIndex] = tempBuff;
                            break;
                    }
                }

                resourceFlags[flagIndex] |= RESOURCE_LOADED;
                if (resourceType == 1 && resourceIndex == 0)
                    showLoadingScreen("Initializing game");
            }

        }
        catch (Exception ex) {
        }
    }

    /**
     * Read a resource from the jar file
     * 
     * @param file The file to load
     * @param data The buffer to load data into
     * @return The number of bytes read
     */
    public static int readJarResource(String file, byte[] data)
            throws IOException {
        InputStream is;
        DataInputStream dis;
        int len, count, offset;
        
        is = loaderClass.getResourceAsStream(file);

        dis = new DataInputStream(is);

        len = 0;
        count = 0;
        offset = data.length;
        while ((len =
                dis.read(data, count, (offset - count))) >= 1)
            count += len;
        is.close();
        return count;
    }

    /**
     * Display an information message form with the progress bar
     * 
     * @param info The information message string to display
     */
    private void showLoadingScreen(String info) {
        int resType;
        Gauge gauge = new Gauge(null, false,
                offsets[0], progress);
        Image splash = (Image)resources[1][0];

        resType = 1;
        if ((splash == null) && (resourceFlags[offsets[resType] + 0] & RESOURCE_AVAILABLE) != 0) {
            splash = getImage(0);
        }

        showLoadingForm(info, splash, gauge);

        progressGauge = gauge;
    }

    void flagLargeRecords(int resType) throws RecordStoreException {
        int recLen;
        RecordStore rs = null;

        String name = recordStoreName(resType);
        if (stores[resType] == null) {
            stores[resType] = RecordStore.openRecordStore(name, true);
        }
        rs = stores[resType];
        int count = rs.getNumRecords();
        int resIndex = offsets[resType];
        for (int i = 0; i < count; i++) {
            recLen = rs.getRecordSize(i + 1);
            if (recLen > 1) {
                resourceFlags[resIndex + i] |= RESOURCE_LARGE;
            }
        }
    }

    /**
     * Load a resource from the record store
     * 
     * @param resType The type to select
     * @param index The index of the resource
     */
    void loadRecord(int resType, int index)
            throws RecordStoreException, IOException, Exception {
        RecordStore rs = null;
        byte[] buf = null;

        try {
            rs = RecordStore.openRecordStore(recordStoreName(resType), false);
            int recIndex = (index) + 1;
            buf = rs.getRecord(recIndex);

            int origResType = resType;
            if ((resourceFlags[offsets[resType] + index] & RESOURCE_COMPRESSED) != 0) {
                // treat as byte data
                resType = 0;
            }

            switch (resType) {
                case 1:
                    // Image
                    resources[resType][index] =
                            Image.createImage(buf, 0, buf.length);
                    break;
                case 3:
                    break;
                default:
                    resources[origResType][index] = buf;
                    break;
            }
        } catch (Exception ex) {
            // mark the record as empty so it is requested again
            if (rs != null) {
                rs.setRecord(index + 1, emptyRecord, 0, 1);
            }
            throw ex;
        }
        finally {
            closeStore(rs);
        }
    }

    /**
     * Get the name of the record store from the resource type
     * 
     * @param resType The resource type
     * @return The record store name
     */
    String recordStoreName(int resType) {
        return ("res" + Integer.toString(resType));
    }

    /**
     * Close the RecordStore
     * 
     * @param store the record store to close, may be null
     */
    public void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Check authorization, load the resources and report the result to the midlet
     */
    public void run() {
        int result;
        try {
            result = checkAuthorization();
            switch (result) {
                case NO_ERROR:
                case INIT_FAILED:
                    loadAllResources();
                    break;
                case UNAUTHORIZED:
                    break;
                default:
                    loadAllResources();
                    result = NO_ERROR;
                    break;
            } // end switch()

            midlet.onLoadResult(result, null);
            return;
        }
        catch (Exception ex) {
            midlet.onLoadResult(NETWORK_ERROR, null);
        }
    } //run()

    /**
     * Display an information message
     * 
     * @param text The loading text to display
     * @param splash The image to display, may be null
     * @param gauge The loading gauge to display
     */
    private void showLoadingForm(String text, Image splash, Gauge gauge) {
        Form loading = new Form(null);

        if (splash != null) {
            loading.append(new ImageItem(null, splash, ImageItem.LAYOUT_CENTER
                    | ImageItem.LAYOUT_NEWLINE_BEFORE
                    | ImageItem.LAYOUT_NEWLINE_AFTER, null));
        }

        loading.append(text);

        if (gauge != null) {
            loading.append(gauge);
        }

        Display.getDisplay(midlet).setCurrent(loading);
    }
}
