/*
 * Encodes and decodes files, byte arrays and streams by swapping the high and low four bits of
 * every byte. Applying the swap twice restores the original byte, so each encrypt method and its
 * decrypt counterpart run the same per-byte expression. The file methods stream in 4096-byte
 * chunks and report success as a boolean. The stream and string variants read the whole input into
 * one array and return null when an exception occurs.
 */
package com.alnora.scqcs.happytour.utils;

import android.util.Log;

import com.alnora.scqcs.happytour.download.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class XMEnDecrypt {
	public static final String TAG = "XMEnDecrypt";
		
	/**
	 * Returns false without touching anything when the source is missing or is not a regular file.
	 * Any existing target is deleted first, and any exception during copying turns the result to
	 * false.
	 */
	public static boolean XMEncryptFile(String strOldFile,String strNewFile){
		boolean blOut = false;
		File file = new File(strOldFile);
		if ((file.exists() == false) || (file.isFile() == false)) {
			return blOut;
		}
		
		File newfile = new File (strNewFile);
		if (newfile.exists()){
			FileUtil.delFile(strNewFile);
		}
		
		try {
			FileInputStream finstream = new FileInputStream(file);
			FileOutputStream foutStream = new FileOutputStream(newfile);
			
			byte[] btBuffer = new byte[4096];
			
			while(true) {
				int iLen = finstream.read(btBuffer);
					if (iLen == -1) {
						break;
					}
					byte[] btTmp = new byte[4096];
					// swap the high and low nibble of each byte
					for (int iIndex =0; iIndex < iLen; iIndex++){
						// Example: 0x3A gives low nibble 0xA shifted to 0xA0, and high nibble 0x30
						// shifted down to 0x3, so the result is 0xA3.
						btTmp[iIndex] = (byte) ((((btBuffer[iIndex] & 0x0F) << 4) | (((btBuffer[iIndex] & 0xF0) >> 4) & 0x0F)));
					}
					// Only iLen bytes are written because the last read of the file is usually
					// shorter than the 4096-byte buffer.
					foutStream.write(btTmp,0,iLen);
			}

			finstream.close();
			foutStream.close();
			
			blOut = true;
		}catch (Exception e) {
			blOut = false;
		}
		
		return blOut;
	}
	
	
	/**
	 * Produces the same output as XMEncryptFile, since swapping nibbles twice restores each byte.
	 * The target is not deleted first; FileOutputStream truncates it instead. Paths are logged
	 * under the tag "SpotActivity".
	 */
	public static boolean XMDecryptFile(String strOldFile,String strNewFile){
		boolean blOut = false;
		Log.v("SpotActivity", "strOldFile = "+strOldFile);
		Log.v("SpotActivity", "strNewFile = "+strNewFile);
		File file = new File(strOldFile);
		if ((file.exists() == false) || (file.isFile() == false)) {
			return blOut;
		}
		Log.v("SpotActivity", "strNewFile2 = "+strNewFile);
		File newfile = new File (strNewFile);
		Log.v("SpotActivity", "strNewFile3 = "+strNewFile);
		try {
			FileInputStream finstream = new FileInputStream(file);
			FileOutputStream foutStream = new FileOutputStream(newfile);
			
			byte[] btBuffer = new byte[4096];
			
			while(true) {
				int iLen = finstream.read(btBuffer);
					if (iLen == -1) {
						break;
					}
					byte[] btTmp = new byte[4096];
					for (int iIndex =0; iIndex < iLen; iIndex++){
						btTmp[iIndex] = (byte) ((((btBuffer[iIndex] & 0x0F) << 4) | (((btBuffer[iIndex] & 0xF0) >> 4) & 0x0F)));
					}
					foutStream.write(btTmp,0,iLen);
			}

			finstream.close();
			foutStream.close();
			
			blOut = true;
		}catch (Exception e) {
			blOut = false;
		}
		
		return blOut;
	}
	
	/**
	 * Returns a new array of the same length with each byte's nibbles swapped. An empty input
	 * returns null. A null input throws NullPointerException from the length check, which sits
	 * outside the try.
	 */
	public static byte[] XMEncryptString(byte[] btOld){
		byte[] btBuffer = null;
		if (btOld.length > 0) {
			try {
			btBuffer = new byte[btOld.length];
			for (int iIndex = 0; iIndex < btOld.length; iIndex++) {
				btBuffer[iIndex] = (byte) ((((btOld[iIndex] & 0x0F) << 4) | (((btOld[iIndex] & 0xF0) >> 4) & 0x0F)));
			}	
			}catch (Exception e) {
				btBuffer = null;
			}

		}
		return btBuffer;
	}
	
	/**
	 * Same transform as XMEncryptString, so passing its output through here returns the original
	 * bytes.
	 */
	public static byte[] XMDecryptString(byte[] btOld){
		byte[] btBuffer = null;
		if (btOld.length > 0) {
			try {
			btBuffer = new byte[btOld.length];
			for (int iIndex = 0; iIndex < btOld.length; iIndex++) {
				btBuffer[iIndex] = (byte) ((((btOld[iIndex] & 0x0F) << 4) | (((btOld[iIndex] & 0xF0) >> 4) & 0x0F)));
			}	
			}catch (Exception e) {
				btBuffer = null;
			}

		}
		return btBuffer;
	}
	
	/**
	 * The buffer is sized from in.available() and filled by one read call. The input stream is
	 * closed here, and null is returned if any exception occurs.
	 */
	public static InputStream XMDecrypt(InputStream in) {

		InputStream bIn = null;
		try {
			int iFilesize = in.available();
			byte[] btBuffer = new byte[iFilesize];
			int iLen = in.read(btBuffer, 0, iFilesize);
			// When the single read returns fewer bytes than available() reported, the buffer is
			// returned as read: no bytes are swapped and any unfilled tail stays zero.
			if (iLen == iFilesize){
				for (int iIndex = 0;iIndex < iFilesize; iIndex++ ){
				btBuffer[iIndex] = (byte) ((((btBuffer[iIndex] & 0x0F) << 4) | (((btBuffer[iIndex] & 0xF0) >> 4) & 0x0F)));
				}
			}

			in.close();
			bIn = new  ByteArrayInputStream(btBuffer, 0, iFilesize);
	
		}catch (Exception e) {		
		}
		return bIn;
	}
	
	/**
	 * Only existence is checked here, not whether the path is a regular file, so opening a
	 * directory fails inside the try and null is returned.
	 */
	public static InputStream XMDecrypt(String strOldFile){
		InputStream bIn = null;
		File file = new File(strOldFile);
		if ((file.exists() == false)){
			return bIn;
		}
		
		try {
			FileInputStream finstream = new FileInputStream(file);
			int iFilesize = finstream.available();
	
			byte[] btBuffer = new byte[iFilesize];
			
			int iLen = finstream.read(btBuffer, 0, iFilesize);
			if (iLen == iFilesize){
				for (int iIndex = 0;iIndex < iFilesize; iIndex++ ){
				btBuffer[iIndex] = (byte) ((((btBuffer[iIndex] & 0x0F) << 4) | (((btBuffer[iIndex] & 0xF0) >> 4) & 0x0F)));
				}
			}

			finstream.close();
			bIn = new  ByteArrayInputStream(btBuffer, 0, iFilesize);
	
		}catch (Exception e) {		
		}
		return bIn;		
	}
	
	public static String XMDecrypts(String strOldFile){
		String strOut = null;
		File file = new File(strOldFile);
		if ((file.exists() == false)){
			return strOut;
		}
		
		try {
			FileInputStream finstream = new FileInputStream(file);
			int iFilesize = finstream.available();
			byte[] btBuffer = new byte[iFilesize];
			
			int iLen = finstream.read(btBuffer, 0, iFilesize);
			if (iLen == iFilesize){
				for (int iIndex = 0;iIndex < iFilesize; iIndex++ ){
				btBuffer[iIndex] = (byte) ((((btBuffer[iIndex] & 0x0F) << 4) | (((btBuffer[iIndex] & 0xF0) >> 4) & 0x0F)));
				}
			}

			finstream.close();
			
			ByteArrayInputStream toStream = new  ByteArrayInputStream(btBuffer, 0, iFilesize);
			// The decoded bytes are read as UTF-8 text. The method returns null when the file is
			// missing or any step throws.
			strOut = new String(btBuffer, 0, iFilesize, "utf-8");
	
		}catch (Exception e) {		
		}
		return strOut;		
	}
	
	

}
