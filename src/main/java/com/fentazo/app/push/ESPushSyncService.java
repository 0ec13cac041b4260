package com.fentazo.app.push;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ESPushSyncService extends Service {

    /**
     * Written by the UI thread and by the sync task. It is true while a sync loop is active, so
     * further starts do not launch a second loop.
     */
    private volatile boolean running;

    /** The newest start, which stopSelf must name to stop the service. */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // This may be null when init has not run. The service then does nothing but stays sticky.
        final ESPushManager manager = ESPushManager.getInstance(this);
        lastStartId = startId;

        if(manager == null)
            return START_STICKY;

        // Runs on a worker thread because registerDevice and Future.get block until the server
        // answers.
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] param) {
                // Backoff delays in ms: 1000, 2000, 4000, 8000, 16000, 32000, then 60000 from then
                // on.
                int delay = 1000;
                do {
                    // The dirty flags are re-read from preferences on every pass. New regId or
                    // alias changes made while the loop runs are picked up without a new task.
                    if (manager.needsRegIdSync()) {
                        manager.registerDevice(manager.getRegId());
                    }
                    if (manager.needsAliasSync()) {
                        try {
                            Future<JSONObject> result = manager.syncAlias(manager.getAlias());
                            // A null result means the alias cannot be sent yet because the regId
                            // is missing or not yet synced.
                            if (result != null) {
                                result.get();
                            }
                        } catch (InterruptedException | ExecutionException exception) {
                        }
                    }
                    // The loop ends only when both flags have been cleared by successful server
                    // responses.
                    running = manager.needsAliasSync() || manager.needsRegIdSync();

                    if (running) {
                        // back off exponentially, capped at one minute
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException exception) {
                        }
                        delay = Math.min(delay * 2, 60000);
                    }
                    if (!running) return null;
                } while (running);
                return null;
            }

            @Override
            protected void onPostExecute(Object param) {
                // Stops the service for the newest start too, which this loop has served, unless
                // a start after the loop's last pass launched another loop.
                if (!running) stopSelf(lastStartId);
            }
        };
        // If a loop is already running it will see the new dirty flags, and stops the service
        // when it ends.
        if (!running) {
            running = true;
            task.execute(manager);
        }

        return START_STICKY;
    }
}
