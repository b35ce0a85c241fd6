package com.app.iTrackFMS;

import android.app.Application;

import com.app.iTrackFMS.util.SharedPrefsHelper;

/**
 * Registered in the manifest so SharedPrefsHelper has a context before any screen, service or
 * adapter asks for it.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefsHelper.init(this);
    }
}
