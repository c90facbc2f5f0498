/*
 * Builds a multi-choice list from GlobalParam's display spot categories once, at construction,
 * with each row's check taken from its category. Each tap copies the row's new check state into
 * the category and into GlobalParam, then notifies the optional listener. The window stays open
 * after a tap, so several categories can be switched in one go.
 */
package com.alnora.scqcs.map.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The spot categories shown on the map, each with a check mark; a tap turns a category on or off
 * (stored as GlobalParam.spotTypeSelected does) and tells the listener, which redraws the markers.
 */
public class POICategoriesPopupwindow extends PopupWindow {

	public interface OnSpotCategoriesChangedListener {
		public void onSpotCategoriesChanged();
	}

	/**
	 * Row positions index this list, since the names below are built from it in the same order.
	 */
	private List<Spotindex> spotindexList = new ArrayList<Spotindex>();
	private OnSpotCategoriesChangedListener onSpotCategoriesChangedListener;

	public POICategoriesPopupwindow(View anchor) {
		super(anchor.getContext());
		final ListView listView = new ListView(anchor.getContext());
		listView.setBackgroundColor(Color.WHITE);
		// In multiple-choice mode the ListView flips a row's check before calling the click
		// listener, so isItemChecked below already reads the new state.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		spotindexList = GlobalParam.getDisplaySpotindex();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spotindexList.size(); i++) {
			names.add(spotindexList.get(i).getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(anchor.getContext(), android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < spotindexList.size(); i++) {
			listView.setItemChecked(i, spotindexList.get(i).isChecked());
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Spotindex mSpotindex = spotindexList.get(position);
				boolean status = listView.isItemChecked(position);
				mSpotindex.setChecked(status);
				GlobalParam.spotTypeSelected(mSpotindex, status);
				// The listener is optional; without it the choice is still stored.
				if (onSpotCategoriesChangedListener != null) {
					onSpotCategoriesChangedListener.onSpotCategoriesChanged();
				}
			}
		});
		setContentView(listView);
		// Unlike the centred name lists, this window wraps its content width.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnSpotCategoriesChangedListener(OnSpotCategoriesChangedListener listener) {
		onSpotCategoriesChangedListener = listener;
	}
}
