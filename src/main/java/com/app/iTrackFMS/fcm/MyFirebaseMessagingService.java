/*
 * Receives Firebase Cloud Messaging pushes, saves them to the local notification table, and shows
 * a system notification for messages that carry data. handleIntent runs first on the raw intent:
 * it scans the extras for the title, body, group or command, and geofence keys, stores a
 * NotificationBean through Database, and then hands the intent to the default handling, which can
 * go on to call onMessageReceived. onMessageReceived picks the text to show, and sendNotification
 * posts it under an id taken from a counter kept in shared preferences. That counter and the
 * database are the only state carried from one message to the next.
 */
package com.app.iTrackFMS.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.notification.ActivityNotificationGroups;
import com.app.iTrackFMS.db.Database;
import com.app.iTrackFMS.model.NotificationBean;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.SharedPrefsHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "--MyFirebaseMsgService";

    @Override
    public void handleIntent(Intent intent) {
        Log.i("uniqbadge", "zzm");
        // A new Database is built for each push; insertNotification opens and closes it itself, so
        // no open call is needed here.
        Database db = new Database(getApplicationContext());

        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            // Everything starts as an empty string, so a key that never appears leaves "" rather
            // than null, and the emptiness check further down relies on that.
            String title = "", body = "", command = "", geofence = "", time = "";

            // Keys are checked one at a time and case-insensitively. When both group and command
            // are present, whichever key is iterated later decides the stored command.
            for (String key: bundle.keySet()){

                System.out.println("-- key: " + key +
                        "  Value: " + bundle.get(key));

                // title
                if (key.equalsIgnoreCase("gcm.notification.title")) {
                    // Appending "" turns the extra into text, so a null value becomes the
                    // four-letter string "null" rather than a null reference.
                    title = bundle.get(key) + "";
                }

                // body
                if (key.equalsIgnoreCase("gcm.notification.body")) {
                    body = bundle.get(key) + "";
                }

                // command
                if (key.equalsIgnoreCase("group")) {
                    command = bundle.get(key) + "";
                } else if (key.equalsIgnoreCase("command")) {
                    command = bundle.get(key) + "";
                }

                // geofence
                if (key.equalsIgnoreCase("geofence")) {
                    geofence = bundle.get(key) + "";
                }

                // username
                key.equalsIgnoreCase("gcm.notification.username");

                // Formats the current moment with the pattern DATA.getDateTimeFmt returns; this
                // value is passed in the bean's username position below.
                time = new SimpleDateFormat(DATA.getDateTimeFmt()).format(new Date());
            }

            // A row is stored when at least a command or a body arrived, so a push with only a
            // title is not saved. The id 0 is not written by insertNotification, and isread 0
            // marks the row unread.
            if (!command.isEmpty() || !body.isEmpty()) {
                db.insertNotification(new NotificationBean(0, title, body, command, geofence, time, 0));
            }
        }

        // Invoke the default implementation after reading the extras.
        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // A system notification is shown only when a data payload exists. Its text is the
        // notification body, or the data's "message" when there is no body.
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        System.out.println("-- remote notification: getMessageType: " + remoteMessage.getMessageType() +"\n"+
                "getCollapseKey: " + remoteMessage.getCollapseKey() +"\n"+"getFrom: " + remoteMessage.getFrom() +"\n"+
                "getMessageId: " + remoteMessage.getMessageId() +"\n"+"getTo: " + remoteMessage.getTo() +"\n"+
                "getData: " + remoteMessage.getData() +"\n"+"getNotification: " + remoteMessage.getNotification() +"\n"+
                "getSentTime: " + remoteMessage.getSentTime() +"\n"+"getTtl: " + remoteMessage.getTtl());

        String messageBody = "";

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody() + "");

            // getBody can be null; TextUtils.isEmpty treats null like an empty string, so the data
            // message is used instead.
            messageBody = remoteMessage.getNotification().getBody();
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // If the body is empty and the data has no message key, this is null, and the
            // notification is posted with null text.
            String dataMessage = remoteMessage.getData().get("message");

            sendNotification(TextUtils.isEmpty(messageBody) ? dataMessage : messageBody);
        }
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {

        // The counter lives in shared preferences and starts at 0, so the first notification gets
        // id 1, the next gets 2, and the count continues across restarts. Using it as the
        // PendingIntent request code keeps each notification's intent distinct.
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        int tmpId = sharedPrefsHelper.get("notif_temp_id", 0);
        tmpId += 1;
        sharedPrefsHelper.save("notif_temp_id", tmpId);

        System.out.println("-- notification id: " + tmpId);

        // A tap opens the notification groups screen; CLEAR_TOP removes any activities sitting
        // above an existing instance of that screen.
        Intent intent = new Intent(this, ActivityNotificationGroups.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // From API 23 the intent is immutable. Older versions lack that flag and use a one-shot
        // intent, which can be sent only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, tmpId /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, tmpId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        // The builder and the channel created below share this id, so on API 26 and up the
        // notification is posted to that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again with the same id on each message keeps the existing
            // channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // A new id on every push stacks the notifications instead of replacing the previous one.
        notificationManager.notify(tmpId /* ID of notification */, notificationBuilder.build());
    }
}
