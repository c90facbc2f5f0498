package com.alnora.scqcs.happytour.utils;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off slide switch of the settings screen (same look as its SwitchCompat neighbours);
 * setChecked and the CompoundButton listener come from SwitchCompat.
 */
public class SwitchButton extends SwitchCompat {

	/**
	 * The constructor layout inflation uses; code may pass a null AttributeSet.
	 */
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
