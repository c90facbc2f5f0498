/*
 * One recorded location of a trace: time, coordinates, GPS accuracy, speed, a filter flag, and a
 * list of TraceAction items. Points sort by timeStamp. getJsonData builds the point's JSON by
 * string concatenation and embeds the actions' JSON gathered by getActionJsons. Java serialization
 * saves a point together with its actions.
 */
package com.alnora.scqcs.trace;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 足迹路由点: 时间戳 (同时是点的 id), 坐标, 是否过滤, GPS精度, 瞬时速度, 以及挂在该点上的活动 (照片、录音、文字)。
 * 排序按时间戳。
 */
public class TracePoint implements Serializable, Comparable<TracePoint> {
	private static final long serialVersionUID = 1L;

	/**
	 * Doubles as the point id in the JSON. compareTo uses only this value, so two points with the
	 * same time compare as equal.
	 */
	private long timeStamp = 0;
	private double latitude = 0;
	private double longitude = 0;
	private boolean filterMode = false; // 过滤掉的点不显示、不计距离
	private int accuracy = 0;
	private double speed = 0;
	/**
	 * This list is public and mutable. AddTraceAction, getsize and getTraceAction are thin
	 * wrappers over it. Each TraceAction must also be Serializable for the point to serialize.
	 */
	public ArrayList<TraceAction> actionList = new ArrayList<TraceAction>();

	public TracePoint() {
	}

	public TracePoint(long timeStamp, double lat, double lng, int ac, double speed) {
		this(timeStamp, lat, lng, false, ac, speed);
	}

	public TracePoint(long timeStamp, double lat, double lng, boolean isFilter, int ac, double speed) {
		this.timeStamp = timeStamp;
		this.latitude = lat;
		this.longitude = lng;
		this.filterMode = isFilter;
		this.accuracy = ac;
		this.speed = speed;
	}

	@Override
	public int compareTo(TracePoint o) {
		// Compares the values instead of subtracting them, so a large difference between
		// timestamps can't overflow the int result.
		long tmp = o.getTimeStamp();
		if (timeStamp < tmp) {
			return -1;
		} else if (timeStamp > tmp) {
			return 1;
		} else {
			return 0;
		}
	}

	public void AddTraceAction(TraceAction action) {
		actionList.add(action);
	}

	public int getsize() {
		return actionList.size();
	}

	public TraceAction getTraceAction(int index) {
		// An index outside 0 to getsize()-1 throws IndexOutOfBoundsException.
		return actionList.get(index);
	}

	/**
	 * 所有活动的 JSON, 每个以逗号开头 (见 TraceAction.getJsonData)
	 */
	public String getActionJsons() {
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < actionList.size(); i++) {
			json.append(actionList.get(i).getJsonData());
		}
		return json.toString();
	}

	/**
	 * 路由点 JSON: {"id":时间戳,"lat":纬度,"lng":经度,"action":[活动...]}
	 */
	public String getJsonData() {
		String actions = getActionJsons();
		// Drops the first action's leading comma so the array is valid. Example: ",{a},{b}"
		// becomes "{a},{b}"; with no actions the array is empty.
		if (actions.length() > 0) {
			actions = actions.substring(1);
		}
		// Numbers use Java's default formatting. Accuracy, speed and the filter flag are not part
		// of the JSON.
		return "{\"id\":" + timeStamp + ",\"lat\":" + latitude + ",\"lng\":" + longitude
				+ ",\"action\":[" + actions + "]}";
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean IsFilterMode() {
		return filterMode;
	}

	public void setFilterMode(boolean filterMode) {
		this.filterMode = filterMode;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}
}
