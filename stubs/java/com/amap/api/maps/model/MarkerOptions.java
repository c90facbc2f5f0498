// Stand-in for the AMap SDK's MarkerOptions (the AMap renderer is not available here): the
// settings a marker is added with.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * The icon is ignored here, unlike AMap's.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
