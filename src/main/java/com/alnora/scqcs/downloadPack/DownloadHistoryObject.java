/*
 * Serializable record mapping a scene id to its stored file names; the map is created lazily, so
 * getFileMap and addItem never see it null.
 */
package com.alnora.scqcs.downloadPack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 这个类表示下载的缓存 **/
public class DownloadHistoryObject implements Serializable{
	
	private static final long serialVersionUID = -5998973858460848841L;
	private Map<Integer, List<String>> files;
	
	public Map<Integer, List<String>> getFileMap() {
		create();
		return files;
	}
	
	private void create(){
		if(files == null){
			files = new HashMap<Integer, List<String>>();
		}
	}
	
	/**
	 * Replaces any earlier list for the same id.
	 */
	public void addItem(int scene_id, List<String> newfileList){
		create();
		 files.put(scene_id, newfileList);
	}

}
