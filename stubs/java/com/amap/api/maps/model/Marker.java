// Stand-in for the AMap SDK's Marker (the AMap renderer is not available here): a marker kept on
// its AMap with its position, icon, title and visibility; nothing is drawn.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean visible;
    private String title;
    private float rotateAngle;
    private boolean infoWindowShown;

    /** Made by {@link AMap#addMarker}. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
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

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /** Draws this marker above the others: it moves to the end of the map's marker list. */
    public void setToTop() {
        if (map.getMarkers().remove(this)) {
            map.getMarkers().add(this);
        }
    }

    /** Builds the window through the map's InfoWindowAdapter, as the renderer would, and marks it shown. */
    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        map.getMarkers().remove(this);
    }
}
