/*
 * Base FragmentActivity with the same slide transitions and a helper that installs a custom action
 * bar layout with a title, a back button and, where the layout has one, a submit button.
 */
package com.alnora.scqcs;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.scqcs.ui.StatusBarTint;

/**
 * 带 Fragment (地图) 的界面的基类, 提供界面切换动画
 */
public class BaseFragmentActivity extends FragmentActivity {

	// 打开新界面: 新界面从右侧进入
	public void startActivityAnimation() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	// 关闭界面: 返回到右侧
	public void exitActivityAnimation() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// 标题栏 (actionbar_normal 或 actionbar_submit): 标题和返回键; 返回提交按钮 (actionbar_normal 中没有, 为 null)
	protected Button initActionBar(int layout, String title) {
		// The status bar is tinted before the action bar is set up.
		StatusBarTint.tintActivity(this);
		// This needs a theme that provides an action bar, because the result is used without a
		// null check.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(layout);
		((TextView) actionBar.getCustomView().findViewById(R.id.txt_title)).setText(title);
		ImageButton menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button goes through onBackPressed, so subclasses that override it, for
				// example to add the exit animation, behave the same for both back paths.
				onBackPressed();
			}
		});
		return (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
	}
}
