// Stand-in for Google Maps (com.google.android.gms.maps), whose MapView needs Google Play services,
// which this host lacks: a plain in-memory map with no tiles. It keeps its markers, camera and
// listeners; a camera move tells the move-started listener at once and the camera-idle listener
// on the main thread once the move is over (after the animation's duration). The visible region
// follows the camera, the view's size and the padding on a Web Mercator map of 256 dp tiles.
// performMarkerClick, performInfoWindowClick and performCameraGesture do what a finger does on a
// real map.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int[] padding = new int[4];
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    /**
     * The end of the camera move under way, if any, and its callback.
     */
    private Runnable moveEnd;
    private CancelableCallback moveCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void clear() {
        markers.clear();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, durationMs, callback);
    }

    public void performCameraGesture(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_GESTURE, 0, null);
    }

    public void performMarkerClick(Marker marker) {
        // Unless the listener takes the click, the map shows the info window and centres the marker.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            move(CameraUpdateFactory.newLatLng(marker.getPosition()), OnCameraMoveStartedListener.REASON_API_ANIMATION, 0, null);
        }
    }

    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * An instant move (durationMs 0) sets the camera at once; an animated one when it ends. A new
     * move cuts short the one under way.
     */
    private void move(CameraUpdate update, int reason, int durationMs, final CancelableCallback callback) {
        if (moveEnd != null) {
            handler.removeCallbacks(moveEnd);
            if (moveCallback != null) {
                moveCallback.onCancel();
            }
        }
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        final CameraPosition end = update.applyTo(camera);
        if (durationMs == 0) {
            camera = end;
        }
        moveCallback = callback;
        moveEnd = new Runnable() {
            @Override
            public void run() {
                moveEnd = null;
                moveCallback = null;
                camera = end;
                if (callback != null) {
                    callback.onFinish();
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        };
        handler.postDelayed(moveEnd, durationMs);
    }

    public Projection getProjection() {
        float density = view.getResources().getDisplayMetrics().density;
        double width = view.getWidth() / density;
        double height = view.getHeight() / density;
        // The target sits in the middle of the padded area, in dp from the view's top left corner.
        double x = (padding[0] + (view.getWidth() - padding[0] - padding[2]) / 2.0) / density;
        double y = (padding[1] + (view.getHeight() - padding[1] - padding[3]) / 2.0) / density;
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double degreesPerDp = 360 / worldSize;
        double mercatorPerDp = 2 * Math.PI / worldSize;
        double targetY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
        LatLng southwest = new LatLng(latitude(targetY - (height - y) * mercatorPerDp), camera.target.longitude - x * degreesPerDp);
        LatLng northeast = new LatLng(latitude(targetY + y * mercatorPerDp), camera.target.longitude + (width - x) * degreesPerDp);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }

    /**
     * The my-location layer draws nothing here; it only activates the location source.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(NO_DOT);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled) {
            if (locationSource != null) {
                locationSource.deactivate();
            }
            if (source != null) {
                source.activate(NO_DOT);
            }
        }
        locationSource = source;
    }

    private static final LocationSource.OnLocationChangedListener NO_DOT = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {

        }
    };

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public interface OnMarkerClickListener {

        /**
         * True when the click is handled, so the map does nothing more.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {

        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface CancelableCallback {

        void onFinish();

        void onCancel();
    }
}
