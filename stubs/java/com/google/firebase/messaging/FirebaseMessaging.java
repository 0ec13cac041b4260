// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Google's push service is unreachable here).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stands in for Firebase Cloud Messaging's {@code FirebaseMessaging} (Google's push service cannot
 * be reached here): {@code getToken()} answers a token made on this machine, a random UUID kept in
 * memory for the life of the process.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
