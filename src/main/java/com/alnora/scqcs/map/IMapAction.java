package com.alnora.scqcs.map;

import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.trace.TraceLine;

import java.util.List;

/**
 * Callbacks and state that a map layout needs from its host. The values 100 to 106 are the view
 * modes handled by AbstractMapLayout.initMap; other values are ignored there.
 */
public interface IMapAction {
	public static int TemplateType_Foot = 3;//无景点
	public static int DEFAULT_MAP_ZOOM = 19;
	public static int FULL_MAP_SCENE_SPOT = 100;//全景区模式 自动适配景区
	public static int FULL_MAP_LAST＿LOCATION = 101;//上次用户浏览的位置
	public static int FULL_MAP_ROUTE_SPOT = 102;//路线
	public static int FULL_MAP_FOOT_SPOT = 103;//轨迹
	public static int FULL_MAP_MY＿LOCATION = 104;//我的位置
	public static int FULL_MAP_CUSTOM_TYPE = 105;//自定义全部
	public static int FULL_MAP_AUTO_PLAY_TYPE = 106;//全部自动播放  
	/**
	 * Lies outside the 100 to 106 range, so initMap does nothing for it.
	 */
	public static int FULL_MAP_ANIM_FINISH = 1999;//地图动画结束
	
	public static int TemplateType_RoureLine = 4;//线路
	public void sendMapParam(float zoom,double lat,double lng);
	public void RangeChange(boolean isHold);//用户地图的浏览模式 
	public int getInitMapType(); 
	public float getMapZoom();//当前地图层级
	public int getTemplateType();//当前模板类型
	public boolean btnChange(boolean btn);//改变景点的总开关选项 true ==关 false == 开 
	public void sendMapCenter(double lat,double lng);
	public GeoCoordinate getLastCoord();
	public boolean isSnapsshot();
	public boolean isShowMarkerLabel();//是否显示文案 
	public void markerClick(Object object);//调转到景点页面
	public boolean isCache();
	public void mapCameraChangeFinish(float zoom,GeoCoordinate southwest,GeoCoordinate northeast);//地图移动结束 
	public int getSelectSpotId();//当前marker选中要定位地址
	public boolean isLineAnimate();//标记当前是否 正在执行地图动画  true 开 false 关
	public void footAnimEvent(int run);//0 结束 1 开始运行
	public List<Integer> getCustomSpotTypes();//自定义分类路径
	public List<Integer> getCurrentRouteList();//自定义路线
	public boolean isDrawTourLine();//是否绘制线路
	public boolean isShowSpot();//是否显示普通marker
	public void mapOnClick();
	public boolean isMarkerClick();//marker是否可以点击
	public TraceLine getTraceLine();
	public String getCacheParam();//记录最后浏览地图位置
	public void sceneMapFull(int type);
}
