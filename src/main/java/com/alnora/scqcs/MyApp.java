/*
 * Application singleton that keeps the loaded city and scene data and turns the last location held
 * in GlobalParam into map marker sets and auto-play queues. It also runs the playback
 * notifications, the location and float-window services, and storage in preferences, serialized
 * files and debug logs. Most static helpers reach shared state through getInstance(), which
 * initApplication sets from onCreate, so they need onCreate to have run first. setCityModeRadius
 * calls updateSceneListAroundByDistance, which calls calcSceneListAround to refill the static
 * around list; autoCompPlayMode and getITData then scan that list. getAllSpotList builds a tour-id
 * map once; lookup, search, marker and playback code share it, and clearSpotList forces a rebuild.
 */
package com.alnora.scqcs;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alnora.scqcs.data.AlikeMarkerObject;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.data.ExploreObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.MarkerGroupObject;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.floatwindow.ShakeListener;
import com.alnora.scqcs.forshare.ShareClient;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.BaseTools;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.happytour.utils.TimerSet;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.rangeaudio.PointTag;
import com.alnora.scqcs.service.AmapWifiLocation;
import com.alnora.scqcs.service.GenLocation;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.service.Rectangle;
import com.alnora.scqcs.service.ZipUtil;
import com.alnora.scqcs.total.imagedownloader.ImageDownloader;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CollectReturnObject;
import com.alnora.scqcs.total.model.DownloadDataPackageObject;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TracePointFilter;
import com.alnora.scqcs.tts.TtsServcie;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as a listener on the shared RingPlayer and on the TTS service in initApplication.
 * Several of the callbacks below have empty bodies and only meet the interface.
 */
public class MyApp extends Application implements RingPlayer.OnStateChangedListener,
		TtsServcie.OnTtsStateChangedListener {
	/**
	 * Set in initApplication, so getInstance() returns null until onCreate has run.
	 */
	private static MyApp mInstance;
	/**
	 * Holds the last result of checkNetworkStatus: 0 for no connection, 1 for wifi, 2 for mobile.
	 * Only getNetworkStatus refreshes it.
	 */
	public int networkStatus = 0;
	/**
	 * Spot shown in the ongoing playback notification; set by showButtonNotify and read on each
	 * upDataSeekBar refresh to redraw the distance text.
	 */
	public SpotPlace curSpotPlace;
	/**
	 * Created on demand by initNotify from showProgressNotify; uploadNotifyUpdate uses it without
	 * a null check, so a show event must arrive before any progress update.
	 */
	NotificationCompat.Builder uploadBuilder = null;

	public static final String alikeMarkerGroupImg = "img/alike";
	public static final String circleImg = "img/circle";
	public static final String jdImg = "img/sign_jd";
	public static final String locationImg = "img/location";
	public static final int location_ready = 4640;
	public static final String location_ready_action = "location_ready_action";
	public static final String location_ready_name = "location_ready_name";
	public static final String markerExploreGroupImg = "img/exploreMarker";
	public static final String markerGroupImg = "img/markerGroup";

	public List<CityObject> getCityList() {
		return cityList;
	}

	/**
	 * Returns an empty string when no main tour data loads or when it is neither a city nor a
	 * scene.
	 */
	public String getMainAppVersion() {
		String version = "";
		ITourData td = MyApp.getInstance().getMainTourData();
		if (td != null) {
			if (td instanceof CityObject) {
				CityObject obj = (CityObject) td;
				version = obj.getVersion();
			} else if (td instanceof SceneObject) {
				SceneObject obj = (SceneObject) td;
				version = obj.getVersion();
			}
		}
		return version;
	}

	/**
	 * 根据用户周边的显示点距离刷新
	 */
	public static void updateSceneListAroundByDistance() {
		// Fixed at 5000 m, so the refresh below is gated only by distance moved. Example: the last
		// refresh ran at 30.000,104.000 and the fix is now 30.050,104.000; about 5.56 km is more
		// than 5000, so the list is rebuilt and the new point is kept as the reference.
		float distance_limit = 5000;
		if (distance_limit < 0) {
			updateSceneListAroundByTime();
		} else {
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			double lat1 = mGlobalParam.getLastLat();
			double lng1 = mGlobalParam.getLastLng();
			// -1 in both fields is the "never computed" sentinel, so the first call after start
			// always rebuilds.
			if (lastLat != -1 && lastLng != -1) {
				float[] results = new float[1];
				// Location.distanceBetween writes the distance in meters into results[0].
				Location.distanceBetween(lat1, lng1, lastLat, lastLng, results);
				float distance = results[0];
				if (distance > distance_limit) {
					lastLat = lat1;
					lastLng = lng1;
					calcSceneListAround();
				}
			} else {
				lastLat = lat1;
				lastLng = lng1;
				calcSceneListAround();
			}

		}
	}

	public static void updateSceneListAroundByTime() {
		if (lastDate == null) {
			calcSceneListAround();
			lastDate = new Date();
		} else {
			// The first call rebuilds at once. Later calls rebuild only when more than iUpdateGap
			// (120000 ms) has passed since lastDate. Example: last rebuild at 10:00:00 and now
			// 10:01:30 gives 90000 ms, which is not above 120000, so nothing happens.
			Date dtNow = new Date();
			long lTimeNow = dtNow.getTime();
			long lTimeLast = lastDate.getTime();
			// 间隔时间比既定时间短，不更新
			if (lTimeNow - lTimeLast > iUpdateGap) {
				calcSceneListAround();
				lastDate = new Date();
			}

		}
	}

	/**
	 * Rebuilds the static around list from the drive-mode candidates, keeping items within 15000
	 * of the user as measured by getToSelfDistance and leaving out the item whose id matches the
	 * main scene id.
	 */
	private static void calcSceneListAround() {
		saveLog("calSceneListAround() called ", "radius.log");
		int mainSceneId = GlobalParam.getInstance().getAppMainSceneId();
		List<ITourData> ITourDataListTmp = MyApp.getITourDataListForDriveMode();
		int iSize = ITourDataListTmp.size();
		saveLog("calSceneListAround() called iSize = " + iSize, "radius.log");
		// The list is emptied and refilled in place, so callers holding a reference to it see the
		// new contents.
		MyApp.iTourDataListAround.clear();
		for (int i = 0; i < iSize; i++) {
			ITourData iTD = ITourDataListTmp.get(i);
			// The id compared with mainSceneId is the raw scene or city id for those types and the
			// tour id otherwise, so the main object is dropped only when its raw id matches.
			int iId = -1;
			if (iTD instanceof SceneObject) {
				SceneObject soTmp = (SceneObject) iTD;
				iId = soTmp.getScene_id();
			} else if (iTD instanceof CityObject) {
				CityObject coTmp = (CityObject) iTD;
				iId = coTmp.getCity_id();
			} else {
				iId = iTD.getTourId();
			}
			saveLog("AAAi = " + i + " mainSceneId=" + mainSceneId + " " + iId
					+ " " + iTD.getTourName(), "radius.log");
			// Example: a scene 12000 away whose id is not the main id is kept; one at 16000 is
			// dropped.
			if (iId != mainSceneId && iTD.getToSelfDistance() <= 15000) {
				iTourDataListAround.add(iTD);
			}
		}
	}

	/**
	 * Goes through getAllSpotList, so the first lookup builds the whole map; returns null for an
	 * id with no entry.
	 */
	public static GeoCoordinate getSpotForTourId(int tourId) {
		return getAllSpotList().get(tourId);
	}

	/**
	 * Removes the entry from the shared map that all other lookups use, not from a copy.
	 */
	public static void removeSpotForTourId(int tourId) {
		SparseArray<GeoCoordinate> list = getAllSpotList();
		list.remove(tourId);
	}

	/**
	 * Ids below 1 and null data are ignored; otherwise the entry for id is replaced by the
	 * converted coordinate of td, tagged with td.
	 */
	public static void changeSpotForTourId(ITourData td, int id) {
		if (td == null || id < 1) {
			return;
		}
		GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(
				td.getTourLat(), td.getTourLng());
		GeoCoord.setTag(td);
		getAllSpotList().put(id, GeoCoord);
	}

	/**
	 * Main scene cached on the first autoScenePlayMode call.
	 */
	public static ITourData itMainScene = null;
	/**
	 * Non-null once the "outside the scene" message has been spoken. It also chooses the
	 * "entering" message over the "within" message when the user later walks in.
	 */
	public static ITourData itLastScene = null;
	/**
	 * Main city cached on the first autoCityPlayMode call.
	 */
	public static ITourData soMainCity = null;
	/**
	 * Non-null once the "outside the city" message has been spoken, so it is said once; nothing
	 * here resets it.
	 */
	public static ITourData lastCity = null;
	/**
	 * Set once the user is found inside the main area. It stops the scene-mode announcements and
	 * changes which main-object tag getPointPlayList adds.
	 */
	public static boolean bEnterMain = false;
	/**
	 * Last spot triggered by autoCompPlayMode, so the same spot does not trigger on two scans in a
	 * row.
	 */
	private static ITourData itLastCitySpot = null;

	/**
	 * 城市模式
	 * 
	 * @return
	 */
	public static boolean autoCityPlayMode() {
		// Returns false at once while TTS or the ring player reports state 1, or while the play
		// lock is in state 1 or 4, so nothing new is announced over current audio.
		boolean status = false;
		if (MyApp.getInstance().getTtsServcie().getState() == 1
				|| RingPlayer.getShareRingPlayer().state() == 1
				|| GlobalParam.playLock.getState() == 4
				|| GlobalParam.playLock.getState() == 1) {
			return status;
		}
		// Loaded lazily and kept for later calls.
		if (soMainCity == null) {
			soMainCity = MyApp.getInstance().getMainTourData();
		}
		// Without a ready fix, or with a zero coordinate below, nothing is evaluated.
		if (!GlobalParam.getInstance().locationReady()) {
			return status;
		}
		double lat = 0D, lon = 0D;
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		lat = mGlobalParam.getLastLat();
		lon = mGlobalParam.getLastLng();
		// A latitude or longitude of exactly 0 is treated as "no fix".
		if (lat == 0 || lon == 0) {
			return status;
		}
		GeoCoordinate coord = new GeoCoordinate(lat, lon);

		String strText = "";
		// bEnterMain is updated only when the main object is a city; otherwise it keeps its
		// previous value.
		if (soMainCity instanceof CityObject) {
			CityObject obj = (CityObject) soMainCity;
			bEnterMain = obj.inScene(coord);
		}
		// Inside the city, spot and scene detection is handed to autoCompPlayMode, and this method
		// still returns false.
		if (bEnterMain) {
			autoCompPlayMode();
		} else {
			if (lastCity == null) {
				strText = String.format(
						DefinitionAdv.getStringLang("txt_out_city"),
						soMainCity.getTourName());
				lastCity = soMainCity;
			}
		}
		// Returns true only when an out-of-city message was spoken on this call.
		if (!strText.equals("")) {
			MyApp.getInstance().getTtsServcie()
					.startTrueVoicePlayByText(strText);
			status = true;
		}
		return status;
	}

	/**
	 * 景区模式
	 * 
	 * @return
	 */
	public static boolean autoScenePlayMode() {
		// Same busy checks as city mode. It speaks only until the user is first found inside the
		// main scene; after that bEnterMain stays true and nothing more is said here.
		boolean status = false;
		if (MyApp.getInstance().getTtsServcie().getState() == 1
				|| RingPlayer.getShareRingPlayer().state() == 1
				|| GlobalParam.playLock.getState() == 4
				|| GlobalParam.playLock.getState() == 1) {
			return status;
		}
		// Cached on the first call, like soMainCity.
		if (itMainScene == null) {
			ITourData iTourData = MyApp.getInstance().getMainTourData();
			itMainScene = iTourData;
		}
		// isWithinScene returns false early (wrong main type, no fix) without touching walk mode.
		boolean isInScene = isWithinScene(itMainScene);
		// Sets walk mode on every call, so it is also false in the early-return cases of
		// isWithinScene.
		GlobalParam.setWalkMode(isInScene);
		if (!bEnterMain) {
			String strText = "";
			// Inside on the first check gives the "within" text. Inside after an earlier "outside"
			// message, shown by itLastScene being set, gives the "entering" text.
			if (isInScene) {
				if (itLastScene == null) {
					strText = TracePointFilter.getInfoWithinScene(itMainScene);
				} else {
					strText = TracePointFilter.getInfoEnterScene(itMainScene);
				}
				bEnterMain = true;
			} else {
				// The outside message is spoken once; itLastScene records that it was given.
				if (itLastScene == null) {
					strText = String.format(
							DefinitionAdv.getStringLang("txt_scene_outside"),
							itMainScene.getTourName());
					itLastScene = itMainScene;
				}
			}
			if (!strText.equals("")) {
				MyApp.getInstance().getTtsServcie()
						.startTrueVoicePlayByText(strText);
				status = true;
			}
		}
		return status;
	}

	/**
	 * Casts the argument to SceneObject, so callers must pass a scene when the main type is 2.
	 */
	public static boolean isWithinScene(ITourData itScene) {
		// Main type 2 is the only case evaluated; other types return false before the location is
		// read.
		if (GlobalParam.getInstance().getAppMainSceneType() != 2) {
			return false;
		}
		if (!GlobalParam.getInstance().locationReady()) {
			return false;
		}
		double lat1 = 0D, lon1 = 0D;
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		lat1 = mGlobalParam.getLastLat();
		lon1 = mGlobalParam.getLastLng();
		if (lat1 == 0 || lon1 == 0) {
			return false;
		}
		GeoCoordinate coord = new GeoCoordinate(lat1, lon1);
		// Updates walk mode as a side effect, in addition to returning the result.
		boolean bInScene = ((SceneObject) itScene).inScene(coord);
		GlobalParam.setWalkMode(bInScene);
		return bInScene;
	}

	/**
	 * 世界模式
	 * 
	 * @return
	 */
	public static boolean autoWorldPlayMode() {
		// Applies the same busy and fix checks, then runs autoCompPlayMode; the returned status
		// stays false.
		boolean status = false;
		if (MyApp.getInstance().getTtsServcie().getState() == 1
				|| RingPlayer.getShareRingPlayer().state() == 1
				|| GlobalParam.playLock.getState() == 4
				|| GlobalParam.playLock.getState() == 1) {
			return status;
		}
		if (!GlobalParam.getInstance().locationReady()) {
			return status;
		}
		double lat = 0D, lng = 0D;
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		lat = mGlobalParam.getLastLat();
		lng = mGlobalParam.getLastLng();
		if (lat == 0 || lng == 0) {
			return status;
		}
		// Any announcement is triggered indirectly through
		// GlobalParam.setAppAutoModePlayStatusBySpot.
		autoCompPlayMode();
		return status;
	}

	/**
	 * 在周边对象中找出当前所在的景区或景点，并设置自动播放状态
	 */
	public static void autoCompPlayMode() {
		// Scans the around list filled by calcSceneListAround. A spot, meaning any item that is
		// neither a scene nor a city, ends the scan at the first one inside its radius. Scenes
		// that contain the position compete, and the nearest one wins.
		int mainSceneId = GlobalParam.getInstance().getAppMainSceneId();
		if (!GlobalParam.getInstance().locationReady()) {
			return;
		}
		double lat1 = 0D, lon1 = 0D;
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		lat1 = mGlobalParam.getLastLat();
		lon1 = mGlobalParam.getLastLng();
		if (lat1 == 0 || lon1 == 0) {
			return;
		}
		GeoCoordinate coord = new GeoCoordinate(lat1, lon1);
		// An empty around list leads straight to resetting the status to the main tour data.
		int size = iTourDataListAround.size();
		saveLog("iTourDataListAround.size() = " + iTourDataListAround.size(),
				"radius.log");
		ITourData iCurrentITData = null;
		for (int i = 0; i < size; i++) {
			ITourData iTData = iTourDataListAround.get(i);
			saveLog("i" + i + " " + iTData.getTourName() + " id="
					+ iTData.getTourId() + " bjid" + mainSceneId,
					"radiusspot.log");
			// Among several scenes that contain the fix, the one with the smaller
			// getToSelfDistance is kept.
			if (iTData instanceof SceneObject) {
				SceneObject so = (SceneObject) iTData;
				if (so.inScene(coord)) {
					saveLog("---------------> 进入景区 = " + so.getScene_name(),
							"radius.log");
					if (iCurrentITData == null) {
						iCurrentITData = iTData;
					} else if (iTData.getToSelfDistance() < iCurrentITData
							.getToSelfDistance()) {
						iCurrentITData = iTData;
					}
				}
			} else if (!(iTData instanceof CityObject)) {
				// Only spots that already have a PointTag registered in GlobalParam get their play
				// status set below.
				PointTag mPointTag = GlobalParam.getInstance().getPointTag(
						iTData.getTourId());
				// Example: a spot with radius 80 at distance 60 qualifies unless it is the spot
				// triggered last time, which is skipped until another spot triggers.
				if ((itLastCitySpot == null || iTData.getTourId() != itLastCitySpot
						.getTourId())
						&& iTData.getToSelfDistance() < iTData.getTourRadius()) {
					saveLog("i" + i + " inside spot " + iTData.getTourName(),
							"radiusspot.log");
					if (mPointTag != null) {
						GlobalParam.getInstance()
								.setAppAutoModePlayStatusBySpot(iTData, false);
					}
					// Returns right after the first qualifying spot, so scenes later in the list
					// are not checked on this pass.
					itLastCitySpot = iTData;
					return;
				}
			}
		}
		// No containing scene means the main tour data is reported with false; a found scene is
		// reported with true.
		if (iCurrentITData == null) {
			GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(
					MyApp.getInstance().getMainTourData(), false);
		} else {
			GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(
					iCurrentITData, true);
		}
	}

	/**
	 * Time of the last rebuild for updateSceneListAroundByTime; null means none yet.
	 */
	private static Date lastDate = null;
	// 两次刷新的间隔时间，每隔2分钟计算一次
	private static long iUpdateGap = 120000;
	/**
	 * Reference point of the last distance-triggered rebuild; -1 means unset.
	 */
	private static double lastLat = -1;
	private static double lastLng = -1;

	/**
	 * Filled only by calcSceneListAround and read by autoCompPlayMode, setCityModeRadius and
	 * getITData.
	 */
	private static List<ITourData> iTourDataListAround = new ArrayList<ITourData>();

	/**
	 * Offset between the current fix and the main area's center, written by shiftToMyLocation.
	 */
	public static double moveLat = 0;
	public static double moveLng = 0;

	/**
	 * Map of tour id to coordinate; the coordinate's tag holds the object. getAllSpotList builds
	 * it lazily and clearSpotList empties it.
	 */
	private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();

	/**
	 * Created on the first setCityModeRadius call with a sample time of 0; its isValid result
	 * decides whether the radius is computed on a given call.
	 */
	private static TimerSet timerSet = null;

	/**
	 * Computes the auto-play distance in km. Distances up to 10000 to the around items are sorted,
	 * the third smallest is taken (or the largest if there are fewer), it is scaled by 1.05,
	 * converted from meters to km and rounded to one decimal. Example: [1200, 3400, 8000, 9500]
	 * gives 8000 × 1.05 / 1000 = 8.4.
	 */
	public static void setCityModeRadius() {
		if (timerSet == null) {
			int iRadiusSampleTime = 0;
			timerSet = new TimerSet(iRadiusSampleTime);
			saveLog("timerSet = new TimerSet iRadiusSampleTime="
					+ iRadiusSampleTime, "radiusnew.log");
		}
		boolean bRadius = timerSet.isValid();
		// When no positive distance has been stored yet, the timer check is ignored so a first
		// value is always computed.
		if (GlobalParam.getAppAutoModePlayDist() <= 0) {
			bRadius = true;
		}
		if (!bRadius) {
			saveLog("取消  进行 Radius 计算", "radiusnew.log");
			return;
		}
		int defRadiusKm = 10;
		int maxSpotNum = 3;
		List<Integer> listRadius = new ArrayList<Integer>();
		saveLog("开始 进行 Radius 计算", "radiusnew.log");
		// Without a ready fix the method returns before storing, so the previous distance is kept.
		if (!GlobalParam.getInstance().locationReady()) {
			return;
		}
		double lat1 = 0D, lon1 = 0D;
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		lat1 = mGlobalParam.getLastLat();
		lon1 = mGlobalParam.getLastLng();
		// A zero coordinate leaves the list empty, so the 10 km default is used: 10 × 1000 × 1.05
		// / 1000 = 10.5 km.
		if (lat1 != 0 && lon1 != 0) {
			// 计算一条：自动计算行车模式的播报范围: 缺省
			updateSceneListAroundByDistance();
			// The around list is refreshed first, so these distances come from the list built for
			// the current position.
			for (int i = 0; i < iTourDataListAround.size(); i++) {
				ITourData iTData = iTourDataListAround.get(i);
				int iDistance = iTData.getToSelfDistance();
				if (iDistance <= 10000)
					listRadius.add(iDistance);
			}
		}

		// Ascending order makes index maxSpotNum - 1 the third nearest.
		Collections.sort(listRadius);
		float compRadius;
		if (listRadius.size() >= maxSpotNum) {
			compRadius = listRadius.get(maxSpotNum - 1);
		} else if (listRadius.size() > 0) {
			compRadius = listRadius.get(listRadius.size() - 1);
		} else
			compRadius = defRadiusKm * 1000;
		for (int i = 0; i < listRadius.size(); i++) {
			saveLog("listRadius i=" + String.valueOf(listRadius.get(i)),
					"radiusnew.log");
		}
		saveLog("自动计算行车模式的播报范围: defRadiusKm=" + defRadiusKm,
				"radiusnew.log");
		saveLog("自动计算行车模式的播报范围: maxSpotNum=" + maxSpotNum, "radiusnew.log");
		// The ×1.05 margin keeps the chosen object just inside the range instead of exactly on its
		// edge.
		compRadius = (float) (compRadius * 1.05 / 1000);
		compRadius = OtherUtil.formatNumberFloat(compRadius, 1);
		saveLog("自动计算行车模式的播报范围: compRadius=" + compRadius, "radiusnew.log");
		// Read back later through GlobalParam.getAppAutoModePlayDist, including the positive check
		// at the top of this method.
		GlobalParam.setAppAutoModePlayDist(compRadius);
	}

	/**
	 * The next getAllSpotList call rebuilds the whole map from cityList and sceneList.
	 */
	public static void clearSpotList() {
		allSpotList.clear();
	}

	/**
	 * Returns the around items that apply at coord: scenes whose area contains coord, and other
	 * items whose getToSelfDistance is below their own radius. Those distances are measured from
	 * the user, not from coord.
	 */
	public static List<ITourData> getITData(GeoCoordinate coord) {
		List<ITourData> list = new ArrayList<ITourData>();
		saveLog("getITData called " + iTourDataListAround.size(),
				"radiusList.log");
		for (int i = 0; i < iTourDataListAround.size(); i++) {
			ITourData iTData = iTourDataListAround.get(i);
			if (iTData instanceof SceneObject) {
				SceneObject so = (SceneObject) iTData;
				// 景区内：
				if (so.inScene(coord)) {
					list.add(iTData);
					saveLog("Scene added  " + so.getScene_name(),
							"radiusList.log");
				}
			} else {
				double distance = iTData.getToSelfDistance();
				if (distance < iTData.getTourRadius()) {
					list.add(iTData);
					saveLog("Spot added  " + iTData.getTourName(),
							"radiusList.log");
				}

			}
		}
		return list;
	}

	/**
	 * 获取世界级别的所有景点数据
	 * 
	 * @return
	 */
	public static SparseArray<GeoCoordinate> getAllSpotList() {
		// Builds the map only when it is empty. Cities, their explore objects and same-coordinate
		// markers go in first, then scenes with theirs, then every city and scene spot. A later
		// put with an equal id replaces an earlier one, so spot entries win over earlier entries
		// with the same id.
		saveLog(
				"getAllSpotList() called allSpotList.size() = "
						+ allSpotList.size(), "Logsort.txt");
		// An empty map after a build, for example with no data loaded, triggers another full build
		// on the next call.
		if (allSpotList.size() < 1) {
			double lat, lng;
			ExploreObject mExploreObject;
			List<AlikeMarkerObject> alikeList;
			ArrayList<SpotPlace> list = new ArrayList<SpotPlace>();
			// 第一步，获取城市列表
			GeoCoordinate GeoCoordExplore;
			GeoCoordinate alikeGeoCoord;
			// Explore objects are placed at their city's own latitude and longitude, not at a
			// coordinate of their own.
			for (int i = 0; i < MyApp.getInstance().cityList.size(); i++) {
				allSpotList.put(MyApp.getInstance().cityList.get(i).getTourId(),
						MyApp.getInstance().cityList.get(i).getGeoCoordinate());
				lat = MyApp.getInstance().cityList.get(i).getLatitude();
				lng = MyApp.getInstance().cityList.get(i).getLongitude();
				list.addAll(MyApp.getInstance().cityList.get(i).getSpotList());
				saveLog(i + " size() = " + list.size(), "Logsort.txt");
				// ----城市高级探索
				mExploreObject = MyApp.getInstance().cityList.get(i)
						.getExploreObject();
				if (mExploreObject != null) {
					Log.e("test",
							"****添加城市探索对象："
									+ MyApp.getInstance().cityList.get(i)
											.getCity_name() + " "
									+ mExploreObject.getExploreSpotList()
											.size());
					GeoCoordExplore = new GeoCoordinate(lat, lng);
					GeoCoordExplore.setTag(mExploreObject);
					allSpotList.put(mExploreObject.getTourId(),
							GeoCoordExplore);
				}

				// ----相同坐标标注点
				alikeList = MyApp.getInstance().cityList.get(i)
						.getAlikeMarkerList();
				// Same-coordinate markers go through GeoCoordinate.autoConvertCoord, while cities
				// and spots use their stored getGeoCoordinate values.
				for (int s = 0; s < alikeList.size(); s++) {
					Log.e("test",
							"添加城市坐标相同景点标注对象："
									+ MyApp.getInstance().cityList.get(i)
											.getCity_name() + "  num "
									+ alikeList.get(s).getSpotIdList().size());
					alikeGeoCoord = GeoCoordinate.autoConvertCoord(
							alikeList.get(s).getLatitude(), alikeList.get(s)
									.getLongitude());
					alikeGeoCoord.setTag(alikeList.get(s));
					allSpotList.put(alikeList.get(s).getTourId(),
							alikeGeoCoord);
				}
			}
			saveLog("1 allSpotList.size() = " + allSpotList.size(),
					"Logsort.txt");
			for (int i = 0; i < MyApp.getInstance().sceneList.size(); i++) {
				lat = MyApp.getInstance().sceneList.get(i).getLatitude();
				lng = MyApp.getInstance().sceneList.get(i).getLongitude();
				allSpotList.put(MyApp.getInstance().sceneList.get(i)
						.getTourId(), MyApp.getInstance().sceneList.get(i)
						.getGeoCoordinate());
				// ----景区高级探索
				mExploreObject = MyApp.getInstance().sceneList.get(i)
						.getExploreObject();
				if (mExploreObject != null) {
					GeoCoordExplore = new GeoCoordinate(lat, lng);
					GeoCoordExplore.setTag(mExploreObject);
					allSpotList.put(mExploreObject.getTourId(),
							GeoCoordExplore);
				}

				alikeList = MyApp.getInstance().sceneList.get(i)
						.getSceneAlikeMarkerList();
				for (int s = 0; s < alikeList.size(); s++) {
					alikeGeoCoord = GeoCoordinate.autoConvertCoord(
							alikeList.get(s).getLatitude(), alikeList.get(s)
									.getLongitude());
					alikeGeoCoord.setTag(alikeList.get(s));
					allSpotList.put(alikeList.get(s).getTourId(),
							alikeGeoCoord);
				}
				// Scene spots are collected here but added to the map only after all cities and
				// scenes.
				list.addAll(MyApp.getInstance().sceneList.get(i).getSpotList());
			}

			saveLog("2 SpotList.size() = " + allSpotList.size(), "Logsort.txt");
			saveLog("3 list.size() = " + list.size(), "Logsort.txt");
			int cout = list.size();
			// With no spots at all, the map is returned without the debug dump below.
			if (cout < 1) {
				return allSpotList;
			}
			for (int i = 0; i < cout; i++) {
				allSpotList.put(list.get(i).getTourId(), list.get(i)
						.getGeoCoordinate());
			}
			saveLog("4 SpotList.size() = " + allSpotList.size(), "Logsort.txt");
			for (int i = 0; i < allSpotList.size(); i++) {
				int key = allSpotList.keyAt(i);
				saveLog("key = " + key + " " + allSpotList.get(key),
						"Logsort.txt");
			}
		}
		return allSpotList;
	}

	/**
	 * Uses filter 0, which getAllTourDataList treats like other filters below 100.
	 */
	public static List<ITourData> getAllTourDataList() {
		return getAllTourDataList(0);
	}

	/**
	 * 获取周围最近的点
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 */
	public static SpotPlace getNearbySpot(double lat, double lng) {
		// Among scenes whose area contains the point, returns the closest spot that is within its
		// own radius or closer than 50 m. Example: A at 40 m with radius 30 qualifies through the
		// 50 m rule; B at 45 m with radius 60 qualifies but is farther, so A is returned. Returns
		// null if nothing qualifies.
		SpotPlace sp = null;
		int size = MyApp.getInstance().sceneList.size();
		// Starts near 10^7 so the first qualifying spot always replaces it.
		double dist = 0D, minDist = 9.9999999E06;
		GeoCoordinate coord = new GeoCoordinate(lat, lng);
		for (int i = 0; i < size; i++) {
			SceneObject so = MyApp.getInstance().sceneList.get(i);
			if (so.inScene(coord)) {
				List<SpotPlace> spotList = so.getAllSpotList();
				for (int s = 0; s < spotList.size(); s++) {
					dist = LocalLocationService.compDist(lat, lng, spotList
							.get(s).getLat(), spotList.get(s).getLon());
					if (dist < minDist) {
						if (spotList.get(s).getRadius() >= dist || dist < 50) {
							minDist = dist;
							spotList.get(s).getTourId();
							sp = spotList.get(s);
						}
					}
				}
			}
		}

		return sp;
	}

	/**
	 * 获取播放范围内的全部关注对象，满足景区内点，城市的点和世界景区对象
	 * 
	 * @return
	 */
	public static List<ITourData> getAllTourDataList(int spotFilterId) {
		// Builds the list of objects in play range. Filters below 100 pick scenes or spots
		// depending on position; filters of 100 and above always expand scenes into their spots of
		// that type. The main object's spots of the filter type are appended at the end when the
		// main object is a city.
		List<ITourData> list = new ArrayList<ITourData>();
		int size = 0;
		boolean bGetAllData = false;
		// Without a fix, or in app type 1 with a scene as main object, every loaded scene is
		// considered regardless of position.
		if (!GlobalParam.getInstance().locationReady()) {
			// 没有定位的时候
			bGetAllData = true;
		}
		if (GlobalParam.getCurrentAppType() == 1) {
			if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
				bGetAllData = true;
			}
		}
		// getMainTourData must not return null here, because its tour id is read at once.
		int mainId = MyApp.getInstance().getMainTourData().getTourId();
		if (bGetAllData) {
			size = MyApp.getInstance().sceneList.size();
			for (int i = 0; i < size; i++) {
				SceneObject so = MyApp.getInstance().sceneList.get(i);
				// Compares against the main object's tour id, while the location branch below
				// compares the raw scene id with the same value.
				if (spotFilterId < 100 && so.getTourId() != mainId) {
					list.add(so);
				} else {
					list.addAll(so.getSpotListForType(spotFilterId));
				}
			}
		} else {
			double lat1 = 0;
			double lon1 = 0;
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			lat1 = mGlobalParam.getLastLat();
			lon1 = mGlobalParam.getLastLng();
			// With a zero coordinate the location branch adds nothing, so only the city spots at
			// the end can appear.
			if (lat1 != 0 && lon1 != 0) {
				GeoCoordinate coord = new GeoCoordinate(lat1, lon1);
				size = MyApp.getInstance().sceneList.size();
				for (int i = 0; i < size; i++) {
					SceneObject so = MyApp.getInstance().sceneList.get(i);
					if (so.getScene_id() != mainId) {
						// For filters below 100, a scene containing the user adds its spots; a
						// scene the user is outside adds the scene itself, but only for filters 0
						// and 1.
						if (spotFilterId < 100) {
							if (so.inScene(coord)) {
								list.addAll(so.getSpotListForType(spotFilterId));
							} else {
								if (spotFilterId == 1 || spotFilterId == 0) {
									// 在景区外
									list.add(so);
								}
							}
						} else {
							list.addAll(so.getSpotListForType(spotFilterId));
						}
					} else {
						list.addAll(so.getSpotListForType(spotFilterId));
					}
				}
			}

		}
		// Appended in both branches, so with a city as main object its spots are always part of
		// the result.
		ITourData td = MyApp.getInstance().getMainTourData();
		if (td != null && td instanceof CityObject) {
			CityObject obj = (CityObject) td;
			list.addAll(obj.getSpotListForType(spotFilterId));
		}
		return list;
	}

	/**
	 * 行车模式的全部关注对象
	 * 
	 * @return
	 */
	public static List<ITourData> getITourDataListForDriveMode() {
		// Collects drive-mode candidates from the main object. With a city, its playable scenes
		// and spots are used. With a scene, its playable spots and every playable loaded scene are
		// used. Spots must have is_play 1 and either type below 100, or type below 300 with score
		// 100. Example: type 150 with score 100 is kept; type 150 with score 90 and type 350 are
		// not.
		List<ITourData> list = new ArrayList<ITourData>();
		ITourData td = MyApp.getInstance().getMainTourData();
		if (td != null) {
			if (td instanceof CityObject) {
				CityObject obj = (CityObject) td;
				for (int i = 0; i < obj.sceneList.size(); i++) {
					// Only sub-scenes with is_play equal to 1 take part.
					if (obj.sceneList.get(i).getIs_play() == 1)
						list.add(obj.sceneList.get(i));
				}
				List<SpotPlace> tmpList = obj.getSpotList();

				for (int s = 0; s < tmpList.size(); s++) {
					if (tmpList.get(s).getIs_play() != 1) {
						continue;
					}
					if (tmpList.get(s).getType() < 100
							|| (tmpList.get(s).getType() < 300 && tmpList
									.get(s).getScore() == 100)) {
						list.add(tmpList.get(s));
					}
				}
			} else if (td instanceof SceneObject) {
				SceneObject so = (SceneObject) td;
				if (so != null) {
					List<SpotPlace> tmpList = so.getSpotList();
					for (int s = 0; s < tmpList.size(); s++) {
						if (tmpList.get(s).getIs_play() != 1) {
							continue;
						}
						if (tmpList.get(s).getType() < 100
								|| (tmpList.get(s).getType() < 300 && tmpList
										.get(s).getScore() == 100)) {
							list.add(tmpList.get(s));
						}
					}

					// Includes every loaded playable scene, including the main one, so later steps
					// such as calcSceneListAround drop it by id.
					for (int i = 0; i < MyApp.getInstance().sceneList.size(); i++) {
						if (MyApp.getInstance().sceneList.get(i).getIs_play() == 1)
							list.add(MyApp.getInstance().sceneList.get(i));
					}
				}
			}
		}
		return list;
	}

	/**
	 * 全部关注对象
	 * 
	 * @return
	 */
	public static List<ITourData> getITourDataList() {
		// Drive mode returns getITourDataListForDriveMode unchanged. Walk mode builds the list
		// from the scenes around the user, the inner data of the scenes that contain the user, and
		// the city's spots filtered as in drive mode.
		saveLog("GlobalParam.isWalkMode() = " + GlobalParam.isWalkMode(),
				"Logsort.log");
		List<ITourData> list;
		if (!GlobalParam.isWalkMode()) {
			saveLog("getITourDataListForDriveMode() called", "Logsort.log");
			list = getITourDataListForDriveMode();
		} else {
			saveLog("在景区里面，步行中 getITourDataList() called", "Logsort.log");
			list = new ArrayList<ITourData>();
			int size = 0;
			double lat1 = 0;
			double lon1 = 0;
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			lat1 = mGlobalParam.getLastLat();
			lon1 = mGlobalParam.getLastLng();
			GeoCoordinate coord = new GeoCoordinate(lat1, lon1);
			// Returns an empty list for a zero coordinate even though coord was already built.
			if (lat1 == 0 || lon1 == 0)
				return list;
			List<Integer> allIndex = new ArrayList<Integer>();
			// Without a ready fix no scenes are added and allIndex stays empty, but city spots are
			// still appended below.
			if (GlobalParam.getInstance().locationReady()) {
				appendLogContext("定位成功开始获取数据");
				size = MyApp.getInstance().sceneList.size();
				for (int i = 0; i < size; i++) {
					SceneObject so = MyApp.getInstance().sceneList.get(i);
					// A containing scene is recorded for the inner-data step even when its own
					// entry is skipped because a PointTag already exists for it.
					if (so.inScene(coord)) {
						allIndex.add(so.getScene_id());
						if (GlobalParam.getInstance().getPointTag(
								so.getTourId()) != null) {
							continue;
						}
						// 景区内：
						list.add(so);
					} else {
						// Scenes the user is outside are listed unless they are the main scene.
						if (so.getScene_id() != GlobalParam.getInstance()
								.getAppMainSceneId()) {
							list.add(so);
						}
					}
				}
			}
			// 景区内的点：
			for (int i = 0; i < allIndex.size(); i++) {
				// getSceneObject falls back to DataLoad when the id is not in sceneList, so this
				// can load from storage.
				int scene_id = allIndex.get(i);
				SceneObject so = MyApp.getInstance().getSceneObject(scene_id);
				if (so != null) {
					list.addAll(so.getSceneTourData());
				}
			}
			// City spots use the same is_play and type/score filter as drive mode.
			ITourData td = MyApp.getInstance().getMainTourData();
			if (td != null && td instanceof CityObject) {
				CityObject obj = (CityObject) td;
				List<SpotPlace> tmpList = obj.getSpotList();
				for (int s = 0; s < tmpList.size(); s++) {
					if (tmpList.get(s).getIs_play() != 1) {
						continue;
					}
					if (tmpList.get(s).getType() < 100
							|| (tmpList.get(s).getType() < 300 && tmpList
									.get(s).getScore() == 100)) {
						list.add(tmpList.get(s));
					}
				}
			}
			appendLogContext("获取数据: " + list.size());
		}
		return list;
	}

	/**
	 * Case-sensitive substring match on names over every map entry whose tag is tour data. An
	 * empty name matches all of them because indexOf("") is 0; name must not be null.
	 */
	public static List<ITourData> searchByAllTourData(String name) {
		List<ITourData> list = new ArrayList<ITourData>();
		GeoCoordinate coord;
		ITourData td;
		// Goes through getAllSpotList, so this call can trigger the lazy build.
		SparseArray<GeoCoordinate> spotMap = getAllSpotList();
		int nsize = spotMap.size();
		for (int i = 0; i < nsize; i++) {
			coord = spotMap.valueAt(i);
			if (coord != null && coord.getTag() instanceof ITourData) {
				td = (ITourData) coord.getTag();
				if (td.getTourName().indexOf(name) != -1) {
					list.add(td);
				}
			}
		}
		return list;
	}

	/**
	 * Walks up the parent chain. At each level the parent's coordinates are added to spotMap, the
	 * child's own entry is removed, and the walk continues from the parent. It stops when
	 * getTourData finds no parent. Example: spot, then scene, then city: the scene's points are
	 * added and the spot removed, then the city's points are added and the scene removed.
	 */
	public static void getParentSpotList(SparseArray<GeoCoordinate> spotMap,
			ITourData td) {
		if (spotMap == null || td == null) {
			return;
		}
		Log.e("zzy", "getParentSpotList " + td.getTourName() + " spotMap "
				+ spotMap.size());
		// Parent type and id use the same codes as getTourData: 0 city, 2 scene, 3 spot.
		int selectType = td.getParentType();
		int selectId = td.getParentId();
		ITourData parentTd = MyApp.getInstance().getTourData(selectType,
				selectId);
		if (parentTd != null) {
			SceneObject obj;

			if (parentTd instanceof SceneObject) {
				obj = (SceneObject) parentTd;
				obj.getAllGeoCoordinate(spotMap);
			} else if (parentTd instanceof CityObject) {
				CityObject obj_city = (CityObject) parentTd;
				obj_city.getAllGeoCoordinate(spotMap);
			}
			// The child is removed after the parent's points are added, so it is dropped even if
			// the parent's set contains it.
			spotMap.remove(td.getTourId());
			getParentSpotList(spotMap, parentTd);
		} else {
			Log.e("test", "父对象为空。。。");
		}
	}

	/**
	 * Null arguments and types other than city or scene give false.
	 */
	public static boolean inScene(ITourData td, GeoCoordinate coord) {
		if (td == null || coord == null) {
			return false;
		}
		if (td instanceof CityObject) {
			CityObject obj = (CityObject) td;
			return obj.inScene(coord);
		} else if (td instanceof SceneObject) {
			SceneObject obj = (SceneObject) td;
			return obj.inScene(coord);
		}
		return false;
	}

	// 按缩放层级和地图范围，把需要展示的对象加入展示列表。
	public static void compDisplayTourData(float zoom, Rectangle rect,
			ITourData td, SparseArray<GeoCoordinate> spotMap) {
		// Adds the markers of td and, recursively, of its sub-scenes that should show at this zoom
		// and view. Nothing happens unless td's rectangle intersects rect. Above max zoom td
		// expands into its children. Below min zoom only city-type markers (type 0) show. Between
		// the two, td shows as one marker.
		if (td == null) {
			return;
		}
		int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
		int selectId = GlobalParam.getInstance().getLastSelectedSpotId();

		Rectangle rect2 = null;
		if (td instanceof CityObject) {
			CityObject obj = (CityObject) td;
			rect2 = obj.getRectangle();
		} else if (td instanceof SceneObject) {
			SceneObject obj = (SceneObject) td;
			rect2 = obj.getRectangle();
		}
		// The rectangle stays null for types other than city or scene; what Rectangle.Intersect
		// does then is decided in that class.
		if (Rectangle.Intersect(rect, rect2)) {
			Log.e("test", "@@@@当前地图与景区相交 " + td.getTourName());
			if (zoom > td.getMaxZoom()) {
				// The marker is added only when both the id and the type differ from the last
				// selection and the type is not 0.
				if (td.getId() != selectId && td.getTourType() != selectType
						&& td.getTourType() != 0) {
					spotMap.put(td.getTourId(), td.getGeoCoordinate());
				}
				List<SceneObject> sceneList = null;
				// When a city expands, its own marker is removed, its spots and other points take
				// its place, and its sub-scenes are handled by the recursive calls below.
				if (td instanceof CityObject) {
					CityObject obj = (CityObject) td;
					spotMap.remove(td.getTourId());
					sceneList = obj.sceneList;
					for (int i = 0; i < obj.getSpotList().size(); i++) {
						spotMap.put(obj.getSpotList().get(i).getTourId(), obj
								.getSpotList().get(i).getGeoCoordinate());
					}
					obj.getOtherGeoCoordinate(spotMap);
				} else if (td instanceof SceneObject) {
					SceneObject obj = (SceneObject) td;
					sceneList = obj.getSubSceneList();
				}

				double lat1 = 0D, lon1 = 0D;
				GlobalParam mGlobalParam = GlobalParam.getInstance();
				lat1 = mGlobalParam.getLastLat();
				lon1 = mGlobalParam.getLastLng();
				if (lat1 != 0 && lon1 != 0) {
					GeoCoordinate coord = new GeoCoordinate(lat1, lon1);
					// When the user is inside td, td's marker is removed. A scene also adds its
					// spots and other points here, which a scene outside the user's position does
					// not do.
					if (inScene(td, coord)) {
						// 在景区内
						spotMap.remove(td.getTourId());
						if (td instanceof SceneObject) {
							SceneObject obj = (SceneObject) td;
							sceneList = obj.getSubSceneList();
							// 获取景区内的其他点
							List<SpotPlace> list = obj.getSpotList();
							for (int i = 0; i < list.size(); i++) {
								spotMap.put(list.get(i).getTourId(), list.get(i)
										.getGeoCoordinate());
							}
							obj.getOtherGeoCoordinate(spotMap);
						}
					}
				}
				// Each sub-scene runs the same intersection and zoom checks in a recursive call.
				if (sceneList != null) {
					for (int s = 0; s < sceneList.size(); s++) {
						SceneObject so = sceneList.get(s);
						compDisplayTourData(zoom, rect, so, spotMap);
					}

				}
			} else if (zoom < td.getMinZoom()) {
				// Below min zoom only type 0 objects keep a marker.
				if (td.getTourType() == 0) {
					spotMap.put(td.getTourId(), td.getGeoCoordinate());
				}

			} else {
				Log.e("test", " 处于最小与最大层级之间:" + td.getTourName());
				// Between min and max zoom the condition is the same as above, but without the
				// type-0 exclusion.
				if (td.getId() != selectId && td.getTourType() != selectType) {
					spotMap.put(td.getTourId(), td.getGeoCoordinate());
				}
			}
		}
	}

	/**
	 * Expands the main object's tree into spotMap for this zoom and view; does nothing when no
	 * main data loads.
	 */
	public static void getAppSingleTourData(float zoom, Rectangle rect,
			SparseArray<GeoCoordinate> spotMap) {
		ITourData td = MyApp.getInstance().getMainTourData();
		if (td != null) {
			compDisplayTourData(zoom, rect, td, spotMap);
		}
	}

	/**
	 * Returns a new empty list.
	 */
	public static List<ITourData> getAppWorldTourData() {
		List<ITourData> list = new ArrayList<ITourData>();
		return list;
	}

	/**
	 * 获取大范围内的指定地图图层的展示对象
	 * 
	 * @param minCoord
	 * @param maxCoord
	 * @return
	 */
	public static SparseArray<GeoCoordinate> getSpotListForCoordinate(
			float zoom, GeoCoordinate minCoord, GeoCoordinate maxCoord) {
		// Builds the marker map for the view between minCoord and maxCoord. The last selected
		// object and its ancestors give the candidates, which are filtered by type, zoom and
		// rectangle. Nearby low-type spots are then merged into group markers.
		GeoCoordinate coord;
		SparseArray<GeoCoordinate> list = new SparseArray<GeoCoordinate>();
		Rectangle rect = new Rectangle(minCoord.getLatitude(),
				minCoord.getLongitude(), maxCoord.getLatitude(),
				maxCoord.getLongitude());

		int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
		int selectId = GlobalParam.getInstance().getLastSelectedSpotId();
		saveLog(getTimeShort() + "getSpotListForCoordinate zoom " + zoom
				+ " minCoord " + minCoord.getLatitude() + ","
				+ minCoord.getLongitude() + " maxCoord "
				+ maxCoord.getLatitude() + "," + maxCoord.getLongitude()
				+ " selectType " + selectType + " selectId " + selectId,
				"Logzzy2.txt");
		// With no selection, or a selection that getTourData cannot resolve, all cities are used
		// as candidates.
		ITourData selectTd = getInstance().getTourData(selectType, selectId);
		SparseArray<GeoCoordinate> spotMap = new SparseArray<GeoCoordinate>();
		if (selectTd == null) {
			Log.e("test", "selectTd is null ");
			saveLog(getTimeShort() + " selectTd == null,获取所有城市对象 ", "Logzzy2.txt");
			List<CityObject> cityList = MyApp.getInstance().cityList;
			for (int i = 0; i < cityList.size(); i++) {
				spotMap.put(cityList.get(i).getTourId(), cityList.get(i)
						.getGeoCoordinate());
			}
		} else {

			Log.e("test", "selectType " + selectType + " selectId " + selectId
					+ " zoom  " + zoom + "  最小层级　　" + selectTd.getMinZoom()
					+ "  最大层级　　" + selectTd.getMaxZoom() + "  "
					+ selectTd.getTourName());
			saveLog(getTimeShort() + "selectType " + selectType + " selectId "
					+ selectId + " zoom  " + zoom + "  最小层级　　"
					+ selectTd.getMinZoom() + "  最大层级　　"
					+ selectTd.getMaxZoom() + "  " + selectTd.getTourName(),
					"Logzzy2.txt");
			// From here on selectType and selectId hold the parent's values, which the zoom-out
			// branch writes back to GlobalParam.
			selectType = selectTd.getParentType();
			selectId = selectTd.getParentId();

			boolean isLoadCity = false;
			// Zooming out below the selected object's max zoom stores the parent as the new
			// selection, so the next call starts one level higher.
			if (zoom < selectTd.getMaxZoom()) {
				Log.e("test", "当前层级　" + zoom + " 最小层级　"
						+ selectTd.getMinZoom() + "  " + selectTd.getTourName());
				Log.e("test", "selectType " + selectType + " selectId "
						+ selectId);

				// Stores the parent as the new selection in GlobalParam.
				GlobalParam.getInstance().setLastSelectedSpotId(selectId);
				GlobalParam.getInstance().setLastSelectedSpotType(selectType);
				getParentSpotList(spotMap, selectTd);
				spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
				isLoadCity = true;
			} else {
				// At or above max zoom, the selected object's full point set is added, plus its
				// ancestors' points through getParentSpotList.
				if (selectTd != null) {
					if (selectTd instanceof SceneObject) {
						SceneObject obj = (SceneObject) selectTd;
						Log.e("zzy", "obj.getAllGeoCoordinate(spotMap) ");
						obj.getAllGeoCoordinate(spotMap);
						Log.e("zzy", "obj.getAllGeoCoordinate(spotMap) "
								+ spotMap.size());
					} else if (selectTd instanceof CityObject) {
						CityObject obj = (CityObject) selectTd;
						obj.getAllGeoCoordinate(spotMap);
					}
				}
				// getParentSpotList removes the selected object's own id, so at this zoom only its
				// child points and its ancestors' points remain.
				getParentSpotList(spotMap, selectTd);
			}
			// All cities are added only after a zoom-out from a city selection.
			if (selectTd instanceof CityObject) {
				if (isLoadCity) {
					List<CityObject> cityList = MyApp.getInstance().cityList;
					for (int i = 0; i < cityList.size(); i++) {
						spotMap.put(cityList.get(i).getTourId(), cityList
								.get(i).getGeoCoordinate());
					}
				}
			}
		}
		// In map mode 1, except for app type 2, the main object's tree is always added on top of
		// the selection-based candidates.
		if (GlobalParam.Current_App_Map_Mode == 1
				&& GlobalParam.getCurrentAppType() != 2) {
			saveLog(getTimeShort() + "加载单行本数据。 ", "Logzzy2.txt");
			getAppSingleTourData(zoom, rect, spotMap);
		}
		saveLog(getTimeShort() + " spotMap.size() " + spotMap.size(),
				"Logzzy2.txt");
		List<ITourData> loadDataList = new ArrayList<ITourData>();
		// A scale distance of -1 turns off grouping for this zoom, because no spot is then queued
		// as a group candidate.
		int mapScaleDist = GlobalParam.getMapScale((int) zoom);
		ITourData td = null;

		int nsize = spotMap.size();
		for (int i = 0; i < nsize; i++) {
			coord = spotMap.valueAt(i);
			if (coord == null)
				continue;
			if (coord.getTag() instanceof SpotPlace) {
				SpotPlace sp = (SpotPlace) coord.getTag();
				// Same-coordinate spots and spots whose min zoom is above the current zoom are
				// left out before any other check.
				if (sp == null || sp.isAlike() || zoom < sp.getMinZoom()) {
					continue;
				}
				int type = sp.getTourDataType();
				boolean isFilter = true;
				// Types below 100 always pass. Below 300 they need the periphery switch; above 300
				// the commodity switch. Exactly 300 passes neither branch.
				if (type < 100) {
					isFilter = false;
				} else {
					if (type < 300 && GlobalParam.getShowPeripherySpot()) {
						isFilter = false;
					} else if (type > 300 && GlobalParam.getShowCommodSpot()) {
						isFilter = false;
					}
				}
				// Only candidates inside the view rectangle reach the result.
				if (!isFilter && Rectangle.InRectangle(rect, coord)) {
					list.put(sp.getTourId(), coord);
					// With more than 5 loaded scenes, every shown spot below type 100 is a
					// grouping candidate. Otherwise only those with zoom below minZoom + 4 are.
					// Example: minZoom 12 and zoom 15.5 gives 0.5 < 1, so it is a candidate; zoom
					// 16 gives 1, so it is not.
					if (MyApp.getInstance().sceneList.size() > 5) {
						if (mapScaleDist != -1 && sp.getTourDataType() < 100) {
							loadDataList.add(sp);
						}
					} else {
						if (mapScaleDist != -1 && sp.getTourDataType() < 100
								&& zoom - sp.getMinZoom() - 3 < 1) {
							loadDataList.add(sp);
						}
					}

				}
			} else if (coord.getTag() instanceof ITourData) {
				// Non-spot objects such as cities, scenes and groups pass on the rectangle test
				// alone.
				td = (ITourData) coord.getTag();
				if (Rectangle.InRectangle(rect, coord)) {
					list.put(td.getTourId(), coord);
				}
			}
		}
		// 距离相近的点位聚合成一个分组标注
		int size = loadDataList.size();
		// Greedy grouping. Each unclaimed candidate collects the unclaimed later candidates within
		// half the scale distance. A group is kept only when it found at least two neighbors, so
		// each group has three or more markers. Example: scale 200 gives a 100 m limit; A with B
		// at 60 m and C at 90 m forms a group, but A with only B does not.
		if (size > 0) {
			List<MarkerGroupObject> groupObjectList = new ArrayList<MarkerGroupObject>();
			td = null;
			ITourData td2;
			MarkerGroupObject mgo;
			double dist;
			// Tour ids of candidates already claimed by a group, so no candidate joins two groups.
			SparseArray<Integer> groupLists = new SparseArray<Integer>();
			for (int i = 0; i < size; i++) {
				td = loadDataList.get(i);
				mgo = null;
				if (groupLists.get(td.getTourId()) != null) {
					continue;
				}
				for (int j = size - 1; j > i; j--) {
					td2 = loadDataList.get(j);
					if (groupLists.get(td2.getTourId()) != null) {
						continue;
					}
					dist = LocalLocationService.compDist(td.getTourLat(),
							td.getTourLng(), td2.getTourLat(), td2.getTourLng());
					// Integer division: a scale of 201 gives a 100 m limit.
					if (dist < mapScaleDist / 2) {
						if (mgo == null) {
							mgo = new MarkerGroupObject();
						}
						mgo.getGroupList().add(td2);
					}
				}
				if (mgo != null) {
					// The seed is added only after the size check, so "> 1" counts neighbors only.
					if (mgo.getGroupList().size() > 1) {
						mgo.getGroupList().add(td);
						ITourData tmpTd;
						for (int s = 0; s < mgo.getGroupList().size(); s++) {
							tmpTd = (ITourData) mgo.getGroupList().get(s);
							list.remove(tmpTd.getTourId());
							groupLists.put(tmpTd.getTourId(), tmpTd.getTourId());
						}
						groupObjectList.add(mgo);
					}
				}
			}

			// Each group gets an id from createId and is added at its center coordinate; groups
			// without a center are not added.
			for (int i = 0; i < groupObjectList.size(); i++) {
				GeoCoordinate GeoCoord = groupObjectList.get(i).getCenterCoord();
				if (GeoCoord != null) {
					groupObjectList.get(i).createId();
					GeoCoord.setTag(groupObjectList.get(i));
					list.put(groupObjectList.get(i).getTourId(), GeoCoord);
				}

			}
			// The working collections are emptied before return; only list leaves the method.
			groupObjectList.clear();
			groupLists.clear();
		}
		loadDataList.clear();
		return list;
	}

	/**
	 * Creates a new service when the field is null, for example after quitApplication. An instance
	 * created here is not registered through addListener.
	 */
	public synchronized TtsServcie getTtsServcie() {
		if (mTtsServcie == null) {
			mTtsServcie = new TtsServcie();
		}
		return mTtsServcie;
	}

	/**
	 * Ignores null and any scene whose id is already in sceneList.
	 */
	public synchronized void addSubSceneObject(SceneObject so) {
		if (so == null) {
			return;
		}
		for (int i = 0; i < sceneList.size(); i++) {
			if (sceneList.get(i).getScene_id() == so.getScene_id()) {
				return;
			}
		}
		sceneList.add(so);
	}

	/**
	 * Loads once from DataLoad: a city for main type 0, a scene for any other type. It does not
	 * reload while the field is set; a null load is retried on the next call.
	 */
	public synchronized ITourData getMainTourData() {
		if (mainTourData == null) {
			int id = GlobalParam.getInstance().getAppMainSceneId();
			int type = GlobalParam.getInstance().getAppMainSceneType();
			Log.e("zzy", "getMainTourData id " + id + " type " + type);
			// Every type other than 0 is loaded as a scene.
			if (type == 0) {
				Log.e("test", "开始加载城市..." + id);
				mainTourData = DataLoad.loadCityObject(id);
			} else {
				Log.e("test", "开始加载景区..." + id);
				mainTourData = DataLoad.loadSceneObject(id);
			}
		}
		return mainTourData;
	}

	/**
	 * Maps a raw id to a tour id by a range offset: city 10000, scene 100000, spot 200000, and -1
	 * for any other type. Example: scene 42 gives 100042.
	 */
	public synchronized int getTourId(int type, int id) {
		if (type == 0) {
			return id + 10000;
		} else if (type == 2) {
			return 100000 + id;
		} else if (type == 3) {
			return 200000 + id;
		}
		return -1;
	}

	/**
	 * Cities and scenes are searched only in the loaded lists, with no DataLoad fallback. Spots
	 * are found through the shared map with the same 200000 offset as getTourId, and only when the
	 * tag is a SpotPlace.
	 */
	public synchronized ITourData getTourData(int type, int id) {
		if (type < 0 || id < 0) {
			return null;
		}
		if (type == 0) {
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).getCity_id() == id) {
					return cityList.get(i);
				}
			}
		} else if (type == 2) {
			for (int i = 0; i < sceneList.size(); i++) {
				if (sceneList.get(i).getScene_id() == id) {
					return sceneList.get(i);
				}
			}
		} else if (type == 3) {
			// Looking up a spot can trigger the lazy build of the shared map.
			GeoCoordinate coord = getSpotForTourId(200000 + id);
			if (coord != null && coord.getTag() != null
					&& coord.getTag() instanceof SpotPlace) {
				SpotPlace sp = (SpotPlace) coord.getTag();
				return sp;
			}
		}
		return null;
	}

	/**
	 * Falls back to DataLoad when the city is not in cityList; the loaded object is returned but
	 * not added to the list.
	 */
	public synchronized CityObject getCityObject(int city_id) {
		for (int i = 0; i < cityList.size(); i++) {
			if (cityList.get(i).getCity_id() == city_id) {
				return cityList.get(i);
			}
		}
		CityObject obj = DataLoad.loadCityObject(city_id);
		return obj;
	}

	/**
	 * Same fallback for scenes; the result is not added to sceneList either.
	 */
	public synchronized SceneObject getSceneObject(int scene_id) {
		for (int i = 0; i < sceneList.size(); i++) {
			if (sceneList.get(i).getScene_id() == scene_id) {
				SceneObject so = sceneList.get(i);
				return so;
			}
		}
		SceneObject so = DataLoad.loadSceneObject(scene_id);
		return so;
	}

	/**
	 * Pauses ring playback that is in state 1. In play mode 1 with a current tag, it also
	 * broadcasts -1 as the playing tag. recordingMode then blocks the follow-up playback in
	 * onOnlinePlayStop and the delayed prompts.
	 */
	public synchronized void startRecordingMode() {
		RingPlayer mRingPlayer = RingPlayer.getShareRingPlayer();
		if (mRingPlayer.state() == 1) {
			mRingPlayer.pausePlayback();
			if (mRingPlayer.getPlayMode() == 1
					&& currnetPointTag != null) {
				autoPlayChange(-1);
			}
		}
		// Set after the pause, so the pause's own stop callback still finds recording off.
		recordingMode = true;
	}

	public synchronized void stopRecordingMode() {
		recordingMode = false;
	}

	/**
	 * 根据方向角度计算权重
	 * 
	 * @param iAngle
	 *            相对角度
	 * @param offset
	 *            当90-180时的补偿权重
	 * @return 返回一个权重
	 */
	public double getWeightByAngle(int iAngle, double offset) {
		double dWeight = 1;
		int aAngle = Math.abs(iAngle);
		if ((aAngle > 90) && (aAngle <= 180)) {
			double dOffSet = Math.abs(offset);
			// An offset of 1 or more would make the weight 1 or larger, so it is left at 1.
			if (!(dOffSet >= 1)) {
				double dAngle = 3.14159 * aAngle / 180;
				dWeight = dOffSet
						+ Math.abs(Math.sin(dAngle)) * (1 - dOffSet);
			}
		}
		return dWeight;
	}

	/**
	 * Current auto-play queue. changeTagList replaces it, addPlayTag appends without duplicates,
	 * and startPlay reads it by index.
	 */
	public ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

	/**
	 * Builds a tag for the main object with score 100, object type 2 and dist 1. Returns null when
	 * GlobalParam already holds a tag for that tour id.
	 */
	private PointTag AddMainObject() {
		PointTag mPointTag;
		ITourData mainTd = MyApp.getInstance().getMainTourData();
		// getMainTourData must return an object here, because its tour id is read at once.
		mPointTag = GlobalParam.getInstance().getPointTag(mainTd.getTourId());
		if (mPointTag == null) {
			mPointTag = new PointTag();
			mPointTag.setTagId(mainTd.getTourId());
			mPointTag.setPlayName(mainTd.getTourName());
			mPointTag.setTourScore(100);
			mPointTag.setObjectType(2); // 景区
			mPointTag.setDist(1); // 中心点播报状态设置为1
			saveLog(mPointTag.getTagId() + " " + mPointTag.getPlayName() + " "
					+ mPointTag.getDist() + " ", "radius.log");
		} else {
			mPointTag = null;
		}
		return mPointTag;
	}

	/**
	 * 返回自动播放的点位列表。
	 * 
	 * @param spotList
	 *            待处理的列表
	 * @return
	 */
	public ArrayList<PointTag> getPointPlayList(List<ITourData> spotList) {
		ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();
		PointTag mPointTag;
		mPointTag = null;
		// 城市或景区级别中心点播出：
		if (GlobalParam.getCurrentAppType() == 1) {
			if (!bEnterMain) {
				if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
					// 属于景区
					mPointTag = AddMainObject();
					if (mPointTag != null) {
						pointTagListTmp.add(mPointTag);
					}

				}

			} else {
				// 如果是城市中的景区内不播一次
				if (!(GlobalParam.getInstance().getAppMainSceneType() == 0 && GlobalParam
						.isWalkMode())) {
					mPointTag = AddMainObject();
					if (mPointTag != null) {
						pointTagListTmp.add(mPointTag);
					}
				}

			}
		}

		// An empty or null input returns only the main-object tag, if one was made.
		if (spotList == null || spotList.size() < 1) {
			return pointTagListTmp;
		}
		List<ITourData> dataList;
		dataList = spotList;

		int iWalkingAngle = 0;

		// The app play radius is added to each object's radius and is also the divisor for
		// distance rank.
		int step = GlobalParam.getAppPlayRadius();
		try {
			PointTag mPointTag1;
			int tdDist = 0;
			boolean bTaken = false;
			// Walking direction in degrees, compared with the bearing to each object below.
			iWalkingAngle = TracePointFilter.getWalkingDirection();
			saveLog("我的行走方向 iWalkingAngle = " + iWalkingAngle,
					"radiusweight.log");
			double lat1 = 0, lon1 = 0;
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			lat1 = mGlobalParam.getLastLat();
			lon1 = mGlobalParam.getLastLng();
			GeoCoordinate coord = new GeoCoordinate(lat1, lon1);
			int radius;
			saveLog("getPointPlayList 开始  " + dataList.size(), "LogPT.txt");
			int iMainId = GlobalParam.getInstance().getAppMainSceneId();
			// The main scene itself is skipped; it is covered by AddMainObject.
			for (int i = 0; i < dataList.size(); i++) {
				ITourData td = dataList.get(i);
				int iId = -1;
				boolean bScene = false;
				if (td instanceof SceneObject) {
					bScene = true;
					SceneObject soTmp = (SceneObject) td;
					iId = soTmp.getScene_id();
					if (iId == iMainId) {
						continue; // 删除此景区的点位计算。
					}
				}

				// 没有设置point范围，就设置成50m
				if (td.getTourRadius() < 1.1) {
					// Changes the object itself, so the 50 m default stays on the tour data after
					// this call.
					td.setTourRadius(50);
				}
				// Example: radius 50 and step 100 give 150, so a distance of 120 is in range.
				radius = (int) td.getTourRadius() + step;
				tdDist = td.getToSelfDistance();
				// -1 means the object's distance is unknown, and it is skipped.
				if (tdDist == -1) {
					continue;
				}

				bTaken = false;
				// In walk mode a scene is in range when its area contains the fix, not by
				// distance. All other objects use 0 < distance ≤ range.
				if (GlobalParam.isWalkMode()) {
					if (bScene) {
						SceneObject soTmp = (SceneObject) td;
						bTaken = soTmp.inScene(coord);
						saveLog("inScene called  " + bTaken + " "
								+ soTmp.getScene_name(), "LogPT.txt");
					} else {
						// A distance of exactly 0 does not count as in range.
						if (tdDist != 0 && tdDist <= radius) {
							bTaken = true;
						}
					}
				} else {
					if (tdDist != 0 && tdDist <= radius) {
						bTaken = true;
					}
				}
				if (!bTaken) {
					continue;
				}
				// ******两点角度
				int iDirectAngle = LocalLocationService.directionAngleTo(
						td.getTourLat(), td.getTourLng(), 50);
				// Objects behind the walking direction get weights below 1, so their distances
				// grow and they sort later.
				int iRelativeAngle = iDirectAngle - iWalkingAngle;
				double dWeight = getWeightByAngle(iRelativeAngle, 0.3);
				saveLog("j=" + i + "　direct=" + iDirectAngle + "/walk"
						+ iWalkingAngle + "/rela" + iRelativeAngle + "/"
						+ dWeight, "radiusweight.log");
				// Example: 120 / 0.795 ≈ 150.9, truncated to 150.
				tdDist = (int) (tdDist / dWeight);

				mPointTag = GlobalParam.getInstance().getPointTag(td.getTourId());
				// Objects that already have a tag in GlobalParam get no new tag.
				if (mPointTag == null) {
					saveLog(i + "getPointPlayList mPointTag == null " + td.getTourId()
							+ " " + td.getTourName(), "LogPT.txt");
					mPointTag1 = new PointTag();
					mPointTag1.setTagId(td.getTourId());
					mPointTag1.setPlayName(td.getTourName());
					mPointTag1.setTourScore(td.getTourScore());
					if (bScene) {
						mPointTag1.setObjectType(2); // 景区
					} else {
						mPointTag1.setObjectType(1);
					}
					// Rank is the weighted distance × 3 / step, for example 150 × 3 / 100 = 4. A
					// step of 0 leaves the rank unset to avoid dividing by zero.
					if (step != 0) {
						mPointTag1.setDistanceRank(tdDist * 3 / step);
					}
					// In walk mode a scene's distance is forced to 2, so the scene the user is in
					// sorts near the front.
					if (GlobalParam.isWalkMode()) {
						if (bScene) {
							tdDist = 2; // 步行模式下优先播放所在景区
						}
					}
					mPointTag1.setDist(tdDist);
					pointTagListTmp.add(mPointTag1);
				}
			}

		} catch (Exception e) {
			// An exception stops the loop, but the tags built so far are still sorted and
			// returned.
			e.printStackTrace();
		}
		// **********增加排序功能
		Collections.sort(pointTagListTmp);
		// The order comes from PointTag's own compareTo.
		saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(),
				"Logsort.log");
		for (int i = 0; i < pointTagListTmp.size(); i++) {
			saveLog("i=" + i + " name=" + pointTagListTmp.get(i).getPlayName()
					+ " Score=" + pointTagListTmp.get(i).getTourScore()
					+ " dist=" + pointTagListTmp.get(i).getDist() + " step = "
					+ step, "Logsort.log");
		}

		return pointTagListTmp;
	}

	/**
	 * While true, playback-stop handling and delayed prompts do not start new audio.
	 */
	public boolean recordingMode = false;

	/**
	 * Skips null and any tag whose id is already queued.
	 */
	public synchronized void addPlayTag(PointTag pt) {
		if (pt == null) {
			return;
		}
		for (int i = 0; i < pointTagList.size(); i++) {
			PointTag mPt = pointTagList.get(i);
			if (mPt.getTagId() == pt.getTagId()) {
				return;
			}
		}
		pointTagList.add(pt);
	}

	/**
	 * Null is ignored; otherwise the queue is replaced by the elements of list, not by list
	 * itself.
	 */
	public void changeTagList(ArrayList<PointTag> list) {
		if (list != null) {
			pointTagList.clear();
			pointTagList.addAll(list);
		}
	}

	/**
	 * Refreshes networkStatus as a side effect; true for wifi or mobile.
	 */
	public boolean getNetworkStatus() {
		networkStatus = checkNetworkStatus(getApplicationContext());
		return networkStatus != 0;
	}

	Vibrator mVibrator;
	ShakeListener mShakeListener = null;
	/**
	 * Loaded scenes, searched by getTourData, getSceneObject and the list builders.
	 */
	public List<SceneObject> sceneList = new ArrayList<SceneObject>();
	/**
	 * Loaded cities; getAllSpotList and getSpotListForCoordinate start from this list.
	 */
	public List<CityObject> cityList = new ArrayList<CityObject>();
	/**
	 * Main city or scene; getMainTourData loads it when null.
	 */
	public ITourData mainTourData = null;
	/**
	 * Bound to the looper of the thread that creates the application, and used for the delayed
	 * audio prompts.
	 */
	protected final Handler mHandler = new Handler();

	private TtsServcie mTtsServcie = null;

	/**
	 * Extra key and value that ButtonBroadcastReceiver uses to spot the play button;
	 * BUTTON_PALY_ID is also the PendingIntent request code.
	 */
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	public static final int BUTTON_PALY_ID = 2;
	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";

	/**
	 * Upload notification broadcast: the event type extra holds one of the three Upload_Nofity
	 * values, and the change extra holds the percent.
	 */
	public static final String Upload_Broadcast = "Upload_Broadcast";
	public static final String Upload_Event_Type = "Upload_Event_Type";
	public static final String Upload_Change_Event = "Upload_Change_Event";

	public static final int Upload_Nofity_Show = 257;
	public static final int Upload_Nofity_Update = 258;
	public static final int Upload_Nofity_Close = 259;

	/**
	 * Notification id shared by the upload show, update and close events.
	 */
	private static final int autoUploadNotifyId = 4626;

	/**
	 * Stops and detaches the listener and drops the reference, so a second call does nothing.
	 */
	public void stopShakeListener() {
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener.setOnShakeListener(null);
			mShakeListener = null;
		}
	}

	public void startShakeListener() {
	}

	/**
	 * Needs getInstance() to be set.
	 */
	public static int checkNetworkStatus() {
		return checkNetworkStatus(getInstance().getApplicationContext());
	}

	/**
	 * Returns 1 when wifi (network type 1) is connected or connecting, otherwise 2 when mobile
	 * (type 0) is, otherwise 0. A null context or any exception gives 0.
	 */
	public static int checkNetworkStatus(Context context) {
		int i = 0;
		if (context == null)
			return i;
		try {
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wifi is checked first, so with both up the result is 1.
			NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();
			if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
				NetworkInfo.State mobile = conMan.getNetworkInfo(0).getState();
				if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
					i = 2;
				}
			} else {
				i = 1;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
	}

	/**
	 * Cleans up through quitApplication before the framework's own handling.
	 */
	@Override
	public void onTerminate() {
		quitApplication();
		super.onTerminate();
	}

	/**
	 * initApplication runs right after the framework setup, so the singleton is ready when the
	 * first component starts.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		initApplication();
	}

	/**
	 * Created once by getCityInfo with the given context and reused on later calls.
	 */
	private static AmapWifiLocation mAmapWifiLocation = null;

	public static void getCityInfo(Context context) {
		if (mAmapWifiLocation == null) {
			mAmapWifiLocation = new AmapWifiLocation(context,
					1 * 1 * 1000, 100);
		}
		mAmapWifiLocation.startLocation();
	}

	GenLocation mGenLocation;

	public MyApp() {

	}

	/**
	 * Order matters: mInstance is set first, because later steps such as updatedate reach
	 * getInstance() through getDeviceId_2. Listeners, the button receiver and the notification
	 * manager come next, then the location helper, then the background statistics upload.
	 */
	public void initApplication() {
		mInstance = this;
		mTtsServcie = new TtsServcie();
		mVibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		mTtsServcie.addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		initButtonReceiver();
		initService();
		// Cleared before mGenLocation exists, so the first startBaiduLocation call really starts
		// it.
		isInitBaiduLocation = false;
		mGenLocation = new GenLocation(this);
		updatedate();

	}

	/**
	 * Writes a restart marker, starts the splash screen in a new, cleared task, and then kills
	 * this process, so nothing after this call runs.
	 */
	public void restartApp() {
		GlobalParam.createTourFilterMarker(DefinitionAdv
				.getRestartMarkerPath());
		Intent intent = new Intent(mInstance, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInstance.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns the telephony device id, or the wifi MAC address when that id is null.
	 */
	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) MyApp.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		if (id == null) {
			// get wifi mac
			WifiManager wifi = (WifiManager) MyApp.getInstance()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			id = info.getMacAddress();
		}
		return id;
	}

	public String getUMengId() {
		return this.getResources().getString(R.string.umengstorename);
	}

	/**
	 * Runs on a new thread. It increments the launch counter stored under "logintime" in
	 * "apkinformation", then, when a network is present, sends the counter, key, package, model,
	 * version and times through ShareClient.SetIndex. All exceptions are swallowed.
	 */
	public void updatedate() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = getSharedPreferences(
							"apkinformation", 0);
					int time = preferences.getInt("logintime", 0);
					time++;
					String imei = getDeviceId_2();
					String model = Build.MODEL; // 型号
					// 版本名
					String versionName = "";
					try {
						versionName = getPackageManager()
								.getPackageInfo(getPackageName(), 0).versionName;

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// The counter is committed before the network check, so launches without a
					// connection are counted too.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("logintime", time);
					editor.commit();
					if (getNetworkStatus()) {
						String json = "{\"logintime\":\""
								+ time
								+ "\",\"youmengsdk\":\""
								+ getResources().getString(
										R.string.umengappkey)
								+ "\",\"packagename\":\""
								+ getPackageName()
								+ "\",\"model\":\""
								+ model
								+ "\",\"version\":\""
								+ versionName
								+ "\",\"opentime\":\""
								+ DateUtil.getdetail()
								+ "\"}";

						// The same device id, package and time values also go into the query
						// string, while the JSON carries the rest.
						String setusrurl = DefinitionAdv.getShareUrl()
								+ "datewh?id=" + imei + "&packagename="
								+ getPackageName() + "&storename="
								+ getResources().getString(R.string.umengstorename) + "&time=" + DateUtil.gettime() + "&detailtime=" + DateUtil.getdetail();
						ShareClient.SetIndex(setusrurl, json);
					}

				} catch (Exception e) {
				}
			}
		}).start();

	}

	/**
	 * Guards start and stop of mGenLocation so repeated calls do not start or stop it twice.
	 */
	public boolean isInitBaiduLocation = false;

	/**
	 * Stop then start, so the flag is cleared and set again and the location source really
	 * restarts.
	 */
	public void restartBaiduLocation() {
		Log.v("mylocation1", "MyApp restartBaiduLocation restartLocation ");
		stopBaiduLocation();
		startBaiduLocation();
	}

	/**
	 * Calls startLocation directly, without checking or changing isInitBaiduLocation.
	 */
	public void restartGaoDeLocation() {
		Log.v("mylocation1", "MyApp restartGaoDeLocation restartLocation ");
		mGenLocation.startLocation();
	}

	public void startBaiduLocation() {
		Log.v("mylocation1", "MyApp startBaiduLocation restartLocation ");
		if (!isInitBaiduLocation) {
			isInitBaiduLocation = true;
			mGenLocation.startLocation();
		}
	}

	public void stopBaiduLocation() {
		if (isInitBaiduLocation) {
			isInitBaiduLocation = false;
			mGenLocation.stopLocation();
		}
	}

	/**
	 * One receiver handles both the notification button action and the upload progress events.
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BUTTON);
		intentFilter.addAction(Upload_Broadcast);
		// 注册广播
		registerReceiver(bReceiver, intentFilter);
	}

	/**
	 * Inner class, so it can call the application's notification and TTS methods directly.
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Only button id 2 is handled; it pauses TTS. Other ids are ignored.
			if (action.equals(ACTION_BUTTON)) {
				// 通过传递过来的ID判断按钮点击属性
				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
				switch (buttonId) {
				case BUTTON_PALY_ID:
					getTtsServcie().pauseSpeak();
					break;
				}
			} else if (action.equals(Upload_Broadcast)) {
				// 257 shows, 258 updates and 259 closes the upload notification; the percent for
				// 258 defaults to 0.
				int id = intent.getIntExtra(Upload_Event_Type, 0);
				switch (id) {
				case Upload_Nofity_Show:
					showProgressNotify();
					break;
				case Upload_Nofity_Update:
					int p = intent.getIntExtra(Upload_Change_Event, 0);
					uploadNotifyUpdate(p);
					break;
				case Upload_Nofity_Close:
					clearNotify(autoUploadNotifyId);
					break;
				}

			}
		}
	}

	public ButtonBroadcastReceiver bReceiver;

	/**
	 * Null or empty names give false; otherwise true when the package manager knows the package.
	 */
	public boolean checkPackage(String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			getInstance().getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Created once and reused; getNotificationManager calls this so it never returns the field
	 * before it is set.
	 */
	private void initService() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
		}
	}

	public NotificationManager getNotificationManager() {
		initService();
		return mNotificationManager;
	}

	public NotificationManager mNotificationManager = null;

	/**
	 * Uses the field directly, so initService must have run first; initApplication does this.
	 */
	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * Without a network every notification of this app is cancelled, including upload progress.
	 * With a network only the playback notification 1001 is cancelled.
	 */
	public void clearAllNotify() {
		if (MyApp.checkNetworkStatus() == 0) {
			mNotificationManager.cancelAll();
		} else {
			clearNotify(autoPlayNotifyId);
		}
	}

	RemoteViews mRemoteViews;
	RemoteViews mUploadRemoteViews;

	/**
	 * Wraps an empty Intent with request code 1; the upload notification uses it as a tap action
	 * that opens nothing.
	 */
	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * Playback notification id, posted by upDataSeekBar and cancelled by clearAllNotify.
	 */
	private final int autoPlayNotifyId = 1001;

	public static MyApp getInstance() {
		return mInstance;
	}

	/**
	 * Logs the throwable's message and restarts through restartApp.
	 */
	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			appendLogContext(ex.getMessage());
			restartApp();
		}
	};

	/**
	 * Only asks for a collection after the framework's default handling.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	Notification notify;
	Notification uploadNotify;

	/**
	 * Shutdown order: data and notifications are cleared, services stopped, player and TTS
	 * listeners removed, TTS released and nulled, location stopped, and the log buffer written
	 * last.
	 */
	public void quitApplication() {
		sceneList.clear();
		clearAllNotify();
		MobclickAgent.updateOnlineConfig(this);
		mTtsServcie.SpeechDestroy();
		stopFloatWindowService();
		stopLocationService();
		RingPlayer.getShareRingPlayer().pausePlayback();
		RingPlayer.getShareRingPlayer().removeListener(this);
		mTtsServcie.removeListener(this);
		// Once null, a later getTtsServcie call builds a fresh service.
		mTtsServcie = null;
		stopShakeListener();
		stopBaiduLocation();
		mGenLocation.clear();
		saveLog();
	}

	/**
	 * With a repeat index of -1 the pattern plays once; the values alternate off and on times in
	 * milliseconds.
	 */
	public void startVibrato() {
		long[] pattern = { 200, 100, 200, 100, 200 }; // 停止 开启 停止 开启
		mVibrator.vibrate(pattern, -1); // -1表示不重复
	}

	Bitmap bmpNotify;

	public void startFloatWindowService() {
		saveLog("startFloatWindowService ... ", "Logzzy1.txt");
		startService(new Intent(getApplicationContext(),
				FloatWindowService.class));
	}

	public void stopFloatWindowService() {
		saveLog("stopFloatWindowService ... ", "Logzzy1.txt");
		stopService(new Intent(getApplicationContext(), FloatWindowService.class));
	}

	/**
	 * True between startLocationService and stopLocationService; it keeps startService from being
	 * called twice.
	 */
	private boolean isStartLocationService = false;

	/**
	 * A running service is stopped first. A stopped one has its last GPS time reset to 0 before
	 * starting, so the fresh service sees no recent fix.
	 */
	public void restartLocationService() {
		Log.v("mylocation", "restartLocationService called isStartLocationService = "
				+ isStartLocationService);
		if (isStartLocationService) {
			stopLocationService();
		} else {
			// 配合重新启动服务的。
			GlobalParam.getInstance().setLastGpsTimer(0);
		}
		startLocationService();
	}

	/**
	 * Only starts when the flag is off.
	 */
	public void startLocationService() {
		if (!isStartLocationService) {
			isStartLocationService = true;
			startService(new Intent(getApplicationContext(),
					LocalLocationService.class));
		}
	}

	/**
	 * Clears the flag and stops the service even if it was not started.
	 */
	public void stopLocationService() {
		isStartLocationService = false;
		stopService(new Intent(getApplicationContext(),
				LocalLocationService.class));
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onPauseEvent(String url, float percentage) {
	}

	@Override
	public void onStartOnlinePlay(String url) {
		Log.e("test", "MyApp onStartOnlinePlay " + url);
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
		}
	}

	/**
	 * Clears notifications. Unless a call or recording is active: in play mode 1 it broadcasts the
	 * finish event; otherwise, if the file that ended was the welcome audio and auto-play is on,
	 * it plays auto_open.mp3 when that file exists.
	 */
	@Override
	public void onOnlinePlayStop() {
		clearAllNotify();
		if (!GlobalParam.isCallPhoneStatus && !MyApp.getInstance().recordingMode) {
			// First-play info is cleared after the first finished auto-play item.
			if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
				appPlayFinish();

				if (GlobalParam.isFirstPlayInfo) {
					GlobalParam.isFirstPlayInfo = false;
				}
			} else {
				String strAudio = DefinitionAdv.getResourcefolder()
						+ File.separator + "raw/welcome.mp3";
				// The match ignores case and compares the full path under the resource folder.
				if (RingPlayer.getShareRingPlayer().currentPlayPath
						.equalsIgnoreCase(strAudio)) {
					// 播放完成提示音，开始优先播放：
					strAudio = DefinitionAdv.getResourcefolder()
							+ File.separator + "raw/auto_open.mp3";
					boolean statiu = MyApp.getInstance().getAutoPlayMarker();
					if (statiu) {
						File f = new File(strAudio);
						if (f.exists()) {
							RingPlayer.getShareRingPlayer().onlinePlay(
									strAudio, DefinitionAdv.sScenicName, 0);
						}
					}
				}
			}
		}

	}

	@Override
	public void onError(int error) {
	}

	/**
	 * Default delay of 1000 ms.
	 */
	private void playListEmpty() {
		playListEmpty(1000);
	}

	/**
	 * Plays no_player.mp3 in play mode 0 after the delay. This happens only inside a scene area
	 * and outside calls and recording; the checks run when this method is called, not when the
	 * delayed task runs.
	 */
	private void playListEmpty(int timer) {
		syncCurrentTag();
		if (LocalLocationService.getSceneArea()) {
			// 在景区内才播新建提示语
			if (!GlobalParam.isCallPhoneStatus
					&& !MyApp.getInstance().recordingMode) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						RingPlayer rp = RingPlayer.getShareRingPlayer();
						String path = DefinitionAdv.getResourcefolder()
								+ File.separator + "raw/no_player.mp3";
						// Mode 0 keeps the prompt from being treated as an auto-play item.
						rp.setPlayMode(0);
						rp.startPlayback(path, DefinitionAdv.sScenicName, 0);
					}
				}, timer);
			}
		}
	}

	private void playEnd() {
		playEnd(1000);
	}

	/**
	 * Same rules as playListEmpty, but plays info.mp3; startPlay uses it when the index is past
	 * the queue.
	 */
	private void playEnd(int timer) {
		syncCurrentTag();
		if (LocalLocationService.getSceneArea()) {
			// 在景区内才播新建提示语
			if (!GlobalParam.isCallPhoneStatus
					&& !MyApp.getInstance().recordingMode) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						RingPlayer rp = RingPlayer.getShareRingPlayer();
						String path = DefinitionAdv.getResourcefolder()
								+ File.separator + "raw/info.mp3";
						rp.setPlayMode(0);
						rp.startPlayback(path, DefinitionAdv.sScenicName, 0);
					}
				}, timer);
			}
		}
	}

	public synchronized void syncCurrentTag() {

	}

	/**
	 * Set in startPlay; read by startRecordingMode and getPlayIndex.
	 */
	private int currnetPlayIndex = 0;
	private PointTag currnetPointTag = null;
	private float percentage = 0;

	public synchronized int getPlayIndex() {
		return getPlayIndex(currnetPointTag);
	}

	/**
	 * Returns the queue index of the tag with the same id, or -1 for null or a tag not in the
	 * queue.
	 */
	public synchronized int getPlayIndex(PointTag pt) {
		int nextIndex = -1;
		if (pt != null) {
			for (int i = 0; i < pointTagList.size(); i++) {
				if (pointTagList.get(i).getTagId() == pt.getTagId()) {
					nextIndex = i;
					break;
				}
			}
		}
		return nextIndex;
	}

	/**
	 * Starts the head of the queue when the queue is not empty, the auto-play preference is on and
	 * the TTS state is 0, 2 or 3. Returns whether it started.
	 */
	public boolean updatePlayList() {
		boolean started = false;
		if (pointTagList.size() >= 1 && getAutoPlayMarker()) {
			int status = MyApp.getInstance().getTtsServcie().getState();
			saveLog("updatePlayList() called 启动 ", "Logsort.txt");
			saveLog("updatePlayList() called 2  真人播放 没有进行  status = " + status,
					"Logsort.txt");
			saveLog(getTimeShort() + "  updatePlayList：" + status,
					"2015-10-19.log");
			// State 1 is the only TTS state that blocks; other code also treats it as busy.
			if (status == 0
					|| status == 3
					|| status == 2) {
				saveLog("updatePlayList() called 2  TtsServcie 播放等待中",
						"Logsort.txt");
				startPlay(0);
				started = true;
			}
		}
		return started;
	}

	public synchronized void updateFloatWindow() {
	}

	/**
	 * For a valid index, it sets the current tag, starts TTS on the object it points to,
	 * broadcasts the change and vibrates. Play mode 3 without a network skips the item without
	 * marking it.
	 */
	public synchronized void startPlay(int index) {
		if (index >= 0 && index < pointTagList.size()) {
			saveLog("startPlay called index= " + index, "Logsort.txt");
			PointTag mPointTag = pointTagList.get(index);
			if (PreferencesUtils.getInt(getInstance().getApplicationContext(),
					ApkXFInstaller.PlayModeKey) == 3
					&& !getInstance().getNetworkStatus()) {
				saveLog("讯飞在线播报，但没有网络，****跳过播放 " + mPointTag.getPlayName(),
						"Logsort.txt");
				saveLog("讯飞在线播报，但没有网络，****跳过播放 " + mPointTag.getPlayName(),
						"Logzzy.txt");
			} else {
				// The current tag changes even when the map lookup below finds no tour data.
				currnetPointTag = mPointTag;

				// The tag id is used as the tour id in the shared map.
				GeoCoordinate coord = MyApp.getSpotForTourId(mPointTag
						.getTagId());
				if (coord != null && coord.getTag() instanceof ITourData) {
					ITourData td = (ITourData) coord.getTag();
					NewGuidMapActivity_SdkMapNew.bIsAutoPlay = true;
					MyApp.getInstance().appendLogContext(
							"startPlay setAutoPlay bIsAutoPlay true ");
					saveLog("startPlay setAutoPlay bIsAutoPlay true ",
							"Logsort.txt");
					saveLog("开始播报：" + td.getTourName(), "Logsort.txt");
					MyApp.getInstance()
							.getTtsServcie()
							.chooseStartPlay(td, 0, 1);
					autoPlayChange(mPointTag.getTagId());
					startVibrato();
				}

				// The tag is registered in GlobalParam whether or not speech started, so
				// getPointPlayList does not queue this object again.
				GlobalParam.getInstance().addPointTag(mPointTag);
			}
		} else if (pointTagList.size() == 0) {
			// non radius。
			playListEmpty();
		} else {
			// Reached for any bad index on a non-empty queue, including negative ones.
			playEnd();
		}
	}

	/**
	 * Builds the ongoing playback notification for a spot. It does not post it; upDataSeekBar
	 * posts it and then refreshes it every 200 ms until mStopUiUpdate is set. A null spot clears
	 * notifications and does nothing else.
	 */
	public void showButtonNotify(SpotPlace mSpotPlace) {
		MyApp.getInstance().clearAllNotify();
		curSpotPlace = mSpotPlace;
		if (curSpotPlace != null) {
			mStopUiUpdate = false;
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					MyApp.getInstance());
			mRemoteViews = new RemoteViews(MyApp.getInstance().getPackageName(),
					R.layout.view_custom_button_small);

			// 图标
			String strImagePath = curSpotPlace.getSpotIconPath();
			// Tries the path as given, then with ".jpg" added. If neither file exists, bmpNotify
			// keeps the bitmap from an earlier call.
			if (!FileUtil.fileExist(strImagePath)) {
				strImagePath += ".jpg";
			}
			if (FileUtil.fileExist(strImagePath)) {
				bmpNotify = ImageDownLoader.getShareImageDownLoader()
						.showCacheBitmap(strImagePath);
			}
			mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);
			// 距离
			int dis = curSpotPlace.getToDistNew();
			// dis was read before this update, so the first text shows the previous distance; the
			// refresh loop shows the updated one.
			curSpotPlace.updateDistance();
			mRemoteViews.setTextViewText(R.id.tv_space,
					OtherUtil.FormatDistanceNew(dis));

			mRemoteViews.setTextViewText(R.id.playingname,
					curSpotPlace.getName());

			// SDK 9 and lower hide the button row.
			if (BaseTools.getSystemVersion() <= 9) {
				// If current SDK is 2.3.x or lower version, the 'Play' button
				// on Widget will disappear.
				mRemoteViews.setViewVisibility(R.id.ll_custom_button,
						View.GONE);
			} else {
				mRemoteViews.setViewVisibility(R.id.ll_custom_button,
						View.VISIBLE);
				mRemoteViews.setImageViewResource(R.id.btn_custom_play,
						R.drawable.stop_notify);
			}

			Intent buttonIntent = new Intent(
					MyApp.ACTION_BUTTON);
			buttonIntent.putExtra(MyApp.INTENT_BUTTONID_TAG,
					MyApp.BUTTON_PALY_ID);
			// 这里加了广播，所以INTENT必须用PendingIntent.getBroadcast处理为广播
			PendingIntent intent_paly = PendingIntent.getBroadcast(
					MyApp.getInstance(), MyApp.BUTTON_PALY_ID, buttonIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Tapping the button broadcasts ACTION_BUTTON with id 2, which pauses TTS through
			// ButtonBroadcastReceiver.
			mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play,
					intent_paly);
			// SINGLE_TOP brings back an existing map activity on top instead of stacking a new
			// one.
			Intent backintent = new Intent(getApplicationContext(),
					NewGuidMapActivity_SdkMapNew.class);
			backintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					backintent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContent(mRemoteViews).setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_HIGH)
					.setOngoing(true).setSmallIcon(R.drawable.icon)
					.setContentIntent(pendingIntent);
			// The ongoing flag is set on the built object, and the custom view is also assigned
			// directly.
			notify = mBuilder.build();
			notify.flags = Notification.FLAG_ONGOING_EVENT;
			notify.contentView = mRemoteViews;
			// Starts the refresh loop that posts the notification.
			upDataSeekBar();
		}

	}

	/**
	 * Handler for the 200 ms notification refresh loop.
	 */
	protected final Handler nHandler = new Handler();
	/**
	 * True stops the loop; showButtonNotify clears it and appPlayFinish sets it.
	 */
	public boolean mStopUiUpdate = true;

	/**
	 * Each run redraws and schedules the next run while the flag stays false.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			if (!mStopUiUpdate) {
				upDataSeekBar();
			}

		}
	};

	/**
	 * Requires mRemoteViews and notify from showButtonNotify. Play mode 2 shows the ring player
	 * progress; other modes show TTS elapsed time, followed by "/total" when a total exists. The
	 * view is then re-posted.
	 */
	private void upDataSeekBar() {
		String timer = "";
		switch (PreferencesUtils.getInt(MyApp.getInstance()
				.getApplicationContext(), ApkXFInstaller.PlayModeKey)) {
		case 2:
			timer = RingPlayer.getShareRingPlayer().getPlayProgress();
			mRemoteViews.setTextViewText(R.id.tv_alltime, timer);
			break;
		default:
			String strDuration = MyApp.getInstance().getTtsServcie()
					.getDisplaySumPlayTimer();
			timer = MyApp.getInstance().getTtsServcie().getDisplayPlayTimer();
			// With no total the elapsed time is shown alone, for example "01:20" instead of
			// "01:20/03:05".
			if (strDuration.length() > 0) {
				timer += "/" + strDuration;
			}
			mRemoteViews.setTextViewText(R.id.tv_alltime, timer);
			break;
		}
		if (curSpotPlace != null) {
			mRemoteViews.setTextViewText(R.id.tv_space,
					OtherUtil.FormatDistanceNew(curSpotPlace.getToDistNew()));
		}
		// Scheduled before the notify call, so the loop goes on even if posting fails.
		nHandler.postDelayed(mUpdateSeekBar, 200);
		mNotificationManager.notify(autoPlayNotifyId, notify);
	}

	/**
	 * Non-ongoing builder whose tap action is the empty default intent.
	 */
	private void initNotify() {
		uploadBuilder = new NotificationCompat.Builder(this);
		uploadBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(this.getDefalutIntent(0))
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
				.setSmallIcon(R.drawable.icon);
	}

	/**
	 * Creates the builder when needed, then shows an indeterminate bar.
	 */
	public void showProgressNotify() {
		if (uploadBuilder == null)
			initNotify();

		uploadBuilder.setContentTitle("Upload ...").setContentText("")
				.setTicker("Start Upload...");
		uploadBuilder.setProgress(0, 0, true);
		mNotificationManager.notify(autoUploadNotifyId, uploadBuilder.build());
	}

	/**
	 * Turns the bar into a determinate 0–100 bar with a text such as "45%".
	 */
	private void uploadNotifyUpdate(int p) {
		uploadBuilder.setProgress(100, p, false);
		uploadBuilder.setContentText(p + "%");
		mNotificationManager.notify(autoUploadNotifyId, uploadBuilder.build());
	}

	public synchronized PointTag getPlayPointTag() {
		return currnetPointTag;
	}

	/**
	 * Type 1006 carries the tag id; startRecordingMode sends -1.
	 */
	public synchronized void autoPlayChange(int id) {
		Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1006);
		mIntent.putExtra("APP_AUTO_PLAY_TAG", id);
		getInstance().sendBroadcast(mIntent);
	}

	/**
	 * Type 1011 event with no payload.
	 */
	public synchronized void autoPlayNextChange() {
		Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1011);
		getInstance().sendBroadcast(mIntent);

	}

	/**
	 * Type 1007 event. It also stops the notification refresh loop and clears notifications.
	 */
	public synchronized void appPlayFinish() {
		Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1007);
		getInstance().sendBroadcast(mIntent);
		mStopUiUpdate = true;
		clearAllNotify();
	}

	public static final String WEB_INTERFACE_EVNET = "WEB_INTERFACE_EVNET";
	/**
	 * Serialized collect map in the cache folder; deleteUserData removes it.
	 */
	public static final String collectListName = "collectList.o";

	/**
	 * Auto-play switch, on unless set off; stored in the "ifremind" preferences with the other
	 * switches below.
	 */
	public boolean getAutoPlayMarker() {
		SharedPreferences preferences = getInstance().getSharedPreferences(
				"ifremind", Context.MODE_PRIVATE);
		return preferences.getBoolean("remind_radio", true);
	}

	/**
	 * Keys are stored as spelled; renaming one resets the saved value to its default.
	 */
	public boolean getSceneAutoDialog() {
		SharedPreferences preferences = getInstance().getSharedPreferences(
				"ifremind", Context.MODE_PRIVATE);
		return preferences.getBoolean("scene_auto_dialot", false);
	}

	public void setSceneAutoDialot(boolean status) {
		SharedPreferences preferences = getInstance().getSharedPreferences(
				"ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("scene_auto_dialot", status);
		editor.commit();
	}

	/**
	 * Defaults to off.
	 */
	public boolean getAutoPlayMarkerCenterSwitch() {
		SharedPreferences preferences = getInstance().getSharedPreferences(
				"ifremind", Context.MODE_PRIVATE);
		return preferences.getBoolean("AutoPlayMarkerCenterSwitch", false);
	}

	public void setAutoPlayMarkerCenterSwitch(boolean status) {
		SharedPreferences preferences = getInstance().getSharedPreferences(
				"ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("AutoPlayMarkerCenterSwitch", status);
		editor.commit();
	}

	/**
	 * Defaults to off.
	 */
	public boolean getGuideDialog() {
		SharedPreferences preferences = getInstance().getSharedPreferences(
				"ifremind", Context.MODE_PRIVATE);
		return preferences.getBoolean("guide_dialot", false);
	}

	public void setGuideDialog(boolean status) {
		SharedPreferences preferences = getInstance().getSharedPreferences(
				"ifremind", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("guide_dialot", status);
		editor.commit();
	}

	/**
	 * Decodes an asset and returns a mutable ARGB_8888 copy. It returns null when the asset is
	 * missing or cannot be decoded, because the copy on a null bitmap throws and the catch
	 * swallows it.
	 */
	public static Bitmap getAssetImage(String imagePath) {
		AssetManager asm = getInstance().getAssets();
		InputStream is = null;
		Bitmap mBitmap = null;
		try {
			is = asm.open(imagePath);
			if (is != null) {
				mBitmap = BitmapFactory.decodeStream(is);
				mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return mBitmap;
	}

	/**
	 * Unpacks resource.zip from assets into the resource folder; a missing asset is logged and
	 * skipped.
	 */
	public static void resourceUnzip() {
		AssetManager asm = getInstance().getAssets();
		InputStream is = null;
		try {
			is = asm.open("resource.zip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null) {
			ZipUtil.unzip(is, DefinitionAdv.getResourcefolder());
		}
		if (is != null) {
			try {
				is.close();
				is = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Top activity class of the first running task; it fails if the system returns no tasks.
	 */
	public String getRunningActivityName() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();
		return runningActivity;
	}

	// 当前点相对1的角度。
	public static double azimuthAngle(double x1, double y1, double x2, double y2) {
		// For points in one of the four diagonal quadrants, the angle is measured from the +y axis
		// turning toward +x, in degrees. Example: (0,0) to (1,1) gives 45 and (0,0) to (1,−1)
		// gives 135.
		double angle = 0;
		double dx = x2 - x1;
		double dy = y2 - y1;
		if (x2 == x1) {
			angle = Math.PI / 2;
			if (y2 == y1) {
				angle = 0.0;
			} else if (y2 < y1) {
				angle = 3.0 * Math.PI / 2.0;
			}
		} else if (x2 > x1 && y2 > y1) {
			angle = Math.atan(dx / dy);
		} else if (x2 > x1 && y2 < y1) {
			angle = Math.PI / 2 + Math.atan(-dy / dx);
		} else if (x2 < x1 && y2 < y1) {
			angle = Math.PI + Math.atan(dx / dy);
		} else if (x2 < x1 && y2 > y1) {
			angle = 3.0 * Math.PI / 2.0 + Math.atan(dy / -dx);
		}
		// Converts the radian result to degrees.
		return (angle * 180 / Math.PI);
	}

	/**
	 * 24-hour time only, with no date.
	 */
	static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	public static String getTimeShort() {
		Date currentTime = new Date();
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * Adds the time and milliseconds and a CRLF, then hands off to saveLog.
	 */
	public static void appendLogContext(String content, String strLogFile) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " "
				+ content + "\r\n", strLogFile);
	}

	public static void appendLogContext(String content) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content
				+ "\r\n");
	}

	/**
	 * Writes only when debug status is on; each call opens, appends one timestamped line and
	 * closes the file.
	 */
	public static void saveGPSLog(String info) {
		if (DefinitionAdv.getDebugStatus()) {
			try {
				String fileName = DefinitionAdv.getFootfolder() + "gps_log.txt";

				FileWriter writer = new FileWriter(fileName, true);

				writer.write(getTimeShort() + "  " + info + "\r\n");

				writer.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Also mirrors the text to logcat; writes only in debug mode.
	 */
	public static void saveOtherLog(String info) {
		if (DefinitionAdv.getDebugStatus()) {
			Log.v("test", info);
			try {
				String fileName = DefinitionAdv.getFootfolder() + "other_log.txt";

				FileWriter writer = new FileWriter(fileName, true);

				writer.write(getTimeShort() + "  " + info + "\r\n");

				writer.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends the whole static buffer sb to log.txt in debug mode; quitApplication calls it last.
	 */
	public static void saveLog() {
		if (DefinitionAdv.getDebugStatus()) {
			try {
				String fileName = DefinitionAdv.getFootfolder() + "log.txt";
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(sb.toString());
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Defaults the file name to log.txt.
	 */
	private static void saveLog(String log) {
		saveLog(log, "log.txt");
	}

	/**
	 * Used by most of this class. It does nothing unless debug status is on, and it opens and
	 * closes the file for every line.
	 */
	public static void saveLog(String log, String strLogFile) {
		if (DefinitionAdv.getDebugStatus()) {

			String strLog = LogWithDate(log);
			try {
				String fileName = DefinitionAdv.getFootfolder() + strLogFile;

				FileWriter writer = new FileWriter(fileName, true);

				writer.write(strLog + "\r\n");

				writer.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Buffer written out by saveLog().
	 */
	public static StringBuffer sb = new StringBuffer();

	/**
	 * Prefixes "HH:mm:ss  millis ".
	 */
	public static String LogWithDate(String log) {
		String strLog = getTimeShort() + "  " + DateUtil.getMillis() + " "
				+ log;
		return strLog;
	}

	/**
	 * Writes even when debug status is off, and logs to logcat with the file name as tag.
	 */
	public static void saveLogAbsolute(String log, String strLogFile) {
		Log.v(strLogFile, log);
		try {
			String fileName = DefinitionAdv.getFootfolder() + strLogFile;

			FileWriter writer = new FileWriter(fileName, true);

			writer.write(LogWithDate(log) + "\r\n");

			writer.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Writes with no timestamp and without checking debug status.
	 */
	public static void testSaveLog(String log, String strLogFile) {
		Log.v("test", log);
		try {
			String fileName = DefinitionAdv.getFootfolder() + strLogFile;

			FileWriter writer = new FileWriter(fileName, true);

			writer.write(log + "\r\n");

			writer.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Ignores play type 2. Otherwise it broadcasts the finish event and clears notifications. When
	 * items are queued and a GPS fix arrived in the last 30 s, it also sends a broadcast whose
	 * action is the package name.
	 */
	@Override
	public void onSpeakStop() {
		if (getInstance().getTtsServcie().getCurrentPlayType() == 2) {
			return;
		}
		appPlayFinish();
		clearAllNotify();
		if (pointTagList.size() > 0) {
			// 30000 ms window; a stale fix sends nothing.
			if (System.currentTimeMillis()
					- GlobalParam.getInstance().getLastGpsTimer() < 30000) {
				Intent mIntent = new Intent(getInstance().getPackageName());
				getInstance().sendBroadcast(mIntent);
			}
		}
	}

	@Override
	public void onSpeakStart() {
		if (getInstance().getTtsServcie().getTourData() != null) {
			if (getInstance().mTtsServcie.getPlayMode() == 1) {
			}
		}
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

	public static String MAIN = "/baiduditutest";

	/**
	 * Uses the external storage root when its state is "mounted", otherwise a folder under /data.
	 */
	public static String GetMainPath() {
		String bookFolderTMP = "/sdcard" + MAIN + "/";

		if (!Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
			bookFolderTMP = "/data" + MAIN + "/";
		}
		return bookFolderTMP;
	}

	/**
	 * Joins the fields with "|||", for example ["a","b"] becomes "a|||b", then deletes and
	 * rewrites the file in UTF-8. A null array writes an empty file.
	 */
	public static void SaveGuestInfo(String[] strInfo) {
		String strPath = DefinitionAdv.getUserInfoPath();
		String strTmp = "";
		if (strInfo != null) {
			for (int i = 0; i < strInfo.length; i++) {
				if (i > 0) {
					strTmp += "|||";
				}
				strTmp += strInfo[i];
			}
		}
		FileUtil.delFile(strPath);
		try {
			FileUtil.createFile(strPath, strTmp, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns [name, contact], with "" for missing parts. App type 2 reads the logged-in user and
	 * uses the email when the phone is "". Other types split the saved file on "|||" and need at
	 * least two parts.
	 */
	public static String[] ReadGuestInfo() {
		String[] guestInfo = new String[] { "", "" };
		if (GlobalParam.getCurrentAppType() == 2) {
			if (getInstance().isLogin()) {
				UserObject UO = getInstance().getUserObject();
				guestInfo[0] = UO.getUser_name();
				String strPhone = UO.getUser_phone();
				String strEmail = UO.getUser_email();
				guestInfo[1] = strPhone;
				// The user's phone must not be null here.
				if (strPhone.equals("")) {
					guestInfo[1] = strEmail;
				}
			}
		} else {
			String strPath = DefinitionAdv.getUserInfoPath();
			String strContent = "";
			try {
				strContent = FileUtil.readTxt(strPath, "utf8", 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed read leaves strContent empty; splitting it gives one element, so the
			// defaults stay.
			String[] guestInfoTmp = strContent.split("\\|\\|\\|");
			if (guestInfoTmp.length >= 2) {
				guestInfo[0] = guestInfoTmp[0];
				guestInfo[1] = guestInfoTmp[1];
			}
		}
		return guestInfo;
	}

	public static boolean bCompassSet = false;
	public static boolean bCompass = false;

	/**
	 * Checks once for orientation sensors and caches the answer in bCompass; bCompassSet stops
	 * later checks.
	 */
	public boolean withCompass() {
		if (!bCompassSet) {
			SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// 获得方向传感器

			List<Sensor> lSensorManager = mSensorManager
					.getSensorList(Sensor.TYPE_ORIENTATION);
			if (lSensorManager != null && lSensorManager.size() > 0) {
				bCompass = true;
			} else {
				bCompass = false;
			}
			bCompassSet = true;
		}

		return bCompass;
	}

	/**
	 * Finds this app's process by package name and reports true when its importance is not
	 * foreground. If no process matches, it returns false.
	 */
	public static boolean isBackground(Context context) {

		boolean bRlt = false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			if (appProcess.processName.equals(context.getPackageName())) {

				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

					bRlt = true;

				} else {

					bRlt = false;

				}

				break;

			}
		}
		return bRlt;
	}

	/**
	 * With a ready fix it stores the offset between the fix and the center of the main object's
	 * bounds, then clears the spot map so it is rebuilt. Without a fix it only shows a failure
	 * toast; duration 1 is LENGTH_LONG.
	 */
	public void shiftToMyLocation(Context context) {
		if (GlobalParam.getInstance().locationReady()) {
			Toast.makeText(context,
					MyApp.getInstance().getResources()
							.getString(R.string.txt_practice_success), 1)
					.show();
			ITourData td = getInstance().getMainTourData();
			if (td != null) {
				double lat, lng;
				if (td instanceof CityObject) {
					CityObject obj = (CityObject) td;
					// Example: latitude bounds 30.0 to 30.2 give a center of 30.1; a fix at 31.1
					// sets moveLat to 1.0.
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
					moveLat = GlobalParam.getInstance().getLastLat() - lat;
					moveLng = GlobalParam.getInstance().getLastLng() - lng;
					Log.e("test", "景区中心点： lat " + lat + " lng " + lng);
					Log.e("test", "景区平移点： moveLat " + moveLat + " moveLng "
							+ moveLng);
					clearSpotList();
				} else if (td instanceof SceneObject) {
					SceneObject obj = (SceneObject) td;
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
					moveLat = GlobalParam.getInstance().getLastLat() - lat;
					moveLng = GlobalParam.getInstance().getLastLng() - lng;
					Log.e("test", "景区中心点： lat " + lat + " lng " + lng);
					Log.e("test", "景区平移点： moveLat " + moveLat + " moveLng "
							+ moveLng);
					clearSpotList();
				}
			}
		} else {
			Toast.makeText(
					context,
					MyApp.getInstance().getResources()
							.getString(R.string.txt_practice_not_success), 1)
					.show();
		}
	}

	public void getDownloadScene() {

	}

	/**
	 * Defaults to shown; the setter writes with apply, so the disk write does not block.
	 */
	public boolean isMainActivityBannerShow() {
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"isMainActivityBannerShow", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("isMainActivityBannerShow", true);
	}

	public void setMainActivityBannerShow(boolean newValue) {
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"isMainActivityBannerShow", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean("isMainActivityBannerShow", newValue);
		mEditor.apply();
	}

	/**
	 * Defaults to true. In app type 1 a scene main object gives false; otherwise the main object's
	 * own flag is used, so it must load.
	 */
	public boolean isTrueAudio() {
		boolean result = true;
		if (GlobalParam.getCurrentAppType() == 1) {
			if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
				result = false;
			} else {
				ITourData mITourData = getInstance().getMainTourData();
				result = mITourData.isTrueAudio();
			}
		}
		return result;
	}

	/**
	 * getTourData can return null for unloaded ids, so the object must be loaded before this is
	 * called.
	 */
	public boolean isTrueAudio(int id, int object_type_id) {
		ITourData mITourData = getTourData(object_type_id, id);
		return mITourData.isTrueAudio();
	}

	public String getResourceString(int id) {
		return getString(id);
	}

	/**
	 * Returns the app cache folder as a string, or "" when there is none.
	 */
	public String getCachePath() {
		String path = getCacheDir().toString();
		if (path == null) {
			path = "";
		}
		return path;
	}

	/**
	 * True when an active network exists and is available; checkNetWorkConnected checks connected
	 * or connecting instead.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Loads through the shared downloader at big size by file id; the overloads below differ by
	 * key type (id or md5), size class and callback.
	 */
	public void loadBigImage(int file_id, ImageView imageView) {
		ImageDownloader.getInstance().download(file_id, imageView,
				ImageDownloaderClass.big);
	}

	public void loadBigImage(int file_id, ImageView imageView,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		ImageDownloader.getInstance().download(file_id, imageView,
				ImageDownloaderClass.big, onImageDownloadedReturn);
	}

	public void loadBigImage(String md5, ImageView imageView) {
		ImageDownloader.getInstance().download(md5, imageView,
				ImageDownloaderClass.big);
	}

	public void loadBigImage(String md5, ImageView imageView,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		ImageDownloader.getInstance().download(md5, imageView,
				ImageDownloaderClass.big, onImageDownloadedReturn);
	}

	public void loadMidImage(int file_id, ImageView imageView) {
		ImageDownloader.getInstance().download(file_id, imageView,
				ImageDownloaderClass.mid);
	}

	public void loadMidImage(int file_id, ImageView imageView,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		ImageDownloader.getInstance().download(file_id, imageView,
				ImageDownloaderClass.mid, onImageDownloadedReturn);
	}

	public void loadMidImage(String md5, ImageView imageView) {
		ImageDownloader.getInstance().download(md5, imageView,
				ImageDownloaderClass.mid);
	}

	public void loadMidImage(String md5, ImageView imageView,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		ImageDownloader.getInstance().download(md5, imageView,
				ImageDownloaderClass.mid, onImageDownloadedReturn);
	}

	public void loadMidImageUnlimted(String any, ImageView imageView,
			OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache) {
		if (any.startsWith("http://")) {
			ImageDownloader.getInstance().downloadUseUrl(any, imageView,
					ImageDownloaderClass.mid, onImageDownloadedReturn,
					isUseCache);
		} else {
			if (any.length() == 32) {
				ImageDownloader.getInstance().download(any, imageView,
						ImageDownloaderClass.mid, onImageDownloadedReturn,
						isUseCache);
			} else {
				// Blank text becomes id -1.
				any = (any == null || any.trim().isEmpty()) ? "-1" : any;
				ImageDownloader.getInstance().download(Integer.parseInt(any),
						imageView, ImageDownloaderClass.mid,
						onImageDownloadedReturn, isUseCache);
			}
		}

	}

	public void loadMidImageUnlimted(String any, ImageView imageView,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true);
	}

	/**
	 * Same name as the "u" literal used below for the user file.
	 */
	private final String user_data_name = "u";

	/**
	 * Serializes the user to cache/u; null is ignored.
	 */
	public void saveUserObject(UserObject userObject) {
		if (userObject != null)
			saveObject(getCacheDir().toString(), "u", userObject);
	}

	/**
	 * Null when the file is missing or fails the class check.
	 */
	public UserObject getUserObject() {
		UserObject userObject = (UserObject) readObject(getCacheDir()
				.toString(), "u");
		return userObject;
	}

	/**
	 * Logged in means a user file can be read back.
	 */
	public boolean isLogin() {
		return getUserObject() == null ? false : true;
	}

	public boolean checkNetWorkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
			return true;
		else
			return false;
	}

	/**
	 * Logging out removes both the user file and the collect list.
	 */
	public void deleteUserData() {
		String filePath = getCacheDir().toString();
		deleteFile(filePath, "u");
		deleteFile(filePath, collectListName);
	}

	/**
	 * Deletes only existing regular files; a missing file is ignored.
	 */
	private void deleteFile(String filePath, String fileName) {
		File file = new File(filePath + "/" + fileName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Corner radius is half the intrinsic height, so a square bitmap becomes a circle.
	 */
	public Drawable getRoundedDrawable(Bitmap bitmap) {
		RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory
				.create(this.getResources(), bitmap);
		roundedDrawable.setCornerRadius(roundedDrawable.getIntrinsicHeight() / 2);
		roundedDrawable.setAntiAlias(true);
		return roundedDrawable;
	}

	/**
	 * Puts the user id into the URL template and loads it without cache, so a changed picture
	 * shows at once.
	 */
	public void downloadHeadImage(int user_id, ImageView imageView,
			OnImageDownloadedReturn onImageDownloadedReturn) {
		String url = "http://www.audioguide.example/tour/user/%d/head.jpg";
		url = String.format(url, user_id);
		loadMidImageUnlimted(url, imageView, onImageDownloadedReturn, false);
	}

	/**
	 * Serializes o to filePath/fileName, replacing any existing file. Null arguments are ignored
	 * and I/O errors only print a stack trace.
	 */
	public void saveObject(String filePath, String fileName, Object o) {
		if (filePath == null || fileName == null || o == null) {
			return;
		}
		// getFile creates the folder if needed; only one level is created.
		File file = getFile(filePath, fileName);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					fileOutputStream);
			objectOutputStream.writeObject(o);
			objectOutputStream.flush();
			objectOutputStream.close();
			fileOutputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing, unreadable, corrupted or holds a class that is not
	 * allowed; all of these are caught here.
	 */
	public Object readObject(String filePath, String fileName) {
		Object object = null;
		File file = getFile(filePath, fileName);
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			ObjectInputStream objectInputStream = new ObjectInputStream(
					fileInputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Each class in the stream must pass isStoredObjectClass. Any other class
					// throws InvalidClassException, which the IOException catch turns into a null
					// result.
					if (!isStoredObjectClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in stored object");
					}
					return super.resolveClass(desc);
				}
			};
			// The stream is not closed when reading throws.
			object = objectInputStream.readObject();
			objectInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Accepts class names under java.lang., java.util. and com.alnora.scqcs., plus arrays of
	 * those. Leading '[' marks are counted; primitive arrays such as "[I" are accepted.
	 */
	private static boolean isStoredObjectClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			// After the '[' marks, anything other than 'L' is a primitive element type.
			if (i >= name.length() || name.charAt(i) != 'L') {
				return true;
			}
			// Strips the leading 'L' and the trailing ';', for example "[[Ljava.util.HashMap;"
			// becomes "java.util.HashMap".
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.startsWith("java.lang.") || name.startsWith("java.util.")
				|| name.startsWith("com.alnora.scqcs.");
	}

	/**
	 * Builds filePath/fileName, creating the last folder in the path if it does not exist.
	 */
	private File getFile(String filePath, String fileName) {
		File path = new File(filePath);
		if (!path.exists()) {
			path.mkdir();
		}
		File file = new File(path.toString() + "/" + fileName);
		return file;
	}

	/**
	 * Null is ignored; otherwise the whole map replaces the saved file.
	 */
	public void saveCollectList(Map<String, CollectReturnObject> collectList) {
		if (collectList != null) {
			saveObject(getCacheDir().toString(), collectListName, collectList);
		}
	}

	/**
	 * Returns null when nothing has been saved yet.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, CollectReturnObject> getCollectList() {
		Map<String, CollectReturnObject> objectSparseArray = (HashMap<String, CollectReturnObject>) readObject(
				getCacheDir().toString(), collectListName);
		return objectSparseArray;
	}

	/**
	 * Reads, changes and rewrites the whole file on each call; a missing file starts a new map.
	 */
	public void addCollectToCollectList(
			CollectReturnObject collectReturnObject) {
		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList == null) {
			collectList = new HashMap<String, CollectReturnObject>();
		}
		// Key is "typeId,complexId", for example type 2 and complex 15 give "2,15"; adding the
		// same key again replaces the entry.
		collectList.put(collectReturnObject.getObject_type_id() + ","
				+ collectReturnObject.getComplex_id(), collectReturnObject);
		saveCollectList(collectList);
	}

	/**
	 * Nothing is written when no list exists yet.
	 */
	public void removeCollectFromCollectList(int object_type_id,
			int complex_id) {
		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList != null) {
			collectList.remove(object_type_id + "," + complex_id);
			saveCollectList(collectList);
		}
	}

	/**
	 * External storage root plus "/AudioTour"; the download history lives here, not in the cache.
	 */
	public String getStorageAudioTourPathString() {
		return Environment.getExternalStorageDirectory().toString()
				+ "/AudioTour";
	}

	/**
	 * True only when the active network is of mobile type.
	 */
	public boolean isMobileNetwork() {
		boolean isMobileNetwork = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_MOBILE) {
					isMobileNetwork = true;
				}
			}
		}
		return isMobileNetwork;
	}

	private static String downloadHistoryMapName = "download.cfg";
	private static String woquguo_file = "woquguo.cfg";

	/**
	 * Writes to external storage; null is ignored.
	 */
	private void saveDownloadHistoryMap(
			Map<DownloadDataPackageObject, List<String>> allData) {
		if (allData != null) {
			saveObject(getStorageAudioTourPathString(), downloadHistoryMapName,
					allData);
		}
	}

	/**
	 * Copies the saved map into a fresh HashMap, so an empty map comes back when nothing is saved
	 * or reading fails.
	 */
	@SuppressWarnings("unchecked")
	public Map<DownloadDataPackageObject, List<String>> getDownloadHistoryMap() {
		Map<DownloadDataPackageObject, List<String>> map = new HashMap<DownloadDataPackageObject, List<String>>();
		Map<DownloadDataPackageObject, List<String>> old = (Map<DownloadDataPackageObject, List<String>>) readObject(
				getStorageAudioTourPathString(), downloadHistoryMapName);
		if (old != null) {
			map.putAll(old);
			old.clear();
		}
		return map;
	}

	/**
	 * True when a key equal to the argument maps to a non-empty file list; the keys are compared
	 * by equals in a linear scan.
	 */
	public boolean isThisObjectIsDownload(
			DownloadDataPackageObject downloadDataPackageObject) {
		boolean isExist = false;
		Map<DownloadDataPackageObject, List<String>> history = getDownloadHistoryMap();
		Iterator<DownloadDataPackageObject> iterator = history.keySet()
				.iterator();
		while (iterator.hasNext() && !isExist) {
			DownloadDataPackageObject downloadDataPackageObject1 = iterator
					.next();
			if (downloadDataPackageObject1.equals(downloadDataPackageObject)) {
				List<String> list = history.get(downloadDataPackageObject1);
				if (list != null && list.size() > 0) {
					isExist = true;
				}
			}
		}
		return isExist;
	}

	/**
	 * Returns a copy of the file list of the first matching entry, or an empty list.
	 */
	public List<String> getDownloadFileList(
			DownloadDataPackageObject downloadDataPackageObject) {
		List<String> returnList = new ArrayList<String>();
		Map<DownloadDataPackageObject, List<String>> history = getDownloadHistoryMap();
		Iterator<DownloadDataPackageObject> iterator = history.keySet()
				.iterator();
		boolean isExist = false;
		while (iterator.hasNext() && !isExist) {
			DownloadDataPackageObject downloadDataPackageObject1 = iterator
					.next();
			if (downloadDataPackageObject1.equals(downloadDataPackageObject)) {
				List<String> list = history.get(downloadDataPackageObject1);
				if (list != null && list.size() > 0) {
					isExist = true;
					returnList.addAll(list);
				}
			}
		}
		return returnList;
	}

	/**
	 * Removes the first key equal to the argument, then saves the map even if nothing matched.
	 */
	public void deleteDownloadFile(
			DownloadDataPackageObject downloadDataPackageObject) {
		Map<DownloadDataPackageObject, List<String>> history = getDownloadHistoryMap();
		Iterator<DownloadDataPackageObject> iterator = history.keySet()
				.iterator();
		boolean isExist = false;
		while (iterator.hasNext() && !isExist) {
			DownloadDataPackageObject downloadDataPackageObject1 = iterator
					.next();
			if (downloadDataPackageObject1.equals(downloadDataPackageObject)) {
				// isExist ends the loop before next() is called again, so the iterator is not
				// advanced after the map has changed.
				history.remove(downloadDataPackageObject1);
				isExist = true;
			}
		}
		saveDownloadHistoryMap(history);
	}

	/**
	 * Replaces any list stored under an equal key.
	 */
	public void addADownloadHistory(
			DownloadDataPackageObject downloadDataPackageObject,
			List<String> fileList) {
		Map<DownloadDataPackageObject, List<String>> history = getDownloadHistoryMap();
		history.put(downloadDataPackageObject, fileList);
		saveDownloadHistoryMap(history);
	}

	/**
	 * Reads the visited list from the cache folder; it is empty when missing or unreadable.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getWOQUGUOList() {
		List<String> list = new ArrayList<String>();
		List<String> old = (List<String>) readObject(getCachePath(),
				woquguo_file);
		if (old != null && old.size() > 0) {
			list.clear();
			list.addAll(old);
		}
		return list;
	}

	/**
	 * Appends "type_id", for example type 2 and id 7 give "2_7", and rewrites the file. The same
	 * pair can be appended more than once.
	 */
	public void addWOQUGUO(int type, int id) {
		String string = String.format("%d_%d", type, id);
		List<String> list = getWOQUGUOList();
		list.add(string);
		saveObject(getCachePath(), woquguo_file, list);
	}

	/**
	 * Looks for the exact "type_id" string in the saved list.
	 */
	public boolean checkIsWOQUGUO(int type, int id) {
		boolean isExist = false;
		String string = String.format("%d_%d", type, id);
		List<String> list = getWOQUGUOList();
		for (int i = 0; list != null && list.size() > 0 && i < list.size()
				&& !isExist; i++) {
			String existString = list.get(i);
			if (existString.equals(string)) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * Current month in the default locale, from 1 to 12.
	 */
	public int getMonth() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M",
				Locale.getDefault());
		int nowMonth = Integer.parseInt(simpleDateFormat.format(new Date(System
				.currentTimeMillis())));
		return nowMonth;
	}

	/**
	 * Null when nothing has been saved.
	 */
	public String getLastKnownLocationCityId() {
		return MyApp.getInstance()
				.getSharedPreferences("last_location_id", Context.MODE_PRIVATE)
				.getString("last_location_id", null);
	}

	/**
	 * Null is ignored; the value is written with apply.
	 */
	public void saveLastKnownLocationCityId(String cityId) {
		if (cityId != null) {
			SharedPreferences sharedPreferences = MyApp.getInstance()
					.getSharedPreferences("last_location_id",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("last_location_id", cityId);
			editor.apply();
		}
	}
}
