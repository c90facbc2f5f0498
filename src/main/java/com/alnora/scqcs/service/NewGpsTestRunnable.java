/*
 * Runnable holding a test count, 10 unless given to the constructor, a fixed retry cap of 20 and
 * two result codes, plus a callback interface that receives an int state.
 */
package com.alnora.scqcs.service;

/**
 *  定位状态检测
 */
public class NewGpsTestRunnable implements Runnable {
	final int maxRetryCout = 20;//最多重复次数
	int testCout=10;
	public static final int GPS_TEST_OK = 1901;
	public static final int GPS_TEST_ERROR = 1902;

	public NewGpsTestRunnable(){
		testCout =10;
	}
	
	public NewGpsTestRunnable(int cout){
		testCout =cout;
	}
	
	@Override
	public void run(){
        
	}

	
	/**
	 * 定位状态改变监听器
	 */
	public interface OnLocationStateListener{
		public void onLocationStateChanged(int gps);
	}

}
