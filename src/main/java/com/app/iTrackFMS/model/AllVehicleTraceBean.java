/*
 * Plain holder for one vehicle's trace points and heading, filled by direct field assignment
 * because it has no constructor.
 */
package com.app.iTrackFMS.model;

import java.util.ArrayList;

public class AllVehicleTraceBean {
    public String vehicle;
    public String plateNo;
    public String type;
    public ArrayList<TraceBean> trace;
    public float heading;
}
