/*
 * Binds a list of ReportFilteredBean items to rows of the driver_event_list_row2 layout with
 * alternating background colours. getView reuses a row when one is offered, looks up its four text
 * views on every call because no holder is kept, and writes vehicle, last time, driver and IMEI
 * into the views whose ids are tvSpeed, tvSpeedLimit, tvLocation and tvDriver respectively. A
 * value whose text contains "null" is shown as a dash.
 */
package com.app.iTrackFMS.adapter.minhaj;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.minhaj.ReportFilteredBean;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ReportFilteredBean> reportFilteredBeans;

    public ReportAdapter(Context context, ArrayList<ReportFilteredBean> reportFilteredBeans) {
        this.context = context;
        this.reportFilteredBeans = reportFilteredBeans;

    }

    @Override
    public int getCount() {
        return reportFilteredBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return reportFilteredBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an id belongs to a slot in the list, not to a
        // particular bean.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a missing row is inflated; a recycled row keeps its views, which are found
            // again by id below.
            convertView = mInflater.inflate(R.layout.driver_event_list_row2, null);
        }

        TextView tvVehicle = (TextView) convertView.findViewById(R.id.tvSpeed);
        final TextView tvLastTime = (TextView) convertView.findViewById(R.id.tvSpeedLimit);

        final TextView tvDriver = (TextView) convertView.findViewById(R.id.tvLocation);
        final TextView tvImei = (TextView) convertView.findViewById(R.id.tvDriver);

        LinearLayout ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);

        // Even positions get white and odd ones light grey: position 3 gives 3 % 2 = 1, so its row
        // is #EEEEEE.
        if (position % 2 == 0) {
            ll_root.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            ll_root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }

        // The test is a substring match, so the literal text "null" or any value containing it is
        // replaced by "-" in each of the four fields.
        if(!reportFilteredBeans.get(position).getVehicle().contains("null"))
            tvVehicle.setText(""+reportFilteredBeans.get(position).getVehicle());
        else
            tvVehicle.setText("-");
        if(!reportFilteredBeans.get(position).getLastTime().contains("null"))
            tvLastTime.setText(""+reportFilteredBeans.get(position).getLastTime());
        else
            tvLastTime.setText("-");
        if(!reportFilteredBeans.get(position).getDriver().contains("null"))
            tvDriver.setText(""+reportFilteredBeans.get(position).getDriver());
        else
            tvDriver.setText("-");
        if(!reportFilteredBeans.get(position).getImei().contains("null"))
            tvImei.setText(""+reportFilteredBeans.get(position).getImei());
        else
            tvImei.setText("-");

        return convertView;
    }
}
