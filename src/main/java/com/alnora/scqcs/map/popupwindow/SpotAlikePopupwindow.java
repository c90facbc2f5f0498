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

import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.map.IMapAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The spots that share one marker (same position). A tap on one is handled by the map screen as a
 * click on that spot's own marker.
 */
public class SpotAlikePopupwindow extends PopupWindow {
	private View anchor;
	private List<SpotPlace> spotPlaces = new ArrayList<SpotPlace>();
	private ArrayAdapter<String> adapter;

	public SpotAlikePopupwindow(View anchor) {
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
				((IMapAction) SpotAlikePopupwindow.this.anchor.getContext()).markerClick(spotPlaces.get(position));
			}
		});
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setExploreSpotPlaces(List<SpotPlace> list) {
		spotPlaces = list;
		adapter.clear();
		for (int i = 0; i < list.size(); i++) {
			adapter.add(list.get(i).getTourName());
		}
		adapter.notifyDataSetChanged();
	}

	public void show() {
		setWidth(anchor.getRootView().getWidth() * 4 / 5);
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
