/*
 * Static helpers that turn durations, distances, transfer speeds and file sizes into display text,
 * load image files into bitmaps downsampled or scaled to a target size, write bitmaps to disk,
 * shift Date values between London and the device's default time zone, and classify file names by
 * extension. Three distance formatters take their unit strings from DefinitionAdv.getStringLang,
 * and FormatDistance appends literal units instead. The image loaders share one sequence: a
 * bounds-only decode reads the original size, an inSampleSize is chosen from it, a second decode
 * loads pixels, and then an exact scaled copy is made and the intermediate bitmap recycled.
 * ImgScaleResize chains getBitmapFromLargeWidth_NOLIMIT into saveMyBitmap. The only fields are
 * constants, so calls share no mutable state.
 */
package com.alnora.scqcs.happytour.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OtherUtil {

	/**
	 * Log tag passed to GenUtil.print when the image and location helpers catch an exception.
	 */
	private static final String TAG = "OtherUtil";
	
	/**
	 * Media type codes returned by getMediaType, with UNKNOWN for any other extension.
	 */
	public static final int IMAGE  = 0;
	public static final int VIDEO  = 1;
	public static final int AUDIO  = 2;
	public static final int TEXT   = 3;
	public static final int UNKNOWN = -1;
	
	/**
	 * Walks WebView's private field chain mWebViewCore, mBrowserFrame, sConfigCallback and sets
	 * the callback's mWindowManager to the given manager. If any field is missing on the running
	 * platform, the exception is swallowed and the call does nothing. It also returns early when
	 * the static callback has not been created yet.
	 */
	public static void setConfigCallback(WindowManager windowManager) {  
        try {  
            Field field = WebView.class.getDeclaredField("mWebViewCore");  
             field = field.getType().getDeclaredField("mBrowserFrame");  
            field = field.getType().getDeclaredField("sConfigCallback");  
            field.setAccessible(true);  
           // sConfigCallback is static, so it is read with a null receiver.
           Object configCallback = field.get(null);  
            if (null == configCallback) {  
                return;  
             }  

             field = field.getType().getDeclaredField("mWindowManager");  
             field.setAccessible(true);  
             field.set(configCallback, windowManager);  

         } catch (Exception e) {  
        }  
     }  
	
	/**
	 * Takes seconds, not milliseconds, and zero-pads every part; e.g. 3725 gives 1 h, 2 min, 5 s,
	 * so "01:02:05", while 125 gives "02:05" because the hour part is dropped when zero.
	 */
	public static String FormatDuration_re(int iDuration) {
		String strDuration;
		
		int iHour = iDuration/3600;
		int iMinute = (iDuration%3600)/60;
		int iSecond = iDuration%60;
		String strHour,strMinute,strSecond;
		
		strHour = GetFormatted(iHour);
		strMinute = GetFormatted(iMinute);
		strSecond = GetFormatted(iSecond);
		
		
		if(iHour>0)
			strDuration = strHour +":"+strMinute+":"+strSecond;			
		else
			strDuration = strMinute+":"+strSecond;
		
		
		return strDuration;
	}
	public static String GetFormatted(int i)
	{
		String strTmp=""+i;
		// Only single-digit values get a leading zero: 7 becomes "07" and 12 stays "12".
		if(i<10) strTmp= "0" + strTmp;
		return strTmp;
	}	
	//Convert a milliseconds time to string
	public static String FormatDuration(int iDuration) {
		String strDuration;
		// Integer division drops the sub-second remainder, and no padding is applied below, so
		// 65000 ms gives "1:5".
		int iDuration2 = iDuration / 1000;

		int iHour = iDuration2/3600;
		int iMinute = (iDuration2%3600)/60;
		int iSecond = iDuration2%60;
		
		
		if(iHour>0)
			strDuration = Integer.toString(iHour) + ":" + Integer.toString(iMinute) + ":" + Integer.toString(iSecond);			
		else
			strDuration = Integer.toString(iMinute) + ":" + Integer.toString(iSecond);
		
		
		return strDuration;
	}
	
	/**
	 * Milliseconds to unit-suffixed text, omitting leading zero units but not inner ones: 5000
	 * gives "5s", 3600000 gives "1h0m0s".
	 */
	public static String FormatDurationTime(int iDuration){
		String strDuration;
		int iDuration2 = iDuration / 1000;

		int iHour = iDuration2/3600;
		int iMinute = (iDuration2%3600)/60;
		int iSecond = iDuration2%60;		
		
		if(iHour>0)
			strDuration = Integer.toString(iHour) + "h" + Integer.toString(iMinute) + "m" + Integer.toString(iSecond) + "s";			
		else if(iMinute>0)
			strDuration = Integer.toString(iMinute) + "m" + Integer.toString(iSecond) + "s";
		else
			strDuration = Integer.toString(iSecond) + "s";
		
		
		return strDuration;
	}
	
	public static String FormatDistanceOld(float fDistance) {
		String strResult = null;
		int fResult;
		
		// At or above 1000 the kilometre value is truncated, so 1999 shows as 1 km; below it the
		// float is concatenated as is, e.g. "250.0" plus the meter unit.
		if(fDistance>=1000){
			fResult = (int) (fDistance/1000);
			strResult = fResult + DefinitionAdv.getStringLang("str_txt_kilometer");
		}else{
			strResult = fDistance + DefinitionAdv.getStringLang("str_txt_meter"); 
		}
		
		return strResult;
	}
	public static String FormatDistanceNew(double distanceMeter) {
		String strReturn = null;
		// Three bands: above 10000 m, whole kilometres rounded half up (12345 gives "12"); above
		// 1000 m, one decimal (1234 gives "1.2"); otherwise meters truncated to an int, so exactly
		// 1000 falls into the meter band.
		if(distanceMeter > 10000) {
			double distance = distanceMeter / 1000d;
			strReturn = formatNumber(distance,0) + DefinitionAdv.getStringLang("str_txt_kilometer");
		} else if(distanceMeter > 1000) {
			double distance = distanceMeter / 1000d;
			strReturn = formatNumber(distance,1) + DefinitionAdv.getStringLang("str_txt_kilometer");
		} else {
			strReturn = ((int)distanceMeter) + DefinitionAdv.getStringLang("str_txt_meter");
		}
		return strReturn;
	}
	/**
	 * new BigDecimal(double) keeps the exact binary value, so HALF_UP rounding applies to that
	 * value. NaN or infinity makes the constructor throw, and the fallback yields zero at the
	 * requested scale, e.g. "0.0" for one place.
	 */
	public static String formatNumber(double dNumber,int iDecimalPlaces) {
		BigDecimal bd = null;
		try {
			bd = new BigDecimal(dNumber);
		} catch (Exception e) {
			bd = new BigDecimal(0.0);
		}
		return bd.setScale(iDecimalPlaces, BigDecimal.ROUND_HALF_UP).toString();
	}
	/**
	 * Same rounding as formatNumber, but the result is converted back to float, so it is the
	 * nearest float to the rounded decimal.
	 */
	public static float formatNumberFloat(float dNumber,int iDecimalPlaces) {
		BigDecimal bd = null;
		try {
			bd = new BigDecimal(dNumber);
		} catch (Exception e) {
			bd = new BigDecimal(0.0);
		}
		return bd.setScale(iDecimalPlaces, BigDecimal.ROUND_HALF_UP).floatValue();
	}	
	public static String FormatDistance(float fDistance) {
		String strResult = null;
		float fResult;
		// "0.##" prints at most two decimals and drops trailing zeros: 1500 gives "1.5km" and 250
		// gives "250m".
		DecimalFormat format = new DecimalFormat("0.##");
		
		if(fDistance>=1000){
			fResult = fDistance/1000;
			strResult = format.format(fResult) + "km";
		}else{
			strResult = format.format(fDistance) + "m"; 
		}
		
		return strResult;
	}
	
	//save a bitmap to a file, only when the file does not exist yet
	public static void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		// A null bitmap returns silently, while an IOException from creating or writing the file
		// propagates to the caller. The output is JPEG at quality 100.
		if (bitmap == null) {
			return;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			file.createNewFile();
	        FileOutputStream fos = new FileOutputStream(file);
	        if (fos != null) {
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            fos.flush();
	            fos.close();
	        }
	    }
	}
	
	
	//get a bitmap from a file, sampled down according to the height
	public static Bitmap getBitmapFromLargeOld(String strImagePath,int width){
		Bitmap __photo=null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
			// loading pixels; the flag must be cleared before the second decode, or that decode
			// also returns no bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(
					strImagePath,
					options);// File

			options.inJustDecodeBounds = false;

			// outHeight / (width/10) is ten times the height-to-width ratio; adding 10 when it is
			// not a multiple of ten and then dividing by ten rounds it up. Example: height 2000,
			// width 480 gives 2000/48 = 41, then 51, then sample size 5. A width below 10 makes
			// the divisor zero; the exception is caught and null returned.
			int num = options.outHeight / (width / 10);// determine if the
															// image is to big
			if (num % 10 != 0) {
				num += 10;// determine if the image between to small
			}
			num = num / 10;
			if (num <= 0) {
				num = 1;
			}
			
			options.inSampleSize = num;


			// optimized image proportion
			__photo = BitmapFactory.decodeFile(
					strImagePath,
					options);// File	
		}catch(Exception e){
			GenUtil.print(TAG, e.getMessage());
		}
		
		return __photo;
	}
	
	public static Bitmap getsmallBitmapUseWidth(Bitmap bmp, int width){
		Bitmap bmResize=null;
		try {
			// Output is always 4:3 at the given width (640 gives 640x480), and the source is
			// recycled, so callers must not use bmp afterwards. Any exception is swallowed and
			// null returned.
			bmResize = Bitmap.createScaledBitmap(bmp, width, width*3/4, true);
			//recycle the bmp
			if(bmp != null) bmp.recycle();
		} catch (Exception e) {
		}
		return bmResize;
	}
	
	/*
	 * 加载本地大的图片，按宽度保持比例缩放
	 * 传入的宽度小于等于0时返回null
	*/
	public static Bitmap getBitmapFromLargeWidth(String strImagePath,int width){
		Bitmap __photo;
		if(width<=0) return null;
		
		File f2=new File(strImagePath);
		if(!(f2.exists()&&f2.isFile())) return null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(
					strImagePath,
					options);// File
			
			
			options.inJustDecodeBounds = false;
			// determine the image proportion
			int iWidthOrg = options.outWidth;
			int iHeightOrg = options.outHeight;
			
			// The sample size is the floor of original width over target, so the decoded width
			// stays at or above the target before the exact scale: 3000 wide to 800 gives 3.
			int num = iWidthOrg/width;
			if (num == 0) {
				num = 1;
			}
			options.inSampleSize = num;


			// optimized image proportion
			__photo = BitmapFactory.decodeFile(strImagePath,options);// File
			int height = 0;
			// Only images wider than the target are scaled, with height taken from the original
			// aspect: 3000x2000 to 800 gives 800x533. Narrower images come back at their decoded
			// size.
			if (iWidthOrg > width) {
				height = (int) (((float) iHeightOrg) * width / iWidthOrg);
				Bitmap bmResize = Bitmap.createScaledBitmap(__photo, width, height, true);
				if(__photo != null) __photo.recycle();
				__photo = bmResize;
			}
		}catch(Exception e){
			GenUtil.print(TAG, e.getMessage());
			return null;
		}
		
		return __photo;
	}	
	
	//按高度保持比例缩放
	public static Bitmap getBitmapFromLargeHeight(String strImagePath,int width,int hei){
		Bitmap __photo;
		if(width<=0) return null;
		
		File f2=new File(strImagePath);
		if(!(f2.exists()&&f2.isFile())) return null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(
					strImagePath,
					options);// File
			
			
			options.inJustDecodeBounds = false;
			// determine the image proportion
			int iWidthOrg = options.outWidth;
			int iHeightOrg = options.outHeight;
			
				// The sample size comes from hei, while width is used only for the null guard and
				// to decide whether to rescale. A hei of zero throws here, and the catch returns
				// null.
				int num = iHeightOrg / hei;
				if (num == 0) {
					num = 1;
				}
				options.inSampleSize = num;


			// optimized image proportion
			__photo = BitmapFactory.decodeFile(strImagePath,options);// File
			int wedth = 0;
			if (iWidthOrg > width) {
				// The output is hei tall with width from the original aspect: 4000x3000 with hei
				// 600 gives sample size 5 and an 800x600 result.
				wedth = (int) (((float) iWidthOrg) * hei / iHeightOrg);
				Bitmap bmResize = Bitmap.createScaledBitmap(__photo, wedth, hei, true);
				if(__photo != null) __photo.recycle();
				__photo = bmResize;
			}			
		}catch(Exception e){
			GenUtil.print(TAG, e.getMessage());
			return null;
		}
		
		return __photo;
	}		
	
	/*
	 * 加载本地大的图片，自动裁剪
	*/
	public static Bitmap getBitmapFromLargeFile(String strImagePath,int width,int height){
		// Both steps are delegated to ImageUtil, and nothing here checks the path or the sizes.
		Bitmap bmOld = ImageUtil.getBitmapFromFile(strImagePath);
		//bitmap一定按照比例大的一方来进行放大或缩小，最后在CROP为指定的大小
		return ImageUtil.cutBitmap(bmOld, width, height, true);
	}	
	//按宽度保持比例缩放，图片较小时也会放大到指定宽度
	public static Bitmap getBitmapFromLargeWidth_NOLIMIT(String strImagePath,int width){
		Bitmap __photo;
		if(width<=0) return null;
		
		File f2=new File(strImagePath);
		if(!(f2.exists()&&f2.isFile())) return null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(
					strImagePath,
					options);// File
			
			
			options.inJustDecodeBounds = false;
			// determine the image proportion
			int iWidthOrg = options.outWidth;
			int iHeightOrg = options.outHeight;
			
			// Images narrower than the target get sample size 1 and are then enlarged: 400x300 to
			// 800 becomes 800x600.
			int num = iWidthOrg/width;
			if (num == 0) {
				num = 1;
			}
			options.inSampleSize = num;


			// optimized image proportion
			__photo = BitmapFactory.decodeFile(strImagePath,options);// File
			// The decoded bitmap is kept so it can be recycled, and only after createScaledBitmap
			// has read it.
			Bitmap iconNow = __photo;
			__photo = null;
			int height = 0;
			height = (int) (((float) iHeightOrg) * width / iWidthOrg);
			__photo = Bitmap.createScaledBitmap(iconNow, width, height, true);
			if(iconNow != null) iconNow.recycle();
		}catch(Exception e){
			GenUtil.print(TAG, e.getMessage());
			return null;
		}
		
		return __photo;
	}		
	
	public static boolean saveMyBitmap(Bitmap mBitmap,String strFilePath,String imageType) {
		boolean bRet=false;
		File f = new File(strFilePath);
		
		try {
			// createNewFile does nothing if the file exists, and the FileOutputStream then
			// overwrites its contents. Returns true only when both flush and close succeed.
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return bRet;
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bRet;
		}
		// The match is case-sensitive and exactly "PNG"; any other value, including "png", writes
		// JPEG. imageType must not be null.
		if(imageType.equals("PNG")){
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		}else{
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		}
		
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return bRet;
		}
		try {
			fOut.close();
			bRet = true;
		} catch (IOException e) {
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
		
	}
	//按指定大小进行缩放
	public static boolean ImgScaleResize(String strFIn,String strFOut,int iWidth,String imageType){
		// Returns false when the loader gives null, for a missing file, a width of zero or less,
		// or a decode failure.
		Bitmap bm = getBitmapFromLargeWidth_NOLIMIT(strFIn,iWidth);
		if(bm==null)return false;
		return saveMyBitmap(bm,strFOut,imageType);
	}
	
	//转换单位
	public static String FormatSpeed(long speedInBytePerSec) {
		String strSpeed;
		double fSpeed;
		long iSpeed = speedInBytePerSec;
		DecimalFormat formatter = new DecimalFormat("0.00");
		
		// Below 1 KiB raw bytes; below 1 MiB whole KiB truncated (1536 gives "1KB/s"); otherwise
		// two-decimal MiB (1572864 gives "1.50MB/s").
		if(iSpeed<1024){
			strSpeed = iSpeed + "B/s";
		}
		else if(iSpeed<1024*1024){
			iSpeed = iSpeed / 1024;
			strSpeed = iSpeed + "KB/s";
		}
		else{
			fSpeed = iSpeed / (1024d*1024d);
			strSpeed = formatter.format(fSpeed) + "MB/s";
		}
		
		return strSpeed;
	}
	
	public static String FormatFileSize(long fileSizeInByte) {
		String strSize;
		double fSize;
		long iSize = fileSizeInByte;
		DecimalFormat formatter = new DecimalFormat("0.00");
		
		if(iSize<1024){
			strSize = iSize + "B";
		}
		else if(iSize<1024*1024){
			iSize = iSize / 1024;
			strSize = iSize + "KB";
		}
		else if(iSize<1024*1024*1024){
			fSize = iSize / (1024d*1024d);
			strSize = formatter.format(fSize) + "MB";
		}else{
			fSize = iSize / (1024d*1024d*1024d);
			strSize = formatter.format(fSize) + "GB";
		}
		
		return strSize;
	}
	   /*把伦敦时间转换为本地时间*/
	   public static Date Gregorian2Local(Date dt)
	   {
		 
		   TimeZone tzLondon = TimeZone.getTimeZone("Europe/London");

		   Calendar calendar = Calendar.getInstance(tzLondon);

		   // The deprecated Date getters read dt's fields in the default zone; getYear counts from
		   // 1900 and getMonth is zero-based like Calendar.MONTH. These wall-clock fields are then
		   // set on a calendar created for London.
		   calendar.set(dt.getYear()+1900,dt.getMonth(),dt.getDate(),dt.getHours(),dt.getMinutes(),dt.getSeconds());     

		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       

		   sdf.setTimeZone(tzLondon);
		   
		   TimeZone tzLocal = TimeZone.getDefault();

		   sdf.setTimeZone(tzLocal);
		   
		   // The calendar is switched to the default zone before getTime produces the returned
		   // instant.
		   calendar.setTimeZone(tzLocal);

		   return calendar.getTime();
	   }
	   
	   public static Date Local2Gregorian(Date dt){
		   TimeZone tzLocal = TimeZone.getDefault();

		   Calendar calendar = Calendar.getInstance(tzLocal);

		   // The London wall-clock fields of the input are set as local time, so the instant shifts
		   // by the zone difference, the inverse of Gregorian2Local. The sdf zones are never used.
		   Calendar calLondon = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
		   calLondon.setTime(dt);
		   calendar.set(calLondon.get(Calendar.YEAR),calLondon.get(Calendar.MONTH),calLondon.get(Calendar.DAY_OF_MONTH),calLondon.get(Calendar.HOUR_OF_DAY),calLondon.get(Calendar.MINUTE),calLondon.get(Calendar.SECOND));     

		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
		   sdf.setTimeZone(tzLocal);
		   TimeZone tzLondon = TimeZone.getTimeZone("Europe/London");

		   sdf.setTimeZone(tzLondon);
		   return calendar.getTime();
	   }
	   
	   /**
	    * Wraps the epoch-millisecond value in a Date for the Date overload and unwraps the result.
	    */
	   public static long Local2Gregorian(long time){
		   Date dt = new Date(time);
		   Date dtOut = Local2Gregorian(dt);
		   return dtOut.getTime();
	   }
	
	   public static int getMediaType(String strFileNameIn){
		   // Upper-casing makes the check case-insensitive, so "clip.Mp4" is VIDEO; only the
		   // listed extensions are recognised, and a null name throws.
		   String strFileName = strFileNameIn.toUpperCase();
		   if(strFileName.endsWith(".JPG")||strFileName.endsWith(".JPEG")) return IMAGE;
		   if(strFileName.endsWith(".MP4")||strFileName.endsWith(".3GP")) return VIDEO;
		   if(strFileName.endsWith(".MP3")||strFileName.endsWith(".AMR")) return AUDIO;
		   if(strFileName.endsWith(".TXT")||strFileName.endsWith(".XML")) return TEXT;
		   return UNKNOWN;
	   }  
	   
	   private static double[] getLocInfo(String strFileName){
		   double[] dArray = new double[]{0,0};
		   
		   // A name without a dot makes lastIndexOf return -1, and substring then throws outside
		   // the try.
		   String strNoExt = strFileName.substring(0,strFileName.lastIndexOf("."));
		   // The name encodes two numbers separated by 'A', with 'P' as the decimal point:
		   // "30p5a120p25.jpg" becomes "30P5A120P25", which yields 30.5 and 120.25. Any other part
		   // count leaves {0,0}, and a parse failure resets both values to 0.
		   String[] strArray = strNoExt.toUpperCase().split("A");
		   
		   try {
			   if(strArray.length==2){
				   dArray[0] = Double.parseDouble(strArray[0].replace("P", "."));
				   dArray[1] = Double.parseDouble(strArray[1].replace("P", "."));
			   }
		} catch (Exception e) {
			GenUtil.print(TAG, e.getMessage());
			dArray[0] = 0;
			dArray[1] = 0;
		}
		   
		   return dArray;
	   }
	   
	   public static double getRadarRadius(int iSpotTotal,double fRadius,int iMax){
		   if(iSpotTotal>iMax){
			   // Scaling the radius by sqrt(iMax/total) scales the covered area by iMax/total: 400
			   // spots, max 100 and radius 10 give 5.
			   return fRadius*Math.sqrt((double)iMax/(double)iSpotTotal);
		   }else{
			   return fRadius;
		   }

	   }
	   
	   //显示于信号雷达的距离. 300----->300m. 2000---->2km
	   public static String getDistanceNote(float iDistance){
		   String strTmp;
		   if(iDistance>1000000){
			   // Casting to int before the integer division truncates to whole thousands of km:
			   // 2,500,000 m gives 2*1000 = 2000 km.
			   strTmp = (int)((int)iDistance/1000000*1000) + DefinitionAdv.getStringLang("str_txt_kilometer_full");
		   }else if(iDistance>1000){
			   strTmp = (int)(iDistance/1000) + DefinitionAdv.getStringLang("str_txt_kilometer_full");
		   }else{
			   // Rounds to the nearest 10 m with halves up: 304 gives 300 and 305 gives 310.
			   // Between 1000 and 1,000,000 m, whole kilometres are truncated, so 2500 gives 2.
			   int iF = (int)((iDistance+5)/10)*10;
			   strTmp = iF + DefinitionAdv.getStringLang("str_txt_meter_full");
		   }
		   return strTmp;
	   }
}
