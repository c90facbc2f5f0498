/*
 * Builds a scene's normal and selected marker images from a photo on disk, each from its own asset
 * template together with the spot count, through ImageUtil.createModeImage. The selected image is
 * saved at savePath plus "_s". Each image is made only when its file is absent, and one broadcast
 * with the tour id follows if either was attempted.
 */
package com.alnora.scqcs.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.ImageUtil;

import java.io.File;

/**
 * scene 景区标注图标生成工具
 */
public class CreateSceneMarkerRunnable implements Runnable{
	
	 private final int tourId;
	 private final String imagePath;
	 private final String savePath;
	 public static final String Scene_Marker_Image="img/scene";
	 public static final String Scene_Marker_Image_Select="img/scene_select";
	 private final int spotNum;
	
	public CreateSceneMarkerRunnable(int tourId,String imagePath,String savePath,int spotNum){
		this.tourId=tourId;
		this.imagePath=imagePath;
		this.savePath=savePath;
		this.spotNum=spotNum;
	}

	@Override
	public void run() {
		Log.e("test", "生成景区标注图片:"+imagePath+" "+savePath);
		if(new File(imagePath).exists()){
		    boolean isChange = false; //是否需要刷新地图图标
		    if(!new File(savePath).exists()){
		    	createSceneMarkerImage(Scene_Marker_Image,imagePath,savePath,spotNum);
		    	// isChange is set whether or not the helper could load its asset, so the broadcast
		    	// may go out without a new file.
		    	isChange = true;
		    }
		    if(!new File(savePath+"_s").exists()){
		    	createSceneMarkerImage(Scene_Marker_Image_Select,imagePath,savePath+"_s",spotNum);
		    	isChange = true;
		    }
		    if(isChange){
	           Intent mIntent=new Intent("Tour_Create_Spot_Market_Icon");
		   	   mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
		   	   MyApp.getInstance().sendBroadcast(mIntent);  
	    	}
		}
	}
	
	/**
	 * Loads the asset template, passes it with the photo path and count to ImageUtil, then frees
	 * the template. A null asset does nothing.
	 */
	private void createSceneMarkerImage(String ImagePath, String photoPath, String savePath, int cnt){
		Bitmap mBitmap = ImageUtil.getImageForAssets(ImagePath);
		if(mBitmap != null){
			ImageUtil.createModeImage(mBitmap,photoPath,savePath,cnt);
			if(!mBitmap.isRecycled()){
				mBitmap.recycle();
			}
		}
	}
	
}
