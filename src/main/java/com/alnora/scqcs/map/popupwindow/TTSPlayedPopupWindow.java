package com.alnora.scqcs.map.popupwindow;

import android.view.View;

import com.alnora.scqcs.rangeaudio.PointTag;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the points played so far (the mini player's history); a tap on one hands its position to
 * the listener, which plays it again.
 */
public class TTSPlayedPopupWindow extends NameListPopupWindow {

	public interface OnPlayedItemPressListener {
		public void onPlayedItemPress(int position);
	}

	private List<PointTag> playedPointTags = new ArrayList<PointTag>();
	private OnPlayedItemPressListener onPlayedItemPressListener;

	public TTSPlayedPopupWindow(View anchor) {
		super(anchor);
	}

	@Override
	void onItemPress(int position) {
		// A listener must be set before any row can be tapped; this call has no null check.
		onPlayedItemPressListener.onPlayedItemPress(position);
	}

	public void setOnPlayedItemPressListener(OnPlayedItemPressListener listener) {
		onPlayedItemPressListener = listener;
	}

	public void setPlayedPointTag(List<PointTag> pointTags) {
		// The list is held, not copied. Rows follow its order, so a tapped position can be passed
		// to getPlayedPointTag.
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
}
