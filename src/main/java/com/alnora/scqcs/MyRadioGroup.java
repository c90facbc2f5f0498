/*
 * Makes a LinearLayout act as a radio group over RadioButtons at any depth. Each child that is
 * added is walked recursively, and every RadioButton found gets one shared listener. When a button
 * becomes checked, that listener walks the whole tree and unchecks every other RadioButton. A flag
 * guards this walk so the unchecks do not re-enter. The group's own listener then gets the checked
 * button's id.
 */
package com.alnora.scqcs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 与 RadioGroup 相同的单选组, 但单选按钮可以放在子布局里 (任意层级)。
 * 选中一个按钮时取消其余按钮, 并回调 OnCheckedChangeListener。
 */
public class MyRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener onCheckedChangeListener;
	/**
	 * True while uncheckOthers runs; the nested setChecked(false) calls fire childListener again,
	 * and this flag makes them return at once.
	 */
	private boolean protectFromCheckedChange = false;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecked events are ignored, so only the newly checked button drives the group and
			// the outer listener fires once per selection.
			if (protectFromCheckedChange || !isChecked) {
				return;
			}
			protectFromCheckedChange = true;
			uncheckOthers(MyRadioGroup.this, buttonView);
			protectFromCheckedChange = false;
			if (onCheckedChangeListener != null) {
				// The reported id is the button's view id; a button without an id reports
				// View.NO_ID.
				onCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, buttonView.getId());
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The other ViewGroup addView overloads route to this one, so inflated children and
		// children added in code both pass through here.
		super.addView(child, index, params);
		// 布局加载时子布局先装好自己的子控件再加入本组, 所以这里能找到其中所有单选按钮
		attachRadioButtons(child);
	}

	private void attachRadioButtons(View view) {
		if (view instanceof RadioButton) {
			((RadioButton) view).setOnCheckedChangeListener(childListener);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachRadioButtons(group.getChildAt(i));
			}
		}
	}

	private void uncheckOthers(View view, CompoundButton checked) {
		if (view instanceof RadioButton) {
			// Matching is by object identity from the group root, so every other RadioButton in
			// the tree is set false, at any depth.
			if (view != checked) {
				((RadioButton) view).setChecked(false);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				uncheckOthers(group.getChildAt(i), checked);
			}
		}
	}
}
