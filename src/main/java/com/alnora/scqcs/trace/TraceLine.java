/*
 * Records one activity route as a list of GPS track points, each of which can carry photo or voice
 * actions, and keeps it on disk in a per-route folder. That folder holds three text files:
 * index.txt with route metadata, point.txt with one point per line, and action.txt with one action
 * per line. Points and actions are appended as they arrive and can be read back by readConfigData,
 * which rebuilds the object and fills in missing fields. Actions are tied to points by timestamp,
 * and most lookups assume pointList is sorted by timestamp, as readPointData leaves it. The
 * running distance, sumDist, grows in five-point segments over points that are not filtered, and
 * sumDistCout counts the segments already added.
 */
package com.alnora.scqcs.trace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.camera.CameraInfo;
import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 活动路线
 */
public class TraceLine implements Serializable {
	private static final String TAG = "TraceLine";
	
	private static final long serialVersionUID = 3450110982863446979L;
	/**
	 * Route points in time order; many lookups scan it from the end or binary-search it, so it is
	 * expected to be sorted by timestamp.
	 */
	public ArrayList<TracePoint> pointList = new ArrayList<TracePoint>();
	private String lineTitle = "";
	public long lastUpdateTimer = 0; //?有无更新点
	private long timer = 0;//路线生成时间戳
	private String frontCoverName = "";
	private String traceLineMd5 = "";
	private String phoneId = "";
	private String phoneNote = "";
	private String packageName = "";
	/**
	 * Time span in milliseconds from the first to the latest point, updated on each AddTracePoint.
	 */
	private long sumTimer = 0;
	public static int MinAreas = 100;
	
	private static final String cfgDataName = "index.txt";
	private static final String pointDataName = "point.txt";
	private static final String actionDataName = "action.txt";
	
	/**
	 * Running distance in whole metres; each segment's double distance is truncated when it is
	 * added.
	 */
	private int sumDist = 0;
	/**
	 * Number of five-point segments already added into sumDist, so compSumDist only measures new
	 * segments; it is saved and restored with index.txt.
	 */
	private int sumDistCout = 0;
	/**
	 * Segment length in points used by both distance() and compSumDist().
	 */
	final int sumPointNum = 5;
	public static final int maxDist = 10; //    距离 大于 10 米 不计算
	public static final int iD = 3; // 3米
	int initCollection = 10;
	public static final int iMinBuffer = 5;
	public ArrayList<TracePoint> pointListBuffer  =new ArrayList<TracePoint>();
	
	
	/**
	 * 追加当前一段时间内的所有图象事件
	 */
	
	public synchronized boolean traceImageAddEvent(){
		// Counts both new actions and image copies attempted, so the method reports true if either
		// happened.
		int addCout = 0;
		// Resolving the folder here also creates it if needed, so the saved .jpg files have a
		// directory to go into.
		String footPath = getConfigDataPath(traceLineMd5);
		for(int i = 0;i < CameraLib.resultCameraInfo.size();i++){
			CameraInfo mCameraInfo =  CameraLib.resultCameraInfo.get(i);
			if(mCameraInfo == null){
				continue;
			}
			// Photos whose actions the user removed are listed by timestamp in delCameraInfo (see
			// getTracePointremoveAction), so they are not added back.
			if(GlobalParam.getInstance().delCameraInfo.contains(mCameraInfo.getTimer())){
				continue;
			}
			File f =  new File(mCameraInfo.getCameraPath());
			if(!f.exists()){
				continue;
			}
			
			// The file's last-modified time becomes the action id and also the name of the copied
			// image, so a photo is matched to the route by when it was written.
			long timer = f.lastModified();
			boolean  isChkImage = true;
			if(!containsAction(timer)){
				TraceAction actions = new TraceAction();
				actions.setType(0);
				actions.setTimeStamp(timer);
				// Attaches the photo to the nearest point in time, but only if that point is less
				// than 300000 ms (five minutes) away; otherwise no action is made and the image is
				// not copied.
				TracePoint  mTracePoint = getTracePointForTimer(timer);
				long speed = mTracePoint == null ? Long.MAX_VALUE : Math.abs(mTracePoint.getTimeStamp() - timer);   //根据和原有生成的footstep进行判定
				if(mTracePoint != null && speed < 300000L){
					// A point that carries an action is shown as a real stop, so its filter flag
					// is cleared.
					mTracePoint.setFilterMode(false);
					mTracePoint.AddTraceAction(actions);
					saveActionData(mTracePoint.getTimeStamp(), actions);
					addCout++;
				}else{
					isChkImage = false;
				}
			}
			
			// Also true when the action already existed, so a photo whose copy is missing from the
			// folder is copied again.
			if(isChkImage){
				String savePath = footPath 
						+ File.separator
						+ timer
						+ ".jpg";
				File savef = new File(savePath);
				if(!savef.exists()){
					Uri photoUri = Uri.fromFile(f); 
					// Scales the photo within 1440 by 1440, turning it by the recorded camera
					// angle, before saving it into the route folder.
					Bitmap photo =  CameraLib.zoomBitmapForUri(photoUri, 
							mCameraInfo.getCameraAngle(), 
							1440,
							1440,
							DefinitionAdv.iFootStepMin);
					addCout++;
					if(photo != null){
						CameraLib.savaBitmap(savePath, photo);
						photo.recycle();
					}
				}
			}
			
		}
		return addCout > 0;
	}
	
	/**
	 * 遍历判断集合是否包含该时间戳的活动
	 * @param timer
	 * @return
	 */
	public boolean containsAction(long timer){
		// Linear scan over all actions of all points; returns on the first timestamp that matches.
		int cout = pointList.size();
		for(int i = 0;i < cout;i++){
			int actionCout = pointList.get(i).actionList.size();
			for(int j = 0;j < actionCout;j++){
				TraceAction action =  pointList.get(i).actionList.get(j);
				if(action.getTimeStamp() == timer){
					return true;
				}
			}
		}
		return false;
	}
	
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public long getSumTimer() {
		return sumTimer;
	}

	public void setSumTimer(long sumTimer) {
		this.sumTimer = sumTimer;
	}

	public int getSumDist() {
		return sumDist;
	}

	public void setSumDist(int sumDist) {
		this.sumDist = sumDist;
	}

	/**
	 * Used by readConfigData, which fills every field from the files instead of from the device.
	 */
	TraceLine() {
		
	}
	
	/**
	 * 初始化设备与包名信息
	 */
	private void initDefLine(){
		phoneId = MyApp.getInstance().getDeviceId_2();
		phoneNote = Build.MODEL + "@" + Build.VERSION.RELEASE;
		packageName = MyApp.getInstance().getPackageName();
	}
	
	TraceLine(long mTimer) {
		setTimer(mTimer);
		timer = mTimer;
		phoneId = MyApp.getInstance().getDeviceId_2();
		initDefLine();
		String dayString = DateUtil.dateFormatter.format(new Date(timer));
		// The route id is the md5 of device id, package name and the day string, so the same
		// device, app and day give the same folder.
		traceLineMd5 = MD5Util.getStringMd5(phoneId  +  packageName   + dayString);
		// Writes index.txt at once, so the route folder exists before any point or action is
		// appended.
		saveConfigData();
	}
	
	/**
	 * Worked example: with 10 points, m=0 measures 0 to 5, then m=5 has 5 points left and measures
	 * 5 to 9.
	 */
	public double distance() {
		double dis = 0;
		// Sums straight lines between every fifth point. The last step ends at the final point,
		// so fewer than 5 points give 0.
		for (int m = 0; m <= pointList.size() - sumPointNum; m += sumPointNum) {
			int n;
			if ((pointList.size() - m) <= sumPointNum) {
				n = pointList.size() - 1;
			} else {
				n = m + sumPointNum;
			}
			dis += LocalLocationService.compDist(pointList.get(n).getLatitude(),
					pointList.get(n).getLongitude(),
					pointList.get(m).getLatitude(),
					pointList.get(m).getLongitude());
		}
		return dis;
	}
	
	public long getdaytime() {
		// Every point with actions overwrites daytime, so the result is the first nonzero action
		// timestamp of the last such point, or 0 when no action has a timestamp.
		long daytime = 0;
		for (int m = 0; m < pointList.size(); m++) {
			TracePoint mTracePoint = pointList.get(m);
			if (mTracePoint.actionList.size()!=0) {
				for (int s = 0; s < mTracePoint.actionList.size(); s ++) {
					
					if (mTracePoint.actionList.get(s).getTimeStamp()!=0) {
						daytime=mTracePoint.actionList.get(s).getTimeStamp();
						break ;
					}
				}
			}
		}
		
		return daytime;
	}
	
	public long lineusetime() {
		
		// Each loop keeps overwriting its value, so the two timestamps come from the points with
		// actions at opposite ends of the list, and 0 is used when none exists.
		long begintime = 0,endtime = 0;
		for (int m = 0; m < pointList.size(); m++) {
			TracePoint mTracePoint = pointList.get(m);
			if (mTracePoint.actionList.size()!=0) {
				for (int s = 0; s < mTracePoint.actionList.size(); s ++) {
					
					if (mTracePoint.actionList.get(s).getTimeStamp()!=0) {
						begintime=mTracePoint.actionList.get(s).getTimeStamp();
						break ;
					}
				}
			}
		}
		for (int n = pointList.size()-1; n >= 0; n--) {
			TracePoint mTracePoint = pointList.get(n);
			GenUtil.print(TAG, "mTracePoint.actionList.size():"+mTracePoint.actionList.size()+";n:"+n);
			if (mTracePoint.actionList.size()!=0) {
				for (int s = 0; s < mTracePoint.actionList.size(); s ++) {
					
					if (mTracePoint.actionList.get(s).getTimeStamp()!=0) {
						endtime=mTracePoint.actionList.get(s).getTimeStamp();
						break ;
					}
				}
			}
		}
		GenUtil.print(TAG, "endtime:"+endtime+";begintime:"+begintime);
		// Math.abs keeps the result non-negative whichever of the two timestamps is larger.
		long musetime=Math.abs(endtime-begintime);
		return musetime;
	}
	
	/**
	 * 取最后一个有效路由点
	 * @return
	 */
	public TracePoint getLastPoint(){
		TracePoint point = null;
		// Walks back past filtered points; returns null when every point is filtered.
		if (pointList.size() >= 1) {
			for(int m = pointList.size() - 1;m >= 0;m--){
				if(!pointList.get(m).IsFilterMode()){
					point = pointList.get(m);
					break;
				}
			}
			return point;
		} else {
			return null;
		}
	}
	
	/**
	 * 取得倒数第二个有效路由点
	 * @return
	 */
	public TracePoint getLastPointPlusOne(){
		TracePoint point = null;
		if (pointList.size() < 2) {
			return null;
		} else {
			int count = 0;
			// count reaches 1 after the last unfiltered point has been passed, so the next
			// unfiltered point found is the second one from the end.
			for(int m = pointList.size() - 1;m >= 0;m--){
				if(!pointList.get(m).IsFilterMode()){
					if(count == 1){
						point = pointList.get(m);
						break;
					}
					count ++;
				}
			}
			return point;
		}
	}
	
	public String getSavePath(){
		String savePath = DefinitionAdv.getFootfolder() + traceLineMd5 + File.separator;
		return savePath;
	}
	
	
	/**
	 * Unlike getLastPoint, returns the raw last point even if it is filtered.
	 */
	public TracePoint getLastTracePoint(){
		if (pointList.size() < 1) {
			return null;
		} else {
			return pointList.get(pointList.size() - 1);
		}
	}
	
	/**
	 * 活动路线标题
	 * @return
	 */
	public String getLineTitle() {
		// An empty title falls back to the route date followed by the localized footprint label,
		// and nothing is stored.
		if (lineTitle.length() > 0) {
			return lineTitle;
		} else {
			String footString = MyApp.getInstance().getString(
					R.string.foot_print_label);
			String tmpTitle = DateUtil.dateFormatter.format(new Date(timer));
			tmpTitle = tmpTitle + " " + footString;
			return tmpTitle;
		}
	}

	public void setLineTitle(String lineTitle) {
		this.lineTitle = lineTitle;
	}
	
	/**
	 * 路线是否包含活动点
	 */
	public boolean isValid() {
		// True as soon as any point, filtered or not, holds at least one action.
		int cout = pointList.size();
		for (int i = 0; i < cout; i++) {
			if (pointList.get(i).actionList.size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 计算路由距离
	 */
	private synchronized void compSumDist() {
		// Only unfiltered points count for distance, so a fresh list of them is built on each
		// call.
		int cout = pointList.size();
		
		ArrayList<TracePoint> noFilterPoint = new ArrayList<TracePoint>();
		for (int j = 0; j < cout; j++) {
			if (!pointList.get(j).IsFilterMode()) {
				noFilterPoint.add(pointList.get(j));
			}
		}

		cout = noFilterPoint.size();
		if (cout < 2) {
			return;
		} else {
			// Rounds the segment count up: 7 points give 7/5=1 plus 1 for the remainder, so
			// mDistCout=2.
			int mDistCout = cout / sumPointNum;
			if (cout % sumPointNum > 0) {
				mDistCout++;
			}

			if (sumDistCout < mDistCout) {
				int compNum = mDistCout - sumDistCout;
				for (int i = 0; i < compNum; i++) {
					// Segments overlap by one point: the first runs from index 0 to 5, the next
					// from 4 to 9, then from 9 to 14. With 7 points, the first call adds 0 to 5,
					// then stops because index 9 is past the end.
					int start = sumDistCout * sumPointNum - 1;
					int stop = start + sumPointNum;

					if (start < 0)
						start = 0;
					// A partial last segment is not counted yet; it is counted once more points
					// make it whole, because sumDistCout only moves past whole segments.
					if (stop >= cout)
						break;

					TracePoint startTracePoint = noFilterPoint.get(start);
					TracePoint stopTracePoint = noFilterPoint.get(stop);

					double dist = LocalLocationService.compDist(
							startTracePoint.getLatitude(),
							startTracePoint.getLongitude(),
							stopTracePoint.getLatitude(),
							stopTracePoint.getLongitude());

					sumDist = (int) (sumDist + dist);
					sumDistCout++;
				}
				// Saves even when the loop broke without adding anything.
				saveConfigData();
			}
		}
	}
	
	public synchronized void resetLineDist() {
		// Clearing the counter makes compSumDist measure every segment again from the start.
		sumDistCout = 0;
		sumDist = 0;
		compSumDist();
		saveConfigData();
	}
	
	/**
	 * 添加一个路由点
	 */
	public synchronized void AddTracePoint(TracePoint point){
		if(point != null){
			pointList.add(point);
			// sumTimer is measured from the first point ever added, so it is the whole elapsed
			// span and not the time since the last point.
			sumTimer = point.getTimeStamp() - pointList.get(0).getTimeStamp();
			
			if(!point.IsFilterMode()){
				compSumDist();
				// Only unfiltered points change the distance and are broadcast, with type 1009 and
				// the point's timestamp as its id.
				Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
				mIntent.putExtra("WEBINFTERFACE_TYPE", 1009);
				mIntent.putExtra("ADD_TRACE_POINT_ID_TAG", point.getTimeStamp());		
				MyApp.getInstance().sendBroadcast(mIntent);
			}
			// Every point is written to point.txt, filtered or not, with its filter flag, so
			// reloading keeps them all.
			savePointData(point);
		}
	}
	
	/**
	 *  根据时间戳获取最后一个路由点
	 */
	public synchronized  TracePoint getNewLastTracePoint(long timeStamp){
		TracePoint mTracePoint = null;
		int cout = pointList.size();
		if(cout != 0){
			mTracePoint = pointList.get(cout - 1);
			// val1 is how far the last point's time is from the given time; span is how long ago
			// the last GPS fix arrived.
			long val1 = Math.abs(mTracePoint.getTimeStamp() - timeStamp);
			long timers = DateUtil.getMillis();
			long lastGpsTimer = GlobalParam.getInstance().getLastGpsTimer();
			long span = timers - lastGpsTimer;
			// The last point is dropped only when both gaps exceed 300000 ms; otherwise it is kept
			// only if it lies within maxDist (10 m) of the last GPS fix.
			if((span > 300000L) && (val1 > 300000L)){  //当前时间与系统GPS最后接收时间间隔 与时间戳相减 偏差
				mTracePoint = null;
			}else{
				double val2 = LocalLocationService.compDist(mTracePoint.getLatitude(), mTracePoint.getLongitude(), GlobalParam.getInstance().getLastLat(), GlobalParam.getInstance().getLastLng());
				if(val2 > maxDist){
					mTracePoint = null;
				}
			}
		}
		return  mTracePoint;
	}
	
	/**
	 * Returns the highest index whose timestamp is at or before timeStamp. With points at 100, 200
	 * and 300, a query of 250 gives 1; a query earlier than every point gives -1. A single-point
	 * list always gives 0.
	 */
	public synchronized int getPointIndexForTimer(long timeStamp){
		int cout = pointList.size();
		if(cout == 0){
			return -1;
		}else if(cout == 1){
			return 0;
		}else{
			TracePoint tTracePoint = null;
			for(int i = cout - 1;i >= 0;i--){
				tTracePoint = pointList.get(i);
				long val1 = tTracePoint.getTimeStamp() - timeStamp;
				if(val1 <= 0){
					return i;
				}
			}
			return -1;
		}
	}
	
	/**
	 * 获取当前时间戳位于前后第几个路由点 用于计算 action实际经纬度
	 */
	public synchronized  TracePoint getTracePointForTimer(long timeStamp){
		TracePoint mTracePoint = null;
		int cout = pointList.size();
		
		if(cout == 0){
			mTracePoint = null; 
		}else if(cout == 1){
			mTracePoint = pointList.get(0); 
		}else{
			// Starts at the last point and walks back while points are later than timeStamp, then
			// picks the closer of the two points on either side. With 100, 200 and 300 and a query
			// of 240, the gaps are 60 and 40, so 200 wins.
			mTracePoint = pointList.get(cout - 1);
			long val1 = mTracePoint.getTimeStamp() - timeStamp;
			// A time at or after the last point keeps the last point; a time before every point
			// ends on the first point.
			if(val1 > 0){
				for(int i = cout - 2 ;i >= 0;i--){
					TracePoint tTracePoint = pointList.get(i);
					long val2 = tTracePoint.getTimeStamp() - timeStamp;
					if(val2 <= 0){
						if(val1 > Math.abs(val2)){
							mTracePoint = tTracePoint;
						}
						break;
					}else{
						mTracePoint = tTracePoint;
						val1 = val2;
					}
				}
			}
		}
		
		return  mTracePoint;
	}
	
	/**
	 * 获取路线期间time图片 中的位置
	 * @return
	 */
	public synchronized ArrayList<Integer> getLinePointIndex(){
		ArrayList<Integer> pointIndex = new ArrayList<Integer>();
		int cout = pointList.size();
		// k counts only unfiltered points, so each returned value is a position in the filtered
		// sequence. With points A(filtered), B(action), C and D(action), the result is [0, 2].
		int k = 0;	
		for(int i = 0;i < cout;i++){
			if(pointList.get(i).IsFilterMode()){
				continue;
			}
			if(pointList.get(i).actionList.size() > 0){
				pointIndex.add(k);
			}
			k++;
		}
		return pointIndex;
	}
	
	/**
	 * 获取所有路由点JSON
	 * @return
	 */
	public synchronized String getJsonData(){
		String json = "";
		int cout = pointList.size();
		GenUtil.print(TAG, "getJsonData cout " + cout);
		for(int i = 0;i < cout;i++){
			if(pointList.get(i).IsFilterMode()){
				continue;
			}
			// Filtered points are left out of the JSON, matching getLinePointIndex's numbering.
			json = json + "," + pointList.get(i).getJsonData();
		}
		// Drops the leading comma that the loop put before the first entry.
		if(json.length() > 2){
			json = json.substring(1);
		}
		
		return json;
	}
	/**
	 * 足迹点信息
	 * @return
	 */
	public synchronized String getFootJsonData(){
		String json = "";
		for (int j = 0; j < pointList.size(); j++) {
			// Each point's action JSON is expected to start with a separator, which is stripped
			// once below.
			json +=  pointList.get(j).getActionJsons();
		}
		if(json.length() > 2){
			json = json.substring(1);
		}
		// The closing brace ends the object that getFootLineJson2 opens around this fragment.
		json = "\"action\":[" + json + "]}";
		return json;
	}
	
	/**
	 * 根据时间戳获取action
	 */
	public synchronized  TraceAction getTracePointForgetAction(long timeStamp){
		// Returns the first action with this exact timestamp, or null.
		TraceAction mTraceAction = null;
		int cout = pointList.size();
		TracePoint tTracePoint = null;
		for(int i = 0;i < cout;i++){
			tTracePoint = pointList.get(i);
			int cout2 = tTracePoint.actionList.size();
			for(int j = 0;j < cout2;j++){
				long val = tTracePoint.actionList.get(j).getTimeStamp();
				if(val == timeStamp){
					mTraceAction = tTracePoint.actionList.get(j);
					return mTraceAction;
				}
			}
		}
		return mTraceAction;
	}
	
	
	public synchronized  void getTracePointremoveAction(long timeStamp){
		int cout = pointList.size();
		TracePoint tTracePoint = null;
		for(int i = 0;i < cout;i++){
			tTracePoint = pointList.get(i);
			int cout2 = tTracePoint.actionList.size();
			for(int j = 0;j < cout2;j++){
				long val = tTracePoint.actionList.get(j).getTimeStamp();
				if(val == timeStamp){
					// Deleted photos are remembered so that traceImageAddEvent does not bring them
					// back from the camera list.
					if(tTracePoint.actionList.get(j).getType() == 0){//照片删除
						GlobalParam.getInstance().delCameraInfo.add(timeStamp);
						GlobalParam.getInstance().SaveObjectData();
					}
					// Only the in-memory action is removed here; action.txt is rewritten only
					// through saveAllActionData.
					tTracePoint.actionList.remove(j);
					return ;
				}
			}
		}
	
	}

	/**
	 * Exact timestamp match by linear scan; returns null if none matches.
	 */
	public synchronized TracePoint getTracePointForTimerId(long timeStamp){ 
		TracePoint mTracePoint = null;
		int cout = pointList.size();
		for(int i = 0;i < cout;i++){
			TracePoint tTracePoint = pointList.get(i);
			long val1 = timeStamp - tTracePoint.getTimeStamp();
			if(val1 == 0){
				mTracePoint = tTracePoint;
				break;
			}
		}
		return  mTracePoint;
	}

	/**
	 * Out-of-range indexes, negative included, give null instead of an exception.
	 */
	public synchronized TracePoint getTracePoint(int index){
		TracePoint mTracePoint = null;
		if(index >= 0 && index < pointList.size()){
			mTracePoint = pointList.get(index);
		}
		return  mTracePoint;
	}
	

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}
	
	public int size(){
		return pointList.size();
	}

	public long getLastUpdateTimer() {
		return lastUpdateTimer;
	}

	public void setLastUpdateTimer(long lastUpdateTimer) {
		this.lastUpdateTimer = lastUpdateTimer;
	}

	public String getTraceLineMd5() {
		return traceLineMd5;
	}

	public void setTraceLineMd5(String traceLineMd5) {
		this.traceLineMd5 = traceLineMd5;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getPhoneNote() {
		return phoneNote;
	}

	public void setPhoneNote(String phoneNote) {
		this.phoneNote = phoneNote;
	}

	public synchronized void SaveObjectData() {		
	}
	
	/**
	 * 获取保存路径
	 * @param mMd5
	 * @return
	 */
	private String  getConfigDataPath(String mMd5){
		// Creates the folder on first use; if that fails the error is printed and the path is
		// still returned.
		String footPath = DefinitionAdv.getFootfolder() + mMd5 ;
		if(!new  File(footPath).exists()){
			try {
				FileUtil.createFolders(footPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return footPath;
	}
	
	/**
	 * 增量写入
	 * @param path 保存路径
	 */
	public synchronized  static  void writeContextInfo(String path,String contextInfo){

		// Opens in append mode, so each call adds to the end; being static and synchronized, it
		// locks on the class, not on the route.
		try {
			FileWriter writer = new FileWriter(path,true);
			writer.write(contextInfo);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	

	/**
	 * 路线图标数据 此结构为写死 里面信息量不是很大 每次都刷新
	 *  1.  MD5
	 *  2. Phone
	 *  3. Phone Note
	 *  4. package Name ;  标识是哪个软件生成
	 *  5. 创建时间戳
	 *  6. 路线名称 
	 *  7. 总活动时间
	 *  8. 总活动距离
	 *  9. 总活动距离点计算index
	 *  10. 主题图片ID
	 */
	
	public synchronized void saveConfigData(){
		// Line order must match the case numbers in readConfigData, since that method reads the
		// fields by position.
		String path =   getConfigDataPath(traceLineMd5) + File.separator + cfgDataName;
		String tmp = "\r\n";
		String contextInfo = traceLineMd5 + tmp + phoneId
						+ tmp + phoneNote
						+ tmp + packageName
						+ tmp + timer 
						+ tmp + lineTitle 
						+ tmp + sumTimer 
						+ tmp + sumDist
						+ tmp + sumDistCout
						+ tmp + frontCoverName ;
		try {
			// The file is deleted before the append-mode write, so it ends up holding only the
			// current values.
			if(new File(path).exists()){
				new File(path).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeContextInfo(path,contextInfo);
	}
	
	/**
	 * 保存活动点
	 *  1. 路由点时间戳
	 *  2. 活动ID 时间戳
	 *  3. 活动类型 
	 *  4. 一次录音 拥有的 最后一个时间戳
	 *  5. 说明
	 */
	
	/**
	 * 保存所有活动 修改功能时使用
	 */
	public synchronized void saveAllActionData(){
		// Used when actions were edited: the old file is deleted and rewritten from memory in
		// full.
		String savePath =   getConfigDataPath(traceLineMd5) + File.separator + actionDataName;
		if(new File(savePath).exists()){
			try {
				new File(savePath).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int cout = pointList.size();
		String tmp = ",";
		String tmp2 = "\r\n";
		StringBuffer contextInfo = new StringBuffer();
		for(int i = 0;i < cout;i++){
			TracePoint tTracePoint = pointList.get(i);
			// Actions on filtered points are not saved, although readActionData clears the filter
			// flag of any point it attaches an action to.
			if(tTracePoint.IsFilterMode()){
				continue;
			}
			if(tTracePoint.actionList.size() <= 0){
				continue;
			}
			for(int j = 0;j < tTracePoint.actionList.size();j++){
				contextInfo.append(tTracePoint.getTimeStamp()
						+ tmp + tTracePoint.actionList.get(j).getTimeStamp()
						+ tmp + tTracePoint.actionList.get(j).getType()
						+ tmp + tTracePoint.actionList.get(j).getRecordTimeStamp()
						+ tmp + (tTracePoint.actionList.get(j)
								.getActionNote()).replace("\n", "*=*").replace(",", "，")
						+ tmp + tTracePoint.actionList.get(j).getImageWidth()
						+ tmp + tTracePoint.actionList.get(j).getImageHeight()
						+ tmp + tTracePoint.actionList.get(j).getSpotTag()
						+ tmp + tTracePoint.actionList.get(j).getSpotId()
						+ tmp2);
			}
		}
		writeContextInfo(savePath,contextInfo.toString());
	}
	
	/**
	 * Appends one action line with eight fields and no spot id; readActionData accepts this
	 * shorter line through its length checks.
	 */
	public synchronized void saveActionData(long pointTimer,TraceAction action){
		if(action != null){
			String savePath =   getConfigDataPath(traceLineMd5) + File.separator + actionDataName;
			String tmp = ",";
			// Photo actions whose image size is still negative are not written at all, and only
			// the log records it.
			if ((action.getType() == 0)
					&& ((action.getImageHeight() < 0) || (action.getImageWidth() < 0))) {

				Log.v("test", "足迹点未采用");
			} else {
				Log.v("test", "足迹点采用了");
				
				String contextInfo = pointTimer
						+ tmp + action.getTimeStamp()
						+ tmp + action.getType()
						+ tmp + action.getRecordTimeStamp()
						+ tmp + action.getActionNote().replace("\n", "*=*").replace(",", "，")
						+ tmp + action.getImageWidth()
						+ tmp + action.getImageHeight()
						+ tmp	+ action.getSpotTag()
						+ "\r\n";
				writeContextInfo(savePath, contextInfo);
			}
		}
	}
	
	/**
	 * 保存路由点:
	 *  1.     时间戳 
	 *  2.     纬度 
	 *  3.     经度 
	 *  4.     过滤 
	 *  5.     GPS精度
	 *  6.     瞬时速度
	 */
	
	public void savePointData(TracePoint point){
		if(point != null){
			String savePath =   getConfigDataPath(traceLineMd5)+ File.separator + pointDataName;
			String tmp = ",";
			String filterStr = "0";
			if(point.IsFilterMode()){
				filterStr = "1";
			}
			// Six comma-separated fields, in the same order readPointData parses them back.
			String contextInfo = point.getTimeStamp() + tmp + point.getLatitude()
					+ tmp + point.getLongitude() + tmp + filterStr
					+ tmp + point.getAccuracy() + tmp + point.getSpeed()+"\r\n";
			writeContextInfo(savePath,contextInfo);	
		}
	}
	
	/**
	 * 验证音频检测是否存在
	 * @param resourceList 音频列表
	 * @param fullname 音频名称
	 * @return
	 */
	public boolean fileCheck(ArrayList<String> resourceList,String fullname){
		// Case-insensitive; the matched name is removed, so each file on disk can confirm at most
		// one action.
		GenUtil.print(TAG, "fileCheck:" + fullname);
		int cout = resourceList.size();
		for(int i = 0;i < cout;i++){
			if(resourceList.get(i).equalsIgnoreCase(fullname)){
				resourceList.remove(i);
				return  true;
			}
		}
		return false;
	}
	
	/**
	 * 读取活动点数据
	 * @param path
	 * @return
	 */
	public boolean readActionData(String path){
		boolean isModify = false;
		String  readPath = path + File.separator +  actionDataName;
		ArrayList<String> resourceList = new ArrayList<String>();
		File dir = new File(path);
		// Lists the route folder to learn which .jpg and .amr files exist, so the recordings
		// referred to in action.txt can be checked.
		File[] file = dir.listFiles();
		int num = file.length;
		for (int i = 0; i < num; i++){
			if(file[i].isFile()){
				if(file[i].getName().endsWith(".jpg") || file[i].getName().endsWith(".amr")){
					resourceList.add(file[i].getName());
				}
			}
		}
		
		ArrayList<TraceAction> list =  new ArrayList<TraceAction>();
		TraceAction mTraceAction;
		if(!new File(readPath).exists()){
			// 足迹没有
		}else{
			try {
				BufferedReader reader = new BufferedReader(new FileReader(readPath));
				String line = "";
				while ((line = reader.readLine()) != null) {
					String[] ptData = line.split(",");
					// Lines with fewer than four fields are skipped; later fields are optional, so
					// older shorter lines still load.
					if(ptData.length >= 4){
						mTraceAction = new TraceAction();
						mTraceAction.setParentTimeStamp(Long.parseLong(ptData[0]));
						mTraceAction.setTimeStamp(Long.parseLong(ptData[1]));
						mTraceAction.setType(Integer.parseInt(ptData[2]));
						mTraceAction.setRecordTimeStamp(Long.parseLong(ptData[3]));
						if(ptData.length > 4){
							mTraceAction.setActionNote(ptData[4]);
						}
						//ptData.length 版本号
						if(ptData.length > 5){
							mTraceAction.setImageWidth(Integer.parseInt(ptData[5]));
						}
						if(ptData.length > 6){
							mTraceAction.setImageHeight(Integer.parseInt(ptData[6]));
						}
						if(ptData.length > 7){
							mTraceAction.setSpotTag(ptData[7]);
						}
						
						if(ptData.length > 8){
							mTraceAction.setSpotId(Integer.parseInt(ptData[8]));
						}
						
						if(mTraceAction.getTimeStamp() > 0){
							String chkFileName = "";
							if(mTraceAction.getType() == 0){
								chkFileName = mTraceAction.getTimeStamp() + ".jpg";
							}else if(mTraceAction.getType() == 1){
								chkFileName = mTraceAction.getTimeStamp() + ".amr";
							}
							// A recording timestamp is kept only if the matching .amr file exists
							// in the folder; otherwise it is reset to 0.
							if(mTraceAction.getRecordTimeStamp() > 0){
								chkFileName = mTraceAction.getRecordTimeStamp() + ".amr";
								if(! fileCheck(resourceList,chkFileName)){
									mTraceAction.setRecordTimeStamp(0);
								}
							}
						}
						list.add(mTraceAction);	
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		
		for(int s =0 ;s < list.size();s++){
			mTraceAction = list.get(s);
			// Each action is attached to the last point at or before its parent timestamp, so
			// pointList must already be loaded and sorted.
			int pointIndex = getPointIndexForTimer(mTraceAction.getParentTimeStamp());
			if(pointIndex != -1){
				TracePoint tp = pointList.get(pointIndex);
				// Interpolates toward the next point only when that next point is not the last
				// point of the list; otherwise the point's own coordinates are used.
				if(pointIndex + 1 < pointList.size() - 1){
					compActionLatlng(mTraceAction, tp, pointList.get(pointIndex + 1));
				}else{
					mTraceAction.setLat(tp.getLatitude());
					mTraceAction.setLng(tp.getLongitude());
				}
				// A point that carries an action is shown as a real stop, so its filter flag is
				// cleared.
				tp.setFilterMode(false);
				tp.AddTraceAction(mTraceAction);
			}
		}
		return isModify;
	}

	public void recompActionCoord(TraceAction action) {
		if (action != null) {
			// Unlike readActionData, this needs an exact timestamp match for the parent point,
			// found by binary search on the sorted list.
			int pointIndex = binarySearch(action.getParentTimeStamp());
			if (pointIndex != -1) {
				TracePoint tp = pointList.get(pointIndex);
				if (pointIndex + 1 < pointList.size() - 1) {
					compActionLatlng(action, tp, pointList.get(pointIndex + 1));
				} else {
					action.setLat(tp.getLatitude());
					action.setLng(tp.getLongitude());
				}
			}
		}
	}

	/**
	 * 计算活动点
	 *         活动位置计算：
	 *			活动时间戳位于前后两个路由点之间时，计算比例坐标；否则取tp1位置。
	 * @param mTraceAction
	 * @param tp1
	 * @param tp2
	 */
	public void compActionLatlng(TraceAction mTraceAction,TracePoint tp1,TracePoint tp2){
		if(mTraceAction != null && tp1 != null && tp2 != null){
			// Interpolates by time. With tp1 at 1000, tp2 at 2000 and the action at 1250, the
			// ratio is 0.25, so the action sits a quarter of the way from tp1 to tp2.
			double duration = Math.abs(tp2.getTimeStamp() -  tp1.getTimeStamp());
			long  ellapsedTime = Math.abs(mTraceAction.getTimeStamp() -  tp1.getTimeStamp());
			double durationRatio = ellapsedTime  / duration;
			// A ratio of 1 or more uses tp1. So does a zero duration, because dividing by 0.0
			// gives Infinity or NaN and neither is below 1.
			if(!(durationRatio < 1)){
				mTraceAction.setLat(tp1.getLatitude());
				mTraceAction.setLng(tp1.getLongitude());
			}else{
				double lat1 = tp1.getLatitude() + (tp2.getLatitude() - tp1.getLatitude()) * durationRatio;
				double lng1 = tp1.getLongitude() + (tp2.getLongitude() - tp1.getLongitude()) * durationRatio;
				mTraceAction.setLat(lat1);
				mTraceAction.setLng(lng1);
			}
		}
	} 

	//   二分查找  
	public int binarySearch(long timerId){  
			// Requires pointList sorted ascending by timestamp; returns the index of an exact
			// match or -1.
			int low = 0;  
	    int high =  pointList.size()-1;
	     while(low <= high){  
	            int middle = (low + high)/2;  
	            if (timerId == pointList.get(middle).getTimeStamp()) {  
	                return middle;  
	            }else if(timerId < pointList.get(middle).getTimeStamp()){  
	                high = middle - 1;  
	            }else{  
	                low = middle + 1;  
	            }  
	        }  
	    return  -1;  
	}
	
	private static String getNormalTime(long timer){
		// Formats as hours, minutes and seconds in the device's default time zone.
		final SimpleDateFormat mFormatter = new SimpleDateFormat("HH:mm:ss");
		String time = mFormatter.format(new Date(timer));
		return  time;
	}
	
	/**
	 * 读取路由点数据
	 * @param path
	 */
	public void readPointData(String path){
		String readPath = path + File.separator + pointDataName;

		ArrayList<TracePoint> pointListTmp = new ArrayList<TracePoint>();
		if (new File(readPath).exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						readPath));
				String line = "";
				while ((line = reader.readLine()) != null) {
					String[] ptData = line.split(",");
					// Lines with fewer than four fields are skipped; a parse error ends the read,
					// but the points read so far are kept.
					if (ptData.length >= 4) {

						TracePoint mTracePoint = new TracePoint();

						mTracePoint.setTimeStamp(Long.parseLong(ptData[0]));
						mTracePoint.setLatitude(Double.parseDouble(ptData[1]));
						mTracePoint.setLongitude(Double.parseDouble(ptData[2]));

						if (ptData[3].equalsIgnoreCase("1")) {
							mTracePoint.setFilterMode(true);
						} else {
							mTracePoint.setFilterMode(false);
						}

						if (ptData.length >= 5) {
							mTracePoint.setAccuracy(Integer.parseInt(ptData[4])); //GPS精度
						} else {
							mTracePoint.setAccuracy(0);
						}

						if (ptData.length >= 6) {
							mTracePoint.setSpeed(Double
									.parseDouble(ptData[5])); // 瞬时速度
						} else {
							// Older lines without a speed field get this fixed default speed.
							mTracePoint.setSpeed(0.01212);
						}
						pointListTmp.add(mTracePoint);
					}
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Sorted with TracePoint's natural ordering before it replaces the list, so lines appended
		// out of order still load in order.
		Collections.sort(pointListTmp);
		pointList.clear();
		pointList.addAll(pointListTmp);
		
		
		
	}
	
	/** 注意path 路径为 当前有效存储 & 原始数据相差一个 md5 */
	public static TraceLine readConfigData(String path) {
		String readPath = path + File.separator + cfgDataName;
		String pointPath = path + File.separator + pointDataName;

		TraceLine mTraceLine = null;
		// A route folder without point.txt is not treated as a route, and null is returned.
		if (!new File(pointPath).exists()) {
			return null;
		} else {

			mTraceLine = new TraceLine();
			// Points must be loaded before actions, because readActionData attaches each action to
			// a point by timestamp.
			mTraceLine.readPointData(path);
			mTraceLine.readActionData(path);
			int cout = 0;

			if (new File(readPath).exists()) {
				try {
					BufferedReader reader = new BufferedReader(new FileReader(
							readPath));
					String line = "";
					while ((line = reader.readLine()) != null) {
						// Each line number selects a field, in the order saveConfigData writes
						// them; extra lines are ignored.
						switch (cout) {
						case 0:
							mTraceLine.traceLineMd5 = line;
							break;
						case 1:
							mTraceLine.phoneId = line;
							break;
						case 2:
							mTraceLine.phoneNote = line;
							break;
						case 3:
							mTraceLine.packageName = line;
							break;
						case 4:
							mTraceLine.timer = Long.valueOf(line);
							break;
						case 5:
							mTraceLine.lineTitle = line;
							break;
						case 6:
							mTraceLine.sumTimer = Long.valueOf(line);
							break;
						case 7:
							mTraceLine.sumDist = Integer.valueOf(line);
							break;
						case 8:
							mTraceLine.sumDistCout = Integer.valueOf(line);
							break;
						case 9:
							mTraceLine.frontCoverName = line;
							break;
						}
						cout++;
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without index.txt, the start time comes from the first point, device info comes
				// from the current device, and the route id is taken from the folder name.
				if (mTraceLine.pointList.size() > 0) {
					mTraceLine.timer = mTraceLine.pointList.get(0).getTimeStamp();
					mTraceLine.initDefLine();
					mTraceLine.traceLineMd5 = new File(path).getName();
				}
			}

			if (mTraceLine.timer < 1) {
				if (mTraceLine.pointList.size() > 0) {
					mTraceLine.timer = mTraceLine.pointList.get(0)
							.getTimeStamp();
				}
			}

			// Recomputed from the points when no distance was saved; sumDistCout is 0 in that case
			// unless index.txt restored it.
			if (mTraceLine.sumDist < 1) {
				mTraceLine.compSumDist();
			}

			if (mTraceLine.sumTimer < 1 && (mTraceLine.pointList.size() > 1)) {
				mTraceLine.sumTimer = mTraceLine.pointList.get(mTraceLine.pointList.size() - 1).getTimeStamp()
						- mTraceLine.pointList.get(0).getTimeStamp();
			}
			
			boolean isModify = false;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Repairs run only for routes created by this same app package.
			if(mTraceLine.getPackageName().equalsIgnoreCase(MyApp.getInstance().getPackageName())){
				for(int i = 0;i < mTraceLine.pointList.size();i++){
					TracePoint pt =  mTraceLine.pointList.get(i);
					for(int j = 0;j < pt.actionList.size();j++){
						TraceAction action = pt.actionList.get(j);
						// Missing photo sizes are filled by reading only the image bounds
						// (inJustDecodeBounds), without decoding the pixels.
						if(action.getType() == 0 && (action.getImageWidth() == -1 || action.getImageHeight() == -1)){
							//重新set图片宽高
							String imgPath = action.getActionImagePath(mTraceLine.getTraceLineMd5());
							if(new File(imgPath).exists()){
								BitmapFactory.decodeFile(imgPath,options);
								action.setImageWidth(options.outWidth);
								action.setImageHeight(options.outHeight);
								isModify = true;
							}
						}
						// Spot ids above 200000 are resolved to a place name; if no place is
						// found, the tag becomes "NoFindSpotTag" and isModify stays false.
						if(action.getSpotTag().equalsIgnoreCase("DefSpotTag") && action.getSpotId() > 200000){
							String spotTag = "NoFindSpotTag";
							GeoCoordinate coord = MyApp.getSpotForTourId(action.getSpotId());
							if(coord != null && coord.getTag() instanceof SpotPlace){
								spotTag = ((SpotPlace)coord.getTag()).getName();
								isModify = true;
							}
							action.setSpotTag(spotTag);
						}
					}
				}
			}
			
			// Writes the repaired actions back so the repairs are not repeated on the next load.
			if(isModify){
				//整体的Note信息发生了修改
				mTraceLine.saveAllActionData();
			}
		}

		return mTraceLine;
	}

	/**
	 * 获取远端服务器上的封面路径
	 * @return
	 */
	public String getFrontCoverUrl(){
		return  DefinitionAdv.getShareUrl() + getTraceLineMd5() + "/" + frontCoverName + ".jpg";
	}
	
	public String getFrontCoverName() {
		// A name of one character or less counts as unset, and the default image from the route
		// folder is used instead.
		if (frontCoverName.length() > 1) {
			return DefinitionAdv.getFootfolder(getTraceLineMd5()) + "/"
					+ frontCoverName + ".jpg";
		} else { // 默认第一幅图象/默认一幅图象处理
			return DefinitionAdv.getFootfolder(getTraceLineMd5()) + "/"
					+ FileHandler.getImageNameFromSD(DefinitionAdv.SUMMERPALACE_FOOTSTEP_PATH + 
							 getTraceLineMd5() + "/");
		}
	}

	public void setFrontCoverName(String frontCoverId) {
		this.frontCoverName = frontCoverId;
	}
	
	/**
	 * 获取路线JSON数据
	 * @return
	 */
	public String getFootLineJson(){
		// Builds a JSON object with the route id, time, distance and the unfiltered points under
		// "Info".
		String mData = "{\"md5\":\"" + getTraceLineMd5() + "\",\"time\":\"" + getSumTimer()
		               + "\",\"dist\":\"" + getSumDist() + "\",\"Info\":[" +
		               getJsonData() + "]}";
		return  mData;
	}
	
	public String getFootLineJson2(){
		// getFootJsonData ends with "}", which closes the object opened here before "]}" closes
		// the array and outer object.
		String mData = "{\"Info\":[{\"id\":\"" + getLineTitle()
				+ "\",\"md5\":\"" + getTraceLineMd5() + "\",\"time\":\""
				+ getSumTimer() + "\",\"dist\":\"" + getSumDist() + "\"," +
				getFootJsonData() + "]}";
		return mData;
	}

	public List<TraceAction> getAllAction() {
		// Gathers every action from all points, filtered ones included, and sorts them with
		// TraceAction's natural ordering.
		List<TraceAction> actionList = new ArrayList<TraceAction>();
		for (int i = 0; i < pointList.size(); i++) {
			actionList.addAll(pointList.get(i).actionList);
		}
		Collections.sort(actionList);
		return actionList;
	}

	/**
	 * 格式化距离单位
	 * @return
	 */
	public String FormatDistance() {
		// Distances of 1000 m or more are shown in km. For example 1534 gives 1.534, formatted as
		// "1.53"; 999 stays "999" in metres, and anything under 1 shows a placeholder.
		DecimalFormat format = new DecimalFormat("0.##");
		float fResult = getSumDist();
		String s;
		if (fResult < 1) {
			s = "— —  ";
		} else if (fResult >= 1000) {
			fResult /= 1000;
			s = format.format(fResult)
					+ MyApp.getInstance().getResources().getString(R.string.spot_dist_km);
		} else {
			s = format.format(fResult)
					+ MyApp.getInstance().getResources().getString(R.string.spot_dist_mi);
		}
		return s;
	}
	
	/**
	 * 更新Action的图片宽高与附近景点信息
	 */
	public void updateAction(TraceAction action){
		if(action != null){
			// Reads only the image bounds to fill in a missing photo width or height.
			if (action.getType() == 0
					&& (action.getImageWidth() == -1 || action.getImageHeight() == -1)) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				//重新set图片宽高
				String imgPath = action.getActionImagePath(getTraceLineMd5());
				if (new File(imgPath).exists()) {
					BitmapFactory.decodeFile(imgPath, options);
					action.setImageWidth(options.outWidth);
					action.setImageHeight(options.outHeight);
				}
			}

			if (action.getSpotTag().equalsIgnoreCase("DefSpotTag")) {
				// The tag is set to "NoFindSpotTag" first, so it keeps that value when no nearby
				// spot is found at the action's coordinates.
				String spotTag = "NoFindSpotTag";
				action.setSpotTag(spotTag);
				SpotPlace sp = MyApp.getNearbySpot(action.getLat(),
						action.getLng());
				if (sp != null) {
					action.setSpotTag(sp.getName());
					action.setSpotId(sp.getTourId());
				}
			}
		}
	}
}
