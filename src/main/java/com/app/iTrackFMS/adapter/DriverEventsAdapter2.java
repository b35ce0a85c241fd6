/*
 * Renders driver events as list rows in driver_event_list_row2, reusing inflated rows through a
 * ViewHolder kept in the row's tag. For each position, getView shows the vehicle and driver names.
 * It also converts the event's date string from seconds into a formatted timestamp. An underlined
 * str44 label opens a MapDialog at the event's coordinates. The events list is held by reference
 * and counted directly.
 */
package com.app.iTrackFMS.adapter;

import android.app.Activity;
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
import com.app.iTrackFMS.model.DriverEvent;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.MapDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DriverEventsAdapter2 extends ArrayAdapter<DriverEvent> {

    AppCompatActivity activity;
    ArrayList<DriverEvent> driverEvents;

    public DriverEventsAdapter2(AppCompatActivity activity, ArrayList<DriverEvent> driverEvents) {
        // The super call receives only the layout, so the count and the rows come from
        // driverEvents.
        super(activity, R.layout.driver_event_list_row2);
        this.activity = activity;
        this.driverEvents = driverEvents;
    }

    @Override
    public int getCount() {
        return driverEvents.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no recycled row, so one is inflated and its views are
        // found once. Later binds read them back from the unkeyed tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.driver_event_list_row2, null);

            holder = new ViewHolder();
            holder.tvSpeed = convertView.findViewById(R.id.tvSpeed);
            holder.tvSpeedLimit = convertView.findViewById(R.id.tvSpeedLimit);
            holder.tvLocation = convertView.findViewById(R.id.tvLocation);
            holder.tvDriver = convertView.findViewById(R.id.tvDriver);

            // The holder goes in the unkeyed tag that the else branch reads. The keyed tags below
            // are kept apart and do not overwrite it.
            convertView.setTag(holder);

            convertView.setTag(R.id.tvSpeed, holder.tvSpeed);
            convertView.setTag(R.id.tvSpeedLimit, holder.tvSpeedLimit);
            convertView.setTag(R.id.tvLocation, holder.tvLocation);
            convertView.setTag(R.id.tvDriver, holder.tvDriver);

        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get white and odd ones light grey. Setting a colour in both branches
        // stops a recycled row from keeping its old stripe.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }


        // tvSpeed carries the vehicle name and tvDriver carries the driver's name.
        holder.tvSpeed.setText(driverEvents.get(position).vehicle_name);
        holder.tvDriver.setText(driverEvents.get(position).name);


        try {
            // date is a numeric string in seconds, so "12.5" parses to 12500 ms. A null or
            // non-numeric string throws and is caught below, which leaves the cell blank.
            long time = (long) (Double.parseDouble(driverEvents.get(position).date) * 1000);
            Date netDate = (new Date(time));
            // The pattern is fetched fresh from DATA.getDateTimeFmt() on every bind.
            String dateFmt = DATA.getDateTimeFmt();
            SimpleDateFormat sdf = new SimpleDateFormat(dateFmt);

            holder.tvSpeedLimit.setText(sdf.format(netDate));
        } catch (Exception e) {
            e.printStackTrace();
            holder.tvSpeedLimit.setText("");
        }

        SpannableString content = new SpannableString(activity.getResources().getString(R.string.str44));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        holder.tvLocation.setText(content);

        // The map link is wired outside the try block, so every bind sets it. It captures position
        // and passes the driver name and the event name along with the coordinates.
        holder.tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MapDialog(activity).showMapDialog(driverEvents.get(position).position_lat, driverEvents.get(position).position_lon, driverEvents.get(position).name, driverEvents.get(position).event_name);
            }
        });


        return convertView;
    }


    static class ViewHolder {

        TextView tvSpeed;
        TextView tvSpeedLimit;
        TextView tvLocation;
        TextView tvDriver;

    }


}
