/*
 * run only broadcasts an intent whose action is the app's package name. CompLatlng works
 * separately: it fills each spot of a scene with its distance and bearing from the last stored
 * position.
 */
package com.alnora.scqcs.runnable;

import android.content.Intent;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.NewPopSpotMapActivity;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;

import java.util.ArrayList;

/**
 * 计算当前位置与景点的距离和角度
 */
public class LocationCompRunnable implements Runnable {
	@Override
	public void run() {
	   Intent mIntent = new Intent(MyApp.getInstance().getPackageName());
	    MyApp.getInstance().sendBroadcast(mIntent);
	}
	
	public void CompLatlng(int scene_id){
		GlobalParam mGlobalParam = GlobalParam.getInstance();
	    double lat1 = mGlobalParam.getLastLat();
   	    double lng1 = mGlobalParam.getLastLng();
		// A latitude or longitude of exactly 0 is taken as no fix yet, so no spot is updated.
		if (lat1 == 0 || lng1 == 0) {
			return;
		}
		// Spots are looked up with key 100000 plus the scene id, so scene 12 gives 100012.
		ArrayList<SpotPlace> places = mGlobalParam.getSpotPlaces(0, 100000+scene_id);
		int cout = places.size();
		for (int i = 0; i < cout; i++) {
			SpotPlace mSpotPlace = places.get(i);
			double lat2 = mSpotPlace.getLat();
			double lng2 = mSpotPlace.getLon();
			final double dist2 = LocalLocationService.getDistance(lat1, lng1, lat2, lng2);
			final int angle = NewPopSpotMapActivity.directionAngle(lat1, lng1, lat2, lng2);
			mSpotPlace.setToDist(dist2);
			mSpotPlace.setToAngle(angle);
		}
	}
	

}
