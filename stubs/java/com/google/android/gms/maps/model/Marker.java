// Stand-in for the Google Maps API's (Play services) Marker (its renderer needs Play services and
// is not available here): a marker kept on its GoogleMap with its position, title and
// visibility; nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private boolean visible;
    private String title;

    /** Made by {@link GoogleMap#addMarker}. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * The icon is ignored in this stub, whereas Google's marker takes it.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Ignored in this stub; Google's marker turns by this angle.
     */
    public void setRotation(float rotation) {
    }

    /** Builds the window through the map's InfoWindowAdapter, as the renderer would. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
    }

    public void remove() {
        map.getMarkers().remove(this);
    }
}
