/*
 * Static helpers for building requests: hash-based signatures, big-endian byte reads and writes,
 * server URL assembly, and sendRequest. sendRequest turns a failed or unexpected response into an
 * IOException.
 */
package com.ixvovio.util;

import com.ixvovio.wnet.PostRequest;
import com.ixvovio.wnet.Response;

import java.io.IOException;

public class NetHelper {
	public static byte[] makeSignature(int uid, int gid, int ver,
			int player, int total, int algo, String key)
	{
		// The full 32-bit hash of key seeds the hash of the underscore-joined IDs. The same four
		// big-endian bytes are written twice to fill 8 bytes.
		String username = Utils.makeKey(uid, gid, ver, player, total, algo);
		int sign = Utils.computeHash(0, null, key.getBytes(), 4);
		sign = Utils.computeHash(sign, null, username.getBytes(), 4);
		byte[] ret = new byte[8];
		writeBigEndian(sign, 4, ret, 0);
		writeBigEndian(sign, 4, ret, 4);
		return ret;
	}
	
	/**
	 * Each non-null part is folded to 16 bits, and the result seeds the next part, so the order of
	 * h1, h2 and h3 matters.
	 */
	public static int hashAll(byte[] key, byte[] h1, byte[] h2, byte[] h3) {
		int hash = 0;
		if (h1 != null)
			hash = Utils.computeHash(hash, key, h1, 2);
		if (h2 != null)
			hash = Utils.computeHash(hash, key, h2, 2);
		if (h3 != null)
			hash = Utils.computeHash(hash, key, h3, 2);
		return hash;
	}
	
	public static int unsignedByteAt(byte[] array, int pos) {
		int b = array[pos];
		if (b < 0)
			b += 256;
		return b;
	}
	
	/**
	 * Big-endian: bytes 0x01,0xFF give 511. pos+1 must be in range.
	 */
	public static int unsignedShortAt(byte[] array, int pos) {
		int h = (unsignedByteAt(array, pos) << 8);
		h += unsignedByteAt(array, pos+1);
		return h;
	}
	
	/**
	 * Writes the low nbytes of value with the most significant byte first: 0x1234 with nbytes 2
	 * gives 0x12 then 0x34. Higher bytes are dropped.
	 */
	public static void writeBigEndian(long value, int nbytes, byte[] ret, int pos) {
		for (int i=0; i < nbytes; ++i) {
			ret[pos+nbytes-i-1] = (byte)(value & 0xff);
			value >>= 8;
		}
	}
	
	public static String buildUrl(String conf, String flow, int port, int portFallback) {
		StringBuffer sb;
		// Any conf other than "stage" or "live" is taken as the base URL as it is. conf must not
		// be empty, because charAt(len-1) needs at least one character.
		if (0 != conf.compareTo("stage") && 0 != conf.compareTo("live")) {
			sb = new StringBuffer(conf);
		} else {
			sb = new StringBuffer("http://");
			sb.append(flow);
			if (port > 0)
				sb.append(Integer.toString(port));
			if (0 == conf.compareTo("stage"))
				sb.append("-stage");
			sb.append(".server.example");
		}
		int len = sb.length();
		boolean suffixSlash = ('/' == sb.charAt(len-1));
		if (portFallback > 0) {
			if (suffixSlash)
				sb.insert(len-1, portFallback).insert(len-1, ':');
			else
				sb.append(':').append(portFallback);
		}
		if (!suffixSlash)
			sb.append('/');
		sb.append(flow).append("/fe");
		return sb.toString();
	}
	
	public static Response sendRequest(PostRequest conn, byte opHi, String facade, int opLo, int note1, byte[] note2, byte[] body, byte expRet2)
	   throws IOException
	{
		Response response = conn.send(opHi, facade, opLo, note1, note2, body);
		if (response.getCode() != 0)
			throw new IOException();
		// An expRet2 of 0 turns off the marker check. Only a nonzero response code always throws.
		if (expRet2 != 0 && expRet2 != response.getMarker())
			throw new IOException();
		return response;
	}
}
