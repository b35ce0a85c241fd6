/*
 * Holds one vehicle trip: ids and vehicle name, start and end times, speed, distance and duration
 * values, a completed flag, and start and end locations split into altitude, latitude and
 * longitude. The constructor copies its seventeen arguments into the same-named public fields and
 * adds no other behavior.
 */
package com.app.iTrackFMS.model;

public class VehicleTrip {
    public String id;
    public long vehicle_id;
    public String vehicle_name;
    /**
     * Start and end times are doubles, so any fractional part passed in is kept.
     */
    public double startTime;
    public double endTime;
    /**
     * Speed, distance, idle and driving values are stored as Strings exactly as given; nothing
     * here parses or checks them.
     */
    public String avgSpeed;
    public String maxSpeed;
    public String distance;
    public String idleTime;
    public boolean completed;
    public String drivingTime;
    public double startLocation_alt;
    public double startLocation_lat;
    public double startLocation_lon;
    public double endLocation_alt;
    public double endLocation_lat;
    public double endLocation_lon;

    /**
     * The last six arguments are two runs of alt, lat, lon doubles, start before end; swapping any
     * of them still compiles but stores the wrong coordinates.
     */
    public VehicleTrip(String id, long vehicle_id, String vehicle_name, double startTime, double endTime, String avgSpeed, String maxSpeed, String distance, String idleTime, boolean completed, String drivingTime, double startLocation_alt, double startLocation_lat, double startLocation_lon, double endLocation_alt, double endLocation_lat, double endLocation_lon) {
        this.id = id;
        this.vehicle_id = vehicle_id;
        this.vehicle_name = vehicle_name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.distance = distance;
        this.idleTime = idleTime;
        this.completed = completed;
        this.drivingTime = drivingTime;
        this.startLocation_alt = startLocation_alt;
        this.startLocation_lat = startLocation_lat;
        this.startLocation_lon = startLocation_lon;
        this.endLocation_alt = endLocation_alt;
        this.endLocation_lat = endLocation_lat;
        this.endLocation_lon = endLocation_lon;
    }
}
