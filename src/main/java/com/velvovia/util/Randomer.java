package com.velvovia.util;

import java.util.Random;

public class Randomer {

	static final Random random = new Random();

	/**
	 * A random whole number from min to max, both included.
	 */
	public static int generate(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

}
