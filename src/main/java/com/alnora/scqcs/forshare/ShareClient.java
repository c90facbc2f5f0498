package com.alnora.scqcs.forshare;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.alnora.scqcs.happytour.reglex.HtmlRequest;
import com.alnora.scqcs.happytour.utils.Configure;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * HTTP helper behind the /Share/* and /digest/* calls. Every call returns the response body as
 * UTF-8 text, or "" when the request fails or the answer is not HTTP 200 (callers test the text,
 * e.g. for "success" or "true").
 */
@SuppressWarnings("deprecation")
public class ShareClient {
	/**
	 * Both timeouts are in milliseconds (20 s). post() and uploadFile() share them: one covers
	 * connecting, the other each wait for data.
	 */
	private static final int ConnectTimeout = 20000;
	private static final int ReadTimeout = 20000;

	/** POST the text body (UTF-8) to the URL. */
	public static String SetIndex(String strUrl, String body) {
		return post(strUrl, body, "text/plain; charset=UTF-8");
	}

	/** POST the JSON text (UTF-8) to the URL. */
	public static String Uploadjson(String strUrl, String json) {
		return post(strUrl, json, "application/json; charset=UTF-8");
	}

	/** GET the URL; the body, or "" on any failure or a non-200 answer. */
	public static String getbackdata(String strUrl) {
		// getPage() answers null on failure; it is turned into "" so that every call of this class
		// returns text.
		String page = HtmlRequest.getPage(strUrl);
		return page == null ? "" : page;
	}

	/** POST the file as multipart/form-data, part "data" with its file name. */
	public static String uploadFile(File file, String strUrl) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", ConnectTimeout);
			httpClient.getParams().setParameter("http.socket.timeout", ReadTimeout);
			HttpPost httpPost = new HttpPost(strUrl);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("data", new FileBody(file));
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			// The entity is read before the status is checked, so it is consumed on every path. A
			// non-200 answer still gives "".
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				return "";
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** True when the bytes are valid UTF-8. */
	public static boolean isUTF8(byte[] bytes) {
		try {
			Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	/**
	 * Sends body as UTF-8 bytes with the given content type. Any exception is logged and gives "".
	 */
	private static String post(String strUrl, String body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(ConnectTimeout);
			conn.setReadTimeout(ReadTimeout);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			// The request body must be complete before readResponse() asks for the status.
			out.close();
			return readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				// Runs on success, on failure and after a non-200 answer.
				conn.disconnect();
			}
		}
	}

	private static String readResponse(HttpURLConnection conn) throws Exception {
		// Non-200 answers give "" without reading their body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		String body = Configure.readFile(in, "UTF-8");
		in.close();
		return body;
	}
}
