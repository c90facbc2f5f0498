package com.alnora.scqcs.happytour.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

/**
 * Downloads the full offline package (e.g. all.zip) into a file on its own thread. Progress goes
 * to the handler as in the unzip helpers: what = percent, obj = strFormater filled with it;
 * what = 100 is sent once the whole file is written. stopRun() ends the download early, and
 * then no 100 is sent.
 */
public class MultiDownloadNew extends Thread {
	private final String strUrl;
	private final String strSavePath;
	private final Handler handler;
	private final String strFormater;
	/**
	 * Volatile so that a stopRun() from another thread is seen by the read loop.
	 */
	private volatile boolean bRun = true;

	public MultiDownloadNew(String strUrl, String strSavePath, Handler handler, String strFormater) {
		this.strUrl = strUrl;
		this.strSavePath = strSavePath;
		this.handler = handler;
		this.strFormater = strFormater;
	}

	public void stopRun() {
		bRun = false;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// A non-200 answer ends the download without a file or a message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// -1 when the server sends no length. Then no percentages are sent, only 100 at the
			// end.
			long total = conn.getContentLength();
			File file = new File(strSavePath);
			FileUtil.createFolders(file.getParent());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			long done = 0;
			int lastPct = -1;
			try {
				byte[] buffer = new byte[8192];
				int len;
				while (bRun && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// Long arithmetic keeps done * 100 from overflowing. 512 of 2048 bytes
						// gives 25.
						int pct = (int) (done * 100 / total);
						// Repeated percents are skipped, and 100 is held back for the completion
						// check below.
						if (pct != lastPct && pct < 100) {
							lastPct = pct;
							sendProgress(pct);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// After a stop, or a stream shorter than its announced length, no 100 is sent and the
			// partial file stays.
			if (bRun && (total <= 0 || done == total)) {
				sendProgress(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendProgress(int pct) {
		Message msg = handler.obtainMessage();
		msg.what = pct;
		msg.obj = MessageFormat.format(strFormater, pct);
		handler.sendMessage(msg);
	}
}
