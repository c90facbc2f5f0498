/*
 * Runs FileHandler's alike, route and spot parsers on small XML documents that were encrypted with
 * XMEncryptFile, so each parser goes through its own decoding step. sceneFile writes the plain XML
 * to one fresh temp file and its encrypted copy to another, and it returns the path of the
 * encrypted one. The cases check how each parser handles values that do not parse as numbers.
 */
package com.alnora.scqcs.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.XMEnDecrypt;

/** alike.xml, route.txt and spot.xml, nibble-swapped as the scene files ship, read through FileHandler's parsers. */
@RunWith(RobolectricTestRunner.class)
public class SceneParsersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both files come from the TemporaryFolder rule, so they are removed after each test.
     */
    private String sceneFile(String xml) throws Exception {
        File plain = tmp.newFile();
        Files.write(plain.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        File enc = tmp.newFile();
        XMEnDecrypt.XMEncryptFile(plain.getPath(), enc.getPath());
        return enc.getPath();
    }

    @Test
    public void alikeGroupsKeepTheirPositionAndSpotIds() throws Exception {
        // In the second group the latitude "bad" does not drop the group, because its longitude
        // 116.4 is still read. The spot "x" is skipped while 103 is kept, which leaves one id.
        List<AlikeMarkerObject> groups = FileHandler.parseAlikeInfo(sceneFile(
                "<groups><group lat=\"39.9\" lng=\"116.3\"><spot>101</spot><spot>102</spot></group>"
                        + "<group lat=\"bad\" lng=\"116.4\"><spot>x</spot><spot>103</spot></group></groups>"));
        assertEquals(2, groups.size());
        assertEquals(39.9, groups.get(0).getLatitude(), 1e-9);
        assertEquals(2, groups.get(0).getSpotIdList().size());
        assertEquals(116.4, groups.get(1).getLongitude(), 1e-9);
        assertEquals(1, groups.get(1).getSpotIdList().size());
    }

    @Test
    public void routesTurnSpotIdsIntoTourIdsByTypeAndDropMismatchedLists() throws Exception {
        // A stop becomes its type's base number plus its id: spot 101 gives Tour_Spot_Base_Number
        // + 101, and scene 7 gives Tour_Scene_Base_Number + 7. The route whose only stop is "x" is
        // still kept, with an empty list.
        List<Route> routes = FileHandler.parseRoutesInfoNew(sceneFile(
                "<routes><route title=\"Classic\" seq=\"1\" time=\"90\"><spot type=\"" + ITourData.Tour_Spot_Type + "\">101</spot>"
                        + "<spot type=\"" + ITourData.Tour_Scene_Type + "\">7</spot></route>"
                        + "<route title=\"Broken\" seq=\"2\" time=\"30\"><spot type=\"" + ITourData.Tour_Spot_Type + "\">x</spot></route></routes>"));
        assertEquals(2, routes.size());
        assertEquals(90, routes.get(0).getTimer());
        assertEquals(ITourData.Tour_Spot_Base_Number + 101, (int) routes.get(0).getList().get(0));
        assertEquals(ITourData.Tour_Scene_Base_Number + 7, (int) routes.get(0).getList().get(1));
        assertTrue(routes.get(1).getList().isEmpty());
    }

    @Test
    public void compactSpotsKeepTheirOwnNames() throws Exception {
        // Spots that carry only a name are still parsed, and they keep their order in the file.
        List<SpotPlace> spots = FileHandler.parseSpotsInfo(sceneFile(
                "<Spots><Spot><name>Broken Bridge</name></Spot><Spot><name>Leifeng Pagoda</name></Spot></Spots>"));
        assertEquals(2, spots.size());
        assertEquals("Leifeng Pagoda", spots.get(1).getName());
    }
}
