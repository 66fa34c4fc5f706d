// Stand-in for Vitamio's io.vov.vitamio.LibsChecker (not served by the registries here): the
// stand-in player needs no native libraries, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
