package com.ixvovio.util;

import javax.microedition.rms.RecordStore;

/**
 * Ints kept in record stores: each key is a store whose record 1 holds the value as 4 bytes,
 * big-endian.
 */
public class Preferences {

	/**
	 * Returns the value stored under key, or def when the store or its record is missing.
	 */
	public static int getInt(String key, int def) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(key, false);
			byte[] b = rs.getRecord(1);
			return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
					| (b[3] & 0xff);
		} catch (Exception e) {
			return def;
		} finally {
			close(rs);
		}
	}

	public static void setInt(String key, int value) throws Exception {
		byte[] b = { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
				(byte) value };
		RecordStore rs = RecordStore.openRecordStore(key, true);
		try {
			if (rs.getNumRecords() == 0)
				rs.addRecord(b, 0, 4);
			else
				rs.setRecord(1, b, 0, 4);
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
