/*
 * Adds nothing to AppCompatSpinner. The three constructors only pass through, so the class can be
 * inflated from XML with or without a style attribute, and tinting comes from AppCompatSpinner.
 */
package com.alnora.scqcs.total.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * 跟随主题着色的 Spinner
 */
public class TintSpinner extends AppCompatSpinner {

    public TintSpinner(Context context) {
        super(context);
    }

    public TintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
