/*
 * Result of the home-page request: a status plus eight lists packed into one untyped list in a
 * fixed order. The eight-list constructor fills lists in that order, and readers pick each list by
 * its index and cast it to its element type.
 */
package com.alnora.scqcs.total.fragment;

import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.ThemePlayObject;
import com.alnora.scqcs.total.model.TopRecommendObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * /tour/RmHome 的结果: 状态和首页所需的 8 个列表
 */
public class MainActivityDataReturn implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A result built with only a status keeps an empty list, so callers should check the status
     * before reading any index.
     */
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAIL = 0;

    private int status;
    /**
     * Typed as Object because the eight lists hold different element types.
     */
    private List<Object> lists = new ArrayList<Object>();

    public MainActivityDataReturn(int status) {
        this.status = status;
    }

    public MainActivityDataReturn(int status, List<TopRecommendObject> homeList, List<SceneObject> sceneList,
                                  List<CityObject> cityList, List<ThemePlayObject> subjectList, List<CityObject> allList,
                                  List<CityObject> chinaList, List<CityObject> otherList, List<RouteObject> routeLineList) {
        this.status = status;
        // 顺序固定: 0 home, 1 scene, 2 city, 3 subject, 4 all, 5 china, 6 other, 7 routeline
        lists.add(homeList);
        lists.add(sceneList);
        lists.add(cityList);
        lists.add(subjectList);
        lists.add(allList);
        lists.add(chinaList);
        lists.add(otherList);
        lists.add(routeLineList);
    }

    public int getStatus() {
        return status;
    }

    public List<Object> getLists() {
        // The internal list itself is returned, so changes made by a caller show up in this
        // object.
        return lists;
    }
}
