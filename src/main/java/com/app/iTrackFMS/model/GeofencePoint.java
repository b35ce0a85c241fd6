package com.app.iTrackFMS.model;

/**
 * One corner of a geofence polygon.
 */
public class GeofencePoint {
    public double alt;
    public double lat;
    public double lon;

    public GeofencePoint(double alt, double lat, double lon) {
        this.alt = alt;
        this.lat = lat;
        this.lon = lon;
    }
}
