package com.alnora.scqcs.happytour.map.utils;

import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.trace.SerializabelUtil;

import java.io.Serializable;

/**
 * The package version seen at the last start, kept in a file under DefinitionAdv.filesDirPath so
 * the splash can tell the first run after an upgrade (updateStatus) and unpack the content again.
 */
public class PackageInfos implements Serializable {
	/**
	 * A fixed value keeps files saved earlier readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private static final String FILE_NAME = "PackageInfos.dat";

	public boolean updateStatus;
	public String pkgVersion;

	private static PackageInfos shareAdObject;

	/** The held object, read from the file on first use; null if none was saved. */
	public static PackageInfos getShareAdObject() {
		if (shareAdObject == null) {
			try {
				shareAdObject = (PackageInfos) SerializabelUtil.ReadObject(DefinitionAdv.filesDirPath, FILE_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shareAdObject;
	}

	/**
	 * Changes only the held object; SaveShareADObject() writes it.
	 */
	public static void SetShareADObject(PackageInfos obj) {
		shareAdObject = obj;
	}

	/** Writes the held object to the file. */
	public static void SaveShareADObject() {
		// With no held object nothing is written, and any earlier file stays.
		if (shareAdObject == null) {
			return;
		}
		try {
			SerializabelUtil.SaveObject(DefinitionAdv.filesDirPath, FILE_NAME, shareAdObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
