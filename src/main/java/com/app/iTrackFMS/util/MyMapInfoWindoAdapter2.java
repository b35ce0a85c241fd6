package com.app.iTrackFMS.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.VehicleFilter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * The info window of a vehicle on the live map: the plate, then engine status and door number,
 * then speed, each only while its "show_..._monitor" preference (set in the live map's info
 * filter) is 1, the default. The vehicle is the marker's tag, set by MyClusterRenderer.
 */
public class MyMapInfoWindoAdapter2 implements GoogleMap.InfoWindowAdapter {

    Activity activity;

    public MyMapInfoWindoAdapter2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        VehicleFilter vehicle = (VehicleFilter) marker.getTag();
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();

        View v = activity.getLayoutInflater().inflate(R.layout.custom_marker_window, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView snippet1 = (TextView) v.findViewById(R.id.snippet1);
        TextView snippet2 = (TextView) v.findViewById(R.id.snippet2);

        if (sharedPrefsHelper.get("show_liecence_no_monitor", 1) == 1) {
            title.setText(vehicle.plateNo);
        } else {
            title.setVisibility(View.GONE);
        }

        ArrayList<String> statusAndDoor = new ArrayList<>();
        if (sharedPrefsHelper.get("show_engine_status_monitor", 1) == 1) {
            statusAndDoor.add(activity.getResources().getString(R.string.str125) + " : " + vehicle.status);
        }
        if (sharedPrefsHelper.get("show_door_no_monitor", 1) == 1) {
            statusAndDoor.add("Door No : " + DATA.convertNullToDashStr(vehicle.doorNo));
        }
        if (statusAndDoor.isEmpty()) {
            snippet1.setVisibility(View.GONE);
        } else {
            snippet1.setText(TextUtils.join(", ", statusAndDoor));
        }

        if (sharedPrefsHelper.get("show_speed_monitor", 1) == 1) {
            snippet2.setText(activity.getResources().getString(R.string.str185) + " : " + DATA.getSpeed(vehicle.speed, activity));
        } else {
            snippet2.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not used: getInfoWindow gives the whole window.
        return null;
    }
}
