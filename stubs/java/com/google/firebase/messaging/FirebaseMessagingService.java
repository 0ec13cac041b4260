// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's push service is unreachable here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for Firebase Cloud Messaging's {@code FirebaseMessagingService}: a Service whose
 * {@code onMessageReceived} gets each delivered {@link RemoteMessage} and {@code onNewToken} each
 * new token; both do nothing unless overridden.
 */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
