/*
 * Holds the column headers and cell values of a report as two parallel lists of text, stored as
 * passed.
 */
package com.app.iTrackFMS.model;

import java.util.ArrayList;

public class ReportFilter {
    public ArrayList<String> headers;
    public ArrayList<String> data;

    public ReportFilter(ArrayList<String> headers, ArrayList<String> data) {
        this.headers = headers;
        this.data = data;
    }
}
