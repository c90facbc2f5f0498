package com.alnora.scqcs.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Google map fragment used outside China. Its map view is wrapped in a TouchableWrapper (mTouchView)
 * so the guide map can hear the touches on the map.
 */
public class MySupportMapFragment extends SupportMapFragment {
	public TouchableWrapper mTouchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The wrapper is returned as the fragment view so touches pass through it first.
		// mTouchView is null until onCreateView has run.
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		mTouchView = new TouchableWrapper(getActivity());
		mTouchView.addView(mapView);
		return mTouchView;
	}
}
