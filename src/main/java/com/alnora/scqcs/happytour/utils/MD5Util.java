package com.alnora.scqcs.happytour.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lowercase hex characters, used for password hashes (MD5(phone+password)),
 * temp and image file names and ids.
 */
public class MD5Util {

	/**
	 * MD5 of the UTF-8 bytes of str.
	 */
	public static String getStringMd5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// UTF-8 gives the same digest for the same text on every device. A null str is caught
			// and gives null.
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * MD5 of the file's content, or null if it cannot be read.
	 */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Read in 8 KB chunks, so large files are never held whole.
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops sign extension for negative bytes, and two digits per byte keep
			// leading zeros: 0x0A gives "0a". forDigit yields lowercase.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
