package com.alnora.scqcs;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.camera.CameraLibNative;
import com.alnora.scqcs.camera.CameraTools;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.Route;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.BaseTools;
import com.alnora.scqcs.happytour.utils.CompassTool;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceDay;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.NewMapClick;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener,
		RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener, IMapAction,
		NewMapClick.OnMapClickStateChangedListener {

	private AbstractMapLayout mapLayout;
	private ThirdpartyNavigationUtil thirdpartyNavigationUtil;

	private Date date = new Date();
	public static float currentDegree = 0f;// 当前角度
	float tmpDegree = 0f;
	/** 指南针管理类 */
	private CompassTool compass;

	private List<Route> mRouteList = new ArrayList<Route>();
	List<String> lat = new ArrayList<String>();
	ITourData selectObject = null;

	private File path = null;

	RelativeLayout showtop_spotdisplay;

	@Override
	public void sceneMapFull(final int scene_id) {
		// The marker reset and camera change run after 200 ms, not right away inside the click
		// callback.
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
					// Third-party navigation is set up with the selected item's position before
					// the marker click handling runs.
					thirdpartyNavigationUtil.initThirdpartyNavi(selectObject.getTourLat(), selectObject.getTourLng(),
							selectObject.getTourName());
					markerClick();
				}
			} else if (type == 3) {
				Log.e("test", " 点击详情 ");
				startSceneOrSpotPlaceShow(td);
			} else if (type == 4) {
				Log.e("test", " 点击关闭 ");
				// The close action clears the marker after 300 ms, a longer delay than the 200 ms
				// used in sceneMapFull.
				record_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mapLayout.clearSelectMarker();
					}
				}, 300);
			}

		}
	}

	/**
	 * Returns true only when all three hold: the network status equals 0, the iFlytek speech
	 * service is absent (utility null or service not installed), and the item has no recorded
	 * audio. Callers then show the no-audio dialog instead of starting playback.
	 */
	private boolean ThreeNetWorkCondition(ITourData td) {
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
		// One installed service or one recorded clip is enough to make the result false.
		bThree = iNetwork == 0 && bTTSOnline && !bTrueVoice;
		return bThree;
	}

	private CameraLib myCameraLib;
	private CameraLibNative myCameraLibNative;

	/**
	 * 启动相机
	 */
	private void startCamera(final Context mContext) {
		Log.v("test", "BaseTools.getPhoneModel()=" + BaseTools.getPhoneModel());
		Log.v("test", "CameraTools.isOurCamera()=" + CameraTools.isOurCamera());
		Intent intent = null;
		// The two camera paths report back under different request codes, 1001 and 10022, so the
		// result handler can tell which library produced the result. A null intent starts nothing.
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
	 * Runs a menu action after a 200 ms pause, chosen by the Integer in params[0]: 1 camera, 2
	 * handler message 2, 3 note editor, 4 today's footprint. Any other value does nothing. The
	 * result is always true.
	 */
	class LaunchTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object[] params) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// params[0] must be an Integer, or the cast fails.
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
					// Uses the last trace entry of today and looks for its title tag in the whole
					// trace collection.
					ContentValues mContentValues = listVal.get(listVal.size() - 1);

					List<ContentValues> listAllVal = TraceCollection.getInstance().getContentValues();
					String myTag = mContentValues.getAsString("TextTitleTag");
					int index = -1;
					// The loop does not stop early, so with duplicate tags index ends at the last
					// match. No match leaves -1, which sends message 3000, the same as an empty
					// day.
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
						// Type 0 asks the footprint screen to show today's trace line.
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
			// A new row view is only inflated while the list is non-empty. Otherwise a recycled
			// view is expected.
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
		private Context context;
		List<Route> routeList;

		public ListviewAdapter(Context context, List<Route> list1) {
			this.context = context;
			this.routeList = list1;
		}

		@Override
		public int getCount() {
			// One extra row is added after the routes for the "no theme line" choice, so an empty
			// route list still shows one row.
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

			// A matching route gets the highlight colour. When lastTourLineName matches no route,
			// index is -1 and the extra last row is highlighted instead.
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

	ArrayList<Spotindex> webtypeselectlist;
	String lastTourLineName;

	public class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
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
			// This copies webtypeselectlist once, at construction. Later changes to that field do
			// not reach this adapter.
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
			// A category with no stored preference counts as selected (the default is true) and
			// gets the "select" icon.
			if (preferences.getBoolean("" + info.getId(), true)) {
				path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web_select();
				holder.type_text.setTextColor(getResources().getColor(R.color.transparent));
			} else {
				path = DefinitionAdv.getMainResourcefolder() + "/" + info.getSpot_icon_web();
				holder.type_text.setTextColor(getResources().getColor(R.color.huise));
			}
			// The path is used as the view tag so showImage can find this ImageView with
			// findViewWithTag. Two cells with the same path would clash.
			holder.type_icon.setTag(path);// 设置有的可见范围内的图片的tag，来判断图片是否和当前显示图片相匹配

			holder.type_text.setText(info.getName());
			// The image is cleared first so a recycled cell does not keep the previous item's
			// bitmap.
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
			// Loads positions start to start+count-1. With start 4 and count 6, items 4 through 9
			// are loaded. The icon path is rebuilt with the same rule as getView so the tag lookup
			// matches.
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
					// The bitmap is stored in the memory cache even when it is still null.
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

	/**
	 * Orders places by distance, ascending: the smaller getToDist comes first. When both are 0, or
	 * both are equal, the result is 0.
	 */
	class Sort implements Comparator<SpotPlace> {
		@Override
		public int compare(SpotPlace sp1, SpotPlace sp2) {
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

		/**
		 * Compass readings are handled at most once per 100 ms. date is reset only after a reading
		 * gets through, so readings inside the window are dropped, not queued.
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (isFinishing() || mapLayout==null) {
				return;
			}
			tmpDegree = event.values[0];

			int iTimeDelay = 100;

			Date dCurrDate = new Date();
			long iTimeGap = dCurrDate.getTime() - date.getTime();
			if (iTimeGap > iTimeDelay) {// 0.1秒

				// The map heading changes only when the reading actually differs. currentDegree is
				// static, so every instance shares it.
				if (tmpDegree != currentDegree) {
					currentDegree = tmpDegree;
					if (null != mapLayout) {
						mapLayout.setMyAngle(currentDegree);// 设置我的方向
					}
					/* 方向感应器 */
					if (selectObject != null) {
						double lat = selectObject.getTourLat();
						double lng = selectObject.getTourLng();

						// The arrow and distance are updated only while the top spot panel is
						// visible.
						if (showtop_spotdisplay.getVisibility() == View.VISIBLE) {

							float[] mValues = event.values;

							int iAngle = LocalLocationService.directionAngle( lat,  lng);
							// The arrow angle is the bearing to the selected place minus the
							// device heading, wrapped back into 0 to 359. For example, a bearing
							// of 30 and a heading of 90 give -60, which becomes 300.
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

}
