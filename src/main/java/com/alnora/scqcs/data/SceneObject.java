/*
 * Models one scenic area as a node in a tree of scenes: its metadata, its bounding box, its spots
 * and its direct sub-scenes, exposed through the ITourData interface. Spot, explore-spot and
 * alike-marker lists start empty and are filled on first use by getSpotList from the scene
 * folder's XML files, and many getters trigger that load whenever those lists are still empty.
 * Most queries walk the tree depth-first over sub-scenes. Coordinates use 999 as an unset sentinel
 * and are shifted by MyApp.moveLat and MyApp.moveLng both at load time and in resetMoveLatLng.
 * Marker and label images are produced by background threads, and defaults are returned until the
 * files exist.
 */
package com.alnora.scqcs.data;

import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.service.Rectangle;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneObject implements ITourData, Serializable {


	private static final long serialVersionUID = -6120135917369611024L;


	public static final String Scene_Marker_Image_Name = "scene.png";

	/**
	 * Two minutes in milliseconds (1000*60*2 = 120000); isUpdateLatLngTimer compares elapsed time
	 * against it.
	 */
	private static final int  UpdateLatLngTimer = 1000*60*2;


	/**
	 * Scale factor that turns degrees into ints for the overlap test in getALLRouteList; a
	 * longitude of 116.3 becomes 1,163,000,000, and even 180 degrees (1.8e9) stays under
	 * Integer.MAX_VALUE.
	 */
	private static int seed = 10000000;



	
	public int getScene_id() {
		return scene_id;
	}
	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}
	public String getScene_name() {
		return scene_name;
	}
	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}
	public String getSearch_key() {
		return search_key;
	}
	public void setSearch_key(String search_key) {
		this.search_key = search_key;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * A centre still at the 999 sentinel is replaced by the midpoint of the bounds and stored,
	 * e.g. minLat 39.9 and maxLat 40.1 give 40.0. If the bounds are unset too, the result is 999
	 * again.
	 */
	public double getLatitude() {
		if(latitude == 999){
			latitude = (maxLat + minLat)/2;
		}
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		if(longitude == 999){
			longitude = (maxLng + minLng)/2;
		}
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * Computed from the bounds on every call, as the distance from the min corner to the centre of
	 * the box. The radius field written by setRadius is read by getTourRadius instead.
	 */
	public int getRadius() {
		return (int) LocalLocationService.compDist(minLat, minLng, (minLat + maxLat)/2, (minLng + maxLng)/2);
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public int getScene_level() {
		return scene_level;
	}
	public void setScene_level(int scene_level) {
		this.scene_level = scene_level;
	}
	public int getScene_type() {
		return scene_type;
	}
	public void setScene_type(int scene_type) {
		this.scene_type = scene_type;
	}
	public int getScene_scroe() {
		return scene_scroe;
	}
	public void setScene_scroe(int scene_scroe) {
		this.scene_scroe = scene_scroe;
	}
	public int getScene_audio() {
		return iaudio;
	}
	public void setScene_audio(int scene_audio) {
		this.iaudio = scene_audio;
	}
	public String getScene_note() {
		return scene_note;
	}
	public void setScene_note(String scene_note) {
		this.scene_note = scene_note;
	}
	public String getScene_tips() {
		return scene_tips;
	}
	public void setScene_tips(String scene_tips) {
		this.scene_tips = scene_tips;
	}
	public String getScene_tts() {
		return scene_tts;
	}
	public void setScene_tts(String scene_tts) {
		this.scene_tts = scene_tts;
	}
	public String getScene_thumb() {
		return scene_thumb;
	}
	public void setScene_thumb(String scene_thumb) {
		this.scene_thumb = scene_thumb;
	}
	public String getScene_traffic() {
		return scene_traffic;
	}
	public void setScene_traffic(String scene_traffic) {
		this.scene_traffic = scene_traffic;
	}
	public String getScene_ticket() {
		return scene_ticket;
	}
	public void setScene_ticket(String scene_ticket) {
		this.scene_ticket = scene_ticket;
	}
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public boolean isIndexScene() {
		return isIndexScene;
	}
	public void setIndexScene(boolean isIndexScene) {
		this.isIndexScene = isIndexScene;
	}
	public List<SceneObject> getSubSceneList() {
		return subSceneList;
	}
	public void setSubSceneList(List<SceneObject> subSceneList) {
		this.subSceneList = subSceneList;
	}


	/**
	 * Calls getSpotList only while both lists are empty, so the explore list is filled by the same
	 * lazy load that fills spotList.
	 */
	public List<SpotPlace> getExploreSpotList() {
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			getSpotList();
		}
		return exploreSpotList;
	}
	
	/**
	 * Flattens the explore spots of this scene and, recursively, of every sub-scene into a new
	 * list. Own spots come first.
	 */
	public List<SpotPlace> getAllExploreSpotList() {
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			getSpotList();
		}
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		tmp.addAll(exploreSpotList);
		for (int i = 0; i < getSubSceneList().size(); i++) {
			tmp.addAll(subSceneList.get(i).getAllExploreSpotList());
		}
		return tmp;
	}
	
	/**
	 * Returns only spots already flagged alike in getSpotList whose folder name appears in amo's
	 * id list. A null amo yields an empty list.
	 */
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo) {
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		if(amo == null){
			return tmp;
		}
		if(spotList.size() < 1 && alikeMarkerList.size() < 1){
			getSpotList();
		}
		for (int i = 0; i < spotList.size(); i++) {
			if(spotList.get(i).isAlike() && amo.getSpotIdList().contains(spotList.get(i).getFoldername())){
				Log.e("test", "景点坐标相同 ： "+spotList.get(i).getName());
				tmp.add(this.spotList.get(i));
			}
		}
		return tmp;
	}
	

	/**
	 * Any matching explore spot is first moved back into spotList by removeExploreSpotForId. The
	 * loops below then replace the entry whose folder name matches, in this scene or a sub-scene,
	 * or append sp if none does.
	 */
	public boolean exploreSpotChange(SpotPlace sp) {
		if (sp != null) {
			removeExploreSpotForId(sp.getFoldername());
			for (int i = 0; i < spotList.size(); i++) {
				if (spotList.get(i).getFoldername() == sp.getFoldername()) {
					spotList.set(i, sp);
					return true;
				}
			}
			for (int i = 0; i < subSceneList.size(); i++) {
				if (subSceneList.get(i).replaceSpot(sp)) {
					return true;
				}
			}
			spotList.add(sp);
			return true;
		}
		return false;
	}

	/**
	 * Depth-first search for a spot with the same folder name, first in this scene's spotList and
	 * then in each sub-scene. Returns false when nothing matches, leaving every list unchanged.
	 */
	private boolean replaceSpot(SpotPlace sp) {
		for (int i = 0; i < spotList.size(); i++) {
			if (spotList.get(i).getFoldername() == sp.getFoldername()) {
				spotList.set(i, sp);
				return true;
			}
		}
		for (int i = 0; i < subSceneList.size(); i++) {
			if (subSceneList.get(i).replaceSpot(sp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the explore spot with this folder id back into spotList and drops it from the scene's
	 * ExploreObject, then tries each sub-scene until one reports success. Returns true only when
	 * some scene in the tree held the id.
	 */
	public boolean removeExploreSpotForId(int id) {
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			getSpotList();
		}
		boolean flag = false;
		for (int i = 0; i < exploreSpotList.size(); i++) {
			if ((int) exploreSpotList.get(i).getFoldername() == (int) id) {
				SpotPlace mSpotPlace = exploreSpotList.get(i);
				Log.e("test", "删除探索景点成功：" + exploreSpotList.get(i).getName());
				exploreSpotList.remove(i);
				spotList.add(mSpotPlace);
				// Called after the removal, so if no ExploreObject existed yet it is built from
				// the remaining explore spots, or stays null when none remain.
				ExploreObject eo = getExploreObject();
				if(eo != null){
					for (int n = 0; n < eo.getExploreSpotList().size(); n++) {
						if ((int) eo.getExploreSpotList().get(n).getFoldername() == (int) id) {
							eo.getExploreSpotList().remove(n);
							break;
						}
					}
					
					// Once the last explore spot is gone, the explore object's tour id is passed
					// to MyApp.removeSpotForTourId and the object is dropped, so getExploreObject
					// returns null until explore spots exist again.
					if(exploreSpotList.size() < 1){
						MyApp.removeSpotForTourId(this.sceneExploreObject.getTourId());
						sceneExploreObject = null;
					}
				}
				flag = true;
				break;
			}
		}
		if (!flag) {
			for (int i = 0; i < getSubSceneList().size(); i++) {
				flag = subSceneList.get(i).removeExploreSpotForId(id);
				if (flag) {
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Checks this scene's explore spots first and then each sub-scene recursively. Returns the
	 * first match, or null when no scene in the tree has the id.
	 */
	public SpotPlace searchExploreSpotForId(int id) {
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			getSpotList();
		}
		SpotPlace mSpotPlace = null;
		for (int i = 0; i < exploreSpotList.size(); i++) {
			Log.e("test", "搜索探索景点：" + exploreSpotList.get(i).getFoldername() + "  " + id);
			if ((int) exploreSpotList.get(i).getFoldername() == (int) id) {
				Log.e("test", "搜索探索景点成功：" + exploreSpotList.get(i).getName());
				mSpotPlace =  exploreSpotList.get(i);
				break;
			}
		}
		if(mSpotPlace ==null){
			for (int i = 0; i < subSceneList.size(); i++) {
				mSpotPlace = subSceneList.get(i).searchExploreSpotForId(id);
				if (mSpotPlace!=null) {
					Log.e("test", "搜索子景区探索景点成功："+mSpotPlace.getName());
					break;
				}
			}
		}
		return mSpotPlace;
	}


	/**
	 * Keeps only this scene's spots with type 1 to 99 and sorts them by SpotPlace's natural order.
	 * Sub-scene spots are not included.
	 */
	public List<SpotPlace> getAllSpotList() {

		List<SpotPlace> result = new ArrayList<SpotPlace>();

		List<SpotPlace> list = this.getSpotList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() > 0 && list.get(i).getType()<100) {
				result.add(list.get(i));
			}
		}

		Collections.sort(result);

		return result;

	}
	
	
	/**
	 * Adds alike markers and the explore object, keyed by tour id. SparseArray.put replaces an
	 * existing entry, so an entry with the same key added earlier is overwritten.
	 */
	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		
		List<AlikeMarkerObject> alikeObjectList = getAlikeMarkerList();
		for (int i = 0; i < alikeObjectList.size(); i++) {
			spotMap.put(alikeObjectList.get(i).getTourId(), alikeObjectList.get(i).getGeoCoordinate());
		}
		
		ExploreObject eo = getExploreObject();
		if(eo != null){
			spotMap.put(eo.getTourId(), eo.getGeoCoordinate());
		}
		
	}
	
	
	
	
	/**
	 * Fills the map in a fixed order: direct sub-scenes, then this scene's spots, then alike
	 * markers and the explore object. On duplicate keys the later entry wins. A null map does
	 * nothing.
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		if (spotMap != null) {
			for (int i = 0; i < subSceneList.size(); i++) {
				spotMap.put(subSceneList.get(i).getTourId(), subSceneList.get(i).getGeoCoordinate());
			}

			List<SpotPlace> list = this.getSpotList();

			Log.e("devlog", "getAllGeoCoordinate list.size " + list.size());
			for (int i = 0; i < list.size(); i++) {
				spotMap.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
			}

			getOtherGeoCoordinate(spotMap);
		}

	}

	/**
	 * Counts this scene's spots plus those of its direct sub-scenes only; each getSpotList call
	 * may trigger that scene's lazy load.
	 */
	public int getAllSpotSize() {

		int size = getSpotList().size();
		for (int i = 0; i < getSubSceneList().size(); i++) {
			size = size + subSceneList.get(i).getSpotList().size();
		}
		return size;

	}

	/**
	 * Sorts subSceneList in place so hot scenes come first (is_hot 1 before 0), then appends the
	 * filtered and sorted own spots from getAllSpotList.
	 */
	public List<ITourData> getAllITourData() {

		List<ITourData> result = new ArrayList<ITourData>();

		Collections.sort(subSceneList, new Comparator<SceneObject>() {

			@Override
			public int compare(SceneObject lhs, SceneObject rhs) {
				return lhs.getIs_hot() < rhs.getIs_hot() ? 1 : 
					( 
						    lhs.getIs_hot() == rhs.getIs_hot() ? 0 : -1 
					)
				;
			}
			
		});
		
		result.addAll(subSceneList);

		result.addAll(getAllSpotList());

		return result;

	}

	/**
	 * A typeId of 0 returns every spot. Either way the result is a new list, so callers can change
	 * it without touching spotList.
	 */
	public List<SpotPlace> getSpotListForType(int typeId) {
		List<SpotPlace> list = this.getSpotList();
		List<SpotPlace> result = new ArrayList<SpotPlace>();
		if (typeId != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getType() == typeId) {
					result.add(list.get(i));
				}
			}
		} else {
			result.addAll(list);
		}

		return result;
	}

	public void addOnsiteSpot(SpotPlace sp) {
		if (sp != null) {
			this.spotList.add(sp);
		}
	}

	/**
	 * Loads only while both spotList and exploreSpotList are empty. Alike markers are read before
	 * spots so the alike check below can see them.
	 */
	public List<SpotPlace> getSpotList() {
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			double moveLat = MyApp.moveLat;
			double moveLng = MyApp.moveLng;
			
			
			// Each marker is tagged with this scene id and object type 2, and shifted by the
			// current move offset, the same offset that is later applied to the spots.
			String alikePath = DefinitionAdv.getScenePath(scene_id) + "alike.xml";
			File file = new File(alikePath);
			if (file.exists()){
				List<AlikeMarkerObject> list = FileHandler.parseAlikeInfo(alikePath);
				if(list!=null){
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setTarget_id(scene_id);
						list.get(i).setObject_type_id(2);
						list.get(i).setLatitude(list.get(i).getLatitude() + moveLat);
						list.get(i).setLongitude(list.get(i).getLongitude() + moveLng);
					}
					this.getAlikeMarkerList().addAll(list);
				}
			}
			
			
			
			// Spots are parented to this scene with parent type 2, the same value getTourType
			// returns for scenes.
			String spotPath = DefinitionAdv.getScenePath(scene_id) + "spot.xml";
			List<SpotPlace> list = FileHandler.parseAllSpotsInfoByFilter(spotPath);
			// Walks backwards so that list.remove(i) does not skip the next element. As a result,
			// explore spots are appended to exploreSpotList in reverse file order.
			for (int i = list.size()-1; i >=0; i--) {
				list.get(i).setParentId(scene_id);
				list.get(i).setParentType(2);
				// A spot whose lat or lon is 999 has no position. It goes to the explore list
				// unshifted and is removed from the normal spot list.
				if(list.get(i).getLat()==999 || list.get(i).getLon()==999){
					exploreSpotList.add(list.get(i));
					list.remove(i);
				}else{
					list.get(i).setLat(list.get(i).getLat() + moveLat);
					list.get(i).setLon(list.get(i).getLon() + moveLng);
					// Flags the spot as alike when any alike marker lists its folder name.
					// getAllAlikeSpotList later selects spots by this flag.
					for (int n = 0; n < alikeMarkerList.size(); n++) {
						if(alikeMarkerList.get(n).getSpotIdList().contains(list.get(i).getFoldername())){
							Log.e("test", "清除坐标相同的景点："+list.get(i).getName()+" lat  "+ alikeMarkerList.get(n).getLatitude()+" lng  "+alikeMarkerList.get(n).getLongitude());
							list.get(i).setAlike(true);
						}
					}
				}
			}
			

			// Sub-scenes load their own files here, each applying the same offset once.
			for (int i = 0; i < this.getSubSceneList().size(); i++) {
				this.subSceneList.get(i).getSpotList();
			}
			
			Collections.sort(list);
			this.spotList.addAll(list);
		}
		
		
		return spotList;
	}
	public void setSpotList(List<SpotPlace> spotList) {
		this.spotList = spotList;
	}
	/**
	 * Ignores null and any sub-scene whose scene id is already present. Otherwise it records this
	 * scene as parent with type 2.
	 */
	public void AddSubScene(SceneObject obj) {
		if (obj != null) {
			for (int i = 0; i < subSceneList.size(); i++) {
				if(subSceneList.get(i).getScene_id() == obj.getScene_id()){
					return;
				}
			}
			obj.setParentSceneId(this.scene_id);
			obj.setParentType(2);
			subSceneList.add(obj);
		}
	}
	
	/**
	 * Converted once and cached. Later changes to the bounds, including resetMoveLatLng, do not
	 * rebuild this value or maxCoord.
	 */
	public GeoCoordinate getMinCoord() {
		if(minCoord == null){
			minCoord = GeoCoordinate.autoConvertCoord(minLat, minLng);
		}
		return minCoord;
	}
	public GeoCoordinate getMaxCoord() {
		
		if(maxCoord == null){
			maxCoord = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
		}
		return maxCoord;
	}
	
	
	
	
	
	/**
	 * Derives the zoom at which this scene's spots appear from its spot density, stores it as
	 * maxZoom, and pushes it down as each sub-scene's minZoom before recursing.
	 */
	public void initSpotData(){
		int density = Math.max(getScene_densitys(), 0);
		int zoom = GlobalParam.getMinZoom(density);
		// Keeps a child above its parent. For example, if the parent passed down 15 and this scene
		// computes 14, the zoom becomes 16.
		if(minZoom > zoom){ zoom = minZoom + 1;}
		List<SpotPlace> list = getSpotList();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setMinZoom(zoom);
		}
		
		this.maxZoom = zoom;
		// setMinZoom also sets the sub-scene's labelZoom to zoom + 2. It must run before the
		// recursive call, which reads minZoom in the check above.
		for (int i = 0; i < this.subSceneList.size(); i++) {
			this.subSceneList.get(i).setMinZoom(zoom);
			subSceneList.get(i).initSpotData();
		}
	}
	
	
	//bean
	private int is_hot = 0;
	private ExploreObject sceneExploreObject = null;
	private int  spotNum = 0;
	private int scene_id = -1;
	private String scene_name = "";
	private String scene_name_en = "";
	private String search_key = "";
	private String version = "0";
	private int is_play = 0;
	
	private String scene_tts = "";
	private String city_tts = "";
	
	/**
	 * 999 marks an unset centre; getLatitude and getLongitude then fall back to the midpoint of
	 * the bounds.
	 */
	private double latitude = 999;
	private double longitude = 999;
	private int radius = -1;
	private int scene_level = -1;
	private int scene_type = -1;
	private int scene_scroe = -1;
	private int iaudio = -1;
	private int city_audio = -1;
	private String scene_note = "";
	private String scene_tips = "";
	private String scene_thumb = "";
	private String scene_traffic = "";
	private String scene_ticket = "";
	private List<String> images = null;
	private List<SceneObject> subSceneList = new ArrayList<SceneObject>();
	private List<SpotPlace> spotList = new ArrayList<SpotPlace>();
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();//存在景点坐标完全重合的情况
	private boolean isIndexScene = false;
	private int scene_densitys = -1;
	
	
	
	/**
	 * 999 marks unset bounds. inScene and getToSelfDistance check for it before using the box.
	 */
	private double minLat=999;
	private double minLng=999;
	private double maxLat=999;
	private double maxLng=999;
	private int minZoom = 1;
	private int maxZoom = -1;
	private int labelZoom = 18;

	
	private List<Route> routeList = new ArrayList<Route>();
	
	private GeoCoordinate minCoord = null;
	private GeoCoordinate maxCoord = null;
	
	private long lastUpdateLatlngTimer = 0;
	private long lastCompDistTimer = 0;
	private int  toSelfDist = -1;
	
	private int parentSceneId = -1;
	private int parentSceneType = -1;
	private GeoCoordinate mGeoCoordinate = null;
	Rectangle rect = null;

	@Override
	public int getMaxZoom() {
		return this.maxZoom;
	}

	public void setMaxZoom(int value) {
		maxZoom = value;
	}

	public int getParentSceneId() {
		return parentSceneId;
	}

	public void setParentSceneId(int value) {
		parentSceneId = value;
	}
	
	@Override
	public int getMinZoom() {
		return this.minZoom;
	}

	/**
	 * labelZoom always follows minZoom at a distance of two, e.g. a minZoom of 16 gives 18.
	 */
	public void setMinZoom(int value) {
		labelZoom = value + 2;
		minZoom = value;
	}

	public String getThumbIconPath() {
		String path = DefinitionAdv.getThumbPath() + getScene_thumb();
		return path;
	}
	
	public String getSmIconPath() {
		String path = DefinitionAdv.getSmPath() + this.getScene_thumb();
		return path;
	}
	

	
	
	public String getSceneMarkerPath() {
		return DefinitionAdv.getScenePath(scene_id) + scene_thumb + "_" + scene_id;
	}
	
	public String getSceneSelectMarkerPath() {
		return DefinitionAdv.getScenePath(scene_id) + scene_thumb + "_" + scene_id+"_s";
	}
	
	
	
	/**
	 * Returns the generated marker once its file exists. Until then it returns the default scene
	 * icon, and each call starts a thread that builds the marker from the thumb image, from the
	 * small image, or downloads the thumb first.
	 */
	public String getMarkerIconPath() {

		String iconPath = this.getSceneMarkerPath();
		if(!new File(iconPath).exists()){
			String thumbPath = this.getThumbPath();
			if(new File(thumbPath).exists()){
				
				BitmapFactory.Options options = new BitmapFactory.Options();  
				options.inJustDecodeBounds = true; 
				// Decoding with inJustDecodeBounds reads only the image size. A non-positive width
				// or height means the file is unreadable, so no marker thread is started.
				BitmapFactory.decodeFile(thumbPath, options); 
				int tempHeight = options.outHeight;  
				int tempWidth = options.outWidth;  
				
				if(tempHeight > 0  &&  tempWidth > 0) {
					Thread mRunble = new Thread(new CreateSceneMarkerRunnable(this.getTourId(), thumbPath, iconPath, getSpotNum()));
					mRunble.start();
				}
				
			}else{
				thumbPath = this.getSmIconPath();
				if(new File(thumbPath).exists()){
					
					BitmapFactory.Options options = new BitmapFactory.Options();  
					options.inJustDecodeBounds = true; 
					BitmapFactory.decodeFile(thumbPath, options); 
					int tempHeight = options.outHeight;  
					int tempWidth = options.outWidth;  
					if(tempHeight > 0  &&  tempWidth > 0) {
						Thread mRunble = new Thread(new CreateSceneMarkerRunnable(this.getTourId(), thumbPath, iconPath, getSpotNum()));
						mRunble.start();
					}
				}else{
					// thumbPath now holds the small-icon path, so the download is saved there. A
					// later call then finds that file and builds the marker from it.
					String url = getScene_thumb();
					Thread mRunble = new Thread(new ImageDownloadRunnable(this.getTourId(), url, thumbPath));
					mRunble.start();
				}
			}
			// Replaced only when the generated marker was missing, so the caller gets the default
			// icon while the thread works.
			iconPath = DefinitionAdv.getSpotCoodDefPath("scene");
		}
	
		return iconPath;
	}

	/**
	 * Offsets the scene id by 100000, e.g. scene 25 gives tour id 100025.
	 */
	@Override
	public int getTourId() {
		return 100000 + scene_id;
	}

	@Override
	public String getTourName() {
		return this.getScene_name();
	}

	@Override
	public double getTourLat() {
		return this.getLatitude();
	}

	@Override
	public double getTourLng() {
		return this.getLongitude();
	}
	
	@Override
	public String getThumbPath() {
		return getThumbIconPath();
	}

	@Override
	public double getTourScore() {
		return this.getScene_scroe();
	}

	@Override
	public int getTourType() {
		return 2;
	}
	
	@Override
	public boolean isAudio() {

		return new File(getAudioPath()).exists()||new File(getAudioPath_Scene()).exists();
	}
	
	@Override
	public String getAudioPath() {
		String path = DefinitionAdv.getAudioPath() + "s_" + scene_id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test", "景区真人播报：" + path);
		File f = new File(path);
		if (!f.exists()) {
			path = "";
		}

		return path;
	}
	
	/**
	 * Prefers the "s2_" audio file, falls back to the "s_" file that getAudioPath uses, and
	 * returns an empty string when neither exists.
	 */
	public String getAudioPath_Scene() {
		String path = DefinitionAdv.getAudioPath() + "s2_" + scene_id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test", "景区真人播报：" + path);
		File f = new File(path);
		if (!f.exists()) {
			path = DefinitionAdv.getAudioPath() + "s_" + scene_id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			f = new File(path);
			if (!f.exists()) {
				path = "";
			}
		}
		
		return path;
	}
	

	@Override
	public String getTtsBrief() {
		// The city text is used only when it is longer than 10 characters; otherwise the scene
		// note is returned.
		return city_tts.length() > 10 ? city_tts : scene_note;
	}

	@Override
	public int getLabelZoom() {
		return 0;
	}
	@Override
	public int getTourDataType() {
		return getScene_type();
	}
	
	
	
	public List<Route> getRouteList() {
		return routeList;
	}
	public void setRouteList(List<Route> routeList) {
		this.routeList = routeList;
	}
	
	/**
	 * Sub-scenes are searched first and depth-first, so a same-named route in a sub-scene wins
	 * over one here. Names are compared ignoring case.
	 */
	public Route searchRouteForKey(String key) {
		for (int i = 0; i < this.subSceneList.size(); i++) {
			SceneObject so = subSceneList.get(i);
			Route route = so.searchRouteForKey(key);
			if(route != null){
				return route;
			}
		}
		
		
		List<Route> routeList = getRouteList();
		for (int i = 0; i < routeList.size(); i++) {
			if(routeList.get(i).getName().equalsIgnoreCase(key)){
				return routeList.get(i);
			}
		}
		
		
		return null;
	}
	
	
	
	
	/**
	 * Collects routes for the viewport given by minCoord and maxCoord. A sub-scene contributes its
	 * routes, recursively, only when zoom has reached its maxZoom and one of three tests puts it
	 * in view. This scene's own routes follow, filtered by their minZoom.
	 */
	public List<Route> getALLRouteList(float zoom, GeoCoordinate minCoord, GeoCoordinate maxCoord){
		
		List<Route> list = new ArrayList<Route>();
		for (int i = 0; i < this.subSceneList.size(); i++) {
			SceneObject so = subSceneList.get(i);
			
			// Uses >= against the sub-scene's maxZoom, while the route check below needs zoom
			// strictly above the route's minZoom.
			if(zoom >= so.getMaxZoom()){
				
				
				boolean isSceneArea = false;
				
				//是否在矩形中-----------------起
				Rectangle rect = new Rectangle(minCoord.getLatitude(), minCoord.getLongitude(), maxCoord.getLatitude(), maxCoord.getLongitude());
				// Reads the latitude and longitude fields directly rather than the getters, so a
				// sentinel centre is tested as 999.
				if(Rectangle.InRectangle(rect, new GeoCoordinate(so.latitude, so.longitude))){isSceneArea = true;}
				//是否在矩形中-----------------止
				
				
				//与可视区域最小角点的距离是否小于半径
				if(!isSceneArea){
					// Second test: the viewport's min corner lies within the sub-scene radius of
					// its centre, as computed by getRadius.
					double dist = LocalLocationService.compDist(so.getLatitude(), so.getLongitude(), minCoord.getLatitude(), minCoord.getLongitude());
					if(dist < so.getRadius()){isSceneArea = true;}
				}
				
				if(!isSceneArea){
					// Third test, run only when the first two fail: both min corners are scaled by
					// seed into Points, and each gets a length equal to its longitude span. These
					// are handed to Algorithm.checkIsCross.
					Point p1 = new Point((int)(minCoord.getLatitude() * seed), (int)(minCoord.getLongitude() * seed));
					int len1 = (int) Math.abs((int)(maxCoord.getLongitude() * seed) - p1.y);
					
					GeoCoordinate soMinCoord = so.getMinCoord();
					Point p2 = new Point((int)(soMinCoord.getLatitude() * seed), (int)(soMinCoord.getLongitude() * seed));
					int len2 = (int) Math.abs((int)(so.getMaxCoord().getLongitude() * seed) - p2.y);
					
					if(Algorithm.checkIsCross(p1, len1, p2, len2)){isSceneArea = true;}
				}
				
				
				if(isSceneArea){
					
					list.addAll(subSceneList.get(i).getALLRouteList(zoom, minCoord, maxCoord));
				}
				
			}
		}
		
		
		// Own routes are added whether or not any sub-scene matched.
		for (int j = 0; j < routeList.size(); j++) {
			if(zoom > routeList.get(j).getMinZoom()){
				list.add(routeList.get(j));
			}
		}
		
		
		
		return list;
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
	
	/**
	 * Computed once while the stored value is below 1: the square root of the box area per spot,
	 * in the units of compDist. For example, 1000 by 400 with 40 spots gives sqrt(10000) = 100.
	 */
	public int getScene_densitys() {
		if(scene_densitys < 1){
			if(minLat != 999 && minLng != 999 && maxLat != -999 && maxLng != -999){
				double dist1 = LocalLocationService.compDist(minLat, minLng, maxLat, minLng);
				double dist2 = LocalLocationService.compDist(minLat, minLng, minLat, maxLng);
				// With spotNum 0 the double division gives infinity, which the cast turns into
				// Long.MAX_VALUE and the later int cast into Integer.MAX_VALUE. A result of 0
				// stays below 1 and is recomputed on the next call.
				long sum = (long) (dist1 * dist2 / getSpotNum());
				scene_densitys = (int) Math.sqrt(sum);
			}else{
				scene_densitys = 0;
			}
		}
		
		
		return scene_densitys;
	}
	public void setScene_densitys(int scene_densitys) {
		this.scene_densitys = scene_densitys;
	}
	public int getSpotNum() {
		return spotNum;
	}
	public void setSpotNum(int spotNum) {
		this.spotNum = spotNum;
	}
	
	public long getLastUpdateLatlngTimer() {
		return lastUpdateLatlngTimer;
	}
	public void setLastUpdateLatlngTimer(long value) {
		lastUpdateLatlngTimer = value;
	}
	
	/**
	 * True once more than two minutes have passed since setLastUpdateLatlngTimer. With the initial
	 * 0, it is true until the timer is first set.
	 */
	public boolean isUpdateLatLngTimer(){
		return (System.currentTimeMillis() - lastUpdateLatlngTimer) > SceneObject.UpdateLatLngTimer ? true : false;
	}
	

	
	/**
	 * Returns false for a null coordinate or when any bound is still ±999; only a complete box is
	 * tested, and a hit is logged.
	 */
	public boolean inScene(GeoCoordinate coord) {
		boolean flag = false;
		if(coord != null){
			
			if(Math.abs(minLat) == 999 || Math.abs(minLng) ==999 || Math.abs(maxLat) ==999 || Math.abs(maxLng) ==999){
				
			}else{
				Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
				MyApp.appendLogContext(this.scene_name + " inScene "+minLat + "  " +minLng + "  " +maxLat + " "+ maxLng+" coord " +coord.getLatitude() + "  "+coord.getLongitude());
				if(Rectangle.InRectangle(rect, coord)){
					MyApp.appendLogContext("在景区："+"<"+this.scene_name+"> " + "范围内。");
					MyApp.saveLog("在景区："+"<"+this.scene_name+"> " + "范围内。","LogPT.txt");
					flag = true;
				}
			}
			
		}
		return flag;
	}
	
	/**
	 * Sub-scenes are checked before this scene's own box, so the deepest scene containing the
	 * point wins. -1 means no box in the tree contains it.
	 */
	public int getInSceneId(GeoCoordinate coord){
		int sceneId = -1;
		if(coord != null){
			Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
			for (int i = 0; i < subSceneList.size(); i++) {
				sceneId = subSceneList.get(i).getInSceneId(coord);
				if(sceneId != -1){return sceneId;}
			}
			
			if(Rectangle.InRectangle(rect, coord)){
				return this.scene_id;
			}
		}
		return sceneId;
	}
	
	
	/**
	 * Returns -1 while location is not ready. Otherwise it recomputes at most every 5 seconds and
	 * returns the cached distance in between, from the box centre or, with unset bounds, from
	 * getLatitude and getLongitude.
	 */
	@Override
	public int getToSelfDistance() {
		
		int dist = -1;
		if(GlobalParam.getInstance().locationReady()){
			if(System.currentTimeMillis() - lastCompDistTimer > 1000*5){
				double lat1 = GlobalParam.getInstance().getLastLat();
				double lng1 = GlobalParam.getInstance().getLastLng();
				if(minLat == 999 ||maxLat == 999 || minLng==999 || maxLng==999){
					dist = (int)LocalLocationService.compDist(lat1, lng1, this.getLatitude(), this.getLongitude());
				}else{
					dist = (int)LocalLocationService.compDist(lat1, lng1, (minLat+maxLat)/2, (minLng + maxLng)/2);
				}
				toSelfDist = dist;
				lastCompDistTimer = System.currentTimeMillis();
			}
			return toSelfDist;
		}
		return dist;
	}
	
	@Override
	public double getTourRadius() {
			
		// A radius below 1 is replaced by half the diagonal of the bounds and stored, e.g. a 1000
		// diagonal gives 500.
		if(radius<1){
			radius =  (int) (LocalLocationService.compDist(minLat, minLng, maxLat, maxLng)/2);
		}
		
		
		return radius;
	}

	@Override
	public void setTourRadius(double radius) {
		this.radius = (int) radius;
	}
	
	
	
	/**
	 * If the label image is missing, a thread is started to render it, with the audio flag set by
	 * city audio, scene audio or play. An empty path is returned until the file exists.
	 */
	@Override
	public String getLabelPath() {
		String path = DefinitionAdv.getSceneMapTextIconPath() + getScene_id();
		
		if(!new File(path).exists()){
			boolean isaudio = false;
			if(getCity_audio() == 1 || getScene_audio() == 1 || isPlay()){
				isaudio = true;
			}
			Thread mRunble = new Thread(new CreateMarkerLableRunnable(this.getTourId(), this.getScene_name(), path, isaudio));
			mRunble.start();
			
			path = "";
		}
		
		return path;
	}
	
	
	
	@Override
	public String getThumbName() {
		return scene_thumb;
	}
	
	
	
	/**
	 * Keeps playable spots (is_play 1) whose type is below 100, or below 300 with a score of
	 * exactly 100.
	 */
	public List<ITourData> getSceneTourData(){
		List<ITourData> list = new ArrayList<ITourData>();
		List<SpotPlace> tmpList = getSpotList();
		for (int i = 0; i < tmpList.size(); i++) {
			if(tmpList.get(i).getIs_play() == 1 && 
					( 
							tmpList.get(i).getType() < 100 || 
							(tmpList.get(i).getType() < 300 && tmpList.get(i).getScore() == 100)
					)
			){
				list.add(tmpList.get(i));
			}
		}
		
		return list;
	}
	
	public List<SpotTypeClass> getSpotTypeList() {
		return spotTypeList;
	}
	public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
		this.spotTypeList = spotTypeList;
	}
	
	/**
	 * Every hot sub-scene is added first, even beyond num. Spots with a tour data type below 100
	 * then fill the list up to num. For example, with num 5 and 2 hot sub-scenes, at most 3 spots
	 * are added.
	 */
	public List<ITourData> getGoodTourData(int num){
		List<ITourData> list = new ArrayList<ITourData>();
		for (int i = 0; i < subSceneList.size(); i++) {
			if(subSceneList.get(i).getIs_hot() == 1){
				list.add(subSceneList.get(i));
			}
		}
		
		// Skipped when hot sub-scenes alone reach num, so the result can be longer than num.
		if(list.size() < num){
			List<SpotPlace> spotList = getSpotList();
			for (int i = 0; i < spotList.size(); i++) {
				if(spotList.get(i).getTourDataType() < 100){
					list.add(spotList.get(i));
				}
				
				if(list.size() >= num){
					return list;
				}
			}
		}
		
		return list;
	}

	public int getIs_hot() {
		return is_hot;
	}
	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}
	
	/**
	 * Built on first call from the explore spots, tagged with this scene id and object type 2.
	 * Stays null while the scene has no explore spots.
	 */
	public ExploreObject getExploreObject() {
		if(sceneExploreObject == null){
			List<SpotPlace> list =  getExploreSpotList();
			if(list.size() > 0){
				sceneExploreObject = new ExploreObject();
				sceneExploreObject.setTarget_id(scene_id);
				sceneExploreObject.setObject_type_id(2);
				sceneExploreObject.setExploreSpotList(list);
			}
		}
		return sceneExploreObject;
	}

	
	public List<AlikeMarkerObject> getAlikeMarkerList() {
		return alikeMarkerList;
	}
	public void setAlikeMarkerList(List<AlikeMarkerObject> alikeObjectList) {
		this.alikeMarkerList = alikeObjectList;
	}
	
	/**
	 * The lazy-load check here uses alikeMarkerList instead of exploreSpotList, so a scene holding
	 * only explore spots still loads once from this call.
	 */
	public List<AlikeMarkerObject> getSceneAlikeMarkerList() {
		if(spotList.size() < 1 && alikeMarkerList.size()<1){
			getSpotList();
		}
		return alikeMarkerList;
	}
	
	
	/**
	 * Adds the current MyApp move offset to the bounds, the centre, sub-scenes, spots, alike
	 * markers and the explore object's spots. Cached values such as minCoord, maxCoord,
	 * mGeoCoordinate and rect are not rebuilt here.
	 */
	public void resetMoveLatLng(){
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;
		
		minLat += moveLat;
		minLng += moveLng;
		maxLat += moveLat;
		maxLng += moveLng;
		// A centre still at 999 is left unshifted, so getLatitude and getLongitude still fall
		// back to the midpoint of the shifted bounds.
		if(latitude != 999){ latitude += moveLat; }
		if(longitude != 999){ longitude += moveLng; }
		
		// Sub-scenes are shifted first, so those that load in their own call apply the offset
		// once in their lazy load.
		for (int i = 0; i < subSceneList.size(); i++) {
			subSceneList.get(i).resetMoveLatLng();
		}
		// The lazy load already applies the offset to spots and alike markers, so spots loaded
		// here are skipped by the loops below.
		boolean loadedHere = spotList.size() < 1 && alikeMarkerList.size() < 1;
		if (loadedHere) {
			getSpotList();
		}
		

		for (int i = 0; !loadedHere && i < spotList.size(); i++) {
			spotList.get(i).setLat(spotList.get(i).getLat() + moveLat);
			spotList.get(i).setLon(spotList.get(i).getLon() + moveLng);
		}
		
		for (int i = 0; !loadedHere && i < alikeMarkerList.size(); i++) {
			alikeMarkerList.get(i).setLatitude(alikeMarkerList.get(i).getLatitude() + moveLat);
			alikeMarkerList.get(i).setLongitude(alikeMarkerList.get(i).getLongitude() + moveLng);
		}
		
		
		// Shifts the explore object's spots in place, independently of the loadedHere check above.
		if(sceneExploreObject != null){
			List<SpotPlace> list =  sceneExploreObject.getExploreSpotList();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setLat(list.get(i).getLat() + moveLat);
				list.get(i).setLon(list.get(i).getLon() + moveLng);
			}
		}
		
	}



	public void setParentId(int parentId) {
		parentSceneId = parentId;
	}



	public void setParentType(int parentType) {
		parentSceneType = parentType;
	}



	@Override
	public int getParentType() {

		return parentSceneType;
	}



	@Override
	public int getParentId() {
		return parentSceneId;
	}
	
	/**
	 * Built once from the resolved centre and tagged with this scene. Later coordinate changes do
	 * not rebuild it.
	 */
	@Override
	public GeoCoordinate getGeoCoordinate() {
		if(mGeoCoordinate == null){
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getLatitude(), getLongitude());
			mGeoCoordinate.setTag(this);
		}
		
		return mGeoCoordinate;
	}
	
	
	@Override
	public String getSelectIconPath() {
		String path = getSceneSelectMarkerPath();
		if(!new File(path).exists()){
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
		}
		
		return path;
	}
	
	
	@Override
	public String getIconPath() {
		return getMarkerIconPath();
	}
	
	@Override
	public int getId() {
		return scene_id;
	}
	
	
	public Rectangle getRectangle() {
		if(rect  == null){
			GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord(minLat, minLng);
			GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
			rect = new Rectangle(coord1.getLatitude(), coord1.getLongitude(), coord2.getLatitude(), coord2.getLongitude());
			
			
		}
		
		return rect;
	}
	public String getCity_tts() {
		return city_tts;
	}
	public void setCity_tts(String city_tts) {
		this.city_tts = city_tts;
	}
	public int getCity_audio() {
		return city_audio;
	}
	public void setCity_audio(int city_audio) {
		this.city_audio = city_audio;
	}
	public int getIs_play() {
		return is_play;
	}
	public void setIs_play(int is_play) {
		this.is_play = is_play;
	}

	@Override
	public boolean isPlay() {
		return (is_play == 1);
	}

	@Override
	public boolean isTrueAudio() {
		
		// Returns true at once when iaudio is 1 and no audio file exists. Otherwise it is true
		// only if some sub-scene or already-loaded spot reports true audio; spotList is read
		// directly, so no lazy load happens.
		if(iaudio != 1 || this.isAudio()){
		
			for(int i=0; i<subSceneList.size(); i++){
				if(subSceneList.get(i).isTrueAudio()){
					return true;
				}
			}
			
			for(int i=0; i<spotList.size(); i++){
				if(spotList.get(i).isTrueAudio()){
					return true;
				}
			}
		
		}else{
			return true;
		}
		
		return false;
	}

	public String getScene_name_en() {
		return scene_name_en;
	}

	public void setScene_name_en(String scene_name_en) {
		this.scene_name_en = scene_name_en;
	}
	
	
}
