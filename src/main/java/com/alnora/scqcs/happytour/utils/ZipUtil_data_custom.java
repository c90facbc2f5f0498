/*
 * Counts and extracts zip entries, either from a file path or from the app's assets. Progress is
 * reported to an optional Handler: Message.what carries the percentage, and obj carries
 * strFormater filled with that number by MessageFormat. Entry names are shortened by ripper and
 * checked with isWithinDir before anything is written. unZipFiles2 also uses checkFolderViersion
 * to skip writing files into folders whose version marker is not older than the app's main version
 * code.
 */
package com.alnora.scqcs.happytour.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.service.GlobalParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil_data_custom {
	private static final String TAG = "ZipUtil_data";
	public static final int BUFFER = 1048;

	//判斷ZIP包内共有多少個文件（用於計算解紮進度）
	public static int zipCounter(final String zipfileName) throws Exception {
		int iZipCounter = 0;
		try{
			FileInputStream fis = new FileInputStream(zipfileName);
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(fis));

			@SuppressWarnings("unused")
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				iZipCounter = iZipCounter +1 ;
			}
			 
			in.close();
			fis.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
			
		return iZipCounter;
	}
	
	//判斷ZIP包内共有多少個文件（用於計算解紮進度）
	public static int zipCounters(final String zipfileName) throws Exception {
		int iZipCounter = 0;
		try{
			// Reads from the app's assets rather than the file system. The large skip is logged
			// and then reset rewinds the stream before entries are counted. If either call throws,
			// the count stays 0.
			InputStream in1 = MyApp.getInstance().getAssets().open(zipfileName);
			
			Long lTmp = 1000000000000L;
			Long lOutLong = in1.skip(lTmp);
			Log.v(TAG, "lOutLong = "+lOutLong);
			in1.reset();
			
			BufferedInputStream bin = new BufferedInputStream(in1);
			ZipInputStream in = new ZipInputStream(bin);

			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				iZipCounter = iZipCounter +1 ;
			}
			in.close();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return iZipCounter;
	}
	
	//解压data數據夾等
	public static void unZipFile(final String savepath, final String zipfileName, final String dir,
								 final Handler   handler,
								 final String   strFormater) throws Exception {
		Log.i(TAG, "unZipFile saveFilepath = "+savepath);
		Log.i(TAG, "unZipFile zipFilepath = "+zipfileName);
		Log.i(TAG, "unZipFile dirFilter = "+dir);
		int iCounterAll = 100;
		// The default of 100 is replaced by the real entry count.
		iCounterAll = zipCounter(zipfileName);
		
		Log.i(TAG, "unZipFile iCounterAll = "+iCounterAll);
		try {
			FileInputStream fis = new FileInputStream(zipfileName);
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(fis));
 
			ZipEntry entry;
			int iCounter = 0;
			while ((entry = in.getNextEntry()) != null) {
				// progress is based on the entries handled before this one
                int iPct = (int) ((iCounter * 100 / (float)iCounterAll));
				iCounter = iCounter + 1;
				Log.i(TAG, "unZipFile iPct = "+iPct);
				if (handler != null){
					//最新通知
					Message msgMessage = new Message();
					msgMessage.what =  iPct;
					
					String strMsg = (MessageFormat.format(strFormater, iPct));
					
					Log.i(TAG, "unZipFile strMsg = "+strMsg);
					msgMessage.obj =  strMsg;
					handler.sendMessage(msgMessage);
				}
				// Progress is sent before this check, so skipped entries still advance the
				// percentage. Output lands under DefinitionAdv.strRootName inside savepath.
				if (!isWithinDir(savepath, DefinitionAdv.strRootName + "/" + ripper(entry.getName(), dir))) {
					continue;
				}
				
				int count;
				byte data[] = new byte[BUFFER];
				if (entry.isDirectory()) {
					try {
						FileUtil.createFolders(savepath + DefinitionAdv.strRootName + "/" +ripper(entry.getName(), dir));	
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(getRealFileName(savepath, DefinitionAdv.strRootName + "/" + ripper(entry.getName(), dir))));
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
	
	//解压data數據夾等
	public static void unZipFiles
		(	final String savepath, 
			final String zipfileName, 
			final String dir,
			final Handler   handler,
			final String   strFormater,
			final int iRangeStart,
			final int iRangeEnd
		) throws Exception {
		int iCounterAll = 100;
		
		// The entry count comes from the asset archive, matching the stream opened below.
		iCounterAll = zipCounters(zipfileName);
		
		try {
			InputStream fis = MyApp.getInstance().getAssets().open(zipfileName);
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(fis));
 
			ZipEntry entry;
			int iCounter = 0;
			while ((entry = in.getNextEntry()) != null) {
                // Scales progress into the caller's range. Example: range 20 to 60 with 8 entries;
                // at iCounter 2 this gives 20 + 40*2/8 = 30.
                int iPct = iRangeStart + (int)(((float)(iRangeEnd - iRangeStart) * iCounter / iCounterAll));
				iCounter = iCounter + 1;

				if (handler != null){
					//最新通知
					Message msgMessage = new Message();
					msgMessage.what =  iPct;
					
					String strMsg = (MessageFormat.format(strFormater, iPct));
					msgMessage.obj =  strMsg;
					handler.sendMessage(msgMessage);
				}
				if (!isWithinDir(savepath, DefinitionAdv.strRootName + "/" + ripper(entry.getName(), dir))) {
					continue;
				}
				
				int count;
				byte data[] = new byte[BUFFER];
				if (entry.isDirectory()) {
					try {
						FileUtil.createFolders(savepath + DefinitionAdv.strRootName + "/" +ripper(entry.getName(), dir));	
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(getRealFileName(savepath, DefinitionAdv.strRootName + "/" + ripper(entry.getName(), dir))));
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
	 * Looks at non-directory files whose name contains "t__" and splits the name on "__". Exactly
	 * two parts with an integer second part count as a version; anything else counts as -1.
	 * Example: "t__5" and "t__12" give a maximum of 12, so an app version of 13 returns true and
	 * 12 returns false. A missing folder leaves the maximum at -1.
	 */
	public static boolean checkFolderViersion(String path) {
		boolean verFlag = true;
		File downloadFolder = new File(path);
		int maxVerCode= -1;
		if(downloadFolder.exists())
		{
			File[] folderFiles=new File(path).listFiles();
			
			
			for(File file:folderFiles)
			{
				if(!file.isDirectory())
				{
					if(file.getName().indexOf("t__")!=-1)
					{
						String[] aryPath = file.getName().split("__");
						if(aryPath.length==2)
						{
							int verCode= -1;
							try
							{
								verCode = Integer.valueOf(aryPath[1]);
								
							}
							catch(Exception e)
							{
								verCode= -1;
							}
							if(verCode > maxVerCode)
								maxVerCode=verCode;
						}
					}
				}
			}
		}
		if(GlobalParam.getInstance().getAppMainVersionCode() > maxVerCode)
		{
			verFlag = true;
		}
		else
		{
			verFlag = false;
		}
		
		return verFlag;
	}

	//解压data數據夾等
	public static void unZipFiles2
		(	final String savepath, 
			final String zipfileName, 
			final String dir,
			final Handler   handler,
			final String   strFormater,
			final int iRangeStart,
			final int iRangeEnd,
			final int iTotal
		) throws Exception {
		// The caller supplies the total instead of having the archive counted first.
		int iCounterAll = iTotal;

		ArrayList<String> skipList = new ArrayList<String>();
		
		try {
			// An initial 0% message goes out before the asset is opened.
			if (handler != null) {
				Message msgMessage = new Message();
				msgMessage.what = 0;
					
				String strMsg = (MessageFormat.format(strFormater, 0));
				msgMessage.obj =  strMsg;
				handler.sendMessage(msgMessage);
			}
			int lastIpct = 0 ;	
			
			InputStream fis = MyApp.getInstance().getAssets().open(zipfileName);
			
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(fis));
 
			ZipEntry entry;
			int iCounter = 0;
			while ((entry = in.getNextEntry()) != null) {
				if (handler != null){
	                // iCounter only advances when a handler is present. A message is sent only
	                // when the percentage changes, so 500 entries over a range of 0 to 50 send at
	                // most about 50 messages.
	                int iPct = iRangeStart + (int)(((float)(iRangeEnd - iRangeStart) * iCounter / iCounterAll));
					iCounter = iCounter + 1;
	                if(iPct!=lastIpct)
	                {
	                	lastIpct=iPct;
	                	//最新通知
						Message msgMessage2 = new Message();
						msgMessage2.what =  iPct;
						
						String strMsg2 = (MessageFormat.format(strFormater, iPct));
						msgMessage2.obj =  strMsg2;
						handler.sendMessage(msgMessage2);
	                }
				}
				
				if (entry.isDirectory()) {
					try {
						if (!isWithinDir(savepath, ripper(entry.getName(), dir))) {
							continue;
						}
						// The returned folder path is the key compared later against each file's
						// parent path plus "/". Skipping only works when both strings match
						// exactly.
						String tmpFolderPath = FileUtil.createFolders(savepath + ripper(entry.getName(), dir));
						// folders whose stored version is not older than the app are not overwritten
						if(!checkFolderViersion(tmpFolderPath))
							skipList.add(tmpFolderPath);
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					if (!isWithinDir(savepath, ripper(entry.getName(), dir))) {
						continue;
					}
					// Parent folders are created even when no directory entry came before the
					// file.
					String pathTmp = new File(savepath + ripper(entry.getName(), dir)).getParent()+"/";
					(new File(pathTmp)).mkdirs();
					// Files in skipped folders are not written; the next getNextEntry call moves
					// past their data.
					if(!skipList.contains(pathTmp))
					{
						int count;
						byte data[] = new byte[BUFFER];
						BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(getRealFileName(savepath,  ripper(entry.getName(), dir))));
						while ((count = in.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
						dest.close();
					}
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
	 * Creates baseDir if missing and resolves the name beneath it, without creating the name's own
	 * parent folders.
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
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String target = new File(base, name).getCanonicalPath();
		// The target must equal the canonical base or start with the base plus a separator.
		return target.equals(basePath) || target.startsWith(prefix);
	}

	/**
	 * An empty filter returns the name unchanged. Otherwise the result starts one character after
	 * the first occurrence of the filter.
	 */
	public static String ripper(final String absFileName, final String strFilter) {
		String strTmp = absFileName;
		if(!strFilter.equals(""))
		{
			strTmp = strTmp.substring(strTmp.indexOf(strFilter) + strFilter.length() + 1);
		}
		return strTmp;
	}
	
}
