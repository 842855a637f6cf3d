/*
 * Stand-in for the iFlytek MSC utilities' RandomUtil (the SDK can't be had here).
 */
package com.iflytek.msc.util;

import java.util.Random;

public class RandomUtil {

	private static final Random RANDOM = new Random();

	/** A random number from min (included) to max (excluded). */
	public static int randomInt(int min, int max) {
		return min + RANDOM.nextInt(max - min);
	}
}
