/*
 * Queues image loads and runs them one at a time, after first trying the bitmap map kept in
 * ImageDownloaderAsyncTask. Each entry point builds a key from the id, md5 or url, an underscore
 * and the type; a non-recycled hit is served at once, and a miss adds a new task to the end of the
 * pool. Only the head of the pool executes: check starts it when the new task is alone, and the
 * shared finish callback removes the head and starts the next. The single instance is created on
 * the first getInstance call.
 */
package com.alnora.scqcs.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageDownloader {
	private static ImageDownloader imageDownloader = null;

	private ImageDownloader() {
	}

	public static ImageDownloader getInstance() {
		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader();
		}
		return imageDownloader;
	}

	/**
	 * Pending tasks in first-in, first-out order; index 0 is the task running or about to run.
	 */
	private List<ImageDownloaderAsyncTask> pool = new ArrayList<ImageDownloaderAsyncTask>();
	/**
	 * Installed on every task. It removes index 0 without checking which task called, relying on
	 * the head being the only task that runs.
	 */
	private ThreadFinishInterface threadFinishInterface = new ThreadFinishInterface() {
		@Override
		public void onThisThreadFinish() {
			pool.get(0).cancel(true);
			pool.remove(0);
			next();
		}
	};

	private void next() {
		if (pool.size() > 0) {
			// An AsyncTask can be executed only once, so each task is started exactly once, when
			// it reaches the head.
			pool.get(0).execute(new Void[0]);
		} else {
			// With the queue empty, a garbage collection is requested.
			System.gc();
		}
	}

	public void download(int file_id, ImageView imageView, int type) {
		Bitmap existsMap = ImageDownloaderAsyncTask.inited_fileMap.get(file_id + "_" + type);
		// A recycled bitmap counts as a miss and is loaded again.
		if (existsMap != null && !existsMap.isRecycled()) {
			imageView.setImageBitmap(existsMap);
		} else {
			ImageDownloaderAsyncTask imageDownloaderAsyncTask = new ImageDownloaderAsyncTask(file_id, imageView, type);
			imageDownloaderAsyncTask.setThreadFinishInterface(threadFinishInterface);
			pool.add(imageDownloaderAsyncTask);
			check(imageDownloaderAsyncTask);
		}
	}

	public void download(int file_id, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn, boolean useCache) {
		Bitmap existsMap = ImageDownloaderAsyncTask.inited_fileMap.get(file_id + "_" + type);
		if (existsMap != null && !existsMap.isRecycled()) {
			// On a hit the callback runs synchronously, before download returns; with no callback,
			// a hit does nothing.
			if (onImageDownloadedReturn != null) {
				onImageDownloadedReturn.onSuccess(existsMap, imageView);
			}
		} else {
			ImageDownloaderAsyncTask imageDownloaderAsyncTask = new ImageDownloaderAsyncTask(file_id, imageView, type, onImageDownloadedReturn);
			imageDownloaderAsyncTask.setThreadFinishInterface(threadFinishInterface);
			imageDownloaderAsyncTask.setUseCache(useCache);
			pool.add(imageDownloaderAsyncTask);
			check(imageDownloaderAsyncTask);
		}
	}
	
	public void download(int file_id, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		download(file_id, imageView, type, onImageDownloadedReturn, true);
	}

	public void download(String md5, ImageView imageView, int type) {
		Bitmap existsMap = ImageDownloaderAsyncTask.inited_fileMap.get(md5 + "_" + type);
		if (existsMap != null && !existsMap.isRecycled()) {
			// On this path a null imageView is allowed on a hit.
			if (imageView != null) {
				imageView.setImageBitmap(existsMap);
			}
		} else {
			ImageDownloaderAsyncTask imageDownloaderAsyncTask = new ImageDownloaderAsyncTask(md5, imageView, type);
			imageDownloaderAsyncTask.setThreadFinishInterface(threadFinishInterface);
			pool.add(imageDownloaderAsyncTask);
			check(imageDownloaderAsyncTask);
		}
	}
	
	public void download(String md5, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn, boolean useCache) {
		Bitmap existsMap = ImageDownloaderAsyncTask.inited_fileMap.get(md5 + "_" + type);
		if (existsMap != null && !existsMap.isRecycled()) {
			if (onImageDownloadedReturn != null) {
				onImageDownloadedReturn.onSuccess(existsMap, imageView);
			}
		} else {
			ImageDownloaderAsyncTask imageDownloaderAsyncTask = new ImageDownloaderAsyncTask(md5, imageView, type, onImageDownloadedReturn);
			imageDownloaderAsyncTask.setThreadFinishInterface(threadFinishInterface);
			imageDownloaderAsyncTask.setUseCache(useCache);
			pool.add(imageDownloaderAsyncTask);
			check(imageDownloaderAsyncTask);
		}
	}

	public void download(String md5, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		download(md5, imageView, type, onImageDownloadedReturn, true);
	}
	
	public void downloadUseUrl(String url, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn, boolean useCache) {
		Bitmap existsMap = ImageDownloaderAsyncTask.inited_fileMap.get(url + "_" + type);
		if (existsMap != null && !existsMap.isRecycled()) {
			if (onImageDownloadedReturn != null) {
				onImageDownloadedReturn.onSuccess(existsMap, imageView);
			}
		} else {
			ImageDownloaderAsyncTask imageDownloaderAsyncTask = new ImageDownloaderAsyncTask(url, imageView, type, onImageDownloadedReturn);
			imageDownloaderAsyncTask.setThreadFinishInterface(threadFinishInterface);
			imageDownloaderAsyncTask.setUseCache(useCache);
			// Queued the same way as the md5 path; setUseUrl(true) is the only difference in how
			// the task is set up.
			imageDownloaderAsyncTask.setUseUrl(true);
			pool.add(imageDownloaderAsyncTask);
			check(imageDownloaderAsyncTask);
		}
	}

	public void downloadUseUrl(String url, ImageView imageView, int type,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		downloadUseUrl(url, imageView, type, onImageDownloadedReturn, true);
	}

	private void check(ImageDownloaderAsyncTask imageDownloaderAsyncTask) {
		// The new task sits at index 0 only if the pool was empty before it was added, so work
		// starts here only when nothing is running. For example, with the pool holding [A], adding
		// B puts B at index 1, and the finish callback starts it after A.
		if (pool.size() > 0 && pool.get(0).equals(imageDownloaderAsyncTask)) {
			next();
		}
	}

}
