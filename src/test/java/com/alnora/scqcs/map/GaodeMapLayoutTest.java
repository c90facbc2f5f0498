/*
 * Drives the guide map activity from start to finish. An encrypted two-spot scene is written under
 * SCENE's folder, loaded with DataLoad and set as MyApp's main tour data. The app is made to look
 * like the top task, and then NewGuidMapActivity_SdkMapNew starts and the main looper is advanced.
 * The scene data, the task list and the label receiver are all in place before the activity
 * starts. Markers are then found by exact position, the southern one is tapped through the map's
 * click listener, and the detail panel and the ring drawn for the spot's radius are checked.
 */
package com.alnora.scqcs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.NewGuidMapActivity_SdkMapNew;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.XMEnDecrypt;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;

/** The guide map draws the main scene's spots through GaodeMapLayout and answers a tap on one. */
@RunWith(RobolectricTestRunner.class)
public class GaodeMapLayoutTest {
    private static final int SCENE = 94401;

    /**
     * XMEncryptString encrypts in memory, so only the encrypted form is written to disk. The
     * storage root here is DefinitionAdv's own path, not a temp folder.
     */
    private static void sceneFile(String name, String xml) throws Exception {
        Files.write(Paths.get(DefinitionAdv.getScenePath(SCENE) + name),
                XMEnDecrypt.XMEncryptString(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void guideMapDrawsTheSceneSpotsAndATappedSpotOpensItsPanel() throws Exception {
        // A scene of two spots 150 m apart, in the nibble-swapped files the scene downloads leave.
        sceneFile("index.xml", "<scene><name>Garden</name><version>1</version><key>g</key><tts>t</tts><scene_tts>t</scene_tts>"
                + "<note>n</note><traffic>t</traffic><tips>t</tips><new_ticket>t</new_ticket><level>5</level><type>1</type>"
                + "<scroe>4</scroe><audio>0</audio><scene_audio>0</scene_audio><is_play>1</is_play><density>150</density>"
                + "<is_hot>0</is_hot><spotNum>2</spotNum><thumb>x</thumb><longitude>2.3376</longitude><latitude>48.8606</latitude>"
                + "<radius>300</radius><minLat>48.855</minLat><maxLat>48.866</maxLat><minLng>2.332</minLng><maxLng>2.343</maxLng>"
                + "<t id=\"1\">2</t></scene>");
        sceneFile("spot.xml", "<Spots marklayer=\"0\" textlayer=\"0\">"
                + spot("North Gate", 9440101, 48.8613) + spot("South Pond", 9440102, 48.8599) + "</Spots>");
        AppRunner.server();
        // Clears MyApp's shared spot list before this scene's spots are loaded.
        MyApp.clearSpotList();
        GlobalParam.getInstance().setLastCacheTimer(0); // no map view saved in the last 3 hours
        SceneObject scene = DataLoad.loadSceneObject(SCENE);
        // The guide map reads the scene it draws from MyApp.mainTourData.
        MyApp.getInstance().mainTourData = scene;
        // The app is in front (FloatWindowService.isHome reads the top task).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(MyApp.getInstance(), NewGuidMapActivity_SdkMapNew.class);
        shadowOf((ActivityManager) MyApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        // Deleting each spot's label icon file means every label is drawn again during this run,
        // so each spot sends a broadcast. The ids collected are tour ids, which is what the
        // broadcast's extra carries.
        Set<Integer> spotIds = new HashSet<>();
        for (SpotPlace spot : scene.getSpotList()) {
            new File(DefinitionAdv.getSpotMapTextIconPath() + spot.getFoldername()).delete();
            spotIds.add(spot.getTourId());
        }
        final Set<Integer> labelsDrawn = new HashSet<>();
        // Registered before the activity starts so that no label announcement can arrive unheard.
        // A missing extra would record 0, which is never a spot's id here.
        MyApp.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                labelsDrawn.add(intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID", 0));
            }
        }, new IntentFilter("Tour_Create_Spot_Market_Icon"));
        Activity map = AppRunner.start(new Intent(MyApp.getInstance(), NewGuidMapActivity_SdkMapNew.class));
        // The layout comes 400 ms after resume, its first camera 1 s later, and the markers after the camera move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AMap aMap = ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager()
                .findFragmentById(R.id.amap_fragment)).getMap();

        // Each spot's name label is drawn on a thread of its own, which announces the finished file; until then the
        // file may be read half written.
        AppRunner.waitFor(() -> labelsDrawn.containsAll(spotIds));
        // Index 1 is South Pond, the second Spot in spot.xml, because both spots have positions
        // and stay in file order.
        SpotPlace south = scene.getSpotList().get(1);
        Marker southMarker = markerAt(aMap, south.getGeoCoordinate());
        assertNotNull(markerAt(aMap, scene.getSpotList().get(0).getGeoCoordinate()));
        assertNotNull(southMarker);

        // Calls the map's own listener directly instead of simulating a touch. The idle then runs
        // the UI work the listener posted.
        aMap.getOnMarkerClickListener().onMarkerClick(southMarker);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("South Pond", ((TextView) map.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_main_bg).getVisibility());
        // The layout rings the tapped spot with its play radius.
        Circle ring = aMap.getCircles().get(aMap.getCircles().size() - 1);
        assertEquals(south.getGeoCoordinate().getLatitude(), ring.getCenter().latitude, 1e-9);
        // 30 m is the radius element that the spot helper writes for every spot.
        assertEquals(30.0, ring.getRadius(), 1e-9);
    }

    /**
     * Both spots share longitude 2.3376 and differ only in latitude. 48.8613 − 48.8599 = 0.0014°,
     * about 156 m, which gives the 150 m spacing of the scene.
     */
    private static String spot(String name, int id, double lat) {
        return "<Spot><name>" + name + "</name><folder>" + id + "</folder><longitude>2.3376</longitude><latitude>" + lat
                + "</latitude><radius>30</radius><type>1</type><userspot>0</userspot><scroe>4</scroe><is_play>1</is_play></Spot>";
    }

    /**
     * Compares doubles exactly, so it finds a marker only when it was placed at the spot's exact
     * coordinates. It returns the first match, or null when there is none.
     */
    private static Marker markerAt(AMap aMap, GeoCoordinate at) {
        for (Marker m : aMap.getMarkers()) {
            if (m.getPosition().latitude == at.getLatitude() && m.getPosition().longitude == at.getLongitude()) {
                return m;
            }
        }
        return null;
    }
}
