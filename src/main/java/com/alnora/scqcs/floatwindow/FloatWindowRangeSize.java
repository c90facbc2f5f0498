/*
 * Inflates the floatwindowsize layout and copies the declared width and height of its
 * big_window_layout view into static fields, which each new instance overwrites.
 */
package com.alnora.scqcs.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnora.scqcs.R;

public class FloatWindowRangeSize extends LinearLayout {

	public static int viewWidth;
	public static int viewHeight;

	public FloatWindowRangeSize(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.floatwindowsize, this);
		View view = findViewById(R.id.big_window_layout);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}

}
