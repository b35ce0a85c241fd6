package com.app.iTrackFMS.model;

/**
 * A plain string pair. TemperatureBean uses it for per-type readings.
 */
public class KeyValueBean {
    public String key;
    public String value;

    public KeyValueBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
