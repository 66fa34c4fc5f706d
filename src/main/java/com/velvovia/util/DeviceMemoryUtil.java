/*
 * Checks whether a file or directory exists at a path.
 */
package com.velvovia.util;

import java.io.File;

public class DeviceMemoryUtil {

	public static boolean doesFileExistInSD(String path) {
		return new File(path).exists();
	}

}
