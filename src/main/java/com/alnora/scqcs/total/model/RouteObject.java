/*
 * Immutable serializable record of one route, built by DecodeJSONObject.decodeRouteObejct only
 * when every field parsed, no int is -1 and the label list is non-empty. Its fields are set once
 * in the constructor and read through getters.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RouteObject implements Serializable {

    private int id;

    private String route_line_note;

    private String name;

    /**
     * Kept as a String, unlike the int thumb_file_id in CityObject, SceneObject and
     * LineParamObject; the decoder copies the JSON text without parsing it.
     */
    private String thumb_file_id;

    private int route_line_day;

    private String route_line_tip;

    private String route_line_address;

    /**
     * Integer flag parsed from JSON; the decoder accepts any value other than -1.
     */
    private int is_china;

    private int collect_num;

    private int recommend;

    private int look_num;

    /**
     * Each map holds exactly one key/value pair, taken by the decoder from one label object; the
     * list reference is stored and returned without copying.
     */
    private List<Map<String, String>> labelList;

    public RouteObject(int id, String route_line_note, String name,
                       String thumb_file_id, int route_line_day,
                       String route_line_tip, String route_line_address,
                       int is_china, int collect_num, int recommend, int look_num,
                       List<Map<String, String>> labelList) {
        super();
        this.id = id;
        this.route_line_note = route_line_note;
        this.name = name;
        this.thumb_file_id = thumb_file_id;
        this.route_line_day = route_line_day;
        this.route_line_tip = route_line_tip;
        this.route_line_address = route_line_address;
        this.is_china = is_china;
        this.collect_num = collect_num;
        this.recommend = recommend;
        this.look_num = look_num;
        this.labelList = labelList;
    }

    public int getId() {
        return id;
    }

    public String getRoute_line_note() {
        return route_line_note;
    }

    public String getName() {
        return name;
    }

    public String getThumb_file_id() {
        return thumb_file_id;
    }

    public int getRoute_line_day() {
        return route_line_day;
    }

    public String getRoute_line_tip() {
        return route_line_tip;
    }

    public String getRoute_line_address() {
        return route_line_address;
    }

    public int getIs_china() {
        return is_china;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getLook_num() {
        return look_num;
    }

    public List<Map<String, String>> getLabelList() {
        return labelList;
    }

}
