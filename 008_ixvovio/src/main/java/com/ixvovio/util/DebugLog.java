package com.ixvovio.util;

/**
 * Debug trace of the game and its resource manager. The record-store helpers that used to stand
 * beside it are com.ixvovio.storage.RecordStoreUtil.
 */
public class DebugLog {

	public static void log(String message) {
		System.out.println(message);
	}
}
