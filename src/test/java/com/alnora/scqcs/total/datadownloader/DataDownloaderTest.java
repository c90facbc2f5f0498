/*
 * Checks that DataDownloader's asynchronous fetch of an object's files from the test server leaves
 * them where DataLoad can read them. setUp starts the shared test server and points storage at a
 * test folder. download() then blocks until the callback has reported, and tearDown writes back
 * the path useTestStorage returned. A known scene must yield its name, spots, route and guide, and
 * an unknown id must yield the error status and nothing readable.
 */
package com.alnora.scqcs.total.datadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;

/** DetailActivity.getRawData: DataDownloader fetches an object's files from /tour/data, then DataLoad reads them. */
@RunWith(RobolectricTestRunner.class)
public class DataDownloaderTest {
    /**
     * Value returned by useTestStorage, written back to DefinitionAdv.AUDIOTOUR_PATH after each
     * test.
     */
    private String audioTourPath;

    @Before
    public void setUp() throws Exception {
        AppRunner.server();
        audioTourPath = AppRunner.useTestStorage();
    }

    @After
    public void tearDown() {
        DefinitionAdv.AUDIOTOUR_PATH = audioTourPath;
    }

    /** Runs DataDownloader as the detail page does and returns the callback's outcome: "ok" or the failure status. */
    private String download(int id, int type) throws InterruptedException {
        // The callback writes here and waitFor polls it; only the first entry is returned.
        final List<String> result = new ArrayList<>();
        DataDownloader.getInstance().downloadData(id, type, new OnDataDownloadReturn() {
            @Override
            public void OnDataDownloadSuccess() {
                result.add("ok");
            }

            @Override
            public void OnDataDownloadFailed(int status) {
                result.add(String.valueOf(status));
            }
        });
        AppRunner.waitFor(() -> !result.isEmpty());
        // An empty list after waiting gives null, so a missing callback fails the caller's
        // equality check instead of throwing.
        return result.isEmpty() ? null : result.get(0);
    }

    @Test
    public void sceneFilesAreFetchedAndReadBackByDataLoad() throws Exception {
        // The download must succeed before DataLoad can read scene 11's files from storage.
        assertEquals("ok", download(11, 2));
        SceneObject scene = DataLoad.loadSceneObject(11);
        assertEquals("West Lake", scene.getScene_name());
        List<Integer> spots = new ArrayList<>();
        for (int i = 0; i < scene.getSpotList().size(); i++) {
            spots.add(scene.getSpotList().get(i).getFoldername());
        }
        // containsAll allows extra spots; only these four folder ids must be present.
        assertTrue(spots.containsAll(List.of(111, 112, 113, 114)));
        assertEquals(1, scene.getRouteList().size());
        assertEquals(3, scene.getRouteList().get(0).getList().size());
        assertEquals("Ten views", DataLoad.loadGuide(11, 2).get(0).getName());
    }

    @Test
    public void anObjectTheServerDoesNotHaveReportsAnErrorAndLoadsNothing() throws Exception {
        // Compared as a String because download() records a failure status with String.valueOf; id
        // 999 is one the server doesn't have.
        assertEquals(String.valueOf(OnDataDownloadReturn.STATUS_ERROR), download(999, 2));
        assertEquals(null, DataLoad.loadSceneObject(999));
    }
}
