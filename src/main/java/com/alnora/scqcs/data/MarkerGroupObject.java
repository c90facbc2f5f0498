/*
 * Bundles several ITourData items into one map marker whose position is the plain average of its
 * members' coordinates and whose icon follows the member count. createId must be called after the
 * members are set: it derives a tour id from the members' ids through a process-wide list of MD5
 * digests, so the same members in the same order get the same id again when the group is rebuilt.
 * Most other ITourData members return fixed defaults.
 */
package com.alnora.scqcs.data;

import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.image.ImageTools;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;

import java.util.ArrayList;
import java.util.List;

public class MarkerGroupObject implements ITourData{
	/**
	 * Shared by all instances and only appended to here, so a digest's index, and with it a group
	 * id, stays stable for the life of the process.
	 */
	private static List<String> allMd5List = new ArrayList<String>();
	private int groupId = -1;
	private List<ITourData> groupList = new ArrayList<ITourData>();	
	private int parentSceneId = -1;
	private int parentSceneType = -1;
	
	public void createId() {
		int iCount = groupList.size();
		// An empty group gets 499999, one below the first real group id.
		if( iCount < 1 ) groupId = Tour_MarkerGroup_Base_Number-1;
		else{
			String sAllId = "";
			for( int i = 0; i < iCount; i++ )
				sAllId+=groupList.get(i).getTourId();
			String sMd5 = MD5Util.getStringMd5(sAllId);
			int iIndex = allMd5List.indexOf(sMd5);
			if( iIndex == -1 ) {
				allMd5List.add(sMd5);
				iIndex = allMd5List.size()-1;
			}
			// Example: the first distinct digest ever seen sits at index 0 and gives 500000, the
			// next new one 500001.
			groupId = Tour_MarkerGroup_Base_Number+iIndex;
		}
		
	}
	
	@Override
	public int getTourId() {
		return groupId;
	}
	@Override
	public String getTourName() {	
		return "";
	}
	@Override
	public double getTourLat() {
		int iCount = groupList.size();
		// 999 is returned for an empty group instead of an average.
		if( iCount < 1 ) return 999;
		double dLat = 0;
		for( int i = 0; i < iCount; i++ )
			dLat+=groupList.get(i).getTourLat();
		// Example: members at latitudes 30.0 and 31.0 give 30.5.
		return dLat/iCount;
	}
	@Override
	public double getTourLng() {
		int iCount = groupList.size();
		if( iCount < 1 ) return 999;
		double dLng = 0;
		for( int i = 0; i < iCount; i++ )
			dLng+=groupList.get(i).getTourLng();
		return dLng/iCount;
	}
	@Override
	public String getThumbPath() {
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
	public int getMinZoom() {
		return 0;
	}
	@Override
	public int getMaxZoom() {
		return 0;
	}
	@Override
	public int getLabelZoom() {
		return 0;
	}
	public List<ITourData> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<ITourData> list) {
		// The caller's list is kept, not copied, and the id is not refreshed; call createId again
		// after changing members.
		this.groupList = list;
	}
	
	public GeoCoordinate getCenterCoord() {
		int iCount = groupList.size();
		// Unlike getTourLat, an empty group yields null here rather than 999.
		if( iCount < 1 ) return null;
		double dLat = 0;
		double dLng = 0;
		for( int i = 0; i < iCount; i++ ){
			dLat+=groupList.get(i).getTourLat();
			dLng+=groupList.get(i).getTourLng();
		}
		GeoCoordinate gCoord = GeoCoordinate.autoConvertCoord(dLat/iCount,dLng/iCount);
		return gCoord;
	}
	
	public String getMarkerIconPath(){	
		String sI = ImageTools.markerGroupImageProcess(groupList.size());
		return sI;
	}
	
	@Override
	public int getToSelfDistance() {		
		int iDis = -1;
		if( GlobalParam.getInstance().locationReady() ){
			double dLat1 = GlobalParam.getInstance().getLastLat();
			double dLng1 = GlobalParam.getInstance().getLastLng();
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

	@Override
	public String getThumbName() {
		return "";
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
		return null;
	}
	@Override
	public String getLabelPath() {
		return "";
	}
	@Override
	public boolean isTrueAudio() {
		return false;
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
