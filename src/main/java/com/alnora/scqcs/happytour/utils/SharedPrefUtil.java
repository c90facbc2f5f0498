/*
 * Thin wrapper around one private SharedPreferences file that reads and writes int and string
 * values.
 */
package com.alnora.scqcs.happytour.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

	String strPrefName = "default";
	SharedPreferences preferences;

	public SharedPrefUtil(Context applicationContext, String strCommonPref) {
		strPrefName = strPrefName;
		preferences = //
				applicationContext.getSharedPreferences( //
						strPrefName, // name
						Context.MODE_PRIVATE); // mode
	}

	/**
	 * A key that is missing returns the supplied default.
	 */
	public int getInt(String strKey, int iDefault) {
		return preferences.getInt(strKey, iDefault);
	}

	/**
	 * commit() writes synchronously, so each setter blocks the calling thread until the value is
	 * saved.
	 */
	public void setInt(String strKey, int iValue) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(strKey, iValue);
		editor.commit();
	}

	public String getString(String strKey, String strDefault) {
		return preferences.getString(strKey, strDefault);
	}

	public void setString(String strKey, String strValue) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(strKey, strValue);
		editor.commit();
	}
}
