package com.app.iTrackFMS.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivitySensersInfo;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared state and helpers used across the screens: date formats from the preferences, unit
 * conversion, small dialogs and popups.
 */
public class DATA {

    public static String date;
    public static boolean isDateSelected;
    public static boolean isImageCaptured;
    public static String imagePath;

    static final double KM_TO_MILES = 0.621371;

    /** The date pattern chosen in the preferences. */
    public static String getDateFmt() {
        return SharedPrefsHelper.getInstance().get("date_formate", "yyyy/MM/dd");
    }

    /** The form DatePickerFragment writes into the date fields' tags. */
    public static String getDateTimeFmt() {
        return getDateFmt() + " hh:mm a";
    }

    /** Sets text and tag of the end field to now and of the start field to 24 hours before. */
    public static void setDateWith24HrInterval(EditText etEndDate, EditText etStrtDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(getDateTimeFmt());
        long now = System.currentTimeMillis();
        String endDate = sdf.format(new Date(now));
        String strtDate = sdf.format(new Date(now - 24 * 60 * 60 * 1000L));
        etEndDate.setText(endDate);
        etEndDate.setTag(endDate);
        etStrtDate.setText(strtDate);
        etStrtDate.setTag(strtDate);
    }

    /** False when the end date is before the start date. */
    public static boolean compareDates(Date startDate, Date endDate) {
        return !endDate.before(startDate);
    }

    public static long getDateDiffInHours(Date startDate, Date endDate) {
        return (endDate.getTime() - startDate.getTime()) / (60 * 60 * 1000L);
    }

    /** The server sends km/h; shown in mph when that unit is chosen, followed by the unit. */
    public static String getSpeed(String speed, Activity activity) {
        return inChosenUnit(speed, "speed_unit", R.string.str142, R.string.str144, activity);
    }

    /** The server sends km; shown in miles when that unit is chosen, followed by the unit. */
    public static String getDistance(String distance, Activity activity) {
        return inChosenUnit(distance, "distance_unit", R.string.str141, R.string.str143, activity);
    }

    /** The unit preference holds the picked option's position: 0 for km, 1 for miles. */
    private static String inChosenUnit(String km, String unitKey, int kmLabel, int milesLabel, Activity activity) {
        boolean miles = SharedPrefsHelper.getInstance().get(unitKey, 0) == 1;
        double value = Double.parseDouble(km);
        if (miles) {
            value = value * KM_TO_MILES;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, activity.getString(miles ? milesLabel : kmLabel));
    }

    /** Seconds as "1h 05m"; a negative amount keeps its sign, e.g. "-0h 10m". */
    public static String getFormatedTimeFromSeconds(Activity activity, String seconds) {
        long secs = (long) Double.parseDouble(seconds);
        String sign = secs < 0 ? "-" : "";
        secs = Math.abs(secs);
        return String.format(Locale.getDefault(), "%s%dh %02dm", sign, secs / 3600, (secs % 3600) / 60);
    }

    public static String convertSecondsIntoDate(long seconds) {
        return new SimpleDateFormat(getDateFmt()).format(new Date(seconds * 1000));
    }

    public static String convertSecondsIntoTime(long seconds) {
        return new SimpleDateFormat("hh:mm a").format(new Date(seconds * 1000));
    }

    /** A small popup under the anchor; a tap on it or outside it closes it. */
    public static void showToolTip(Activity activity, String text, View anchor) {
        TextView tvTip = new TextView(activity);
        tvTip.setText(text);
        tvTip.setTextColor(Color.WHITE);
        tvTip.setBackgroundColor(Color.DKGRAY);
        tvTip.setPadding(24, 12, 24, 12);
        PopupWindow popupWindow = new PopupWindow(tvTip, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        tvTip.setOnClickListener(v -> popupWindow.dismiss());
        // Posted, so the anchor is attached to its window before the popup shows.
        anchor.post(() -> popupWindow.showAsDropDown(anchor));
    }

    public static void sharePublicLink(String link, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, "Share link"));
    }

    /** Picks a number of hours (1-24); OK shows it on the button and reloads the speed data. */
    public static void showNumPickerDialog(Button button, Activity activity) {
        NumberPicker numberPicker = new NumberPicker(activity);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(24);
        numberPicker.setValue(12);
        new AlertDialog.Builder(activity)
                .setTitle("Number of hours")
                .setView(numberPicker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    button.setText(String.valueOf(numberPicker.getValue()));
                    ((ActivitySensersInfo) activity).getSpeedData(numberPicker.getValue(), true);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** "engineTemperature" becomes "engine Temperature". */
    public static String splitCamelCase(String s) {
        return s.replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ");
    }

    /** The marker for a vehicle status: green when moving, red when off or offline. */
    public static BitmapDescriptor getMarkerIcon(String status) {
        if ("moving".equalsIgnoreCase(status)) {
            return BitmapDescriptorFactory.fromResource(R.mipmap.marker_green);
        } else if ("offline".equalsIgnoreCase(status) || "ignitionOff".equalsIgnoreCase(status)) {
            return BitmapDescriptorFactory.fromResource(R.mipmap.marker_arrow_red);
        }
        return BitmapDescriptorFactory.fromResource(R.mipmap.marker_arrow);
    }

    /** True for a JSON object or array. */
    public static boolean isJSONValid(String text) {
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    public static String convertNullToDashStr(String text) {
        if (text == null || text.isEmpty() || text.equalsIgnoreCase("null")) {
            return "-";
        }
        return text;
    }

    /** Tints the text view's compound drawables with the given color resource. */
    public static void setTextViewDrawableColor(TextView textView, int colorResId) {
        int color = ContextCompat.getColor(textView.getContext(), colorResId);
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /** Shows the placeholder, then the image fetched over HTTP on a background thread. */
    public static void loadImageFromURL(String url, ImageView imageView, int placeholderResId) {
        imageView.setImageResource(placeholderResId);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap != null) {
                    imageView.post(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** Debug dialog for a reply that could not be read: the request URL and the raw reply. */
    public static void showWebviewDialog(Activity activity, String body, String urlAndParams) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvUrl = new TextView(activity);
        tvUrl.setText(urlAndParams);
        tvUrl.setPadding(24, 12, 24, 12);
        layout.addView(tvUrl);
        WebView webView = new WebView(activity);
        webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
        layout.addView(webView);
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
