/*
 * Renders alarm records as list rows in the driver_event_list_row2 layout, reusing inflated rows
 * through a ViewHolder kept in the row's tag. getView fills each row from the AlarmFilter at its
 * position: the vehicle name, the speed, a formatted timestamp and an underlined str44 label.
 * Clicking that label opens a MapDialog at the alarm's coordinates. The list is held by reference
 * and counted directly, so after changing it the caller has to call notifyDataSetChanged.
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
import com.app.iTrackFMS.model.AlarmFilter;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.MapDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmEventsAdapter2 extends ArrayAdapter<AlarmFilter> {

    AppCompatActivity activity;
    ArrayList<AlarmFilter> alarmFilters;

    public AlarmEventsAdapter2(AppCompatActivity activity, ArrayList<AlarmFilter> alarmFilters) {
        // The super call gets only the layout and no items, so the row count and the row contents
        // both come from alarmFilters.
        super(activity, R.layout.driver_event_list_row2);
        this.activity = activity;
        this.alarmFilters = alarmFilters;
    }

    @Override
    public int getCount() {
        return alarmFilters.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no recycled row, so one is inflated and its views are
        // looked up once. Later calls read them back from the unkeyed tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.driver_event_list_row2, null);

            holder = new ViewHolder();
            holder.tvSpeed = convertView.findViewById(R.id.tvSpeed);
            holder.tvSpeedLimit = convertView.findViewById(R.id.tvSpeedLimit);
            holder.tvLocation = convertView.findViewById(R.id.tvLocation);
            holder.tvDriver = convertView.findViewById(R.id.tvDriver);

            // The unkeyed tag holds the holder that the else branch reads back. The keyed tags
            // below are stored separately and do not replace it.
            convertView.setTag(holder);

            convertView.setTag(R.id.tvSpeed, holder.tvSpeed);
            convertView.setTag(R.id.tvSpeedLimit, holder.tvSpeedLimit);
            convertView.setTag(R.id.tvLocation, holder.tvLocation);
            convertView.setTag(R.id.tvDriver, holder.tvDriver);

        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows alternate colours: even positions (0, 2, ...) are white and odd ones are light
        // grey. Both branches set a colour, so a recycled row never keeps the stripe of its
        // previous position.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }


        // tvSpeed shows the vehicle name and tvDriver shows the speed value, whatever the view ids
        // suggest.
        holder.tvSpeed.setText(alarmFilters.get(position).vehicle_name);
        holder.tvDriver.setText(alarmFilters.get(position).speed);


        try {
            // time is in seconds and Date expects milliseconds, so 1.5 becomes 1500 ms. The cast
            // to long drops any fraction that remains.
            long time = (long) (alarmFilters.get(position).time * 1000);
            Date netDate = (new Date(time));
            // The pattern is fetched from DATA.getDateTimeFmt() on every bind. A pattern that
            // SimpleDateFormat rejects throws here and lands in the catch below.
            String dateFmt = DATA.getDateTimeFmt();
            SimpleDateFormat sdf = new SimpleDateFormat(dateFmt);
            final String dateFormated = sdf.format(netDate);
            holder.tvSpeedLimit.setText(dateFormated);

            // dateFormated is final so the listener can capture it. The dialog gets the alarm's
            // coordinates, the vehicle name, and a "type_name-date" label.
            holder.tvLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MapDialog(activity).showMapDialog(alarmFilters.get(position).position_lat, alarmFilters.get(position).position_lon, alarmFilters.get(position).vehicle_name, alarmFilters.get(position).type_name + "-" + dateFormated);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the time block leaves the date cell empty instead of stopping the
            // list from drawing.
            holder.tvSpeedLimit.setText("");
        }


        // The label is rebuilt on every bind, with an underline spanning its whole length.
        SpannableString content = new SpannableString(activity.getResources().getString(R.string.str44));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        holder.tvLocation.setText(content);

        return convertView;
    }


    static class ViewHolder {

        TextView tvSpeed;
        TextView tvSpeedLimit;
        TextView tvLocation;
        TextView tvDriver;
    }

}
