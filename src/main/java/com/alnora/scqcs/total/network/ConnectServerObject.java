/*
 * HTTP client for the tour server. Each public request method builds a path and query under
 * BASE_URL and passes it to a private sender: common for GET, commonPost for a POST with a form
 * body, or commonFilePost for a multipart upload. getTopPictures does its own GET with the same
 * steps. Every sender returns a new IOStatusObject: status 111 with the body in raw when the
 * server answers HTTP 200, 333 for any other response code, and 222 when an exception is thrown.
 * Calls share no state beyond the static constants, and each blocks until the response is read or
 * a timeout fires.
 */
package com.alnora.scqcs.total.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ConnectServerObject {

	/**
	 * Prefix for every request, so each path handed to the senders must begin with "/".
	 */
	public static final String BASE_URL = "http://www.tourguide.example";
	/**
	 * Marks the edges of the multipart body parts and must be the same string sent in the
	 * Content-Type header.
	 */
	private static final String BOUNDARY = "1817Zx2asxYalYwS29nFSULO85Nq-PfSCSl";
	/**
	 * Both timeouts are in milliseconds, so 20000 gives 20 seconds to connect and another 20
	 * seconds between reads.
	 */
	public static final int ConnectTimeout = 20000;
	public static final int ReadTimeout = 20000;

	/**
	 * Only builds an absolute link and sends nothing; for example, id 5 and type 2 give BASE_URL +
	 * "/tour/share?id=5&type=2".
	 */
	public static String getShareURL(int id, int type) {
		String format = BASE_URL + "/tour/share?id=" + id + "&type=" + type;
		return format;
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, closes both streams, and decodes the
	 * bytes with the platform default charset; any read error goes to the caller, whose catch
	 * blocks map it to status 222.
	 */
	public static String readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024]; // 定义byte数组
		int len = 0;

		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		byte[] data = outStream.toByteArray();

		return new String(data);// 返回String类型
	}

	/**
	 * paramaters must already hold the path plus a ready query string, because it is appended to
	 * BASE_URL without any encoding here.
	 */
	private IOStatusObject common(String paramaters) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(BASE_URL + paramaters);
			// 只记录路径，查询参数里可能带有密码
			Log.e("test", url.getPath());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setDoInput(true);
			httpURLConnection.connect();
			// getResponseCode blocks until the status line arrives.
			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", responseCode + "");
			// Only 200 counts, so a 201 or 204 from the server still yields status 333 and leaves
			// raw unset.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw = readInputStream(inputStream);
				inputStream.close();
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(raw);
			} else {
				ioStatusObject.setStatus(333);
			}
		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so it has to be caught first or
			// its block would be unreachable; all three blocks set the same status 222.
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			// Runs on every path; the connection is still null only when building the URL or
			// opening the connection failed.
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return ioStatusObject;
	}

	/**
	 * Sends the whole file as one multipart part named "data", labelled image/jpeg whatever the
	 * file holds, with the query from paramaters on the URL; the file is read fully into memory by
	 * getBytes before it is written.
	 */
	private IOStatusObject commonFilePost(String paramaters, File file) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(BASE_URL + paramaters);
			// 只记录路径，查询参数里可能带有密码
			Log.e("test", url.getPath());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream outputStream = httpURLConnection.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			// Body layout: "--BOUNDARY" line, Content-Disposition line, Content-Type line, blank
			// line, the file bytes, then a line break and the closing "--BOUNDARY--" line.
			dataOutputStream.writeBytes("--" + BOUNDARY + "\r\n");
			// writeBytes keeps only the low 8 bits of each char, so the file name is URL-encoded
			// first; for example, "my photo.jpg" becomes "my+photo.jpg".
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"data\"; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8")
					+ "\"\r\n");

			dataOutputStream.writeBytes("Content-Type: image/jpeg\r\n");
			dataOutputStream.writeBytes("\r\n");

			dataOutputStream.write(getBytes(file));

			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("--" + BOUNDARY + "--\r\n");
			dataOutputStream.writeBytes("\r\n");
			// getOutputStream has already opened the connection, so no connect call comes before
			// the status is read here.
			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", responseCode + "");
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw = readInputStream(inputStream);
				Log.e("test", "" + raw);
				inputStream.close();
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(raw);
			} else {
				ioStatusObject.setStatus(333);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return ioStatusObject;
	}

	/**
	 * paramURL goes on the URL while paramaters is written as the request body, turned to bytes
	 * with the platform default charset.
	 */
	private IOStatusObject commonPost(String paramURL, String paramaters) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(BASE_URL + paramURL);
			Log.e("test", url.toString());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(paramaters.getBytes());
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", responseCode + "");
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw = readInputStream(inputStream);
				Log.e("test", "" + raw);
				inputStream.close();
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(raw);
			} else {
				ioStatusObject.setStatus(333);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return ioStatusObject;
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks; a missing file throws, and the caller turns
	 * that into status 222.
	 */
	private byte[] getBytes(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public IOStatusObject downloadInfo(int id, int type) {
		// For example, id 12 and type 3 give "/tour/downinfo?id=12&type=3".
		String params = "/tour/downinfo?id=%d&type=%d";
		params = String.format(params, id, type);
		return common(params);
	}

	public IOStatusObject rmHome(int mouth) {
		// The mouth argument is sent as the month query value.
		String params = "/tour/RmHome?month=%d";
		params = String.format(params, mouth);
		return common(params);
	}

	// 评论列表
	public IOStatusObject commentList(int id, int type, int page) {
		// The query starts with "?&", so id 4, type 1 and page 2 give
		// "/tour/commentlist?&id=4&type=1&page=2".
		String params = "/tour/commentlist?&id=%d&type=%d&page=%d";
		params = String.format(params, id, type, page);
		return common(params);
	}

	// 发表评论
	public IOStatusObject comment(int id, int o_type, int u_type, String name, String pw, String comment) {
		// These fields go in the POST body to "/tour/comment" rather than in the URL.
		String params = "id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&comment=%s";
		params = String.format(params, id, o_type, u_type, name, pw, comment);
		String url = "/tour/comment";
		return commonPost(url, params);
	}

	// 重置密码
	public IOStatusObject resetPw(String phone, String zone, String pw, String code) {
		String params = "/tour/reset_pw?phone=%s&zone=%s&pw=%s&code=%s";
		params = String.format(params, phone, zone, pw, code);
		return common(params);
	}

	// 短信验证
	public IOStatusObject smsVervify(String phone, String zone, String key, String code) {
		String params = "/tour/sms_vervify?phone=%s&zone=%s&key=%s&code=%s";
		params = String.format(params, phone, zone, key, code);
		return common(params);
	}

	// 收藏行程线
	public IOStatusObject collectRouteLine(int routeLineId, int u_type, String name, String pw) {
		// Trip lines are collected with object type 7, as noted at collect.
		return addCollect(routeLineId, 7, u_type, name, pw);
	}

	// 取消收藏行程线
	public IOStatusObject removeCollectRouteLine(int routeLineId, int u_type, String name, String pw) {
		return removeCollect(routeLineId, 7, u_type, name, pw);
	}

	// 添加收藏
	// 删除收藏
	// o-type 7行程
	// action 1 收藏 0 取消收藏
	private IOStatusObject collect(int id, int o_type, int u_type, String name, String pw, int action) {
		// For example, addCollect with id 9 and o_type 7 sends
		// "/tour/collect?id=9&o_type=7&...&action=1", while removeCollect sends the same query
		// ending in action=0.
		String param = "/tour/collect?id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&action=%d";
		param = String.format(param, id, o_type, u_type, name, pw, action);
		return common(param);
	}

	public IOStatusObject addCollect(int id, int o_type, int u_type, String name, String pw) {
		return collect(id, o_type, u_type, name, pw, 1);
	}

	public IOStatusObject removeCollect(int id, int o_type, int u_type, String name, String pw) {
		return collect(id, o_type, u_type, name, pw, 0);
	}

	// 文件上传
	public IOStatusObject head_upload(int u_type, String name, String pw, File file) {
		// The user fields travel in the query and the image travels in the multipart body.
		String params = "/tour/head_upload?u_type=%d&name=%s&pw=%s";
		params = String.format(params, u_type, name, pw);
		return commonFilePost(params, file);
	}

	public IOStatusObject getCollectList(int u_type, String name, String pw) {
		String params = "/tour/collectlist?u_type=%d&name=%s&pw=%s";
		params = String.format(params, u_type, name, pw);
		return common(params);
	}

	public IOStatusObject modifyAlias(int type, String name, String pw, String alias) {
		// The alias is encoded as UTF-8, so "a b" becomes "a+b"; if that throws, the alias is sent
		// unencoded.
		try {
			alias = URLEncoder.encode(alias, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Passes null for every other optional field, so only the alias is added to the query.
		return modifyUserInfo(type, name, pw, null, alias, null, null, null);
	}

	/**
	 * Returns null without sending anything when name or pw is null, so callers must check for
	 * null before reading the status.
	 */
	public IOStatusObject modifyUserInfo(int type, String name, String pw, String deviceId, String alias, String address, String email, String head) {
		IOStatusObject object = null;
		if (name != null && pw != null) {
			StringBuilder params = new StringBuilder("/tour/user?");
			params.append("type=" + type);
			params.append("&name=" + name);
			params.append("&pw=" + pw);
			// Optional fields are added only when non-null, always in the order device, alias,
			// address, email, head, and as given without encoding; for example, type 1 with only
			// an alias gives "/tour/user?type=1&name=...&pw=...&alias=x".
			if (deviceId != null) {
				params.append("&device=" + deviceId);
			}

			if (alias != null) {
				params.append("&alias=" + alias);
			}
			if (address != null) {
				params.append("&address=" + address);
			}
			if (email != null) {
				params.append("&email=" + email);
			}
			if (head != null) {
				params.append("&head=" + head);
			}
			object = common(params.toString());
		}

		return object;
	}

	public IOStatusObject useMobileLogout(String name, String pw, String device) {
		// Mobile users are sent with user type 1.
		return logout(1, name, pw, device);
	}

	public IOStatusObject logout(int u_type, String name, String pw, String device) {
		// Login and logout share the "/tour/login" path and differ only in status=0 here against
		// status=1 in login.
		String params = "/tour/login?type=%d&name=%s&pw=%s&device=%s&status=0";
		params = String.format(params, u_type, name, pw, device);
		return common(params);
	}

	public IOStatusObject useMobileLogin(String name, String pw, String device) {
		return login(1, name, pw, device);
	}

	public IOStatusObject login(int u_type, String name, String pw, String device) {
		String params = "/tour/login?type=%d&name=%s&pw=%s&device=%s&status=1";
		params = String.format(params, u_type, name, pw, device);
		return common(params);
	}

	public IOStatusObject verifyPhone(String locateCode, String phone) {
		// locateCode is sent as the zone value.
		String params = "/tour/verify?zone=%s&phone=%s";
		params = String.format(params, locateCode, phone);
		return common(params);
	}

	public IOStatusObject register(String phone, String zone, String pw, String device, String key, String code) {
		String params = "/tour/register?phone=%s&zone=%s&pw=%s&device=%s&key=%s&code=%s";
		params = String.format(params, phone, zone, pw, device, key, code);
		return common(params);
	}

	// 首页内容
	public IOStatusObject getIndexRecommendCitys() {
		// Without arguments this asks "/tour/city" with no query, while getCity adds place and
		// page.
		String url = "/tour/city";
		return common(url);
	}

	public IOStatusObject getIndexRecommendScenes() {
		String url = "/tour/scene";
		return common(url);
	}

	public IOStatusObject getIndexRecommendScenesWithPage(int page) {
		String url = "/tour/scene?page=" + page;
		return common(url);
	}

	public IOStatusObject getIndexRecommendScenes(int id) {
		// Uses the key id, while getSceneInfoUseID asks the same path with s_id.
		String url = "/tour/scene?id=" + id;
		return common(url);
	}

	public IOStatusObject getIndexRecommendThemes() {
		String url = "/tour/rm_subject_list";
		return common(url);
	}

	public IOStatusObject getRecommendMonthCitys(int page, int month) {
		String url = "/tour/rm_month_city?page=" + page + "&month=" + month;
		return common(url);
	}

	/**
	 * Follows the same steps and status codes as common for "/tour/home".
	 */
	public IOStatusObject getTopPictures() {
		HttpURLConnection httpURLConnection = null;
		IOStatusObject ioStatusObject = new IOStatusObject();
		try {
			URL url = new URL(BASE_URL + "/tour/home");
			Log.e("test", url.toString());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setDoInput(true);
			httpURLConnection.connect();
			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", responseCode + "");
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw = readInputStream(inputStream);
				inputStream.close();
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(raw);
			} else {
				ioStatusObject.setStatus(333);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return ioStatusObject;
	}

	public IOStatusObject search(String searchText) {
		// The one-argument encode uses the platform default charset, and a null searchText throws
		// before common is reached, so that error is not turned into a status.
		String params = "/tour/search?name=" + URLEncoder.encode(searchText);
		return common(params);
	}

	public IOStatusObject getRouteLine(int page) {
		// Passing null for place leaves the place value out of the query.
		return getRouteLine(page, null);
	}

	public IOStatusObject getRouteLineUseId(int id) {
		String params = "/tour/RouteLine?id="+id;
		return common(params);
	}

	public IOStatusObject getRouteLine(int page, Integer place) {
		// For example, page 2 and place 5 give "/tour/RouteLine?page=2&place=5".
		String params = "/tour/RouteLine?page=" + page;
		if (place != null)
			params += "&place=" + place;
		return common(params);
	}

	public IOStatusObject getLineParam(String id) {
		// The id string is appended as given, without encoding.
		String params = "/tour/LineParam?id=" + id;
		return common(params);
	}

	// 默认取第一页
	public IOStatusObject getCity(int place) {
		return getCity(place, 1);
	}

	public IOStatusObject getCity(int place, int page) {
		String params = "/tour/city?place=" + place + "&page=" + page;
		return common(params);
	}

	public IOStatusObject getRecommendCityUseThemeID(int themeId, int page) {
		// The theme ID is sent as the type value.
		String params = "/tour/rm_subject_city?page=" + page + "&type=" + themeId;
		return common(params);
	}

	public IOStatusObject getCityInfoUseID(int id) {
		String params = "/tour/city_info?id=" + id;
		return common(params);
	}

	public IOStatusObject getSceneInfoUseID(int id) {
		String params = "/tour/scene?s_id=" + id;
		return common(params);
	}

	public IOStatusObject addBeen(int id, int type) {
		// For example, id 8 and type 1 give "/tour/addBeen?id=8&type=1".
		String params = "/tour/addBeen?id=%d&type=%d" ;
		params = String.format(params, id,type);
		return common(params);
	}
}
