/*
 * Creates an AmapLocation that starts in network mode, with 1000 ms and 10 m minimums and the
 * proxy's GPS flag off, and forwards start, stop and clear to it. Also owns the static
 * isFirstLocation flag that AmapLocation sets after its first accepted fix.
 */
package com.alnora.scqcs.service;

import android.content.Context;
import android.util.Log;

public class GenLocation 
{
	AmapLocation mLocation = null;
	public static boolean isFirstLocation = false;
	
	public GenLocation(Context context)
	{
		//定位服务的默认时间和距离差
		int iMinTimeGap = 1000;
		int iMinDistance = 10;
		
		mLocation =  new AmapLocation(context, iMinTimeGap, iMinDistance, false);
		Log.v("mylocation1","GenLocation called ");
	}
	
	public void startLocation()
	{
		Log.v("mylocation1","GenLocation startLocation called ");
		mLocation.startLocation();
	}
	
	public void stopLocation()
	{
		Log.v("mylocation1","GenLocation stopLocation called ");
		mLocation.stopLocation();
	}

	
	public void clear()
	{
		mLocation.clear();
	}
	
}
