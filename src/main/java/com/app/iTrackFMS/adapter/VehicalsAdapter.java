/*
 * Binds a list of vehicles to rows that show plate, driver, odometer and speed, and turns each
 * row's action labels into navigation to map, trip, event, sensor and trace screens, a
 * latest-state lookup, a share-link request, or an immobilize, mobilize or cancel dialog. The
 * constructor keeps the caller's list as the live list and also takes a snapshot of it. filter
 * rebuilds the live list from that snapshot and notifies the view, so getCount and getView reflect
 * the last search. Command state for each vehicle is read from SharedPrefsHelper on every bind,
 * both for the button label and for the dialog chosen on click.
 */
package com.app.iTrackFMS.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.vehicle.ActivityMap;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleEvents;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleTrips;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivitySensersInfo;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivityTraceMap;
import com.app.iTrackFMS.activity.vehicle.sensors.ImmobilizeVehicle;
import com.app.iTrackFMS.model.VehicleFilter;
import com.app.iTrackFMS.util.GetLatestState;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Locale;

public class VehicalsAdapter extends ArrayAdapter<VehicleFilter> {
    AppCompatActivity activity;
    /**
     * Live list shown by the adapter; it is the same object the caller passed in, so filter clears
     * and refills the caller's list too.
     */
    ArrayList<VehicleFilter> vehicleFilters;
    /**
     * Snapshot taken at construction that filter searches; items added to the caller's list
     * afterwards are not in it, so they drop out after the next filter call.
     */
    ArrayList<VehicleFilter> vehicleFiltersOrig;
    SharedPrefsHelper sharedPrefsHelper;

    public VehicalsAdapter(AppCompatActivity activity, ArrayList<VehicleFilter> vehicleFilters) {
        // The base ArrayAdapter is given no items, which is why getCount and getView read
        // vehicleFilters directly.
        super(activity, R.layout.vehical_list_row);

        this.activity = activity;
        this.vehicleFilters = vehicleFilters;
        vehicleFiltersOrig = new ArrayList<>();
        // addAll copies the element references into a new list, so a later clear() on the live
        // list leaves this snapshot intact.
        this.vehicleFiltersOrig.addAll(vehicleFilters);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    @Override
    public int getCount() {
        return vehicleFilters.size();
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View rowView;

        // A new row is inflated only when the ListView has none to recycle; the holder caches the
        // child lookups so recycled rows skip findViewById.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.vehical_list_row, null);
            viewHolder = new ViewHolder();
            viewHolder.tvVehLbl1 = rowView.findViewById(R.id.tvVehLbl1);
            viewHolder.tvVehLbl2 = rowView.findViewById(R.id.tvVehLbl2);
            viewHolder.tvVehLbl3 = rowView.findViewById(R.id.tvVehLbl3);
            viewHolder.tvVehLbl4 = rowView.findViewById(R.id.tvVehLbl4);
            viewHolder.tvVehicleNo = rowView.findViewById(R.id.tvVehicleNo);
            viewHolder.tvDriverName = rowView.findViewById(R.id.tvDriverName);
            viewHolder.tvOdometer = rowView.findViewById(R.id.tvOdometer);
            viewHolder.tvViewHistory = rowView.findViewById(R.id.tvViewHistory);
            viewHolder.tvViewLoastLocation = rowView.findViewById(R.id.tvViewLoastLocation);
            viewHolder.tvViewTodayTrip = rowView.findViewById(R.id.tvViewTodayTrip);
            viewHolder.tvViewEvents = rowView.findViewById(R.id.tvViewEvents);
            viewHolder.tvNoOfRecords = rowView.findViewById(R.id.tvNoOfRecords);
            viewHolder.layIndoCont = rowView.findViewById(R.id.layIndoCont);
            viewHolder.tvViewSensorsInfo = rowView.findViewById(R.id.tvViewSensorsInfo);
            viewHolder.tvViewTraceInfo = rowView.findViewById(R.id.tvViewTraceInfo);
            viewHolder.tvSpeed = rowView.findViewById(R.id.tvSpeed);
            viewHolder.tvSendCommands = rowView.findViewById(R.id.tvSendCommands);
            viewHolder.tvSahreLink = rowView.findViewById(R.id.tvSahreLink);

            // The plain tag holds the holder, which the recycle branch below reads back; the keyed
            // tags that follow are stored separately and do not replace it.
            rowView.setTag(viewHolder);

            rowView.setTag(R.id.tvVehLbl1, viewHolder.tvVehLbl1);
            rowView.setTag(R.id.tvVehLbl2, viewHolder.tvVehLbl2);
            rowView.setTag(R.id.tvVehLbl3, viewHolder.tvVehLbl3);
            rowView.setTag(R.id.tvVehLbl4, viewHolder.tvVehLbl4);
            rowView.setTag(R.id.tvVehicleNo, viewHolder.tvVehicleNo);
            rowView.setTag(R.id.tvDriverName, viewHolder.tvDriverName);
            rowView.setTag(R.id.tvOdometer, viewHolder.tvOdometer);
            rowView.setTag(R.id.tvViewHistory, viewHolder.tvViewHistory);
            rowView.setTag(R.id.tvViewLoastLocation, viewHolder.tvViewLoastLocation);
            rowView.setTag(R.id.tvViewTodayTrip, viewHolder.tvViewTodayTrip);
            rowView.setTag(R.id.tvViewEvents, viewHolder.tvViewEvents);
            rowView.setTag(R.id.tvNoOfRecords, viewHolder.tvNoOfRecords);
            rowView.setTag(R.id.layIndoCont, viewHolder.layIndoCont);
            rowView.setTag(R.id.tvViewSensorsInfo, viewHolder.tvViewSensorsInfo);
            rowView.setTag(R.id.tvViewTraceInfo, viewHolder.tvViewTraceInfo);
            rowView.setTag(R.id.tvSpeed, viewHolder.tvSpeed);
            rowView.setTag(R.id.tvSendCommands, viewHolder.tvSendCommands);
            rowView.setTag(R.id.tvSahreLink, viewHolder.tvSahreLink);

        } else {
            viewHolder = (ViewHolder) view.getTag();
            rowView = view;
        }

        // The record count appears only in the first row, e.g. 12 vehicles gives "12 " followed by
        // the str95 text. Other rows hide it explicitly because a recycled view may have been the
        // first row before. After filter, the count shown is the filtered size.
        if (position == 0) {
            viewHolder.tvNoOfRecords.setVisibility(View.VISIBLE);
            viewHolder.tvNoOfRecords.setText(vehicleFilters.size() + " " + activity.getResources().getString(R.string.str95));

        } else {
            viewHolder.tvNoOfRecords.setVisibility(View.GONE);
        }
        viewHolder.tvVehicleNo.setText(vehicleFilters.get(position).plateNo);
        viewHolder.tvDriverName.setText(vehicleFilters.get(position).driver);
        viewHolder.tvOdometer.setText(vehicleFilters.get(position).odometer);
        viewHolder.tvSpeed.setText(vehicleFilters.get(position).speed);

        // Mirrors these views horizontally when the stored language is "ar", compared
        // case-insensitively, with "en" as the default.
        if (sharedPrefsHelper.get("lang_key", "en").equalsIgnoreCase("ar")) {
            viewHolder.layIndoCont.setRotationY(180);
            viewHolder.tvVehLbl1.setRotationY(180);
            viewHolder.tvVehLbl2.setRotationY(180);
            viewHolder.tvVehLbl3.setRotationY(180);
            viewHolder.tvVehLbl4.setRotationY(180);
            viewHolder.tvVehicleNo.setRotationY(180);
            viewHolder.tvDriverName.setRotationY(180);
            viewHolder.tvOdometer.setRotationY(180);
            viewHolder.tvSpeed.setRotationY(180);

        }

        // A fresh listener is built on each bind so that it captures this call's position; the
        // clicked view's id selects the action, and all eight action labels share it.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tvViewHistory:
                        // The selected vehicle is set in a static field on ActivityMap before the
                        // activity starts, along with an isForLastPos extra set to true.
                        ActivityMap.selectedVehicleID = vehicleFilters.get(position).id;

                        Intent intent = new Intent(activity, ActivityMap.class);
                        intent.putExtra("isForLastPos", true);
                        activity.startActivity(intent);
                        break;
                    case R.id.tvViewLoastLocation:
                        // Asks GetLatestState for this vehicle's latest state without starting
                        // another screen from here.
                        new GetLatestState(activity).getVehicleLatestState(vehicleFilters.get(position).id);
                        break;
                    case R.id.tvViewTodayTrip:
                        // The trip screen is opened after setting ActivityMap's static vehicle id,
                        // not a field on ActivityVehicleTrips.
                        ActivityMap.selectedVehicleID = vehicleFilters.get(position).id;

                        intent = new Intent(activity, ActivityVehicleTrips.class);
                        activity.startActivity(intent);
                        break;
                    case R.id.tvViewEvents:
                        // The events screen gets the whole VehicleFilter object, not just the id.
                        ActivityVehicleEvents.selectedVehicleFilter = vehicleFilters.get(position);

                        intent = new Intent(activity, ActivityVehicleEvents.class);
                        activity.startActivity(intent);
                        break;

                    case R.id.tvViewSensorsInfo:
                        ActivitySensersInfo.selectedVehicleID = vehicleFilters.get(position).id;
                        ActivitySensersInfo.selectedVehiclePlateNo = vehicleFilters.get(position).plateNo;

                        activity.startActivity(new Intent(activity, ActivitySensersInfo.class));
                        break;
                    case R.id.tvViewTraceInfo:
                        ActivityTraceMap.selectedVehicleID = vehicleFilters.get(position).id;
                        ActivityTraceMap.selectedVehicleFilter = vehicleFilters.get(position);

                        activity.startActivity(new Intent(activity, ActivityTraceMap.class));
                        break;
                    case R.id.tvSendCommands:
                        // Three cases are checked in this order. If the vehicle matches the stored
                        // scheduled-immobilize id, the dialog offers to stop the timer. If it is
                        // in the immobilized set, confirming mobilizes it. Otherwise, confirming
                        // immobilizes it with the flag true. The negative button has no listener,
                        // so it only dismisses. The checks match those used for the label below,
                        // so the label and the dialog agree.
                        if (sharedPrefsHelper.get("immoblize_sheduled_vehicle_id", "").equalsIgnoreCase(vehicleFilters.get(position).id)) {
                            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setMessage(activity.getResources().getString(R.string.str216))
                                    .setPositiveButton(activity.getResources().getString(R.string.str213), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new ImmobilizeVehicle(activity).stopTimer();
                                        }
                                    })
                                    .setNegativeButton(activity.getResources().getString(R.string.str214), null).create().show();

                        } else if (sharedPrefsHelper.getImmobilizedVehicles().contains(vehicleFilters.get(position).id)) {

                            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setMessage(activity.getResources().getString(R.string.str218) + " " + vehicleFilters.get(position).plateNo)
                                    .setPositiveButton(activity.getResources().getString(R.string.str213), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new ImmobilizeVehicle(activity).mobilizeVehicle(vehicleFilters.get(position).id);
                                        }
                                    })
                                    .setNegativeButton(activity.getResources().getString(R.string.str214), null).create().show();
                        } else {
                            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setMessage(activity.getResources().getString(R.string.str217) + " " + vehicleFilters.get(position).plateNo)
                                    .setPositiveButton(activity.getResources().getString(R.string.str213), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new ImmobilizeVehicle(activity).immobilizeVehicle(vehicleFilters.get(position).id, true);
                                        }
                                    })
                                    .setNegativeButton(activity.getResources().getString(R.string.str214), null).create().show();
                        }
                        break;

                    case R.id.tvSahreLink:
                        ((ActivityVehicalList) activity).publicLiveLocation(vehicleFilters.get(position).id);
                        break;
                }
            }
        };


        viewHolder.tvViewHistory.setOnClickListener(listener);
        viewHolder.tvViewLoastLocation.setOnClickListener(listener);
        viewHolder.tvViewTodayTrip.setOnClickListener(listener);
        viewHolder.tvViewEvents.setOnClickListener(listener);
        viewHolder.tvViewSensorsInfo.setOnClickListener(listener);
        viewHolder.tvViewTraceInfo.setOnClickListener(listener);
        viewHolder.tvSendCommands.setOnClickListener(listener);
        viewHolder.tvSahreLink.setOnClickListener(listener);

        // The label follows the same priority as the click dialog: scheduled id first (str215),
        // then the immobilized set (str206), else str208. It is recomputed on every bind because
        // recycled rows keep the previous vehicle's text.
        if (sharedPrefsHelper.get("immoblize_sheduled_vehicle_id", "").equalsIgnoreCase(vehicleFilters.get(position).id)) {
            viewHolder.tvSendCommands.setText(activity.getResources().getString(R.string.str215));

        } else {
            viewHolder.tvSendCommands.setText(sharedPrefsHelper.getImmobilizedVehicles().contains(vehicleFilters.get(position).id) ? activity.getResources().getString(R.string.str206) : activity.getResources().getString(R.string.str208));
        }


        return rowView;
    }

    /**
     * Caches one row's child views; it is stored in the row's plain tag.
     */
    static class ViewHolder {
        TextView tvVehLbl1;
        TextView tvVehLbl2;
        TextView tvVehLbl3;
        TextView tvVehLbl4;
        TextView tvVehicleNo;
        TextView tvDriverName;
        TextView tvOdometer;
        TextView tvViewHistory;
        TextView tvViewLoastLocation;
        TextView tvViewTodayTrip;
        TextView tvViewSensorsInfo;
        TextView tvViewTraceInfo;
        TextView tvViewEvents;
        TextView tvSpeed;
        TextView tvSendCommands;
        TextView tvSahreLink;

        TextView tvNoOfRecords;
        LinearLayout layIndoCont;
    }


    // Filters the list by plate number or event name
    public void filter(String strSearch) {
        // The live list is emptied first, then refilled from the snapshot in its original order.
        vehicleFilters.clear();
        // Both the query and the fields are lowercased with the default locale, giving a
        // case-insensitive substring match. A null query throws NullPointerException here, and a
        // null plateNo or event_name throws in the loop.
        strSearch = strSearch.toLowerCase(Locale.getDefault());
        System.out.println("---allpostsize: " + vehicleFiltersOrig.size());
        // An empty query restores every item from the snapshot.
        if (strSearch.length() == 0) {
            vehicleFilters.addAll(vehicleFiltersOrig);
        } else {
            for (VehicleFilter vehicleFilter : vehicleFiltersOrig) {
                // Example: the query "AB" becomes "ab" and keeps a vehicle with plate "xab-1" even
                // if its event name does not match. Each vehicle is added at most once because the
                // two tests are joined by ||.
                if (vehicleFilter.plateNo.toLowerCase(Locale.getDefault()).contains(strSearch)
                        || vehicleFilter.event_name.toLowerCase(Locale.getDefault()).contains(strSearch)) {
                    vehicleFilters.add(vehicleFilter);
                }
            }
        }
        // Redraws the list, so getCount and the first-row count label reflect the filtered size.
        notifyDataSetChanged();
        System.out.println("--filter called");
    }
}
