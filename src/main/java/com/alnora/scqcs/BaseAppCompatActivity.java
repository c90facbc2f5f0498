/*
 * AppCompat base with the same slide transitions, to be called right after startActivity or
 * finish.
 */
package com.alnora.scqcs;

import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat 界面的基类, 提供界面切换动画
 */
public class BaseAppCompatActivity extends AppCompatActivity {

	// 打开新界面: 新界面从右侧进入
	public void startActivityAnimation() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	// 关闭界面: 返回到右侧
	public void exitActivityAnimation() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
