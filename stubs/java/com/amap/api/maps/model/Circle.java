// Stand-in for the AMap SDK's Circle (the AMap renderer is not available here): a circle kept on
// its AMap with its centre, radius (metres) and visibility; nothing is drawn.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private LatLng center;
    private double radius;
    private boolean visible = true;

    /** Made by {@link AMap#addCircle}. */
    public Circle(AMap map, CircleOptions options) {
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
