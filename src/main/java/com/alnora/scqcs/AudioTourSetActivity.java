/*
 * Runs the tour settings screen: it picks the speech engine, downloads and unpacks the offline
 * data, uploads the user's on-site corrections, checks for a new version and stores the play-range
 * and reminder switches. Clicks and worker threads mostly report through sendMessage, which posts
 * an integer code to the main-thread handler, and that handler updates the views. A download runs
 * as a chain. The download thread reports percentages to handlerDown; at 100 handlerDown starts
 * UpPackZipTask, whose unzip reports to handlerRes, and handlerRes closes the shared progress
 * dialog. onResume rebuilds the engine radios from the stored play mode (1 offline iFlytek engine,
 * 2 TrueVoice, 3 online iFlytek engine) and from what is installed on the device, while most
 * switch states persist in the "ifremind" preferences.
 */
package com.alnora.scqcs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.dialog.CustomAlertDialog;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.forshare.ShareClient;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.download.MultiDownloadNew;
import com.alnora.scqcs.happytour.reglex.HtmlRequest;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.GooglePlayUtil;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.happytour.utils.SwitchButton;
import com.alnora.scqcs.happytour.utils.ZipUtil_data_custom;
import com.alnora.scqcs.happytour.utils.feedBackUtil;
import com.alnora.scqcs.rangebar.RangeBar;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.ZipControl;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the MyRadioGroup listener for the play-mode group and as the click listener for the
 * three switch rows; every other button uses the onclicklistener field instead.
 */
@SuppressLint("ResourceAsColor")
public class AudioTourSetActivity extends BaseAppCompatActivity implements
        MyRadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private String TAG = AudioTourSetActivity.class.getSimpleName();

    TextView updatemyspot, versionupdate, datasize, playrangesize, aboutus, userback, disclaimer;
    TextView txt_download_desc;
    private RadioGroup rg_foot_set;
    LinearLayout setrange;
    Button downbutton, canceldown;
    ProgressBar progress_horizontal_color;
    private SwitchCompat switch1;
    SwitchButton switch2;
    private RangeBar rangebar;
    private SwitchCompat slideSwitch_bg_audio;//后台语音导览
    private SwitchCompat slideSwitch_auto_play;//实景图自动播放
    /**
     * iTickCount is the number of range-bar steps and iTickValue the stored value per step; with
     * 10 and 10 the bar spans 0 to 100.
     */
    public  static int iTickCount = 10;
    public static int iTickValue  = 10;
    public int rangeplay;
    private Button bt_tm;
    private Button bt_xf;
    long datas;
    private Button btn_set_practice;
    /**
     * These hold the "remind_gprs" and "remind_radio" values that onCreate restores.
     */
    Boolean statiu1;
    Boolean statiu2;

    public static final String SCENE_AUTO_PLAY_STATUS_TAG="SCENE_AUTO_PLAY_STATUS_TAG";
    public static final String BG_AUDIO_STATUS_TAG = "BG_AUDIO_STATUS_TAG";

    /**
     * Static flags set by the engine buttons: CHOSSEDOWN is true for the TrueVoice download and
     * false for the iFlytek one, and hasDownTm becomes true once a TrueVoice download has been
     * requested.
     */
    public static boolean CHOSSEDOWN = false;
    public static boolean hasDownTm  = false;
    private AppCompatRadioButton rb_xfdown, rb_tmdown, rb_xfonline;
    ImageView version_new, have_new;

    private RelativeLayout rl_slideSwitch1,rl_slideSwitch_bg_audio,rl_slideSwitch_auto_play;
    private RelativeLayout layout_xfdown;
    ApkXFInstaller apkInstaller;
    /**
     * Codes passed to sendMessage: BEDIN starts the data download, NOWIFI shows a toast, ABOUTUS
     * shows the version, CHECK refreshes the correction badge, DOWNEND greys the download button,
     * and VISUP and VISN enable or disable the update entry.
     */
    public static final int BEDIN = 1001;
    public static final int NOWIFI = 1002;
    public static final int ABOUTUS = 1003;
    public static final int CHECK = 1004;
    public static final int DOWNEND = 1005;
    public static final int VISUP = 1006;
    public static final int VISN = 1007;
    /**
     * Counts toolbar taps for the hidden debug switch.
     */
    int clickNum = 0;
    private MyRadioGroup myRadioGroup;
    /**
     * One click handler shared by the engine buttons and by the download, about, correction
     * upload, update, feedback and disclaimer entries.
     */
    View.OnClickListener onclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_xf:
                    Log.v("mingming", "bt_xf called0");
                    {
                        // When the iFlytek service is already installed, the button only opens its
                        // TTS settings and enables the offline radio, and nothing is downloaded.
                        if (null != SpeechUtility.getUtility() && SpeechUtility.getUtility().checkServiceInstalled()) {
                            SpeechUtility.getUtility().openEngineSettings("tts");
                            setXFDownloadOn();
                            return;
                        } else {
                            Log.v("mingming", "bt_xf called1");
                            // Google Play builds install the engine from its store listing, named
                            // by R.string.xunfeipackage, instead of downloading an APK.
                            if (GooglePlayUtil.isGoogle(AudioTourSetActivity.this)) {
                                String strPackageName = getResources().getString(R.string.xunfeipackage);
                                //从GooglePlay上安装
                                GooglePlayUtil.OpenGoogleApp(AudioTourSetActivity.this,strPackageName);
                                return;
                            }
                            // These static flags tell ApkXFInstaller what is being fetched, with
                            // choice 1 meaning the iFlytek engine, so they must be set before
                            // either install path runs.
                            AudioTourSetActivity.CHOSSEDOWN = false;
                            ApkXFInstaller.CALL_DOWN_SUCESS = true;
                            ApkXFInstaller.INSTALLE_SET_APK = true;
                            ApkXFInstaller.iCurrentChoice   = 1;

                            // When ApkXFInstaller.fullApk reports true, the installer installs
                            // directly and INSTALLE_APK is raised; otherwise downloadByNetwork
                            // chooses a dialog by network type.
                            if (ApkXFInstaller.fullApk(AudioTourSetActivity.this)) {
                                apkInstaller.installApk();
                                ApkXFInstaller.INSTALLE_APK = true;
                            } else {
                                downloadByNetwork();
                            }
                        }
                    }

                    break;
                case R.id.bt_tm:
                    // Choice 2 makes downloadByNetwork use the TrueVoice audio URL, and the flags
                    // are set before that call because it reads them.
                    ApkXFInstaller.iCurrentChoice = 2;
                    ApkXFInstaller.CALL_DOWN_SUCESS = true;
                    ApkXFInstaller.INSTALLE_SET_APK = true;
                    AudioTourSetActivity.CHOSSEDOWN = true;
                    AudioTourSetActivity.hasDownTm = true;
                    downloadByNetwork();

                    break;

                case R.id.downbutton:
                    sendMessage(BEDIN);
                    break;

                case R.id.aboutus:
                    sendMessage(ABOUTUS);
                    break;
                case R.id.updatemyspot:
                    // The label switches to the sending text and stops taking clicks, so a second
                    // upload cannot start while the thread runs; the CHECK message puts the label
                    // back.
                    updatemyspot.setText(R.string.sending);
                    updatemyspot.setClickable(false);
                    updatemyspot.setTextColor(getResources().getColor(R.color.setlinecolor));
                    // Zipping and the HTTP upload block, so they run on a worker thread.
                    new Thread(new Runnable() {
                        public void run() {
                            // 更新自己的景点
                            String path;
                            String uploadurl;
                            File mfile;
                            // The device id names the zip, giving each device its own upload file,
                            // e.g. SUMMERPALACE_PATH + id + ".zip". The upload happens only when
                            // checkNetworkStatus returns 1, and any other value sends NOWIFI.
                            String imei = MyApp.getInstance().getDeviceId_2();
                            // 检查网络
                            if (MyApp
                                    .checkNetworkStatus(MyApp.getInstance()) == 1) {
                                // WIFI网络
                                path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
                                GenUtil.print(TAG, "path:" + path);
                                // The endpoint is the share server base URL with "uploaduseradd"
                                // appended.
                                uploadurl = DefinitionAdv.getShareUrl()
                                        + "uploaduseradd";

                                File file = new File(path);
                                if (file.exists() && file.isDirectory()) {
                                    GenUtil.print(TAG, "file.list():"
                                            + file.list().length);
                                    // An empty folder has nothing to send, so no zip is built.
                                    if (file.list().length > 0) {
                                        // 打包后上传
                                        new ZipControl().antzip(
                                                path,
                                                DefinitionAdv.SUMMERPALACE_PATH
                                                        + imei + ".zip");
                                        // antzip has just packed the whole on-site folder into
                                        // this path, and that file is what gets uploaded.
                                        String uploadpath = DefinitionAdv.SUMMERPALACE_PATH
                                                + imei + ".zip";
                                        mfile = new File(uploadpath);
                                        GenUtil.print(TAG, "zhixingmeiyou");
                                        String resultend = ShareClient
                                                .uploadFile(mfile, uploadurl);
                                        // The zip is deleted after the upload whatever the reply,
                                        // so the folder contents remain the only copy.
                                        FileUtil.delFile(uploadpath);
                                        // Success means the reply text contains "true". Only then
                                        // are the local corrections deleted, so after a failed
                                        // upload they stay on the device and are sent by the next
                                        // upload.
                                        if (resultend.indexOf("true") != -1) {
                                            // 上传成功,删除文件夹下所有文件
                                            try {
                                                FileUtil.delAllFile(path);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // CHECK re-reads the folder on the main thread to reset
                                        // the label and the new-item badge.
                                        sendMessage(CHECK);
                                    }
                                } else {
                                    updatemyspot.setClickable(false);
                                    updatemyspot.setTextColor(getResources().getColor(
                                            R.color.setlinecolor));
                                    have_new.setVisibility(View.GONE);
                                }
                            } else {
                                sendMessage(NOWIFI);
                            }

                        }
                    }).start();
                    break;
                case R.id.versionupdate:
                    String uploadurl = versionbaseurl + "软件名";
                    break;
                case R.id.userback:
                    feedBackUtil.gotoFeedback(AudioTourSetActivity.this);
                    break;
                case R.id.disclaimer:
                    Intent intentdis = new Intent(AudioTourSetActivity.this, DisclaimerActivity.class);
                    startActivity(intentdis);
                    break;
            }
        }
    };
    Dialog fordownremind = null;
    /**
     * Progress dialog shared by the download and the unpack. BEDIN creates it, and either the
     * cancel button or handlerRes at 100 closes it.
     */
    private AlertDialog dlgs;

    /**
     * This handler is created while the activity is being constructed on the main thread, so the
     * no-argument Handler binds to the main looper. Every code sent through sendMessage, including
     * from worker threads, is therefore handled on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Without this check, messages still queued at finish would touch views or show
            // dialogs on a closing activity.
            if(isFinishing())
                return;

            switch (msg.what) {
                case BEDIN:
                    // Downloads the main scene's package into DOWNLOAD_PACK; handlerDown shows the
                    // progress and unpacks it at 100. Cancel stops the download.
                    if (bDownload)
                        break;
                    // bDownload turns a second BEDIN into a no-op while a download is running. It
                    // is cleared by the cancel button, by handlerDown at 100 and by handlerRes at
                    // 100.
                    bDownload = true;
                    dlgs = new AlertDialog.Builder(AudioTourSetActivity.this).create();
                    // The dialog cannot be cancelled, so only its cancel button ends a download
                    // early.
                    dlgs.setCancelable(false);
                    dlgs.show();
                    localWindow = dlgs.getWindow();
                    // The dialog window's content is replaced only after show(), so the progress
                    // bar, the text and the cancel button exist only from this point on.
                    localWindow.setContentView(R.layout.download_progress_dialog_layout);
                    progress_horizontal_color = (ProgressBar) localWindow.findViewById(R.id.pbar_download);
                    txt_download_desc = (TextView) localWindow.findViewById(R.id.txt_download_desc);
                    canceldown = (Button) localWindow.findViewById(R.id.canceldown);
                    canceldown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every thread in mThreadsList is a MultiDownloadNew, so the cast
                            // holds. The list is cleared after each thread is stopped.
                            for (Thread thread : mThreadsList)
                                ((MultiDownloadNew) thread).stopRun();
                            mThreadsList.clear();
                            bDownload = false;
                            dlgs.cancel();
                        }
                    });
                    // The URL template is filled with the main scene id and type. The file is
                    // saved under the temp path as DOWNLOAD_PACK, where startUnPack looks for it,
                    // and progress text built from DOWNLOAD_MESSAGE_PATTERN goes to handlerDown.
                    MultiDownloadNew download = new MultiDownloadNew(String.format(DefinitionAdv.getDownloadUrl(),
                            GlobalParam.getInstance().getAppMainSceneId(), GlobalParam.getInstance().getAppMainSceneType()),
                            DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.DOWNLOAD_PACK, handlerDown,
                            getResources().getString(R.string.DOWNLOAD_MESSAGE_PATTERN));
                    // Kept in the list so that the cancel button can stop it.
                    mThreadsList.add(download);
                    download.start();
                    break;
                case ABOUTUS:
                    try {
                        // The version name comes from this app's PackageInfo; a
                        // NameNotFoundException is only logged, and no toast appears.
                        String currentversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        Toast.makeText(AudioTourSetActivity.this,
                                getResources().getString(R.string.current_version) + currentversion, Toast.LENGTH_SHORT)
                                .show();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                // Refresh after an upload: if the on-site folder still holds files the badge
                // stays, and if it is empty the badge is hidden. A missing folder also disables
                // the entry.
                case CHECK:
                    updatemyspot.setText(R.string.my_correction);
                    String paths = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
                    File files = new File(paths);
                    if (files.exists() && files.isDirectory()) {
                        if (files.list().length > 0) {
                            have_new.setVisibility(View.VISIBLE);
                        } else {
                            have_new.setVisibility(View.GONE);
                        }
                    } else {
                        updatemyspot.setClickable(false);
                        updatemyspot.setTextColor(getResources().getColor(
                                R.color.setlinecolor));
                        have_new.setVisibility(View.GONE);
                    }
                    break;
                case NOWIFI:
                    Toast.makeText(AudioTourSetActivity.this,
                            getResources().getString(R.string.nowifi_uodate),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Same greyed, non-clickable look that onCreate applies when the installed marker
                // exists.
                case DOWNEND:
                    downbutton.setText(getResources().getString(
                            R.string.txt_download_is_done));
                    downbutton.setBackgroundColor(getResources().getColor(
                            R.color.wuse));
                    downbutton.setTextColor(getResources().getColor(
                            R.color.huise));
                    downbutton.setClickable(false);
                    break;
                // VISUP means the version file did not contain the current version name, so the
                // update entry becomes clickable and shows its badge.
                case VISUP:
                    versionupdate.setClickable(true);
                    versionupdate.setTextColor(getResources().getColor(
                            R.color.transparent));
                    version_new.setVisibility(View.VISIBLE);
                    break;
                case VISN:
                    versionupdate.setClickable(false);
                    versionupdate.setTextColor(getResources().getColor(
                            R.color.setlinecolor));
                    version_new.setVisibility(View.GONE);
                    break;
            }
        }

    };

    /**
     * Both handlers are built in onCreate on the main thread. handlerDown receives download
     * progress and handlerRes receives unzip progress, each as a percentage in msg.what and text
     * in msg.obj.
     */
    Handler handlerDown;
    Handler handlerRes;
    AlertDialog localAlertDialog;
    Window localWindow;
    /**
     * Download threads started by BEDIN, kept so they can be cancelled.
     */
    private ArrayList<Thread> mThreadsList = new ArrayList<Thread>();
    private Boolean bDownload = false;
    /**
     * Base URL of the version folder. The version-check thread in onCreate sets it, and the
     * versionupdate click reads it.
     */
    String versionbaseurl;
    private CustomAlertDialog mInfoDialog;


    /**
     * Only one info dialog is kept in mInfoDialog, and callers dismiss the old one before building
     * a new one.
     */
    private void dismissInfoDialog()
    {
        if(mInfoDialog != null)
            mInfoDialog.dismiss();
    }
    /**
     * Binds the views, restores saved switch and range values, installs the listeners and builds
     * the two progress handlers. It also starts two background reads: the stored data size and the
     * remote version file. The engine radios are only partly set up here, and onResume finishes
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the tenth tap clickNum reaches 10 and passes the > 9 test. It then resets to
                // 0, shows the internal version and turns debug on. No timer resets the count, so
                // the taps can be spread over any length of time.
                clickNum ++ ;
                if(clickNum > 9) {
                    clickNum = 0;
                    Toast.makeText(AudioTourSetActivity.this,"当前内部版本号是  "+AudioTourTestActivityNew.App_Code_Version,Toast.LENGTH_LONG).show();
                    DefinitionAdv.setDebugStatus(true);
                    Toast.makeText(AudioTourSetActivity.this,"Set debug to true",Toast.LENGTH_LONG).show();
                }
            }
        });
        layout_xfdown = (RelativeLayout) findViewById(R.id.layout_xfdown);
        version_new = (ImageView) findViewById(R.id.version_new);
        have_new = (ImageView) findViewById(R.id.have_new);
        versionupdate = (TextView) findViewById(R.id.versionupdate);
        aboutus = (TextView) findViewById(R.id.aboutus);
        versionupdate.setOnClickListener(onclicklistener);
        aboutus.setOnClickListener(onclicklistener);

        userback = (TextView) findViewById(R.id.userback);
        userback.setOnClickListener(onclicklistener);

        disclaimer = (TextView) findViewById(R.id.disclaimer);
        disclaimer.setOnClickListener(onclicklistener);

        datasize = (TextView) findViewById(R.id.datasize);
        rg_foot_set = (RadioGroup) findViewById(R.id.rg_foot_set);
        // The value is read before the listeners are attached, but the matching button is checked
        // only after they exist. Restoring therefore calls setScenicAreaRecordFoots with the value
        // it already holds.
        boolean is_record_foots = GlobalParam.getInstance().isScenicAreaRecordFoots();
        AppCompatRadioButton rb_foot_set = (AppCompatRadioButton) rg_foot_set.findViewById(R.id.rb_foot_set);
        // A checked rb_foot_set stores true (record footprints) and a checked rb_foot_set_all
        // stores false. Only checking writes, not unchecking, so each change in the group writes
        // once.
        rb_foot_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    GlobalParam.getInstance().setScenicAreaRecordFoots(true);
                }
            }
        });
        AppCompatRadioButton rb_foot_set_all = (AppCompatRadioButton) rg_foot_set.findViewById(R.id.rb_foot_set_all);
        rb_foot_set_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    GlobalParam.getInstance().setScenicAreaRecordFoots(false);
                }
            }
        });
        if(is_record_foots){
            rb_foot_set.setChecked(true);
        }else{
            rb_foot_set_all.setChecked(true);
        }
        // When live voice is off, the live section is hidden; the null check covers layouts that
        // lack that section.
        if (!GlobalParam.isLiveVoice()) {
            RelativeLayout laout_live = (RelativeLayout) findViewById(R.id.laout_live);
            if (laout_live != null) {
                laout_live.setVisibility(View.GONE);
            }
        }

        bt_xf = (Button) findViewById(R.id.bt_xf);
        bt_tm = (Button) findViewById(R.id.bt_tm);
        rb_xfdown = (AppCompatRadioButton) findViewById(R.id.rb_xfdown);
        rb_tmdown = (AppCompatRadioButton) findViewById(R.id.rb_tmdown);
        rb_xfonline = (AppCompatRadioButton) findViewById(R.id.rb_xfonline);
        // Both download radios start disabled and greyed, and initSpeechSetting in onResume
        // enables them when the engine or the TrueVoice file is present.
        rb_xfdown.setClickable(false);
        rb_xfdown.setTextColor(getResources().getColor(R.color.setlinecolor));
        rb_tmdown.setClickable(false);
        rb_tmdown.setTextColor(getResources().getColor(R.color.setlinecolor));

        // With app version code 1 the offline iFlytek row is hidden and online is selected.
        // Otherwise a stored mode 3 is moved to 1 when the offline service is installed; a stored
        // 3 with the service present becomes 1.
        if(GlobalParam.getAppVersionCode() == 1){
            hideXFOfflineEngine();
        }else{
            int xfType = PreferencesUtils.getInt(AudioTourSetActivity.this,ApkXFInstaller.PlayModeKey);
            SpeechUtility mSpeechUtility = SpeechUtility.getUtility();
            if (null != mSpeechUtility && mSpeechUtility.checkServiceInstalled() ) {
                if(xfType == 3) {
                    PreferencesUtils.putInt(getApplicationContext(),ApkXFInstaller.PlayModeKey,1);
                }
                setXFDownloadOn();
            }
        }


        myRadioGroup = (MyRadioGroup) findViewById(R.id.rdgroup);
        // The installer receives the TrueVoice radio and button before the click listeners are
        // attached.
        apkInstaller = new ApkXFInstaller(this);
        apkInstaller.setUpZipLayout(rb_tmdown, bt_tm);
        bt_xf.setOnClickListener(onclicklistener);
        bt_tm.setOnClickListener(onclicklistener);
        myRadioGroup.setOnCheckedChangeListener(this);

        // The saved data size is read off the main thread, and the text is set through
        // datasize.post so it runs on the UI thread. A stored 0 leaves the label unchanged.
        new Thread(new Runnable() {
            public void run() {
                SharedPreferences preferencedata = getSharedPreferences(
                        "first_pref", 0);
                datas = preferencedata.getLong("datas", 0);
                GenUtil.print(TAG, "datas:" + datas);
                if (datas != 0) {
                    datasize.post(new Runnable() {
                        public void run() {
                            datasize.setText("(" + OtherUtil.FormatFileSize(datas) + ")");
                        }
                    });
                }
            }
        }).start();

        updatemyspot = (TextView) findViewById(R.id.updatemyspot);
        updatemyspot.setOnClickListener(onclicklistener);
        setrange = (LinearLayout) findViewById(R.id.setrange);
        downbutton = (Button) findViewById(R.id.downbutton);
        downbutton.setOnClickListener(onclicklistener);
        // checked(true) writes the marker file INSTALLED_FILE_OFFLINE after a successful unpack,
        // and its presence greys the download button.
        if (FileUtil.fileExist(DefinitionAdv.INSTALLED_FILE_OFFLINE)) {
            // 安装成功变灰色
            downbutton.setText(getResources().getString(R.string.txt_download_is_done));
            downbutton.setBackgroundColor(getResources().getColor(R.color.wuse));
            downbutton.setTextColor(getResources().getColor(R.color.huise));
            downbutton.setClickable(false);
        }
        SharedPreferences preferencedata = getSharedPreferences("first_pref", 0);
        // This runs after the marker check, so a pending "dataupdate" flag re-enables the button
        // with the update text even when data is already installed.
        if(preferencedata.getBoolean("dataupdate", false)){
            downbutton.setText(getResources().getString(R.string.update));
            downbutton.setClickable(true);
        }

        switch1 = (SwitchCompat) findViewById(R.id.slideSwitch1);
        switch2 = (SwitchButton) findViewById(R.id.slideSwitch2);
        slideSwitch_bg_audio = (SwitchCompat) findViewById(R.id.slideSwitch_bg_audio);
        slideSwitch_auto_play = (SwitchCompat) findViewById(R.id.slideSwitch_auto_play);



        rl_slideSwitch1=(RelativeLayout) findViewById(R.id.rl_slideSwitch1);
        rl_slideSwitch_bg_audio=(RelativeLayout) findViewById(R.id.rl_slideSwitch_bg_audio);
        rl_slideSwitch_auto_play=(RelativeLayout) findViewById(R.id.rl_slideSwitch_auto_play);

        // Tapping anywhere on a row toggles its switch through onClick.
        rl_slideSwitch1.setOnClickListener(this);
        rl_slideSwitch_bg_audio.setOnClickListener(this);
        rl_slideSwitch_auto_play.setOnClickListener(this);


        playrangesize = (TextView) findViewById(R.id.playrangesize);
        rangebar = (RangeBar) findViewById(R.id.rangebar1);
        // setTickCount takes points, not intervals: 10 intervals need 11 ticks, which gives
        // indices 0 to 10.
        rangebar.setTickCount(iTickCount + 1);//前端必须这么调，不然会少显示一个
        rangebar.setTickHeight(4f);
        rangebar.setBarWeight(2f);
        rangebar.setConnectingLineWeight(2f);
        rangebar.setThumbRadius(-1);
        rangebar.setBarColor(getResources().getColor(R.color.tiehong));

        rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int l, int r) {
                // Thumbs less than one step apart, e.g. both on 4, trigger the toast and are moved
                // back to 0 and 1, the smallest allowed span.
                if ((r - l) < 1) {
                    Toast.makeText(AudioTourSetActivity.this,
                            getResources().getString(R.string.minidistance),
                            Toast.LENGTH_SHORT).show();
                    rangebar.setThumbIndices(0, 1);
                } else {
                    // A span of r - l steps is shown as steps × 10 with "m" and stored as steps ×
                    // iTickValue. Thumbs on 0 and 3 show "30m" and store 30 in "range_play", and
                    // FloatWindowService.setplayRadio is also set to 30.
                    playrangesize.setText((r - l) * 10 + "m");
                    SharedPreferences preferences = getSharedPreferences(
                            "ifremind", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    int iValue = (r - l) * iTickValue;
                    editor.putInt("range_play", iValue);
                    editor.commit();
                    FloatWindowService.setplayRadio = iValue;
                }
            }
        });
        SharedPreferences preferences = getSharedPreferences("ifremind",
                AudioTourSetActivity.this.MODE_PRIVATE);
        System.out.println("preferences.getInt(:"
                + preferences.getInt("range_play", 0));
        // The right thumb is restored from the stored range, e.g. 30 / iTickValue gives index 3.
        // The left thumb is always 0 here, and an unset value gives 0.
        rangebar.setThumbIndices(0,
                preferences.getInt("range_play", 0) / iTickValue);
        statiu1 = preferences.getBoolean("remind_gprs", false);
        GenUtil.print(TAG, "statiu:" + statiu1);
        if (statiu1) {
            // switch1 receives its restored state before its listener is attached further down, so
            // restoring does not rewrite "remind_gprs". The other switches follow the same order.
            switch1.setChecked(true);
        } else {
            switch1.setChecked(false);
        }

        // Auto play defaults to on when nothing is stored.
        boolean isAutoPlay =  preferences.getBoolean(SCENE_AUTO_PLAY_STATUS_TAG,true);
        slideSwitch_auto_play.setChecked(isAutoPlay);
        slideSwitch_auto_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When GlobalParam.AppSceneDensityIsOk() is false, turning auto play off opens a
                // dialog instead. The early return means setAppAutoPlay is not called for this
                // change.
                if(!isChecked){
                    if(!GlobalParam.AppSceneDensityIsOk()){
                        dialogOpenSceneAutoPlay();
                        return;
                    }
                }
                GlobalParam.setAppAutoPlay(isChecked);
            }
        });
        // Background audio defaults to off, and each change is committed straight to "ifremind".
        slideSwitch_bg_audio.setChecked(preferences.getBoolean(BG_AUDIO_STATUS_TAG,false));
        slideSwitch_bg_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences preferences = getSharedPreferences("ifremind", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(BG_AUDIO_STATUS_TAG, isChecked);
                editor.commit();
            }
        });

        // "remind_radio" is stored inverted: true, which is also the default, shows the switch
        // off, and false shows it on.
        statiu2 = preferences.getBoolean("remind_radio", true);
        if (!statiu2) {
            switch2.setChecked(true);
            setrange.setVisibility(View.GONE);
        } else {
            switch2.setChecked(false);
            setrange.setVisibility(View.GONE);
        }
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences preferences = getSharedPreferences(
                        "ifremind", 0);
                SharedPreferences.Editor editor = preferences.edit();
                // An unchecked switch stores true and a checked one stores false, matching the
                // inverted reading above.
                if (isChecked == false) {
                    editor.putBoolean("remind_radio", true);
                    setrange.setVisibility(View.GONE);
                } else {
                    editor.putBoolean("remind_radio", false);
                    setrange.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences preferences = getSharedPreferences(
                        "ifremind", 0);
                SharedPreferences.Editor editor = preferences.edit();
                // "remind_gprs" simply mirrors the switch state.
                if (isChecked == true) {
                    editor.putBoolean("remind_gprs", true);
                } else {
                    editor.putBoolean("remind_gprs", false);
                }
                editor.commit();
            }
        });

        // 下载
        handlerDown = new Handler() {

            // msg.what carries the download percentage and msg.obj its text.
            public void handleMessage(Message msg) {
                GenUtil.print(TAG, "msg......" + msg);
                if(isFinishing())
                    return;
                // At 100 the download is complete. The button is greyed here only if the marker
                // already exists, since checked writes it after unpacking. DOWNEND greys the
                // button in either case, and startUnPack begins the unzip into AUDIOTOUR_PATH.
                if (msg.what == 100) {
                    if (FileUtil
                            .fileExist(DefinitionAdv.INSTALLED_FILE_OFFLINE)) {
                        // 安装成功变灰色
                        downbutton.setText(getResources().getString(R.string.txt_download_is_done));
                        downbutton.setBackgroundColor(getResources().getColor(R.color.wuse));
                        downbutton.setTextColor(getResources().getColor(R.color.huise));
                        downbutton.setClickable(false);
                    }
                    bDownload = false;
                    AudioTourSetActivity.this.sendMessage(DOWNEND);
                    startUnPack();
                }
                // This runs for every message including 100, so the bar is full before the unzip
                // messages start reusing the same views.
                progress_horizontal_color.setProgress(msg.what);
                txt_download_desc.setText((String) msg.obj);
            }

        };
        // 解压
        handlerRes = new Handler() {

            // Unzip progress reuses the dialog views the download filled, and a 100 here closes
            // the dialog and clears bDownload.
            public void handleMessage(Message msg) {
                GenUtil.print(TAG, "msg......" + msg);
                // UpPackZipTask always sends a final 100 after unZipFile returns or throws, so the
                // dialog closes even when unpacking fails.
                if (msg.what == 100) {
                    dlgs.cancel();
                    bDownload = false;
                }
                progress_horizontal_color.setProgress(msg.what);
                txt_download_desc.setText((String) msg.obj);
            }

        };

        // The correction upload is enabled, with its badge, only when the on-site folder exists
        // and holds files.
        String path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            GenUtil.print(TAG, "file.list():" + file.list().length);
            if (file.list().length > 0) {

                updatemyspot.setClickable(true);
                updatemyspot.setTextColor(getResources().getColor(
                        R.color.transparent));
                have_new.setVisibility(View.VISIBLE);
            } else {
                updatemyspot.setClickable(false);
                updatemyspot.setTextColor(getResources().getColor(
                        R.color.setlinecolor));
                have_new.setVisibility(View.GONE);
            }
        } else {
            updatemyspot.setClickable(false);
            updatemyspot.setTextColor(getResources().getColor(
                    R.color.setlinecolor));
            have_new.setVisibility(View.GONE);
        }
        // 软件更新
        versionupdate.setClickable(false);
        // The update entry starts disabled, and only VISUP from the check below enables it.
        versionupdate.setTextColor(getResources().getColor(
                R.color.setlinecolor));
        version_new.setVisibility(View.GONE);
        // Network status 0 skips the version check, and any other status fetches the version file.
        if (MyApp.checkNetworkStatus(MyApp.getInstance()) == 0) {

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The version name and package name come from this app's own PackageInfo,
                        // and the package name selects the version folder on the share server.
                        String versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        String packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
                        versionbaseurl = DefinitionAdv.getShareUrl() + "version/" + packageName + "/";
                        String url = HtmlRequest.getPage(versionbaseurl+"version.xml");
                        if(url != null){
                            // lastIndexOf only tests whether the current version name appears
                            // anywhere in the file: if "2.1" is found the code sends VISN,
                            // otherwise VISUP. A null page sends nothing, so the entry stays
                            // disabled.
                            if(url.lastIndexOf(versionNumber)!=-1){
                                sendMessage(VISN);
                            }else{
                                sendMessage(VISUP);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        btn_set_practice = (Button) findViewById(R.id.btn_set_practice);
        String strText = getString(R.string.txt_practice_guider_text);
        String strPOI = null;
        // Scene type 0 uses the city wording and any other type the scene wording. Both
        // placeholders in the format get the same word.
        if (GlobalParam.getInstance().getAppMainSceneType() == 0){
            strPOI = getString(R.string.txt_city);
        }else {
            strPOI = getString(R.string.txt_scene);
        }
        strText = String.format(strText,strPOI,strPOI);
        TextView tv_practice_desc = (TextView) findViewById(R.id.tv_practice_desc);
        tv_practice_desc.setText(strText);
        btn_set_practice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApp.getInstance().shiftToMyLocation(AudioTourSetActivity.this);


            }
        });
    }

    /**
     * Maps the checked radio to a play mode (1 offline iFlytek, 2 TrueVoice, 3 online iFlytek) and
     * stores it. changePlayMode runs on every call, including for an unknown id that stores
     * nothing.
     */
    @Override
    public void onCheckedChanged(MyRadioGroup group,int checkedId){
        switch (checkedId){
            case R.id.rb_xfdown:
                PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 1);
                break;
            case R.id.rb_tmdown:
                PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 2);
                break;
            case R.id.rb_xfonline:
                PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);
                break;
            default:
                break;
        }
        MyApp.getInstance().getTtsServcie().changePlayMode();
    }

    /**
     * Rebuilds the engine radios from the stored mode and what is installed, storing a corrected
     * mode when the stored one cannot be used. The mode switch runs first, then the iFlytek button
     * label, then the TrueVoice row.
     */
    private void initSpeechSetting()
    {
        // tmpFile is the TrueVoice audio location, and its existence means TrueVoice has been
        // downloaded.
        tmpFile = new File(DefinitionAdv.getMenAudioSavePath());
        SpeechUtility mSpeechUtility = SpeechUtility.getUtility();
        // Non-Chinese languages get no offline iFlytek row, and online is preselected.
        if(!DefinitionAdv.isChinese()){
            hideXFOfflineEngine();
        }else{
            if(rb_xfdown!= null)
                rb_xfdown.setVisibility(View.VISIBLE);
        }


        int playMode = PreferencesUtils.getInt(AudioTourSetActivity.this,ApkXFInstaller.PlayModeKey);
        switch(playMode){
            case 1:  //讯飞离线发音引擎
                // In mode 1, non-Chinese languages fall back to online and store 3. Chinese keeps
                // offline when the service is installed; otherwise setXFOffline(false) stores
                // online.
                if(!DefinitionAdv.isChinese()){
                    setXFOnline();
                }else{
                    if(null != SpeechUtility.getUtility() && SpeechUtility.getUtility().checkServiceInstalled()){
                        setXFOffline(true);
                    }else{
                        setXFOffline(false);
                    }
                }
                break;
            case 2:    //TrueVoice
                // Mode 2 keeps TrueVoice when its file exists and otherwise falls back to online.
                setTrueVoice(tmpFile.exists());
                break;
            case 3:       //讯飞在线发音引擎
                // Mode 3 is upgraded to offline when the service is installed and the language is
                // Chinese.
                if (null != mSpeechUtility && mSpeechUtility.checkServiceInstalled() && DefinitionAdv.isChinese()) {
                    setXFOffline(true);
                } else {
                    setXFOnline();
                }
                break;
            // Mode -1 prefers TrueVoice when its file exists, then an installed offline iFlytek
            // engine in Chinese, and otherwise online.
            case -1:
                if(tmpFile.exists()){
                    setTrueVoice(true);
                    break;
                }
                if (null != mSpeechUtility && mSpeechUtility.checkServiceInstalled() && DefinitionAdv.isChinese()) {
                    setXFOffline(true);
                } else {
                    setXFOnline();
                }
                break;
            default:
                break;
        }
        // If the engine is not installed, the button shows the download text on Google builds; on
        // other builds it shows the install text when fullApk is true and the download text
        // otherwise. If installed in Chinese, the online option is hidden and the button opens the
        // engine settings.
        if(!SpeechUtility.getUtility().checkServiceInstalled()){
            if(GooglePlayUtil.isGoogle(this)){
                bt_xf.setText(getResources().getString(R.string.settext_down));
            }else {
                if (!ApkXFInstaller.fullApk(this)) {
                    bt_xf.setText(getResources().getString(R.string.settext_down));
                } else {
                    bt_xf.setText(getResources().getString(R.string.install));
                }
            }
        }else{
            if(DefinitionAdv.isChinese()) {
                rb_xfonline.setVisibility(View.GONE);
                rb_xfdown.setClickable(true);
                rb_xfdown.setTextColor(getResources().getColor(R.color.transparent));
                bt_xf.setText(getResources().getString(R.string.menu_setting));
            }
        }
        // When the TrueVoice file is present, its radio is enabled and its download button hidden;
        // otherwise the reverse.
        if (tmpFile.exists()) {
            rb_tmdown.setTextColor(getResources().getColor(R.color.transparent));
            rb_tmdown.setClickable(true);
            bt_tm.setVisibility(View.GONE);
        } else {
            rb_tmdown.setTextColor(getResources().getColor(R.color.setlinecolor));
            rb_tmdown.setClickable(false);
            bt_tm.setVisibility(View.VISIBLE);
        }
        return;
    }

    /**
     * Checks online and hides the whole offline download row; it runs for version code 1 and for
     * non-Chinese languages.
     */
    private void hideXFOfflineEngine(){
        rb_xfonline.setChecked(true);
        rb_xfonline.setClickable(true);
        if(layout_xfdown!= null)
            layout_xfdown.setVisibility(View.GONE);
    }
    /**
     * Lets the user pick the offline radio once the service is known to be installed.
     */
    private void setXFDownloadOn(){
        rb_xfdown.setClickable(true);
    }
    /**
     * Returns the mode actually chosen: 1 when the engine is installed, otherwise 3 from the
     * setXFOnline fallback.
     */
    private int setXFOffline(boolean bDownloaded){
        int mode = 1;
        if(bDownloaded){
            PreferencesUtils.putInt(getApplicationContext(), ApkXFInstaller.PlayModeKey, 1);
            rb_xfonline.setVisibility(View.GONE);
            rb_xfdown.setChecked(true);
            rb_xfdown.setClickable(true);
            rb_xfdown.setTextColor(getResources().getColor(R.color.transparent));
            bt_xf.setText(getString(R.string.menu_setting));

        }else{
            rb_xfdown.setClickable(false);
            bt_xf.setText(getString(R.string.settext_down));
            mode = setXFOnline();
        }

        return mode;
    }

    /**
     * Shows and checks the online radio and stores mode 3.
     */
    private int setXFOnline(){
        rb_xfonline.setVisibility(View.VISIBLE);
        rb_xfonline.setChecked(true);
        PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 3);
        return 3;
    }
    /**
     * Returns 2 when the TrueVoice file is present, otherwise 3 after falling back to online.
     */
    private int setTrueVoice(boolean bDownloaded){
        int mode = 2;
        if(bDownloaded)
        {
            PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 2);
            rb_tmdown.setTextColor(getResources().getColor(R.color.transparent));
            rb_tmdown.setClickable(true);
            rb_tmdown.setChecked(true);
            bt_tm.setVisibility(View.GONE);
        }
        else
        {
            rb_tmdown.setClickable(false);
            bt_tm.setVisibility(View.VISIBLE);
            rb_tmdown.setTextColor(getResources().getColor(R.color.setlinecolor));
            mode = setXFOnline();
        }
        return mode;
    }
    private boolean processInstall(Context context, String url, String assetsApk) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
        return true;
    }

    /**
     * Network status 0 shows a no-connection toast. Status 1 opens the installer's download dialog
     * for the current choice (1 is the iFlytek component URL, 2 the TrueVoice audio URL), status 2
     * shows the installer's warning dialog, and other values do nothing.
     */
    private void downloadByNetwork(){
        switch(MyApp.checkNetworkStatus()){
            case 0:
                Toast.makeText(this, getResources().getString(R.string.failinternet),3000).show();
                break;
            case 1:
                // IS_SET_TITLE is raised before the installer's dialog opens.
                ApkXFInstaller.IS_SET_TITLE = true;
                if(ApkXFInstaller.iCurrentChoice == 1){
                    apkInstaller.dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());
                }else if(ApkXFInstaller.iCurrentChoice == 2){
                    apkInstaller.dialogDownLoad(DefinitionAdv.getAudioDownUrl());
                }
                break;
            case 2:
                apkInstaller.downLoadDialogWarn();
                break;
            default:
                break;
        }
    }
    /**
     * Set by initSpeechSetting on each onResume and read there.
     */
    File tmpFile;
    /**
     * Refreshes the engine radios every time the screen returns, so an install or settings change
     * made elsewhere shows up. INSTALLE_APK is reset after the refresh.
     */
    protected void onResume() {
        super.onResume();
        initSpeechSetting();
        ApkXFInstaller.INSTALLE_APK = false;
    }


    private void fordownload() {

        try {
            FileUtil.createFile(DefinitionAdv.INSTALLED_FILE_OFFLINE, "installation done");
        } catch (Exception e) {
            e.printStackTrace();
        }


        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        String t1 = getResources().getString(R.string.txt_download_message);
        GenUtil.print(TAG,"t1 " + t1);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
        mInfoDialog.setPositiveClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View paramAnonymousView) {
                new Thread(new Runnable() {
                    public void run() {
                        sendMessage(BEDIN);
                    }
                }).start();
                mInfoDialog.dismiss();
            }
        });
        mInfoDialog.setNegativeClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView) {
                mInfoDialog.dismiss();
            }
        });
        if(!isFinishing())
            mInfoDialog.show();
    }

    /**
     * Can be called from any thread; the code is handled on the main thread by handler.
     */
    private void sendMessage(int i) {
        Message message = handler.obtainMessage();
        message.what = i;
        handler.sendMessage(message);
    }

    /**
     * Unzips the downloaded pack from the temp path into AUDIOTOUR_PATH with filter "all". The
     * argument order must match what UpPackZipTask reads: save path, zip path, then filter.
     */
    private void startUnPack() {
        String dirFilter = "all";
        // 解压文件
        String zipFilepath = DefinitionAdv.SUMMERPALACE_TEMP_PATH
                + DefinitionAdv.DOWNLOAD_PACK;
        String saveFilepath = DefinitionAdv.AUDIOTOUR_PATH;
        UpPackZipTask uz = new UpPackZipTask();
        uz.execute(saveFilepath, zipFilepath, dirFilter);
    }

    /**
     * The unzip runs in doInBackground on a background thread, and progress is reported through
     * handlerRes, which lives on the main thread.
     */
    class UpPackZipTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            String saveFilepath = (String) params[0];
            String zipFilepath = (String) params[1];
            String dirFilter = (String) params[2];
            try {
                // checked(true) writes the installed marker only when unZipFile returns without
                // throwing; an exception skips it and leaves the marker as it was.
                ZipUtil_data_custom.unZipFile(saveFilepath, zipFilepath, dirFilter, handlerRes, getResources().getString(R.string.UNPACK_MESSAGE_PATTERN));
                checked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The final 100 is sent whatever happened, so handlerRes closes the dialog and clears
            // bDownload.
            Message msgMessage = new Message();
            msgMessage.what = 100;
            handlerRes.sendMessage(msgMessage);
            return true;
        }

    }

    /**
     * true writes the marker file INSTALLED_FILE_OFFLINE and false deletes it. The marker greys
     * the download button in onCreate and in handlerDown.
     */
    private void checked(Boolean paramBoolean) {
        if (paramBoolean) {
            try {
                FileUtil.createFile(DefinitionAdv.INSTALLED_FILE_OFFLINE, "installation done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            FileUtil.delFile(DefinitionAdv.INSTALLED_FILE_OFFLINE);
        }
    }

    private void doStartApplicationWithPackageName(String packagename) {

        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageNames = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageNames, className);

            intent.setComponent(cn);
            startActivity(intent);
        }

    }

    /**
     * 显示信息的Dialog
     */
    public void popInfoDialog(int contextId, int titleResId) {
        // Builds the dialog with title, icon and message but does not show it; the caller adds the
        // buttons and shows it.
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        mInfoDialog.setTitle(getResources().getString(titleResId));
        String t1 = getResources().getString(contextId);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
    }
    /**打开场景提示信息
     *
     */
    public void dialogOpenSceneAutoPlay(){
        // Dialog for turning auto play off. The positive button sets auto play on in GlobalParam.
        // The negative button and cancelling re-check the switch, which re-enters the switch
        // listener with true and stores it through setAppAutoPlay.
        popInfoDialog(R.string.txt_auto_play_msg,R.string.txt_quit_title);
        mInfoDialog.setPositiveName(R.string.txt_auto_play_on);
        mInfoDialog.setNegativeName(R.string.txt_auto_play_off);
        mInfoDialog.setPositiveClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalParam.setAppAutoPlay(true);
                dismissInfoDialog();
            }
        });
        mInfoDialog.setNegativeClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                slideSwitch_auto_play.setChecked(true);
                dismissInfoDialog();
            }
        });
        mInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                slideSwitch_auto_play.setChecked(true);
                dismissInfoDialog();
            }
        });
        if(!isFinishing())
            mInfoDialog.show();
    }

    /**
     * A row tap toggles the matching switch, and setChecked fires that switch's listener, so
     * tapping the row saves the same way as tapping the switch.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_slideSwitch_auto_play:
                slideSwitch_auto_play.setChecked(slideSwitch_auto_play.isChecked()?false:true);
                break;
            case R.id.rl_slideSwitch_bg_audio:
                slideSwitch_bg_audio.setChecked(slideSwitch_bg_audio.isChecked()?false:true);
                break;
            case R.id.rl_slideSwitch1:
                switch1.setChecked(switch1.isChecked()?false:true);
                break;
        }
    }
}
