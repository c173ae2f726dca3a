package com.ixvovio.game;

import javax.microedition.rms.RecordStore;

public final class HighScoreStore {
	static public String cachedName=null;
	static public String playerName;
	
	final boolean storeEnabled = true;
	final String storeName = "hiscore";
	final String nameKey = "name";
	final short maxEntries = 5;
	
	
	/**
	 * Replace the record store with one holding the given name.
	 *
	 * @return true if saving failed
	 */
	public boolean saveName(String recordStore,String playerName) {
		RecordStore rs = null;				// The record store used

		boolean error = false;
		
		try {
			RecordStore.deleteRecordStore(recordStore);
			rs = RecordStore.openRecordStore(recordStore, true);
			byte data[] = playerName.trim().getBytes();
			rs.addRecord(data, 0, data.length);
			
			
		} catch (Exception e) {
			error = true;
		}	finally {
			try {if (rs != null) rs.closeRecordStore();} catch (Exception ee) {}
		}
		return error;
	}

	
	/**
	 * Read the stored name into playerName.
	 *
	 * @return true if a name was read
	 */
	public boolean loadName(String recordStore) {
		
		RecordStore rs = null;				// The record store used

		boolean flag = false;
		
		try {
			rs = RecordStore.openRecordStore(recordStore,true);
			byte[] buf;
			buf= rs.getRecord(1);
			HighScoreStore.playerName = new String(buf);
			flag = true;
			
		} catch (Exception e) {
			flag = false;
		}	finally {
			try {if (rs != null) rs.closeRecordStore();} catch (Exception ee) {}
		}
		return flag;
	}
}
