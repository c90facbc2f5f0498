package com.alnora.scqcs.happytour.utils;

import android.os.Build;

/**
 * Device information.
 */
public class BaseTools {

	/** The phone model, e.g. "Pixel 7". */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** The Android API level, e.g. 9 for 2.3. */
	public static int getSystemVersion() {
		// Compare it with Build.VERSION_CODES before calling newer APIs.
		return Build.VERSION.SDK_INT;
	}
}
