/*
 * Draws tour spots, route stops, footprint trace markers and the user's position on an AMap map,
 * and passes map events back to an IMapAction callback. The constructor makes this object the
 * map's listener for touches, clicks, info windows, load and camera changes. init then draws the
 * trace and route from data that mapAction supplies, and one second later runs initMap. Spot
 * markers sit in markerList and route markers in routeLineMarkerList, both keyed by tour id.
 * Footprint markers sit in footMarkerList, keyed by action timestamp. Each camera stop runs
 * changeMarkerSatus, which rebuilds markerList for the visible area. A timed animation moves
 * mapLineMarker along the trace or route, using 50 ms callbacks on mHandler.
 */
package com.alnora.scqcs.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.AlikeMarkerObject;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ExploreObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.MarkerGroupObject;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.image.ImageTools;
import com.alnora.scqcs.image.RoundedImageView;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.service.Rectangle;
import com.alnora.scqcs.service.TourWebAppInterface;
import com.alnora.scqcs.service.onsiteObject;
import com.alnora.scqcs.trace.TraceAction;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TracePoint;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The class implements every AMap listener interface it needs, so one instance receives all the
 * map events it registers for. The overlays it creates are tracked in the fields below so that
 * clear and the refresh methods can remove them again.
 */
public class GaodeMapLayout extends AbstractMapLayout implements AMap.OnMapTouchListener, AMap.OnMarkerClickListener, AMap.OnMapLoadedListener,AMap.InfoWindowAdapter,AMap.OnCameraChangeListener,AMap.OnInfoWindowClickListener,AMap.OnMapClickListener{
	/**
	 * Used directly by nearly every method; init reads it without a null check.
	 */
	AMap map= null;
	private Marker myMarker;
	private Circle myCircle;
	/**
	 * Extra marker drawn over a spot while it is selected or playing. The spot's own marker is
	 * hidden meanwhile. It is created on the first selection, repositioned on later ones, and
	 * removed by clearSelectMarker.
	 */
	private Marker selectMarker = null;			// 当前选中的Marker
	/**
	 * Label drawn under the highlight marker; its anchor at 0.1 puts the image below the point.
	 */
	private Marker selectMarkerLabel = null;
	/**
	 * The marker object hidden by the current highlight; clearSelectMarker uses it to restore or
	 * rebuild the normal marker.
	 */
	private GaodeMarkerObject selectMarkerObject = null;
	/**
	 * Radius circle around the highlighted spot; clearSelectMarker only hides it, so later
	 * selections reuse it.
	 */
	private Circle selectCircle = null;
	/**
	 * Regular spot markers keyed by tour id; changeMarkerSatus adds and drops entries as the
	 * camera moves, and every put in this class stores a non-null value.
	 */
	SparseArray<GaodeMarkerObject> markerList = new SparseArray<GaodeMarkerObject>();
	/**
	 * Footprint markers keyed by TraceAction timestamp; getInfoWindow and autoAnimateFinish find
	 * entries by that timestamp.
	 */
	LongSparseArray<GaodeMarkerObject> footMarkerList = new LongSparseArray<GaodeMarkerObject>();
	/**
	 * Recommended-route markers keyed by tour id; changeMarkerSatus skips any id found here, so a
	 * stop is never drawn twice.
	 */
	SparseArray<GaodeMarkerObject> routeLineMarkerList = new SparseArray<GaodeMarkerObject>();
	/**
	 * Single polyline joining the route markers in routeList order.
	 */
	Polyline routeLine;
	/**
	 * Footprint trace split into segments; index j holds segment j as built by traceLineDraw.
	 */
	List<Polyline> footPolylineList = new ArrayList<Polyline>();
	/**
	 * Moving marker of the line animation; mapLineCircle follows it and mapLineStopMarker marks
	 * the end point.
	 */
	private Marker mapLineMarker = null;
	private Circle mapLineCircle = null;
	private Marker mapLineStopMarker = null;
	/**
	 * Dotted line from the last trace point to the user's position, redrawn on every location
	 * update.
	 */
	Polyline myPolyline=null;	
	/**
	 * Point budget per footprint polyline segment, used for the stride and size checks in
	 * traceLineDraw.
	 */
	static final int maxGroupPoints = 50;
	/**
	 * Last marker whose info window was built; it is hidden before clicks and animation legs so a
	 * stale window never stays open.
	 */
	Marker lastInfoWindowMarker = null;
	// 用于基于时间的动画 
	/** 动画开始位置（纬度） */
	double AT_startPosition_lat = 0;
	/** 动画开始位置（经度） */
	double AT_startPosition_lng = 0;
	/** 动画结束位置（纬度） */
	double newPosition_lat = 0;
	/** 动画结束位置（经度） */
	double newPosition_lng = 0;
	/** 播报距离参数 */
	double playDist = 10;

	/**
	 * Exact end of the current animation leg; the final step snaps the marker here instead of
	 * using an interpolated point.
	 */
	LatLng newPosition = null;

	/**
	 * Wall-clock milliseconds at which the current animation leg started; animateStep measures
	 * elapsed time from it.
	 */
	long currentTimer=0;
	/**
	 * Length of one animation leg in milliseconds; mapLineAnimStart sets it to 3500 for tour spots
	 * and 200 for other points.
	 */
	double duration = 100;
	
	/**
	 * 默认的构造函数
	 * 
	 * @param map
	 *            高德地图引用
	 */
	public GaodeMapLayout(AMap map,IMapAction mapAction) {
		super();
		this.map = map;
		
		// Listeners are registered only when a map was passed in.
		if (map != null) {
			map.setOnMarkerClickListener(this);
			map.setOnMapTouchListener(this);
			map.setOnInfoWindowClickListener(this);
			map.setInfoWindowAdapter(this);
			map.setOnMapClickListener(this);
			map.setOnMapLoadedListener(this);
			map.setOnCameraChangeListener(this);
		}
		// Runs after the listeners are set, so markers added during init can already receive
		// clicks.
		init(mapAction);
	}
	
	/**
	 * Removes every overlay this class tracks and empties its lists. The line animation is stopped
	 * first, so a queued mUpdateSeekBar tick finds it stopped and does not move a removed marker.
	 */
	@Override
	public void clear() {
		super.clear();
		if(mMapLineAnim != null){
			mMapLineAnim.setStop(true);
		}
		// Size is read once before the loop; clearMarkerObject only removes overlays and never
		// changes the list, so the indexes stay valid.
		int nsize = footMarkerList.size();
		for(int i = 0 ; i < nsize ; i ++){
			clearMarkerObject(footMarkerList.valueAt(i));
		}
		footMarkerList.clear();

		nsize = routeLineMarkerList.size();
		for(int i = 0 ; i < nsize ; i ++){
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();

		nsize = markerList.size();
		for(int i = 0 ; i < nsize ; i ++){
			clearMarkerObject(markerList.valueAt(i));
		}
		markerList.clear();

		for(int i = 0 ; i < footPolylineList.size() ; i ++){
			footPolylineList.get(i).remove();
		}
		footPolylineList.clear();
		if(routeLine != null){
			routeLine.remove();
			routeLine = null;
		}
		if(selectCircle != null){
			selectCircle.remove();
			selectCircle = null;
		}
		if(myCircle != null){
			myCircle.remove();
			myCircle = null;
		}
		if(myMarker != null){
			myMarker.remove();
			myMarker = null;
		}
		if(mapLineMarker != null){
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		if(mapLineCircle != null){
			mapLineCircle.remove();
			mapLineCircle = null;
		}
		if(mapLineStopMarker != null){
			mapLineStopMarker.remove();
			mapLineStopMarker = null;
		}
		if(myPolyline != null){
			myPolyline.remove();
			myPolyline = null;
		}
	}
	/**
	 * Builds a custom info window only for footprint markers, whose title holds the action
	 * timestamp. Type 0 shows a photo and the default type shows the note text; type 1 and
	 * non-footprint markers get null. The marker is remembered so later events can close its
	 * window.
	 */
	@Override
	public View getInfoWindow(Marker infoMarker) {
		lastInfoWindowMarker = infoMarker;
		String title = infoMarker.getTitle();
		long key = -1;
		// Spot markers carry no numeric title, so parsing fails, key stays -1 and the method
		// returns null.
		try{
			key = Long.valueOf(infoMarker.getTitle());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(key != -1){
			GaodeMarkerObject gmo = footMarkerList.get(key);
			if(gmo != null){
				TraceAction action = (TraceAction) gmo.getObject();
				// The cast requires the IMapAction to be an Activity; the layout inflater comes
				// from it.
				Activity mActivity = (Activity) mapAction;
				if(action != null && mActivity != null){
					View view = null;
					switch (action.getType()) {
						case 0:{
							int width = DefinitionAdv.getScreenWidth();
							// Local copy of the photo: foot folder, the trace line's MD5, a
							// separator, then the timestamp title plus .jpg.
							String imgPath = DefinitionAdv.getFootfolder()+mLine.getTraceLineMd5()+File.separator+title+".jpg";
							File imgFile = new File(imgPath);
							if(imgFile.exists()){
								Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(imgPath);
								if(bitmap != null){
									// A wider-than-tall bitmap takes the landscape layout; any
									// other shape takes the portrait one.
									if(bitmap.getWidth() > bitmap.getHeight()){
										view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
									}else{
										view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
									}
									RoundedImageView iv_icon = (RoundedImageView) view.findViewById(R.id.iv_icon);
									iv_icon.setImageBitmap(bitmap);
								}
							}else{
								// No local file: the view is sized from the stored image
								// dimensions and the photo is loaded from the share URL, with a
								// placeholder shown meanwhile.
								int resid = R.drawable.def_load;
								if(action.getImageWidth() > action.getImageHeight()){
									view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
								}else{
									view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
								}
								RoundedImageView iv_icon = (RoundedImageView) view.findViewById(R.id.iv_icon);
								// -1 in either dimension means unknown size, and the view keeps
								// its layout size. For an 800x600 photo on a 1080 px screen the
								// height is 600*1080/800 = 810. A portrait photo gets 1080*1.2 =
								// 1296.
								if(action.getImageWidth() != -1 && action.getImageHeight() != -1){
									iv_icon.setImageWidth(width);
									if(action.getImageHeight() > action.getImageWidth()){
										iv_icon.setImageHeight((int)(width * 1.2));
									}else{
										int h = action.getImageHeight() * width / action.getImageWidth();
										iv_icon.setImageHeight(h);
									}
								}
								// Portrait images switch to the tall placeholder drawable.
								if(action.getImageWidth() < action.getImageHeight()){
									resid = R.drawable.def_load2;
								}
								String picpath =action.getActionImagePath(mLine.getTraceLineMd5());
								String url = DefinitionAdv.getShareUrl()+mLine.getTraceLineMd5()+"/"+action.getTimeStamp()+".jpg";
								// Gives the view both the remote URL and the local path that the
								// image is kept under, plus the placeholder resource.
								iv_icon.setUrl(url,picpath,resid);
							}
							// Returns null when the local file exists but showCacheBitmap yields
							// no bitmap, because view was never inflated.
							return view;
						}
						// Type 1 actions are audio; autoAnimateFinish plays them and they get no
						// window here.
						case 1:{
							break;
						}
						default:{
							view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_context, null);
							TextView tv_infowindowother = (TextView) view.findViewById(R.id.tv_infowindowother);
							tv_infowindowother.setText(action.getActionNote());
							return view;
						}
					}
				}
			}
		}
		return null;
	}
	@Override
	public View getInfoContents(Marker infoMarker) {
		return null;
	}
	@Override
	public void onInfoWindowClick(Marker infoMarker) {
	}
	@Override
	public void onMapLoaded() {
		
	}

	/**
	 * Runs one second after init through mHandler. It asks mapAction for the start map type,
	 * defaulting to 100 when there is no callback, applies it and then reports event 1999.
	 */
	private void ansyInitMap(){
		int type = 100;
		if(mapAction != null){
			type = mapAction.getInitMapType();
		}
		Log.e("test", "onMapLoaded " + type);
		initMap(type);
		if(mapAction != null){
			mapAction.footAnimEvent(1999);
		}
	}

	/**
	 * A second tap on the highlighted marker opens the full scene map for SceneObject and
	 * CityObject spots. Any other tap closes the open info window and clears the old highlight,
	 * then searches the regular markers and after them the route markers, matching either the
	 * marker or its label. The match is highlighted and reported. Every path returns false, so the
	 * tap is not reported as consumed.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if(lastInfoWindowMarker != null){
			lastInfoWindowMarker.hideInfoWindow();
		}
		Log.e("test", "onMarkerClick ..");
		resetMapTimer();
		Object clickObj = null;
		// Only a tap on the highlight marker itself counts as a repeat; a tap elsewhere drops the
		// highlight before the search.
		if (selectMarker != null) {
			if (selectMarker.equals(marker)) {
				if(selectMarkerObject.getObject() instanceof SceneObject){
					SceneObject so = (SceneObject)selectMarkerObject.getObject();
					if(mapAction != null){
						mapAction.sceneMapFull(so.getTourId());
					}
					return false;
				}else if(selectMarkerObject.getObject() instanceof CityObject){
					CityObject so = (CityObject)selectMarkerObject.getObject();
					if(mapAction != null){
						mapAction.sceneMapFull(so.getTourId());
					}
					return false;
				}else{
					return false;
				}
			} else {
				clearSelectMarker();
			}
		}
		// The break leaves i below nsize when a match is found, and that is what keeps the route
		// search below from running.
		int i = 0, nsize = markerList.size();
		for (i = 0; i < nsize; i++) {
			GaodeMarkerObject gmo = markerList.valueAt(i);
			if(gmo != null && (marker.equals(gmo.getMarker()) || (gmo.getMarkerLabel()!=null && marker.equals(gmo.getMarkerLabel()))) && gmo.getObject() != null){
				if(gmo.getObject() instanceof MarkerGroupObject){
					if(mapAction != null){
						mapAction.markerClick(clickObj);
					}
					break;
				}
				// Explore and look-alike markers are reported without being highlighted.
				if(gmo.getObject() instanceof ExploreObject || gmo.getObject() instanceof AlikeMarkerObject){
					if(mapAction != null){
						mapAction.markerClick(gmo.getObject());
					}
					break;
				}
				// Ordinary spots are highlighted first, so the highlight already shows when
				// mapAction handles the click.
				clickObj = gmo.getObject();
				initPointCircle(gmo);
				if(mapAction != null){
					mapAction.markerClick(clickObj);
				}
				break;
			}
		}
		// 普通图标中未找到时，再查找路线图标
		if(i >= nsize){
			// Runs only when the regular search found nothing; it reuses i and nsize for the route
			// list.
			i = 0;
			nsize = routeLineMarkerList.size();
			for(;i < nsize; i ++){
				GaodeMarkerObject gmo = routeLineMarkerList.valueAt(i);
				if(gmo != null && (marker.equals(gmo.getMarker()) || (gmo.getMarkerLabel()!=null && marker.equals(gmo.getMarkerLabel()))) && gmo.getObject() != null){
					if(gmo.getObject() instanceof MarkerGroupObject){
						if(mapAction != null){
							mapAction.markerClick(clickObj);
						}
						break;
					}
					clickObj = gmo.getObject();
					initPointCircle(gmo);
					if(mapAction != null){
						mapAction.markerClick(clickObj);
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Hides the spot's own marker and label and shows selectMarker at the same position, with the
	 * same 0.5/0.9 anchor so the two line up. Type 0 takes the select icon and any other type the
	 * play icon. It also sets up the radius circle and label for ITourData objects and records gmo
	 * as the selected object.
	 */
	private void initSelectMarkerPlay(GaodeMarkerObject gmo,int type){
		if (gmo != null) {
			Log.e("test", "initSelectMarkerPlay type:"+type);
			gmo.getMarker().setVisible(false);
			if (gmo.getMarkerLabel() != null) {
				gmo.getMarkerLabel().setVisible(false);
			}
			String markerIcon = gmo.getPlayIconPath();
			if(type == 0){
				markerIcon = gmo.getSelectIconPath();
				Log.e("test", "gmo.getSelectIconPath() " + markerIcon);
			}
			if (selectMarker == null) {
				selectMarker = map.addMarker(new MarkerOptions().position(gmo.getMarker().getPosition()).anchor(0.5f, 0.9f).visible(true));
			} else{
				selectMarker.setPosition(gmo.getMarker().getPosition());
				selectMarker.setVisible(true);
			}
			// The icon is replaced only if the file exists; otherwise the highlight keeps its
			// previous or default icon.
			if (markerIcon != null && new File(markerIcon).exists()) {
				selectMarker.setIcon(BitmapDescriptorFactory.fromPath(markerIcon));
			}
			
			// The old highlight label is always dropped; a new one is made only when the spot's
			// label file exists.
			if (selectMarkerLabel != null) {
				selectMarkerLabel.remove();
				selectMarkerLabel = null;
			} 
			// Circle radius comes from getTourRadius, which AMap takes in meters, and uses the
			// shared stroke and fill colours.
			if (gmo.getObject() instanceof ITourData) {
				ITourData td = (ITourData) gmo.getObject();
				if (selectCircle == null) {
					selectCircle = map.addCircle(new CircleOptions()
							.center(gmo.getMarker().getPosition())
							.radius((double) td.getTourRadius()).strokeWidth(1)
							.strokeColor(mStrokeColor)
							.fillColor(mFillColor));
				} else {
					selectCircle.setVisible(true);
					selectCircle.setRadius((double) td.getTourRadius());
					selectCircle.setCenter(gmo.getMarker().getPosition());
				}
			}
			String markerLabelIcon = gmo.getSpotLabelPath();
			if(markerLabelIcon != null && new File(markerLabelIcon).exists()){
				selectMarkerLabel = map.addMarker(new MarkerOptions().position(gmo.getMarker().getPosition()).anchor(0.5f, 0.1f).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerLabelIcon))).visible(true));
			}
			selectMarkerObject = gmo;
		}
	}
	/**
	 * Highlights gmo with the select icon and makes sure its radius circle is shown. When the
	 * object is not ITourData, the highlight is cleared again straight away.
	 */
	private void initPointCircle(GaodeMarkerObject gmo){
		if (gmo != null) {
			initSelectMarkerPlay(gmo,0);
			if (gmo.getObject() instanceof ITourData) {
				ITourData td = (ITourData) gmo.getObject();
				if (selectCircle == null) {
					selectCircle = map.addCircle(new CircleOptions()
							.center(gmo.getMarker().getPosition())
							.radius((double) td.getTourRadius()).strokeWidth(1)
							.strokeColor(mStrokeColor)
							.fillColor(mFillColor));
				} else {
					selectCircle.setVisible(true);
					selectCircle.setRadius((double) td.getTourRadius());
					selectCircle.setCenter(gmo.getMarker().getPosition());
				}
			}else{
				clearSelectMarker();
			}
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if(mapAction != null){
			mapAction.mapOnClick();
		}
	}

	/**
	 * A finger down restarts the map timer through resetMapTimer.
	 */
	@Override
	public void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			resetMapTimer();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
		}
	}

	/**
	 * After super.init, pulls data from mapAction. It adds a marker for each footprint point and
	 * draws the trace, then builds and optionally draws the route and highlights a preselected
	 * spot. For map types 3 and 4 it prepares the line animation. Then it starts the timer and
	 * runs ansyInitMap one second later.
	 */
	@Override
	public void init(IMapAction mapAction) {
		// super.init runs first because the code below uses mLine, routeList and defInitMapType.
		super.init(mapAction);
		Log.e("test", "\tmap.getScalePerPixel():"+map.getScalePerPixel());
		if(mapAction != null){
			mLine = mapAction.getTraceLine();
			if(mLine != null){
				// Footprint markers must exist before traceLineDraw so each footprint point has
				// its marker when the line is drawn.
				footCoordList = getFootSource();
				int cout = footCoordList.size();
				for(int i = 0 ; i < cout;i++){
					addTraceMarker(footCoordList.get(i));
				}
				traceLineDraw();
			}
			// initRouteList must fill routeLineMarkerList before drawRouteLine reads positions
			// from it.
			routeList = mapAction.getCurrentRouteList();
			if(routeList != null){
				initRouteList();
				if(mapAction.isDrawTourLine()){
					drawRouteLine();
				}
			}
			// -1 means no spot is preselected.
			int selectId = mapAction.getSelectSpotId();
			if(selectId != -1){
				GeoCoordinate coord = MyApp.getSpotForTourId(selectId);
				selectMarkerObject = createMarkerObject(coord);
				initPointCircle(selectMarkerObject);
			}
			//初始化足迹动画
			if(defInitMapType == 3 || defInitMapType == 4){
				// Type 3 animates along the footprint trace and type 4 along the route, as chosen
				// in initMaplineAnim.
				initMaplineAnim(defInitMapType);
			}
			// Detaching the click listener makes markers ignore taps when mapAction disallows
			// marker clicks.
			if(!mapAction.isMarkerClick()){
				map.setOnMarkerClickListener(null);
			}
			// 启动定时器
			super.startTimer();
			// mHandler is a field initialised before the constructor body runs, so it already
			// exists here even though it is declared below. new Handler() binds to the Looper of
			// the constructing thread, so every posted runnable runs on that thread.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ansyInitMap();
				}
			}, 1000);
		}
	}
	/**
	 * 地图seekbar动画用的传递
	 */
	protected final Handler mHandler = new Handler();
	/**
	 * One animation tick. animateStep re-posts it every 50 ms. Once mMapLineAnim is stopped the
	 * tick does nothing and does not re-post, which ends the chain.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable(){
		public void run() {
			if(!mMapLineAnim.isStop()){
				updateAnim();
			}
	    }
	};
	/**
	 * 清空模拟动画数据
	 */
	public void clearMapLineAnim(){
		mMapLineAnim.setStop(true);
		mMapLineAnim.setMarkerCircle(null);
		Marker marker = (Marker)mMapLineAnim.getMarker();
		if(marker != null){
			marker.remove();
			mMapLineAnim.setMarker(null);
		}
		if(mapLineMarker != null){
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		if(mapLineCircle != null){
			mapLineCircle.remove();
			mapLineCircle = null;
		}
		if(mapLineStopMarker != null){
			mapLineStopMarker.remove();
			mapLineStopMarker = null;
		}
		changeMarkerSatus();
	}
	/**
	 * Loads the footprint points when templateType is 3, and the route points for any other value,
	 * into mMapLineAnim. It places the moving marker and its circle on the first point and the end
	 * marker on the last point. The moving marker and circle are handed to mMapLineAnim, and
	 * regular spots off the route are hidden. It does nothing when there are no points.
	 */
	@Override
	public void initMaplineAnim(int templateType) {
		Log.e("test", "initMaplineAnim " + templateType);
		List<GeoCoordinate> dataSource ; 
		if(templateType == 3){
			dataSource = getFootSource();
		}else{
			dataSource = getRouteLineSource();
		}
		if (dataSource.size() >= 1) {
			mMapLineAnim.init(dataSource);
			// Icon files have no extension; when the file is missing the SDK's default marker is
			// used instead.
			String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "user_normal";
			LatLng mLatlng = new LatLng(dataSource.get(0).getLatitude(), dataSource.get(0).getLongitude());
			if (mapLineMarker != null) {
				mapLineMarker.remove();
				mapLineMarker = null;
			}
			if (new File(markerIcon).exists()) {
				mapLineMarker = map.addMarker(new MarkerOptions().position(mLatlng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromBitmap(ImageTools .makeScaledBitmap(markerIcon))));
			} else {
				mapLineMarker = map.addMarker(new MarkerOptions().position(mLatlng));
			}
			if (mapLineCircle != null) {
				mapLineCircle.remove();
				mapLineCircle = null;
			}
			// A one-meter, strokeless circle that travels with the moving marker.
			mapLineCircle = map.addCircle(new CircleOptions()
					.center(mLatlng).radius(1).strokeWidth(0)
					.strokeColor(mStrokeColor)
					.fillColor(mFillColor));
			markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "map_end";
			mLatlng = new LatLng(dataSource.get(dataSource.size() - 1).getLatitude(), dataSource.get(dataSource.size() - 1).getLongitude());
			if (mapLineStopMarker != null) {
				mapLineStopMarker.remove();
				mapLineStopMarker = null;
			}
			if (new File(markerIcon).exists()) {
				mapLineStopMarker = map.addMarker(new MarkerOptions().position(mLatlng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
			} else{
				mapLineStopMarker = map.addMarker(new MarkerOptions().position(mLatlng));
			}
			// mMapLineAnim keeps these references; clearMapLineAnim and changeMyLocationCamera
			// read them back.
			mMapLineAnim.setMarker(mapLineMarker);
			mMapLineAnim.setMarkerCircle(mapLineCircle);
			hideNotRouteLineMarker();
		}
	}
	/**
	 * Centres on mapAction's last coordinate at mapAction's preferred zoom; a null coordinate
	 * leaves the camera alone.
	 */
	@Override
	public void changeLastCoordCamera() {
		GeoCoordinate geoCoord = mapAction.getLastCoord();
		if(geoCoord != null){
			LatLng latlng = new LatLng(geoCoord.getLatitude(),geoCoord.getLongitude());
			moveLatLng(latlng, true);
		}
	}
	/**
	 * In debug mode it first saves the current zoom and centre to an amap_ config file. It then
	 * centres on the animation marker if one exists, or on the user's marker otherwise, over one
	 * second. With neither marker the camera stays put.
	 */
	@Override
	public void changeMyLocationCamera() {
		Log.v("mylocation", "changeMyLocationCamera()  called");
		if(DefinitionAdv.getDebugStatus()){
			LatLng latlng = map.getCameraPosition().target;
			String strFilePath = DefinitionAdv.getFootfolder()+"amap_"+DefinitionAdv.sCfgFile;
			// 将视角参数保存到配置文件中。
			saveCFGFile(strFilePath, map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);
		}

        Object animObj = mMapLineAnim.getMarker();
        Marker tmpMarker = (Marker)animObj;
		if(tmpMarker == null) {
			Log.v("mylocation", "tmpMarker isnull");
            tmpMarker = myMarker;
		}

		Log.v("mylocation", "tmpMarker != null called");
		if (tmpMarker != null) {
			Log.v("mylocation", "tmpMarker != null");
			float zoom = map.getCameraPosition().zoom;
			Log.v("mylocation", "tmpMarker is not null");
			// 步行模式下，缩放级别至少为14
			if(GlobalParam.isWalkMode()){
				// Walk mode zooms in to at least 14: a zoom of 12 becomes 14 and a zoom of 16
				// stays 16.
				if(zoom < 14.0F){
					zoom =(float)14.0; 
				}
			}
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), zoom);
            Log.v("mylocation", "CameraUpdateFactory.newLatLngZoom called");
            Log.v("mylocation", "tmpMarker.getPosition() = " + tmpMarker.getPosition());
            Log.v("mylocation", "zoom = " + zoom);
			map.animateCamera(update,1000,null);
		}
	}
	@Override
	public void changeAutoPlayTypeCamera() {
		 // 只移动地图位置，不改变缩放级别
		ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
		// The spot is the tour data currently held by the TTS service; nothing moves when there is
		// none or when its spot is unknown.
		if(td != null){
			GeoCoordinate coord = MyApp.getSpotForTourId(td.getTourId());
			if(coord != null){
				float zoom = map.getCameraPosition().zoom;
				LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
				map.animateCamera(update,500, null);
			}
		}
	}
	/**
	 * Delegates to the main tour's overview camera, but only when a callback is attached.
	 */
	@Override
	public void changeCustomSpotTypeCamera() {
		if(mapAction != null){
			changeAllSpotCamera();
		}
	}
	

	/**
	 * status true uses mapAction's preferred zoom and false keeps the current zoom.
	 */
	private void moveLatLng(LatLng latlng,boolean status){
		float zoom = map.getCameraPosition().zoom;
		float zoom1;
		if(status){
			zoom1 = (float)mapAction.getMapZoom();
		}else{
			zoom1 = map.getCameraPosition().zoom;
		}
		moveLatLng(latlng,zoom1);
	}
	/**
	 * Re-centres on the highlight marker at the current zoom; nothing happens when there is no
	 * highlight.
	 */
	public void moveSelectMarker(){
		if(selectMarker != null){
			moveLatLng(selectMarker.getPosition(),map.getCameraPosition().zoom);
		}
	}
	/**
	 * Ignores a null target and animates with no completion callback.
	 */
	private void moveLatLng(LatLng latlng,float zoom){
		if(latlng != null){
			CameraPosition SYDNEY;
			SYDNEY = new CameraPosition.Builder().target(latlng).zoom(zoom).build();
			changeCamera(CameraUpdateFactory.newCameraPosition(SYDNEY),null);
		}
	}
	/**
	 * 画足迹线
	 */
	private void traceLineDraw(){
		// Splits footCoordList into polylines of at most about maxGroupPoints points. Each segment
		// after the first starts at the previous segment's last point, so the line stays
		// connected. A segment that already holds exactly maxGroupPoints points is kept as it is;
		// other segments are rebuilt so the growing tail follows new points. Nothing is drawn when
		// TraceCollection turns footprint lines off.
		if(TraceCollection.isDrawFootLine()){
			// Segment count is the ceiling of size/49. For 120 points that is 2 plus 1 for the
			// remainder, giving three segments over indexes 0..49, 49..99 and 99..119.
			int cout = footCoordList.size() / (maxGroupPoints - 1);
			if((footCoordList.size() % (maxGroupPoints - 1)) > 0){
				cout ++;
			}
			for(int j = 0 ; j < cout;j++){
				boolean isDraw = true;
				
				int start = j * maxGroupPoints;
				int stop = start - 1 + maxGroupPoints;
				if(start > 0){
					start--;
				}
				if(stop >= footCoordList.size()){
					stop = (footCoordList.size() - 1);
				}
				Polyline mPolyline = null;
				if(j < footPolylineList.size()){
					mPolyline = footPolylineList.get(j);
					int pointSize = mPolyline.getPoints().size();
					// A segment with exactly maxGroupPoints points counts as full and is not
					// redrawn.
					if(pointSize == maxGroupPoints){
						isDraw = false;
					}
				}
				if(isDraw){
					PolylineOptions options = new PolylineOptions()
					.width(ImageTools.dp2Px(8))
					.color(Color.argb(80, 233, 19, 19));
					for(int k = start ; k <= stop ; k ++){
						GeoCoordinate coord = footCoordList.get(k);
						LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
						options.add(latlng);
					}
					// The new polyline is added before the old one is removed, and it takes the
					// same index in footPolylineList.
					mPolyline = map.addPolyline(options);
					if(j < footPolylineList.size()){
						Polyline mTmpPolyline = footPolylineList.get(j);
						footPolylineList.remove(j);
						mTmpPolyline.remove();
						try{
							mTmpPolyline.setPoints(null);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					footPolylineList.add(j,mPolyline);
				}
			}
			System.gc();
		}
	}

	/**
	 * Removes the route line, shows all regular spot markers again and drops any highlight.
	 */
	public void clearRouteLine(){
		Log.e("test", "clearRouteLine");
		if(routeLine != null){
			routeLine.remove();
			routeLine = null;
		}
		resetMarkerList();
		clearSelectMarker();
	}
	/**
	 * Joins the route markers in routeList order; ids without a marker in routeLineMarkerList are
	 * skipped, and any earlier route line is replaced.
	 */
	@Override
	public void drawRouteLine(){
		if(routeList != null){
			int cout = routeList.size();
			PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(Color.BLUE);
			for(int i=0 ; i < cout; i++){
				GaodeMarkerObject gmo = routeLineMarkerList.get(routeList.get(i));
				if(gmo != null)
					options.add(gmo.getMarker().getPosition());
			}
			if(routeLine != null){
				routeLine.remove();
				routeLine = null;
			}
			routeLine = map.addPolyline(options);
		}
	}


	private void changeCamera(CameraUpdate update,AMap.CancelableCallback callback){
		map.animateCamera(update,callback);
	}
	/**
	 * Highlights a spot by tour id and pans to it at the current zoom; ids with no spot data, or
	 * without ITourData, are ignored. The fresh marker object is not stored in markerList;
	 * clearSelectMarker later removes it through selectMarkerObject.
	 */
	@Override
	public void selectPoi(int poiId) {
		Log.e("test", "map selectPoi " + poiId);
		
		GeoCoordinate coord = MyApp.getSpotForTourId(poiId);
		if(coord == null || !(coord.getTag() instanceof ITourData)){
			return;
		}
		GaodeMarkerObject gmo = createMarkerObject(coord);
		initPointCircle(gmo);
		if(gmo.getMarker() != null){
			ITourData tag = (ITourData) coord.getTag();
			moveLatLng(gmo.getMarker().getPosition(),false);
		}
	}
	/**
	 * 新增景点或修改景点数据
	 */
	@Override
	public void changeSpotPoint(String json){
		// Adds or updates an on-site spot given as JSON. JSON that fails to parse leaves obj null,
		// and nothing happens.
		Gson gson = new Gson();				
		onsiteObject obj=null;
		try{
			obj=gson.fromJson(json, onsiteObject.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(obj != null ){
			boolean exist = false;
			
			// On-site spots use tour ids offset by 200000, so id 35 becomes 200035 in markerList
			// and in MyApp's spot lookup.
			int tourId = 200000 + obj.id;
			GaodeMarkerObject gmo = markerList.get(tourId);
			// An existing marker is moved to the new converted position, made visible and given
			// the select icon, and its label moves with it.
			if(gmo != null){
				exist = true;
				GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(obj.lat, obj.lng);
				LatLng mLatlng = new LatLng(GeoCoord.getLatitude(), GeoCoord.getLongitude());
				gmo.getMarker().setPosition(mLatlng);
				gmo.getMarker().setVisible(true);
				String markerIcon = gmo.getSelectIconPath();
				if (new File(markerIcon).exists()) 
					gmo.getMarker().setIcon(BitmapDescriptorFactory.fromPath(markerIcon));
				if(gmo.getMarkerLabel() != null)
					gmo.getMarkerLabel().setPosition(mLatlng);
			}
			// A new spot is built from MyApp's spot data and stored; createMarkerLabel does
			// nothing for a null object.
			if(!exist){
				GeoCoordinate coord = MyApp.getSpotForTourId(tourId);
				gmo = createMarkerObject(coord);
				if(gmo != null){
					markerList.put(tourId, gmo);
				}
				createMarkerLabel(gmo);
			}
			// The callback is told about the spot's object, or about null when no marker could be
			// made.
			if(mapAction != null){
				Object o = null;
				if(gmo != null){
					o = gmo.getObject();
				}
				mapAction.markerClick(o);
			}
		}
	}
	/**
	 * A change of spot type re-runs the visible-marker refresh.
	 */
	@Override
	public void spotTypeChange() {
		changeMarkerSatus();
	}
	/**
	 * Rebuilds the route after mapAction changes it.
	 */
	@Override
	public void resetTourLineForApp(boolean status) {
		// All route markers and the route line go first, so the rebuild below starts empty and ids
		// dropped from the route leave the map.
		resetMarkerRouteNum();
		routeList =  mapAction.getCurrentRouteList();
		if(routeList != null){
			Log.e("test", "resetTourLineForApp " + routeList.size());
			// A non-empty route is rebuilt, optionally drawn and framed by the camera. An empty
			// route restores the regular spot markers instead. A null list leaves only the
			// clearing done above.
			if(routeList.size() > 0){
				initRouteList();
				if(mapAction.isDrawTourLine()){
					drawRouteLine();
				}
				chnageRouteLineCamera();
			}else{
				resetMarkerList();
				changeMarkerSatus();
			}
		}
	}
	@Override
	public void changeTracePoint(String json) {
		
	}

	@Override
	public void audioStop() {
		clearSelectMarker();
	}
	@Override
	public void audioStop(int poiId) {
		clearSelectMarker();
	}

	/**
	 * Adds a newly recorded trace point. A point without actions only extends the trace line.
	 * Otherwise the newest action is matched by timestamp: an existing footprint marker gets the
	 * updated action, and a new one gets a marker and extends the line.
	 */
	@Override
	public void addTracePointObjectWithApp(TracePoint tp) {
		if(tp != null){
			if(tp.actionList.size() < 1)
			{
				addFootAction(tp);
				traceLineDraw();
			}
			else
			{
				TraceAction action = tp.actionList.get(tp.actionList.size()-1);
				
				// The timestamp is the same key addTraceMarker stores under, so a repeated report
				// updates the marker in place instead of adding a second one.
				GaodeMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
				if(gmo != null){
					gmo.setObject(action);
				}else{
					addFootAction(action);
					GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
					geoCoord.setTag(action);
					addTraceMarker(geoCoord);
					traceLineDraw();
				}
			}
		}
	}
	/**
	 * Highlights the spot being auto-played with its play icon (type 1); an unknown id does
	 * nothing.
	 */
	@Override
	public void autoPlayChange(int poiId) {
		GeoCoordinate coord = MyApp.getSpotForTourId(poiId);
		GaodeMarkerObject gmo = createMarkerObject(coord);
		if(gmo != null){
			initSelectMarkerPlay(gmo,1);
		}
	}

	/**
	 * Passes the current zoom and centre to saveMapParam when a callback is attached.
	 */
	@Override
	public void getLastMapParam() {
		if(mapAction != null){
			LatLng latlng = map.getCameraPosition().target;
			if(latlng != null){
				Log.e("test", "getLastMapParam:" + map.getCameraPosition().zoom + "  " + latlng.latitude + " " + latlng.longitude);
				saveMapParam(map.getCameraPosition().zoom,latlng.latitude, latlng.longitude);
			}
		}
	}

	/**
	 * Sends the current camera centre to mapAction.
	 */
	@Override
	public void getMapCenter() {
		if(mapAction != null){
			LatLng latlng = map.getCameraPosition().target;
			if(latlng != null){
				mapAction.sendMapCenter(latlng.latitude, latlng.longitude);
			}
		}
	}
	/**
	 * Creates a footprint marker for a coordinate tagged with a TraceAction and stores it under
	 * the action's timestamp. Untagged or null coordinates are skipped, and any other tag type
	 * fails the cast.
	 */
	private void addTraceMarker(GeoCoordinate coord){
		if(coord == null){
			return;
		}
		if(coord.getTag() == null){
			return;
		}
		GaodeMarkerObject gmo = createMarkerObject(coord);
		if(gmo != null){
			TraceAction action = ((TraceAction)coord.getTag());
			if(action != null){
				footMarkerList.put(action.getTimeStamp(), gmo);
			}
		}
	}
	/**
	 * Resets every route marker to route number -1, removes its marker and label from the map, and
	 * empties the route map and the route line.
	 */
	private void resetMarkerRouteNum(){
		int nsize = routeLineMarkerList.size();
		for(int i = 0 ; i < nsize ; i ++){
			GaodeMarkerObject gmo = routeLineMarkerList.valueAt(i);
			if(gmo != null){
				gmo.setRouteNum(-1);
				if(gmo.getMarker() != null){
					gmo.getMarker().remove();
				}
				gmo.setMarker(null);
				if(gmo.getMarkerLabel() != null){
					gmo.getMarkerLabel().remove();
					gmo.setMarkerLabel(null);
				}
			}
		}
		routeLineMarkerList.clear();
		if(routeLine != null)
			routeLine.remove();
		routeLine = null;
	}

	/**
	 * Adds a hidden label marker under gmo's marker, replacing any label it already had. The new
	 * label is created before the old one is removed. When the label file is missing, the existing
	 * label is left as it is. gmo must already have a marker, because its position is read.
	 */
	private void createMarkerLabel(GaodeMarkerObject gmo){
		if(gmo != null){
			String markerLabelIcon = gmo.getSpotLabelPath();
			if(markerLabelIcon != null && new File(markerLabelIcon).exists()){
				Marker mMarkerLabel = map.addMarker(new MarkerOptions()
						.position(gmo.getMarker().getPosition())
						.anchor(0.5f, 0.1f)
						.visible(false)
						.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerLabelIcon))));
				if(gmo.getMarkerLabel() != null){
					gmo.getMarkerLabel().remove();
					gmo.setMarkerLabel(null);
				}
				gmo.setMarkerLabel(mMarkerLabel);
			}
		}
	}
	/**
	 * Adds a visible marker for coord and wraps it with the coordinate's tag; a null coord gives
	 * null. The caller owns the new marker and must store it or remove it, or it stays on the map
	 * untracked.
	 */
	private GaodeMarkerObject createMarkerObject(GeoCoordinate coord){
		if(coord == null){
			return null;
		}
		LatLng mLatlng = new LatLng(coord.getLatitude(), coord.getLongitude());
		GaodeMarkerObject gmo = new GaodeMarkerObject();
		// The object is set before getIconPath is read.
		gmo.setObject(coord.getTag());
		String markerIcon = gmo.getIconPath();
		Marker mMarker = null;
		// A missing or absent icon file falls back to the SDK's default marker.
		if(markerIcon != null && new File(markerIcon).exists()){
			mMarker = map.addMarker(new MarkerOptions()
			.position(mLatlng)
			.anchor(0.5f, 0.9f)
			.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
		}else{
			mMarker = map.addMarker(new MarkerOptions()
			.position(mLatlng));
		}
		if(gmo.getMarker() != null){
			gmo.getMarker().remove();
			gmo.setMarker(null);
		}
		gmo.setMarker(mMarker);
		return gmo;
	}
	/**
	 * 初始化RouteList
	 */
	private void initRouteList(){
		// Creates a numbered, labelled marker for each route id that has spot data and stores it
		// under that id.
		if(routeList != null){
			// Numbers count only ids that were found. For a route [7, 9, 12] where 9 has no spot
			// data, 7 gets 1 and 12 gets 2. A repeated id overwrites the earlier entry in
			// routeLineMarkerList.
			int index = 1;
			int i=0, cout = routeList.size();
			for(i=0; i<cout; i++){
				GeoCoordinate coord = MyApp.getSpotForTourId(routeList.get(i));
				if(coord == null){
					continue;
				}
				GaodeMarkerObject gmo = createMarkerObject(coord);
				gmo.setRouteNum(index);
				String markerIcon = gmo.getIconPath();
				if(markerIcon != null && new File(markerIcon).exists()){
					gmo.getMarker().setIcon(BitmapDescriptorFactory.fromPath(markerIcon));
				}
				createMarkerLabel(gmo);
				if(gmo.getMarkerLabel() != null){
					Log.e("test","显示推荐路线标签" + String.valueOf(routeList.get(i)));
					gmo.getMarkerLabel().setVisible(true);
				}
				routeLineMarkerList.put(routeList.get(i), gmo);
				index ++;
			}
		}
	}
	/**
	 * Makes every regular spot marker and label visible; it relies on markerList holding no null
	 * values.
	 */
	public void resetMarkerList(){
		int nsize = markerList.size();
		for(int i = 0 ; i < nsize ; i++){
			GaodeMarkerObject gmo = markerList.valueAt(i);
			if(gmo.getMarker() != null)
				gmo.getMarker().setVisible(true);
			if(gmo.getMarkerLabel() != null){
				gmo.getMarkerLabel().setVisible(true);
			}
		}
	}
	/**
	 * Removes the marker and label from the map and clears the references; the wrapped object and
	 * route number stay, and no list is changed.
	 */
	public void clearMarkerObject(GaodeMarkerObject gmo){
		if(gmo != null){
			if(gmo.getMarker() != null){
				gmo.getMarker().remove();
				gmo.setMarker(null);
			}
			if(gmo.getMarkerLabel() != null){
				gmo.getMarkerLabel().remove();
				gmo.setMarkerLabel(null);
			}
		}
	}
	/**
	 * Removes every route marker and label and empties routeLineMarkerList; the route line itself
	 * is left.
	 */
	public void clearRouteMarkers(){
		int nsize = routeLineMarkerList.size();
		for(int i = 0 ; i < nsize; i ++){
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
	}
	/**
	 * 设置当前角度值
	 */
	public void setMyAngle(float _angle){
		// The rotation is the camera bearing minus the heading. For bearing 350 and angle -20 the
		// sum is 370, wrapped to 10. Results below zero are passed on unchanged.
		float trueAngle = -_angle;
		if(myMarker != null){
			CameraPosition cameraPosition = map.getCameraPosition();
            float bearing = cameraPosition.bearing;
            float allAngle = bearing + trueAngle;
            if(allAngle > 360f){
                allAngle = allAngle - 360f;
            }
            myMarker.setRotateAngle(allAngle);
		}
	}


	/** 初始化用户定位数据，即人物位置 */
	@Override
	public void initLatlng(double lastLat, double lastLng,int accuracy) {
		// The first call creates the accuracy circle and a centre-anchored location marker. Later
		// calls move both, and the circle radius becomes the play radius plus accuracy: 30 + 15 =
		// 45 m, where the first call used 15. The marker is then raised above the other overlays.
		Log.v("mylocation", "initLatlng called");
		Log.v("mylocation", "initLatlng lat:" + lastLat + " lng: " + lastLng + " ac:" + accuracy);
		GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(lastLat, lastLng);
		LatLng mLatlng = new LatLng(GeoCoord.getLatitude(),GeoCoord.getLongitude());

		if (myMarker == null) {
			myCircle = map.addCircle(new CircleOptions()
					.center(mLatlng).radius(accuracy).strokeWidth(1)
					.strokeColor(mStrokeColor)
					.fillColor(mFillColor));
			String markerIcon = DefinitionAdv.getMainResourcefolder() + File.separator + "location";
			if (new File(markerIcon).exists()) {
				myMarker = map.addMarker(new MarkerOptions().position(mLatlng).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))).anchor(0.5f,0.5f));
			} else
				myMarker = map.addMarker(new MarkerOptions().position(mLatlng));

		} else {
			myMarker.setPosition(mLatlng);
			// myCircle is created and removed together with myMarker, so it is non-null whenever
			// the marker is.
			myCircle.setCenter(mLatlng);
			myCircle.setRadius((double)GlobalParam.getAppPlayRadius() + accuracy);
		}
		myMarker.setToTop();
		Log.v("mylocation", "initLatlng - myMarker is not null");
		
		{
			if (mLine != null) {
				// 虚线，连接最后足迹点与当前位置
				if (myPolyline != null) {
					myPolyline.remove();
					myPolyline = null;
				}
				
				// The dotted link needs a trace line with at least one point, and both the
				// dotted-line and footprint-line switches on.
				if(isDrawDottedLine() && TraceCollection.isDrawFootLine()){
					if (mLine.pointList.size() >= 1) {
						PolylineOptions options = new PolylineOptions().width(10).color(Color.RED).setDottedLine(true);
						TracePoint tp = mLine.pointList.get(mLine.pointList.size() - 1);
						GeoCoord = GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude());
						LatLng latlng = new LatLng(GeoCoord.getLatitude(),GeoCoord.getLongitude());
						options.add(latlng);
						options.add(myMarker.getPosition());
						myPolyline = map.addPolyline(options);
					}
				}
			}
		}
	}

	/**
	 * Same placement as initLatlng, but it never draws the dotted link and removes any existing
	 * one.
	 */
	public void initLatlngFirstTime(double lastLat, double lastLng,int accuracy) {
		Log.v("mylocation", "initLatlng called");
		Log.v("mylocation", "initLatlng lat:" + lastLat + " lng: " + lastLng + " ac:" + accuracy);
		GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(lastLat, lastLng);
		LatLng mLatlng = new LatLng(GeoCoord.getLatitude(),GeoCoord.getLongitude());

		if (myMarker == null) {
			myCircle = map.addCircle(new CircleOptions()
					.center(mLatlng).radius(accuracy).strokeWidth(1)
					.strokeColor(mStrokeColor)
					.fillColor(mFillColor));
			String markerIcon = DefinitionAdv.getMainResourcefolder() + File.separator + "location";
			if (new File(markerIcon).exists()) {
				myMarker = map.addMarker(new MarkerOptions().position(mLatlng).icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))).anchor(0.5f,0.5f));
			} else
				myMarker = map.addMarker(new MarkerOptions().position(mLatlng));

		} else {
			myMarker.setPosition(mLatlng);
			myCircle.setCenter(mLatlng);
			myCircle.setRadius((double)GlobalParam.getAppPlayRadius() + accuracy);
		}
		myMarker.setToTop();
		{
			if (mLine != null) {
				// 移除连接当前位置的虚线
				if (myPolyline != null) {
					myPolyline.remove();
					myPolyline = null;
				}
			}
		}
	}
	/**
	 * 地图放大两级
	 */
	public void mapFixedZoom(){
		// Two levels deeper than the current zoom at the same centre, so 15 becomes 17, animated
		// over one second.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom + 2 );
	    map.animateCamera(update,1000, new AMap.CancelableCallback() {
			@Override
			public void onFinish() {
			}
			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * Frames the points without shrinking the box.
	 */
	private void fullMapAnim(List<LatLng> latlngList){
		fullMapAnim(latlngList,false);
	}
	/**
	 * A single point is centred at mapAction's zoom. Two or more are fitted into their bounding
	 * box with 100 px padding. isScale pulls the box edges inward first. The caller's list is
	 * emptied. A null or empty list does nothing.
	 */
	private void fullMapAnim(List<LatLng> latlngList,boolean isScale){
		if(latlngList != null){
			int cout = latlngList.size();
			if(cout >= 1){
				if(cout == 1){
					moveLatLng(latlngList.get(0),true);
				}else{
					LatLngBounds latlngBounds = null;
					CameraUpdate update1 = null;
					// The start values lie outside any valid latitude or longitude, so the first
					// point always replaces them. Points (30.1, 120.2) and (30.3, 120.1) give a
					// southwest corner of (30.1, 120.1) and a northeast corner of (30.3, 120.2).
					double minLat = 9999;
					double minLng = 9999;
					double maxLat = -9999;
					double maxLng = -9999;
					for(int i = 0; i < cout ; i++){
						double latitude = latlngList.get(i).latitude;
						double longitude = latlngList.get(i).longitude;
						if(latitude < minLat){
							minLat = latitude;
						}
						if(latitude > maxLat){
							maxLat = latitude;
						}
						if(longitude < minLng){
							minLng = longitude;
						}
						if(longitude > maxLng){
							maxLng = longitude;
						}
					}
					if(isScale){
						float scale = 0.3f;
						minLat += ((maxLat - minLat) * scale);
						minLng += ((maxLng - minLng) * scale);
						maxLat -= ((maxLat - minLat) * scale);
						maxLng -= ((maxLat - minLat) * scale);
					}
					latlngList.clear();
					CameraUpdateFactory.newLatLng(new LatLng((maxLat - minLat) / 2 + minLat,(maxLng - minLng) / 2 + minLng));
					latlngBounds = new LatLngBounds(new LatLng(minLat,minLng), new LatLng(maxLat,maxLng));
					update1 = CameraUpdateFactory.newLatLngBounds(latlngBounds, 100);
					map.animateCamera(update1, new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
						}
						@Override
						public void onCancel() {
						}
					});
				}
			}
		}
	}
	/**
	 * Frames every visible footprint marker that wraps a TraceAction; when none qualify, the
	 * camera stays put.
	 */
	@Override
	public void changeAllFootCamera(){
		List<LatLng> latlngList = new ArrayList<LatLng>();
		GaodeMarkerObject gmo;
		int nsize = footMarkerList.size();
		for(int i = 0; i < nsize ; i++){
			gmo = footMarkerList.valueAt(i);
			if(gmo != null){
				if(gmo.getObject() instanceof TraceAction && gmo.getMarker().isVisible())
					latlngList.add(gmo.getMarker().getPosition());
			}
		}
		fullMapAnim(latlngList);
	}
	
	/**
	 * 移动地图显示所有景点
	 */
	public void changeAllSpotCamera(){
		// Frames the main tour; nothing happens without main tour data.
		ITourData td = MyApp.getInstance().getMainTourData();
		if(td != null){
			changeAllSpotCamera(td.getTourId());
		}
	}
	/**
	 * 移动地图到指定tour_id
	 */
	public void changeAllSpotCamera(int tour_id){
		// Moves to a spot, which must be an ITourData. For the app's main scene it uses the centre
		// and zoom from configuration when they are set. Otherwise it uses the spot's own centre
		// at one level past its maxZoom. The spot is also recorded as the last selected one.
		Log.e("test", "changeAllSpotCamera " + tour_id);
		GeoCoordinate coord = MyApp.getSpotForTourId(tour_id);
		if(coord != null && coord.getTag() instanceof ITourData){
			float step;
			ITourData td = (ITourData) coord.getTag();
			// -1 for the zoom and 999 for either coordinate mean the configured values are unset.
			if(td.getId() == GlobalParam.getInstance().getAppMainSceneId() &&
					td.getTourType() == GlobalParam.getInstance().getAppMainSceneType() &&
						 GlobalParam.AppMainMapZoom != -1 && GlobalParam.AppMainCenterLat != 999 && GlobalParam.AppMainCenterLng != 999){
				Log.e("zzy", "使用cfg.xml配置信息。。");
				coord = GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat, GlobalParam.AppMainCenterLng);
				step = GlobalParam.AppMainMapZoom;
			}else{
				coord = GeoCoordinate.autoConvertCoord(td.getTourLat(), td.getTourLng());
				step = td.getMaxZoom() + 1;
			}
			GlobalParam.getInstance().setLastSelectedSpotId(td.getId());
			GlobalParam.getInstance().setLastSelectedSpotType(td.getTourType());

			LatLng latlng = new LatLng(coord.getLatitude(),coord.getLongitude());
			Log.e("zzy", "  changeAllSpotCamera 地图层级为： " + step);
			MyApp.saveLog(MyApp.getTimeShort()+"  changeAllSpotCamera 地图层级为： " + step,"Logzzy1.txt");
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, step);
			map.animateCamera(update,1000, null);
		}
	}

	/**
	 * Shows every numbered route marker and its label, and frames them; an empty route leaves the
	 * camera alone.
	 */
	@Override
	public void chnageRouteLineCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		GaodeMarkerObject gmo;
		int nsize = routeLineMarkerList.size();
		for(int i = 0 ; i < nsize; i++){
			gmo = routeLineMarkerList.valueAt(i);
			if(gmo != null){
				if(gmo.getObject() instanceof ITourData && gmo.getRouteNum() != -1){
					if(gmo.getMarker() != null){
						latlngList.add(gmo.getMarker().getPosition());
						gmo.getMarker().setVisible(true);
					}
					if(gmo.getMarkerLabel() != null){
						gmo.getMarkerLabel().setVisible(true);
					}
				}
			}
		}
		if(latlngList.size() >= 1){
			fullMapAnim(latlngList);
		}
	}

	/**
	 * Moves the animation marker straight to coord without animating, changing its icon by
	 * direction. It needs both a coordinate and the moving marker.
	 */
	@Override
	public void mapLineChangePoint(GeoCoordinate coord) {
		if(coord == null || mapLineMarker == null){
			return;
		}
		if(lastInfoWindowMarker != null){
			lastInfoWindowMarker.hideInfoWindow();
		}
		
		LatLng newPoint = new LatLng(coord.getLatitude(),coord.getLongitude());
		LatLng startPoint = mapLineMarker.getPosition();
		
		// Bearings from 90 to 270 inclusive select map_start1 and others map_start, so 45 gives
		// map_start and 180 gives map_start1.
		double angle = MyApp.azimuthAngle(startPoint.latitude, startPoint.longitude, newPoint.latitude, newPoint.longitude);
		String markerIconName = "map_start";
		if(angle >= 90 && angle <= 270){
			markerIconName = "map_start1";
		}
		String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerIconName;
		
		if(new File(markerIcon).exists()){
			mapLineMarker.setIcon(BitmapDescriptorFactory.fromBitmap(ImageTools .makeScaledBitmap(markerIcon)));
		}
		mapLineMarker.setPosition(newPoint);
	}

	/**
	 * Starts one animated leg from the moving marker's current position to coord. A tour spot gets
	 * 3500 ms so there is time to reach play range; other points get 200 ms.
	 */
	@Override
	public void mapLineAnimStart(GeoCoordinate coord) {
		if(coord == null || mapLineMarker == null){
			return;
		}
		if(lastInfoWindowMarker != null){
			lastInfoWindowMarker.hideInfoWindow();
		}
		
		if(coord.getTag() instanceof ITourData){
			duration = 3500;
		}else{
			duration = 200;
		}
		
		// Resetting the played id lets the spot at the end of this leg start playback again.
		currentPlayId = -1;
		currentPlayPath = "";
		LatLng newPoint = new LatLng(coord.getLatitude(),coord.getLongitude());
		LatLng startPoint = mapLineMarker.getPosition();
		
		double angle = MyApp.azimuthAngle(startPoint.latitude, startPoint.longitude, newPoint.latitude, newPoint.longitude);
		String markerIconName = "map_start";
		if(angle >= 90 && angle <= 270){
			markerIconName = "map_start1";
		}
		String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerIconName;
		
		if(new File(markerIcon).exists()){
			mapLineMarker.setIcon(BitmapDescriptorFactory.fromBitmap(ImageTools .makeScaledBitmap(markerIcon)));
		}
		animateTo(startPoint, newPoint);
	}

	/**
	 * Stores both endpoints and the play distance, stamps the start time and schedules the first
	 * tick 50 ms later. A null endpoint does nothing.
	 */
	public void animateTo(LatLng startPoint,LatLng newPoint) {
		if(startPoint == null || newPoint == null){
			return;
		}
		newPosition = newPoint;

		AT_startPosition_lat = startPoint.latitude;
		AT_startPosition_lng = startPoint.longitude;
		newPosition_lat = newPoint.latitude;
		newPosition_lng = newPoint.longitude;
		// Playback starts within a quarter of the leg's length from the end; a 200 m leg gives 50
		// m.
		playDist = LocalLocationService.getDistance(AT_startPosition_lat, AT_startPosition_lng, newPosition_lat, newPosition_lng)/4;
		// The longitude gap is kept under 180 degrees so the marker takes the short way. Start 179
		// and end -179 become 179 and 181, a gap of 2.
		if(Math.abs(newPosition_lng - AT_startPosition_lng)  > 180){
			if(newPosition_lng > AT_startPosition_lng){
				newPosition_lng -= 360d;
			}else{
				newPosition_lng += 360d;
			}
		}

		currentTimer = new Date().getTime();
		mHandler.postDelayed(mUpdateSeekBar, 50);
	}

	
	protected void updateAnim(){
        animateStep(currentTimer);
	}
	/**
	 * Places the moving marker on the straight line between the endpoints, in proportion to
	 * elapsed time. It pans the camera when the marker leaves the view and starts spot playback
	 * once the target is within playDist. It then schedules the next tick. When the leg's time is
	 * up, it snaps to the end and finishes the leg.
	 */
	public void animateStep(long startTime) {

		long ellapsedTime = (new Date()).getTime() - startTime;
		// The long elapsed time is divided by the double duration in floating point. 100 ms into a
		// 200 ms leg gives 0.5, the midpoint.
		double durationRatio = ellapsedTime / duration;
		
		double easingDurationRatio = durationRatio;
		
		if (durationRatio < 1) {
			LatLng deltaPosition = new LatLng(AT_startPosition_lat + (newPosition_lat - AT_startPosition_lat) * easingDurationRatio,
					 						  AT_startPosition_lng + (newPosition_lng - AT_startPosition_lng) * easingDurationRatio);
			
			mapLineMarker.setPosition(deltaPosition);
			// The pan keeps the current zoom.
			if(!map.getProjection().getVisibleRegion().latLngBounds.contains(deltaPosition)){
				moveLatLng(deltaPosition,false);
			}
			//触发播放
			GeoCoordinate coord = mMapLineAnim.getCoord();
			if(mMapLineAnim.isTarget() && coord != null && (coord.getTag() instanceof SpotPlace || coord.getTag() instanceof SceneObject)){
				ITourData td = (ITourData) coord.getTag();
				double dist = LocalLocationService.getDistance(deltaPosition.latitude, deltaPosition.longitude, newPosition_lat, newPosition_lng);
				Log.e("test", "dist " + dist + "  td.getTourRadius() " + td.getTourRadius() + " currentPlayId " + currentPlayId);
				// currentPlayId stops the same spot from starting again on every tick once it is
				// in range.
				if(dist <= playDist && currentPlayId != td.getTourId()){
					Log.e("test", " 进入播报范围:" + td.getTourId());
					startSpotPlay(td);
				}
			}
			
			mHandler.postDelayed(mUpdateSeekBar, 50);
		} else {
			// Uses the stored end point rather than the last interpolated one, so the marker lands
			// exactly.
			mapLineMarker.setPosition(newPosition);
			autoAnimateFinish();
		}
	}
	/**
	 * While mMapLineAnim's start and stop indexes differ, it moves on to the next point. Once they
	 * meet, it reports event 2, moves the spot index past the stop and presents the footprint
	 * action found there.
	 */
	public void autoAnimateFinish() {
		int startIndex = mMapLineAnim.getStartIndex();
		int stopIndex = mMapLineAnim.getStopIndex();
		int spotIndex = mMapLineAnim.getSpotIndex();
		
		if (startIndex != stopIndex) {
			mMapLineAnim.autoCompNextPoint();
		} else {
			if(mapAction != null){
				mapAction.footAnimEvent(2);
			}
			int spotIndex1 = stopIndex + 1;
			mMapLineAnim.setSpotIndex(spotIndex1);
			GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);
			if (coord != null && coord.getTag() instanceof TraceAction) {
				if(lastInfoWindowMarker != null){
					lastInfoWindowMarker.hideInfoWindow();
				}
				TraceAction action = (TraceAction) coord.getTag();
				if (action != null) {
					GaodeMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
					if (gmo != null) {
						switch (action.getType()) {
						// Audio actions play the timestamp-named .amr file from the trace line's
						// folder.
						case 1:{
							String strAudio =DefinitionAdv.getTraceLineFilder(mLine)+ action.getTimeStamp()+".amr";
							currentPlayId = action.getTimeStamp();
							currentPlayPath = strAudio;
							TourWebAppInterface.footAudioPlay(""+action.getTimeStamp(), mLine, true);
							break;
						}
						default:
							currentPlayId = action.getTimeStamp();
							// The title carries the timestamp because getInfoWindow parses it back
							// to find this marker and its action.
							gmo.getMarker().setTitle(""+action.getTimeStamp());
							gmo.getMarker().showInfoWindow();
							// delayedRun is called six seconds after the info window opens.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									delayedRun();
								}
							}, 6000);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 隐藏路线图外的图标
	 */
	public void hideNotRouteLineMarker(){
		// Hides regular SpotPlace markers whose route number is below 1.
		int nsize = markerList.size();
		for(int i = 0 ; i < nsize ; i++){
			GaodeMarkerObject gmo = markerList.valueAt(i);
			if(gmo != null && gmo.getObject() instanceof SpotPlace && gmo.getRouteNum() < 1)
				gmo.getMarker().setVisible(false);
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}
	/**
	 * Debounces camera stops: only the first stop schedules a refresh 100 ms later. Further stops
	 * are ignored until changeMarkerSatus clears the lock.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		if(!changeMarkerLockSatus){
			changeMarkerLockSatus = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeMarkerSatus();
				}
			}, 100);
		}
	}

	/**
	 * 根据地图位置调整图标状态
	 */
	@Override
	public void changeMarkerSatus(){
		// Updates regular spot markers for the current view. It reports the view to mapAction,
		// drops markers that left it or belong to the route, and adds markers for spots that
		// entered it. Labels of crowded spots are hidden, and the draw order is reset at the end.
		// Nothing is done while FloatWindowService reports home.
		if(!FloatWindowService.isHome()){
			// pt is the screen position of the camera centre, so doubling it gives the opposite
			// corner. A centre at (540, 900) gives the corner (1080, 1800).
			Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);

			int halfX = pt.x/2;
			int halfY = pt.y/2;

			LatLng startLatlng = map.getProjection().fromScreenLocation(new Point(0,0));
			LatLng stopLatlng = map.getProjection().fromScreenLocation(new Point(pt.x * 2,pt.y * 2));

			// mapAction gets coordinates passed through autoEncryptCoord, while the spot query
			// below uses the raw ones.
			GeoCoordinate minCoord = GeoCoordinate.autoEncryptCoord(startLatlng.latitude,startLatlng.longitude);
			GeoCoordinate maxCoord = GeoCoordinate.autoEncryptCoord(stopLatlng.latitude,stopLatlng.longitude);
			if(mapAction != null){
				mapAction.mapCameraChangeFinish(map.getCameraPosition().zoom,minCoord,maxCoord);
			}

			GeoCoordinate minCoord2 = new GeoCoordinate(startLatlng.latitude,startLatlng.longitude);
			GeoCoordinate maxCoord2 = new GeoCoordinate(stopLatlng.latitude,stopLatlng.longitude);
			SparseArray<GeoCoordinate> spotLists;
			// While a route plays, an empty list is used, so every ITourData marker is removed
			// below.
			if(isPlayRoute){
				spotLists = new SparseArray<GeoCoordinate>();
			}else{
				spotLists = MyApp.getSpotListForCoordinate(map.getCameraPosition().zoom, minCoord2, maxCoord2);
			}
			Log.e("zzy", "changeMarkerSatus spotLists.size() " + spotLists.size());
			MyApp.saveLog(MyApp.getTimeShort()+"changeMarkerSatus spotLists.size() " + spotLists.size(),"Logzzy1.txt");
			// Removals are collected first and applied after the loop, because removing entries
			// from a SparseArray during index iteration shifts the indexes.
			List<Integer> removeKeys = new ArrayList<Integer>();
			int index;
			int nsize = markerList.size();
			for(index = 0;index < nsize;index++){
				GaodeMarkerObject gmo = markerList.valueAt(index);
				if(gmo != null && gmo.getObject() instanceof ITourData){
					ITourData td = (ITourData) gmo.getObject(); 
					GeoCoordinate coord = spotLists.get(td.getTourId());
					GaodeMarkerObject routeGmo = routeLineMarkerList.get(td.getTourId());
					if(coord == null || routeGmo != null){
						if(gmo.getMarker() != null){
							gmo.getMarker().remove();
							gmo.setMarker(null);
						}
						if(gmo.getMarkerLabel() != null){
							gmo.getMarkerLabel().remove();
							gmo.setMarkerLabel(null);
						}
						removeKeys.add(markerList.keyAt(index));
					}
				}
			}
			// The selected spot's regular marker is removed and the spot is left out of the new
			// list, so it is not rebuilt under the highlight.
			if(selectMarkerObject != null && (selectMarkerObject.getObject() instanceof ITourData)){
				ITourData td = (ITourData) selectMarkerObject.getObject();
				GaodeMarkerObject gmo = markerList.get(td.getTourId());
				if(gmo != null){
					if(gmo.getMarker() != null){
						gmo.getMarker().remove();
						gmo.setMarker(null);
					}
					if(gmo.getMarkerLabel() != null){
						gmo.getMarkerLabel().remove();
						gmo.setMarkerLabel(null);
					}
					removeKeys.add(td.getTourId());
				}
				if(spotLists.indexOfKey(td.getTourId()) != -1){
					spotLists.remove(td.getTourId());
				}
			}
            int i1, nsize1;
			for(index = 0 ; index < removeKeys.size() ; index++){
				GaodeMarkerObject gmo = markerList.get(removeKeys.get(index));
				if(gmo != null){
					clearMarkerObject(gmo);
					markerList.remove(removeKeys.get(index));
				}
			}
			nsize1 = spotLists.size();
			// Grouping distance for the current zoom, truncated to an integer level.
			int mapScaleDist = GlobalParam.getMapScale((int)map.getCameraPosition().zoom);
			for(index = 0 ; index < nsize1 ;index++){
				GeoCoordinate coord = spotLists.valueAt(index);
				if(coord != null && coord.getTag() instanceof ITourData){
					ITourData td = (ITourData) coord.getTag();
					GaodeMarkerObject routeGmo = routeLineMarkerList.get(td.getTourId());
					// Spots already shown, or shown as route markers, are not added again.
					if(markerList.get(td.getTourId()) == null && routeGmo == null){
						GaodeMarkerObject gmo = createMarkerObject(coord);
						markerList.put(td.getTourId(), gmo);
					}
				}
			}
			SparseArray<Integer> groupLists = new SparseArray<Integer>();
			SparseArray<Integer> tmpGroupLists = new SparseArray<Integer>();
			nsize1 = markerList.size();
			// Grouping runs only when labels are shown; without labels, no label is created or
			// shown below.
			if(mapAction.isShowMarkerLabel()){
				for(index = 0; index < nsize1; index++){
					GaodeMarkerObject gmo = markerList.valueAt(index);
					if(gmo != null && (gmo.getObject() instanceof SpotPlace || gmo.getObject() instanceof SceneObject)){
						tmpGroupLists.clear();
						ITourData td = (ITourData) gmo.getObject();
						// Each ungrouped SpotPlace or SceneObject is compared with later entries
						// that are not yet grouped, and pairs closer than half the scale distance
						// are collected. A SpotPlace is never grouped with a SceneObject that
						// comes after it in the list.
						if(groupLists.get(td.getTourId()) == null){
							for(i1 = (nsize1 - 1) ; i1 > index ; i1 --){
								GaodeMarkerObject gmo2 = markerList.valueAt(i1);
								if(gmo2 != null && (gmo2.getObject() instanceof SpotPlace || gmo2.getObject() instanceof SceneObject)){
									ITourData td2 = (ITourData)gmo2.getObject();
									if(groupLists.get(td2.getTourId()) == null && 
										(!((gmo.getObject() instanceof SpotPlace) && (gmo2.getObject() instanceof SceneObject)))){
										double dist = LocalLocationService.compDist(td.getTourLat(),td.getTourLng(),
																					 td2.getTourLat(),td2.getTourLng());
										if(dist < (mapScaleDist / 2)){
											tmpGroupLists.put(td2.getTourId(),td2.getTourId());
										}
									}
								}
							}
						}
						// A SpotPlace is grouped only when at least two neighbours are close. With
						// a scale of 400 the limit is 200: spot A with B at 150 and C at 180
						// groups all three, but with B alone nothing is grouped.
						if((gmo.getObject() instanceof SpotPlace) && tmpGroupLists.size() > 1){
							groupLists.put(td.getTourId(), td.getTourId());
							for(int s = 0 ;s < tmpGroupLists.size() ; s ++){
								int val = tmpGroupLists.keyAt(s);
								groupLists.put(val,val);
							}
						}
					}
				}
			}
			// Grouped spots lose their labels and the others get labels created and shown.
			for(index = 0; index < nsize1; index++){
				GaodeMarkerObject gmo = markerList.valueAt(index);
				if(gmo != null && gmo.getObject() instanceof ITourData){
					if(groupLists.get(((ITourData)gmo.getObject()).getTourId()) == null && mapAction.isShowMarkerLabel()){
						if(gmo.getMarkerLabel() == null){
							createMarkerLabel(gmo);
						}
						if(gmo.getMarkerLabel() != null){
							gmo.getMarkerLabel().setVisible(true);
						}
					}else{
						if(gmo.getMarkerLabel() != null){
							gmo.getMarkerLabel().remove();
							gmo.setMarkerLabel(null);
						}
					}
				}
			}
			nsize1 = markerList.size();
			for(index = 0 ; index < nsize1 ;index++){
				GaodeMarkerObject gmo = markerList.valueAt(index);
				if(gmo != null && gmo.getObject() instanceof SceneObject && gmo.getMarker() != null){
					gmo.getMarker().setToTop();
				}
			}
			groupLists.clear();
			spotLists.clear();
			// The setToTop calls run from lowest to highest priority: scenes, then route markers,
			// then the highlight, then the user's marker, which ends up on top.
			if(routeLineMarkerList.size() > 0){
				allRouteMarkerTop();
			}
			if(selectMarker != null){
				selectMarker.setToTop();
			}
			if(myMarker != null){
				myMarker.setToTop();
			}
		}
		// Cleared also when FloatWindowService.isHome() is true, so later camera events still
		// schedule a refresh.
		changeMarkerLockSatus = false;
	}
	/**
	 * Ends the highlight and brings back the spot's normal marker. A route marker is shown again.
	 * A regular spot whose highlight lies in the extended view area gets a new marker and label in
	 * markerList, because changeMarkerSatus removed the old one. The highlight overlays are then
	 * removed and the circle is hidden.
	 */
	public void clearSelectMarker(){
		// Nothing is selected when either the object or the highlight marker is missing.
		if(selectMarkerObject == null || selectMarker == null ){
			return;
		}
		if(selectMarkerObject.getObject() instanceof ITourData){
			ITourData td = (ITourData) selectMarkerObject.getObject();
			GaodeMarkerObject gmo = routeLineMarkerList.get(td.getTourId());
			// A route marker is never removed by the highlight, only hidden. Making it visible
			// again is enough here; the highlight itself is still removed below.
			if(gmo != null){
				if(gmo.getMarker() != null ){
					gmo.getMarker().setVisible(true);
				}
			}else{
				Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);

				int x1 = pt.x / 2;
				int y1 = pt.y / 2;

				// The query area reaches half a centre-offset past each edge. A centre at (540,
				// 900) gives corners (-270, -450) and (1350, 2250).
				LatLng startLatlng = map.getProjection().fromScreenLocation(new Point(-x1, -y1));
				LatLng stopLatlng = map.getProjection().fromScreenLocation(new Point(pt.x * 2 + x1, pt.y * 2 + y1));

				GeoCoordinate minCoord2 = new GeoCoordinate(startLatlng.latitude,startLatlng.longitude);
				GeoCoordinate maxCoord2 = new GeoCoordinate(stopLatlng.latitude,stopLatlng.longitude);
				
				GeoCoordinate coord = new GeoCoordinate(selectMarker.getPosition().latitude,selectMarker.getPosition().longitude);
				Rectangle rect = new Rectangle(minCoord2.getLatitude(),minCoord2.getLongitude(),maxCoord2.getLatitude(),maxCoord2.getLongitude());
				if(Rectangle.InRectangle(rect, coord)){
					coord = MyApp.getSpotForTourId(td.getTourId());
					if(coord != null){
						gmo = createMarkerObject(coord);
						createMarkerLabel(gmo);
						if(gmo.getMarkerLabel() != null){
							gmo.getMarkerLabel().setVisible(true);
						}
						markerList.put(td.getTourId(), gmo);
					}
				}
			}
		}
		if(selectMarker != null){
			selectMarker.remove();
			selectMarker = null;
		}
		if(selectCircle != null){
			selectCircle.setVisible(false);
		}
		if(selectMarkerLabel != null){
			selectMarkerLabel.remove();
			selectMarkerLabel = null;
		}
		// The selected object's own overlays are removed unless it is stored in
		// routeLineMarkerList, whose markers stay.
		if(routeLineMarkerList.indexOfValue(selectMarkerObject) < 0)
			clearMarkerObject(selectMarkerObject);
		selectMarkerObject = null;
	}
	/**
	 * Raises every route marker above the regular spot markers.
	 */
	public void allRouteMarkerTop(){
		int nsize = routeLineMarkerList.size();
		for(int i = 0; i < nsize ;i ++){
			GaodeMarkerObject gmo = routeLineMarkerList.valueAt(i);
			if(gmo != null && gmo.getMarker() != null){
				gmo.getMarker().setToTop();
			}
		}
	}

	/**
	 * Rebuilds a regular spot's marker and label from current spot data once its icon file exists.
	 * When the id has no regular marker but is the one highlighted, it re-selects the spot so the
	 * highlight picks up the new icon.
	 */
	@Override
	public void refreshMarkerIcon(int id) {
		GaodeMarkerObject gmo = markerList.get(id);
		if(gmo != null){
			String markerIcon = gmo.getIconPath();
			if (new File(markerIcon).exists()) {
				GeoCoordinate coord = MyApp.getSpotForTourId(id);
				if(coord != null){
					clearMarkerObject(gmo);
					
					gmo = createMarkerObject(coord);
					String markerLabelIcon = gmo.getSpotLabelPath();
					if(new File(markerLabelIcon).exists()){
						createMarkerLabel(gmo);
					}
					markerList.put(id, gmo);
				}
			}
		}else{
			if(selectMarkerObject != null && selectMarker != null){
				if(selectMarkerObject.getObject() instanceof ITourData){
					ITourData td = (ITourData) selectMarkerObject.getObject();
					if(td.getTourId() == id){
						selectPoi(id);
					}
				}
			}
		}
	}

	/**
	 * Recreates the label of a regular spot marker once its label file exists.
	 */
	@Override
	public void refreshMarkerLabel(int id) {
		GaodeMarkerObject gmo = markerList.get(id);
		if(gmo != null){
			String markerLabelIcon = gmo.getSpotLabelPath();
			if(new File(markerLabelIcon).exists()){
				createMarkerLabel(gmo);
			}
		}
	}

	/**
	 * Removes the user's marker, accuracy circle and dotted link. The next initLatlng call then
	 * starts again in the branch that creates them.
	 */
	@Override
	public void locationException() {
		MyApp.saveLog(MyApp.getTimeShort()+" locationException ... ","Logzzy1.txt");
		if(myMarker != null){
			myMarker.remove();
			myMarker = null;
		}
		if(myCircle != null){
			myCircle.remove();
			myCircle = null;
		}
		if(myPolyline != null){
			myPolyline.remove();
			myPolyline = null;
		}
	}
}
