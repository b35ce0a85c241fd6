/*
 * Runs the home dashboard inside the drawer base screen. It wires menu tiles and top-bar shortcuts
 * to feature screens, shows unread-notification badges, and keeps vehicle and driver counts and a
 * slide carousel current. While the screen is started, a background thread posts a refresh to the
 * UI thread every 60 seconds. Each refresh first redraws from the last response cached in shared
 * preferences, then requests fresh data; the handlers parse it, update the views and overwrite the
 * cache. Statistics arrive through fetchDataCallback and slides through an inline HTTP handler,
 * and onStart and onStop bound the refresh thread's life.
 */
package com.app.iTrackFMS.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverFilter;
import com.app.iTrackFMS.activity.live.ActivityLiveVehicleFilter;
import com.app.iTrackFMS.activity.notification.ActivityNotificationGroups;
import com.app.iTrackFMS.activity.report.ActivityReportFilter;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivityTraceMap;
import com.app.iTrackFMS.activity.vehicle.sensors.ImmobilizeVehicle;
import com.app.iTrackFMS.activity.waybill.ActivityWaybillFilter;
import com.app.iTrackFMS.adapter.RvHomeSliderAdapter;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.LoginResponse;
import com.app.iTrackFMS.model.NotificationBean;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.SliderBean;
import com.app.iTrackFMS.util.MinimizeApp;
import com.app.iTrackFMS.util.RecyclerItemClickListener;
import com.app.iTrackFMS.util.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members such as sharedPrefsHelper, database, openActivity, activity, mainContent and
 * unreadNotifCount are not declared here and come from ActivityBaseDrawer.
 */
public class MainActivity extends ActivityBaseDrawer implements View.OnClickListener {

    RecyclerView rvSlider;
    LinearLayout layVehical, layDriver, layMonitor, layLive, layWaybill, layReport, laySettings, layAlarm;
    /**
     * Read once in onCreate. Its enableWaybill and enableReport flags set the state of those
     * tiles, and its minimizeApp flag decides whether onClick handles a tile through MinimizeApp
     * or opens a filter screen.
     */
    LoginResponse loginResponse;
    MinimizeApp minimizeApp;
    TextView tvNotifBadge, tvNotifBadgeTop;
    ImageView iv_main_report, iv_main_waybill;
    ImageView ivInfoTop, ivSearchTop;
    TextView tvVehiclesTotal, tvVehiclesIdle, tvVehiclesTowing, tvVehiclesMoving, tvVehiclesIgnitionOff,
            tvVehiclesOffline;
    TextView tvDriversTotal, tvDriversAssigned, tvDriversUnAssigned;
    CardView cvVehicles, cvDrivers;
    FrameLayout latNotifTop;
    Runnable runnable;
    /**
     * One list instance for the activity's whole life: parsing fills it in place with clear and
     * addAll, so the adapter and the click listener always read the same, current contents.
     */
    ArrayList<SliderBean> sliderBeans = new ArrayList<>();
    private boolean sliderClickListenerAdded = false;

    /**
     * Holds the refresh thread between onStart and onStop, and is null otherwise.
     */
    Thread myThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dashboard layout is inflated into the base screen's content container, so every
        // findViewById below searches that inflated tree.
        getLayoutInflater().inflate(R.layout.activity_main, mainContent);
        // The stored user must be present, because its fields are read below with no null check.
        loginResponse = sharedPrefsHelper.getUser();
        minimizeApp = new MinimizeApp(activity);
        layVehical = (LinearLayout) findViewById(R.id.layVehical);
        layDriver = (LinearLayout) findViewById(R.id.layDriver);
        layAlarm = (LinearLayout) findViewById(R.id.layAlarm);
        layMonitor = (LinearLayout) findViewById(R.id.layMonitor);
        layLive = (LinearLayout) findViewById(R.id.layLive);
        layWaybill = (LinearLayout) findViewById(R.id.layWaybill);
        layReport = (LinearLayout) findViewById(R.id.layReport);
        laySettings = (LinearLayout) findViewById(R.id.laySettings);

        tvNotifBadge = (TextView) findViewById(R.id.tvNotifBadge);
        tvNotifBadgeTop = (TextView) findViewById(R.id.tvNotifBadgeTop);
        iv_main_waybill = (ImageView) findViewById(R.id.iv_main_waybill);
        iv_main_report = (ImageView) findViewById(R.id.iv_main_report);

        tvVehiclesTotal = (TextView) findViewById(R.id.tvVehiclesTotal);
        tvVehiclesIdle = (TextView) findViewById(R.id.tvVehiclesIdle);
        tvVehiclesTowing = (TextView) findViewById(R.id.tvVehiclesTowing);
        tvVehiclesMoving = (TextView) findViewById(R.id.tvVehiclesMoving);
        tvVehiclesIgnitionOff = (TextView) findViewById(R.id.tvVehiclesIgnitionOff);
        tvVehiclesOffline = (TextView) findViewById(R.id.tvVehiclesOffline);

        tvDriversTotal = (TextView) findViewById(R.id.tvDriversTotal);
        tvDriversAssigned = (TextView) findViewById(R.id.tvDriversAssigned);
        tvDriversUnAssigned = (TextView) findViewById(R.id.tvDriversUnAssigned);

        rvSlider = (RecyclerView) findViewById(R.id.rvSlider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvSlider.setLayoutManager(layoutManager);

        layVehical.setOnClickListener(this);
        layDriver.setOnClickListener(this);
        layAlarm.setOnClickListener(this);
        layMonitor.setOnClickListener(this);
        layLive.setOnClickListener(this);
        layWaybill.setOnClickListener(this);
        laySettings.setOnClickListener(this);
        layReport.setOnClickListener(this);

        // User Info
        UserInfo userInfo = new UserInfo(activity, findViewById(R.id.layUserInfo));
        userInfo.showUserInfo();

        // A disabled tile ignores clicks, so onClick reaches the waybill and report cases only
        // when the login flags allow it.
        layWaybill.setEnabled(loginResponse.enableWaybill);
        layReport.setEnabled(loginResponse.enableReport);

        int iconWaybill = loginResponse.enableWaybill ? R.mipmap.waybill_active : R.mipmap.waybill_disable;

        iv_main_waybill.setImageResource(iconWaybill);

        // An enabled report tile uses the report_deactive image and a disabled one uses
        // report_disable.
        int iconReport = loginResponse.enableReport ? R.mipmap.report_deactive : R.mipmap.report_disable;

        iv_main_report.setImageResource(iconReport);

        // The MULTIPLY tint turns each icon green when its feature is enabled and dark gray when
        // it is not, so the colour follows the same flag as the enabled state.
        int iconColorWaybill = R.color.green;
        if (!loginResponse.enableWaybill) iconColorWaybill = android.R.color.darker_gray;
        iv_main_waybill.setColorFilter(ContextCompat.getColor(activity, iconColorWaybill), PorterDuff.Mode.MULTIPLY);

        int iconColorReport = R.color.green;
        if (!loginResponse.enableReport) iconColorReport = android.R.color.darker_gray;
        iv_main_report.setColorFilter(ContextCompat.getColor(activity, iconColorReport), PorterDuff.Mode.MULTIPLY);

        findViewById(R.id.ivSideMenu).setOnClickListener(view -> drawerLayout.openDrawer(leftDrawer));
        findViewById(R.id.ivDrawerHome).setVisibility(View.GONE);

        latNotifTop = (FrameLayout) findViewById(R.id.latNotifTop);
        ivSearchTop = (ImageView) findViewById(R.id.ivSearchTop);
        cvVehicles = (CardView) findViewById(R.id.cvVehicles);
        cvDrivers = (CardView) findViewById(R.id.cvDrivers);
        ivInfoTop = (ImageView) findViewById(R.id.ivInfoTop);

        // Top-bar shortcuts call performClick on the matching tile, so they pass through the same
        // onClick branches, including the minimize-mode choice.
        latNotifTop.setOnClickListener(view -> layMonitor.performClick());
        ivSearchTop.setOnClickListener(view -> layLive.performClick());
        cvVehicles.setOnClickListener(view -> layVehical.performClick());
        cvDrivers.setOnClickListener(view -> layDriver.performClick());
        ivInfoTop.setOnClickListener(view -> openActivity.open(ActivityAbout.class, false));
        // When the extra is absent it defaults to false and no dialog is shown.
        boolean isFromImmobiliseNotification = getIntent().getBooleanExtra("isFromImmobiliseNotification", false);
        System.out.println("-- MainActivity OnCreate : isFromImmobiliseNotification : "+isFromImmobiliseNotification);
        if (isFromImmobiliseNotification) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(getResources().getString(R.string.str216))
                    .setPositiveButton(activity.getResources().getString(R.string.str213), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts: it stops the immobilize timer through
                            // a new ImmobilizeVehicle. The negative button has a null listener and
                            // just dismisses the dialog.
                            new ImmobilizeVehicle(activity).stopTimer();
                        }
                    })
                    .setNegativeButton(activity.getResources().getString(R.string.str214), null)
                    .create();
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // In minimize mode the vehicle, driver, alarm and live tiles are handled in place by
        // MinimizeApp. The monitor, waybill, report and settings tiles always open their own
        // screen.
        switch (view.getId()) {
            case R.id.layVehical:
                if (loginResponse.minimizeApp) minimizeApp.loadVehicle(false);
                else openActivity.open(ActivityVehicleFilter.class, false);
                break;

            case R.id.layDriver:
                if (loginResponse.minimizeApp) minimizeApp.loadDrivers();
                else openActivity.open(ActivityDriverFilter.class, false);
                break;

            case R.id.layAlarm:
                if (loginResponse.minimizeApp) minimizeApp.loadAlarms();
                else openActivity.open(ActivityAlarmFilter.class, false);
                break;

            case R.id.layMonitor:
                openActivity.open(ActivityNotificationGroups.class, false);
                break;

            case R.id.layLive:
                if (loginResponse.minimizeApp) {
                    ArrayList<Site> sites = sharedPrefsHelper.getAllSites();
                    // With more than one stored site, the second site's id is used. For example,
                    // sites with ids 5 and 9 give "9"; a null list, an empty list or a single site
                    // falls back to the user's company_id. The static field is set before
                    // loadVehicle(true) runs.
                    if(sites != null && sites.size() > 1) ActivityLiveVehicleFilter.siteIdForTrace = String.valueOf(sites.get(1).id);
                    else ActivityLiveVehicleFilter.siteIdForTrace = sharedPrefsHelper.getUser().company_id;
                    minimizeApp.loadVehicle(true);
                }
                else openActivity.open(ActivityLiveVehicleFilter.class, false);
                break;

            case R.id.layWaybill:
                openActivity.open(ActivityWaybillFilter.class, false);
                break;
            case R.id.layReport:
                openActivity.open(ActivityReportFilter.class, false);
                break;

            case R.id.laySettings:
                openActivity.open(ActivityPreferences.class, false);
                break;
        }
    }

    /**
     * Counts stored notifications whose isread is 0. For example, three rows with isread 0, 1, 0
     * show "2" on both badges. A null list counts as zero, which hides both badges.
     */
    void setBadges() {
        ArrayList<NotificationBean> notifications = database.getAllNotifications();
        ArrayList<NotificationBean> unreadNotifications = new ArrayList<>();
        if (notifications != null) {
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).isread == 0) {
                    unreadNotifications.add(notifications.get(i));
                }
            }
        }
        // Also stored in the inherited unreadNotifCount, so the base screen sees the same count.
        unreadNotifCount = unreadNotifications.size();
        if (unreadNotifications.size() == 0) {
            tvNotifBadge.setVisibility(View.GONE);
            tvNotifBadgeTop.setVisibility(View.GONE);
        } else {
            tvNotifBadge.setText(unreadNotifications.size() + "");
            tvNotifBadge.setVisibility(View.VISIBLE);
            tvNotifBadgeTop.setText(unreadNotifications.size() + "");
            tvNotifBadgeTop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the badges reflect notifications read elsewhere.
        setBadges();
        super.onResume();
    }

    /**
     * Offers a live or trace choice. The dialog cannot be closed by touching outside it, so one of
     * the three buttons must be pressed. Each button dismisses the dialog before acting.
     */
    public void showAskLiveDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_monitor_options);
        dialog.setCanceledOnTouchOutside(false);
        Button btnLive = (Button) dialog.findViewById(R.id.btnLive);
        Button btnTrace = (Button) dialog.findViewById(R.id.btnTrace);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnLive.setOnClickListener(view -> {
            dialog.dismiss();
            minimizeApp.loadVehicle(true);
        });
        btnTrace.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(activity, ActivityTraceMap.class);
            intent.putExtra("isForAllVehicleTrace", true);
            startActivity(intent);
        });
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        // The transparent window background lets only the layout's own drawing show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the cached statistics right away, then asks the server for fresh ones. The answer
     * comes back through fetchDataCallback, which parses it and replaces the cache.
     */
    public void accountStats() {
        String savedStatisticsData = sharedPrefsHelper.get("safee_statistics_data", "");
        if(!TextUtils.isEmpty(savedStatisticsData)) {
            parseAndShowStatisticsData(savedStatisticsData);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The static flag is cleared before this request is built, so it applies to every
            // background statistics refresh.
            ApiManager.shouldShowPD = false;
            new ApiManager("api/v1/dashboard/account-stats", "post", jsonObject, MainActivity.this, activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String status, String url, String result) {
        // The base class handles the callback first. After that, only the account-stats path is
        // handled here, matched without regard to case.
        super.fetchDataCallback(status, url, result);
        if (url.equalsIgnoreCase("api/v1/dashboard/account-stats")) {
            // The status argument is not checked. A body without a result object fails to parse
            // and leaves the counts as they were.
            parseAndShowStatisticsData(result);
        }
    }

    /**
     * Mirrors accountStats for the carousel: it draws the cached slideshow JSON first, then
     * fetches it again. A successful response goes through the same parser, which replaces the
     * list and the cache.
     */
    private void loadHomeSliderData() {
        String savedSliderData = sharedPrefsHelper.get("safee_home_slider_data", "");
        if(!TextUtils.isEmpty(savedSliderData)) {
            parseAndShowSliderData(savedSliderData);
        }

        // The slideshow request depends on the stored slider host, server and language. The given
        // defaults are used when none has been saved.
        final String reqURL = sharedPrefsHelper.get("slider_base_url", "https://www.slider-host.example/") + "wp-json/metaslider/v1/slideshow/all?server="+sharedPrefsHelper.get("base_url", "https://fleet-server.example/")+"&language="+sharedPrefsHelper.get("lang_key", "en");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1000000000);
        client.get(activity, reqURL, new RequestParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() { }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                try {
                    // A success with no body is only logged, so the carousel keeps whatever the
                    // cache showed.
                    if (responseBytes != null) {
                        String responseString = new String(responseBytes);
                        System.out.println("-- Request : "+reqURL);
                        System.out.println("-- Responce: "+ responseString);

                        parseAndShowSliderData(responseString);
                    } else {
                        System.out.println("-- responce onsuccess :Error status code: " + statusCode +
                                " Byte responce: " + responseBytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // The error body is read as JSON, and its message field, if present, is shown
                    // as a short toast. A non-JSON or unreadable body throws, and the catch below
                    // only prints it.
                    String errorResponseString = new String(errorResponse);
                    System.out.println("-- in activity " + apiCallBack.getClass().getName().replace(activity.getPackageName(), "") +
                            ": status: ERROR \n" + "apiName: \n" + "result: " + errorResponseString + "\n" + "statusCode: " + statusCode);
                    JSONObject jsonObject = new JSONObject(errorResponseString);
                    if (jsonObject.has("message")) customToast.showToast(jsonObject.getString("message"), 0, Toast.LENGTH_SHORT);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) { }
        });
    }

    /**
     * Expects a top-level JSON array of objects. Inside each object, every key whose value is
     * itself an object is read as a slideshow with a slides array, and each slide becomes one
     * SliderBean. Slides from all slideshows are joined in order.
     */
    private void parseAndShowSliderData(String responseString) {
        try {
            JSONArray jsonArray = new JSONArray(responseString);

            // Parsed apart first, so a slide that fails leaves the shown list whole.
            ArrayList<SliderBean> parsed = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);

                Iterator<String> keys = jObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys with non-object values, such as strings or numbers, are skipped.
                    if (jObject.get(key) instanceof JSONObject) {

                        JSONArray jArraySLide = jObject.getJSONObject(key).getJSONArray("slides");
                        for (int j = 0; j < jArraySLide.length(); j++) {
                            JSONObject jObSlide = jArraySLide.getJSONObject(j);
                            // A missing thumbnail or post_excerpt throws. That aborts the whole
                            // parse, so the list, the adapter and the cache stay as they were.
                            String image = jObSlide.getString("thumbnail");
                            String title = jObSlide.getString("post_excerpt");

                            String metaTitle = "", url = "";
                            if (jObSlide.has("meta")) {
                                JSONObject jObMeta = jObSlide.getJSONObject("meta");
                                // The meta block is optional, and optString gives an empty string
                                // for a missing key. A slide without meta therefore gets an empty
                                // title and URL rather than failing.
                                metaTitle = jObMeta.optString("ml-slider_title");
                                url = jObMeta.optString("ml-slider_url");
                            }

                            parsed.add(new SliderBean(metaTitle, title, url, image));
                        }
                    }
                }
            }

            // Only after every slide has parsed is the shared list replaced and a new adapter
            // attached.
            sliderBeans.clear();
            sliderBeans.addAll(parsed);
            rvSlider.setAdapter(new RvHomeSliderAdapter(activity, sliderBeans));
            // The raw response is cached only when it parsed in full, so the next start redraws
            // from the last good slideshow.
            sharedPrefsHelper.save("safee_home_slider_data", responseString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The slider is refreshed repeatedly; register the click listener only once
        if (sliderClickListenerAdded) return;
        // The listener is added even when parsing failed, because this check sits after the try
        // block.
        sliderClickListenerAdded = true;
        rvSlider.addOnItemTouchListener(new RecyclerItemClickListener(activity, rvSlider, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the current shared list, and the slide's postURL is opened
                // with an ACTION_VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sliderBeans.get(position).postURL)));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                System.out.println("-- item long press pos: " + position);
            }
        }));
    }

    /**
     * Expects an object with a result member holding nine string-readable fields. Each field is
     * written to its TextView in order.
     */
    private void parseAndShowStatisticsData(String responseString) {
        try {
            JSONObject jsonObject = (new JSONObject(responseString)).getJSONObject("result");
            tvVehiclesTotal.setText(jsonObject.getString("totalVehicles"));
            tvVehiclesIdle.setText(jsonObject.getString("idle"));
            tvVehiclesTowing.setText(jsonObject.getString("towing"));
            tvVehiclesMoving.setText(jsonObject.getString("moving"));
            tvVehiclesIgnitionOff.setText(jsonObject.getString("ignitionOff"));
            // A missing key throws partway through, so views already set keep their new values,
            // the rest keep their old ones, and nothing is cached.
            tvVehiclesOffline.setText(jsonObject.getString("offline"));

            tvDriversTotal.setText(jsonObject.getString("totalDrivers"));
            tvDriversAssigned.setText(jsonObject.getString("assignedDrivers"));
            tvDriversUnAssigned.setText(jsonObject.getString("unassignedDrivers"));

            // Saved only after all nine fields are shown. When accountStats replays the cache,
            // this saves the same string again.
            sharedPrefsHelper.save("safee_statistics_data", responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Each start creates a fresh runner and thread, because onStop drops both. A refresh
        // therefore fires at once on every start.
        runnable = new CountDownRunner();
        myThread = new Thread(runnable);
        myThread.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (myThread != null) {
            // Interrupting ends the loop either at its next check or by waking the sleep. The
            // references are then cleared so the next onStart builds new ones.
            myThread.interrupt();
            myThread = null;
            runnable = null;
        }
        super.onStop();
    }

    public void refreshDashboard() {
        // The refresh touches views, so it is posted to the UI thread. The background thread only
        // waits and posts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    accountStats();
                    loadHomeSliderData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Refreshes the dashboard statistics and slider every minute until interrupted
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            // Runs until the thread is interrupted. Any exception other than an interrupt is
            // ignored, and the loop keeps going.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    System.out.println("countdown running from ActivityLiveMap");
                    refreshDashboard();
                    // 6000 * 10 = 60000 ms, so refreshes are one minute apart.
                    Thread.sleep(6000 * 10);
                } catch (InterruptedException e) {
                    // Catching the interrupt clears the thread's interrupted flag. Setting it
                    // again is what makes the while condition stop the loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }
}
