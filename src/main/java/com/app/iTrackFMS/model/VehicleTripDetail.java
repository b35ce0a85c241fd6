/*
 * Holds one point of a trip: its own id, the trip id, a time, speed and heading text, event
 * details and an altitude, latitude and longitude location, all copied in by the constructor.
 */
package com.app.iTrackFMS.model;

public class VehicleTripDetail {
    public long id;
    public long tripId;
    public double time;
    public String speed;
    public String heading;
    public String event_id;
    public String event_name;
    public String event_code;
    public double location_alt;
    public double location_lat;
    public double location_lon;

    /**
     * Location arguments come last in alt, lat, lon order.
     */
    public VehicleTripDetail(long id, long tripId, double time, String speed, String heading, String event_id, String event_name, String event_code, double location_alt, double location_lat, double location_lon) {
        this.id = id;
        this.tripId = tripId;
        this.time = time;
        this.speed = speed;
        this.heading = heading;
        this.event_id = event_id;
        this.event_name = event_name;
        this.event_code = event_code;
        this.location_alt = location_alt;
        this.location_lat = location_lat;
        this.location_lon = location_lon;
    }
}
