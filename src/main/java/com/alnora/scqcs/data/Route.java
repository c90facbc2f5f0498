/*
 * Holds one guided route read from XML: a name, ordering, time and two parallel lists of raw ids
 * and their type codes, which getList merges into tour ids.
 */
package com.alnora.scqcs.data;

import com.alnora.scqcs.MyApp;

import java.util.ArrayList;

public class Route {
	private String TAG = "Route";
	private String name = "";
	private int id = -1;
	private int sortId = -1;
	private int timer = -1;
	private int minZoom = -1;
	private ArrayList<Integer> spotList = new ArrayList<Integer>();
	private ArrayList<Integer> spotTypeList = new ArrayList<Integer>();
	
	public Route(){
		name = "";
	}
	
	public String getName() {
		String sResult = name;
		// When a scene shares this route's id, the name becomes for example Old Town(East loop).
		SceneObject so = MyApp.getInstance().getSceneObject(id);
		if( so != null ) sResult = so.getScene_name()+ "("+name+")";
		return sResult;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public ArrayList<Integer> getList(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The two lists pair by index; if their sizes differ, an empty list is returned.
		if( spotList.size() == spotTypeList.size() ){
			int iValue = 0;
			for( int i = 0; i < spotList.size(); i++ ){
				iValue = spotList.get(i);
				// Example: raw id 15 with type 3 gives 200015, with type 2 gives 100015; any other
				// type keeps 15.
				if( spotTypeList.get(i).intValue() == ITourData.Tour_Scene_Type ) 
					iValue+=ITourData.Tour_Scene_Base_Number;
				else if( spotTypeList.get(i).intValue() == ITourData.Tour_Spot_Type ) 
					iValue+=ITourData.Tour_Spot_Base_Number;
				list.add(iValue);
            }
		}
		return list;
	}

	public void addList(int id) {
		// Call addList and addTypeList once each per spot, in the same order, or getList returns
		// nothing.
		spotList.add(id);	
	}
	
	public void addTypeList(int id) {
		spotTypeList.add(id);	
	}
	
	public void printRoute(){
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	public int getTimer() {
		return timer;
	}
	public void setTimer(int timer) {
		this.timer = timer;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}
}
