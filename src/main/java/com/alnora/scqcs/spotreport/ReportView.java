/*
 * Inflates a fixed content layout into a vertical, full-width layout and forwards clicks on the
 * view_hide child to a hide listener. The listener receives this ReportView, so a container such
 * as ReportControl can hide it and show its player bar.
 */
package com.alnora.scqcs.spotreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnora.scqcs.R;

public class ReportView extends LinearLayout {

	private View view_hide;
	private OnHidePressListener onHidePressListener;

	public void setOnHidePressListener(OnHidePressListener onHidePressListener) {
		// May be null or unset; clicks on view_hide are then ignored.
		this.onHidePressListener = onHidePressListener;
	}

	@SuppressLint("NewApi")
	public ReportView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public ReportView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ReportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ReportView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);

		// With no parent passed, the layout_ attributes on the inflated root are not applied, and
		// addView gives it default LinearLayout params.
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.forguidtextshowdisplay_sdkmap_new, null);
		addView(inflate);
		view_hide = inflate.findViewById(R.id.view_hide);
		view_hide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onHidePressListener != null) {
					onHidePressListener.onHidePress(ReportView.this);
				}
			}
		});

	}

	public interface OnHidePressListener {
		void onHidePress(View view);
	}
}
