/*
 * Tracks touch state on top of ViewPager by watching every event in dispatchTouchEvent, then
 * passing it on unchanged. Callers poll isFingerInViewPager and getLastTouchTimeMill to tell
 * whether the user is touching the pager now or touched it recently.
 */
package com.alnora.scqcs.total.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 记录手指是否在 ViewPager 上以及最后一次触摸的时间 (自动轮播时用来避开用户操作)
 */
public class CustomViewPager extends ViewPager {

    private boolean fingerInViewPager = false;
    private long lastTouchTimeMill = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and move mark a finger as present; up and cancel clear the flag. Other actions,
        // such as an extra pointer going down or up, leave the flag as it is.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                fingerInViewPager = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fingerInViewPager = false;
                break;
        }
        // Updated for every action, so this is the time of the latest event, not only of the last
        // down.
        lastTouchTimeMill = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    public boolean isFingerInViewPager() {
        return fingerInViewPager;
    }

    public long getLastTouchTimeMill() {
        return lastTouchTimeMill;
    }
}
