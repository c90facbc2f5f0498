package com.alnora.scqcs.map.popupwindow;

import android.view.View;

import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.map.IMapAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The spots that share one marker (same position). A tap on one is handled by the map screen as a
 * click on that spot's own marker.
 */
public class SpotAlikePopupwindow extends NameListPopupWindow {
	private List<SpotPlace> spotPlaces = new ArrayList<SpotPlace>();

	public SpotAlikePopupwindow(View anchor) {
		super(anchor);
	}

	/**
	 * The anchor's context must implement IMapAction; the cast throws otherwise.
	 */
	@Override
	void onItemPress(int position) {
		((IMapAction) anchor.getContext()).markerClick(spotPlaces.get(position));
	}

	public void setExploreSpotPlaces(List<SpotPlace> list) {
		// Names are added in list order, so a row position indexes spotPlaces.
		spotPlaces = list;
		adapter.clear();
		for (int i = 0; i < list.size(); i++) {
			adapter.add(list.get(i).getTourName());
		}
		adapter.notifyDataSetChanged();
	}
}
