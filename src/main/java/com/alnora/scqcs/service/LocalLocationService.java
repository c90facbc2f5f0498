/*
 * Android Service whose start and destroy callbacks switch system GPS updates on and off, with the
 * work done in static state shared across the app. onStart calls initLocation, which lazily builds
 * the LocationManager and a MyLocationListener and requests GPS_PROVIDER updates. The interval and
 * distance come from folder names under the footprint folder. Each fix the listener receives goes
 * to updateLocation, which stamps it, records it in GlobalParam and passes it to
 * FloatWindowService and TracePointFilter. clearLocationObject removes the listener and drops it
 * and the criteria, so the next initLocation builds fresh ones. The rest are distance and bearing
 * helpers and a WebView cache setup.
 */
package com.alnora.scqcs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TracePointFilter;

import java.io.File;

public class LocalLocationService  extends Service {
	
	private static final String TAG = "LocalLocationService";
	/**
	 * Static singletons shared by every caller; clearLocationObject resets the listener and
	 * criteria but keeps the LocationManager.
	 */
	private static LocationManager loctionManager;
	private static Criteria criteria;
	private static MyLocationListener myLocationListenner;
	
	/**
	 * Used by compDist to scale a central angle in radians into metres.
	 */
	public static final double FINAL = 6378137.0;//地球半径

	/**
	 * Set true in onStart after initLocation and false in onDestroy; restartLocation does not
	 * touch it.
	 */
	public static boolean isStartLocation=false;
	
	public static int lastWebViewMode = 0;
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	public static boolean getSceneArea(){
		return GlobalParam.getInstance().getSceneAreaStatus();
	}
	
	/**
	 * Each of these is -1 until its getter reads the footprint folder; a getter returns the cached
	 * value only when it is above 0.
	 */
	public static int mapType=-1;
	public static int minTimer = -1;
	public static int minDist = -1;//米
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Updates are requested before the flag is set, so a failing request still leaves
		// isStartLocation true because initLocation catches the exception.
		initLocation();
		isStartLocation=true;
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		clearLocationObject();
		isStartLocation=false;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Lazily fetches the system location service from the application instance and caches it for
	 * all later calls.
	 */
	public static LocationManager getLocationManager(){
		if(loctionManager == null){
			loctionManager = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
		}
		return loctionManager;
	}
	
	/**
	 * These criteria are used only by getBestProvider in getLastLocation; initLocation asks for
	 * GPS_PROVIDER directly.
	 */
	public static Criteria getCriteria(){
		if(criteria == null){
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
		}
		return criteria;
	}
	
	public static MyLocationListener getMyLocationListener(){
		if(myLocationListenner == null){
			myLocationListenner = new MyLocationListener(); 
		}
		return myLocationListenner;
	}
	
	public static Location getLastLocation(){
		Location location = null;
		LocationManager lm = getLocationManager();
		if(lm!=null){
			// Passing true limits the choice to providers that are currently enabled.
			String provider = lm.getBestProvider(getCriteria(), true);
			location = lm.getLastKnownLocation(provider);
		}
		return location;
	}
	
	public static void clearLocationObject(){
		if(loctionManager!=null){
			try {
				// Any exception from removeUpdates is printed and ignored, so the fields below are
				// always reset.
				loctionManager.removeUpdates(myLocationListenner);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// Nulling the listener makes the next getMyLocationListener call create a new instance,
		// and criteria are rebuilt on next use.
		myLocationListenner=null;
		criteria=null;  
	}

	/**
	 * Clears before initialising so the old listener is removed before a new one is registered,
	 * then restarts Baidu location through MyApp.
	 */
	public static void restartLocation(){//先关闭定位再重新启动定位
		clearLocationObject();
		initLocation();
		Log.v("mylocation1","LOcalLocationService restartLocation ");
		MyApp.getInstance().startBaiduLocation();//重启百度定位
	}
	
	/**
	 * 取得地图类型，由足迹目录下 map_ 开头的文件夹名决定
	 * @return
	 */
	public static int getMapType(){
		// Uses the first directory, in listFiles order, whose name starts with "map_"; "map_2"
		// gives 2. The loop breaks on both success and a parse failure, and a result of 0 or less
		// is not cached, so the folder is scanned again on the next call.
		if (mapType>0) return mapType;
		String footPath=DefinitionAdv.getFootfolder();
		File dir = new File(footPath);
		File[] file=dir.listFiles();  
		if((file!=null)&&(file.length>0)){
			for(int i=0;i<file.length;i++){
				if(!file[i].isDirectory())continue;
				if(file[i].getName().startsWith("map_")){
					String s=file[i].getName().substring(4);
					try {
						mapType=Integer.parseInt(s);
						break;
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		return mapType;
	}

	
	public static int getMinTimer() {
		if (minTimer>0) return minTimer;
		String footPath=DefinitionAdv.getFootfolder();
		File dir = new File(footPath);
		File[] file=dir.listFiles();  
		if((file!=null)&&(file.length>0)){
			for(int i=0;i<file.length;i++){
				if(!file[i].isDirectory())continue;
				if(file[i].getName().startsWith("gpstime_")){
					String s=file[i].getName().substring(8);
					try {
						// Folder seconds become milliseconds: "gpstime_5" gives 5 * 1000 = 5000.
						minTimer=Integer.parseInt(s)*1000;
						break;
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		
		// With no usable folder the interval falls back to 3000 ms, which is then cached because
		// it is above 0.
		if (minTimer<1) {
			minTimer = 3000;
		}
		return minTimer;
	}

	public static int getMinDist() {
		if (minDist>0) return minDist;
		String footPath=DefinitionAdv.getFootfolder();
		File dir = new File(footPath);
		File[] file=dir.listFiles();  
		if((file!=null)&&(file.length>0)){
			for(int i=0;i<file.length;i++){
				if(!file[i].isDirectory())continue;
				if(file[i].getName().startsWith("gpsdist_")){
					String s=file[i].getName().substring(8);
					try {
						// Metres taken straight from the name: "gpsdist_10" gives 10.
						minDist=Integer.parseInt(s);
						break;
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		
		// Fallback of 3 m when GlobalParam.AppSceneDensityIsOk() holds, else 0. A 0 is not cached
		// by the check at the top, so the folder scan and this test repeat on every call.
		if (minDist<1) {
			if (GlobalParam.AppSceneDensityIsOk()) {
				minDist = 3;
			}else {
				minDist = 0;
			}
		}
		return minDist ;
	}
	public static void initLocation() {
		LocationManager lm = getLocationManager();
		if(lm==null){
			GenUtil.print(TAG, "initLocation lm is null...");
			return;
		}
		
		// Makes sure the static listener field is non-null before it is passed to
		// requestLocationUpdates.
		getMyLocationListener();
		try {
			// Registers for GPS fixes no more often than getMinTimer() ms and getMinDist() m; a
			// failure such as a SecurityException when location permission is missing is printed,
			// not rethrown.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,getMinTimer(), getMinDist(),myLocationListenner);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 
	}

	/**
	 * Called by MyLocationListener for every fix; a null location is ignored.
	 */
	public static void updateLocation(Location location) {
		if(location!=null){
			String info="系统GPS　 lng " + location.getLongitude() + " lat " + location.getLatitude()
              + " Accuracy " + location.getAccuracy()+" minTime:"+getMinTimer()+" minDist:"+getMinDist()+" provider:"+location.getProvider();
			Log.v("mylocation1","updateLocation info= "+info);
			
			MyApp.appendLogContext(info);
			//实时获取当前位置
			double lat=location.getLatitude();
	        double lng=location.getLongitude();
	        // Accuracy is truncated to int, so 4.8 m becomes 4.
	        int ac = (int)location.getAccuracy();
	        
	        GlobalParam mGP=GlobalParam.getInstance();
			// Runs only on the first fix: it stores whether that fix is inside China and sets
			// isFirstLocation so later fixes skip the check.
			if (!GenLocation.isFirstLocation) {//首次定位进入，判断是不是在中国内
				GeoCoordinate GeoCoord = new GeoCoordinate(lat,lng);
				mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
				GenLocation.isFirstLocation=true;
			}
			
	        // The returned scene-area status is discarded.
	        getSceneArea();
	        GeoCoordinate  newCoord = new GeoCoordinate();
	        newCoord.setLatitude(lat);
	        newCoord.setLongitude(lng);
	        
			// The point is stamped with the current time from DateUtil, not with the Location's
			// own fix time.
			long timer=DateUtil.getMillis();
			newCoord.setTimer(timer);
			newCoord.setAccuracy(ac);
			// Coordinates are stored raw; unlike the four-argument autoConvertCoord there is no
			// China conversion on this path.
			newCoord.setGps(true);
			//记录最后GPS时间
			GlobalParam.getInstance().setLastGpsTimer(timer);
			
			//内部定位对应的最近有效坐标点集合
			if (newCoord.getAccuracy()<  TracePointFilter.getMaxAccuracy()) {
	        	//加入GPS点的集合
				GlobalParam.addLastCoord(newCoord);
			}
			
			//发送坐标到地图上
			FloatWindowService.addLocationData(newCoord);
			// The same GeoCoordinate object goes to the recent-points set, FloatWindowService and
			// TracePointFilter, so a change made through one is seen by the others.
			TracePointFilter.getInstance().locationPoints(newCoord);
			String str="lat:"+newCoord.getLatitude()+" lng:"+newCoord.getLongitude()+" ac:"+newCoord.getAccuracy();
			str="Local GPS： "+str;
			// getMinTimer and getMinDist are called again here only to add their values to the
			// saved log line.
			MyApp.saveGPSLog(str+" minTime:"+getMinTimer()+" minDist:"+getMinDist());
		}
	}
	
    /**
     * A null WebView is ignored. LOAD_CACHE_ELSE_NETWORK serves cached content when present, even
     * if expired, and both the database and app cache use the files directory plus "/webcache".
     */
    public static void setCacheForWebView(WebView mWebView){
    	if (mWebView==null) {
			return;
		}
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染等级
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setDomStorageEnabled(true);//用于HTML5缓存Web Storage
        mWebView.getSettings().setDatabaseEnabled(true); 
        String cacheDirPath = MyApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);
    }
    
    public static void ClearCacheForWebView(WebView webView){
    }
    
	/////////////////////////////////////////////////////
	/**
	 * 计算两点之间的距离
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @return
	 */
	public static double getDistance(double lat1,double lon1,double lat2,double lon2){
		// Location.distanceBetween writes the WGS84 ellipsoid distance in metres into distance[0]
		// as a float, which is widened to double here.
		float distance[] = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
		return distance[0];
	}
	
	

	
	/**
	 *   根据经纬度，计算两点间的距离
	 * @return
	 */
	public static double compDist(double lat1, double lng1, double lat2, double lng2) {
		// Spherical law of cosines: cos c = sin φ1·sin φ2 + cos φ1·cos φ2·cos Δλ, with c in
		// radians scaled by FINAL. Two equator points 1° apart give acos(cos 0.017453) = 0.017453
		// rad × 6378137 ≈ 111319 m.
		double flat = calcDegree(lat1);
		double flng = calcDegree(lng1);
		double tlat = calcDegree(lat2);
		double tlng = calcDegree(lng2);
		
		double result = 0.0;
		result = Math.sin(flat) * Math.sin(tlat);
		result += Math.cos(flat) * Math.cos(tlat) * Math.cos(flng - tlng);
		result = Math.acos(result);
		result = result * FINAL;
		return (double) Math.abs(result);
	}
	/**
	 * Adds cos(angle)·dist to lat and sin(angle)·dist to lng, then only logs the result; nothing
	 * is returned or stored.
	 */
	public void getNewPoint(double lat, double lng, double angle, int dist) {
		double pi = Math.PI;
		double curAngle = (pi * angle) / 180;
		double x = lat;
		double y = lng;
		double xMargin = Math.cos(curAngle) * dist;
		double yMargin = Math.sin(curAngle) * dist;
		double newX = x + xMargin;
		double newY = y + yMargin;
		Log.e("test", " lat " + lat + " lng " + lng + " newLat " + newX + " newLng " + newY);
	}
	
	/**
	 * Degrees to radians, so 180 becomes π.
	 */
	public static double calcDegree(double val) {
		double result = 0.0;
		result = (Math.PI * val) / 180;
		return result;
	}
	
	/**
	 * 计算转向角度 ,0-90度
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static int compAngle(double lat1,double lng1,double lat2,double lng2){
		// Uses absolute differences, so the result is the line's angle from the longitude axis in
		// the range 0 to 90. With both differences equal to 1 the hypotenuse is √2 and asin(1/√2)
		// gives 45.
		double p1,p2,p3,p4;
		float flg=0;
		p1=lat1;
		p2=lng1;
		p3=lat2;
		p4=lng2;
		p1=Math.abs(p1-p3);   //y
		p2=Math.abs(p2-p4);   //x
		p3=Math.sqrt(p2*p2+p1*p1);
		flg=(float) (Math.asin(p1/p3)/Math.PI*180);
		return Math.round(flg);
	}
	
	/**
	 * 计算DX,DY值，做为当前坐标和目标坐标的关系标识
	 * 计算当前点到目标点的角度
	 * @param lat1 目标纬度
	 * @param lon1 目标经度
	 * @return 顺时针角度，尚未定位时为0
	 */
	public static int directionAngle(double lat1,double lon1){
        // Returns 0 until the first fix has set GenLocation.isFirstLocation; after that the origin
        // is the last position kept in GlobalParam.
        int i=0;
        double dX,dY;
        float[] results1 = new float[1];
        
        if (GenLocation.isFirstLocation){
    		//获取当前点
            GlobalParam gp=GlobalParam.getInstance();
            double xCurrValue, yCurrValue;
            xCurrValue=gp.getLastLng();
            yCurrValue=gp.getLastLat();
	          
			  /* 分别计算东西向与南北向的距离 */
			  Location.distanceBetween(lat1, xCurrValue, lat1, lon1, results1);
			  dX = results1[0];
			  if (lon1<xCurrValue) dX=-dX;
			  Location.distanceBetween(yCurrValue, lon1,  lat1, lon1, results1);
			  dY = results1[0];
			  if (lat1<yCurrValue) dY=-dY;
		
			  i=(int)getAngle(dX,dY);
        }
	    return i;
	  }
	/**
	 * Clockwise bearing from north, with dX positive east and dY positive north. atan(|dX/dY|)
	 * gives the angle from the north-south axis and the quadrant branch places it: dX=100, dY=-100
	 * gives 45, then 180-45=135. dY of 0 gives 90 or 270, and the final 0 is reached only when
	 * every comparison fails, as with NaN.
	 */
	public static double getAngle(double dX,double dY){
		double iAngle;
		if (dY==0){
			if (dX>=0){
			  return 90;
			}
			else{
			  return 270;
			}
		}
		 else{
			  iAngle=Math.abs(Math.atan(Math.abs(dX/dY))*180/3.14159);
		  }
			  
		  if (dX>=0 && dY>0){ //第一象限
			  return 0 + iAngle;
		  }
		  else if (dX>=0 && dY<0){ //第二象限
			  return 180 - iAngle;
		  }
		  else if (dX<0 && dY<0){ //第三象限
			  return 180 + iAngle;
		  }
		  else if (dX<0 && dY>0){  //第四象限
			  return 360 - iAngle;
		  }
		  return 0;
	}
	/**
	 * 获取当前点到下一点之间的关系
	 * @param latFrom
	 * @param longFrom
	 * @param latDest
	 * @param longDest
	 * @param iMinDistance
	 * @return 角度；数据异常时为-20000，距离小于iMinDistance时为-10000
	 */
	  public static int directionAngle(double latFrom,double longFrom,double latDest,double longDest,int iMinDistance){
		  // dY of 0 returns -20000 before the distance test, so a target due east or west gives
		  // -20000 at any range. Otherwise the straight-line distance is √(dX²+dY²): dX=3 and dY=4
		  // give 5 m, which returns -10000 when iMinDistance is 10.
		  float[] results1 = new float[1];
		  double dX,dY,iAngleTo;
		  /* 计算得到两点经纬度的距离 */
		  Location.distanceBetween(latDest, longFrom, latDest, longDest, results1);
		  dX = results1[0];
		  if (longDest < longFrom) dX=-dX;
		  Location.distanceBetween(latFrom, longDest,  latDest, longDest, results1);
		  dY = results1[0];
		  if (latDest < latFrom) dY=-dY;

		  //数据异常处理
		  if (dY==0)
		     return -20000;
		  iAngleTo=getAngle(dX,dY);
		  
		  double dDistance;
		  dDistance=Math.sqrt(dX*dX + dY*dY);
		  if (dDistance<iMinDistance)
		     return -10000;
		  else
		     return (int)iAngleTo;
	  }
	  
	 	/***
	 	 * 取得当前点到目标点的角度
	 	 * @param dDestLat
	 	 * @param dDestLng
	 	 * @param iMinDistance
	 	 * @return
	 	 */
	 	public static int directionAngleTo(double dDestLat,double dDestLng,int iMinDistance){
	 		 // The origin is the last position held in GlobalParam, whatever its age.
	 		 GlobalParam mGlobalParam = GlobalParam.getInstance();
	 		double dCurrLat=mGlobalParam.getLastLat(),dCurrLng=mGlobalParam.getLastLng();
	 		int iAngle = directionAngle(dCurrLat,dCurrLng,dDestLat,dDestLng,iMinDistance);
	 		return iAngle;
	 	}
	  
		/**
		 * 计算当前位置到景点之间的夹角
		 * 
		 * @param currlocation
		 * @param currSpotPlace
		 * @return
		 */
		public static int directionAngle(Location currlocation,SpotPlace currSpotPlace){
			  // A null location gives 0; currSpotPlace is dereferenced without a check and must be
			  // non-null.
			  double dX,dY,iAngle;
			  if (currlocation!=null){
			  double xCurrValue, yCurrValue;
		    //获取当前点
		  	xCurrValue=currlocation.getLongitude();
		  	yCurrValue=currlocation.getLatitude();

		  	float[] results1 = new float[1];

			  /* 计算得到两点经纬度的距离 */
	      Location.distanceBetween(currSpotPlace.getLat(), xCurrValue,  currSpotPlace.getLat(), currSpotPlace.getLon(), results1);
	      dX = results1[0];
	      if (currSpotPlace.getLon() < xCurrValue) dX=-dX;
		  Location.distanceBetween(yCurrValue, currSpotPlace.getLon(), currSpotPlace.getLat(), currSpotPlace.getLon(), results1);
		  dY = results1[0];
		  if (currSpotPlace.getLat() < yCurrValue) dY=-dY;
		  iAngle=getAngle(dX,dY);
		  
		  return (int)iAngle;
			  }
			  else{
				  return 0;
			  }
		}
		
	    /**
	    * 生成新坐标点，在中国内时转换成WGS-84坐标，并加入最近坐标点集合
	    * @return
	   */
	  public static GeoCoordinate autoConvertCoord(double lat,double lng,int ac,boolean isdataGps)
	  {

			// Unlike updateLocation this path never sets isFirstLocation, so the China check
			// repeats on each call until a system GPS fix sets it.
			GlobalParam mGP=GlobalParam.getInstance();
			if (!GenLocation.isFirstLocation) {//首次定位进入，判断是不是在中国内
				GeoCoordinate GeoCoord = new GeoCoordinate(lat,lng);
				mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
			}

			getSceneArea();

			GeoCoordinate  newCoord = new GeoCoordinate();
			// The branch uses the stored China flag, not a bounds test on this point.
			if (mGP.isChina()) {
				// Inside China the input is run through gcj2wgs and only the converted latitude
				// and longitude are copied.
				GeoCoordinate GeoCoord = EvilTransform.gcj2wgs(lat, lng);
				newCoord.setLatitude(GeoCoord.getLatitude());
				newCoord.setLongitude(GeoCoord.getLongitude());
			}else {
				newCoord.setLatitude(lat);
				newCoord.setLongitude(lng);
		    }
			// Stamped with the current time; the accuracy and GPS flag come from the caller.
			long timer=DateUtil.getMillis();
			newCoord.setTimer(timer);
			newCoord.setAccuracy(ac);
			newCoord.setGps(isdataGps);

			//内部定位对应的最近有效坐标点集合
			if (newCoord.getAccuracy()<  TracePointFilter.getMaxAccuracy()) {
	        	//加入GPS点的集合
				GlobalParam.addLastCoord(newCoord);
			}
	      // The point is returned to the caller; unlike updateLocation it is not sent to
	      // FloatWindowService or TracePointFilter here.
	      return newCoord;
	  }
	  

	  
	  
}
