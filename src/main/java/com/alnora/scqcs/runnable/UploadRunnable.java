/*
 * Runs only when checkNetworkStatus returns 1. It collects every file in the image upload folder,
 * plus text notes under each "com."-prefixed folder's yhy_onsite tree, and hands the whole list to
 * one HttpMultipartPostNotify. Text notes are found two levels down, in the onsite folder and then
 * in each spot folder. Kept notes are .txt files other than otherinfo.txt, matched in any letter
 * case.
 */
package com.alnora.scqcs.runnable;

import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.upload.HttpMultipartPostNotify;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件工具
 */
public class UploadRunnable implements Runnable {
	
	public UploadRunnable(){
		
	}
	
	@Override
	public void run() {
		if(MyApp.checkNetworkStatus()==1){
			// isUploadImg is always true here, so every plain file in the image folder is listed.
			boolean isUploadImg = true;
			List<String> listUpload = new ArrayList<String>();
			
			String strImageUploadFolder = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
			Log.v("test", "strImageUploadFolder = " + strImageUploadFolder);
			File file = new File(strImageUploadFolder);
			if (file.isDirectory()) {
				File[] filelist = file.listFiles();
				for (int i = 0; i < filelist.length; i++) {
					File fTmp = filelist[i];
					if (fTmp.isFile() && isUploadImg) {
						listUpload.add(fTmp.getAbsolutePath());
					}
				}
			}
			// This loop only logs the collected image paths.
			for (int i = 0; i < listUpload.size(); i++) {
				Log.v("test", "i="+i+" image listUpload="+listUpload.get(i));
			}
			// 判断是否存在语音及文字描述
			
			String strUploadFolder = DefinitionAdv.AUDIOTOUR_PATH;
			File file1 = new File(strUploadFolder);
			if (file1.isDirectory()) {//是否为目录
				File[] filelist = file1.listFiles();
				for (int i = 0; i < filelist.length; i++) {
					File fFolder = filelist[i];
					// Only directories whose names start with "com." are searched, each at the
					// fixed subpath yhy_onsite.
					if (fFolder.isDirectory() && fFolder.getName().startsWith("com.")) {
						String strOnsite =  fFolder.getAbsolutePath() + File.separator + "yhy_onsite" + File.separator;
						Log.v("test", "strOnsite1 = " + strOnsite);
						listUpload.addAll(processOnsite(strOnsite));
					}
				}
			}			
			
			// The list is handed over even when empty, and the upload starts with execute.
			HttpMultipartPostNotify upl = new HttpMultipartPostNotify(listUpload);
			upl.execute();			
		}
	}	
	
	private List<String> processOnsite(String strOnsiteFolder) {
		List<String> listTxtUpload = new ArrayList<String>();
		Log.v("test", "strOnsiteFolder = " + strOnsiteFolder);
		File file = new File(strOnsiteFolder);
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				File fTmp = filelist[i];
				Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
				// Only subfolders are searched, so files lying directly in the onsite folder are
				// ignored.
				if (fTmp.isDirectory()) {
					Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
					listTxtUpload.addAll(processSpot(fTmp.getAbsolutePath()));
				}
			}
		}
		
		return listTxtUpload;
	}

	private List<String> processSpot(String strSpotFolder) {
		List<String> listTxtUpload = new ArrayList<String>();
		File file = new File(strSpotFolder);
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				File fTmp = filelist[i];
				if (fTmp.isFile()) {
					Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
					// 判断 txt 名称不是 “otherinfo.txt”
					String strName = fTmp.getName();
					// The name is upper-cased, so "OtherInfo.txt" is skipped. The ".txt" suffix
					// check is case-sensitive, though, so "NOTE.TXT" is not collected.
					if (strName.endsWith(".txt") && !strName.toUpperCase().equals("OTHERINFO.TXT")) {
						listTxtUpload.add(fTmp.getAbsolutePath());
					}
				}
			}
		}
		return listTxtUpload;
	}
	
}
