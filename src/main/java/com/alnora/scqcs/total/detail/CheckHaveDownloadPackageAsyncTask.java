/*
 * Asks the server about the download package for one item through ConnectServerObject.downloadInfo
 * off the main thread, then hands the resulting IOStatusObject to the callback on the main thread.
 */
package com.alnora.scqcs.total.detail;

import android.os.AsyncTask;

import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

public class CheckHaveDownloadPackageAsyncTask extends AsyncTask<Void, Integer, Integer> {
	private int id;
	private int type;
	private ServerConnectionReturn serverConnectionReturn;

	// 返回的对象
	private IOStatusObject ioStatusObject;

	/**
	 * Takes type before id, while downloadInfo below receives id first.
	 */
	public CheckHaveDownloadPackageAsyncTask(int type, int id,
			ServerConnectionReturn serverConnectionReturn) {
		this.type = type;
		this.id = id;
		this.serverConnectionReturn = serverConnectionReturn;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		if (!isCancelled()) {
			ioStatusObject = new ConnectServerObject().downloadInfo(id, type);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			// A null callback is allowed and simply drops the result.
			if (serverConnectionReturn != null) {
				serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
			}
		}
	}
}
