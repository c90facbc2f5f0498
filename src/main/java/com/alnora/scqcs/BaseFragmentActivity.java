package com.alnora.scqcs;

import android.support.v4.app.FragmentActivity;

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
}
