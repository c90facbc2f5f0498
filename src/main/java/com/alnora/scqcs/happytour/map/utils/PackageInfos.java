package com.alnora.scqcs.happytour.map.utils;

import com.alnora.scqcs.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The package version seen at the last start, kept in a file under DefinitionAdv.filesDirPath so
 * the splash can tell the first run after an upgrade (updateStatus) and unpack the content again.
 */
public class PackageInfos implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String FILE_NAME = "PackageInfos.dat";

	public boolean updateStatus;
	public String pkgVersion;

	private static PackageInfos shareAdObject;

	/** The held object, read from the file on first use; null if none was saved. */
	public static PackageInfos getShareAdObject() {
		if (shareAdObject == null) {
			ObjectInputStream in = null;
			try {
				File file = new File(DefinitionAdv.filesDirPath, FILE_NAME);
				if (file.exists()) {
					in = new ObjectInputStream(new FileInputStream(file));
					shareAdObject = (PackageInfos) in.readObject();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return shareAdObject;
	}

	public static void SetShareADObject(PackageInfos obj) {
		shareAdObject = obj;
	}

	/** Writes the held object to the file. */
	public static void SaveShareADObject() {
		if (shareAdObject == null) {
			return;
		}
		ObjectOutputStream out = null;
		try {
			File dir = new File(DefinitionAdv.filesDirPath);
			dir.mkdirs();
			out = new ObjectOutputStream(new FileOutputStream(new File(dir, FILE_NAME)));
			out.writeObject(shareAdObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
