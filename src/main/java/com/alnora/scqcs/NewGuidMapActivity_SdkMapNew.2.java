package com.alnora.scqcs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.alnora.scqcs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.scqcs.ForJson.SpotTypeClass;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.camera.CameraLibNative;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.GaodeMapLayout;
import com.alnora.scqcs.map.GoogleMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.map.MySupportMapFragment;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TracePoint;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.MapGuide;
import com.alnora.scqcs.ui.NewMapClick;
import com.google.android.gms.maps.GoogleMap;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

// This file is an excerpt of a larger activity class. It covers the map screen's
// receivers, GPS prompts, marker selection, key handling and resume/pause logic.
// Members used here but declared elsewhere in the class:
//   final Handler handler
//   private void resetPlayWindowIcon()
//   private void showPlayWindow(int spotId, boolean isAutoPlay, boolean shownextreadyplay)
//   private void changeMapMode(boolean status)
//   private void initMarkerTypeSelected()
//   private void dismissInfoDialog()
//   public void createExitDialog()
//   private void sendMessage(int id)
//   private void hideBottom()
//   private final class SensorListener implements SensorEventListener
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements RingPlayer.OnStateChangedListener,
        View.OnClickListener,TtsServcie.OnTtsStateChangedListener,IMapAction,NewMapClick.OnMapClickStateChangedListener
{


    public static boolean isEnterGuideUI = false;

    public static boolean getEnterGuideUI() {
        return isEnterGuideUI;
    }

    public static void setEnterGuideUI(boolean status) {
        MyApp.saveLogAbsolute("setEnterGuideUI status="+status, "bSpeakServiceStart.log");
        NewGuidMapActivity_SdkMapNew.isEnterGuideUI = status;
    }

    private void markerClick() {
        if (selectObject!=null) {
            showPlayWindow(selectObject.getTourId(), false,false);
            if (selectObject instanceof SpotPlace) {
                SpotPlace sp = (SpotPlace) selectObject;
                if (MyApp.getInstance().getTtsServcie().getState() == 1) {
                    MyApp.getInstance().getTtsServcie().pauseSpeak();
                }
                // Spot places play only when the type is below 100 or the score reaches 100.0;
                // other spots just open the play window. Any running speech (state 1) is paused
                // first in either case.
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

    /**
     * After 4 000 ms the location data is cleared, the bottom panel hidden and bottomLayoutLock
     * released, so the lock stays held for that whole delay.
     */
    private void delayedHideBottom() {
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
        // An id of 0 means no trace point was announced by the 1009 broadcast.
        if (currentTracePointId!=0) {
            TracePoint tp = TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate().getTracePointForTimerId(currentTracePointId);
            if (tp!=null && mapLayout!=null) {
                mapLayout.addTracePointObjectWithApp(tp);
            }
        }
    }

    private void initSpotTypeData()
    {
        SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();
        // Check states are reset before the saved selection is applied, so only types present in
        // the index end up selected.
        mSpotTypeClass.resetallwebckeckstatiu();
        initMarkerTypeSelected();

        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
        for (int i=0;i<mSpotIndexForTypeSeriable.getmSpotindexSize();i++)
        {
            com.alnora.scqcs.ForJson.Spotindex msp=mSpotIndexForTypeSeriable.getSpotindex(i);
            // Only index ids 0..99 can be web spot types; ids outside that range are ignored.
            // Every list entry with a matching id is checked, so duplicate ids are all marked.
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
        if (mapLayout!=null && selectObject!=null) {
            Log.e("test","mapLayout.autoPlayChange called "+selectObject.getTourId());
            mapLayout.autoPlayChange(selectObject.getTourId());
        }
    }

    public static boolean isOpenGpsDlg = false;
    public static boolean isOpenGpsDlgInSceneArea = false;

    private void foropengps() {
        dismissInfoDialog();
        // A second request only shows again when the user is inside the scene area; outside it,
        // one prompt per process is the limit because isOpenGpsDlg is static and is never reset
        // here.
        if (isOpenGpsDlg) {
            // 如果在景区范围弹出框，则不封
            if (!LocalLocationService.getSceneArea()) {
                return;
            }
        }
        isOpenGpsDlg = true;

        // Inside the scene area the prompt is shown at most once, tracked by the static
        // isOpenGpsDlgInSceneArea flag.
        if (isOpenGpsDlgInSceneArea) return; //如果在景区已经弹出，则不弹

        String strTitle = getResources().getString(R.string.txt_warning_title);
        String t1 = getResources().getString(R.string.togetgps);
        Log.v("test", "t1 " + t1);
        String positiveName = getResources()
                .getString(R.string.btn_gps_open);
        String negativeName = getResources().getString(R.string.btn_gps_notnow);


        // Inside the scene area the message text changes, and declining the prompt closes the
        // activity.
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
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Request code 102 identifies the return from the system location
                                // settings in onActivityResult.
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
                        if (LocalLocationService.getSceneArea()) { //景区范围
                            finish();
                        }
                    }
                }).create();
        // Showing a dialog on a finishing activity would fail, so the show is skipped then;
        // mInfoDialog still holds the built dialog.
        if (!NewGuidMapActivity_SdkMapNew.this.isFinishing()) {
            mInfoDialog.show();
        }
    }

    private void gpsLocationOk() {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        mGlobalParam.setLastLocationType(2);

        if (mapLayout!=null) {
            Log.v("mylocation", "gpsLocationOk");
            mapLayout.initLatlng(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(), mGlobalParam.getLastAccuracy());
        }

        long timers = DateUtil.getMillis(); //获取当前最新的时间戳
        // Both gaps must exceed location_error_time (10 000 ms): e.g. with the last fix at 5 000
        // and the current time at 16 000 the gap is 11 000, so this branch runs unless an error
        // was also handled within the last 10 s.
        if ((timers - lastLocationTimer > location_error_time) && (timers - lastLocationErrorPlayTimer > location_error_time)) { //间距超过 location_error_time
            if (RingPlayer.getShareRingPlayer().state() != 1) {
                // The timestamp is stored before the call and recording checks, so one 10 s window
                // is used up even when those checks leave early.
                lastLocationErrorPlayTimer = timers;
                if (GlobalParam.isCallPhoneStatus) return;
                if (MyApp.getInstance().recordingMode) return;

            }
        }

        // lastLocationTimer is taken from GlobalParam's last fix time, not from 'timers', so the
        // next gap is measured from the actual fix.
        lastLocationTimer = mGlobalParam.getLastTimer();
    }

    String lastTourLineName = "";
    static long lastLocationErrorPlayTimer = 0;

    private boolean quitShowDialogLock = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes, in order: the map-click panel, then the play mode (clearing any route
        // line), then the guide overlay; only when none is open is the exit dialog shown. The
        // event is never reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           if (mNewMapClick!=null && mNewMapClick.isVisible()) {
               mNewMapClick.hide();
           } else if (forplay.getVisibility() == View.VISIBLE) {
               if (mapLayout!=null) {
                   mapLayout.clearRouteLine();
               }
                changeMapMode(false);
            } else {
               // mapLayout is used here without a null check, so it has to be built before back is
               // handled; it is only created 400 ms after onResume.
               mapLayout.getLastMapParam();

                RingPlayer.getShareRingPlayer().clear();
                if (mapGuide.isShow()) {
                    mapGuide.hide();
                    // Hiding the guide by back records it as seen and starts the floating window
                    // service.
                    MyApp.getInstance().setGuideDialog(true);
                    MyApp.getInstance().startFloatWindowService();
                } else {
                    createExitDialog();
                }
            }
        }
        return false;
	}

    private long currentTracePointId = 0L;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Every 1 500 ms, starting after 100 ms, message 1012 is sent on the timer thread; onPause
        // cancels the timer, and onResume makes a new one because a cancelled Timer cannot be
        // reused.
        TimerTask checkgps = new TimerTask() {
            @Override
            public void run() {
                sendMessage(1012);
            }
        };
        timer = new Timer();
        timer.schedule(checkgps, 100, 1500);

        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The orientation listener is registered here and removed in onPause, so readings arrive
        // only while the screen is in front.
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);

        // The map layout is built once, 400 ms after the first resume, and kept on later resumes.
        // Gaode is used when isChina is set, otherwise Google, which also needs the fragment's
        // touch view to forward touches.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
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
    ImageView forplay;
    ITourData selectObject = null;
    private SensorManager manager;
    private SensorListener listener = new SensorListener();
    private boolean currentWebBtnStatus = true; //外部控制景点的展现
    private int currentPlayId = -1;
    final int TOUR_LINE_MARKER = 1010;
    final int TOUR_LINE_MARKER2 = 1011;
    final int TOUR_LINE_MARKER3 = 1012;
    final int TOUR_LINE_MARKER4 = 1013;
    final int TOUR_LINE_MARKER5 = 1014;
    ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();

    private boolean isChina;
    private AMap aMap;
    private GoogleMap gMap;
    private AbstractMapLayout mapLayout;
    private MapGuide mapGuide;
    private android.support.v7.app.AlertDialog mInfoDialog;

    private CameraLib myCameraLib = null;
    Timer timer;
    /**
     * 10 seconds, in milliseconds.
     */
    long location_error_time = 1000 * 10;
    long lastLocationTimer = 0;

    private boolean bottomLayoutLock = false;

    private NewMapClick mNewMapClick;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Web interface types are forwarded to the handler as message ids; type 1005 is sent
            // only when the button state really changes, and unknown types are ignored. The
            // default type is 1.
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
                        boolean b = intent.getBooleanExtra("WEB_BTN_STATUS_CHANGE_TAG", true);
                        if (b != currentWebBtnStatus) {
                            currentWebBtnStatus = b;
                            sendMessage(1005);
                        }
                        break;
                    case 1006:
                        // selectObject is replaced only when the tour id is found; message 1006 is
                        // still sent when it is not.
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
                        sendMessage(2022);
                        break;
                }
            } else if (action.equals(MyApp.getInstance().getPackageName())) {  //gps定位成功
                //更新当前的地图
                gpsLocationOk();
            } else if (action.equals("TTSErrorQuitAction")) {
                // mapLayout is used without a null check in the TTS error branches, so these
                // broadcasts need the layout to exist.
                mapLayout.getLastMapParam();
            } else if (action.equals("TTSErrorAction")) {
                mapLayout.getLastMapParam();

                Log.e("test", "TtsServcie错误：重新注册迅飞。。。");
                // In play mode 1 the spot whose speech failed is removed from the GlobalParam list
                // before the speech engine is set up again.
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
                // The speech utility is created again before the TTS service is initialised, with
                // force_login set.
                SpeechUtility.createUtility(NewGuidMapActivity_SdkMapNew.this, "appid=" + DefinitionAdv.XunFeiAppId + ",force_login=true");
                MyApp.getInstance().getTtsServcie().init(NewGuidMapActivity_SdkMapNew.this);
            } else if (action.equals("ImageDownAction")) { //景点图片下载更新图标
                int id = intent.getIntExtra("ImageDownActionId", -1);
                // An id of -1 means the extra was missing; the play window icon is refreshed only
                // when the downloaded image belongs to the selected object.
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
                final int  id=intent.getIntExtra("Tour_Create_Spot_Market_Icon_ID",-1);
                if (id==-1) return;
                else {
                    // The marker icon refresh waits 1 500 ms and is skipped if the map layout does
                    // not exist yet.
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
                    SpotPlace sp = DefinitionAdv.spNew;
                    String rename = intent.getStringExtra("ADD_SPOT_NAME");
                    // The new id is taken from the old name and the new one; it becomes both the
                    // folder name and the key under which the spot is registered.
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
                int tmpId = intent.getIntExtra("MODIFY_SPOT_ID", -1);
                if (tmpId != -1) {
                    SpotPlace mSpotPlace = null;
                    GeoCoordinate gc = MyApp.getSpotForTourId(tmpId);
                    if (gc!=null && gc.getTag()!=null) {
                        // The tag is cast to SpotPlace directly, so any other tag type at this id
                        // raises a ClassCastException.
                        mSpotPlace = (SpotPlace) gc.getTag();
                    }
                    if (mSpotPlace==null) {
                        int id = tmpId;
                        // Ids above 200000 are looked up with 200000 subtracted, e.g. 200123 is
                        // searched as 123.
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
                            // A spot found by search is removed from its parent scene's explore
                            // list by folder name, then registered again under its own tour id and
                            // selected on the map.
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

    boolean bSetNewSpot = false;

    private CameraLibNative myCameraLibNative = null;

    int tmp = 0;

    private int bottomLayoutType = -1;

    AnimationSet layoutTansShowAnim  = new AnimationSet(true);
    AnimationSet layoutTansHideAnim = new AnimationSet(true);

    AnimationSet buttonTransLeftShowAnim = new AnimationSet(true);
    AnimationSet buttonTransLeftHideAnim = new AnimationSet(true);

    AnimationSet buttonTransRightShowAnim = new AnimationSet(true);
    AnimationSet buttonTransRightHideAnim = new AnimationSet(true);

    AnimationSet topTransShowAnim = new AnimationSet(true);
    AnimationSet topTransHideAnim = new AnimationSet(true);

    private int animationDuration = 200;

    private int btn_camera_radius = 0;
    private int btn_recording_radius = 0;
    private int btn_note_radius = 0;
    private int btn_ctrl_radius = 0;
}
