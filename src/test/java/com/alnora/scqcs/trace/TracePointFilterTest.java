package com.alnora.scqcs.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;

/** GPS fixes fed to TracePointFilter as the location sources feed them, turned into today's TraceLine. */
@RunWith(RobolectricTestRunner.class)
public class TracePointFilterTest {
    private static final double LAT = 39.90, LNG = 116.40, STEP = 0.0002; // 0.0002 deg of latitude is about 22 m

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * AUDIOTOUR_PATH is static; it is moved into the temporary folder so saved lines land there,
     * and put back after each test.
     */
    private String audioTourPath;
    private final TracePointFilter filter = TracePointFilter.getInstance();
    private final GlobalParam gp = GlobalParam.getInstance();

    @Before
    public void freshDayInsideTheScenicArea() {
        audioTourPath = DefinitionAdv.AUDIOTOUR_PATH;
        DefinitionAdv.AUDIOTOUR_PATH = tmp.getRoot() + "/";
        // The collected days and the fix counter are static and would carry over from the last
        // test.
        TraceCollection.dayList.clear();
        TracePointFilter.locationSuccessNum = 0;
        TracePointFilter.resetTPArray(new TracePoint(0, 0, 0, 0, 0)); // a stale candidate, dropped by the next one
        TracePointFilter.locationPoint_parameter_reset(40, 10); // default thresholds: accuracy 60, 10 m
        GlobalParam.setWalkMode(false);
        // With this on, fixes taken while the last position is outside the area add no point.
        gp.setScenicAreaRecordFoots(true);
        gp.setLastLat(LAT);
        gp.setLastLng(LNG);
        SceneObject area = new SceneObject();
        // The box holds LAT, LNG and every fix the tests walk through; lat(12) is 39.9024.
        area.setMinLat(39.89);
        area.setMaxLat(39.95);
        area.setMinLng(116.39);
        area.setMaxLng(116.41);
        MyApp.getInstance().mainTourData = area;
        GlobalParam.createTourFilterMarker(DefinitionAdv.getTourFilterPath()); // the guide map is open
    }

    @After
    public void restorePath() {
        DefinitionAdv.AUDIOTOUR_PATH = audioTourPath;
    }

    /**
     * A fractional i gives the mean of a run of fixes, e.g. lat(7.5) for fixes 4..11.
     */
    private static double lat(double i) {
        return LAT + i * STEP;
    }

    private void walk(int from, int to, double step) {
        for (int i = from; i <= to; i++) {
            // Each fix is 10 m accurate and from GPS, the kind that can add a point.
            filter.locationPoint(LAT + i * step, LNG, 10, true);
        }
    }

    private static List<TracePoint> points() {
        return TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate().pointList;
    }

    @Test
    public void aWalkOfGpsFixesBecomesTodaysSavedTraceLine() {
        walk(1, 12, STEP);
        List<TracePoint> pts = points();
        // fixes 1-2 warm up; fix 3 starts the line as it is; from fix 9 on, each fix adds the mean of the buffered fixes
        assertEquals(5, pts.size());
        assertEquals(lat(3), pts.get(0).getLatitude(), 1e-9);
        assertEquals(lat(6), pts.get(1).getLatitude(), 1e-9); // mean of fixes 4..8
        assertEquals(lat(7.5), pts.get(4).getLatitude(), 1e-9); // mean of fixes 4..11
        // The last position moves to the newest fix.
        assertEquals(lat(12), gp.getLastLat(), 1e-9);
        TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLine();
        // the first five points make one whole segment, measured from the first to the fifth
        assertEquals((int) LocalLocationService.compDist(pts.get(0).getLatitude(), pts.get(0).getLongitude(),
                pts.get(4).getLatitude(), pts.get(4).getLongitude()), line.getSumDist());
        // Each line is saved under its MD5 in the foot folder; reading it back gives the same
        // points.
        TraceLine saved = TraceLine.readConfigData(DefinitionAdv.getFootfolder() + line.getTraceLineMd5());
        assertEquals(5, saved.pointList.size());
        assertEquals(lat(6), saved.pointList.get(1).getLatitude(), 1e-9);
        assertEquals(line.getTraceLineMd5(), saved.getTraceLineMd5());

        GlobalParam.deleteTourFilterMarker(DefinitionAdv.getTourFilterPath()); // the guide map closed
        walk(13, 13, STEP);
        assertEquals(6, pts.size());
        assertTrue(pts.get(5).IsFilterMode()); // kept, but hidden and left out of the distance
    }

    @Test
    public void inaccurateNetworkAndOutOfAreaFixesAddNoPoint() {
        walk(1, 9, STEP); // from here on every good fix adds a point
        int n = points().size();
        // Two limits: the position takes fixes up to 100 m (60 walking), a track point needs a
        // finer one; 80 passes the first only.
        filter.locationPoint(lat(20), LNG, 150, true); // coarser than 100 m
        filter.locationPoint(lat(20), LNG, 10, false); // not GPS
        assertEquals(n, points().size());
        assertEquals(lat(9), gp.getLastLat(), 1e-9); // inside the area a bad fix does not move the position
        GlobalParam.setWalkMode(true);
        filter.locationPoint(lat(20), LNG, 80, true); // walking, 60 m is the limit
        assertEquals(lat(9), gp.getLastLat(), 1e-9);
        GlobalParam.setWalkMode(false);
        filter.locationPoint(lat(20), LNG, 80, true); // good enough for the position, too coarse for the track
        assertEquals(lat(20), gp.getLastLat(), 1e-9);
        assertEquals(n, points().size());

        gp.setLastLat(40.5); // the device is now outside the scenic area
        filter.locationPoint(40.5 + STEP, LNG, 10, true);
        assertEquals(n, points().size());
        assertEquals(40.5 + STEP, gp.getLastLat(), 1e-9); // outside, the position still follows
        gp.setScenicAreaRecordFoots(false);
        filter.locationPoint(40.5 + 2 * STEP, LNG, 10, true);
        assertEquals(n + 1, points().size());
    }

    @Test
    public void jitterAndFixesAfterALongPauseAreNotRecorded() {
        walk(1, 9, STEP);
        // The start at fix 3 and the first mean, added at fix 9.
        assertEquals(2, points().size());
        TracePoint last = points().get(1);
        filter.locationPoint(last.getLatitude() + 0.00001, LNG, 10, true); // 1 m from the last point
        assertEquals(2, points().size());

        last.setTimeStamp(DateUtil.getMillis() - 11 * 60 * 1000); // the last point is 11 minutes old
        // lat(10) is far more than 10 m on, so only the pause keeps it out.
        filter.locationPoint(lat(10), LNG, 10, true);
        assertEquals(2, points().size());
        assertEquals(0, TracePointFilter.locationSuccessNum); // the warm-up starts again
    }

    @Test
    public void aSlowWalkAddsAPointOnlyOnceTheMeanIsTenMetresOn() {
        walk(1, 9, 0.000027); // 3 m apart: the mean of fixes 4..8 lies 9 m from fix 3
        // Only the start point: 9 m falls short of the 10 m set in setUp.
        assertEquals(1, points().size());
        walk(10, 10, 0.000027); // the mean of fixes 4..9 lies 10.5 m from it
        assertEquals(2, points().size());
        assertEquals(LAT + 6.5 * 0.000027, points().get(1).getLatitude(), 1e-9);
    }
}
