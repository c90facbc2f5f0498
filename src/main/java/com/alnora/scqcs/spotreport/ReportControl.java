/*
 * Stacks a PlayView above a full-width ReportView in a vertical layout and swaps which of the two
 * is visible. The PlayView starts hidden. Tapping the hide view in the ReportView shows the
 * PlayView and hides the report. Tapping the PlayView's progress area does the reverse. The
 * PlayView's stop button is handled by an empty callback here.
 */
package com.alnora.scqcs.spotreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ReportControl extends LinearLayout {
	private PlayView playView;
	private ReportView reportView;

	@SuppressLint("NewApi")
	public ReportControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public ReportControl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ReportControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ReportControl(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);

		playView = new PlayView(getContext());
		// Fixed 144x48dp start size; PlayView can widen itself to fit a spot name.
		ViewGroup.LayoutParams playViewlp = new ViewGroup.LayoutParams(dp2Px(getContext(), 144), dp2Px(getContext(), 48));
		playView.setLayoutParams(playViewlp);
		addView(playView);
		playView.setVisibility(View.GONE);

		reportView = new ReportView(getContext());
		LayoutParams reportViewlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reportView.setLayoutParams(reportViewlp);
		addView(reportView);

		playView.setOnPressListener(new PlayView.OnPressListener() {

			@Override
			public void onStopPress() {
			}

			@Override
			public void onProgressPress(View playView) {
				reportView.setVisibility(View.VISIBLE);
				// The parameter playView shadows the field but refers to the same view, because
				// PlayView passes itself.
				playView.setVisibility(View.GONE);
			}
		});
		reportView.setOnHidePressListener(new ReportView.OnHidePressListener() {

			@Override
			public void onHidePress(View reportView) {
				playView.setVisibility(View.VISIBLE);
				// The reportView argument is the same ReportView, passed in by its own click
				// handler.
				reportView.setVisibility(View.GONE);

			}
		});
	}

	private int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

}
