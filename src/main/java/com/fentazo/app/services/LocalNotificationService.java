/*
 * Builds one notification per start and stops the service straight after, keeping nothing between
 * starts.
 */
package com.fentazo.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fentazo.app.R;
import com.fentazo.app.activities.MainActivity;

/**
 * Started once a day by the alarm of LocalNotificationServiceScheduler (action
 * com.android.intent.action.LOCAL_NOTIFICATION). Posts the app's notification on the "brew"
 * channel, which opens MainActivity, and stops.
 */
public class LocalNotificationService extends Service {
    /** Its own id: push messages (EsFirebaseMessagingService) post with 0, and neither replaces the other. */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        // Stops only if startId is the latest start, so a start delivered meanwhile keeps the
        // service alive. START_NOT_STICKY means the system does not restart it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification() {
        Intent intentNot = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context. With CLEAR_TASK, a tap
        // replaces any existing task with a fresh MainActivity.
        intentNot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent across starts.
        // FLAG_IMMUTABLE is required from API 31 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentNot, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "brew")
                .setSmallIcon(R.drawable.white_notification_icon)
                .setContentTitle(getString(R.string.notification_title))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel that already exists does not reset
        // its user settings, so repeating the call on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("brew", "brew", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
