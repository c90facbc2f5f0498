// Stand-in for the AMap SDK's CircleOptions (the AMap renderer is not available here): the
// settings a circle is added with.
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 10;
    int strokeColor = 0xff000000;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }
}
