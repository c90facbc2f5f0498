// Stand-in for the Google Maps API's (Play services) VisibleRegion (its renderer needs Play
// services and is not available here): the part of the map the map view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
