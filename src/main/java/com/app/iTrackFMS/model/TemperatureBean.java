/*
 * Holds the temperatures read at one device time, with each reading stored as a key and value
 * pair.
 */
package com.app.iTrackFMS.model;

import java.util.ArrayList;

public class TemperatureBean {
    public String deviceTime;
    public ArrayList<KeyValueBean> temperaturePerType;

    public TemperatureBean(String deviceTime, ArrayList<KeyValueBean> temperaturePerType) {
        this.deviceTime = deviceTime;
        this.temperaturePerType = temperaturePerType;
    }
}
