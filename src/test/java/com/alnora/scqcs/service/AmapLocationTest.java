package com.alnora.scqcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import com.alnora.scqcs.MyApp;

/** MyApp's AMap location (GenLocation / AmapLocation) handing the device's fixes to the app. */
@RunWith(RobolectricTestRunner.class)
public class AmapLocationTest {

    /**
     * The fix is stamped with the current wall-clock time and elapsed-realtime clock, so it reads
     * as current.
     */
    private static Location fix(String provider, double lat, double lng, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void firstNetworkFixBecomesThePositionAndMovesTheRequestToGps() {
        MyApp app = MyApp.getInstance();
        // Both location permissions are granted before location starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        GenLocation.isFirstLocation = false; // no fix yet in this process
        app.startBaiduLocation(); // as LocalLocationService.restartLocation starts it

        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.8606, 2.3376, 25));
        shadowOf(Looper.getMainLooper()).idle();
        GlobalParam gp = GlobalParam.getInstance();
        assertEquals(48.8606, gp.getLastLat(), 1e-9); // outside China the fix is kept as given
        assertEquals(2.3376, gp.getLastLng(), 1e-9);
        assertEquals(25, gp.getLastAccuracy());
        boolean ready = false;
        List<Intent> sent = shadowOf(app).getBroadcastIntents();   // by index: the app's threads may still add to it
        for (int i = 0; i < sent.size(); i++) {
            // The |= keeps the result true once any intent has matched.
            ready |= "location_ready_action".equals(sent.get(i).getAction());
        }
        assertTrue("the first fix announces that a location is ready", ready);

        // The accepted fix moved the request to GPS: network fixes no longer arrive, GPS fixes do.
        device.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.8700, 2.3500, 20));
        shadowOf(Looper.getMainLooper()).idle();
        // The position is still the first fix, because the later network fix was not taken.
        assertEquals(48.8606, gp.getLastLat(), 1e-9);
        device.simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.8610, 2.3380, 8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.8610, gp.getLastLat(), 1e-9);
        assertEquals(2.3380, gp.getLastLng(), 1e-9);
    }
}
