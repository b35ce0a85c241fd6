/*
 * Shows a toast near the top of the screen with a custom layout that holds a message and an
 * optional icon. Each call inflates a fresh layout and stores its views in the fields, replacing
 * those from the previous call.
 */
package com.app.iTrackFMS.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.iTrackFMS.R;

public class CustomToast {

    Activity activity;

    LayoutInflater inflater;
    View layout;
    TextView text;
    ImageView img;

    public CustomToast(Activity activity) {
        this.activity = activity;
    }

    /**
     * resId 0 hides the image. Toast.LENGTH_LONG gives a long toast, and any other duration gives a
     * short one.
     */
    public void showToast(String message, int resId, int duration) {
        inflater = activity.getLayoutInflater();

        // There is no parent because the inflated view becomes the toast's own content view.
        layout = inflater.inflate(R.layout.custom_toast, null);

        text = (TextView) layout.findViewById(R.id.tvCustomToast);
        text.setText(message);

        img = (ImageView) layout.findViewById(R.id.imgCustomToast);
        if (resId != 0) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(resId);
        } else {
            img.setVisibility(View.GONE);
        }

        Toast toast = new Toast(activity);

        // Centered horizontally, 200 pixels down from the top edge.
        toast.setGravity(Gravity.TOP, 0, 200);
        if (duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.setView(layout);
        toast.show();
    }

}
