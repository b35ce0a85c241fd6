/*
 * Lists temperature readings, one row per TemperatureBean. Each row shows the device time and a
 * nested expanding list of per-type key/value readings built with KeyValueAdapter, or a no-data
 * layout when there are none. filter narrows the shown list in place to readings whose device time
 * contains the search text, ignoring case. It rebuilds that list each time from a snapshot taken
 * in the constructor.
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

import androidx.annotation.NonNull;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.KeyValueBean;
import com.app.iTrackFMS.model.TemperatureBean;
import com.app.iTrackFMS.util.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Locale;

public class TemperatureAdapter extends ArrayAdapter<TemperatureBean> {
    Activity activity;
    public ArrayList<TemperatureBean> temperatureBeans;
    /**
     * Snapshot of the readings given at construction. Readings added to the caller's list later
     * are not in it, so a filter call drops them.
     */
    public ArrayList<TemperatureBean> temperatureBeansOrig = new ArrayList<>();

    public TemperatureAdapter(Activity activity, ArrayList<TemperatureBean> temperatureBeans) {
        super(activity, R.layout.lv_temperature_row);
        this.activity = activity;
        // The caller's list is kept, not copied, so filter clears and refills the caller's own
        // list.
        this.temperatureBeans = temperatureBeans;
        this.temperatureBeansOrig.addAll(temperatureBeans);
    }

    @Override
    public int getCount() {
        return temperatureBeans.size();
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.lv_temperature_row, null);
            holder = new ViewHolder();
            holder.tvKey = view.findViewById(R.id.tvKey);
            holder.tvValue = view.findViewById(R.id.tvValue);
            holder.layRowCont = view.findViewById(R.id.layRowCont);
            holder.listviewCont = view.findViewById(R.id.listviewCont);
            holder.layNoHourlySpeedData = view.findViewById(R.id.layNoHourlySpeedData);
            holder.lvTemperaturePerType = view.findViewById(R.id.lvTemperaturePerType);
            holder.keyValueCont = view.findViewById(R.id.keyValueCont);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        TemperatureBean temperatureBean = temperatureBeans.get(position);
        holder.tvValue.setText(temperatureBean.deviceTime);

        // The nested list gets a new KeyValueAdapter on every bind, so it always shows this
        // reading's values.
        final ArrayList<KeyValueBean> temperaturePerType = temperatureBeans.get(position).temperaturePerType;
        // A null per-type list is treated the same as an empty one: the no-data layout is shown
        // instead of the nested list, which a reused row empties.
        if (temperaturePerType != null) {
            if (temperaturePerType.isEmpty()) {
                holder.layNoHourlySpeedData.setVisibility(View.VISIBLE);
                holder.lvTemperaturePerType.setAdapter(null);
            } else {
                holder.layNoHourlySpeedData.setVisibility(View.GONE);
                holder.lvTemperaturePerType.setAdapter(new KeyValueAdapter(activity, temperaturePerType));
                holder.lvTemperaturePerType.setExpanded(true);
            }
        } else {
            holder.layNoHourlySpeedData.setVisibility(View.VISIBLE);
            holder.lvTemperaturePerType.setAdapter(null);
        }
        return view;
    }

    public void filter(String charText) {
        // The shown list is emptied first, so a query that matches nothing leaves the list empty.
        temperatureBeans.clear();
        charText = charText.toLowerCase(Locale.getDefault());
        // Empty text restores every reading from the snapshot in its original order.
        if (charText.length() == 0) {
            temperatureBeans.addAll(temperatureBeansOrig);
        } else {
            for (TemperatureBean temperatureBean : temperatureBeansOrig) {
                // Lowercasing both sides makes the match ignore case: "10:3" matches device times
                // "10:30" and "10:35" but not "11:30". A reading whose deviceTime is null would
                // throw here.
                if (temperatureBean.deviceTime.toLowerCase(Locale.getDefault()).contains(charText)) {
                    temperatureBeans.add(temperatureBean);
                }
            }
        }
        // The list changed in place, so the view must be told to redraw.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView tvKey, tvValue;
        LinearLayout layRowCont, listviewCont, keyValueCont;
        LinearLayout layNoHourlySpeedData;
        ExpandableHeightListView lvTemperaturePerType;
    }

}
