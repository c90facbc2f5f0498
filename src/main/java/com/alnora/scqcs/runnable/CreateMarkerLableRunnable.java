/*
 * Draws a text label into a transparent PNG saved at savePath, with an optional small audio icon
 * to the left of the text, then broadcasts the tour id. run draws only when the file is missing
 * and the title is non-empty. createTextImagte is static and can be called on its own with any
 * Paint.
 */
package com.alnora.scqcs.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 标注图标生成工具
 */
public class CreateMarkerLableRunnable  implements Runnable  {

	 public static final String Audio_Marker_Image="img/audio";
	 private final String title;
	 private final String savePath;
	 private final int tourId;
	 private final boolean isAudio;
	public CreateMarkerLableRunnable(int tourId,String title,String savePath,boolean isAudio){
		this.tourId=tourId;
		this.title=title;
		this.isAudio=isAudio;
		this.savePath=savePath;
	}
	@Override
	public void run() {
		 if(!new File(savePath).exists()){
			  if(title.length()>0){
		    	  Paint p = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FAKE_BOLD_TEXT_FLAG);
 			      p.setColor(Color.BLACK);                        //设置黑色
 			      p.setTextSize(25);
 			      p.setAntiAlias(true);
 			      p.setDither(true);
 			      p.setShadowLayer(5,10, 10, 0xffffffff );
 		      
		    	  // The broadcast goes out even if createTextImagte failed, because that method
		    	  // catches its own exceptions.
		    	  createTextImagte(savePath,title, p,isAudio);
		    	  Intent mIntent=new Intent("Tour_Create_Spot_Market_Icon");
		    	  mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
		    	  MyApp.getInstance().sendBroadcast(mIntent);
			  }
		    	 
		  }
	}

    static final int mapIconWidth = 54;//标注图片宽度
    static final int mapIconHeight = 30;//标注图片高度

    /**
     * 根据文字生成图片
     * @param path
     * @param labelName
     * @param p
     */
	public static void createTextImagte(String path, String labelName,Paint p,boolean isAudio) {
		try {
			float maxWidth = p.measureText(labelName);
			Paint.FontMetrics fm = p.getFontMetrics();
			
			// Ascent is negative, so descent minus ascent is the full text height, rounded up. For
			// example, ascent -23.2 and descent 6.1 give 30, and the image is then 30 + 30 = 60
			// pixels tall.
			int currentHeight = (int)(Math.ceil(fm.descent - fm.ascent));
			int imageHeight = currentHeight + mapIconHeight;
			// The width is at least 54 pixels: a label 40 pixels wide still gets a 54-wide image,
			// and a 100.7-wide label is truncated to 100.
			maxWidth = maxWidth<mapIconWidth?mapIconWidth:maxWidth;
			int imageWidth = (int)maxWidth;
			int step=0;
			Bitmap helloBitmap = null;
			Canvas helloCanvas = null;
			if(isAudio){
			   Bitmap audioBitmap=ImageUtil.getImageForAssets(Audio_Marker_Image); 
			   if(audioBitmap != null){
				  // The icon is scaled to 28x28 and drawn at x = 30 - 28 = 2, y = 4. The text then
				  // starts at x = 34, and the image grows by 60 pixels in width.
				  audioBitmap=ImageUtil.zoomImg(audioBitmap, 28, 28); 
			      step=30+4;
			      imageWidth=imageWidth+30+30;

				  Log.e("test","labelName "+labelName+"  maxWidth "+maxWidth+"  imageWidth  "+imageWidth+"  audioBitmap "+audioBitmap.getWidth()+" h "+audioBitmap.getHeight());
			      helloBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			      helloCanvas = new Canvas(helloBitmap);
			      helloCanvas.drawBitmap(audioBitmap, 30-audioBitmap.getWidth() ,4, null);
			      audioBitmap.recycle();
			   }
			} else{
			  helloBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			  helloCanvas = new Canvas(helloBitmap);
			}
			// A fill with color 0 is fully transparent, so only the text and the icon show on the
			// map.
			helloCanvas.drawColor(0);
			// The text baseline sits at y = 30 (mapIconHeight), shifted right by step.
			helloCanvas.drawText(labelName,step ,mapIconHeight, p);
            FileOutputStream fos = new FileOutputStream(path);

			// PNG is lossless, so the quality value 80 does not change the output.
			helloBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
     
			helloBitmap.recycle();
		} catch (Exception e) {
			  e.printStackTrace();
		}
	}

}
