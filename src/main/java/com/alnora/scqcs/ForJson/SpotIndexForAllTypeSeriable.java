/*
 * Keeps the complete list of spot types, filled by SpotTypeClass from JSON, and looks up a type's
 * icon URLs by its numeric id.
 */
package com.alnora.scqcs.ForJson;

import java.io.Serializable;
import java.util.ArrayList;

public class SpotIndexForAllTypeSeriable implements Serializable {
	private static final long serialVersionUID = 5948658416099110132L;
	
	private static SpotIndexForAllTypeSeriable instance;

	public ArrayList<Spotindex> mSpotIndexs = new ArrayList<Spotindex>();
	/**
	 * The check and the creation happen under the class lock, so only one instance is ever made.
	 */
	public static SpotIndexForAllTypeSeriable getInstance() {
		synchronized (SpotIndexForAllTypeSeriable.class) {
			if (instance == null) {
				instance = new SpotIndexForAllTypeSeriable();
			}
			return instance;
		}
	}
	
	public Spotindex getSpotindex(int index) {    	
        return (index >= 0 && index < mSpotIndexs.size()) ? mSpotIndexs.get(index) : null;
    }
	
	/**
	 * Scans the list in order and returns the first entry whose id equals type. If nothing
	 * matches, or the list is empty, it returns an empty string.
	 */
	public String getSpotTypeMarkerIcon(int type)
	{
		for(int i=0;i<mSpotIndexs.size();i++)
		{
			// The index is always in range here, so this never yields null.
			Spotindex mSpotindex=getSpotindex(i);
			if(mSpotindex.getId()==type)
			{
				return mSpotindex.getSpot_marker_icon_web();
			}
		}
		return "";
	}

    /**
     * Same scan as the marker lookup, but it returns the home icon of the first match.
     */
    public String getSpotTypeHomeIcon(int type)
    {
        for(int i=0;i<mSpotIndexs.size();i++)
        {
            Spotindex mSpotindex=getSpotindex(i);
            if(mSpotindex.getId()==type)
            {
                return mSpotindex.getHome_icon();
            }
        }
        return "";
    }
}
