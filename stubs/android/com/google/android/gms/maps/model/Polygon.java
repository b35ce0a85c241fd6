package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Polygon: an area kept by the stand-in map, which is told of
 * its removal through onRemove.
 */
public class Polygon {
    private final List<LatLng> points;

    protected Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        onRemove();
    }

    protected void onRemove() {
    }
}
