package com.alnora.scqcs.spotrectification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.total.datadownloader.DataDownloadClass;

/** A spot report ("other error") reaches the server, and so does the next one, though its file has the same name and its note a quote. */
@RunWith(RobolectricTestRunner.class)
public class SpotOtherErrorActivityTest {
    private final String audioTourPath = AppRunner.useTestStorage();

    @After
    public void tearDown() {
        DefinitionAdv.AUDIOTOUR_PATH = audioTourPath;
    }

    @Test
    public void eachReportOfTheSameKindReachesTheServer() throws Exception {
        AppRunner.server();
        assertEquals(DataDownloadClass.DOWNLOAD_OK, new DataDownloadClass().DownloadData(11, 2));
        SpotPlace spot = DataLoad.loadSceneObject(11).getSpotList().get(0);
        for (String note : new String[] {"The gate is closed on Mondays.", "The \"east\" gate opens again on Tuesdays."}) {
            // As the spot's detail page opens it (DetailActivity.shareSpotInfo); the report file is noteinfo.txt each time.
            SpotOtherErrorActivity report = (SpotOtherErrorActivity) AppRunner.start(new Intent(MyApp.getInstance(),
                    SpotOtherErrorActivity.class).putExtra("spotPlace", spot).putExtra("title", "Spot info"));
            ((EditText) report.findViewById(R.id.et_note)).setText(note);
            report.findViewById(R.id.btn_submit).performClick();
            AppRunner.waitFor(report::isFinishing);
            assertTrue(heldReports().contains("\"othernote\":" + JSONObject.quote(note)));   // quoted, so the JSON holds
            AppRunner.waitFor(() -> !new File(spot.getOnsitePath(), "noteinfo.txt").exists());   // sent, so it leaves the phone
            assertFalse(new File(spot.getOnsitePath(), "noteinfo.txt").exists());
        }
    }

    /** The note reports that the server keeps, one after another. */
    private static String heldReports() throws Exception {
        StringBuilder held = new StringBuilder();
        try (Stream<Path> files = Files.walk(AppRunner.server().store.resolve("tourUpload"))) {
            for (Path f : (Iterable<Path>) files.filter(f -> f.endsWith("noteinfo.txt"))::iterator) {
                held.append(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            }
        }
        return held.toString();
    }
}
