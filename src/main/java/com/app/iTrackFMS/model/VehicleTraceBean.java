/*
 * Carries a vehicle's speed text, integer heading and trace points.
 */
package com.app.iTrackFMS.model;

import java.util.ArrayList;

public class VehicleTraceBean {
    public String vehicleSpeed;
    public int heading;
    public ArrayList<TraceBean> trace;
}
