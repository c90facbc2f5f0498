// Stand-in for the AMap SDK's BitmapDescriptorFactory (the AMap renderer is not available here):
// makes marker icons from a bitmap or an image file.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    /** Decodes the image file; a file that cannot be decoded gives a descriptor without a bitmap. */
    public static BitmapDescriptor fromPath(String path) {
        return new BitmapDescriptor(BitmapFactory.decodeFile(path));
    }
}
