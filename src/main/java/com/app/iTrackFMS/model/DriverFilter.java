/*
 * Holds one driver row for filtering: the driver's identity and status, the last event with its
 * vehicle and position, the vehicle's device details, and mileage. Every field is public and set
 * once by the constructor, with no checks. Mileage, ids and the date are text, and only the three
 * position values are numbers.
 */
package com.app.iTrackFMS.model;

public class DriverFilter {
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
     * The device fields describe the unit in the vehicle named above, kept as text, including the
     * SIM and IMEI values.
     */
    public String device_id;
    public String device_sim;
    public String device_imei;
    public String device_type;
    public String device_serial;
    public String licenseStatus;
    public String residencyStatus;
    public String mileage;

    /**
     * Nineteen parameters map in order onto the fields of the same name; strings that sit next to
     * each other can be swapped without any compile error.
     */
    public DriverFilter(String id, String name, String date, String event_id, String event_name, String event_code, String vehicle_id, String vehicle_name,
                        double position_alt, double position_lat, double position_lon, String device_id, String device_sim, String device_imei,
                        String device_type, String device_serial, String licenseStatus, String residencyStatus, String mileage) {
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
        this.device_id = device_id;
        this.device_sim = device_sim;
        this.device_imei = device_imei;
        this.device_type = device_type;
        this.device_serial = device_serial;
        this.licenseStatus = licenseStatus;
        this.residencyStatus = residencyStatus;
        this.mileage = mileage;
    }

    @Override
    public String toString() {
        // Returns only the name, so string conversion shows the driver's name and nothing else.
        return name;
    }
}
