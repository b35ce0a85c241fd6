package com.app.iTrackFMS.util;

import android.app.Activity;
import android.content.Intent;

public class OpenActivity {

    Activity activity;

    public OpenActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the given screen; finishCurrent also closes the one that opened it.
     */
    public void open(Class<?> cls, boolean finishCurrent) {
        activity.startActivity(new Intent(activity, cls));
        if (finishCurrent)
            activity.finish();
    }
}
