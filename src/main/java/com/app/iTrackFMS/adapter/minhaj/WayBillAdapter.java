/*
 * Shows waybills in a searchable list and opens a report screen for the one tapped. The
 * constructor keeps the caller's list as the displayed list and copies its items into a second
 * list; filter rebuilds the displayed list from that copy by matching driver or vehicle name, then
 * refreshes the view. getView reuses rows through a ViewHolder, shows the number of displayed
 * records on the first row only, mirrors the row when the saved language is Arabic, and wires the
 * details link to pass the chosen waybill to ActivityWayBillReport through a static field before
 * starting it.
 */
package com.app.iTrackFMS.adapter.minhaj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.waybill.ActivityWayBillReport;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.model.minhaj.WaybillFilter;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Locale;

public class WayBillAdapter extends ArrayAdapter<WaybillFilter> implements ApiCallBack {

	Activity activity;
	/**
	 * The caller's own list; filter clears and refills it in place, so the caller sees the same
	 * contents as the list view.
	 */
	ArrayList<WaybillFilter> waybillFilters;
	SharedPrefsHelper sharedPrefsHelper;
	/**
	 * Snapshot of the items present at construction; every filter pass draws its candidates from
	 * here.
	 */
	ArrayList<WaybillFilter> waybillFiltersOrg;


	public WayBillAdapter(Activity ctx,  ArrayList<WaybillFilter> waybillFilters) {
		super(ctx, R.layout.waybill_list_row);

		this.activity = ctx;
		this.waybillFilters = waybillFilters;
		waybillFiltersOrg = new ArrayList<>();
		waybillFiltersOrg.addAll(waybillFilters);

		this.sharedPrefsHelper = SharedPrefsHelper.getInstance();
	}

	@Override
	public int getCount() {
		return waybillFilters.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.waybill_list_row, null);

			holder = new ViewHolder();
			holder.layWbInfo = (LinearLayout) convertView.findViewById(R.id.layWbInfo);
			holder.tvWBLbl1 = (TextView) convertView.findViewById(R.id.tvWBLbl1);
			holder.tvWBLbl2 = (TextView) convertView.findViewById(R.id.tvWBLbl2);
			holder.tvWBLbl3 = (TextView) convertView.findViewById(R.id.tvWBLbl3);
			holder.tvVehicleNo = (TextView) convertView.findViewById(R.id.tvVehicleNo);
			holder.tvDriverName = (TextView) convertView.findViewById(R.id.tvDriverName);
			holder.tvOdometer = (TextView) convertView.findViewById(R.id.tvOdometer);
			holder.tvMoreDetails = (TextView) convertView.findViewById(R.id.tvMoreDetails);
			holder.tvViewEvents = (TextView) convertView.findViewById(R.id.tvViewEvents);
			holder.tvNoOfRecords = (TextView) convertView.findViewById(R.id.tvNoOfRecords);

			convertView.setTag(holder);
			convertView.setTag(R.id.layWbInfo, holder.layWbInfo);

			convertView.setTag(R.id.tvWBLbl1, holder.tvWBLbl1);
			convertView.setTag(R.id.tvWBLbl2, holder.tvWBLbl2);
			convertView.setTag(R.id.tvWBLbl3, holder.tvWBLbl3);
			convertView.setTag(R.id.tvVehicleNo, holder.tvVehicleNo);
			convertView.setTag(R.id.tvDriverName, holder.tvDriverName);
			convertView.setTag(R.id.tvOdometer, holder.tvOdometer);
			convertView.setTag(R.id.tvMoreDetails, holder.tvMoreDetails);
			convertView.setTag(R.id.tvViewEvents, holder.tvViewEvents);
			convertView.setTag(R.id.tvNoOfRecords, holder.tvNoOfRecords);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first row shows the count, built from the displayed list's size, so 12 items
		// give "12 " followed by string str95; every other row hides the view with GONE so it
		// takes no space.
		if (position == 0) {
			holder.tvNoOfRecords.setVisibility(View.VISIBLE);
			holder.tvNoOfRecords.setText(""+waybillFilters.size()+" "+activity.getResources().getString(R.string.str95));
		}
		else
			holder.tvNoOfRecords.setVisibility(View.GONE);

		// The language check falls back to "en" when unset and ignores case; the mirroring works
		// as in the trip rows, flipping the container and then each label.
		if (sharedPrefsHelper.get("lang_key","en").equalsIgnoreCase("ar"))
		{
			holder.layWbInfo.setRotationY(180);
			holder.tvWBLbl1.setRotationY(180);
			holder.tvWBLbl2.setRotationY(180);
			holder.tvWBLbl3.setRotationY(180);
			holder.tvVehicleNo.setRotationY(180);
			holder.tvDriverName.setRotationY(180);
			holder.tvOdometer.setRotationY(180);
		}

		holder.tvVehicleNo.setText(waybillFilters.get(position).vehicle_name);
		holder.tvDriverName.setText(waybillFilters.get(position).driver_name);
		// The waybill id is the value written into the tvOdometer view.
		holder.tvOdometer.setText(waybillFilters.get(position).id);

		// position is final so the listener, created anew on each bind, refers to the item this
		// row currently shows.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both links share this listener but only tvMoreDetails acts; the selected waybill
				// travels through a static field on ActivityWayBillReport, which has to be set
				// before the activity is started.
				if (view.getId() == R.id.tvMoreDetails) {
					ActivityWayBillReport.waybillFilter = waybillFilters.get(position);
					activity.startActivity(new Intent(activity, ActivityWayBillReport.class));
				}
			}
		};

		holder.tvMoreDetails.setOnClickListener(onClickListener);
		holder.tvViewEvents.setOnClickListener(onClickListener);

		return convertView;
	}

	@Override
	public void fetchDataCallback(String responseTag, String url, String response) {
		url.equalsIgnoreCase("api/v1/vehicle/latest-state");
	}

	static class ViewHolder {
		LinearLayout layWbInfo;
		TextView  tvWBLbl1,tvWBLbl2,tvWBLbl3, tvNoOfRecords,tvVehicleNo,tvDriverName,tvOdometer,tvMoreDetails,tvViewEvents;

	}
	/**
	 * Matches a case-insensitive substring, lowered in the default locale, against driver or
	 * vehicle name: "ab" keeps a vehicle named "CAB-12". An empty string restores every saved
	 * item, and charText must not be null.
	 */
	public void filter(String charText) {
		// Clearing first leaves the displayed list holding only the matches once the loop ends.
		waybillFilters.clear();
		charText = charText.toLowerCase(Locale.getDefault());
		System.out.println("---allpostsize: " + waybillFiltersOrg.size());
		if (charText.length() == 0) {
			waybillFilters.addAll(waybillFiltersOrg);
		} else {
			for (WaybillFilter waybill : waybillFiltersOrg) {
				if (waybill.driver_name.toLowerCase(Locale.getDefault()).contains(charText) || waybill.vehicle_name.toLowerCase(Locale.getDefault()).contains(charText)) {
					waybillFilters.add(waybill);
				}
			}
		}

		// Makes the list view rebind its rows, which also refreshes the record count on the first
		// row.
		notifyDataSetChanged();
		System.out.println("--filter called");
	}
}
