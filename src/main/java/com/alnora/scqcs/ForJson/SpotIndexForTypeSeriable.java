/*
 * Keeps the same list of spot types as the all-types holder, with an optional view filtered by the
 * type codes that GlobalParam returns.
 */
package com.alnora.scqcs.ForJson;

import com.alnora.scqcs.service.GlobalParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpotIndexForTypeSeriable implements Serializable {
	private static final long serialVersionUID = 7658336740636371368L;

	private static SpotIndexForTypeSeriable instance;

	public ArrayList<Spotindex> mSpotIndex = new ArrayList<Spotindex>();

	/**
	 * The check and the creation happen under the class lock, so only one instance is ever made.
	 */
	public static SpotIndexForTypeSeriable getInstance() {
		synchronized (SpotIndexForTypeSeriable.class) {
			if (instance == null) {
				instance = new SpotIndexForTypeSeriable();
			}
			return instance;
		}
	}
	public Spotindex getSpotindex(int index) {    	
        return (index >= 0 && index < mSpotIndex.size()) ? mSpotIndex.get(index) : null;
    }
	public int getmSpotindexSize() {
		return mSpotIndex.size();
	}
	
	/**
	 * First entry whose id equals type, or an empty string when none matches.
	 */
	public String getSpotTypeMarkerIcon(int type)
	{
		for(int i=0;i<getmSpotindexSize();i++)
		{
			Spotindex mSpotindex=getSpotindex(i);
			if(mSpotindex.getId()==type)
			{
				return mSpotindex.getSpot_marker_icon_web();
			}
		}
		return "";
	}
	/**
	 * Without the filter, this hands back the live list itself, so any change the caller makes
	 * changes the stored data. With the filter, it builds a new list in the stored order.
	 */
	public ArrayList<Spotindex> getSpotIndexs(boolean isFilter){
		ArrayList<Spotindex> tmps;
		if(!isFilter){
			tmps = mSpotIndex;
		}else{
			tmps = new ArrayList<Spotindex>();
			List<Integer> alltype=GlobalParam.getSpotAllTypes();
			for(int i=0;i<mSpotIndex.size();i++){	
				// The id is boxed to an Integer for contains. Example: with types [1, 5] and ids
				// 1, 2, 5, the result holds the entries with ids 1 and 5.
				if(alltype.contains(mSpotIndex.get(i).getId())){
					tmps.add(mSpotIndex.get(i));
				}
			}
		}
		return tmps;
	}
}
