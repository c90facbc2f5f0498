/*
 * Connects a WebView's JavaScript map page to the app. Methods marked @JavascriptInterface are
 * called from page script, and each does one of four things: stores map state in the GlobalParam
 * singleton, returns JSON strings built from GlobalParam or TraceCollection data, broadcasts an
 * Intent with action "WEB_INTERFACE_EVNET" carrying an action code under WEBINFTERFACE_TYPE, or
 * starts AlbumView or audio playback. The static helpers below serve both the bridge methods and
 * Java callers. The host sets per-instance spotType and searchId through the constructor and
 * setters, and the page reads them back; the static counters and percentage are shared by all
 * instances.
 */
package com.alnora.scqcs.service;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alnora.scqcs.AlbumView;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.trace.TracePoint;

import java.io.File;
import java.util.ArrayList;

public class TourWebAppInterface {
    //JavaScript interface.
    private String TAG = "TourWebAppInterface";
    /**
     * Key for the int action code in every broadcast sent here; receivers read it first, then any
     * extra keyed by one of the tag constants.
     */
    public static final String WEBINFTERFACE_TYPE = "WEBINFTERFACE_TYPE";
    public static final String MARKER_CLICK_ID_TAG = "MARKER_CLICK_ID_TAG";
    public static final String ADD_TRACE_POINT_ID_TAG = "ADD_TRACE_POINT_ID_TAG";
    public static final String ADD_TRACE_IMAGE_TAG = "ADD_TRACE_IMAGE_TAG";
    public static final String WEB_BTN_STATUS_CHANGE_TAG = "WEB_BTN_STATUS_CHANGE_TAG";
    public static final String APP_AUTO_PLAY_TAG = "APP_AUTO_PLAY_TAG";
    public static final String APP_AUTO_PLAY_NEXT_TAG = "APP_AUTO_PLAY_NEXT_TAG";

    /**
     * Action codes put under WEBINFTERFACE_TYPE. Of these, only location, map load finish, scene
     * status and button change are broadcast from this class.
     */
    public static final int ACTION_TYPE_LOCATION = 1001;
    public static final int ACTION_TYPE_MAP_LOAD_FINISH = 1002;
    public static final int ACTION_TYPE_SCENE_STATUS = 1003;
    public static final int ACTION_TYPE_LOCATION_TIMEOUT = 1004;
    public static final int ACTION_TYPE_WEB_BTN_STATUS_CHANGE = 1005;
    public static final int ACTION_TYPE_APP_AUTO_PLAY = 1006;
    public static final int ACTION_TYPE_APP_PLAY_FINISH = 1007;
    public static final int ACTION_TYPE_ADD_TRACE_POINT = 1009;
    public static final int ACTION_TYPE_ADD_TRACE_IMAGE = 1010;
    public static final int ACTION_TYPE_APP_AUTO_NEXT_PLAY = 1011;
    public static final int ACTION_TYPE_APP_ROUTE_ANIM_FINISH = 1012;
    public static final int ACTION_TYPE_LOAD_FOOTLINE_FINISH = 1013;
    public static final int ACTION_TYPE_LOAD_FOOTLINE_DATA_FINISH = 1014;
    public static final int ACTION_TYPE_FOOTLINE_EVENT = 1015;
    public static final String FOOT_LINE_EVENT_ID = "FOOT_LINE_EVENT_ID";
    public static final String FOOT_LINE_EVENT_TYPE = "FOOT_LINE_EVENT_TYPE";

    /**
     * Static, so it is shared across instances; it is only read and written through getPercentage
     * and setPercentage.
     */
    private static float percentage = 0.0f;
    /**
     * Incremented on every locationPoint1 call and never reset here; footCout holds the last
     * accuracy value, truncated to int.
     */
    public static int locationCout = 0;
    public static int footCout = 0;
    /**
     * Returned unchanged to the page by getDefType.
     */
    int spotType;
    /**
     * Starts empty, so getSearchId returns "" until setSearchId is called.
     */
    private String searchId = "";

    public TourWebAppInterface(int type)
    {
        spotType = type;
    }

    public void setSpotType(int type) {
        spotType = type;
    }
    public void setSearchId(String search_id)
    {
        searchId = search_id;
    }


    /**
     * Stores the page's last camera state and marks the cache as set, so later isCache calls
     * return true and getCacheParam has data.
     */
    @JavascriptInterface
    public void sendMapParam(final int zoom, final double lat, final double lng,final int maptype)
    {
        GenUtil.print(TAG,"zoom：" +zoom +" lat:"+lat +";lng:"+lng);
        GlobalParam gp = GlobalParam.getInstance();
        gp.setLastMapZoom(zoom);
        gp.setSetCache(true);
        gp.setLastUseLat(lat);
        gp.setLastUseLng(lng);
        gp.setLastMapType(maptype);
        // Saving after all setters means the persisted copy holds the zoom, position, map type and
        // cache flag together.
        gp.SaveObjectData();
        return;
    }
	/**
	 * Forwards the page's button state as a boolean extra and always answers true to the script.
	 */
	@JavascriptInterface
	public boolean btnChange(final boolean status)
	{
        GenUtil.print(TAG,"btnChange：" +status );
        Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
        mIntent.putExtra(WEBINFTERFACE_TYPE, ACTION_TYPE_WEB_BTN_STATUS_CHANGE);
        mIntent.putExtra(WEB_BTN_STATUS_CHANGE_TAG, status);
        MyApp.getInstance().sendBroadcast(mIntent);
		return true;
	}
	
	@JavascriptInterface
	public boolean imgMode(final String imgPath)
	{
		return true;
	}
	@JavascriptInterface
	public String getSpotTypeSelectedJson()
	{
		return GlobalParam.getSpotTypeJson();
	}
    /**
     * True once sendMapParam has run and set the flag.
     */
    @JavascriptInterface
	public boolean isCache()
	{
        GlobalParam gp = GlobalParam.getInstance();
        return gp.isSetCache();
    }
    @JavascriptInterface
	public String getCacheParam()
	{
        GlobalParam gp = GlobalParam.getInstance();
        return gp.getMapCacheParam();
    }
    @JavascriptInterface
	public void sendTrace(long timer, double lat, double lng)
	{
        return;
    }
    @JavascriptInterface
	public void locationTimeOut(final String errorCode)
	{
        return;
    }
    /**
     * The coordinates are only logged; the broadcast carries just the location code. The (int)
     * cast truncates toward zero, so an accuracy of 12.9 stores 12 in footCout.
     */
    @JavascriptInterface
	public void locationPoint1(final double lat, final double lng, final double ac,final int type)
	{
        GenUtil.print(TAG,"ming locationPoint lat "  +lat + " lng " + lng + " ac " + ac);
        locationCout ++;
        footCout = (int)ac;

        Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
        mIntent.putExtra(WEBINFTERFACE_TYPE, ACTION_TYPE_LOCATION);
        MyApp.getInstance().sendBroadcast(mIntent);

        return;
    }
    @JavascriptInterface
	public void jsPrint(String info)
	{
        return;
    }
	@JavascriptInterface
	public int getDefType()
	{
		return spotType;
	}
    @JavascriptInterface
	public void markerClick(String id)
	{

        return;
    }
    @JavascriptInterface
    public void pageLoadFinish()
	{
        // Set before broadcasting, so receivers that check the flag see it already true.
        GlobalParam.webviewLoadFinish = true;
        Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
        mIntent.putExtra(WEBINFTERFACE_TYPE, ACTION_TYPE_MAP_LOAD_FINISH);
        MyApp.getInstance().sendBroadcast(mIntent);
        return;
    }

    @JavascriptInterface
    public void RangeChange(boolean status)
	{
        // The broadcast carries only the scene-status code.
        Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
        mIntent.putExtra(WEBINFTERFACE_TYPE, ACTION_TYPE_SCENE_STATUS);
        MyApp.getInstance().sendBroadcast(mIntent);
        return;
    }
	
	/**
	 * The id is compared against each spot's folder name in spotImageBrowse.
	 */
	@JavascriptInterface
	public void imageStart(int id)
	{
        spotImageBrowse(id);
        return;
	}
	@JavascriptInterface
	public void audioStart(int id,boolean status)
	{
        // Starts playback with a percent of 0 through spotAudioPlay; on pause its returned path is
        // discarded.
        spotAudioPlay(id, status, 0);
        return;
    }

    @JavascriptInterface
	public int getTemplateType()
	{
		// Always 1.
		return 1;
	}

	@JavascriptInterface
	public String getSpotInfo()
	{
		return getSpotInfos();
	}

	@JavascriptInterface
	public String getTraceInfo()
	{
        String info = "";
		// Returns the day JSON of the collection's per-day trace info.
		info = TraceCollection.getInstance().getTraceInfoForDay().getDayJson();
        return info;
	}

    @JavascriptInterface
    public String getSearchId()
    {
        return searchId;
    }
    @JavascriptInterface
    public boolean getGuideMode()
    {
        return GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
    }
    @JavascriptInterface
    public String getLastLocation()
	{
        // Built by string concatenation with both values quoted as strings, e.g.
        // {"lat":"39.9","lng":"116.3"}.
        return "{\"lat\":\"" + GlobalParam.getInstance().getLastLat() +
                "\",\"lng\":\"" + GlobalParam.getInstance().getLastLng() +
                "\"}";
    }

    @JavascriptInterface
    public String getLastTracePoint()
	{
        TraceCollection mTraceCollection = TraceCollection.getInstance();
        TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay().getLastTraceLine();
        // Always answers with a fixed placeholder position
        return "{\"lat\":\"t\",\"lng\":\"t\"}";
    }

    /**
     * Opens the album for images taken on a trace point of the last trace line, or does nothing
     * when there is no line or no point for that timer id.
     */
    @JavascriptInterface
    public void traceImgClick(String id, String clickId) {

        TraceLine mTraceLine = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLine();
        if (mTraceLine != null) {
            // Long.valueOf throws NumberFormatException if either id is not a decimal number.
            Long tmpId = Long.valueOf(id);
            Long tmpClickId = Long.valueOf(clickId);
            GenUtil.print(TAG, "id " + id + " clickId " + clickId);
            TracePoint mTracePoint = mTraceLine.getTracePointForTimerId(tmpId);
            ArrayList<String> imgList = new ArrayList<>();
            if (mTracePoint != null) {
                int po = 0;
                // Only actions of type 0 become images named by timestamp plus ".jpg", and po is
                // the clicked image's index in that filtered list, or 0 if none match. Example:
                // types [0,1,0] with timestamps 100, 200, 300 and clickId 300 give
                // ["100.jpg","300.jpg"] and po 1.
                for (int i = 0; i < mTracePoint.actionList.size(); i++) {
                    GenUtil.print(TAG, "mTracePoint.actionList.get(i).getType() " + mTracePoint.actionList.get(i).getType());
                    if (mTracePoint.actionList.get(i).getType() == 0) {
                        imgList.add(mTracePoint.actionList.get(i).getTimeStamp() + ".jpg");
                        if (mTracePoint.actionList.get(i).getTimeStamp() == tmpClickId.longValue()) {
                            po = imgList.size() - 1;
                        }
                    }
                }
                GenUtil.print("js调用返回：", "js调用返回的是什么:" + id + " po " + po  +
                        " " + imgList.size() + " " + mTracePoint.actionList.size());

                Intent intents = new Intent(MyApp.getInstance().getApplicationContext(), AlbumView.class);
                intents.putExtra("cur_index", po);
                intents.putExtra("cur_imgdir", DefinitionAdv.getTraceLineFilder());
                intents.putExtra("cur_imgroot", "");
                intents.putStringArrayListExtra("cur_list", imgList);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getInstance().startActivity(intents);
            }
        }
    }

    @JavascriptInterface
    public void traceAudioClick(String clickId, boolean status) {
        footAudioPlay(clickId, status);
    }

    /**
     * Serializes the places from getSpotPlaces(0).
     */
    public static String getSpotInfos()
	{
		ArrayList<SpotPlace> places = GlobalParam.getInstance().getSpotPlaces(0);
		return getSpotInfos(places);
	}
	public static String getSpotInfos(ArrayList<SpotPlace> places)
	{
		String json = "";
		// Joins each place's JSON with commas. Two places a and b yield
		// {"Info":[a,b],"InfoLen":2}, and an empty list yields {"Info":[],"InfoLen":0}.
		for (int i = 0; i < places.size(); i++) {
			SpotPlace mSpotPlace = places.get(i);
			String onjs = mSpotPlace.getJson();
			if( i ==0)
				json = onjs;
			else
				json += "," + onjs;
		}
		String jsonfinal = "{\"Info\":[" + json + "]," + "\"InfoLen\":" +  places.size() + "}";
		return jsonfinal;
	}

    /**
     * Pauses the shared ring player when status is false; otherwise plays clickId plus ".amr" from
     * the trace folder, and does nothing if that file does not exist.
     */
    public static void footAudioPlay(String clickId, boolean status) {
        if (!status) {
            RingPlayer.getShareRingPlayer().pausePlayback();
        } else {
            String strAudio;
            strAudio = DefinitionAdv.getTraceLineFilder() + clickId + ".amr";
            File f = new File(strAudio);
            if (f.exists())
                RingPlayer.getShareRingPlayer().onlinePlay(strAudio, DefinitionAdv.sScenicName, 0);

        }
    }

    /**
     * Same file rule, but the folder comes from the given trace line, and a false status stops the
     * TTS service instead.
     */
    public static void footAudioPlay(String clickId, TraceLine mTraceLine, boolean status) {
        if (!status) {
            MyApp.getInstance().getTtsServcie().stopSpeak();
        } else {
            String strAudio;
            strAudio = DefinitionAdv.getTraceLineFilder(mTraceLine) + clickId + ".amr";
            File f = new File(strAudio);
            if (f.exists())
                RingPlayer.getShareRingPlayer().onlinePlay(strAudio, DefinitionAdv.sScenicName, 0);
        }
    }
    public static float getPercentage() {
        return percentage;
    }
    public static void setPercentage(float percentages) {
        percentage = percentages;
    }
    /**
     * Records td as a manual play item before the status check, so this also happens on pause. On
     * pause both players are paused and "" is returned; on play a null td returns "", otherwise
     * its audio path is returned and playback starts through the TTS service.
     */
    public static String spotAudioPlayNew(ITourData td, boolean status, float percent) {
        String s = "";
        GlobalParam.getInstance().addManualSpotPlayItem(td);
        if (!status) {
            RingPlayer.getShareRingPlayer().pausePlayback();
            MyApp.getInstance().getTtsServcie().pauseSpeak();
        } else {
            if(td == null) {
                return s;
            }
            s = td.getAudioPath();
            MyApp.getInstance().getTtsServcie().chooseStartPlay(td, percent, 0);
        }
        return s;
    }
	public static String spotAudioPlay(int id,boolean status, float percent)
	{
        String s = "";
        // On pause, the return value is the path of what was playing. In TTS mode with tour data,
        // that is the spot's audio path, or "" when the spot is not found. Otherwise it is the
        // ring player's current path.
        if (!status) {
            MyApp.getInstance().getTtsServcie().pauseSpeak();
            if (MyApp.getInstance().getTtsServcie().getTourData() != null
                    && MyApp.getInstance().getTtsServcie().IsTTSMode()) {
                SpotPlace mSpotPlace = GlobalParam.getInstance().getSpotPlaceForId(MyApp.getInstance().getTtsServcie().getTourData().getTourId());
                if (mSpotPlace != null) {
                    s = mSpotPlace.getSpotAudioPath();
                }
                return  s;
            } else {
                return RingPlayer.getShareRingPlayer().currentPlayPath;
            }
        }
        // Playback starts only when the coordinate for the tour id exists and its tag is an
        // ITourData; otherwise nothing plays and "" is returned.
        GeoCoordinate coord = MyApp.getSpotForTourId(id);
        if(coord != null && coord.getTag() != null && coord.getTag() instanceof ITourData)
        {

            ITourData td = (ITourData)coord.getTag();
            s = td.getAudioPath();
            MyApp.getInstance().getTtsServcie().chooseStartPlay(td, percent, 0);
        }
        return s;
    }

	/**
	 * Opens AlbumView at index 0 for the first spot whose folder name equals id, with a local
	 * image directory and a remote root built from the base URL. The break stops after that first
	 * match, and nothing opens when no spot matches.
	 */
	public static void spotImageBrowse(int id)
	{
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		ArrayList<SpotPlace> places = mGlobalParam.getSpotPlaces(0);
		for (int i = 0; i < places.size(); i++) {
			SpotPlace mSpotPlace = places.get(i);
			if(mSpotPlace.getFoldername() == id)
			{
				String strCurRootPath = DefinitionAdv.SUMMERPALACE_SPOT_PATH + id + "/";
				// Reads the image names from the spot's images file under the spot path plus id
				// and "/".
				ArrayList<String> list = FileHandler.parseImages(strCurRootPath + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE, "");
                GenUtil.print("js调用返回：", "js调用返回的是什么:" + id);
		        Intent intents = new Intent(MyApp.getInstance().getApplicationContext(), AlbumView.class);
				intents.putExtra("cur_index", 0);
				intents.putExtra("cur_imgdir", DefinitionAdv.SUMMERPALACE_PATH + DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
				intents.putExtra("cur_imgroot", DefinitionAdv.getBaseUrl() + DefinitionAdv.SUMMERPALACE_NAME + DefinitionAdv.SUMMERPALACE_SPOT_IMAGE_PATH);
				intents.putStringArrayListExtra("cur_list", list);
                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        MyApp.getInstance().startActivity(intents);
				break;
			}
		}
	}
	
}
