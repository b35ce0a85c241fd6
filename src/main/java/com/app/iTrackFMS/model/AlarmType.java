package com.app.iTrackFMS.model;

/**
 * An alarm type in the setup grid; isSelected follows its checkbox.
 */
public class AlarmType {
    public String key;
    public String value;
    public boolean isSelected;

    public AlarmType(String key, String value, boolean isSelected) {
        this.key = key;
        this.value = value;
        this.isSelected = isSelected;
    }
}
