/*
 * A LoadAnimationView subclass that adds no behaviour of its own; both constructors pass their
 * arguments straight to the parent.
 */
package com.alnora.scqcs.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.alnora.scqcs.animal.LoadAnimationView;

/**
 * 布局中使用的加载动画, 与 LoadAnimationView 相同
 */
public class AsyncLoadAnimView extends LoadAnimationView {

	public AsyncLoadAnimView(Context context) {
		super(context);
	}

	public AsyncLoadAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
