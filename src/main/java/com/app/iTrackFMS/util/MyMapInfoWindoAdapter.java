package com.app.iTrackFMS.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The info window of a vehicle on the positions map: the plate, then speed and status, then the
 * time of the position, read from the marker's title and its snippet "status - date - speed -
 * doorNo" (VehicleFilter.getSnippet). The vehicles of this map carry no door number.
 */
public class MyMapInfoWindoAdapter implements GoogleMap.InfoWindowAdapter {

    Activity activity;

    public MyMapInfoWindoAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View v = activity.getLayoutInflater().inflate(R.layout.custom_marker_window, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView snippet1 = (TextView) v.findViewById(R.id.snippet1);
        TextView snippet2 = (TextView) v.findViewById(R.id.snippet2);

        title.setText(marker.getTitle());

        // The snippet has no date part when the date did not parse: "status - speed - doorNo".
        String[] parts = marker.getSnippet().split(" - ");
        snippet1.setText(String.format("%s : %s, %s : %s", activity.getResources().getString(R.string.str185), parts[parts.length - 2], activity.getResources().getString(R.string.str125), parts[0]));
        if (parts.length == 4) {
            snippet2.setText(parts[1]);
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
