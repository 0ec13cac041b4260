/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity with the
 * message's data attached. onMessageReceived takes the text from the notification payload or,
 * failing that, from the data's "body" entry, and showNotification builds the intent, the "brew"
 * channel and the notification.
 */
package com.fentazo.app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.fentazo.app.R;
import com.fentazo.app.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class EsFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String body, Map<String, String> data) {
        Intent intentNot = new Intent(this, MainActivity.class);
        // These flags clear any existing task, so a tap starts MainActivity fresh with the new
        // extras.
        intentNot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The message's data (type, brewId, brewerId) goes along for MainActivity's deep link.
        Bundle notificationBundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            notificationBundle.putString(entry.getKey(), entry.getValue());
        }
        intentNot.putExtra(MainActivity.ARG_BREWER_NOTIFICATION_BUNDLE, notificationBundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras each time; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentNot, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "brew")
                .setSmallIcon(R.drawable.white_notification_icon)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(body)
                .setAutoCancel(true)
                .setColorized(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setColor(getResources().getColor(R.color.black))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating "brew" again when it already exists
        // changes nothing, so this can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("brew", "brew", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the id is fixed at 0, each new notification replaces the one shown before, so at
        // most one is visible.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // The notification body takes precedence over the data body. A message with neither shows
        // nothing, and any exception raised while building the notification is dropped.
        try {
            if (message.getNotification() != null && message.getNotification().getBody() != null) {
                showNotification(message.getNotification().getBody().toString(), message.getData());
            } else if (message.getData().containsKey("body")) {
                showNotification(message.getData().get("body").toString(), message.getData());
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onNewToken(String value) {
        super.onNewToken(value);
    }
}
