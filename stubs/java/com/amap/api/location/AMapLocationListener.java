// Stand-in for the old AMap location SDK's AMapLocationListener (no served AMap version has the
// LocationManagerProxy API): receives the fixes LocationManagerProxy passes on. It is also an
// android.location.LocationListener, as its implementers in this tree expect.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
