/*
 * Pairs a Google Maps marker and its optional label marker with the data object they show, and
 * derives icon and label paths from that object's type. ITourData objects get a numbered route
 * icon when routeNum is positive and their own icon otherwise. TraceAction objects use their own
 * icon only while the static isTourLine is set. clear() removes both markers and drops the object.
 */
package com.alnora.scqcs.map;

import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.trace.TraceAction;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

public class GoogleMarkerObject { 
 	private Marker marker;
 	private Marker markerLabel;
 	private Object object;
 	private int status = 16;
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
	 * Uses a fixed threshold instead of a per-item label zoom: a visible marker shows its label
	 * from zoom 19 up, whatever its object is. Example: zoom 18.5 hides the label and 19 shows it.
	 */
	public boolean isDisplayLabel(float zoom)
	{
		boolean status= false;
		if(marker!=null && marker.isVisible())
		{
			if(zoom>=19) { 
				status = true;
			}
		}
		return status;
	}
	public String getSpotLabelPath() {
		String resource = "";
		if(object instanceof ITourData) {
			ITourData td = (ITourData) object;
			resource = td.getLabelPath();
		}
		return resource;
	}
	/**
	 * Returns null when the object is neither ITourData nor TraceAction. Example: routeNum 2 gives
	 * the number image folder followed by JD_2.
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
	 * the removed marker.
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
