package com.alnora.scqcs.happytour.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The guide map's direction arrow and distance readout for the selected place.
 */
public class CompassTool {
	private ImageView arrow;
	private TextView distance;

	/**
	 * The context is not kept.
	 */
	public CompassTool(Context context) {
	}

	public void setCompassArrow(ImageView arrow) {
		this.arrow = arrow;
	}

	public void setCompassDistance(TextView distance) {
		this.distance = distance;
	}

	/** Turns the arrow to angle degrees clockwise (0 to 359, relative to the device heading). */
	public void adjustArrow(int angle) {
		// setCompassArrow() must have been called first; the view is used without a check.
		arrow.setRotation(angle);
	}

	/** Shows the distance in metres, e.g. "350米" or "1.6km"; a negative (unknown) one as blank. */
	public void setDistance(double dist) {
		// setCompassDistance() must have been called first.
		distance.setText(dist < 0 ? "" : OtherUtil.FormatDistanceNew(dist));
	}
}
