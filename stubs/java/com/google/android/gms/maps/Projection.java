// Stand-in for the Google Maps API's (Play services) Projection (its renderer needs Play services
// and is not available here): converts between coordinates and view pixels with the Web Mercator
// projection (256-pixel world at zoom 0) around the camera target, which sits at the centre of the
// map view. Bearing and tilt are not applied (the guide map turns rotation off).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = Math.pow(2, camera.zoom);
        double x = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0;
        double y = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - width / 2.0) / scale;
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale;
        return new LatLng(latitude(y), longitude(x));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }

    /** Pixels from the west edge of the 256-pixel world at zoom 0. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    /** Pixels from the north edge of the 256-pixel world at zoom 0. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static double longitude(double worldX) {
        return worldX / 256 * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / 256))));
    }
}
