package com.app.iTrackFMS.model;

/**
 * There is no constructor. Speeds default to 0 and hourTime to null.
 */
public class HourlySpeedBean {
    public double maxSpeed;
    public double avgSpeed;
    public String hourTime;
}
