package com.app.iTrackFMS.model.minhaj;

import com.app.iTrackFMS.model.KeyValue;

/**
 * One choice of a report argument: key is sent, value is shown (the argument spinner shows it).
 */
public class OptionsBean extends KeyValue {

    public OptionsBean(String key, String value) {
        super(key, value);
    }
}
