// Stand-in for the Google Maps API's (Play services) Circle (its renderer needs Play services and
// is not available here): a circle kept on its GoogleMap with its centre, radius (metres) and
// visibility; nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private LatLng center;
    private double radius;
    private boolean visible = true;

    /** Made by {@link GoogleMap#addCircle}. */
    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.getCircles().remove(this);
    }
}
