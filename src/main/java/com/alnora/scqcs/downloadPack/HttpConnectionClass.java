/*
 * Fetches a URL with a plain GET and wraps the outcome in an IOStatus. A 200 response gives OK
 * with the body text, any other status gives ERROR_NOT_200, and any thrown exception gives
 * ERROR_IO_EXCEPTION. The connection is disconnected on every path.
 */
package com.alnora.scqcs.downloadPack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnectionClass {
	
	public IOStatus getDownloadSceneVoiceData(String link) {
		IOStatus ioStatus = new IOStatus();
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(link);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(false);
			// A read waiting over 8 seconds or a connect over 6 seconds throws, which ends as
			// ERROR_IO_EXCEPTION.
			httpURLConnection.setReadTimeout(8000);
			httpURLConnection.setConnectTimeout(6000);
			httpURLConnection.connect();
			if (httpURLConnection.getResponseCode() == 200) {
				InputStream inputStream = httpURLConnection.getInputStream();
				String raw =readInputStream(inputStream);
				if(raw == null){
					ioStatus.setError(IOStatus.ERROR_IO_EXCEPTION);
				}else{
					ioStatus.setError(IOStatus.OK);
					ioStatus.setRaw(raw);
				}
			} else {
				ioStatus.setError(IOStatus.ERROR_NOT_200);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatus.setError(IOStatus.ERROR_IO_EXCEPTION);
		} catch (IOException e){
			e.printStackTrace();
			ioStatus.setError(IOStatus.ERROR_IO_EXCEPTION);
		} catch (Exception e){
			e.printStackTrace();
			ioStatus.setError(IOStatus.ERROR_IO_EXCEPTION);
		} finally{
			if(httpURLConnection != null){
				httpURLConnection.disconnect();
			}
		}
		return ioStatus;
	}
	
	/**
	 * Reads in 1024-byte chunks until end of stream, closes both streams, and decodes the whole
	 * body with the platform default charset.
	 */
	private String readInputStream(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while( (len=inStream.read(buffer)) != -1){
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();//网页的二进制数据
		outStream.close();
		inStream.close();
		return new String(data);
	}
}
