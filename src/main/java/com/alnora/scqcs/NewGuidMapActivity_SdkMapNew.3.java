package com.alnora.scqcs;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.happytour.utils.CompassTool;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.scqcs.image.RoundedImageView;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.map.MySupportMapFragment;
import com.alnora.scqcs.map.popupwindow.TTSPlayedPopupWindow;
import com.alnora.scqcs.rangeaudio.PointTag;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.service.TourWebAppInterface;
import com.alnora.scqcs.spotview.SubSceneActivity;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.MapGuide;
import com.alnora.scqcs.ui.NewMapClick;
import com.alnora.scqcs.ui.PlayButton;
import com.google.android.gms.maps.GoogleMap;
import java.util.Timer;
import java.util.TimerTask;

public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener,
        RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener, IMapAction,
        NewMapClick.OnMapClickStateChangedListener {
    boolean IsOffline = false;

    Timer timerTask = new Timer();


    private AbstractMapLayout mapLayout;
    private TTSPlayedPopupWindow ttsPlayedPopupWindow;
    private MapGuide mapGuide;

    private AMap aMap;
    private GoogleMap gMap;
    private boolean isChina;
    private NewMapClick mNewMapClick;
    private boolean buttonopen = false;

    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int status=MyApp.getInstance().networkStatus;
            if(!MyApp.getInstance().getNetworkStatus()){
                Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Picks AMap or Google Maps by the configured map type and inflates the matching map fragment
    private boolean checkIsChina(){
        int mapType = LocalLocationService.getMapType();
        if(mapType == -1){
            // A map type of -1 means no explicit choice, so the region is decided from the user's
            // location check; 1 forces Google Maps and any other value forces AMap.
            isChina =  GlobalParam.getInstance().checkUserIsChina(true);
        }else if(mapType == 1){
            isChina = false;
        }else{
            isChina = true;
        }
        Log.e("test", "mapType " + mapType + "  isChina " + isChina);
        // The content view must be set before findViewById, and the map layout must be added to
        // ll_replace before the fragment lookup, since the fragment is only registered once its
        // layout is inflated into the view tree.
        setContentView(R.layout.new_guidmap_new);
        View view = null;
        LinearLayout ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
        if (isChina){
        	view = LayoutInflater.from(this).inflate(R.layout.layout_amap_fragment, null);
        	ll_replace.addView(view);
        	// If this lookup returns null, getMap() below throws, so the inflated layout must
        	// declare a fragment with this id.
        	SupportMapFragment amapSupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.amap_fragment);
            aMap = amapSupportMapFragment.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            UiSettings uiSettings=aMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            // Rotation and the built-in compass and location button are off, so the map stays
            // north-up and the screen's own buttons and arrow are used instead.
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            // Returns true only on the AMap path; the caller assigns the result back to isChina,
            // so both must stay in step.
            return true;
        }else{
        	view = LayoutInflater.from(this).inflate(R.layout.layout_gmap_fragment, null);
        	ll_replace.addView(view);
        	// The Google fragment is kept in a field, unlike the AMap one, so other code can reach
        	// it later.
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
    TextView play_spotname;
    TextView play_audiotime;
    RoundedImageView imgView;
    RatingBar ratingBar;
    Button btn_rg_play;
    private PlayButton btn_miniplayer;
    RelativeLayout route_layout;
    RelativeLayout layout_foot;
    RelativeLayout main_frame3;
    RelativeLayout showtop_spotdisplay;
    private LinearLayout ll_exception;
    RelativeLayout bt_left;
    LinearLayout bt_center;
    RelativeLayout relativelayout_menu;
    ImageView forplay;
    ImageView forplay_last;
    ImageView forplay_next;
    private View view_hide;
    private Button menu_close;
    private Button btn_spot_list;
    ImageView menu_back;
    private LinearLayout rl_search;
    private Button btn_thirdparty_navi;

    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;




    String lastTourLineName;

    private CompassTool compass;
    private SensorManager manager;

    long lastLocationTimer = 0;
    long lastWebviewLoadFinishTimer = 0;



    ImageView btn_fullmap, btn_mylocation;
    Button btn_calib_spot;
    Button btn_make_comment;
    NetworkStateReceiver mNetworkStateReceiver;

   ImageView Interpretation;
   Button tosmall;
   TextView playradio_name;
   TextView playradio_time;
   LinearLayout for_daoyouyuying;




    MySupportMapFragment mMySupportMapFragment = null;
    String playtotaltime;

    boolean playtoppause = false;
    ITourData selectObject = null;
    private boolean topaudioplay = false;

    int topplayedid = -1;

    protected final Handler mHandler = new Handler();
    /**
     * Does nothing while no top audio is playing, so a stale post left in the handler after a stop
     * has no effect.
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
        super.onCreate(savedInstanceState);
        // Clearing notifications and registering as a player and TTS listener happen before any
        // view exists, so callbacks that arrive early must not touch views.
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

        // Keeps the screen on for as long as this window is shown during the guided tour.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (MyApp.getInstance().getGuideDialog()) {
            MyApp.getInstance().startFloatWindowService();
        }

        GlobalParam.createTourFilterMarker(DefinitionAdv.getTourFilterPath());

        initSpotTypeData();

        MyApp.getInstance().getTtsServcie().init();

        // checkIsChina sets the content view, so every findViewById call, including those in
        // initView, must come after this line.
        isChina = checkIsChina();

        mNewMapClick =new NewMapClick(this);
        mNewMapClick.mOnMapClickStateChangedListener = this;

        // Seeds the load timer so time-based checks do not start from zero.
        lastWebviewLoadFinishTimer = DateUtil.getMillis();

        initAnim();


        android.os.Bundle bundle = getIntent().getExtras();
        if( null != bundle){
            IsOffline = bundle.getBoolean("IsOffline", false);
        }

        initView();

        // Without a compass, the distance display is refreshed by a timer instead: message 1 is
        // sent every 1000 ms, first after a 1000 ms delay.
        if (!MyApp.getInstance().withCompass())
        {
            // Runs on the Timer thread, so it only posts to the handler and never touches views
            // directly.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    distance_handler.sendEmptyMessage(1);
                }
            };
            timerTask.schedule(task, 1000, 1000);
        }

        GlobalParam.tourDataUpdate(1);

        // Falls back to 0 when there is no main tour data or it is neither a city nor a scene,
        // which picks the 20 s reset below.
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
        // Density below 1000 resets the map after 20 000 ms; otherwise it waits 60 000 ms.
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
        // A positive accuracy is taken to mean a location fix has already been stored, so the map
        // acts on it at once instead of waiting for the next update.
        if(mGlobalParam.getLastAccuracy() > 0) {
            Log.v("mylocation","NewGuidMapActivity_SdkMapNew gpsLocationOk() called　");
            gpsLocationOk();
        }
    }

    private void initView() {
        initBottomButtons();
        initRightButton();

        // These buttons share one click listener, which tells them apart by their view.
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
        // Without a compass the distance text is the main readout, so it is drawn larger.
        if (!MyApp.getInstance().withCompass())
            tvSpotDist.setTextSize(16);


        imgView = (RoundedImageView) findViewById(R.id.imgTitle);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showtop_spotdisplay is assigned a few lines below; this is safe only because the
                // lookup runs when the click happens, not when the listener is created.
                if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
                    startSceneOrSpotPlaceShow(selectObject);
                }
            }
        });

        showtop_spotdisplay = (RelativeLayout) findViewById(R.id.showtop_spotdisplay);
        // A null listener keeps the view from handling clicks itself.
        showtop_spotdisplay.setOnClickListener(null);

        btn_miniplayer = (PlayButton) findViewById(R.id.btn_miniplayer);
        ttsPlayedPopupWindow = new TTSPlayedPopupWindow(btn_miniplayer);
        ttsPlayedPopupWindow
                .setOnPlayedItemPressListener(new TTSPlayedPopupWindow.OnPlayedItemPressListener() {
                    @Override
                    public void onPlayedItemPress(int position) {
                        PointTag pt = ttsPlayedPopupWindow
                                .getPlayedPointTag(position);
                        if (pt != null) {
                            GeoCoordinate coord = MyApp.getSpotForTourId(pt.getTagId());
                            // selectObject is replaced only when the tag resolves to tour data;
                            // otherwise playback starts with the previous selection.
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
        relativelayout_menu.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down while the menu is open closes it and consumes the event; every
                // other touch passes through.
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

        mNetworkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This receiver must be unregistered when the activity is torn down, or it leaks.
        registerReceiver(mNetworkStateReceiver, filter);

        registerBoradcastReceiver();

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


        lastLocationTimer = DateUtil.getMillis();
        btn_rg_play = (Button) findViewById(R.id.btn_rg_play);
        btn_rg_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Play and pause only respond while the top spot panel is visible.
                if (showtop_spotdisplay.getVisibility() != View.GONE) {
                    updatetimer();
                    Log.e("test","topaudioplay "+topaudioplay);
                    MyApp.saveLog(MyApp.getTimeShort()
                            + " \u70b9\u51fb\u64ad\u62a5\u6309\u94ae\uff1a"
                            + topaudioplay, "2015-10-19.log");
                    // Starting playback resumes from the saved percentage after a pause, or from 0
                    // otherwise; the pause flag is cleared so the next start begins fresh.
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
                        // Starts the repeated seek-bar refresh; stopping removes the pending
                        // callback so it does not keep rescheduling.
                        updateSeekBar();
                        autoPlayChange(topplayedid);

                    } else {
                        TourWebAppInterface.spotAudioPlayNew(selectObject, false, 0);
                        // After the spot audio stops, the TTS service is asked to resume its
                        // queued playback.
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

        main_frame3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the frame behaves exactly like the play button, including its visibility
                // check.
                btn_rg_play.performClick();
            }
        });


        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        play_audiotime = (TextView) findViewById(R.id.play_audiotime);
        bt_center = (LinearLayout) findViewById(R.id.bt_center);

        hideMapEvent();

        mapGuide = new MapGuide(this);
    }

    private void startSceneOrSpotPlaceShow(ITourData selectObject) {
        // A null selection, or a CityObject, opens nothing.
        if (null != selectObject) {

            if (selectObject instanceof SpotPlace) {
                startSpotPlaceShow((SpotPlace)selectObject);
            }else if (selectObject instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject)selectObject;
                // The sub scene id is passed under the key "sub_scene_id", which SubSceneActivity
                // must read under the same key.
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


}
