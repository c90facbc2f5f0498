/*
 * Keeps one lazily created instance and starts a fresh background task for each downloadData call,
 * which reports through the callback it is given.
 */
package com.alnora.scqcs.total.datadownloader;

/*
 * 下载数据
 */
public class DataDownloader {
	
	private static DataDownloader dataDownloader = null;

	private DataDownloader(){

	}
	
	public static synchronized DataDownloader getInstance() {
		if(dataDownloader==null){
			dataDownloader = new DataDownloader();
		}
		return dataDownloader;
	}
	
	/**
	 * 下载数据
	 * @param id ID
	 * @param type type
	 * @param onDataDownloadReturn 回调接口
	 */
	public void downloadData(int id,int type,OnDataDownloadReturn onDataDownloadReturn){
		// Each call starts its own task, even for an id and type already in progress.
		// AsyncTask.execute must be called on the main thread.
		DataDownloaderAsyncTask dataDownloaderAsyncTask = new DataDownloaderAsyncTask(id, type, onDataDownloadReturn);
		dataDownloaderAsyncTask.execute();
	}
	
}
