/*
 * Holds one event tied to a driver: the driver's id and name, the date as text, the event's id,
 * name and code, the vehicle, and a position. All values come in through the constructor; ids and
 * the date stay strings, while the position values are doubles.
 */
package com.app.iTrackFMS.model;

public class DriverEvent {
    public String id;
    public String name;
    public String date;
    public String event_id;
    public String event_name;
    public String event_code;
    public String vehicle_id;
    public String vehicle_name;
    public double position_alt;
    public double position_lat;
    public double position_lon;

    /**
     * Arguments follow the field order exactly; the three trailing doubles are altitude, latitude
     * and longitude, in that order.
     */
    public DriverEvent(String id, String name, String date, String event_id, String event_name, String event_code, String vehicle_id, String vehicle_name, double position_alt, double position_lat, double position_lon) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.event_id = event_id;
        this.event_name = event_name;
        this.event_code = event_code;
        this.vehicle_id = vehicle_id;
        this.vehicle_name = vehicle_name;
        this.position_alt = position_alt;
        this.position_lat = position_lat;
        this.position_lon = position_lon;
    }
}
