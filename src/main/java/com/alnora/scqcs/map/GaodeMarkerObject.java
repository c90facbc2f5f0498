/*
 * Pairs an AMap marker and its optional label marker with the data object they show, and derives
 * the icon, selected-icon, play-icon and label paths from that object's type. ITourData objects
 * use a numbered route icon when routeNum is positive and their own icon otherwise. TraceAction
 * objects use their own icon only while the static isTourLine is set. clear() removes both markers
 * from the map and drops the object.
 */
package com.alnora.scqcs.map;

import com.amap.api.maps.model.Marker;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.trace.TraceAction;

import java.io.File;

public class GaodeMarkerObject { 
 	private Marker marker; 
 	private Marker markerLabel;
 	private Object object;
 	/**
 	 * Starts at 16; this class only stores the value.
 	 */
 	private int status = 16;
 	/**
 	 * -1 means the marker is not on a route; only a positive value selects the numbered icon.
 	 */
 	private int routeNum = -1;
 	/**
 	 * Static, so it switches the trace-action icon for every marker of this class at once.
 	 */
 	public static boolean isTourLine = false;
	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	public Object getObject() {
		return object;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	/**
	 * The label shows only when the marker is visible and the zoom reaches the item's own label
	 * zoom. Objects that are not ITourData never show the label.
	 */
	public boolean isDisplayLabel(float zoom)
	{
		boolean status= false;
		if(marker!=null && marker.isVisible())
		{ 
			ITourData td = object instanceof ITourData ? (ITourData) object : null;
			if(td != null && zoom >= td.getLabelZoom() ) {
				status = true;
			}
		} 
		return status;
	}
	/**
	 * Returns an empty string, not null, when the object is not ITourData.
	 */
	public String getSpotLabelPath() {
		String resource = "";
		if(object instanceof ITourData) {
			ITourData td = (ITourData) object;
			resource = td.getLabelPath();
		}
		return resource;
	}
	/**
	 * Returns null when the object is neither ITourData nor TraceAction. Example: routeNum 3 gives
	 * the number image folder followed by JD_3.
	 */
	public String getIconPath()
	{
		String resource = null;
		if(object instanceof ITourData) {
			if(routeNum>0)
			{
				resource =  DefinitionAdv.getPoiImagePath("/number") + File.separator +"JD_"+ routeNum;
			}else
			{
				ITourData td = (ITourData) object;
				resource = td.getIconPath(); 
			}
		}else if (object instanceof TraceAction) { 
			TraceAction action = (TraceAction)object;
			if(action!=null) {
				if(isTourLine)
				{
					resource = action.getPointIcon();
				}else
				{ 
					resource =DefinitionAdv.getResourcefolder() + File.separator
							+"poi_img" + File.separator + "apoint_end";
				}
				
			}
			
		}
		return resource;
	}
	public String getSelectIconPath() {
		String resource = null;
		if(object instanceof ITourData) {
			ITourData td = (ITourData) object;
			resource = td.getSelectIconPath();
		} 
		return resource;
	}
	/**
	 * Every ITourData object gets the same shared play icon, and other objects get null.
	 */
	public String getPlayIconPath() {
		String resource = null;
		if(object instanceof ITourData) { 
			resource =DefinitionAdv.getResourcefolder() + File.separator
					+"poi_img" + File.separator + "sign_play"; 
		} 
		return resource;
	}
	public int getRouteNum() {
		return routeNum;
	}
	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}
	public Marker getMarkerLabel() {
		return markerLabel;
	}
	public void setMarkerLabel(Marker markerLabel) {
		this.markerLabel = markerLabel;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * The markers are removed from the map but the references stay, so getMarker() still returns
	 * the removed marker afterwards.
	 */
	public void clear() { 
		if(marker!=null)
		{
			marker.remove(); 
		}
		if(markerLabel!=null)
		{
			markerLabel.remove();
		}
		object=null;
	}
}
