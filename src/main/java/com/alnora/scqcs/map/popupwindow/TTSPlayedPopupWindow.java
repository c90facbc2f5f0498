package com.alnora.scqcs.map.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnora.scqcs.rangeaudio.PointTag;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the points played so far (the mini player's history); a tap on one hands its position to
 * the listener, which plays it again.
 */
public class TTSPlayedPopupWindow extends PopupWindow {

	public interface OnPlayedItemPressListener {
		public void onPlayedItemPress(int position);
	}

	private View anchor;
	private List<PointTag> playedPointTags = new ArrayList<PointTag>();
	private ArrayAdapter<String> adapter;
	private OnPlayedItemPressListener onPlayedItemPressListener;

	public TTSPlayedPopupWindow(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		ListView listView = new ListView(anchor.getContext());
		listView.setBackgroundColor(Color.WHITE);
		adapter = new ArrayAdapter<String>(anchor.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (onPlayedItemPressListener != null) {
					onPlayedItemPressListener.onPlayedItemPress(position);
				}
			}
		});
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnPlayedItemPressListener(OnPlayedItemPressListener listener) {
		onPlayedItemPressListener = listener;
	}

	public void setPlayedPointTag(List<PointTag> pointTags) {
		playedPointTags = pointTags;
		adapter.clear();
		for (int i = 0; i < pointTags.size(); i++) {
			adapter.add(pointTags.get(i).getPlayName());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * null when the position is outside the list.
	 */
	public PointTag getPlayedPointTag(int position) {
		if (position < 0 || position >= playedPointTags.size()) {
			return null;
		}
		return playedPointTags.get(position);
	}

	public void show() {
		setWidth(anchor.getRootView().getWidth() * 4 / 5);
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
