/*
 * Extracts each entry of a zip stream under destDir, creating folders as needed and overwriting
 * files already there. An exception stops extraction, and files written before it stay on disk.
 */
package com.alnora.scqcs.service;

import com.alnora.scqcs.happytour.download.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip stream (e.g. the asset resource.zip) into a folder, replacing files already there.
 */
public class ZipUtil {

	public static void unzip(InputStream is, String destDir) {
		try {
			ZipInputStream in = new ZipInputStream(is);
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created for each file because a file entry may come before,
				// or without, an entry for its directory.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					// The zip stream reports end-of-data at the end of the current entry, so only
					// that entry's bytes are copied.
					FileUtil.copyStream(in, out);
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
