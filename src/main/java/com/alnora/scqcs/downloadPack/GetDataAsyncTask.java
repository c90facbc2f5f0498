/*
 * Runs one GET request on a background thread and hands the result to a callback on the UI thread.
 * An optional dialog is shown before the request and dismissed afterwards; a cancelled task skips
 * both the dialog and the callback.
 */
package com.alnora.scqcs.downloadPack;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

public class GetDataAsyncTask extends AsyncTask<Void, Integer, Integer> {
	
	public interface OnProgressFinish{
		public void onProgressFinish(IOStatus ioStatus);
	}
	private OnProgressFinish onProgressFinish;
	
	private String url;
	private Dialog progressDialog;
	
	private IOStatus ioStatus;
	
	protected void onPreExecute() {
		super.onPreExecute();
		if (!isCancelled()) {
			if(progressDialog != null){
				progressDialog.show();
			}
		}
	};

	protected Integer doInBackground(Void... params) {
		Log.e("url", url);
		ioStatus = new HttpConnectionClass().getDownloadSceneVoiceData(url);
		return null;
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// The callback is called without a null check, so the constructor must receive a
			// non-null one.
			onProgressFinish.onProgressFinish(ioStatus);
		}
	};

	public GetDataAsyncTask(String url, OnProgressFinish onProgressFinish, Dialog progressDialog) {
		this.url = url;
		this.onProgressFinish = onProgressFinish;
		this.progressDialog = progressDialog;
	}
}
