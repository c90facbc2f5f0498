/*
 * Background service that drives automatic narration triggered by location. A 1.2-second timer
 * task tracks whether the app is in front and keeps a location timestamp current. A broadcast
 * receiver, registered for an action equal to the package name, passes each broadcast through a
 * chain of gates: the speak flag, accuracy against the auto-play distance, the guide screen, the
 * auto-play setting, analog play, calls and recording mode. After these gates it plays either a
 * border announcement or spot narration from FenceSpot's point list. Static helpers keep a rolling
 * cache of at most six recent fixes to judge location quality, and a list of scene tips for the
 * scenes around the current position.
 */
package com.alnora.scqcs.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.NewGuidMapActivity_SdkMapNew;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SceneTipObject;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TracePointFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

	/**
	 * Capacity of lastLocationList. isBadLocation needs this many bad fixes before it reports a
	 * bad location.
	 */
	static final int maxCacheNum=6;
	private  String TAG = "FloatWindowService";
	/**
	 * Only startSpeakService and stopSpeakService change this flag. While it is false, the
	 * receiver records the position and then stops.
	 */
	private static boolean bSpeakServiceStart = false;

	/**
	 * Refreshed from the "range_play" preference on each onStartCommand, with 20 as the default.
	 */
	public static int setplayRadio = 20;
	/**
	 * Stays -1 until getAutoPlayDist resolves it, and is then cached.
	 */
	public static int maxAutoPlayDist = -1;
	// 最近几次定位数据的缓存
	private static List<GeoCoordinate> lastLocationList = new ArrayList<GeoCoordinate>();
	public static List<SceneTipObject> sceneTipList = new ArrayList<SceneTipObject>();

	public static void startSpeakService() {
		bSpeakServiceStart = true;
		MyApp.saveLog("startSpeakService()=" + bSpeakServiceStart,
				"bSpeakServiceStart.log");
	}

	public static void stopSpeakService() {
		bSpeakServiceStart = false;
		MyApp.saveLog("stopSpeakService()=" + bSpeakServiceStart,
				"bSpeakServiceStart.log");
	}

	public static void clearLocationData() {
		lastLocationList.clear();
	}

	public static void addLocationData(GeoCoordinate coord) {
		if (coord == null)
			return;

		// Drops the oldest fix once six are held, so the list keeps the newest fixes in arrival
		// order.
		if (lastLocationList.size() >= maxCacheNum
				) {
			lastLocationList.remove(0);
		}

		lastLocationList.add(coord);
	}

	// 缓存中没有足够新的GPS定位时视为GPS信号差
	public static boolean isBadGps() {
		// Scans from newest to oldest and returns false at the first GPS fix younger than
		// LocalLocationService.getMinTimer() ms. An empty cache, or a cache with only old or
		// non-GPS fixes, gives true.
		for (int i = lastLocationList.size() - 1; i >= 0; i--) {
			GeoCoordinate coord = lastLocationList.get(i);

			if (coord.isGps()) {
				if (DateUtil.getMillis() - coord.getTimer() < LocalLocationService
						.getMinTimer()) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isBadLocation() {
		// Returns false while the distance is unresolved. Otherwise it returns true only when all
		// six cached fixes are less accurate than maxAutoPlayDist. Example: with a limit of 60 and
		// only five cached fixes at 80, the count is 5, not 6, so the result is false.
		if (maxAutoPlayDist <= 0)
			return false;

		int badLocationNum = 0;
		for (int i = 0; i < lastLocationList.size(); i++) {
			if (maxAutoPlayDist < lastLocationList.get(i).getAccuracy()) {
				badLocationNum++;
			}
		}

		if (badLocationNum == maxCacheNum
				) {
			return true;
		}

		return false;
	}

	/**
	 * Accuracy of the newest cached fix, or 0 when the cache is empty.
	 */
	public static int getBadAccuracy() {
		if (lastLocationList.size() < 1) {
			return 0;
		} else {
			return lastLocationList.get(lastLocationList.size() - 1)
					.getAccuracy();
		}
	}

	/**
	 * Takes the distance from a directory named "ap_<n>" in the foot folder; for example, "ap_45"
	 * gives 45. The scan stops at the first such directory even if its number fails to parse. A
	 * missing or unparsable value, or one below 1, falls back to 60. The result is cached, so
	 * later calls skip the scan.
	 */
	public static int getAutoPlayDist() {
		if (FloatWindowService.maxAutoPlayDist > 0) {
			return FloatWindowService.maxAutoPlayDist;
		}

		File[] files = null;
		String footPath = DefinitionAdv.getFootfolder();
		File dir = new File(footPath);
		files = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					continue;
				}

				if (files[i].getName().startsWith("ap_")) {
					String distText = files[i].getName().substring("ap_".length());

					try {
						FloatWindowService.maxAutoPlayDist = Integer.parseInt(distText);
						break;
					} catch (Exception e) {
						break;
					}
				}
			}
		}

		if (FloatWindowService.maxAutoPlayDist < 1) {
			FloatWindowService.maxAutoPlayDist = 60;
		}

		return FloatWindowService.maxAutoPlayDist;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	
	private Timer timer;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        GenUtil.print(TAG, "FloatWindowService onStartCommand");
		// 开启定时器，每隔1.2秒刷新一次数据
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 1200);
		}
		
		
		// 读取播放半径
		SharedPreferences sp = getSharedPreferences("ifremind", MODE_PRIVATE);
		setplayRadio = sp.getInt("range_play", 20);
				
		registerBoradcastReceiver();
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, and that case is caught
		// here.
		if (mBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
            e.printStackTrace();			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Newest location timestamp seen by the refresh task, or the current time when that timestamp
	 * is more than 10 s off the clock.
	 */
	private long lastTimer = 0;
	private boolean lastHomeMode = false;

	/**
	 * 定时检查应用是否在前台，并更新定位时间记录。
	 */
	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			// Updates lastTimer and lastHomeMode while holding the class monitor.
			synchronized (FloatWindowService.class) {
				// 判断当前界面是否在后台
				MyApp.getInstance().startShakeListener();
				if (isHome()) {
					lastHomeMode = true;
				} else {
					GlobalParam gp=GlobalParam.getInstance();
					// Example: if the last fix is 15 s old, lastTimer first moves up to that fix
					// time and then snaps to now, because the gap exceeds 10 s.
					if (lastTimer < gp.getLastTimer()) {
						lastTimer = gp.getLastTimer();
					}
					long timer = DateUtil.getMillis();
					if (Math.abs(timer - lastTimer) > (10 * 1000)) {
						lastTimer = timer;
					}

					// On the first tick after the app returns to the front, the location success
					// count in TracePointFilter restarts from 0.
					if (lastHomeMode) {
						TracePointFilter.locationSuccessNum = 0;
					}

					lastHomeMode = false;
				}
			}
		}

	}

	public static boolean containsSceneTip(int id) {
		for (int i = 0; i < sceneTipList.size(); i++) {
			if (sceneTipList.get(i).getId() == id) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes only the last tip with this id.
	 */
	public static void removeSceneTip(int id) {
		for (int i = sceneTipList.size() - 1; i >= 0; i--) {
			if (sceneTipList.get(i).getId() == id) {
				sceneTipList.remove(i);
				return;
			}
		}
	}

	/**
	 * Takes the scenes from the main tour data: a city's scene list, or a scene's sub-scenes. It
	 * adds a tip with play status 100 for each newly entered scene, keyed by tour id, and drops
	 * the tip for each scene the position is outside. It returns the first tip still at status
	 * 100, or null. Without a usable fix it skips the update and only searches the existing list.
	 */
	public synchronized SceneTipObject checkSceneTipList() {
		if (GlobalParam.getInstance().locationReady()) {
			GlobalParam mGlobalParam = GlobalParam.getInstance();

			double lat1 = mGlobalParam.getLastLat();
			double lng1 = mGlobalParam.getLastLng();

			if (lat1 != 0 && lng1 != 0) {
				GeoCoordinate coord = new GeoCoordinate(lat1, lng1);

				List<SceneObject> sceneList = null;

				ITourData tourData = MyApp.getInstance().getMainTourData();
				if (tourData != null) {
					if (tourData instanceof CityObject) {
						CityObject obj = (CityObject) tourData;
						sceneList = obj.sceneList;
					} else if (tourData instanceof SceneObject) {
						SceneObject obj = (SceneObject) tourData;
						sceneList = obj.getSubSceneList();
					}
				}

				int size = sceneList == null ? 0 : sceneList.size();
				for (int i = 0; i < size; i++) {
					SceneObject tmpSo = sceneList.get(i);
					if (tmpSo.inScene(coord)) {
						if (!containsSceneTip(tmpSo.getTourId())) {
							SceneTipObject sto = new SceneTipObject();
							sto.setId(tmpSo.getTourId());
							sto.setName(tmpSo.getScene_name());
							sto.setLatitude(tmpSo.getLatitude());
							sto.setLongitude(tmpSo.getLongitude());
							sto.setPlayStatus(100);

							sceneTipList.add(sto);
						}
					} else {
						removeSceneTip(tmpSo.getTourId());
					}
				}
			}
		}

		SceneTipObject object = null;
		for (int i = 0; i < sceneTipList.size(); i++) {
			if (sceneTipList.get(i).getPlayStatus() == 100) {
				object = sceneTipList.get(i);
				break;
			}
		}

		return object;
	}

	/**
	 * Play counters and the last handled position. Once both counters are positive, a broadcast at
	 * exactly the same position is ignored.
	 */
	private static int iBorderPlayCnt = 0;
	private static int iSpotPlayCnt = 0;
	private static double dLastLat = 0;
	private static double dLastLng = 0;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			GlobalParam mGlobalParam = GlobalParam.getInstance();

			Log.v("mylocation1", "Floating service 　"
					+ mGlobalParam.getLastLat() + " "
					+ mGlobalParam.getLastLng() + " "
					+ mGlobalParam.getLastAccuracy() + " "
					+ mGlobalParam.getLastTimer());

			if ((iBorderPlayCnt > 0 && iSpotPlayCnt > 0
					&& dLastLat == mGlobalParam.getLastLat() && dLastLng == mGlobalParam
					.getLastLng())) {
				Log.v("mylocation1", "同上次位置一样，不要再做了");
				return;
			}

			// The position is stored before the speak flag is checked, so the duplicate check
			// compares against the last broadcast even while speech is off.
			dLastLat = mGlobalParam.getLastLat();
			dLastLng = mGlobalParam.getLastLng();
			MyApp.saveLogAbsolute("--------------------------  播报控制开始 bSpeakServiceStart="
					+ FloatWindowService.bSpeakServiceStart, "bSpeakServiceStart.log");

			if (FloatWindowService.bSpeakServiceStart == false) {
				return;
			}

			MyApp.saveLogAbsolute("检查进入景区提示播报列表  getLastAccuracy()="
					+ GlobalParam.getInstance().getLastAccuracy(),
					"bSpeakServiceStart.log");
			MyApp.saveLogAbsolute("getAutoPlayDist()="
					+ FloatWindowService.getAutoPlayDist(),
					"bSpeakServiceStart.log");

			// An accuracy below 1, or at or above the auto-play distance (for example 60 or more
			// with the default), ends handling.
			if (GlobalParam.getInstance().getLastAccuracy() < 1
					|| GlobalParam.getInstance().getLastAccuracy() >= FloatWindowService
							.getAutoPlayDist()) {
				return;
			}

			MyApp.saveLogAbsolute("只有进入导游UI，自动播报才继续  getEnterGuideUI()="
					+ NewGuidMapActivity_SdkMapNew.getEnterGuideUI(),
					"bSpeakServiceStart.log");
			if (!NewGuidMapActivity_SdkMapNew.getEnterGuideUI()) {
				return;
			}

			MyApp.saveLogAbsolute("bSpeakServiceStart="
					+ FloatWindowService.bSpeakServiceStart,
					"bSpeakServiceStart.log");

			boolean isAutoPlay = GlobalParam.getAppAutoPlay();

			MyApp.saveLogAbsolute("景区密度大于一定值，自动播报停止 isAutoPlay=" + isAutoPlay,
					"bSpeakServiceStart.log");
			if (isAutoPlay == false) {
				return;
			}

			MyApp.saveLogAbsolute("是否启动模拟播报 isAnalogPlay="
					+ NewGuidMapActivity_SdkMapNew.isAnalogPlay,
					"bSpeakServiceStart.log");
			if (NewGuidMapActivity_SdkMapNew.isAnalogPlay == true){
				return;
			}

			String action = intent.getAction();
			MyApp app = MyApp.getInstance();
			// Only intents whose action equals the package name continue, which is the action
			// registered in registerBoradcastReceiver.
			if (!action.equals(app.getPackageName())) {
				return;
			}		

			// 通话中不进行自动播报
			if (GlobalParam.isCallPhoneStatus == true){
				return;
			}

			if(MyApp.getInstance().recordingMode){
				return;
			}

			
			boolean isBorderPlay = false;
			// For app type 1, scene type 0 runs the city border check and type 2 runs the scene
			// check. Any other scene type leaves isBorderPlay false and goes on to spot playback.
			// Every other app type uses the world check.
			if (GlobalParam.getCurrentAppType() == 1) {
				//城市级别或者景区级别播报检查
				if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
					MyApp.setCityModeRadius();
					isBorderPlay = MyApp.autoCityPlayMode();	
				} else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
					isBorderPlay = MyApp.autoScenePlayMode();						
				}
			} else {
				MyApp.setCityModeRadius();
				isBorderPlay=MyApp.autoWorldPlayMode();
			}
			MyApp.saveLogAbsolute("isBorderPlay="+isBorderPlay,
					"bSpeakServiceStart.log");
			if (isBorderPlay) {
				MyApp.saveLogAbsolute("播报边界而已","bSpeakServiceStart.log");
				iBorderPlayCnt++;
			} else {
				MyApp.saveLogAbsolute("不是播报边界，继续","bSpeakServiceStart.log");
				// Spot narration starts only when neither the TTS service nor the ring player is
				// in state 1 and the play lock is in neither state 4 nor state 1.
				if (!(MyApp.getInstance().getTtsServcie().getState() == 1)
						&& !(RingPlayer.getShareRingPlayer().state() == 1)
						&& !(GlobalParam.playLock.getState() == 4)
						&& !(GlobalParam.playLock.getState() == 1)) {
					MyApp.saveLogAbsolute(" 正式进入景点播报控制 ","bSpeakServiceStart.log");
					// The point list is refreshed through FenceSpot before updatePlayList runs.
					// iSpotPlayCnt grows only when that call reports it played something.
					app.changeTagList(FenceSpot.getPointPlayList());
					boolean bPlayed=app.updatePlayList();
					if(bPlayed){
						iSpotPlayCnt++;
					}
				} else {
					MyApp.saveLogAbsolute(" 正在进行播报，直接跳过自动播报 ","bSpeakServiceStart.log");
				}
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MyApp.getInstance().getPackageName());

		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public static boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) MyApp
				.getInstance().getSystemService(
						Context.ACTIVITY_SERVICE);
		// Only the top task is read; an empty list counts as this app not being in front.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// getRunningTasks(1) returns at most the top task.
		if (rti.isEmpty()) {
			return true;
		}
		String pkgName = MyApp.getInstance().getPackageName();
		// 栈顶不是本应用时为true，即本应用不在前台
		boolean ishome = !pkgName.equalsIgnoreCase(rti.get(0).topActivity
				.getPackageName());
		return ishome;
	}
}
