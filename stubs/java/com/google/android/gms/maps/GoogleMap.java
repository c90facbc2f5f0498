// Stand-in for the Google Maps API's (Play services) GoogleMap (its renderer needs Play services
// and is not available here): a map that draws nothing but keeps what the code hands it (markers,
// lines, circles, the camera and the listeners), moves its camera on the main looper when asked,
// answers projections for the size of its map view and snapshots that plain view.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    /** Length of an animateCamera call that names none. */
    private static final int DEFAULT_DURATION = 250;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    /** The map opens on (0,0) at the smallest zoom until the code moves it. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private View mapView;

    private OnMapLoadedCallback onMapLoadedCallback;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;

    private Runnable pendingMove;
    private CancelableCallback pendingCallback;

    GoogleMap() {
    }

    /** The fragment hands over its view: projections use its size and snapshots draw it. */
    void attachView(View view) {
        mapView = view;
        // Nothing to fetch or draw: the map is loaded as soon as its view exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onMapLoadedCallback != null) {
                    onMapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    /** The markers on the map (live list: Marker.remove changes it). */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, viewWidth(), viewHeight());
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_DURATION, callback);
    }

    /**
     * The camera reaches its new position when the duration is over (a move still pending is
     * cancelled first); then the camera listener and the callback are told, on the main looper.
     */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelPendingMove();
        pendingCallback = callback;
        pendingMove = new Runnable() {
            @Override
            public void run() {
                pendingMove = null;
                pendingCallback = null;
                CameraPosition next = update.applyTo(cameraPosition, viewWidth(), viewHeight());
                float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
                cameraPosition = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(cameraPosition);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        handler.postDelayed(pendingMove, durationMs);
    }

    private void cancelPendingMove() {
        if (pendingMove != null) {
            handler.removeCallbacks(pendingMove);
            pendingMove = null;
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /** Draws the map view into a bitmap on the main looper and hands it to the callback. */
    public void snapshot(final SnapshotReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, viewWidth()), Math.max(1, viewHeight()),
                        Bitmap.Config.ARGB_8888);
                if (mapView != null) {
                    mapView.draw(new Canvas(bitmap));
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /**
     * Ignored: the plain view takes no taps, while Google Maps calls this listener when a marker
     * is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Used by Marker.showInfoWindow to build the window. */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * Ignored here; Google Maps calls this listener when an info window is tapped.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /**
     * Ignored here; Google Maps calls this listener when the map is tapped.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    private int viewWidth() {
        return mapView == null ? 0 : mapView.getWidth();
    }

    private int viewHeight() {
        return mapView == null ? 0 : mapView.getHeight();
    }
}
