/*
 * Names a report by id and name and holds its list of arguments; toString returns the name.
 */
package com.app.iTrackFMS.model.minhaj;

import java.util.ArrayList;

public class ReportListBean {
    public String id, name;
    public ArrayList<ArgumentsBean> argumentsBeans;

    public ReportListBean(String id, String name, ArrayList<ArgumentsBean> argumentsBeans) {
        this.id = id;
        this.name = name;
        this.argumentsBeans = argumentsBeans;
    }

    @Override
    public String toString() {
        return name;
    }
}
