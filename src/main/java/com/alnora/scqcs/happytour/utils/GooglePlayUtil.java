package com.alnora.scqcs.happytour.utils;

import android.content.Context;

import com.alnora.scqcs.R;

/**
 * Google Play builds (store channel R.string.umengstorename naming Google) install add-ons such
 * as the speech engine from the Play store instead of downloading the APK.
 */
public class GooglePlayUtil {

	public static boolean isGoogle(Context context) {
		// Case is ignored: "GooglePlay" and "google_play" both match.
		return context.getResources().getString(R.string.umengstorename).toLowerCase().contains("google");
	}

	/** Opens the Play store page of the package. */
	public static void OpenGoogleApp(Context context, String strPackageName) {
		// The third argument is passed as null.
		DefinitionAdv.callGooglePlay(context, strPackageName, null);
	}
}
