// Stand-in for the AMap SDK's AMap (the AMap renderer needs native GL and is not available here):
// a map that draws nothing but keeps what the code hands it (markers, lines, circles, the camera
// and the listeners), moves its camera on the main looper when asked, and answers projections for
// the size of its map view. A test reaches the kept markers and circles through
// getMarkers/getCircles and fires a tap through getOnMarkerClickListener.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;
    /** Length of an animateCamera call that names none. */
    private static final long DEFAULT_DURATION = 250;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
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

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    /** AMap opens on Beijing at zoom 10 until the code moves it. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private View mapView;

    private OnMapTouchListener onMapTouchListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedListener onMapLoadedListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;

    private Runnable pendingMove;
    private CancelableCallback pendingCallback;

    AMap() {
    }

    /** The fragment hands over its view: projections use its size, touches on it go to the touch listener. */
    void attachView(View view) {
        mapView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (onMapTouchListener != null) {
                    onMapTouchListener.onTouch(event);
                }
                return true;
            }
        });
        // Nothing to fetch or draw: the map is loaded as soon as its view exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onMapLoadedListener != null) {
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    /**
     * The type is ignored here, unlike AMap, which switches the map's style.
     */
    public void setMapType(int type) {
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

    /** The markers on the map, bottom to top (live list: Marker.remove and setToTop change it). */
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

    /** Metres on the ground per pixel at the camera target. */
    public float getScalePerPixel() {
        return (float) (40075016.686 * Math.cos(Math.toRadians(cameraPosition.target.latitude))
                / (256 * Math.pow(2, cameraPosition.zoom)));
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_DURATION, callback);
    }

    /**
     * The camera reaches its new position when the duration is over (a move still pending is
     * cancelled first); then the camera listener and the callback are told, on the main looper.
     */
    public void animateCamera(final CameraUpdate update, long durationMs, final CancelableCallback callback) {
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
                    // Both fire once, after the jump; AMap reports onCameraChange while the camera
                    // moves.
                    onCameraChangeListener.onCameraChange(cameraPosition);
                    onCameraChangeListener.onCameraChangeFinish(cameraPosition);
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

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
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
     * The listener is dropped, so info-window taps never reach the code, unlike AMap.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /**
     * Dropped as well: map taps never reach the code here, while AMap reports them.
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
