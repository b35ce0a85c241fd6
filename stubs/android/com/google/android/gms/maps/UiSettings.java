package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's UiSettings: the map's control switches, kept as set.
 */
public final class UiSettings {
    boolean mapToolbarEnabled;
    boolean allGesturesEnabled = true;
    boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
