package com.app.iTrackFMS.util;

import android.app.Activity;

/**
 * Keyboard helper for a screen; the login screen only creates it.
 */
public class HideShowKeypad {

    Activity activity;

    public HideShowKeypad(Activity activity) {
        this.activity = activity;
    }
}
