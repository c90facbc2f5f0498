/*
 * Contract a map layout offers its host: init() hands over the IMapAction callbacks, the other
 * calls forward position, selection, playback and trace updates, and clear() releases the layout.
 */
package com.alnora.scqcs.map;

import com.alnora.scqcs.trace.TracePoint;

public interface IMapLayout {
	/**
	 * AbstractMapLayout stores the callbacks and builds its line animation here, so this call must
	 * come first.
	 */
	public void init(IMapAction mapAction); 
	public void initLatlng(double lastLat,double lastLng,int accuracy); 
	public void selectPoi(int poiId);
	public void refreshMarkerIcon(int poiId);
	public void refreshMarkerLabel(int poiId); 
	public void changeSpotPoint(String json);//网页控制 背景换图
	public void setMyAngle(float angle);
	public void changePoint(int type);//网页控制 地图全览切换
	public void autoPlayChange(int poiId);//自动播放切换
	public void changeTracePoint(String json);//网页控制 轨迹全览 
	public void spotTypeChange();//网页控制 自定义模式
	public void audioStop(); 
	public void audioStop(int poiId);
	public void getLastMapParam();
	public void getMapCenter();
	public void autoAnimateStop();
	public void resetTourLineForApp(boolean status);
	public void addTracePointObjectWithApp(TracePoint tp);
	public void startLineAnimateForApp();
	public void locationException();
	public void clear(); 
}
