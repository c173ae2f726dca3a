/*
 * Keeps numbered MIDP record stores, opening and closing a store within each call instead of
 * holding it open. init makes sure that stores startStore to startStore+numStores-1 exist, and
 * getData and putData read and write one-based records. RecordStoreExceptions are swallowed and
 * show up as null, false or no saved data.
 */
package com.ixvovio.util;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Record store access */
public class GluRMS {
    public static final int MAX_SIZE_RECORD_STORE = 639 + 4416;
    public static final int MAX_NUM_RECORD_STORE = 5;

    public static void init(int startStore, int numStores) {
        int i;

        for (i = startStore + numStores - 1; i >= startStore; --i) {
            createIfNeeded(rsFileName(i), false);
        }
    }

    /**
     * First tries to open an existing store. On failure it calls itself once with create true, and
     * a failure there ends the recursion because create is then true.
     */
    private static void createIfNeeded(String recName, boolean create) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recName, create);
            closeRMS(rs);
        } catch (RecordStoreException e) {
            closeRMS(rs);
            if (!create) {
                createIfNeeded(recName, true);
            }
        }
    }

    private static String rsFileName(int num) {
        // Number 2 gives "diner.1p_2".
        return "diner.1p" + "_" + String.valueOf(num);
    }

    public static void resetRecordStore(int num) {
        String recName = rsFileName(num);
        try {
            // A failed delete, such as for an absent store, is ignored, and the store is then
            // recreated empty.
            RecordStore.deleteRecordStore(recName);
        } catch (RecordStoreException e) {
        }
        createIfNeeded(recName, true);
    }

    public static boolean hasSavedData(int num) {
        int numRecs = 0;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(rsFileName(num), false);

            numRecs = rs.getNumRecords();
        } catch (RecordStoreException e) {
        }

        closeRMS(rs);
        // A missing or unreadable store leaves the count at 0, so this reports no data.
        return numRecs != 0;
    }

    // record ids of rms are one-based
    public static byte[] getData(int num, int id)
    {
        byte[] data = null;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(rsFileName(num), false);

            data = rs.getRecord(id);
        } catch (RecordStoreException e) {
        }

        closeRMS(rs);
        return data;
    }

    // record ids of rms are one-based; adds a new record if the id does not exist
    public static boolean putData(int num, int id, byte[] data) {
        RecordStore rs = null;
        boolean bSuccess = false;

        try {
            rs = RecordStore.openRecordStore(rsFileName(num), false);
            rs.setRecord(id, data, 0, data.length);
            bSuccess = true;
        } catch (InvalidRecordIDException e) {
            // setRecord throws InvalidRecordIDException for an id that is not in the store. That
            // exception is caught before its parent RecordStoreException, and addRecord then
            // stores the data under the store's next id, not necessarily the one asked for.
            try {
                rs.addRecord(data, 0, data.length);
                bSuccess = true;
            } catch (RecordStoreException e2) {
            }
        } catch (RecordStoreException e) {
        }

        closeRMS(rs);
        return bSuccess;
    }

    private static void closeRMS(RecordStore rs) {
        if (rs != null)
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
    }

    private static void FAIL(String msg, int level) {
        throw new RuntimeException(msg + " [" + level + "]");
    }
}
