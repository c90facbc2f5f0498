// Stand-in for the AMap SDK's BitmapDescriptor (the AMap renderer is not available here): the
// bitmap a marker is drawn with.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
