/*
 * Keeps state between two calls on the same instance. startCameraIntent creates an empty media
 * store entry and remembers its Uri. onCameraIntentResult then deletes that entry on cancel, or
 * reads the photo's EXIF orientation into rotateXDegrees. The caller must keep the instance while
 * the camera app is open, because both fields live on it.
 */
package com.alnora.scqcs.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * 系统相机 (MediaStore.ACTION_IMAGE_CAPTURE, 请求码 10022). 照片写到媒体库里新建的 photoUri;
 * 回来后 onCameraIntentResult 读出它需要旋转的角度 rotateXDegrees, 调用方再用
 * CameraLib.zoomBitmapForUri(photoUri, rotateXDegrees, ...) 取图.
 */
public class CameraLibNative {
	public Uri photoUri = null;
	public int rotateXDegrees = 0;

	/**
	 * 返回系统相机的 Intent; 媒体库建不了条目时返回 null.
	 */
	public Intent startCameraIntent(Context mContext) {
		ContentValues values = new ContentValues();
		// The current milliseconds as title gives each entry a distinct name.
		values.put(MediaStore.Images.Media.TITLE, "" + System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			photoUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An insert that throws or returns null gives the caller null, and it must not launch the
		// camera then.
		if (photoUri == null) {
			return null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera app to write the full photo into this Uri instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		return intent;
	}

	/**
	 * 取消拍照时删掉媒体库里的空条目; 拍好时按照片的 EXIF 方向设 rotateXDegrees.
	 */
	public void onCameraIntentResult(Context mContext, int resultCode, Intent data) {
		if (photoUri == null) {
			return;
		}
		// Only RESULT_CANCELED deletes the entry; every other code is treated as a taken photo.
		if (resultCode == Activity.RESULT_CANCELED) {
			try {
				mContext.getContentResolver().delete(photoUri, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			ExifInterface exif = null;
			// ExifInterface takes an InputStream only from API 24; older versions need the file
			// path from the DATA column.
			if (Build.VERSION.SDK_INT >= 24) {
				InputStream is = mContext.getContentResolver().openInputStream(photoUri);
				exif = new ExifInterface(is);
				is.close();
			} else {
				Cursor cursor = mContext.getContentResolver().query(photoUri,
						new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getString(0) != null) {
						exif = new ExifInterface(cursor.getString(0));
					}
					cursor.close();
				}
			}
			if (exif != null) {
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the three plain rotations are mapped; mirrored or unknown orientations give 0.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotateXDegrees = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotateXDegrees = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotateXDegrees = 270;
		} else {
			rotateXDegrees = 0;
		}
	}
}
