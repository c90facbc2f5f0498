/*
 * Runs a one-shot AMap network lookup that fills the shared AmapWifiInfo and the last-position
 * fields of GlobalParam. startLocation removes any previous subscription and requests "lbs"
 * updates on a proxy whose GPS is turned off. The first fix with error code 0 does three things.
 * It copies address, country and city data into AmapWifiInfo, stores the last-map choice, and
 * records coordinates, accuracy and the current time. It also saves the city code, then stops
 * updates. Fixes with an error are ignored, and the request keeps running.
 */
package com.alnora.scqcs.service;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.alnora.scqcs.MyApp;

public class AmapWifiLocation implements AMapLocationListener,LocationInterface {
	private LocationManagerProxy mLocationManagerProxy;

	private int iMinTimeGap;
	private int iMinDistance;
	public static long lastAmapLocationTimer =0;
	public AmapWifiLocation(Context context,int iMinTimeGap,int iMinDistance) {
		this.iMinTimeGap = iMinTimeGap;
		this.iMinDistance = iMinDistance;
		// The field is always null here in the constructor, so the proxy is fetched and GPS turned
		// off on every construction.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(context);
			mLocationManagerProxy.setGpsEnable(false);
		}
	}

    

	@Override
	public void clearLocation() {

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
     *  高德wifi定位
     *  获取高德地址和城市信息
     *  定位成功后关闭
     */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) 
	{
		if (amapLocation != null 
				&& amapLocation.getAMapException().getErrorCode() == 0)
		{
			//填入一些高德信息
			AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo();
			mAmapWifiInfo.setAddress(amapLocation.getAddress());
			mAmapWifiInfo.setCountry(amapLocation.getCountry());
			mAmapWifiInfo.setCityCode(amapLocation.getCityCode());
			mAmapWifiInfo.setCityName(amapLocation.getCity());
			// Marking the info as located makes isChina judge by this fix's country rather than
			// the stored map choice.
			mAmapWifiInfo.setLocation(true);
			// Runs after setCountry so the stored map choice reflects this fix's country.
			mAmapWifiInfo.resetLastMap();

			double lat = amapLocation.getLatitude();
			double lng = amapLocation.getLongitude();
			// One timestamp is used for both last time and last GPS time so the two always match
			// after a Wi-Fi fix.
			long tmpTimer = System.currentTimeMillis();
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			mGlobalParam.setLastLat(lat);
			mGlobalParam.setLastLng(lng);
			mGlobalParam.setLastAccuracy((int)amapLocation.getAccuracy());
			mGlobalParam.setLastTimer(tmpTimer);
			mGlobalParam.setLastGpsTimer(tmpTimer);
			
			Log.e("mylocation1", MyApp.getTimeShort()+"AmapWifiLocation Lat "+amapLocation.getLatitude()+" Lng"+amapLocation.getLongitude() +" ac:"+amapLocation.getAccuracy()
					+ "@@@@@@AmapWifiLocation  getCountry() " + amapLocation.getCountry()
					+ "@@@@@@AmapWifiLocation  getCity() " + amapLocation.getCity()
					+ "@@@@@@AmapWifiLocation  getProvider() "
					+ amapLocation.getProvider() + " amapLocation.getCityCode() "
					+ amapLocation.getCityCode());
			Log.e("devtag", MyApp.getTimeShort()+"AmapWifiLocation Lat "+amapLocation.getLatitude()+" Lng"+amapLocation.getLongitude() +" ac:"+amapLocation.getAccuracy()
					+ "@@@@@@AmapWifiLocation  getCountry() " + amapLocation.getCountry()
					+ "@@@@@@AmapWifiLocation  getCity() " + amapLocation.getCity() + " amapLocation.getCityCode() "
					+ amapLocation.getCityCode());
			
            MyApp.saveLog(MyApp.getTimeShort()+"AmapWifiLocation Lat "+amapLocation.getLatitude()+" Lng"+amapLocation.getLongitude() +" ac:"+amapLocation.getAccuracy()
                    + "@@@@@@AmapWifiLocation  getCountry() " + amapLocation.getCountry()
                    + "@@@@@@AmapWifiLocation  getCity() " + amapLocation.getCity() + " amapLocation.getCityCode() "
                    + amapLocation.getCityCode(), "Logdevtag1.txt");
            MyApp.getInstance().saveLastKnownLocationCityId(amapLocation.getCityCode());
            Log.e("citylog","保存上一次定位的城市id");
			// Stopping after the first good fix makes this a single lookup; startLocation must be
			// called again to refresh.
			stopLocation();
		}
	}
 
	@Override
	public void startLocation() {
		// Removing the listener first keeps repeated calls from registering it twice.
		stopLocation();
		mLocationManagerProxy.requestLocationData(
				"lbs", iMinTimeGap, iMinDistance,
				this);
		Log.e("mylocation1", "AmapWifiLocation startLocation() 开始wifi定位");

		Log.e("devtag", "开始wifi定位");
		Log.e("devtag", "开始wifi定位 iMinTimeGap = "+iMinTimeGap );
		
		Log.e("devtag", "开始wifi定位 iMinDistance = "+iMinDistance );

	}


	@Override
	public void stopLocation() {
		Log.e("mylocation1", "AmapWifiLocation stopLocation() called");
		Log.e("test", "停止定位");
		mLocationManagerProxy.removeUpdates(this);
	}

	 
}
