/*
 * Shared static helpers: a lazily seeded random source, an underscore-joined key, a one-at-a-time
 * hash with optional folding, and a log call that does nothing.
 */
package com.ixvovio.util;

import java.util.Random;

public class Utils {
	private static Random rnd = null;
	
	public static int randomInt(int range) {
		if (rnd == null)
			rnd = new Random(System.currentTimeMillis());
		// range must be nonzero, or the remainder throws ArithmeticException.
		return Math.abs(rnd.nextInt()) % range;
	}
	
	public static String makeKey(int a, int b, int c, int d, int e, int f) {
		// Arguments 1 to 6 give "1_2_3_4_5_6".
		return a + "_" + b +"_"+ c +"_"+ d +"_"+ e +"_"+ f;
	}
	
	/* shrink: 4 keeps 32 bits, 2 folds to 16 bits, 8 folds to 8 bits */
	public static int computeHash(int h, byte[] key, byte[] data, int shrink) {
		// For any other shrink value, h is returned unchanged.
		if (shrink == 2
			|| shrink == 4
			|| shrink == 8)
		{
			if (key != null) {
				/* Jenkins' One-at-a-Time */
				for (int i=0; i < key.length; ++i) {
					h += key[i];
				    h += (h << 10);
				    h ^= (h >> 6);
				}
			}
			if (data != null) {
				/* Jenkins' One-at-a-Time */
				for (int i=0; i < data.length; ++i) {
					// Bytes are signed, so a value above 127 adds a negative number.
					h += data[i];
				    h += (h << 10);
				    h ^= (h >> 6);
				}
			}
			h += (h << 3);
			h ^= (h >> 11);
			h += (h << 15);
			if (shrink != 4) {
				// The two 16-bit halves are XORed together. For shrink 8, the two bytes of that
				// result are XORed again.
				h = ((h>>16) & 0xffff) ^ (h & 0xffff);
			    if (shrink != 2)
			    	h = ((h>>8) & 0xff) ^ (h & 0xff);
			}
		}
		return h;
	}
	
	public static void log(String in) {
	}
}
