package com.alnora.scqcs.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.image.ImageTools;

/**
 * Bitmap helpers: loading, scaling, cropping, rounding and building map marker icons from a
 * frame image and a photo.
 */
public class ImageUtil {

	/** Loads an asset image (path without extension, e.g. "img/spot_good"); null if missing. */
	public static Bitmap getImageForAssets(String imagePath) {
		return MyApp.getAssetImage(imagePath);
	}

	/** Decodes an image file; null if it is missing or cannot be decoded. */
	public static Bitmap getBitmapFromFile(String strImagePath) {
		return BitmapFactory.decodeFile(strImagePath);
	}

	/**
	 * Scales the bitmap by the larger of the two ratios so that it covers width x height, then
	 * crops the centre to exactly that size. A 300x400 picture cut to 300x300 keeps its middle
	 * 300x300. When isRecycle is set, the source is recycled. Returns null for a null source.
	 */
	public static Bitmap cutBitmap(Bitmap bmp, int width, int height, boolean isRecycle) {
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// The larger ratio leaves no gap on either axis; smaller pictures are scaled up.
		float scale = Math.max((float) width / w, (float) height / h);
		// Math.min keeps a rounding overshoot inside the bitmap. For the 300x400 example, srcW =
		// 300, srcH = 300 and y = (400 - 300) / 2 = 50.
		int srcW = Math.min(w, Math.round(width / scale));
		int srcH = Math.min(h, Math.round(height / scale));
		int x = (w - srcW) / 2;
		int y = (h - srcH) / 2;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bmp, new Rect(x, y, x + srcW, y + srcH), new Rect(0, 0, width, height), paint);
		// With isRecycle the caller must not use bmp again; the result is always a new bitmap.
		if (isRecycle && !bmp.isRecycled()) {
			bmp.recycle();
		}
		return result;
	}

	/** Rounds the corners with a radius of radiusDp density-independent pixels. */
	public static Bitmap toRoundBitmap(Bitmap bmp, Context context, int radiusDp) {
		if (bmp == null) {
			return null;
		}
		// 6 dp on a density of 2 gives a 12 px radius.
		float radius = radiusDp * context.getResources().getDisplayMetrics().density;
		// ARGB_8888 keeps the cut-off corners transparent.
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the picture only where
		// the mask is. Swapping the steps loses the rounding.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);
		return output;
	}

	/** Scales the bitmap to exactly newWidth x newHeight. */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Both axes scale independently, so the aspect ratio is not kept. bm must not be null.
		matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * Scales the bitmap to the given height keeping its aspect ratio; with isRecycle the source is
	 * recycled.
	 */
	public static Bitmap resizeBitmapByHeight(Bitmap bmp, int height, boolean isRecycle) {
		// The float keeps the ratio exact before rounding: 400x300 to height 150 gives width 200.
		int width = Math.round((float) bmp.getWidth() * height / bmp.getHeight());
		Bitmap result = Bitmap.createScaledBitmap(bmp, width, height, true);
		// createScaledBitmap can return bmp itself when the size is unchanged; it is not recycled
		// then.
		if (isRecycle && result != bmp) {
			bmp.recycle();
		}
		return result;
	}

	/** Saves as PNG when imageType is "PNG", otherwise as JPEG. */
	public static boolean saveMyBitmap(Bitmap mBitmap, String strFilePath, String imageType) {
		return OtherUtil.saveMyBitmap(mBitmap, strFilePath, imageType);
	}

	/**
	 * Scene marker: the frame image with the scene photo inset at its top and the number of spots
	 * in a badge at the top right, saved as PNG to savePath.
	 */
	public static void createModeImage(Bitmap frame, String photoPath, String savePath, int cnt) {
		Bitmap bitmap = drawPhotoInFrame(frame, photoPath);
		if (bitmap == null) {
			return;
		}
		// A zero or negative count draws no badge.
		if (cnt > 0) {
			Canvas canvas = new Canvas(bitmap);
			// Counts over 99 show as "99+", which gets the smaller text size below.
			String text = cnt > 99 ? "99+" : String.valueOf(cnt);
			// A 120 px wide marker gives r = 20 and a circle centred at (100, 20), touching the
			// top and right edges.
			float r = bitmap.getWidth() / 6f;
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.RED);
			canvas.drawCircle(bitmap.getWidth() - r, r, r, p);
			p.setColor(Color.WHITE);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(r * (text.length() > 2 ? 0.9f : 1.2f));
			Paint.FontMetrics fm = p.getFontMetrics();
			// Shifting by half of ascent + descent centres the glyphs vertically on the circle
			// centre.
			canvas.drawText(text, bitmap.getWidth() - r, r - (fm.ascent + fm.descent) / 2, p);
		}
		ImageTools.savaBitmap(savePath, bitmap);
		// Only the copy is recycled; the frame stays usable for the next marker.
		bitmap.recycle();
	}

	/**
	 * "Good spot" marker: the frame image with the spot photo inset at its top, saved as PNG to
	 * savePath.
	 */
	public static void createGoodSpotImage(Bitmap frame, String photoPath, String savePath) {
		Bitmap bitmap = drawPhotoInFrame(frame, photoPath);
		if (bitmap == null) {
			return;
		}
		ImageTools.savaBitmap(savePath, bitmap);
		bitmap.recycle();
	}

	/**
	 * Copies the frame and draws the photo, cut to a square, into it with a margin of a tenth of
	 * the frame width on the left, top and right. Null if the photo cannot be read.
	 */
	private static Bitmap drawPhotoInFrame(Bitmap frame, String photoPath) {
		int w = frame.getWidth();
		// A 100 px frame gives margin 10 and an 80x80 photo drawn at (10, 10).
		int margin = w / 10;
		int size = w - 2 * margin;
		// Only a zero-width frame makes size zero.
		if (size <= 0) {
			return null;
		}
		// The decoded photo is recycled inside cutBitmap(); null means the file could not be read.
		Bitmap photo = cutBitmap(getBitmapFromFile(photoPath), size, size, true);
		if (photo == null) {
			return null;
		}
		// A mutable copy, so the shared frame is never drawn on.
		Bitmap bitmap = frame.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(photo, margin, margin, new Paint(Paint.FILTER_BITMAP_FLAG));
		photo.recycle();
		return bitmap;
	}
}
