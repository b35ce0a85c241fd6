/*
 * Holds one event reported by a vehicle: the plate number, the date, and the speed and heading as
 * text, plus a numeric position and the event's id, name and code, all set by the constructor.
 */
package com.app.iTrackFMS.model;

public class VehicleEvent {
    public String id;
    public String plateNo;
    public String date;
    public String speed;
    public String heading;
    public double position_altitude;
    public double position_latitude;
    public double position_longitude;
    public String event_id;
    public String event_name;
    public String event_code;

    /**
     * The three doubles are altitude, latitude and longitude, in that order, which is the reverse
     * of the lon, lat, alt order used in TraceBean.Position.
     */
    public VehicleEvent(String id, String plateNo, String date, String speed, String heading, double position_altitude,
                        double position_latitude, double position_longitude, String event_id, String event_name, String event_code) {
        this.id = id;
        this.plateNo = plateNo;
        this.date = date;
        this.speed = speed;
        this.heading = heading;
        this.position_altitude = position_altitude;
        this.position_latitude = position_latitude;
        this.position_longitude = position_longitude;
        this.event_id = event_id;
        this.event_name = event_name;
        this.event_code = event_code;
    }
}
