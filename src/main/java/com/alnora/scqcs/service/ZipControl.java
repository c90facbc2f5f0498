/*
 * Writes a folder tree into a zip file. antzip opens the output stream and adds each direct child
 * of the source folder. addEntry recurses through directories, building each entry name from the
 * parent path. Any exception stops the walk, but the stream is still closed, so entries already
 * written remain in the file.
 */
package com.alnora.scqcs.service;

import com.alnora.scqcs.happytour.download.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip file.
 */
public class ZipControl {

	/**
	 * Zips everything under srcFolder into zipFile; entry names are relative to srcFolder
	 * (e.g. "&lt;spot&gt;/locationinfo.txt"). A failure is only logged.
	 */
	public void antzip(String srcFolder, String zipFile) {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			File src = new File(srcFolder);
			File[] files = src.listFiles();
			if (files != null) {
				for (File f : files) {
					// The source folder itself gets no entry, so entry names start at its
					// children.
					addEntry(out, f, f.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					// A failure while closing is ignored.
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void addEntry(ZipOutputStream out, File file, String name) throws Exception {
		if (file.isDirectory()) {
			// The trailing "/" marks a directory entry, so empty folders are kept in the archive.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					addEntry(out, f, name + "/" + f.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			// If the copy fails, the file stream is still closed, and the exception reaches
			// antzip, which skips the remaining entries.
			FileUtil.copyStream(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
