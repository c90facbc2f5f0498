/*
 * Loads the spot-type list from a bundled asset on first use and parses it into both spot-index
 * singletons. Both holders receive the same Spotindex objects, so a change to one entry, such as
 * its checked flag, shows in both lists.
 */
package com.alnora.scqcs.ForJson;

import android.content.res.Resources;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.Configure;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class SpotTypeClass {

	private static SpotTypeClass instance;
	
	/**
	 * The first call also runs initData inside the lock, so the asset is read before any caller
	 * gets the instance.
	 */
	public static SpotTypeClass getInstance() {
		synchronized (SpotTypeClass.class){
	        if(instance == null) {
	        	instance = new SpotTypeClass();
	        	instance.initData();
	        }
        }		        
        return instance;
    }
	/**
	 * Marks every entry as checked. Because both holders share the objects, the all-types list
	 * sees the change too.
	 */
	public void resetallwebckeckstatiu()
	{
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
		for(int i=0;i<mSpotIndexForTypeSeriable.getmSpotindexSize();i++)
		{
			mSpotIndexForTypeSeriable.getSpotindex(i).setChecked(true);
		}
	}
	/**
	 * Clearing before adding makes each call replace the lists instead of appending to them.
	 */
	public void JXJson(String jsonData,boolean all){
		Type t = new TypeToken<List<Spotindex>>(){}.getType();
		Gson g = new Gson();
		List<Spotindex> list = g.fromJson(jsonData, t);
		SpotIndexForAllTypeSeriable mSpotIndexForAllTypeSeriable=SpotIndexForAllTypeSeriable.getInstance();
		mSpotIndexForAllTypeSeriable.mSpotIndexs.clear();
		mSpotIndexForAllTypeSeriable.mSpotIndexs.addAll(list);
		
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
		mSpotIndexForTypeSeriable.mSpotIndex.clear();
		mSpotIndexForTypeSeriable.mSpotIndex.addAll(list);
	}
	@SuppressWarnings("static-access")
	public void initData() {
		// The root is set from the package name before any asset is read.
		DefinitionAdv.setRoot(MyApp.getInstance().getPackageName());
		SpotIndexForAllTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForAllTypeSeriable.getInstance();
		// Loads only when the all-types list is still empty, so data already parsed is not
		// overwritten.
		if(mSpotIndexForTypeSeriable.mSpotIndexs.size()==0)
		{
			try {
				// The asset path is this folder plus a separator plus the file name taken from a
				// string resource. The file is read as UTF-8.
				String fliepath="mainresourse";
				String jsonstr=Configure.readFile(MyApp.getInstance().getAssets().open(fliepath+File.separator+
						MyApp.getInstance().getResources().getString(R.string.spotindex)),"utf-8");
				JXJson(jsonstr,false);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}  catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}
}
