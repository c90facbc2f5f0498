/*
 * Parses JSON arrays into main-screen entries and appends them to the MainResourceInfo singleton.
 * The type list from GlobalParam decides whether entries whose activity is "SpotAroundActivity"
 * are kept.
 */
package com.alnora.scqcs.ForJson;

import com.alnora.scqcs.service.GlobalParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonFDate {
	
	/**
	 * Appends the parsed tags and never clears what earlier calls added. Example: with types [3,
	 * 120], 120 falls in 100 to 199, so every tag is added.
	 */
	public static void JXJsonmain(String jsonData)
	{
		List<Integer> alltype=GlobalParam.getSpotAllTypes();
		Type t = new TypeToken<List<DataTag>>(){}.getType();
		Gson g = new Gson();
		List<DataTag> list = g.fromJson(jsonData, t);
		boolean haveround=false;
		// Stops at the first type code in the range 100 to 199.
		for(int i=0;i<alltype.size();i++)
		{
			if(alltype.get(i)>=100&&alltype.get(i)<=199)//周边游，100-199
			{
				haveround=true;
				break;
			}
		}
		MainResourceInfo mMainResourceInfo=MainResourceInfo.getInstance();
		if(haveround)
		{
			mMainResourceInfo.mDataTag.addAll(list);
		}else
		{
			for(int i=0;i<list.size();i++)
			{
				if(!list.get(i).getActivity().equalsIgnoreCase("SpotAroundActivity"))
				{
					mMainResourceInfo.mDataTag.add(list.get(i));
				}
			}
		}
		
	}
	
	/**
	 * Appends the parsed top entries unfiltered to mTopDataTag.
	 */
	public static void JXJsonmaintop(String jsonData)
	{
		Type t = new TypeToken<List<TopDataTag>>(){}.getType();
		Gson g = new Gson();
		List<TopDataTag> list = g.fromJson(jsonData, t);
		MainResourceInfo mMainResourceInfo=MainResourceInfo.getInstance();
		mMainResourceInfo.mTopDataTag.addAll(list);
	}
	
}
