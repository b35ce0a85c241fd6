package com.app.iTrackFMS.model;

import java.util.ArrayList;

/**
 * geofencePoints is kept by reference, so changes to the passed list show up here.
 */
public class Geofence {
    public String type;
    public long id;
    public long companyId;
    public String name;
    public String code;
    public String description;
    public ArrayList<GeofencePoint> geofencePoints;

    public Geofence(String type, long id, long companyId, String name, String code, String description, ArrayList<GeofencePoint> geofencePoints) {
        this.type = type;
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.code = code;
        this.description = description;
        this.geofencePoints = geofencePoints;
    }

    /**
     * Adapters that render the item as text show the geofence name.
     */
    @Override
    public String toString() {
        return name;
    }
}
