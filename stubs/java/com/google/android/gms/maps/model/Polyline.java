// Stand-in for the Google Maps API's (Play services) Polyline (its renderer needs Play services and
// is not available here): a line kept on its GoogleMap with its points; nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private List<LatLng> points;

    /** Made by {@link GoogleMap#addPolyline}. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<LatLng>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Replaces the points; null throws (its caller catches that). */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public void remove() {
        map.getPolylines().remove(this);
    }
}
