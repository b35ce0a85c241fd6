/*
 * Builds a vehicle action menu on the activity's bmb3 button and sends each tap to a vehicle
 * screen. The constructor loads localized labels, adds one builder per button place with matching
 * icon and label, and installs the click listener. showBoomMenu must supply a vehicle before the
 * menu opens, because the listener reads the vehicle from a field that only showBoomMenu sets.
 * Target screens get the vehicle through their static fields, which are set before startActivity.
 */
package com.app.iTrackFMS.util;

import android.content.Intent;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.vehicle.ActivityMap;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleEvents;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleTrips;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivitySensersInfo;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivityTraceMap;
import com.app.iTrackFMS.model.VehicleFilter;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListener;

public class BoomMenuSetup {

    AppCompatActivity activity;
    private BoomMenuButton bmb3;
    /**
     * Null until showBoomMenu runs, and every click case dereferences it.
     */
    VehicleFilter vehicleFilter;

    /**
     * These cursors are static, so they persist across instances. They advance together and both
     * arrays hold seven entries, so each icon stays paired with its label even after the cursors
     * wrap.
     */
    private static int imageResourceIndex = 0;
    private static int textResourceIndex = 0;

    /**
     * The order here must match textResources and the switch indexes. Index 0 is the close icon.
     */
    private static int[] imageResources = {
            R.mipmap.ic_boom_close,
            R.mipmap.ic_boom_history,
            R.mipmap.ic_boom_last_location,
            R.mipmap.ic_boom_last24h_trips,
            R.mipmap.ic_boom_alarm,
            R.mipmap.ic_boom_sensors,
            R.mipmap.ic_boom_trace
    };

    private static String[] textResources = {
            "Exit",
            "View History",
            "Last Location",
            "Last 24h Trips",
            "View Alarms",
            "View Sensors Info",
            "View Trace Info"
    };

    public BoomMenuSetup(AppCompatActivity activity) {
        this.activity = activity;

        // This replaces the shared static array with localized strings in the same order, so each
        // new instance overwrites the labels for all instances.
        textResources = new String[]{
                activity.getResources().getString(R.string.str209),
                activity.getResources().getString(R.string.str92),
                activity.getResources().getString(R.string.str91),
                activity.getResources().getString(R.string.str15),
                activity.getResources().getString(R.string.str56),
                activity.getResources().getString(R.string.str156),
                activity.getResources().getString(R.string.str157)
        };

        bmb3 = activity.findViewById(R.id.bmb3);
        // Builders are added before any boom, so the menu shows one icon and label per button
        // place.
        initBmb(bmb3);
        bmb3.setShareLine1Color(Color.BLACK);
        bmb3.setShareLine2Color(Color.BLACK);
        bmb3.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                System.out.println("-- boom clicked : " + index + "  button: " + boomButton.getId());
                // The index is the button's position in the builder order. Index 0, the close
                // button, matches no case, so no screen starts.
                switch (index) {
                    case 1:
                        // ActivityMap reads the vehicle from this static field. The extra marks
                        // the request as a last-position view.
                        ActivityMap.selectedVehicleID = vehicleFilter.id;
                        Intent intent = new Intent(activity, ActivityMap.class);
                        intent.putExtra("isForLastPos", true);
                        activity.startActivity(intent);
                        break;
                    case 2:
                        // This case opens no screen here and passes the vehicle id to
                        // GetLatestState instead.
                        new GetLatestState(activity).getVehicleLatestState(vehicleFilter.id);
                        break;
                    case 3:
                        ActivityMap.selectedVehicleID = vehicleFilter.id;
                        Intent selectVehicleLastPath = new Intent(activity, ActivityVehicleTrips.class);
                        activity.startActivity(selectVehicleLastPath);
                        break;
                    case 4:
                        // The events screen gets the whole filter object, not just the id.
                        ActivityVehicleEvents.selectedVehicleFilter = vehicleFilter;
                        Intent eventIntent = new Intent(activity, ActivityVehicleEvents.class);
                        activity.startActivity(eventIntent);
                        break;
                    case 5:
                        // The sensors screen needs the plate number as well as the id.
                        ActivitySensersInfo.selectedVehicleID = vehicleFilter.id;
                        ActivitySensersInfo.selectedVehiclePlateNo = vehicleFilter.plateNo;
                        activity.startActivity(new Intent(activity, ActivitySensersInfo.class));
                        break;
                    case 6:
                        ActivityTraceMap.selectedVehicleID = vehicleFilter.id;
                        ActivityTraceMap.selectedVehicleFilter = vehicleFilter;
                        activity.startActivity(new Intent(activity, ActivityTraceMap.class));
                        break;
                }
            }

            // These callbacks are empty, but OnBoomListener requires all of them.
            @Override
            public void onBackgroundClick() {

            }

            @Override
            public void onBoomWillHide() {

            }

            @Override
            public void onBoomDidHide() {

            }

            @Override
            public void onBoomWillShow() {

            }

            @Override
            public void onBoomDidShow() {

            }
        });
    }

    /**
     * The vehicle is stored before boom() because a later tap reads this field.
     */
    public void showBoomMenu(VehicleFilter vehicleFilter) {
        this.vehicleFilter = vehicleFilter;
        bmb3.boom();
    }

    private BoomMenuButton initBmb(BoomMenuButton boomMenuButton) {
        // The number of builders comes from the button-place setting on the layout's bmb3, not
        // from the array lengths.
        for (int i = 0; i < boomMenuButton.getButtonPlaceEnum().buttonNumber(); i++)
            boomMenuButton.addBuilder(new TextOutsideCircleButton.Builder()
                    .highlightedColorRes(android.R.color.transparent)
                    .normalColorRes(android.R.color.transparent)
                    .normalImageRes(getImageResource())
                    .normalText(getTextResource())
                    .isRound(true)
                    .shadowRadius(0));
        return boomMenuButton;
    }

    /**
     * Returns the current icon and advances the cursor. When the cursor reaches the end it resets
     * first, so the eighth call returns the first icon again.
     */
    static int getImageResource() {
        if (imageResourceIndex >= imageResources.length) imageResourceIndex = 0;
        return imageResources[imageResourceIndex++];
    }

    /**
     * This method is not static, but it advances the shared static cursor and reads the shared
     * array the same way as getImageResource.
     */
    String getTextResource() {
        if (textResourceIndex >= textResources.length) textResourceIndex = 0;
        return textResources[textResourceIndex++];
    }
}
