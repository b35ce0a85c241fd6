package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for the Google Maps SDK's BitmapDescriptor: the image of a marker, kept as a resource
 * id or a bitmap so the stand-in map can show it.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    void showIn(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(resourceId);
        }
    }
}
