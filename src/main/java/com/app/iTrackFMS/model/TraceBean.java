/*
 * Holds one trace point's date and position. Position is a non-static inner class, so creating one
 * needs an enclosing TraceBean.
 */
package com.app.iTrackFMS.model;

public class TraceBean {
    public String date;
    public Position position;

    public class Position {
        public double lon;
        public double lat;
        public double alt;
    }
}
