package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CustomCap: a line end drawn with a bitmap, which the
 * stand-in map does not draw.
 */
public final class CustomCap extends Cap {

    public CustomCap(BitmapDescriptor bitmapDescriptor, float refWidth) {
    }
}
