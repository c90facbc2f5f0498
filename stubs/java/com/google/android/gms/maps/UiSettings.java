// Stand-in for the Google Maps API's (Play services) UiSettings (its renderer needs Play services
// and is not available here): takes the switches for the map's own controls and gestures; the plain
// map view has none to show.
package com.google.android.gms.maps;

/**
 * Every switch is ignored here, unlike Google's.
 */
public final class UiSettings {
    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
