/*
 * Builds two marker images for a spot from a source image on disk: a normal one at savePath and a
 * selected one at savePath plus "_s", each made by ImageUtil.createGoodSpotImage from its own
 * asset template. Each image is made only when its file is absent, and if either was made, one
 * broadcast with the tour id follows.
 */
package com.alnora.scqcs.runnable;

import android.content.Intent;
import android.graphics.Bitmap;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.ImageUtil;

import java.io.File;

/**
 * spot 好物点未选中（已选）标注图标生成工具
 */
public class CreateGoodSpotMarkerRunnable implements Runnable {
	
	private final int mTour_id;
	private final String imagePath;
	private final String savePath;
	
	public CreateGoodSpotMarkerRunnable(int mTour_id,String imagePath,String savePath){
		this.mTour_id=mTour_id;
		this.imagePath=imagePath;
		this.savePath=savePath;
	}

	@Override
	public void run() {
		// Without the source image nothing is built and no broadcast is sent.
		if(new File(imagePath).exists()){
			Bitmap mBitmap;
			boolean isChange = false; //是否需要刷新地图图标
		    if(!new File(savePath).exists()){
		    	mBitmap = ImageUtil.getImageForAssets("img/spot_good");
		    	if(mBitmap != null){
				   ImageUtil.createGoodSpotImage(mBitmap,imagePath, savePath);
		    	   // The asset bitmap is only a template, so its pixels are freed once
		    	   // createGoodSpotImage returns.
		    	   if(!mBitmap.isRecycled()){
					  mBitmap.recycle();
		    	   }
		    	   isChange=true;
		    	}

		    	
		    }
		    if(!new File(savePath+"_s").exists()){
		    	mBitmap = ImageUtil.getImageForAssets("img/spot_good_select");
		    	if(mBitmap != null){
		    		ImageUtil.createGoodSpotImage(mBitmap,imagePath, savePath+"_s");
		    		if(!mBitmap.isRecycled()){
		    			mBitmap.recycle();
		    		}
		    		isChange=true;
		    	}

		    }
		    if(isChange){
	           Intent mIntent=new Intent("Tour_Create_Spot_Market_Icon");
		   	   mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", mTour_id);
		   	   MyApp.getInstance().sendBroadcast(mIntent);          
		    }
		}
	}

}
