/*
 * Holds city, country and address from the last AMap network fix, plus a flag saying whether such
 * a fix was recorded, and uses them to decide whether the device is in China. With no recorded
 * fix, isChina falls back to the last-map choice stored in GlobalParam, then to the last stored
 * coordinate. resetLastMap stores that choice based on the country string.
 */
package com.alnora.scqcs.service;

import android.util.Log;

import java.io.Serializable;

//高德WIFI定位信息
public class AmapWifiInfo  implements Serializable
{
	public static final String Last_Location_Map = "Last_Location_Map";
	//-1表示未定位   1表示上次为高德地图  2表示上次为谷歌地图
	private static final int Last_None_Map =-1;
	private static final int Last_AMap =1;
	private static final int Last_GoogleMap = 2;
	
	private String cityName = ""; 
	private String cityCode = "";	
	private String country = "";
	private String address = "";
	private boolean isLocation =false;
	
	
	public AmapWifiInfo() 
	{
		 
	}

	public boolean isLocation() {
		return isLocation;
	}

	public void setLocation(boolean isLocation) {
		this.isLocation = isLocation;
	}
	
	
	
	public void resetLastMap()
	{
		// Any country containing 中国 counts as China; with the default empty country the Google
		// value is stored.
		if (country.indexOf("中国")!=-1)
		{
			Log.e("devtag", "设置上次默认地图为高德");
			GlobalParam.setAppLastMap(Last_AMap);
		}
		else
		{
			Log.e("devtag", "设置上次默认地图为Google");
			GlobalParam.setAppLastMap(Last_GoogleMap);
		}
	}
	
	/**
	 * wifi定位过时按国家判断,
	 * 否则按上次默认地图或上次位置判断,都没有时返回true
	 */
	public boolean isChina()
	{
		boolean ischina  = true;
		int lastmap;
		// A recorded fix makes the country string decide on its own, ignoring the stored map
		// choice.
		if (isLocation)
		{
			if (country.indexOf("中国")==-1)
			ischina  = false;
		}
		else
		{
			lastmap = GlobalParam.getAppLastMap();
			Log.e("devtag", "上次默认地图:"+lastmap);
			switch (lastmap)
			{
			   // Covers -1 and any other unrecognised value; if no location is ready, the result
			   // stays true.
			   default:
			   {
				   
				   if ( GlobalParam.getInstance().locationReady())
					{
							ischina = Rectangle
									.IsInsideChina(new GeoCoordinate( GlobalParam.getInstance().getLastLat(),
											GlobalParam.getInstance().getLastLng()));
					}
				   break;
			   }
			   // The literals 1 and 2 match Last_AMap and Last_GoogleMap.
			   case 1:
			   {
				   ischina = true;
				   break;
			   }
			   case 2:
			   {
				   ischina = false;
				   break;
			   }
			}
		}
			
		return ischina;
	}
	
 
	
	
	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
}
