/*
 * Builds a vertical layout with an add button above a name list of explore spots.
 * setExploreSpotPlaces keeps the given list and refills the adapter from its names in the same
 * order, so a row position picks the matching spot. A row tap starts SpotExploreActivity with that
 * position, the spot's id and its parent's id and type, falling back to the app's main scene when
 * the spot has no parent; the button closes the window and calls the optional listener.
 */
package com.alnora.scqcs.map.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.spotrectification.SpotExploreActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The explore spots (points without a position yet) of the area, with an "add spot" button on
 * top. A tap on a spot opens its explore page; the button tells the listener, which adds a spot.
 */
public class SpotExplorePopupwindow extends PopupWindow {

	public interface OnAddSpotPressListener {
		public void onAddSpotPress();
	}

	private View anchor;
	/**
	 * Held by reference, not copied; row positions index it directly.
	 */
	private List<SpotPlace> exploreSpotPlaces = new ArrayList<SpotPlace>();
	private ArrayAdapter<String> adapter;
	private OnAddSpotPressListener onAddSpotPressListener;

	public SpotExplorePopupwindow(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		final Context context = anchor.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		Button btnAdd = new Button(context);
		btnAdd.setText(R.string.txt_add_attraction);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window closes even when no listener is set.
				dismiss();
				if (onAddSpotPressListener != null) {
					onAddSpotPressListener.onAddSpotPress();
				}
			}
		});
		layout.addView(btnAdd, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpotPlace sp = exploreSpotPlaces.get(position);
				// The explore page looks the spot up again in the explore list of its parent area;
				// spots with no parent belong to the main area.
				int targetId = sp.getParentId();
				int objectTypeId = sp.getParentType();
				// Any negative parent id counts as no parent, so a spot with -1 sends the main
				// scene's id and type instead.
				if (targetId < 0) {
					targetId = GlobalParam.getInstance().getAppMainSceneId();
					objectTypeId = GlobalParam.getInstance().getAppMainSceneType();
				}
				Intent intent = new Intent(context, SpotExploreActivity.class);
				// position is the row index in the list last given to setExploreSpotPlaces.
				intent.putExtra("position", position);
				intent.putExtra("id", sp.getTourId());
				intent.putExtra("target_id", targetId);
				intent.putExtra("object_type_id", objectTypeId);
				// The window closes before the activity starts, using the anchor's context
				// captured at construction.
				dismiss();
				context.startActivity(intent);
			}
		});
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnAddSpotPressListener(OnAddSpotPressListener listener) {
		onAddSpotPressListener = listener;
	}

	public void setExploreSpotPlaces(List<SpotPlace> spotPlaces) {
		exploreSpotPlaces = spotPlaces;
		// The adapter is cleared and refilled so its rows stay in the same order as the stored
		// list.
		adapter.clear();
		for (int i = 0; i < spotPlaces.size(); i++) {
			adapter.add(spotPlaces.get(i).getTourName());
		}
		adapter.notifyDataSetChanged();
	}

	public void show() {
		// Width is four fifths of the root view's width, read each time the window shows.
		setWidth(anchor.getRootView().getWidth() * 4 / 5);
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
