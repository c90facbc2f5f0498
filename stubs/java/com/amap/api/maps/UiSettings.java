// Stand-in for the AMap SDK's UiSettings (the AMap renderer is not available here): takes the
// switches for the map's own controls and gestures; the plain map view has none to show.
package com.amap.api.maps;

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

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
