// Stand-in for the AMap SDK's VisibleRegion (the AMap renderer is not available here): the part of
// the map the map view shows.
package com.amap.api.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
