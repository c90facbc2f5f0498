/*
 * Runs the app from the launcher through SplashActivity to MainActivity, once with the test server
 * and once offline. Online, it checks the catalogue cache the splash writes, the cached user's
 * name as the server now has it, and the re-login flag when the cached password is refused.
 * goOffline marks wifi and mobile as disconnected and sends every HTTP connection to a proxy on a
 * port nothing listens on. The offline test then brings the server back for Retry and goes offline
 * again to see the stale-data dialog over the cached catalogue. restore puts back the proxy
 * selector and the SpeechUtility flag after each test.
 */
package com.alnora.scqcs.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.SplashActivity;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.UserObject;
import com.iflytek.cloud.SpeechUtility;

/** The world start from the launcher to MainActivity, and its offline fallback. */
@RunWith(RobolectricTestRunner.class)
public class WorldVersionSplashActivityTest {
    /**
     * Captured when the test instance is built, before any test replaces it, so restore puts back
     * the JVM's default.
     */
    private final ProxySelector proxySelector = ProxySelector.getDefault();

    @After
    public void restore() {
        ProxySelector.setDefault(proxySelector);
        // A static flag outlives the test instance, so it is reset after each test.
        SpeechUtility.serviceInstalled = false;
    }

    @Test
    public void splashCachesCatalogueReLogsInAndOpensMain() throws Exception {
        AppRunner.server();
        SpeechUtility.serviceInstalled = true;   // the install prompt would hide whether a server-error dialog shows
        MyApp app = MyApp.getInstance();
        // a user cached by an earlier run, with the name the server has since changed
        app.saveUserObject(new UserObject("old name", "", "", 86, "13800138000", "", 1, "a95ed4d4b6bf3c2585cdd47af541d00b"));

        Activity first = AppRunner.launch();
        assertTrue(first instanceof SplashActivity);
        // runUntil follows the activities started from the splash until MainActivity, waiting up
        // to 30000 ms.
        Activity main = AppRunner.runUntil(first, MainActivity.class, 30000);

        assertTrue(main instanceof MainActivity);
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertTrue(main.getIntent().getBooleanExtra("isGetNewData", false));
        assertFalse(main.getIntent().getBooleanExtra("isNeedReLogin", true));
        assertEquals("Li Wei", app.getUserObject().getUser_name());
        // readObject returns Object, so the cache is cast unchecked to a list of eight entries:
        // entry 1 holds the scenes and entry 7 the routes, three of them with 41 first.
        List<Object> cached = (List<Object>) app.readObject(app.getCachePath(), WorldVersionSplashActivity.cacheName);
        assertEquals(8, cached.size());
        assertEquals("West Lake", ((SceneObject) ((List<?>) cached.get(1)).get(0)).getName());
        assertEquals(3, ((List<?>) cached.get(7)).size());
        assertEquals(41, ((RouteObject) ((List<?>) cached.get(7)).get(0)).getId());
        // The online run showed no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // a cached user whose password the server no longer accepts: MainActivity is told to log in again
        app.saveUserObject(new UserObject("Li Wei", "", "", 86, "13800138000", "", 1, "0123456789abcdef0123456789abcdef"));
        main = AppRunner.runUntil(AppRunner.launch(), MainActivity.class, 30000);
        assertTrue(main.getIntent().getBooleanExtra("isNeedReLogin", false));
    }

    @Test
    public void offlineStartEndsAtMainWithNoDataDialogAndLaterWithStaleDataDialog() throws Exception {
        goOffline();
        MyApp app = MyApp.getInstance();
        Activity main = AppRunner.runUntil(AppRunner.launch(), MainActivity.class, 30000);

        assertTrue(main instanceof MainActivity);
        assertFalse(main.getIntent().getBooleanExtra("isGetNewData", true));
        // With nothing fetched, no cache file is written.
        assertFalse(new File(app.getCachePath(), WorldVersionSplashActivity.cacheName).exists());
        AlertDialog noData = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noData.isShowing());
        assertEquals(app.getString(R.string.exit), noData.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(app.getString(R.string.setting), noData.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(app.getString(R.string.retry), noData.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // The pager stays hidden while there is no catalogue to show.
        assertEquals(View.GONE, main.findViewById(R.id.viewPager).getVisibility());

        // Retry once the server answers: the catalogue is fetched, cached and shown
        ProxySelector.setDefault(proxySelector);
        AppRunner.server();
        noData.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        View pager = main.findViewById(R.id.viewPager);
        // Retry loads asynchronously, so the test waits for the pager to show.
        AppRunner.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPager).getVisibility());
        assertTrue(new File(app.getCachePath(), WorldVersionSplashActivity.cacheName).exists());

        // the next start offline shows the cached catalogue under the dismissable stale-data dialog
        goOffline();
        main = AppRunner.runUntil(AppRunner.launch(), MainActivity.class, 30000);
        AlertDialog stale = (AlertDialog) ShadowDialog.getLatestDialog();
        // stale must be a new dialog, not the no-data one still reported from before.
        assertTrue(stale != noData && stale.isShowing());
        assertEquals(app.getString(R.string.cancel), stale.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The stale-data dialog hides the Retry button.
        assertEquals(View.GONE, stale.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPager).getVisibility());
        stale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dismissal the click posted before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stale.isShowing());
    }

    /** No network: the device reports none, and no server can be reached (every HTTP call goes to a closed port). */
    private void goOffline() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
        // No active network, on top of the two disconnected types.
        shadowOf(cm).setActiveNetworkInfo(null);
        int closedPort;
        // Port 0 lets the system choose a free port; closing the socket at once leaves that port
        // with nothing listening, so connections through the proxy are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The same proxy is returned for every URI, so no connection goes direct.
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }
}
