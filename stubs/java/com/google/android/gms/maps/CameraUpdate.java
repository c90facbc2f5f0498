// Stand-in for the Google Maps API's (Play services) CameraUpdate (its renderer needs Play services
// and is not available here): a camera move, worked out against the map's current camera and view
// size when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;   // a whole new position, or null
    private final LatLng target;             // a new target keeping the zoom, or null
    private final LatLngBounds bounds;       // bounds to fit, or null
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a view of width x height pixels. */
    CameraPosition applyTo(CameraPosition current, int width, int height) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        }
        // Fit the bounds: centre on them and take the largest zoom at which they fit inside the
        // view less the padding (no zoom change while the view has no size yet).
        double x1 = Projection.worldX(bounds.southwest.longitude);
        double x2 = Projection.worldX(bounds.northeast.longitude);
        double y1 = Projection.worldY(bounds.southwest.latitude);
        double y2 = Projection.worldY(bounds.northeast.latitude);
        LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2), Projection.longitude((x1 + x2) / 2));
        float zoom = current.zoom;
        int w = width - 2 * padding;
        int h = height - 2 * padding;
        // A view with no size keeps the zoom here, whereas Google Maps throws for a bounds update
        // before the map has had its layout.
        if (w > 0 && h > 0) {
            double zx = Math.log(w / Math.max(Math.abs(x2 - x1), 1e-12)) / Math.log(2);
            double zy = Math.log(h / Math.max(Math.abs(y2 - y1), 1e-12)) / Math.log(2);
            zoom = (float) Math.min(zx, zy);
        }
        return new CameraPosition(center, zoom, current.tilt, current.bearing);
    }
}
