/*
 * Drives the single-scene build end to end under Robolectric against the local tour server. Each
 * scenario launches the launcher activity, taps the entry on a first run, and follows every
 * started activity until the scene's home appears. From there it goes on to the guide map, the
 * travel guides, the explore list or the new spot's photo step. The helpers chain together: home()
 * feeds guideMap(), which marks the map as the top task and waits two clock seconds in settle()
 * before markers are looked up through aMap() and markerOf().
 */
package com.alnora.scqcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.spotrectification.AddSpotImageActivity;
import com.alnora.scqcs.spotrectification.SpotExploreActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;

/**
 * The single-scene build's start, with the sample scene of src/single/assets in the app's assets, and the jobs
 * that need that scene. It runs in a JVM of its own (pom.xml): GlobalParam keeps the build's type in a static field.
 */
@RunWith(SplashActivitySingleSceneTest.SingleSceneBuild.class)
public class SplashActivitySingleSceneTest {
    /** Robolectric with the single-scene build's assets (target/single-resources.ap_, as pom.xml makes it). */
    public static class SingleSceneBuild extends RobolectricTestRunner {
        public SingleSceneBuild(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Starts from the properties Robolectric would use anyway and replaces only the resource
         * package, so the tests see the single-scene assets while the rest of the build setup
         * stays as it is.
         */
        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            properties.putAll(super.getBuildSystemApiProperties());
            properties.setProperty("android_resource_apk", "target/single-resources.ap_");
            return properties;
        }
    }

    @Before
    public void setUp() {
        // Runs before every test and before any launch, so the app's folder is already under the
        // test's external storage when the first screen reads it.
        AppRunner.useTestStorage();
    }

    @Test
    public void firstRunUnpacksTheSceneOnEntryAndALaterRunGoesOnByItself() throws Exception {
        // The returned server is not used; the call only makes sure one is listening, and a null
        // from an already bound port is ignored as well.
        AppRunner.server();
        Activity splash = AppRunner.launch();
        // Checks that the launch left the app type at 1, the value this build is expected to run
        // with.
        assertEquals(1, GlobalParam.getCurrentAppType());
        View entry = splash.findViewById(R.id.splash_entry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // The entry is visible while the install marker file is absent; the second launch below
        // checks the reverse.
        assertFalse(new File(DefinitionAdv.INSTALLED_FILE).exists());

        entry.performClick();
        // runUntil starts each activity the app asks for, so the splash's own chain of screens is
        // followed up to the home, with 30 s allowed for unpacking.
        Activity home = AppRunner.runUntil(splash, AudioTourTestActivityNew.class, 30000);
        assertTrue(home instanceof AudioTourTestActivityNew);
        assertTrue(new File(DefinitionAdv.INSTALLED_FILE).exists());
        // Unpacking created the folder of scene 11, the scene whose title the home then shows.
        assertTrue(new File(DefinitionAdv.getScenePath(11)).isDirectory());
        assertEquals("West Lake", ((TextView) home.findViewById(R.id.txt_title)).getText().toString());

        // Second launch in the same test: with the marker file now present the entry is invisible,
        // and the home is reached without a tap.
        splash = AppRunner.launch();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_entry).getVisibility());
        assertTrue(AppRunner.runUntil(splash, AudioTourTestActivityNew.class, 30000) instanceof AudioTourTestActivityNew);
    }

    /** The first run as a visitor makes it: the launcher, "entry", and the unpacked scene's home. */
    private static Activity home() throws Exception {
        AppRunner.server();
        // Location permissions are granted before the launch, so screens that check them on start
        // find them granted.
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = AppRunner.launch();
        splash.findViewById(R.id.splash_entry).performClick();
        return AppRunner.runUntil(splash, AudioTourTestActivityNew.class, 30000);
    }

    /** The home's guide map, with the map's first camera, markers and labels done. */
    private static Activity guideMap() throws Exception {
        Activity home = home();
        // The app is in front (FloatWindowService.isHome reads the top task).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The faked top task names the map screen, so code that reads the top task finds the app
        // in front once the map opens.
        task.topActivity = new ComponentName(home, NewGuidMapActivity_SdkMapNew.class);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        home.findViewById(R.id.btn_guide_map).performClick();
        // settle runs right after, so the map's first camera move, markers and labels are done
        // before any test reads them.
        Activity map = AppRunner.runUntil(home, NewGuidMapActivity_SdkMapNew.class, 30000);
        settle();
        return map;
    }

    private static AMap aMap(Activity map) {
        // The map comes from the fragment with id amap_fragment; the cast to FragmentActivity is
        // needed for the support fragment manager.
        return ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.amap_fragment)).getMap();
    }

    /** Lets the map's camera, markers and label threads run for two seconds of the clock. */
    private static void settle() throws InterruptedException {
        // The deadline is on the looper's uptime clock, not wall time: each idleFor advances it by
        // 100 ms, so about 20 rounds reach it, well within waitFor's 10 s wall limit.
        long end = SystemClock.uptimeMillis() + 2000;
        AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return SystemClock.uptimeMillis() > end;
        });
    }

    /** The shown marker of a scene or spot, or null. */
    private static Marker markerOf(AMap aMap, ITourData td) {
        for (Marker m : aMap.getMarkers()) {
            // Matches coordinates by exact double equality with the tour data and skips hidden
            // markers, so a spot hidden at city zoom gives null even if its marker object still
            // exists.
            if (m.isVisible() && m.getPosition().latitude == td.getGeoCoordinate().getLatitude()
                    && m.getPosition().longitude == td.getGeoCoordinate().getLongitude()) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void guideMapOpensOnTheSpotsAndEnteringTheSceneShowsThemAgain() throws Exception {
        Activity map = guideMap();
        AMap aMap = aMap(map);
        // The main tour data is the scene itself; in the sample data its spot at index 1 is Su
        // Causeway.
        SceneObject scene = (SceneObject) MyApp.getInstance().getMainTourData();
        SpotPlace suCauseway = scene.getSpotList().get(1);
        assertEquals("Su Causeway", suCauseway.getTourName());
        assertNotNull(markerOf(aMap, suCauseway));

        // Zoomed out to the city, the scene stands alone; its "Enter" brings its spots back.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, 11), null);
        // After the zoom to level 11, settle lets the map regroup so only the scene's marker stays
        // visible.
        settle();
        assertNull(markerOf(aMap, suCauseway));
        // Simulates a tap on the scene marker through the map's own listener, which brings up the
        // btn_main that is pressed next.
        aMap.getOnMarkerClickListener().onMarkerClick(markerOf(aMap, scene));
        settle();
        map.findViewById(R.id.btn_main).performClick();
        settle();
        assertNotNull(markerOf(aMap, suCauseway));
    }

    @Test
    public void aSpotPlaysItsRecordingOnTheFirstRunAndItsNotificationShowsTheDistanceAndPauses() throws Exception {
        Activity map = guideMap();
        // The location service that the home starts (Robolectric runs no started service by itself), and a fix by the
        // lake, some 300 m from Broken Bridge.
        Robolectric.buildService(LocalLocationService.class).create().startCommand(0, 1);
        // A GPS fix with 5 m accuracy, stamped with both the wall clock and elapsed realtime, as a
        // real fix is.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2565);
        fix.setLongitude(120.1505);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivered through the shadow LocationManager; the idle that follows runs the main-thread
        // callbacks of the service created above.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        AMap aMap = aMap(map);
        SpotPlace brokenBridge = ((SceneObject) MyApp.getInstance().getMainTourData()).getSpotList().get(0);
        assertEquals("Broken Bridge", brokenBridge.getTourName());
        // Registers a 60 s recording for the spot's audio path, so the shadow MediaPlayer can
        // prepare and play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(brokenBridge.getAudioPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // Tapping the spot's marker selects it, which is what the btn_play click below plays.
        aMap.getOnMarkerClickListener().onMarkerClick(markerOf(aMap, brokenBridge));
        settle();
        map.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The install chose the recorded voice: it plays, not the speech engine.
        assertEquals(2, MyApp.getInstance().getTtsServcie().getCurrentPlayType());
        assertEquals(RingPlayer.PLAYING_STATE, RingPlayer.getShareRingPlayer().state());

        Notification playing = null;
        // Keeps the last notification that has a custom content view, which is the one the playing
        // spot posted.
        for (Notification n : shadowOf((NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            playing = n.contentView != null ? n : playing;
        }
        // Inflates the RemoteViews against the map activity so its text can be read and its
        // buttons clicked.
        View shown = playing.contentView.apply(map, null);
        // The distance from the fix, and a play button that pauses the spot.
        assertEquals("312m", ((TextView) shown.findViewById(R.id.tv_space)).getText().toString());
        // Clicking the notification's play button while the spot plays moves the shared player to
        // paused.
        shown.findViewById(R.id.btn_custom_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RingPlayer.PLAYING_PAUSED_STATE, RingPlayer.getShareRingPlayer().state());
        // The shared player is static state that persists across the run, so it is stopped before
        // the next test.
        RingPlayer.getShareRingPlayer().stop();
    }

    @Test
    public void theSceneShipsTwoTravelGuidesAndAGuideOpensItsPage() throws Exception {
        Activity home = home();
        home.findViewById(R.id.btn_travel_guide).performClick();
        Activity guides = AppRunner.runUntil(home, TravelGuideActivity.class, 30000);
        ListView list = (ListView) guides.findViewById(R.id.lv_guides);
        // Both shipped guides are listed, so the empty view stays gone.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, guides.findViewById(R.id.ifempty).getVisibility());

        // On mobile data the app asks first.
        list.performItemClick(null, 1, 1);
        // Confirming the mobile-data dialog is what lets the guide page start.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        Activity guide = AppRunner.runUntil(guides, DetailGuideActivity.class, 30000);
        assertEquals("West Lake by boat", ((TextView) guide.findViewById(R.id.txt_title)).getText().toString());
        // The page is loaded from a local HTML file under the report path.
        assertEquals("file://" + DefinitionAdv.SUMMERPALACE_REPORT_PATH + "lake_boat.html",
                shadowOf((WebView) guide.findViewById(R.id.web_guide)).getLastLoadedUrl());
    }

    @Test
    public void guideMapExploreListsTheSpotsWithoutAPositionAndOneOpens() throws Exception {
        Activity map = guideMap();
        map.findViewById(R.id.btn_find).performClick();
        // The explore popup's content is a ViewGroup whose second child is the list; the test
        // depends on that order.
        ListView list = (ListView) ((ViewGroup) shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView()).getChildAt(1);
        assertEquals(2, list.getAdapter().getCount());
        // The name is read before the click so that the opened screen's title can be compared with
        // it.
        String name = (String) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        Activity spot = AppRunner.runUntil(map, SpotExploreActivity.class, 30000);
        assertEquals(name, ((TextView) spot.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void aPhotoDeletedInThePreviewLeavesTheNewSpotsPhotos() throws Exception {
        Activity home = home();
        // The folder and two photo files are written before the step is built, so the step finds
        // them as the new spot's photos.
        new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH).mkdirs();
        for (String photo : new String[] {"0cc175b9c0f1b6a831c399e269772661.jpg", "92eb5ffee6ae2fec3ad71c777531578f.jpg"}) {
            Files.write(Paths.get(DefinitionAdv.SUMMERPALACE_TEMP_PATH + photo), photo.getBytes(StandardCharsets.UTF_8));
        }
        // The new spot's photo step, as AddSpotDescActivity starts it: two photos and the add tile.
        ActivityController<AddSpotImageActivity> step = Robolectric.buildActivity(AddSpotImageActivity.class,
                new Intent(home, AddSpotImageActivity.class)).setup();
        GridView grid = (GridView) step.get().findViewById(R.id.list);
        // Two photos plus the add tile make three cells.
        assertEquals(3, grid.getAdapter().getCount());

        // Cell 0 is built directly from the adapter and its image is clicked, which opens the
        // album preview.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_img).performClick();
        Activity album = AppRunner.runUntil(step.get(), AlbumViewSmart.class, 30000);
        // Pausing and stopping the step puts it in the background while the album is in front, so
        // restart and resume later run as they would on a device.
        step.pause().stop();
        album.findViewById(R.id.btn_delete).performClick();
        // Confirms the delete dialog, removing the photo shown in the preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        album.finish();
        step.restart().resume();
        // One photo is left, plus the add tile.
        assertEquals(2, grid.getAdapter().getCount());
    }
}
