/*
 * Shows one recorded trace line as a pull-to-zoom list of its photo, audio and note actions under
 * a header with the cover, author picture, title, and distance and time. From this screen the user
 * can edit the title and notes, set the cover, delete entries, play audio, browse photos and share
 * the line. The line is looked up in TraceCollection by the md5 and type from the starting intent.
 * Type 0 lines are built from local data in onResume; other types go through
 * readNetworkFootlineData, which may parse a JSON file on a worker thread. Item events arrive as a
 * "WEB_INTERFACE_EVNET" broadcast and are dispatched on the main thread through handler. Sharing
 * runs on a worker thread that reports progress and the result through handlerup.
 */
package com.alnora.scqcs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.dialog.CustomAlertDialog;
import com.alnora.scqcs.forshare.ShareClient;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.map.utils.GeoUtils;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.image.WallpaperUtil;
import com.alnora.scqcs.onekeyshare.OnekeyShare;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TraceAction;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.trace.TracePoint;
import com.alnora.scqcs.ui.AsyncLoadAnimView;
import com.alnora.scqcs.ui.CustomFootLineAdapter;
import com.alnora.scqcs.ui.PullToZoomListView;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ShowFootPrint_SdkMap extends BaseFragmentActivity implements
		RingPlayer.OnStateChangedListener {
	String TAG = ShowFootPrint_SdkMap.class.getSimpleName();

	int spottype = 11;
	PullToZoomListView listView;
	CustomFootLineAdapter footLineAdapter = null;

	/**
	 * Index into actionList and the event kind of the last item event taken from the broadcast. -1
	 * means none has been received, and footLineEvnet ignores events until both fields are set.
	 */
	int lastEventId = -1;
	int lastEventType = -1;
	/**
	 * Message codes for handlerup: BeginUpdate builds the progress dialog, UPDATATEXT copies
	 * displaytext into it, SHARE opens the share UI and SHAREFAL shows a failure toast.
	 */
	public static final int BeginUpdate = 1001;
	public static final int UPDATATEXT = 1002;
	public static final int SHARE = 1003;
	public static final int SHAREFAL = 1053;

	/**
	 * Progress text such as 2/5, written by the upload thread and read by handlerup when an
	 * UPDATATEXT message is handled. The value shown is whatever is current at that moment.
	 */
	String displaytext;
	/**
	 * Main-thread dispatcher for codes from the broadcast receiver (1014, 1015), from
	 * onActivityResult (0) and from asynLoadJsonObject (1900). Messages that arrive while the
	 * activity is finishing are dropped, so nothing is started from a closing screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!ShowFootPrint_SdkMap.this.isFinishing())
				switch (msg.what) {
				case 1014:
					readNetworkFootlineData();
					break;
				case 1015:
					footLineEvnet();
					break;
				// Codes 0 and 1 do the same thing: open NewGuidMapActivity_SdkMapNew, then close
				// this screen with the start animation.
				case 0:
					Intent intent = new Intent(
							ShowFootPrint_SdkMap.this,
							NewGuidMapActivity_SdkMapNew.class);
					startActivity(intent);
					finish();
					startActivityAnimation();
					break;
				case 1:
					Intent mainIntent = new Intent(
							ShowFootPrint_SdkMap.this,
							NewGuidMapActivity_SdkMapNew.class);
					startActivity(mainIntent);
					finish();
					startActivityAnimation();
					break;
				case 1900:
					initDataSource();
					break;
				}
		}
	};

	ImageButton img_map;
	ImageButton menu_back;
	ImageButton sharebt;
	boolean animalopen = false;
	ImageView btn_modify_title;
	ImageView user_icon, ivUser_icon;
	TextView txt_title, tv_dist, tv_dist_info;

	ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
	int currentFootIndex = 0;
	AlertDialog AlertDialog;
	AlertDialog gpsfalseDialog;
	Dialog infoDialog;

	private AlertDialog dlgs;
	Window localWindow;

	AsyncLoadAnimView mAsyncLoadAnimView;

	private ArrayAdapter<String> adapter;
	/**
	 * Absolute paths of the files the server asked for. JXJson fills the list on the share thread,
	 * the upload loop reads it, and each share clears it first.
	 */
	private List<String> updataList = new ArrayList<String>();
	String shareurl;
	boolean draweropen;
	/**
	 * Path of the first photo in the line, picked by getallactionnamejson and used as the share
	 * image. An empty value means no photo has been found yet.
	 */
	String showdisplaypath = "";

	private CustomAlertDialog mInfoDialog;

	TextView upingname;
	EditText not_text;
	int selectpoi;
	String topname = null;

	protected int loadHideAnimTimer = 3000;

	/**
	 * Kind of trace line, taken from the intent extras. Type 1 hides title editing and sharing and
	 * blocks cover and title changes. Type 0 builds the list from local data in onResume; any
	 * other value loads through readNetworkFootlineData.
	 */
	private int type = 0;
	/**
	 * Key of the line, read from the linename extra and used for collection lookups, folder paths
	 * and share ids.
	 */
	private String lineMd5 = "";
	private TraceLine currentTraceLine = null;
	/**
	 * Flattened actions shown in the list; lastEventId indexes into it. After a deletion it is
	 * replaced together with the adapter so that indexes and rows stay in step.
	 */
	List<TraceAction> actionList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_showfoot);
		// Registered before the views are built so that item events can be received; onDestroy
		// unregisters it.
		registerBoradcastReceiver();

		Bundle bundle = getIntent().getExtras();

		// Without extras, type stays 0, lineMd5 stays empty and currentTraceLine stays null, so
		// the title, cover and list are left unset.
		if (bundle != null) {
			type = bundle.getInt("type");
			lineMd5 = bundle.getString("linename");
			currentTraceLine = TraceCollection.getInstance().getTraceline(
					lineMd5, type);
			if (currentTraceLine != null)
				topname = currentTraceLine.getLineTitle();
		}

		// 读用户自定义头像
		Bitmap bmpTmp = DefinitionAdv.makeAuthorPic(ShowFootPrint_SdkMap.this);
		// The author picture is scaled to 120 by 120 pixels, and onDestroy recycles this copy.
		autherBmp = WallpaperUtil.ScaleBitmap(bmpTmp, 120, 120);

		mAsyncLoadAnimView = (AsyncLoadAnimView) this
				.findViewById(R.id.animView);
		listView = (PullToZoomListView) this.findViewById(R.id.listview);
		img_map = (ImageButton) this.findViewById(R.id.img_map);
		// The map screen receives the same type and linename extras, so it resolves the same line
		// through TraceCollection.
		img_map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowFootPrint_SdkMap.this,
						FootMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", type);
				bundle.putString("linename", lineMd5);
				intent.putExtras(bundle);
				startActivity(intent);
				startActivityAnimation();
			}
		});

		resetCover();

		listView.loadUserLayout();
		// The header views exist only when loadUserLayout created userHeadLayout; otherwise none
		// of these fields are bound.
		if (listView.userHeadLayout != null) {
			user_icon = (ImageView) listView.userHeadLayout
					.findViewById(R.id.user_icon);
			user_icon.setImageBitmap(autherBmp);

			btn_modify_title = (ImageView) listView.userHeadLayout
					.findViewById(R.id.btn_modify_title);
			btn_modify_title.setOnClickListener(onclicklistener);
			if (type == 1)
				btn_modify_title.setVisibility(View.INVISIBLE);

			txt_title = (TextView) listView.userHeadLayout
					.findViewById(R.id.txt_title);
			if (topname != null)
				txt_title.setText(topname);

			tv_dist = (TextView) listView.userHeadLayout
					.findViewById(R.id.tv_dist);
			tv_dist_info = (TextView) listView.userHeadLayout
					.findViewById(R.id.tv_dist_info);

			// Formatted distance and elapsed time, joined by two spaces.
			if (currentTraceLine != null) {
				String info = currentTraceLine.FormatDistance()
						+ "  "
						+ DateUtil.gettimetake(currentTraceLine
								.getTimer());
				tv_dist_info.setText(info);
			}
		}

		if (listView.topLayout != null) {
			menu_back = (ImageButton) listView.topLayout
					.findViewById(R.id.menu_back);
			menu_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					exitActivityAnimation();
				}
			});

			sharebt = (ImageButton) listView.topLayout
					.findViewById(R.id.sharebt);
			sharebt.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {
					// shareurl is cleared first so that a link from an earlier share cannot be
					// shown again.
					shareurl = "";

					TraceLine mTraceLine = getTraceLine();
					if (mTraceLine != null) {
						String onlyid = mTraceLine.getTraceLineMd5();

						long maxlinetime = checkmaxtime();

						// Status 1 shares at once, status 2 first asks for confirmation through
						// nowifiifwork, and any other value only shows a toast.
						int iNet = MyApp.checkNetworkStatus();
						if (iNet == 1)
							share(onlyid, maxlinetime);
						else if (iNet == 2)
							nowifiifwork(onlyid, maxlinetime);
						else
							Toast.makeText(ShowFootPrint_SdkMap.this,
									R.string.txt_network_status_info,
									Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		// initView runs after sharebt has been bound, so for type 1 it can hide the share button.
		initView();
		GlobalParam.tourDataUpdate(7);

	}

	/**
	 * Uses the cover name as a key into the shared image cache and falls back to the default
	 * picture when nothing is cached. Nothing changes when there is no line.
	 */
	private void resetCover() {
		if (currentTraceLine != null) {
			String picpath = currentTraceLine.getFrontCoverName();
			Bitmap bmp = null;
			if (picpath != null)
				bmp = ImageDownLoader.getShareImageDownLoader()
						.showCacheBitmap(picpath);
			if (bmp != null)
				listView.getHeaderView().setImageBitmap(bmp);
			else
				listView.getHeaderView().setImageResource(
						R.drawable.defaultpicture);
			listView.getHeaderView()
					.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	private void dismissInfoDialog() {
		if (mInfoDialog != null)
			mInfoDialog.dismiss();
	}

	/**
	 * Asks for confirmation, then deletes the line's folder under the foot folder and closes the
	 * screen. A failed delete is only logged, and the screen still closes.
	 */
	private void deleteFiles() {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootPrint_SdkMap.this);
		String t1 = this.getResources().getString(R.string.del_item);
		GenUtil.print(TAG, "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (currentTraceLine != null)
						FileUtil.delFolder(DefinitionAdv.getFootfolder()
								+ currentTraceLine.getTraceLineMd5());
				} catch (Exception e) {
					e.printStackTrace();
				}

				mInfoDialog.dismiss();
				finish();
				exitActivityAnimation();
			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.show();
	}

	/**
	 * Walks every action of every point and keeps the largest timestamp, so a line with no actions
	 * gives 0. getTraceLine() must be non-null.
	 */
	private long checkmaxtime() {

		long maxtime = 0;
		TraceLine mTraceLine = getTraceLine();
		int licount = mTraceLine.size();

		TracePoint mTracePoint;
		TraceAction mTraceAction;

		for (int i = 0; i < licount; i++) {
			mTracePoint = mTraceLine.getTracePoint(i);
			int account = mTracePoint.getsize();
			for (int j = 0; j < account; j++) {
				mTraceAction = mTracePoint.getTraceAction(j);
				if (maxtime < mTraceAction.getTimeStamp()) {
					maxtime = mTraceAction.getTimeStamp();
				}
			}
		}

		return maxtime;
	}

	/**
	 * Confirmation dialog shown before sharing on network status 2; OK dismisses it and calls
	 * share with the same id and time.
	 */
	private void nowifiifwork(final String onid, final long maxtime) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootPrint_SdkMap.this);
		String t1 = this.getResources().getString(R.string.nowifi_ifshare);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();

				share(onid, maxtime);

			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});

		if (!this.isFinishing())
			mInfoDialog.show();

	}

	String baseUrl = "";
	/**
	 * Set by the Cancel button of the progress dialog on the main thread, and checked by the share
	 * thread before each upload and before posting SHARE.
	 */
	boolean sharebecancel;

	/**
	 * Runs the whole share on a new thread. It sends the list of action files to the judge
	 * endpoint, parses the reply into updataList, uploads those files, then posts the generated
	 * script to setid.
	 */
	private void share(final String onlyid, final long maxetime) {
		sharebecancel = false;
		new Thread(new Runnable() {
			@Override
			public void run() {

				showdisplaypath = "";
				baseUrl = "";
				shareTitle = "";

				// BeginUpdate makes handlerup create dlgs, the progress dialog that every ending
				// of this thread cancels.
				sendMessage(BeginUpdate);
				updataList.clear();
				sendMessage(UPDATATEXT);
				// Builds the request body; as a side effect it also picks showdisplaypath, which
				// was just reset.
				String json = getallactionnamejson(onlyid);

				try {
					FileUtil.createFile(DefinitionAdv.SD_PATH + "lvyoujson.xml",
							json);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				baseUrl = DefinitionAdv.getShareUrl() + onlyid;
				shareTitle = getCurrentTitle();
				GenUtil.print(TAG, "json:" + json + ";shareTitle:" + shareTitle);
				String judgeurl = DefinitionAdv.getShareUrl() + "judge";
				String responsedata = ShareClient
						.Uploadjson(judgeurl, json);
				String setindexurl = DefinitionAdv.getShareUrl() + "setid?id="+ onlyid;
				
				String uploadurl = DefinitionAdv.getShareUrl() + "upload";
				// The judge reply names the files to upload; JXJson turns each name into a path
				// under the line folder.
				getallUploaddata(responsedata);
				int updatasize = updataList.size();
				if (updatasize > 0) {
					for (int i = 0; i < updatasize; i++) {
						// Cancelling stops further uploads, but the setid call below still runs;
						// only the SHARE message is then held back.
						if (sharebecancel)
							break;
						String path = updataList.get(i);
						// Evaluated left to right, so i + 1 is added as a number first: with 3
						// files the texts are 1/3, 2/3 and 3/3.
						displaytext = i + 1 + "/" + updatasize;
						sendMessage(UPDATATEXT);
						File file = new File(path);
						ShareClient.uploadFile(file, uploadurl);

					}
				}

				String responsetest = ShareClient.SetIndex(setindexurl, getOfflineJs());
				if (responsetest != null) {
					// The reply counts as success only when it starts with success. A reply of
					// "success ok" passes, while "ok success" sends SHAREFAL.
					if (responsetest.indexOf("success") != 0) {
						dlgs.cancel();
						sendMessage(SHAREFAL);
					} else {
						shareurl = DefinitionAdv.getShareUrl() + "z?id=" + onlyid;
						if (!sharebecancel)
							sendMessage(SHARE);
						dlgs.cancel();
					}
				} else {
					dlgs.cancel();
					sendMessage(SHAREFAL);
				}
			}
		}).start();
	}

	String shareTitle = "";

	/**
	 * Opens the OnekeyShare UI with the link as title link, text, comment and site link, the first
	 * photo as the image, and the line title as the title. It also stamps the line's last update
	 * time.
	 */
	private void showShare(String url) {
		ShareSDK.initSDK(this);

		TraceLine mTraceLine = getTraceLine();
		mTraceLine.setLastUpdateTimer(DateUtil.getMillis());

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// An empty line title is replaced by the generic share text.
		if (shareTitle.length() < 1)
			shareTitle = getString(R.string.share);

		oks.setTitle(shareTitle);
		oks.setTitleUrl(url);
		oks.setText(url);
		oks.setImagePath(showdisplaypath);
		oks.setUrl(url);

		oks.setComment(url);

		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(this);
		GenUtil.print(TAG, "imagePath " + showdisplaypath + " url " + url + " "
				+ this.getString(R.string.share) + " " + baseUrl + "/"
				+ showdisplaypath);

	}

	private void getallUploaddata(String json) {

		JXJson(json);

	}

	/**
	 * Expects a JSON array of flat objects. Each "name" value becomes a path in updataList. Keys
	 * other than name are read and ignored.
	 */
	public void JXJson(String jsonData) {
		JsonReader jsonread = null;
		try {
			jsonread = new JsonReader(new StringReader(jsonData));
			jsonread.beginArray();

			while (jsonread.hasNext()) {
				jsonread.beginObject();
				while (jsonread.hasNext()) {
					String key = jsonread.nextName();
					// nextString accepts strings and numbers. A boolean, null or nested value
					// throws, and the empty catch then ends parsing with whatever paths were
					// already added.
					String value = jsonread.nextString();
					if (key.equals("name")) {
						String folder = DefinitionAdv
								.getTraceLineFilder(getTraceLine());
						String path = folder + value;
						// Names that resolve outside the line folder, such as ../x.jpg, are
						// skipped; the continue moves on to the next key of the same object.
						if (!isInsideFolder(folder, path)) {
							continue;
						}
						// A name is kept if it contains jpg or amr anywhere: 123.jpg and 456.amr
						// are added, while 789.txt is dropped.
						if (value.contains("jpg")) {
							updataList.add(path);
						} else if (value.contains("amr")) {
							updataList.add(path);
						}
					}
				}
				jsonread.endObject();
			}
			jsonread.endArray();
		} catch (Exception e) {
		} finally {
			if (jsonread != null) {
				try {
					jsonread.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so . and .. segments are resolved first. With folder /a/b, the
	 * path /a/b/1.jpg passes, while /a/b/../c.jpg and /a/b itself fail. An IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lists every action as an object with the share id and its file name. getTraceLine() must be
	 * non-null.
	 */
	private String getallactionnamejson(String onlyid) {
		TraceLine mTraceLine = getTraceLine();
		int licount = mTraceLine.size();

		TracePoint mTracePoint;
		TraceAction mTraceAction;
		String name = null;
		String json = "";

		for (int i = 0; i < licount; i++) {
			mTracePoint = mTraceLine.getTracePoint(i);
			int account = mTracePoint.getsize();
			for (int j = 0; j < account; j++) {
				mTraceAction = mTracePoint.getTraceAction(j);
				name = null;
				// Only type 0 (photo) and type 1 (audio) get a file name; for other types name
				// stays null, and concatenation writes it as the text null.
				if (mTraceAction.getType() == 0) {
					name = mTraceAction.getTimeStamp() + "" + ".jpg";
					if (showdisplaypath.equals(""))
						showdisplaypath = DefinitionAdv
								.getTraceLineFilder(getTraceLine()) + name;
				} else if (mTraceAction.getType() == 1)
					name = mTraceAction.getTimeStamp() + "" + ".amr";

				// Entries are prefixed with a comma. For id x and actions 100 (photo) and 200
				// (audio) the result becomes
				// [{"id":"x","name":"100.jpg"},{"id":"x","name":"200.amr"}].
				json = json + ",{\"id\":\"" + onlyid + "\",\"name\":\"" + name
						+ "\"}";
			}
		}

		// Removes the leading comma of the first entry; a line with no actions gives [].
		if (json.length() > 1) {
			json = json.replaceFirst(",", "");
		}

		json = "[" + json + "]";

		return json;
	}

	/**
	 * Lets the share thread update views by queueing work on handlerup, which runs on the main
	 * thread.
	 */
	private void sendMessage(int what) {
		Message message = handlerup.obtainMessage();
		message.what = what;
		handlerup.sendMessage(message);
	}

	/**
	 * Main-thread side of sharing: it builds the progress dialog, updates its text and shows the
	 * result. Messages are ignored once the activity is finishing.
	 */
	Handler handlerup = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!ShowFootPrint_SdkMap.this.isFinishing())
				switch (msg.what) {
				case UPDATATEXT:
					upingname.setText(displaytext);
					break;
				case BeginUpdate:
					dlgs = new AlertDialog.Builder(ShowFootPrint_SdkMap.this)
							.create();
					dlgs.setCanceledOnTouchOutside(false);
					dlgs.setCancelable(false);
					dlgs.show();
					localWindow = dlgs.getWindow();
					WindowManager.LayoutParams localLayoutParams = dlgs
							.getWindow().getAttributes();
					localLayoutParams.dimAmount = 0.8F;
					localWindow.setAttributes(localLayoutParams);
					localWindow.addFlags(2);
					localWindow.setContentView(R.layout.share_line_dialog);
					localWindow.findViewById(R.id.progress);
					upingname = (TextView) localWindow.findViewById(R.id.upingname);
					Button cancel = (Button) localWindow.findViewById(R.id.cancel);
					// Cancel only raises the flag and closes the dialog; the share thread notices
					// the flag at its next check.
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							sharebecancel = true;
							dlgs.cancel();
						}
					});
					break;
				case SHARE:
					GlobalParam.tourDataUpdate(8);
					showShare(shareurl);
					break;
				case SHAREFAL:
					Toast.makeText(ShowFootPrint_SdkMap.this,
							getResources().getString(R.string.sharefail),
							Toast.LENGTH_SHORT).show();
					break;
				}

		}

	};

	/**
	 * Flips animalopen; footAnimEvent_Action code 3 sets it to true right before calling this.
	 */
	private void btnPlayEvent() {
		banBtnStatus();

		if (animalopen) {
			animalopen = false;
		} else {
			animalopen = true;
		}
	}

	AnimationDrawable animationDrawable;

	private void Interpretationopen() {
	}

	private void Interpretationclose() {
		if (animationDrawable != null)
			animationDrawable.stop();
	}

	/**
	 * Full-screen dialog whose OK button reopens NewGuidMapActivity_SdkMapNew and closes this
	 * screen; Cancel only closes the dialog.
	 */
	private void forgprsremind() {
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout myView = (RelativeLayout) inflater.inflate(R.layout.guidfootnotoopen, null)
				.findViewById(R.id.dialog_view);

		infoDialog = new Dialog(this, R.style.loading_dialog);
		infoDialog.setContentView(myView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		Window window = infoDialog.getWindow();
		window.setWindowAnimations(R.style.AnimationDialog);
		infoDialog.show();

		TextView contitle = (TextView) window.findViewById(R.id.contitle);
		contitle.setText(getResources().getString(R.string.yidongwangluo));

		Button canceldown = (Button) window.findViewById(R.id.btn_cancel);

		canceldown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.cancel();
			}
		});

		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		btn_ok.setText(getResources().getString(R.string.goontakephoto));
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.cancel();
				Intent intent = new Intent(ShowFootPrint_SdkMap.this,
						NewGuidMapActivity_SdkMapNew.class);
				startActivity(intent);
				finish();
				startActivityAnimation();
			}
		});
	}

	/**
	 * Records stop as the current index. 400 ms later it pauses the shared player if its play mode
	 * is 0 and its state is 1.
	 */
	private void changePointPlay(int start, final int stop) {
		currentFootIndex = stop;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (RingPlayer.getShareRingPlayer().getPlayMode() == 0
						&& RingPlayer.getShareRingPlayer().state() == 1) {
					RingPlayer.getShareRingPlayer().pausePlayback();
				}
			}
		}, 400);

		banBtnStatus();
	}

	private void banBtnStatus() {
	}

	/**
	 * For types other than 1 the line distance is recomputed through resetLineDist.
	 */
	public void initView() {

		if (type == 1) {
			if (sharebt != null)
				sharebt.setVisibility(View.INVISIBLE);
		} else {
			if (currentTraceLine != null) {
				currentTraceLine.resetLineDist();
			}
		}
	}

	/**
	 * 初始化数据源
	 */
	private void initDataSource() {
		if (currentTraceLine != null) {
			// The adapter gets false for type 0 and true for any other type.
			boolean dataType = true;
			if (type == 0) {
				dataType = false;
			}

			// The list is fetched once here; footLineEvnet and its handlers index this same list
			// through lastEventId.
			actionList = currentTraceLine.getAllAction();
			footLineAdapter = new CustomFootLineAdapter(this, actionList,
					lineMd5, dataType);
			listView.setAdapter(footLineAdapter);

			footLineAdapter
					.setTopButtonPressListener(new CustomFootLineAdapter.TopButtonPressListener() {
						@Override
						public void onTopButtonPress() {

							// Scrolls back to the first row, and only when there is at least one
							// row.
							if (actionList != null && actionList.size() > 0) {
								listView.setSelection(0);
							}
						}
					});
			// Hides the loading animation started by readNetworkFootlineData.
			if (mAsyncLoadAnimView.getVisibility() == View.VISIBLE) {
				mAsyncLoadAnimView.setVisibility(View.GONE);
				mAsyncLoadAnimView.stopAnim();
			}
		}
	}

	/**
	 * 读取网络足迹数据
	 */
	public void readNetworkFootlineData() {
		// A missing cache file starts a load through TraceCollection and shows the animation. An
		// existing file with no points in memory is parsed on a worker thread; otherwise the list
		// is built at once. currentTraceLine must be non-null when the file exists.
		String path = DefinitionAdv.getNetworkFootPath() + lineMd5;
		File tmpFile = new File(path);
		boolean isLoad = true;
		if (tmpFile.exists()) {
			isLoad = false;
		}

		if (isLoad) {
			mAsyncLoadAnimView.setVisibility(View.VISIBLE);
			mAsyncLoadAnimView.startAnim();
			TraceCollection.startLoadTracePoints(lineMd5);
		} else {
			if (currentTraceLine.pointList.size() < 1) {
				if (mAsyncLoadAnimView.getVisibility() == View.GONE) {
					mAsyncLoadAnimView.setVisibility(View.VISIBLE);
					mAsyncLoadAnimView.startAnim();
				}
				asynLoadJsonObject();
			} else {
				initDataSource();
			}
		}
	}

	/**
	 * 异步加载JSON数据
	 */
	private void asynLoadJsonObject() {
		new Thread(new Runnable() {
			public void run() {
				String path = DefinitionAdv.getNetworkFootPath() + lineMd5;
				TraceLine line = TraceCollection.getNetworkTraceLine(path);
				if (line != null) {
					TraceCollection.getInstance().addNetworkTraceLine(lineMd5,
							line);
					currentTraceLine = line;
				}
				// 1900 is posted even when parsing returns null, so initDataSource still runs with
				// the line that was there before.
				Message msg = handler.obtainMessage();
				msg.what = 1900;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		banBtnStatus();
		// The list is built only on the first resume; later resumes just refresh the rows, which
		// may have changed while another screen was open.
		if (footLineAdapter == null) {
			if (type == 0) {
				if (currentTraceLine != null) {
					// If the line is the last line of the day's trace info, the build is delayed
					// by DelayedInit so that new camera images are attached first; any other local
					// line is built at once.
					if (TraceCollection.getInstance().getTraceInfoForDay()
							.getLastTraceLineOrCreate().getTraceLineMd5()
							.equalsIgnoreCase(currentTraceLine.getTraceLineMd5())) {
						DelayedInit();
					} else {
						initDataSource();
					}
				}
			} else
				readNetworkFootlineData();
		} else
			footLineAdapter.notifyDataSetChanged();
	}

	/**
	 * Waits 400 ms, attaches camera images to their trace points, then builds the list on the main
	 * thread.
	 */
	private void DelayedInit() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 通过相机回调给定位点添加插图
				CameraLib.getCameraImages();
				currentTraceLine.traceImageAddEvent();
				initDataSource();
			}
		}, 400);

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

		// Playback in mode 0 is stopped when leaving the screen. The listener is always removed,
		// pairing with addListener in onResume.
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
		RingPlayer.getShareRingPlayer().removeListener(this);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
				// This local type shadows the activity field. Its default of 1 matches no case, so
				// broadcasts without the extra are ignored.
				int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
				Message msg = null;
				switch (type) {
				case 1014:
					msg = handler.obtainMessage();
					msg.what = 1014;
					handler.sendMessage(msg);
					break;
				case 1015:
					// The event index and kind are stored before the message is posted, because
					// footLineEvnet reads them from the fields and not from the message.
					lastEventId = intent.getIntExtra("FOOT_LINE_EVENT_ID", -1);
					lastEventType = intent.getIntExtra("FOOT_LINE_EVENT_TYPE",
							-1);
					msg = handler.obtainMessage();
					msg.what = 1015;
					handler.sendMessage(msg);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration from onCreate; a failure is logged so that teardown continues.
		// The author bitmap is recycled after that.
		if (mBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (autherBmp != null) {
			autherBmp.recycle();
			autherBmp = null;
		}
		MyApp.getInstance().getTtsServcie().clearManualPlay();
		super.onDestroy();
	}

	public boolean isSnapsshot() {
		return false;
	}

	/**
	 * Without a line, both JSON getters return an object with an empty Info array.
	 */
	public String getCurrentFootLineJson() {
		return currentTraceLine != null ? currentTraceLine.getFootLineJson()
				: "{\"Info\":[]}";
	}

	public String getCurrentFootJson() {
		return currentTraceLine != null ? currentTraceLine.getFootLineJson2()
				: "{\"Info\":[]}";
	}

	private void traceImageAddEvent() {
		TraceLine mTraceLine = getTraceLine();
		if (mTraceLine != null) {
			if (mTraceLine.traceImageAddEvent()) {
			}
		}
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onPauseEvent(String url, float alreadSavelen) {

	}

	@Override
	public void onStartOnlinePlay(String url) {

	}

	@Override
	public void onOnlinePlayStop() {
		audioStopPlay();
	}

	@Override
	public void onError(int errorCode) {

	}

	private void audioStopPlay() {
		int mFirstVisiable = listView.getFirstVisiblePosition();
		int cout = listView.getChildCount();
		for (int i = 0; i < cout; i++) {
			View vw = listView.getChildAt(i);
			if (vw != null) {
				ImageView img_audio = (ImageView) vw
						.findViewById(R.id.img_audio);
				if (img_audio != null) {
					img_audio.setImageResource(R.drawable.re_play);
				}
			}
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		if (value == null)
			return null;
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again; for example It's becomes It\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * Builds the script posted to "setid". The title and both foot JSON texts go through
	 * escapeJsString; the package name and md5 go into single-quoted literals unchanged.
	 * getTraceLine() must be non-null here.
	 */
	private String getOfflineJs() {
		String info = "var ft = {};" + System.getProperty("line.separator")
				+ "ft.getTraceTitle=function(){return '" + escapeJsString(getCurrentTitle())
				+ "'} ";

		info = info + System.getProperty("line.separator") + "ft.getCurrentFoot=function(){return '"
				+ escapeJsString(getCurrentFootJson()) + "'}";

		info = info + System.getProperty("line.separator") + "ft.getTitleIcon=function(){return '"
				+ MyApp.getInstance().getPackageName() + ".png'}";

		// For md5 abc this adds var myMd5='abc'; followed by the platform line separator.
		info = info + System.getProperty("line.separator") + " var myMd5='"
				+ getTraceLine().getTraceLineMd5() + "';"
				+ System.getProperty("line.separator");

		info += "window.Android.getTraceInfo=function(){return '"
				+ escapeJsString(getCurrentFootLineJson())
				+ "';}"
				+ System.getProperty("line.separator");

		return info;
	}

	/**
	 * Returns an empty string when there is no line.
	 */
	private String getCurrentTitle() {
		String info = "";
		if (currentTraceLine != null) {
			info = currentTraceLine.getLineTitle();
		}
		return info;
	}

	/**
	 * For type other than 1, stores the title, resets the last update time to 0, saves the config
	 * and updates the header. txt_title must be bound.
	 */
	private void setCurrentTitle(String title) {
		if (type != 1 && currentTraceLine != null) {
			currentTraceLine.setLineTitle(title);
			currentTraceLine.setLastUpdateTimer(0);
			currentTraceLine.saveConfigData();
			txt_title.setText(title);
		}
	}

	public TraceLine getTraceLine() {
		return currentTraceLine;
	}

	private OnClickListener onclicklistener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_modify_title:
				traceLineTitleEdit();
				break;
			}
		}
	};

	/**
	 * Opens the note-edit layout filled with the current title; OK stores the text through
	 * setCurrentTitle. Both buttons close the dialog and hide the keyboard.
	 */
	private void traceLineTitleEdit() {
		gpsfalseDialog = new AlertDialog.Builder(this).create();
		gpsfalseDialog.show();

		Window localWindow = gpsfalseDialog.getWindow();
		localWindow.setContentView(R.layout.dialog_for_edit_note);

		gpsfalseDialog.getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Button btn_ok = (Button) localWindow.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				setCurrentTitle(not_text.getText().toString());
				gpsfalseDialog.cancel();

				hideIMM();
			}
		});

		Button btn_cancel = (Button) localWindow.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				gpsfalseDialog.cancel();
				hideIMM();
			}
		});
		TextView forguid = (TextView) localWindow.findViewById(R.id.forguid);
		if (forguid != null) {
			forguid.setText(getString(R.string.trace_line_edit));
		}
		not_text = (EditText) localWindow.findViewById(R.id.not_text);
		not_text.setFocusable(true);
		not_text.setText(getCurrentTitle());
		gpsfalseDialog.getWindow().setSoftInputMode(4);
		not_text.requestFocus();

		InputMethodManager imm = (InputMethodManager) not_text.getContext()
				.getSystemService("input_method");
		imm.toggleSoftInput(not_text.getText().length(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(not_text, 0);
	}

	/**
	 * edids must be a decimal long, the timestamp of the action; Long.parseLong throws on anything
	 * else. The note is loaded into the field and saved back on OK.
	 */
	private void Dialogforgetnotes(final String edtype, final String edids) {
		gpsfalseDialog = new AlertDialog.Builder(this).create();
		gpsfalseDialog.show();

		Window localWindow = gpsfalseDialog.getWindow();
		localWindow.setContentView(R.layout.dialog_for_edit_note);

		gpsfalseDialog.getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		not_text = (EditText) localWindow.findViewById(R.id.not_text);
		not_text.setFocusable(true);
		TraceLine mTraceLine = getTraceLine();

		if (mTraceLine != null) {
			TraceAction mTraceAction = mTraceLine
					.getTracePointForgetAction(Long.parseLong(edids));
			if (mTraceAction != null) {
				not_text.setText(mTraceAction.getActionNote());
			}
		}

		Button btn_ok = (Button) localWindow.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				String notcontext = not_text.getText().toString();

				TraceLine mTraceLine = getTraceLine();

				if (mTraceLine != null) {
					TraceAction mTraceAction2 = mTraceLine
							.getTracePointForgetAction(Long.parseLong(edids));

					if (mTraceAction2 != null) {
						mTraceAction2.setActionNote(notcontext);
					}
					// The whole action data of the line is saved, even when no action matched the
					// id.
					mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
					mTraceLine.saveAllActionData();
				}

				gpsfalseDialog.cancel();
			}
		});

		Button btn_cancel = (Button) localWindow.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				gpsfalseDialog.cancel();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On request 102 the map screen is opened only if GPS is now on, through code 0 of
		// handler.
		case 102:
			if (GeoUtils.gpsIsOpen(this)) {
				Message msg = handler.obtainMessage(0);
				msg.sendToTarget();
			}
			break;
		}
	}

	/**
	 * The removal and the save run on a new thread after confirmation. ids must parse as a long
	 * timestamp.
	 */
	private void forsuredelete(final String editTypes, final String ids) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootPrint_SdkMap.this);
		String t1 = this.getResources().getString(R.string.suretodelete);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.btn_cancel);
		mInfoDialog.setPositiveClickListener(new OnClickListener() {
			public void onClick(final View v) {
				new Thread(new Runnable() {
					public void run() {
						TraceLine mTraceLine = getTraceLine();

						if (mTraceLine != null) {
							mTraceLine
									.getTracePointremoveAction(Long
											.parseLong(ids));
							mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
							mTraceLine.saveAllActionData();
						}
						mInfoDialog.dismiss();
					}
				}).start();
			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener() {
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});

		if (!this.isFinishing())
			mInfoDialog.show();
	}

	/**
	 * Code 3 sets animalopen to true and then calls btnPlayEvent, which flips it, so the field
	 * ends false. Code 2 posts an empty task.
	 */
	public void footAnimEvent_Action(int eventCode) {
		switch (eventCode) {
		case 1:
			this.runOnUiThread(new Runnable() {
				public void run() {
					banBtnStatus();
				}
			});
			break;
		case 2:
			this.runOnUiThread(new Runnable() {
				public void run() {

				}
			});
			break;
		case 3:
			this.runOnUiThread(new Runnable() {
				public void run() {

					animalopen = true;
					banBtnStatus();
					btnPlayEvent();
				}
			});
			break;
		}
	}

	/**
	 * Events whose index falls outside actionList are ignored. With 4 actions, index 3 is handled
	 * and index 4 is not. Kinds 1101 to 1105 choose cover, delete, note edit, photo view and
	 * audio.
	 */
	private void footLineEvnet() {
		if (lastEventId != -1 && lastEventType != -1 && actionList != null
				&& lastEventId >= 0
				&& lastEventId < actionList.size()) {
			switch (lastEventType) {
			case 1101:
				// The action's timestamp, as text, becomes the cover name; resetCover uses it as
				// the image cache key.
				setCoverClickEvent("" + actionList.get(lastEventId).getTimeStamp());
				break;
			case 1102:
				itemDeleteEvent();
				break;
			case 1103:
				itemModifyEvent();
				break;
			case 1104:
				itemImageClick();
				break;
			case 1105:
				itemAudioClick();
				break;
			}
		}
	}

	/**
	 * 播放当前浏览图片的音频
	 */
	private void itemAudioClick() {
		if (actionList != null && currentTraceLine != null) {
			String clickId = "" +actionList.get(lastEventId).getTimeStamp();
			// Audio files are named after the action timestamp, so timestamp 100 maps to the line
			// folder followed by 100.amr.
			String strAudio = DefinitionAdv.getTraceLineFilder(currentTraceLine) + clickId + ".amr";
			File f = new File(strAudio);
			if (f.exists()) {
				Log.e("test", "foot click :" + strAudio);
				Log.e("test", "currentPlayPath :" + RingPlayer.getShareRingPlayer().currentPlayPath);
				// A click on the file that is already playing stops it and clears the path; any
				// other click starts that file.
				if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strAudio)) {
					Log.e("test", "点击停止");
					RingPlayer.getShareRingPlayer().stopPlayback();
					RingPlayer.getShareRingPlayer().currentPlayPath = "";
				} else {
					Log.e("test", "点击播报");
					RingPlayer.getShareRingPlayer().onlinePlay(strAudio, DefinitionAdv.sScenicName, 0);
				}
			}
		}
	}

	/**
	 * 浏览大图
	 */
	public void itemImageClick() {
		if (actionList != null) {
			ArrayList<String> imgList = new ArrayList<String>();
			int curIndex = 0;
			for (int i = 0; i < actionList.size(); i++) {
				// Only photo actions go into the list, so cur_index is the clicked photo's place
				// among them, not its index into all actions.
				if (actionList.get(i).getType() == 0) {
					// With actions [photo, audio, photo, photo] and lastEventId 2, imgList holds
					// three names and curIndex is 1. A click on a non-photo leaves curIndex at 0.
					if (i == lastEventId)
						curIndex = imgList.size();
					imgList.add(actionList.get(i).getTimeStamp() + "" + ".jpg");
				}
			}

			// 打开显示图片页面
			String tFilder = DefinitionAdv.getTraceLineFilder(getTraceLine());
			Intent intents = new Intent(this, AlbumView.class);
			intents.putExtra("cur_index", curIndex);
			intents.putExtra("cur_imgdir", tFilder);
			// Root for the images on the share server, formed from the share URL and the line md5.
			intents.putExtra("cur_imgroot", DefinitionAdv.getShareUrl() + lineMd5 + "/");
			intents.putStringArrayListExtra("cur_list", imgList);
			startActivity(intents);
		}
	}

	/**
	 * 删除指定条目数据
	 */
	private void itemDeleteEvent() {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootPrint_SdkMap.this);
		String t1 = this.getResources().getString(R.string.suretodelete);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.btn_cancel);
		mInfoDialog.setPositiveClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// Removes the action by timestamp, saves, then rebuilds actionList and the adapter
				// so that later event indexes match the new rows.
				if (currentTraceLine != null && actionList != null) {
					TraceAction action = actionList.get(lastEventId);
					currentTraceLine.getTracePointremoveAction(action
							.getTimeStamp());
					currentTraceLine.setLastUpdateTimer(DateUtil.getMillis());
					currentTraceLine.saveAllActionData();

					// The first visible row is read before the adapter is replaced and restored
					// afterwards, so the list does not jump back to the top.
					int pos = listView.getFirstVisiblePosition();
					boolean dataType = true;
					if (type == 0) {
						dataType = false;
					}
					actionList = currentTraceLine.getAllAction();
					footLineAdapter = new CustomFootLineAdapter(
							ShowFootPrint_SdkMap.this,
							actionList, lineMd5, dataType);

					listView.setAdapter(footLineAdapter);
					if (pos != -1) {
						listView.setSelection(pos);
					}
					Toast.makeText(
							ShowFootPrint_SdkMap.this,
							ShowFootPrint_SdkMap.this.getResources()
									.getText(R.string.footline_delete_info),
							Toast.LENGTH_SHORT).show();
				}
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener() {
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});

		if (!this.isFinishing())
			mInfoDialog.show();
	}

	/**
	 * 设置封面
	 *
	 * @param id
	 */
	private void setCoverClickEvent(String id) {
		if (type != 1) {
			if (currentTraceLine != null) {

				currentTraceLine.setFrontCoverName(id);
				currentTraceLine.saveConfigData();
				resetCover();
				Toast.makeText(
						ShowFootPrint_SdkMap.this,
						ShowFootPrint_SdkMap.this.getResources().getText(
								R.string.set_cover_info), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	Bitmap autherBmp;

	/**
	 * 修改指定条目数据
	 */
	private void itemModifyEvent() {
		// Edits the note of actionList[lastEventId] in place. OK saves all action data and
		// refreshes the rows, and both buttons hide the keyboard.
		if (currentTraceLine != null && actionList != null) {
			if (gpsfalseDialog != null)
				gpsfalseDialog = null;
			gpsfalseDialog = new AlertDialog.Builder(this).create();
			gpsfalseDialog.show();

			Window localWindow = gpsfalseDialog.getWindow();
			localWindow.setContentView(R.layout.dialog_for_edit_note);

			gpsfalseDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			not_text = (EditText) localWindow.findViewById(R.id.not_text);

			Button btn_ok = (Button) localWindow.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					String notcontext = not_text.getText().toString();
					if (currentTraceLine != null) {
						actionList.get(lastEventId).setActionNote(notcontext);
						currentTraceLine.setLastUpdateTimer(DateUtil
								.getMillis());
						currentTraceLine.saveAllActionData();
						footLineAdapter.notifyDataSetChanged();
					}

					hideIMM();
					gpsfalseDialog.cancel();
				}
			});

			Button btn_cancel = (Button) localWindow
					.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					hideIMM();
					gpsfalseDialog.cancel();
				}
			});

			not_text.setFocusable(true);
			not_text.setText(actionList.get(lastEventId).getActionNote());
			gpsfalseDialog.getWindow().setSoftInputMode(4);
			not_text.requestFocus();

			InputMethodManager imm = (InputMethodManager) not_text.getContext()
					.getSystemService("input_method");
			imm.toggleSoftInput(not_text.getText().length(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			imm.showSoftInput(not_text, 0);
		}
	}

	/**
	 * Hides the keyboard using the window token of not_text, so one of the edit dialogs must have
	 * set not_text first.
	 */
	private void hideIMM() {
		Log.e("test", "hideIMM ... ");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(not_text.getWindowToken(), 0);
	}
	
}
