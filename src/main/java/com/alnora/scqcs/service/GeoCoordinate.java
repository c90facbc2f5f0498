/*
 * Mutable holder for one location fix: latitude and longitude plus timestamp, accuracy, a GPS
 * flag, an arbitrary tag, status, route number and a marker group. The two static factories build
 * a point from raw latitude and longitude and test it with Rectangle.IsInsideChina. Only when that
 * test passes is the point replaced by the object EvilTransform returns: transform in
 * autoConvertCoord, gcj2wgs in autoEncryptCoord. Outside the bounds the input point is returned
 * unchanged. The factories set coordinates only; callers such as LocalLocationService fill in the
 * timer, accuracy and GPS flag afterwards.
 */
package com.alnora.scqcs.service;

import com.alnora.scqcs.data.MarkerGroupObject;

/**
 * 地理坐标点，存储经纬度信息
 * 
 */
public class GeoCoordinate {
    private double Longitude;
    private double Latitude;
    /**
     * Timer and Accuracy stay 0 until set; LocalLocationService stores DateUtil.getMillis() and
     * the fix accuracy truncated to int here.
     */
    private long Timer=0;
    private int Accuracy=0;
    private boolean isGps = false;
    private Object tag=null;
    
    private int status=16;
    private int routeNum=-1;//路线标号，-1表示为空
    private MarkerGroupObject markerGroupObject=null;
    
    public GeoCoordinate()
    {
    }
    /**
     * 构造方法，传入经度、纬度
     * @param lat  纬度
     * @param lng   经度
     */
    public GeoCoordinate(double lat, double lng) {
        Latitude = lat;
        Longitude = lng;
    }
    /**
     * Arguments go latitude first, then longitude, opposite to the field declaration order; the
     * timer and accuracy are stored through their setters.
     */
    public GeoCoordinate(double lat, double lng,long timer,int ac) {
        Latitude = lat;
        Longitude = lng;
        setTimer(timer);
        setAccuracy(ac);
    }
    /**
     * 获取经度
     * 
     * @return 经度
     */
    public double getLongitude() {
        return Longitude;
    }

    /**
     * 设置经度
     * @param longitude 经度
     */
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * 获取纬度
     * @return 纬度
     */
    public double getLatitude() {
        return Latitude;
    }

    /**
     * 设置纬度
     * @param latitude 纬度
     */
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }
	public long getTimer() {
		return Timer;
	}
	public void setTimer(long timer) {
		Timer = timer;
	}
	public int getAccuracy() {
		return Accuracy;
	}
	public void setAccuracy(int accuracy) {
		Accuracy = accuracy;
	}
	public boolean isGps() {
		return isGps;
	}
	public void setGps(boolean isGps) {
		this.isGps = isGps;
	}
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	//坐标转换
	//当传入的经纬度在中国内时，则自动转换成google地图坐标(国测局或称作GCJ-02坐标系)
	public static GeoCoordinate autoConvertCoord(double lat,double lng)
	{
		// The bounds test runs on the raw input, so a point outside keeps the input coordinates
		// with Timer and Accuracy at 0.
		GeoCoordinate GeoCoord = new GeoCoordinate(lat,lng);
		 //国测局时设置为google地图坐标
		 if (Rectangle.IsInsideChina(GeoCoord)) 
		 {
			 // The whole object is swapped for the one EvilTransform returns, so only what that
			 // call sets is carried over; status, routeNum and the other fields keep their
			 // defaults.
			 GeoCoord=EvilTransform.transform(GeoCoord.getLatitude(), GeoCoord.getLongitude());
		 }
		 return GeoCoord;
	}

	
	
	
	/////////////////////////暗黑 坐标转换代码///////////////////START///////////////////////////////////////
	//当传入的经纬度在中国内时，则自动转换成WGS-84坐标
	public static GeoCoordinate autoEncryptCoord(double lat,double lng)
	{
		GeoCoordinate GeoCoord = new GeoCoordinate(lat,lng);
		 // The same bounds test as autoConvertCoord decides the case; outside the bounds the input
		 // point comes back untouched.
		 if (Rectangle.IsInsideChina(GeoCoord)) 
		 {
			 GeoCoord=EvilTransform.gcj2wgs(GeoCoord.getLatitude(),GeoCoord.getLongitude());
		 }
		 return GeoCoord;
	}
	/////////////////////////暗黑 坐标转换代码///////////////////END///////////////////////////////////////

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRouteNum() {
		return routeNum;
	}

	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}
	
	public MarkerGroupObject getMarkerGroupObject() {
		return markerGroupObject;
	}
	public void setMarkerGroupObject(MarkerGroupObject markerGroupObject) {
		this.markerGroupObject = markerGroupObject;
	}

	
	
	
	
}
