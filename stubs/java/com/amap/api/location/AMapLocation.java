// Stand-in for the old AMap location SDK's AMapLocation (no served AMap version has the
// LocationManagerProxy API): an android.location.Location from the device's LocationManager,
// under the provider name the AMap API uses ("gps" or "lbs"), with the country, city and address
// the device's Geocoder gives for it (empty strings when it gives none; there is no city code).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapLocException exception = new AMapLocException(0);
    String country = "";
    String city = "";
    String cityCode = "";
    String address = "";

    AMapLocation(Location location, String provider) {
        super(location);
        setProvider(provider);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }
}
