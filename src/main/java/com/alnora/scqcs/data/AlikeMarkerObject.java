/*
 * An ITourData entry that stands for a group of spots shown as one map marker. It holds a
 * position, the list of spot ids and a link to another tour item through object_type_id and
 * target_id. The id is derived from the spot ids, and the icon from how many spots there are. The
 * minimum zoom is borrowed from the linked item's maximum zoom. Distance to the user is read from
 * GlobalParam. Most other interface methods return fixed defaults.
 */
package com.alnora.scqcs.data;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.image.ImageTools;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;

import java.util.ArrayList;
import java.util.List;

public class AlikeMarkerObject implements ITourData{

	/**
	 * Both values start at 999, outside any valid latitude or longitude, until they are set.
	 */
	private double latitude = 999,longitude = 999;	//经纬度
	
	
	public List<Integer> spotIdList = new ArrayList<Integer>();
	private int alikeId = -1;
	@Override
	public int getTourId() {
		// The sum is computed only while alikeId is negative. Example: ids [3, 7] give -1 + 200003
		// + 200007 = 400009, which is then cached, so later list changes do not alter it. An empty
		// list leaves the value at -1.
		if(alikeId < 0){
			for(int i=0;i<spotIdList.size();i++){
				alikeId += (200000 + spotIdList.get(i));
			}
		}
		return alikeId;
	}

	@Override
	public String getTourName() {
		return "";
	}

	@Override
	public double getTourLat() {
		return getLatitude();
	}

	@Override
	public double getTourLng() {
		return getLongitude();
	}

	@Override
	public String getThumbPath() {
		return "";
	}

	@Override
	public String getThumbName() {
		return "";
	}

	@Override
	public double getTourScore() {
		return 0;
	}

	@Override
	public int getTourType() {
		return 0;
	}

	@Override
	public int getTourDataType() {
		return 0;
	}

	@Override
	public boolean isAudio() {
		return false;
	}
	
	@Override
	public boolean isTrueAudio(){
		return false;
	}

	@Override
	public String getAudioPath() {
		return null;
	}

	@Override
	public String getTtsBrief() {
		return null;
	}

	@Override
	public int getMinZoom() {
		// Looks up the linked item with object_type_id and target_id and uses its max zoom as this
		// marker's min zoom, or 0 when no item is found.
		ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);
		return  td!=null? td.getMaxZoom() : 0;
	}

	@Override
	public int getMaxZoom() {
		return 22;
	}

	@Override
	public int getLabelZoom() {
		return 0;
	}

	@Override
	public int getToSelfDistance() {
		int toDis = -1;
		// Returns -1 when there is no location fix. Otherwise the distance from
		// LocalLocationService is truncated to an int.
		if(GlobalParam.getInstance().locationReady()){
			double myLat = GlobalParam.getInstance().getLastLat();
			double myLng = GlobalParam.getInstance().getLastLng();
			toDis = (int) LocalLocationService.getDistance(myLat, myLng, getTourLat(), getTourLng());
		}
		return toDis;
	}

	@Override
	public double getTourRadius() {
		return 0;
	}

	@Override
	public void setTourRadius(double radius) {
	}


	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public List<Integer> getSpotIdList() {
		return spotIdList;
	}

	public void setSpotIdList(List<Integer> spotIdList) {
		// The contents are copied into the existing list instead of replacing it, so a list
		// obtained earlier from getSpotIdList keeps reflecting the current ids.
		this.spotIdList.clear();
		this.spotIdList.addAll(spotIdList);
	}
	/*
	 * 获取标记图标的完整路径
	 */
	public String getMarkerIconPath(){
		// The icon path is chosen by the number of grouped spots.
		return ImageTools.markerExploreGroupImageProcess(spotIdList.size());
	}
	
	private int object_type_id = -1;
	private int target_id = -1;
	private int parentSceneId = -1;
	private int parentSceneType = -1;
	

	public int getTarget_id() {
		return target_id;
	}

	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	public int getObject_type_id() {
		return object_type_id;
	}

	public void setObject_type_id(int object_type_id) {
		this.object_type_id = object_type_id;
	}
	
	@Override
	public int getParentType() {
		// parentSceneType and parentSceneId have no setter here, so both getters return -1 unless
		// set elsewhere in the class.
		return parentSceneType;
	}

	@Override
	public int getParentId() {
		return parentSceneId;
	}

	private GeoCoordinate mGeoCoordinate = null;
	@Override
	public GeoCoordinate getGeoCoordinate() {
		// The coordinate is converted once and then cached, so later setLatitude or setLongitude
		// calls do not change it.
		if(mGeoCoordinate == null){
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getLatitude(), getLongitude());
			// The marker is attached as the coordinate's tag, so the coordinate carries a
			// reference back to this object.
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}
	
	@Override
	public String getLabelPath() {
		return "";
	}

	@Override
	public String getIconPath() {
		return getMarkerIconPath();
	}

	@Override
	public String getSelectIconPath() {
		return null;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public boolean isPlay() {
		return false;
	}
}
