package com.alnora.scqcs.image;

import android.os.Build;

/**
 * Platform version checks for the bitmap cache.
 */
public class Utils {

	/**
	 * True from API level 12 (Honeycomb MR1) on; hasKitKat is true from API level 19 on.
	 */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
