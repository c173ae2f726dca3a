package com.ixvovio.util;

import java.util.Random;

/**
 * Small maths helpers shared by the game classes.
 */
public class MathUtil {

	private static final Random random = new Random();

	/**
	 * Returns a value from 0 to n - 1; n must be positive.
	 */
	public static int random(int n) {
		return (random.nextInt() >>> 1) % n;
	}
}
