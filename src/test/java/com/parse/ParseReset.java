package com.parse;

/** Lets each test's application initialize Parse again in the same JVM. */
public class ParseReset {
	public static void reset() {
		if (Parse.isInitialized()) {
			Parse.destroy();
		}
	}
}
