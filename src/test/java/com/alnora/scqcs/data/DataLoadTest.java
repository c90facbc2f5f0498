/*
 * Checks how DataLoad.loadSceneObject turns a scene folder into a SceneObject. Each test first
 * writes index.xml, spot.xml and route.txt into a temporary storage root through write. It then
 * loads one or more scene ids and asserts on several things: the parsed fields, the spot and route
 * lists, the object registered in MyApp and the last broadcast. The first test loads the island
 * before the lake, then expects that same object in the lake's sub-scene list, with the lake's id
 * set as its parent.
 */
package com.alnora.scqcs.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.XMEnDecrypt;
import com.alnora.scqcs.service.GeoCoordinate;

/** A scene folder (index.xml, spot.xml, route.txt, nibble-swapped as shipped) read back by DataLoad. */
@RunWith(RobolectricTestRunner.class)
public class DataLoadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String audioTourPath;

    @Before
    public void storageInTempFolder() {
        // DefinitionAdv.AUDIOTOUR_PATH is static, so it is saved here and put back in restorePath;
        // otherwise later tests in the same JVM would keep reading the deleted temp folder.
        audioTourPath = DefinitionAdv.AUDIOTOUR_PATH;
        DefinitionAdv.AUDIOTOUR_PATH = tmp.getRoot() + "/";
    }

    @After
    public void restorePath() {
        DefinitionAdv.AUDIOTOUR_PATH = audioTourPath;
    }

    /**
     * Writes the text to name.plain first. When swapped is true, XMEncryptFile produces the real
     * file and the plain copy is deleted; when it is false, the plain file is simply renamed, so
     * the loader gets text it does not expect.
     */
    private static void write(int sceneId, String name, String text, boolean swapped) throws Exception {
        File plain = new File(DefinitionAdv.getScenePath(sceneId) + name + ".plain");
        Files.write(plain.toPath(), text.getBytes(StandardCharsets.UTF_8));
        File target = new File(DefinitionAdv.getScenePath(sceneId) + name);
        if (swapped) {
            XMEnDecrypt.XMEncryptFile(plain.getPath(), target.getPath());
            plain.delete();
        } else {
            plain.renameTo(target);
        }
    }

    /**
     * Builds an index.xml with every field the loader reads, and only the name, spotNum and child
     * ids vary. The tts value uses #*# between lines. The fixed t counts are 9 for type 107, 1 for
     * type 2 and 5 for type 3, and the spot-type ordering assertion depends on them.
     */
    private static String index(String name, String spotNum, String children) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><scene><name>" + name + "</name><version>3</version><key>lake</key>"
                + "<thumb>t.jpg</thumb><tts>Welcome#*#to the lake </tts><scene_tts>s</scene_tts><note>n</note><traffic>b</traffic>"
                + "<tips>p</tips><new_ticket>10</new_ticket><longitude>116.40</longitude><latitude>39.92</latitude><radius>500</radius>"
                + "<level>5</level><type>1</type><scroe>90</scroe><audio>1</audio><scene_audio>1</scene_audio><is_play>1</is_play>"
                + "<minLat>39.90</minLat><maxLat>39.94</maxLat><minLng>116.38</minLng><maxLng>116.42</maxLng><density>120</density>"
                + "<is_hot>1</is_hot><spotNum>" + spotNum + "</spotNum><image>a.jpg</image><image>b.jpg</image>" + children
                + "<t id=\"107\">9</t><t id=\"2\">1</t><t id=\"3\">5</t></scene>";
    }

    /**
     * Looks in MyApp's scene list rather than at the returned object, because a scene can come
     * back from the loader without being registered.
     */
    private static boolean registered(int sceneId) {
        return MyApp.getInstance().sceneList.stream().anyMatch(so -> so.getScene_id() == sceneId);
    }

    @Test
    public void aSceneFolderLoadsWithItsSpotsRoutesAndSubScenes() throws Exception {
        // The island has spotNum 0 and no children, so it can be loaded on its own before the lake
        // refers to it.
        write(9302, "index.xml", index("Island", "0", ""), true);
        SceneObject island = DataLoad.loadSceneObject(9302);
        write(9301, "index.xml", index("Lake Park", "2", "<id>9302</id>"), true);
        // Old Well's coordinates are 999, 999. The assertions below show it lands in the explore
        // list rather than the spot list.
        write(9301, "spot.xml", "<Spots><Spot><name>East Gate</name><folder>101</folder><longitude>116.40</longitude>"
                + "<latitude>39.92</latitude><type>2</type></Spot><Spot><name>Old Well</name><folder>102</folder>"
                + "<longitude>999</longitude><latitude>999</latitude><type>2</type></Spot></Spots>", true);
        // A single route whose one stop is spot folder 101, East Gate.
        write(9301, "route.txt", "<routes><route title=\"Classic\" seq=\"1\" time=\"90\"><spot type=\""
                + ITourData.Tour_Spot_Type + "\">101</spot></route></routes>", true);

        SceneObject lake = DataLoad.loadSceneObject(9301);
        assertEquals("Lake Park", lake.getScene_name());
        // The #*# separator became \r\n, and the last line also ends in \r\n in place of its
        // trailing space.
        assertEquals("Welcome\r\nto the lake\r\n", lake.getCity_tts());
        assertEquals(2, lake.getSpotNum());
        // The stored bound is the file's 39.94 shifted by MyApp.moveLat.
        assertEquals(39.94 + MyApp.moveLat, lake.getMaxLat(), 1e-9);
        assertEquals(2, lake.getImages().size());
        // By count the types would run 107 (9), 3 (5), 2 (1). Type 107 is moved to the end, which
        // gives 3, 2, 107.
        List<SpotTypeClass> types = lake.getSpotTypeList(); // most spots first, type 107 last
        assertEquals(3, types.get(0).getSpotType());
        assertEquals(107, types.get(2).getSpotType());
        assertSame(lake, MyApp.getInstance().getSceneObject(9301));
        assertEquals(1, lake.getSubSceneList().size());
        assertSame(island, lake.getSubSceneList().get(0));
        assertEquals(9301, island.getParentSceneId());

        assertEquals(1, lake.getSpotList().size()); // spots with a position
        assertEquals("East Gate", lake.getSpotList().get(0).getName());
        assertEquals(15, lake.getSpotList().get(0).getMinZoom()); // from density 120
        assertEquals("Old Well", lake.getExploreSpotList().get(0).getName()); // no position yet
        assertEquals(1, lake.getRouteList().size());
        // The route takes the scene's id 9301 and the same zoom 15 that density 120 gave the
        // spots.
        assertEquals(9301, lake.getRouteList().get(0).getId());
        assertEquals(15, lake.getRouteList().get(0).getMinZoom());

        // Reads the last broadcast sent, which carries the loaded scene's name.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("Lake Park", sent.get(sent.size() - 1).getStringExtra(DataLoad.DataLoadName));
    }

    @Test
    public void aMissingOrBrokenIndexGivesNoUsableScene() throws Exception {
        assertNull(DataLoad.loadSceneObject(9303));

        write(9304, "index.xml", index("Hill", "many", ""), true); // a number that does not parse
        SceneObject hill = DataLoad.loadSceneObject(9304);
        assertEquals("Hill", hill.getScene_name()); // read up to the bad number
        assertFalse(hill.inScene(new GeoCoordinate(39.92, 116.40))); // the bounds after it stay unset
        // A scene whose index failed partway is still returned, but it is not added to MyApp's
        // list.
        assertFalse(registered(9304));

        write(9305, "index.xml", index("Plain", "1", ""), false); // not nibble-swapped
        SceneObject plain = DataLoad.loadSceneObject(9305);
        assertNotNull(plain);
        // Text that was never swapped does not parse once the loader reads it back, so the object
        // comes back with an empty name and is not registered.
        assertEquals("", plain.getScene_name());
        assertFalse(registered(9305));
    }
}
