// Stand-in for the Google Maps API's (Play services) BitmapDescriptor (its renderer needs Play
// services and is not available here): the bitmap a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
