/*
 * Exercises GlobalParam's area, China and position-age checks. Each check is set up by writing the
 * singleton's last position, its Wi-Fi fix info and its last map, plus MyApp.mainTourData, and
 * then the check is asked. DefinitionAdv.AUDIOTOUR_PATH, GenLocation.isFirstLocation,
 * LocalLocationService.mapType and the last map are static or shared state. saveState records or
 * resets them before each test, and restoreState puts them back or sets them to -1. The storage
 * root points at a temp folder, so the map_N folders one test creates are deleted with it.
 */
package com.alnora.scqcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;

/** The area, China and distance checks that the location, auto-play and map code ask GlobalParam. */
@RunWith(RobolectricTestRunner.class)
public class GlobalParamTest {
    /**
     * Beijing lies inside the Chinese area and Paris lies outside it, so each fixed point decides
     * the position-based checks one way.
     */
    private static final double BEIJING_LAT = 39.90, BEIJING_LNG = 116.40, PARIS_LAT = 48.85, PARIS_LNG = 2.35;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final GlobalParam gp = GlobalParam.getInstance();
    private String audioTourPath;
    private AmapWifiInfo wifiInfo;
    private boolean firstLocation;

    @Before
    public void saveState() {
        audioTourPath = DefinitionAdv.AUDIOTOUR_PATH;
        DefinitionAdv.AUDIOTOUR_PATH = tmp.getRoot() + "/";
        wifiInfo = gp.getAmapWifiInfo();
        firstLocation = GenLocation.isFirstLocation;
        // Clears the cached map type so the first check reads the map folders afresh.
        LocalLocationService.mapType = -1;
    }

    @After
    public void restoreState() {
        DefinitionAdv.AUDIOTOUR_PATH = audioTourPath;
        gp.setAmapWifiInfo(wifiInfo);
        GenLocation.isFirstLocation = firstLocation;
        LocalLocationService.mapType = -1;
        GlobalParam.setAppLastMap(-1);
    }

    /**
     * Stamps the position with the current time, so the position counts as fresh for the
     * five-minute readiness window.
     */
    private void at(double lat, double lng) {
        gp.setLastLat(lat);
        gp.setLastLng(lng);
        gp.setLastTimer(System.currentTimeMillis());
    }

    /**
     * Sets the bounds and places the centre at their midpoint.
     */
    private static SceneObject scene(double minLat, double minLng, double maxLat, double maxLng) {
        SceneObject so = new SceneObject();
        so.setMinLat(minLat);
        so.setMinLng(minLng);
        so.setMaxLat(maxLat);
        so.setMaxLng(maxLng);
        so.setLatitude((minLat + maxLat) / 2);
        so.setLongitude((minLng + maxLng) / 2);
        return so;
    }

    private static AmapWifiInfo wifi(boolean located, String country) {
        AmapWifiInfo info = new AmapWifiInfo();
        info.setLocation(located);
        info.setCountry(country);
        return info;
    }

    @Test
    public void inTheAreaMeansTheLastPositionInsideTheMainAreaBounds() {
        MyApp.getInstance().mainTourData = scene(39.89, 116.39, 39.95, 116.41);
        at(39.92, 116.40);
        GenLocation.isFirstLocation = false; // no fix yet
        assertFalse(gp.getSceneAreaStatus());
        GenLocation.isFirstLocation = true;
        assertTrue(gp.getSceneAreaStatus());
        assertTrue(LocalLocationService.getSceneArea());
        at(39.95, 116.41); // the corner counts as inside
        assertTrue(gp.getSceneAreaStatus());
        // 39.9501 is 0.0001° beyond maxLat 39.95, which is just enough to fall outside.
        at(39.9501, 116.40);
        assertFalse(gp.getSceneAreaStatus());

        CityObject city = new CityObject(); // a city whose bounds were never set
        city.setLatitude(39.92);
        city.setLongitude(116.40);
        MyApp.getInstance().mainTourData = city;
        at(39.92, 116.40);
        // With bounds never set, even the city's own centre is not in the area.
        assertFalse(gp.getSceneAreaStatus());
        city.setMinLat(39.89);
        city.setMinLng(116.39);
        city.setMaxLat(39.95);
        city.setMaxLng(116.41);
        assertTrue(gp.getSceneAreaStatus());
    }

    @Test
    public void chinaForTheServerComesFromTheWifiFixThenTheLastMapThenThePosition() {
        gp.setAmapWifiInfo(wifi(true, "中国北京市"));
        GlobalParam.setAppLastMap(2);
        assertTrue(gp.checkInChinaForServer()); // a fresh fix wins over the last map
        gp.setAmapWifiInfo(wifi(true, "France"));
        assertFalse(gp.checkInChinaForServer());

        // A Wi-Fi fix that is not located is ignored whatever its country, so the checks that
        // follow fall back to the last map.
        gp.setAmapWifiInfo(wifi(false, ""));
        at(PARIS_LAT, PARIS_LNG);
        GlobalParam.setAppLastMap(1); // AMap last time
        // The last map was AMap, so the answer is China even though the position is Paris.
        assertTrue(gp.checkInChinaForServer());
        GlobalParam.setAppLastMap(-1); // no map yet: the position decides
        assertFalse(gp.checkInChinaForServer());
        at(BEIJING_LAT, BEIJING_LNG);
        assertTrue(gp.checkInChinaForServer());
        GlobalParam.setAppLastMap(2); // Google last time
        assertFalse(gp.checkInChinaForServer());
        GlobalParam.setAppLastMap(-1);
        at(PARIS_LAT, PARIS_LNG);
        // 301000 ms is 5 min 1 s, just past the 300000 ms limit. A stale position no longer
        // decides, and the default is China.
        gp.setLastTimer(System.currentTimeMillis() - 301000); // position too old: China by default
        assertTrue(gp.checkInChinaForServer());
    }

    @Test
    public void chinaForTheUserComesFromTheMapFolderThenTheMainAreaThenTheWifiFix() {
        MyApp.getInstance().mainTourData = scene(48.80, 2.30, 48.90, 2.40); // Paris
        gp.setAmapWifiInfo(wifi(true, "France"));
        assertFalse(gp.checkUserIsChina(false));
        assertTrue(gp.checkUserIsChina(true)); // Google services without Google Maps count as China
        gp.setAmapWifiInfo(wifi(true, "中国"));
        assertTrue(gp.checkUserIsChina(false)); // the area is abroad, the wifi fix says China
        MyApp.getInstance().mainTourData = scene(39.89, 116.39, 39.95, 116.41);
        gp.setAmapWifiInfo(wifi(true, "France"));
        assertTrue(gp.checkUserIsChina(false)); // the area is in China

        new File(DefinitionAdv.getFootfolder() + "map_1").mkdirs(); // the map type chosen for this package
        // The map_1 folder overrides the area, which lies in China, and the answer becomes not
        // China.
        assertFalse(gp.checkUserIsChina(false));
        // Clears the cached map type so the next check reads the folders again rather than keeping
        // the map_1 result.
        LocalLocationService.mapType = -1;
        new File(DefinitionAdv.getFootfolder() + "map_1").delete();
        new File(DefinitionAdv.getFootfolder() + "map_2").mkdirs();
        MyApp.getInstance().mainTourData = scene(48.80, 2.30, 48.90, 2.40);
        // With map_2 the answer is China even though the area is Paris.
        assertTrue(gp.checkUserIsChina(false));
    }

    @Test
    public void aPositionIsReadyForFiveMinutesAndDistancesAreMeasuredFromIt() {
        at(BEIJING_LAT, BEIJING_LNG);
        assertTrue(gp.locationReady());
        // 301000 ms is just past five minutes, so the position is no longer ready.
        gp.setLastTimer(System.currentTimeMillis() - 301000);
        assertFalse(gp.locationReady());
        at(0.05, BEIJING_LNG); // near 0 means never set
        assertFalse(gp.locationReady());

        at(BEIJING_LAT, BEIJING_LNG);
        GlobalParam.addLastCoord(new GeoCoordinate(10, 10)); // a fix was buffered; its own place does not matter
        // The distance is measured from the last position. 0.01° of latitude × about 111 km per
        // degree is about 1110 m, checked within 2 m.
        assertEquals(1110, gp.getToDistNew(BEIJING_LAT + 0.01, BEIJING_LNG), 2); // 0.01 deg of latitude
    }
}
