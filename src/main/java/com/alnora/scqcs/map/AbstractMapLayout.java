/*
 * Base for the map layouts: it holds state shared by the tour-line animation, the foot trace and
 * audio playback, and leaves camera moves and drawing to subclasses. The constructor registers the
 * instance with the TTS service and the shared ring player, and clear() unregisters it and stops
 * the timer. init() must run before any method that uses mMapLineAnim, since that object is built
 * only there. startTimer() drives a periodic idle check. After a quiet period sized by
 * resetMapTimer(), the check sends the camera back to the user's location while inside the scene
 * area. Playback stop callbacks resume the line animation only when the stopped item matches the
 * id or path recorded by startSpotPlay().
 */
package com.alnora.scqcs.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.trace.TraceAction;
import com.alnora.scqcs.trace.TraceDay;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.trace.TracePoint;
import com.alnora.scqcs.tts.TtsServcie;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMapLayout implements IMapLayout,RingPlayer.OnStateChangedListener,TtsServcie.OnTtsStateChangedListener, TouchableWrapper.OnGoogleMapTouchListener {
	/**
	 * Idle period in milliseconds before the camera returns to the user's location. It is static,
	 * so every layout instance reads and overwrites the same value, and the idle check sets it
	 * back to 6000 after each recenter.
	 */
	public static int ResetMapTimer = 6000;
	protected static final int LINE_WIDTH = 8;
	protected static final int Dotted_LINE_WIDTH = 10;
	TraceDay mTraceDay;
	IMapAction mapAction;
	int defInitMapType = IMapAction.FULL_MAP_MY＿LOCATION;//默认切换到我的位置
	/**
	 * Time in milliseconds of the last reset of the idle clock; the handler measures idleness
	 * against it.
	 */
	long lastClickTimer = 0;
	/**
	 * At most one timer is kept; startTimer() and clear() cancel it before dropping the reference.
	 */
	Timer timer;
	protected int mFillColor;
    protected int mStrokeColor; 
    protected boolean changeMarkerLockSatus = false; 
    
    /**
     * Tour ids of the route in order; null means no route, and getRouteLineSource() then returns
     * an empty list.
     */
    protected List<Integer> routeList = null;
    
    /**
     * Null until init() runs.
     */
    public MapLineAnim mMapLineAnim = null; //进线段动画  旅游轨迹
    TraceLine mLine = null;
    List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();
    
    /**
     * -1 means nothing is recorded as playing; stop callbacks compare against this to decide
     * whether to resume the animation.
     */
    public long currentPlayId = -1;//播放当前声音的音频id
    /**
     * Compared case-insensitively with the ring player's path in onOnlinePlayStop(); empty when
     * nothing is recorded.
     */
    public String currentPlayPath ="";//中文路径  唯一地址
    public boolean isPlayRoute = false;
    
	public AbstractMapLayout( ) {
		MyApp.getInstance().getTtsServcie().addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		// Alpha 20 of 255 with hue 0 and full saturation and value gives a mostly transparent red
		// fill, paired with an opaque red stroke.
		mFillColor = Color.HSVToColor(20, new float[] { 0, 1, 1 });
        mStrokeColor = Color.RED;
	}
	/**
	 * A density below 1000 gives a 20000 ms idle period, and any other density gives 60000 ms. The
	 * 0 used when the main tour data is missing, or is neither a city nor a scene, falls under
	 * 1000. Example: density 1500 sets 60000. The idle clock also restarts, so the new period
	 * counts from now.
	 */
	public void resetMapTimer() {
		int desity = 0;
		ITourData td = MyApp.getInstance().getMainTourData();
    	if(td!=null)
    	{
    		if(td instanceof CityObject)
    		{
    			CityObject obj = (CityObject)td;
    			desity = obj.getCity_densitys();
    		}else if(td instanceof SceneObject)
    		{
    			SceneObject obj =  (SceneObject)td;
    			desity = obj.getScene_densitys();
    		}
    	}
		if(desity<1000)
		{
			ResetMapTimer = 20000;//20s
		}else
		{
			ResetMapTimer = 60000;//60s
		}
		lastClickTimer =  System.currentTimeMillis();
	}
	/**
	 * Stores the camera position and the save time in the global parameters, persists them at once
	 * with SaveObjectData(), then appends the zoom and centre to the app log.
	 */
	public void saveMapParam(float zoom,double lat,double lng)
	{
		Log.e("test", "saveMapParam zoom "+zoom + " lat "+lat + " lng "+lng);
		//保存相机位置
		GlobalParam gp = GlobalParam.getInstance();
		gp.setLastMapZoom(zoom);
		gp.setLastUseLat(lat);
		gp.setLastUseLng(lng);
		gp.setLastCacheTimer(System.currentTimeMillis());
		gp.SaveObjectData(); 
		MyApp.appendLogContext("当前地图层级是："+zoom + " lat "+lat + " lng "+lng);
				
	}
	public void saveCFGFile(String strFilePath,float zoom,double lat,double lng)
	{
		// The centre written is the one returned by GeoCoordinate.autoEncryptCoord, not the lat
		// and lng passed in.
		String strContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
		strContent += "<root>\r\n";
		GeoCoordinate coord = GeoCoordinate.autoEncryptCoord(lat, lng);
		strContent += "<center_lat>"+coord.getLatitude()+"</center_lat>\r\n";
		strContent += "<center_lng>"+coord.getLongitude()+"</center_lng>\r\n";
		strContent += "<zoom>"+zoom+"</zoom>\r\n";
		strContent += "</root>\r\n";
		// The old file is deleted before the new one is created. Any failure is printed and
		// swallowed, so callers get no signal that the file was not written.
		try {
			FileUtil.delFile(strFilePath);
			FileUtil.createFile(strFilePath, strContent,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Maps each route id to its coordinate through MyApp.getSpotForTourId, keeping route order and
	 * skipping ids with no coordinate. Example: route [5, 9, 12] with 9 unknown yields two
	 * coordinates, for 5 then 12.
	 */
	public List<GeoCoordinate> getRouteLineSource()
	{
		List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
		if(routeList!=null) {
			int cout = routeList.size();
			for(int i =0;i<cout;i++)
			{
				int poiId = routeList.get(i);
				GeoCoordinate coord = MyApp.getSpotForTourId(poiId);
				if(coord!=null)
				{
					dataSource.add(coord);
				}
				
			} 
		}
		return dataSource;
	}
	public void dispatchTouchEvent(MotionEvent event) {
		
	}
	/**
	 * Nothing is added until a trace line is set in mLine. Plain points carry no tag, unlike
	 * actions, so later code can tell them apart.
	 */
	public void addFootAction(TracePoint pt) {
		if(pt!=null)
		{
			if(mLine!=null)
			{ 
				GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(pt.getLatitude(),pt.getLongitude()); 
				footCoordList.add(geoCoord); 
			}
		}
	}
	public void addFootAction(TraceAction action) {
		if(action!=null)
		{
			if(mLine!=null)
			{
				  
				// Runs before the action's latitude and longitude are read, so the converted
				// coordinate uses whatever values this call leaves in the action.
				mLine.recompActionCoord(action);
				GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(),action.getLng());
				// Keeping the action as the tag lets consumers such as delayedRun() recover it
				// from the coordinate.
				geoCoord.setTag(action);
				footCoordList.add(geoCoord); 
			}
		}
		
	}
	/**
	 * Builds a new list on every call from mLine, not from footCoordList, with each trace point
	 * followed by its actions in list order. Example: two points, the first with two actions, give
	 * P1, A1, A2, P2. The list is empty when mLine is null.
	 */
	public List<GeoCoordinate> getFootSource()
	{
		List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
		if(mLine!=null)
		{
			 int cout = mLine.pointList.size();
		        for(int i =0;i<cout;i++)
		        {
		        	TracePoint pt = mLine.pointList.get(i); 
		        	int actionSize = pt.actionList.size(); 
		        	GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(pt.getLatitude(),pt.getLongitude());
		        	dataSource.add(geoCoord); 
		        	for(int j =0;j<actionSize;j++)
		        	{
		        		TraceAction action = pt.actionList.get(j); 
		        		mLine.recompActionCoord(action);
		        		geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(),action.getLng());
		        		geoCoord.setTag(action);
		        		dataSource.add(geoCoord); 
		        	} 
		        }
		}
       
		return dataSource; 
	}
	/**
	 * Replaces any running timer, so repeated calls never stack timers. The first check is at 500
	 * ms, then every 3000 ms. Each call schedules a fresh TimerTask that runs the shared task.
	 */
	public void startTimer() {
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
		// Restarting the idle clock here keeps the first check from recentering at once.
		lastClickTimer = System.currentTimeMillis();
		timer = new Timer();
		// The wrapper is needed because a TimerTask can be scheduled only once, so scheduling the
		// shared task field again would throw.
		timer.schedule(new TimerTask() {
			public void run() {
				task.run();
			}
		}, 500, 3000);
	}
	/**
	 * Registration with the TTS service and ring player happens only in the constructor, so a
	 * cleared instance stops receiving playback callbacks for good.
	 */
	@Override
	public void clear() { 
		currentPlayId = -1;//播放当前声音的音频id
	    currentPlayPath ="";//中文路径  唯一地址
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
		routeList = null;
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsServcie().removeListener(this);
	}

	/**
	 * The template type from mapAction replaces the default initial map type. mMapLineAnim is
	 * created only here, so autoAnimateStop(), startLineAnimateForApp(), delayedRun() and
	 * onSpeakStop() need init() first.
	 */
	@Override
	public void init(IMapAction mapAction) {
		this.mapAction=mapAction; 
		defInitMapType = mapAction.getTemplateType();
		mMapLineAnim = new MapLineAnim(mapAction,this);
	}
	@Override
	public void initLatlng(double lastLat, double lastLng, int accuracy) {
		
	} 
	@Override
	public void setMyAngle(float angle) {
		
	} 
	@Override
	public void selectPoi(int poiId) { 
	}
	@Override
	public void changeSpotPoint(String json) {
	}
	@Override
	public void changeTracePoint(String json) {
	}
	@Override
	public void spotTypeChange() {
		
	}
	
	
	@Override
	public void autoAnimateStop() {
		mMapLineAnim.autoAnimateStop();
	}
	@Override
	public void resetTourLineForApp(boolean status) {
	} 
	@Override
	public void audioStop() {
	}
	@Override
	public void audioStop(int poiId) {
	}
	@Override
	public void addTracePointObjectWithApp(TracePoint tp) {
	}
	@Override
	public void autoPlayChange(int poiId) {
	}
	@Override
	public void getLastMapParam() {
	}
	@Override
	public void getMapCenter() {
	}
	@Override
	public void changePoint(int type) {
		initMap(type); 
	} 
	
	/**
	 * The handler is created during construction, so it handles messages on the looper of the
	 * thread that built the layout, not on the timer thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case 1:
				long newTimer = System.currentTimeMillis();
				// Once more than ResetMapTimer ms pass without a reset, the clock restarts even
				// outside the scene area, so the next attempt waits a full period again. Example:
				// with 20000 and the last reset 21000 ms ago, the camera recenters if the user is
				// inside the area.
				if(newTimer - lastClickTimer>ResetMapTimer)
				{
					lastClickTimer = newTimer;
					if(LocalLocationService.getSceneArea())//在景区内时回到我的位置
					{
						changePoint(IMapAction.FULL_MAP_MY＿LOCATION);
						ResetMapTimer = 6000;
					}
					
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};  
	/**
	 * Runs on the timer thread and only posts message 1, leaving the check to the handler.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1; 
			handler.sendMessage(message);
		}
	};

	/**
	 * A spot index of -1 takes startForApp(), and any other index takes startForApp2().
	 */
	@Override
	public void startLineAnimateForApp() {
		if(mMapLineAnim.getSpotIndex() == -1) {
			mMapLineAnim.startForApp();  //景点
		}else {
			mMapLineAnim.startForApp2(); //中间点
		}
		
	} 
	/**
	 * The path and id are recorded before playback starts so that stop callbacks can match them,
	 * and a null td changes nothing. A broadcast then carries the tour id with event type 1006.
	 */
	public void startSpotPlay(ITourData td)
	{
		if(td!=null)
		{
			currentPlayPath = td.getAudioPath();//音乐地址
			currentPlayId = td.getTourId();//音乐id
			MyApp.getInstance().getTtsServcie().chooseStartPlay(td, 0, 1);
			Intent mIntent = new Intent("WEB_INTERFACE_EVNET") ;
			mIntent.putExtra("WEBINFTERFACE_TYPE", 1006);
			mIntent.putExtra("APP_AUTO_PLAY_TAG", td.getTourId());
			MyApp.getInstance().sendBroadcast(mIntent);
		}
	}
	@Override
	public void onOnlinePlayStop() { 
		// Matches case-insensitively against the path recorded by startSpotPlay(). A stop for any
		// other path leaves the state and the animation alone.
		if(RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(currentPlayPath))
		{
			currentPlayPath = "";
			currentPlayId = -1; 
			if(mMapLineAnim != null)
			{
				mMapLineAnim.startLineAnimate();
			}
		}		
	}
	/**
	 * Resumes the animation only when the coordinate at the animation's stop index is a trace
	 * action whose timestamp equals currentPlayId. A missing coordinate or a spot place returns at
	 * once.
	 */
	public void delayedRun()
	{
		int stopIndex = mMapLineAnim.getStopIndex();
		GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);
		if(coord==null || coord.getTag() instanceof SpotPlace)
		{
			return;
		}
		TraceAction action = (TraceAction)coord.getTag();
		if(action!=null)
		{ 
			long id = action.getTimeStamp();
			if(id ==currentPlayId )
			{ 
				mMapLineAnim.startLineAnimate();
			} 
	   }
	}
	@Override
	public void onStateChanged(int state) { 
	} 
	@Override
	public void onError(int error) {
	} 
	@Override
	public void onStartOnlinePlay(String url) {
	}
	@Override
	public void onPauseEvent(String url, float percentage) {
		
	}
	@Override
	public void onSpeakStart() {
		
	}
	@Override
	public void onSpeakPause() {
		
	}
	@Override
	public void onSpeakResumed() {
		
	}
	@Override
	public void onSpeakProgress(int percent) {
		
	}
	@Override
	public void onSpeakStop() {
		// Stops of play type 2 are ignored. Otherwise the animation resumes only when the TTS
		// item's tour id equals currentPlayId.
		if(MyApp.getInstance().getTtsServcie().getCurrentPlayType()!=2)	
		{
			ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
			if(td!=null&& td.getTourId() == currentPlayId)
			{
				currentPlayPath = "";
				currentPlayId = -1; 
				mMapLineAnim.startLineAnimate();
			} 
		}  
	}
	  /**  
     * 重新绘制自定义线段  
     */  
    public  abstract  void drawRouteLine();
	public abstract void changeAllSpotCamera(int zoom);
	public abstract void changeAllSpotCamera();
	public abstract void moveSelectMarker();
	public abstract void hideNotRouteLineMarker();
	public abstract void changeMarkerSatus();
	public abstract void clearSelectMarker();
	public abstract void clearRouteLine();
	public abstract void clearMapLineAnim();
	public abstract void initMaplineAnim(int type);
	public abstract void mapLineAnimStart(GeoCoordinate coord);
	public abstract void mapLineChangePoint(GeoCoordinate coord);
	public abstract void mapFixedZoom(); 
	/**
	 * Maps a full-map type code to a subclass camera move; codes not listed leave the camera
	 * unchanged.
	 */
	protected void initMap(int type) {
		switch (type) {
		case IMapAction.FULL_MAP_SCENE_SPOT: // 全览景区所有景点
			changeAllSpotCamera();
			break; 
		case IMapAction.FULL_MAP_LAST＿LOCATION: // 全览上次范围
			changeLastCoordCamera();
			break;
		case IMapAction.FULL_MAP_ROUTE_SPOT: // 全览自定义路线
			chnageRouteLineCamera();
			break; 
		case IMapAction.FULL_MAP_FOOT_SPOT: // 全览轨迹
			changeAllFootCamera();
			break;
		case IMapAction.FULL_MAP_MY＿LOCATION: // 我的位置
			android.util.Log.v("mylocation", "initMap FULL_MAP_MY＿LOCATION called");
			changeMyLocationCamera();
			break; 
		case IMapAction.FULL_MAP_CUSTOM_TYPE: // 自定义景点
			changeCustomSpotTypeCamera();
		case IMapAction.FULL_MAP_AUTO_PLAY_TYPE: //自动播放
			changeAutoPlayTypeCamera();
			break;
		}
	}
	public abstract void changeMyLocationCamera();
	public abstract void changeAutoPlayTypeCamera();
	public abstract void changeCustomSpotTypeCamera();
	public abstract void changeAllFootCamera();
	public abstract void changeLastCoordCamera() ;
	public abstract void chnageRouteLineCamera() ;
	  
	/**
	 * Returns false only when scenic-area foot recording is on and the user is outside the scene
	 * area; every other combination returns true.
	 */
	protected boolean isDrawDottedLine() { 
		boolean status =  false;
		if (!GlobalParam.getInstance().isScenicAreaRecordFoots() ) {
			status = true;
		}else {
			if(LocalLocationService.getSceneArea()){
				status = true;
			}
		}
		return status;
	}
}
