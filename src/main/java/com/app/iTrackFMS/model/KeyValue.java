package com.app.iTrackFMS.model;

/**
 * An option from the server: key is sent back in requests, value is what the user sees.
 */
public class KeyValue extends KeyValueBean {

    public KeyValue(String key, String value) {
        super(key, value);
    }

    /**
     * Spinners and the language list show the value.
     */
    @Override
    public String toString() {
        return value;
    }
}
