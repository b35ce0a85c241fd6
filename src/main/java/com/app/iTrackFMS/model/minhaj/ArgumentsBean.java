/*
 * Describes one argument of a report: key, name, type, required flag text, allowed options and a
 * default value, plus an argValue that starts empty and is not set by the constructor. toString
 * returns name, so anything that renders it as text shows the name.
 */
package com.app.iTrackFMS.model.minhaj;

import java.util.ArrayList;

public class ArgumentsBean {
    public String key, name, type, required, defaultValue;
    public ArrayList<OptionsBean> optionsBeans;
    public String argValue = "";

    public ArgumentsBean(String key, String name, String type, String required, ArrayList<OptionsBean> optionsBeans, String defaultValue) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.required = required;
        this.optionsBeans = optionsBeans;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
