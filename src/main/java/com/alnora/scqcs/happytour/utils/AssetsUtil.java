package com.alnora.scqcs.happytour.utils;

import android.content.res.AssetManager;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.download.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the scene's author information (asset folder "authorinformation": the author info file
 * and its picture) to SUMMERPALACE_AUTHOR_PATH on the SD card. Files already there are kept.
 */
public class AssetsUtil {

	/**
	 * Each file is copied only once. An existing copy is never overwritten, so a changed asset
	 * does not replace it.
	 */
	public static void checkAssetFileCopy() {
		AssetManager am = MyApp.getInstance().getAssets();
		String assetDir = DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER;
		String saveDir = DefinitionAdv.SUMMERPALACE_AUTHOR_PATH;
		try {
			String[] files = am.list(assetDir);
			// A missing asset folder lists as empty, and then no target folder is created.
			if (files == null || files.length == 0) {
				return;
			}
			FileUtil.createFolders(saveDir);
			for (String fileName : files) {
				File outFile = new File(saveDir, fileName);
				// Makes repeated calls, e.g. on every start, cheap.
				if (outFile.exists()) {
					continue;
				}
				InputStream in = null;
				OutputStream out = null;
				try {
					in = am.open(assetDir + "/" + fileName);
					out = new FileOutputStream(outFile);
					FileUtil.copyStream(in, out);
				} catch (Exception e) {
					// a sub-folder cannot be opened as a file; it is skipped
					e.printStackTrace();
				} finally {
					if (in != null) in.close();
					if (out != null) out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
