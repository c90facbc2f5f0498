package com.alnora.scqcs.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Google map view so that every touch on the map is reported to the listeners before the
 * map handles it (the map layout uses this to restart its auto-recenter clock).
 */
public class TouchableWrapper extends FrameLayout {

	public interface OnGoogleMapTouchListener {
		public void dispatchTouchEvent(MotionEvent event);
	}

	private List<OnGoogleMapTouchListener> listeners = new ArrayList<OnGoogleMapTouchListener>();

	public TouchableWrapper(Context context) {
		super(context);
	}

	/**
	 * There is no duplicate check; a listener added twice is called twice.
	 */
	public void addListener(OnGoogleMapTouchListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Listeners are told before the map sees the event and cannot consume it. The map still
		// gets every event through super.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
