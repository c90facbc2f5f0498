/*
 * Turns org.json arrays and objects into the model objects of this package: each method walks a
 * JSONArray, reads string fields, parses numbers with Integer.parseInt, Long.parseLong or
 * Double.parseDouble, and keeps a record only when no required field is -1. The list decoders for
 * scenes, cities and collect results hand each element to a matching single-object getter, while
 * the others parse inline. No state is shared, and each list decoder returns a new list, never
 * null. Errors are logged with printStackTrace and not rethrown, apart from NumberFormatException
 * in the methods that catch only JSONException.
 */
package com.alnora.scqcs.total.model;

import com.alnora.scqcs.total.common.JsonTextProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeJSONObject {
    /**
     * Reads id, type, image and desc from each element; a JSONException on any element ends the
     * loop, so the list holds only the elements before it. A non-numeric type throws
     * NumberFormatException, which this catch does not cover, so it reaches the caller.
     */
    public static List<TopRecommendObject> decodeTopRecommendObject(
            JSONArray jsonArray) {
        List<TopRecommendObject> topRecommendObjects = new ArrayList<TopRecommendObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

				/* Get attribute from JOSNObject */
                String id = object.getString("id");
                int type = Integer.parseInt(object.getString("type"));
                String image = object.getString("image");
                String desc = object.getString("desc");

				/* Create TopRecommendObject from data get */
                if (id != null && type != -1 && image != null && desc != null) {
                    // A type of exactly -1 is treated as missing, and that element is skipped.
                    TopRecommendObject topRecommendObject = new TopRecommendObject(
                            id, type, image, desc);
                    topRecommendObjects.add(topRecommendObject);
                }
            }
        } catch (JSONException e) {
            // Logged only; the partial list is still returned below.
            e.printStackTrace();
        }
        return topRecommendObjects;
    }

    /**
     * Each element goes to getSceneObject, which catches its own JSONException and returns null
     * for incomplete records, so those are skipped instead of ending the loop; only a non-object
     * element ends the loop early through the catch here.
     */
    public static List<SceneObject> decodeSceneObject(JSONArray jsonArray) {
        List<SceneObject> sceneObjects = new ArrayList<SceneObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SceneObject sceneObject = getSceneObject(jsonObject);
                if (sceneObject != null) {
                    sceneObjects.add(sceneObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sceneObjects;
    }

    /**
     * Returns a SceneObject or null. Fields are read in order, so a missing key stops the reads
     * there and leaves it and every later field at the -1 sentinel; for example, no "to_num" key
     * leaves to_num, score and thumb_file_id at -1, and the result is null.
     */
    public static SceneObject getSceneObject(JSONObject jsonObject) {
        SceneObject sceneObject = null;
        String name = null;
        // -1 marks a field not yet read; the check below relies on it.
        int city_id = -1;
        int scene_id = -1;
        int collect_num = -1;
        int to_num = -1;
        int score = -1;
        int thumb_file_id = -1;
        try {
            name = jsonObject.getString("name");
            // Integer.parseInt throws NumberFormatException for non-numeric text, which is not
            // caught here or in decodeSceneObject.
            city_id = Integer.parseInt(jsonObject.getString("city_id"));
            scene_id = Integer.parseInt(jsonObject.getString("scene_id"));
            collect_num = Integer.parseInt(jsonObject.getString("collect_num"));
            to_num = Integer.parseInt(jsonObject.getString("to_num"));
            score = Integer.parseInt(jsonObject.getString("score"));
            thumb_file_id = Integer.parseInt(jsonObject
                    .getString("thumb_file_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A real value of -1 in the JSON cannot be told apart from a missing one, so such a record
        // is also rejected.
        if (name != null && city_id != -1 && scene_id != -1
                && collect_num != -1 && to_num != -1 && score != -1
                && thumb_file_id != -1) {
            // Argument order follows SceneObject's constructor, with collect_num and to_num before
            // score.
            sceneObject = new SceneObject(name, city_id, scene_id, collect_num,
                    to_num, score, thumb_file_id);
        }
        return sceneObject;
    }

    /**
     * Same flow as decodeSceneObject: each element is handed to getCityObject, and null results
     * are dropped.
     */
    public static List<CityObject> decodeCityObject(JSONArray jsonArray) {
        List<CityObject> cityObjects = new ArrayList<CityObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CityObject cityObject = getCityObject(jsonObject);
                if (cityObject != null) {
                    cityObjects.add(cityObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityObjects;
    }

    /**
     * Mirrors getSceneObject, with place instead of scene_id: a missing key leaves the later
     * fields at -1, and the method returns null.
     */
    public static CityObject getCityObject(JSONObject jsonObject) {
        CityObject cityObject = null;
        String name = null;
        int city_id = -1;
        int place = -1;
        int score = -1;
        int collect_num = -1;
        int to_num = -1;
        int thumb_file_id = -1;
        try {
            name = jsonObject.getString("name");
            city_id = Integer.parseInt(jsonObject.getString("city_id"));
            place = Integer.parseInt(jsonObject.getString("place"));
            score = Integer.parseInt(jsonObject.getString("score"));
            collect_num = Integer.parseInt(jsonObject.getString("collect_num"));
            to_num = Integer.parseInt(jsonObject.getString("to_num"));
            thumb_file_id = Integer.parseInt(jsonObject
                    .getString("thumb_file_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (name != null && city_id != -1 && place != -1 && score != -1
                && collect_num != -1 && to_num != -1 && thumb_file_id != -1) {
            // CityObject takes score before collect_num and to_num, the reverse of SceneObject, so
            // the two calls are not interchangeable.
            cityObject = new CityObject(name, city_id, place, score,
                    collect_num, to_num, thumb_file_id);
        }
        return cityObject;
    }

    /**
     * Parses name, num, type and image for each element. image is parsed as an int here, whereas
     * decodeTopRecommendObject keeps image as a String. Failure handling matches
     * decodeTopRecommendObject: a JSONException ends the loop with a partial list, and
     * NumberFormatException escapes.
     */
    public static List<ThemePlayObject> decodeThemePlayObejct(
            JSONArray jsonArray) {
        List<ThemePlayObject> themePlayObjects = new ArrayList<ThemePlayObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

				/* Get attribute from JOSNObject */
                String name = object.getString("name");
                int num = Integer.parseInt(object.getString("num"));
                int type = Integer.parseInt(object.getString("type"));
                int image = Integer.parseInt(object.getString("image"));

				/* Create ThemePlayObject from data get */
                if (name != null && num != -1 && type != -1 && image != -1) {
                    // Added only when num, type and image all differ from -1.
                    ThemePlayObject themePlayObject = new ThemePlayObject(name,
                            num, type, image);
                    themePlayObjects.add(themePlayObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return themePlayObjects;
    }

    /**
     * Builds one RouteObject per element with twelve fields, including a list of single-entry
     * label maps. An element whose labelList array is empty, or whose int fields contain -1, is
     * skipped. A JSONException ends the loop with a partial list, and a NumberFormatException
     * escapes to the caller.
     */
    public static List<RouteObject> decodeRouteObejct(JSONArray jsonArray) {
        List<RouteObject> newRouteObject = new ArrayList<RouteObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject routeJSON = jsonArray.getJSONObject(i);
                // JSONObject attribute
                int id;
                String route_line_note;
                String name;
                String thumb_file_id;
                int route_line_day;
                String route_line_tip;
                String route_line_address;
                int is_china;
                int collect_num;
                int recommend;
                int look_num;
                JSONArray labelListJSON;
                // Reset to null for each element; it becomes a list only when the label array has
                // at least one entry.
                List<Map<String, String>> labelList = null;
                // Get attribute from JOSNObject
                id = Integer.parseInt(routeJSON.getString("id"));
                route_line_note = routeJSON.getString("route_line_note");
                name = routeJSON.getString("name");
                // Kept as the JSON string, so RouteObject carries thumb_file_id as a String.
                thumb_file_id = routeJSON.getString("thumb_file_id");
                route_line_day = Integer.parseInt(routeJSON
                        .getString("route_line_day"));
                route_line_tip = routeJSON.getString("route_line_tip");
                route_line_address = routeJSON.getString("route_line_address");
                is_china = Integer.parseInt(routeJSON.getString("is_china"));
                collect_num = Integer.parseInt(routeJSON
                        .getString("collect_num"));
                recommend = Integer.parseInt(routeJSON.getString("recommend"));
                look_num = Integer.parseInt(routeJSON.getString("look_num"));
                // getJSONArray throws JSONException when the key is absent, which ends the whole
                // route loop.
                labelListJSON = routeJSON.getJSONArray("labelList");
                // Get labelList from JSON
                if (labelListJSON != null && labelListJSON.length() > 0) {
                    labelList = new ArrayList<Map<String, String>>();
                    for (int j = 0; j < labelListJSON.length(); j++) {
                        JSONObject listItemJSON = labelListJSON.getJSONObject(j);
                        String key = null;
                        String value = null;
                        // Flattens one label object by way of its JSON text: the outer braces are
                        // stripped and all double quotes removed, so {"k":"v"} becomes k:v.
                        String rawItem = listItemJSON.toString().substring(1,
                                listItemJSON.toString().length() - 1)
                                .replace("\"", "");
                        String[] kv = rawItem.split(":");
                        // Only text with exactly one colon is kept. An object with two pairs, such
                        // as k:v,a:b, splits into three parts, and a value containing a colon
                        // splits into more, so both are skipped.
                        if (kv.length == 2) {
                            key = kv[0];
                            value = kv[1];
                        }
                        // Each kept label becomes its own one-entry map, so the list order matches
                        // the label array order.
                        if (key != null && value != null) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(key, value);
                            labelList.add(map);
                        }
                    }
                }
                // Create RouteObject from data get
                if (id != -1 && route_line_note != null && name != null
                        && thumb_file_id != null && route_line_day != -1
                        && route_line_tip != null && route_line_address != null
                        && is_china != -1 && collect_num != -1
                        && recommend != -1 && look_num != -1
                        && labelList != null) {
                    // Constructed only when labelList is non-null, so an empty labelList array
                    // drops the whole route even if every other field is valid.
                    RouteObject routeObject = new RouteObject(id,
                            route_line_note, name, thumb_file_id,
                            route_line_day, route_line_tip,
                            route_line_address, is_china, collect_num,
                            recommend, look_num, labelList);
                    newRouteObject.add(routeObject);
                }
            }
        } catch (JSONException e) {
            // Logged only; routes decoded before the failing element are still returned.
            e.printStackTrace();
        }
        return newRouteObject;
    }

    /**
     * Reads seven fields per comment, parsing time with Long.parseLong. A JSONException ends the
     * loop with the comments decoded so far, and NumberFormatException escapes to the caller.
     */
    public static List<CommentObject> decodeCommentObject(JSONArray jsonArray) {
        List<CommentObject> commentObjects = new ArrayList<CommentObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // JSONObject attribute
                int comment_id;
                int user_id;
                String comment_desc;
                long time;
                String image;
                String user_phone;
                String user_name;
                // Get attribute from JOSNObject
                comment_id = Integer.parseInt(jsonObject
                        .getString("comment_id"));
                user_id = Integer.parseInt(jsonObject.getString("user_id"));
                comment_desc = jsonObject.getString("comment_desc");
                // A time of exactly -1 rejects the comment in the check below.
                time = Long.parseLong(jsonObject.getString("time"));
                image = jsonObject.getString("image");
                user_phone = jsonObject.getString("user_phone");
                user_name = jsonObject.getString("user_name");
                // Create CommentObject from data get
                if (comment_id != -1 && user_id != -1 && comment_desc != null
                        && time != -1 && image != null && user_phone != null
                        && user_name != null) {
                    // comment_desc is passed raw; CommentObject's constructor does the marker
                    // replacement.
                    CommentObject commentObject = new CommentObject(comment_id,
                            user_id, comment_desc, time, image, user_phone,
                            user_name);
                    commentObjects.add(commentObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentObjects;
    }

    /**
     * Builds one LineParamObject per element, each with its nested SpotObject list. Unlike the
     * other inline decoders, this catches Exception, so a NumberFormatException from any day or
     * spot field also ends the loop quietly, and the list decoded so far is returned.
     */
    public static List<LineParamObject> decodeLineParamObject(JSONArray jsonArray) {
        List<LineParamObject> newLineParamObjects = new ArrayList<LineParamObject>();
        try {
            // Declared outside the loop and reused, so each must be reassigned on every pass;
            // spotList is reset explicitly below.
            int day_id;
            int day_sort_id;
            String day_title;
            String day_note;
            String day_tip;
            int route_line_id;
            int thumb_file_id;
            JSONArray jsonArray1;
            List<SpotObject> spotList;
            SpotObject spotObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Without this reset, a day with an empty spot array would keep the previous day's
                // list and pass the final check.
                spotList = null;

                day_id = Integer.parseInt(jsonObject.getString("day_id"));
                day_sort_id = Integer.parseInt(jsonObject
                        .getString("day_sort_id"));
                // The three text fields pass through JsonTextProcess.specialCharParse before being
                // stored; the numeric fields do not.
                day_title = JsonTextProcess.specialCharParse(jsonObject
                        .getString("day_title"));
                day_note = JsonTextProcess.specialCharParse(jsonObject
                        .getString("day_note"));
                day_tip = JsonTextProcess.specialCharParse(jsonObject
                        .getString("day_tip"));
                route_line_id = Integer.parseInt(jsonObject
                        .getString("route_line_id"));
                thumb_file_id = Integer.parseInt(jsonObject
                        .getString("thumb_file_id"));

                jsonArray1 = jsonObject.getJSONArray("spotList");
                // An empty spotList array leaves spotList null, which drops this whole day in the
                // final check.
                if (jsonArray1 != null && jsonArray1.length() > 0) {
                    spotList = new ArrayList<SpotObject>();
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        JSONObject spot = jsonArray1.getJSONObject(j);

                        int complex_id = Integer.parseInt(spot
                                .getString("complex_id"));
                        // A separate name is needed because Java forbids redeclaring the outer
                        // day_id local inside the loop.
                        int spot_day_id = Integer.parseInt(spot.getString("day_id"));
                        int sort_id = Integer.parseInt(spot
                                .getString("sort_id"));
                        String name = JsonTextProcess.specialCharParse(spot
                                .getString("name"));
                        String desc = JsonTextProcess.specialCharParse(spot
                                .getString("desc"));
                        int spot_thumb_file_id = Integer.parseInt(spot
                                .getString("thumb_file_id"));
                        // Coordinates are parsed as doubles and compared with -1 below, so a
                        // coordinate of exactly -1.0 rejects the spot.
                        double lat = Double.parseDouble(spot.getString("lat"));
                        double lng = Double.parseDouble(spot.getString("lng"));
                        int object_type_id = Integer.parseInt(spot
                                .getString("object_type_id"));

                        // A rejected spot is simply left out; the day is still kept, with an empty
                        // list if every spot fails.
                        if (complex_id != -1 && spot_day_id != -1 && sort_id != -1
                                && name != null && desc != null
                                && spot_thumb_file_id != -1 && lat != -1
                                && lng != -1 && object_type_id != -1) {
                            spotObject = new SpotObject(complex_id, spot_day_id,
                                    sort_id, name, desc, spot_thumb_file_id, lat,
                                    lng, object_type_id);
                            spotList.add(spotObject);
                        }
                    }
                }

                // A non-null spotList only means the spot array was non-empty; it may still hold
                // zero valid spots.
                if (day_id != -1 && day_sort_id != -1 && day_title != null
                        && day_note != null && day_tip != null
                        && route_line_id != -1 && thumb_file_id != -1
                        && spotList != null) {
                    LineParamObject lineParamObject = new LineParamObject(
                            day_id, day_sort_id, day_title, day_note, day_tip,
                            route_line_id, thumb_file_id, spotList);
                    newLineParamObjects.add(lineParamObject);
                }
            }
        } catch (Exception e) {
            // Logged only; days decoded before the failure are still returned.
            e.printStackTrace();
        }
        return newLineParamObjects;
    }

    /**
     * Each element is handed to getCollectReturnObject, which returns null on any failure, so bad
     * records are skipped and only a non-object element ends the loop early.
     */
    public static List<CollectReturnObject> decodeCollectReturnObject(
            JSONArray jsonArray) {
        List<CollectReturnObject> collectReturnObjects = new ArrayList<CollectReturnObject>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CollectReturnObject collectReturnObject = getCollectReturnObject(jsonObject);
                if (collectReturnObject != null) {
                    collectReturnObjects.add(collectReturnObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectReturnObjects;
    }

    /**
     * Parses four int ids and returns a CollectReturnObject, or null when a key is missing, a
     * value is not numeric or any id equals -1; every exception is caught and logged here.
     */
    public static CollectReturnObject getCollectReturnObject(JSONObject jsonObject) {
        CollectReturnObject collectReturnObject = null;
        try {
            int collect_id = Integer.parseInt(jsonObject
                    .getString("collect_id"));
            int user_id = Integer.parseInt(jsonObject.getString("user_id"));
            int object_type_id = Integer.parseInt(jsonObject
                    .getString("object_type_id"));
            int complex_id = Integer.parseInt(jsonObject
                    .getString("complex_id"));

            // Any id of -1 leaves the result null even though parsing succeeded.
            if (collect_id != -1 && user_id != -1 && object_type_id != -1
                    && complex_id != -1) {
                collectReturnObject = new CollectReturnObject(collect_id,
                        user_id, object_type_id, complex_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectReturnObject;
    }
}
