/*
 * Holds one page number of a report and whether that page is currently selected.
 */
package com.app.iTrackFMS.model;

public class ReportPageBean {
    public int pageNo;
    public boolean isSelected;

    public ReportPageBean(int pageNo, boolean isSelected) {
        this.pageNo = pageNo;
        this.isSelected = isSelected;
    }
}
