/*
 * Runs DownloadThread on the test thread for a package and checks what it leaves in the app's
 * AudioTour storage folder and in the app's record of downloaded files. The anonymous
 * DownloadReturn appends one string per callback to events, so a test can assert the exact
 * sequence; progress calls are ignored. setUp starts the test server and creates the storage root.
 * The scene package is built from the server's download info. A package id the server lacks must
 * report file-not-found first and end in failure, with nothing recorded.
 */
package com.alnora.scqcs.total.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.XMEnDecrypt;
import com.alnora.scqcs.total.model.DownloadDataPackageObject;
import com.alnora.scqcs.total.network.ConnectServerObject;

/** An offline package as DownloadService runs it: DownloadThread with DownloadClass, from /tour/down into AudioTour. */
@RunWith(RobolectricTestRunner.class)
public class DownloadClassTest {
    /**
     * A new list for each test, since JUnit creates a fresh instance per test method.
     */
    private final List<String> events = new ArrayList<>();
    private final DownloadReturn record = new DownloadReturn() {
        @Override
        public void onSuccess(DownloadDataPackageObject o) {
            events.add("success");
        }

        @Override
        public void onFailed(DownloadDataPackageObject o, int errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onForceStoped(DownloadDataPackageObject o) {
            events.add("stopped");
        }

        @Override
        public void onProgress(DownloadDataPackageObject o, int progress, long now, long all, int type) {
        }
    };
    private String root;

    @Before
    public void setUp() throws Exception {
        AppRunner.server();
        root = MyApp.getInstance().getStorageAudioTourPathString();
        new File(root).mkdirs();   // made by the app's start on a device
    }

    @Test
    public void scenePackageIsUnpackedAndAllItsFilesAreRecorded() throws Exception {
        // the package as DetailActivity.checkHaveDownloadPackage builds it from /tour/downinfo
        JSONObject info = new JSONObject(new ConnectServerObject().downloadInfo(11, 2).getRaw().replaceAll("^\\[|\\]$", ""));
        DownloadDataPackageObject pack = new DownloadDataPackageObject(info.getString("name"), info.getInt("id"), info.getInt("type"),
                info.getLong("audiosize"), info.getLong("datasize"));
        // run() rather than start(), so every callback has happened before the assertions.
        new DownloadThread(pack, record).run();

        assertEquals(List.of("success"), events);
        // Data files are read back through XMDecrypts before their contents are checked.
        assertTrue(XMEnDecrypt.XMDecrypts(root + "/s/11/index.xml").contains("<name>West Lake</name>"));
        assertTrue(XMEnDecrypt.XMDecrypts(root + "/p/112/1.txt").contains("Su Dongpo"));
        assertTrue(new File(root + "/audio/s_11brief").length() > 0);
        // The downloaded zip in tmp is gone once the package has been unpacked.
        assertFalse(new File(root + "/tmp/2_11data.zip").exists());
        // the history the delete screen works from holds the data files as well as the audio
        List<String> recorded = MyApp.getInstance().getDownloadFileList(pack);
        assertTrue(recorded.contains("/s/11/index.xml"));
        // The record holds both a data file and an audio file.
        assertTrue(recorded.contains("/audio/111brief"));
    }

    @Test
    public void packageTheServerDoesNotHaveFailsAndIsNotRecorded() {
        DownloadDataPackageObject pack = new DownloadDataPackageObject("none", 999, 2, 0, 100);
        new DownloadThread(pack, record).run();

        // The first event must be the not-found error; more events may follow, but the last must
        // still be a failure.
        assertEquals("failed " + DownloadClass.ERROR_FILE_NOT_FOUND, events.get(0));
        assertTrue(events.get(events.size() - 1).startsWith("failed"));
        assertTrue(MyApp.getInstance().getDownloadFileList(pack).isEmpty());
    }
}
