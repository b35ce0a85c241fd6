package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CustomCap: a line end drawn with a bitmap, scaled by the
 * line width over refWidth.
 */
public final class CustomCap extends Cap {
    public final BitmapDescriptor bitmapDescriptor;
    public final float refWidth;

    public CustomCap(BitmapDescriptor bitmapDescriptor, float refWidth) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.refWidth = refWidth;
    }
}
