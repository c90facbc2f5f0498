package com.alnora.scqcs;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.alnora.scqcs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.happytour.utils.SharedPrefUtil;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.NewMapClick;
import com.alnora.scqcs.ui.PlayButton;
import java.util.ArrayList;

public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener,
        RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener, IMapAction,
        NewMapClick.OnMapClickStateChangedListener {
    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    int currentFootIndex = 0;
    ITourData selectObject = null;
    private boolean topaudioplay = false;
    private AlertDialog dlgs;
    protected final Handler mHandler = new Handler();

    /**
     * 刷新播放进度条
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (topaudioplay) {
                updateSeekBar();
            }
        }
    };
    private android.support.v7.app.AlertDialog mInfoDialog;
    private android.support.v7.app.AlertDialog mQuitDialog;
    private AbstractMapLayout mapLayout;
    private PlayButton btn_miniplayer;
    private RelativeLayout rl_btns;
    private LinearLayout rl_search;
    Animation animShowtop;
    Animation animHidetop;
    ImageView btn_fullmap;
    ImageView btn_mylocation;
    private Button btn_find;
    private Button btn_sort;
    private Button btn_line;
    Button btn_rg_play;
    View view;
    AlertDialog choiceDialog;
    boolean animalopen = false;

    ArrayList<Spotindex> webtypeselectlist;

    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.5 gives 15.5, which
        // becomes 15, and 10dp at density 2.75 gives 28.0, which becomes 28.
        return (int) (dp * scale + 0.5f);
    }

    private void initMarkerTypeSelected() {
        webtypeselectlist.clear();
        webtypeselectlist.addAll(GlobalParam.getDisplaySpotindex());
        // Falls back to the full spot index list only when GlobalParam supplies nothing, dropping
        // ids from 200 through 299.
        if (webtypeselectlist.size() < 1) {
            SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
            ArrayList<Spotindex> tmpList = mSpotIndexForTypeSeriable.getSpotIndexs(true);
            for(int i = 0; i < tmpList.size(); i++){
                Spotindex mSpotindex = tmpList.get(i);
                // Ids in [200, 300) are skipped; every other id is shown in the type grid.
                if(mSpotindex.getId() >= 200 && mSpotindex.getId() < 300){

                }else{
                    webtypeselectlist.add(mSpotindex);
                }
            }

        }

    }

    private void typeselectdialog(ArrayList<Spotindex> mspotindex) {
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

                    // position indexes webtypeselectlist, so the adapter must list items in the
                    // same order and count as that list.
                    Spotindex mSpotindex = webtypeselectlist.get(position);
                    boolean status;
                    // A missing key counts as selected (default true), so the first tap on a new
                    // type turns it off.
                    if (preferences.getBoolean(mSpotindex.getId() + "", true)) {
                        status = false;
                        GlobalParam.spotTypeSelected(webtypeselectlist.get(position), false);
                    } else {
                        status = true;
                        GlobalParam.spotTypeSelected(webtypeselectlist.get(position), true);
                    }
                    webtypeselectlist.get(position).setChecked(status);
                    // The map redraws its markers from GlobalParam after the selection flag
                    // changes, so spotTypeSelected must run first.
                    if (mapLayout != null) {
                        mapLayout.spotTypeChange();
                    }
                    adapter.notifyDataSetChanged();

                }
            });
            dlgs = new AlertDialog.Builder(this).create();
            dlgs.setCanceledOnTouchOutside(true);
            // show() comes before getWindow().getAttributes() and addContentView, since the dialog
            // window is only set up once shown.
            dlgs.show();
            WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();

            Window dialogWindow = dlgs.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            dialogWindow.setAttributes(lp);
            // The content view takes the window's own layout params, captured before x and y were
            // reset.
            dlgs.addContentView(view, localLayoutParams);
        }
    }

    GridView gridview;
    PhotoWallAdapter adapter;

    // 通过反射读取系统内部的状态栏高度资源
    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the internal dimen class or field cannot be reached by reflection.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            // The field value is a resource id, read through toString and parsed; any failure
            // leaves the height at 0, so callers must accept 0.
            int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    private void initAnim() {
        animShowtop = AnimationUtils.loadAnimation(this, R.anim.anim_in);
        animShowtop.setDuration(800L);
        animShowtop.setFillAfter(true);
        animHidetop = AnimationUtils.loadAnimation(this, R.anim.anim_out);
        animHidetop.setDuration(800L);
        animHidetop.setFillAfter(true);
    }

    boolean bSetNewSpot;

    RelativeLayout showtop_spotdisplay;
    RelativeLayout route_layout;
    RelativeLayout layout_foot;
    private CheckBox cBox;
    ImageView menu_back;
    ImageView forplay_last;
    ImageView forplay_next;
    ImageView forplay;

    public static boolean isAnalogPlay = false;//标记是否在模拟播放路线中

    private void changeMapMode(boolean status) {
        // Static flag, visible to other classes, that mirrors whether route simulation mode is on.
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
                // Runs after clearMapLineAnim above, so a fresh line animation replaces any
                // earlier one.
                mapLayout.initMaplineAnim(4);
                //初始化播放对象
                currentFootIndexList.clear();
                // The list is replaced by the one from the line animation, so the clear above
                // affects only the old list object; the play cursor restarts at the first point.
                currentFootIndexList = mapLayout.mMapLineAnim.getLinePointIndex();
                currentFootIndex = 0;
            }
        } else {
            if (mapLayout != null) {
                // isPlayRoute is reset before clearing so the map stops treating the route as
                // playing.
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
            // Restores the play icon so the next entry into simulation starts in the stopped look.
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
        forplay_last.setEnabled(false);
        forplay_last.setBackgroundResource(R.drawable.re_last_disable);
        forplay_next.setEnabled(false);
        forplay_next.setBackgroundResource(R.drawable.re_next_disable);
    }

    private void btnPlayEvent() {
        // Previous and next stay disabled whether playback starts or stops; they are not
        // re-enabled here.
        banBtnStatus();
        // animalopen toggles between running and stopped; stopping also pauses speech, while
        // starting leaves speech to the map animation.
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

    private boolean quitShowDialogLock;

    private void TopSPotDisplayStatusChange(boolean status) {
        updatetimer();
        Log.v("taotao", "TopSPotDisplayStatusChange called status =" + status);
        if (status) {
            showPopWindow();
        } else {
            Log.e("test", "TopSPotDisplayStatusChange 2： 隐藏逻辑播报窗口");
            hidePopWindow();
            // Hiding the window also cancels pending seek bar updates so the runnable stops
            // posting.
            mHandler.removeCallbacks(mUpdateSeekBar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null)
            mInfoDialog.dismiss();
    }

    private void spotEditor(boolean bNewSpot) {
        SharedPrefUtil mSharedPrefUtil = new SharedPrefUtil(getApplicationContext(),
                DefinitionAdv.strCommonPref);

        int iSet = mSharedPrefUtil.getInt("spotreminder", 0);
        Log.v("mingcheck", "iSet = " + iSet);
        // A stored value of 1 means the reminder was turned off, so the editor opens directly
        // without the choice dialog.
        if (iSet == 1) {
            if (bNewSpot) {
                Intent intent = new Intent(this, AddNewSpotActivity.class);
                // Request code 1006 is for a new spot, 1020 for editing the selected one; results
                // are told apart by these codes.
                startActivityForResult(intent, 1006);
            } else {
                // Editing needs a selected spot; with none, nothing opens.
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
        // Any open info dialog is closed first so only one mInfoDialog exists at a time.
        dismissInfoDialog();
        mInfoDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.dialog_material_design)
                .setIcon(R.drawable.icon).setTitle(getString(R.string.txt_modify_title))
                .setMessage(getString(R.string.txt_exit_guide))
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tour filter markers are deleted and the guide UI flag cleared before
                        // finish, so the next entry starts without them.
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
        // Dialogs are shown only while the activity is alive, since showing on a finishing
        // activity fails.
        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }

    public void createNoAudioDialog() {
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
        // The lock blocks a second quit dialog while one is pending; it is cleared only by the
        // timed check below.
        if (!quitShowDialogLock) {
            if (mQuitDialog != null) {
                mQuitDialog.dismiss();
            }
            // In the background no dialog can be shown, so the map state is saved and the app
            // restarts at once.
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
                // If the dialog is still showing after 5 seconds, the restart proceeds as if Yes
                // were pressed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mQuitDialog.isShowing()) {
                            quitShowDialogLock = false;
                            // getLastMapParam is called before every restartApp, so the map state
                            // must be read before the restart.
                            mapLayout.getLastMapParam();
                            MyApp.getInstance().restartApp();
                        }
                    }
                }, 5000);
            }
        }
    }

    AnimationSet layoutTansShowAnim, layoutTansHideAnim;
    AnimationSet buttonTransLeftShowAnim, buttonTransLeftHideAnim;
    AnimationSet buttonTransRightShowAnim, buttonTransRightHideAnim;

    public void createQuitAllDialog() {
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
        choiceDialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView on the window; findViewById below then finds views in
        // that layout.
        choiceDialog.show();
        Window localWindow = choiceDialog.getWindow();
        localWindow.setContentView(R.layout.dialogforselect);
        // Clearing this flag lets the soft keyboard show inside the dialog.
        choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        Button gotoaddnew = (Button) localWindow.findViewById(R.id.gotoaddnew);
        // The choice is saved in a field because the click listener reads bSetNewSpot later.
        bSetNewSpot = bNewSpot;
        if (bNewSpot) {
            gotoaddnew.setText(NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.addone));
        } else {
            gotoaddnew.setText(NewGuidMapActivity_SdkMapNew.this.getResources().getString(R.string.editone));
        }
        gotoaddnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cBox is assigned after this listener is set, but it is only read on click, by
                // which time it is set.
                if (cBox.isChecked()) {
                    SharedPrefUtil mSharedPrefUtil = new SharedPrefUtil(
                            getApplicationContext(), DefinitionAdv.strCommonPref);
                    // Ticking the box stores 1, which spotEditor reads to skip this dialog from
                    // then on.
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
        // Handles only play mode 1; other modes leave the UI untouched.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
            ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
            // When speech has moved to another spot, the selection and play window follow the spot
            // being spoken.
            if (td != null && selectObject != null && selectObject.getTourId() != td.getTourId()) {
                Log.e("test", "如果正在播放的景点与当前播报的景点不同");
                selectObject = td;
                showPlayWindowUIChange(selectObject);
            }
            toplayreset(td);
            setAudioPlayStatus(true);
            // The first seek bar refresh is delayed 400 ms, after setAudioPlayStatus sets the play
            // state.
            mHandler.postDelayed(mUpdateSeekBar, 400);
            btn_miniplayer.play(topaudioplay);
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
        }

    }
}
