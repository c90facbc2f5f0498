/*
 * Keeps bitmaps in an LRU cache measured in kilobytes, so the maxSize passed in is a kilobyte
 * budget; evicted bitmaps that are not being replaced get recycled.
 */
package com.alnora.scqcs.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class MemoryLruCache extends LruCache<String, Bitmap>{

	private static final String TAG = "MemoryLruCache";


	public MemoryLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// A 500-byte bitmap still counts as 1 KB.
		int size = getBitmapSize(value)/1024;
		if(size==0){
			size = 1;
		}
		return size;
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		// A put that replaces a value or an explicit remove passes evicted as false and leaves the
		// old bitmap alone.
		if(evicted && (oldValue != null)&&!oldValue.isRecycled()&&(newValue==null)){
			oldValue.recycle();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static int getBitmapSize(Bitmap bitmap) {
		if (Utils.hasKitKat()) {
			return bitmap.getAllocationByteCount();
		}

		if (Utils.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		}

		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

}
