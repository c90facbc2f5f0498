/*
 * Fetches the offline data files for a city (type 0), scenic area (type 2) or spot (type 3) over
 * HTTP and stores them under AudioTour on external storage, in a folder per type and id.
 * DownloadData decides which data types the item needs, skips those whose file is already there,
 * and calls download once for each missing one. download builds the request, saves an octet-stream
 * response under the name the server sends, and records the file in downloadFile. The per-file
 * results are then reduced to one status.
 */
package com.alnora.scqcs.total.datadownloader;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
 * 根据接口获取各种数据，然后分类存放到相应的文件夹
 */
public class DataDownloadClass {
	// 无数据
	public final static int DOWNLOAD_NOFILE = 1;
	// 下载成功
	public final static int DOWNLOAD_OK = 0;
	// 下載失败
	public final static int DOWNLOAD_ERROR = -1;

	// 下载需要的URL
	private String downloadUrl = "http://tour.example/tour/data?id=%d&type=%d&datatype=%d";

	// 存储文件夹
	private String mainDir = Environment.getExternalStorageDirectory()
			+ "/AudioTour";

	// 存储在本地文件的文件名
	private String dataType0FileName = "index.xml";
	/**
	 * DownloadData only checks whether these names exist; download names each saved file from the
	 * response's Content-Disposition header.
	 */
	private String dataType1CityAndSceneFileName = "spot.xml";
	private String dataType2CityAndSceneFileName = "guide.xml";
	private String dataType1SpotFileName = "1.txt";
	private String dataType2SpotFileName = "2.txt";
	private String dataType3SceneFileName = "Route.txt";

	// 存储不同data type的文件夹
	public String cityBaseFolderName = "c";
	public String sceneBaseFolderName = "s";
	public String spotBaseFolderName = "p";

	/**
	 * Set by each successful download, so after DownloadData it holds the file written last, or
	 * stays null if nothing was written.
	 */
	private File downloadFile = null;

	/*
	 * 下载数据
	 * 
	 * @param id ID
	 * 
	 * @param type type, 0为城市,2为景区,3为景点
	 * 
	 * @return 状态码,有一项成功即为<code>DOWNLOAD_OK</code>,否则为<code>DOWNLOAD_ERROR</code>
	 */
	public int DownloadData(int id, int type) {
		// Starts as DOWNLOAD_ERROR and becomes DOWNLOAD_OK only if some entry in statusList is OK,
		// so a run in which every file reports DOWNLOAD_NOFILE ends as DOWNLOAD_ERROR.
		int status = -1;

		// 在指定类型的文件夹下，创建存放离线包数据的文件
		String path = getTypeBaseFolderExist(type) + "/" + id;
		// Type 2 and id 12 give AudioTour/s/12. mkdir creates only this last level, so it relies
		// on the type folder from getTypeBaseFolderExist.
		File fileSaveFolder = new File(path);
		if (!fileSaveFolder.exists()) {
			fileSaveFolder.mkdir();
		}

		List<Integer> statusList = new ArrayList<Integer>();

		// type0
		File dataType0 = new File(fileSaveFolder.toString() + "/"
				+ dataType0FileName);
		// An existing regular file counts as DOWNLOAD_OK with no request; a directory of that name
		// does not.
		if (!(dataType0.exists() && dataType0.isFile())) {
			int dataType0Status = download(fileSaveFolder.toString(), id, type,
					0);
			statusList.add(dataType0Status);
		} else {
			statusList.add(DOWNLOAD_OK);
		}

		// type 1
		switch (type) {
		// For data types 1 and 2, types 0 and 2 use the XML names and type 3 uses the .txt names.
		// Any other type gets only data type 0.
		case 0:
		case 2: {
			File dataType1 = new File(fileSaveFolder.toString() + "/"
					+ dataType1CityAndSceneFileName);
			if (!(dataType1.exists() && dataType1.isFile())) {
				int dataType1Status = download(fileSaveFolder.toString(), id,
						type, 1);
				statusList.add(dataType1Status);
			} else {
				statusList.add(DOWNLOAD_OK);
			}
			break;
		}

		case 3: {
			File dataType1 = new File(fileSaveFolder.toString() + "/"
					+ dataType1SpotFileName);
			if (!(dataType1.exists() && dataType1.isFile())) {
				int dataType1Status = download(fileSaveFolder.toString(), id,
						type, 1);
				statusList.add(dataType1Status);
			} else {
				statusList.add(DOWNLOAD_OK);
			}
			break;
		}
		}

		// type 2
		switch (type) {
		case 0:
		case 2: {

			File dataType1 = new File(fileSaveFolder.toString() + "/"
					+ dataType2CityAndSceneFileName);
			if (!(dataType1.exists() && dataType1.isFile())) {
				int dataType2Status = download(fileSaveFolder.toString(), id,
						type, 2);
				statusList.add(dataType2Status);
			} else {
				statusList.add(DOWNLOAD_OK);
			}
			break;
		}

		case 3: {
			File dataType1 = new File(fileSaveFolder.toString() + "/"
					+ dataType2SpotFileName);
			if (!(dataType1.exists() && dataType1.isFile())) {
				int dataType1Status = download(fileSaveFolder.toString(), id,
						type, 2);
				statusList.add(dataType1Status);
			} else {
				statusList.add(DOWNLOAD_OK);
			}
			break;
		}
		}

		// Only type 2 has a route file, fetched as data type 3.
		if (type == 2) {
			File dataType3 = new File(fileSaveFolder.toString() + "/"
					+ dataType3SceneFileName);
			if (!(dataType3.exists() && dataType3.isFile())) {
				int dataType3Status = download(fileSaveFolder.toString(), id,
						type, 3);
				statusList.add(dataType3Status);
			} else {
				statusList.add(DOWNLOAD_OK);
			}
		}

		// One success is enough: statuses [-1, 0, -1] give DOWNLOAD_OK.
		for (int statusCode : statusList) {
			if (statusCode == DOWNLOAD_OK) {
				status = DOWNLOAD_OK;
				break;
			}
		}
		return status;
	}

	/*
	 * 根据传递进来的id,type和datatype,然后根据downloadUrl，获取一个URL，根据该URL访问服务器，
	 * 得到相应的离线包数据，如果有数据，则将数据存放到File中
	 * 
	 * @param path 文件保存的文件夹
	 * 
	 * @param id ID
	 * 
	 * @param type 类型,0表示城市,2表示景区,3表示景点
	 * 
	 * @param datatype 数据类型,0到3,3为线路(只在景区才有)
	 * 
	 * @return 返回下载数据状态,成功为<code>DOWNLOAD_OK</code>,无数据为<code>DOWNLOAD_NOFILE</code>,失败为<code>DOWNLOAD_ERROR</code>
	 */
	private int download(String path, int id, int type, int dataType) {
		// -1 is DOWNLOAD_ERROR. It remains for a non-200 response, a missing Content-Disposition,
		// a name outside the folder, an empty body and any IOException.
		int status = -1;

		// 设置获取离线包的url
		String url = String.format(downloadUrl, id, type, dataType);
		Log.e("test", url);

		try {
			URL httpUrl = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) httpUrl
					.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(false);

			// 设置超时
			httpURLConnection.setReadTimeout(20000);
			// Connecting and reading each give up after 20 s with an IOException, which is caught
			// below.
			httpURLConnection.setConnectTimeout(20000);

			// 如果正常连接，则获取到输入流，然后存放到文件里
			if (httpURLConnection.getResponseCode() == 200) {
				String contentType = httpURLConnection.getContentType();
				// getContentType may return null when the server sends no Content-Type header, and
				// such a response is treated like any other non-file response.
				if (contentType != null
						&& contentType.startsWith("application/octet-stream")) {
					// 获取文件名字
					String contentDispositon = httpURLConnection
							.getHeaderField("Content-Disposition");
					// 索引关键字
					String keyWord = "filename=";
					// The file name is everything after "filename=", and any quotes or trailing
					// parameters are kept as part of it. If the header is absent, the download fails.
					if (contentDispositon == null) {
						httpURLConnection.disconnect();
						return status;
					}
					// "attachment; filename=index.xml" has the key at index 12, so the name starts
					// at 21 and is index.xml. If the key is absent, indexOf gives -1 and the name
					// is the header from index 8 on.
					String fileName = contentDispositon
							.substring(contentDispositon.indexOf(keyWord)
									+ keyWord.length());
					Log.e("test", fileName);

					File file = new File(path + "/" + fileName);
					// A name such as ../x that resolves outside the id folder is refused with
					// DOWNLOAD_ERROR before anything is read.
					if (!isInsideFolder(path, file)) {
						httpURLConnection.disconnect();
						return status;
					}
					InputStream inputStream = httpURLConnection
							.getInputStream();

					// 存放到内存BA，然后存入文件
					byte[] buffer = new byte[8 * 1024];
					int len = 0;
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					// The whole body is collected in memory before any file is opened, so an empty
					// body leaves no file behind.
					while ((len = inputStream.read(buffer)) != -1) {
						byteArrayOutputStream.write(buffer, 0, len);
						byteArrayOutputStream.flush();
					}
					byteArrayOutputStream.close();
					byte[] bytes = byteArrayOutputStream.toByteArray();
					if (bytes != null && bytes.length > 0) {
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						fileOutputStream.write(bytes);
						fileOutputStream.flush();
						fileOutputStream.close();
						downloadFile = file;
						status = DOWNLOAD_OK;
					}
				} else {
					// A 200 response whose content type is not application/octet-stream means
					// there is no file for this data type.
					status = DOWNLOAD_NOFILE;
				}
			}
			httpURLConnection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Canonical paths resolve . and .. segments, and a separator is appended to the base so that a
	 * sibling such as s/120 does not count as inside s/12. For example, base s/12 and file
	 * s/12/../13/a give s/13/a, which is rejected. If either path cannot be resolved, IOException
	 * propagates and download turns it into DOWNLOAD_ERROR.
	 */
	private static boolean isInsideFolder(String folder, File file)
			throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base
				+ File.separator);
	}

	/*
	 * 获取到指定类型的文件夹，如果文件夹不存在，则创建
	 * 
	 * @param type Data的Type类型
	 * 
	 * @return 返回指定类型的文件夹
	 */
	private String getTypeBaseFolderExist(int type) {

		// Types other than 0, 2 and 3 leave the path at mainDir itself.
		String path = mainDir;

		if (type == 0) {
			path += "/" + cityBaseFolderName;
		} else if (type == 2) {
			path += "/" + sceneBaseFolderName;
		} else if (type == 3) {
			path += "/" + spotBaseFolderName;
		}

		File file = new File(path);
		// mkdir creates one level only, so this relies on mainDir already existing.
		if (!file.exists()) {
			file.mkdir();
		}
		return path;
	}

	public File getDownloadFile() {
		return downloadFile;
	}
}
