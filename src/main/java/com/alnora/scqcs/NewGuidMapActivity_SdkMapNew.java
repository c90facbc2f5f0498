package com.alnora.scqcs;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.camera.CameraLibNative;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.Route;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.map.popupwindow.SelectSpotLinePopupWindow;
import com.alnora.scqcs.map.popupwindow.SpotExplorePopupwindow;
import com.alnora.scqcs.map.popupwindow.TTSPlayedPopupWindow;
import com.alnora.scqcs.search.SearchActivity;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.spotrectification.SpotRateActivity;
import com.alnora.scqcs.spotrectification.SpotRectificationActivity;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.NewMapClick;
import com.alnora.scqcs.ui.PlayButton;
import java.util.ArrayList;
import java.util.List;

public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener, RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener {
    private boolean quitShowDialogLock;
    private AbstractMapLayout mapLayout;
    private SpotExplorePopupwindow spotExplorePopupwindow;
    private TTSPlayedPopupWindow ttsPlayedPopupWindow;
    private SelectSpotLinePopupWindow selectSpotLinePopupWindow;
    private List<Route> mRouteList = new ArrayList<>();
    private boolean isOtherButtonShow;
    ITourData selectObject = null;
    private int bottomLayoutType;

    private View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are acted on only while the clicked view is visible, so a view that is hidden
            // mid-animation cannot trigger its action.
            if (v.getVisibility()==View.VISIBLE) {
                Bundle bundle = new Bundle();
                switch (v.getId()) {
                case R.id.btn_miniplayer:
                    updatetimer();
                    // State 1 on both the TTS service and the ring player is treated as playing.
                    // When neither reports state 1, the history of played points is shown;
                    // otherwise the current broadcast popup opens.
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

                    if (mapLayout != null) {
                        // The jump to the user's position runs 200 ms later on record_handler. The
                        // null check happens only at post time, so the runnable assumes mapLayout
                        // is still set when it runs.
                        record_handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 104 and 100 are the point codes that changePoint takes for my
                                // location and the full map.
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

                    if (isLocation()) {
                        Intent to_spot_list = new Intent(NewGuidMapActivity_SdkMapNew.this, NewPopSpotMapActivity.class);
                        // Any network status other than 0 counts as online for the spot list
                        // screen.
                        if (MyApp.checkNetworkStatus() != 0) {
                            to_spot_list.putExtra("isonline", true);
                        } else {
                            to_spot_list.putExtra("isonline", false);
                        }
                        // Request code 1003 is shared with the search screen, so both results
                        // arrive through the same result branch.
                        NewGuidMapActivity_SdkMapNew.this.startActivityForResult(to_spot_list, 1003);
                        break;
                    }
                    locationErrorTip();
                    break;
                case R.id.btn_line:
                    // Reordering only happens when the current line sits at index 2 or later; it
                    // is moved to index 1, shifting the routes in between down by one. For
                    // example, with index 3 in a list of five, the order becomes 0,3,1,2,4. At
                    // index 0 or 1, or when the name is not found, the list and the popup's data
                    // stay as they were.
                    if (v.getVisibility()==View.VISIBLE) {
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
                        List<SpotPlace> exploreSpotPlaces = GlobalParam.getInstance().getExploreSpotPlaces();
                        spotExplorePopupwindow.setExploreSpotPlaces(exploreSpotPlaces);
                        spotExplorePopupwindow.show();
                    }
                    break;
                case R.id.btn_sort:
                    Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, GuideSettingActivity.class);
                    startActivityForResult(intent, 10010);
                    break;
                case R.id.btn_ctrl:
                    // btn_ctrl toggles the extra bottom buttons: action 4 when they are shown,
                    // otherwise they are revealed.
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
                    showtop_spotdisplay.setVisibility(View.GONE);
                    Log.e("test" , "缩小播放到按钮： 隐藏逻辑播报窗口");
                    hidePopWindow();
                    break;
                case R.id.btn_make_comment:
                    if (selectObject != null) {
                        Intent intent1 = new Intent(NewGuidMapActivity_SdkMapNew.this, SpotRateActivity.class);
                        bundle.putInt("spotId", selectObject.getTourId());
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                    }
                    break;
                // The spot rectification screen opens only when a spot is selected, but
                // tourDataUpdate(9) is sent either way.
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
                    GlobalParam.tourDataUpdate(5);
                    btnPlayEvent();
                    break;
                // Next and last both pause speech before the line animation jumps, then show the
                // pause icon and set animalopen, so the play button reflects the running
                // animation.
                case R.id.forplay_next:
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
                // The last map parameters are read before the exit dialog is built, so the current
                // map state is captured first.
                case R.id.menu_close:

                    if(mapLayout != null)
                        mapLayout.getLastMapParam();

                    createExitDialog();
                    break;
                // Going back clears the drawn route and resets marker state before leaving route
                // mode.
                case R.id.menu_back:
                    if (mapLayout != null) {
                        mapLayout.clearRouteLine();
                        mapLayout.changeMarkerSatus();
                    }
                    changeMapMode(false);
                    break;
                // Unlike the other branches, this one calls mapLayout without a null check, so it
                // needs the map to be loaded.
                case R.id.btn_camera:
                    mapLayout.getLastMapParam();
                    Bottom_btn_action(1);
                    break;
                default:
                    break;

                // This case comes after default; Java still matches it by id, because the position
                // of a case label does not change which branch runs.
                case R.id.ll_search:
                    Intent searchIntent = new Intent(NewGuidMapActivity_SdkMapNew.this, SearchActivity.class);
                    Bundle searchbundle = new Bundle();
                    // The search screen is opened as a guide search from the map, starting at type
                    // 0 and spinner index 0.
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

    // 动画控制器
    AnimationSet layoutTansShowAnim, layoutTansHideAnim;

    AnimationSet buttonTransLeftShowAnim, buttonTransLeftHideAnim;
    AnimationSet buttonTransRightShowAnim, buttonTransRightHideAnim;
    AnimationSet topTransShowAnim, topTransHideAnim;
    private int animationDuration;

    private View view_hide;

    ImageView btn_fullmap, btn_mylocation;

    private Button btn_spot_list, btn_line, btn_sort, btn_find, btn_ctrl, btn_note, btn_recording, btn_camera;

    private PlayButton btn_miniplayer;

    ImageView menu_back;
    private Button menu_close;
    RelativeLayout showtop_spotdisplay;

    private int btn_camera_radius;
    private int btn_recording_radius;
    private int btn_note_radius;
    private int btn_ctrl_radius;

    // 另一套控件
    Button btn_make_comment, btn_calib_spot;
    /**
     * Flags and state shared between the click handler and the rest of the activity: the last
     * selected tour line name is used to reorder the route list.
     */
    boolean bSetNewSpot;
    ArrayList<Spotindex> webtypeselectlist;
    String lastTourLineName;
    boolean animalopen = false;

    /**
     * These final fields have no initializer here, so every constructor has to assign all five.
     */
    final int TOUR_LINE_MARKER;
    final int TOUR_LINE_MARKER2;
    final int TOUR_LINE_MARKER3;
    final int TOUR_LINE_MARKER4;
    final int TOUR_LINE_MARKER5;

    int tmp;

    ImageView forplay;
    ImageView forplay_next;
    ImageView forplay_last;

    private CameraLib myCameraLib;
    private CameraLibNative myCameraLibNative;
    private BroadcastReceiver mBroadcastReceiver;

}
