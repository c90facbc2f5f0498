package com.alnora.scqcs.happytour.map.utils;

import android.content.Context;
import android.location.LocationManager;

import com.alnora.scqcs.MyApp;

/**
 * Location settings checks.
 */
public class GeoUtils {

	/** True when the GPS provider is switched on. */
	public static boolean gpsIsOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Without a location service, GPS counts as off.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean gpsIsOpen() {
		// Uses the application context.
		return gpsIsOpen(MyApp.getInstance());
	}
}
