/*
 * Static helpers over MIDP record stores that write, read, delete and measure a named store, plus
 * a lazily seeded random number source. Each call opens and closes the store itself and catches
 * its exceptions, so a failure shows only as a false, null or -1 result, or not at all.
 */
package com.ixvovio.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class RecordStoreUtil {

	private static Random random = null;
	
	public static int randomInt(int noExclusive) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}

		// The sign bit is masked off so the result is never negative;
		// noExclusive of zero throws.
		return (random.nextInt() & Integer.MAX_VALUE) % noExclusive;
	}

	
	public static boolean writeRecord(String storeName, int recordId, byte[] data) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		
			// pad the store with dummy records up to the requested id
			byte dummy[] = {0};
			// Record ids start at 1, so the store is filled with one-byte records until it holds
			// recordId of them; with 2 records and recordId 5, three are added before setRecord.
			while (recordStore.getNumRecords() < recordId) {
				recordStore.addRecord(dummy, 0, dummy.length);
			}
		
			recordStore.setRecord(recordId, data, 0, data.length);
		
			recordStore.closeRecordStore();
			// Cleared so that the finally block does not close the store a second time.
			recordStore = null;
			
			return true;
		}
		catch (Exception ex) {	}
		finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			}
			catch (Exception ex) {	}
		}
		
		return false;
	}
	
	public static byte[] readRecord(String storeName, int recordId) {
		byte[] rec = null;
		RecordStore recordStore = null;
		
		try {
			// Opening with create true makes an empty store if none exists; a missing record then
			// throws, and null is returned.
			recordStore = RecordStore.openRecordStore(storeName, true);
			
			rec = new byte[recordStore.getRecordSize(recordId)];
			System.arraycopy(recordStore.getRecord(recordId), 0, rec, 0, rec.length);			
		}
		catch (InvalidRecordIDException iRIDEx) {
		}
		catch (Exception ex) {	}
		finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			}
			catch (Exception ex) {	}
		}
		
		return rec;
	}
	
	public static void deleteStore(String storeName) {
		try  {
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception ex) {	}
	}
	
	public static DataInputStream openRecordStream(String storeName, int recordId) {
		DataInputStream dis = null;
		byte[] rec = readRecord(storeName, recordId);
		
		// When the read fails, no stream is made and callers get null.
		if (rec != null) {
			dis = new DataInputStream(new ByteArrayInputStream(rec));
		}
		
		return dis;
	}

	public static int getAvailableSize(String storeName) {
		int sizeAvailable = -1;
		
		try {
			// create is false here, so a store that does not exist gives -1.
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			sizeAvailable = recordStore.getSizeAvailable();
			recordStore.closeRecordStore();
		}
		catch (Exception ex) {	}
		
		return sizeAvailable;
	}
}
