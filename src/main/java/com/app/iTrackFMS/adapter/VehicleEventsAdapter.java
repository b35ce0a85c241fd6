/*
 * Shows a list of KeyValue pairs, one row per pair, with the key in the event-name text and the
 * value in the count text.
 */
package com.app.iTrackFMS.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.KeyValue;

import java.util.ArrayList;

public class VehicleEventsAdapter extends ArrayAdapter<KeyValue> {
    Activity activity;
    ArrayList<KeyValue> keyValues;

    public VehicleEventsAdapter(Activity activity, ArrayList<KeyValue> keyValues) {
        // No items go to the base adapter; getCount and getView read keyValues, the caller's own
        // list, so changes to it appear on the next redraw.
        super(activity, R.layout.vehicle_event_list_row);
        this.activity = activity;
        this.keyValues = keyValues;
    }

    @Override
    public int getCount() {
        return keyValues.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates a row and caches its child lookups only for a new row; recycled rows take the
        // holder from the plain tag.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.vehicle_event_list_row, null);
            viewHolder = new ViewHolder();

            viewHolder.tvVehicleEventName = view.findViewById(R.id.tvVehicleEventName);
            viewHolder.tvVehicleEventCount = view.findViewById(R.id.tvVehicleEventCount);

            view.setTag(viewHolder);

            view.setTag(R.id.tvVehicleEventName, viewHolder.tvVehicleEventName);
            view.setTag(R.id.tvVehicleEventCount, viewHolder.tvVehicleEventCount);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both texts are set on every bind so recycled rows never keep an earlier pair's text.
        viewHolder.tvVehicleEventName.setText(keyValues.get(position).key);
        viewHolder.tvVehicleEventCount.setText(keyValues.get(position).value);

        return view;
    }

    static class ViewHolder {
        TextView tvVehicleEventName;
        TextView tvVehicleEventCount;

    }
}
