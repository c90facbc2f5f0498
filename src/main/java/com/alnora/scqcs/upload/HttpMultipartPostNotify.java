/*
 * Runs the same server-side name check as the dialog version, then uploads each remaining file in
 * its own multipart POST with no UI. Progress is reported only through "Upload_Broadcast" intents:
 * type 257 at start, type 258 with the percentage in "Upload_Change_Event" while a file is sent,
 * and type 259 at the end. A file is deleted locally after its upload only when isDelete is set
 * and the server's reply, trimmed, equals "ok" ignoring case. Because totalSize is reset for each
 * file, the percentage runs from 0 to 100 for every file rather than across the batch.
 */
package com.alnora.scqcs.upload;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.forshare.ShareClient;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPostNotify extends AsyncTask<String, Integer, String>{

	/**
	 * Holds the length of the current file's entity only; each uploadFile call overwrites it
	 * before sending.
	 */
	private long totalSize;
	boolean isDelete = true;
	private List<String> uploadFileList = new ArrayList<String>();
	
	public HttpMultipartPostNotify(String filePath) {
		uploadFileList.add(filePath);
	}
	
	public HttpMultipartPostNotify(String filePath, boolean isDelete) {
		uploadFileList.add(filePath);
		this.isDelete = isDelete;
	}

	public HttpMultipartPostNotify(List<String> fileList) {
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
	}
	
	public HttpMultipartPostNotify(List<String> fileList, boolean isDelete) {
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
		this.isDelete = isDelete;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before any network work, announcing the start of the batch.
		Intent intent1 = new Intent("Upload_Broadcast");
		intent1.putExtra("Upload_Event_Type", 257);
		MyApp.getInstance().sendBroadcast(intent1);
	}
	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;
		uploadFileCheck();
		// Files are sent one after another, and each call blocks until a reply or a timeout. A
		// failed upload returns null, which skips the deletion and moves on to the next file.
		for (int i = 0; i < uploadFileList.size(); i++) {
			String result = uploadFile(uploadFileList.get(i));
			// A reply such as " OK\n" also counts as success.
			if (result != null && result.trim().equalsIgnoreCase("ok")) {	// "ok"
				if (isDelete) {
					Log.e("test", "文件上传成功：" + uploadFileList.get(i));
					FileUtil.delFile_Return(uploadFileList.get(i));	//删除手机文件
				}
			}
		}
		return serverResponse;
	}
	
	/**
	 * Removes files whose names the server already has, matching case-insensitively on the name
	 * alone. Those files are deleted locally when isDelete is set and are never uploaded.
	 */
	private void uploadFileCheck() {	// 检查并过滤服务端已存在的文件
		String json = getJson();
		String uploadUrl = DefinitionAdv.getTourUploadUrl() + "check";
		String result = ShareClient.Uploadjson(uploadUrl, json);
		try {
			Gson gson = new Gson();
			final List<CheckObject> ps = gson.fromJson(result, new TypeToken<List<CheckObject>>(){}.getType());
			Log.e("test", "ps " + ps.size());
			// The loop runs backwards so that remove(i) does not skip the next entry.
			for (int i = uploadFileList.size() - 1; i >= 0; i--) {
				File file = new File(uploadFileList.get(i));
				for (int j = 0; j < ps.size(); j++) {
					if (ps.get(j).getName().equalsIgnoreCase(file.getName())) {
						Log.e("test", "服务器已存在文件： " + file.getName());
						if (isDelete) {
							Log.e("test", "文件上传成功：" + uploadFileList.get(i));
							FileUtil.delFile_Return(uploadFileList.get(i));
						}//删除手机文件
						uploadFileList.remove(i);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a JSON array of {"name": ...} objects. The leading comma is stripped, and an empty
	 * list yields "[]".
	 */
	private String getJson() {
		String json = "";
		for (int i = 0; i < uploadFileList.size(); i++) {
			File file = new File(uploadFileList.get(i));
			json += ",{\"name\":\"" + file.getName() + "\"}";
		}
		if (json.length() > 2) {
			json = json.substring(1);
		}
		Log.e("test", "json " + json);
		return "["+json+"]";
	}
	
	/**
	 * Returns the response body as a string, or null if building or sending the request throws.
	 */
	private String uploadFile(String filePath) {
		String serverResponse = null;
		String url = DefinitionAdv.getTourUploadUrl() + "upload?id=" + MyApp.getInstance().getPackageName();

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);

			httpClient.getParams().setParameter("http.connection.timeout",10000);		
			httpClient.getParams().setParameter("http.socket.timeout", 10000);	
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							publishProgress((int) ((num / (float) totalSize) * 100));
						}

					});
			// The single part is named "data", as in the batch upload.
			multipartContent.addPart("data", new FileBody(new File(filePath)));
			// Computed before execute so the listener divides by this file's length.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverResponse;
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// One broadcast is sent per progress update, carrying the latest percentage.
		Intent intent1 = new Intent("Upload_Broadcast");
		intent1.putExtra("Upload_Event_Type", 258);
		intent1.putExtra("Upload_Change_Event", progress[0].intValue());
		MyApp.getInstance().sendBroadcast(intent1);
	}
	@Override
	protected void onPostExecute(String result) {
		Log.e("test", "result: " + result);
		Intent intent1 = new Intent("Upload_Broadcast");
		intent1.putExtra("Upload_Event_Type", 259);
		MyApp.getInstance().sendBroadcast(intent1);
	}
	@Override
	protected void onCancelled() {
		// Only logs; onPostExecute is skipped on cancellation, so no 259 event is sent.
		Log.e("test", "cancle");
	}
}
