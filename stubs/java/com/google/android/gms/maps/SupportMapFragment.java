// Stand-in for the Google Maps API's (Play services) SupportMapFragment (its renderer needs Play
// services and is not available here): a support-v4 fragment that shows a plain view in place of
// the map and gives out the stand-in GoogleMap, which keeps what the code draws.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public GoogleMap getMap() {
        // This never gives null, unlike Google's, which gives null before onCreateView.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4DA);
        getMap().attachView(view);
        return view;
    }
}
