/*
 * Receives the bitmap and target view of a finished load, or a failure.
 */
package com.alnora.scqcs.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownloadedReturn {
    public void onSuccess(Bitmap bitmap, ImageView imageView);

    public void onFailed();
}
