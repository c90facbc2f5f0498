package com.alnora.scqcs.happytour.utils;

import android.util.Log;

/**
 * Debug logging used across the app.
 */
public class GenUtil {

	/**
	 * Writes msg to the log under tag. A null message (e.g. an exception without a message) is
	 * logged as "null".
	 */
	public static void print(String tag, String msg) {
		// Log rejects a null message, so it becomes "null" first.
		Log.v(tag, String.valueOf(msg));
	}
}
