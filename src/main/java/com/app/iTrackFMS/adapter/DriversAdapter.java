/*
 * Lists drivers with their vehicle, name and mileage, and lets the user narrow the list by name or
 * open a driver's events or profile screen. The adapter keeps two lists: the caller's list, which
 * it displays and which filter() empties and refills, and a private copy taken at construction,
 * which filter() searches. Because of that copy, an empty query brings back every original driver.
 * A click hands the chosen driver's id to the target activity through a static field before
 * starting it. Rows are recycled through a ViewHolder, and the "ar" language setting mirrors the
 * labels and the info block.
 */
package com.app.iTrackFMS.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.driver.ActivityDriverEvents;
import com.app.iTrackFMS.activity.driver.ActivityDriverProfile;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.model.DriverFilter;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Locale;

public class DriversAdapter extends ArrayAdapter<DriverFilter> implements ApiCallBack {

    Activity activity;
    ArrayList<DriverFilter> driverFilters;
    /**
     * This copy is filled once in the constructor and not updated afterwards. filter() always
     * searches it, not the list currently on screen.
     */
    ArrayList<DriverFilter> driverFiltersOrig;
    SharedPrefsHelper sharedPrefsHelper;

    public DriversAdapter(Activity activity, ArrayList<DriverFilter> driverFilters) {
        super(activity, R.layout.driver_list_row);
        this.activity = activity;
        this.driverFilters = driverFilters;
        driverFiltersOrig = new ArrayList<>();
        driverFiltersOrig.addAll(driverFilters);
        // The helper is obtained once and read on every bind for the language key.
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    @Override
    public int getCount() {
        return driverFilters.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no recycled row, so one is inflated and all ten views
        // are looked up once. Later binds read them back from the unkeyed tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.driver_list_row, null);

            holder = new ViewHolder();
            holder.layDrInfo = convertView.findViewById(R.id.layDrInfo);
            holder.tvDrLbl1 = convertView.findViewById(R.id.tvDrLbl1);
            holder.tvDrLbl2 = convertView.findViewById(R.id.tvDrLbl2);
            holder.tvDrLbl3 = convertView.findViewById(R.id.tvDrLbl3);
            holder.tvVehicleNo = convertView.findViewById(R.id.tvVehicleNo);
            holder.tvDriverName = convertView.findViewById(R.id.tvDriverName);
            holder.tvOdometer = convertView.findViewById(R.id.tvOdometer);
            holder.tvMoreDetails = convertView.findViewById(R.id.tvMoreDetails);
            holder.tvViewEvents = convertView.findViewById(R.id.tvViewEvents);
            holder.tvNoOfRecords = convertView.findViewById(R.id.tvNoOfRecords);


            // The holder lives in the unkeyed tag that the else branch reads back. The keyed tags
            // below do not replace it.
            convertView.setTag(holder);

            convertView.setTag(R.id.layDrInfo, holder.layDrInfo);
            convertView.setTag(R.id.tvDrLbl1, holder.tvDrLbl1);
            convertView.setTag(R.id.tvDrLbl2, holder.tvDrLbl2);
            convertView.setTag(R.id.tvDrLbl3, holder.tvDrLbl3);
            convertView.setTag(R.id.tvVehicleNo, holder.tvVehicleNo);
            convertView.setTag(R.id.tvDriverName, holder.tvDriverName);
            convertView.setTag(R.id.tvOdometer, holder.tvOdometer);

            convertView.setTag(R.id.tvMoreDetails, holder.tvMoreDetails);
            convertView.setTag(R.id.tvViewEvents, holder.tvViewEvents);
            convertView.setTag(R.id.tvNoOfRecords, holder.tvNoOfRecords);

        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the record count, so it reads like a header. It uses the
        // current filtered size: for example, 3 matches give "3 " followed by str95. Every other
        // row sets the view to GONE, so a recycled first row does not carry the count along.
        if (position == 0) {
            holder.tvNoOfRecords.setVisibility(View.VISIBLE);
            holder.tvNoOfRecords.setText(driverFilters.size() + " " + activity.getResources().getString(R.string.str95));
        } else {
            holder.tvNoOfRecords.setVisibility(View.GONE);
        }

        // When lang_key is "ar" (the default is "en"), the six labels and the info layout are each
        // rotated 180 degrees about the vertical axis, which mirrors them horizontally.
        if (sharedPrefsHelper.get("lang_key", "en").equalsIgnoreCase("ar")) {
            holder.tvDrLbl1.setRotationY(180);
            holder.tvDrLbl2.setRotationY(180);
            holder.tvDrLbl3.setRotationY(180);
            holder.tvVehicleNo.setRotationY(180);
            holder.tvDriverName.setRotationY(180);
            holder.tvOdometer.setRotationY(180);
            holder.layDrInfo.setRotationY(180);
        }

        holder.tvVehicleNo.setText(driverFilters.get(position).vehicle_name);
        holder.tvDriverName.setText(driverFilters.get(position).name);
        // mileage is shown as-is in tvOdometer.
        holder.tvOdometer.setText(driverFilters.get(position).mileage);

        // One listener serves both links and branches on the id of the clicked view. It captures
        // position at bind time, so it acts on the driver this row showed when it was bound.
        View.OnClickListener linkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tvViewEvents:
                        // The id is passed through a static field on the target activity instead
                        // of an Intent extra, so it must be set before startActivity.
                        ActivityDriverEvents.selectedDriverID = driverFilters.get(position).id;
                        activity.startActivity(new Intent(activity, ActivityDriverEvents.class));
                        break;
                    case R.id.tvMoreDetails:
                        ActivityDriverProfile.selectedDriverID = driverFilters.get(position).id;
                        activity.startActivity(new Intent(activity, ActivityDriverProfile.class));
                        break;

                }
            }
        };
        holder.tvMoreDetails.setOnClickListener(linkClickListener);
        holder.tvViewEvents.setOnClickListener(linkClickListener);


        return convertView;
    }


    static class ViewHolder {

        LinearLayout layDrInfo;
        TextView tvDrLbl1;
        TextView tvDrLbl2;
        TextView tvDrLbl3;

        TextView tvVehicleNo;
        TextView tvDriverName;
        TextView tvOdometer;
        TextView tvMoreDetails;
        TextView tvViewEvents;
        TextView tvNoOfRecords;

    }

    @Override
    public void fetchDataCallback(String status, String url, String response) {

        if (url.equalsIgnoreCase("api/v1/vehicle/latest-state")) {

        }

    }

    /**
     * Empties the displayed list and refills it from the constructor-time copy. An empty query
     * restores every driver. Otherwise, a driver stays when its lower-cased name contains the
     * lower-cased query, so "two" keeps "Fleet Two". Lower-casing uses the device's default
     * locale.
     */
    public void filter(String query) {

        driverFilters.clear();


        query = query.toLowerCase(Locale.getDefault());
        System.out.println("---allpostsize: " + driverFiltersOrig.size());
        if (query.length() == 0) {
            driverFilters.addAll(driverFiltersOrig);
        } else {


            for (DriverFilter driver : driverFiltersOrig) {
                if (driver.name.toLowerCase(Locale.getDefault()).contains(query)) {
                    driverFilters.add(driver);
                }
            }
        }
        // The redraw picks up the new count and rows, including the record count shown on the
        // first row.
        notifyDataSetChanged();
        System.out.println("--filter called");
    }
}
