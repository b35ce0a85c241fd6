package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's LatLng: a point in degrees. Latitude is clamped to -90..90
 * and longitude wrapped into -180..180, as the SDK does.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = longitude >= -180 && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }
}
