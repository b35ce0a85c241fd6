/*
 * Holds one vehicle's reported state (position, status, speed, heading, event, driver and device
 * details) and acts as a map clustering item. getPosition turns the stored latitude and longitude
 * into a LatLng, getTitle and toString both return the plate number, and getSnippet builds the
 * marker text from the status, the formatted report time, the speed and the door number, joined by
 * " - ".
 */
package com.app.iTrackFMS.model;

import com.app.iTrackFMS.util.DATA;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VehicleFilter implements ClusterItem {
    /**
     * Only odometer gets an initializer in this declaration, so the other Strings start null;
     * doorNo is not a constructor parameter and stays null until it is assigned directly.
     */
    public String id, plateNo, date, speed, status, heading, doorNo, odometer = "";
    public double position_altitude, position_latitude, position_longitude;
    public String event_id, event_name, event_code, driver, device_id, device_sim, device_imei, device_type, device_serial, mileage;

    public VehicleFilter(String id, String plateNo, String date, String speed, String status, String heading, double position_altitude, double position_latitude, double position_longitude, String event_id, String event_name, String event_code, String driver, String device_id, String device_sim, String device_imei, String device_type, String device_serial, String mileage) {
        this.id = id;
        this.plateNo = plateNo;
        this.date = date;
        this.speed = speed;
        this.status = status;
        this.heading = heading;
        this.position_altitude = position_altitude;
        this.position_latitude = position_latitude;
        this.position_longitude = position_longitude;
        this.event_id = event_id;
        this.event_name = event_name;
        this.event_code = event_code;
        this.driver = driver;
        this.device_id = device_id;
        this.device_sim = device_sim;
        this.device_imei = device_imei;
        this.device_type = device_type;
        this.device_serial = device_serial;
        this.mileage = mileage;
    }

    public String toString() {
        return plateNo;
    }

    @Override
    public LatLng getPosition() {
        // Altitude is not used, so the marker sits only on latitude and longitude.
        return new LatLng(position_latitude, position_longitude);
    }

    @Override
    public String getTitle() {
        return plateNo;
    }

    @Override
    public String getSnippet() {
        String text = this.status;
        try {
            // The date string is read as seconds and scaled to milliseconds for Date, so "12.5"
            // becomes 12500.0 and then 12500 ms, and longValue drops any fraction below one
            // millisecond.
            Double time = Double.parseDouble(this.date);
            time = time * 1000.0;
            Date date = new Date((time.longValue()));
            SimpleDateFormat outFormat = new SimpleDateFormat(DATA.getDateTimeFmt());
            String strDate = outFormat.format(date);
            text += " - " + strDate;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // Speed and door number are appended as they are, so a null shows as "null"; status "Idle"
        // with an unparseable date, speed "0" and door "7" gives "Idle - 0 - 7".
        text += " - " + this.speed;
        text += " - " + this.doorNo;
        return text;
    }
}
