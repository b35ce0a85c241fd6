package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate: a camera move, made by CameraUpdateFactory. A
 * null target or zoom keeps the current one.
 */
public final class CameraUpdate {
    final LatLng target;
    final LatLngBounds bounds;
    final Float zoom;

    CameraUpdate(LatLng target, LatLngBounds bounds, Float zoom) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
    }
}
