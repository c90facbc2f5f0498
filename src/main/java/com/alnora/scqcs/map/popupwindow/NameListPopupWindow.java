/*
 * Base for simple popup lists of names: subclasses fill the shared adapter, show() centres the
 * window over the anchor's screen, and a tapped row closes the window and passes its row position
 * to the subclass's onItemPress.
 */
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

import java.util.ArrayList;

/**
 * A list of names in the middle of the anchor's screen (SpotAlikePopupwindow, TTSPlayedPopupWindow);
 * a tap on one closes the list and hands its position to onItemPress.
 */
abstract class NameListPopupWindow extends PopupWindow {
	final View anchor;
	final ArrayAdapter<String> adapter;

	NameListPopupWindow(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		ListView listView = new ListView(anchor.getContext());
		listView.setBackgroundColor(Color.WHITE);
		adapter = new ArrayAdapter<String>(anchor.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The window closes before the subclass gets the position, which matches the order
				// in which the subclass added names to the adapter.
				dismiss();
				onItemPress(position);
			}
		});
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	abstract void onItemPress(int position);

	public void show() {
		// Width is taken from the root view each time the window shows, so 1080 px becomes 864 px;
		// height wraps the list.
		setWidth(anchor.getRootView().getWidth() * 4 / 5);
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
