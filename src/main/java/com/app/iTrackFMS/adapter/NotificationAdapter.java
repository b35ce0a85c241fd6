/*
 * Lists notifications, one row each, with title, body and geofence, plus a fourth line filled from
 * the bean's username field. Unread rows are tinted trans_blue and read rows are transparent. Both
 * branches set a colour, so recycled rows never carry an old tint. Rows are recycled through a
 * ViewHolder kept in the view's tag, and the row count comes from the list handed to the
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
import com.app.iTrackFMS.model.NotificationBean;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<NotificationBean> {
    Activity activity;
    ArrayList<NotificationBean> notificationBeens;

    /**
     * The ArrayAdapter receives no items; getCount and getView read the held list instead.
     */
    public NotificationAdapter(Activity activity, ArrayList<NotificationBean> notificationBeens) {
        super(activity, R.layout.notif_list_row);
        this.activity = activity;
        this.notificationBeens = notificationBeens;
    }

    @Override
    public int getCount() {
        return notificationBeens.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row; a recycled convertView already carries its
        // holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notif_list_row, null);
            viewHolder.tvNotifTittle = convertView
                    .findViewById(R.id.tvNotifTittle);
            viewHolder.tvNotifContent = convertView
                    .findViewById(R.id.tvNotifContent);
            viewHolder.tvNotifGeofence = convertView
                    .findViewById(R.id.tvNotifGeofence);
            viewHolder.tvNotifTime = convertView
                    .findViewById(R.id.tvNotifTime);
            // The plain tag holds the ViewHolder that recycled rows read back; the keyed tags also
            // store each text view under its own id.
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.tvNotifTittle, viewHolder.tvNotifTittle);
            convertView.setTag(R.id.tvNotifContent, viewHolder.tvNotifContent);
            convertView.setTag(R.id.tvNotifGeofence, viewHolder.tvNotifGeofence);
            convertView.setTag(R.id.tvNotifTime, viewHolder.tvNotifTime);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only an isread value of exactly 1 counts as read; any other value, such as 0, gets the
        // unread tint.
        if (notificationBeens.get(position).isread == 1) {
            convertView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.trans_blue));

        }
        viewHolder.tvNotifTittle.setText(notificationBeens.get(position).title);
        viewHolder.tvNotifContent.setText(notificationBeens.get(position).body);
        viewHolder.tvNotifGeofence.setText("Geofence: " + notificationBeens.get(position).geofence);
        viewHolder.tvNotifTime.setText(notificationBeens.get(position).username);
        return convertView;
    }

    static class ViewHolder {
        TextView tvNotifTittle;
        TextView tvNotifContent;
        TextView tvNotifGeofence;
        TextView tvNotifTime;

    }
}
