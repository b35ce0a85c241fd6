/*
 * Sends immobilize and mobilize commands for one vehicle through ApiManager and handles both
 * replies in one callback, which routes on the request path. A successful reply updates the
 * persisted immobilized flag and list in SharedPrefsHelper, refreshes the vehicle list adapter
 * when the host is ActivityVehicalList, and shows the server status in a dialog. A failed
 * immobilize reply offers to schedule retries. Accepting starts a static Timer that resends the
 * command every 30 seconds on the UI thread, posts an ongoing notification and stores the
 * scheduled id. A later success, or a call to stopTimer, cancels the timer, the notification and
 * the stored id.
 */
package com.app.iTrackFMS.activity.vehicle.sensors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.util.CustomToast;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends immobilize and mobilize commands for a vehicle and schedules retries of the immobilize command.
 */
public class ImmobilizeVehicle implements ApiCallBack {

    /**
     * Static, so one retry timer is shared by every instance: startTimer replaces it and any
     * instance's stopTimer cancels it. Non-null means retries are running, and fetchDataCallback
     * uses that to choose between a dialog and a toast.
     */
    public static Timer timerAPIcall;//timer for resend Immobilize api call
    /**
     * Milliseconds between resends: 30000 ms is 30 seconds.
     */
    long retryPeriodMillis = 30000;//retry period for timer
    Activity activity;
    String vehicleID;
    SharedPrefsHelper sharedPrefsHelper;//shared refrence helper object for getting shared preferances

    public ImmobilizeVehicle(Activity a) {
        this.activity = a;
        this.sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    /**
     * This method call immobilize api with vehicle id.
     *
     * @param vehicleID-vehicle id for which vehicle to perform immobilize operation.
     */
    public void immobilizeVehicle(String vehicleID, boolean immobilizeTransient) {
        // Sets ApiManager's static shouldShowPD from the transient argument before the request is
        // built; resends from the timer pass false.
        ApiManager.shouldShowPD = immobilizeTransient;
        // The callback and the notification read this field; the timer keeps the id it was
        // started with.
        this.vehicleID = vehicleID;
        try {
            JSONObject objJson = new JSONObject();
            // A non-numeric id makes Long.parseLong throw; the catch below only prints the trace,
            // so no request is sent and no callback follows.
            objJson.put("vehicleId", Long.parseLong(vehicleID));
            objJson.put("isTransient", immobilizeTransient);
            // This instance is the callback, so the reply arrives in fetchDataCallback with this
            // path as URL.
            ApiManager apiManager = new ApiManager("/api/v1/command/immobilize-vehicle", "post", objJson, this, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This method call mobilize vehicle api with vehicle id.
     */
    public void mobilizeVehicle(String vehicleID) {
        this.vehicleID = vehicleID;
        try {
            JSONObject objJson = new JSONObject();
            objJson.put("vehicleId", Long.parseLong(vehicleID));
            ApiManager apiManager = new ApiManager("/api/v1/command/mobilize-vehicle", "post", objJson, this, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String requestTag, String URL, String result) {
        // Both commands share this callback. The path string picks the branch, compared ignoring
        // case, so it must match the one passed to ApiManager.
        if (URL.equalsIgnoreCase("/api/v1/command/immobilize-vehicle")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject objResult = jsonObject.getJSONObject("result");
                // Any sendStatus other than success, ignoring case, goes to the failure branch. A
                // missing result object or key throws JSONException, and the reply is dropped
                // after the trace is printed.
                if (objResult.getString("sendStatus").equalsIgnoreCase("success")) {
                    sharedPrefsHelper.save("immobilized_" + vehicleID, 1);
                    ArrayList<String> arrImm = sharedPrefsHelper.getImmobilizedVehicles();
                    // The id is appended as is, so a vehicle already in the list gets a second
                    // entry.
                    arrImm.add(vehicleID);
                    sharedPrefsHelper.saveImmobilizedVehicles(arrImm);
                    // A success, whether from the user's call or a timer resend, ends retries and
                    // clears the notification and the stored scheduled id.
                    stopTimer();
                    if (activity instanceof ActivityVehicalList) ((ActivityVehicalList) activity).vehicalsAdapter.notifyDataSetChanged();
                    // A retry may succeed after the screen is gone; then no dialog is shown.
                    if (!activity.isFinishing())
                        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(objResult.getString("sendStatus") + " - " + objResult.getString("currentStatus") + " - " + jsonObject.getString("message")).setPositiveButton(activity.getResources().getString(R.string.str175), null).create().show();
                } else {
                    // With no timer, this reply came from a direct call, so the user is asked
                    // whether to schedule retries. With a timer running, each failed resend shows
                    // a toast instead of opening a new dialog every 30 seconds.
                    if (timerAPIcall == null) {
                        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(objResult.getString("sendStatus") + " - " + objResult.getString("currentStatus") + ". Would you like to schedule the command?").setPositiveButton(activity.getResources().getString(R.string.str213), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the vehicleID field at the moment of the click, which
                                // holds the id of the last request this instance sent.
                                startTimer(vehicleID);
                            }
                        }).setNegativeButton(activity.getResources().getString(R.string.str214), null).create().show();
                    } else {
                        String statusMessage = objResult.getString("sendStatus");
                        // Leaves out currentStatus when it reads as the text null, so the toast
                        // shows sendStatus alone rather than with a trailing null.
                        if (!objResult.getString("currentStatus").equalsIgnoreCase("null"))
                            statusMessage = statusMessage + " - " + objResult.getString("currentStatus");
                        new CustomToast(activity).showToast(statusMessage, 0, Toast.LENGTH_LONG);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (URL.equalsIgnoreCase("/api/v1/command/mobilize-vehicle")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject objResult = jsonObject.getJSONObject("result");
                if (objResult.getString("sendStatus").equalsIgnoreCase("success")) {
                    sharedPrefsHelper.save("immobilized_" + vehicleID, 0);
                    ArrayList<String> arrImm = sharedPrefsHelper.getImmobilizedVehicles();
                    // ArrayList.remove(Object) drops only the first equal entry and does nothing
                    // if the id is absent.
                    arrImm.remove(vehicleID);
                    sharedPrefsHelper.saveImmobilizedVehicles(arrImm);
                    if (activity instanceof ActivityVehicalList) ((ActivityVehicalList) activity).vehicalsAdapter.notifyDataSetChanged();
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(objResult.getString("sendStatus") + " - " + objResult.getString("currentStatus") + " - " + jsonObject.getString("message")).setPositiveButton(activity.getResources().getString(R.string.str175), null).create().show();
                } else {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(objResult.getString("sendStatus") + " - " + objResult.getString("currentStatus")).setPositiveButton(activity.getResources().getString(R.string.str175), null).create().show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method stop the timer for api call.
     */
    public void stopTimer() {
        // Works when no timer is running; the notification, the stored id and the adapter refresh
        // are handled either way.
        if (timerAPIcall != null) {
            timerAPIcall.cancel();
            timerAPIcall = null;

        }
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 matches the id that sendNotification posts with.
        notificationManager.cancel(1);
        sharedPrefsHelper.save("immoblize_sheduled_vehicle_id", "");
        if (activity instanceof ActivityVehicalList) ((ActivityVehicalList) activity).vehicalsAdapter.notifyDataSetChanged();
    }

    public void startTimer(String vehicleID) {
        this.vehicleID = vehicleID;
        // Cancels any running timer first so that at most one keeps resending, even when it was
        // started for a different vehicle.
        if (timerAPIcall != null) {
            timerAPIcall.cancel();
            timerAPIcall = null;
        }
        timerAPIcall = new Timer();
        // The first resend comes after 1000 ms, then every retryPeriodMillis at a fixed rate. With
        // 30000 that is at 1 s, 31 s, 61 s and so on until stopTimer.
        timerAPIcall.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread; the resend is posted to the UI
                // thread because the reply handling shows dialogs and touches the adapter.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        System.out.println("-- this is API call timer");
                        // The id the timer was started with, whatever the instance did since.
                        immobilizeVehicle(vehicleID, false);
                    }
                });
            }
        }, 1000L, retryPeriodMillis);
        sendNotification();
        // Stores which vehicle has retries scheduled; stopTimer clears it.
        sharedPrefsHelper.save("immoblize_sheduled_vehicle_id", vehicleID);
        if (activity instanceof ActivityVehicalList) ((ActivityVehicalList) activity).vehicalsAdapter.notifyDataSetChanged();
    }

    private void sendNotification() {
        String msg = "Sending immobilize command to the vehicle : " + vehicleID + ". Tap to cancel.";

        // The extra marks the launch as coming from this notification. CLEAR_TOP closes any
        // activities above an existing MainActivity in the task.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("isFromImmobiliseNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From API 23 the pending intent is immutable; older versions use a one-shot intent. Both
        // use request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(activity, 1, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(activity, 1, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }
        String NOTIFICATION_CHANNEL_ID = activity.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(activity.getString(R.string.app_name))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setOngoing(true);

        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created with high importance on each call; creating a channel whose id already
            // exists does not add a second one.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    activity.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Id 1 is the one stopTimer cancels, and posting again with it replaces the earlier
        // notification.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
