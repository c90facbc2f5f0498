/*
 * Renders map marker icons and writes them as PNG files that are later loaded by path. Route-point
 * icons, the 35 rotated location frames and the numbered group markers are drawn only when their
 * file is missing, so each is built once and then reused from disk. The group-marker methods share
 * getMarkerGroupImagePath, whose label is both the drawn text and part of the file name. Most
 * methods recycle the bitmaps they create, and several also recycle the bitmap passed in.
 */
package com.alnora.scqcs.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.ToJudgeLanguage;

import java.io.File;
import java.io.FileOutputStream;

public class ImageTools {
	private static String TAG = "ImageTools";

	static final String numArray[] = { "2", "3", "4", "5", "6", "7", "8", "9", "9+", };

	/**
	 * Used only by makeScaledBitmap, where 480 / 160 gives a divisor of 3.
	 */
	private static double aRatio = 160;


	/**
	 * 生成足迹小圈圈
	 */
	public static void createTraceImage(Bitmap sourceBitmap,Bitmap circleBitmap,String savePath,String title){
		if(circleBitmap ==null || sourceBitmap==null){
			return;
		}

		// The title goes onto a mutable copy of the circle, which is pasted onto a copy of the
		// source 3 pixels in from its top and right edges; the inputs themselves are not recycled.
		final int w = circleBitmap.getWidth();
		final int h = circleBitmap.getHeight();
		final int sw = sourceBitmap.getWidth();
		final int sh = sourceBitmap.getHeight();


		Bitmap bitmap =null;
		try {
			// The copy is retried once after a GC; a second OutOfMemoryError propagates to the
			// caller.
			bitmap = circleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			System.gc();
			bitmap = circleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		if(bitmap !=null){
			Canvas canvasTemp = new Canvas(bitmap);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextAlign(Paint.Align.CENTER);
			Typeface typeFace = ToJudgeLanguage.gettypeface(MyApp.getInstance(), 0);
			p.setColor(Color.WHITE);
			p.setTypeface(typeFace);
			p.setTextSize(12);
			// Titles longer than one character use size 10; text is centred horizontally with its
			// baseline 14 pixels down.
			if(title.length() >1)
				p.setTextSize(10);

			canvasTemp.drawText(title, w/2, 14, p);
		}

		Bitmap baseBitmap =null;
		try {
			baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			System.gc();
			baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		if(baseBitmap !=null){
			Canvas canvasTemp = new Canvas(baseBitmap);
			Paint p = new Paint();
			p.setAntiAlias(true);
			canvasTemp.drawBitmap(bitmap, sw-w-3, 3, p);
			// savaBitmap deletes any existing file, so the trace image is rewritten on each call.
			savaBitmap(savePath, baseBitmap);
			baseBitmap.recycle();
			bitmap.recycle();
		}
	}
	
	
	/**
	 * 坐标点图标处理
	 */
	public static void tourLineImageProcess(Bitmap sourceBitmap,String savePath,int cout){
		if(sourceBitmap ==null || cout <1){
			return;
		}

		final int w = sourceBitmap.getWidth();
		final int h = sourceBitmap.getHeight();

		// Icons are numbered 1 to cout and stored as JD_1 to JD_cout; existing files are skipped,
		// so only missing numbers are drawn.
		for(int i=1;i<=cout ;i++){

			 String path = savePath + File.separator + "JD_" + i;
			 if(!new File(path).exists()) {

				Bitmap bitmap =null;
				String mstrTitle = i+"" ;
				try {
					bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
				} catch (OutOfMemoryError e) {
					System.gc();
					bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}

				if(bitmap !=null){
					Canvas canvasTemp = new Canvas(bitmap);
					Paint p = new Paint();
					p.setAntiAlias(true);
					p.setTextAlign(Paint.Align.CENTER);
					Typeface typeFace = ToJudgeLanguage.gettypeface(MyApp.getInstance(), 1);
					p.setColor(Color.WHITE);
					p.setTypeface(typeFace);
					p.setTextSize(22);
					canvasTemp.drawText(mstrTitle, w/2, 34, p);
					savaBitmap(path, bitmap);
				}
			 }
		}

		// The caller's bitmap is recycled here, so it must not be used afterwards; the early
		// return for cout below 1 leaves it unrecycled.
		if(sourceBitmap != null) {
			sourceBitmap.recycle();
		}
	}

	
	/**
	 * 根据marker点个数转换图片路径
	 */
	public static String getMarkerGroupImagePath(int num) {

		String path = null;

		// Counts above 99 become "99+", single digits and exact tens stay as they are, and others
		// round down to their ten with a plus: 37 gives "30+", 40 gives "40", 100 gives "99+".
		if(num>99){
			path = "99+";
		}else if(num<10){
			path = num+"";
		}else if(num%10==0){
			path = num+"";
		}else{
			path =  (num-num%10)+"+";
		}

		return path;
	}

	
	
	/**
	 * 地图精品游， 合并图片，加数字
	 */
	public static String markerExploreGroupImageProcess(int num) {


		String title = getMarkerGroupImagePath(num);	

		// The label forms the file name, so all counts with the same label share one image.
		String savePath = DefinitionAdv.getPoiImagePath("/number") + File.separator + "EG_" + title;


		// The same path is returned whether or not a file was written, including when the asset
		// cannot be loaded.
		if(new File(savePath).exists() ) 
			return savePath;

		Bitmap bitmap=null;
		Bitmap sourceBitmap = MyApp.getAssetImage("img/exploreMarker");

		if(sourceBitmap == null)
			return savePath;

		final int w = sourceBitmap.getWidth();
		final int h = sourceBitmap.getHeight();

		// An asset that is already mutable is drawn on directly, otherwise a mutable ARGB_8888
		// copy is made; when both are the same object, the isRecycled checks below prevent a
		// second recycle.
		if(!sourceBitmap.isMutable())
			bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = sourceBitmap;

		if (bitmap==null) {
			if(!sourceBitmap.isRecycled())
				sourceBitmap.recycle();
			return savePath;
		}

		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FAKE_BOLD_TEXT_FLAG); 
		int myColor = MyApp.getInstance().getResources().getColor(R.color.marker_circle);
		p.setColor(myColor);
		p.setAntiAlias(true);
		// A filled circle of radius 15 centred at (59, 17) sits behind the white count.
		canvas.drawCircle(59,17,15,p);
		p.setColor(Color.WHITE);


		p.setTextSize(14);
		// With the default left alignment, the start x moves left as the label grows: 55 for one
		// character, 53 for two, 49 for three.
		if(title.length() >2)
			canvas.drawText(title,49,20,p);
		else if(title.length() ==2)
			canvas.drawText(title,53,20,p);
		else
			canvas.drawText(title,55,20,p);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		savaBitmap(savePath, bitmap);

		if(sourceBitmap !=null && !sourceBitmap.isRecycled())
			sourceBitmap.recycle();

		if(bitmap!=null && !bitmap.isRecycled())
			bitmap.recycle();


		return savePath;
	}

	/**
	 * 为mmarket合并图片，加数字
	 */
	public static String markerGroupImageProcess(int num) {


		String title = getMarkerGroupImagePath(num);	

		// Same drawing as markerExploreGroupImageProcess, but from the markerGroup asset and with
		// the GP_ prefix.
		String savePath = DefinitionAdv.getPoiImagePath("/number") + File.separator + "GP_" + title;


		if(new File(savePath).exists() ) 
			return savePath;

		Bitmap bitmap=null;
		Bitmap sourceBitmap = MyApp.getAssetImage("img/markerGroup");

		if(sourceBitmap == null)
			return savePath;

		final int w = sourceBitmap.getWidth();
		final int h = sourceBitmap.getHeight();

		if(!sourceBitmap.isMutable())
			bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = sourceBitmap;

		if (bitmap==null) {
			if(!sourceBitmap.isRecycled())
				sourceBitmap.recycle();
			return savePath;
		}

		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FAKE_BOLD_TEXT_FLAG); 
		int myColor = MyApp.getInstance().getResources().getColor(R.color.marker_circle);
		p.setColor(myColor);
		p.setAntiAlias(true);
		canvas.drawCircle(59,17,15,p);
		p.setColor(Color.WHITE);


		p.setTextSize(14);
		if(title.length() >2)
			canvas.drawText(title,49,20,p);
		else if(title.length() ==2)
			canvas.drawText(title,53,20,p);
		else
			canvas.drawText(title,55,20,p);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		savaBitmap(savePath, bitmap);

		if(sourceBitmap !=null && !sourceBitmap.isRecycled())
			sourceBitmap.recycle();

		if(bitmap!=null && !bitmap.isRecycled())
			bitmap.recycle();


		return savePath;
	}




	/**
	 * 为mmarket合并图片，加数字
	 */
	public static String alikeMarkerGroupImageProcess(int num) {


		String title = getMarkerGroupImagePath(num);	

		// Same drawing again, from the alike asset with the AK_ prefix.
		String savePath = DefinitionAdv.getPoiImagePath("/number") + File.separator + "AK_" + title;


		if(new File(savePath).exists() ) 
			return savePath;

		Bitmap bitmap=null;
		Bitmap sourceBitmap = MyApp.getAssetImage("img/alike");

		if(sourceBitmap == null)
			return savePath;


		final int w = sourceBitmap.getWidth();
		final int h = sourceBitmap.getHeight();

		if(!sourceBitmap.isMutable())
			bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		else
			bitmap = sourceBitmap;

		if (bitmap==null) {
			if(!sourceBitmap.isRecycled())
				sourceBitmap.recycle();
			return savePath;
		}

		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FAKE_BOLD_TEXT_FLAG); 
		int myColor = MyApp.getInstance().getResources().getColor(R.color.marker_circle);
		p.setColor(myColor);
		p.setAntiAlias(true);
		canvas.drawCircle(59,17,15,p);
		p.setColor(Color.WHITE);


		p.setTextSize(14);
		if(title.length() >2)
			canvas.drawText(title,49,20,p);
		else if(title.length() ==2)
			canvas.drawText(title,53,20,p);
		else
			canvas.drawText(title,55,20,p);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		savaBitmap(savePath, bitmap);

		if(sourceBitmap !=null && !sourceBitmap.isRecycled())
			sourceBitmap.recycle();
		if(bitmap!=null && !bitmap.isRecycled())
			bitmap.recycle();


		return savePath;
	}



	/**
	 * 为位置图标进行炫转处理
	 */
	public static void locationImageProcess(Bitmap sourceBitmap,String savePath){

		if(sourceBitmap ==null)
			return;

		// The folder is made here because savaBitmap does not create parent folders.
		if( !new File(savePath).exists())
			new File(savePath).mkdirs();

		// i steps from 10 to 350 while j runs from 1 to 35, so location_j holds the image turned
		// by 10 × j degrees; location_0 below is the unrotated source, and the source is recycled
		// at the end.
		for(int i=10,j=1;i<360;i=i+10,j++){
			String path = savePath + File.separator + "location_" + j;
			if( !new File(path).exists())
				imageRoate(sourceBitmap,i,path);
		}

		String path = savePath + File.separator + "location_0";
		if( !new File(path).exists())
			savaBitmap(path, sourceBitmap);

		if(sourceBitmap != null) {
			sourceBitmap.recycle();
		}
	}




	/**
	 * 图片按一定角度旋转
	 */
	public static void imageRoate(Bitmap sourceBitmap,int angle ,String path) {
		if(sourceBitmap !=null){

			Matrix matrix = new Matrix();			
			matrix.setRotate(angle, sourceBitmap.getWidth()/2f, sourceBitmap.getHeight()/2f);
			Bitmap bitmap=null;
			try {
				bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, 
						sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				System.gc();
				bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, 
						sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
			}

			if(bitmap !=null){
				// Rotation about the centre can enlarge the bounding box, as when a square turned
				// 45 degrees comes back about 1.41 times as wide, so the centred area of the
				// original size is cut back out; ImageCrop recycles the enlarged bitmap and
				// returns the crop, which is saved and recycled here.
				if(sourceBitmap.getWidth() !=bitmap.getWidth() ||
						sourceBitmap.getHeight() != bitmap.getHeight()){
					bitmap = ImageCrop(bitmap,sourceBitmap.getWidth(),
							sourceBitmap.getHeight());
				}
				savaBitmap(path, bitmap);
				bitmap.recycle();
			}
		}
	}

	
	
	/**
	 * 图片裁剪
	 */
	public static Bitmap ImageCrop(Bitmap bitmap,int w, int h) {

		int wi = bitmap.getWidth();		
		int hi = bitmap.getHeight();


		int retX = 0, retY=0;

		// Offsets take half the size difference so the crop is centred: cutting 100 × 100 from 142
		// × 142 starts at (21, 21).
		if(wi !=w)		
			retX = (wi-w)/2;

		if(hi !=h)		
			retY = (hi-h)/2;


		// The input bitmap is recycled, so callers must use only the returned one.
		Bitmap tmp = Bitmap.createBitmap(bitmap, retX, retY, w, h, null, false);
		bitmap.recycle();
		return tmp;
	}
	
	
	
	/**
	 * 保存Bitmap到本地
	 */
	public static void savaBitmap(String fileName,Bitmap bitmap)
	{
		if (bitmap == null){
			return;
		}
		// An existing file is deleted and rewritten; the parent folder must already exist,
		// otherwise the IOException is only printed and nothing is written.
		File file = new File(fileName);
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// Write errors are printed, not thrown, so callers cannot tell whether the file was
			// saved.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static double measureScaleRatio(Context context) {

		double scaleRatio = context.getResources().getDisplayMetrics().density;

		return scaleRatio;
	}
	
	public static Bitmap makeScaledBitmap(Context context, Bitmap oldBitmap) {

		if (context == null || oldBitmap == null)
			return null;

		// 高,宽 底片本身的分辨率
		int newHeight = 0;
		int newWidth = 0;

		double scaleRatio = measureScaleRatio(context);
		// Both sides are multiplied by density / 3: at density 2.0 a 90 × 60 bitmap becomes 60 ×
		// 40, and at 3.0 it keeps its size.
		double okRatio = 480 / aRatio;
		newHeight =(int) (oldBitmap.getHeight() * (scaleRatio / okRatio));
		newWidth =(int) (oldBitmap.getWidth() * (scaleRatio / okRatio));

		Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, newWidth,
				newHeight, true);
		return newBitmap;
	}
	
	public static Bitmap makeScaledBitmap(String filePath) {
		if (filePath == null) {
			return null;
		} else {
			MyApp gifOfMyApp = MyApp.getInstance();
			Context context = gifOfMyApp.getApplicationContext();
			// A file that cannot be decoded gives a null bitmap, and the overload then returns
			// null.
			return makeScaledBitmap(context, BitmapFactory.decodeFile(filePath));
		}
	}
	
	public static int dp2Px(final float dp) {
		MyApp gifOfMyApp = MyApp.getInstance();
		Context context = gifOfMyApp.getApplicationContext();
		float rat = ((float) measureScaleRatio(context));
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7 dp at
		// density 1.5 is 10.5 + 0.5 = 11.
		int ricePxSize = (int) ((dp) * rat + 0.5f);
		return ricePxSize;
	}
	
}
