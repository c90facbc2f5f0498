/*
 * Runnable carrying a Handler and a test count, 4 by default or taken from the constructor, beside
 * a fixed retry cap of 20 and two public result codes.
 */
package com.alnora.scqcs.service;

import android.os.Handler;

public class GpsTestRunnable implements Runnable {
	private String TAG = "GpsTestRunnable";
	final int maxRetryCout = 20;//最多重复次数
	Handler mHandler;
	int testCout=4
	;
	public static final int GPS_TEST_OK = 1901;
	public static final int GPS_TEST_ERROR = 1902;


	public GpsTestRunnable(int cout,Handler handler){
		mHandler = handler;
		testCout = cout;
	}
	
	public GpsTestRunnable(Handler handler){
		mHandler = handler;
		testCout =4;
	}
	
	@Override
	public void run(){
		
	}

}
