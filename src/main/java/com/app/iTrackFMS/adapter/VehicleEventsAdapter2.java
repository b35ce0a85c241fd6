/*
 * Lists vehicle events as striped rows showing speed, plate number and date, with an underlined
 * link that opens a map dialog at the event's coordinates. Rows are recycled through a view
 * holder, and items are read straight from the caller's list.
 */
package com.app.iTrackFMS.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.VehicleEvent;
import com.app.iTrackFMS.util.MapDialog;

import java.util.ArrayList;

public class VehicleEventsAdapter2 extends ArrayAdapter<VehicleEvent> {
    AppCompatActivity activity;
    ArrayList<VehicleEvent> vehicleEvents;

    public VehicleEventsAdapter2(AppCompatActivity activity, ArrayList<VehicleEvent> vehicleEvents) {
        // The base adapter gets no items, so getCount and getView use vehicleEvents instead.
        super(activity, R.layout.vehicle_event_list_row2);
        this.activity = activity;
        this.vehicleEvents = vehicleEvents;
    }

    @Override
    public int getCount() {
        return vehicleEvents.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.vehicle_event_list_row2, null);
            viewHolder = new ViewHolder();

            viewHolder.tvSpeed = view.findViewById(R.id.tvSpeed);
            viewHolder.tvSpeedLimit = view.findViewById(R.id.tvSpeedLimit);
            viewHolder.tvLocation = view.findViewById(R.id.tvLocation);
            viewHolder.tvDriver = view.findViewById(R.id.tvDriver);

            view.setTag(viewHolder);

            view.setTag(R.id.tvSpeed, viewHolder.tvSpeed);
            view.setTag(R.id.tvSpeedLimit, viewHolder.tvSpeedLimit);
            view.setTag(R.id.tvLocation, viewHolder.tvLocation);
            view.setTag(R.id.tvDriver, viewHolder.tvDriver);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Stripes rows by position: even rows white, odd rows light gray. Both branches set a
        // color because a recycled row keeps its old background.
        if (position % 2 == 0)
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else
            view.setBackgroundColor(Color.parseColor("#EEEEEE"));

        viewHolder.tvSpeed.setText(vehicleEvents.get(position).speed);
        // tvDriver shows the plate number and tvSpeedLimit shows the event date, whatever the ids
        // suggest.
        viewHolder.tvDriver.setText(vehicleEvents.get(position).plateNo);
        viewHolder.tvSpeedLimit.setText(vehicleEvents.get(position).date);

        // The str44 text gets one underline span over its full length so it reads as a link.
        SpannableString content = new SpannableString(activity.getResources().getString(R.string.str44));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        viewHolder.tvLocation.setText(content);

        // A new listener per bind captures this position. MapDialog receives the event's latitude
        // and longitude, the plate number, and the event name and date joined by "-".
        viewHolder.tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MapDialog(activity).showMapDialog(vehicleEvents.get(position).position_latitude, vehicleEvents.get(position).position_longitude, vehicleEvents.get(position).plateNo,vehicleEvents.get(position).event_name+"-"+vehicleEvents.get(position).date);
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView tvSpeed;
        TextView tvDriver;
        TextView tvLocation;
        TextView tvSpeedLimit;
    }
}
