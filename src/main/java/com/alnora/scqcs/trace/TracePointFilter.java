/*
 * Filters incoming location fixes into a recorded daily trace, and turns the last known position
 * plus recent movement into localized direction and distance text. locationPoint is the entry
 * point. It always updates the shared GlobalParam position. From the third accepted GPS fix on, it
 * may append to TraceCollection either the raw fix or an average of buffered candidates, but only
 * when that point lies far enough from the last recorded ones. Two static buffers hold state
 * between calls: tpTrackArray collects candidates for averaging, and tpDirectionArray keeps recent
 * accurate GPS fixes for working out the walking heading. The text builders return "" until
 * GlobalParam.locationReady() is true, and the heading they use depends on locationPoint having
 * filled tpDirectionArray first.
 */
package com.alnora.scqcs.trace;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.service.GenLocation;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;

import java.util.ArrayList;

/**
 * Lazily created singleton, but both candidate buffers are static, so all callers share them
 * whatever instance they reach.
 */
public class TracePointFilter {
	private static TracePointFilter instance;
	/**
	 * Floor applied to stored speeds by addSpeed, and the speed recorded for the very first point
	 * of a trace line.
	 */
	public static final double defCompVal = 0.01212;
	/**
	 * Distance in the same units as LocalLocationService.compDist; the new fix must be farther
	 * than this from the last recorded point before any speed or candidate is kept.
	 */
	private static int minDist = 2;
	/**
	 * Distance a fix or averaged point must exceed from the comparison point to be recorded,
	 * doubled when a second-to-last point exists; locationPoint_parameter_reset keeps it within
	 * 10..100.
	 */
	private static int minDistFinal = 10;

	/**
	 * Counts accepted fixes; recording only starts once it reaches 3, and the long-gap buffer
	 * reset needs it above 8.
	 */
	public static int locationSuccessNum = 0;	
	/**
	 * Accuracies above this take the averaging path in locationPoint; with 0, any positive
	 * accuracy does.
	 */
	public static double gpsAcValueGood = 0;
	/**
	 * Fixes with accuracy above this add no speed sample and no candidate;
	 * locationPoint_parameter_reset clamps it to 30..80.
	 */
	public static double gpsAcValueBad = 60;
	
	/**
	 * Candidate fixes averaged by compAverageTPValue; capped at iMaxTPCounter and emptied after a
	 * gap longer than iMaxTimeGap.
	 */
	private static ArrayList<TracePoint> tpTrackArray = new ArrayList<TracePoint>();
	private static int iMaxTPCounter = 10;
	/**
	 * Capacity of tpDirectionArray; once full, the oldest point is dropped on every add.
	 */
	private static int iMaxDirectionCounter = 20;
	public static int iMaxBuffer = 50;

	/**
	 * Lower and upper bounds used to clamp minDistFinal.
	 */
	private static int iMinDistanceGap = 10;
	private static int iMaxDistanceGap = 100;
	
	private static ArrayList<TracePoint> tpDirectionArray = new ArrayList<TracePoint>();
	/**
	 * Minimum distance handed to directionAngle for every heading calculation.
	 */
	public static int iMinDistace = 5;
	/**
	 * Age limit in seconds; a direction candidate older than this stops the heading search.
	 */
	public static int iTimeOut = 60;
	
	/**
	 * Sliding window of the last iMaxSpeedCounter speeds, each raised to at least defCompVal.
	 */
	private ArrayList<Double> speedArray = new ArrayList<Double>();
	private int iMaxSpeedCounter = 6;

	/**
	 * Largest gap in milliseconds between consecutive track candidates before the buffer restarts.
	 */
	private int iMaxTimeGap = 1 * 60 * 1000;
	
	public static TracePointFilter getInstance() {
		synchronized (TracePointFilter.class) {
			if (instance == null) {
				instance = new TracePointFilter();
			}
			return instance;
		}
	}
	
	public static int getMaxAccuracy() {
		// Upper accuracy limit for a fix to count as good: 60 in walk mode, otherwise 100.
		return GlobalParam.isWalkMode() ? 60 : 100;
	}

	public void locationPoint(double lat, double lng, int ac, boolean isGPS) {
		GenLocation.isFirstLocation = true;
		boolean statusBad = false;
		// A fix is good only if it is GPS and its accuracy is at most this limit; only good fixes
		// join tpDirectionArray.
		int iAccurary = getMaxAccuracy();
		Log.e("mylocation1", "locationPoint isGPS =" + lat + "  " + lng + "  " + isGPS + " ac=" + ac
				+ " iAccurary=" + iAccurary);
		MyApp.appendLogContext("locationPoint isGPS =" + isGPS + " ac=" + ac + " iAccurary=" + iAccurary);

		// 记录定位时间
		long tmpTimer = DateUtil.getMillis();

		// Speed 0 here; this point feeds the direction buffer and the trace log file, not the
		// trace itself.
		TracePoint tpTmp1 = new TracePoint(tmpTimer, lat, lng, ac, 0);
		
		if (ac <= iAccurary && isGPS) {
			addDirectionCandidate(tpTmp1);
		} else {
			statusBad = true;
		}
		// With scenic-area footprint recording enabled, a fix taken outside the scene area is
		// handled as bad even if accurate.
		if (GlobalParam.getInstance().isScenicAreaRecordFoots() && !LocalLocationService.getSceneArea()) {
			statusBad = true;
		}

		GlobalParam mGlobalParam = GlobalParam.getInstance();
		// 不符合条件的数据，只更新当前位置信息，不记录轨迹
		if (statusBad) {
			// A bad fix inside the scene area only refreshes the accuracy and sends a broadcast
			// whose action is the package name; the stored position is left unchanged.
			if (LocalLocationService.getSceneArea()) {
				MyApp.appendLogContext("不在景区范围W内,发送定位成功广播...");
				// 更新当前精度
				mGlobalParam.setLastAccuracy(ac);
				Intent mIntent = new Intent(MyApp.getInstance().getPackageName());
				MyApp.getInstance().sendBroadcast(mIntent);
			} else {
				MyApp.appendLogContext("不在景区范围W内...");

				// Outside the scene area the position is still updated so the UI follows the user,
				// but nothing goes into the trace.
				mGlobalParam.setLastLat(lat);
				mGlobalParam.setLastLng(lng);
				mGlobalParam.setLastAccuracy(ac);
				mGlobalParam.setLastTimer(tmpTimer);
				if (isGPS) {
					mGlobalParam.setLastGpsTimer(tmpTimer);
				}
				mGlobalParam.changeEvent();
			}
			
		}
		else {
			mGlobalParam.setLastLat(lat);
			mGlobalParam.setLastLng(lng);
			mGlobalParam.setLastAccuracy(ac);
			mGlobalParam.setLastTimer(tmpTimer);
			if (isGPS) {
				mGlobalParam.setLastGpsTimer(tmpTimer);
			}
			mGlobalParam.changeEvent();
			
			// Accepted fixes are counted and the first two are skipped, so the trace starts at the
			// third good fix.
			locationSuccessNum++;
			if (locationSuccessNum >= 3) {
				TraceLine lastTraceLine = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate();
				TracePoint lastTracePoint = lastTraceLine.getLastPoint();
				// A last point more than 10 minutes old after more than 8 fixes clears both
				// buffers and restarts the warm-up count without recording this fix; with the
				// count at 8 or below, the fix goes through the normal path.
				if ((lastTracePoint != null) && (tmpTimer - lastTracePoint.getTimeStamp() > 10 * 60 * 1000)
						&& locationSuccessNum > 8) {
					// 距上一记录点超过10分钟，清理缓存数据
					speedArray.clear();

					tpTrackArray.clear();

					// 清除locationSuccessNum的次数
					locationSuccessNum = 0;
				} else {

					// Every fix that reaches recording is first appended to tracelog.txt, whether
					// or not it ends up in the trace.
					savePointData(tpTmp1);
					// 没有上一记录点时直接添加
					if (lastTracePoint == null) {
						// The first point of an empty trace line is recorded as-is, with
						// defCompVal as its speed.
						TraceCollection.addTracePoint(tmpTimer, lat, lng, ac, defCompVal);
					}
					else if (lastTracePoint != null) {
						// 记录本次定位与上次定位之间的速度
						double mSpeed1 = calcSpeed(lastTracePoint.getTimeStamp(), lastTracePoint.getLatitude(), lastTracePoint.getLongitude(), tmpTimer, lat,lng);

						// 与上一记录点之间的距离
						double dist = LocalLocationService.compDist(lastTracePoint.getLatitude(),
								lastTracePoint.getLongitude(), lat, lng);
						// Movement of minDist or less is treated as jitter: no speed sample, no
						// candidate, no trace point.
						if (dist > minDist) {
							// 精度不超过 gpsAcValueBad 时保存速度
							if (ac <= TracePointFilter.gpsAcValueBad) {
								this.addSpeed(mSpeed1);
							}

							// 精度超过 gpsAcValueBad 的点不记录
							if (ac > TracePointFilter.gpsAcValueBad) {
							} else {

								// Candidate carrying the speed measured from the last recorded
								// point.
								TracePoint tpTmp = new TracePoint(tmpTimer, lat, lng, ac, mSpeed1);
								
								// 存在倒数第二个记录点时，与其比较，且距离界限加倍
								TracePoint lastTracePoint1 = lastTraceLine.getLastPointPlusOne();
								// Choose the reference point: the second-to-last recorded point
								// with twice the threshold when it exists, otherwise the last
								// point with minDistFinal.
								TracePoint tracePoint;
								int minDistComp = minDistFinal;
								if (lastTracePoint1 != null) {
									tracePoint = lastTracePoint1;
									minDistComp = minDistFinal * 2;
								} else {
									tracePoint = lastTracePoint;
								}

								// Positive accuracy selects smoothing; the average of earlier
								// candidates is tested before this fix is buffered, so the current
								// fix is not in that average.
								if (ac > gpsAcValueGood) {
									// 取候选点的平均值作为记录点
									TracePoint tp = compAverageTPValue();
									// The average is null until the buffer holds at least
									// iMaxTPCounter / 2 (5) candidates; with a reference point 25
									// from the average and a threshold of 20, the average is
									// recorded.
									if (tp != null) {
										double distFinal = LocalLocationService.compDist(tracePoint.getLatitude(),
												tracePoint.getLongitude(), tp.getLatitude(), tp.getLongitude());
										if (distFinal > minDistComp) {
											// The buffer is not cleared after an averaged point is
											// recorded, so later averages overlap earlier ones.
											TraceCollection.addTracePoint(tp.getTimeStamp(), tp.getLatitude(), tp.getLongitude(),tp.getAccuracy(),
													tp.getSpeed());
										}
									}

									// 增加到候选点集合
									addTracePointCandidate(tpTmp);

								} else {
									// 比较最新的位置点到记录点之间的距离是否大于最小距离,若大于则记录
									double distFinal = LocalLocationService.compDist(tracePoint.getLatitude(),
											tracePoint.getLongitude(), lat, lng);

									// On the direct path the raw fix is recorded and the buffer is
									// emptied before this fix is added again as its first
									// candidate.
									if (distFinal > minDistComp) {
										TraceCollection.addTracePoint(tmpTimer, lat, lng, ac, mSpeed1);
										// 清除
										tpTrackArray.clear();
									}
									addTracePointCandidate(tpTmp);
								}
							}
						}
					}
				}
				
			}

		}
	}
	
	/**
	 * Null coordinates are ignored; otherwise the fix is unpacked into locationPoint.
	 */
	public void locationPoints(GeoCoordinate loc) {
		if (loc == null) {
			return;
		}
		locationPoint(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), loc.isGps());
	}
	/**
	 * Restarts the averaging buffer with this point as its only candidate.
	 */
	public static void resetTPArray(TracePoint tp) {
		tpTrackArray.clear();
		tpTrackArray.add(tp);
	}
	
	public static void locationPoint_parameter_reset(double dAccurary, double dMaxDistance) {
		
		{	
			// gpsAcValueBad becomes 1.5 times the accuracy, clamped to 30..80: 10 gives 30, 40
			// gives 60, 60 gives 80.
			double dTmp = 1.5 * dAccurary;
			if (dTmp < 30) {
				gpsAcValueBad = 30;
			} else if (dTmp > 80) {
				gpsAcValueBad = 80;
			} else {
				gpsAcValueBad = dTmp;
			}
	
			// 最终最小距离限定在 iMinDistanceGap 与 iMaxDistanceGap 之间
			minDistFinal = (int) dMaxDistance;
			if (dMaxDistance < iMinDistanceGap) {
				minDistFinal = iMinDistanceGap;
			} else if (dMaxDistance > iMaxDistanceGap) {
				minDistFinal = iMaxDistanceGap;
			}
			
			iMaxTPCounter = 10;
		} 
	}

	/**
	 * Speed from distance and elapsed milliseconds; the integer division keeps whole seconds only,
	 * so 2500 ms counts as 2 s.
	 */
	public double compSpeed(double lat, double lng, double lat2, double lng2, long timeSpace) {
		double dist = LocalLocationService.compDist(lat2, lng2, lat, lng); // 米

		double mTimeSpace = (timeSpace / 1000); // s
		double mSpeed1 = 0.0; // m/s
		// Distances under 0.1 return a fixed 0.1 instead of dividing.
		if (dist < 0.1) {
			mSpeed1 = 0.1; // 0.1m/s
		} else {
			mSpeed1 = dist / mTimeSpace; // m/s
		}
		return mSpeed1;
	}

	public void addSpeed(double speed) {
		// 过滤速度
		if (speed < TracePointFilter.defCompVal) {
			speed = TracePointFilter.defCompVal;
		}
		// Once six speeds are held, the oldest is removed before the new one is added.
		if (this.speedArray.size() >= this.iMaxSpeedCounter) {
			this.speedArray.remove(0);
		}
		this.speedArray.add(speed);
	}

	public void addTracePointCandidate(TracePoint tpTmp) {
		addTrackCandidate(tpTmp);
	}

	/**
	 * Keeps at most iMaxTPCounter candidates, oldest first; a candidate more than iMaxTimeGap
	 * after the previous one starts a fresh buffer holding only itself.
	 */
	public void addTrackCandidate(TracePoint tpTmp) {
		int iSize = tpTrackArray.size();
		if (iSize > 0) {
			Long iLast = tpTrackArray.get(iSize - 1).getTimeStamp();
			if ((tpTmp.getTimeStamp() - iLast) > this.iMaxTimeGap) {
				// 与上一候选点间隔过长,清除
				tpTrackArray.clear();
				// 添加当前tp到trackarray
				tpTrackArray.add(tpTmp);
				return;
			}
		}

		// 集合数据的个数>=iMaxTPCounter
		if (tpTrackArray.size() >= iMaxTPCounter) {
			// 移除最早的点
			tpTrackArray.remove(0);
		}

		// 增加到集合
		tpTrackArray.add(tpTmp);
	}

	/**
	 * Only accurate GPS fixes from locationPoint arrive here; 20 are kept, and the newest is at
	 * the end.
	 */
	public void addDirectionCandidate(TracePoint tpTmp) {
		// 集合数据的个数>=iMaxDirectionCounter
		if (tpDirectionArray.size() >= iMaxDirectionCounter) {
			// 移除最早的点
			tpDirectionArray.remove(0);
		}

		// 增加到集合
		tpDirectionArray.add(tpTmp);
		
		if (tpDirectionArray.size() > 0) {
			
		}
	}
	
	/**
	 * Formats the reach-scene template with the tour name and the distance note for the
	 * straight-line distance in meters from the last stored position; gives "" for a null td or
	 * before a location is ready.
	 */
	public static String getInfoEnterScene(ITourData td) {
		if (td == null) {
			return "";
		} else {
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			String txt_reach = "";
			if (!mGlobalParam.locationReady()) {
				return "";
			}
			MyApp.saveLog("getInfoEnterScene called ", "radius.log");
			float[] results1 = new float[1];
			Location.distanceBetween(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(),
					td.getTourLat(), td.getTourLng(), results1);
			float f = results1[0];
			String strTmp = OtherUtil.getDistanceNote((int)f);
	
			txt_reach = String.format(DefinitionAdv.getStringLang("txt_reach_scene"), td.getTourName(), strTmp);
	
			MyApp.saveLog("txt_reach scene =  " + txt_reach, "radius.log");
			return txt_reach;
		}
	}
	
	/**
	 * Same distance lookup as getInfoEnterScene, formatted with the txt_scene_inside template.
	 */
	public static String getInfoWithinScene(ITourData td) {
		if (td == null) {
			return "";
		} else {
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			String txt_reach = "";
			if (!mGlobalParam.locationReady()) {
				return "";
			}
			MyApp.saveLog("getInfoWithinScene called ", "radius.log");
			float[] results1 = new float[1];
			Location.distanceBetween(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(),
					td.getTourLat(), td.getTourLng(), results1);
			float f = results1[0];
			String strTmp = OtherUtil.getDistanceNote((int)f);
	
			txt_reach = String.format(DefinitionAdv.getStringLang("txt_scene_inside"), td.getTourName(), strTmp);
	
			MyApp.saveLog("txt_reach scene =  " + txt_reach, "radius.log");
			return txt_reach;
		}
	}
	
	/**
	 * Uses the same txt_scene_inside template and distance as getInfoWithinScene.
	 */
	public static String getInfoWithinCity(ITourData td) {
		if (td == null) {
			return "";
		} else {
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			String txt_reach = "";
			if (!mGlobalParam.locationReady()) {
				return "";
			}
			MyApp.saveLog("getInfoWithinCity called ", "radius.log");
			float[] results1 = new float[1];
			Location.distanceBetween(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(),
					td.getTourLat(), td.getTourLng(), results1);
			float f = results1[0];
			String strTmp = OtherUtil.getDistanceNote((int)f);
	
			txt_reach = String.format(DefinitionAdv.getStringLang("txt_scene_inside"), td.getTourName(), strTmp);
	
			MyApp.saveLog("txt_reach scene =  " + txt_reach, "radius.log");
			return txt_reach;
		}
	}
	
	/**
	 * Same distance lookup, formatted with the txt_reach_spot template.
	 */
	public static String getInfoEnterSpot(ITourData td) {
		if (td == null) {
			return "";
		} else {
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			String txt_reach = "";
			if (!mGlobalParam.locationReady()) {
				return "";
			}
			MyApp.saveLog("getInfoEnterSpot called ", "radius.log");
			float[] results1 = new float[1];
			Location.distanceBetween(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(),
					td.getTourLat(), td.getTourLng(), results1);
			float f = results1[0];
			String strTmp = OtherUtil.getDistanceNote((int)f);
	
			txt_reach = String.format(DefinitionAdv.getStringLang("txt_reach_spot"), td.getTourName(), strTmp);
			MyApp.saveLog("txt_reach spot =  " + txt_reach, "radius.log");
			return txt_reach;
		}
	}
	
	/**
	 * Builds the distance note from the passed radar range, not from the distance to td; the
	 * position is only used to check readiness.
	 */
	public static String getInfoEnterCity(ITourData td, float fRadarRange) {
		if (td == null) {
			return "";
		} else {
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			String txt_reach = "";
			if (!mGlobalParam.locationReady()) {
				return "";
			}
			MyApp.saveLog("getInfoEnterCity called ", "radius.log");
			String strTmp = OtherUtil.getDistanceNote(fRadarRange);
	
			txt_reach = String.format(DefinitionAdv.getStringLang("txt_reach_city"), td.getTourName(), strTmp);
			MyApp.saveLog("getInfoEnterCity td.getTourName() = " + td.getTourName(), "radius.log");
			return txt_reach;
		}
	}
	/**
	 * Same as getInfoEnterCity, but with the txt_in_city template.
	 */
	public static String getInfoInCity(ITourData td, float fRadarRange) {
		if (td == null) {
			return "";
		} else {
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			String txt_reach = "";
			if (!mGlobalParam.locationReady()) {
				return "";
			}
			MyApp.saveLog("getInfoInCity called ", "radius.log");
			String strTmp = OtherUtil.getDistanceNote(fRadarRange);
	
			txt_reach = String.format(DefinitionAdv.getStringLang("txt_in_city"), td.getTourName(), strTmp);
			MyApp.saveLog("getInfoInCity td.getTourName() = " + td.getTourName(), "radius.log");
			return txt_reach;
		}
	}
	
	/**
	 * Builds spoken guidance toward td. A relative direction is only worked out when bIsAutoPlay
	 * is set; otherwise the distance-only template is used. Unlike the other builders, td is not
	 * null-checked.
	 */
	public static String getDirection(ITourData td, boolean bIsAutoPlay) {
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		String strDirectTxt = "";
		if (!mGlobalParam.locationReady()) {
			return "";
		}
		MyApp.saveLogAbsolute("getDirection called and bIsAutoPlay= " + bIsAutoPlay, "logtts.txt");
		MyApp.appendLogContext("getDirection called and bIsAutoPlay "+bIsAutoPlay);

		float[] results1 = new float[1];
		Location.distanceBetween(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(),
				td.getTourLat(), td.getTourLng(), results1);
		String strDirect = "";

		if (bIsAutoPlay) {
			strDirect = getDirection(td.getTourLat(), td.getTourLng());
		}
		strDirectTxt = strDirect;
		MyApp.saveLogAbsolute("方向文字 strDirectTxt="+strDirectTxt, "logtts.txt");
		String strDistanceTmp = "";
		float f = results1[0];
		// Above 1,000,000 m the text is whole thousands of km rounded down (2,500,000 m gives 2000
		// km); above 1000 m it is truncated km (1800 m gives 1 km); otherwise it is rounded to the
		// nearest 10 m (237 m gives 240 m).
		if (f > 1000000) {
			f = (((int) f) / 1000000) * 1000;
			strDistanceTmp = (((int) f)) + DefinitionAdv.getStringLang("str_txt_kilometer");
		} else if (f > 1000) {
			f = f / 1000;
			strDistanceTmp = (((int) f)) + DefinitionAdv.getStringLang("str_txt_kilometer");
		} else {
			int iF = (int) ((f + 5.0) / 10.0) * 10;
			strDistanceTmp = iF + DefinitionAdv.getStringLang("str_txt_meter");
		}

		MyApp.saveLogAbsolute("距离 相关文字  strDistanceTmp="+strDistanceTmp, "logtts.txt");
		
		// Scenes in walk mode and cities use the center templates; every other case uses the plain
		// templates.
		if (td instanceof SceneObject && GlobalParam.isWalkMode()) {
			MyApp.saveLogAbsolute("inside 1", "logtts.txt");
			if (strDirect.equals("")) {
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_distance_center"),
						td.getTourName(), strDistanceTmp);
				MyApp.saveLogAbsolute("inside 3", "logtts.txt");
			} else {
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_direction_center"),
						td.getTourName(), strDirect, strDistanceTmp);
				MyApp.saveLogAbsolute("inside 4", "logtts.txt");
			}
		} else if (td instanceof CityObject) {
			MyApp.saveLogAbsolute("inside 1-1", "logtts.txt");
			if (strDirect.equals("")) {
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_distance_center"),
						td.getTourName(), strDistanceTmp);
				MyApp.saveLogAbsolute("inside 3-1", "logtts.txt");
			} else {
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_direction_center"),
						td.getTourName(), strDirect, strDistanceTmp);
				MyApp.saveLogAbsolute("inside 4-1", "logtts.txt");
			}
		} else {
			MyApp.saveLogAbsolute("inside 2", "logtts.txt");
			if (strDirect.equals("")) {
				MyApp.saveLogAbsolute("inside 5", "logtts.txt");
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_distance"),
						td.getTourName(), strDistanceTmp);
			} else {
				MyApp.saveLogAbsolute("inside 6", "logtts.txt");
				strDirectTxt = String.format(
						DefinitionAdv.getStringLang("str_txt_direction"), td.getTourName(),
						strDirect, strDistanceTmp);
			}

			MyApp.appendLogContext("DefinitionAdv.getStringLang() =  "+DefinitionAdv.getStringLang("str_txt_distance"));
		}

		MyApp.saveLogAbsolute("result strDirectTxt="+strDirectTxt, "logtts.txt");
		return strDirectTxt;
	}

	/***************
	 * 返回最后的方向信息
	 *
	 **********************/
	public static String getDirection(double dLan, double dLong) {
		// 计算角度
		int iAngle0 = getWalkingDirection();
		// Any code below -1000 from getWalkingDirection means no heading; -1000 itself passes on,
		// and getDirectionText then returns "" because the location is not ready.
		if (iAngle0 < -1000 ) {
			return "";
		}

		// 打印最终角度值
		MyApp.appendLogContext("iAngle final = " + iAngle0);

		return getDirectionText(dLan, dLong, iAngle0);

	}
	
	
	/**
	 * Returns a heading, or one of these codes: -1000 when the location is not ready, -4000 with
	 * fewer than 3 candidates, -2000 when a candidate older than iTimeOut is reached first. If no
	 * candidate gives an angle, it returns the last angle code.
	 */
	public static int getWalkingDirection() {
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady()) {
			return -1000;
		}
		int iSize = tpDirectionArray.size();
		if (iSize >= 3) {
			
			MyApp.appendLogContext("getDirection dLan  dLong");
	
			int iAngle0 = -30000;
			double dCurrLat = mGlobalParam.getLastLat();
			double dCurrLng = mGlobalParam.getLastLng();
			long lTime = DateUtil.getMillis();
	
			// 从最新的点往前找，直到得出有效角度
			for (int i = 0; i < iSize; i++) {
				int j = iSize - i - 1;
				Log.v("test", "j = " + j);
				TracePoint tpTmp = tpDirectionArray.get(j);
				
				MyApp.appendLogContext("jreal = " + j + "/" + iSize + " " + tpTmp.getLatitude() + " " + tpTmp.getLongitude());
	
				// The first stale candidate met ends the search, even if older candidates were
				// never tried.
				if (lTime - tpTmp.getTimeStamp() > iTimeOut * 1000) {
					MyApp.appendLogContext("iTimeOut.............. ");
					return -2000;
				}
				iAngle0 = LocalLocationService.directionAngle(tpTmp.getLatitude(), tpTmp.getLongitude(),
						dCurrLat, dCurrLng, iMinDistace);
				MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
				// 确定一个固定角度
				if (iAngle0 > -1000) {
					break;
				}
	
			}
			return iAngle0;
		}
		return -4000;
	}
	
	
	/**
	 * Heading search that also needs the distance from the current position to grow at each older
	 * candidate; if an older point is closer than a newer one, it returns "".
	 */
	public static String getDirectionFuture(double dLan, double dLong) {
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady()) {
			return "";
		}
		int iSize = tpDirectionArray.size();
		double dCurrLat = 0;
		double dCurrLng = 0;

		MyApp.appendLogContext("getDirection dLan  dLong");

		int iAngle0 = -30000;
		dCurrLat = mGlobalParam.getLastLat();
		dCurrLng = mGlobalParam.getLastLng();

		Log.v("test", "iSize = " + iSize);
		long lTime = DateUtil.getMillis();

		double dLastDistance = -1;
		for (int i = 0; i < iSize; i++) {
			int j = iSize - i - 1;
			Log.v("test", "j = " + j);
			TracePoint tpTmp = tpDirectionArray.get(j);

			MyApp.appendLogContext("jreal = " + j + "/" + iSize + " " + tpTmp.getLatitude() + " " + tpTmp.getLongitude());

			if (lTime - tpTmp.getTimeStamp() > iTimeOut * 1000) {
				MyApp.appendLogContext("iTimeOut.............. ");
				return "";
			}

			double dDistance = LocalLocationService.getDistance(tpTmp.getLatitude(), tpTmp.getLongitude(),
					dCurrLat, dCurrLng);
			// The newest candidate only sets the starting distance; angles are tried from the
			// second candidate onward.
			if (dLastDistance < 0) {
				dLastDistance = dDistance;
			} else {

				if (dDistance < dLastDistance) {
					return "";
				} else {
					dLastDistance = dDistance;
					iAngle0 = LocalLocationService.directionAngle(tpTmp.getLatitude(), tpTmp.getLongitude(),
							dCurrLat, dCurrLng, iMinDistace);
					MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
					// 确定一个固定角度
					if (iAngle0 > -1000) {
						break;
					}
				}

			}

		}

		// 如果没能判断出角度，那么就退出
		if (iAngle0 < -1000) {
			return "";
		}

		// 打印最终角度值
		MyApp.appendLogContext("iAngle final = " + iAngle0);

		return getDirectionText(dLan, dLong, iAngle0);

	}
	/**
	 * Maps the target's bearing relative to the heading into one of eight localized labels, stores
	 * the label as the speak head, and returns it; a null label array gives "".
	 */
	public static String getDirectionText(double dLan, double dLong, int iAngleMan) {
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady()) {
			return "";
		}
		String strOut = "";
		MyApp.appendLogContext("getDirectionText dLan  dLong");
		double dCurrLat = mGlobalParam.getLastLat();
		double dCurrLng = mGlobalParam.getLastLng();

		if (iAngleMan < -1000) {
			return "";
		}
		
		MyApp.appendLogContext("iAngleMan final = " + iAngleMan);
		// 目标方向与行走方向的夹角
		int iAngle = LocalLocationService.directionAngle(dCurrLat, dCurrLng, dLan, dLong, iMinDistace);
		// Target bearing minus heading, raised by 360 once if negative: a bearing of 30 with a
		// heading of 300 gives -270, then 90, which selects index 2.
		int iAngleOut = iAngle - iAngleMan;
		MyApp.appendLogContext("iAngleOut = " + iAngleOut);
		if (iAngleOut < 0) {
			iAngleOut += 360;
		}
		String[] strArray = DefinitionAdv.getStringArrayLang("strDirection");
		if (strArray == null) {
			
		} else {
			// Sectors: index 0 covers 345..15, 2, 4 and 6 are 30 wide around 90, 180 and 270, and
			// 1, 3, 5 and 7 are the 60-wide diagonals; the array needs at least 8 entries.
			if (iAngleOut < 15 || iAngleOut >= 345) {
				strOut = strArray[0];
			} else if (iAngleOut < 75) {
				strOut = strArray[1];
			} else if (iAngleOut < 105) {
				strOut = strArray[2];
			} else if (iAngleOut < 165) {
				strOut = strArray[3];
			} else if (iAngleOut < 195) {
				strOut = strArray[4];
			} else if (iAngleOut < 255) {
				strOut = strArray[5];
			} else if (iAngleOut < 285) {
				strOut = strArray[6];
			} else if (iAngleOut < 345) {
				strOut = strArray[7];
			}
		}
		

		DefinitionAdv.setSpeakHead(strOut);
		
		MyApp.appendLogContext("strOut = " + strOut);
		
		return strOut;
	}

	/**
	 * Averages latitude, longitude and timestamp over every buffered candidate once at least
	 * iMaxTPCounter / 2 are held; the result has accuracy 0 and speed 0. That minimum of 5 also
	 * keeps the division from being by zero.
	 */
	private TracePoint compAverageTPValue() {
		// 集合数据的个数>=iMaxTPCounter/2则取出集合数据进行平均计算
		int iAll = tpTrackArray.size();
		if (iAll >= iMaxTPCounter / 2) {
			double dLat = 0;
			double dLong = 0;
			Long lTimer = 0L;
			for (int i = 0; i < iAll; i++) {
				dLat += tpTrackArray.get(i).getLatitude();
				dLong += tpTrackArray.get(i).getLongitude();
				lTimer += tpTrackArray.get(i).getTimeStamp();
			}
			lTimer = lTimer / iAll;
			dLat = dLat / iAll;
			dLong = dLong / iAll;
			return new TracePoint(lTimer, dLat, dLong, 0, 0.00);
		} else {
			return null;
		}

	}

	/**
	 * Appends one CRLF-terminated CSV line: timestamp, latitude, longitude, filter flag (1 or 0),
	 * accuracy, speed.
	 */
	public void savePointData(TracePoint point) {
		if (point != null){			
			String fileName = DefinitionAdv.getFootfolder() + "tracelog.txt";
			String tmp=",";
			String filterStr="0";
			if(point.IsFilterMode()){
				filterStr="1";
			}			
			String contextInfo = (point.getTimeStamp() + tmp + point.getLatitude() + tmp + point.getLongitude() + tmp+ filterStr+tmp+point.getAccuracy() + tmp + point.getSpeed() + "\r\n");
			TraceLine.writeContextInfo(fileName, contextInfo);
		}
	}

	/**
	 * Distance over whole elapsed seconds, with the sign ignored: 100 over 25,400 ms gives 25 s
	 * and 4.0, and any gap under one second gives speed 0.
	 */
	public static double calcSpeed(long t1 ,double lat1,double lng1 ,long t2,double lat2,double lng2){
		double dist = LocalLocationService.compDist(lat1, lng1, lat2, lng2);
		double mTimeSpace = ((t2 - t1) / 1000);
		double mSpeed = 0.0;
		// 时间间隔为0时速度记为0
		if (mTimeSpace != 0) {
			mSpeed = dist / Math.abs(mTimeSpace);
		}
		return mSpeed;
	}
}
