/*
 * A ListView subclass that adds nothing; its three constructors forward to ListView's, so it can
 * be created in code or inflated from XML.
 */
package com.alnora.scqcs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 足迹列表 (ShowFootListV2) 使用的 ListView
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
