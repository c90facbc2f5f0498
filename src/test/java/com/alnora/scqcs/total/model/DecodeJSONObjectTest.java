package com.alnora.scqcs.total.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON records of the /tour/* API, in the forms ENDPOINTS.md gives, decoded as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class DecodeJSONObjectTest {

    @Test
    public void citiesAndScenesKeepCompleteRecordsAndDropMissingOrMinusOne() throws Exception {
        List<CityObject> cities = DecodeJSONObject.decodeCityObject(new JSONArray(
                "[{\"name\":\"Hangzhou\",\"city_id\":\"3\",\"place\":0,\"score\":\"88\",\"collect_num\":5,\"to_num\":9,\"thumb_file_id\":\"12\"},"
                        + "{\"name\":\"NoThumb\",\"city_id\":4,\"place\":0,\"score\":1,\"collect_num\":1,\"to_num\":1},"
                        + "{\"name\":\"Minus\",\"city_id\":-1,\"place\":0,\"score\":1,\"collect_num\":1,\"to_num\":1,\"thumb_file_id\":1}]"));
        assertEquals(1, cities.size());
        assertEquals("Hangzhou", cities.get(0).getName());
        assertEquals(88, cities.get(0).getScore());

        List<SceneObject> scenes = DecodeJSONObject.decodeSceneObject(new JSONArray(
                "[{\"name\":\"West Lake\",\"city_id\":3,\"scene_id\":31,\"collect_num\":2,\"to_num\":7,\"score\":90,\"thumb_file_id\":13}]"));
        assertEquals(31, scenes.get(0).getScene_id());
        assertEquals(90, scenes.get(0).getScore());
    }

    @Test
    public void routeLabelsSplitOnColonAndRouteWithoutLabelsIsDropped() throws Exception {
        String route = "{\"id\":7,\"route_line_note\":\"n\",\"name\":\"%s\",\"thumb_file_id\":\"5\",\"route_line_day\":2,"
                + "\"route_line_tip\":\"t\",\"route_line_address\":\"a\",\"is_china\":1,\"collect_num\":0,\"recommend\":1,\"look_num\":3,"
                + "\"labelList\":%s}";
        List<RouteObject> routes = DecodeJSONObject.decodeRouteObejct(new JSONArray("["
                + String.format(route, "Lakes", "[{\"days\":\"2\"},{\"time\":\"9:30\"}]") + ","
                + String.format(route, "Bare", "[]") + "]"));
        assertEquals(1, routes.size());
        assertEquals("Lakes", routes.get(0).getName());
        assertEquals(1, routes.get(0).getLabelList().size());
        assertEquals("2", routes.get(0).getLabelList().get(0).get("days"));
    }

    @Test
    public void commentsAndLineParamsUnescapeTheirText() throws Exception {
        List<CommentObject> comments = DecodeJSONObject.decodeCommentObject(new JSONArray(
                "[{\"comment_id\":1,\"user_id\":2,\"comment_desc\":\"a#7b\",\"time\":\"1700000000000\",\"image\":\"\",\"user_phone\":\"1\",\"user_name\":\"u\"}]"));
        assertEquals("a\nb", comments.get(0).getComment_desc());

        List<LineParamObject> days = DecodeJSONObject.decodeLineParamObject(new JSONArray(
                "[{\"day_id\":1,\"day_sort_id\":1,\"day_title\":\"#*#5Day\",\"day_note\":\"\",\"day_tip\":\"\",\"route_line_id\":7,\"thumb_file_id\":1,"
                        + "\"spotList\":[{\"complex_id\":3,\"day_id\":1,\"sort_id\":1,\"name\":\"s\",\"desc\":\"d\",\"thumb_file_id\":1,\"lat\":30.2,\"lng\":120.1,\"object_type_id\":2}]},"
                        + "{\"day_id\":2,\"day_sort_id\":2,\"day_title\":\"e\",\"day_note\":\"\",\"day_tip\":\"\",\"route_line_id\":7,\"thumb_file_id\":1,\"spotList\":[]}]"));
        assertEquals(1, days.size());
        assertEquals("\"Day", days.get(0).getDay_title());
        assertEquals(1, days.get(0).getSpotList().size());
        assertEquals(30.2, days.get(0).getSpotList().get(0).getLat(), 1e-9);
    }

    @Test
    public void malformedEntryEndsTheListButKeepsWhatCameBefore() throws Exception {
        List<CommentObject> comments = DecodeJSONObject.decodeCommentObject(new JSONArray(
                "[{\"comment_id\":1,\"user_id\":2,\"comment_desc\":\"ok\",\"time\":1,\"image\":\"\",\"user_phone\":\"1\",\"user_name\":\"u\"},"
                        + "{\"comment_id\":2},"
                        + "{\"comment_id\":3,\"user_id\":2,\"comment_desc\":\"late\",\"time\":1,\"image\":\"\",\"user_phone\":\"1\",\"user_name\":\"u\"}]"));
        assertEquals(1, comments.size());
        List<CollectReturnObject> collects = DecodeJSONObject.decodeCollectReturnObject(new JSONArray(
                "[{\"collect_id\":\"x\"},{\"collect_id\":4,\"user_id\":1,\"object_type_id\":7,\"complex_id\":9}]"));
        assertEquals(1, collects.size());
        assertEquals(9, collects.get(0).getComplex_id());
    }
}
