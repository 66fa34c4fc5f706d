package com.velvovia.apppreferences;

import com.velvovia.application.VelvoVia;

import java.io.File;

public class YopeguConstants {
	
	public static final int TYPE_GUIDE_SHIP = 4;
	/**
	 * Evaluated when this class loads, so VelvoVia's context must already exist by then.
	 */
	public static final String MP3_DIRECTORY_DEVICE = VelvoVia.getYopeguContext().getFilesDir() + File.separator + "content" + File.separator;
	
}
