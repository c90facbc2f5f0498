package com.alnora.scqcs.happytour.utils;

import android.content.Context;

import com.alnora.scqcs.happytour.download.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the small XML configuration files shipped in the assets (e.g. the author info, whose
 * values sit in tags such as &lt;aut_name&gt;...&lt;/aut_name&gt;).
 */
public class Configure {

	/**
	 * Returns the text of the first &lt;key&gt; element of the asset file, read in the given
	 * encoding, or "" when the asset or the tag is missing.
	 */
	public static String getValueFromAsset(Context context, String strFilePath, String key, String encoding) {
		// "" is also the result for a tag that is present but empty.
		String strValue = "";
		InputStream in = null;
		try {
			in = context.getAssets().open(strFilePath);
			String content = readFile(in, encoding);
			// The key is quoted, so regex characters in it match literally. The lazy group stops
			// at the first closing tag, and DOTALL lets a value span lines.
			Matcher m = Pattern.compile("<" + Pattern.quote(key) + ">(.*?)</" + Pattern.quote(key) + ">",
					Pattern.DOTALL).matcher(content);
			if (m.find()) {
				// Spaces and line breaks around the value are removed: "<k> a b </k>" gives "a b".
				strValue = m.group(1).trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return strValue;
	}

	/**
	 * Reads the whole stream as text in the given encoding.
	 */
	public static String readFile(InputStream in, String encoding) throws IOException {
		// The whole stream is held in memory; in is not closed here.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtil.copyStream(in, out);
		return new String(out.toByteArray(), encoding);
	}
}
