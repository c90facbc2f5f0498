package com.alnora.scqcs.happytour.reglex;

import com.alnora.scqcs.happytour.utils.Configure;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a web page as text.
 */
public class HtmlRequest {

	/** GET the URL; the body as UTF-8 text, or null on any failure or a non-200 answer. */
	public static String getPage(String strUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setRequestMethod("GET");
			// Connect and read timeouts are 20 s each.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// A non-200 answer gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			String body = Configure.readFile(in, "UTF-8");
			in.close();
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
