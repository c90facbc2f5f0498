/*
 * Binds a list of downloadable scene entries to RecyclerView rows. For each row it picks the
 * section header, size text, status, progress bar and button from three collections it shares with
 * the caller: the entry list, a progress map keyed by adapter position, and a queue of waiting
 * entries. The adapter only reads these collections while binding, so the caller must notify it
 * after changing them. Completion is judged from the download history's file map, keyed by entry
 * id. Button taps and long presses are forwarded to listeners set through the two setters; the tap
 * listener must be set before rows are created to reach their holders.
 */
package com.alnora.scqcs.downloadPack;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.OtherUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

	private List<DownloadSceneObject> list;
	private OnDownloadItemOnclickListener onDownloadItemOnclickListener;
	/**
	 * Progress per adapter position, read while binding: absent means not started, -1 means
	 * started with unknown progress, 0 up to below 100 is a percentage, and 100 or more means the
	 * archive is being unpacked.
	 */
	private Map<Integer, Float> downloadProgressMap;
	/**
	 * Queue of entries awaiting download, matched by equals; only an entry found at index 1 or
	 * later is shown as waiting, while the entry at index 0 keeps its normal status.
	 */
	private List<DownloadSceneObject> waitDownloadSceneObjects;
	private DecimalFormat decimalFormat;
	private Activity activity;
	private int normalColor;
	private int screenWidth;
	private DownloadActivity.OnDownloadItemOnLongClickListener onDownloadItemOnLongClickListener;

	/**
	 * Caches a row's views once per inflated row; the tap listener is captured here, so a listener
	 * set later only reaches holders created afterwards.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout ll_title_city,ll_title_spot;
		public TextView tv_data_name, tv_size, tv_status;
		public RelativeLayout rl_main;
		public Button btn_cancel;
		public OnDownloadItemOnclickListener listener;
		public DownloadActivity.OnDownloadItemOnLongClickListener longClickListener;
		public ProgressBar progressBar;

		public ViewHolder(View itemView, OnDownloadItemOnclickListener listener, DownloadActivity.OnDownloadItemOnLongClickListener longClickListener) {
			super(itemView);
			ll_title_city = (LinearLayout) itemView.findViewById(R.id.ll_title_city);
			ll_title_spot = (LinearLayout) itemView.findViewById(R.id.ll_title_spot);
			tv_data_name = (TextView) itemView.findViewById(R.id.tv_data_name);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			tv_size = (TextView) itemView.findViewById(R.id.tv_size);
			tv_status = (TextView) itemView.findViewById(R.id.tv_status);
			rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
			btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
			this.listener = listener;
			this.longClickListener = longClickListener;
		}
	}

	public DownloadAdapter(Activity activity, List<DownloadSceneObject> list, List<DownloadSceneObject> waitDownloadSceneObjects, Map<Integer, Float> downloadProgressMap) {
		this.list = list;
		this.activity = activity;
		this.waitDownloadSceneObjects = waitDownloadSceneObjects;
		this.downloadProgressMap = downloadProgressMap;
		normalColor = Color.parseColor("#a9a9a9");
		// Row ids come from each entry's getId, so ids must be unique across the list for
		// RecyclerView to keep rows matched.
		setHasStableIds(true);
		init();
	}

	private void init() {
		DisplayMetrics metric = new DisplayMetrics();
		// The screen width is read once and used as every row's fixed width in onCreateViewHolder.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		decimalFormat = new DecimalFormat("0.00");
	}

	private String getString(int resid){
		return activity.getString(resid);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public DownloadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent drops the layout's root params, so the next line supplies
		// full screen width and wrap-content height.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_item, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(view,onDownloadItemOnclickListener,onDownloadItemOnLongClickListener);
	}

	public void setOnDownloadItemOnclickListener(OnDownloadItemOnclickListener onDownloadItemOnclickListener) {
		this.onDownloadItemOnclickListener = onDownloadItemOnclickListener;
	}

	public void setOnDownloadItemOnLongClickListener(DownloadActivity.OnDownloadItemOnLongClickListener onDownloadItemOnLongClickListener) {
		this.onDownloadItemOnLongClickListener = onDownloadItemOnLongClickListener;
	}

	@Override
	public void onBindViewHolder(final DownloadAdapter.ViewHolder holder, final int position) {
		// Recycled holders keep the previous row's state, so status, progress bar and button are
		// reset before the cases below change them.
		holder.progressBar.setVisibility(View.GONE);
		holder.tv_status.setText(getString(R.string.DOWNLOAD_NOT_MESSAGE));
		holder.tv_status.setTextColor(normalColor);
		holder.btn_cancel.setVisibility(View.GONE);
		
		DownloadSceneObject downloadSceneObject = list.get(position);
		// A header shows only on the first row or where the type differs from the previous row:
		// type 0 shows the city header, type 2 the spot header, and any other type neither, so
		// headers appear once per run of equal types.
		if (position == 0) {
			if(downloadSceneObject.getType() == 0){
				holder.ll_title_city.setVisibility(View.VISIBLE);
				holder.ll_title_spot.setVisibility(View.GONE);
			}else if(downloadSceneObject.getType() == 2){
				holder.ll_title_spot.setVisibility(View.VISIBLE);
				holder.ll_title_city.setVisibility(View.GONE);
			}else{
				holder.ll_title_city.setVisibility(View.GONE);
				holder.ll_title_spot.setVisibility(View.GONE);
			}
		} else {
			DownloadSceneObject beforeDownloadSceneObject = list.get(position - 1);
			if (beforeDownloadSceneObject.getType() != downloadSceneObject.getType()) {
				if(downloadSceneObject.getType() == 0){
					holder.ll_title_city.setVisibility(View.VISIBLE);
					holder.ll_title_spot.setVisibility(View.GONE);
				}else if(downloadSceneObject.getType() == 2){
					holder.ll_title_spot.setVisibility(View.VISIBLE);
					holder.ll_title_city.setVisibility(View.GONE);
				}else{
					holder.ll_title_city.setVisibility(View.GONE);
					holder.ll_title_spot.setVisibility(View.GONE);
				}
			} else {
				holder.ll_title_city.setVisibility(View.GONE);
				holder.ll_title_spot.setVisibility(View.GONE);
			}
		}
		//设置城市或景点名称
		holder.tv_data_name.setText(downloadSceneObject.getName());
		//设置数据大小
		float sizeKB = downloadSceneObject.getAudiosize() / 1024;
		// Sizes of 1024 KB or more are shown in megabytes with two decimals; for example 3145728
		// gives 3072 KB and the text 3.00M, while 512000 gives 500.00K.
		if (sizeKB >= 1024) {
			float sizeMB = sizeKB / 1024;
			holder.tv_size.setText(decimalFormat.format(sizeMB) + "M");
		} else {
			holder.tv_size.setText(decimalFormat.format(sizeKB) + "K");
		}

		//如果为null 设置为-2 详情见下
		float progress = -2;
		// Progress is looked up by adapter position, not entry id, so the map must follow the
		// list's order.
		Float savedProgress = downloadProgressMap.get(position);
		if (savedProgress != null) {
			progress = savedProgress;
		}
		boolean isFileExist = false;
		DownloadHistoryObject downloadHistoryObject = DownloadActivity.getDownloadHistoryFile();
		Map<Integer, List<String>> fileMap = downloadHistoryObject.getFileMap();

		// An entry counts as downloaded when the history map holds any list for its id, even an
		// empty one, and this takes priority over any progress value.
		if (fileMap.get(downloadSceneObject.getId()) != null) {
			isFileExist = true;
		}
		if (isFileExist) {
			//设置下载成功
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.btn_cancel.setVisibility(View.GONE);
			holder.tv_status.setText(getString(R.string.DOWNLOAD_COMPLETE_TITLE));
			holder.tv_status.setTextColor(Color.parseColor("#1d64bb"));
		} else {
			holder.tv_status.setVisibility(View.GONE);
			holder.btn_cancel.setVisibility(View.VISIBLE);
			//设置下载按钮
			holder.btn_cancel.setText(getString(R.string.menu_download));
			holder.progressBar.setIndeterminate(false);
			// Only -1 or values of 0 and above change the row; the default of -2 leaves the
			// download button as set above.
			if (progress >= 0) {
				holder.progressBar.setIndeterminate(false);
				if (progress < 100) {
					holder.tv_status.setText(getString(R.string.DOWNLOAD_IN_PROGRESS_MESSAGE));
					//设置进度条
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress((int) progress);
					//设置取消按钮
					holder.btn_cancel.setVisibility(View.VISIBLE);
					holder.btn_cancel.setText(getString(R.string.cancel));
					// Downloaded size is the total scaled by the percentage; with 3072 KB at
					// progress 50 this is 1536 KB, shown as 1.50M/3.00M.
					float nowDownloadSizeKB = (sizeKB * progress / 100);
					String sizeText = holder.tv_size.getText().toString();
					if (nowDownloadSizeKB >= 1024) {
						float sizeMB = nowDownloadSizeKB / 1024;
						holder.tv_size.setText(decimalFormat.format(sizeMB) + "M" + "/" + sizeText);

					} else {
						holder.tv_size.setText(decimalFormat.format(nowDownloadSizeKB) + "K" + "/" + sizeText);
					}

					// Remaining time is appended only once progress passes 0.01 percent, taken
					// from DownloadActivity.finishTime and formatted by OtherUtil.
					if (progress > 0.01 && progress <= 100) {
						holder.tv_size.append(String.format(",\t%s%s", getString(R.string.time_left), OtherUtil.FormatDurationTime((int)DownloadActivity.finishTime)));
					}
				} else {  //解压缩中
					// At 100 or more the file is fetched but not yet in history, so the row shows
					// the unpacking text with an indeterminate bar and no button.
					holder.progressBar.setIndeterminate(true);
					holder.tv_size.setText(getString(R.string.unzip_ing));
					holder.btn_cancel.setVisibility(View.GONE);
				}
			} else if (progress == -1) {  //下载中
				holder.progressBar.setIndeterminate(true);
				holder.tv_status.setText(getString(R.string.DOWNLOAD_IN_PROGRESS_MESSAGE));
				//设置进度条
				holder.progressBar.setVisibility(View.VISIBLE);
				//设置取消按钮
				holder.btn_cancel.setVisibility(View.VISIBLE);
				holder.btn_cancel.setText(getString(R.string.cancel));
				String sizeText = holder.tv_size.getText().toString();
				holder.tv_size.setText("0k" + "/" + sizeText);
			}
		}
		boolean isWaitingDownload = false;
		int now = 0;
		// The loop keeps scanning after a match, so if several queue slots match, the last one
		// decides.
		for (int i = 0; i < waitDownloadSceneObjects.size(); i++) {
			if (waitDownloadSceneObjects.get(i).equals(downloadSceneObject)) {
				if (i == 0) {
					now = i;
				} else {
					isWaitingDownload = true;
					now = i;
				}

			}
		}
		// A waiting entry overrides the status set above with the waiting text and an
		// indeterminate bar.
		if (isWaitingDownload) {
			//设置取消按钮
			holder.tv_status.setText(getString(R.string.download_wait_text));
			holder.btn_cancel.setVisibility(View.VISIBLE);
			//设置进度条
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setIndeterminate(true);
			if (now == 0) {
				holder.btn_cancel.setText(getString(R.string.cancel));
			} else {
				holder.btn_cancel.setText(getString(R.string.download_waiting));
			}
		}
		// Both handlers capture the position from bind time but read list.get(position) when the
		// click happens.
		holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.listener != null) {
					holder.listener.onDownloadItemClick(position, list.get(position), holder);
				}
			}
		});
		holder.rl_main.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// The long-click listener is read from the adapter field at click time, unlike the
				// tap listener held by the holder, and the event is always consumed.
				if (onDownloadItemOnLongClickListener != null) {
					onDownloadItemOnLongClickListener.onDownloadItemLongClick(position, list.get(position));
				}
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

}
