/*
 * Wraps ViewPager's two touch entry points so that an IllegalArgumentException thrown by the
 * superclass is caught instead of ending the app. When that happens the event counts as neither
 * intercepted nor handled.
 */
package com.alnora.scqcs.total.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的 ViewPager: 多点触摸时 ViewPager 可能抛出 IllegalArgumentException (pointerIndex out of range), 这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves this event with the child view instead of letting the pager
            // take over the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
