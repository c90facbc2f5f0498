/*
 * Uploads one or more local files to the tour upload server in a single multipart POST while a
 * horizontal progress dialog shows the percentage sent. On the background thread it first posts
 * the file names as JSON to the "check" endpoint and drops every file the server already lists,
 * deleting the local copy when isDelete is set. It then sends the remaining files that exist as
 * "data" parts and runs the check again afterwards. When the task finishes, the dialog is
 * dismissed and an "Upload_Broadcast" intent with event type 259 is sent app-wide.
 */
package com.alnora.scqcs.upload;

import android.app.ProgressDialog;
import android.content.Context;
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private Context context;
	private ProgressDialog pd;
	/**
	 * Set to the full entity length just before the POST, so the progress listener can turn bytes
	 * sent into a percentage.
	 */
	private long totalSize = 0;
	private long uploadSize = 0;
	/**
	 * Package-private and true by default; decides whether local files the server already holds
	 * are deleted.
	 */
	boolean isDelete = true;
	/**
	 * Owned by this task and shrunk in place by uploadFileCheck; the list constructors ignore a
	 * null list, which leaves it empty.
	 */
	private List<String> uploadFileList = new ArrayList<String>();
	private String strMessage = "Uploading....";
	
	public HttpMultipartPost(Context context, String filePath) {
		this.context = context;
		uploadFileList.add(filePath);
	}
	
	public HttpMultipartPost(Context context, String filePath, boolean isDelete) {
		this.context = context;
		uploadFileList.add(filePath);
		this.isDelete = isDelete;
	}

	public HttpMultipartPost(Context context, List<String> fileList) {
		this.context = context;
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
	}
	
	public HttpMultipartPost(Context context, List<String> fileList, boolean isDelete) {
		this.context = context;
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
		this.isDelete = isDelete;
	}

	/**
	 * Takes effect only if called before execute, because onPreExecute reads strMessage when it
	 * builds the dialog.
	 */
	public void setMessage(String strMessage) {
		this.strMessage = strMessage;
	}
	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(strMessage);
		pd.setCancelable(true);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;
		// If the check removes every file, the list is empty and no POST is made.
		uploadFileCheck();
		if (uploadFileList.size() > 0) {
			uploadFile();
		}
		return serverResponse;
	}
	
	/**
	 * Walks the list backwards so that removing index i does not shift entries still to be
	 * visited. Matching uses the file name alone and ignores case, so "/sdcard/x/IMG1.JPG" matches
	 * a server entry "img1.jpg". A reply that fails to parse is caught and leaves the list
	 * unchanged.
	 */
	private void uploadFileCheck() {	// 检查并过滤服务端已存在的文件
		String json = getJson();
		String uploadUrl = DefinitionAdv.getTourUploadUrl() + "check";
		String result = ShareClient.Uploadjson(uploadUrl, json);
		try {
			Gson gson = new Gson();
			final List<CheckObject> ps = gson.fromJson(result, new TypeToken<List<CheckObject>>(){}.getType());
			Log.e("test", "ps " + ps.size());
			for (int i = uploadFileList.size() - 1; i >= 0; i--) {
				File file = new File(uploadFileList.get(i));
				for (int j = 0; j < ps.size(); j++) {
					if (ps.get(j).getName().equalsIgnoreCase(file.getName())) {
						Log.e("test", "服务器已存在文件： " + file.getName());
						if (isDelete) {
							FileUtil.delFile_Return(uploadFileList.get(i));	//如果服务端文件已经存在删除手机文件
						}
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
	 * Each name is prefixed with a comma, and the first comma is cut off afterwards. For example,
	 * "/x/a.jpg" and "/x/b.jpg" give [{"name":"a.jpg"},{"name":"b.jpg"}]. An empty list gives
	 * "[]".
	 */
	private String getJson() {	// 上传文件列表的文件名转换为 json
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
	
	private String uploadFile() {

		String serverResponse = null;
		// The app's package name is sent as the id query parameter.
		String url = DefinitionAdv.getTourUploadUrl() + "upload?id=" + MyApp.getInstance().getPackageName();

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);

			// Connect and read timeouts of 10 seconds each.
			httpClient.getParams().setParameter("http.connection.timeout",10000);		
			httpClient.getParams().setParameter("http.socket.timeout", 10000);	

					
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// For example, 512000 bytes sent of a 2048000-byte body gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}

					});

			for (int i = 0; i < uploadFileList.size(); i++) {
				// Paths that no longer exist are skipped, so the body holds only files still on
				// the device.
				if (new File(uploadFileList.get(i)).exists()) {		//Exist
					multipartContent.addPart("data", new FileBody(new File(uploadFileList.get(i))));	
				}
			}
			// Read after all parts are added and before execute, so the divisor covers the whole
			// body.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			// The response body is not read. After the POST, or after any exception it throws, the
			// check runs again, so files the server now reports are removed from the list and,
			// with isDelete, deleted locally.
			httpClient.execute(httpPost, httpContext);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("test", "文件上传成功");
		uploadFileCheck();
		return serverResponse;
	}

	/**
	 * Runs on the UI thread with the values published from the entity listener.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (pd != null) {
			pd.setProgress(progress[0]);
		}
	}
	@Override
	protected void onPostExecute(String result) {
		Log.e("test", "result: " + result);
		if (pd != null) {
			pd.dismiss();
		}
		Intent intent1 = new Intent("Upload_Broadcast");
		intent1.putExtra("Upload_Event_Type", 259);
		MyApp.getInstance().sendBroadcast(intent1);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute on cancellation, so the 259 broadcast is not
	 * sent.
	 */
	@Override
	protected void onCancelled() {
	}
}
