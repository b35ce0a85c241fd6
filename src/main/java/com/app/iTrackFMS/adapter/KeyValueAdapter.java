/*
 * Binds key/value pairs to list rows, each showing either a key with a formatted value or, when
 * the value is JSON, a nested list of hourly speed entries drawn by HourlySpeedAdapter. The
 * adapter reads from the list passed to its constructor and also keeps a copy taken at that
 * moment. filter clears the live list, refills it from that copy and notifies the list view, so
 * getCount and getView then see only the matches. Row backgrounds alternate between two colours by
 * position.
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
import com.app.iTrackFMS.model.HourlySpeedBean;
import com.app.iTrackFMS.model.KeyValueBean;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.ExpandableHeightListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;

public class KeyValueAdapter extends ArrayAdapter<KeyValueBean> {
    Activity activity;
    /**
     * Live list shown by the adapter; it is the caller's own list object, so filter changes what
     * the caller holds as well.
     */
    public ArrayList<KeyValueBean> keyValueBeans;
    /**
     * Copy made once in the constructor; filter always starts from it, so one query never narrows
     * the next.
     */
    public ArrayList<KeyValueBean> keyValueBeansOrig;

    /**
     * The ArrayAdapter superclass gets no items here, so getCount and getView work from the held
     * list rather than from the superclass storage.
     */
    public KeyValueAdapter(Activity activity, ArrayList<KeyValueBean> keyValueBeans) {
        super(activity, R.layout.lv_key_value_row);
        this.activity = activity;
        this.keyValueBeans = keyValueBeans;
        keyValueBeansOrig = new ArrayList<>();
        keyValueBeansOrig.addAll(keyValueBeans);
    }

    @Override
    public int getCount() {
        return keyValueBeans.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so child views are looked up
        // only when a row is newly inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lv_key_value_row, null);
            viewHolder.tvKey = convertView
                    .findViewById(R.id.tvKey);
            viewHolder.tvValue = convertView
                    .findViewById(R.id.tvValue);
            viewHolder.layRowCont = convertView
                    .findViewById(R.id.layRowCont);
            viewHolder.listviewCont = convertView
                    .findViewById(R.id.listviewCont);
            viewHolder.layNoHourlySpeedData = convertView
                    .findViewById(R.id.layNoHourlySpeedData);
            viewHolder.lvHourlySpeed = convertView
                    .findViewById(R.id.lvHourlySpeed);
            viewHolder.keyValueCont = convertView
                    .findViewById(R.id.keyValueCont);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A JSON value holds hourly speed entries and is shown as a nested list
        if (DATA.isJSONValid(keyValueBeans.get(position).value)) {
            // JSON rows hide the key/value pair; the list container is shown first and may be
            // hidden again below when there is no data.
            viewHolder.keyValueCont.setVisibility(View.GONE);
            viewHolder.listviewCont.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            ArrayList<HourlySpeedBean> hourlySpeedBeanArrayList = gson.fromJson(keyValueBeans.get(position).value,
                    new TypeToken<ArrayList<HourlySpeedBean>>() {
                    }.getType());
            // A null or empty list shows the no-data layout and hides the list container;
            // otherwise the nested list gets a fresh HourlySpeedAdapter for this row.
            if (hourlySpeedBeanArrayList != null) {
                if (hourlySpeedBeanArrayList.isEmpty()) {
                    viewHolder.layNoHourlySpeedData.setVisibility(View.VISIBLE);
                    viewHolder.listviewCont.setVisibility(View.GONE);
                } else {
                    viewHolder.layNoHourlySpeedData.setVisibility(View.GONE);
                    viewHolder.listviewCont.setVisibility(View.VISIBLE);
                    viewHolder.lvHourlySpeed.setAdapter(new HourlySpeedAdapter(activity, hourlySpeedBeanArrayList));
                    viewHolder.lvHourlySpeed.setExpanded(true);
                }
            } else {
                viewHolder.layNoHourlySpeedData.setVisibility(View.VISIBLE);
                viewHolder.listviewCont.setVisibility(View.GONE);
            }

        } else {
            viewHolder.keyValueCont.setVisibility(View.VISIBLE);
            viewHolder.listviewCont.setVisibility(View.GONE);
            viewHolder.tvKey.setText(keyValueBeans.get(position).key);
            // Numeric text is reformatted to two decimals in the device locale, e.g. "7" becomes
            // "7.00" and "3.14159" becomes "3.14". isCreatable also accepts forms such as "0x1A"
            // that parseDouble rejects, and the catch then shows the raw text.
            if (NumberUtils.isCreatable(keyValueBeans.get(position).value)) {
                try {
                    double customDouble = Double.parseDouble(keyValueBeans.get(position).value);
                    viewHolder.tvValue.setText(String.format(Locale.getDefault(), "%.2f", customDouble));
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.tvValue.setText(keyValueBeans.get(position).value);
                }
            } else {
                viewHolder.tvValue.setText(keyValueBeans.get(position).value);
            }
        }
        // Even positions get vehicle_row_1 and odd positions get vehicle_row_2; this is set on
        // every bind, so a recycled row never keeps its old colour.
        viewHolder.layRowCont.setBackgroundColor(position % 2 == 0 ? activity.getResources().getColor(R.color.vehicle_row_1) : activity.getResources().getColor(R.color.vehicle_row_2));

        return convertView;
    }

    /**
     * Case-insensitive substring match on both key and value, using the default locale; charText
     * must not be null. An empty query restores every original entry. Example: "SPE" becomes "spe"
     * and keeps an entry whose key is "Max Speed".
     */
    public void filter(String charText) {
        keyValueBeans.clear();
        charText = charText.toLowerCase(Locale.getDefault());
        if (charText.length() == 0) {
            keyValueBeans.addAll(keyValueBeansOrig);
        } else {
            for (KeyValueBean keyValueBean : keyValueBeansOrig) {
                if (keyValueBean.key.toLowerCase(Locale.getDefault()).contains(charText) ||
                        keyValueBean.value.toLowerCase(Locale.getDefault()).contains(charText)) {
                    keyValueBeans.add(keyValueBean);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvKey;
        TextView tvValue;
        LinearLayout layRowCont;

        LinearLayout keyValueCont;
        LinearLayout listviewCont;
        LinearLayout layNoHourlySpeedData;
        ExpandableHeightListView lvHourlySpeed;
    }
}
