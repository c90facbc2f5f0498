/*
 * A plain ITourData point for a scene tip: id, name and coordinates are set directly, the spoken
 * brief is built on demand through TracePointFilter, and a play status holds either Wait_Play or
 * Already_Play. Unlike ExploreObject it keeps its own position and adds no base offset to its id.
 */
package com.alnora.scqcs.data;

import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.trace.TracePointFilter;

public class SceneTipObject implements ITourData{

	private int id = -1;
	/**
	 * Starts as Already_Play (101), not Wait_Play (100).
	 */
	private int playStatus = Already_Play;
	private String name = "";
	private String strTtsBrief = "";
	/**
	 * Coordinates default to 999 and parent fields to -1 until set.
	 */
	private double latitude = 999;
	private double longitude = 999;
	private int parentSceneId = -1;	
	private int parentSceneType = -1;
	private GeoCoordinate mGeoCoordinate = null;

	public static final int Wait_Play = 100;
    public static final int Already_Play = 101;
    
    public int getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(int playStatus) {
		this.playStatus = playStatus;
	}

	@Override
	public int getTourId() {
		return id;
	}

	@Override
	public String getTourName() {
		return name;
	}

	@Override
	public double getTourLat() {
		return latitude;
	}

	@Override
	public double getTourLng() {
		return longitude;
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
		// The brief is generated from this object only while it is empty, so a text set through
		// setTtsBried is kept; if generation also yields an empty string it runs again on the next
		// call.
		if(strTtsBrief.equals("")){	    		
			strTtsBrief =  TracePointFilter.getInfoEnterScene(this);
		}	    
	    return strTtsBrief;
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
	@Override
	public int getToSelfDistance() {
		// Distance is always 0 here, unlike the -1 that other types return without a location fix.
		return 0;
	}
	
	@Override
	public double getTourRadius() {
		return 0;
	}

	@Override
	public void setTourRadius(double dTourRadius) {
		
	}
	public void setTtsBried(String strTtsBrief){
		this.strTtsBrief = strTtsBrief;
	}

	@Override
	public int getId() {
		// Returns the same value as getTourId.
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
		if(mGeoCoordinate == null){
			// Built from the coordinates at the first call and then reused, so set latitude and
			// longitude before calling this.
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(latitude, longitude);
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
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
		return null;
	}

	@Override
	public String getSelectIconPath() {
		return null;
	}

	@Override
	public boolean isPlay() {
		return false;
	}
	
	
	
}
