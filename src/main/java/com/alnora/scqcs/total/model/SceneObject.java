/*
 * Immutable serializable record of one scene, built by DecodeJSONObject.getSceneObject only when
 * no parsed field is null or -1, and read through getters.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;

public class SceneObject implements Serializable {

    private String name;

    private int city_id;

    private int scene_id;

    private int collect_num;

    private int to_num;

    private int score;

    private int thumb_file_id;

    /**
     * Argument order is name, city_id, scene_id, collect_num, to_num, score, thumb_file_id. Score
     * is second to last here, unlike in CityObject, so positional calls must follow this order.
     */
    public SceneObject(String name, int city_id, int scene_id, int collect_num,
                       int to_num, int score, int thumb_file_id) {
        super();
        this.name = name;
        this.city_id = city_id;
        this.scene_id = scene_id;
        this.collect_num = collect_num;
        this.to_num = to_num;
        this.score = score;
        this.thumb_file_id = thumb_file_id;
    }

    public String getName() {
        return name;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getScene_id() {
        return scene_id;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public int getTo_num() {
        return to_num;
    }

    public int getScore() {
        return score;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

}
