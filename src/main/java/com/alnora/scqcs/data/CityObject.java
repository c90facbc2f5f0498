/*
 * Holds one tour city's descriptive fields, rectangular bounds and child scenes, and lazily loads
 * the city's spots from files in the city directory. The first getSpotList call with spot.xml
 * present fills spotList, alikeMarkerList and exploreSpotList together: coordinates are shifted by
 * the app-wide offset, spots sharing a marker are flagged, and spots without coordinates go to the
 * explore list. The other list getters trigger that load when their lists are empty. Aggregates
 * such as spot types, routes, recommendations, coordinate maps and audio checks walk sceneList and
 * spotList. Icon and label getters return fallback paths while background threads build or
 * download missing images.
 */
package com.alnora.scqcs.data;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.runnable.CreateMarkerLableRunnable;
import com.alnora.scqcs.runnable.CreateSceneMarkerRunnable;
import com.alnora.scqcs.runnable.ImageDownloadRunnable;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.Rectangle;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description 城市数据对象类
 */
public class CityObject implements ITourData, Serializable {
    private String version = "0";
    private int city_id = -1;// 城市id
    private String city_name = "";// 城市名称
    private String city_name_en = "";// 城市名称-英文
    private int collect_num = 0;// 收藏数量
    private int to_num = 0;// 去过数量
    private int place = 0;// 收藏排行
    private int thumb_file_id = -1;// 城市图片Id
    private int minZoom = 1;
    /**
     * Stays -1 until initSpotData or setMaxZoom assigns it.
     */
    private int maxZoom = -1;
    private int labelZoom = 18;

    private String province_name = "";// 所属省份名称
    private String province_name_en = "";// 所属省份名称-英文
    private String city_sketch = "";// 城市风采名称
    private String city_traffic = "";// 城市交通名称
    private String local_holiday = "";// 城市风俗名称
    private String local_life = "";// 城市生活名称
    private String best_travel_note = "";// 最佳旅行游记
    private int audio = -1;// 是否有音频
    private String thumb = "";// 城市图片
    /**
     * 999 marks an unset coordinate; the getters treat anything above 998 as unset and fall back
     * to the midpoint of the bounds.
     */
    private double latitude = 999;// 城市纬度
    private double longitude = 999;// 城市经度

    private int city_densitys = -1;// 密度

    // 旅游城市矩形边界坐标
    private double minLat = 999;
    /**
     * The bounds keep 999 until set; inScene refuses to test a point while any of the four still
     * has absolute value 999.
     */
    private double minLng = 999;
    private double maxLat = 999;
    private double maxLng = 999;

    private int radius = -1;// 城市直径

    private List<String> images = new ArrayList<String>();// 常规游图片数组Array
    /**
     * Child scenes; spot types, routes, explore lookups, zoom setup and audio checks all iterate
     * this list.
     */
    public List<SceneObject> sceneList = new ArrayList<SceneObject>();// 景区列表

    /**
     * Filled lazily by getSpotList from spot.xml, and also appended to by addOnsiteSpot and
     * exploreSpotChange.
     */
    private List<SpotPlace> spotList = new ArrayList<SpotPlace>();// 景点列表
    private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();// 类别列表
    /**
     * Set after the first getSpotTypeList so scene counts are merged into spotTypeList only once;
     * setSpotTypeList does not clear it.
     */
    private boolean isLoadSceneSpotTypeList = false;// 子景区枚举修改是否执行

    private int parentSceneId = -1;// 父级id
    private int parentSceneType = -1;// 父级类型
    /**
     * Cache for getGeoCoordinate.
     */
    private GeoCoordinate mGeoCoordinate = null;

    /**
     * Cache for getRectangle, built on first call.
     */
    Rectangle rect = null;

    public String getCity_name_en() {
        return city_name_en;
    }

    public void setCity_name_en(String city_name_en) {
        this.city_name_en = city_name_en;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getProvince_name_en() {
        return province_name_en;
    }

    public void setProvince_name_en(String province_name_en) {
        this.province_name_en = province_name_en;
    }

    public String getCity_sketch() {
        return city_sketch;
    }

    public void setCity_sketch(String city_sketch) {
        this.city_sketch = city_sketch;
    }

    public String getCity_traffic() {
        return city_traffic;
    }

    public void setCity_traffic(String city_traffic) {
        this.city_traffic = city_traffic;
    }

    public String getLocal_holiday() {
        return local_holiday;
    }

    public void setLocal_holiday(String local_holiday) {
        this.local_holiday = local_holiday;
    }

    public String getLocal_life() {
        return local_life;
    }

    public void setLocal_life(String local_life) {
        this.local_life = local_life;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * When unset, stores the midpoint of the bounds, so later calls and getTourLat see it; e.g.
     * minLat 39.8 and maxLat 40.0 give 39.9. With unset bounds the midpoint is again 999, so the
     * fallback reruns on each call.
     */
    public double getLatitude() {
        if (latitude > 998) {
            latitude = (maxLat + minLat) / 2;
        }
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Same fallback as getLatitude, using the longitude bounds.
     */
    public double getLongitude() {
        if (longitude > 998) {
            longitude = (minLng + maxLng) / 2;
        }
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public int getCity_densitys() {
        return city_densitys;
    }

    public void setCity_densitys(int city_densitys) {
        this.city_densitys = city_densitys;
    }

    public double getMinLat() {
        return minLat;
    }

    public void setMinLat(double minLat) {
        this.minLat = minLat;
    }

    public double getMinLng() {
        return minLng;
    }

    public void setMinLng(double minLng) {
        this.minLng = minLng;
    }

    public double getMaxLat() {
        return maxLat;
    }

    public void setMaxLat(double maxLat) {
        this.maxLat = maxLat;
    }

    public double getMaxLng() {
        return maxLng;
    }

    public void setMaxLng(double maxLng) {
        this.maxLng = maxLng;
    }

    @Override
    public String getAudioPath() {
        // Looks for a local city audio file named from the "c_" prefix, the city id and a fixed
        // suffix; an absent file yields an empty string, which isAudio tests for.
        String path = DefinitionAdv.getAudioPath() + "c_" + city_id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        Log.e("test","城市真人播报："+path);
        File f = new File(path);
        if (!f.exists()) {
            path = "";
        }
        return path;
    }

    @Override
    public int getToSelfDistance() {
        return 0;
    }

    @Override
    public int getTourDataType() {
        return 0;
    }

    @Override
    public int getTourId() {
        // Offsets the city id by 10000, e.g. city 12 gives 10012; this id tags the marker, label
        // and download runnables.
        return city_id + 10000;
    }

    @Override
    public double getTourLat() {
        // Returns the stored field without the bounds fallback, so it is 999 unless a centre was
        // set or getLatitude already stored the midpoint.
        return latitude;
    }

    @Override
    public double getTourLng() {
        return longitude;
    }

    @Override
    public String getTourName() {
        return city_name;
    }

    @Override
    public double getTourRadius() {
        return radius;
    }

    @Override
    public double getTourScore() {
        return 0;
    }

    @Override
    public int getTourType() {
        return 0;
    }

    @Override
    public String getTtsBrief() {
        return city_sketch;
    }

    @Override
    public boolean isAudio() {
        // True only when the local audio file from getAudioPath exists.
        return !getAudioPath().equals("") ? true : false;
    }

    /**
     * Ignores the argument; the radius changes only through setRadius.
     */
    @Override
    public void setTourRadius(double radius) {

    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setBest_travel_note(String best_travel_note) {
        this.best_travel_note = best_travel_note;
    }

    public String getBest_travel_note() {
        return best_travel_note;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public void setTo_num(int to_num) {
        this.to_num = to_num;
    }

    public int getTo_num() {
        return to_num;
    }

    public void setThumb_file_id(int thumb_file_id) {
        this.thumb_file_id = thumb_file_id;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public int getPlace() {
        return place;
    }

    /**
     * 坐标点是否在当前城市边界内
     */
    public boolean inScene(GeoCoordinate coord) {
        // False for a null point or while any bound is unset; otherwise tests against a fresh
        // Rectangle made from the raw bounds, without the conversion getRectangle applies.
        boolean inScene = false;
        if (coord != null) {
            if (Math.abs(minLat) != 999 && Math.abs(minLng) != 999 && Math.abs(maxLat) != 999 && Math.abs(maxLng) != 999) {
                Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
                inScene = Rectangle.InRectangle(rect, coord);
            }
        }
        return inScene;
    }

    /**
     * Type 0 returns all loaded spots; any other type keeps exact matches. The result is a new
     * list holding the same spot objects, and the call triggers the lazy load.
     */
    public List<SpotPlace> getSpotListForType(int type) {
        List<SpotPlace> spotList = getSpotList();
        List<SpotPlace> resultList = new ArrayList<SpotPlace>();
        if (type != 0) {
            for (int i = 0; i < spotList.size(); i++) {
                if (spotList.get(i).getType() == type) {
                    resultList.add(spotList.get(i));
                }
            }
        } else {
            resultList.addAll(spotList);
        }
        return resultList;
    }

    /**
     * Null is ignored. Adding before the first getSpotList makes spotList non-empty, which stops
     * the file load from running.
     */
    public void addOnsiteSpot(SpotPlace sp) {
        if (sp != null)
            spotList.add(sp);
    }

    /**
     * 获取景点列表
     */
    public List<SpotPlace> getSpotList() {
        // Loads only when spotList is empty and spot.xml exists; once anything is in spotList the
        // files are not read again.
        String file = DefinitionAdv.getCityPath(city_id) + "spot.xml";
        if (spotList.size() < 1 && new File(file).exists()) {
            // Offset is read at load time; resetMoveLatLng applies it to data already loaded.
            double moveLat = MyApp.moveLat;
            double moveLng = MyApp.moveLng;
            // Cleared so a repeated load does not duplicate markers or explore spots.
            alikeMarkerList.clear();
            exploreSpotList.clear();
            String alikePath = DefinitionAdv.getCityPath(city_id) + "alike.xml";
            if (new File(alikePath).exists()) {
                List<AlikeMarkerObject> list = FileHandler.parseAlikeInfo(alikePath);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Markers are tagged with this city's id and object type 0, then shifted
                        // by the same offset as the spots.
                        list.get(i).setTarget_id(city_id);
                        list.get(i).setObject_type_id(0);
                        list.get(i).setLatitude(list.get(i).getLatitude() + moveLat);
                        list.get(i).setLongitude(list.get(i).getLongitude() + moveLng);
                    }
                    alikeMarkerList.addAll(list);
                }
            }
            List<SpotPlace> list = FileHandler.parseAllSpotsInfoByFilter(file);
            // 结果集
            for (int i = list.size() - 1; i >= 0; i--) {
                list.get(i).setParentId(city_id);
                list.get(i).setParentType(0);

                // A spot with 999 latitude or longitude has no map position and moves to
                // exploreSpotList; a positioned spot is shifted and flagged alike when its folder
                // name appears in any marker's spot id list.
                if (list.get(i).getLat() != 999 && list.get(i).getLon() != 999) {
                    list.get(i).setLat(list.get(i).getLat() + moveLat);
                    list.get(i).setLon(list.get(i).getLon() + moveLng);
                    for (int s = 0; s < alikeMarkerList.size(); s++) {
                        if (alikeMarkerList.get(s).getSpotIdList().contains(list.get(i).getFoldername())) {
                            Log.e("test", "清除坐标相同的景点：" + list.get(i).getName() + " lat  " + alikeMarkerList.get(s).getLatitude() + " lng  "
                                    + alikeMarkerList.get(s).getLongitude());
                            list.get(i).setAlike(true);
                        }
                    }
                } else {
                    exploreSpotList.add(list.get(i));
                    list.remove(i);
                }
            }
            // Sorts by SpotPlace's own ordering before publishing into spotList.
            Collections.sort(list);
            spotList.addAll(list);
        }
        return spotList;
    }

    /**
     * 获取类别列表
     */
    public List<SpotTypeClass> getSpotTypeList() {
        // The first call merges every scene's type counts into a temporary list, then merges that
        // into spotTypeList; later calls return the cached result even if scenes change.
        if (!isLoadSceneSpotTypeList) {
            List<SpotTypeClass> list = new ArrayList<SpotTypeClass>();
            for (int i = 0; i < sceneList.size(); i++) {
                spotTypeListChange(list, sceneList.get(i).getSpotTypeList());
            }
            spotTypeListChange(spotTypeList, list);
            isLoadSceneSpotTypeList = true;
        }
        return spotTypeList;
    }

    public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
        this.spotTypeList = spotTypeList;
    }

    /**
     * Merges rightList into changeList by spot type: a matching type adds its count to the
     * existing entry, and an unmatched one is appended. E.g. changeList {3:5} with rightList {3:2,
     * 4:1} becomes {3:7, 4:1}.
     */
    public void spotTypeListChange(List<SpotTypeClass> changeList, List<SpotTypeClass> rightList) {
        for (int i = 0; i < rightList.size(); i++) {
            SpotTypeClass mSpotTypeClass = rightList.get(i);
            boolean isAdd = true;
            for (int j = 0; j < changeList.size(); j++) {
                SpotTypeClass temp = changeList.get(j);
                if (temp.getSpotType() == mSpotTypeClass.getSpotType()) {
                    temp.setSpotNumber(temp.getSpotNumber() + mSpotTypeClass.getSpotNumber());
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) changeList.add(mSpotTypeClass);
        }
    }

    /**
     * 搜索景区内 已探索景点
     *
     */
    public SpotPlace searchExploreSpotForId(int tourId) {
        // Returns the first scene's match, or null when no scene has it.
        SpotPlace sp = null;
        for (int i = 0; i < sceneList.size(); i++) {
            sp = sceneList.get(i).searchExploreSpotForId(tourId);
            if (sp != null) {
                Log.e("test", "搜索子景区探索景点成功：" + sp.getName());
                break;
            }
        }
        return sp;
    }

    /**
     * 数据修改
     *
     */
    public boolean exploreSpotChange(SpotPlace sp) {
        // Removes the spot from the first scene whose explore list holds its folder name, then
        // replaces the spotList entry with that folder name or appends it. Any non-null spot
        // returns true; null returns false.
        if (sp != null) {
            for (int i = 0; i < sceneList.size(); i++) {
                if (sceneList.get(i).removeExploreSpotForId(sp.getFoldername()))
                    break;
            }
            for (int i = 0; i < spotList.size(); i++) {
                if (spotList.get(i).getFoldername() == sp.getFoldername()) {
                    spotList.set(i, sp);
                    return true;
                }
            }
            spotList.add(sp);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重新设置经纬度
     */
    public void resetMoveLatLng() {
        // Adds the current offset once per call, so calling twice shifts twice; e.g. minLat 39.8
        // with moveLat 0.001 becomes 39.801. Spots and child scenes are shifted too, but alike
        // markers and explore spots are not.
        double moveLat = MyApp.moveLat;
        double moveLng = MyApp.moveLng;

        minLat += moveLat;
        minLng += moveLng;
        maxLat += moveLat;
        maxLng += moveLng;

        // A centre still unset (999) is left unshifted, so it still falls back to the bounds.
        if (latitude <= 998) latitude += moveLat;
        if (longitude <= 998) longitude += moveLng;

        for (int i = 0; i < spotList.size(); i++) {
            spotList.get(i).setLat(spotList.get(i).getLat() + moveLat);
            spotList.get(i).setLon(spotList.get(i).getLon() + moveLng);
        }
        for (int i = 0; i < sceneList.size(); i++) {
            sceneList.get(i).resetMoveLatLng();
        }

    }

    /**
     * 根据key查找连接线路
     */
    public Route searchRouteForKey(String key) {
        // First non-null route from the scenes in list order, or null.
        Route r = null;
        for (int i = 0; i < sceneList.size(); i++) {
            SceneObject so = sceneList.get(i);
            r = so.searchRouteForKey(key);
            if (r != null) {
                break;
            }
        }
        return r;
    }

    /**
     * 查找所有连接线路
     */
    public List<Route> getALLRouteList(float zoom, GeoCoordinate g1,
                                       GeoCoordinate g2) {
        // Concatenates each scene's routes for the given zoom and two coordinates; the city adds
        // none of its own.
        List<Route> list = new ArrayList<Route>();
        for (int i = 0; i < sceneList.size(); i++) {
            List<Route> tmpList = sceneList.get(i).getALLRouteList(zoom, g1, g2);
            list.addAll(tmpList);
        }
        return list;
    }

    /**
     * 获取推荐的导览数据：热门景区，不足时以景点补齐
     */
    public List<ITourData> getGoodTourData(int size) {
        // Every scene with is_hot equal to 1 is added, even beyond size. Only when that leaves
        // fewer than size are spots with tour data type below 100 appended. E.g. size 5 with 2 hot
        // scenes takes up to 3 spots. It reads spotList directly, so it adds no spots before the
        // lazy load.
        List<ITourData> goodTourList = new ArrayList<ITourData>();
        for (int i = 0; i < sceneList.size(); i++) {
            if (sceneList.get(i).getIs_hot() == 1) {
                goodTourList.add(sceneList.get(i));
            }
        }
        if (goodTourList.size() < size) {
            for (int i = 0; i < spotList.size(); i++) {
                if (spotList.get(i).getTourDataType() < 100) {
                    goodTourList.add(spotList.get(i));
                }
                // Checked after each add, so the loop stops the moment the count reaches size.
                if (goodTourList.size() >= size) {
                    break;
                }
            }
        }
        Log.e("test", "getGoodTourData " + goodTourList.size());
        return goodTourList;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 初始化景点和景区显示层级
     */
    public void initSpotData() {
        // Density is clamped at zero and mapped to a zoom level z. If the city's own minZoom
        // exceeds z, z becomes minZoom + 1: minZoom 1 with z 14 keeps 14, minZoom 15 with z 14
        // gives 16. z becomes the city's maxZoom and every spot's and scene's minimum zoom.
        int d = Math.max(getCity_densitys(), 0);
        int z = GlobalParam.getMinZoom(d);
        if (minZoom > z) {
            z = minZoom + 1;
        }
        maxZoom = z;
        Log.e("test", "initSpotData " + city_name + "  密度：" + d + " 最小显示层级: " + z + " minzoom " + minZoom + " maxZoom "+maxZoom);
        List<SpotPlace> list = getSpotList();
        for (int i = 0; i < list.size(); i++) {
            SpotPlace sp = list.get(i);
            sp.setMinZoom(z);
        }

        for (int i = 0; i < sceneList.size(); i++) {
            SceneObject so = sceneList.get(i);
            so.setMinZoom(z);

            // Each scene gets its minimum zoom before computing its own spot zooms.
            so.initSpotData();
            Log.e("test", so.getScene_name() + " " + so.getMinZoom() + " " + so.getMaxZoom());
        }

    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setLabelZoom(int labelZoom) {
        this.labelZoom = labelZoom;
    }

    @Override
    public int getMinZoom() {
        return minZoom;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    @Override
    public int getLabelZoom() {
        return 0;
    }

    @Override
    public int getParentType() {
        return parentSceneType;
    }

    @Override
    public int getParentId() {
        return parentSceneId;
    }

    @Override
    public GeoCoordinate getGeoCoordinate() {
        // Built once from the centre (the bounds' midpoint when unset) and tagged with this
        // object. Later coordinate changes are not reflected.
        if (mGeoCoordinate == null) {
            mGeoCoordinate = GeoCoordinate.autoConvertCoord(getLatitude(), getLongitude());
            mGeoCoordinate.setTag(this);
        }
        return mGeoCoordinate;
    }

    @Override
    public String getThumbName() {
        return thumb;
    }

    @Override
    public String getThumbPath() {
        // The thumb name counts only when exactly 32 characters long; otherwise there is no
        // thumbnail path.
        return thumb.length() == 32 ? DefinitionAdv.getThumbPath() + thumb : "";
    }

    @Override
    public String getLabelPath() {
        // One label image per city id. Until the file exists, each call starts a thread to create
        // it and returns an empty path.
        String path = DefinitionAdv.getCityMapTextIconPath() + city_id;
        File file = new File(path);
        if (!file.exists()) {
            new Thread(new CreateMarkerLableRunnable(getTourId(), city_name, path, true)).start();
            path = "";
        }
        return path;
    }

    @Override
    public String getIconPath() {
        String path = "";
        // Without a 32-character thumb name the result is empty.
        if (thumb.length() != 32) {

        } else {
            // A generated marker image in the city's scene directory, returned as is once it
            // exists.
            path = DefinitionAdv.getScenePath(city_id) + thumb + "_" + city_id;
            File f = new File(path);
            if (f.exists()) {

            } else {
                // Sources are tried in order: the thumbnail directory, then the sm directory, and
                // a network download if neither exists.
                String oldPath = getThumbPath();
                if (new File(oldPath).exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding bounds only reads the image size without loading pixels; a marker
                    // is generated only from a file that decodes to a positive width and height.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(oldPath, options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        new Thread(new CreateSceneMarkerRunnable(getTourId(), oldPath, path, 0)).start();
                    }
                } else {
                    // Also the destination of the download below, so a later call finds the image
                    // here and generates the marker.
                    oldPath = DefinitionAdv.getSmPath() + thumb;
                    File file = new File(oldPath);
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(oldPath, options);
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            new Thread(new CreateSceneMarkerRunnable(getTourId(), oldPath, path, 0)).start();
                        }
                    } else {
                        // 通过网络下载城市图片
                        new Thread(new ImageDownloadRunnable(getTourId(), thumb, oldPath)).start();
                    }

                }
                // The default scene icon stands in until the generated marker exists.
                path = DefinitionAdv.getSpotCoodDefPath("scene");
            }
        }

        return path;
    }

    @Override
    public String getSelectIconPath() {
        // Selected-state marker with an "_s" suffix; unlike getIconPath, a missing file only falls
        // back to the default selected icon and nothing is generated.
        String path = DefinitionAdv.getScenePath(city_id) + thumb + "_" + city_id + "_s";
        File f = new File(path);
        if (!f.exists()) {
            path = DefinitionAdv.getSpotCoodDefPath("scene_select");
        }
        return path;
    }

    /**
     * Adds the alike markers and the city's explore object, keyed by tour id; both getters trigger
     * the lazy load if needed.
     */
    public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> resultMap) {
        List<AlikeMarkerObject> list = getAlikeMarkerList();
        for (int i = 0; i < list.size(); i++) {
            resultMap.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
        }
        ExploreObject eo = getExploreObject();
        if (eo != null) {
            resultMap.put(eo.getTourId(), eo.getGeoCoordinate());
        }

    }

    /**
     * A null map is ignored. Spots go in first, then scenes, then alike and explore entries, so a
     * later put with the same key replaces an earlier one.
     */
    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> resultMap) {
        if (resultMap != null) {
            for (int i = 0; i < spotList.size(); i++) {
                resultMap.put(spotList.get(i).getTourId(), spotList.get(i).getGeoCoordinate());
            }
            for (int i = 0; i < sceneList.size(); i++) {
                resultMap.put(sceneList.get(i).getTourId(), sceneList.get(i).getGeoCoordinate());
            }
            getOtherGeoCoordinate(resultMap);
        }
    }

    @Override
    public int getId() {
        return city_id;
    }

    /**
     * Sorts sceneList in place by is_hot, highest first, so a hot scene (1) comes before others
     * (0); then appends the filtered spots.
     */
    public List<ITourData> getAllITourData() {
        List<ITourData> iList = new ArrayList<ITourData>();

        // 子景区
        Collections.sort(sceneList, new Comparator<SceneObject>() {

            @Override
            public int compare(SceneObject arg0, SceneObject arg1) {
                // Returns 1 when arg0 is less hot, which places it after arg1.
                return arg0.getIs_hot() < arg1.getIs_hot() ? 1 : (arg0.getIs_hot() == arg1.getIs_hot() ? 0 : -1);
            }
        });
        iList.addAll(sceneList);
        // 景点
        List<SpotPlace> list = getAllSpotList();
        iList.addAll(list);
        return iList;
    }

    /**
     * 获取城市里所有景点，不包含活动 广告
     */
    public List<SpotPlace> getAllSpotList() {
        // Keeps only spot types 1 through 99, dropping 0 and anything at 100 or above, and returns
        // a sorted copy.
        List<SpotPlace> tmpList = new ArrayList<SpotPlace>();
        List<SpotPlace> list = getSpotList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() > 0 && list.get(i).getType() < 100) {
                tmpList.add(list.get(i));
            }
        }
        Collections.sort(tmpList);
        return tmpList;
    }

    /**
     * 返回矩形
     */
    public Rectangle getRectangle() {
        // Corners pass through autoConvertCoord before building the rectangle. The result is
        // cached, so later bound changes through setters or resetMoveLatLng leave it as first
        // built.
        if (rect == null) {
            GeoCoordinate coord = GeoCoordinate.autoConvertCoord(minLat, minLng);
            double b1 = coord.getLatitude();
            double b2 = coord.getLongitude();

            GeoCoordinate c2 = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
            double b3 = c2.getLatitude();
            double b4 = c2.getLongitude();
            rect = new Rectangle(b1, b2, b3, b4);
        }
        return rect;
    }

    @Override
    public boolean isPlay() {
        return true;
    }

    private ExploreObject cityExploreObject = null;

    public ExploreObject getExploreObject() {
        // Built only when explore spots exist; otherwise it stays null and the next call tries
        // again. The object holds the same list instance as exploreSpotList.
        if (cityExploreObject == null) {
            List<SpotPlace> list = getExploreSpotList();
            if (list.size() > 0) {
                cityExploreObject = new ExploreObject();
                cityExploreObject.setTarget_id(city_id);
                cityExploreObject.setObject_type_id(0);
                cityExploreObject.setExploreSpotList(list);
            }
        }
        return cityExploreObject;
    }

    private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();
    private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();

    public List<AlikeMarkerObject> getAlikeMarkerList() {
        // Loads only when both spotList and this list are empty, so a city with loaded spots but
        // no alike markers does not reload.
        if (spotList.size() < 1 && alikeMarkerList.size() < 1) {
            getSpotList();
        }
        return alikeMarkerList;
    }

    public List<SpotPlace> getExploreSpotList() {
        // Same load rule as getAlikeMarkerList, applied to explore spots.
        if (spotList.size() < 1 && exploreSpotList.size() < 1) {
            getSpotList();
        }
        return exploreSpotList;
    }

    /**
     * Returns a copy, so callers can change it without touching exploreSpotList.
     */
    public List<SpotPlace> getAllExploreSpotList() {
        if (spotList.size() < 1 && exploreSpotList.size() < 1) {
            getSpotList();
        }
        List<SpotPlace> tmp = new ArrayList<SpotPlace>();
        tmp.addAll(exploreSpotList);
        return tmp;
    }

    /**
     * A null marker gives an empty list. Otherwise keeps spots flagged alike whose folder name is
     * in this marker's spot id list.
     */
    public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject mAlikeMarkerObject) {
        List<SpotPlace> tmp = new ArrayList<SpotPlace>();
        if (mAlikeMarkerObject != null) {
            if (spotList.size() < 1 && alikeMarkerList.size() < 1) {
                getSpotList();
            }
            for (int i = 0; i < spotList.size(); i++) {
                if (spotList.get(i).isAlike() && mAlikeMarkerObject.getSpotIdList().contains(spotList.get(i).getFoldername())) {
                    Log.e("test", "景点坐标相同 ： " + spotList.get(i).getName());
                    tmp.add(spotList.get(i));
                }
            }
        }
        return tmp;
    }

    @Override
    public boolean isTrueAudio() {
        // True when the city expects audio (audio equal to 1) but has no local file. Otherwise
        // true if any scene, then any spot, reports the same, stopping at the first hit.
        if (audio == 1 && !isAudio()) {
            Log.e("zzy","城市需要下载真人： "+city_name);
            return true;
        }
        for (int i = 0; i < sceneList.size(); i++) {
            if (sceneList.get(i).isTrueAudio()) {
                Log.e("zzy","景区需要下载真人： "+sceneList.get(i).getScene_name());
                return true;
            }
        }
        for (int i = 0; i < spotList.size(); i++) {
            if (spotList.get(i).isTrueAudio()) {
                Log.e("zzy","景点需要下载真人： "+spotList.get(i).getName()+" "+spotList.get(i).getFoldername());
                return true;
            }
        }

        return false;
    }
}
