/*
 * Represents an explore point on the tour map by wrapping another tour item, looked up through
 * MyApp by object_type_id and target_id, and exposing it as ITourData. Position and minimum zoom
 * are read from that target on each call, while the tour id is target_id shifted by
 * Tour_Explore_Base_Number. The map label is rendered lazily on a background thread, and the
 * marker icon follows how many SpotPlace entries the point holds. Most other ITourData members
 * return fixed defaults.
 */
package com.alnora.scqcs.data;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.image.ImageTools;
import com.alnora.scqcs.runnable.CreateMarkerLableRunnable;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExploreObject implements ITourData{

	private int target_id = -1;
	private int object_type_id = -1;
	private String name = null;
	/**
	 * Owned by this object: the setter copies entries in, while the getter hands out this live
	 * list.
	 */
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private int parentSceneId = -1;								//探索点所在景区的ID
	private int parentSceneType = -1;							//探索点所在景区的type
	private GeoCoordinate mGeoCoordinate = null;
	
	public int getTarget_id() {
		return target_id;
	}
	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}
	@Override
	public String getLabelPath() {
		// The label image is stored under the tour id, so two explore points with the same
		// target_id share one file.
		String sLablePath = DefinitionAdv.getSceneMapTextIconPath()+getTourId();
		if( !new File(sLablePath).exists() ){
			// When the file is missing, a thread is started to render it and an empty path is
			// returned, so the caller gets no label until a later call finds the file.
			new Thread(new CreateMarkerLableRunnable(getTourId(),getName(),sLablePath,false)).start();
			sLablePath = "";
		}
		return sLablePath;
	}
	@Override
	public int getTourId() {
		// Example: target_id 12 gives 600012; the default -1 gives 599999.
		return target_id+Tour_Explore_Base_Number;
	}
	@Override
	public String getTourName() {
		String sTourName = "";
		sTourName = getName();
		return sTourName;
	}
	@Override
	public double getTourLat() {
		double dLat = 0;
		// Reads the target afresh on each call; 0 is returned if MyApp finds no item for this type
		// and id.
		ITourData td =  MyApp.getInstance().getTourData(object_type_id, target_id);
		if(td != null) dLat = td.getTourLat();
		return dLat;
	}
	@Override
	public double getTourLng() {
		double dLng = 0;
		ITourData td =  MyApp.getInstance().getTourData(object_type_id, target_id);
		if(td != null) dLng = td.getTourLng();
		return dLng;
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
	public String getAudioPath() {
		return null;
	}
	@Override
	public String getTtsBrief() {
		return null;
	}
	
	@Override
	public boolean isTrueAudio() {
		return false;
	}
	@Override
	public int getMinZoom() {
		int iMinZoom = 0;
		ITourData td =  MyApp.getInstance().getTourData(object_type_id, target_id);
		if(td != null) iMinZoom = td.getMaxZoom();
		return iMinZoom;
	}
	@Override
	public int getMaxZoom() {
		return 22;
	}
	@Override
	public int getLabelZoom() {
		return 0;
	}
	
	//距离单位为米
	@Override
	public int getToSelfDistance() {		
		int iDis = -1;
		if( GlobalParam.getInstance().locationReady() ){
			double dLat1 = GlobalParam.getInstance().getLastLat();
			double dLng1 = GlobalParam.getInstance().getLastLng();
			// Gives -1 until GlobalParam reports a location fix; the cast truncates the distance
			// to a whole number.
			iDis = (int) LocalLocationService.getDistance(dLat1, dLng1, getTourLat(), getTourLng());			
		}
		return iDis;
	}
	
	@Override
	public double getTourRadius() {
		return -1;
	}
	@Override
	public void setTourRadius(double dTourRadius) {
		
	}
	
	public List<SpotPlace> getExploreSpotList() {
		return exploreSpotList;
	}
	public void setExploreSpotList(List<SpotPlace> exploreSpotList) {
		// Entries are copied, so adding to or removing from the caller's list later does not
		// change this object.
		this.exploreSpotList.clear();
		this.exploreSpotList.addAll(exploreSpotList);
	}
	public String getMarkerIconPath(){	
		// The icon is chosen from the number of spots, so it changes after setExploreSpotList.
		String sI = ImageTools.markerExploreGroupImageProcess(exploreSpotList.size());
		return sI;
	}
	public String getName() {
		// Falls back to a string resource when no name was set, and keeps it so later calls skip
		// the lookup.
		if( name == null ) name = MyApp.getInstance().getResources().getString(R.string.txt_wanted);
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public int getParentType() {
		return parentSceneType;
	}
	@Override
	public int getParentId() {
		return parentSceneId;
	}
	
	@Override
	public GeoCoordinate getGeoCoordinate() {
		if( mGeoCoordinate == null ){
			// Coordinates are taken from the target on the first call only; later moves of the
			// target are not reflected in the cached value.
			mGeoCoordinate = GeoCoordinate.autoConvertCoord( getTourLat(), getTourLng() );
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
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
	public boolean isPlay() {	//如果需要播放，尽量不用这个，直接判断ITourData是否为场景点
		return false;
	}
	public int getObject_type_id() {
		return object_type_id;
	}
	public void setObject_type_id(int object_type_id) {
		this.object_type_id = object_type_id;
	}
	
	
	
}
