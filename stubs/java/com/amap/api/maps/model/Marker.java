// Stand-in for the AMap SDK's Marker (the AMap renderer is not available here): a marker kept on
// its AMap with its position, title and visibility; nothing is drawn.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private boolean visible;
    private String title;

    /** Made by {@link AMap#addMarker}. */
    public Marker(AMap map, MarkerOptions options) {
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
     * The icon is ignored in this stub, whereas AMap's marker takes it.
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
     * Ignored in this stub; AMap's marker turns by this angle.
     */
    public void setRotateAngle(float rotateAngle) {
    }

    /** Draws this marker above the others: it moves to the end of the map's marker list. */
    public void setToTop() {
        if (map.getMarkers().remove(this)) {
            map.getMarkers().add(this);
        }
    }

    /** Builds the window through the map's InfoWindowAdapter, as the renderer would. */
    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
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
