package com.app.iTrackFMS.api;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * One shared snackbar helper. Each getCustomSnakeBarInstance call binds it to the activity
 * passed, so messages appear on the latest screen that asked for it.
 */
public class CustomSnakeBar {

    private static CustomSnakeBar customSnakeBar;
    private Activity activity;

    public static CustomSnakeBar getCustomSnakeBarInstance(Activity activity) {
        if (customSnakeBar == null)
            customSnakeBar = new CustomSnakeBar();
        customSnakeBar.activity = activity;
        return customSnakeBar;
    }

    public void showToast(String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
