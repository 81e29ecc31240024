/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message that carries a
 * notification payload into a system notification. onMessageReceived passes the title and body to
 * sendNotification, which makes sure the channel exists on Android O and later, picks an id, and
 * posts what getNotification builds. Tapping the notification opens SplashActivity, and the
 * notification then removes itself.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.R;
import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.activities.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Used both to create the channel and to tag each notification, so the channel created and the
     * channel targeted always match.
     */
    private static final String CHANNEL_ID = "channel01";

    @Override
    public void onNewToken(@NonNull String token) {
        // The token is only logged, not stored or sent anywhere, and an empty token produces no
        // output.
        if (!token.isEmpty())
            Log.d("FCMTOKEN", "onNewToken: " + token);
    }

    @Override
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
        try {
            Log.d("onMessageReceived", "onMessageReceived: " + remoteMessage);
            // Data-only messages have no notification part and are ignored; any exception while
            // posting is swallowed, so a failure shows nothing.
            if (remoteMessage.getNotification() != null) {
                sendNotification(remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody());
            }
        } catch (Exception ignored) {
        }
    }

    private void sendNotification(String notificationTitle, String notificationBody) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; re-creating an existing channel id does not change the
        // importance it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the int cast stays
        // positive; e.g. 5,000,999 ms gives 5,000 s and id 5000. Two messages in the same second
        // get the same id, so the later replaces the earlier.
        long unique_id = System.currentTimeMillis() / 1000L % Integer.MAX_VALUE;
        if (notificationManager != null) {
            notificationManager.notify((int) unique_id, getNotification(notificationTitle, notificationBody));
        }
    }

    private Notification getNotification(String notificationTitle, String notificationBody) {

        Intent notificationIntent = new Intent(this, SplashActivity.class);

        // Every notification shares this intent, so it must stay usable after the first tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The body goes in both as short text and as BigTextStyle so long bodies can expand; the
        // large icon is decoded and scaled to 128x128 on every call.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(notificationBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setContentIntent(pendingIntent)
                .setContentTitle(notificationTitle).setAutoCancel(true)
                .setPriority(4)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_splash), 128, 128, false))
                .setTicker(notificationTitle)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        return builder.build();
    }


}
