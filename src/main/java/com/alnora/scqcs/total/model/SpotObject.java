/*
 * Serializable value holder for one spot on a trip plan. It carries its IDs, the day number and
 * its order within that day, a name and description, a thumbnail file ID, latitude and longitude,
 * and an object type ID. The constructor sets every field and the getters only read them, since
 * the class has no setters.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;

/**
 * 热门景点，当地人的生活对象
 *
 */
public class SpotObject implements Serializable {

    private int complex_id,// 交通食宿娱购的ID
            day_id,        // 行程天数
            sort_id;       // 同一行程景点顺序

    private String name,   // 名称
            desc;          // 描述
    private int thumb_file_id;
    private double lat, lng;  // 经纬度坐标
    private int object_type_id; // 对象类的ID

    /**
     * The eighth argument, named id, is stored as thumb_file_id, so callers put the thumbnail file
     * ID in that position, not the spot's own ID.
     */
    public SpotObject(int complex_id, int day_id, int sort_id, String name, String desc, int id, double lat, double lng, int object_type_id) {
        this.complex_id = complex_id;
        this.day_id = day_id;
        this.sort_id = sort_id;
        this.name = name;
        this.desc = desc;
        this.thumb_file_id = id;
        this.lat = lat;
        this.lng = lng;
        this.object_type_id = object_type_id;
    }

    public int getComplex_id() {
        return complex_id;
    }

    public int getDay_id() {
        return day_id;
    }

    public int getSort_id() {
        return sort_id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getObject_type_id() {
        return object_type_id;
    }



}
