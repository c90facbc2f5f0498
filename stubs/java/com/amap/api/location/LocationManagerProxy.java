// Stand-in for the old AMap location SDK's LocationManagerProxy (no served AMap version has this
// API): a location device that passes on the fixes Android's LocationManager gives. "gps" asks the
// GPS provider; "lbs" (AMap's network positioning) asks the network provider, and the GPS provider
// too when setGpsEnable(true). Each fix reaches the listener on the main looper as an AMapLocation
// whose provider is "gps" or "lbs", with the address the device's Geocoder finds for it.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<AMapLocationListener, List<LocationListener>> registrations =
            new HashMap<AMapLocationListener, List<LocationListener>>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationManagerProxy(context.getApplicationContext());
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        request(provider, minTime, minDistance, listener);
    }

    /**
     * A minTime of -1, which AMap takes as a single fix, is passed on unchanged here.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        request(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        List<LocationListener> list = registrations.remove(listener);
        if (list != null) {
            for (LocationListener each : list) {
                locationManager.removeUpdates(each);
            }
        }
    }

    private void request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if ("gps".equals(provider)) {
            register(LocationManager.GPS_PROVIDER, "gps", minTime, minDistance, listener);
        } else {
            register(LocationManager.NETWORK_PROVIDER, "lbs", minTime, minDistance, listener);
            if (gpsEnable) {
                register(LocationManager.GPS_PROVIDER, "gps", minTime, minDistance, listener);
            }
        }
    }

    private void register(String systemProvider, final String amapProvider, long minTime, float minDistance,
                          final AMapLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(toAMapLocation(location, amapProvider));
            }
        };
        // As AMap does, a provider the device lacks or may not use gives no fixes rather than an error.
        try {
            locationManager.requestLocationUpdates(systemProvider, minTime, minDistance, forward, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("LocationManagerProxy", "no " + systemProvider + " fixes: " + e);
            return;
        }
        List<LocationListener> list = registrations.get(listener);
        if (list == null) {
            list = new ArrayList<LocationListener>();
            registrations.put(listener, list);
        }
        list.add(forward);
    }

    private AMapLocation toAMapLocation(Location location, String provider) {
        AMapLocation amapLocation = new AMapLocation(location, provider);
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                amapLocation.country = a.getCountryName() == null ? "" : a.getCountryName();
                amapLocation.city = a.getLocality() == null ? "" : a.getLocality();
                amapLocation.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
            }
        } catch (IOException e) {
            // No geocoder answer (none on the device, or no network): the address stays empty.
        }
        return amapLocation;
    }
}
