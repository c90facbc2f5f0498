/*
 * Feeds AMap SDK location fixes into the app's tracking pipeline. The constructor fetches the
 * proxy and applies the GPS flag. startLocation drops any existing subscription, then requests
 * either "gps" or "lbs" updates. onLocationChanged hands fixes with error code 0 to updateView. On
 * the first accepted fix overall, updateView sets the China flag and broadcasts readiness, guarded
 * by the static GenLocation.isFirstLocation. GPS fixes, and network fixes while FloatWindowService
 * reports bad GPS, are then converted, logged and sent to the float window and trace filter, and
 * the subscription switches to GPS mode.
 */
package com.alnora.scqcs.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TracePointFilter;

public class AmapLocation implements AMapLocationListener,LocationInterface
{
	/**
	 * Set after a request is issued and cleared by stopLocation; startLocation calls stopLocation
	 * first, so its guard is passed on every call.
	 */
	private boolean bStarted = false;
	private LocationManagerProxy mLocationManagerProxy;
	private boolean gpsEnable = true;
	/**
	 * Running count appended to each accepted-fix log line, so consecutive fixes can be told apart
	 * in the log.
	 */
	private int locaionNum = 0;
	
	private int iMinTimeGap;
	private int iMinDistance;
	private Context context;
	
	/**
	 * Time from DateUtil.getMillis of the last fix accepted by updateView; stays 0 until the first
	 * one.
	 */
	public static long lastAmapLocationTimer =0;
	
	public AmapLocation(Context context,int iMinTimeGap,int iMinDistance,boolean gpsEnable) {
		this.context = context;
		this.gpsEnable = gpsEnable;
		this.iMinDistance = iMinDistance;
		this.iMinTimeGap = iMinTimeGap;
		InitLocation();
	}

	private void InitLocation(){
		if (mLocationManagerProxy == null) 
		{
			mLocationManagerProxy = LocationManagerProxy.getInstance(context);
			mLocationManagerProxy.setGpsEnable(gpsEnable);
		}
	}
	
	
	@Override
	public void clearLocation() {
		
	}

	@Override
	public void startLocation() {
		startLocation(false);
	}

	/**
	 * type true requests the "gps" provider, false the "lbs" network provider, both with the
	 * constructor's minimum time gap and distance; stopLocation first removes this listener so a
	 * restart leaves one subscription.
	 */
	public void startLocation(boolean type) {	
		Log.v("mylocation1","AmapLocation startLocation restartLocation ");
	    stopLocation();
		if (!bStarted)
		{
			if (type)
			{
				Log.e("devtag", "开始高德GPS定位A");
				mLocationManagerProxy.requestLocationUpdates(
						"gps", iMinTimeGap,
						iMinDistance, this);
			}
			else
			{
				Log.e("devtag", "开始高德网络定位A");
				mLocationManagerProxy.requestLocationData(
						"lbs", iMinTimeGap,
						iMinDistance, this);
			}
				
			bStarted = true;
		}
	}

	@Override
	public void stopLocation() {
			mLocationManagerProxy.removeUpdates(this);
			bStarted = false;
	}

	
	public void clear()
	{

	}
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	/**
	 * Fixes with a nonzero AMap error code are dropped here and never reach updateView.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) 
	{
		Log.e("devtag", "onLocationChanged called");
		if (amapLocation != null) 
		{
			Log.e("devtag", "amapLocation.getAMapException().getErrorCode()= "+amapLocation.getAMapException().getErrorCode());
		}
		
		if (amapLocation != null 
				&& amapLocation.getAMapException().getErrorCode() == 0)
		{
			Log.e("devtag", "onLocationChanged called inner");
			updateView(amapLocation);			
		}	
	}
	
	public synchronized void  updateView(AMapLocation location )
	{
		// A latitude or longitude of exactly 0 is treated as no fix and ignored.
		if (location == null || location.getLatitude() ==0 ||  location.getLongitude()==0)
		{
			return;
		}

		GlobalParam mGP = GlobalParam.getInstance();
		// The flag is static on GenLocation, so only the first fix across all instances decides
		// the China setting and sends the ready broadcast.
		if (!GenLocation.isFirstLocation)
		{
			GeoCoordinate GeoCoord = new GeoCoordinate(
					location.getLatitude(), location.getLongitude());
			mGP.setChina(Rectangle.IsInsideChina(GeoCoord));
			GenLocation.isFirstLocation = true;
			Intent mIntent = new Intent("location_ready_action");
			mIntent.putExtra("location_ready_action", 4640);
			MyApp.getInstance().sendBroadcast(mIntent);

		}
		
		boolean isGps = true;
	    // Any provider other than "lbs", compared case-insensitively, counts as GPS.
	    if (location.getProvider().equalsIgnoreCase("lbs"))
	    	isGps = false;

		if (isGps || FloatWindowService.isBadGps())
		{//高德GPS定位结果，或系统GPS不可信时才使用高德定位
		    lastAmapLocationTimer = DateUtil.getMillis();
			// The accuracy is truncated to an int and the GPS flag is passed so the conversion can
			// treat network and GPS fixes differently.
			GeoCoordinate newCoord = LocalLocationService.autoConvertCoord(location.getLatitude(), location.getLongitude(), (int)location.getAccuracy(), isGps);
			String newLog = "lat:"+newCoord.getLatitude()+" lng:"+newCoord.getLongitude()+" ac:"+newCoord.getAccuracy();
			if (!isGps)
			{
				newLog = "高德LBS： "+newLog;
			}
			else
				newLog = "高德GPS： "+newLog;
			String log = newLog+" minTime:"+LocalLocationService.getMinTimer()+" minDist:"+LocalLocationService.getMinDist();
			MyApp.saveGPSLog(log);
			MyApp.appendLogContext(newLog+"  "+location.getProvider()+"  "+locaionNum);
			locaionNum++;
			FloatWindowService.addLocationData(newCoord);
			Log.v("mylocation1", MyApp.getTimeShort()+"  shit AmapLocation Lat "+location.getLatitude()+" Lng"+location.getLongitude() +" ac:"+location.getAccuracy()
					);
			
			TracePointFilter.getInstance().locationPoints(newCoord);
			
			// Re-registering in GPS mode moves a session started on "lbs" to "gps" once a usable
			// fix arrives; each later accepted fix restarts the subscription again.
			startLocation(true);

		}
		else
		{
			MyApp.saveGPSLog("系统检查到GPS正常工作，高德定位跳过...");
		}	
	}


	
	
}
