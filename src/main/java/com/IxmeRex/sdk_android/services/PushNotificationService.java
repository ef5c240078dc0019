/*
 * Firebase messaging service that turns the notification part of an incoming message into a local
 * notification and logs the rest. Data payloads are only logged, so a data-only message shows
 * nothing. sendNotification builds the channel, a PendingIntent for a host activity found by class
 * name, and the notification itself; if that class is missing, nothing is posted. New tokens go to
 * sendFCMTokenToServer, which logs them.
 */
package com.IxmeRex.sdk_android.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.IxmeRex.sdk_android.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushNotificationService extends FirebaseMessagingService {
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    // push noti from server
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> dataPayload = remoteMessage.getData();
            Log.d(TAG, "Message data payload: " + dataPayload);
        }
        // if it's notification
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull final String token) {
        super.onNewToken(token);
        sendFCMTokenToServer(token);
    }

    public void sendFCMTokenToServer(String token) {
        Log.d("PushNotificationService Service", "Token: " + token);
    }

    private void sendNotification(String title, String messageBody) {
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            final int ANDROID_CHANNEL_ID = 372;
            String ANDROID_CHANNEL_NAME = "sdk_android_" + ANDROID_CHANNEL_ID;
            String CHANNEL_ID = "com.IxmeRex.sdk_android.SDK_ANDROID";
            String CHANNEL_SUMMARY = "com.IxmeRex.sdk_android";

            // Channels exist only from Android 8.0 (API 26). Creating a channel again with the
            // same id on each message is allowed and only updates its name and description; on
            // older versions the channel id given to the builder is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("YOUR_NOTIFICATION_CHANNEL_DESCRIPTION");
                notificationManager.createNotificationChannel(channel);
            }
            // The millisecond clock, truncated to int, serves as both the PendingIntent request
            // code and the notification id. Each message therefore gets its own notification and
            // intent instead of replacing the previous one; two messages in the same millisecond
            // would share both.
            final int MASTERNEWID = (int) System.currentTimeMillis();
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // The host activity (the game's GameActivity) is looked up by name.
            final Class activityClass = Class.forName("com.velberel.mu.GameActivity");
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity to the front
            // and delivers the intent to it, instead of stacking a new copy.
            Intent intent = new Intent(this, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent;
            // From Android 12 (API 31) a PendingIntent must declare its mutability, so
            // FLAG_IMMUTABLE is set there; older versions get no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, MASTERNEWID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else
                pendingIntent = PendingIntent.getActivity(this, MASTERNEWID, intent, 0);
            // setGroup bundles these notifications under one group key, and setAutoCancel removes
            // each one when it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_next_game)
                    .setColor(this.getResources().getColor(R.color.white_light))
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setStyle(bigTextStyle)
                    .setSound(defaultSoundUri)
                    .setGroup(CHANNEL_SUMMARY)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(MASTERNEWID, notificationBuilder.build());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
