/*
 * Shows one row per hour with its time label, its maximum speed and its average speed, and lets
 * the user narrow the rows by a substring of the time label. The displayed list is the caller's
 * list, held by reference and rewritten by filter(). A copy taken in the constructor is the source
 * that every filter() call searches.
 */
package com.app.iTrackFMS.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.HourlySpeedBean;

import java.util.ArrayList;
import java.util.Locale;

public class HourlySpeedAdapter extends ArrayAdapter<HourlySpeedBean> {

    Activity activity;
    /**
     * This list is public and is the same object the caller passed in. filter() clears and refills
     * it.
     */
    public ArrayList<HourlySpeedBean> hourlySpeedBeans;
    /**
     * This copy is taken once at construction and restored in full when the query is empty.
     */
    public ArrayList<HourlySpeedBean> hourlySpeedBeansOrig;

    public HourlySpeedAdapter(Activity activity, ArrayList<HourlySpeedBean> hourlySpeedBeans) {
        super(activity, R.layout.lv_hourly_speed_row);
        this.activity = activity;
        this.hourlySpeedBeans = hourlySpeedBeans;

        hourlySpeedBeansOrig = new ArrayList<>();
        hourlySpeedBeansOrig.addAll(hourlySpeedBeans);
    }

    @Override
    public int getCount() {
        return hourlySpeedBeans.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            // A null convertView means there is no recycled row, so one is inflated and its three
            // views are found once. Later binds reuse them from the tag.
            convertView = mInflater.inflate(R.layout.lv_hourly_speed_row, null);

            holder = new ViewHolder();
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            holder.tvMaxSpeed = convertView.findViewById(R.id.tvMaxSpeed);
            holder.tvAvgSpeed = convertView.findViewById(R.id.tvAvgSpeed);


            convertView.setTag(holder);


        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }


        holder.tvTime.setText(hourlySpeedBeans.get(position).hourTime);
        holder.tvMaxSpeed.setText(String.valueOf(hourlySpeedBeans.get(position).maxSpeed));
        // The average is shown to two decimals in the device locale, so 42.456 becomes "42.46", or
        // "42,46" where the comma is the decimal mark.
        holder.tvAvgSpeed.setText(String.format(Locale.getDefault(), "%.2f", hourlySpeedBeans.get(position).avgSpeed));


        return convertView;
    }


    static class ViewHolder {

        TextView tvTime;
        TextView tvMaxSpeed;
        TextView tvAvgSpeed;
    }

    /**
     * A row is kept when its hourTime contains the query, ignoring case. For example, "10" keeps
     * both "10:00" and "21:10". An empty query brings back every original row.
     */
    public void filter(String query) {

        hourlySpeedBeans.clear();


        query = query.toLowerCase(Locale.getDefault());
        if (query.length() == 0) {
            hourlySpeedBeans.addAll(hourlySpeedBeansOrig);
        } else {


            for (HourlySpeedBean hourlySpeedBean : hourlySpeedBeansOrig) {
                if (hourlySpeedBean.hourTime.toLowerCase(Locale.getDefault()).contains(query)) {
                    hourlySpeedBeans.add(hourlySpeedBean);
                }
            }
        }
        // This makes the list redraw with the refilled rows and the new count.
        notifyDataSetChanged();
    }


}
