/*
 * Draws a tour map on a Google map: spot markers for the area in view, footprint markers and red
 * footprint polylines, a blue recommended route through numbered stops, the user's position, a
 * selection overlay and a marker that is animated along a line. The constructor registers this
 * object as the map's listener and runs init, which draws footprints, route and selected spot in
 * that order and posts ansyInitMap one second later. Camera moves are debounced through
 * changeMarkerLockSatus into changeMarkerSatus, which rebuilds markerList from the spots in view
 * and hides labels of crowded spots. While a spot is selected, its plain marker is hidden and
 * selectMarker, selectMarkerLabel and selectCircle are drawn in its place. Line animation runs
 * mapLineAnimStart, then animateTo, then 50 ms frames of animateStep on mHandler until
 * autoAnimateFinish asks mMapLineAnim for the next point or ends the run.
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

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.AlikeMarkerObject;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements each map callback interface itself, so the constructor can register this one object
 * for clicks, info windows, camera changes and load, and forwards results to the IMapAction host
 * held by the superclass.
 */
public class GoogleMapLayout extends AbstractMapLayout implements GoogleMap.OnMarkerClickListener ,GoogleMap.OnMapLoadedCallback ,GoogleMap.OnInfoWindowClickListener,GoogleMap.InfoWindowAdapter ,GoogleMap.OnCameraChangeListener,TouchableWrapper.OnGoogleMapTouchListener, GoogleMap.OnMapClickListener{
	/**
	 * Shared marker drawn on top of the selected object; created on the first selection and moved
	 * on later ones, removed by clearSelectMarker.
	 */
	private Marker selectMarker = null;
	private Marker selectMarkerLabel = null;
	/**
	 * Circle of the selected spot's tour radius; clearSelectMarker only hides it, so later
	 * selections reuse it.
	 */
	private Circle selectCircle;
	/**
	 * Marker object the selection overlay stands for; its own marker is hidden by
	 * initSelectMarkerPlay while it is selected.
	 */
	private GoogleMarkerObject selectMarkerObject=null;
	/**
	 * Plain spot markers keyed by tour id; changeMarkerSatus adds and drops entries as the view
	 * changes, and changeSpotPoint stores on-site objects under 200000 plus their id.
	 */
	SparseArray<GoogleMarkerObject> markerList = new SparseArray<GoogleMarkerObject>();
	/**
	 * Footprint markers keyed by TraceAction timestamp; getInfoWindow turns a marker title back
	 * into this key.
	 */
	LongSparseArray<GoogleMarkerObject> footMarkerList = new LongSparseArray<GoogleMarkerObject>();
	/**
	 * Numbered route-stop markers keyed by tour id, filled from routeList by initRouteList.
	 */
	SparseArray<GoogleMarkerObject> routeLineMarkerList = new SparseArray<GoogleMarkerObject>();
	/**
	 * One polyline per chunk of footprint points; index j holds chunk j as built by traceLineDraw.
	 */
	List<Polyline> footPolylineList = new ArrayList<Polyline>();
	/**
	 * Moving marker of the line animation, plus its one-metre circle and the fixed marker at the
	 * line's last point.
	 */
	private Marker mapLineMarker = null;
	private Circle mapLineCircle = null;
	private Marker mapLineStopMarker=null;
	private GoogleMap map;
	/**
	 * User position marker and accuracy circle, created on the first initLatlng call and removed
	 * by locationException.
	 */
	private Marker myMarker;
	private Circle myCircle;
	/**
	 * Red segment from the last trace point to the user's marker, rebuilt on each location update.
	 */
	Polyline myPolyline=null;
	Polyline routeLine; //推荐线
	/**
	 * Marker whose info window was last built by getInfoWindow; clicks and animation steps hide it
	 * before anything else happens.
	 */
	Marker lastInfoWindowMarker=null;
	/**
	 * Start point of the current animation segment, read on every frame by animateStep.
	 */
	double AT_startPosition_lat=0; 
	double AT_startPosition_lng=0;
	/**
	 * End point of the segment; the longitude may be shifted by 360 degrees in animateTo so
	 * interpolation takes the short way round.
	 */
	double newPosition_lat=0; 
	double newPosition_lng=0;
	/**
	 * Distance from the end point within which a spot target starts playing; animateTo sets it to
	 * a quarter of the segment length.
	 */
	double playDist=10.0;
	LatLng newPosition=null;	
	/**
	 * Wall-clock start of the current segment in milliseconds, and its length in milliseconds
	 * (3500 for spot targets, 200 otherwise).
	 */
	long currentTimer=0;
	double duration = 100.0;
	/**
	 * Points per footprint polyline chunk; traceLineDraw keeps a chunk whose polyline already
	 * holds this many points instead of redrawing it.
	 */
	static final int maxGroupPoints=50;
	/**
	 * A Handler built with no looper binds to the constructing thread's looper, so the delayed
	 * init, the debounced marker refresh and the animation frames all run on that thread.
	 */
	protected final Handler mHandler = new Handler();
	/**
	 * Listeners are only registered when map is non-null; mapAction is stored before init so the
	 * runnable init posts can read the field.
	 */
	public GoogleMapLayout(GoogleMap map,IMapAction mapAction) {
		this.map = map;
		if (map != null) {
			map.setOnMarkerClickListener(this);
			map.setOnInfoWindowClickListener(this);
			map.setInfoWindowAdapter(this);
			map.setOnMapClickListener(this);
			map.setOnCameraChangeListener(this);
			map.setOnMapLoadedCallback(this);
		}
		this.mapAction = mapAction;
		init(mapAction);
	}

	@Override
	public void clear() {
		// The superclass is cleared first, then every overlay this class owns is removed from the
		// map and its reference dropped so later calls create fresh ones.
		super.clear();
		// Stopping the animation makes any frame still posted on mHandler skip updateAnim, because
		// mUpdateSeekBar checks isStop before each step.
		if (mMapLineAnim!=null)
		    mMapLineAnim.setStop(true);
		int nsize = footMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(footMarkerList.valueAt(i));
		}
		footMarkerList.clear();
		nsize = routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
		nsize = markerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(markerList.valueAt(i));
		}
		markerList.clear();
		// Each polyline is removed from the map before the list is emptied; clearing the list
		// alone would leave the lines drawn.
		for(int i=0;i<footPolylineList.size();i++){
			footPolylineList.get(i).remove();
		}
		footPolylineList.clear();
		if(routeLine!=null){
			routeLine.remove();
			routeLine = null;
		}
		if(selectCircle!=null){
			selectCircle.remove();
			selectCircle=null;
		}
		if(myCircle!=null){
			myCircle.remove();
			myCircle = null;
		}
		if(myMarker!=null){
			myMarker.remove();
			myMarker=null;
		}
		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		if(mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker=null;
		}
		if(myPolyline!=null){
			myPolyline.remove();
			myPolyline=null;
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (mapAction != null) {
			mapAction.mapOnClick();
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			super.resetMapTimer();
		}
		if(event.getAction()==MotionEvent.ACTION_UP){
		}
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	@Override
	public View getInfoWindow(Marker marker) {
		String title = marker.getTitle();
		// -1 stays as the key when the title is null or not a number, since Long.valueOf then
		// throws; such markers get the default window.
		long key = -1;
		try {
			key = Long.valueOf(marker.getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (key == -1)
			return null;
		GoogleMarkerObject gmo = footMarkerList.get(key);
		if (gmo != null) {
			// Footprint entries can hold a SpotPlace; those keep the default window, every other
			// entry is cast to TraceAction.
			if (gmo.getObject() instanceof SpotPlace) {
				return null;
			}
			View view = null;
			lastInfoWindowMarker=marker;
			TraceAction action = (TraceAction) gmo.getObject();
			// Layouts are inflated through the host, so the host must be an Activity or the cast
			// throws ClassCastException.
			Activity mActivity=((Activity)mapAction);
			if (action != null && mActivity != null) {
				// Type 1 gets no custom window, type 0 gets an image and any other type a text
				// note.
				switch (action.getType()) {
				case 1: // 语音
					 return null;	
				case 0: // 图片
					 // The local copy lives at foot folder + line MD5 + separator + title +
					 // ".jpg"; when it exists the layout is chosen from the decoded bitmap, wide
					 // images using view_marker_img and tall or square ones view_marker_img2.
					 String imgPath=DefinitionAdv.getFootfolder()+mLine.getTraceLineMd5()+File.separator+title+".jpg";
					 if (new File(imgPath).exists()){
						 Bitmap bitmap=ImageDownLoader.getShareImageDownLoader().showCacheBitmap(imgPath);
						 if(bitmap!=null){
							 if (bitmap.getWidth()>bitmap.getHeight()){
								    view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
							 }else{
								    view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
							 }
							 RoundedImageView iv_icon = (RoundedImageView) view.findViewById(R.id.iv_icon);
							 iv_icon.setImageBitmap(bitmap);
						 }
						 // When the file exists but the cache returns no bitmap, view is still
						 // null here, so the default window is shown.
						 return view;
					 }					
				     // Without a local file the image is loaded from a URL, and the view is sized
				     // from the dimensions stored on the action.
				     int width=DefinitionAdv.getScreenWidth();
					 int resid=R.drawable.def_load;
					 if (action.getImageWidth() > action.getImageHeight()) {
						view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
					} else {
						view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
					}
					RoundedImageView iv_icon = (RoundedImageView) view.findViewById(R.id.iv_icon);
					// -1 in either dimension means the size is unknown, so the view keeps its
					// layout size. Example with screen width 1080: a 4000x3000 image gets height
					// 3000*1080/4000 = 810, a 3000x4000 image gets 1080*1.2 = 1296.
					if (action.getImageWidth() != -1 && action.getImageHeight() != -1) {
						iv_icon.setImageWidth(width);
						if (action.getImageHeight() > action.getImageWidth()) {
							iv_icon.setImageHeight((int) (width * 1.2));
						} else {
							int h = action.getImageHeight() * width / action.getImageWidth();
							iv_icon.setImageHeight(h);
						}
					}
					// Tall images get the tall placeholder while the download runs.
					if (action.getImageWidth()<action.getImageHeight()){
						resid=R.drawable.def_load2;
					}
					// The image view is given the remote URL (share URL + MD5 + "/" + timestamp +
					// ".jpg") together with the local path to save to, plus the placeholder.
					String picpath= action.getActionImagePath(mLine.getTraceLineMd5());
					String url=DefinitionAdv.getShareUrl()+mLine.getTraceLineMd5()+"/"+action.getTimeStamp()+".jpg";
					iv_icon.setUrl(url,picpath,resid);
					return view;
				default:
					view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_context, null);
					TextView tv_infowindowother = (TextView) view.findViewById(R.id.tv_infowindowother);
					tv_infowindowother.setText(action.getActionNote());
					return view;
				}
			}
		}
		return null;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		View view = null;					
		return view;
	}

	@Override
	public void onMapLoaded() {
	}
	
	/**
	 * Runs one second after init; without a host the map type defaults to 100, and the host then
	 * receives event 1999.
	 */
	private void ansyInitMap(){
		int type=100;
		if (mapAction != null) {
			type = mapAction.getInitMapType();			
		}
		initMap(type);
		if (mapAction!=null){
			mapAction.footAnimEvent(1999);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		super.resetMapTimer();
		if (lastInfoWindowMarker!=null){
			lastInfoWindowMarker.hideInfoWindow();
		}
		Log.e("test", "onMarkerClick");
		super.resetMapTimer();
		Object clickObj = null;

		// 1、判断是景点否需要图层最大化
		if (selectMarker != null) {
			if (selectMarker.equals(marker)) {
				if (selectMarkerObject.getObject() instanceof SceneObject) {
					SceneObject so = (SceneObject) selectMarkerObject
							.getObject();
					if (mapAction != null) {
						mapAction.sceneMapFull(so.getScene_id());
						return false;
					}
				}
				return false;
			} else {
				clearSelectMarker();
			}
		}
		// 2、查找被点击的标注
		GoogleMarkerObject gmo;
		// A click may hit either a spot's marker or its label marker, so both are compared.
		int nsize = markerList.size();
		for (int i = 0; i < nsize; i++) {
			gmo = markerList.valueAt(i);
			if (gmo != null) {
				boolean bmarker = marker.equals(gmo.getMarker());
                boolean bmarkerLabel = (gmo.getMarkerLabel() != null && marker.equals(gmo.getMarkerLabel())) ? true : false;
				if ((bmarker || bmarkerLabel)&& gmo.getObject() != null) {
					// For a MarkerGroupObject the host receives clickObj, which has not been
					// assigned on this path.
					if (gmo.getObject() instanceof MarkerGroupObject) {
						if (mapAction != null) {
							mapAction.markerClick(clickObj);
						}
						return false;
					}
					// Explore and alike objects go to the host without drawing the selection
					// overlay.
					if (gmo.getObject() instanceof ExploreObject||gmo.getObject() instanceof AlikeMarkerObject) {
						if (mapAction != null) {
							mapAction.markerClick(gmo.getObject());
						}
						return false;
					}
					// Other spots get the selection overlay before the host is told, so the host
					// sees the selection already drawn.
					clickObj = gmo.getObject();
					initPointCircle(gmo);
					if (mapAction != null) {
						mapAction.markerClick(clickObj);
					}
					return false;
				}
			}
		}

		// Route stops are searched only when no plain marker matched, and are handled like plain
		// spots minus the explore check.
		nsize = routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			gmo = routeLineMarkerList.valueAt(i);
			if (gmo != null) {
				boolean bmarker = marker.equals(gmo.getMarker());
				boolean bmarkerLabel = (gmo.getMarkerLabel() != null && marker.equals(gmo.getMarkerLabel())) ? true : false;
				if ((bmarker || bmarkerLabel)&& gmo.getObject() != null) {
					if (gmo.getObject() instanceof MarkerGroupObject) {
						if (mapAction != null) {
							mapAction.markerClick(clickObj);
						}
						return false;
					}
					clickObj = gmo.getObject();
					initPointCircle(gmo);
					if (mapAction != null) {
						mapAction.markerClick(clickObj);
					}
					return false;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Draws the selection overlay for gmo: its own marker is hidden, status set to 17, and type 0
	 * uses the select icon while any other type uses the play icon. The icon is only replaced when
	 * its file exists, so a reused selectMarker otherwise keeps its previous icon.
	 */
	private void initSelectMarkerPlay(GoogleMarkerObject gmo,int type){
		if(gmo!=null){
			gmo.getMarker().setVisible(false);
			gmo.setStatus(17);
			String markerIcon = gmo.getPlayIconPath();
			if(type==0){
				markerIcon=gmo.getSelectIconPath();
			}
			if (selectMarker == null) {
				// Anchor (0.5, 0.9) puts the icon's bottom centre on the position; the label below
				// uses (0.5, 0.1) so it hangs under the point.
				selectMarker = map.addMarker(new MarkerOptions().position(gmo.getMarker().getPosition()).anchor(0.5f, 0.9f).visible(true));	
			} else {
				selectMarker.setPosition(gmo.getMarker().getPosition());
				selectMarker.setVisible(true);
			}
			if(markerIcon!=null&&(new File(markerIcon)).exists()){
				selectMarker.setIcon(BitmapDescriptorFactory.fromPath(markerIcon));
			}
            // The previous label is always removed, and a new one is only added when the label
            // file exists.
            if(selectMarkerLabel!=null){
            	selectMarkerLabel.remove();
				selectMarkerLabel=null;
			}
            
			if (gmo.getObject() instanceof ITourData) {
				ITourData td = (ITourData) gmo.getObject();
				if (selectCircle == null) {
					selectCircle = map.addCircle(new CircleOptions().center(gmo.getMarker().getPosition()).radius(td.getTourRadius()).strokeWidth(1).strokeColor(mStrokeColor).fillColor(mFillColor));
				} else {
					selectCircle.setVisible(true);
					selectCircle.setRadius(td.getTourRadius());
					selectCircle.setCenter(gmo.getMarker().getPosition());
				}
			}			
			String markerLabelIcon=gmo.getSpotLabelPath();
			if (markerLabelIcon!=null&&(new File(markerLabelIcon)).exists()) {
				selectMarkerLabel = map.addMarker(new MarkerOptions().position(gmo.getMarker().getPosition()).
						anchor(0.5f, 0.1f).icon(BitmapDescriptorFactory.fromPath(markerLabelIcon)).visible(true));
			}
			selectMarkerObject=gmo;			
		}
	}
	
	@Override
	public void changeLastCoordCamera(){
		GeoCoordinate geoCoord = mapAction.getLastCoord();
		if (geoCoord != null) {
			LatLng latlng = new LatLng(geoCoord.getLatitude(),geoCoord.getLongitude());
			moveLatLng(latlng, true);
		}
	}
	
	@Override	
	public void changeMyLocationCamera() {
		if(DefinitionAdv.getDebugStatus()){
			LatLng latlng = map.getCameraPosition().target;
			String strFilePath=DefinitionAdv.getFootfolder()+"google_"+DefinitionAdv.sCfgFile;
			saveCFGFile(strFilePath,map.getCameraPosition().zoom,latlng.latitude,latlng.longitude);	
		}
		// Follows the animated marker when there is one and the user's marker otherwise, keeping
		// the current zoom; in walk mode the zoom is raised to at least 14, so 12 becomes 14 while
		// 16 stays 16.
		Object animObj=mMapLineAnim.getMarker();
		Marker tmpMarker=(Marker)animObj;
		if (tmpMarker==null)
			tmpMarker=myMarker;
		if (tmpMarker != null) {
			float zoom=map.getCameraPosition().zoom;
			if (GlobalParam.isWalkMode()){
				if (zoom < 14){
					zoom = 14;
				}	
			}
			
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), zoom);
			map.animateCamera(update, 1000, null);
		}
	}
	
	@Override
	public void changeAutoPlayTypeCamera() {
		ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
		if (td != null) {
			GeoCoordinate coord=MyApp.getSpotForTourId(td.getTourId());
			if (coord!=null){
				float zoom=map.getCameraPosition().zoom;
				LatLng latlng = new LatLng(coord.getLatitude(),coord.getLongitude());
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
				map.animateCamera(update, 500, null);
			}			
		}
	}
	
	@Override
    public void changeCustomSpotTypeCamera(){
		if (mapAction != null) {
			changeAllSpotCamera();
		}
    }

	/**
	 * status true takes the zoom from the host, false keeps the map's current zoom.
	 */
	private void moveLatLng(LatLng latlng, boolean status) {
		float zoom = map.getCameraPosition().zoom;
		if (status) {
			zoom = mapAction.getMapZoom();
		} else {
			zoom = map.getCameraPosition().zoom;
		}
		moveLatLng(latlng, zoom);
	}
	
	@Override
	public void moveSelectMarker(){
		if(selectMarker!=null){
			moveLatLng(selectMarker.getPosition(), map.getCameraPosition().zoom);
		}
	}

	/**
	 * The CameraPosition is built from only target and zoom, so bearing and tilt fall back to the
	 * builder's defaults; a null target is ignored.
	 */
	private void moveLatLng(LatLng latlng, float zoom) {
		if (latlng != null) {
			CameraPosition position = new CameraPosition.Builder().target(latlng).zoom(zoom).build();
			changeCamera(CameraUpdateFactory.newCameraPosition(position),null);
		}
	}

	/**
	 * Splits footCoordList into polyline chunks; a chunk whose stored polyline already holds
	 * maxGroupPoints points is kept, any other is rebuilt and swapped in at the same index, so
	 * appending a point mostly redraws the tail.
	 */
	private void traceLineDraw(){
		if (TraceCollection.isDrawFootLine()) {
			boolean isDraw = true;
			// Chunk count rounds up; with 120 points, 120/49 = 2 remainder 22, giving 3 chunks.
			int cout=footCoordList.size()/(maxGroupPoints-1);
			if (footCoordList.size()%(maxGroupPoints-1) >0){
				cout += 1;
			}
			for (int j = 0; j < cout; j++) {
				isDraw = true;
				int start = j * maxGroupPoints;
				int stop = start - 1 + maxGroupPoints;
				// Chunks after the first start one index early so neighbouring polylines share a
				// point and leave no gap; with 120 points they cover 0..49, 49..99 and 99..119.
				if (start > 0)
					start = start - 1;
				if (stop >= footCoordList.size())
					stop = footCoordList.size() - 1;
				if (j < footPolylineList.size()) {
					Polyline mPolyline = footPolylineList.get(j);
					int pointSize = mPolyline.getPoints().size();
					if (pointSize == maxGroupPoints) {
						isDraw = false;
					}
				}
				if (isDraw) {
					PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(Color.RED);
					GeoCoordinate coord;
					LatLng latlng;
					for (int k = start; k <= stop; k++) {
						coord = footCoordList.get(k);
						latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
						options.add(latlng);
					}
					// The new polyline is added before the old one at index j is removed from the
					// map and the list, then stored at the same index.
					Polyline mPolyline = map.addPolyline(options);
					if (j < footPolylineList.size()) {
						Polyline mTmpPolyline = footPolylineList.get(j);
						footPolylineList.remove(j);
						mTmpPolyline.remove();
						// Any exception from clearing the old polyline's points is printed and
						// ignored.
						try {
							mTmpPolyline.setPoints(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					footPolylineList.add(j, mPolyline);
				}
			}
			System.gc();
		}
	}
	
	@Override
	public void clearRouteLine(){
		if (routeLine!=null){
			routeLine.remove();
			routeLine=null;
		}
		resetMarkerList();
		clearSelectMarker();
	}
	
	@Override
	public void drawRouteLine(){	
		if (routeList!=null){
			int cout = routeList.size();
			PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(Color.BLUE);
			for(int i=0;i<cout;i++){
				GoogleMarkerObject gmo=routeLineMarkerList.get(routeList.get(i));
				if (gmo!=null){
					options.add(gmo.getMarker().getPosition());
				}
			}			
			if(routeLine!=null){
				routeLine.remove();
				routeLine=null;
			}
			routeLine=map.addPolyline(options);
		}
	}
	
	/**
	 * Replaces gmo's label with a new hidden label marker when the label file exists, or with null
	 * when it does not; callers decide whether to show it.
	 */
	private void createMarkerLabel(GoogleMarkerObject gmo){
		if (gmo!=null){
			String markerLabelIcon=gmo.getSpotLabelPath();
			Marker mMarkerLabel=null;
			if (markerLabelIcon!=null&&(new File(markerLabelIcon)).exists()) {
				mMarkerLabel = map.addMarker(new MarkerOptions().position(gmo.getMarker().getPosition())
						.anchor(0.5f, 0.1f).visible(false).icon(BitmapDescriptorFactory.fromPath(markerLabelIcon)));
			}
			if (gmo.getMarkerLabel()!=null){
				gmo.getMarkerLabel().remove();
				gmo.setMarkerLabel(null);
			}
			gmo.setMarkerLabel(mMarkerLabel);
		}
	}
	
	/**
	 * Selects gmo with the select icon; for an object that is not ITourData, clearSelectMarker
	 * runs at once and takes the overlay and gmo's own marker down again.
	 */
	private void initPointCircle(GoogleMarkerObject gmo){
		if (gmo != null) {
			initSelectMarkerPlay(gmo, 0);
			if (gmo.getObject() instanceof ITourData) {
				ITourData td = (ITourData) gmo.getObject();
				if (selectCircle == null) {
					selectCircle = map.addCircle(new CircleOptions().center(gmo.getMarker().getPosition()).radius(td.getTourRadius()).strokeWidth(1).strokeColor(mStrokeColor).fillColor(mFillColor));
				} else {
					selectCircle.setVisible(true);
					selectCircle.setRadius(td.getTourRadius());
					selectCircle.setCenter(gmo.getMarker().getPosition());
				}
			} else {
				clearSelectMarker();
			}
		}
	}

	@Override
	public void init(IMapAction mapAction) {
		super.init(mapAction);
		Log.e("test","\tmap.getScalePerPixel():");
		if(mapAction!=null) {
			mLine =mapAction.getTraceLine();
			if (mLine != null) {//1、画足迹线
				footCoordList = getFootSource();
				int cout = footCoordList.size();
				// Only coordinates carrying a tag become footprint markers; all coordinates still
				// feed the lines.
				for (int i = 0; i < cout; i++) {
					addTraceMarker(footCoordList.get(i));//2、画足迹点位
				}
				traceLineDraw();
			}
			routeList=mapAction.getCurrentRouteList();//3、生成节点
			if (routeList!=null){
				initRouteList();
				if(mapAction.isDrawTourLine()){
					drawRouteLine();
				}
			}
			int selectId=mapAction.getSelectSpotId();	//4、选中点
			// -1 means no spot is selected on open.
			if (selectId!=-1){
				GeoCoordinate coord=MyApp.getSpotForTourId(selectId);
				selectMarkerObject=createMarkerObject(coord);
				initPointCircle(selectMarkerObject);
			}
			// Map types 3 and 4 start the line animation, type 3 on the footprint and type 4 on
			// the route.
			if (defInitMapType == 3
					|| defInitMapType == 4) {
				initMaplineAnim(defInitMapType);
			}
			if (!mapAction.isMarkerClick()) {
				map.setOnMarkerClickListener(null);
			}
			super.startTimer();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ansyInitMap();
				}
			}, 1000);
		}
	}
	
	@Override
	public void clearMapLineAnim() {
		Marker marker=(Marker)mMapLineAnim.getMarker();
		if (marker!=null){
			marker.remove();
			mMapLineAnim.setMarker(null);
		}
		mMapLineAnim.setStop(true);
		if (mapLineMarker != null) {
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		if(mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker=null;
		}
		changeMarkerSatus();		
	}
	
	@Override
	public void initMaplineAnim(int templateType ){	
		List<GeoCoordinate> dataSource=null;
		if (templateType==3){
			dataSource=getFootSource();
		}else{
			dataSource=getRouteLineSource();
		}
	    mMapLineAnim.init(dataSource);		
		String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "user_normal";	
		LatLng mLatlng=new LatLng(dataSource.get(0).getLatitude(), dataSource.get(0).getLongitude());
		if (mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker=null;
		}
		if (mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker=null;
		}
		if(new File(markerIcon).exists()){
			mapLineMarker = map.addMarker(new MarkerOptions().position(mLatlng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromPath(markerIcon)));
		}else{
			mapLineMarker = map.addMarker(new MarkerOptions().position(mLatlng));
		}
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		// Radius 1 with zero stroke gives a dot-sized circle that mMapLineAnim moves with the
		// marker.
		mapLineCircle = map.addCircle(new CircleOptions().center(mLatlng).radius(1).strokeWidth(0.0f).strokeColor(mStrokeColor).fillColor(mFillColor));
		markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + "map_end";
		mLatlng=new LatLng(dataSource.get(dataSource.size()-1).getLatitude(), dataSource.get(dataSource.size()-1).getLongitude());
		if(new File(markerIcon).exists()){
			mapLineStopMarker = map.addMarker(new MarkerOptions().position(mLatlng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromPath(markerIcon)));
		}else{
			mapLineStopMarker = map.addMarker(new MarkerOptions().position(mLatlng));
		}	
	    mMapLineAnim.setMarker(mapLineMarker);
	    mMapLineAnim.setMarkerCircle(mapLineCircle);
		// Spots not on the route are hidden while the animation runs.
		hideNotRouteLineMarker();
	}
	
	/**
	 * Adds a marker for coord to the map at once and wraps it with the coordinate's tag; the
	 * result is not stored anywhere, so callers must keep it or remove its marker. A null coord
	 * gives null.
	 */
	private GoogleMarkerObject createMarkerObject(GeoCoordinate coord){
		if (coord==null)
			return null;
		LatLng mLatlng = null;
		if(mLatlng==null){
			mLatlng = new LatLng(coord.getLatitude(), coord.getLongitude());
		}
		GoogleMarkerObject gmo = new GoogleMarkerObject();
		gmo.setObject(coord.getTag());
		String markerIcon = gmo.getIconPath();
		Bitmap bitmap = null;			
		// The icon comes from the image cache; when no bitmap is cached the default pin is used.
		if (markerIcon != null) {
			bitmap=ImageDownLoader.getShareImageDownLoader().showCacheBitmap(markerIcon);
		}
		Marker mMarker = null;
		if(bitmap!=null){
			mMarker = map.addMarker(new MarkerOptions().position(mLatlng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
		}else{
			mMarker = map.addMarker(new MarkerOptions().position(mLatlng));
		}
		if (gmo.getMarker() != null) {
			gmo.getMarker().remove();
			gmo.setMarker(null);
		}
		gmo.setMarker(mMarker);
		return gmo;
	}
	
	/**
	 * Numbers stops from 1 in routeList order; ids without a spot are skipped and do not use up a
	 * number, so stops stay consecutive.
	 */
	private void initRouteList(){
		if (routeList!=null){
			int num=1;
			GeoCoordinate coord;
			GoogleMarkerObject gmo;
			int cout = routeList.size();
			for(int i=0;i<cout;i++){
				coord=MyApp.getSpotForTourId(routeList.get(i));
				if (coord!=null){
					gmo=createMarkerObject(coord);
					// The icon path is read again after setRouteNum and applied when its file
					// exists.
					gmo.setRouteNum(num);//更新图标
					String markerIcon = gmo.getIconPath();
					if (markerIcon!=null&&(new File(markerIcon)).exists()) {
						gmo.getMarker().setIcon(BitmapDescriptorFactory.fromPath(markerIcon));	
					}
					createMarkerLabel(gmo);
					if (gmo.getMarkerLabel() != null) {
						gmo.getMarkerLabel().setVisible(true);
					}					
					num++;
					// A repeated tour id replaces the earlier entry in routeLineMarkerList.
					routeLineMarkerList.put(routeList.get(i),gmo);
				}
			}
		}
	}
	
	/**
	 * Footprint markers are keyed by the action's timestamp, so an action with an existing
	 * timestamp replaces the earlier entry.
	 */
	private void addTraceMarker(GeoCoordinate coord){
		if(coord!=null&&coord.getTag()!=null){
			GoogleMarkerObject gmo=createMarkerObject(coord);
			if (gmo!=null){
				TraceAction action=(TraceAction)coord.getTag();
				if (action!=null){
					footMarkerList.put(action.getTimeStamp(), gmo);
				}
			}
		}
	}
	
	@Override
	public void setMyAngle(float angle) {
		if (myMarker != null) {
			CameraPosition cameraPosition = map.getCameraPosition();
			float bearing = cameraPosition.bearing;
			angle = bearing + angle;
			if (angle > 360f) {
				angle -= 360f;
			}
			myMarker.setRotation(angle);
		}
	}

	@Override
	public void initLatlng(double lastLat, double lastLng, int accuracy) {
		GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(lastLat,lastLng);
		LatLng mLatlng = new LatLng(GeoCoord.getLatitude(), GeoCoord.getLongitude());
		if (myMarker == null) {
			myCircle = map.addCircle(new CircleOptions().center(mLatlng).radius(accuracy).strokeWidth(1).strokeColor(mStrokeColor).fillColor(mFillColor));
			
			String markerIcon = DefinitionAdv.getMainResourcefolder() + File.separator + "location";
			Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(markerIcon);
			if(bitmap!=null){
				myMarker = map.addMarker(new MarkerOptions().position(mLatlng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f));				
			}else{
				myMarker = map.addMarker(new MarkerOptions().position(mLatlng));
			}
		} else {
			myMarker.setPosition(mLatlng);
			myCircle.setCenter(mLatlng);
			myCircle.setRadius(GlobalParam.getAppPlayRadius()+accuracy);
		}
		//draw dotted line
		if (mLine!=null){
			// The old segment is removed on every update and redrawn only when the superclass
			// flag, the trace setting and at least one trace point allow it.
			if(myPolyline!=null){
				myPolyline.remove();
				myPolyline=null;
			}
			if (isDrawDottedLine()&&TraceCollection.isDrawFootLine()&&mLine.pointList.size()>=1){
				PolylineOptions options = new PolylineOptions().width(10).color(Color.RED);
				TracePoint tp=mLine.pointList.get(mLine.pointList.size()-1);
				GeoCoordinate coord=GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude());
				LatLng latlng=null;
				latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
				options.add(latlng);
				options.add(myMarker.getPosition());
				myPolyline=map.addPolyline(options);
			}
		}
	}	
	
	@Override
	public void mapFixedZoom() {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom + 2);
		map.animateCamera(update, 1000, new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	private void fullMapAnim(List<LatLng> latlngList){
		fullMapAnim(latlngList,false);
	}
	
	/**
	 * One point centres on it at the host's zoom; several points fit their bounding box with 100
	 * px padding. The caller's list is emptied.
	 */
	private void fullMapAnim(List<LatLng> latlngList,boolean isScale){
		if (latlngList!=null){
			int cout=latlngList.size();
			if (cout >= 1) {
				if (cout == 1) {
					moveLatLng(latlngList.get(0), true);
				} else {
					// The start values lie outside any valid latitude or longitude, so the first
					// point always replaces them; points (10,20) and (12,25) give bounds from
					// (10,20) to (12,25).
					double minLat = 9999, minLng = 9999, maxLat = -9999, maxLng = -9999;
					double latitude = 0, longitude = 0;
					for (int i = 0; i < cout; i++) {
						latitude = latlngList.get(i).latitude;
						longitude = latlngList.get(i).longitude;
						if (latitude < minLat)
							minLat = latitude;
						if (latitude > maxLat)
							maxLat = latitude;
						if (longitude < minLng)
							minLng = longitude;
						if (longitude > maxLng)
							maxLng = longitude;
					}
					// isScale moves the box edges inward before fitting.
					if (isScale){
						float scale=0.3f;
						minLat=minLat+(maxLat - minLat)*scale;
						minLng=minLng+(maxLng - minLng)*scale;
						maxLat=maxLat-(maxLat - minLat)*scale;
						maxLng=maxLng-(maxLat - minLat)*scale;
					}					
					latlngList.clear();
					CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng((maxLat - minLat) / 2 + minLat,(maxLng - minLng) / 2 + minLng) );
					LatLngBounds latlngBounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
					update = CameraUpdateFactory.newLatLngBounds(latlngBounds, 100);
					map.animateCamera(update, new GoogleMap.CancelableCallback() {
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
	
	@Override
	public void changeAllFootCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		GoogleMarkerObject gmo = null;
		int nsize = footMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			gmo = footMarkerList.valueAt(i);
			if (gmo != null && gmo.getObject() instanceof TraceAction&&gmo.getMarker().isVisible()) {
				latlngList.add(gmo.getMarker().getPosition());
			}
		}
		fullMapAnim(latlngList);
	}

	@Override
	public void changeAllSpotCamera() {
		ITourData td = MyApp.getInstance().getMainTourData();
		if (td != null) {
			changeAllSpotCamera(td.getTourId());
		}
	}
	
	@Override
	public void changeAllSpotCamera(int tour_id){
		Log.e("test", "changeAllSpotCamera "+tour_id);
		GeoCoordinate coord=MyApp.getSpotForTourId(tour_id);
		if (coord!=null){
			if(coord.getTag() instanceof ITourData){
				ITourData td = (ITourData) coord.getTag();
				Log.e("test", "changeAllSpotCamera in ");
				float step;
				// The app's main scene uses the saved centre and zoom when all three are set, -1
				// and 999 meaning unset; any other spot is shown at its own centre and its max
				// zoom plus one.
				if (td.getId()==GlobalParam.getInstance().getAppMainSceneId()
						&& td.getTourType()==GlobalParam.getInstance().getAppMainSceneType()
						&& GlobalParam.AppMainMapZoom!=-1 
						&& GlobalParam.AppMainCenterLat!=999
						&& GlobalParam.AppMainCenterLng!=999){
					coord=GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat,GlobalParam.AppMainCenterLng);
					step= GlobalParam.AppMainMapZoom;
				}else{
					coord=GeoCoordinate.autoConvertCoord(td.getTourLat(),td.getTourLng());
					step=td.getMaxZoom()+1;							
				}
				GlobalParam.getInstance().setLastSelectedSpotId(td.getId());
				GlobalParam.getInstance().setLastSelectedSpotType(td.getTourType());
				LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
				Log.e("dev", "  changeAllSpotCamera 地图层级为： "+step);
				MyApp.saveLog(MyApp.getTimeShort()+"  changeAllSpotCamera 地图层级为： "+step, "Logdev1.txt");
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, step);
				map.animateCamera(update, 1000, null);
			}
		}
	}
	
	@Override
	public void chnageRouteLineCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		GoogleMarkerObject gmo=null;
		int nsize=routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			gmo=routeLineMarkerList.valueAt(i);
			if (gmo!=null&&(gmo.getObject() instanceof ITourData)&&gmo.getRouteNum()!=-1){
				if (gmo.getMarker()!=null){
					latlngList.add(gmo.getMarker().getPosition());	
					gmo.getMarker().setVisible(true);
				}
				if (gmo.getMarkerLabel() != null) {
					gmo.getMarkerLabel().setVisible(true);
				}				
			}
		}
		if(latlngList.size()>=1){
			fullMapAnim(latlngList);
		}
	}
	
	/**
	 * Animates with the map's default duration.
	 */
	private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
		map.animateCamera(update, callback);
	}
	
	@Override
	public void selectPoi(int poiId) {
		GeoCoordinate coord = MyApp.getSpotForTourId(poiId);
		if (coord != null && coord.getTag() instanceof ITourData) {
            GoogleMarkerObject gmo=createMarkerObject(coord);
			initPointCircle(gmo);
			if (gmo.getMarker() != null) {
				ITourData tag = (ITourData) coord.getTag();
				moveLatLng(gmo.getMarker().getPosition(),false);
			}
		}
	}

    @Override
    public void changeSpotPoint(String json) {
        Gson gson = new Gson();
        onsiteObject obj = null;
        try {
            obj = gson.fromJson(json, onsiteObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (obj != null) {
            boolean exist = false;
            int tourId = 200000 + obj.id;
            GoogleMarkerObject gmo = markerList.get(tourId);
            Object o = null;
            // An existing marker is moved with its label, shown and given the select icon when
            // that file exists.
            if (gmo != null) {
                exist = true;
                GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(obj.lat,obj.lng);
                LatLng mLatlng = new LatLng(GeoCoord.getLatitude(), GeoCoord.getLongitude());
                gmo.getMarker().setPosition(mLatlng);
                gmo.getMarker().setVisible(true);
                String markerIcon =gmo.getSelectIconPath();
                 if(markerIcon!=null&&(new File(markerIcon)).exists()){
    					gmo.getMarker().setIcon(BitmapDescriptorFactory.fromPath(markerIcon));	
    				}
                 o = gmo.getObject();
                 if (gmo.getMarkerLabel()!=null){
                	 gmo.getMarkerLabel().setPosition(mLatlng);
                 }
            }
            // Otherwise a new marker and hidden label are created from app data; when no spot is
            // found gmo is null and the host receives null.
            if (!exist) {
                GeoCoordinate coord = MyApp.getSpotForTourId(tourId);
                gmo = createMarkerObject(coord);
                if (gmo != null) {
                    markerList.put(tourId, gmo);
                    o = gmo.getObject();
                    createMarkerLabel(gmo);
                }
            }

            if (mapAction != null) {
                mapAction.markerClick(o);
            }
        }
    }

    @Override
    public void spotTypeChange() {
        changeMarkerSatus();
    }

    @Override
    public void resetTourLineForApp(boolean status){
        resetMarkerRouteNum();
        routeList = mapAction.getCurrentRouteList();//3、生成节点
        if (routeList!=null){
            if (routeList.size()>0){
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

    @Override
    public void addTracePointObjectWithApp(TracePoint tp) {
        if (tp != null) {
            if (tp.actionList.size() < 1) {
                addFootAction(tp);//足迹线数据
                traceLineDraw();
            } else {
                TraceAction action = tp.actionList.get(tp.actionList.size() - 1);
                GoogleMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
                if (gmo != null) {
                    gmo.setObject(action);
                } else {
                    addFootAction(action);//足迹线数据
                    GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
                    geoCoord.setTag(action);
                    addTraceMarker(geoCoord);
                    traceLineDraw();
                }
            }
        }
    }


	@Override
	public void autoPlayChange(int poiId) {
		GeoCoordinate coord = MyApp.getSpotForTourId(poiId);
		GoogleMarkerObject gmo=createMarkerObject(coord);
		if (gmo!=null){
			initSelectMarkerPlay(gmo,1);
		}		
	}

	@Override
	public void getLastMapParam() {
		if (mapAction!=null){
			LatLng latlng = map.getCameraPosition().target;
			if (latlng!=null){
				saveMapParam(map.getCameraPosition().zoom, latlng.latitude, latlng.longitude);
			}
		}
	}

	/**
	 * Marks every stop with route number -1, removes its marker and label, then empties the list
	 * and removes the blue line.
	 */
	private void resetMarkerRouteNum(){
		GoogleMarkerObject gmo;
		int nsize=routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			gmo=routeLineMarkerList.valueAt(i);
			if (gmo!=null){
				gmo.setRouteNum(-1);
				if (gmo.getMarker()!=null){
					gmo.getMarker().remove();
				}
				gmo.setMarker(null);
				if (gmo.getMarkerLabel() != null) {
					gmo.getMarkerLabel().remove();
					gmo.setMarkerLabel(null);
				}
			}
		}
		routeLineMarkerList.clear();
		if (routeLine!=null){
			routeLine.remove();
		}
		routeLine=null;
	}

	@Override
	public void getMapCenter() {
		if (mapAction!=null){
			LatLng latlng = map.getCameraPosition().target;
			if (latlng!=null){
				mapAction.sendMapCenter(latlng.latitude, latlng.longitude);
			}
		}
	}

	@Override
	public void mapLineChangePoint(GeoCoordinate coord) {
		if (coord != null&&mapLineMarker!=null) {
			if (lastInfoWindowMarker!=null){
				lastInfoWindowMarker.hideInfoWindow();
			}
			LatLng newPoint = new LatLng(coord.getLatitude(), coord.getLongitude());
			LatLng startPoint = mapLineMarker.getPosition();
			double angle = MyApp.azimuthAngle(startPoint.latitude,
					startPoint.longitude, newPoint.latitude, newPoint.longitude);
			String markerIconName = "map_start";
			if (angle >= 90 && angle <= 270) {
				markerIconName = "map_start1";
			}
			String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerIconName;
			if (new File(markerIcon).exists()) {
				mapLineMarker.setIcon(BitmapDescriptorFactory.fromPath(markerIcon));
			}
			mapLineMarker.setPosition(newPoint);	
		}				
	}	
	
	@Override
	public void mapLineAnimStart(GeoCoordinate coord) {
		if (coord != null&&mapLineMarker!=null) {
			if (lastInfoWindowMarker!=null){
				lastInfoWindowMarker.hideInfoWindow();
			}
			if (coord.getTag() instanceof ITourData) {
				duration = 3500;
			} else {
				duration = 200;
			}
			currentPlayId = -1;
			currentPlayPath = "";
			LatLng newPoint = new LatLng(coord.getLatitude(), coord.getLongitude());//新的位置			
			LatLng startPoint = mapLineMarker.getPosition();
			double angle = MyApp.azimuthAngle(startPoint.latitude,startPoint.longitude,newPoint.latitude,newPoint.longitude);	
			String markerIconName="map_start";
			if (angle>=90 && angle<=270){
				markerIconName="map_start1";
			}
			String markerIcon = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + markerIconName;
			if(new File(markerIcon).exists()){
				mapLineMarker.setIcon(BitmapDescriptorFactory.fromPath(markerIcon));
			}
			animateTo(startPoint, newPoint);
		}		
	}
		
	/**
	 * Keeps both endpoints in fields for animateStep and sets playDist to a quarter of their
	 * distance.
	 */
	public void animateTo(LatLng startPoint, LatLng newPoint) {
		if (startPoint != null && newPoint != null) {
			newPosition=newPoint;
			AT_startPosition_lat=startPoint.latitude;
			AT_startPosition_lng=startPoint.longitude;
			newPosition_lat=newPoint.latitude;
			newPosition_lng=newPoint.longitude;
			playDist = (double) LocalLocationService.getDistance(AT_startPosition_lat,AT_startPosition_lng, newPosition_lat,newPosition_lng) / 4;	
			// A longitude gap over 180 degrees is bridged across the antimeridian: from 179 to
			// -179 the end becomes 181, a 2-degree move instead of 358.
			if (Math.abs(newPosition_lng - AT_startPosition_lng) > 180) {
				if (newPosition_lng > AT_startPosition_lng) {
					newPosition_lng -= 360;
				} else {
					newPosition_lng += 360;
				}
			}
			// The start time is taken here and the first frame posted 50 ms later.
			currentTimer=new Date().getTime();
			mHandler.postDelayed(mUpdateSeekBar, 50);
		}
	}
		
	/**
	 * One animation frame; setStop(true) on mMapLineAnim ends the chain because a stopped
	 * animation posts no further frame.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			if(!mMapLineAnim.isStop())
				updateAnim();								
		}
	};
	
	protected void updateAnim(){
		animateStep(currentTimer);
	}
	
	/**
	 * Moves linearly: ratio is elapsed time over duration, so 100 ms into a 200 ms segment puts
	 * the marker at the midpoint.
	 */
	public void animateStep(long startTime) {
		long ellapsedTime = new Date().getTime() - startTime;
		double durationRatio = ellapsedTime / duration; 
		double easingDurationRatio = durationRatio;
		if (durationRatio < 1) {
			LatLng deltaPosition= new LatLng(AT_startPosition_lat + (newPosition_lat - AT_startPosition_lat) * easingDurationRatio,
					AT_startPosition_lng + (newPosition_lng - AT_startPosition_lng)* easingDurationRatio);		
			mapLineMarker.setPosition(deltaPosition);
			// The camera only follows once the marker leaves the visible region, keeping the
			// current zoom.
			if (!map.getProjection().getVisibleRegion().latLngBounds.contains(deltaPosition)) {
				moveLatLng(deltaPosition, false);
			}
			GeoCoordinate coord=mMapLineAnim.getCoord();
			// On a target segment ending at a spot or scene, play starts once the marker is within
			// playDist of the end and that tour id is not already playing.
			if ( mMapLineAnim.isTarget()
					&&coord!=null&&(coord.getTag() instanceof SpotPlace||coord.getTag() instanceof SceneObject)) {
				ITourData td = (ITourData) coord.getTag();
				double dist = LocalLocationService.getDistance(deltaPosition.latitude,deltaPosition.longitude, newPosition_lat,newPosition_lng);				
				Log.e("test", "dist "+dist+"  td.getTourRadius() "+td.getTourRadius()+" currentPlayId "+currentPlayId);
				if (dist <= playDist && currentPlayId != td.getTourId()) {				    				
					Log.e("test", " 进入播报范围:"+td.getTourId());
					startSpotPlay(td);
				} 
			}
			// Next frame in 50 ms; the ratio is recomputed from the start time, so late frames
			// catch up instead of drifting.
			mHandler.postDelayed(mUpdateSeekBar, 50);
		} else {
			// The last step snaps to the stored end LatLng, which keeps the longitude in range
			// even after the wrap shift.
			mapLineMarker.setPosition(newPosition);	
			autoAnimateFinish();
		}
	}
	
	/**
	 * While the start and stop indices differ, mMapLineAnim picks the next point; otherwise the
	 * run is over, the host receives event 2 and the spot index moves past the end.
	 */
	public void autoAnimateFinish(){
		int startIndex=mMapLineAnim.getStartIndex();
		int stopIndex=mMapLineAnim.getStopIndex();
		int spotIndex=mMapLineAnim.getSpotIndex();
		if (startIndex!=stopIndex){
			mMapLineAnim.autoCompNextPoint();
		}else{
			if (mapAction != null) {
			   mapAction.footAnimEvent(2);
			}
			spotIndex = stopIndex + 1;
		    mMapLineAnim.setSpotIndex(spotIndex);
			GeoCoordinate coord=mMapLineAnim.getCoord(stopIndex);
			if (coord!=null&&(coord.getTag() instanceof TraceAction)){
				if (lastInfoWindowMarker!=null){
					lastInfoWindowMarker.hideInfoWindow();
				}
				TraceAction action=(TraceAction)coord.getTag();
				if (action!=null){
					GoogleMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
					if(gmo!=null){
						// A voice action (type 1) plays its .amr file from the trace line folder;
						// any other type shows the marker's info window, titled with the timestamp
						// so getInfoWindow finds it, and calls delayedRun five seconds later.
						switch (action.getType()) {
						case 1: // 语音
							String strAudio = DefinitionAdv.getTraceLineFilder(mLine)+action.getTimeStamp()+ ".amr";	
							currentPlayId = action.getTimeStamp();
							currentPlayPath=strAudio;
							TourWebAppInterface.footAudioPlay(action.getTimeStamp() + "",mLine, true);
							break;
						default:
							currentPlayId = action.getTimeStamp();
							gmo.getMarker().setTitle(action.getTimeStamp()+"");
							gmo.getMarker().showInfoWindow();
							mHandler.postDelayed(new Runnable() {                						
								@Override
								public void run() {
									delayedRun();
								}
							}, 5000);
							break;
						}
					}
				}
			}
		}
	}
		
	/**
	 * When no file named "map" exists at the snapshot path, a background thread waits five
	 * seconds, requests a map snapshot and the callback writes it as PNG.
	 */
	private void startSnapshot(){
		String path=DefinitionAdv.getSnapshotPath();
		String fileName="map";
		String imageString=path+fileName;
		File image = new File(imageString);
		if(!image.exists() || !image.isFile()){ 
			final GoogleMap.SnapshotReadyCallback snapshotReadyCallback=new GoogleMap.SnapshotReadyCallback(){
				@Override
				public void onSnapshotReady(Bitmap bitmap) {
					try {
						FileOutputStream fos = new FileOutputStream(image);
						boolean isOk=bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						if (isOk){
							fos.flush();
		                    fos.close();
						}						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					};
				}			
			};			
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						map.snapshot(snapshotReadyCallback);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}			
				}				
			}).start();
		}
	}
	
	@Override
	public void hideNotRouteLineMarker(){
		GoogleMarkerObject gmo=null;
		int nsize=markerList.size();
		for(int i=0;i<nsize;i++){
			gmo=markerList.valueAt(i);
			if (gmo!=null&&gmo.getObject() instanceof SpotPlace&&gmo.getRouteNum()<1){
				gmo.getMarker().setVisible(false);
			}
		}
	}
	
	@Override
	public void onCameraChange(final CameraPosition arg0) {
		Log.e("test",  "onCameraChangeFinish ");
		if (!changeMarkerLockSatus){
			changeMarkerLockSatus=true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeMarkerSatus();
				}
			}, 100);
		}		
	}
	
	@Override
	public void changeMarkerSatus() {
		// While the floating window reports home, the refresh is skipped and the lock released so
		// later camera changes can schedule one again.
		if(FloatWindowService.isHome()) {
			changeMarkerLockSatus=false;
			return;
		}
		//地图屏幕分成2份，点标注2屏显示，
		Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
		int halfX=pt.x/2;
		int halfY=pt.y/2;
		int max_x=pt.x*2;
		int max_y=pt.y*2;
		LatLng startLatlng= map.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng stopLatlng= map.getProjection().fromScreenLocation(new Point(max_x, max_y));
		GeoCoordinate minCoord=GeoCoordinate.autoEncryptCoord(startLatlng.latitude,startLatlng.longitude);
		GeoCoordinate maxCoord=GeoCoordinate.autoEncryptCoord(stopLatlng.latitude,stopLatlng.longitude);	                
		// The host gets the corners through autoEncryptCoord, while the spot lookup below uses the
		// raw corners.
		if(mapAction!=null){
			mapAction.mapCameraChangeFinish(map.getCameraPosition().zoom,minCoord,maxCoord);
		}
		GeoCoordinate minCoord2=new GeoCoordinate(startLatlng.latitude,startLatlng.longitude);
		GeoCoordinate maxCoord2=new GeoCoordinate(stopLatlng.latitude,stopLatlng.longitude);
		SparseArray<GeoCoordinate> spotLists;
		// With the route locked no spots are looked up, so every plain spot marker is dropped
		// below.
		if(isPlayRoute){//如果锁定路线，过滤推荐视图
			spotLists=new SparseArray<GeoCoordinate>();
		}else{
			spotLists=MyApp.getSpotListForCoordinate(map.getCameraPosition().zoom, minCoord2, maxCoord2);
		}	                
		GlobalParam.recommendAppDescription="";	                
		GoogleMarkerObject gmo;
		GeoCoordinate coord;	
		GoogleMarkerObject routeGmo;
		ITourData td;
		List<Integer> removeKeys=new ArrayList<Integer>();//如果原有在缓存，新范围不存在，要去除标签
		int index=0;
		//1、清除, 清除原有范围内不存在的
		int nsize=markerList.size();
		for(int i=0;i<nsize;i++){
			gmo=markerList.valueAt(i);
			if(gmo!=null&&(gmo.getObject() instanceof ITourData)){
				td=(ITourData)gmo.getObject();						
				coord=spotLists.get(td.getTourId());							
				routeGmo = routeLineMarkerList.get(td.getTourId());
				if(coord==null||routeGmo!=null){//在路线中不显示
					if(gmo.getMarker()!=null){
						gmo.getMarker().remove();
						gmo.setMarker(null);
					}
					if(gmo.getMarkerLabel()!=null){
						gmo.getMarkerLabel().remove();
						gmo.setMarkerLabel(null);
					}
					removeKeys.add(markerList.keyAt(i));
				}	
			}
		}
		//当前选中点由选中标注显示，去除其普通标注
		if(selectMarkerObject!=null&&(selectMarkerObject.getObject() instanceof ITourData)){
			td=(ITourData)selectMarkerObject.getObject();						
            gmo=markerList.get(td.getTourId());
			if (gmo!=null){
				if(gmo.getMarker()!=null){
					gmo.getMarker().remove();
					gmo.setMarker(null);
				}
				if(gmo.getMarkerLabel()!=null){
					gmo.getMarkerLabel().remove();
					gmo.setMarkerLabel(null);
				}
				removeKeys.add(td.getTourId());
			}
			int tmpIndex=spotLists.indexOfKey(td.getTourId());
			if (tmpIndex!=-1){
				spotLists.remove(td.getTourId());
			}
		}
		for(index=0;index<removeKeys.size();index++){//消除原不在缓存中的点标注
            gmo=markerList.get(removeKeys.get(index));
			if(gmo!=null){
				clearMarkerObject(gmo);
				markerList.remove(removeKeys.get(index));
			}
		}		
		//2、添加新缓存图标		
		nsize=spotLists.size();
		int mapScaleDist=GlobalParam.getMapScale((int)map.getCameraPosition().zoom);
		for(index=0;index<nsize;index++){
			coord=spotLists.valueAt(index);
			if (coord!=null&&coord.getTag()!=null&&(coord.getTag() instanceof ITourData)){
				td=(ITourData)coord.getTag();
				routeGmo=routeLineMarkerList.get(td.getTourId());
				gmo=markerList.get(td.getTourId());
				if (gmo==null&&routeGmo==null){
					gmo=createMarkerObject(coord);
					markerList.put(td.getTourId(), gmo);
				}
			}
		}
		// Read after step 2 so the grouping sees the new markers.
		nsize=markerList.size();
		SparseArray<Integer> groupLists=new SparseArray<Integer>();
		SparseArray<Integer> tmpGroupLists=new SparseArray<Integer>();
		GoogleMarkerObject tmpGmo;
		ITourData tmpTd;
		double dist;
		// Step 3: for each ungrouped spot or scene, later entries within half the map scale
		// distance are collected, skipping a scene next to a spot. Only a SpotPlace with more than
		// one neighbour forms a group: with a scale of 200 the limit is 100, so neighbours at 60
		// and 90 group all three, while one neighbour groups none.
		if(mapAction.isShowMarkerLabel()){
			for(index=0;index<nsize;index++){
				gmo=markerList.valueAt(index);
				if (gmo!=null&&(gmo.getObject() instanceof SpotPlace||gmo.getObject() instanceof SceneObject)){
					td=(ITourData)gmo.getObject();
					tmpGroupLists.clear();
					if (groupLists.get(td.getTourId())==null) {//2、地图层级聚合算法						
						for(int j=nsize-1;j>index;j--) {
							tmpGmo=markerList.valueAt(j);
							if (tmpGmo!=null&&(tmpGmo.getObject() instanceof SpotPlace||tmpGmo.getObject() instanceof SceneObject)){								
								tmpTd=(ITourData)tmpGmo.getObject();								
								if (groupLists.get(tmpTd.getTourId())==null
										&&!(gmo.getObject() instanceof SpotPlace&&tmpGmo.getObject() instanceof SceneObject)){
									dist=LocalLocationService.compDist(td.getTourLat(),td.getTourLng(), tmpTd.getTourLat(), tmpTd.getTourLng());									
									if (dist<mapScaleDist/2){
										tmpGroupLists.put(tmpTd.getTourId(), tmpTd.getTourId());
									}
								}
							}
						}
					}
					if(gmo.getObject() instanceof SpotPlace&&tmpGroupLists.size()>1){
						groupLists.put(td.getTourId(), td.getTourId());									
						for (int s=0;s<tmpGroupLists.size();s++){
							int val=tmpGroupLists.keyAt(s);
							groupLists.put(val,val);
						}
					}
				}
			}
		}
		// Step 4: ungrouped spots get a visible label when labels are on; grouped spots, and all
		// spots when labels are off, lose their label.
		for(index=0;index<nsize;index++){
			gmo=markerList.valueAt(index);
			if (gmo!=null&&(gmo.getObject() instanceof ITourData)){
				if (groupLists.get(((ITourData)gmo.getObject()).getTourId())==null&&mapAction.isShowMarkerLabel() ){
					if (gmo.getMarkerLabel()==null){
						createMarkerLabel(gmo);
					}
					if (gmo.getMarkerLabel()!=null){
						gmo.getMarkerLabel().setVisible(true);
					}
				}else{
					if (gmo.getMarkerLabel()!=null){
						gmo.getMarkerLabel().remove();
						gmo.setMarkerLabel(null);	
					}						
				}					
			}
		}
		groupLists.clear();
		spotLists.clear();
		// Route markers are passed to allRouteMarkerTop after plain markers are rebuilt.
		if (routeLineMarkerList.size()>0){
			allRouteMarkerTop();	
		}
		// Releases the lock taken in onCameraChange.
		changeMarkerLockSatus=false;	
	}
	
	@Override
	public void clearSelectMarker() {
		if (selectMarkerObject!=null&&selectMarker != null) {
			GeoCoordinate coord;
			GoogleMarkerObject gmo;
			if (selectMarkerObject.getObject() instanceof ITourData) {
				ITourData td = (ITourData) selectMarkerObject.getObject();
				gmo=routeLineMarkerList.get(td.getTourId());
				if (gmo!=null){
					if(gmo.getMarker()!=null){
						Log.e("test", "清除选择标注，在推荐路线中找到：");
						gmo.getMarker().setVisible(true);
					}
				}else{
					//选中点在可视范围内时，重新生成普通标注
	                Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
					int halfX=pt.x/2;
					int halfY=pt.y/2;
					int max_x=pt.x*2+halfX;
					int max_y=pt.y*2+halfY;
					LatLng startLatlng= map.getProjection().fromScreenLocation(new Point(-halfX, -halfY));
					LatLng stopLatlng= map.getProjection().fromScreenLocation(new Point(max_x, max_y));
					GeoCoordinate minCoord2=new GeoCoordinate(startLatlng.latitude,startLatlng.longitude);
					GeoCoordinate maxCoord2=new GeoCoordinate(stopLatlng.latitude,stopLatlng.longitude);
					coord=new GeoCoordinate(selectMarker.getPosition().latitude, selectMarker.getPosition().longitude);
					Rectangle rect=new Rectangle(minCoord2.getLatitude(),minCoord2.getLongitude(),   
							                     maxCoord2.getLatitude(),maxCoord2.getLongitude());     
					if(Rectangle.InRectangle(rect, coord )){				
						coord=MyApp.getSpotForTourId(td.getTourId());
						if (coord!=null){
							GoogleMarkerObject gmo1 = createMarkerObject(coord);
							createMarkerLabel(gmo1);
							markerList.put(td.getTourId(), gmo1);
						}										
					}					
				}									
			}
			// The overlay marker and label are removed, while the circle is only hidden for reuse.
			if (selectMarker!=null){
				selectMarker.remove();
				selectMarker=null;
			}
			if(selectCircle!=null){
				selectCircle.setVisible(false);
			}
			if (selectMarkerLabel!=null){
				selectMarkerLabel.remove();
				selectMarkerLabel=null;
			}			
			// indexOfValue compares by reference, so only the selected object's own instance in
			// the route list keeps its marker; any other selected object loses its marker and
			// label.
			if (routeLineMarkerList.indexOfValue(selectMarkerObject)<0)
				clearMarkerObject(selectMarkerObject);
			selectMarkerObject=null;
		}
	}
	
	/**
	 * Has no body; changeMarkerSatus calls it whenever route stops exist.
	 */
	public void allRouteMarkerTop(){		
	}
	
	@Override
	public void refreshMarkerIcon(int id) {
        GoogleMarkerObject gmo = markerList.get(id);
		if (gmo != null) {
			String markerIcon = gmo.getIconPath();
			if ((new File(markerIcon)).exists()) {
				GeoCoordinate coord = MyApp.getSpotForTourId(id);
				if (coord!=null){
					clearMarkerObject(gmo);
					GoogleMarkerObject gmo2 = createMarkerObject(coord);
					String markerLabelIcon=gmo2.getSpotLabelPath();
					if ((new File(markerLabelIcon)).exists()) {
						createMarkerLabel(gmo2);
					}  
					markerList.put(id, gmo2);
				}
			}
		}else{
			if (selectMarkerObject!=null&&selectMarker != null&&(selectMarkerObject.getObject() instanceof ITourData)){
				ITourData td = (ITourData) selectMarkerObject.getObject();
				if (td.getTourId()==id){
					selectPoi(id);
				}
			}
		}		
	}

	@Override
	public void refreshMarkerLabel(int id) {
		GoogleMarkerObject gmo = markerList.get(id);
		if (gmo != null) {
			String markerLabelIcon=gmo.getSpotLabelPath();
			Log.e("test", "@@@@刷新标签：新建");
			if ((new File(markerLabelIcon)).exists()) {
				createMarkerLabel(gmo);
			}  
		}
	}

	/**
	 * Removes the marker and label from the map and clears them on the object; the object itself
	 * stays in whatever list holds it.
	 */
	public void clearMarkerObject(GoogleMarkerObject gmo) {
		if (gmo!=null){
			if (gmo.getMarker()!=null){
				gmo.getMarker().remove();
				gmo.setMarker(null);
			}
			if(gmo.getMarkerLabel()!=null){
				gmo.getMarkerLabel().remove();
				gmo.setMarkerLabel(null);
			}
		}
	}

	/**
	 * Shows every plain marker and label again, e.g. after the route line is cleared; entries must
	 * be non-null.
	 */
	public void resetMarkerList() {
        GoogleMarkerObject gmo = null;
		int nsize = markerList.size();
		for(int i=0;i<nsize;i++){
			gmo = markerList.valueAt(i);
			if (gmo.getMarker()!=null){
				gmo.getMarker().setVisible(true);
			}
			if (gmo.getMarkerLabel() != null) {
				gmo.getMarkerLabel().setVisible(true);
			}	
		}
	}

	/**
	 * Removes every route-stop marker and label and empties the route list, leaving the blue line
	 * alone.
	 */
	public void clearRouteMarkers() {
		int nsize = routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
	}

	@Override
	public void locationException() {
		MyApp.saveLog(MyApp.getTimeShort()+" locationException ... ", "Logdev1.txt");
		if (myMarker!=null){
			myMarker.remove();
			myMarker=null;
		}
		if (myCircle!=null){
			myCircle.remove();
			myCircle=null;
		}
		if(myPolyline!=null){
			myPolyline.remove();
			myPolyline=null;
		}
	}
}
