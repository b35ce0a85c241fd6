/*
 * Shows notification groups as list rows, each with the group name and how many unread
 * notifications it holds. getView reuses recycled rows through a ViewHolder stored in the row's
 * tag. The count is the size of each group's unread list, read from the list given to the
 * constructor.
 */
package com.app.iTrackFMS.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.model.NotifGroupBean;

import java.util.ArrayList;

public class NotifGroupsAdapter extends ArrayAdapter<NotifGroupBean> {
    Activity activity;
    ArrayList<NotifGroupBean> notifGroupBeens;

    /**
     * The superclass gets no items, so the row count comes from the held list in getCount.
     */
    public NotifGroupsAdapter(Activity activity, ArrayList<NotifGroupBean> notifGroupBeens) {
        super(activity, R.layout.notif_group_list_row);
        this.activity = activity;
        this.notifGroupBeens = notifGroupBeens;
    }

    @Override
    public int getCount() {
        return notifGroupBeens.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notif_group_list_row, null);
            viewHolder.tvVehicleEventName = convertView
                    .findViewById(R.id.tvVehicleEventName);
            viewHolder.tvVehicleEventCount = convertView
                    .findViewById(R.id.tvVehicleEventCount);
            convertView.setTag(viewHolder);
            // Besides the holder, each text view is also stored under its own id as a keyed tag;
            // recycled rows read back only the holder.
            convertView.setTag(R.id.tvVehicleEventName, viewHolder.tvVehicleEventName);
            convertView.setTag(R.id.tvVehicleEventCount, viewHolder.tvVehicleEventCount);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvVehicleEventName.setText(notifGroupBeens.get(position).name);
        // An empty unread list clears the count text, so a recycled row does not keep the previous
        // group's number; a group with three unread items shows "3".
        if (notifGroupBeens.get(position).notificationBeensUnread.isEmpty()) {
            viewHolder.tvVehicleEventCount.setText("");
        } else {
            viewHolder.tvVehicleEventCount.setText("" + notifGroupBeens.get(position).notificationBeensUnread.size());
        }


        return convertView;
    }

    static class ViewHolder {
        TextView tvVehicleEventName;
        TextView tvVehicleEventCount;

    }
}
