/*
 * Lets the user pick a voice playback mode and fetches what that mode needs: an installable
 * package for offline speech, or a zip of recorded audio. A chooser dialog leads to startDownload
 * or chooseDownMsg, which call dialogDownLoad; that runs downLoadFile on a single-thread executor.
 * The worker reports progress as message codes 0 to 4 through handlers, which update the progress
 * dialog on the handler's thread. On completion the package is renamed and handed to the
 * installer, or the zip is renamed and unpacked on a new thread, whose message 4 ends in
 * dialogSetOk saving the mode. The static fields iCurrentChoice, cachedThreadPool and the boolean
 * flags are shared by every instance and steer each step.
 */
package com.alnora.scqcs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GooglePlayUtil;
import com.iflytek.cloud.SpeechUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Holds the dialogs, the progress views and the download counters that the worker thread and the
 * handler share.
 */
@SuppressLint({ "UseValueOf", "ResourceAsColor" })
public class ApkXFInstaller {
	// Used as the context for every dialog, toast, resource lookup and the installer intent.
	Activity mActivity;
	public static final int XFOFFLINE = 1;
	public static final int TRUEVOICE = 2;// 真人发音(人工发音)
	public static final int XFONLINE = 3;
	// The mode being set up, one of the three constants above; static, so each instance sees the
	// last choice.
	public static int iCurrentChoice;

	private AlertDialog WarnDialog;
	private AlertDialog DownDialog;
	private AlertDialog SetOkDialog;
	static ExecutorService cachedThreadPool = null;
	// Set true once the offline package download has finished and installation has been started.
	public static boolean INSTALLE_APK;
	// True after the user confirms a warning dialog; while set, cancelling a dialog does not
	// reopen the chooser.
	public static boolean INSTALLE_SET_APK;
	// Preference key under which dialogSetOk and the choose methods store the chosen mode.
	public static String PlayModeKey ="ChooseRadioButton";
	public static String ApkVersion ="ApkVersion";
	// Raised by the warning dialogs; dialogDownLoad clears it only on the offline path.
	public static boolean IS_SET_TITLE = false;

	// Set by the chooser's positive button and cleared at the end of dialogSetOk.
	public static boolean CALL_DOWN_SUCESS = false;
	// Refreshed by changeTextColor: false only while SpeechUtility exists and reports the service
	// as not installed.
	public static boolean BoolAlreadyDown = true;
	// Set by the cancel button; the worker loop sees it after its next chunk, clears it and
	// deletes the partial file.
	public static boolean PAUSE = false;
	RadioGroup radioGroup;
	RadioButton radioButtonTM;
	TextView radioButtonXF;
	RadioButton rb_tm;
	Button bt_tm;
	public AlertDialog LoadDialog = null;
	private AlertDialog mInfoDialog;
	// Byte thresholds used by getAppSize.
	public final static int MB_2_BYTE = 1024 * 1024;
	public final static int KB_2_BYTE = 1024;
	final static DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
    /**
     * 文件名字：
     */
    File fileDwonLoad;
    // Progress views bound by dialogDownLoad; handler messages 0, 1 and 2 use them, so a download
    // must start through that method.
    ProgressBar progressDown;
    // Tells handler message 2 whether to finish the download or delete the file.
    public boolean IS_CANCLE = false;
    // 文件大小
    private int intFileTotalSize = 0;
    // 当前下载了多少
    private int DownedFileLength = 0;

	// Only stores the activity; no dialog is built until one of the dialog methods runs.
	public ApkXFInstaller(Activity activity) {
		mActivity = activity;
		Log.e("zhouxi4", INSTALLE_APK + "," + INSTALLE_SET_APK);
	}
    
	// Message 4 updates these two views, so this must be called before an audio zip finishes
	// unpacking.
	public void setUpZipLayout(RadioButton rb_tm, Button bt_tm) {
		this.rb_tm = rb_tm;
		this.bt_tm = bt_tm;
	}
	private TextView tv_progress;
	
	// A Handler built without a Looper binds to the thread that constructs this object, so the
	// object must be created on a thread with a Looper, normally the main thread.
	public Handler handlers = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			//开始下载 设置进度
			case 0:
				// Message 0: the worker has read Content-Length, which becomes the bar's maximum.
				progressDown.setMax(intFileTotalSize);
				tv_progress.setText("0%");
				break;
			case 1:
				progressDown.setProgress(DownedFileLength);
				// Percent from bytes so far, e.g. 512000 of 1024000 gives 0.5 × 100 = "50%".
				int x = (int) ((float) DownedFileLength / intFileTotalSize * 100);
				tv_progress.setText(x + "%");
				break;
			// Message 2: the worker received exactly Content-Length bytes.
			case 2:
				Log.e("zzy", "结束下载");
				closeDownDialog();
				if (!IS_CANCLE) {
					// Offline package: the temp file is moved to its final path, replacing any
					// older copy, before the installer is launched.
					if(iCurrentChoice==XFOFFLINE){//讯飞离线，
						LoadDialog.dismiss();
						INSTALLE_APK = true;
						
						File savePath = new File(DefinitionAdv.getTempXFSavePath());
						if(savePath.exists()){
							File target = new File(DefinitionAdv.getDownXunFeiPath());
							if(target.exists()){
								target.delete();
							}
							savePath.renameTo(target);
						}
						// startActivity returns at once; the install result is not awaited here.
						installApk();//非阻塞的
					}else{//人工发音  
						// Audio zip: the bar is hidden and the label switches to the unzip text
						// while a new thread renames and unpacks the file.
						setText(tv_progress, R.string.unzip);
						progressDown.setVisibility(View.GONE);
						// The work runs off the handler's thread; upZipFile posts message 4 when
						// it finishes, while a failure is only printed and no message 4 follows.
						new Thread(new Runnable() {
							@Override
							public void run() {
						try {
							String path =DefinitionAdv.AUDIOTOUR_PATH;
							File savePath = new File(DefinitionAdv.getTempMenAudioSavePath());
							if(savePath.exists()){
								File target = new File(DefinitionAdv.getMenAudioSavePath());
								if(target.exists()){
									target.delete();
								}
								savePath.renameTo(target);
							}
							upZipFile(DefinitionAdv.getMenAudioSavePath(),path);
						} catch (ZipException e1) {
							// 解压缩失败 
							e1.printStackTrace();
						} catch (IOException e1) {
							// 解压缩失败  
							e1.printStackTrace();
						}
							}
						}).start();
					}
				}else{//取消下载 --> 删除已下载的文件
					// Cancel path: the flag is reset so the next download starts clean, then the
					// stored file is removed.
					Log.e("zzy", "IS_CANCLE "+IS_CANCLE);
					IS_CANCLE =false;
					File f_temp;
					// The offline choice deletes the final package path, the audio choice deletes
					// the temp zip.
					if(iCurrentChoice == XFOFFLINE){
						f_temp = new File(DefinitionAdv.getDownXunFeiPath());
					}else{
						f_temp = new File(DefinitionAdv.getTempMenAudioSavePath());
					}
					if(f_temp.exists()){
						f_temp.delete();
					}
				}
				break;
			// Message 3: a bad response code or an exception in the worker.
			case 3:
				LoadDialog.dismiss();
				showMsg(mActivity, R.string.failinternet);
				break;
			// 解压完成
			case 4:
				// Message 4: unpacking finished; the audio option is enabled only when
				// AudioTourSetActivity.hasDownTm is set.
				if(AudioTourSetActivity.hasDownTm){
					rb_tm.setChecked(true);
					rb_tm.setClickable(true);
					rb_tm.setTextColor(mActivity.getResources().getColor(R.color.transparent));
					bt_tm.setVisibility(View.GONE);
				}
				LoadDialog.dismiss();
				iCurrentChoice = TRUEVOICE;
				dialogSetOk();
				break;
				
			}
		}
	};
	
	// Safe to call before initDownDialog has built the dialog.
	public void closeDownDialog() {
		if (DownDialog != null) {
			DownDialog.dismiss();
		}
	}

	// Builds the non-cancelable chooser; isCancle decides whether a negative button is offered.
	public void initDownDialog(boolean isCancle) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.down_xunfei_dialog, null);
		DialogInterface.OnClickListener mDialogOnclickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 == DialogInterface.BUTTON_POSITIVE) {
					ApkXFInstaller.CALL_DOWN_SUCESS = true;
					PreferencesUtils.putBoolean(MyApp.getInstance().getApplicationContext(),"FirstDownMenu", true);
					startDownload();
					arg0.dismiss();
				} else if (arg1 == DialogInterface.BUTTON_NEGATIVE) {
					arg0.dismiss();
				}
			}
		};

		// With isCancle false the only way out is the positive button, which starts the download
		// flow.
		if (isCancle) {
			DownDialog = new AlertDialog.Builder(mActivity,
					R.style.dialog_material_design)
					.setTitle(mActivity.getString(R.string.down_xunfei_dialog_title))
					.setView(view)
					.setPositiveButton(mActivity.getString(R.string.down_xunfei_dialog_setup),mDialogOnclickListener)
					.setNegativeButton(mActivity.getString(R.string.down_xunfei_dialog_cancle),mDialogOnclickListener).create();
		} else {
			DownDialog = new AlertDialog.Builder(mActivity,R.style.dialog_material_design)
					.setTitle(mActivity.getString(R.string.down_xunfei_dialog_title))
					.setView(view)
					.setPositiveButton(mActivity.getString(R.string.down_xunfei_dialog_setup),mDialogOnclickListener)
					.create();
		}

		DownDialog.setCancelable(false);
		// changeTextColor needs this view, and it also refreshes BoolAlreadyDown before the dialog
		// is shown.
		radioButtonXF = (TextView) view.findViewById(R.id.rb_xfdown);
		changeTextColor();
		DownDialog.show();
	}
	/**
	 * 选择讯飞下载
	 */
	public void chooseDownEvent() {
		// Relies on DownDialog already built by initDownDialog, since each branch may dismiss it.
		iCurrentChoice = XFOFFLINE;
		// A missing service leads to the store page, an install of an existing local package, or a
		// fresh download; a present service, or no SpeechUtility at all, goes to the else branch.
		if (SpeechUtility.getUtility() != null && !SpeechUtility.getUtility().checkServiceInstalled()) {
			DownDialog.dismiss();
			 if (GooglePlayUtil.isGoogle(mActivity)) {
				 String strPackageName = mActivity.getResources().getString(R.string.xunfeipackage);
				 GooglePlayUtil.OpenGoogleApp(mActivity, strPackageName);
			 }else{
				 File f = new File(DefinitionAdv.getDownXunFeiPath());//本地保存
				 if (f.exists()) {
					 Log.e("zzy", "如果已下载，直接安装 "+DefinitionAdv.getDownXunFeiPath());
					 installApk();//如果apk存在，直接安装
				 } else {
					 dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());//开始下载
				 }
			 }
		} else {
			if (BoolAlreadyDown) {
				DownDialog.dismiss();
				iCurrentChoice = XFOFFLINE;
				PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
				dialogSetOk();
			}
		}
	}

	// Cleared so that cancelling the coming download reopens the chooser.
	public void startDownload() {
		INSTALLE_SET_APK = false;
		// Status 0 shows a toast and stops; 1 and 2 continue; any other value does nothing.
		switch (MyApp.checkNetworkStatus()) {
			case 0:
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(R.string.failinternet),3000).show();
				break; 
			case 1:
			case 2:
				chooseDownEvent();
				break; 
		}
	    // Runs on every path, including the no-network one.
	    MyApp.getInstance().getTtsServcie().changePlayMode();
	}
	public void chooseDownMsg() {
		// Does nothing while radioGroup is null.
		if (radioGroup != null) {
			switch (radioGroup.getCheckedRadioButtonId()) {
				// The local option needs no download: the mode is set to online and the
				// confirmation shown.
				case R.id.rb_xflocal://更改为 在线
					DownDialog.dismiss();
					iCurrentChoice = XFONLINE;
					dialogSetOk();
					break;
				case R.id.rb_xfdown:
					iCurrentChoice = XFOFFLINE;
					if (SpeechUtility.getUtility() != null && !SpeechUtility.getUtility().checkServiceInstalled()) {
						DownDialog.dismiss();
						 if (GooglePlayUtil.isGoogle(mActivity)) {
							 String strPackageName = mActivity.getResources().getString(R.string.xunfeipackage);
							 GooglePlayUtil.OpenGoogleApp(mActivity, strPackageName);
						 }else{
							 File f = new File(DefinitionAdv.getDownXunFeiPath());//本地保存
							 if (f.exists()) {
								 Log.e("zzy", "如果已下载，直接安装 "+DefinitionAdv.getDownXunFeiPath());
								 installApk();//如果apk存在，直接安装
							 } else {
								 dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());//开始下载
							 }
						 }
					} else {
						if (BoolAlreadyDown) {
							DownDialog.dismiss();
							iCurrentChoice = XFOFFLINE;
							PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
							dialogSetOk();
						}
					}
					break;
				// The progress dialog is built and shown before the chooser is dismissed.
				case R.id.rb_tmdown:
					iCurrentChoice = TRUEVOICE;
					dialogDownLoad(DefinitionAdv.getAudioDownUrl());//下载真人发音。
					DownDialog.dismiss();
					break;
				default:// 什么都没选择 提示 
					showMsg(mActivity, R.string.dialogtext_toast);
					break;
			}
			// Called after every branch, even when nothing was selected.
			MyApp.getInstance().getTtsServcie().changePlayMode();
		}
	}
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
	// Only builds the dialog; callers add buttons and show it.
	public void popInfoDialog(int contextId, int titleResId) {
		// Dismisses any earlier info dialog so at most one is tracked.
		dismissInfoDialog();
		String t1 = mActivity.getResources().getString(contextId);
		mInfoDialog = new AlertDialog.Builder(mActivity, R.style.dialog_material_design)
				.setTitle(mActivity.getResources().getString(titleResId))
				.setMessage(t1)
				.setIcon(R.drawable.icon).create();
	}
	/**
	 * 不等待，直接返回
	 */
	public void downLoadDialogWarn() {
		// Confirming raises INSTALLE_SET_APK so that a later cancel does not reopen the chooser;
		// declining reopens it unless that flag is already set.
		popInfoDialog(R.string.dialogwarn_message, R.string.dialogwarn_title);
		DialogInterface.OnClickListener mDialogOnclickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					IS_SET_TITLE = true;
					AudioTourSetActivity.CHOSSEDOWN = false;
					INSTALLE_SET_APK = true;
					if (iCurrentChoice == XFOFFLINE) {
						if(GooglePlayUtil.isGoogle(mActivity)){
							String strPackageName =mActivity.getResources().getString(R.string.xunfeipackage);
							GooglePlayUtil.OpenGoogleApp(mActivity, strPackageName);
						}else{
							dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());//下载成功后 把临时文件改名为真正 成功后才安装
						}
					} else {
						String strURL = DefinitionAdv.getAudioDownUrl();
						dialogDownLoad(strURL);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					if (!INSTALLE_SET_APK) {
						initDownDialog(true);
					}
				}
			}
		};
		mInfoDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mActivity.getString(R.string.settext_down),
				mDialogOnclickListener);
		mInfoDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mActivity.getString(R.string.btn_cancel),
				mDialogOnclickListener);
	
		// Showing a dialog on a finishing activity would fail, so it is skipped then.
		if(mActivity!=null&&!mActivity.isFinishing()){
			mInfoDialog.show();
		}
	}
	// Same choices as downLoadDialogWarn, drawn from a custom layout.
	public void dialogWarn2() {
		WarnDialog = new AlertDialog.Builder(mActivity).create();
		WarnDialog.setCancelable(false);
		WarnDialog.show();
		Window window = WarnDialog.getWindow();
		// The content is set after show(), since AlertDialog installs its own layout when first
		// shown and would replace it.
		window.setContentView(R.layout.dialog_mainwarn);
		window.findViewById(R.id.linea_chooselayout).setVisibility(View.VISIBLE);
		window.findViewById(R.id.linear_double).setVisibility(View.VISIBLE);
		window.findViewById(R.id.linear_canclelayout).setVisibility(View.GONE);
		window.findViewById(R.id.tv_cancle).setVisibility(View.GONE);
		window.findViewById(R.id.tv_cutact_dialog_title_choose).setVisibility(View.GONE);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cutact_share);
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_cutact_delete);
		TextView tv_message = (TextView) window.findViewById(R.id.tv_cutact_dialog_title);
		TextView textview[] = { tv_title, tv_cancle, tv_ok, tv_message };

		int id[] = {
				R.string.dialogwarn_title,
				R.string.dialogwarn_cancle,
				R.string.dialogwarn_ok,
				R.string.dialogwarn_message };

		// textview[b] receives id[b], so both arrays must keep the same order.
		for (int b = 0; b < id.length; b++) {
			setText(textview[b], id[b]);
		}
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 取消退出
				WarnDialog.cancel();
				if (!INSTALLE_SET_APK) {
					initDownDialog(true);
				}
			}

		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WarnDialog.cancel();
				IS_SET_TITLE = true;
				AudioTourSetActivity.CHOSSEDOWN = false;
				INSTALLE_SET_APK = true;
				if (iCurrentChoice == XFOFFLINE) {
					dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());
				} else {
					dialogDownLoad(DefinitionAdv.getAudioDownUrl());
				}
			}

		});
	}

	public void changeTextColor() {
		String strXF;
		// Chooses the offline option's text by whether the speech service is installed and records
		// the result in BoolAlreadyDown.
		if (SpeechUtility.getUtility() != null && !SpeechUtility.getUtility().checkServiceInstalled()) {
			strXF = String.format(mActivity.getResources().getString(R.string.down_xunfei_dialog_desc));
			BoolAlreadyDown = false;
		} else {
			strXF = String.format(mActivity.getResources().getString(R.string.dialogtext_xfover));
            BoolAlreadyDown = true;
		}

		if (radioButtonXF != null) {
			radioButtonXF.setText(strXF);
		}

		if (radioButtonTM != null) {
			// The two format arguments wrap part of the text in red font tags, which Html.fromHtml
			// renders.
			String strTM = String.format(mActivity.getResources().getString( R.string.dialogtext_man),"<font color='red'>","</font>");
			radioButtonTM.setText(Html.fromHtml(strTM));
		}
			
	}
	// Must run before the worker posts messages, because it binds the progressDown and tv_progress
	// that the handler updates.
	public void dialogDownLoad(final String url) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.progress_dialog_download, null);
		LoadDialog = new AlertDialog.Builder(mActivity, R.style.dialog_material_design).setView(view).create();
		LoadDialog.setCancelable(false);
		progressDown = (ProgressBar) view.findViewById(R.id.pro_down);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);

		// Both branches give the same titles; IS_SET_TITLE only decides whether the flag is
		// cleared, which happens just for the offline choice.
		if (IS_SET_TITLE == false) {
			if (iCurrentChoice == XFOFFLINE) {
				LoadDialog.setTitle(R.string.downtitlexf);
			} else {
				LoadDialog.setTitle(R.string.downtitletm);
			}
		} else {
			if (iCurrentChoice == XFOFFLINE) {
				IS_SET_TITLE = false;
				LoadDialog.setTitle(R.string.downtitlexf);
			} else {
				LoadDialog.setTitle(R.string.downtitletm);
			}
		}

		LoadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mActivity.getString(R.string.dialogwarn_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// shutdownNow interrupts the worker; nulling the pool makes the next
						// dialogDownLoad create a fresh one and reset the counters and flags.
						cachedThreadPool.shutdownNow();
						cachedThreadPool = null;
						progressDown.setProgress(0);
						DownedFileLength = 0;
						LoadDialog.dismiss();
						// IS_CANCLE sends message 2 to the delete path, and PAUSE makes the worker
						// drop its partial file after the current chunk.
						IS_CANCLE = true;
						PAUSE = true;
						if (!INSTALLE_SET_APK) {
							initDownDialog(true);
						}
						
					}
				});
		LoadDialog.show();

		// A pool is created and the state reset only when none exists; otherwise the task queues
		// behind any running download on the same single thread.
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newSingleThreadExecutor();
			PAUSE = false;
			IS_CANCLE = false;
			intFileTotalSize = 0;
			DownedFileLength = 0;
		}
		cachedThreadPool.execute(new Runnable() {// 执行线程 下载暂停和进度条
			@Override
			public void run() {
				downLoadFile(url);
			}
		});
	}

	// Stores the chosen mode, tells the TTS service to switch, and shows a confirmation naming the
	// mode.
	public void dialogSetOk() {
		DialogInterface.OnClickListener mDialogOnclickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!CALL_DOWN_SUCESS) {

				}
				SetOkDialog.dismiss();
			}
		};
		SetOkDialog = new AlertDialog.Builder(mActivity, R.style.dialog_material_design)
				.setTitle(
						mActivity.getString(R.string.dialogset_successtitle))
				.setPositiveButton(
						mActivity.getString(R.string.dialogset_ok),
						mDialogOnclickListener).create();
		SetOkDialog.setCancelable(false);

		String s1 = mActivity.getString(R.string.dialogset_message);
		String s2 = "\r\n"
				+ mActivity.getString(R.string.dialogset_message_more);
		// The marker between the two messages is replaced with the mode's name in each case.
		String all = s1 + "${1}" + s2;
		switch (iCurrentChoice) {
			case XFOFFLINE:
				SetOkDialog.setMessage(all.replace("${1}",
						mActivity.getString(R.string.settext_xfaway)));
				PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
				break;
			case TRUEVOICE:
				PreferencesUtils.putInt(PlayModeKey, TRUEVOICE);
				SetOkDialog.setMessage(all.replace("${1}",mActivity.getString(R.string.settext_tureman)));
				break;
			case XFONLINE:
				PreferencesUtils.putInt(PlayModeKey, XFONLINE);
				SetOkDialog.setMessage(all.replace("${1}",mActivity.getString(R.string.settext_xf)));
				break;
		}
		MyApp.getInstance().getTtsServcie().changePlayMode();
		// Reset so the next chooser confirmation starts from false.
		CALL_DOWN_SUCESS = false;
		SetOkDialog.show();
	}

    // Looks up the string resource, then sets it on the view.
    public void setText(TextView tv ,int textid){
        tv.setText(mActivity.getResources().getString(textid));
    }
    
    /**
     * 下载文件到指定的路径
     * @param httpUrl XF / MP3
     */
    public void downLoadFile(String httpUrl){
        //先把目录建立上
        
        if(iCurrentChoice==XFOFFLINE){//讯飞离线，
        	 // The download directory is created first, then the temp file for the current choice
        	 // is chosen; other choices keep the previous fileDwonLoad.
        	 File pathTempDownPath = new File(DefinitionAdv.DownFileName);
             if (!pathTempDownPath.exists()) {
            		pathTempDownPath.mkdirs();
             }
        	 fileDwonLoad = new File(DefinitionAdv.getTempXFSavePath());
        }else if(iCurrentChoice ==TRUEVOICE){
        	File pathTempDownPath = new File(DefinitionAdv.DownFileName);
            if (!pathTempDownPath.exists()) {
           		pathTempDownPath.mkdirs();
            }
            fileDwonLoad = new File(DefinitionAdv.getTempMenAudioSavePath());
        }
        // Any old temp file is removed so the new download starts from zero bytes.
        try {
        	if (fileDwonLoad.exists()) {
				fileDwonLoad.delete();
			} 
            DownedFileLength = 0;
            URL url = new URL(httpUrl);
            try {
                //打开连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // getInputStream already opens the connection, so the later connect() has no
                // further effect.
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(fileDwonLoad);
                byte[] buf = new byte[1024];// 一次性读取1KB大小
                conn.connect();
                double count = 0;
                // 返回码>=400，表明请求资源 失败   <400，表示请求成功
                if (conn.getResponseCode() < 400) {
                    // Content-Length can be -1 when the server omits it; the completion check
                    // below compares against this value.
                    intFileTotalSize = conn.getContentLength();// 正在下载网络文件大小
                    sendMsg(0);
                    while (count <= 100) {
                        if (is != null) {
                            int numRead = is.read(buf);// 得到实际读取的大小，即 in对象包含的大小（1KB）
                            // An interrupt with PAUSE still false ends the loop without deleting
                            // the file.
                            if (Thread.currentThread().isInterrupted() && !PAUSE) {
                            	break;// 已被新的下载取代
                            }
                            if (numRead <= 0) {
                                break;
                            } else {
                                fos.write(buf, 0, numRead);
                            }
                            // Message 1 is posted before the counter is increased, so the bar may
                            // lag one chunk behind.
                            sendMsg(1);
                            DownedFileLength += numRead;// 已下载大小
                            // After a cancel, the partial file is deleted and PAUSE is cleared for
                            // the next run.
                            if (PAUSE) {
                            	PAUSE = false;
                            	if (fileDwonLoad.exists()) {
            						fileDwonLoad.delete();
            					} 
                            	break;
                            }
                        } else {// 可能无网络了。
                            break;
                        }
                    }//while
                    // Completion needs the exact byte count, e.g. Content-Length 3000 read as
                    // 1024, 1024 and 952 gives 3000 and message 2.
                    if (DownedFileLength == intFileTotalSize && !Thread.currentThread().isInterrupted()) {
                    	IS_CANCLE = false;
                        sendMsg(2);
                    }
                }else{
                	// Response codes of 400 and above count as failure.
                	sendMsg(3);
                }
                conn.disconnect();
                fos.close();
                is.close();
            } catch (Exception e) {
                // 没有联网
                sendMsg(3);
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Reached for a malformed URL; no message is posted, so the progress dialog is not
            // closed from here.
            e.printStackTrace();
        }
    }
	// Posts the code to handlers, so all view updates run on the handler's thread, never on the
	// worker.
	public void sendMsg(int flag) {
		Message message = new Message();
		message.what = flag;
		handlers.sendMessage(message);
	}
	
	// True only when the package file exists and the platform can parse it with a non-null version
	// name.
	public static boolean fullApk(Context context) {
		 return fileIsExists() && (getUninstallAPKInfo(context, DefinitionAdv.getDownXunFeiPath()) != null);
	}
	public static String getUninstallAPKInfo(Context con, String archiveFilePath){
		String versionName = null;
		// getPackageArchiveInfo returns null for a file it cannot parse, and then null is
		// returned.
		PackageInfo pakinfo = con.getPackageManager().getPackageArchiveInfo(archiveFilePath,PackageManager.GET_ACTIVITIES);
		if (pakinfo != null) {
			//获取apk的版本名
			versionName = pakinfo.versionName;
		}
		return versionName;
	}
	// Any exception while checking counts as the file not being there.
	public static boolean fileIsExists() {// 判断文件是否存在
		boolean z = false;
		try {
			File f = new File(DefinitionAdv.getDownXunFeiPath());
			if (f.exists()) {
				z = true;
			}
		} catch (Exception e) {
		}

		return z;

	}

	// The package-archive MIME type sends the file to the system installer through a file Uri.
	public void installApk() {
		File f = new File(DefinitionAdv.getDownXunFeiPath());
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");
		mActivity.startActivity(it);
	}

	// Shows the text of a string resource in a toast at the bottom centre.
	public static void showMsg(Context mContext, int msg) {
		Toast toast = new Toast(mContext);
		String toastMsg = mContext.getResources().getString(msg);
		toast = Toast.makeText(mContext, toastMsg, 3000);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	// Examples: 0 or less gives "0M", 1572864 gives "1.5M", 2097152 gives "2M", 1536 gives "1.5K",
	// 500 gives "500B".
	public static CharSequence getAppSize(long size) {
		if (size <= 0){
			return "0M";
		} 

		if (size >= MB_2_BYTE){
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE)).append("M");
		} else if (size >= KB_2_BYTE){ 
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE)).append("K");
		} else{ 
			return size + "B";
		} 
	}
	/**
	    * 解压缩功能.
	    * 将zipFile文件解压到folderPath目录下.
	    * @throws ZipException
	    * @throws IOException
	    */
	   public void upZipFile(String zipFile, String folderPath) throws ZipException,IOException {
			// Each entry is written under folderPath unless its path resolves outside it, in which
			// case it is skipped.
			ZipFile zfile = new ZipFile(zipFile);
			Enumeration zList = zfile.entries();
			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			File baseDir = new File(folderPath);
			while (zList.hasMoreElements()) {
				ze = (ZipEntry) zList.nextElement();
				if (ze.isDirectory()) {
					String dirstr = folderPath + ze.getName();
					// Turns the name's characters back into ISO-8859-1 bytes and decodes those as
					// GB2312.
					String dirstr1 = new String(dirstr.getBytes("8859_1"),"GB2312");
					File f = new File(dirstr1);
					// The directory is created only when its resolved path stays inside
					// folderPath.
					if (!isInsideDir(baseDir, f)) {
						continue;
					}
					f.mkdirs();
					continue;
				}
				// A file entry is checked twice: once by its raw name and once by the transcoded
				// path that is actually written.
				if (!isInsideDir(baseDir, new File(folderPath, ze.getName()))) {
					continue;
				}
				// This call also creates the entry's parent directories.
				File outFile = getRealFileName(folderPath, ze.getName());
				if (!isInsideDir(baseDir, outFile)) {
					continue;
				}
				OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
				InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
				int readLen = 0;
				// Copied in 1 KB chunks until the stream reports -1.
				while ((readLen = is.read(buf, 0, 1024)) != -1) {
					os.write(buf, 0, readLen);
				}
				is.close();
				os.close();
			}
			// Posted only after every entry is handled; an exception before this point means no
			// message 4.
			sendMsg(4);
			zfile.close();
		}

	   // Canonical paths resolve ".." and links; e.g. base /sd/audio and target /sd/audio/../x
	   // becomes /sd/x, which fails, and /sd/audio2/f fails too because the prefix ends with a
	   // separator.
	   private static boolean isInsideDir(File base, File target) throws IOException {
		   String basePath = base.getCanonicalPath();
		   String targetPath = target.getCanonicalPath();
		   String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		   return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	   }
	   /**
	     * 给定根目录，返回一个相对路径所对应的实际文件名.
	     * @param baseDir 指定根目录
	     * @param absFileName 相对路径名，来自于ZipEntry中的name
	     * @return java.io.File 实际的文件
	     */
	    public static File getRealFileName(String baseDir, String absFileName){
	        // Entry names use "/" as the separator whatever the platform.
	        String[] dirs=absFileName.split("/");
	        File ret=new File(baseDir);
	        String substr;
	 
	        // Example: base /x and name "a/b/c.mp3" create /x/a/b and return /x/a/b/c.mp3, with
	        // each part transcoded.
	        if(dirs.length>1){
	            for (int i=0;i<dirs.length-1;i++)  {
	            	substr=dirs[i]; 
	            	try 
	    			{ 
	    				substr = new String(substr.getBytes("8859_1"),"GB2312");//中文转码
	    			} 
	    			catch (UnsupportedEncodingException e) 
	    			{     
	    				e.printStackTrace();     
	    			}
	                ret=new File(ret,substr);
	            }
	          	// Only the parent directories are created; the file itself is made later by the
	          	// caller's output stream.
	          	if (!ret.exists()){
	                ret.mkdirs();
	            }
	          	substr=dirs[dirs.length-1]; 
	            try 
				{ 
					substr = new String(substr.getBytes("8859_1"),"GB2312");//中文转码
				} 	
				catch (UnsupportedEncodingException e) 
				{     
					e.printStackTrace();     
				}
	            ret=new File(ret,substr);
	         }else {
	            // A name without "/" is joined as it is, with no transcoding.
	            ret=new File(ret,absFileName);
	        }
	        return ret;
	    }
}
