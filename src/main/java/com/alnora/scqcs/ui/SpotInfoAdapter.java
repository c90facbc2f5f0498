/*
 * Supplies a list with one TextView row per string in the array it is given, using the position as
 * both item id and array index.
 */
package com.alnora.scqcs.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 景点介绍列表: 每段文字一行
 */
public class SpotInfoAdapter extends BaseAdapter {

	private Context context;
	private String[] texts;

	public SpotInfoAdapter(Context context, String[] texts) {
		this.context = context;
		this.texts = texts;
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are cast straight to TextView because every row this adapter makes is one;
		// padding, text size and line spacing are set only on new rows, so a reused row keeps them
		// and only gets new text.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			// 16 dp converted to pixels, for example 32 px at density 2.0.
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(16);
			textView.setLineSpacing(0, 1.3f);
		}
		textView.setText(texts[position]);
		return textView;
	}
}
