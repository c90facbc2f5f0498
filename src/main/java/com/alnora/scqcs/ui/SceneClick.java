/*
 * Shows and hides an overlay rooted at the activity's ll_main_bg view, and a tap on that view
 * hides it. doUp sets the bottom margin of rv_content to 48 dp once, and doReset sets it back to
 * 0. A failed view lookup sets getViewFailed, and then every method leaves the views alone.
 */
package com.alnora.scqcs.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnora.scqcs.R;

public class SceneClick {
	private LinearLayout ll_main_bg;
	private RelativeLayout rv_content;
	private Activity activity;
	private boolean getViewFailed = false;

	public SceneClick(Activity activity) {
		this.activity = activity;
		init();
	}

	private void init() {
		try {
			ll_main_bg = (LinearLayout) activity
					.findViewById(R.id.ll_main_bg);
			rv_content = (RelativeLayout) activity
					.findViewById(R.id.rv_content);

			ll_main_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
			
			Log.e(getClass().getName(), "init OK");

			// Starts hidden; a lookup failure above skips this and sets the flag.
			hide();
		} catch (Exception e) {
			e.printStackTrace();
			getViewFailed = true;
		}
	}


	public void show() {
		if (!getViewFailed) {
			ll_main_bg.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (!getViewFailed) {
			ll_main_bg.setVisibility(View.GONE);
		}
	}

	public boolean isVisible() {
		// Testing the flag first keeps this from touching a view that the failed lookup may have
		// left null.
		return !getViewFailed && ll_main_bg.getVisibility() == View.VISIBLE;
	}


	private boolean isUp = false;

	public void doUp(View v) {
		if (!getViewFailed && !isUp && v != null) {
			int pX = dp2Px(activity, 48);
			move(pX);
			isUp = true;
		}
	}

	public void doReset() {
		if (!getViewFailed) {
			move(0);
			isUp = false;
		}
	}

	private int dp2Px(Context c, float dp) {
		float scale = c.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private void move(int move) {
		Log.e("test", move + "");
		// Casting to LinearLayout.LayoutParams requires rv_content's parent to be a LinearLayout;
		// any other parent throws ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rv_content
				.getLayoutParams();
		if (layoutParams != null) {
			Log.e("test", "layoutParams!null");
			layoutParams.bottomMargin = move;
			rv_content.setLayoutParams(layoutParams);
		}
	}
}
