/*
 * Binds each VehicleTrip in a caller-supplied list to a recycled row of the vehical_trip_row
 * layout. getView inflates a row only once, keeps its child views in a ViewHolder stored as the
 * row's tag, and on every call writes the trip's start and end times as formatted dates, its
 * speed, distance, idle and driving values, and a completion label. When the saved language
 * preference is Arabic, the row container and its labels are rotated 180 degrees about the
 * vertical axis. The count is read straight from the list passed to the constructor, so that list
 * is state shared with the caller.
 */
package com.app.iTrackFMS.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.model.VehicleTrip;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VehicleTripsAdapter extends ArrayAdapter<VehicleTrip> implements ApiCallBack {

	Activity activity;
	/**
	 * The caller's list is held by reference, not copied, so any later change the caller makes to
	 * it is what getCount and getView see.
	 */
	ArrayList<VehicleTrip> vehicleTrips;
	SharedPrefsHelper sharedPrefsHelper;



	public VehicleTripsAdapter(Activity ctx,  ArrayList<VehicleTrip> vehicleTrips) {
		// No item list is handed to the superclass, so ArrayAdapter's own storage stays empty and
		// the row count comes from the getCount override instead.
		super(ctx, R.layout.vehical_trip_row);

		this.activity = ctx;
		this.vehicleTrips = vehicleTrips;
		this.sharedPrefsHelper = SharedPrefsHelper.getInstance();
	}

	@Override
	public int getCount() {
		return vehicleTrips.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means there is no row to recycle, so only then is the layout inflated
		// and its children looked up; recycled rows skip every findViewById call.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.vehical_trip_row, null);

			holder = new ViewHolder();
			holder.layRptInfo = (LinearLayout) convertView.findViewById(R.id.layRptInfo);
			holder.tvRptLbl1 = (TextView) convertView.findViewById(R.id.tvRptLbl1);
			holder.tvRptLbl2 = (TextView) convertView.findViewById(R.id.tvRptLbl2);
			holder.tvRptLbl3 = (TextView) convertView.findViewById(R.id.tvRptLbl3);
			holder.tvRptLbl4 = (TextView) convertView.findViewById(R.id.tvRptLbl4);
			holder.tvRptLbl5 = (TextView) convertView.findViewById(R.id.tvRptLbl5);
			holder.tvRptLbl6 = (TextView) convertView.findViewById(R.id.tvRptLbl6);
			holder.tvRptLbl7 = (TextView) convertView.findViewById(R.id.tvRptLbl7);
			holder.tvRptLbl8 = (TextView) convertView.findViewById(R.id.tvRptLbl8);
			holder.tvTripStartTime = (TextView) convertView.findViewById(R.id.tvTripStartTime);
			holder.tvTripEndTime = (TextView) convertView.findViewById(R.id.tvTripEndTime);
			holder.tvTripAvgSpeed = (TextView) convertView.findViewById(R.id.tvTripAvgSpeed);
			holder.tvTripMaxSpeed = (TextView) convertView.findViewById(R.id.tvTripMaxSpeed);
			holder.tvTripDistance = (TextView) convertView.findViewById(R.id.tvTripDistance);
			holder.tvTripIdleTime = (TextView) convertView.findViewById(R.id.tvTripIdleTime);
			holder.tvTripDrivingTime = (TextView) convertView.findViewById(R.id.tvTripDrivingTime);

			holder.tvTripCompleted = (TextView) convertView.findViewById(R.id.tvTripCompleted);
			holder.tvViewTripDetails = (TextView) convertView.findViewById(R.id.tvViewTripDetails);

			// The untagged tag holds the ViewHolder, which the else branch reads back; the keyed
			// tags below also expose each child under its own id, though only the holder is read
			// in this method.
			convertView.setTag(holder);
			convertView.setTag(R.id.layRptInfo, holder.layRptInfo);
			convertView.setTag(R.id.tvRptLbl1, holder.tvRptLbl1);
			convertView.setTag(R.id.tvRptLbl2, holder.tvRptLbl2);
			convertView.setTag(R.id.tvRptLbl3, holder.tvRptLbl3);
			convertView.setTag(R.id.tvRptLbl4, holder.tvRptLbl4);
			convertView.setTag(R.id.tvRptLbl5, holder.tvRptLbl5);
			convertView.setTag(R.id.tvRptLbl6, holder.tvRptLbl6);
			convertView.setTag(R.id.tvRptLbl7, holder.tvRptLbl7);
			convertView.setTag(R.id.tvRptLbl8, holder.tvRptLbl8);
			convertView.setTag(R.id.tvTripStartTime, holder.tvTripStartTime);
			convertView.setTag(R.id.tvTripEndTime, holder.tvTripEndTime);
			convertView.setTag(R.id.tvTripAvgSpeed, holder.tvTripAvgSpeed);
			convertView.setTag(R.id.tvTripMaxSpeed, holder.tvTripMaxSpeed);
			convertView.setTag(R.id.tvTripDistance, holder.tvTripDistance);
			convertView.setTag(R.id.tvTripIdleTime, holder.tvTripIdleTime);
			convertView.setTag(R.id.tvTripDrivingTime, holder.tvTripDrivingTime);
			convertView.setTag(R.id.tvTripCompleted, holder.tvTripCompleted);
			convertView.setTag(R.id.tvViewTripDetails, holder.tvViewTripDetails);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// Times are taken as seconds and scaled to milliseconds: a value of 1.5 becomes 1500
			// ms after the epoch, and the cast to long drops any fraction of a millisecond.
			Date mDate = new Date((long) (vehicleTrips.get(position).startTime * 1000.0));
			// The pattern is fetched from DATA.getDateTimeFmt() on every bind, so a change to it
			// applies to rows bound afterwards.
			SimpleDateFormat sdf = new SimpleDateFormat(DATA.getDateTimeFmt());
			holder.tvTripStartTime.setText(sdf.format(mDate));


			mDate = new Date((long) (vehicleTrips.get(position).endTime * 1000.0));
			sdf = new SimpleDateFormat(DATA.getDateTimeFmt());
			holder.tvTripEndTime.setText(sdf.format(mDate));
		}
		catch (Exception e) {
			// A failure in conversion or formatting is only printed, so the remaining fields of
			// the row are still bound.
			e.printStackTrace();
		}

		// The preference falls back to "en" when it is unset, and "ar" is matched regardless of
		// case.
		if (sharedPrefsHelper.get("lang_key","en").equalsIgnoreCase("ar"))
		{
			// Rotating the container mirrors the order of its children; each label is rotated as
			// well, which turns its own text back to a readable orientation.
			holder.layRptInfo.setRotationY(180);
			holder.tvRptLbl1.setRotationY(180);
			holder.tvRptLbl2.setRotationY(180);
			holder.tvRptLbl3.setRotationY(180);
			holder.tvRptLbl4.setRotationY(180);
			holder.tvRptLbl5.setRotationY(180);
			holder.tvRptLbl6.setRotationY(180);
			holder.tvRptLbl7.setRotationY(180);
			holder.tvRptLbl8.setRotationY(180);
			holder.tvTripStartTime.setRotationY(180);
			holder.tvTripEndTime.setRotationY(180);
			holder.tvTripAvgSpeed.setRotationY(180);
			holder.tvTripMaxSpeed.setRotationY(180);
			holder.tvTripDistance.setRotationY(180);
			holder.tvTripIdleTime.setRotationY(180);
			holder.tvTripDrivingTime.setRotationY(180);

			holder.tvTripCompleted.setRotationY(180);
		}

		// Concatenating with an empty string yields the value's text form, so setText takes the
		// CharSequence overload and an int value is never read as a resource ID.
		holder.tvTripAvgSpeed.setText(""+vehicleTrips.get(position).avgSpeed);
		holder.tvTripMaxSpeed.setText(""+vehicleTrips.get(position).maxSpeed);
		holder.tvTripDistance.setText(""+vehicleTrips.get(position).distance);
		holder.tvTripIdleTime.setText(""+vehicleTrips.get(position).idleTime);
		holder.tvTripDrivingTime.setText(""+vehicleTrips.get(position).drivingTime);

		if (vehicleTrips.get(position).completed)
			holder.tvTripCompleted.setText(activity.getResources().getString(R.string.str145));
		else
			holder.tvTripCompleted.setText(activity.getResources().getString(R.string.str146));

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.getId();
			}
		};


		return convertView;
	}

	@Override
	public void fetchDataCallback(String responseTag, String url, String response) {
		url.equalsIgnoreCase("api/v1/vehicle/latest-state");
	}

	/**
	 * Caches the row's child views so a recycled row is bound without new lookups.
	 */
	static class ViewHolder {
		LinearLayout layRptInfo;
		TextView  tvRptLbl1,tvRptLbl2,tvRptLbl3,tvRptLbl4,tvRptLbl5,tvRptLbl6,tvRptLbl7,tvRptLbl8,tvTripStartTime,tvTripEndTime,
				tvTripAvgSpeed,tvTripMaxSpeed,tvTripDistance,tvTripIdleTime,tvTripDrivingTime,tvTripCompleted,tvViewTripDetails;

	}
}
