/*
 * Loads bitmaps for display through one process-wide instance whose MemoryLruCache is keyed by the
 * string passed in, usually a local file path. Each showCache method first asks
 * getBitmapFromMemCache, then decodes the file with a WallpaperUtil or OtherUtil helper and stores
 * the result under that same key. As a result, later calls for the key return the cached bitmap
 * whatever size they request. Other methods fetch a bitmap over HTTP or write one to a PNG file,
 * and these do not touch the cache.
 */
package com.alnora.scqcs.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.OtherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownLoader {

	private String TAG = "ImageDownLoader";
	private MemoryLruCache mMemoryCache;



	public ImageDownLoader(){
		// The budget is in kilobytes, matching MemoryLruCache.sizeOf: one sixth of the heap limit,
		// but not below 5120. A 64 MB heap gives 65536 / 6 = 10922 KB, while a 24 MB heap gives
		// 4096, so 5120 is used.
		int memClass = 5120;
		final long maxMemory = Runtime.getRuntime().maxMemory();
		int memCacheSize = (int) (maxMemory / 1024);
		if((memCacheSize/6)>memClass){
			memClass = memCacheSize/6;
		}
		mMemoryCache = new MemoryLruCache(memClass);
	}

	private static ImageDownLoader shareImageDownLoader;

	public static ImageDownLoader getShareImageDownLoader() {
		// Locking on the class object means concurrent first calls build only one instance.
		synchronized (ImageDownLoader.class) {
			if (shareImageDownLoader == null) {
				shareImageDownLoader = new ImageDownLoader();
			}
			return shareImageDownLoader;
		}
	}
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

	private int getBitmapCount(Bitmap bmp){
		return bmp.getRowBytes()*bmp.getHeight();
	}

	/**
	 * 清除缓存
	 */
	public void clearCache(){
		// evictAll makes MemoryLruCache recycle every bitmap, and dropping the shared instance
		// makes the next getShareImageDownLoader call build a new one with a new cache.
		if(mMemoryCache!=null){
			mMemoryCache.evictAll();
			mMemoryCache = null;
			shareImageDownLoader = null;
		}
	}


	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}
	/**
	 * 把图片存储到内存中
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A usable entry already present is kept rather than replaced, and null is skipped, so
		// callers may pass a failed decode straight in.
		if (getBitmapFromMemCache(key) == null && bitmap!=null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从内存中获取
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		Bitmap bit = mMemoryCache.get(key);
		Bitmap tempBit = null;
		if(bit!=null){
			// A recycled bitmap still held by the cache counts as a miss: null is returned, and
			// the next addBitmapToMemoryCache for the key puts a fresh bitmap over it.
			if(!bit.isRecycled()){
				tempBit = mMemoryCache.get(key);
			}else{
				Log.e("test", "图片缓存已释放"+key);
				mMemoryCache.entryRemoved(true, key, bit, null);
			}
		}
		return tempBit;

	}

	/**
	 * 保存Bitmap到本地
	 */
	public void savaBitmap(String fileName,Bitmap bitmap)
			throws IOException {
		if (bitmap == null) {
			return;
		}
		// fileName must contain a '/'; the folder before the last one is created first, and a
		// failure there is only printed.
		String savafolder = fileName.substring(0,
				fileName.toString().lastIndexOf("/"));
		try {
			FileUtil.createFolders(savafolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		File file = new File(fileName);

		// An existing file is left as it is, so an earlier save is never overwritten.
		if (!file.exists()) {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.flush();
			fos.close();
		}
	}
	/**
	 * 显示缓存中的图片
	 */
	public Bitmap showCacheBitmap(final String url) {
		Bitmap bitMap = null;
		if (getBitmapFromMemCache(url)!= null) {
			bitMap = getBitmapFromMemCache(url);
		}else if(new File(url).exists() && !new File(url).isDirectory()) {
			bitMap = WallpaperUtil.ScaleCacheBitmapForPath(url);
			if(bitMap!=null){
				addBitmapToMemoryCache(url, bitMap);
			}

		}
		return bitMap;
	}
	/**
	 * 加载图片
	 */
	public Bitmap showCacheFromBigBitmap(final String url,final int wid) {
		Bitmap bitMap = null;
		if (getBitmapFromMemCache(url) != null) {
			bitMap = getBitmapFromMemCache(url);
		}else if(new File(url).exists() && !new File(url).isDirectory()) {
			bitMap = OtherUtil.getBitmapFromLargeWidth(url, wid);
			// If the decoder hands back a bitmap that is already recycled, the file is decoded
			// once more with the width raised by one.
			if(bitMap != null && bitMap.isRecycled()){
				bitMap = OtherUtil.getBitmapFromLargeWidth(url, wid+1);
			}
			if(bitMap!=null){
				addBitmapToMemoryCache(url, bitMap);
			}
		}
		return bitMap;
	}

	/**
	 * 加载大图片
	 */
	public Bitmap showCacheFromBigBitmap(final String url,final int wid, final int hei) {
		Bitmap bitMap = null;
		if (getBitmapFromMemCache(url) != null) {
			bitMap = getBitmapFromMemCache(url);
		}else if(new File(url).exists() && !new File(url).isDirectory()) {
			bitMap = OtherUtil.getBitmapFromLargeFile(url, wid, hei);
			if(bitMap != null && bitMap.isRecycled()){
				bitMap = OtherUtil.getBitmapFromLargeFile(url, wid + 1, hei);
			}
			if(bitMap!=null){
				addBitmapToMemoryCache(url, bitMap);
			}
		}
		return bitMap;
	}

	public Bitmap showCacheFromforcameraBitmap(final String url,final int wid, final int hei) {
		Bitmap bitMap = null;
		if (getBitmapFromMemCache(url) != null) {
			bitMap = getBitmapFromMemCache(url);
		}else if(new File(url).exists()) {
			bitMap = OtherUtil.getBitmapFromLargeHeight(url, wid, hei);
			// A null decode result is dropped by addBitmapToMemoryCache, so nothing is cached and
			// null is returned.
			addBitmapToMemoryCache(url, bitMap);
		}
		return bitMap;
	}
	/**
	 * 显示大图
	 */
	public Bitmap showCacheForFullBitmap(final String url,final int w, final int h) {
		Bitmap bitMap = null;
		if (getBitmapFromMemCache(url) != null) {
			bitMap = getBitmapFromMemCache(url);
		}else if(new File(url).exists()) {
			bitMap = OtherUtil.getBitmapFromLargeFile(url, w, h);
			addBitmapToMemoryCache(url, bitMap);
		}
		return bitMap;
	}

	public Bitmap getBitmapFormUrl(String url) {

		URL mImageUrl = null;
		HttpURLConnection con = null;
		Bitmap bitmap = null;
		try {
			mImageUrl = new URL(url);
			con = (HttpURLConnection) mImageUrl.openConnection();
			// Both timeouts are ten seconds; any exception is printed and leaves the result null,
			// and the connection is disconnected in every case.
			con.setRequestMethod("GET");
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			con.setDoInput(true);
			con.setDoOutput(false);
			bitmap = BitmapFactory.decodeStream(con.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
				con = null;
			}
		}
		return bitmap;
	}
	public Bitmap getBitmapFormUrlforabs(String url) {
		URL mImageUrl = null;
		HttpURLConnection con = null;
		Bitmap bitmap = null;
		InputStream in=null;
		try {
			mImageUrl = new URL(url);
			con = (HttpURLConnection) mImageUrl.openConnection();
			con.setRequestMethod("GET");
			con.setReadTimeout(15000);
			// For any status other than 200 the stream stays null and is passed to the decode step
			// as is.
			if (con.getResponseCode() == 200)  // 从服务器获得一个输入流  
			{
				in = con.getInputStream();
			}
			try {
				// The decoded image goes through getsmallBitmapUseWidth with 400; an
				// OutOfMemoryError requests a GC and one more attempt, and a second such error
				// leaves the result null.
				bitmap =OtherUtil.getsmallBitmapUseWidth( BitmapFactory.decodeStream(in),400);
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
				System.gc();
				try {
					bitmap =OtherUtil.getsmallBitmapUseWidth( BitmapFactory.decodeStream(in),400);
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
			if (in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
