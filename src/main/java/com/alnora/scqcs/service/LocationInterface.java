package com.alnora.scqcs.service;

/**
 * 实位置·百度位置信息
 * 
 *
 */

public interface LocationInterface {
	/***
	 * 启动位置
	 */
	public void startLocation();
	/***
	 *停止位置
	 */
	public void stopLocation();
	/***
	 * 清除位置
	 */
	public void clearLocation();
	
}
