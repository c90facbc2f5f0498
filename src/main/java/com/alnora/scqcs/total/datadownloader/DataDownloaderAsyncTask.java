/*
 * Runs DataDownloadClass.DownloadData off the main thread, then on the main thread turns its
 * status into a call on OnDataDownloadReturn. That call is either success or failure with
 * STATUS_NODATA (100) or STATUS_ERROR (200).
 */
package com.alnora.scqcs.total.datadownloader;

import android.os.AsyncTask;
import android.util.Log;

public class DataDownloaderAsyncTask extends AsyncTask<Void, Integer, Integer>{
	
	private OnDataDownloadReturn onDataDownloadReturn;
	//下载类
	private DataDownloadClass dataDownloadClass;
	private int status;
	private int id;
	private int type;

	public DataDownloaderAsyncTask(int id, int type, OnDataDownloadReturn onDataDownloadReturn) {
		this.id = id;
		this.type = type;
		this.onDataDownloadReturn = onDataDownloadReturn;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (!isCancelled()) {
			dataDownloadClass = new DataDownloadClass();
			// doInBackground returns null, so the result passes to onPostExecute through the
			// status field rather than through the return value.
			status = dataDownloadClass.DownloadData(id, type);
			Log.e("tourlog", "DownloadStatus>>>>"+status);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer integer) {
		super.onPostExecute(integer);
		if (!isCancelled()) {
			// The callback is called with no null check. A status other than the three constants
			// produces no call.
			if(status==DataDownloadClass.DOWNLOAD_OK){
				onDataDownloadReturn.OnDataDownloadSuccess();
			}else if(status==DataDownloadClass.DOWNLOAD_NOFILE){
				//无数据
				onDataDownloadReturn.OnDataDownloadFailed(OnDataDownloadReturn.STATUS_NODATA);			
			}else if(status==DataDownloadClass.DOWNLOAD_ERROR){
				//下载失败
				onDataDownloadReturn.OnDataDownloadFailed(OnDataDownloadReturn.STATUS_ERROR);	
			}
		}
	}

}
