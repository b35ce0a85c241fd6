package com.app.iTrackFMS.model.minhaj;

/**
 * One choice of a report argument: key is sent, value is shown.
 */
public class OptionsBean {
    public String key;
    public String value;

    public OptionsBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The argument spinner shows the value.
     */
    @Override
    public String toString() {
        return value;
    }
}
