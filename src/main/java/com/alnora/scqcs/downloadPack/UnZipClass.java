/*
 * Extracts each file entry of a zip archive whose path stays inside a target folder, creating
 * folders as needed and overwriting existing files. Both unZip methods run synchronously on the
 * calling thread, and the one taking a list appends the name of each written file to it. On
 * success the archive is optionally deleted, the callback gets true and UNZIP_STATUS_OK is
 * returned. On a zip or IO error the callback gets false and UNZIP_STATUS_FAIL is returned.
 */
package com.alnora.scqcs.downloadPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UnZipClass {

	public static int UNZIP_STATUS_OK = 111;
	public static int UNZIP_STATUS_FAIL = 222;
    /**
     * Each file entry gets a fresh buffer of this size for copying.
     */
    private static final int BUFF_SIZE = 6291456; // 6M

    public  interface OnUnZipFinish{
    	public void onUnZipFinish(boolean isSuccess, UnZipClass unZipClass);
    }
    
    private OnUnZipFinish onUnZipFinish;
	private File zipFile;
	private String folderPath;
	private boolean isDelete;
	
	public UnZipClass(File zipFile, String floderPath, boolean isDelete, OnUnZipFinish onUnZipFinish){
		this.zipFile = zipFile;
		this.folderPath = floderPath;
		this.isDelete = isDelete;
		this.onUnZipFinish = onUnZipFinish;
	}
	
	public int unZip(){
		return  upZipFile(zipFile, folderPath, isDelete,null);
	}
	public int unZip(List<String> list){
		return  upZipFile(zipFile, folderPath, isDelete,list);
	}
	
	/**
	 * Deletes the archive whether or not extraction ran or succeeded.
	 */
	public void deleteFile(){
		if(zipFile != null){
			zipFile.delete();
		}
	}
	
    /*** 
     * 解压文件到指定的路径下 
     * @param zipFile 
     *            解压缩文件 
     * @param folderPath 
     *            解压缩的目标目录 
     */ 
    private int  upZipFile(File zipFile, String folderPath, boolean isDelete, List<String> list) {
        File desDir = new File(folderPath); 
        if (!desDir.exists()) { 
            desDir.mkdirs(); 
        } 
        int result;
       
        ZipFile zf = null;
        try {
        	   zf = new ZipFile(zipFile); 
           for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) { 
               ZipEntry entry = ((ZipEntry) entries.nextElement());
             
               if(entry.isDirectory()){//判断是否是文件夹 
            	   String dirstr = entry.getName(); 
            	   dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
            	   File file = new File(dirstr); 
            	   file.mkdir(); // 创建文件夹   
               }else{ 
            	   InputStream in = zf.getInputStream(entry); 
               
            	   String fileName = entry.getName();
            	   String fullPath = folderPath + File.separator + fileName; 
            	   // The full path is re-decoded by reading its ISO-8859-1 bytes as GB2312; the
            	   // list below still receives the undecoded entry name.
            	   fullPath = new String(fullPath.getBytes("8859_1"), "GB2312");
            	   // The separator appended to the target path in the check below makes a sibling
            	   // such as out2 fail against out. An entry like ../x resolves outside the target
            	   // and is skipped after its stream is closed.
            	   File desFile = new File(fullPath); 
            	   // 跳过解压到目标目录之外的条目
            	   if(!desFile.getCanonicalPath().startsWith(desDir.getCanonicalPath() + File.separator)){
            		   in.close();
            		   continue;
            	   }
               
            	   if(!desFile.exists()){ 
            		   File fileParentDir = desFile.getParentFile(); 
            		   if(!fileParentDir.exists()){ 
            			   fileParentDir.mkdirs(); 
            		   } 
            		   desFile.createNewFile(); 
            	   }
               
            	   // FileOutputStream truncates an existing file, so a repeated extraction
            	   // overwrites earlier contents.
            	   OutputStream out = new FileOutputStream(desFile); 
            	   byte[] buffer = new byte[BUFF_SIZE]; 
            	   int realLength; 
            	   while ((realLength = in.read(buffer)) > 0)
            	   { 
            		   out.write(buffer, 0, realLength); 
            	   }
            	   if(list != null){
            		   list.add(fileName);
            	   }
            	   in.close(); 
            	   out.close(); 
               }
           } 
           // The archive is deleted only after every entry was processed without error.
           if (isDelete) {
			zipFile.delete();
           }
           if(this.onUnZipFinish != null){
        	   onUnZipFinish.onUnZipFinish(true, this);
           }
           result = UNZIP_STATUS_OK;
       } catch (ZipException e) {
    	   e.printStackTrace();
    	   if(this.onUnZipFinish != null){
        	   onUnZipFinish.onUnZipFinish(false, this);
           }
    	 result = UNZIP_STATUS_FAIL;
       } catch (IOException e) {
    	   e.printStackTrace();
    	   if(this.onUnZipFinish != null){
        	   onUnZipFinish.onUnZipFinish(false, this);
           }
    	 result = UNZIP_STATUS_FAIL;
       } finally {
    	   // The archive is closed on every path, after the callback has already run.
    	   if(zf != null){
    		   try {
    			   zf.close();
    		   } catch (IOException e) {
    			   e.printStackTrace();
    		   }
    	   }
       }
       return result;
     } 


}
