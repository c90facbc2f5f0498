/*
 * Runs the guided-tour map screen. In onCreate it picks AMap or Google Maps, and 400 ms after
 * onResume it wraps that map in an AbstractMapLayout, which calls back through IMapAction for
 * marker taps, route lists, camera moves and saved map state. Broadcasts, a 1.5-second GPS check
 * timer and background tasks are turned into message codes that `handler` runs on the UI thread.
 * selectObject holds the item the top play window shows, mRouteList with lastTourLineName holds
 * the route choices, and bottomLayoutType tracks the bottom status strip. Notes, photos and voice
 * recordings all end in addFootAction, which hangs a TraceAction on a point of today's trace line.
 */
package com.alnora.scqcs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.alnora.scqcs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.scqcs.ForJson.SpotTypeClass;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.camera.CameraLibNative;
import com.alnora.scqcs.camera.CameraTools;
import com.alnora.scqcs.data.AlikeMarkerObject;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ExploreObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.Route;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.map.utils.GeoUtils;
import com.alnora.scqcs.happytour.utils.AudioUtil;
import com.alnora.scqcs.happytour.utils.BaseTools;
import com.alnora.scqcs.happytour.utils.CompassTool;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.IconIndex;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.happytour.utils.SharedPrefUtil;
import com.alnora.scqcs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.image.RoundedImageView;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.GaodeMapLayout;
import com.alnora.scqcs.map.GoogleMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.map.MySupportMapFragment;
import com.alnora.scqcs.map.popupwindow.POICategoriesPopupwindow;
import com.alnora.scqcs.map.popupwindow.SelectSpotLinePopupWindow;
import com.alnora.scqcs.map.popupwindow.SpotAlikePopupwindow;
import com.alnora.scqcs.map.popupwindow.SpotExplorePopupwindow;
import com.alnora.scqcs.map.popupwindow.TTSPlayedPopupWindow;
import com.alnora.scqcs.rangeaudio.PointTag;
import com.alnora.scqcs.runnable.ImageDownloadRunnable;
import com.alnora.scqcs.search.SearchActivity;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.service.TourWebAppInterface;
import com.alnora.scqcs.spotrectification.AddSpotNameTypeActivity;
import com.alnora.scqcs.spotrectification.SpotRateActivity;
import com.alnora.scqcs.spotrectification.SpotRectificationActivity;
import com.alnora.scqcs.spotview.SubSceneActivity;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TraceAction;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceDay;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.trace.TracePoint;
import com.alnora.scqcs.trace.TracePointFilter;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.MapGuide;
import com.alnora.scqcs.ui.NewMapClick;
import com.alnora.scqcs.ui.PlayButton;
import com.google.android.gms.maps.GoogleMap;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 导览界面，带有触发地图比例的UI
 */
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener, RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {

    /**
     * Stays null until the delayed runnable posted in onResume builds it, which is why nearly
     * every use checks for null. Once built it wraps either aMap or gMap, depending on isChina,
     * and is kept across later pauses and resumes.
     */
    private AbstractMapLayout mapLayout;
    private SpotExplorePopupwindow spotExplorePopupwindow;
    private TTSPlayedPopupWindow ttsPlayedPopupWindow;
    private SelectSpotLinePopupWindow selectSpotLinePopupWindow;
    /**
     * Rebuilt by refreshMapRouteLine after camera changes. Once filled, index 0 is a placeholder
     * Route named for "no route line", and the rest are the main tour data's routes for the
     * current zoom and bounds. The chosen route may also be kept at index 1 after it leaves the
     * visible area.
     */
    private List<Route> mRouteList = new ArrayList<>();
    /**
     * True while the camera, recording and note buttons are fanned out around btn_ctrl.
     * showButtons sets it and hideButtons clears it; btn_ctrl and mapOnClick read it to decide
     * whether to fold the fan.
     */
    private boolean isOtherButtonShow;
    /**
     * The item that the top play window, the comment and correction buttons, the compass arrow and
     * third-party navigation refer to. Marker taps, list and search results, broadcasts and speech
     * callbacks all overwrite it, so code that reads it later sees the latest selection, not
     * necessarily the one that started an action.
     */
    ITourData selectObject = null;

    /**
     * Shared click handler for most buttons of the screen, dispatched on the view id. Views that
     * are not VISIBLE are ignored, so controls hidden by setControlStatus or changeMapMode do
     * nothing even if a click reaches them.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getVisibility()==View.VISIBLE) {
                Bundle bundle = new Bundle();
                switch (v.getId()) {
                case R.id.btn_miniplayer:
                    // A touch on the mini player counts as user activity. When neither the speech
                    // service nor the ring player reports state 1, the list of point tags already
                    // played is shown; otherwise the top play window opens.
                    updatetimer();
                    if(MyApp.getInstance().getTtsServcie().getState() !=1 && RingPlayer.getShareRingPlayer().state()!=1){
                        ttsPlayedPopupWindow.setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
                        ttsPlayedPopupWindow.show();
                        return;
                    }else {
                        showPopWindow();
                        return;
                    }
                case R.id.btn_mylocation:
                    Log.v("mylocation", "btn_mylocation called");

                    // Both map buttons pass a fixed code to changePoint (104 here, 100 for the
                    // full map). Only this one is delayed, by 200 ms on record_handler; a posted
                    // Runnable runs by itself and never reaches that handler's handleMessage.
                    if (mapLayout != null) {
                        record_handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mapLayout.changePoint(104);
                            }
                        }, 200);

                    }
                    break;
                case R.id.btn_fullmap:
                    if (mapLayout != null)
                        mapLayout.changePoint(100);
                    break;
                case R.id.btn_spot_list:

                    // The spot list opens only after a location fix, which isLocation judges by
                    // last location types 1 and 2. It returns with request code 1003, which
                    // onActivityResult shares with the search page. A non-zero network status is
                    // passed as isonline=true.
                    if (isLocation()) {
                        Intent to_spot_list = new Intent(NewGuidMapActivity_SdkMapNew.this, NewPopSpotMapActivity.class);
                        if (MyApp.checkNetworkStatus() != 0) {
                            to_spot_list.putExtra("isonline", true);
                        } else {
                            to_spot_list.putExtra("isonline", false);
                        }
                        NewGuidMapActivity_SdkMapNew.this.startActivityForResult(to_spot_list, 1003);
                        break;
                    }
                    locationErrorTip();
                    break;
                case R.id.btn_line:
                    if (v.getVisibility()==View.VISIBLE) {
                        // Moves the last chosen route to index 1, just under the placeholder at 0,
                        // so the popup lists it first. When it already sits at 0 or 1, or is
                        // absent (-1), the list is left unchanged. For example, [none, A, B, C]
                        // with C chosen at index 3 becomes [none, C, A, B], with selection 1.
                        int tmp = getTourLineIndex(mRouteList, lastTourLineName);
                        if (tmp > 1) {
                            Route route = mRouteList.get(tmp);
                            mRouteList.remove(tmp);
                            //将Route加入到索引为1的位置
                            mRouteList.add(1, route);
                            selectSpotLinePopupWindow.setData(mRouteList);
                            selectSpotLinePopupWindow.setSelection(1);
                        }
                        selectSpotLinePopupWindow.show();
                    }
                    break;
                case R.id.btn_find:
                    if (v.getVisibility()==View.VISIBLE) {
                        // Shows every explore spot place held by GlobalParam. markerClick(Object)
                        // fills the same popup with a list filtered by an ExploreObject's target.
                        List<SpotPlace> exploreSpotPlaces = GlobalParam.getInstance().getExploreSpotPlaces();
                        spotExplorePopupwindow.setExploreSpotPlaces(exploreSpotPlaces);
                        spotExplorePopupwindow.show();
                    }
                    break;
                case R.id.btn_sort:
                    // Opens the guide settings with request 10010. Its result redraws the markers
                    // in onActivityResult and then falls through into the 1001 photo branch.
                    Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, GuideSettingActivity.class);
                    startActivityForResult(intent, 10010);
                    break;
                case R.id.btn_ctrl:
                    // The control button toggles. An open fan runs action 4 (today's footprint)
                    // through Bottom_btn_action, which also folds the fan. A folded fan is opened.
                    if (isOtherButtonShow) {
                        Bottom_btn_action(4);
                    } else {
                        showButtons();
                    }
                    break;
                case R.id.btn_note:
                    Bottom_btn_action(3);
                    break;
                case R.id.btn_recording:
                    Bottom_btn_action(2);
                    break;
                case R.id.view_hide:
                    // The panel is set GONE at once, and then hidePopWindow animates it and its
                    // buttons out and clears the speak head.
                    showtop_spotdisplay.setVisibility(View.GONE);
                    Log.e("test" , "缩小播放到按钮： 隐藏逻辑播报窗口");
                    hidePopWindow();
                    break;
                case R.id.btn_make_comment:
                    // The rating page and the correction page both get the selected item's tour id
                    // as spotId. With nothing selected, neither page opens.
                    if (selectObject != null) {
                        Intent intent1 = new Intent(NewGuidMapActivity_SdkMapNew.this, SpotRateActivity.class);
                        bundle.putInt("spotId", selectObject.getTourId());
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                    }
                    break;
                case R.id.btn_calib_spot:
                    if (selectObject != null) {
                        Intent intent1 = new Intent(NewGuidMapActivity_SdkMapNew.this, SpotRectificationActivity.class);
                        bundle.putInt("spotId", selectObject.getTourId());
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                    }
                    GlobalParam.tourDataUpdate(9);
                    break;
                case R.id.forplay:
                    // Play or pause of the simulated route run. btnPlayEvent flips animalopen and
                    // starts or stops the map's line animation.
                    GlobalParam.tourDataUpdate(5);
                    btnPlayEvent();
                    break;
                case R.id.forplay_next:
                    // Stepping to the next or previous point first pauses the speech, marks the
                    // run as playing with the pause icon, and disables both step buttons.
                    // footIndexChangeEvent enables them again once the map layout reports the new
                    // spot index through footAnimEvent event 2.
                    MyApp.getInstance().getTtsServcie().pauseSpeak();
                    if(mapLayout!=null)
                        mapLayout.mMapLineAnim.jumpToNextForApp();
                    animalopen = true;
                    forplay.setBackgroundResource(R.drawable.re_pause);
                    banBtnStatus();
                    break;
                case R.id.forplay_last:
                    MyApp.getInstance().getTtsServcie().pauseSpeak();
                    if(mapLayout !=null)
                        mapLayout.mMapLineAnim.jumpToLastForApp();
                    animalopen = true;
                    forplay.setBackgroundResource(R.drawable.re_pause);
                    banBtnStatus();
                    break;
                case R.id.menu_close:

                    // The map layout is asked for its last camera state before the exit dialog
                    // opens, as the back key and createQuitDialog also do.
                    if(mapLayout != null)
                        mapLayout.getLastMapParam();

                    createExitDialog();
                    break;
                case R.id.menu_back:
                    // Leaves simulated-route mode. The drawn route line is removed, the markers
                    // are refreshed, and changeMapMode(false) brings the normal controls back.
                    if (mapLayout != null) {
                        mapLayout.clearRouteLine();
                        mapLayout.changeMarkerSatus();
                    }
                    changeMapMode(false);
                    break;
                case R.id.btn_camera:
                    // Photo capture goes through Bottom_btn_action(1), so the camera starts from a
                    // LaunchTask 200 ms after the fan folds.
                    mapLayout.getLastMapParam();
                    Bottom_btn_action(1);
                    break;
                default:
                    break;

                // This case is listed after default but is still reached, because a Java switch
                // picks its case by value, not by position. Search uses request 1003, the same as
                // the spot list, so a chosen result is handled by the same branch of
                // onActivityResult.
                case R.id.ll_search:
                    Intent searchIntent = new Intent(NewGuidMapActivity_SdkMapNew.this, SearchActivity.class);
                    Bundle searchbundle = new Bundle();
                    searchbundle.putInt("type", 0);
                    searchbundle.putInt("spinnerindex", 0);
                    searchbundle.putBoolean("forguid", true);
                    searchbundle.putBoolean("fromMap", true);
                    searchIntent.putExtras(searchbundle);

                    startActivityForResult(searchIntent, 1003);
                    startActivityAnimation();
                    break;
                }
            }
        }

    };

    private View view_hide;

    ImageView btn_fullmap, btn_mylocation;

    private Button btn_spot_list, btn_line, btn_sort, btn_find, btn_ctrl, btn_note, btn_recording, btn_camera;

    private PlayButton btn_miniplayer;

    ImageView menu_back;
    private Button menu_close;
    RelativeLayout showtop_spotdisplay;

    // 另一套控件
    Button btn_make_comment, btn_calib_spot;
    /**
     * True while the simulated route animation runs. btnPlayEvent reads it to choose between
     * stopping and starting, the step buttons set it, and onSpeakPause clears it.
     */
    boolean animalopen = false;

    ImageView forplay;
    ImageView forplay_next;
    ImageView forplay_last;

    /**
     * Static flag telling other code that this guide screen is active. onCreate sets it and only
     * the exit dialog's Yes button clears it; setEnterGuideUI writes each change to
     * bSpeakServiceStart.log.
     */
    public static boolean isEnterGuideUI = false;

    public static boolean getEnterGuideUI() {
        return isEnterGuideUI;
    }

    public static void setEnterGuideUI(boolean status) {
        MyApp.saveLogAbsolute("setEnterGuideUI status="+status, "bSpeakServiceStart.log");
        NewGuidMapActivity_SdkMapNew.isEnterGuideUI = status;
    }

    private void markerClick() {
        // Shows the play window for the selection and then starts it. For a SpotPlace, speech that
        // is already playing (state 1) is paused first, and the spot is queued and played only
        // when its type is below 100 or its score is at least 100; type 150 with score 80 just
        // shows the window. Any other ITourData is always queued through addManualSpotPlayItem and
        // started at position 0 in mode 1.
        if (selectObject!=null) {
            showPlayWindow(selectObject.getTourId(), false,false);
            if (selectObject instanceof SpotPlace) {
                SpotPlace sp = (SpotPlace) selectObject;
                if (MyApp.getInstance().getTtsServcie().getState() == 1) {
                    MyApp.getInstance().getTtsServcie().pauseSpeak();
                }
                if (sp.getType() < 100 || sp.getScore() >= 100.0) {
                    GlobalParam.getInstance().addManualSpotPlayItem(selectObject);
                    MyApp.getInstance().getTtsServcie().chooseStartPlay(selectObject, 0,1);
                }
            } else {
                GlobalParam.getInstance().addManualSpotPlayItem(selectObject);
                MyApp.getInstance().getTtsServcie().chooseStartPlay(selectObject, 0,1);
            }
        }
    }

    private void delayedHideBottom() {
        // Runs 4 s after a success message has been shown. The caller sets bottomLayoutLock, which
        // keeps the 1.5-second GPS check from replacing the strip during that time; the lock is
        // released here, once the strip is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatWindowService.clearLocationData();
                hideBottom();
                bottomLayoutLock = false;
            }
        }, 4000);
    }

    private void addTracePoint() {
        // Draws the footprint point whose timer id came with broadcast type 1009; 0 means no id
        // was given. The point is looked up on today's last trace line, which is created if
        // missing.
        if (currentTracePointId!=0) {
            TracePoint tp = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate().getTracePointForTimerId(currentTracePointId);
            if (tp!=null && mapLayout!=null) {
                mapLayout.addTracePointObjectWithApp(tp);
            }
        }
    }

    private void initSpotTypeData()
    {
        // Resets the web check state of all spot types and rebuilds webtypeselectlist. It then
        // ticks and registers as selected every list entry whose id equals a stored Spotindex id
        // between 0 and 99. The nested loops make rows × list-length comparisons; ids outside 0-99
        // are never ticked here.
        SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();
        mSpotTypeClass.resetallwebckeckstatiu();
        initMarkerTypeSelected();

        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
        for (int i=0;i<mSpotIndexForTypeSeriable.getmSpotindexSize();i++)
        {
            com.alnora.scqcs.ForJson.Spotindex msp=mSpotIndexForTypeSeriable.getSpotindex(i);
            if (msp.getId()>=0&&msp.getId()<=99)
            {
                for (int m=0;m<webtypeselectlist.size();m++)
                {
                    if (webtypeselectlist.get(m).getId()==msp.getId())
                    {
                        webtypeselectlist.get(m).setChecked(true);
                        GlobalParam.spotTypeSelected(webtypeselectlist.get(m),true);
                    }
                }
            }
        }
    }

    private void autoPlayChange(int id) {
        // Marks selectObject's tour id as playing on the map. Does nothing until both the map
        // layout and a selection exist.
        if (mapLayout!=null && selectObject!=null) {
            Log.e("test","mapLayout.autoPlayChange called "+selectObject.getTourId());
            mapLayout.autoPlayChange(selectObject.getTourId());
        }
    }

    /**
     * isOpenGpsDlg records that the open-GPS dialog has appeared once in this process. After that,
     * foropengps shows it again only inside the scenic area, and isOpenGpsDlgInSceneArea limits
     * that to one more showing, until the settings page returns with GPS still off.
     */
    public static boolean isOpenGpsDlg = false;
    public static boolean isOpenGpsDlgInSceneArea = false;

    private void foropengps() {
        // Asks the user to open the location settings. Outside the scenic area the dialog appears
        // once per process; inside it, it can appear once more with its own message, and choosing
        // "not now" there finishes the guide. The settings page returns with request code 102.
        dismissInfoDialog();
        if (isOpenGpsDlg) {
            // 如果在景区范围弹出框，则不封
            if (!LocalLocationService.getSceneArea()) {
                return;
            }
        }
        isOpenGpsDlg = true;

        if (isOpenGpsDlgInSceneArea) return; //如果在景区已经弹出，则不弹

        String strTitle = getResources().getString(R.string.txt_warning_title);
        String t1 = getResources().getString(R.string.togetgps);
        Log.v("test", "t1 " + t1);
        String positiveName = getResources()
                .getString(R.string.btn_gps_open);
        String negativeName = getResources().getString(R.string.btn_gps_notnow);


        if (LocalLocationService.getSceneArea()) { //景区范围
            isOpenGpsDlgInSceneArea = true;
            t1 = getResources().getString(R.string.togetgps_msg);
        }

        mInfoDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.alert_dialog_style).setIcon(R.drawable.icon)
                .setTitle(strTitle).setMessage(t1)
                .setPositiveButton(positiveName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The settings page is started from a new thread, and its result still
                        // comes back to onActivityResult under code 102, where GPS is checked
                        // again.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                startActivityForResult(
                                        new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        102);
                            }
                        }).start();
                    }
                }).setNegativeButton(negativeName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining inside the scenic area finishes the guide screen. Outside it,
                        // declining only closes the dialog.
                        if (LocalLocationService.getSceneArea()) { //景区范围
                            finish();
                        }
                    }
                }).create();
        // A finishing activity gets no dialog.
        if (!NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
            mInfoDialog.show();
        }
    }

    private void gpsLocationOk() {
        // Handles a location fix. The last location type becomes 2, which isLocation accepts, and
        // the map is centred on GlobalParam's last latitude, longitude and accuracy.
        // lastLocationTimer then takes GlobalParam's last fix time; the GPS check shows the
        // location error strip once that time is more than location_error_time (10 s) old.
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        mGlobalParam.setLastLocationType(2);

        if (mapLayout!=null) {
            Log.v("mylocation", "gpsLocationOk");
            mapLayout.initLatlng(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(), mGlobalParam.getLastAccuracy());
        }

        long timers = DateUtil.getMillis(); //获取当前最新的时间戳
        // When both the previous fix and the previous error play lie more than 10 s back and the
        // ring player is not playing, lastLocationErrorPlayTimer is moved to now. The early
        // returns for a phone call or recording mode then also skip the update of
        // lastLocationTimer below.
        if ((timers - lastLocationTimer > location_error_time) && (timers - lastLocationErrorPlayTimer > location_error_time)) { //间距超过 location_error_time
            if (RingPlayer.getShareRingPlayer().state() != 1) {
                lastLocationErrorPlayTimer = timers;
                if (GlobalParam.isCallPhoneStatus) return;
                if (MyApp.getInstance().recordingMode) return;

            }
        }

        lastLocationTimer = mGlobalParam.getLastTimer();
    }

    /**
     * Name of the chosen route, compared ignoring case. initView loads it from GlobalParam and
     * spotRoute saves it back there.
     */
    String lastTourLineName = "";
    static long lastLocationErrorPlayTimer = 0;

    /**
     * Keeps createQuitDialog from stacking dialogs. It is set when the quit dialog is shown and
     * cleared only in that dialog's 5-second timeout branch.
     */
    private boolean quitShowDialogLock = false;

    /**
     * Back closes one layer at a time: first the marker popup, then simulated-route mode (while
     * the play button is visible), then the map guide overlay, which also marks the guide dialog
     * as seen and starts the float window service. Only when none of these is open does the exit
     * dialog appear. The ring player is cleared on that last path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           if (mNewMapClick!=null && mNewMapClick.isVisible()) {
               mNewMapClick.hide();
           } else if (forplay.getVisibility() == View.VISIBLE) {
               if (mapLayout!=null) {
                   mapLayout.clearRouteLine();
               }
                changeMapMode(false);
            } else {
               mapLayout.getLastMapParam();

                RingPlayer.getShareRingPlayer().clear();
                if (mapGuide.isShow()) {
                    mapGuide.hide();
                    MyApp.getInstance().setGuideDialog(true);
                    MyApp.getInstance().startFloatWindowService();
                } else {
                    createExitDialog();
                }
            }
        }
        return false;
	}

    /**
     * Timer id of the last footprint point announced by broadcast 1009; 0 means none.
     */
    private long currentTracePointId = 0L;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        TimerTask checkgps = new TimerTask() {
            @Override
            public void run() {
                sendMessage(1012);
            }
        };
        timer = new Timer();
        timer.schedule(checkgps, 100, 1500);

        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The layout is built only once, so later resumes keep it. The Google variant is
                // also added as a listener on the fragment's touch view, which is why checkIsChina
                // keeps that fragment.
                if (mapLayout==null) {
                    if (isChina) {
                        mapLayout = new GaodeMapLayout(aMap, NewGuidMapActivity_SdkMapNew.this);
                    } else {
                        mapLayout = new GoogleMapLayout(gMap, NewGuidMapActivity_SdkMapNew.this);
                        mMySupportMapFragment.mTouchView.addListener(mapLayout);
                    }
                }
            }
        }, 400);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (timer != null) {
            timer.cancel();
        }

        manager.unregisterListener(listener);
    }

    MySupportMapFragment mMySupportMapFragment=null;
    private SensorManager manager;
    private SensorListener listener = new SensorListener();
    /**
     * Last spot-display switch received from the web interface with type 1005. A redraw is
     * triggered only when a new value differs from this one.
     */
    private boolean currentWebBtnStatus = true; //外部控制景点的展现
    /**
     * Tour id of the item auto-play started, from broadcast type 1006; -1 until one arrives.
     */
    private int currentPlayId = -1;
    /**
     * Message codes for `handler`. 1011 is handled as a location fix, 1012 as the periodic GPS
     * check and 1014 as a location timeout; 1010 and 1013 have no case there and fall to default.
     */
    final int TOUR_LINE_MARKER = 1010;
    final int TOUR_LINE_MARKER2 = 1011;
    final int TOUR_LINE_MARKER3 = 1012;
    final int TOUR_LINE_MARKER4 = 1013;
    final int TOUR_LINE_MARKER5 = 1014;
    /**
     * Spot types offered for filtering. initMarkerTypeSelected fills it; initSpotTypeData and the
     * add and edit spot results tick entries; PhotoWallAdapter copies it.
     */
    ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();

    private boolean isChina;
    private AMap aMap;
    private GoogleMap gMap;
    private MapGuide mapGuide;
    private android.support.v7.app.AlertDialog mInfoDialog;

    private CameraLib myCameraLib = null;
    Timer timer;
    /**
     * 10 s in milliseconds. A fix older than this counts as lost in the GPS check and in
     * gpsLocationOk.
     */
    long location_error_time = 1000 * 10;
    long lastLocationTimer = 0;

    /**
     * While true, the periodic GPS check leaves the bottom strip alone, so a temporary message
     * stays visible until its own timeout clears it.
     */
    private boolean bottomLayoutLock = false;

    private NewMapClick mNewMapClick;

    /**
     * Receives the actions registered in registerBoradcastReceiver, on the main thread. Web
     * interface events carry a type in WEBINFTERFACE_TYPE (default 1, which has no case) and are
     * mostly forwarded to `handler` as messages. The other actions are handled directly here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("WEB_INTERFACE_EVNET")) {
                int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                switch (type) {
                    case 1001:
                        sendMessage(TOUR_LINE_MARKER2);
                        break;
                    case 1004:
                        sendMessage(TOUR_LINE_MARKER5);
                        break;
                    case 1005:
                        // Identical repeated values cause no redraw; only a change sends message
                        // 1005.
                        boolean b = intent.getBooleanExtra("WEB_BTN_STATUS_CHANGE_TAG", true);
                        if (b != currentWebBtnStatus) {
                            currentWebBtnStatus = b;
                            sendMessage(1005);
                        }
                        break;
                    case 1006:
                        // The item is looked up before the message is sent, so case 1006 in
                        // `handler` can show the window only when selectObject matches
                        // currentPlayId. If the lookup fails, selectObject keeps its old value and
                        // normally does not match.
                        currentPlayId = intent.getIntExtra("APP_AUTO_PLAY_TAG", -1);
                        GeoCoordinate gc = MyApp.getSpotForTourId(currentPlayId);
                        if (gc!=null) {
                            selectObject = (ITourData) gc.getTag();
                        }
                        sendMessage(1006);
                        break;
                    case 1007:
                        sendMessage(1007);
                        break;
                    case 1009:
                        currentTracePointId = intent.getLongExtra("ADD_TRACE_POINT_ID_TAG", 0);
                        sendMessage(1009);
                        break;
                    case 1011:
                        // Type 1011 becomes message 2022, which switches the play window to the
                        // item the speech service is playing now.
                        sendMessage(2022);
                        break;
                }
            } else if (action.equals(MyApp.getInstance().getPackageName())) {  //gps定位成功
                //更新当前的地图
                gpsLocationOk();
            } else if (action.equals("TTSErrorQuitAction")) {
                // A speech error that ends playback only makes the map layout capture its camera
                // state.
                mapLayout.getLastMapParam();
            } else if (action.equals("TTSErrorAction")) {
                mapLayout.getLastMapParam();

                Log.e("test", "TtsServcie错误：重新注册迅飞。。。");
                // After a speech error during auto-play (play mode 1), the failing item is removed
                // from GlobalParam's play list by tour id. In every case the speech utility is
                // then created again and the speech service re-initialised with this activity.
                if (MyApp.getInstance().getTtsServcie().getPlayMode()==1) {
                    ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
                    if (td!=null) {
                        if (GlobalParam.getInstance().removeForId(td.getTourId())) {
                            Log.e("test", "TtsServcie错误: 自动播报失败景点删除成功 " + td.getTourName());

                            MyApp.appendLogContext("TtsServcie错误: 自动播报失败景点删除成功 " + td.getTourName());
                        }
                    }
                }
                MyApp.appendLogContext("TtsServcie错误：重新注册迅飞。。。");
                SpeechUtility.createUtility(NewGuidMapActivity_SdkMapNew.this, "appid=" + DefinitionAdv.XunFeiAppId + ",force_login=true");
                MyApp.getInstance().getTtsServcie().init(NewGuidMapActivity_SdkMapNew.this);
            } else if (action.equals("ImageDownAction")) { //景点图片下载更新图标
                // A download finished for the given tour id. When it is the selected item,
                // resetPlayWindowIcon reloads the thumbnail from the cache; -1 means no id was
                // sent.
                int id = intent.getIntExtra("ImageDownActionId", -1);
                if (id != -1) {
                    //如果选中的id是当前的id
                    if (null != selectObject) {
                        if (selectObject.getTourId() == id) {
                            resetPlayWindowIcon();
                        }
                    }
                    GeoCoordinate gc = MyApp.getSpotForTourId(id);
                    if (gc!=null) {
                        if (gc.getTag() instanceof ITourData) {
                            ITourData data = (ITourData) gc.getTag();
                            data.getIconPath();
                        }
                    }
                }
            }else if (action.equals("Tour_Create_Spot_Market_Icon")){//获取景点图片 生成
                // A new marker icon exists for the id. The marker is refreshed 1.5 s later if the
                // map layout exists, and -1 means no id was sent.
                final int  id=intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID",-1);
                if (id==-1) return;
                else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mapLayout!=null)
                                mapLayout.refreshMarkerIcon(id);
                        }
                    },1500);
                }
            } else if (action.equals("ADD_SPOT_EVENT")) {
                //新建的景区 更名成功
                if (DefinitionAdv.spNew != null) {
                    // A newly created spot, pending in DefinitionAdv.spNew, got its name.
                    // GlobalParam derives its id from the old and new names; the spot becomes
                    // non-local with that folder id, is registered under it and the markers are
                    // redrawn. spNew is cleared, so a second identical broadcast is ignored.
                    SpotPlace sp = DefinitionAdv.spNew;
                    String rename = intent.getStringExtra("ADD_SPOT_NAME");
                    int id = GlobalParam.getNewSpotId(sp.getName(), rename);
                    sp.setLocalSpot(false);
                    sp.setFoldername(id);
                    sp.setOnsiteName(rename);

                    GlobalParam.getInstance().addNewSpotPlace(sp);
                    MyApp.changeSpotForTourId(sp, id);
                    DefinitionAdv.spNew = null;
                    mapLayout.changeMarkerSatus();
                }
            } else if (action.equals("MODIFY_SPOT_EVENT")) {
                // A spot was modified. It is looked up first among the map's coordinates; failing
                // that, among the main tour data's explore spots, with ids above 200000 reduced by
                // 200000 (200015 becomes 15), and it is then removed from its parent scene's
                // explore list. Whatever spot is found is registered under its own tour id and
                // selected on the map.
                int tmpId = intent.getIntExtra("MODIFY_SPOT_ID", -1);
                if (tmpId != -1) {
                    SpotPlace mSpotPlace = null;
                    GeoCoordinate gc = MyApp.getSpotForTourId(tmpId);
                    if (gc!=null && gc.getTag()!=null) {
                        mSpotPlace = (SpotPlace) gc.getTag();
                    }
                    if (mSpotPlace==null) {
                        int id = tmpId;
                        if (tmpId > 200000) {
                            id = tmpId - 200000;
                        }
                        ITourData tourData = MyApp.getInstance().getMainTourData();
                        if (tourData != null) {
                            if (tourData instanceof CityObject)
                                mSpotPlace = ((CityObject) tourData).searchExploreSpotForId(id);
                            else if (tourData instanceof SceneObject)
                                mSpotPlace = ((SceneObject) tourData).searchExploreSpotForId(id);
                        }
                        if (mSpotPlace != null) {
                            SceneObject so = MyApp.getInstance().getSceneObject(mSpotPlace.getParentId());
                            if (so != null)
                                so.removeExploreSpotForId(mSpotPlace.getFoldername());
                        }
                    }
                    if (mSpotPlace!=null) {
                        MyApp.changeSpotForTourId(mSpotPlace, mSpotPlace.getTourId());
                        mapLayout.selectPoi(mSpotPlace.getTourId());
                    }
                }
            }
        }
    };

    /**
     * Tells the select dialog's button whether it adds a new spot (true) or edits the selected
     * one.
     */
    boolean bSetNewSpot = false;

    private CameraLibNative myCameraLibNative = null;

    int tmp = 0;

    /**
     * Which message the bottom strip shows: -1 for none, otherwise one of the BOTTOM_LAYOUT_
     * codes. The GPS check compares against it so that it does not rebuild a strip that is already
     * showing.
     */
    private int bottomLayoutType = -1;

    /**
     * Slide animations used by setControlStatus, changeMapMode and the top panel. The init methods
     * called at the start of onCreate fill each set before any view uses it.
     */
    AnimationSet layoutTansShowAnim  = new AnimationSet(true);
    AnimationSet layoutTansHideAnim = new AnimationSet(true);

    AnimationSet buttonTransLeftShowAnim = new AnimationSet(true);
    AnimationSet buttonTransLeftHideAnim = new AnimationSet(true);

    AnimationSet buttonTransRightShowAnim = new AnimationSet(true);
    AnimationSet buttonTransRightHideAnim = new AnimationSet(true);

    AnimationSet topTransShowAnim = new AnimationSet(true);
    AnimationSet topTransHideAnim = new AnimationSet(true);

    private int animationDuration = 200;

    /**
     * Button sizes in pixels, all set to 80 dp by initBottomButtons. showButtons and hideButtons
     * use them to compute where the fan animation starts and ends.
     */
    private int btn_camera_radius = 0;
    private int btn_recording_radius = 0;
    private int btn_note_radius = 0;
    private int btn_ctrl_radius = 0;

    /**
     * Read from the IsOffline extra in onCreate; false when the extra is absent.
     */
    boolean IsOffline = false;

    /**
     * Runs the once-a-second distance refresh when there is no compass. It is cancelled in
     * onDestroy.
     */
    Timer timerTask = new Timer();
    /**
     * Read by the menu layout's touch listener; while true, a touch-down there is consumed.
     */
    private boolean buttonopen = false;

    // Picks AMap or Google Maps by the configured map type and inflates the matching map fragment
    private boolean checkIsChina(){
        // Map type -1 lets GlobalParam decide from the user's region, 1 forces Google Maps, and
        // any other value selects AMap. setContentView runs here, so this method must come before
        // any findViewById. It returns the same value it stores in isChina.
        int mapType = LocalLocationService.getMapType();
        if(mapType == -1){
            isChina =  GlobalParam.getInstance().checkUserIsChina(true);
        }else if(mapType == 1){
            isChina = false;
        }else{
            isChina = true;
        }
        Log.e("test", "mapType " + mapType + "  isChina " + isChina);
        setContentView(R.layout.new_guidmap_new);
        View view = null;
        LinearLayout ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
        if (isChina){
        	view = LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
        	ll_replace.addView(view);
        	SupportMapFragment amapSupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.amap_fragment);
            // getMap returns the map directly. It is set to the normal map type with every gesture
            // except rotation enabled; the built-in compass, location and zoom buttons are off and
            // the scale bar is on.
            aMap = amapSupportMapFragment.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            UiSettings uiSettings=aMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            return true;
        }else{
        	view = LayoutInflater.from(this).inflate(R.layout.layout_gmap_fragment, null);
        	ll_replace.addView(view);
        	// Kept in mMySupportMapFragment because onResume attaches the Google map layout to
        	// this fragment's touch view. The UI settings match the AMap branch, except that no
        	// scale control is set.
        	mMySupportMapFragment = (MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
            gMap = mMySupportMapFragment.getMap();
            com.google.android.gms.maps.UiSettings uiSettings=gMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
        }
        return false;
    }
    TextView play_audiotime;
    RoundedImageView imgView;
    RatingBar ratingBar;
    Button btn_rg_play;
    RelativeLayout route_layout;
    RelativeLayout layout_foot;
    RelativeLayout main_frame3;
    private LinearLayout ll_exception;
    RelativeLayout bt_left;
    LinearLayout bt_center;
    RelativeLayout relativelayout_menu;
    private LinearLayout rl_search;
    private Button btn_thirdparty_navi;

    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;
    long lastWebviewLoadFinishTimer = 0;
    NetworkStateReceiver mNetworkStateReceiver;

   ImageView Interpretation;
   Button tosmall;
   TextView playradio_name;
   TextView playradio_time;
   LinearLayout for_daoyouyuying;
    /**
     * Formatted length of the current audio. It is put back into the time text when playback
     * stops.
     */
    String playtotaltime;

    /**
     * True after the record dialog interrupted audio playback. The next press of the top play
     * button then resumes from TourWebAppInterface's stored percentage instead of the start.
     */
    boolean playtoppause = false;

    /**
     * Tour id the top window is showing. onSpeakProgress updates the time text only for this id.
     */
    int topplayedid = -1;

    protected final Handler mHandler = new Handler();
    /**
     * Keeps the playing time current. While topaudioplay is true, each run calls updateSeekBar,
     * which posts this runnable again 200 ms later. The loop ends once topaudioplay is false or
     * the callbacks are removed.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
    	@Override
        public void run() {
    		if (topaudioplay) {
    			updateSeekBar();
    		}
        }
    };
    View view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: listeners and animations come first, checkIsChina inflates the layout
        // before initView looks up views, and the main tour data may be replaced from the intent
        // before initView and the density check read it.
        super.onCreate(savedInstanceState);
        MyApp.getInstance().clearAllNotify();

        RingPlayer.getShareRingPlayer().addListener(this);
        MyApp.getInstance().getTtsServcie().addListener(this);

        MyApp.saveLogAbsolute("onCreate  setEnterGuideUI(true)", "bSpeakServiceStart.log");
        setEnterGuideUI(true);

        initTransAnim();
        initTransHideAnim();
        initButtonTransLeftShowAnim();
        initButtonTransLeftHideAnim();
        initButtonTransRightShowAnim();
        initButtonTransRightHideAnim();
        initTopTransShowAnim();
        initTopTransHideAnim();

        updatePopGpsTimer();

        // Keeps the screen on while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (MyApp.getInstance().getGuideDialog()) {
            MyApp.getInstance().startFloatWindowService();
        }

        GlobalParam.createTourFilterMarker(DefinitionAdv.getTourFilterPath());

        initSpotTypeData();

        MyApp.getInstance().getTtsServcie().init();

        // Inflates the layout and the map fragment; this must stay before initView and every other
        // view lookup.
        isChina = checkIsChina();

        mNewMapClick =new NewMapClick(this);
        mNewMapClick.mOnMapClickStateChangedListener = this;

        lastWebviewLoadFinishTimer = DateUtil.getMillis();

        initAnim();


        // type and id default to -1 when missing. Only an item that is found replaces
        // mainTourData, so a bad extra keeps the current main data.
        android.os.Bundle bundle = getIntent().getExtras();
        if( null != bundle){
            IsOffline = bundle.getBoolean("IsOffline", false);
            // Opened for one item (DetailActivity's map button): the map shows that item, which the detail page has loaded.
            ITourData opened = MyApp.getInstance().getTourData(bundle.getInt("type", -1), bundle.getInt("id", -1));
            if (opened != null) {
                MyApp.getInstance().mainTourData = opened;
            }
        }

        initView();

        // Without a compass, a timer starting after 1 s sends message 1 to distance_handler every
        // second so the distance text still updates.
        if (!MyApp.getInstance().withCompass())
        {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    distance_handler.sendEmptyMessage(1);
                }
            };
            timerTask.schedule(task, 1000, 1000);
        }

        GlobalParam.tourDataUpdate(1);

        // The density of the main city or scene sets the static ResetMapTimer: below 1000 it is 20
        // s, otherwise 60 s. With no main data, or another type, density stays 0 and 20 s applies.
        int desity = 0;
        ITourData td = MyApp.getInstance().getMainTourData();
        if(td != null){
            if(td instanceof CityObject ){
                CityObject obj = (CityObject)td;
                desity = obj.getCity_densitys();
            }else if(td instanceof  SceneObject){
                SceneObject obj = (SceneObject)td;
                desity = obj.getScene_densitys();
            }
        }
        if(desity < 1000){
            AbstractMapLayout.ResetMapTimer = 20 * 1000;
        }else{
            AbstractMapLayout.ResetMapTimer = 60 * 1000;
        }

        FloatWindowService.startSpeakService();
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        Log.v("mylocation", "NewGuidMapActivity_SdkMapNew oncreate\u3000" + mGlobalParam.getLastLat() + " "
                + mGlobalParam.getLastLng() + " " + mGlobalParam.getLastAccuracy());
        long l = System.currentTimeMillis() - mGlobalParam.getLastTimer();
        // A positive stored accuracy means an earlier fix exists. mapLayout is still null at this
        // point, because onResume builds it later, so gpsLocationOk only updates the location type
        // and timers here.
        if(mGlobalParam.getLastAccuracy() > 0) {
            Log.v("mylocation","NewGuidMapActivity_SdkMapNew gpsLocationOk() called　");
            gpsLocationOk();
        }
    }

    private void initView() {
        // Looks up the views of the inflated layout, wires their listeners, creates the popups,
        // the compass and the map guide, and registers both receivers, which onDestroy
        // unregisters. It needs the layout from checkIsChina.
        initBottomButtons();
        initRightButton();

        menu_close = (Button)findViewById(R.id.menu_close);
        menu_close.setOnClickListener(onclicklistener);
        rl_search = (LinearLayout) findViewById(R.id.ll_search);
        rl_search.setOnClickListener(onclicklistener);
        btn_spot_list = (Button) findViewById(R.id.btn_spot_list);
        btn_spot_list.setOnClickListener(onclicklistener);
        menu_back = (ImageView)findViewById(R.id.menu_back);
        menu_back.setOnClickListener(onclicklistener);

        lastTourLineName = GlobalParam.getInstance().getLastTourLineName();

        compass = new CompassTool(this);
        compass.setCompassArrow((ImageView) findViewById(R.id.main_image_arrow));
        TextView tvSpotDist = (TextView) findViewById(R.id.play_spotdistance);
        compass.setCompassDistance(tvSpotDist);
        // Without a compass the distance text is set to 16 sp.
        if (!MyApp.getInstance().withCompass())
            tvSpotDist.setTextSize(16);


        imgView = (RoundedImageView) findViewById(R.id.imgTitle);
        // The picture opens the detail page only while the top panel is visible.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
                    startSceneOrSpotPlaceShow(selectObject);
                }
            }
        });

        showtop_spotdisplay = (RelativeLayout) findViewById(R.id.showtop_spotdisplay);
        showtop_spotdisplay.setOnClickListener(null);

        btn_miniplayer = (PlayButton) findViewById(R.id.btn_miniplayer);
        // Tapping a played item selects it when its tag id is found on the map, shows the play
        // window and starts playback at 0 in mode 1. If the lookup fails, selectObject keeps its
        // previous value and that item is shown and played. A missing point tag only shows a
        // toast.
        ttsPlayedPopupWindow = new TTSPlayedPopupWindow(btn_miniplayer);
        ttsPlayedPopupWindow
                .setOnPlayedItemPressListener(new TTSPlayedPopupWindow.OnPlayedItemPressListener() {
                    @Override
                    public void onPlayedItemPress(int position) {
                        PointTag pt = ttsPlayedPopupWindow
                                .getPlayedPointTag(position);
                        if (pt != null) {
                            GeoCoordinate coord = MyApp.getSpotForTourId(pt.getTagId());
                            if (coord != null && coord.getTag() instanceof ITourData) {
                                selectObject = (ITourData)coord.getTag();
                            }
                            showPlayWindow(pt.getTagId(), false, false);
                            MyApp.getInstance().getTtsServcie().chooseStartPlay(selectObject, 0.0f, 1);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Can not find related Place",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        btn_miniplayer.setOnClickListener(onclicklistener);
        relativelayout_menu = (RelativeLayout) findViewById(R.id.relativelayout_menu);
        // Only a touch-down is consumed, and only while buttonopen is true; all other touches pass
        // through to the views beneath.
        relativelayout_menu.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean status = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (buttonopen) {
                            showLinearMenus();
                            status = true;
                        }
                        break;
                    default:
                        break;
                }
                return status;
            }
        });
        view_hide = findViewById(R.id.view_hide);
        view_hide.setOnClickListener(onclicklistener);

        Interpretation = (ImageView) findViewById(R.id.Interpretation);
        tosmall = (Button)findViewById(R.id.tosmall);
        playradio_name = (TextView) findViewById(R.id.playradio_name);
        playradio_time = (TextView) findViewById(R.id.playradio_time);
        for_daoyouyuying = (LinearLayout) findViewById(R.id.for_daoyouyuying);
        manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        btn_fullmap = (ImageView) findViewById(R.id.btn_fullmap);
        btn_mylocation = (ImageView) findViewById(R.id.btn_mylocation);
        btn_calib_spot = (Button) findViewById(R.id.btn_calib_spot);
        btn_calib_spot.setOnClickListener(onclicklistener);
        btn_make_comment = (Button) findViewById(R.id.btn_make_comment);
        btn_make_comment.setOnClickListener(onclicklistener);

        btn_thirdparty_navi = (Button) findViewById(R.id.btn_thirdparty_navi);
        thirdpartyNavigationUtil = new ThirdpartyNavigationUtil(this, btn_thirdparty_navi);

        btn_fullmap.setOnClickListener(onclicklistener);
        btn_mylocation.setOnClickListener(onclicklistener);

        route_layout = (RelativeLayout) findViewById(R.id.route_layout);
        layout_foot = (RelativeLayout) findViewById(R.id.layout_foot);
        forplay = (ImageView)findViewById(R.id.forplay);
        forplay_last = (ImageView)findViewById(R.id.forplay_last);
        forplay_next = (ImageView)findViewById(R.id.forplay_next);

        forplay.setOnClickListener(onclicklistener);
        forplay_last.setOnClickListener(onclicklistener);
        forplay_next.setOnClickListener(onclicklistener);
        ll_exception = (LinearLayout) findViewById(R.id.ll_exception);

        // Connectivity changes reach NetworkStateReceiver, which shows a toast when the network is
        // gone.
        mNetworkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);

        registerBoradcastReceiver();

        // Shrinking the guide voice panel shows the animated Interpretation icon in its place.
        // Tapping that icon stops the animation and brings the panel back.
        tosmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Interpretation.setVisibility(View.VISIBLE);
                for_daoyouyuying.setVisibility(View.GONE);
                Interpretationopen();
            }
        });
        Interpretation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Interpretationclose();
                Interpretation.setVisibility(View.GONE);
                for_daoyouyuying.setVisibility(View.VISIBLE);
            }
        });


        // Starting the timer at now gives 10 s before the first "no location" strip can appear.
        lastLocationTimer = DateUtil.getMillis();
        btn_rg_play = (Button) findViewById(R.id.btn_rg_play);
        // Top play button, active only while the top panel is shown. Starting plays the selected
        // item's audio from the stored percentage after a record-dialog pause, otherwise from 0,
        // then starts the seek-bar loop and marks the item on the map. Stopping halts the audio,
        // lets the speech service resume later, ends the loop and restores the full-length text.
        btn_rg_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (showtop_spotdisplay.getVisibility() != View.GONE) {
                    updatetimer();
                    Log.e("test","topaudioplay "+topaudioplay);
                    MyApp.saveLog(MyApp.getTimeShort()
                            + " \u70b9\u51fb\u64ad\u62a5\u6309\u94ae\uff1a"
                            + topaudioplay, "2015-10-19.log");
                    if (!topaudioplay) {
                        setAudioTime("00:00", "00:00");
                        if (playtoppause) {
                            TourWebAppInterface.spotAudioPlayNew(selectObject,true,TourWebAppInterface.getPercentage());
                            playtoppause = false;
                        }else{
                            TourWebAppInterface.spotAudioPlayNew(selectObject,true,0);
                        }
                        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
                        setAudioPlayStatus(true);
                        updateSeekBar();
                        autoPlayChange(topplayedid);

                    } else {
                        TourWebAppInterface.spotAudioPlayNew(selectObject, false, 0);
                        MyApp.getInstance().getTtsServcie().delayedPlay();
                        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
                        setAudioPlayStatus(false);
                        mHandler.removeCallbacks(mUpdateSeekBar);
                        setAudioTime(playtotaltime, "");
                        if(mapLayout!=null) {
                            mapLayout.audioStop(topplayedid);
                        }
                    }
                }
            }
        });
        play_spotname = (TextView) findViewById(R.id.play_spotname);
        play_spotname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSceneOrSpotPlaceShow(selectObject);
            }
        });
        bt_left = (RelativeLayout) findViewById(R.id.bt_left);
        main_frame3 = (RelativeLayout) findViewById(R.id.main_frame3);

        // The whole frame around the button behaves as the play button.
        main_frame3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btn_rg_play.performClick();
            }
        });


        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        play_audiotime = (TextView) findViewById(R.id.play_audiotime);
        bt_center = (LinearLayout) findViewById(R.id.bt_center);

        // The floating map controls start hidden; footAnimEvent 1999 shows them.
        hideMapEvent();

        mapGuide = new MapGuide(this);
    }

    private void startSceneOrSpotPlaceShow(ITourData selectObject) {
        // Opens the page that fits the item. A SpotPlace goes to its detail page; a SceneObject
        // goes to SubSceneActivity with its scene id. A CityObject, null or any other type opens
        // nothing.
        if (null != selectObject) {

            if (selectObject instanceof SpotPlace) {
                startSpotPlaceShow((SpotPlace)selectObject);
            }else if (selectObject instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject)selectObject;
                int sub_scene_id = sceneObject.getScene_id();

                Bundle bundle = new Bundle();
                bundle.putInt("sub_scene_id",sub_scene_id);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, SubSceneActivity.class);
                startActivity(intent);
            }else if(selectObject instanceof CityObject){
            }
        }
    }

	/**
	 * Static copy of the last isAutoPlay value passed to showPlayWindow.
	 */
	public static boolean bIsAutoPlay = false;
    Boolean btn_restartclickable = true;
    long lastUserTouchTimer = 0;
    long popOpenGpsTimer = 0;
    ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
    /**
     * Temporary file the record dialog writes to. The name is fixed under the temp path, so each
     * new recording replaces the last one until it is saved.
     */
    private String strFilePath = "";//保存路径
    private String tempFName = "recaudio_";
    Button ok_save, cancel_save, btn_play, btn_restart;
    TextView re_time, play_spotname;
    AlertDialog choiceDialog ;
    
    Timer re_timer;
    /**
     * Length recorded so far in milliseconds, derived from the timer ticks. A recording under 1000
     * ms is discarded on release.
     */
    int record_mintag;
    /**
     * Playback position of the recording, as RingPlayer.progress returns it, for the dialog's time
     * text.
     */
    int s;//最后播放时间点
    /**
     * Duration of the current audio as AudioUtil returns it; it is formatted into playtotaltime.
     */
    int audiodirection;
    /**
     * True while the recording is being played back in the dialog.
     */
    boolean playing = false;
    /**
     * True while the record dialog is open after its playback was started; playStoping reads it to
     * reset the dialog's time text.
     */
    boolean record_appear = false;
    /**
     * Set by record() only after the recorder has started; the touch-up handler stops the recorder
     * only when this is set.
     */
    private boolean isruning = false;
    Handler handler_timeprogress = new Handler();
    boolean dialogrecord = false;
    /****     录音  end  ****/
    
    public void toplayreset(ITourData td) {
        // Resets the top button to the play icon and shows the item's name with either 00:00 or
        // its full audio length. It does not change playback itself.
        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
        if(td!=null){
        	play_spotname.setText(td.getTourName());
            if(!td.isAudio()){
            	setAudioTime("00:00", "");
            }else{
                audiodirection = AudioUtil.getAudioDuration(td.getAudioPath());
                playtotaltime = AudioUtil.getDurationFormat(audiodirection);
                setAudioTime(playtotaltime, "");
            }
       	 	play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
        }
	}
	
	protected void updateSeekBar() {
	    // One step of the seek-bar loop. While the ring player plays (state 1) its progress is
	    // shown; otherwise the button gets the pause icon. It always schedules mUpdateSeekBar 200
	    // ms later, which calls back here only while topaudioplay is true.
	    updatetimer();
	    int state = RingPlayer.getShareRingPlayer().state();
	    if(state==1){
	        setAudioTime(RingPlayer.getShareRingPlayer().getPlayProgress(),"");
	    }else {
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
        }
	    mHandler.postDelayed(mUpdateSeekBar,200);
	}
	
	
    public void registerBoradcastReceiver() {
        // Every action added here needs a branch in mBroadcastReceiver. The receiver is
        // unregistered in onDestroy, so this must run once per creation.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        myIntentFilter.addAction("ImageDownAction");  //软件界面动态传递
        myIntentFilter.addAction("TTSErrorAction");//给点播放文本错误
        myIntentFilter.addAction("TTSErrorQuitAction");//结束当前播放
        myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");//创建图标
        myIntentFilter.addAction("ADD_SPOT_EVENT");//增加学习点
        myIntentFilter.addAction("MODIFY_SPOT_EVENT");//修改学习点
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void startSpotPlaceShow( SpotPlace spInput ){
    	// Opens the spot detail page with a one-item list at position 0, marked as coming from the
    	// guide and not from search. A null spot is only logged.
    	if( spInput == null )
    		Log.e("test", "startSpotPlaceShow null...");
    	else{
    		Log.e("test", "startSpotPlaceShow "+spInput.getTourId() + " "+spInput.getTourName());
    		Intent localIntent;
   	        Bundle bundle = new Bundle();
   	        bundle.putInt("spinnerindex", 0);
   	        bundle.putInt("listposi", 0);
   	        bundle.putBoolean("forguid", true);
   	        bundle.putBoolean("forsearch", false);
   	        ArrayList<SpotPlace> listSpot = new ArrayList<SpotPlace>();
   	        listSpot.add( spInput );
   	        bundle.putSerializable("list", listSpot);
   	        localIntent = new Intent(this, DetailSpotTestActivity.class);
   	        localIntent.putExtras(bundle);
   	        startActivity(localIntent);
   	        startActivityAnimation();
        }
    }
    
    private void updatetimer(){
        // Time of the last user action, in DateUtil milliseconds.
        lastUserTouchTimer = DateUtil.getMillis();
    }
    private void updatePopGpsTimer(){
        popOpenGpsTimer = DateUtil.getMillis();
    }
    
    private void resetPlayWindowIcon(){
        // Shows the selected item's thumbnail: the cached bitmap when the file exists, otherwise
        // the default picture. Only a thumbnail name of exactly 32 characters starts a background
        // download. When an ImageDownAction broadcast later names this item, this method runs
        // again.
        if( selectObject != null){
            String iconPath = selectObject.getThumbPath();
            Log.e("test", "重置景点缩略图  "+iconPath);
            Bitmap bmp = null;
            if(iconPath != null && new File(iconPath).exists()){
                bmp = mImageDownLoader.showCacheBitmap(iconPath);
            }
            imgView.setImageBitmap(null);
            if (bmp == null) {
                if(selectObject.getThumbName().length()==32) {
                    new Thread(new ImageDownloadRunnable(selectObject.getTourId(),selectObject.getThumbName(),iconPath)).start();
                }
                imgView.setImageResource(R.drawable.defaultpicture);
            }else {
                imgView.setVisibility(View.VISIBLE);
                imgView.setImageBitmap(bmp);
            }
            play_spotname.setText(selectObject.getTourName());
            play_audiotime.setText(getString(R.string.wait_xf_info));
        }
    }
    private void showPlayWindowUIChange( ITourData td ){
        // Refreshes the top window for an item the speech service switched to. The type is read
        // from selectObject, which the callers set to td beforehand. The rating is score/20, so 90
        // gives 4.5 stars; the frame and rating show for types 1-99 and for items that are not a
        // SpotPlace (-1). Items without audio get a disabled button, and tour type 2 hides
        // correction and relabels comment.
        if( td != null ){
            int type = -1;
            float fScore = (float) ((float)td.getTourScore()/20.0);
            if( selectObject instanceof SpotPlace )
            {
                SpotPlace sp = (SpotPlace) selectObject;
                type = sp.getType();
            }
            resetPlayWindowIcon();
            if ((type>0&&type<100)||type==-1) {
                main_frame3.setVisibility(View.VISIBLE); 
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(fScore);
            } else {
                main_frame3.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
            }
            updatetimer();
            topplayedid = td.getTourId();
  
            if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
                TopSPotDisplayStatusChange(true);// 投影景区名称  
            }
            play_spotname.setText(td.getTourName());
            if(td.isAudio()){
            	btn_rg_play.setEnabled(true);
                btn_rg_play.setClickable(true);
                audiodirection = AudioUtil.getAudioDuration(td.getAudioPath());
                playtotaltime = AudioUtil.getDurationFormat(audiodirection);
                setAudioTime(playtotaltime,"");
                play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
            }else{
            	btn_rg_play.setEnabled(false);
                btn_rg_play.setClickable(false);
                setAudioTime(getResources().getString(R.string.noaudio),"");
                play_audiotime.setTextColor(getResources().getColor(R.color.huise));
                play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
            }
            updatetimer();
            if (td.getTourType() == 2) {
                btn_calib_spot.setVisibility(View.GONE);
                btn_make_comment.setText(getString(R.string.txt_make_comment_scenic));
            } else {
                btn_calib_spot.setVisibility(View.VISIBLE);
                btn_make_comment.setText(getString(R.string.txt_make_comment));
            }
        }
    }
    
    private void showPlayWindow( int spotId, boolean isAutoPlay, boolean shownextreadyplay ){
        // Opens or refreshes the top play window for selectObject; spotId becomes topplayedid. The
        // rating is always shown, and the play frame appears for types 1-99, non-spots (-1) and
        // spots scoring exactly 100. A manual open pauses speech; auto-play, or speech still
        // playing, starts the seek-bar loop and marks the item as playing.
        if( selectObject != null){
            bIsAutoPlay = isAutoPlay;
            ITourData td = selectObject;
            int type = -1;
            float fScore = (float) ((float)td.getTourScore()/20.0);
            boolean isGoodSp = false;
            if( selectObject instanceof SpotPlace )
            {
                SpotPlace sp = (SpotPlace) selectObject;
                type = sp.getType();
                if( sp.getScore() == 100.0 ){
                    isGoodSp = true;
                }
            }
            resetPlayWindowIcon();
            main_frame3.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(fScore);
            if ((type>0&&type<100) || type == -1 || isGoodSp ) { // -1:未标注 
                main_frame3.setVisibility(View.VISIBLE);
            }
            
            TtsServcie tts = MyApp.getInstance().getTtsServcie();
            if( !isAutoPlay )
                tts.pauseSpeak();

            updatetimer();
            setAudioPlayStatus(false);
            topplayedid = spotId;
            if (isAutoPlay || (MyApp.getInstance().getTtsServcie().getState() == 1)) {
                updateSeekBar();
                autoPlayChange(currentPlayId);
                setAudioPlayStatus(true);
                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
            } else {
                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
                setAudioPlayStatus(false);
            }
            if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
                TopSPotDisplayStatusChange(true);
            }
            
            if(td.isAudio()){//有音频可能是景点和景区，需区分
                btn_rg_play.setEnabled(true);
                btn_rg_play.setClickable(true);
                audiodirection = AudioUtil.getAudioDuration(td.getAudioPath());
                playtotaltime = AudioUtil.getDurationFormat(audiodirection);
                setAudioTime(playtotaltime,"");
                play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
            }
            updatetimer();
            if (td.getTourType() == 2) {
                btn_calib_spot.setVisibility(View.GONE);
                btn_make_comment.setText(getString(R.string.txt_make_comment_scenic));
            } else {
                btn_calib_spot.setVisibility(View.VISIBLE);
                btn_make_comment.setText(getString(R.string.txt_make_comment));
            }
        }
    }
    
    private void showLinearMenus() {}
    
/****                        录音   begin                     ****/
    private void DialogForRecord()        
	{  
    	// Opens the voice-recording dialog. Audio that is playing is paused first and its position
    	// stored, so the play button can resume it. Recording mode is switched on here and
    	// switched off 2 s after the dialog is saved or closed. An earlier temporary recording is
    	// deleted.
    	btn_restartclickable = true;
    	dialogrecord = true;
    	
    	boolean bIsPlaying = false;
    	if(topaudioplay) {
    		bIsPlaying = true;
    	}
    	if(bIsPlaying) {
    		playtoppause = true;
    		TourWebAppInterface.setPercentage(RingPlayer.getShareRingPlayer().playProgress());
    		TourWebAppInterface.spotAudioPlayNew(selectObject, false, 0);
    		btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            setAudioPlayStatus(false);
            mHandler.removeCallbacks(mUpdateSeekBar);
    	}
    	
        MyApp.getInstance().startRecordingMode();
        
		strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
		path = new File(strFilePath);
		// Creates the temp folder if it is missing before the recorder writes there.
		path.getParentFile().mkdirs();      
		if(path.exists()) {
		path.delete();             
		}     
		choiceDialog = new AlertDialog.Builder(this).create();// new出alert对象 
		choiceDialog.setCanceledOnTouchOutside(false);
		choiceDialog.show();
		Window localWindow = choiceDialog.getWindow();//获得的Window对象，它代表任何视图组成的整个外观框架  
		// The custom layout replaces the dialog's content after show(); its views are then found
		// through this window.
		localWindow.setContentView(R.layout.dialogforrecord);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom layout bring up the soft
		// keyboard.
		choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		re_time = (TextView)localWindow.findViewById(R.id.re_time);  
		btn_restart = (Button)localWindow.findViewById(R.id.restart);
		// Press-and-hold recording. A touch-down starts the tick timer at once and, after 1 s on a
		// worker thread, the recorder. A touch-up stops the timer, waits for that thread, stops
		// and releases the recorder, and then either discards a recording under 1000 ms or shows
		// the play, save and cancel buttons.
		btn_restart.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int i = event.getAction();
				switch (i) {
				case MotionEvent.ACTION_DOWN:
					// The flag keeps a second touch-down from starting another recording before
					// the first one is released.
					if(btn_restartclickable == true) {   
						btn_restartclickable = false;
						isruning = false;
						record_mintag = 0;
						if(path.exists()) { 
							path.delete();
						}
						re_time.setTextColor(getResources().getColor(R.color.red));
				        re_time.setTextSize(getResources().getDimension(R.dimen.sildersizelarge));
				    	
				                GenUtil.print("NewGuidMapActivity", "--->Recording started!");  
							 	thread = new Thread(new Runnable(){
											@Override
											public void run() {
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												record();
											}                     
		                		});
		                		thread.start();                     
		                		startTimer();  
		                	}  
					break;
					
				case MotionEvent.ACTION_UP:
					
					if(btn_restartclickable == false) {    
						re_timer.cancel();
						try {                   
							thread.join();                  
							}  
						catch (InterruptedException e) {                      }  
						// The recorder is stopped and released only when isruning is set; the
						// join above lets a release during the one-second delay see the
						// recorder that record() started. A stop that fails still releases it.
						if(isruning) {                                 
							if (mMediaRecorder != null) {                           
								try {               
									mMediaRecorder.stop();   
								}
								catch (Exception e) {     
									e.printStackTrace();                  }
								mMediaRecorder.release();                
								mMediaRecorder = null;                  }  
							             }  
								                          
									                     
						// Released after 7 ticks of 100 ms, record_mintag is 700 and the take is
						// discarded with message 1099; after 15 ticks it is 1500 and kept.
						if(record_mintag < 1000) {  
							sendMessage(1099);  
							resetall();                     
							}              
						else { 
							playbtn_nodisplay();                     
							}  
							btn_restartclickable = true;              }  
							break;
					
				default:
					break;
				}				
				// Returning false leaves the button's own press handling in place.
				return false;
			}
			
		});
		btn_play = (Button)localWindow.findViewById(R.id.btn_play);
		// Toggles playback of the recording. Stopping shows 00:00 over the length and pauses the
		// player. Starting plays the temp file from 0 and starts the one-second updates of
		// runnableUi.
		btn_play.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				record_appear = true;
				// Length in whole seconds; integer division turns 2500 ms into 2.
				String time1 = OtherUtil.FormatDuration_re(record_mintag/1000);
				if(playing){
					resetTime(time1);
					GenUtil.print("test", "停止播放");
					playing = false;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					RingPlayer.getShareRingPlayer().pausePlayback();
				}else {
					s = 0;
					playing = true;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
					RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, 
							getResources().getString(R.string.btn_record), 0);
					handler_timeprogress.post(runnableUi);
				}
			}
			
		});
		
		ok_save = (Button)localWindow.findViewById(R.id.ok_save);
		// Saving stops playback, moves the file into place and adds a footprint action, then
		// closes the dialog; recording mode ends 2 s later.
		ok_save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				resetall();
				recordsave();
				record_appear = false;
				choiceDialog.cancel();	
				
				Handler handler = new Handler();    
                handler.postDelayed(new Runnable(){    
                    public void run() {    
                    	MyApp.getInstance().stopRecordingMode();
                    }    
                 }, 2000);   
				dialogrecord = false;
				updatetimer();
				
			}
			
		}); 
		
		cancel_save = (Button)localWindow.findViewById(R.id.cancel_save);
		// Discards the take inside the dialog only. Playback stops and the record button returns
		// for a new try; the file itself is deleted on the next touch-down.
		cancel_save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				resetall();
				playbtn_display();	
			}
			
		});
		
		
		Button cancle = (Button)localWindow.findViewById(R.id.cancel);
		cancle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				record_appear = false;
				choiceDialog.cancel();
				Handler handler = new Handler();    
                handler.postDelayed(new Runnable(){    
                    public void run() {    
                    	MyApp.getInstance().stopRecordingMode();
                    }    
                 }, 2000);   
				dialogrecord = false;
				updatetimer();
			}
			
		}
	);
		
		// Opens the dialog in its idle state.
		resetall();
	}
    
	private Thread thread;    
	
    // 重置按钮所有项目
    public void resetall(){
		// Idle state of the dialog: playback paused, time updates removed, time text 00:00 in the
		// small size, and the play icon on the play button.
		playing = false;
		RingPlayer.getShareRingPlayer().pausePlayback();
		handler_timeprogress.removeCallbacks(runnableUi);
		re_time.setText("00:00");
		btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		re_time.setTextColor(getResources().getColor(R.color.transparent));
    	re_time.setTextSize(getResources().getDimension(R.dimen.sildersize));
    	
	}

    
    // 更新界面提示的时间
    public void resetTime(String time1){
    	
    	// Shows zero over the recording's length and stops the runnableUi updates.
    	re_time.setText("00:00/" + time1);
    	handler_timeprogress.removeCallbacks(runnableUi);
    }
    
    
    // 保存录音内容到规定文件夹
    public void recordsave(){
    	// Moves the temporary recording to the brief-audio path, then copies it into the trace
    	// line folder, named by its last-modified time in milliseconds plus ".amr". A type-1
    	// footprint action with that same time is added. A failed copy is ignored and the action
    	// still added; if the move failed, the exists test fails and nothing is recorded.
    	String strRecordPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		File file = new File(strRecordPath);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		fileRename(strFilePath, strRecordPath);//重命名路径并将文件转移到指定位置
		
		File fRec = new File(strRecordPath);
		if( fRec.exists() ){
			long tmpTimer = fRec.lastModified();
			String strCurRecorderFileDest = DefinitionAdv.getTraceLineFilder() 
					+ tmpTimer + ".amr"; 

	    	try {
				FileUtil.copyFile(strRecordPath, strCurRecorderFileDest);
			} catch (Exception e) {
			}
	    	
	    	TraceAction actions = new TraceAction();
			actions.setType( 1 );
			actions.setTimeStamp( tmpTimer );
			addFootAction(actions);
		}
    }
    
    // 对录音文件进行重命名
    public void fileRename(String strIn, String strOut){
    	// Moves with File.renameTo, which reports failure by returning false rather than by
    	// throwing; recordsave detects a failed move through its exists test.
    	File fileIn = new File(strIn);
		File fileOut = new File(strOut);
		fileIn.renameTo(fileOut);
    }
    
    // 播放界面的按钮界面排列
    public void playbtn_nodisplay(){
    	// After a kept recording, the record button is hidden and play, save and cancel appear.
    	btn_restart.setVisibility(View.GONE);
    	btn_play.setVisibility(View.VISIBLE);
    	ok_save.setVisibility(View.VISIBLE);
		cancel_save.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reverse of playbtn_nodisplay: only the record button is shown, ready for a new take.
     */
    public void playbtn_display(){
    	btn_restart.setVisibility(View.VISIBLE);
    	btn_play.setVisibility(View.GONE);
    	ok_save.setVisibility(View.GONE);
		cancel_save.setVisibility(View.GONE);
    }
    
    int iTimerUnit = 100;
    
    //定时器  
    public void startTimer(){        
        // Ticks every iTimerUnit (100) ms, starting at once, and sends the tick count as msg.what
        // to record_handler, which turns it into elapsed milliseconds; tick 25 gives 2500 ms. The
        // touch-up handler cancels it.
        final int PERIOD_DAY = iTimerUnit;//执行间隔时间
       	re_timer = new Timer();
       	   
       	re_timer.schedule(new TimerTask() {
       		int i=0;
       		@Override
       		public void run() {
       			Message msg = new Message();
       			msg.what = i++;
       		 	record_handler.sendMessage(msg);
       		}
        }, 0, PERIOD_DAY);     
    }   
    
    /****                        录音   end                      ****/

    private static int BOTTOM_LAYOUT_OPENGPS = 100;

    Animation animHidetop;
    Animation animShowtop;
    
    /**
     * Tour id chosen in the spot list or search; message 722 selects its marker on the map.
     */
    private int currentClickMarkerId = -1;

    /**
     * 停顿状态下发现点的播放状态
     */

    private boolean topaudioplay = false;

    private File path = null;       //录音文件存储位置
    private MediaRecorder mMediaRecorder = null;     //录音对象

    /**
     * Starts the microphone recorder on `path` and runs on the worker thread started by the
     * touch-down. Any earlier recorder is stopped and released first. isruning is set only after
     * start() returns, so a failure in prepare or start leaves it false and the touch-up skips
     * stopping.
     */
    public void record() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            mMediaRecorder = new MediaRecorder(); // 创建MediaRecorder
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  //设置音频来源
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setOutputFile(path.getAbsolutePath());
            mMediaRecorder.prepare(); //准备录音
            mMediaRecorder.start(); // 开始录音
            isruning = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 展开状态下发现点转圈
     */
    AnimationDrawable animationDrawable_voic;
    /**
     * The cast requires R.anim.interpretationanimal to be an animation-list drawable.
     */
    private void Interpretationopen() {            //第一次打开Marker的动画
        Interpretation.setImageResource(R.anim.interpretationanimal);
        Interpretation.setScaleType(ImageView.ScaleType.FIT_XY);
        animationDrawable_voic = (AnimationDrawable) Interpretation.getDrawable();
        animationDrawable_voic.start();
    }

    /**
     * Restores the still icon. The animation is stopped only when it was started at least once.
     */
    private void Interpretationclose() {
        Interpretation.setImageResource(R.drawable.voice_1);
        Interpretation.setScaleType(ImageView.ScaleType.FIT_XY);
        if (animationDrawable_voic != null) {
            animationDrawable_voic.stop();
        }
    }

    
    
    /**
     * 添加足迹事件（统一方法，事件类型以action里的type判定）
     *
     * @param action
     */
    private synchronized void addFootAction(TraceAction action) {


        // Attaches the action to a trace point of today's last trace line, which is created if
        // needed, and draws that point on the map. A null action does nothing.
        if (action != null) {
            TraceCollection mTraceCollection = TraceCollection.getInstance();
            TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay().getLastTraceLineOrCreate();

            if (mTraceLine != null) {

                GlobalParam gp = GlobalParam.getInstance();
                GeoCoordinate coord = GlobalParam.getLastCoord();
                TracePoint mTracePoint;
                // A current coordinate whose accuracy is at or below gpsAcValueGood gets a new
                // point of its own. That point is saved and added before the action is attached.
                if (coord != null && coord.getAccuracy() <= TracePointFilter.gpsAcValueGood) {
                    mTracePoint = new TracePoint(action.getTimeStamp(),
                            coord.getLatitude(),
                            coord.getLongitude(),
                            coord.getAccuracy(),
                            0.01212);

                    action.setLat(mTracePoint.getLatitude());
                    action.setLng(mTracePoint.getLongitude());
                    //保存点
                    mTraceLine.savePointData(mTracePoint);
                    //再将记录加入列表
                    mTraceLine.pointList.add(mTracePoint);


                } else {

                    // Otherwise the line's point for the timestamp is reused. When there is none,
                    // a point is made from the last coordinate or, without one, from GlobalParam's
                    // last fix, and the turn-point filter restarts from it.
                    mTracePoint = mTraceLine.getNewLastTracePoint(action.getTimeStamp());
                    if (mTracePoint == null) {
                        if (coord != null) {
                            mTracePoint = new TracePoint(action.getTimeStamp(),
                                    coord.getLatitude(),
                                    coord.getLongitude(),
                                    coord.getAccuracy(),
                                    0.01212);
                        } else {
                            mTracePoint = new TracePoint(action.getTimeStamp(),
                                    gp.getLastLat(),
                                    gp.getLastLng(),
                                    gp.getLastAccuracy(),
                                    0.01212);
                        }

                        //保存点
                        mTraceLine.savePointData(mTracePoint);
                        //再将记录加入列表
                        mTraceLine.pointList.add(mTracePoint);

                        //重置拐点队列
                        TracePointFilter.resetTPArray(mTracePoint);
                    }
                    action.setLat(mTracePoint.getLatitude());
                    action.setLng(mTracePoint.getLongitude());
                }
                // The action is added to the point, merged into the line and saved under the
                // point's timestamp, in that order.
                mTracePoint.AddTraceAction(action);
                mTraceLine.updateAction(action);
                mTraceLine.saveActionData(mTracePoint.getTimeStamp(), action);


                if (mapLayout != null) {
                    mapLayout.addTracePointObjectWithApp(mTracePoint);
                }

            }
        }
    }
    
    /**
     * 从相机获取位图图片
     */
    protected void getImageFromCamera() {
        // Starts the system camera with request 4001 when external storage is mounted; otherwise a
        // toast reports the SD card is not ready.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            startActivityForResult(getImageByCamera, 4001);
        } else {
            String strTmp = getResources().getString(R.string.text_sdcard_not_ready);
            Toast.makeText(getApplicationContext(), strTmp,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches a startActivityForResult call of this class, and the result
        // codes compared are the ones the started pages return. Cases 102 and 10010 continue into
        // 1001 on purpose.
        Log.e("test", "requestCode = " + requestCode + " resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003: {
                // Result 722 carries the chosen tour id in "result". When the item has no audio,
                // no network and no speech service, its detail page opens instead. Otherwise its
                // id is kept, the map's reset timer restarts, and 1 s later the item plays and
                // message 722 selects its marker.
                if (722 == resultCode) {
                    Log.e("mingmarker", "NEWSPOTMAP_REQUEST ");
                    int result_value = data.getIntExtra("result", -1);
                    GeoCoordinate coord = MyApp.getSpotForTourId(result_value);
                    if (coord != null) {
                        if (coord.getTag() instanceof ITourData) {
                            selectObject = (ITourData) coord.getTag();
                            boolean bThree = ThreeNetWorkCondition(selectObject);
                            if (bThree) {
                                startSceneOrSpotPlaceShow(selectObject);
                                break;
                            }
                            currentClickMarkerId = selectObject.getTourId();
                            if (mapLayout != null) {
                                mapLayout.resetMapTimer();
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    markerClick();
                                    sendMessage(722);
                                }
                            }, 1000);
                            break;


                        }
                    }


                }
                break;
            }

            case 1002: {
                // A recording made on another page. It is copied into the trace folder under its
                // modification time and a type-1 action is added, as recordsave does.
                if (5881 == resultCode) {
                    String strRecfile = data.getStringExtra("rec_file");
                    File fRec = new File(strRecfile);
                    if (fRec.exists()) {
                        long tmpTimer = fRec.lastModified();
                        String strCurRecorderFileDest = DefinitionAdv.getTraceLineFilder() + tmpTimer + ".amr";
                        try {
                            FileUtil.copyFile(strRecfile, strCurRecorderFileDest);
                        } catch (Exception e) {
                            // a failed copy still records the footprint action
                        }
                        TraceAction actions = new TraceAction();
                        actions.setType(1);
                        actions.setTimeStamp(tmpTimer);
                        addFootAction(actions);
                    }
                }
            }
            break;

            // Add-spot result: the returned type is ticked in the filter list and the spot JSON is
            // handed to the map layout.
            case 1006: {
                if (1007 == resultCode) {
                    Bundle b = data.getExtras();  //data为B中回传的Intent
                    String jsondata = b.getString("jsondata");
                    int type = b.getInt("type");

                    for (int m = 0; m < webtypeselectlist.size(); m++) {
                        if (webtypeselectlist.get(m).getId() == type) {
                            webtypeselectlist.get(m).setChecked(true);
                        }
                    }

                    changeSpotPoint(jsondata);

                }
            }
            break;

            // The returned spot is passed to the edit page under its tour id; that page answers
            // with request 1020.
            case 1008: {
                if (1009 == resultCode) {
                    Bundle b = data.getExtras();
                    SpotPlace sp = null;
                    if (b != null) {
                        sp = (SpotPlace) b.getSerializable("spot");
                        GenUtil.print("json", "sp = " + sp.getJson());
                    }

                    Intent intent = new Intent(this, AddNewSpotForJustActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("spotId", sp.getTourId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent,
                            1020);
                }

            }
            break;

            case 1020: {
                if (1021 == resultCode) {
                    Bundle b = data.getExtras();  //data为B中回传的Intent
                    String jsondata = b.getString("jsondata");
                    int type = b.getInt("type");

                    for (int m = 0; m < webtypeselectlist.size(); m++) {
                        if (webtypeselectlist.get(m).getId() == type) {
                            webtypeselectlist.get(m).setChecked(true);
                        }
                    }

                    changeSpotPoint(jsondata);

                    Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.modify_success),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;

            // A photo's trace action comes back from its editing page and is added. When that page
            // showed a dialog, the top panel is closed if audio was playing.
            case 1051: {
                if (1052 == resultCode) {
                    TraceAction actions = (TraceAction) data.getSerializableExtra("action");
                    boolean isDlgShowed = data.getBooleanExtra("dialogshowed", false);

                    if (isDlgShowed) {

                        if (topaudioplay) {
                            TopSPotDisplayStatusChange(false);
                        }
                    }

                    if (actions != null) {
                        addFootAction(actions);
                    }
                }

            }
            break;

            case 1999: {//拍照返回
                if (2000 == resultCode) {
                    TraceAction actions = (TraceAction) data.getSerializableExtra("action");
                    addFootAction(actions);
                }

            }
            break;

            // Native camera result. The photo is decoded from its URI, rotated by the recorded
            // degrees and scaled to at most 1440×1440, saved in the temp folder and recycled. The
            // saved file opens the trace action page with request 1051; a failed save shows the
            // photo-failed toast.
            case 10022: {//相机返回
                String strSaveImgPath = "";
                if (myCameraLibNative != null)
                    myCameraLibNative.onCameraIntentResult(this, resultCode, data);

                if (resultCode != Activity.RESULT_CANCELED) {

                    if (myCameraLibNative != null) {
                        strSaveImgPath = "";

                        Log.e("test", "strSaveImgPath1:  " + strSaveImgPath);
                        try {
                            FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);

                            Bitmap photo = CameraLib.zoomBitmapForUri(myCameraLibNative.photoUri, myCameraLibNative.rotateXDegrees, 1440, 1440,
                                    DefinitionAdv.iLargeMaxCollect);
                            if (photo != null) {
                                strSaveImgPath = CameraLib.newSavaBitmap(DefinitionAdv.SUMMERPALACE_TEMP_PATH, photo);
                                photo.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    File file = new File(strSaveImgPath);
                    if (file.exists()) {
                        Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, CarmaAddTraceAction.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("picpath", strSaveImgPath);
                        bundle1.putLong("picId", file.lastModified());
                        intent.putExtras(bundle1);
                        startActivityForResult(intent, 1051);
                    } else {
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.takephotofail), Toast.LENGTH_SHORT).show();

                    }


                }
            }
            break;

            // Back from the location settings. If GPS is now on, an open-GPS strip is cleared,
            // location restarts and the dialog closes; if it is still off, the scenic-area dialog
            // may appear again. Execution then continues into 10010 and 1001.
            case 102: {
                GlobalParam.tourDataUpdate(13);
                if (bottomLayoutType == BOTTOM_LAYOUT_OPENGPS && GeoUtils.gpsIsOpen()) {
                    FloatWindowService.clearLocationData();
                    hideBottom();
                }
                if (GeoUtils.gpsIsOpen()) {
                    MyApp.getInstance().restartLocationService();
                    dismissInfoDialog();
                } else {
                    isOpenGpsDlgInSceneArea = false;
                }
            }
            // falls through
            case 10010: {
                // Also reached from 102: the markers are drawn again with the current settings.
                if (mapLayout != null) {
                    mapLayout.changeMarkerSatus();
                }
            }
            // falls through
            case 1001: {
                // The own camera returns its saved path as tmpsavepath; an existing file opens the
                // trace action page with request 1051. This branch also runs after 102 and 10010
                // whenever their result is not RESULT_CANCELED.
                if (resultCode != Activity.RESULT_CANCELED) {
                    String strSaveImgPath = "";
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            strSaveImgPath = bundle.getString("tmpsavepath");
                        }
                    }

                    File file = new File(strSaveImgPath);
                    if (file.exists()) {
                        Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, CarmaAddTraceAction.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("picpath", strSaveImgPath);
                        bundle1.putLong("picId", file.lastModified());
                        intent.putExtras(bundle1);
                        startActivityForResult(intent, 1051);
                    } else {
                        Toast.makeText(NewGuidMapActivity_SdkMapNew.this, getResources().getString(R.string.takephotofail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            default: {
                break;
            }
        }
    }

    private void changeSpotPoint(String pointJson) {

        if (mapLayout != null) {
            mapLayout.changeSpotPoint(pointJson);
        }

    }

    private boolean isLocation() {
        // True only when the last location type is 1 or 2; gpsLocationOk sets 2.
        boolean result = true;
        GlobalParam gp = GlobalParam.getInstance();
        result = (gp.getLastLocationType() == 1
                || gp.getLastLocationType() == 2);
        return result;
    }

    private void locationErrorTip() {
        String strTmp = getResources().getString(R.string.text_gps_error);
        Toast toast = Toast.makeText(getApplicationContext(),
                strTmp, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    @Override
    public void onClick(View arg0) {

    }
    
    public void showOrHideMapControl() {

        // Uses btn_fullmap's visibility as the state of all floating map controls.
        if (btn_fullmap.getVisibility() == View.VISIBLE) {

            hideMapEvent();
        } else {
            showMapEvent();
        }
    }
    
    private void hideMapEvent() {
        // Slides each visible control out. While the route layout is visible this does nothing,
        // because changeMapMode handles the controls in that mode.
        if (route_layout.getVisibility() != View.VISIBLE) {
            if (btn_fullmap.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_fullmap, buttonTransRightHideAnim, View.INVISIBLE);
            }
            if (btn_mylocation.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_mylocation, buttonTransLeftHideAnim, View.INVISIBLE);
            }
            if (layout_foot.getVisibility() == View.VISIBLE) {
                setControlStatus(layout_foot, animHidetop, View.GONE);
            }
            if (btn_find.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_find, buttonTransRightHideAnim, View.INVISIBLE);
            }
            if (btn_sort.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_sort, buttonTransRightHideAnim, View.INVISIBLE);
            }
            if (btn_line.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_line, buttonTransRightHideAnim, View.INVISIBLE);
            }
            if (btn_miniplayer.getVisibility() == View.VISIBLE) {
                setControlStatus(btn_miniplayer, buttonTransLeftHideAnim, View.INVISIBLE);
            }

        }
    }

    private void showMapEvent() {

        // A visible top panel loses any pending animation so it does not slide again.
        if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
            showtop_spotdisplay.setAnimation(null);
        }
        if (route_layout.getVisibility() != View.VISIBLE) {
            if (btn_fullmap.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_fullmap, buttonTransRightShowAnim, View.VISIBLE);
            }

            if (btn_mylocation.getVisibility() != View.VISIBLE) {

                setControlStatus(btn_mylocation, buttonTransLeftShowAnim, View.VISIBLE);

            }

            if (layout_foot.getVisibility() != View.VISIBLE) {
                setControlStatus(layout_foot, animShowtop, View.VISIBLE);
            }
            if (btn_find.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_find, buttonTransRightShowAnim, View.VISIBLE);
            }
            if (btn_sort.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_sort, buttonTransRightShowAnim, View.VISIBLE);
            }
            if (btn_line.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_line, buttonTransRightShowAnim, View.VISIBLE);
            }
            if (btn_miniplayer.getVisibility() != View.VISIBLE) {
                setControlStatus(btn_miniplayer, buttonTransLeftShowAnim, View.VISIBLE);
            }

        }
    }
    
    private void setControlStatus(View view, Animation anim, int status) {
        // Plays the animation and sets the visibility together, enabling the view only when it
        // becomes VISIBLE. A null view or animation leaves everything unchanged.
        if (view == null || anim == null) {
            return;
        }
        view.startAnimation(anim);
        view.setVisibility(status);
        if (status == View.VISIBLE) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
    }

    private void Bottom_btn_action(int iFlag) {

        // Folds the fan and runs the chosen action on a LaunchTask: 1 camera, 2 record dialog, 3
        // note page, 4 today's footprint.
        hideButtons();

        LaunchTask task = new LaunchTask();
        Object[] arrObjects = new Object[]{iFlag};
        task.execute(arrObjects);
    }
    
    private void addNewSpot() {
        // Needs a location fix. It prepares a blank pending spot in DefinitionAdv.spNew, empties
        // the temp folder and opens the name and type page; the ADD_SPOT_EVENT broadcast later
        // completes spNew.
        if (isLocation()) {

            DefinitionAdv.spNew = new SpotPlace();

            try {
                FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent addNewSpot = new Intent(this, AddSpotNameTypeActivity.class);
            startActivity(addNewSpot);

        } else {
            locationErrorTip();
        }
    }

    /**
     * Indices of the route points in the simulated run, and the index the animation has reached;
     * footIndexChangeEvent compares them to enable the step buttons.
     */
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    int currentFootIndex = 0;
    private AlertDialog dlgs;
    private android.support.v7.app.AlertDialog mQuitDialog;
    private RelativeLayout rl_btns;

    public static int Dp2Px(Context context, float dp) {
        // Rounds dp × density to the nearest pixel by adding 0.5 and truncating: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void initMarkerTypeSelected() {
        // Starts from GlobalParam's displayed spot types. When there are none, every type of the
        // serialized index is used except ids 200-299.
        webtypeselectlist.clear();
        webtypeselectlist.addAll(GlobalParam.getDisplaySpotindex());
        if (webtypeselectlist.size() < 1) {
            SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
            ArrayList<Spotindex> tmpList = mSpotIndexForTypeSeriable.getSpotIndexs(true);
            for(int i = 0; i < tmpList.size(); i++){
                Spotindex mSpotindex = tmpList.get(i);
                if(mSpotindex.getId() >= 200 && mSpotindex.getId() < 300){

                }else{
                    webtypeselectlist.add(mSpotindex);
                }
            }

        }

    }

    private void typeselectdialog(ArrayList<Spotindex> mspotindex) {
        // Shows the type filter grid. A tap reads the type's state from the "cheselected"
        // preferences, where a missing key counts as selected, asks GlobalParam.spotTypeSelected
        // for the opposite, and updates the list entry, the map layout and the grid.
        if (!isFinishing()) {
            View view = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.web_type_select, null);
            gridview = (GridView) view.findViewById(R.id.gd_spots);
            adapter = new PhotoWallAdapter(this, gridview);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    SharedPreferences preferences = MyApp.getInstance().getSharedPreferences(
                            "cheselected", 0);

                    Spotindex mSpotindex = webtypeselectlist.get(position);
                    boolean status;
                    if (preferences.getBoolean(mSpotindex.getId() + "", true)) {
                        status = false;
                        GlobalParam.spotTypeSelected(webtypeselectlist.get(position), false);
                    } else {
                        status = true;
                        GlobalParam.spotTypeSelected(webtypeselectlist.get(position), true);
                    }
                    webtypeselectlist.get(position).setChecked(status);
                    if (mapLayout != null) {
                        mapLayout.spotTypeChange();
                    }
                    adapter.notifyDataSetChanged();

                }
            });
            dlgs = new AlertDialog.Builder(this).create();
            dlgs.setCanceledOnTouchOutside(true);
            dlgs.show();
            WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();

            Window dialogWindow = dlgs.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            dialogWindow.setAttributes(lp);
            dlgs.addContentView(view, localLayoutParams);
        }
    }

    GridView gridview;
    PhotoWallAdapter adapter;

    // 通过反射读取系统内部的状态栏高度资源
    public static int getStatusBarHeight(Context context) {
        // Reads the internal dimension id by reflection; any failure is printed and gives 0.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    private void initAnim() {
        // Both animations last 800 ms and keep their end state.
        animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
        animShowtop.setDuration(800L);
        animShowtop.setFillAfter(true);
        animHidetop = AnimationUtils.loadAnimation(this, R.anim.anim_out);
        animHidetop.setDuration(800L);
        animHidetop.setFillAfter(true);
    }
    private CheckBox cBox;

    /**
     * Static, so other code can see that a route is being played in simulation; changeMapMode sets
     * it.
     */
    public static boolean isAnalogPlay = false;//标记是否在模拟播放路线中

    private void changeMapMode(boolean status) {
        // Switches between normal guide mode (false) and simulated-route mode (true). True closes
        // the play window and strip, slides the normal controls and footprint buttons out, shows
        // the route bar with its step and play buttons, and prepares the map's line animation.
        // False stops the route, reverses every visibility, resets the play icon and pauses speech
        // if the top window was open.
        isAnalogPlay = status;
        if (status) {
            Log.e("test", "changeMapMode： 隐藏逻辑播报窗口");
            hidePopWindow();
            hideBottom();
            mapLayout.clearMapLineAnim();
            setControlStatus(btn_fullmap, buttonTransRightHideAnim, View.INVISIBLE);
            setControlStatus(btn_mylocation, buttonTransLeftHideAnim, View.INVISIBLE);

            setControlStatus(rl_search, animHidetop, View.INVISIBLE);
            setControlStatus(btn_find, buttonTransRightHideAnim, View.INVISIBLE);
            setControlStatus(btn_sort, buttonTransRightHideAnim, View.INVISIBLE);
            setControlStatus(btn_line, buttonTransRightHideAnim, View.INVISIBLE);

            setControlStatus(layout_foot, animHidetop, View.GONE);

            setControlStatus(route_layout, layoutTansShowAnim, View.VISIBLE);
            setControlStatus(rl_btns, layoutTansHideAnim, View.GONE);

            setControlStatus(btn_miniplayer, buttonTransLeftHideAnim, View.INVISIBLE);
            forplay_last.startAnimation(layoutTansShowAnim);
            forplay_last.setVisibility(View.VISIBLE);
            forplay_last.setClickable(true);
            forplay_next.startAnimation(layoutTansShowAnim);
            forplay_next.setClickable(true);
            forplay_next.setVisibility(View.VISIBLE);
            forplay.startAnimation(layoutTansShowAnim);
            forplay.setClickable(true);
            forplay.setVisibility(View.VISIBLE);

            menu_back.startAnimation(layoutTansShowAnim);
            menu_back.setClickable(true);
            menu_back.setVisibility(View.VISIBLE);
            //开启模拟
            if (mapLayout != null) {
                mapLayout.initMaplineAnim(4);
                //初始化播放对象
                currentFootIndexList.clear();
                // The list is replaced by the layout's own list, so the clear() above only empties
                // the old one.
                currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
                currentFootIndex = 0;
            }
        } else {
            if (mapLayout != null) {
                mapLayout.isPlayRoute = false;
                mapLayout.clearMapLineAnim();
            }
            setControlStatus(btn_fullmap, buttonTransRightShowAnim, View.VISIBLE);
            setControlStatus(btn_mylocation, buttonTransLeftShowAnim, View.VISIBLE);

            setControlStatus(rl_search, animShowtop, View.VISIBLE);
            setControlStatus(btn_find, buttonTransRightShowAnim, View.VISIBLE);
            setControlStatus(btn_sort, buttonTransRightShowAnim, View.VISIBLE);
            setControlStatus(btn_line, buttonTransRightShowAnim, View.VISIBLE);

            setControlStatus(layout_foot, animShowtop, View.VISIBLE);

            setControlStatus(route_layout, layoutTansHideAnim, View.GONE);
            setControlStatus(btn_miniplayer, buttonTransLeftShowAnim, View.VISIBLE);
            setControlStatus(rl_btns, layoutTansShowAnim, View.VISIBLE);

            forplay_last.startAnimation(layoutTansHideAnim);
            forplay_last.setVisibility(View.GONE);
            forplay_last.setClickable(false);
            forplay_next.startAnimation(layoutTansHideAnim);
            forplay_next.setClickable(false);
            forplay_next.setVisibility(View.GONE);
            forplay.startAnimation(layoutTansHideAnim);
            forplay.setClickable(false);
            forplay.setVisibility(View.GONE);
            menu_back.startAnimation(layoutTansHideAnim);
            menu_back.setClickable(false);
            menu_back.setVisibility(View.GONE);
            forplay.setBackgroundResource(R.drawable.re_play);
            //展示说明窗口时，关闭说明窗口并暂停语音播报
            if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
                Log.e("test", "changeMapMode 2： 隐藏逻辑播报窗口");
                hidePopWindow();
                MyApp.getInstance().getTtsServcie().pauseSpeak();
            }
        }

    }

    /**
     * 禁用模拟路线的上一个、下一个按钮
     */
    private void banBtnStatus() {
        // The buttons stay disabled until footIndexChangeEvent runs for the next index.
        forplay_last.setEnabled(false);
        forplay_last.setBackgroundResource(R.drawable.re_last_disable);
        forplay_next.setEnabled(false);
        forplay_next.setBackgroundResource(R.drawable.re_next_disable);
    }

    private void btnPlayEvent() {
        // Toggles the simulated run. When running, it stops the map animation and speech and shows
        // the play icon; otherwise it starts the line animation and shows pause. Both step buttons
        // are disabled in either case.
        banBtnStatus();
        if (animalopen) {
            animalopen = false;
            if (mapLayout != null) {
                mapLayout.autoAnimateStop();
            }
            MyApp.getInstance().getTtsServcie().pauseSpeak();
            forplay.setBackgroundResource(R.drawable.re_play);
        } else {
            animalopen = true;
            if (mapLayout != null) {
                mapLayout.startLineAnimateForApp();
            }
            forplay.setBackgroundResource(R.drawable.re_pause);

        }
    }

    private void showOrHideButton() {
        return;
    }

    private void TopSPotDisplayStatusChange(boolean status) {
        // Opening shows the panel. Closing also ends the seek-bar loop, so no timer keeps updating
        // a hidden panel.
        updatetimer();
        Log.v("taotao", "TopSPotDisplayStatusChange called status =" + status);
        if (status) {
            showPopWindow();
        } else {
            Log.e("test", "TopSPotDisplayStatusChange 2： 隐藏逻辑播报窗口");
            hidePopWindow();
            mHandler.removeCallbacks(mUpdateSeekBar);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate: both receivers, both player listeners and the distance timer. The GPS
        // timer was already cancelled in onPause.
        super.onDestroy();
        unregisterReceiver(mNetworkStateReceiver);
        unregisterReceiver(mBroadcastReceiver);
        RingPlayer.getShareRingPlayer().removeListener(this);
        MyApp.getInstance().getTtsServcie().removeListener(this);
        timerTask.cancel();
    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null)
            mInfoDialog.dismiss();
    }

    private void spotEditor(boolean bNewSpot) {
        // With the "spotreminder" preference at 1, the add or edit page opens directly; otherwise
        // the select dialog asks first and may store that preference.
        SharedPrefUtil mSharedPrefUtil = new SharedPrefUtil(getApplicationContext(),
                DefinitionAdv.strCommonPref);

        int iSet = mSharedPrefUtil.getInt("spotreminder", 0);
        Log.v("mingcheck", "iSet = " + iSet);
        if (iSet == 1) {
            if (bNewSpot) {
                Intent intent = new Intent(this, AddNewSpotActivity.class);
                startActivityForResult(intent, 1006);
            } else {
                if (selectObject != null) {
                    Intent intent = new Intent(this, AddNewSpotForJustActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("spotId", selectObject.getTourId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1020);
                }
            }

        } else {
            createSpotSelectDialog(bNewSpot);
        }

    }

    public void createExitDialog() {
        // Yes deletes the tour filter marker file, clears the guide flag and finishes; No only
        // dismisses. Any earlier info dialog is dismissed first, because mInfoDialog holds only
        // one dialog.
        dismissInfoDialog();
        mInfoDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.dialog_material_design)
                .setIcon(R.drawable.icon).setTitle(getString(R.string.txt_modify_title))
                .setMessage(getString(R.string.txt_exit_guide))
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalParam.deleteTourFilterMarker(DefinitionAdv.getTourFilterPath());
                        MyApp.saveLogAbsolute("createExitDialog() setEnterGuideUI(false)", "bSpeakServiceStart.log");
                        NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
                        NewGuidMapActivity_SdkMapNew.this.finish();
                        exitActivityAnimation();
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }

    public void createNoAudioDialog() {
        // Tells the user that no audio can be played. The button closes the dialog without further
        // action.
        dismissInfoDialog();
        mInfoDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.dialog_material_design)
                .setIcon(R.drawable.icon).setTitle(getString(R.string.txt_modify_title))
                .setMessage(getString(R.string.txt_ttsonline_error))
                .setPositiveButton(getString(R.string.btn_return), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }

    public void createQuitDialog() {
        // In the background the app restarts at once. Otherwise the user is asked, and if the
        // dialog is still showing after 5 s the app restarts anyway. The lock is cleared only in
        // that timeout branch, so later calls do nothing until then.
        if (!quitShowDialogLock) {
            if (mQuitDialog != null) {
                mQuitDialog.dismiss();
            }
            if (MyApp.isBackground(this)) {
                mapLayout.getLastMapParam();
                MyApp.getInstance().restartApp();
            } else {
                mQuitDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.alert_dialog_style).setIcon(R.drawable.icon)
                        .setTitle(getString(R.string.txt_modify_title))
                        .setMessage(getString(R.string.txt_exit_guide_xunfei))
                        .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mapLayout.getLastMapParam();
                                MyApp.getInstance().restartApp();
                            }
                        }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                quitShowDialogLock = true;
                mQuitDialog.show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mQuitDialog.isShowing()) {
                            quitShowDialogLock = false;
                            mapLayout.getLastMapParam();
                            MyApp.getInstance().restartApp();
                        }
                    }
                }, 5000);
            }
        }
    }

    public void createQuitAllDialog() {
        // Offered after speech errors; Confirm finishes the screen, the other button only
        // dismisses.
        dismissInfoDialog();
        mInfoDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.alert_dialog_style)
                .setIcon(R.drawable.icon)
                .setTitle(
                        NewGuidMapActivity_SdkMapNew.this.getString((R.string.dialogset_successtitle)))
                .setMessage(getString(R.string.ttserror))
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NewGuidMapActivity_SdkMapNew.this.finish();
                        exitActivityAnimation();
                    }
                }).setNegativeButton(getString(R.string.foot_select_cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }

    private void createSpotSelectDialog(boolean bNewSpot) {
        // The same button adds or edits depending on bNewSpot. A ticked check box stores
        // spotreminder=1 so spotEditor skips this dialog next time. cBox is assigned after the
        // listener is set, which works because the box is only read on click.
        choiceDialog = new AlertDialog.Builder(this).create();
        choiceDialog.show();
        Window localWindow = choiceDialog.getWindow();
        localWindow.setContentView(R.layout.dialogforselect);
        choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        Button gotoaddnew = (Button) localWindow.findViewById(R.id.gotoaddnew);
        bSetNewSpot = bNewSpot;
        if (bNewSpot) {
            gotoaddnew.setText(NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.addone));
        } else {
            gotoaddnew.setText(NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.editone));
        }
        gotoaddnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cBox.isChecked()) {
                    SharedPrefUtil mSharedPrefUtil = new SharedPrefUtil(
                            getApplicationContext(), DefinitionAdv.strCommonPref);
                    mSharedPrefUtil.setInt("spotreminder", 1);
                }
                if (bSetNewSpot) {
                    Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this,
                            AddNewSpotActivity.class);
                    startActivityForResult(intent, 1006);
                } else {
                    if (selectObject != null) {
                        Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this,
                                AddNewSpotForJustActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("spotId", selectObject.getTourId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1020);
                    }
                }
                choiceDialog.cancel();
            }
        });
        cBox = (CheckBox) localWindow.findViewById(R.id.check);
        Button cancle = (Button) localWindow.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.cancel();
            }
        });
    }

    private void sendMessage(int id) {
        // Recycles a message from the handler's pool, so callers on any thread hand their event to
        // the UI thread.
        Message msg = handler.obtainMessage();
        msg.what = id;
        handler.sendMessage(msg);
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onPauseEvent(String url, float percentage) {

    }

    @Override
    public void onStartOnlinePlay(String url) {
        //在线播报开始时的回调
        updatetimer();
        // Only for ring player play mode 1. If the speech service's item differs from the
        // selection, the selection follows it and the window is refreshed. The time text and icons
        // then show playing, and the seek-bar loop starts 400 ms later.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
            ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
            if (td != null && selectObject != null && selectObject.getTourId() != td.getTourId()) {
                Log.e("test", "如果正在播放的景点与当前播报的景点不同");
                selectObject = td;
                showPlayWindowUIChange(selectObject);
            }
            toplayreset(td);
            setAudioPlayStatus(true);
            mHandler.postDelayed(mUpdateSeekBar, 400);
            btn_miniplayer.play(topaudioplay);
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
        }

    }

    private SpotAlikePopupwindow spotAlikePopupwindow;
    private static int BOTTOM_LAYOUT_CLOSE_AUTO_PLAY = 103;
    private static int BOTTOM_LAYOUT_GET_LOCATION = 104;

    @Override
    public void onError(int arg0) {
    }

    private void playStoping() {
        // Common end of playback. The marker stops showing audio and the top window closes if it
        // was playing. The record dialog's time resets if its own playback was on, and the mini
        // player shows stopped.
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
        // Reacts only when the stopped file is the selected item's audio, compared ignoring case.
        if (selectObject != null && selectObject.isAudio()
                && selectObject.getAudioPath().equalsIgnoreCase(RingPlayer.getShareRingPlayer().currentPlayPath)) {
            playStoping();
        }
    }

    @Override
    public void onSpeakStop() {

        Log.e("test", "GuidMap onSpeakStop  ");
        // Only TTS-mode stops end the playback display here; audio-file stops arrive through
        // onOnlinePlayStop.
        if (MyApp.getInstance().getTtsServcie().IsTTSMode()) {
            playStoping();
        }

    }

    @Override
    public void onSpeakStart() {
        Log.e("test", "sdkmap onSpeakStart");
        // In TTS mode with an item set, the selection follows a differing item before the window
        // shows playing.
        if (MyApp.getInstance().getTtsServcie().getTourData() != null
                && MyApp.getInstance().getTtsServcie().IsTTSMode()) {
            ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
            if (td != null) {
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
        // A pause also sets the simulated run's button back to play when that mode is on.
        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
        setAudioPlayStatus(false);
        btn_miniplayer.isChangeDrawable = true;
        btn_miniplayer.play(topaudioplay);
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
        // Only progress of the item shown (topplayedid) in TTS mode updates the time text.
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
        // Stores the zoom and centre in GlobalParam and saves it; getLastCoord and getMapZoom read
        // them back later.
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
        // Point ids of the chosen route: from mRouteList when the name is found there, otherwise
        // by name from the main city or scene. Returns null when neither finds it.
        ArrayList<Integer> ridList = null;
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

        // The map draws the tour line only in simulated-route mode, which is when the play button
        // is visible.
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

    /**
     * Entry from the map layout. An ITourData argument becomes selectObject first, and spots of
     * type 300 and above are ignored. Null recentres the map at a fixed zoom 200 ms later. An
     * ExploreObject opens the explore popup for its target, an AlikeMarkerObject opens the
     * similar-spots popup from the main city or scene, and any other ITourData opens NewMapClick.
     */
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
                if (spotAlikePopupwindow == null)
                    spotAlikePopupwindow = new SpotAlikePopupwindow(btn_find);
                ITourData td = MyApp.getInstance().getTourData(eo.getObject_type_id(),
                        eo.getTarget_id());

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
                    mNewMapClick.show(selectObject);
                }
            }
        }
    }

    @Override
    public void sendMapCenter(double latitude, double longitude) {

    }


    public int getInitMapTypeold() {
        // Returns 102 when the last route name exists in the main tour data, 101 when GlobalParam
        // has a cache, otherwise 100.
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
        // Returns 102 when the chosen route sits past index 0 of mRouteList and the main data has
        // it, then 101 when a recent saved centre exists, otherwise 100.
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
        return getLastCoord() != null ? 101 : 100;
    }


    @Override
    public GeoCoordinate getLastCoord() {
        GeoCoordinate coordinate = null;
        GlobalParam gp = GlobalParam.getInstance();

        Log.e("test", "getLastCoord  lat " + gp.getLastUseLat() + "  lng  " + gp.getLastUseLng() + " zoom " + gp.getLastMapZoom() + " lastCacheTimer " + gp.getLastCacheTimer() + "  timer  " + System.currentTimeMillis() + " " + gp.getLastLat() + " " + gp.getLastLng());

        double lat = gp.getLastUseLat();
        double lng = gp.getLastUseLng();
        // The saved centre counts only when latitude and longitude are both non-zero and not 999,
        // and the cache time lies less than 3 h (10,800,000 ms) away in either direction;
        // otherwise null.
        if ((lat != 0.0) && (lat != 999.0) && (lng != 0.0) && (lng != 999.0)) {
            if (Math.abs(System.currentTimeMillis() - gp.getLastCacheTimer()) < (60 * 60 * 3 * 1000)) { // 3小时
                Log.e("test", (System.currentTimeMillis() - gp.getLastCacheTimer()) + "");
                coordinate = new GeoCoordinate(gp.getLastUseLat(), gp.getLastUseLng());
            }
        }
        return coordinate;
    }

    @Override
    public float getMapZoom() {
        // The saved zoom applies only when getLastCoord accepts the saved centre; otherwise 19.
        GlobalParam gp = GlobalParam.getInstance();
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

    public void footAnimEvent_Action(final int eventCode) {
        // Events from the map's line animation. Cases 1-4 post their view work with runOnUiThread,
        // while 1999 touches views directly. 1 disables the step buttons and 2 stores the new spot
        // index and refreshes them. 3 forces animalopen true, so btnPlayEvent then stops the run.
        // 4 hides the controls; 1999 shows them and the map guide 1.3 s later.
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
        // A tap on the map folds the button fan if it is open.
        if (isOtherButtonShow) {
            hideButtons();
        }
    }

    private void setAudioTime(String audiotime, String total_audiotime) {
        // Appends the total after a slash: "03:20" and "05:00" give "03:20/05:00".
        if (total_audiotime.length() > 0) {
            audiotime += ("/" + total_audiotime);
        }
        play_audiotime.setText(audiotime);
    }

    private ArrayList<IconIndex> getMoreArray() {
        // Builds the four menu entries with ids 1-4, each with its label and icon.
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
        // With fewer than two route points both step buttons hide. Otherwise "previous" is enabled
        // only past the first index and "next" only before the last. For [3, 8, 12], index 8
        // enables both, 3 only next and 12 only previous.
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
        // On API 19 and later, with a known status bar height, the status bar becomes translucent
        // and ll_resize is set to that height so the content starts below it.
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Exception e) {
        }
        int height = getStatusBarHeight();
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
        // Looks the dimension up by name in the platform package; a height that is not positive
        // gives 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        if (height > 0)
            return height;
        return 0;
    }

    private void showRequestOpenAutoPlay(int txtId) {
        // Replaces the strip with the auto-play offer. Accepting turns auto-play on, shows a toast
        // and clears the strip after 1 s, and bottomLayoutLock holds it meanwhile.
        if (ll_exception != null) {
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
        // The #*# placeholder in the text is replaced with the bad accuracy value. The button
        // opens the location settings with request 102.
        if (ll_exception != null) {
            int type = BOTTOM_LAYOUT_OPENGPS;
            ll_exception.removeAllViews();
            bottomLayoutType = type;
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
            String text = getString(txtId);
            tv_gpserror.setText(text.replace("#*#", "" + FloatWindowService.getBadAccuracy()));
            Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
            btn_setgps.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
                    GlobalParam.tourDataUpdate(3);
                }
            });

            ll_exception.addView(mainView);
        }
    }

    private void showGetLocationError(int txtId) {
        // Reuses the GPS error layout without its button, with 16 dp side margins and centred
        // text.
        if (ll_exception != null) {
            int type = BOTTOM_LAYOUT_GET_LOCATION;
            ll_exception.removeAllViews();
            bottomLayoutType = type;
            View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);
            RelativeLayout rl_gpserror_bg = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);
            TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
            tv_gpserror.setText(getString(txtId));
            Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
            rl_gpserror_bg.removeView(btn_setgps);
            // tv_gpserror宽 先得到RelativeLayout 返回 LayoutParams，强制转换为RelativeLayout.LayoutParams
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
            lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0);
            tv_gpserror.setLayoutParams(lParams);
            tv_gpserror.setGravity(Gravity.CENTER);
            ll_exception.addView(mainView);
        }
    }

	private static int BOTTOM_LAYOUT_LOCATION_SUCCESS = 101;
	private static int BOTTOM_LAYOUT_BAD_LOCATION = 102;
	private POICategoriesPopupwindow poiCategoriesPopupwindow ;
	private SelectSpotLinePopupWindow.OnSpotRouteSelectedListener onSpotRouteSelectedListener;
	private class AddSpotListener implements SpotExplorePopupwindow.OnAddSpotPressListener{
		@Override
		public void onAddSpotPress() {
			addNewSpot();
		}
	}
	/**
	 * Both callbacks lead to spotRoute; only the preview one can enter simulated-route mode.
	 */
	private class SpotRouteSelectedListener implements SelectSpotLinePopupWindow.OnSpotRouteSelectedListener{

		@Override
		public void onSpotRouteSelectAndPreview(int position) {
			spotRoute(true, position);			
		}

		@Override
		public void onSpotRouteSelect(int position) {
			spotRoute(false, position);
		}
		
		private void spotRoute(boolean isPreView, int position) {
			// A position other than the current one makes that route current, saves its name in
			// GlobalParam and resets the map's tour line. A preview of the placeholder at index 0
			// only shows a toast; any other preview draws and frames the route and switches to
			// simulated-route mode. A plain selection clears isPlayRoute.
			Log.e("test", "isPreView "+isPreView +" position "+position+" "+getTourLineIndex(mRouteList, lastTourLineName));

			if(position != getTourLineIndex(mRouteList, lastTourLineName)){
				Route route = mRouteList.get(position);
				lastTourLineName = route.getName();

				GlobalParam.getInstance().setLastTourLineName(route.getName());
				GlobalParam.getInstance().SaveObjectData();
				
				if(mapLayout != null){
					mapLayout.resetTourLineForApp(false);
				}	
			}
			if(isPreView){
				if(getTourLineIndex(mRouteList, lastTourLineName) == 0){
					Toast.makeText(NewGuidMapActivity_SdkMapNew.this, 
							getResources().getString(R.string.txt_route_line_pop), Toast.LENGTH_SHORT).show();
				}else{
					GlobalParam.tourDataUpdate(4);
					if(mapLayout != null){
						mapLayout.isPlayRoute = true;
						mapLayout.chnageRouteLineCamera();
						mapLayout.drawRouteLine();	
					}
					changeMapMode(true);				
				}	
			}
			else{
				mapLayout.isPlayRoute = false;
			}
		}
	}
	private class SpotCategoriesListener implements POICategoriesPopupwindow.OnSpotCategoriesChangedListener{

		@Override
		public void onSpotCategoriesChanged() {
			if(mapLayout != null){
				mapLayout.spotTypeChange();
			}	
		}		
	}

	@Override
	public List<Integer> getCustomSpotTypes() {
		return null;
	}

	@Override
	public void mapCameraChangeFinish(float zoom, GeoCoordinate southwestCoord, GeoCoordinate northeastCoord) {
		// Each finished camera move refreshes the route choices for the new view.
		refreshMapRouteLine(zoom, southwestCoord, northeastCoord);
	}

	private void refreshMapRouteLine(float zoom, GeoCoordinate minCoord, GeoCoordinate maxCoord) {
		// Rebuilds the choices for the visible area: the placeholder at 0, then the main city's or
		// scene's routes for this zoom and bounds. The list counts as changed when its size
		// differs or any new name is missing from the old one, ignoring case. For example, old
		// [none, A, B] with new [none, C] and B chosen becomes [none, B, C].
		List<Route> tmpRouteList = new ArrayList<Route>();
		
		Route tmpRoute = new Route();
		tmpRoute.setName(getString(R.string.txt_no_route_line));
		tmpRouteList.add(0, tmpRoute);

		ITourData td = MyApp.getInstance().getMainTourData();
		if(td != null){
			if(td instanceof CityObject){
				CityObject obj = (CityObject) td;
				tmpRouteList.addAll(obj.getALLRouteList(zoom ,minCoord, maxCoord));
			}else if(td instanceof SceneObject){
				SceneObject obj = (SceneObject) td;
				tmpRouteList.addAll(obj.getALLRouteList(zoom, minCoord, maxCoord));
			}
		}

		boolean isChange = false;
		if(tmpRouteList.size() == mRouteList.size()){ 
			for (int i = 0; i < tmpRouteList.size(); i++) {
				boolean isExists = false;
				for (int j = 0; j < mRouteList.size(); j++) {
					if(mRouteList.get(j).getName().equalsIgnoreCase(tmpRouteList.get(i).getName())){
						isExists = true;
						break;
					}	
				}
				if(!isExists){
					isChange = true;
					break;
				}
			}
		}else{
			isChange = true;
		}

		if(isChange){
			if(getTourLineIndex(tmpRouteList, lastTourLineName) == -1){
				int index = getTourLineIndex(mRouteList, lastTourLineName);
				if(index > 0){
					Route route = mRouteList.get(index);
					tmpRouteList.add(1, route);
				}	
			}

			// The map's tour line is reset only when the old list was empty, that is on the first
			// fill.
			boolean isResetRourLine = false;
			if(mRouteList.size() < 1){
				isResetRourLine = true;
			}

			mRouteList.clear();
			mRouteList.addAll(tmpRouteList);

			int lastTourLine = 0;
			int tmp = getTourLineIndex(mRouteList, lastTourLineName);
			if(tmp > 0){
				lastTourLine = tmp;
			}
			selectSpotLinePopupWindow.setData(mRouteList);
			selectSpotLinePopupWindow.setSelection(lastTourLine);	

			if(isResetRourLine && mapLayout != null){
				mapLayout.resetTourLineForApp(false);	
			}			
		}
	}

	private int getTourLineIndex(List<Route> list, String name) {
		// Returns the first index whose route name equals lastTourLineName ignoring case, or -1; a
		// null list also gives -1.
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getName().equalsIgnoreCase(lastTourLineName)){
					return i;
				}
			}
		}
		return -1;
	}
	private void showGetLocationSuccess(int txtId) {
		// Shows the location-ok message with 16 dp margins and centred text; the GPS check later
		// clears it through delayedHideBottom.
		if(ll_exception != null){
			ll_exception.removeAllViews();
			bottomLayoutType = BOTTOM_LAYOUT_LOCATION_SUCCESS;

			View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpssuccess, null);

			RelativeLayout layout = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);

			TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
			tv_gpserror.setText(getString(txtId));

			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
			lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0); 
			tv_gpserror.setLayoutParams(lParams);
			tv_gpserror.setGravity(Gravity.CENTER);

			ll_exception.addView(mainView);
		}
	}

	private void showNeedGetHighAccuracyLoction(int first) {
		// The accuracy value fills #*# in the main text and %d in the second line, both as plain
		// strings.
		if(ll_exception != null){
			ll_exception.removeAllViews();
			bottomLayoutType = BOTTOM_LAYOUT_BAD_LOCATION;

			View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);

			RelativeLayout rl_gpserror_bg = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);

			TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
			TextView tv_ac = (TextView) mainView.findViewById(R.id.tv_ac);
			tv_ac.setVisibility(View.VISIBLE);

			Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
			rl_gpserror_bg.removeView(btn_setgps);

			String text = getString(R.string.need_get_high_accuracy_location_text);
			tv_gpserror.setText(text.replace("#*#", first+""));

			String nowAc = getString(R.string.need_get_high_accuracy_location_text2).replace("%d", first+"");
			tv_ac.setText(nowAc);
			ll_exception.addView(mainView);
		}
	}
	
	private void hideBottom() {
		// Empties the strip and marks it as none (-1), so the GPS check can show its next message.
		if(ll_exception != null){
			try {
				ll_exception.removeAllViews();
				bottomLayoutType = -1;
			} catch (Exception e) {
			}
		}
	}
	private void initTransAnim(){
		// Slides in from 500 px below over 1.5 s; the hide version below slides down by the same
		// distance.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 500, 0);
		ta.setDuration(1500);
		layoutTansShowAnim.addAnimation(ta);
	}

	private void initTransHideAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 500);
		ta.setDuration(1500);
		layoutTansHideAnim.addAnimation(ta);
	}

	private void initButtonTransLeftShowAnim(){
		// Left controls slide in from 500 px to the left over 1.2 s; the hide version slides back
		// out.
		TranslateAnimation ta = new TranslateAnimation(-500, 0, 0, 0);
		ta.setDuration(1200);
		buttonTransLeftShowAnim.addAnimation(ta);
	}

	private void initButtonTransLeftHideAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, -500, 0, 0);
		ta.setDuration(1200);
		buttonTransLeftHideAnim.addAnimation(ta);
	}

	private void initButtonTransRightShowAnim(){
		// Right controls slide in from 500 px to the right; they hide by 400 px over a shorter 0.7
		// s.
		TranslateAnimation ta = new TranslateAnimation(500, 0, 0, 0);
		ta.setDuration(1200);
		buttonTransRightShowAnim.addAnimation(ta);
	}

	private void initButtonTransRightHideAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, 400, 0, 0);
		ta.setDuration(700);
		buttonTransRightHideAnim.addAnimation(ta);
	}

	private void initTopTransShowAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, 500, 0, 0);
		ta.setDuration(1200);
		AlphaAnimation aa = new AlphaAnimation(0, 100);
		aa.setDuration(1200);
		topTransShowAnim.addAnimation(ta);
		topTransShowAnim.addAnimation(aa);
	}

	private void initTopTransHideAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, 500, 0, 0);
		ta.setDuration(1200);
		AlphaAnimation aa = new AlphaAnimation(100, 0);
		aa.setDuration(1200);
		topTransHideAnim.addAnimation(ta);
		topTransShowAnim.addAnimation(aa);
	}
	private void initBottomButtons(){
		// Gives the four bottom buttons an 80 dp square size, wires them to the shared listener,
		// and starts with the fan folded.
		int size = dp2Px(this, 80);			
		btn_camera_radius = size;
		btn_recording_radius = size;
		btn_note_radius = size;
		btn_ctrl_radius = size;

		rl_btns= (RelativeLayout) findViewById(R.id.rl_btns);
		btn_camera = (Button) findViewById(R.id.btn_camera);  
		btn_camera.setWidth(btn_camera_radius);
		btn_camera.setHeight(btn_camera_radius);
		btn_recording = (Button) findViewById(R.id.btn_recording); 
		btn_recording.setWidth(btn_recording_radius);
		btn_recording.setHeight(btn_recording_radius);
		btn_note = (Button) findViewById(R.id.btn_note);
		btn_note.setWidth(btn_note_radius);
		btn_note.setHeight(btn_note_radius);
		btn_ctrl = (Button) findViewById(R.id.btn_ctrl);
		btn_ctrl.setWidth(btn_ctrl_radius);
		btn_ctrl.setHeight(btn_ctrl_radius);
		btn_ctrl.setOnClickListener(onclicklistener);
		btn_camera.setOnClickListener(onclicklistener);
		btn_recording.setOnClickListener(onclicklistener);
		btn_note.setOnClickListener(onclicklistener);
		hideButtons();
	}

	private void showButtons(){
		// Each button slides from btn_ctrl's position to its own while fading in over 200 ms:
		// recording from the right, note from the left, camera from half the container height
		// below. With a 400 px container and 220 px buttons, recording starts 200 − 110 = 90 px to
		// the right.
		AnimationSet btn_recording_animation_set = new AnimationSet(false);
		AnimationSet btn_camera_animation_set = new AnimationSet(false);
		AnimationSet btn_note_animation_set = new AnimationSet(false);
		int btn_recording_startX = rl_btns.getWidth()/2 - btn_recording_radius/2;
		int btn_recording_startY = rl_btns.getHeight() - btn_ctrl_radius/2 - btn_recording_radius;
		btn_recording_animation_set.addAnimation(setTrans(btn_recording_startX, 0, btn_recording_startY, 0));
		btn_recording_animation_set.addAnimation(setAlpha(0, 1));

		int btn_camera_startY = rl_btns.getHeight()/2;
		btn_camera_animation_set.addAnimation(setTrans(0, 0, btn_camera_startY, 0));
		btn_camera_animation_set.addAnimation(setAlpha(0, 1));

		int btn_note_startY = rl_btns.getHeight() - btn_ctrl_radius/2 - btn_note_radius;
		int btn_note_startX = -(rl_btns.getWidth()/2 - btn_note_radius/2);
		btn_note_animation_set.addAnimation(setTrans(btn_note_startX, 0, btn_note_startY, 0));
		btn_note_animation_set.addAnimation(setAlpha(0, 1));

		btn_camera.setVisibility(View.VISIBLE);
		btn_recording.setVisibility(View.VISIBLE);
		btn_note.setVisibility(View.VISIBLE);
		btn_recording.startAnimation(btn_recording_animation_set);
		btn_camera.startAnimation(btn_camera_animation_set);
		btn_note.startAnimation(btn_note_animation_set);
		btn_ctrl.setBackgroundResource(R.drawable.btn_map);
		btn_ctrl.setText(getString(R.string.txt_show_footprint));

		isOtherButtonShow = true;
	}

	private void hideButtons(){
		// Mirror of showButtons. The animations are only attached with setAnimation, and the
		// buttons go GONE at once.
		AnimationSet btn_recording_animation_set = new AnimationSet(false);
		AnimationSet btn_camera_animation_set = new AnimationSet(false);
		AnimationSet btn_note_animation_set = new AnimationSet(false);
		int btn_recording_endX = rl_btns.getWidth()/2 - btn_recording.getHeight()/2;
		int btn_recording_endY = rl_btns.getHeight() - btn_ctrl.getHeight()/2 - btn_recording.getHeight();
		btn_recording_animation_set.addAnimation(setTrans(0, btn_recording_endX, 0, btn_recording_endY));
		btn_recording_animation_set.addAnimation(setAlpha(1, 0));

		int btn_camera_endY = rl_btns.getHeight()/2;
		btn_camera_animation_set.addAnimation(setTrans(0, 0, 0, btn_camera_endY));
		btn_camera_animation_set.addAnimation(setAlpha(1, 0));

		int btn_note_endY = rl_btns.getHeight() - btn_ctrl_radius/2 - btn_note_radius;
		int btn_note_endX = -(rl_btns.getWidth()/2 - btn_note_radius/2);
		btn_note_animation_set.addAnimation(setTrans(0, btn_note_endX, 0, btn_note_endY));
		btn_note_animation_set.addAnimation(setAlpha(1, 0));

		btn_recording.setAnimation(btn_recording_animation_set);
		btn_camera.setAnimation(btn_camera_animation_set);
		btn_note.setAnimation(btn_note_animation_set);

		btn_camera.setVisibility(View.GONE);
		btn_recording.setVisibility(View.GONE);
		btn_note.setVisibility(View.GONE);
		btn_ctrl.setBackgroundResource(R.drawable.map_unfold);
		btn_ctrl.setText(null);

		isOtherButtonShow = false;
	}

	private TranslateAnimation setTrans(float startX, float stopX, float startY, float stopY){
		// Offsets are absolute pixels from the view's laid-out position.
		TranslateAnimation transIn = new TranslateAnimation(
				Animation.ABSOLUTE, startX, Animation.ABSOLUTE, stopX, Animation.ABSOLUTE, startY, Animation.ABSOLUTE, stopY);
		transIn.setDuration(animationDuration);
		return transIn;
	}

	private AlphaAnimation setAlpha(float fromAlpha, float toAlpha){
		AlphaAnimation alphaAnimation  = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(animationDuration);
		return alphaAnimation;
	}

	private void initRightButton(){
		// Creates the route, category and explore popups anchored to their buttons, with listeners
		// that reach spotRoute, the map's type refresh and addNewSpot.
		btn_find =(Button) findViewById(R.id.btn_find);
		btn_sort = (Button) findViewById(R.id.btn_sort);
		btn_line = (Button) findViewById(R.id.btn_line);

		selectSpotLinePopupWindow = new SelectSpotLinePopupWindow(btn_line);
		onSpotRouteSelectedListener = new SpotRouteSelectedListener();
		selectSpotLinePopupWindow.setOnSpotRouteSelectedListener(onSpotRouteSelectedListener);


		btn_line.setOnClickListener(onclicklistener);
		btn_sort.setOnClickListener(onclicklistener);
		poiCategoriesPopupwindow = new POICategoriesPopupwindow(btn_sort);       	
		poiCategoriesPopupwindow.setOnSpotCategoriesChangedListener(new SpotCategoriesListener());
		spotExplorePopupwindow = new SpotExplorePopupwindow(btn_find);      	
		spotExplorePopupwindow.setOnAddSpotPressListener(new AddSpotListener());
		btn_find.setOnClickListener(onclicklistener);
	}

	private int dp2Px(Context context, float dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dp*scale + 0.5f);
	}
	
	private void showPopWindow() {
		// Slides the top panel and its play, picture, correction and comment views in, enabling
		// them.
		Log.v("devlog", "showPopWindow called ");
		setControlStatus( showtop_spotdisplay, animShowtop, View.VISIBLE);
		setControlStatus(btn_rg_play, animShowtop, View.VISIBLE);
		setControlStatus( imgView, animShowtop, View.VISIBLE);
		setControlStatus( btn_calib_spot, animShowtop, View.VISIBLE);
		setControlStatus( btn_make_comment, animShowtop, View.VISIBLE);
	}
	private void hidePopWindow() {
		// Slides the same views out, disables them and clears the speak head held in
		// DefinitionAdv.
		Log.v("devlog", "hidePopWindow called ");
		setControlStatus( showtop_spotdisplay, animHidetop, View.GONE);
		setControlStatus(btn_rg_play, animHidetop, View.GONE);
		setControlStatus( imgView, animHidetop, View.GONE);
		setControlStatus( btn_calib_spot, animHidetop, View.GONE);
		setControlStatus( btn_make_comment, animHidetop, View.GONE);
		
		DefinitionAdv.setSpeakHead("");
	}
	private void setAudioPlayStatus(boolean bPlay) {
		topaudioplay = bPlay;
	}

	private Date date = new Date();
	/**
	 * Last heading sent to the map; it is static so other code can read it.
	 */
	public static float currentDegree = 0f;// 当前角度
	float tmpDegree = 0f;
	/** 指南针管理类 */
	private CompassTool compass;
	List<String> lat = new ArrayList<String>();

	@Override
	public void sceneMapFull(final int scene_id) {
		// After 200 ms the selected marker is cleared and the camera fits every spot of the scene.
		record_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e("test", "sceneMapFull clearSelectMarker");
				mapLayout.clearSelectMarker();
				mapLayout.changeAllSpotCamera(scene_id);
			}
		}, 200);

	}

	@Override
	public boolean isShowMarkerLabel() {
		return true;
	}

	@Override
	public void onMapClickStateChanged(ITourData td, int type) {
		// type 2 frames the item's scene and type 3 opens its detail page. Type 1 plays the item,
		// or shows the no-audio dialog when ThreeNetWorkCondition holds, after setting up
		// third-party navigation to it. Type 4 clears the marker after 300 ms.
		if (td != null) {
			selectObject = td;
			if (type == 2) {
				Log.e("test", " 点击进入 ");
				sceneMapFull(td.getTourId());
			} else if (type == 1) {
				Log.e("test", " 点击播报 ");
				boolean bThree = ThreeNetWorkCondition(td);
				if (bThree) {
					// 三个条件都满足时弹出无音频对话框
					Log.e("testclick", "-------------> 条件成熟   ");
					createNoAudioDialog();
				} else {
					thirdpartyNavigationUtil.initThirdpartyNavi(selectObject.getTourLat(), selectObject.getTourLng(),
							selectObject.getTourName());
					markerClick();
				}
			} else if (type == 3) {
				Log.e("test", " 点击详情 ");
				startSceneOrSpotPlaceShow(td);
			} else if (type == 4) {
				Log.e("test", " 点击关闭 ");
				record_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mapLayout.clearSelectMarker();
					}
				}, 300);
			}

		}
	}

	private boolean ThreeNetWorkCondition(ITourData td) {
		// True only when all three hold: network status 0, the speech service missing (or no
		// SpeechUtility), and no recorded audio. Offline with the service present and no audio
		// gives false, so playback is still tried.
		boolean bThree = false;
		// 条件一，先判断网络问题
		int iNetwork = MyApp.checkNetworkStatus(this);
		Log.e("testclick", "-------------> iNetwork = " + iNetwork);
		// 条件二，判断有没有安装讯飞服务
		boolean bTTSOnline = false;
		if (SpeechUtility.getUtility() != null && SpeechUtility.getUtility().checkServiceInstalled()) {
			Log.e("testclick", "-------------> 检查到迅飞已安装");
		} else {
			Log.e("testclick", "============> 检查到迅飞没有安装");
			bTTSOnline = true;
		}
		Log.e("testclick", "-------------> bTTSOnline = " + bTTSOnline);
		// 条件三，判断是不是真人录制的
		boolean bTrueVoice = td.isAudio();
		Log.e("testclick", "-------------> bTrueVoice = " + bTrueVoice);
		bThree = iNetwork == 0 && bTTSOnline && !bTrueVoice;
		return bThree;
	}

	/**
	 * 启动相机
	 */
	private void startCamera(final Context mContext) {
		// The own camera library returns through 1001 with tmpsavepath, and the native one through
		// 10022. A null intent starts nothing.
		Log.v("test", "BaseTools.getPhoneModel()=" + BaseTools.getPhoneModel());
		Log.v("test", "CameraTools.isOurCamera()=" + CameraTools.isOurCamera());
		Intent intent = null;
		if (CameraTools.isOurCamera()) {
			myCameraLib = new CameraLib();
			intent = myCameraLib.startCameraIntent(mContext);
			if (intent != null) {
				this.startActivityForResult(intent, 1001);
			}
		} else {
			myCameraLibNative = new CameraLibNative();
			intent = myCameraLibNative.startCameraIntent(mContext);
			if (intent != null) {
				this.startActivityForResult(intent, 10022);
			}
		}
	}

	/**
	 * Runs a bottom action 200 ms after the fan folds. Pages are started straight from
	 * doInBackground; the record dialog goes through handler message 2, because a dialog must be
	 * built on the UI thread.
	 */
	class LaunchTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object[] params) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int iFlag = (Integer) params[0];
			switch (iFlag) {
			case 1:
				startCamera(NewGuidMapActivity_SdkMapNew.this);
				break;
			case 2:
				handler.sendEmptyMessage(2);
				break;
			case 3:
				Intent note = new Intent(NewGuidMapActivity_SdkMapNew.this, NoteAddTraceAction.class);
				startActivityForResult(note, 1999);
				break;
			case 4:
				// 本日脚迹
				TraceDay mTraceDay = TraceCollection.getInstance().getTraceInfoForDay(System.currentTimeMillis());
				List<ContentValues> listVal = mTraceDay.getContentValues();
				if (listVal.size() < 1) {
					sendMessage(3000);
				} else {
					ContentValues mContentValues = listVal.get(listVal.size() - 1);

					List<ContentValues> listAllVal = TraceCollection.getInstance().getContentValues();
					String myTag = mContentValues.getAsString("TextTitleTag");
					int index = -1;
					for (int ii = 0; ii < listAllVal.size(); ii++) {
						String titleTag = listAllVal.get(ii).getAsString("TextTitleTag");
						if (myTag.equalsIgnoreCase(titleTag)) {
							index = ii;
						}
					}
					if (index == -1) {
						sendMessage(3000);
					} else {
						// 本日脚迹：type设为0
						Intent i = new Intent(NewGuidMapActivity_SdkMapNew.this, ShowFootPrint_SdkMap.class);
						Bundle b = new Bundle();
						b.putInt("type", 0);
						b.putString("linename", mTraceDay.getLastTraceLineOrCreate().getTraceLineMd5());
						i.putExtras(b);

						startActivity(i);
						startActivityAnimation();
					}
				}

				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * 字符串列表的下拉项数据填充类
	 */
	public class ListviewAdapterforset extends BaseAdapter {
		/**
		 * Fills spinner rows with plain strings; each row shows one string on the spinner_color
		 * background.
		 */
		private Context context;
		ArrayList<String> routeList;

		public ListviewAdapterforset(Context context, ArrayList<String> routeList) {
			this.context = context;
			this.routeList = routeList;
		}

		@Override
		public int getCount() {
			return routeList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only for a non-empty list; an empty list reports count 0, so no
			// row is requested.
			if (convertView == null && routeList.size() != 0) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);

				viewHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
				viewHolder.bgcolor = (RelativeLayout) convertView.findViewById(R.id.bgcolor);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String sSpotName = routeList.get(position);
			viewHolder.itemText.setText(sSpotName);
			viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));// 匹配滚动条项的颜色
			return convertView;
		}

		public class ViewHolder {
			public TextView itemText;
			public RelativeLayout bgcolor;
		}
	}

	/**
	 * 线路列表的数据填充类，最后一项为不选择线路
	 */
	public class ListviewAdapter extends BaseAdapter {
		/**
		 * Lists the routes plus one trailing "no route" row, which is why getCount adds one.
		 */
		private Context context;
		List<Route> routeList;

		public ListviewAdapter(Context context, List<Route> list1) {
			this.context = context;
			this.routeList = list1;
		}

		@Override
		public int getCount() {
			return routeList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null && routeList.size() != 0) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);

				viewHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
				viewHolder.bgcolor = (RelativeLayout) convertView.findViewById(R.id.bgcolor);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String sTourLineName = "";
			if (position == routeList.size()) {// 最后一项
				sTourLineName = getString(R.string.no_tab_tour_line_item);// 不选择主题线路
				viewHolder.itemText.setText(sTourLineName);
			} else {
				sTourLineName = routeList.get(position).getName();// 获取线路的名称
				viewHolder.itemText.setText(sTourLineName);
			}
			viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_colorpress));// 匹配滚动条项的颜色

			// The current route's row, or the trailing row when no route matches, gets
			// spinner_color; all other rows get spinner_colorpress.
			int index = getTourLineIndex(mRouteList, lastTourLineName);
			if (index == position || (index == -1 && position == routeList.size())) {
				viewHolder.bgcolor.setBackgroundColor(getResources().getColor(R.color.spinner_color));
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView itemText;
			public RelativeLayout bgcolor;
		}

	}

	public class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows a toast whenever the network is reported unavailable; an available network
			// changes nothing here.
			int lastStatus = MyApp.getInstance().networkStatus;
			boolean isNetworkAvailable = MyApp.getInstance().getNetworkStatus();
			if (!isNetworkAvailable) {
				// 网络没连接上
				Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 类别图标网格的数据填充类
	 */
	public class PhotoWallAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		/**
		 * Shows each type's icon in the filter grid. It copies webtypeselectlist when built, and
		 * the icon choice follows the "cheselected" preference each time a cell is bound.
		 */
		AnimationDrawable animationDrawable;

		/**
		 * 第一张可见图片的下标
		 */
		private int mFirstVisibleItem;

		/**
		 * 一屏有多少张图片可见
		 */
		private int mVisibleItemCount;

		/**
		 * 记录是否刚打开程序，用于解决进入程序不滚动屏幕，不会下载图片的问题。
		 */
		private boolean isFirstEnter = true;
		private final GridView mGridView;
		private final Context context;
		ArrayList<Spotindex> listSpot;
		final String Pb_Marker = "pb";
		final String Tv_Marker = "tv";
		final ImageDownLoader mImageDownLoader;

		public PhotoWallAdapter(Context context, GridView photoWall) {
			this.context = context;
			this.mGridView = photoWall;
			this.mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
			listSpot = new ArrayList<Spotindex>();
			listSpot.clear();
			listSpot.addAll(webtypeselectlist);
			photoWall.setOnScrollListener(this);
		}

		@Override
		public int getCount() {
			return listSpot.size();
		}

		@Override
		public Object getItem(int position) {
			return listSpot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.type_web_select, parent, false);
				holder = new ViewHolder();

				holder.type_icon = (ImageView) convertView.findViewById(R.id.type_icon);
				holder.type_text = (TextView) convertView.findViewById(R.id.type_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = null;
			Spotindex info = listSpot.get(position);
			SharedPreferences preferences;
			preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
			if (preferences.getBoolean("" + info.getId(), true)) {
				path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web_select();
				holder.type_text.setTextColor(getResources().getColor(R.color.transparent));
			} else {
				path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web();
				holder.type_text.setTextColor(getResources().getColor(R.color.huise));
			}
			// The path is stored as the icon's tag, so showImage can find the cell again by its
			// path.
			holder.type_icon.setTag(path);// 设置有的可见范围内的图片的tag，来判断图片是否和当前显示图片相匹配

			holder.type_text.setText(info.getName());
			holder.type_icon.setImageBitmap(null);
			if (new File(path).exists()) {
				final Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
				if (bitmap != null) {
					holder.type_icon.setImageBitmap(bitmap);
				}
			}
			return convertView;
		}

		public final class ViewHolder {
			ImageView type_icon;
			TextView type_text;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
			// 因此在这里为首次进入程序开启下载任务。
			if (isFirstEnter && visibleItemCount > 0) {
				showImage(mFirstVisibleItem, mVisibleItemCount);

				isFirstEnter = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// 仅当GridView静止时才去加载图片
			if (scrollState == SCROLL_STATE_IDLE) {
				showImage(mFirstVisibleItem, mVisibleItemCount);

			}
		}

		/**
		 * 加载从start开始的count张图片。
		 * 
		 * @param start
		 * @param count
		 */
		private void showImage(int start, int count) {
			// For each visible index, finds the cell by its path tag and sets the bitmap from the
			// memory cache, reading from disk when the file exists and storing the result in the
			// cache.
			Bitmap bitmap;
			String path = null;
			for (int i = start; i < start + count; i++) {
				Spotindex info = listSpot.get(i);
				SharedPreferences preferences;
				preferences = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
				if (preferences.getBoolean("" + info.getId(), true)) {
					path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web_select();
				} else {
					path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web();
				}
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				mImageView.setImageBitmap(null);

				bitmap = mImageDownLoader.showCacheBitmap(path);
				if (bitmap == null) {
					boolean isexist = FileUtil.fileExist(path);
					if(isexist){
						bitmap = mImageDownLoader.showCacheBitmap(path);
					}
					mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
					if (mImageView != null && bitmap != null) {
						mImageView.setImageBitmap(bitmap);
					}
				} else {
					mImageView.setImageBitmap(bitmap);
				}
			}

		}
	}

	private class SpringMenuLauncher implements View.OnClickListener {

		/**
		 * Position of the menu entry: 0 opens the note page, 1 the camera, 2 the record dialog.
		 */
		private int position;

		private SpringMenuLauncher(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			if (position == 0) {
				showLinearMenus();
				Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, NoteAddTraceAction.class);
				startActivityForResult(intent, 1999);
			} else if (position == 1) {
				startCamera(NewGuidMapActivity_SdkMapNew.this);
				showLinearMenus();
			} else if (position == 2) {
				showLinearMenus();
				DialogForRecord();
			}
		}
	}

	class Sort implements Comparator<SpotPlace> {
		@Override
		public int compare(SpotPlace sp1, SpotPlace sp2) {
			// Orders spots by ascending distance; two zero distances compare as equal. For 120 and
			// 45, 45 comes first.
			int i = 0;

			if (sp1.getToDist() != 0 || sp2.getToDist() != 0) {
				float[] results1 = new float[] { sp1.getToDist() };
				float[] results2 = new float[] { sp2.getToDist() };
				if ((results2[0] - results1[0]) > 0) {
					i = -1;
				} else if ((results2[0] - results1[0]) < 0) {
					i = 1;
				}
			}
			return i;
		}
	}

	/**
	 * 方向传感器监听类
	 */
	private final class SensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Updates at most once every 100 ms, because date is reset only inside the gap branch.
			// A changed heading turns the map's own arrow; with the top panel open, the compass
			// arrow points at the selected item.
			if (isFinishing() || mapLayout==null) {
				return;
			}
			tmpDegree = event.values[0];

			int iTimeDelay = 100;

			Date dCurrDate = new Date();
			long iTimeGap = dCurrDate.getTime() - date.getTime();
			if (iTimeGap > iTimeDelay) {// 0.1秒

				if (tmpDegree != currentDegree) {
					currentDegree = tmpDegree;
					if (null != mapLayout) {
						mapLayout.setMyAngle(currentDegree);// 设置我的方向
					}
					/* 方向感应器 */
					if (selectObject != null) {
						double lat = selectObject.getTourLat();
						double lng = selectObject.getTourLng();

						if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {

							float[] mValues = event.values;

							int iAngle = LocalLocationService.directionAngle( lat,  lng);
							// The angle is bearing minus heading, truncated to int and wrapped:
							// bearing 30 with heading 350 gives −320 + 360 = 40.
							iAngle = (int) (iAngle - mValues[0]);

							if (iAngle < 0) {
								iAngle += 360;
							}

							compass.adjustArrow(iAngle);

							double dtoDistance = GlobalParam.getInstance().getToDistNew( lat,  lng);
							compass.setDistance(dtoDistance);
						}
					}

				}
				date = new Date();
			}

		}
	}

	/**
	 * Cleared by the splash screens at every start of the app.
	 */
	public static boolean runGuideGPSCheckStatus = false;

	/**
	 * Main message handler of the screen: broadcasts, timers and background tasks post their events
	 * here so that the views are only touched on the UI thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Bottom button "record" (Bottom_btn_action(2)).
			case 2:
				DialogForRecord();
				break;
			// A spot chosen in the spot list or the search: its marker is selected on the map.
			case 722:
				if (mapLayout != null) {
					mapLayout.selectPoi(currentClickMarkerId);
				}
				break;
			// The web switch of the spots changed: the markers are drawn again.
			case 1005:
				if (mapLayout != null) {
					mapLayout.changeMarkerSatus();
				}
				break;
			// Auto-play started a spot: the play window shows it when the receiver found it.
			case 1006:
				// The receiver may fail to find the item, so the window is shown only when the
				// selection matches the auto-played id.
				if (selectObject != null && selectObject.getTourId() == currentPlayId) {
					thirdpartyNavigationUtil.initThirdpartyNavi(selectObject.getTourLat(), selectObject.getTourLng(),
							selectObject.getTourName());
					showPlayWindow(currentPlayId, true, false);
				}
				break;
			// Auto-play finished: the playing marker is no longer marked.
			case 1007:
				if (mapLayout != null) {
					mapLayout.audioStop();
				}
				break;
			// A footprint point was recorded.
			case 1009:
				addTracePoint();
				break;
			// A location fix reported through the web interface.
			case TOUR_LINE_MARKER2:
				gpsLocationOk();
				break;
			// Every 1.5 s (onResume timer): the strip at the bottom tells the state of GPS and of
			// the location, and asks to turn auto-play on inside the scenic area.
			case TOUR_LINE_MARKER3:
				if (bottomLayoutLock) {
					break;
				}
				// Priority order: GPS off, then no fix for 10 s, then bad accuracy, then recovery
				// from any of these, then the auto-play offer. Each strip is built only when it is
				// not already shown, so the 1.5-second tick does not rebuild it.
				if (!GeoUtils.gpsIsOpen()) {
					if (bottomLayoutType != BOTTOM_LAYOUT_OPENGPS) {
						showRequestOpenGPS(R.string.txt_gps_close_tip);
						foropengps();
					}
				} else if (DateUtil.getMillis() - lastLocationTimer > location_error_time) {
					if (bottomLayoutType != BOTTOM_LAYOUT_GET_LOCATION) {
						showGetLocationError(R.string.text_gps_error);
					}
				} else if (FloatWindowService.isBadLocation()) {
					if (bottomLayoutType != BOTTOM_LAYOUT_BAD_LOCATION) {
						showNeedGetHighAccuracyLoction(FloatWindowService.getBadAccuracy());
					}
				} else if (bottomLayoutType == BOTTOM_LAYOUT_OPENGPS || bottomLayoutType == BOTTOM_LAYOUT_GET_LOCATION
						|| bottomLayoutType == BOTTOM_LAYOUT_BAD_LOCATION) {
					// On recovery the success strip is shown and locked, and delayedHideBottom
					// clears it 4 s later.
					showGetLocationSuccess(R.string.txt_location_ok);
					bottomLayoutLock = true;
					delayedHideBottom();
				} else if (bottomLayoutType == -1 && LocalLocationService.getSceneArea() && !GlobalParam.getAppAutoPlay()) {
					showRequestOpenAutoPlay(R.string.txt_auto_play_close_tip);
				}
				break;
			// The location timed out (web interface).
			case TOUR_LINE_MARKER5:
				if (mapLayout != null) {
					mapLayout.locationException();
				}
				showGetLocationError(R.string.text_gps_error);
				break;
			// A recording shorter than one second was thrown away.
			case 1099:
				Toast.makeText(NewGuidMapActivity_SdkMapNew.this, R.string.txt_record_too_short, Toast.LENGTH_SHORT).show();
				break;
			// Auto-play goes on with the next spot.
			case 2022: {
				ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
				if (td != null) {
					selectObject = td;
					showPlayWindow(td.getTourId(), true, true);
				}
				break;
			}
			// Today's footprint was asked for, but there is none yet.
			case 3000:
				Toast.makeText(NewGuidMapActivity_SdkMapNew.this, R.string.txt_no_footprint_today, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Gets the ticks of the recording timer (msg.what counts the iTimerUnit ms ticks) and shows the
	 * time recorded so far; it also runs the delayed map jumps.
	 */
	final Handler record_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Tick 37 gives 3700 ms and shows 3 s. Posted runnables, such as the delayed map
			// jumps, run directly and never reach this method.
			record_mintag = msg.what * iTimerUnit;
			re_time.setText(OtherUtil.FormatDuration_re(record_mintag / 1000));
		}
	};

	/**
	 * Without a compass a timer sends message 1 every second: the distance to the spot shown in the
	 * top panel is refreshed.
	 */
	final Handler distance_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Refreshes the distance only while the top panel shows a selection.
			if (msg.what == 1 && selectObject != null && showtop_spotdisplay.getVisibility() == View.VISIBLE) {
				compass.setDistance(GlobalParam.getInstance().getToDistNew(selectObject.getTourLat(), selectObject.getTourLng()));
			}
		}
	};

	/**
	 * While the recording is played back in the record dialog, its position over its length is
	 * shown once a second.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			if (playing) {
				// Reschedules itself every second while playing; resetall and resetTime remove it.
				s = RingPlayer.getShareRingPlayer().progress();
				re_time.setText(OtherUtil.FormatDuration_re(s) + "/" + OtherUtil.FormatDuration_re(record_mintag / 1000));
				handler_timeprogress.postDelayed(this, 1000);
			}
		}
	};

}
