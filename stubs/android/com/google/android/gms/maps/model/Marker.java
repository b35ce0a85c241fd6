package com.google.android.gms.maps.model;

import android.widget.ImageView;

/**
 * Stand-in for the Google Maps SDK's Marker: a marker on the stand-in map. The map makes it and
 * is told of changes through the protected hooks.
 */
public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final float rotation;
    private float alpha = 1f;
    private Object tag;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        onChanged();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        onShowInfoWindow();
    }

    public void remove() {
        onRemove();
    }

    /** Shows the icon, faded and turned as set, with the title as its description. */
    protected void showIn(ImageView view) {
        if (icon != null) {
            icon.showIn(view);
        }
        view.setAlpha(alpha);
        // The stand-in map never turns, so flat and upright markers turn alike.
        view.setRotation(rotation);
        view.setContentDescription(title);
    }

    protected void onChanged() {
    }

    protected void onShowInfoWindow() {
    }

    protected void onRemove() {
    }
}
