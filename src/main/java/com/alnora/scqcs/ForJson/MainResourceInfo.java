/*
 * Holds the shared lists of main-screen entries and top entries that the JSON parsers fill.
 * Callers reach it through getInstance. The add, get and remove-last helpers treat each list as a
 * stack whose current item is the last one.
 */
package com.alnora.scqcs.ForJson;

import java.io.Serializable;
import java.util.ArrayList;

public class MainResourceInfo implements Serializable {
    /**
     * Static fields are not part of a serialized instance, so middleposition and addnew are not
     * saved with it.
     */
    private static final long      serialVersionUID = -6919917412612654357L;
    public static final String     cfgName          = "/jsoninfo";
    public static int   middleposition=0;//中间banner位置
    private static MainResourceInfo instance;
    
    public static Boolean addnew=true;//true是加上新活动界面false没有新活动
    public ArrayList<DataTag> mDataTag;
    public ArrayList<TopDataTag> mTopDataTag = new ArrayList<TopDataTag>();
    /**
     * Creation happens under the class lock, so concurrent first calls share one instance.
     */
    public static MainResourceInfo getInstance() {
        synchronized (MainResourceInfo.class){
	        if(instance == null) {
	        	instance = new MainResourceInfo();
	        }
        }	        
        return instance;
    }
    

	public MainResourceInfo(){
		mDataTag = new ArrayList<DataTag>();
	}
	
	/**
	 * Returns -1 on an empty list. Example: with 3 tags it returns 2.
	 */
	public int getDataTagCurrentIndex() {			
		return mDataTag.size() - 1;
    }
    /**
     * Appends a blank tag with empty strings and returns it, so the caller can fill it in place.
     */
    public DataTag addDataTag() {
    	DataTag mDataTags = new DataTag();
    	mDataTag.add(mDataTags);	
        return mDataTags;
    }
    public DataTag getDataTag() {
    	// Gives the most recently added tag, or null when the list is empty, because -1 fails the
    	// bounds check.
    	return getDataTag(getDataTagCurrentIndex());
    }
    
    public DataTag getDataTag(int index) {    	
        // Gives null for any index out of range instead of throwing.
        return (index >= 0 && index < mDataTag.size()) ? mDataTag.get(index) : null;
    }
    
    
    public int getTopDataTagCurrentIndex() {			
    	return mTopDataTag.size() - 1;
    }
    public TopDataTag addTopDataTag() {
    	TopDataTag mTopDataTags = new TopDataTag();
    	mTopDataTag.add(mTopDataTags);	
        return mTopDataTags;
    }
    public TopDataTag getTopDataTag() {
    	return getTopDataTag(getTopDataTagCurrentIndex());
    }
    
    public TopDataTag getTopDataTag(int index) {    	
        return (index >= 0 && index < mTopDataTag.size()) ? mTopDataTag.get(index) : null;
    }
  //移除最后一个数据
    public void removelastDataTag()
    {
    	// On an empty list this does nothing. Otherwise it drops index size-1.
    	if(getmDataTagSize()>0)
    	{
    		mDataTag.remove(getmDataTagSize()-1);
    	}
    }
  //移除最后一个banner数据
    public void removelastTopDataTag()
    {
    	if(getmTopDataTagSize()>0)
    	{
    		mTopDataTag.remove(getmTopDataTagSize()-1);
    	}
    }
    
    public int getmDataTagSize() {
		return mDataTag.size();
	}
    
    public int getmTopDataTagSize() {
		return mTopDataTag.size();
	}
}
