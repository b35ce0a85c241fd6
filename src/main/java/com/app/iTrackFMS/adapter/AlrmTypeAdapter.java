/*
 * Shows each AlarmType as a checkbox row and writes each tick straight back into that item's
 * isSelected flag, so the list passed in carries the user's selection. Rows are recycled through a
 * ViewHolder kept in the row's tag.
 */
package com.app.iTrackFMS.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.AlarmType;

import java.util.ArrayList;

public class AlrmTypeAdapter extends ArrayAdapter<AlarmType> {

    Activity activity;
    ArrayList<AlarmType> alarmTypes;

    public AlrmTypeAdapter(Activity activity, ArrayList<AlarmType> alarmTypes) {
        // Only the layout is passed to the super call, so the count and the items come from
        // alarmTypes.
        super(activity, R.layout.gv_alarmtype_row);
        this.activity = activity;
        this.alarmTypes = alarmTypes;
    }

    @Override
    public int getCount() {
        return alarmTypes.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.gv_alarmtype_row, null);

            holder = new ViewHolder();

            holder.cbAlarmTypeRow = convertView.findViewById(R.id.cbAlarmTypeRow);

            convertView.setTag(holder);

            convertView.setTag(R.id.cbAlarmTypeRow, holder.cbAlarmTypeRow);

        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // The item's value field becomes the checkbox label.
        holder.cbAlarmTypeRow.setText(alarmTypes.get(position).value);

        // detach the listener of a recycled row so it does not update another position
        holder.cbAlarmTypeRow.setOnCheckedChangeListener(null);
        // The checked state is restored from the model on every bind, because a recycled checkbox
        // still shows the state of the row it last displayed.
        holder.cbAlarmTypeRow.setChecked(alarmTypes.get(position).isSelected);

        // The new listener captures this call's final position, so a toggle updates only the item
        // now shown in this row.
        holder.cbAlarmTypeRow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarmTypes.get(position).isSelected = isChecked;
            }
        });

        return convertView;
    }

    static class ViewHolder {

        CheckBox cbAlarmTypeRow;

    }


}
