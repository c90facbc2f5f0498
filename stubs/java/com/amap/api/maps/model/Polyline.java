// Stand-in for the AMap SDK's Polyline (the AMap renderer is not available here): a line kept on
// its AMap with its points; nothing is drawn.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private List<LatLng> points;

    /** Made by {@link AMap#addPolyline}. */
    public Polyline(AMap map, PolylineOptions options) {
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
