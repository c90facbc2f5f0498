/*
 * Keeps the list of tour data that feeds automatic point playback, and reloads it only when the
 * set of scenes around the current position changes or when the list is empty. getPointPlayList
 * calls compScene, which finds every scene containing the last known position that has the highest
 * max zoom. It compares their ids with lastIndex and stores the new set when it differs. The first
 * call always loads the list. isInit, spotList and lastIndex are static, so all callers share one
 * cache.
 */
package com.alnora.scqcs.floatwindow;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.rangeaudio.PointTag;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class FenceSpot {

	/**
	 * False until the first getPointPlayList call, which loads spotList whatever compScene
	 * returns.
	 */
	public static boolean isInit=false;
	public static ArrayList<ITourData> spotList=new ArrayList<ITourData>();
	/**
	 * Scene ids stored by the last compScene call that reported a change.
	 */
	static List<Integer> lastIndex = new ArrayList<Integer>();

	public static ArrayList<PointTag> getPointPlayList() {
		ArrayList<PointTag> pointTagList=null;
		if(!isInit){
			compScene();//先记录当前所在的景区，之后所在景区变化时才会刷新列表
			spotList.clear();
			spotList.addAll(MyApp.getITourDataList());
			isInit=true;
			pointTagList=MyApp.getInstance().getPointPlayList(spotList);	
		}
		else
		{
			if(compScene()){//所在景区发生变化时为true
				spotList.clear();
				spotList.addAll(MyApp.getITourDataList());
				pointTagList=MyApp.getInstance().getPointPlayList(spotList);				
			}
			else{
				//列表为空时重新加载
				if (spotList.size() < 1) {
					spotList.addAll(MyApp.getITourDataList());
				}
				pointTagList=MyApp.getInstance().getPointPlayList(spotList);
			}
	    }
		return pointTagList;
	}

	
	/**
	 * Example: at a position inside scene 3 (max zoom 15) and scenes 5 and 8 (max zoom 17),
	 * allIndex becomes [5, 8]. The call returns false if lastIndex already holds 5 and 8.
	 */
	public static boolean compScene() {
		boolean isChange = false;

		if (GlobalParam.getInstance().locationReady()) {
			GlobalParam mGlobalParam = GlobalParam.getInstance();

			double maxZoom = -99999;
			List<Integer> allIndex = new ArrayList<Integer>();

			double lat1 = mGlobalParam.getLastLat();
			double lng1 = mGlobalParam.getLastLng();

			// A latitude or longitude of exactly zero counts as having no fix, so the call returns
			// false and lastIndex is unchanged.
			if (lat1 != 0 && lng1 != 0) {
				GeoCoordinate coord = new GeoCoordinate(lat1, lng1);

				int size = MyApp.getInstance().sceneList.size();
				for (int i = 0; i < size; i++) {
					SceneObject so =  MyApp.getInstance().sceneList.get(i);

					if (so.inScene(coord)) {
						if (so.getMaxZoom() > maxZoom) {
							allIndex.clear();

							maxZoom = so.getMaxZoom();
							allIndex.add(so.getScene_id());
						} else if (so.getMaxZoom() == maxZoom) {
							allIndex.add(so.getScene_id());
						}
					}
				}

				// Equal sizes with every new id found in lastIndex means no change. Any size
				// difference, including going from one scene to none, counts as a change.
				if (lastIndex.size() == allIndex.size()) {
					for (int i = 0; i < allIndex.size(); i++) {
						int index = allIndex.get(i);
						if (!lastIndex.contains(index)) {
							isChange = true;
							break;
						}
					}
				} else {
					isChange = true;
				}
				if (isChange) {
					lastIndex.clear();
					lastIndex.addAll(allIndex);

					String txt = "";
					for (int i = 0; i < allIndex.size(); i++) {
						txt += allIndex.get(i) + ",";
					}

				    MyApp.appendLogContext("景区不同列表进行刷新！  lastSceneId " + txt);
				}
			}
		}

		return isChange;
	}

	
}
