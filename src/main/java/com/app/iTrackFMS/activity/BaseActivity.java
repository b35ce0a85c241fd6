package com.app.iTrackFMS.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.CustomSnakeBar;
import com.app.iTrackFMS.db.Database;
import com.app.iTrackFMS.util.CustomToast;
import com.app.iTrackFMS.util.OpenActivity;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.util.Locale;

/**
 * Base of the app's screens: sets up the shared helpers and applies the chosen language. It sets
 * no layout, so subclasses may still request window features after super.onCreate().
 */
public class BaseActivity extends AppCompatActivity implements ApiCallBack {

    protected Activity activity;
    protected AppCompatActivity appCompatActivity;
    protected SharedPrefsHelper sharedPrefsHelper;
    protected OpenActivity openActivity;
    protected CustomToast customToast;
    protected CustomSnakeBar customSnakeBar;
    protected ApiCallBack apiCallBack;
    protected Database database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appCompatActivity = this;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        openActivity = new OpenActivity(activity);
        customToast = new CustomToast(activity);
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
        apiCallBack = this;
        database = new Database(activity);

        // The language picked in the preferences (lang_key); isRTL records its direction for the
        // drawer.
        Locale locale = new Locale(sharedPrefsHelper.get("lang_key", "en"));
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        sharedPrefsHelper.save("isRTL", configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Does nothing. Screens that send requests override it, most of them without calling super.
     */
    @Override
    public void fetchDataCallback(String status, String apiName, String result) {
    }
}
