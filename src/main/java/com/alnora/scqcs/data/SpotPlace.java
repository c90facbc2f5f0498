/*
 * SpotPlace holds one scenic spot (name, coordinates, radius, type, folder id, text/audio flags,
 * score) and serves it to map and tour code through ITourData. Its file paths come from
 * DefinitionAdv constants, and isLocalSpot chooses the folder: foldername or getTourId for local
 * spots, onsiteName for onsite spots. Distances use GlobalParam's last known position.
 * getToSelfDistance caches its result for five seconds, while the other distance methods recompute
 * on every call. Marker and label getters may start background threads to build or download
 * missing images, returning a default or empty path meanwhile, and getJson, getJsonUpdate and
 * getXML serialize the spot by string concatenation.
 */
package com.alnora.scqcs.data;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import org.json.JSONObject;

import com.alnora.scqcs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.scqcs.ForJson.SpotTypeClass;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.runnable.CreateGoodSpotMarkerRunnable;
import com.alnora.scqcs.runnable.CreateMarkerLableRunnable;
import com.alnora.scqcs.runnable.ImageDownloadRunnable;
import com.alnora.scqcs.search.PingYinUtil;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class SpotPlace implements ITourData, Serializable, Comparable<SpotPlace> {
	private static final long serialVersionUID = -6698333998587735262L;
	private String debugName = "";
	private String name = "";
	private String name_en = "";
	/**
	 * isPlay treats only the value 1 as playable, and only for types below 100.
	 */
	private int is_play = 0;
	private double lat = 0;
	private double lon = 0;
	private double radius = 0;
	/**
	 * Stays -1 until set; used as getId, as the spot folder key, and, offset by 200000, as the
	 * tour id of local spots.
	 */
	private int foldername = -1;
	/**
	 * Kept in metres as a float; setDistance and setToDist also write the truncated toDist, but
	 * updateDistance and getToDistNew only write this field.
	 */
	private float distance = 0;
	/**
	 * compareTo sorts by this value in descending order, and a score of exactly 100 switches the
	 * marker getters to the good-spot icons.
	 */
	private double score = 0;

	private String withtext = "1";// 1:有文字 0：无文字
	private String withaudio = "1";// 1:有语音 0：无语音
	private boolean isAlike = false;
	private String onsiteName = "";
	private boolean isLocalSpot = true;
	private int subType = 1;// 景点类的子类
	
	/**
	 * Caches the brief text: getSpotContext fills it lazily, and setSpotContext overwrites it.
	 */
	private StringBuffer sb = new StringBuffer();

	private int iaudio = -1;
	
	private String smallpicname = "";
	private String pinYinName = "";
	private String pinHeadName  = "";
	boolean playthistime = true;
	private int type = 1;//景点类型 图标类型
	private boolean userspot = false;
	private int toAngle = 0;
	private int toDist = 0;
	private int minZoom = 1;
	private int maxZoom = 25;
	/**
	 * setZoomLevel caps this at 2, and setMinZoom adds it to minZoom when more than five scenes
	 * are loaded.
	 */
	private int zoomLevel = 0;
	/**
	 * setMinZoom resets this to minZoom + 2, so any setLabelZoom call must come after setMinZoom
	 * to last.
	 */
	private int labelZoom = 18;
	
	/**
	 * Starts at 0, so the first getToSelfDistance call always computes a fresh distance.
	 */
	private long lastCompDistTimer = 0;
	private int toSelfDist = -1;
	
	private int parentSceneId = -1;
	private int parentSceneType = -1;
	
	/**
	 * Not serialized; getGeoCoordinate rebuilds it on first use after deserialization.
	 */
	private transient  GeoCoordinate mGeoCoordinate = null;

	public SpotPlace() {
		lat = 0;
		lon = 0;
		radius = 0;
	}
	
	public String getSpotThumbName() {
		return smallpicname;
	}
	
	public void setSpotThumbName(String name) {
		smallpicname = name;
	}
	
	@Override
	public String getThumbName() {
		return getSpotThumbName();
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	@Override
	public int compareTo(SpotPlace o) {
		// Higher scores come first: with this score 80 and the other 90 the result is 1, so this
		// spot sorts after the other.
		return score < o.getScore() ? 1 : (score == o.getScore() ? 0 : -1);
	}

	public String getPinHeadName() {
		return pinHeadName;
	}

	public void setPinHeadName(String mname) {
		// The pinyin initials are computed only while the field is empty, so once they are set, a
		// later setName does not refresh them.
		if (pinHeadName.length() < 1)
			pinHeadName = PingYinUtil.getPinYinHeadChar(mname);
	}

	public boolean isPlaythistime() {
		return playthistime;
	}

	public void setPlaythistime(boolean playthistime) {
		this.playthistime = playthistime;
	}

	public String getDebugName() {
		return debugName;
	}

	public void setDebugName(String debugName) {
		// Removes CR and LF characters anywhere in the string, then trims it, so the stored debug
		// name is always a single line.
		String strTMP = debugName.replace("\r\n", "").replace("\n", "")
				.replace("\r", "").trim();
		this.debugName = strTMP;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Also derives the pinyin forms, which are kept from the first name, as described in the
		// two setters.
		this.name = name;
		setPinYinName(name);
		setPinHeadName(name);
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public double getRadius() {
		return radius;
	}

	public void setFoldername(int id) {
		foldername = id;
	}

	public int getFoldername() {
		return foldername;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setUserspot(boolean userspot) {
		this.userspot = userspot;
	}

	public boolean getUserspot() {
		return userspot;
	}

	public void setDistance(float distance) {
		this.distance = distance;
		// Casting truncates toward zero, so 12.9 m stores toDist 12.
		toDist = (int)distance;
	}

	public float getDistance() {
		return distance;
	}

	public void setWithtext(String withtext) {
		this.withtext = withtext;
	}

	public String getWithtext() {
		return withtext;
	}

	public void setWithaudio(String withaudio) {
		this.withaudio = withaudio;
	}

	public String getWithaudio() {
		return withaudio;
	}

	public boolean updateDistance() {
		// Reads GlobalParam's last position without checking whether a location is ready, and
		// always returns true.
		GlobalParam gp = GlobalParam.getInstance();
		double mLat = gp.getLastLat();
		double mLng = gp.getLastLng();
		float[] results = new float[1];
		Location.distanceBetween(mLat, mLng, this.lat, this.lon, results);
		distance = results[0];

		return true;
	}

	public boolean updateDistance(Location loc) {
		boolean result = false;
		// A null location returns false and leaves distance unchanged.
		if (loc != null) {
			float[] results = new float[1];
			Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), this.lat,
					this.lon, results);
			distance = results[0];

			result = true;
		}

		return result;
	}

	public String getSpotXmlPath() {
		return DefinitionAdv.getSpotPath(""+getFoldername())
				+ "/" + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE;
	}
	
	public ArrayList<String> getSpotImageList() {
		// Local spots start from the images listed in the spot XML and scan the folder named by
		// getTourId; onsite spots start empty and scan the folder named by onsiteName.
		ArrayList<String> list = new ArrayList<String>();
		String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
				+ getOnsiteName() + File.separator;
		if (isLocalSpot) {
			list = FileHandler.parseImages(getSpotXmlPath(), "");
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
					+ getTourId() + File.separator;
		}
		File root = new File(mSpotRawFolder);
		File[] files = root.listFiles();
		// listFiles returns null for a missing folder, and then the list is returned without
		// scanned entries.
		if (files != null) {
			for (File file : files) {
				if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
					list.add(file.getAbsolutePath());
				}
			}
		}
		return list;
	}
	
	public String getSpotIconPath() {
		String path = "";
		// A 32-character smallpicname is taken as a file name in the thumb folder; any other
		// length falls back to the first .jpg in the spot's raw folder, or "" if there is none.
		if (smallpicname.length() == 32) 
			return DefinitionAdv.getThumbPath() + smallpicname;
		
		String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
				+ getOnsiteName() + File.separator;
		if (isLocalSpot) {
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
					+ getTourId() + File.separator;
		}
		File root = new File(mSpotRawFolder);
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
					return file.getAbsolutePath();
				}
			}
		}
		return path;
	}
	
	public String getSmSpotIconPath() {
		String path = "";
		// Same lookup as getSpotIconPath, but a 32-character name resolves under the small-image
		// folder.
		if (smallpicname.length() == 32) 
			return DefinitionAdv.getSmPath() + smallpicname;
		
		String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
				+ getOnsiteName() + File.separator;
		if (isLocalSpot) {
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
					+ getTourId() + File.separator;
		}
		File root = new File(mSpotRawFolder);
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
					return file.getAbsolutePath();
				}
			}
		}
		return path;
	}
	
	public String getSpotBriefPath() {
		String mSpotRawFolder = "";
		// Local spots read the brief from their numbered spot folder, and onsite spots read it
		// from their onsite folder.
		if (isLocalSpot) {
			mSpotRawFolder = DefinitionAdv.getSpotPath("" + getFoldername())+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
		} else {
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
			Log.e("test", "getSpotBriefPath onsite Path：" + mSpotRawFolder);
		}
		
		return mSpotRawFolder;
	}

	public String getSpotTtsBriefPath() {
		String mSpotRawFolder = "";
		if (isLocalSpot) {
			mSpotRawFolder = DefinitionAdv.getSpotPath("" + getFoldername())	+ DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
		} else {
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator
					+ DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
			Log.e("test", "getSpotTtsBriefPath onsite Path：" + mSpotRawFolder);
		}
		
		return mSpotRawFolder;
	}

	public String getSpotTtsBriefContext(){
		String context = "";
		String path = getSpotTtsBriefPath();
		File ttsFile = new File(path);
		// The TTS text is used only when its file exists and yields at least 10 characters;
		// otherwise the plain brief from getSpotContext is returned.
		if(ttsFile.exists())
			context = FileHandler.getFileContent(path);
		//如果抓取失败就返回景点摘要
		if(context.length() < 10)
			context = getSpotContext();
		return context;
	}
	
	
	public String getSpotAudioPath() {
		return DefinitionAdv.getAudioPath() + getFoldername() +  DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
	}
	
	
	public String getSmallImageUrl(String name){
		return DefinitionAdv.getBaseUrl() + DefinitionAdv.SUMMERPALACE_NAME + 
		DefinitionAdv.SUMMERPALACE_SPOT_SMALL_PATH + name;
	}
	
	public String getLargeImageUrl(String name){
		return DefinitionAdv.getBaseUrl() + DefinitionAdv.SUMMERPALACE_NAME + 
		DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + name;
	}
	
	public String getJson(){
		String imgPath = getFoldername() + "/index";
		// Img becomes "<folder>/index" when the icon path exists with or without a ".jpg" suffix,
		// and "0" otherwise.
		if(new File(getSpotIconPath()).exists() || new File(getSpotIconPath() + ".jpg").exists()){
		}else{
			imgPath = "0";
		}
		
		String withAudio = getWithaudio();
		// In TTS mode, types below 300 report audio "1" even with no recording, and types 300 and
		// above also get an empty name.
		if(MyApp.getInstance().getTtsServcie().IsTTSMode() && getType() < 300)
			withAudio = "1";
		
		SpotTypeClass.getInstance();
		String markerIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getType());
		int isUser = 0;
		if(userspot)
			isUser = 1;
		String name = getName();
		if(getType() >= 300)
			name = "";
		// The name is quoted and escaped; quotes in the marker icon are stripped.
		String json = "{\"name\":" + JSONObject.quote(name) +
				",\"lat\":" + getLat() +
				",\"lng\":" + getLon() +
				",\"radius\":\"" + getRadius() + "\""+
				",\"type\":" + getType() +
				",\"id\":\"" + getFoldername() + "\""+
				",\"IsUser\":" + isUser  +
				",\"audio\":\"" + withAudio + "\"" +
				",\"text\":\"" + getWithtext() + "\"" +
				",\"Img\":\"" + imgPath + "\"" +
				",\"icon\":\"" + markerIcon.replace("\"", "") + "\"}";
		
		return json;
	}
	
	/**
	 * Builds the same object as getJson plus author fields escaped by JSONObject.quote; mobileid
	 * is inserted raw, so it must be free of quotes.
	 */
	public String getJsonUpdate(String mobileid, String authorName, String authorContact, String otherNote){
		String imgPath = getFoldername() + "/index";
		if(new File(getSpotIconPath()).exists() || new File(getSpotIconPath() + ".jpg").exists()){
		}else{
			imgPath = "0";
		}
		String withAudio = getWithaudio();
		if(MyApp.getInstance().getTtsServcie().IsTTSMode() && getType() < 300)
			withAudio = "1";
		
		SpotTypeClass.getInstance();
		String markerIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getType());
		int isUser = 0;
		if(userspot)
			isUser = 1;
		String name = getName();
		if(getType() >= 300)
			name = "";
		String json = "{\"name\":" + JSONObject.quote(name) +
				",\"lat\":" + getLat() +
				",\"lng\":" + getLon() +
				",\"radius\":\"" + getRadius() + "\""+
				",\"type\":" + getType() +
				",\"id\":\"" + getFoldername() + "\""+
				",\"IsUser\":" + isUser  +
				",\"audio\":\"" + withAudio + "\"" +
				",\"text\":\"" + getWithtext() + "\"" +
				",\"Img\":\"" + imgPath + "\"" +
				",\"icon\":\"" + markerIcon.replace("\"", "") + "\"" +
				",\"authorname\":" + JSONObject.quote(authorName) +
				",\"authorcontact\":" + JSONObject.quote(authorContact) +
				",\"othernote\":" + JSONObject.quote(otherNote) +
				",\"mobileid\":\"" + mobileid + "\"}";
		
		return json;
	}
	
	public int getToAngle() {
		return toAngle;
	}

	public void setToAngle(int toAngle) {
		this.toAngle = toAngle;
	}
	
	public int getToDistNew() {
		GlobalParam gp = GlobalParam.getInstance();
		int dist = -1;
		// Returns -1 when no last coordinate exists; otherwise it recomputes distance on every
		// call and returns it truncated, leaving toDist untouched.
		if(GlobalParam.getLastCoord() != null) {
			// 当前点与景点的即时距离
			double mLat = gp.getLastLat();
			double mLng = gp.getLastLng();
			float[] results = new float[1];
			Location.distanceBetween(mLat, mLng, this.lat, this.lon, results);
			distance = results[0];
			dist = (int)distance;
		}
		return dist;
	}

	public int getToDist() {
		return toDist;
	}

	public void setToDist(double distance) {
		// Sets both distance fields from one value: 35.7 gives toDist 35 and distance 35.7f.
		toDist = (int)distance;
		this.distance = (float) distance;
	}
	
	@Override
	public int getToSelfDistance() {
		// Returns -1 while the location is not ready, before touching the cache.
		if(!GlobalParam.getInstance().locationReady()) return -1;
		
		// recompute at most every 5 seconds
		if(System.currentTimeMillis() - lastCompDistTimer > 5000) {
			double lat1 = GlobalParam.getInstance().getLastLat();
			double lng1 = GlobalParam.getInstance().getLastLng();
			toSelfDist = (int) LocalLocationService.compDist(lat1, lng1, getTourLat(), getTourLng());	
			lastCompDistTimer = System.currentTimeMillis();
		}
		
		return toSelfDist;
	}
	
	public String getImageListJson(){
		ArrayList<String> list = FileHandler
				.parseImages(getSpotXmlPath(), "");
		String info = "";
		String tmp = "";
				// Each name found under the local thumb folder gives a relative path; otherwise a
				// remote small-image URL is added only when checkNetworkStatus returns 1, else the
				// image is skipped.
				for(int i = 0; i < list.size(); i++){
					String strImagePath = DefinitionAdv.SUMMERPALACE_PATH+ DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH+ list.get(i);
					File file = new File(strImagePath);
					if(file.exists()){
						tmp += "," + "{\"name\":\"../yhy_spots/thumb/" + list.get(i) + "\"}";
					}else{
						if(MyApp.checkNetworkStatus() == 1)
							tmp += "," + "{\"name\":\"" + getSmallImageUrl(list.get(i)) + "\"}";
					}
				}
				// Every entry is at least 12 characters long, so this test holds whenever one was
				// added; substring(1) drops the leading comma, and no entries yields {"Info":[]}.
				if(tmp.length() > 10){
					info = tmp.substring(1);
				}
		return "{\"Info\":[" + info +"]}";
	}
	

	public String getXML() {
		// Values are written without XML escaping, each element on its own CRLF-terminated line,
		// with userspot as 1 or 0.
		String strXML = "<Spot>\r\n";

		strXML += addXML("name", getName());
		strXML += addXML("folder", "" + getFoldername());
		strXML += addXML("longitude", "" + getLon());
		strXML += addXML("latitude", "" + getLat());
		strXML += addXML("radius", "" + getRadius());
		strXML += addXML("type", "" + getType());
		strXML += addXML("text", "" + getWithtext());
		strXML += addXML("audio", "" + getWithaudio());
		if (userspot)
			strXML += addXML("userspot", "1");
		else
			strXML += addXML("userspot", "0");

		strXML += "</Spot>\r\n";

		return strXML;
	}

	public static String addXML(String strMark, String strValue) {
		return "<" + strMark + ">" + strValue + "</" + strMark + ">\r\n";
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String mname) {
		if (pinYinName.length() < 1)
			pinYinName = PingYinUtil.getPingYin(mname);
	}
	
	/**
	 * Loads the brief file at most once while the buffer stays non-empty: local spots through
	 * getFileContent, onsite spots through getFileContentNoDecrypt. An empty result is retried on
	 * the next call.
	 */
	public synchronized String  getSpotContext(){
		
		if(sb.length() < 1)
		{	
			if(isLocalSpot)
				sb.append(FileHandler
						.getFileContent(getSpotBriefPath()));
			else
			{	sb.append(FileHandler
						.getFileContentNoDecrypt(getSpotBriefPath()));}
		}	
		return  sb.toString();
	}
	
	public synchronized void setSpotContext(String text){
		// A buffer longer than one character is discarded first; the text is then appended, and
		// getSpotContext returns it without reading files.
		if(sb.length() >1 )
			sb = new StringBuffer();
		sb.append(text);
	}
	
	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}
	
	@Override
	public int getMinZoom() {
		return minZoom;
	}

	public void setMinZoom(int minZoom) {
		// With more than five scenes loaded, minZoom is offset by zoomLevel: zoomLevel 2 and
		// setMinZoom(14) give minZoom 16 and labelZoom 18. Call setZoomLevel first for the offset
		// to apply.
		if(MyApp.getInstance().sceneList.size() > 5)
			this.minZoom = zoomLevel + minZoom;
		else
			this.minZoom = minZoom;
		labelZoom = this.minZoom + 2;
	}

	@Override
	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public int getTourId() {
		// Local spots are offset so their ids are set apart from onsite ones: foldername 15 gives
		// 200015, while an onsite spot returns foldername unchanged.
		return !isLocalSpot ? getFoldername(): 200000 + getFoldername();
	}

	@Override
	public String getTourName() {
		return getName();
	}

	@Override
	public double getTourLat() {
		return getLat();
	}

	@Override
	public double getTourLng() {
		return getLon();
	}

	@Override
	public String getThumbPath() {
		return getSpotIconPath();
	}

	@Override
	public double getTourScore() {
		return getScore();
	}

	@Override
	public int getTourType() {
		// Always returns 3 for spots, whatever their type field holds.
		return 3;
	}

	@Override
	public boolean isAudio() {
		// True only when the recorded audio file exists on disk.
		File f = new File(getAudioPath());
		return f.exists();
	}

	@Override
	public String getAudioPath() {
		return getSpotAudioPath();
	}

	@Override
	public String getTtsBrief() {
		return getSpotTtsBriefContext();
	}

	@Override
	public int getLabelZoom() {
		return labelZoom;
	}

	public void setLabelZoom(int labelZoom) {
		this.labelZoom = labelZoom;
	}

	@Override
	public int getTourDataType() {
		return getType();
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		// Values above 2 are clamped to 2; zero and negative values are stored as given.
		if(zoomLevel > 2)
			this.zoomLevel = 2;
		else
			this.zoomLevel = zoomLevel;
	}
	@Override
	public double getTourRadius() {
		return radius;
	}
	
	@Override
	public void setTourRadius(double radius) {
		this.radius = radius;
	}
	
	
	
	public static String getGoodSpotIconName(String name) {
		return name + "_icon";
	}
	
	public static String getSelectGoodSpotIconName(String name) {
		return name + "_icon_s";
	}
	
	public String getGoodSpotIconPath() {
		// Built from the spot folder plus smallpicname with an "_icon" suffix; the selected
		// variant uses "_icon_s".
		return DefinitionAdv.getSpotPath(""+foldername)+ getGoodSpotIconName(smallpicname);
	}
	
	public String getGoodSpotSelectIconPath() {
		return DefinitionAdv.getSpotPath(""+foldername)+ getSelectGoodSpotIconName(smallpicname);
	}
	
	
	public String getMarkerIconPath() {
		String path = "";
		
		// 优秀景点
		if(getScore() == 100) {
			// 返回优秀景点icon
			path = getGoodSpotIconPath();
			// 判断图标是否存在
			File f = new File(path);
			// While the good-spot icon is missing, a background thread is started on each call to
			// create it, and this call returns the default spot_good icon.
			if(!f.exists()) {
				String imgpath = this.getThumbPath();
				File imgfile = new File(imgpath);
				if(imgfile.exists()) {
					// 获取图片宽高
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decoding bounds reads only the width and height, which checks that the file
					// is a decodable image without loading its pixels.
					opts.inJustDecodeBounds = true;  
					BitmapFactory.decodeFile(imgpath,opts); 
					if(opts.outWidth > 0 && opts.outHeight > 0) {
						// 创建优秀景点icon
						Thread th = new Thread(new CreateGoodSpotMarkerRunnable(this.getTourId(), imgpath, path));
						th.start();
					} 
				} else {
					// 没有原图 判断是否有小图
					imgpath = this.getSmSpotIconPath();
					imgfile = new File(imgpath);
					if(imgfile.exists()) {
						// 获取图片宽高
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;  
						BitmapFactory.decodeFile(imgpath, opts); 
						if(opts.outWidth > 0 && opts.outHeight > 0) {
							// 创建优秀景点icon
							Thread th = new Thread(new CreateGoodSpotMarkerRunnable(this.getTourId(), imgpath, path));
							th.start();
						} 
					} else {
						// 没有原图和小图 先下载原图
						Thread th = new Thread(new ImageDownloadRunnable(this.getTourId(), smallpicname, this.getSpotIconPath()));
						th.start();
					}
				}
				
				// 获取需要的默认icon
				path = DefinitionAdv.getSpotCoodDefPath("spot_good");
			}
		} else {
			path = DefinitionAdv.getResourcefolder()
					+ File.separator + "poi_img" + File.separator + SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getType());
		}
		
		
		return path;
	}
	
	public String getMarkerSelectIconPath() {
		String path = "";
		if(getScore() == 100) {
			// 返回优秀景点Icon
			path = getGoodSpotSelectIconPath();
			// 判断图标是否存在
			File f = new File(path);
			// Unlike getMarkerIconPath, a missing selected icon only falls back to the default;
			// nothing is created here.
			if(!f.exists()) {
				path = DefinitionAdv.getSpotCoodDefPath("spot_good_select");
			}
		} else {
			path = DefinitionAdv.getResourcefolder()
					+ File.separator + "poi_img" + File.separator + SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getType()) + "_select";
		}
		return path;
	}
	
	@Override
	public String getLabelPath() {
		String path = "";
		// Only types 1 to 99 get a text label; all other types return "".
		if(type > 0 && type <100){
			// 返回文字图片路径
			path = DefinitionAdv.getSpotMapTextIconPath() + getFoldername();
			if(!this.isLocalSpot) {
				// Onsite spots name the label file by the MD5 of name plus onsiteName, while local
				// spots use foldername.
				String md5name = MD5Util.getStringMd5(getName()+ getOnsiteName());
				path = DefinitionAdv.getSpotMapTextIconPath() + md5name;
			}
			// 判断图标是否存在
			File f = new File(path);
			// A missing label is rendered on a background thread, and "" is returned until the
			// file exists.
			if(!f.exists()) {
				Thread th = new Thread(new CreateMarkerLableRunnable(this.getTourId(), this.name, path, this.isPlay()));
				th.start();
				path = "";
				}
			}
		return path;
	}
	
	public boolean isAlike() {
		return isAlike;
	}

	public void setAlike(boolean isAlike) {
		this.isAlike = isAlike;
	}

	public String getOnsiteName() {
		return onsiteName;
	}

	public void setOnsiteName(String onsiteName) {
		this.onsiteName = onsiteName;
	}

	public String getOnsitePath() {
		// Local spots use the folder named by getTourId, while onsite spots use the one named by
		// onsiteName, the same choice made by the image and icon scans.
		return !isLocalSpot ? DefinitionAdv.SUMMERPALACE_ONSITE_PATH + onsiteName +File.separator : DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
	}

	public boolean isLocalSpot() {
		return isLocalSpot;
	}

	public void setLocalSpot(boolean isLocalSpot) {
		this.isLocalSpot = isLocalSpot;
	}
	
	
	public void setParentId(int id) {
		parentSceneId = id;
	}
	
	public void setParentType(int type) {
		parentSceneType = type;
	}
	
	@Override
	public int getParentType(){
		return parentSceneType;
	}
	
	@Override
	public int getParentId(){
		return parentSceneId;
	}
	
	@Override
	public GeoCoordinate getGeoCoordinate() {
		// Converted once from lat and lon and tagged with this spot, so later changes to lat or
		// lon do not move the cached coordinate.
		if(mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(this.lat, this.lon);
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}
	
	@Override
	public String getIconPath() {
		return getMarkerIconPath();
	}
	
	@Override
	public String getSelectIconPath() {
		return getMarkerSelectIconPath();
	}
	
	@Override
	public int getId() {
		return foldername;
	}

	public int getIs_play() {
		return is_play;
	}

	public void setIs_play(int is_play) {
		this.is_play = is_play;
	}

	@Override
	public boolean isPlay(){
		return (is_play == 1) && (getType() < 100);
	}

	@Override
	public boolean isTrueAudio(){
		// True when the spot is flagged with audio ("1", any case) but the audio file is absent,
		// and each such call logs the spot.
		if(getWithaudio().equalsIgnoreCase("1") && !isAudio()){
			Log.e("zzy", "景点需要下载真人： " +  getName() + " " + getFoldername()+ " "+ getWithaudio());
			return true;
		}else
			return false;
	}
	
	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
}
