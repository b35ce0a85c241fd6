/*
 * Builds the navigation drawer shell that other screens extend: it sets the drawer layout as the
 * content view, fills the header with the stored user's name and username, and wires one click
 * listener that routes each menu entry to its screen. Subclasses call super.onCreate first and
 * then inflate their own layout into mainContent, which this class slides sideways as the drawer
 * opens. The stored login response decides which entries are enabled and whether navigation goes
 * through MinimizeApp loaders or straight to filter screens. The drawer toggle is created in
 * onCreate because onPostCreate and onConfigurationChanged use it without a null check.
 */
package com.app.iTrackFMS.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.iTrackFMS.BuildConfig;
import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverFilter;
import com.app.iTrackFMS.activity.live.ActivityLiveVehicleFilter;
import com.app.iTrackFMS.activity.notification.ActivityNotificationGroups;
import com.app.iTrackFMS.activity.report.ActivityReportFilter;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.app.iTrackFMS.activity.waybill.ActivityWaybillFilter;
import com.app.iTrackFMS.model.LoginResponse;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.MinimizeApp;

import java.util.Calendar;
import java.util.Locale;

public class ActivityBaseDrawer extends BaseActivity
{
    /**
     * Container that subclasses inflate their screen layout into; it is also the view that
     * onDrawerSlide translates.
     */
    public LinearLayout mainContent;
    public DrawerLayout drawerLayout;
    public RelativeLayout leftDrawer;
    ActionBarDrawerToggle mDrawerToggle;
    TextView tvDrawerUserFullname, tvDrawerUsername, tvDrawerVehicles, tvDrawerDrivers, tvDrawerAlarms, tvDrawerNotifications, tvDrawerMonitor, tvDrawerWaybills,
            tvDrawerReports, tvDrawerSettings, tvAppNameCopyRight, tvVersionName, tvNotifBadgeDrawer;
    ImageView ivDrawerHome;
    LinearLayout layAppInfo;
    /**
     * User record read once from shared preferences in onCreate; its flags gate menu entries and
     * routing, and this class never rereads it.
     */
    LoginResponse loginResponse;
    /**
     * Unread notification count shown on the drawer badge; it is only read in onDrawerOpened, so a
     * value set while the drawer is open appears the next time it opens.
     */
    public int unreadNotifCount;
    MinimizeApp minimizeApp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_drawer);

        drawerLayout = findViewById(R.id.drawerLayout);
        mainContent = findViewById(R.id.mainContent);
        leftDrawer = findViewById(R.id.leftDrawer);

        tvDrawerUserFullname = findViewById(R.id.tvDrawerUserFullname);
        tvDrawerUsername = findViewById(R.id.tvDrawerUsername);
        ivDrawerHome = findViewById(R.id.ivDrawerHome);
        tvDrawerVehicles = findViewById(R.id.tvDrawerVehicles);
        tvDrawerDrivers = findViewById(R.id.tvDrawerDrivers);
        tvDrawerAlarms = findViewById(R.id.tvDrawerAlarms);
        tvDrawerNotifications = findViewById(R.id.tvDrawerNotifications);
        tvDrawerMonitor = findViewById(R.id.tvDrawerMonitor);
        tvDrawerWaybills = findViewById(R.id.tvDrawerWaybills);
        tvDrawerReports = findViewById(R.id.tvDrawerReports);
        tvDrawerSettings = findViewById(R.id.tvDrawerSettings);
        layAppInfo = findViewById(R.id.layAppInfo);
        tvAppNameCopyRight = findViewById(R.id.tvAppNameCopyRight);
        tvVersionName = findViewById(R.id.tvVersionName);
        tvNotifBadgeDrawer = findViewById(R.id.tvNotifBadgeDrawer);

        // Every later line that reads loginResponse assumes getUser returned a stored user.
        loginResponse = sharedPrefsHelper.getUser();

        minimizeApp = new MinimizeApp(activity);

        tvDrawerUserFullname.setText(loginResponse.name);
        tvDrawerUsername.setText(loginResponse.username);

        // The year comes from the device clock when the screen is created, followed by the app
        // name.
        String copyRight = "© " + Calendar.getInstance().get(Calendar.YEAR) + " " + getResources().getString(R.string.app_name) + "  Mobile App.";
        tvAppNameCopyRight.setText(copyRight);
        // With the build constants this reads Version 1.04 (5); the default locale formats the
        // numeric code.
        tvVersionName.setText(String.format(Locale.getDefault(), "Version %s (%d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));

        // A disabled view delivers no clicks, so the waybill and report branches of the listener
        // only run when the login enables them.
        tvDrawerWaybills.setEnabled(loginResponse.enableWaybill);
        tvDrawerReports.setEnabled(loginResponse.enableReport);

        // Passing the id in the second slot of setCompoundDrawablesWithIntrinsicBounds puts the
        // icon above the label; the zeros leave no left, right or bottom icon.
        int wayBillsDrawableId = loginResponse.enableWaybill ? R.mipmap.waybill_active : R.mipmap.waybill_disable;
        tvDrawerWaybills.setCompoundDrawablesWithIntrinsicBounds(0, wayBillsDrawableId, 0, 0);

        int reportsDrawableId = loginResponse.enableReport ? R.mipmap.report_deactive : R.mipmap.report_disable;
        tvDrawerReports.setCompoundDrawablesWithIntrinsicBounds(0, reportsDrawableId, 0, 0);

        // The colour handed to DATA.setTextViewDrawableColor follows the same flag: blue when
        // enabled, the platform dark gray when not.
        int wbIconColorCode = loginResponse.enableWaybill ? R.color.blue : android.R.color.darker_gray;
        DATA.setTextViewDrawableColor(tvDrawerWaybills, wbIconColorCode);

        int reIconColorCode = loginResponse.enableReport ? R.color.blue : android.R.color.darker_gray;
        DATA.setTextViewDrawableColor(tvDrawerReports, reIconColorCode);

        // Each branch first checks whether the current activity is already the target screen and
        // returns if so, which keeps the same screen from being pushed on top of itself.
        View.OnClickListener onClickListener = v -> {

            if (v.getId() == R.id.ivDrawerHome)
            {
                if (activity instanceof MainActivity)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so
                // MainActivity becomes the only one left and back then leaves the app rather than
                // returning here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            } else if (v.getId() == R.id.layAppInfo)
            {
                // The store app's market scheme is tried first; if no installed app handles it,
                // startActivity throws ActivityNotFoundException and the web store page opens
                // instead.
                final String appPackageName = getPackageName();
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return;
            } else if (v.getId() == R.id.tvDrawerVehicles)
            {
                if (activity instanceof ActivityVehicleFilter)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                // When the login's minimizeApp flag is set, this entry calls
                // MinimizeApp.loadVehicle with false, while the monitor entry below passes true;
                // otherwise the filter screen opens.
                if (loginResponse.minimizeApp)
                    minimizeApp.loadVehicle(false);
                else
                    openActivity.open(ActivityVehicleFilter.class, false);
                return;
            } else if (v.getId() == R.id.tvDrawerDrivers)
            {
                if (activity instanceof ActivityDriverFilter)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                if (loginResponse.minimizeApp)
                    minimizeApp.loadDrivers();
                else
                    openActivity.open(ActivityDriverFilter.class, false);
                return;
            } else if (v.getId() == R.id.tvDrawerAlarms)
            {
                if (activity instanceof ActivityAlarmFilter)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                if (loginResponse.minimizeApp)
                    minimizeApp.loadAlarms();
                else
                    openActivity.open(ActivityAlarmFilter.class, false);
                return;
            } else if (v.getId() == R.id.tvDrawerNotifications)
            {
                if (activity instanceof ActivityNotificationGroups)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                // Notifications, waybills, reports and settings have no minimizeApp branch and
                // open their screen directly.
                openActivity.open(ActivityNotificationGroups.class, false);
                return;
            } else if (v.getId() == R.id.tvDrawerMonitor)
            {
                if (activity instanceof ActivityLiveVehicleFilter)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                if (loginResponse.minimizeApp)
                    minimizeApp.loadVehicle(true);
                else
                    openActivity.open(ActivityLiveVehicleFilter.class, false);
                return;
            } else if (v.getId() == R.id.tvDrawerWaybills)
            {
                if (activity instanceof ActivityWaybillFilter)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                openActivity.open(ActivityWaybillFilter.class, false);
                return;
            } else if (v.getId() == R.id.tvDrawerReports)
            {
                if (activity instanceof ActivityReportFilter)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                openActivity.open(ActivityReportFilter.class, false);
                return;
            } else if (v.getId() == R.id.tvDrawerSettings)
            {
                if (activity instanceof ActivityPreferences)
                {
                    System.out.println("activity instanceof " + activity.getClass().getSimpleName());
                    return;
                }
                openActivity.open(ActivityPreferences.class, false);
                return;
            }


        };

        ivDrawerHome.setOnClickListener(onClickListener);
        tvDrawerVehicles.setOnClickListener(onClickListener);
        tvDrawerDrivers.setOnClickListener(onClickListener);
        tvDrawerAlarms.setOnClickListener(onClickListener);
        tvDrawerNotifications.setOnClickListener(onClickListener);
        tvDrawerMonitor.setOnClickListener(onClickListener);
        tvDrawerWaybills.setOnClickListener(onClickListener);
        tvDrawerReports.setOnClickListener(onClickListener);
        tvDrawerSettings.setOnClickListener(onClickListener);
        layAppInfo.setOnClickListener(onClickListener);

        // Both string ids serve as the accessibility descriptions for opening and closing the
        // drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.app_name, R.string.app_name)
        {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
            }

            /**
             * Called when the drawer's position changes; moves the main content along with it.
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 when closed to 1 when open, so with a 300 px drawer at
                // half open the content moves 150 px; the isRTL preference flips the sign so it
                // moves left instead.
                if (sharedPrefsHelper.get("isRTL", false))
                {
                    mainContent.setTranslationX(-slideOffset * leftDrawer.getWidth());
                    // Bringing the drawer to the front and requesting layout keeps it drawn above
                    // the translated content.
                    drawerLayout.bringChildToFront(drawerView);
                    drawerLayout.requestLayout();

                } else
                {
                    mainContent.setTranslationX(slideOffset * leftDrawer.getWidth());
                    drawerLayout.bringChildToFront(drawerView);
                    drawerLayout.requestLayout();
                }

            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);

                // The badge is hidden when the count is zero or negative, and both its visibility
                // and text are refreshed each time the drawer opens.
                tvNotifBadgeDrawer.setVisibility(unreadNotifCount > 0 ? View.VISIBLE : View.GONE);
                tvNotifBadgeDrawer.setText(String.valueOf(unreadNotifCount));
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Calling syncState after state restore makes the toggle's indicator match whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The toggle gets the new configuration so its indicator follows the change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first; only a press with the drawer already closed reaches
        // the normal back handling.
        if (drawerLayout.isDrawerOpen(leftDrawer))
        {
            drawerLayout.closeDrawers();
        } else
            super.onBackPressed();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
