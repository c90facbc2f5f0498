package com.alnora.scqcs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default SharedPreferences (e.g. the speech play mode
 * ApkXFInstaller.PlayModeKey). The calls without a Context use the application.
 */
public class PreferencesUtils {

	/**
	 * Every method here reads and writes the same default preferences file.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The stored int, or -1 when nothing is stored. */
	public static int getInt(Context context, String key) {
		// A stored -1 cannot be told apart from a missing key.
		return getPreferences(context).getInt(key, -1);
	}

	public static boolean putInt(Context context, String key, int value) {
		// commit writes synchronously and returns whether the write succeeded. It blocks the
		// caller.
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean putInt(String key, int value) {
		return putInt(MyApp.getInstance().getApplicationContext(), key, value);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
