package com.ixvovio.resource;

import com.ixvovio.game.GameMIDletAQUA;
import com.ixvovio.game.Resources;
import com.ixvovio.wnet.WNet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Loads and caches game resources from the JAR and from RPK archives.
 */
public final class ResourceMgr
{
    // Debug
    private static final boolean CLASSDEBUG    = false;  // track loading of classes
    private static final boolean VISUALDEBUG    = false;
    
    // File extensions
    public static final String FILE_EXT_ARRAY[] =
    {
        null      ,  // NULL
        ".png"    ,  // IMG
        ".mid"    ,  // MIDI
        null      ,  //
        null      ,  //
        ".dat"    ,  // RAW Data
        ".plt"    ,  // Palette
        ".gtf"    ,  // GTF
        ".mmf"    ,  // MMF
        ".mp3"    ,  // MP3
        ".wav"    ,  // PCM data
        ".qcp"    ,  // QCP
        ".ott"    ,  // OTT
    };
    
    // Resource status
    public static final int SUCCESS            = 0;
    public static final int DENIED             = 1;
    public static final int NETWORK_ERROR      = 2;
    public static final int RMS_ERROR          = 3;
    public static final int RMS_FULL_ERROR     = 4;
    public static final int EXPIRED            = 5;
    public static final int DOWNLOAD_ERROR     = 6;
    public static final int OTHER_ERROR        = 7;
    
    // Resource error
    private static final int RM_ERROR_DOWNLOAD = -1;
    private static final int RM_TYPE_MISMATCH  = -2;
    private static final int RM_DATA_ERROR     = -3;
    
    // Flags
    public static final byte RES_IN_JAR       = 0x02;   // stored in JAR file, may or may not need to load into RMS, specified in PRELOAD
    public static final byte RES_PRELOAD      = 0x04;   // needs to be preloaded for a screen
    public static final byte RES_LOADED       = 0x08;   // loaded from internal storage
    public static final byte RES_IN_RMS       = 0x10;   // loaded from internal storage
    public static final byte RES_KEEP_RAW     = 0x20;   // keep raw data, don't convert to primary type, for screen of ResourceType to use
    public static final byte RES_IN_RPK       = 0x40;   // resources are ordered and archived into packages
    
    // Current resource loading phase of updating/initialization
    public static final int RES_PHASE_INIT     = 0x01;  // First phase: First time to the game, needs to load all pre-loaded resources.
    public static final int RES_PHASE_LOADING  = 0x02;  // loading when it's not the first time, and maybe after an update.
    
    // Loading retries
    private static final int LOADING_NUM_TRIES = 3;
    
    // Data tables for runtime
    private static Object[][] m_res;
    private static RecordStore[] m_rs;
    private static int[] m_resCount;
    private static byte[] m_resAttr;
    
    /**
     * Indexed [type][id] with one extra slot per type; loadFromRPK reads the next slot as the end
     * offset, so id + 1 must stay in range. Slot 0 is left unset.
     */
    private static int resOffset[][] = null;  // uint32 toffset[numTypes][numResInType+1]; for RPK archives
    private static byte rpkFileId[][] = null; // uint8  fileid[numTypes][numResInType+1];
    private static InputStream  rpk_is        = null;  // currently open RPK stream
    private static DataInputStream rpk_ds     = null;  // data view of rpk_is
    /**
     * Starts at 2, so the first RPK load always opens a stream, because rpk_is is null at that
     * point.
     */
    private static int currentRpkId = 2;         // id of the currently open rpk
    /**
     * Byte position of rpk_ds inside the current RPK. A load can only skip forward from here; a
     * smaller start offset forces a reopen.
     */
    private static int lastRpkPos   = 0;         // last position in current rpk
    
    /** While set, the RPK stream stays open between loads. */
    private static boolean      initState      = true;
    
    /** Offset of each resource type in the attribute table; [0] holds the total. */
    private static  int[]       m_offsets;
    
    /** Loading status in number of items. */
    private static int          m_progress = 0;
    
    /** Number of errors encountered. */
    private static int          m_errorCount = 0;
    
    /** General lock for pausing */
    private static Object       pauseLock      = new Object();
    
    /** General tracking variable for suspend and resume */
    private static boolean      paused         = false;
    
    /** Midlet reference for callback */
    private static GameMIDletAQUA   m_midlet;
    
    /** WNet reference */
    private static WNet         m_wnet  = null;
    
    // some constant
    private final static byte[]   nullByte = {0};
    
    // class used to look up resource streams
    private static Class  m_class;
    
    /**
     * Must run before any other method, since every lookup goes through m_offsets, m_res and
     * m_class. Type 0 is never counted, so m_offsets[0] can hold the grand total. For RES_COUNT
     * {0,3,2}, m_offsets becomes {5,0,3}.
     */
    public static void init( GameMIDletAQUA  midlet, WNet wnet)
    {
        // set references
        ResourceMgr.m_midlet = midlet;
        ResourceMgr.m_wnet = wnet;
        
        // set other value
        m_class = midlet.getClass();
        
        // set all data table pointer
        m_resCount = Resources.RES_COUNT;
        m_resAttr = Resources.RES_ATTR;
        
        // set arrays
        final int count = m_resCount.length;
        int total = 0;
        
        m_res = new Object[count][];
        m_offsets = new int[count];
        
        for ( int i = 1; i < count; i++ )
        {
            final int typeCount = m_resCount[i];
            
            // A type with no entries keeps a null row, so getResource on that type throws
            // NullPointerException.
            if ( typeCount > 0 )
                m_res[i] = new Object[typeCount];
            
            m_offsets[i] = total;
            total += typeCount;
        }
        
        m_offsets[0] = total;
    }
    
    /** Releases all preloaded data. */
    public static void clear()
    {
        m_res          = null;
    }
    
    public static void run()
    {
        // run the thread to download and initialize
        (new ResourceMgrThread()).start();
    }
    
    /** Command for thread to download and initialize resources and sounds. */
    private static int initResources() throws IOException, RecordStoreException
    {
        // no download needed
        int returnStatus = SUCCESS;
        
        // Reports the phase first; the same callback later receives (done, total) pairs.
        GameMIDletAQUA.resourceProgress(RES_PHASE_INIT);
        
        try
        {
            m_errorCount = 0;
            
            int totalResCount = 0;
            
            final int resLength = m_resCount.length;
            int count = 0;
            
            for ( int code = 1; code < resLength; code++ )
            {
                count = m_resCount[code];
                
                if ( count <= 0 )
                    continue;
                
                for ( int i = 0; i < count; i++ )
                {
                    checkPaused();
                    
                    // totalResCount is the running sum of the earlier type counts, so it matches
                    // m_offsets[code].
                    byte flag = m_resAttr[totalResCount + i];
                    
                    // Zero-flag and already loaded entries only advance progress and never call
                    // resourceProgress, so the reported count can jump.
                    if ( flag == 0 || (flag & RES_LOADED) != 0 )
                    {
                        m_progress++;
                    }
                    else
                    {
                        if ( (flag & RES_PRELOAD) != 0 )
                        {
                            if ( (flag & RES_IN_JAR) != 0 )
                            {
                                load(code, i);
                            }   // if
                            else if ( (flag & RES_IN_RPK ) != 0 )
                            {
                                loadFromRPK(code, i);
                            }
                        }
                        GameMIDletAQUA.resourceProgress(++m_progress, m_offsets[0] );
                        Thread.yield();
                        
                    }   // if : (flag & RES_LOADED) != 0
                    
                }   // for : i = next loop
                
                totalResCount += count;
                
            }   // for : code = next loop
            
        } // try
        finally
        {
            // Closes the shared RPK stream even if a load throws, and clears initState so later
            // single loads close their stream.
            cleanUp(null);
        }
        
        return returnStatus;
    }
    
    /**
     * Polls every 100 ms instead of waiting on pauseLock, so setPaused needs no notify. The lock
     * is released during the sleep.
     */
    private static void checkPaused()
    {
        while ( true )
        {
            synchronized ( pauseLock )
            {
                if ( paused == false )
                    break;
            }
            
            try
            {
                Thread.sleep(100);
            }
            catch ( InterruptedException e )
            {
                // do nothing
            }
        }
    }
    
    // clean up
    private static void  cleanUp(OutputStream os)
    {
        try
        {
            // rpk
            if ( rpk_is != null )
                rpk_is.close();
        } catch (Exception e) { }
        
        rpk_is     = null;
        rpk_ds     = null;
        initState  = false;
    }
    
    /** Get array of resource. */
    public static Object[] getResources( Object[] output, final int code, int idx, final int count, final boolean freeAfterUse )
    {
        // create new one if null
        if ( output == null )
        {
            output = new Object[count];
        }
        
        // Keeps the RPK stream open across the batch so sequential resources in one archive can be
        // read by skipping forward. The last item clears the flag so its load closes the stream.
        initState = true;
        
        for ( int i = 0; i < count; i++ )
        {
            checkPaused();
            
            // disable the clear state when last one is loaded for fly-in animations
            if ( i == count - 1 )
                initState = false;
            
            output[i] = null;
            // Nulling first drops the old reference before loading, so the previous object can be
            // collected during the load.
            output[i] = getResource( code, idx );
            
            if ( freeAfterUse == true )
            {
               free( code, idx );
            } // if
            
            idx++;
            
            Thread.yield();
            // Reports the index just finished, so progress reaches count - 1, not count.
            GameMIDletAQUA.resourceProgress( i, count );
        }
        
        return output;
    }
    
     /** Get array of image. */
    public static Image[] getImages( Image[] output, int idx, final int count, int total, final boolean freeAfterUse )
    {
        // create new one if null
        if ( output == null )
            output = new Image[count];
        
        initState = true;
        
        for ( int i = 0; i < count; i++ )
        {
            checkPaused();
            
            // disable the clear state when last one is loaded for fly-in animations
            if ( i == count - 1 )
                initState = false;
            
            output[i] = null;
            // The total argument is passed on as indexCount, which getImage ignores.
            output[i] = getImage( idx, total );
            
            if ( freeAfterUse == true )
                free( 1, idx );
            
            idx++;
            
            Thread.yield();
            GameMIDletAQUA.resourceProgress( i, count );
        }
        
        return output;
    }
    
    /** Loads an image into memory and return it if necessary. */
    public static Image getImage( final int encodedIndex )
    {
        if ( encodedIndex == -1 )
            return null;
        
        // The low 16 bits hold the image id and the high bits hold a count. The count is taken
        // with an arithmetic shift. For 0x00030005, the id is 5 and the count is 3.
        final int image = encodedIndex & 0xffff;
        final int indexCount = encodedIndex >> 16;
        
        return getImage( image, indexCount );
    }
    
    /** Loads an image into memory and return it if necessary. */
    public static Image getImage( final int image, final int indexCount )
    {
        Image img = null;
        
        // return a null
        if ( image == -1 )
            return null;
        
        // images are resource type 1
        if ( m_res[1][image] == null )
            load( 1, image );
        
        img = (Image) m_res[1][image];
        
        return img;
    }
    
    // gets a resource
    public static byte[] getResource( final int code, final int id )
    {
        // If load fails it swallows the error, and null is returned.
        if ( m_res[code][id] == null )
            load( code, id );
        
        // Throws ClassCastException if the slot holds an Image, for example type 1 without
        // RES_KEEP_RAW.
        return (byte[]) m_res[code][id];
    }
    
    /** Gets a resource stream. */
    public static DataInputStream getResourceStream( final int code, final int id )
    {
        InputStream is = getResourceStreamPlain( code, id );
        
        DataInputStream dataIs = new DataInputStream( is );
        
        return dataIs;
    }
    
    /** Gets a plain resource stream. */
    public static InputStream getResourceStreamPlain( final int code, final int id )
    {
        final int offset = m_offsets[code] + id;
        final byte attr = m_resAttr[offset];
        InputStream is  = null;
        
        // Unloaded JAR resources are streamed straight from the file and not cached.
        if ((attr & RES_LOADED) == 0 && (attr & RES_IN_JAR) != 0)
        {
            is = m_class.getResourceAsStream("/" + id + FILE_EXT_ARRAY[code] );
        } // if
        else if ( (attr & RES_LOADED) == 0 && (attr & RES_IN_RPK) != 0 )
        {
            is = m_class.getResourceAsStream( "/" +  rpkFileId[code][id] + ".rpk" );
            try
            {
                // Offsets of zero or below mean the data starts at the beginning of the archive.
                // skip may skip fewer bytes than asked, so it is repeated until the offset is reached.
                if (resOffset[code][id] > 0 )
                {
                    long left = resOffset[code][id];
                    while (left > 0) {
                        long n = is.skip(left);
                        if (n <= 0) {
                            if (is.read() < 0) throw new IOException();
                            n = 1;
                        }
                        left -= n;
                    }
                }
            } catch (Exception e) { throw new RuntimeException(e.toString()); }
        }
        else
        {
            byte[] data = getResource( code, id );
            is = new ByteArrayInputStream( data );
        } // if
        
        return is;
    }
    
    // reads in two tables: resources offset table, resources file index table
    public static void initializeRPKTables() throws IOException
    {
        // 1.rpk holds only the index. For each type from 1 upward it stores an int count, then
        // count pairs of (int offset, byte file id) filling slots 1..count.
        InputStream is = m_class.getResourceAsStream("/1.rpk");
        DataInputStream ds = new DataInputStream(is);
        
        // read in # of res for each type first
        resOffset = new int[m_resCount.length][];
        rpkFileId = new byte[m_resCount.length][];
        // char at pos 0 is not used, so skip that
        for (int t = 1; t < m_resCount.length; t ++) {
            final int n_res = ds.readInt();
            
            // new first block
            resOffset[t] = new int[n_res+1];
            rpkFileId[t] = new byte[n_res+1];
            for (int v = 1; v <= n_res; v ++) {
                resOffset[t][v] = ds.readInt();
                rpkFileId[t][v] = ds.readByte();
            }
        }
        ds.close();
    }
    
    // load resource from RPK file
    public static void loadFromRPK( final int code, final int id ){
        try {
            final int offset = m_offsets[code] + id;
            final byte attr = m_resAttr[offset];
        
            if ( (attr & RES_LOADED) != 0 )
                return ;
            else if ( (attr & RES_IN_RPK) != 0 ) {
                if (resOffset == null)
                    initializeRPKTables();
                
                byte[] data = null;     // resource data read from the rpk
                // get the data from rpk
                int start = resOffset[code][id];
                // A negative start is clamped here, so the later start < 0 branch never runs.
                if (start < 0) start = 0;
                int end = resOffset[code][id + 1];
                
                // reopen the RPK unless we can seek forward in the open one
                if ( rpk_is == null || currentRpkId != rpkFileId[code][id] || lastRpkPos > start) {
                    if (rpk_is != null) {
                        rpk_is.close(); rpk_is = null;
                    }
                    
                    rpk_is = m_class.getResourceAsStream("/" + rpkFileId[code][id] + ".rpk");
                    rpk_ds = new DataInputStream(rpk_is);
                    lastRpkPos = rpk_ds.skipBytes(start);
                    
                } else {
                    // on to the next spot
                    lastRpkPos += rpk_ds.skipBytes(start - lastRpkPos);
                }
                currentRpkId = rpkFileId[code][id];
                
                // read the resource data
                int nRead = 0;
                int toRead = 0;
                
                // if start or end is negative, extend using full extraction
                if (end < 0) {
                    // A negative end is taken as the length itself.
                    toRead = -end;
                } else if (start < 0) {
                    toRead = end;
                } else {
                    toRead = end - start;
                }
                data = new byte[toRead];
                
                // Reads exactly toRead bytes, or fails if the archive ends first.
                rpk_ds.readFully(data, nRead, toRead);
                lastRpkPos += toRead;
                
                if (initState == false) {
                    try {
                        rpk_is.close();
                    } catch (IOException e) { }
                    rpk_ds = null;
                    rpk_is = null;
                }
                
                int targetType = code;
                
                // convert to different format if keeping raw data not required.
                if ( (attr & RES_KEEP_RAW) != 0 )
                {
                    // Type 0 has no switch case, so the bytes are stored unconverted under the
                    // original code.
                    targetType = 0;
                }
                
                switch (targetType)
                {
                    case 1:
                    {
                        // createImage runs on the whole buffer.
                        m_res[targetType][id] = Image.createImage( data, 0, toRead );
                        break;
                    }
                    
                    default:
                        m_res[code][id] = data;
                    break;
                }
            } // else if
            // Also marks non-RPK entries as loaded even though nothing was stored.
            m_resAttr[offset] |= RES_LOADED;
        } catch (Exception e) {
            // Every failure, including a missing archive, turns into an unchecked exception with
            // no message.
            throw new RuntimeException((String) null);
        }
    }
    
    /** Loads a resource into memory. */
    public static void load( final int code, final int id )
    {
        try
        {
            final int offset = m_offsets[code] + id;
            final byte attr = m_resAttr[offset];
            
            if ( (attr & RES_LOADED) != 0 )
                return ;
            
            // if resource is preloaded and in jar, then get from there
            if ( (attr & RES_IN_JAR) != 0 )
            {
                // get resource
                StringBuffer fileName = new StringBuffer( 8 );
                
                fileName.append( "/" );
                fileName.append( id );
                fileName.append( FILE_EXT_ARRAY[code] );
                
                int targetType = code;
                
                // convert to different format if keeping raw data not required.
                if ( (attr & RES_KEEP_RAW) != 0 )
                {
                    targetType = 0;
                }
                
                switch (targetType)
                {
                case 1:
                    // Image.createImage(String) resolves the absolute path inside the JAR.
                    m_res[1][id] = Image.createImage( fileName.toString() );
                    break;
                
                default:
                    m_res[code][id] = readRawData( fileName.toString() );
                    break;
                }
            }
            else if ( (attr & RES_IN_RPK) != 0 ) {
                loadFromRPK(code, id);
            }
            
            // Only reached on success, so a failed load is retried on the next request.
            m_resAttr[offset] |= RES_LOADED;
        }
        catch (Exception e)
        {
        } // try
    }
    
    /** Adds an object into memory resources. */
    public static void add( final int code, final int index, final Object data )
    {
        m_res[code][index] = data;
        m_resAttr[m_offsets[code] + index] |= RES_LOADED;
    }
    
    /** Reads in raw byte data from file. */
    public static byte[] readRawData( final String fileName ) throws IOException
    {
        byte[] data = null;
        
        final int BUFFER_SIZE = 5120;
        byte[] buffer = new byte[BUFFER_SIZE];
        
        InputStream is = m_class.getResourceAsStream( fileName );
        
        DataInputStream di = new DataInputStream( is );
        
        // copy data into byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int n_read = 0;
        
        // Stops on a zero return as well as -1.
        while ((n_read = di.read(buffer, 0, buffer.length)) > 0)
        {
            baos.write(buffer, 0, n_read);
        }
        
        data = baos.toByteArray();
        
        is.close();
        is = null;
        
        buffer = null;
        baos = null;
        
        return data;
    }
    
    /** Loads all resources with specified flag into memory. */
    public static void load( final byte flag )
    {
        int idx = 0;
        
        for ( int i = 1; i < m_resCount.length; i++ )
        {
            final int count = m_resCount[i];
            
            for ( int j = 0; j < count; j++ )
            {
                // idx walks the flat attribute table in type order, so it stays aligned with
                // m_offsets.
                if ( (m_resAttr[idx++] & flag) != 0 )
                {
                    load(i, j);
                }
            }
        }
    }
    
    /** boolean whether resource is loaded into memory or not. */
    public static boolean resourceLoaded(int type,int id)
    {
        if(m_res == null)
            return false;
        if(m_res.length <= type)
            return false;
        if(m_res[type] == null)
            return false;
        if(m_res[type].length <= id)
            return false;
        if(m_res[type][id] == null)
            return false;
        return true;
    }
    
    /** Frees up an object. */
    public static boolean free( final int code, final int id )
    {
        // Never releases anything; both paths return false.
        if ( id == -1 )
            return false;
            
        return false;
    }
    
    /** Frees a range of resources. */
    public static void free( final int code, int firstId, final int count )
    {
        // Calls free once per id, from firstId up to firstId + count - 1.
        for ( int i = count - 1; i >= 0; i-- )
        {
            free( code, firstId );
            firstId++;
        }
    }

    // checks if file is in an RPK file
    public static boolean resInRPK(final int code, final int id){
        final int offset = m_offsets[code] + id;
        final byte attr = m_resAttr[offset];
        
        return (attr & RES_IN_RPK) != 0;
    }
    
    private static String getRmsName( final int recordId )
    {
        return( "res" + recordId );
    }
    
    /** Closes a record store. */
    public static void closeRms( final RecordStore rs )
    {
        if ( rs != null )
        {
            try
            {
                rs.closeRecordStore();
            }
            catch ( Exception e )
            {
                //do nothing.
            }
        }
    }
    
    /** Body of the resource loading thread. */
    public static void runThread()
    {
        try
        {
            // Always starts at SUCCESS, so initResources always runs.
            int errorId  = 0;  // SUCCESS = 0
            
            switch (errorId)
            {
                case SUCCESS:
                case EXPIRED:
                    errorId = initResources();
                break;
                
                default:
                break;
            } // switch
            
            // done
            GameMIDletAQUA.resourceDone( errorId, null );
        }
        catch ( RecordStoreFullException e )
        {
            GameMIDletAQUA.resourceDone( RMS_FULL_ERROR, null );
        }
        catch ( RecordStoreException e )
        {
            GameMIDletAQUA.resourceDone( RMS_ERROR, null );
        }
        catch ( Throwable e )
        {
            // Any other failure, runtime exceptions included, is reported as a network error.
            GameMIDletAQUA.resourceDone( NETWORK_ERROR, null );
        }
    }
    
    /** Set suspended state. */
    public static void setPaused(boolean pause)
    {
        synchronized ( pauseLock )
        {
            paused = pause;
        }
    }
}
