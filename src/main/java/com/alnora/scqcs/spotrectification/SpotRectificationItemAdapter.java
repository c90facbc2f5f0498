/*
 * Adapts a list of strings to a list view, one text row per item. getItem returns the string
 * itself, and the item id is its position.
 */
package com.alnora.scqcs.spotrectification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 纠错选项列表, 每项一行文字; getItem 返回该项文字
 */
public class SpotRectificationItemAdapter extends BaseAdapter {

	private List<String> items;

	public SpotRectificationItemAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and a new one is inflated only when none is offered; the text
		// is set in both cases.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position));
		return convertView;
	}
}
