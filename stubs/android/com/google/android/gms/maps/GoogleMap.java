/*
 * Unlike the SDK's map, only markers and one info window are shown; lines, areas, map type and
 * traffic are just stored, and the building and indoor switches are ignored.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's GoogleMap, which needs Google Play services to draw. It keeps
 * what the code adds (markers, polylines, polygons, camera, map type and switches) and calls the
 * listeners the code sets. Its view, the map fragment's plain FrameLayout, shows each marker that
 * is not fully transparent as a small clickable image described by the marker's title, in one
 * column, and the open info window on top of them.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean handedOut, redrawPosted;
    private FrameLayout view;
    private LinearLayout markerColumn;
    private View infoWindow;
    private Marker infoWindowMarker;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap() {
    }

    /** The map fragments' view; callbacks that waited for it are handed the map now. */
    View createView(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(229, 227, 223));
        markerColumn = new LinearLayout(context);
        markerColumn.setOrientation(LinearLayout.VERTICAL);
        view.addView(markerColumn);
        infoWindow = null;
        for (OnMapReadyCallback callback : waiting) {
            handTo(callback);
        }
        waiting.clear();
        redraw();
        return view;
    }

    /** Posts the map to the callback, or keeps the callback until the view exists. */
    void handTo(OnMapReadyCallback callback) {
        if (view == null) {
            waiting.add(callback);
            return;
        }
        handler.post(() -> {
            callback.onMapReady(this);
            if (!handedOut) {
                handedOut = true;
                cameraIdle();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MapMarker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Kept only for the caller; unlike the SDK, the line is never drawn, and it stays in the list
     * until clear.
     */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options) {
            @Override
            protected void onRemove() {
                polygons.remove(this);
            }
        };
        polygons.add(polygon);
        return polygon;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        closeInfoWindow();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = cameraPosition.target;
        float zoom = cameraPosition.zoom;
        // Unlike the SDK, a bounds update made before the map's layout does not throw here,
        // because no view size is needed.
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            // The zoom at which the larger side of the bounds fills one 256-pixel tile.
            double span = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude,
                    update.bounds.northeast.longitude - update.bounds.southwest.longitude);
            // No view size or padding is used, unlike the SDK: a 10-degree span gives log2(36),
            // about 5.17, and the result is clamped to 2..21.
            zoom = (float) Math.min(21, Math.max(2, Math.log(360 / span) / Math.log(2)));
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        cameraPosition = CameraPosition.fromLatLngZoom(target, zoom);
        cameraIdle();
    }

    /** Nothing is drawn, so the camera gets where it goes at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Ignored, as setIndoorEnabled is, while the SDK's map shows or hides 3D buildings and indoor
     * floor plans.
     */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The stand-in has nothing to load, so the callback comes on the main looper's next turn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        handler.post(callback::onMapLoaded);
    }

    private void cameraIdle() {
        handler.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    /** A click the listener does not consume opens the marker's info window, as on the SDK's map. */
    private void click(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            openInfoWindow(marker);
        }
    }

    private void openInfoWindow(Marker marker) {
        closeInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window == null) {
            return;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
        infoWindowMarker = marker;
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** Lays the markers out again once the current changes are done. */
    private void redraw() {
        if (redrawPosted || view == null) {
            return;
        }
        redrawPosted = true;
        handler.post(() -> {
            redrawPosted = false;
            markerColumn.removeAllViews();
            for (Marker marker : markers) {
                if (marker.getAlpha() > 0) {
                    markerColumn.addView(((MapMarker) marker).makeView());
                }
            }
        });
    }

    private class MapMarker extends Marker {

        MapMarker(MarkerOptions options) {
            super(options);
        }

        View makeView() {
            ImageView image = new ImageView(view.getContext());
            showIn(image);
            image.setOnClickListener(v -> click(this));
            return image;
        }

        @Override
        protected void onChanged() {
            redraw();
        }

        @Override
        protected void onShowInfoWindow() {
            openInfoWindow(this);
        }

        @Override
        protected void onRemove() {
            markers.remove(this);
            if (infoWindowMarker == this) {
                closeInfoWindow();
            }
            redraw();
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
