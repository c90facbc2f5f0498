/*
 * Keeps one shared static list of photo entries fed from two sources. CamActivity appends kept
 * shots, and getCameraImages appends today's gallery Camera photos while skipping paths already
 * listed. zoomBitmapForUri decodes in two passes, bounds first and then a power-of-two sample, and
 * applies one matrix for scale and rotation. newSavaBitmap names each file by the current
 * millisecond and passes it to savaBitmap.
 */
package com.alnora.scqcs.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.alnora.scqcs.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 拍照工具. new CameraLib().startCameraIntent(context) 给出应用内相机 (CamActivity) 的 Intent,
 * 调用方以请求码 1001 启动, 结果里的 tmpsavepath 是照片. 另有照片缩放/保存的静态工具, 以及
 * getCameraImages(): 取今天用手机相机拍的照片, 与应用内相机保留的照片一起放在 resultCameraInfo 里, 供足迹自动配图.
 */
public class CameraLib {
	private static final String TAG = "CameraLib";

	/** 可加到足迹上的照片 (本相机保留的与手机相机今天拍的) */
	public static ArrayList<CameraInfo> resultCameraInfo = new ArrayList<CameraInfo>();

	/**
	 * 返回打开本相机的 Intent
	 */
	public Intent startCameraIntent(Context mContext) {
		// Only builds the Intent; the caller starts it for a result.
		return new Intent(mContext, CamActivity.class);
	}

	/**
	 * 读出 uri 指向的图片: 按 reqWidth x reqHeight 采样解码, 旋转 rotate 度, 再把长边缩到 maxSize 以内.
	 * 失败时返回 null.
	 */
	public static Bitmap zoomBitmapForUri(Uri uri, int rotate, int reqWidth, int reqHeight, int maxSize) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = MyApp.getInstance().getContentResolver().openInputStream(uri);
			// The first pass reads only the dimensions and allocates no pixels.
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			// A stream that is not a decodable image leaves outWidth at -1, so the method returns
			// null here.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample while the halved image still covers the request. A 4000x3000
			// photo with 1440x1440 gets sample 2 (2000x1500), because 1000 < 1440 stops it at 4.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			is = MyApp.getInstance().getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
			is.close();
			if (bmp == null) {
				return null;
			}

			int w = bmp.getWidth();
			int h = bmp.getHeight();
			float scale = 1f;
			// Example: a 2000x1500 decode with maxSize 1440 gives scale 0.72, ending at 1440x1080.
			if (Math.max(w, h) > maxSize) {
				scale = (float) maxSize / Math.max(w, h);
			}
			// With nothing to change the decoded bitmap is returned as is; a rotate of 360 or -360
			// also skips the matrix.
			if (scale == 1f && rotate % 360 == 0) {
				return bmp;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postRotate(rotate);
			// createBitmap can return the source itself when nothing changes, which is why the
			// recycle below checks for it.
			Bitmap result = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
			if (result != bmp) {
				bmp.recycle();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 以当前时间为名 (毫秒.jpg) 把图片存入 folder, 返回文件路径; 失败时返回 "".
	 */
	public static String newSavaBitmap(String folder, Bitmap bmp) {
		// The name is appended directly to folder, so folder must end with a path separator:
		// "dir/" plus 12345 gives "dir/12345.jpg".
		String path = folder + System.currentTimeMillis() + ".jpg";
		if (savaBitmap(path, bmp)) {
			return path;
		}
		return "";
	}

	/**
	 * 把图片以 JPEG 存到 path
	 */
	public static boolean savaBitmap(String path, Bitmap bmp) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			// JPEG at quality 90; compress reports success, and that result is returned once the
			// stream is closed.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 把今天用手机相机拍的照片 (相册的 Camera 目录) 加入 resultCameraInfo, 已在其中的不重复加入.
	 * 角度取媒体库记下的方向.
	 */
	public static void getCameraImages() {
		Calendar cal = Calendar.getInstance();
		// Clearing the time fields turns now into local midnight, the lower bound for DATE_TAKEN.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
		String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ? AND "
				+ MediaStore.Images.ImageColumns.DATE_TAKEN + " >= ?";
		// Matches the bucket named Camera with a DATE_TAKEN at or after midnight, in milliseconds,
		// the unit DATE_TAKEN uses.
		String[] args = { "Camera", "" + cal.getTimeInMillis() };
		Cursor cursor = null;
		try {
			cursor = MyApp.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, selection, args, null);
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// containsPath makes repeated calls add each photo only once.
				if (path == null || containsPath(path)) {
					continue;
				}
				File f = new File(path);
				// Rows whose file no longer exists on disk are skipped.
				if (f.exists()) {
					// Column 1 is the media store orientation, kept as the angle to rotate.
					resultCameraInfo.add(new CameraInfo(path, f.lastModified(), cursor.getInt(1)));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getCameraImages " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Linear scan by exact path string over the shared list.
	 */
	private static boolean containsPath(String path) {
		for (int i = 0; i < resultCameraInfo.size(); i++) {
			if (path.equals(resultCameraInfo.get(i).getCameraPath())) {
				return true;
			}
		}
		return false;
	}
}
