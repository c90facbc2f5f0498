/*
 * Downloads an image by its id into a temp file named by the MD5 of the download URL, then checks
 * that the file decodes as an image. Only then is the file renamed to savePath and ImageDownAction
 * broadcast with the tour id. Network or file errors are logged and leave savePath untouched.
 */
package com.alnora.scqcs.runnable;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片下载工具
 */
public class ImageDownloadRunnable implements Runnable {
	
	public static final String ImageDownAction="ImageDownAction";
	public static final String ImageDownActionId="ImageDownActionId";

	private final int mTour_id;
	private final String downUrl;
	private final String savePath;
	/**
	 * The three-argument constructor uses type 3; the four-argument constructor overrides it
	 * before building the URL.
	 */
	private int type=3;
	
	public ImageDownloadRunnable(int mTour_id,String imageid,String savePath){
		this.mTour_id=mTour_id;
		// The URL is fixed at construction as the image base URL followed by "type=N&md5=id".
		downUrl=DefinitionAdv.getImageUrl()+ "type="+type+"&md5="+imageid;
		this.savePath=savePath;
	}
	
	public ImageDownloadRunnable(int mTour_id,String imageid,String savePath,int type){
		this.mTour_id=mTour_id;
		this.type = type;
		downUrl=DefinitionAdv.getImageUrl()+ "type="+type+"&md5="+imageid;
		this.savePath=savePath;
	}
	
	@Override
	public void run() {
		//先下载到临时目录
		String mImageTmepPath = DefinitionAdv.getImageTempPath()+MD5Util.getStringMd5(downUrl);
        MyApp.saveLog(MyApp.getTimeShort()+ "   开始图片下载  "+mImageTmepPath, "Logzzy1.txt");
        File f = new File(mImageTmepPath);
        boolean isDownOk = false;
        InputStream is = null;
        try{
        	// A leftover temp file from an earlier attempt is deleted before writing.
        	if(f.exists()){
        		f.delete();
        	}
        	URL url = new URL(downUrl);
        	URLConnection con = url.openConnection();
            is = con.getInputStream();
            byte[] bs = new byte[1024];
            // 读取到的数据长度
            int len;
            // 输出的文件流
            OutputStream os = new FileOutputStream(f);
            // 开始读取
            while ((len = is.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            // 完毕，关闭所有链接
            os.close();
            // This is set only after the whole stream has been copied, so any exception leaves it
            // false.
            isDownOk = true;
        }catch(Exception e){
        	e.printStackTrace();
        	MyApp.saveLog(MyApp.getTimeShort()+ "  图片下载错误：  "+e.getMessage(), "Logzzy1.txt");
        }finally{
        	if(is!=null){
        		try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	
        }
        if(isDownOk){
        	//处理下载成功的图片，先检查图片是否是正确的
        	BitmapFactory.Options mOptions=new BitmapFactory.Options();
        	// inJustDecodeBounds reads only the header into outWidth and outHeight without
        	// allocating pixels. A file that is not a decodable image gives a non-positive size
        	// and is not moved.
        	mOptions.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(mImageTmepPath, mOptions);
            if(mOptions.outWidth >0 && mOptions.outHeight>0){
            	//图片正确
               MyApp.saveLog(MyApp.getTimeShort()+ "  图片下载成功复制到目录 ：  "+savePath, "Logzzy1.txt");
               // The checked file is moved into place, and then listeners receive the tour id.
               f.renameTo(new File(savePath));
               Intent mIntent=new Intent(ImageDownAction);
               mIntent.putExtra(ImageDownActionId, mTour_id);
               MyApp.getInstance().sendBroadcast(mIntent);
            }
            
        }
	}
	

}
