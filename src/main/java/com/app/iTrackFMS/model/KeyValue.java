package com.app.iTrackFMS.model;

/**
 * An option from the server: key is sent back in requests, value is what the user sees.
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Spinners and the language list show the value.
     */
    @Override
    public String toString() {
        return value;
    }
}
