/*
 * Holds one alarm record as plain public fields, all set at once by the constructor with no
 * validation or conversion.
 */
package com.app.iTrackFMS.model;

public class AlarmFilter {
    public long id;
    public String reason;
    public String status;
    /**
     * Time is a double here, while deviceTime is text; the value is stored exactly as the caller
     * passes it.
     */
    public double time;
    public String type_id;
    public String type_name;
    public String speed;
    public String event_id;
    public String event_name;
    public String event_code;
    public String driver;
    public String vehicle_id;
    public String vehicle_name;
    /**
     * The three position values are numbers, unlike the text fields around them.
     */
    public double position_alt;
    public double position_lat;
    public double position_lon;
    public String deviceTime;
    /**
     * These three fields hold one argument's name, type and value, all as text.
     */
    public String arguments_name;
    public String arguments_type;
    public String arguments_value;

    /**
     * Parameters map one to one, in order, onto the fields of the same name. Swapping two String
     * arguments still compiles but fills the wrong fields.
     */
    public AlarmFilter(long id, String reason, String status, double time, String type_id, String type_name, String speed, String event_id, String event_name, String event_code,
                       String driver, String vehicle_id, String vehicle_name, double position_alt, double position_lat, double position_lon, String deviceTime,
                       String arguments_name, String arguments_type, String arguments_value) {
        this.id = id;
        this.reason = reason;
        this.status = status;
        this.time = time;
        this.type_id = type_id;
        this.type_name = type_name;
        this.speed = speed;
        this.event_id = event_id;
        this.event_name = event_name;
        this.event_code = event_code;
        this.driver = driver;
        this.vehicle_id = vehicle_id;
        this.vehicle_name = vehicle_name;
        this.position_alt = position_alt;
        this.position_lat = position_lat;
        this.position_lon = position_lon;
        this.deviceTime = deviceTime;
        this.arguments_name = arguments_name;
        this.arguments_type = arguments_type;
        this.arguments_value = arguments_value;
    }
}
