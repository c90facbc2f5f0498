package com.alnora.scqcs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.camera.CameraLibNative;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.map.utils.GeoUtils;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.spotrectification.AddSpotNameTypeActivity;
import com.alnora.scqcs.trace.TraceAction;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.trace.TracePoint;
import com.alnora.scqcs.trace.TracePointFilter;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.NewMapClick;
import com.alnora.scqcs.ui.PlayButton;

import java.io.File;
import java.util.ArrayList;

public class NewGuidMapActivity_SdkMapNew extends  BaseFragmentActivity implements View.OnClickListener,
RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener, IMapAction,
NewMapClick.OnMapClickStateChangedListener {

    public static boolean isOpenGpsDlgInSceneArea = false;

    private static int BOTTOM_LAYOUT_OPENGPS = 100;
    
    ImageView btn_mylocation, btn_fullmap;
    RelativeLayout route_layout;
   
    RelativeLayout layout_foot;
        
    private Button btn_find;
    private Button btn_sort;
    private Button btn_line;
    private PlayButton btn_miniplayer;

    private AbstractMapLayout mapLayout;

    Animation animHidetop;
    Animation animShowtop;
    
    private int currentClickMarkerId = -1;

    ITourData selectObject = null;
    
    /**
     * 停顿状态下发现点的播放状态
     */

    private boolean topaudioplay = false;

    RelativeLayout showtop_spotdisplay;
    ImageView Interpretation;


    private File path = null;       //录音文件存储位置
    private MediaRecorder mMediaRecorder = null;     //录音对象


    private boolean isruning = false;

    ArrayList<Spotindex> webtypeselectlist;

    private int bottomLayoutType;

    AnimationSet buttonTransLeftShowAnim;
    AnimationSet buttonTransLeftHideAnim;
    AnimationSet buttonTransRightShowAnim;
    AnimationSet buttonTransRightHideAnim;

    private CameraLibNative myCameraLibNative;


    /**
     * Any recorder still running is stopped and released before a new one is built, so only one
     * recorder holds the microphone. The setup calls follow the order MediaRecorder requires:
     * source, format, encoder, output file, prepare, start. Failures are only printed, and
     * isruning is left as it was.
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
     * The voice icon is replaced with the animation resource and the drawable is started;
     * Interpretationclose stops the drawable only if this ran first.
     */
    private void Interpretationopen() {            //第一次打开Marker的动画
        Interpretation.setImageResource(R.anim.interpretationanimal);
        Interpretation.setScaleType(ImageView.ScaleType.FIT_XY);
        animationDrawable_voic = (AnimationDrawable) Interpretation.getDrawable();
        animationDrawable_voic.start();
    }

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


        if (action != null) {
            TraceCollection mTraceCollection = TraceCollection.getInstance();
            TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay().getLastTraceLineOrCreate();

            if (mTraceLine != null) {

                GlobalParam gp = GlobalParam.getInstance();
                GeoCoordinate coord = GlobalParam.getLastCoord();
                TracePoint mTracePoint;
                // A fresh fix is used as the footprint position only when its accuracy value is no
                // larger than the "good" GPS threshold; otherwise the action is attached to the
                // line's latest point so a poor fix does not add a stray point to the trace.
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

                    // Fallback order: the line's latest point for this timestamp, then the current
                    // fix at whatever accuracy, then the last position stored in GlobalParam. Only
                    // a newly created point is saved, appended and used to reset the turning-point
                    // queue.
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
                // Both branches reach here with a non-null point. The action is attached to the
                // point, recorded on the line and saved under the point's timestamp, which for a
                // reused point can differ from the action's own timestamp.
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
        Log.e("test", "requestCode = " + requestCode + " resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003: {
                if (722 == resultCode) {
                    Log.e("mingmarker", "NEWSPOTMAP_REQUEST ");
                    int result_value = data.getIntExtra("result", -1);
                    GeoCoordinate coord = MyApp.getSpotForTourId(result_value);
                    if (coord != null) {
                        if (coord.getTag() instanceof ITourData) {
                            selectObject = (ITourData) coord.getTag();
                            boolean bThree = ThreeNetWorkCondition(selectObject);
                            // When ThreeNetWorkCondition is true the scene or spot page opens
                            // right away and the marker is not selected on the map.
                            if (bThree) {
                                startSceneOrSpotPlaceShow(selectObject);
                                break;
                            }
                            currentClickMarkerId = selectObject.getTourId();
                            if (mapLayout != null) {
                                mapLayout.resetMapTimer();
                            }
                            // The marker click runs one second later, after the map timer reset,
                            // and then message 722 is sent.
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
                if (5881 == resultCode) {
                    String strRecfile = data.getStringExtra("rec_file");
                    File fRec = new File(strRecfile);
                    if (fRec.exists()) {
                        long tmpTimer = fRec.lastModified();
                        // The copy is named after the recording's last-modified time, and that
                        // same value is the action's timestamp, so the audio file and the
                        // footprint entry share one key, for example 1700000000000.amr.
                        String strCurRecorderFileDest = DefinitionAdv.getTraceLineFilder() + tmpTimer + ".amr";
                        try {
                            FileUtil.copyFile(strRecfile, strCurRecorderFileDest);
                        } catch (Exception e) {
                            // a failed copy still records the footprint action
                        }
                        TraceAction actions = new TraceAction();
                        // Type 1 is the type used here for recording footprints; addFootAction
                        // handles every type the same way.
                        actions.setType(1);
                        actions.setTimeStamp(tmpTimer);
                        addFootAction(actions);
                    }
                }
            }
            break;

            case 1006: {
                if (1007 == resultCode) {
                    Bundle b = data.getExtras();  //data为B中回传的Intent
                    String jsondata = b.getString("jsondata");
                    int type = b.getInt("type");

                    // Every entry whose id matches the returned type is checked; entries already
                    // checked stay checked.
                    for (int m = 0; m < webtypeselectlist.size(); m++) {
                        if (webtypeselectlist.get(m).getId() == type) {
                            webtypeselectlist.get(m).setChecked(true);
                        }
                    }

                    changeSpotPoint(jsondata);

                }
            }
            break;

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

            case 1051: {
                if (1052 == resultCode) {
                    TraceAction actions = (TraceAction) data.getSerializableExtra("action");
                    boolean isDlgShowed = data.getBooleanExtra("dialogshowed", false);

                    // If the next screen showed its dialog while the top discovery-point audio was
                    // playing, that display is switched off before the action is recorded.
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

            case 10022: {//相机返回
                String strSaveImgPath = "";
                // The camera helper is given the result before the cancel check, so it also sees
                // cancelled captures.
                myCameraLibNative.onCameraIntentResult(this, resultCode, data);

                if (resultCode != Activity.RESULT_CANCELED) {

                    if (myCameraLibNative != null) {
                        strSaveImgPath = "";

                        Log.e("test", "strSaveImgPath1:  " + strSaveImgPath);
                        try {
                            FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);

                            // The captured image is scaled to at most 1440x1440 and rotated by the
                            // helper's recorded angle before saving, which keeps large camera
                            // photos bounded in size; the bitmap is recycled once written. On any
                            // failure the path stays empty and the photo-failed toast is shown.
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

                    // A saved photo goes on to CarmaAddTraceAction under request 1051, whose
                    // result adds the footprint action.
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

            // Returning from the settings screen: when GPS is now on, the location service is
            // restarted and the info dialog dismissed; when still off, the in-scene-area GPS
            // dialog flag is cleared so the dialog may be offered again. There is no break, so
            // control falls through to 10010 and then 1001.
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
                // Cases 102 and 10010 fall through to here, so their results also go through this
                // photo-path check; without a "tmpsavepath" extra the path stays empty, the file
                // never exists, and the photo-failed toast is shown.
                if (mapLayout != null) {
                    mapLayout.changeMarkerSatus();
                }
            }
            // falls through
            case 1001: {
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
        boolean result = true;
        GlobalParam gp = GlobalParam.getInstance();
        // Location counts as available only for last location types 1 or 2; any other type is
        // treated as no fix.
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
    
    /**
     * The full-map button's visibility decides whether the controls are shown or hidden as a
     * whole.
     */
    public void showOrHideMapControl() {

        if (btn_fullmap.getVisibility() == View.VISIBLE) {

            hideMapEvent();
        } else {
            showMapEvent();
        }
    }
    
    /**
     * Nothing changes while the route layout is visible. Only views that are currently visible are
     * animated out, so a repeat call does not replay the animation.
     */
    private void hideMapEvent() {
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

        if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {
            // Clearing the top spot display's animation keeps a pending animation from replaying
            // while the controls come back.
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
    
    /**
     * A null view or null animation is ignored. Visibility and enabled state always change
     * together, so a hidden control cannot receive clicks.
     */
    private void setControlStatus(View view, Animation anim, int status) {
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

    /**
     * The buttons are hidden first, then the task runs with the flag as its only argument.
     */
    private void Bottom_btn_action(int iFlag) {

        hideButtons();

        LaunchTask task = new LaunchTask();
        Object[] arrObjects = new Object[]{iFlag};
        task.execute(arrObjects);
    }
    
    private void addNewSpot() {
        if (isLocation()) {

            // A fresh spot object is created and the temporary folder emptied before the add
            // screen opens, so leftover files from an earlier spot are not picked up. A failed
            // delete is only printed and the screen still opens.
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

}
