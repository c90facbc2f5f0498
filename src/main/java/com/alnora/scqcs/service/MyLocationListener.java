/*
 * LocationListener that forwards every fix to LocalLocationService.updateLocation and only logs
 * status and provider enable or disable events through GenUtil.print. LocalLocationService creates
 * one instance lazily and registers it for GPS updates in initLocation.
 */
package com.alnora.scqcs.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.alnora.scqcs.happytour.utils.GenUtil;

/**
 * 实现LocationListener 定位监听类
 * 
 * 
 * **/
public class MyLocationListener implements LocationListener { 
	private String TAG="MyLocationListener";
	
	@Override 
	public void onLocationChanged(Location location) { 
		// A null location is passed through as is, and updateLocation ignores it.
		LocalLocationService.updateLocation(location);
		
	} 
	
	@Override 
	public void onStatusChanged(String provider, int status,Bundle extras) 
	{ 
		GenUtil.print(TAG, "onStatusChanged... provider "+provider+" status "+status);
	} 
	
	@Override 
	public void onProviderEnabled(String s) { 
		GenUtil.print(TAG, "onProviderEnabled...");
	} 
	
	@Override 
	public void onProviderDisabled(String s) { 
		GenUtil.print(TAG, "onProviderDisabled...");
	} 
	}
