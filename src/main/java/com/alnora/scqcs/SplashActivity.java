/*
 * Startup screen that shows the bundled author and scenic text, unpacks the embedded data archives
 * on first run or after a version change, then loads the tour data and opens
 * AudioTourTestActivityNew. With app type 1, onResume checks the installed marker file: if present
 * it uploads pending photos and notes and goes on to scene loading; if absent it shows an entry
 * button whose click runs InitTask and ReleaseContentTask. Other app types go to
 * WorldVersionSplashActivity. Unpack progress reaches the UI as UpdateProgressHandler messages,
 * where 101 closes the dialog and starts scene loading. SceneReadTask then reports through
 * handlerSceneLoading message 1, which opens the tour.
 */
package com.alnora.scqcs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.ForJson.SpotTypeClass;
import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.download.MultiDownloadNew;
import com.alnora.scqcs.happytour.map.utils.PackageInfos;
import com.alnora.scqcs.happytour.utils.AssetsUtil;
import com.alnora.scqcs.happytour.utils.Configure;
import com.alnora.scqcs.happytour.utils.DebugTool;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.ZipUtil_data_custom;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.ResourceUnzipRunnable;
import com.alnora.scqcs.total.WorldVersionSplashActivity;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.upload.HttpMultipartPost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Background tasks here touch no views; they report back only by sending messages to
 * updateProgressHandler or handlerSceneLoading, which run on the main thread.
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Static, so it points at the view from the most recently created splash layout; assigned in
	 * onCreate.
	 */
	public static TextView txt_loadcontent;
	/**
	 * Holds this activity through a weak reference. It drives the unpack dialog through messages,
	 * and also runs the delayed Runnables of startTour and the entry click, which bypass
	 * handleMessage.
	 */
	private final UpdateProgressHandler updateProgressHandler = new UpdateProgressHandler(this);
	Button splash_entry;
	Window localWindow;
	ImageView splpic;
	private ImageView imgView;

	RelativeLayout splash;
	boolean bDataInitialization = false;
	/**
	 * Message 1 comes from SceneReadTask once tour data is loaded and launches the tour. Message 2
	 * comes from the broadcast receiver and shows the scene name being loaded, but only while
	 * bDataInitialization is false, so a late broadcast cannot overwrite the text after loading.
	 * Messages arriving while finishing are dropped.
	 */
	public Handler handlerSceneLoading = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (isFinishing()) {
				return;
			}

			switch (message.what) {
			case 1:
				bDataInitialization = true;
				startTour();
				break;
			case 2:
				if (!bDataInitialization) {
					setShowText(loadSceneName);
				}
			default:
				break;
			}
		};
	};

	AnimationDrawable animationDrawable;

	// 处理作者相关的数据

	ImageView authorhead;
	public TextView sp_text;
	TextView aut_name;

	/**
	 * Lets the scene read task start at most once per activity instance, although checkSceneData
	 * is reached from both continue_setup and init_setup_cont.
	 */
	boolean iInitScene = false;
	/**
	 * Written by the broadcast receiver and read by handlerSceneLoading, both on the main thread.
	 */
	private String loadSceneName = "";

	public ProgressBar downloadDialogRes = null;
	/**
	 * stopAllThreads casts every element to MultiDownloadNew, so each thread stored here must be
	 * of that type or the cast throws.
	 */
	private ArrayList<Thread> mThreadsList = new ArrayList<Thread>();

	Button canceldown;

	private void setShowText(String strText) {
		if (sp_text != null) {
			sp_text.setText(strText);
		}
	}

	/**
	 * The flag is set after the task starts, so later calls do nothing;
	 * SpotTypeClass.getInstance() runs on the calling thread before the background read begins.
	 */
	private void InitScene() {
		if (iInitScene == false) {
			SpotTypeClass.getInstance(); 
			SceneReadTask sReadTask = new SceneReadTask();
			sReadTask.execute();
		}
		iInitScene = true;
	}

	/**
	 * The 100 ms delay is posted as a Runnable, so it runs on the main thread without reaching
	 * UpdateProgressHandler.handleMessage; finish() keeps the splash out of the back stack.
	 */
	public void startTour() {
		updateProgressHandler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SplashActivity.this, AudioTourTestActivityNew.class);
						startActivity(intent);
						finish();
					}
				},
				100);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_splash);
		FloatWindowService.stopSpeakService();
		
		MyApp.getInstance().getCityInfo(this);
		
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		Log.v("mylocation", "Splash oncreate　" + mGlobalParam.getLastLat() + " " + mGlobalParam.getLastLng() + " " + mGlobalParam.getLastAccuracy() + " " + mGlobalParam.getLastTimer());
		// Age in milliseconds of the last stored location fix; it is only logged.
		long lDiff = System.currentTimeMillis() - mGlobalParam.getLastTimer();
		Log.v("mylocation", "Splash oncreate　lDiff = " + lDiff); 
		
		// Read once here; onResume branches on it, and only the value 1 takes the bundled-scene
		// path.
		currentAppType = GlobalParam.getCurrentAppType();
		
		// Registered before the rest of startup; onDestroy unregisters it.
		registerBoradcastReceiver();

		GlobalParam.getInstance().getAppMainSceneType();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		DefinitionAdv.setScreen(metrics.widthPixels, metrics.heightPixels);
		Log.v("splashlog", "zay  0");
		MyApp.getInstance().getTtsServcie().appRestartConfig();
		// 启动程序后，把进入导游模式和 GPS定位的条件标志初始化一下
		NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
		NewGuidMapActivity_SdkMapNew.runGuideGPSCheckStatus = false;
		MyApp.getInstance().getTtsServcie().changePlayMode();
		Log.v("splashlog", "zay  1");
		DefinitionAdv.setRoot(getPackageName()); // the app's folders, before the package info and install marker are read
		// Sets pkgObj.updateStatus, which continue_setup reads after onResume, so it has to run
		// during onCreate.
		InitPkgInfo();
		GlobalParam.initialShowSpots(this);
		Log.v("splashlog", "zay  2");

		ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();

		// 1. 获得作者描述的头像，并缓存到统一入口。
		Bitmap bmp = DefinitionAdv.makeAuthorPic(this);
		Log.v("splashlog", "zay  2-1");
		// Stores the author bitmap in the shared ImageDownLoader memory cache under the
		// SUMMERPALACE_AUTHOR_ICO key.
		mImageDownLoader.addBitmapToMemoryCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO, bmp);
		splash_entry = (Button) findViewById(R.id.splash_entry);
		// Starts hidden; onResume shows it only when the installed marker file does not exist.
		splash_entry.setVisibility(View.INVISIBLE);
		// 2. 设置作者头像背景图
		authorhead = (ImageView) findViewById(R.id.authorhead);
		authorhead.setImageBitmap(bmp);

		Log.v("splashlog", "zay  2-2");

		// 处理景点作者简介

		splash = (RelativeLayout) findViewById(R.id.splash);
		splpic = (ImageView) findViewById(R.id.splpic);
		imgView = (ImageView) findViewById(R.id.splashimg);
		sp_text = (TextView) findViewById(R.id.sp_text);
		aut_name = (TextView) findViewById(R.id.aut_name);
		txt_loadcontent = (TextView) findViewById(R.id.txt_loadcontent);

		String strFilePath = DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER + File.separator
		+ getResources().getString(R.string.authorinfo);
		// All three values come from one asset file, the author folder plus the authorinfo string
		// resource, each read as UTF-8 by key.
		String sAuthorName = Configure.getValueFromAsset(this, strFilePath, "aut_name", "utf-8");

		String sScenicName = Configure.getValueFromAsset(this, strFilePath, "sce_title", "utf-8");
		String sAuthorWord = Configure.getValueFromAsset(this, strFilePath, "aut_context", "utf-8");

		// A '#' in the asset text marks a line break, so "A#B" is shown as two lines "A" and "B".
		sScenicName = sScenicName.replaceAll("#", "\n");
		sAuthorName = sAuthorName.replaceAll("#", "\n");
		sAuthorWord = sAuthorWord.replaceAll("#", "\n");

		setShowText(sScenicName);
		aut_name.setText(sAuthorName);

		// Kept statically in DefinitionAdv so the values outlive this activity.
		DefinitionAdv.sAuthorName = sAuthorName;
		DefinitionAdv.sScenicName = sScenicName;

		Log.v("splashlog", "zay  4-0");
		
		// Runs on a plain thread, independent of the AsyncTasks below; nothing in this activity
		// waits for it.
		new Thread(new ResourceUnzipRunnable()).start();
		// init_setup and init_setup_cont dismiss this dialog, so it must exist before either can
		// run.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.title_loading));
		Log.v("splashlog", "zay  4");

		// First-install path: the button hides, the frame animation starts, and init_setup runs
		// 500 ms later as a Runnable on updateProgressHandler.
		splash_entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				splash_entry.setVisibility(View.GONE);
				imgView.setVisibility(View.VISIBLE);
				DebugTool.StartTime();
				// 加载获取游戏帧动画资源
				mmswoon();// 动画方法
				updateProgressHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						init_setup();
					}
				},
				500);

			}
		});
		Log.v("splashlog", "zay  5");
	}

	/**
	 * Does not finish this activity; onResume calls finish() right after.
	 */
	private void gotoWorldMode() {
		Intent intent = new Intent(this, WorldVersionSplashActivity.class);
		startActivity(intent);
	}
	boolean bResumeCalled = false;
	private int currentAppType;
	@Override
	protected void onResume() {
		super.onResume();
		// bResumeCalled lets the body run on the first onResume only, so coming back to this
		// screen does not repeat the unpack check or the upload.
		if(currentAppType == 1){
			if (bResumeCalled == false) {
				bResumeCalled = true;
				Log.v("splashlog", "onResume() called ");
				
				// 判断是否已经安装
				String strInstallFile = DefinitionAdv.INSTALLED_FILE;
				// ReleaseContentTask writes this marker after a successful unpack; continue_setup
				// deletes it after a version change.
				Boolean bInstall = FileUtil.fileExist(strInstallFile);
				if (bInstall) {
					Log.e("test", "bInstall " + bInstall);
					imgView.setVisibility(View.VISIBLE);
					// 加载获取游戏帧动画资源
					mmswoon();// 动画方法
					splash_entry.setVisibility(View.INVISIBLE);
					// After 100 ms the upload check runs first, then continue_setup picks between
					// re-unpacking and scene loading.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 检查是否存在未上传的数据，没有上传的数据，开始上传至服务器
							UploadUserContent();
							// 正常数据解压缩
							continue_setup();

						}// run
					}, 100);

					
				} else {
					// No marker: unpacking waits until the user taps splash_entry.
					splash_entry.setVisibility(View.VISIBLE);
				}

			}
		} else if (bResumeCalled == false) {
			// The world build has no bundled scene: its start goes on to the catalogue splash.
			bResumeCalled = true;
			gotoWorldMode();
			finish();
		}

	}

	/**
	 * Casts the drawable loaded from R.anim.animation to AnimationDrawable, so that resource must
	 * be a frame animation or the cast throws ClassCastException.
	 */
	public void mmswoon() {
		imgView.setImageResource(R.anim.animation);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		animationDrawable = (AnimationDrawable) imgView.getDrawable();
		animationDrawable.start();
	}

	private ProgressDialog progressDialog;

	/**
	 * If the marker file exists, only InitTask is started; otherwise the loading dialog is
	 * dismissed and unpacking begins.
	 */
	private void init_setup() {
		new InitTask().execute();
		Log.e("splashlog", "init_setup after InitTask().execute");
		// 判断是否已经安装
		String strInstallFile = DefinitionAdv.INSTALLED_FILE;
		Boolean bInstall = FileUtil.fileExist(strInstallFile);
		Log.e("splashlog", "init_setup() bInstall " + bInstall);
		
		if (!bInstall) {
			progressDialog.dismiss();
			startUnzip();
		}

	}

	// 继续进入启动后的动作
	private void continue_setup() {
		// updateStatus is true on the first run and after any version change; deleting the marker
		// first makes the marker check in init_setup fail, so startUnzip runs. A null pkgObj falls
		// through to scene loading.
		if ((pkgObj != null) && pkgObj.updateStatus) {
			// 如果是升级以后第一次运行，则需要删除安装标志，要重新安装
			String strInstallFile = DefinitionAdv.INSTALLED_FILE;
			FileUtil.delFile(strInstallFile);
			init_setup();
		} else {
			Log.e("splashlog", "continue_setup checkSceneData()");
			checkSceneData();
		}

	}

	PackageInfos pkgObj;

	// 获取当前包的版本号
	private void InitPkgInfo() {
		// Example: saved pkgVersion "1.2" and installed versionName "1.3" give updateStatus true
		// and store "1.3"; the next start with "1.3" gives false. The comparison ignores case and
		// the object is saved on every call. Any exception is printed, leaving pkgObj as it was
		// loaded.
		try {
			DefinitionAdv.filesDirPath = DefinitionAdv.SUMMERPALACE_PATH;
			pkgObj = PackageInfos.getShareAdObject();
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Log.e("splashlog", "InitPkgInfo versionName= " + versionName);
			Log.e("splashlog", "InitPkgInfo DefinitionAdv.filesDirPath= " + DefinitionAdv.filesDirPath);
			if (pkgObj == null) {
				pkgObj = new PackageInfos();
				pkgObj.updateStatus = true;
				pkgObj.pkgVersion = versionName;
				PackageInfos.SetShareADObject(pkgObj);
			} else {
				// 检查版本信息是否发生变化
				if (!pkgObj.pkgVersion.equalsIgnoreCase(versionName)) {
					pkgObj.updateStatus = true;
					pkgObj.pkgVersion = versionName;
				} else {
					pkgObj.updateStatus = false;
				}
			}
			// 保存带有版本信息的包数据
			PackageInfos.SaveShareADObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void checkSceneData() {
		Log.e("test", "校验景区数据包 ");
		InitScene();

	}

	/**
	 * Called by UpdateProgressHandler on message 101, after the unpack dialog has closed.
	 */
	public void init_setup_cont() {
		progressDialog.dismiss();
		checkSceneData();
	}

	public AlertDialog dlgs = null;
	TextView forjiexi;
	public TextView txt_download_desc;

	private void showProgressDialogReleaseResource() {
		// Builds the dialog only once, so repeated progress messages reuse the same views. The
		// progress layout replaces the window content after show(); a dimAmount of 0.8 with
		// FLAG_DIM_BEHIND darkens the splash beneath it.
		if (dlgs == null) {
			dlgs = new AlertDialog.Builder(this).create();
			dlgs.setCanceledOnTouchOutside(false);
			dlgs.setCancelable(false);
			dlgs.show();
			localWindow = dlgs.getWindow();
			WindowManager.LayoutParams localLayoutParams = dlgs.getWindow().getAttributes();
			localLayoutParams.dimAmount = 0.8f;
			localWindow.setAttributes(localLayoutParams);
			localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			localWindow.setContentView(R.layout.download_progress_dialog_layout);
			localWindow.findViewById(R.id.progress);
			forjiexi = (TextView) localWindow.findViewById(R.id.forjiexi);
			forjiexi.setVisibility(View.GONE);
			downloadDialogRes = (ProgressBar) localWindow.findViewById(R.id.pbar_download);
			txt_download_desc = (TextView) localWindow.findViewById(R.id.txt_download_desc);
			canceldown = (Button) localWindow.findViewById(R.id.canceldown);
			canceldown.setVisibility(View.GONE);
			txt_download_desc.setVisibility(View.VISIBLE);

			downloadDialogRes.setProgress(0);

		}

	}

	/**
	 * Static and holding only a weak reference, so the handler itself does not keep the activity
	 * reachable.
	 */
	private static class UpdateProgressHandler extends Handler {
		WeakReference<SplashActivity> mActivity;

		UpdateProgressHandler(SplashActivity activity) {
			mActivity = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity theActivity = mActivity.get();
			// Every message, not only 101, first makes sure the dialog exists, then sets the bar
			// to msg.what and the text to msg.obj, which must be a String or null.
			if (theActivity.isFinishing()) {
				return;
			}
			theActivity.showProgressDialogReleaseResource();
			int iTmp = msg.what;
			String strTmp = (String) msg.obj;
			theActivity.downloadDialogRes.setProgress(iTmp);
			theActivity.txt_download_desc.setText(strTmp);
			// Message code 101 is the completion signal: ReleaseContentTask sends it after unpacking
			// ends; the installed marker is written only when both archives unpacked. Progress values from the
			// unzip calls must stay at 100 or below, or the dialog would close early.
			if (iTmp == 101) {
				theActivity.dlgs.dismiss();
				theActivity.init_setup_cont();
			}
		}
	};

	class InitTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			Log.e("splashlog", "in InitTask().execute begin");
			// Runs off the main thread; the TourAutoPlayMarker.c path is created through
			// createFolders when it does not exist.
			File file2 = new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
			if (file2.exists() == false) {
				try {
					FileUtil.createFolders(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			SharedPreferences preferences = getSharedPreferences("ifremind", 0);
			// A stored 0, or no stored value, counts as unset and is replaced by half of
			// iTickCount times iTickValue; any other stored value is kept.
			int autoPlayTimer = preferences.getInt("range_play", 0);
			if (autoPlayTimer == 0) {
				SharedPreferences.Editor editor = preferences.edit();
				autoPlayTimer = AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue / 2;
				editor.putInt("range_play", (int) autoPlayTimer);
				editor.commit();
			}

			AssetsUtil.checkAssetFileCopy();
			// 拷贝需要缺省使用的背景资源

			if (!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder())) {
				CopyAssets(assentmaindir, DefinitionAdv.getMainResourcefolder());
			}
			Log.e("splashlog", "in InitTask().execute end");
			return null;
		}

	}

	/**
	 * A failure to create the temp folder is only printed; unpacking still starts.
	 */
	public void startUnzip() {
		DebugTool.getElapseTime("startUnzip()");
		try {
			FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ReleaseContentTask task = new ReleaseContentTask();
		task.execute();
	}

	public void stopAllThreads() {
		for (int iIndex = 0; iIndex < mThreadsList.size(); iIndex++) {
			MultiDownloadNew curThread = (MultiDownloadNew) mThreadsList.get(iIndex);
			if (curThread != null && curThread.isAlive()) {
				curThread.stopRun();
			}
		}
		mThreadsList.clear();
	}

	/**
	 * Asset folder name passed to CopyAssets, used as spelled.
	 */
	String assentmaindir = "mainresourse";
	List<String> all_text = new ArrayList<String>();

	class ReleaseContentTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			String strPattern = getResources().getString(R.string.Initialing_MESSAGE_PATTERN);
			boolean bUnzipOk = true;
			String strAudioFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
			// True only for an asset that opens and reports a non-empty size.
			boolean isAudioExist = isExistInAssets(strAudioFile);
			if(isAudioExist){
				String strSrcFile = DefinitionAdv.DATA_EMBED_PACK_AUDIO;
				String saveFilepath = DefinitionAdv.AUDIOTOUR_PATH;
				String dirFilter = "";
				
				int iStartPct = 0;
				int iEndPct = 50;
	
				try {
					int iCounterAll = GlobalParam.getInstance().getAppMainAudioFileNumCode();
					ZipUtil_data_custom.unZipFiles2(saveFilepath, strSrcFile, dirFilter, updateProgressHandler, strPattern, iStartPct, iEndPct,iCounterAll);
					DebugTool.getElapseTime("doInBackground end");
				} catch (Exception e) {
					bUnzipOk = false;
					e.printStackTrace();
				}
				// The play mode preference is set to 2 whenever the audio pack exists, whether or
				// not its unzip succeeded.
				PreferencesUtils.putInt(getApplicationContext(), ApkXFInstaller.PlayModeKey, 2);
			}
			
			String strSrcFile = DefinitionAdv.DATA_EMBED_PACK;
			String saveFilepath = DefinitionAdv.AUDIOTOUR_PATH;
			String dirFilter = "data";
			int iStartPct;
			int iEndPct;
			if(isAudioExist){
				iStartPct = 50;
				iEndPct = 100;
			}else{
				iStartPct = 0;
				iEndPct = 100;
			}
			try {
				int iCounterAll = GlobalParam.getInstance().getAppMainFileNumCode();
				ZipUtil_data_custom.unZipFiles2(saveFilepath, strSrcFile, dirFilter, updateProgressHandler, strPattern, iStartPct, iEndPct,iCounterAll);
			} catch (Exception e) {
				bUnzipOk = false;
				e.printStackTrace();
			}

			if (bUnzipOk) {
				try {
					FileUtil.createFile(DefinitionAdv.INSTALLED_FILE, "installation done");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Message 101 is sent whatever the outcome, so the dialog always closes and scene
			// loading follows.
			Message msgMessage = new Message();
			msgMessage.what = 101;
			updateProgressHandler.sendMessage(msgMessage);
			return true;
		}
		

	}

	/**
	 * 将assets目录下的文件递归拷贝到指定目录，已存在的文件不覆盖
	 * 
	 * @param assetDir
	 * @param dir
	 */
	private void CopyAssets(String assetDir, String dir) {
		// Names without a '.' are treated as folders and recursed into. Example: "img" listed
		// under "mainresourse" with dir "/r/" recurses with ("mainresourse/img", "/r//img/"); a
		// root call with "" uses dir + name + "/". A file "a.png" is copied to dir/a.png unless
		// that file already exists.
		String[] files;
		try {
			files = getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(dir);
		mWorkingPath.mkdirs();

		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				if (!fileName.contains(".")) {
					if (assetDir.length() == 0) {
						CopyAssets(fileName, dir + fileName + "/");
					} else {
						CopyAssets(assetDir + "/" + fileName, dir + "/" + fileName + "/");
					}
					continue;
				}
				File outFile = new File(mWorkingPath, fileName);
				if (outFile.exists())
					continue;

				InputStream in = null;
				if (assetDir.length() != 0) {
					in = getAssets().open(assetDir + "/" + fileName);

				} else {
					in = getAssets().open(fileName);
				}

				OutputStream out = new FileOutputStream(outFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (FileNotFoundException fnfe1) {
				fnfe1.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

	}

	class SceneReadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			// 加载地图数据
			MyApp.getInstance().getMainTourData();
			TraceCollection.getInstance();
			handlerSceneLoading.sendEmptyMessage(1);
			return null;
		}

	}

	public boolean isExistInAssets(String fileName) {
		// Any exception, a missing asset included, gives false, and so does a zero-size asset; the
		// stream is closed in finally.
		InputStream in = null;

		try {
			in = getResources().getAssets().open(fileName);
			if (in != null) {
				int size = in.available();
				if (size > 0) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Both actions are registered, but onReceive acts only on DataLoad.DataLoadAction;
	 * location_ready_action takes no branch there.
	 */
	public void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction(DataLoad.DataLoadAction);
		myIntentFilter.addAction("location_ready_action");

		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(DataLoad.DataLoadAction)) {
				String name = intent.getStringExtra("DataLoadName");
				if (name.length() > 0) {
					loadSceneName = name;
					handlerSceneLoading.sendEmptyMessage(2);
				}
			}
			
		}
	};

	@Override
	protected void onDestroy() {
		// Unregister errors are caught and printed, so teardown continues.
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			try {

				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	private void UploadUserContent() {
		// Works only when checkNetworkStatus returns 1. Example: two photos in the upload folder
		// plus AUDIOTOUR_PATH/com.x/yhy_onsite/spot1/note.txt give a list of three paths to post.
		// With no photo nothing is posted, even if text notes exist.
		Log.e("uploadlog", "UploadUserContent() called ");

		// 检查网络状态，如果有网络才进行以下操作
		int networkStatus = MyApp.checkNetworkStatus();

		if (networkStatus == 1) {
			// 检查图片文件
			boolean isUploadImg = true;

			List<String> listUpload = new ArrayList<String>();

			// 检查照片
			String strImageUploadFolder = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
			Log.v("test", "strImageUploadFolder = " + strImageUploadFolder);
			File file = new File(strImageUploadFolder);
			if (file.isDirectory()) {
				File[] filelist = file.listFiles();

				for (int i = 0; i < filelist.length; i++) {
					if (filelist[i].isFile() && isUploadImg) {
						listUpload.add(filelist[i].getAbsolutePath());
					}
				}
			}

			// 没有图片的情况下，则不检查共享文本
			if (listUpload.size() >= 1) {
				// 检查文本内容

				String strUploadFolder = DefinitionAdv.AUDIOTOUR_PATH;
				File file1 = new File(strUploadFolder);
				if (file1.isDirectory()) {
					File[] filelist = file1.listFiles();

					for (int i = 0; i < filelist.length; i++) {
						File fFolder = filelist[i];

						if (fFolder.isDirectory() && fFolder.getName().startsWith("com.")) {
							// 处理当前文件夹下方的yhy_onsite文件夹
							String strOnsite = fFolder.getAbsolutePath() + File.separator + "yhy_onsite"
									+ File.separator;
							listUpload.addAll(processOnsite(strOnsite));
						}
					}
				}

				// The list of absolute paths and this activity go to HttpMultipartPost; its
				// message is set before execute starts it.
				HttpMultipartPost httpPost = new HttpMultipartPost(this, listUpload);
				String strMessage = getResources().getString(R.string.txt_uploading);
				httpPost.setMessage(strMessage);

				httpPost.execute();
			}
		}

	}

	private List<String> processOnsite(String strOnsiteFolder) {
		// Descends one level: each subfolder of yhy_onsite is handed to processSpot as a spot
		// folder, and plain files lying directly in yhy_onsite are skipped.
		List<String> listTxtUpload = new ArrayList<String>();

		Log.v("test", "strOnsiteFolder = " + strOnsiteFolder);
		File file = new File(strOnsiteFolder);
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();

			for (int i = 0; i < filelist.length; i++) {
				File fTmp = filelist[i];

				Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
				if (fTmp.isDirectory()) {
					Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
					listTxtUpload.addAll(processSpot(fTmp.getAbsolutePath()));
				}
			}
		}

		return listTxtUpload;
	}

	private List<String> processSpot(String strSpotFolder) {
		// Adds files whose name contains ".txt" anywhere, so "a.txt" and "a.txt.bak" both match,
		// except OTHERINFO.TXT in any letter case; subfolders are not searched.
		List<String> listTxtUpload = new ArrayList<String>();

		File file = new File(strSpotFolder);
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();

			for (int i = 0; i < filelist.length; i++) {
				File fTmp = filelist[i];

				if (fTmp.isFile()) {
					Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
					String strName = fTmp.getName();

					if (strName.contains(".txt") && !(strName.toUpperCase().equals("OTHERINFO.TXT"))) {
						listTxtUpload.add(fTmp.getAbsolutePath());
					}
				}
			}
		}

		return listTxtUpload;
	}
	
	
}
