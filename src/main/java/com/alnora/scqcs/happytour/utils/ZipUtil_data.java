/*
 * Extracts a zip file from disk into a target folder. Each entry name is shortened by ripper,
 * which drops everything up to the given filter segment and one more character. Entries whose
 * shortened name would resolve outside the target folder are skipped. Directory entries are
 * created as folders, and file entries are copied in BUFFER-sized chunks; any failure is printed
 * and rethrown to the caller.
 */
package com.alnora.scqcs.happytour.utils;

import android.util.Log;

import com.alnora.scqcs.happytour.download.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil_data {
	private static final String TAG = "ZipUtil_data";
	private static final int BUFFER = 1048;

	//解压data數據夾等
	public static void unZipFile(final String savepath, final String zipfileName, final String dir) throws Exception {
		try {
			FileInputStream fis = new FileInputStream(zipfileName);
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(fis));
 
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Example: a shortened name of "../x" under base /data/a canonicalises to /data/x,
				// so the entry is skipped.
				if (!isWithinDir(savepath, ripper(entry.getName(), dir))) {
					continue;
				}
				int count;
				byte data[] = new byte[BUFFER];
				if (entry.isDirectory()) {
					try {
						// savepath is joined to the name by plain concatenation, so it needs a
						// trailing separator to land inside the folder.
						FileUtil.createFolders(savepath + ripper(entry.getName(), dir));	
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(getRealFileName(savepath, ripper(entry.getName(), dir))));
					// ZipInputStream.read returns -1 at the end of the current entry, not at the
					// end of the archive, so this copies exactly one entry.
					while ((count = in.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
						dest.flush();
						dest.close();
				}
			}
			in.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
 
	/**
	 * Creates baseDir if it is missing and resolves the name beneath it. Parent folders inside the
	 * name are not created here.
	 */
	private static File getRealFileName(final String baseDir, final String absFileName) {
		File ret = new File(baseDir);
		if (!ret.exists()) {
			ret.mkdirs();
		}
		
		File ret2 = new File(ret, absFileName);
		
		return ret2;
	}

	private static boolean isWithinDir(final String baseDir, final String name) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as /data/ab from matching the base /data/a.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String target = new File(base, name).getCanonicalPath();
		return target.equals(basePath) || target.startsWith(prefix);
	}

	private static String ripper(final String absFileName, final String strFilter) {

		String strTmp = absFileName;
		Log.i(TAG, "unZipFile ripper 1 = strTmp "+strTmp);
		// Example: "pkg/data/img/a.png" with filter "data" gives index 4, plus 4 plus 1, which is
		// 9, leaving "img/a.png". If the filter is absent, indexOf returns -1, and the cut starts
		// at the filter length.
		strTmp = strTmp.substring((strTmp.indexOf(strFilter) + strFilter.length()) + 1);
		Log.i(TAG, "unZipFile rippe r2  = strTmp "+strTmp);
		return strTmp;
	}
	
}
