/*
 * Records the most recent orientation the sensor reports, so callers can poll getOrientation
 * instead of handling events themselves.
 */
package com.alnora.scqcs.camera;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

public class MyOrientationDetector extends OrientationEventListener
{
  
    /**
     * Stays 0 until the first event arrives, which only happens after enable() is called.
     */
    int Orientation;

	public MyOrientationDetector(Context preview)
    {
        super(preview);
    }

    //传感器检测到方向变化后，调用该方法
    @Override
    public void onOrientationChanged(int orientation)
    {
        Log.i("MyOrientationDetector ", "onOrientationChanged:" + orientation);

        // Stores raw degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the device lies flat.
        Orientation = orientation;
      
       
       
        Log.d("MyOrientationDetector", "当前的传感器方向为" + orientation);
    }
    
    public int getOrientation()
    {

        return Orientation;
    }
    
    
}
