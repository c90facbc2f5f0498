/*
 * Common contract for items placed on the tour map or used for guide playback, explore points,
 * marker groups and scene tips among them: each answers the same questions about id, name,
 * position, zoom, audio and icons, so callers can handle all of them through one type.
 */
package com.alnora.scqcs.data;

import com.alnora.scqcs.service.GeoCoordinate;

public interface ITourData {
	public static final int Tour_Group_Type = 999;
	
	/**
	 * 城市数据
	 */
	public static final int Tour_City_Type = 0;
	
	/**
	 * 景区数据
	 */
	public static final int Tour_Scene_Type = 2;
	
	/**
	 * 景点数据
	 */
	public static final int Tour_Spot_Type = 3;

    public static final String Tour_Create_Spot_Market_Icon = "Tour_Create_Spot_Market_Icon";
    public static final String Tour_Create_Spot_Market_Icon_ID = "Tour_Create_Spot_Market_Icon_ID";
	
	/**
	 * Base offsets added to a raw id to build a tour id, as ExploreObject, MarkerGroupObject and
	 * Route do; for example spot 15 becomes 200015 and explore target 15 becomes 600015.
	 */
	public static final int Tour_City_Base_Number = 10000;
	public static final int Tour_Scene_Base_Number = 100000;
	public static final int Tour_Spot_Base_Number = 200000;
	public static final int Tour_NewSpot_Base_Number = 2000;
	public static final int Tour_MarkerGroup_Base_Number = 500000;
	public static final int Tour_Explore_Base_Number = 600000;       //探索点偏移量
	
	public int getTourId();
	public String getTourName();
	public double getTourLat();
	public double getTourLng();
	public String getThumbPath();
	public String getThumbName();
	public double getTourScore();
	public int getTourType();
	public int getTourDataType();
	public int getLabelZoom();
	public String getLabelPath();
	 
	/**
	 * 是否有语音讲解，包括景点语音讲解 和 TTS 语音讲解
	 */
	public boolean isAudio();
	
	/**
	 * 是否有真实语音讲解
	 */
	public boolean isTrueAudio();
	
	public String getAudioPath();
	public String getTtsBrief();
	public int getMinZoom();
	public int getMaxZoom();
	public int getToSelfDistance();
	public double getTourRadius();
	public void setTourRadius(double dTourRadius);
	public int getParentType();
	public int getParentId();
	public GeoCoordinate getGeoCoordinate();
    public String getIconPath();
    public String getSelectIconPath();
    public int getId();
    public boolean isPlay(); 
}
