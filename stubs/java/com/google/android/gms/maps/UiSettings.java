// Stand-in for the Google Maps API's (Play services) UiSettings (its renderer needs Play services
// and is not available here): keeps the switches for the map's own controls and gestures; the plain
// map view has none to show.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean allGesturesEnabled = true;
    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;
    private boolean rotateGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
