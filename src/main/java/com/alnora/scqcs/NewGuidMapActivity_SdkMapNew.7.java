package com.alnora.scqcs;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.scqcs.data.AlikeMarkerObject;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ExploreObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.Route;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.happytour.utils.IconIndex;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.map.popupwindow.SpotAlikePopupwindow;
import com.alnora.scqcs.map.popupwindow.SpotExplorePopupwindow;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.MapGuide;
import com.alnora.scqcs.ui.NewMapClick;
import com.alnora.scqcs.ui.PlayButton;
import java.util.ArrayList;
import java.util.List;

/**
 * 实时景点引导
 */
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity
        implements View.OnClickListener, RingPlayer.OnStateChangedListener,
        TtsServcie.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {

    public static boolean isAnalogPlay = false;

    ImageView forplay, forplay_last, forplay_next;
    private PlayButton btn_miniplayer;
    Button btn_play, btn_rg_play;
    TextView play_audiotime, re_time;

    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();

    int currentFootIndex = 0;

    private List<Route> mRouteList = new ArrayList<Route>();

    private Button btn_find;
    private SpotAlikePopupwindow spotAlikePopupwindow;
    private SpotExplorePopupwindow spotExplorePopupwindow;
    private AbstractMapLayout mapLayout;
    private MapGuide mapGuide;
    private NewMapClick mNewMapClick;
    private LinearLayout ll_exception;

    private boolean bottomLayoutLock = false;
    private static int BOTTOM_LAYOUT_OPENGPS = 100;
    private static int BOTTOM_LAYOUT_CLOSE_AUTO_PLAY = 103;
    private static int BOTTOM_LAYOUT_GET_LOCATION = 104;
    private int bottomLayoutType;
    ITourData selectObject = null;

    private boolean topaudioplay = false;
    private boolean isOtherButtonShow;
    int topplayedid = -1;
    // 是否录音，暂停
    boolean playing = false, record_appear = false;

    String lastTourLineName;

    @Override
    public void onError(int arg0) {
    }

    int record_mintag;
    Handler handler_timeprogress = new Handler();

    /**
     * Shared by the end of online audio and the end of TTS. The recording branch runs only when
     * both record_appear and playing are true; it clears playing and resets the displayed time to
     * 00:00 over the recorded length, where record_mintag is in milliseconds and is divided by
     * 1000 before formatting.
     */
    private void playStoping() {
        updatetimer();
        if (selectObject != null && mapLayout != null) {
            mapLayout.audioStop(selectObject.getTourId());
        }
        if (topaudioplay) {
            TopSPotDisplayStatusChange(false);
        }

        Log.e("test", "record_appear " + record_appear + " playing " + playing);
        if (record_appear && playing) {
            playing = false;
            String time = OtherUtil.FormatDuration_re(record_mintag / 1000);
            re_time.setText("00:00" + "/" + time);
            handler_timeprogress.removeCallbacks(runnableUi);
            btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            setAudioTime(time, (""));
        }
        setAudioPlayStatus(false);
        btn_miniplayer.isChangeDrawable = true;
        btn_miniplayer.play(topaudioplay);
    }

    @Override
    public void onOnlinePlayStop() {
        Log.e("test", "GuidMap onOnlinePlayStop");
        // Only stops the UI when the path that finished is the selected object's audio. The path
        // comparison ignores case, and getAudioPath must not be null for an audio object.
        if (selectObject != null && selectObject.isAudio()
                && selectObject.getAudioPath().equalsIgnoreCase(RingPlayer.getShareRingPlayer().currentPlayPath)) {
            playStoping();
        }
    }

    @Override
    public void onSpeakStop() {

        Log.e("test", "GuidMap onSpeakStop  ");
        if (MyApp.getInstance().getTtsServcie().IsTTSMode()) {
            playStoping();
        }

    }

    @Override
    public void onSpeakStart() {
        Log.e("test", "sdkmap onSpeakStart");
        if (MyApp.getInstance().getTtsServcie().getTourData() != null
                && MyApp.getInstance().getTtsServcie().IsTTSMode()) {
            ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
            if (td != null) {
                // When TTS starts speaking a different spot from the selected one, the selection
                // follows the speech so that the play window matches what is heard. If nothing was
                // selected, the selection is not replaced.
                if (selectObject != null && selectObject.getTourId() != td.getTourId()) {
                    Log.e("test", "如果正在播放的景点与当前播报的景点不同");
                    selectObject = td;
                    showPlayWindowUIChange(selectObject);
                }
            }
            toplayreset(td);
            setAudioPlayStatus(true);
            btn_miniplayer.play(topaudioplay);
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
        }

    }

    @Override
    public void onSpeakPause() {
        Log.e("test", "Fragment onSpeakPause ");
        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
        setAudioPlayStatus(false);
        btn_miniplayer.isChangeDrawable = true;
        btn_miniplayer.play(topaudioplay);
        // The analog tour button is switched back to its play image only while it is visible.
        if (isAnalogPlay && forplay.getVisibility() == View.VISIBLE) {
            animalopen = false;
            forplay.setBackgroundResource(R.drawable.re_play);
        }
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int currentTime) {
        updatetimer();
        // The displayed time is updated only for the spot currently in the top player
        // (topplayedid) and only in TTS mode; the audio timer is refreshed on every progress call.
        if (MyApp.getInstance().getTtsServcie().getTourData() != null
                && MyApp.getInstance().getTtsServcie().getTourData().getTourId() == topplayedid
                && MyApp.getInstance().getTtsServcie().IsTTSMode()) {
            updatetimer();
            setAudioTime(MyApp.getInstance().getTtsServcie().getDisplayPlayTimer(),
                    MyApp.getInstance().getTtsServcie().getDisplaySumPlayTimer());
        }
    }

    @Override
    public void sendMapParam(float lastZoom, double latitude, double longitude) {
        Log.e("test", "sendMapParam zoom " + lastZoom + " lat " + latitude + " lng "
                + longitude);
        GlobalParam gp = GlobalParam.getInstance();
        gp.setLastMapZoom(lastZoom);
        gp.setLastUseLat(latitude);
        gp.setLastUseLng(longitude);
        gp.SaveObjectData();
    }

    @Override
    public boolean btnChange(boolean animal) {
        return false;
    }

    @Override
    public boolean isCache() {

        return GlobalParam.getInstance().isSetCache();
    }

    @Override
    public String getCacheParam() {
        return null;
    }

    @Override
    public boolean isShowSpot() {
        return true;
    }

    @Override
    public void RangeChange(boolean mInRange) {

    }

    @Override
    public List<Integer> getCurrentRouteList() {
        ArrayList<Integer> ridList = null;
        // An index outside mRouteList, such as a negative value for a name not found, falls back
        // to the routes of the main tour data. The result is null when neither source knows
        // lastTourLineName.
        int index = getTourLineIndex(mRouteList, lastTourLineName);
        if (index >= 0 && index < mRouteList.size()) {
            ridList = mRouteList.get(index).getList();
        } else {
            //从主景区取
            Route route = null;
            ITourData td = MyApp.getInstance().getMainTourData();
            if (td != null) {
                if (td instanceof CityObject) {
                    CityObject obj = (CityObject) td;
                    route = obj.searchRouteForKey(lastTourLineName);
                } else if (td instanceof SceneObject) {
                    SceneObject obj = (SceneObject) td;
                    route = obj.searchRouteForKey(lastTourLineName);
                }
            }
            if (route != null) {
                ridList = route.getList();
            }
        }
        return ridList;
    }

    @Override
    public boolean isDrawTourLine() {

        return forplay.getVisibility() == View.VISIBLE;
    }

    @Override
    public TraceLine getTraceLine() {
        return TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate();
    }

    @Override
    public int getSelectSpotId() {
        return -1;
    }

    @Override
    public boolean isLineAnimate() {
        return false;
    }

    @Override
    public void markerClick(Object obj) {
        // 类型大于等于300的地点不响应点击
        if (obj instanceof ITourData) {
            selectObject = (ITourData) obj;
            if (selectObject instanceof SpotPlace) {
                SpotPlace sp = (SpotPlace) selectObject;
                if (sp.getType() >= 300) {
                    return;
                }
            }
        }
        MyApp.saveLogAbsolute("markerClick called", "markerClick.log");

        // A click that hits no marker only re-fixes the zoom, 200 ms later on record_handler, and
        // leaves selectObject unchanged.
        if (obj == null) {
            MyApp.saveLogAbsolute("obj is null", "markerClick.log");
            record_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapLayout.mapFixedZoom();
                }
            }, 200);
        } else {
            if (obj instanceof ExploreObject) {
                ExploreObject eo = (ExploreObject) obj;
                spotExplorePopupwindow.setExploreSpotPlaces(GlobalParam.getInstance().getExploreSpotPlaces(
                        eo.getTarget_id(),
                        eo.getObject_type_id()));
                spotExplorePopupwindow.show();
            } else if (obj instanceof AlikeMarkerObject) {
                AlikeMarkerObject eo = (AlikeMarkerObject) obj;
                // The alike popup is created lazily on first use and then reused, anchored to
                // btn_find.
                if (spotAlikePopupwindow == null)
                    spotAlikePopupwindow = new SpotAlikePopupwindow(btn_find);
                ITourData td = MyApp.getInstance().getTourData(eo.getObject_type_id(),
                        eo.getTarget_id());

                // No popup is shown when the tour data for the marker cannot be found; for types
                // other than CityObject and SceneObject it is shown with whatever list it held
                // before.
                if (td != null) {
                    if (td instanceof CityObject) {
                        CityObject co = (CityObject) td;
                        spotAlikePopupwindow.setExploreSpotPlaces(co.getAllAlikeSpotList(eo));
                    } else if (td instanceof SceneObject) {
                        SceneObject co = (SceneObject) td;
                        spotAlikePopupwindow.setExploreSpotPlaces(co.getAllAlikeSpotList(eo));
                    }
                    spotAlikePopupwindow.show();
                }
            } else if (obj instanceof ITourData) {
                if (mNewMapClick != null) {
                    MyApp.saveLogAbsolute("mNewMapClick.show called", "markerClick.log");
                    // Uses selectObject, which was set from obj at the top of this method, so the
                    // panel shows the marker that was clicked.
                    mNewMapClick.show(selectObject);
                }
            }
        }
    }

    @Override
    public void sendMapCenter(double latitude, double longitude) {

    }


    public int getInitMapTypeold() {
        Route route = null;
        ITourData td = MyApp.getInstance().getMainTourData();
        if (td != null) {
            if (td instanceof CityObject) {
                CityObject obj = (CityObject) td;
                route = obj.searchRouteForKey(lastTourLineName);
            } else if (td instanceof SceneObject) {
                SceneObject obj = (SceneObject) td;
                route = obj.searchRouteForKey(lastTourLineName);
            }
        }
        if (route != null) {
            return 102;
        } else {
            if (GlobalParam.getInstance().isSetCache()) {
                return 101;
            }
        }
        return 100;
    }


    @Override
    public int getInitMapType() {
        // Differs from getInitMapTypeold, which chooses 101 from the cache setting rather than
        // from the saved coordinate and does not consult mRouteList.
        int index = getTourLineIndex(mRouteList, lastTourLineName);
        if (index > 0) {
            Route route = null;
            ITourData td = MyApp.getInstance().getMainTourData();
            if (td != null) {
                if (td instanceof CityObject) {
                    CityObject obj = (CityObject) td;
                    route = obj.searchRouteForKey(lastTourLineName);
                } else if (td instanceof SceneObject) {
                    SceneObject obj = (SceneObject) td;
                    route = obj.searchRouteForKey(lastTourLineName);
                }
            }
            if (route != null) {
                return 102;
            }
        }
        // Returns 102 only when the remembered line sits at an index above 0 in mRouteList and the
        // main tour data also finds a route for that name; a line at index 0 falls through here.
        // Otherwise 101 if a recent saved coordinate exists, else 100.
        return getLastCoord() != null ? 101 : 100;
    }


    @Override
    public GeoCoordinate getLastCoord() {
        GeoCoordinate coordinate = null;
        GlobalParam gp = GlobalParam.getInstance();

        Log.e("test", "getLastCoord  lat " + gp.getLastUseLat() + "  lng  " + gp.getLastUseLng() + " zoom " + gp.getLastMapZoom() + " lastCacheTimer " + gp.getLastCacheTimer() + "  timer  " + System.currentTimeMillis() + " " + gp.getLastLat() + " " + gp.getLastLng());

        double lat = gp.getLastUseLat();
        double lng = gp.getLastUseLng();
        // A latitude or longitude of exactly 0.0 or 999.0 is treated as "no saved position", so a
        // stored point on the equator or the prime meridian is ignored as well.
        if ((lat != 0.0) && (lat != 999.0) && (lng != 0.0) && (lng != 999.0)) {
            // The cached coordinate is reused only if it was saved less than 3 hours ago: 3 * 60 *
            // 60 * 1000 = 10,800,000 ms. Math.abs also rejects a save time that lies in the future
            // by more than that, so a device clock moved backwards does not keep an old position
            // alive.
            if (Math.abs(System.currentTimeMillis() - gp.getLastCacheTimer()) < (60 * 60 * 3 * 1000)) { // 3小时
                Log.e("test", (System.currentTimeMillis() - gp.getLastCacheTimer()) + "");
                coordinate = new GeoCoordinate(gp.getLastUseLat(), gp.getLastUseLng());
            }
        }
        return coordinate;
    }

    @Override
    public float getMapZoom() {
        GlobalParam gp = GlobalParam.getInstance();
        // The saved zoom is used only when getLastCoord accepts the saved position; otherwise the
        // map opens at zoom 19.0, so a zoom level is never paired with a rejected or expired
        // centre.
        return getLastCoord() != null ? gp.getLastMapZoom() : 19.0f;

    }

    @Override
    public int getTemplateType() {
        return 1;
    }

    @Override
    public void footAnimEvent(final int eventCode) {
        footAnimEvent_Action(eventCode);
    }

    boolean animalopen = false;

    /**
     * Event codes from the map line animation: 1 locks the buttons, 2 moves to a new foot index, 3
     * marks the animation as open and starts playback, 4 hides the map, and 1999 shows the map and
     * then the guide after 1.3 s. Codes 1 to 4 are sent to the UI thread; 1999 runs on the calling
     * thread, and its Handler needs a Looper there. Nothing happens while mapLayout is null.
     */
    public void footAnimEvent_Action(final int eventCode) {
        if (mapLayout != null) {
            switch (eventCode) {
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            banBtnStatus();
                        }
                    });
                    break;
                case 2:
                    // The index is read here on the calling thread, before the UI update is
                    // posted, so footIndexChangeEvent sees the index that belongs to this event.
                    currentFootIndex = mapLayout.mMapLineAnim.getSpotIndex();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            footIndexChangeEvent();
                        }
                    });
                    break;
                case 3:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            animalopen = true;
                            banBtnStatus();
                            btnPlayEvent();

                        }
                    });
                    break;
                case 4:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideMapEvent();
                        }
                    });
                    break;
                case 1999: {
                    showMapEvent();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapGuide.show();
                        }
                    }, 1300);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void mapOnClick() {
        if (isOtherButtonShow) {
            hideButtons();
        }
    }

    private void setAudioTime(String audiotime, String total_audiotime) {
        // Appends "/total" only when a total is given; an empty total shows just the current time.
        if (total_audiotime.length() > 0) {
            audiotime += ("/" + total_audiotime);
        }
        play_audiotime.setText(audiotime);
    }

    private ArrayList<IconIndex> getMoreArray() {
        ArrayList<IconIndex> spinnerListTmp = new ArrayList<IconIndex>();
        IconIndex mIconindex = new IconIndex(1,
                getResources().getString(R.string.txt_all_attractions), R.drawable.map_attractions_normal);
        spinnerListTmp.add(mIconindex);
        IconIndex mIconindex1 = new IconIndex(
                2,
                getResources().getString(R.string.txt_add_attraction), R.drawable.map_correction_normal);
        spinnerListTmp.add(mIconindex1);
        IconIndex mIconindex2 = new IconIndex(
                3,
                getResources().getString(R.string.txt_curr_track), R.drawable.map_footprints_normal);
        spinnerListTmp.add(mIconindex2);

        IconIndex mIconindex3 = new IconIndex(
                4,
                getResources().getString(R.string.txt_select_type), R.drawable.map_icon_normal);
        spinnerListTmp.add(mIconindex3);

        return spinnerListTmp;
    }

    private void footIndexChangeEvent() {
        // With fewer than two entries there is no previous or next step, so both arrows are
        // hidden. Otherwise the list is taken as ascending: the back arrow is disabled at or
        // before its first entry and the forward arrow at or after its last.
        if (currentFootIndexList.size() < 2) {
            forplay_last.setVisibility(View.GONE);
            forplay_next.setVisibility(View.GONE);
        } else {
            forplay_last.setVisibility(View.VISIBLE);
            forplay_next.setVisibility(View.VISIBLE);

            if (currentFootIndexList.get(0) >= currentFootIndex) {
                forplay_last.setEnabled(false);
                forplay_last.setBackgroundResource(R.drawable.re_last_disable);
            } else {
                forplay_last.setEnabled(true);
                forplay_last.setBackgroundResource(R.drawable.re_last);
            }
            if (currentFootIndexList.get(currentFootIndexList.size() - 1) <= currentFootIndex) {
                forplay_next.setEnabled(false);
                forplay_next.setBackgroundResource(R.drawable.re_next_disable);
            } else {
                forplay_next.setEnabled(true);
                forplay_next.setBackgroundResource(R.drawable.re_next);
            }
        }
    }

    @Override
    public boolean isSnapsshot() {
        return false;
    }

    @Override
    public boolean isMarkerClick() {
        return true;
    }

    private void openAutoPlayTip() {
        Toast toast = Toast
                .makeText(getApplicationContext(), getResources().getString(R.string.txt_open_auto_play_ok),
                        Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void adaptationKitkatPlus() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Exception e) {
        }
        int height = getStatusBarHeight();
        // A translucent status bar is used only on API 19 or later and when the status bar height
        // is known; ll_resize is given that height so the content does not sit under the bar.
        if (version >= 19 && height > 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout ll_resize = (LinearLayout) findViewById(R.id.ll_resize);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_resize.getLayoutParams();
            layoutParams.height = height;
            ll_resize.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据资源文件获取状态栏高度
     */
    private int getStatusBarHeight() {
        // 获得状态栏高度
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource id makes getDimensionPixelSize throw rather than return 0; the 0 path
        // covers a resource that exists with no positive size.
        int height = resources.getDimensionPixelSize(resourceId);
        if (height > 0)
            return height;
        return 0;
    }

    private void showRequestOpenAutoPlay(int txtId) {
        if (ll_exception != null) {
            // bottomLayoutType records which panel is showing; each show method clears
            // ll_exception first, so only one panel is shown at a time.
            int type = BOTTOM_LAYOUT_CLOSE_AUTO_PLAY;
            ll_exception.removeAllViews();
            bottomLayoutType = type;
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_autoplay, null);
            TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_autoplay);
            String text = getString(txtId);
            tv_gpserror.setText(text);
            Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
            btn_setgps.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalParam.setAppAutoPlay(true);
                    openAutoPlayTip();
                    // While the lock is set, the panel stays up for 1 s after auto-play is
                    // enabled, so the confirmation can be seen before hideBottom clears it and
                    // releases the lock.
                    bottomLayoutLock = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideBottom();
                            bottomLayoutLock = false;
                        }
                    }, 1000);
                }
            });
            ll_exception.addView(mainView);
        }
    }

    private void showRequestOpenGPS(int txtId) {
        if (ll_exception != null) {
            int type = BOTTOM_LAYOUT_OPENGPS;
            ll_exception.removeAllViews();
            bottomLayoutType = type;
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
            String text = getString(txtId);
            // The text placeholder #*# is replaced with the current bad-accuracy value from
            // FloatWindowService.
            tv_gpserror.setText(text.replace("#*#", "" + FloatWindowService.getBadAccuracy()));
            Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
            btn_setgps.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the system location settings with request code 102.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
                    GlobalParam.tourDataUpdate(3);
                }
            });

            ll_exception.addView(mainView);
        }
    }

    private void showGetLocationError(int txtId) {
        if (ll_exception != null) {
            int type = BOTTOM_LAYOUT_GET_LOCATION;
            ll_exception.removeAllViews();
            bottomLayoutType = type;
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            RelativeLayout rl_gpserror_bg = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);
            TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
            tv_gpserror.setText(getString(txtId));
            Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
            // This variant has no action button; the button is removed and the text is centred
            // with 16 dp side margins in its place.
            rl_gpserror_bg.removeView(btn_setgps);
            // tv_gpserror宽 先得到RelativeLayout 返回 LayoutParams，强制转换为RelativeLayout.LayoutParams
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
            lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0);
            tv_gpserror.setLayoutParams(lParams);
            tv_gpserror.setGravity(Gravity.CENTER);
            ll_exception.addView(mainView);
        }
    }
}
