package com.alnora.scqcs.happytour.utils;

import android.util.Log;

/**
 * Start-up timing: StartTime() marks a point, getElapseTime() logs the milliseconds since then.
 */
public class DebugTool {
	private static final String TAG = "DebugTool";
	/**
	 * Set at class load, so getElapseTime() also works without StartTime(). Wall-clock time, so a
	 * clock change skews the result.
	 */
	private static long lStartTime = System.currentTimeMillis();

	public static void StartTime() {
		lStartTime = System.currentTimeMillis();
	}

	public static void getElapseTime(String strTag) {
		Log.v(TAG, strTag + " elapsed " + (System.currentTimeMillis() - lStartTime) + " ms");
	}
}
