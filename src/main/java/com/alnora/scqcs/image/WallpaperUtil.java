/*
 * Scales bitmaps: one call resizes to an exact width and height with filtering, and the other
 * reads an image file through an app helper, passing it the current screen width in pixels.
 */
package com.alnora.scqcs.image;

import android.graphics.Bitmap;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.OtherUtil;

/**
 * 图片缩放
 */
public class WallpaperUtil {

	// 缩放到指定宽高
	public static Bitmap ScaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// 读取图片文件用于缓存: 比屏幕宽的图片按屏幕宽度等比缩小
	public static Bitmap ScaleCacheBitmapForPath(String path) {
		int screenWidth = MyApp.getInstance().getResources().getDisplayMetrics().widthPixels;
		return OtherUtil.getBitmapFromLargeWidth(path, screenWidth);
	}
}
