package com.alnora.scqcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.floatwindow.FenceSpot;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.rangeaudio.PointTag;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.total.datadownloader.DataDownloadClass;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.tts.TtsServcie;
import com.iflytek.cloud.SpeechUtility;

/**
 * Scene-mode auto play, as FloatWindowService runs it on each fix: MyApp.autoScenePlayMode() tells the visitor once
 * whether they are in the scene, and then FenceSpot's play list puts the fence spots around the fix after the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppAutoPlayTest {
    /**
     * These are the GlobalParam fields set by reflection, in the same order as the values in
     * `single` below.
     */
    private static final String[] SINGLE_SCENE = {"Current_App_Type", "AppMainSceneType", "AppMainSceneId"};
    /**
     * Holds the build's own values for tearDown to restore.
     */
    private final int[] saved = new int[SINGLE_SCENE.length];
    private String audioTourPath;
    private TtsServcie tts;

    @Before
    public void setUp() throws Exception {
        AppRunner.server();
        audioTourPath = AppRunner.useTestStorage();
        // The server must be up and the storage redirected before scene 11 is downloaded into that
        // storage.
        assertEquals(DataDownloadClass.DOWNLOAD_OK, new DataDownloadClass().DownloadData(11, 2));
        // A single-scene build of West Lake: what its main.xml ("2_11_...") gives GlobalParam. Robolectric keeps the
        // app's static fields from test to test, so they are put back after, and the play state starts afresh.
        int[] single = {GlobalParam.App_Type_Single_Mode, GlobalParam.SCENE, 11};
        for (int i = 0; i < SINGLE_SCENE.length; i++) {
            saved[i] = setStatic(SINGLE_SCENE[i], single[i]);
        }
        MyApp.bEnterMain = false;
        MyApp.itMainScene = null;
        MyApp.itLastScene = null;
        FenceSpot.isInit = false;
        GlobalParam.setWalkMode(false);
        // Both are set before tts.changePlayMode() runs below.
        PreferencesUtils.putInt(MyApp.getInstance(), ApkXFInstaller.PlayModeKey, ApkXFInstaller.XFOFFLINE);
        SpeechUtility.serviceInstalled = true;
        tts = MyApp.getInstance().getTtsServcie();
        tts.changePlayMode();
    }

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < SINGLE_SCENE.length; i++) {
            setStatic(SINGLE_SCENE[i], saved[i]);
        }
        MyApp.bEnterMain = false;
        MyApp.itMainScene = null;
        MyApp.itLastScene = null;
        FenceSpot.isInit = false;
        GlobalParam.setWalkMode(false);
        SpeechUtility.serviceInstalled = false;
        DefinitionAdv.AUDIOTOUR_PATH = audioTourPath;
    }

    private static int setStatic(String name, int value) throws Exception {
        // Reflection reaches the fields whatever their access. The old value is returned so
        // tearDown can restore it.
        Field f = GlobalParam.class.getDeclaredField(name);
        f.setAccessible(true);
        int old = f.getInt(null);
        f.setInt(null, value);
        return old;
    }

    /** A location fix, as the location filter stores it. */
    private static void fix(double lat, double lng) {
        GlobalParam.getInstance().setLastLat(lat);
        GlobalParam.getInstance().setLastLng(lng);
        // The fix is stamped with the current time, as a new fix would be.
        GlobalParam.getInstance().setLastTimer(DateUtil.getMillis());
    }

    private static List<String> playList() {
        List<String> names = new ArrayList<>();
        for (PointTag tag : FenceSpot.getPointPlayList()) {
            names.add(tag.getPlayName());
        }
        return names;
    }

    /** Says whether autoScenePlayMode spoke a tip: a speech of no spot's, let run to its end. */
    private boolean tipSpoken() {
        boolean spoken = MyApp.autoScenePlayMode();
        if (spoken) {
            assertEquals(4, tts.getState());
            // A tip carries no tour data, which tells it apart from a spot's commentary.
            assertNull(tts.getTourData());
            // Moves the looper's clock on so the tip has ended before the next call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(3, tts.getState());
        }
        return spoken;
    }

    @Test
    public void outsideTheSceneNoSpotIsTakenAndInsideTheFenceSpotAroundTheFixIs() throws InterruptedException {
        // At Lingyin Temple, a few km west of the lake: told once that the scene is not reached; no spot of it to play.
        fix(30.2408, 120.0972);
        assertTrue(tipSpoken());
        // A second call at the same fix says nothing: each tip is given once.
        assertFalse(tipSpoken());
        assertFalse(GlobalParam.isWalkMode());
        // Outside the scene, the list holds only the scene itself.
        assertEquals(Arrays.asList("West Lake"), playList());

        // A spot keeps its distance to the visitor for five seconds of the clock before it measures again.
        Thread.sleep(5100);
        // About 30 m from Broken Bridge (fence 60 m): told once of entering, then the scene's own commentary and
        // Broken Bridge, not the spots kilometres away nor the toilets nearby.
        fix(30.2588, 120.1518);
        assertTrue(tipSpoken());
        assertFalse(tipSpoken());
        assertTrue(GlobalParam.isWalkMode());
        assertEquals(Arrays.asList("West Lake", "Broken Bridge"), playList());
    }
}
