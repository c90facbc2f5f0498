/*
 * Shows the disclaimer text under a Toolbar with a white title whose navigation icon closes the
 * screen.
 */
package com.alnora.scqcs;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * 免责声明 (设置界面进入): 标题栏和声明文字
 */
public class DisclaimerActivity extends BaseAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.disclaimer));
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		TextView txt_disclaimer = (TextView) findViewById(R.id.txt_disclaimer);
		txt_disclaimer.setText(R.string.disclaimer_text);
		// The navigation listener is set after setSupportActionBar, which installs its own
		// navigation handling on the Toolbar.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
