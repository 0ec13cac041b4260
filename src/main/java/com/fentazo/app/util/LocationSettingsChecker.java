/*
 * Makes sure high-accuracy location is available before the caller goes on. The constructor builds
 * one settings request from a location request. checkLocationSettings reports true at once if the
 * GPS provider is on. Otherwise it asks Play services whether the settings are good enough and
 * reports true on success. On failure it either starts the system fix-up dialog or shows a toast.
 * The callback is not called in either failure case. The context is cast to Activity for listeners
 * and dialogs, so it must be an Activity.
 */
package com.fentazo.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LocationSettingsChecker {
    private Context context;
    private LocationManager locationManager;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;

    public LocationSettingsChecker(Context context) {
        this.context = context;
        // Used only for the quick GPS check that avoids a round trip to Play services.
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.settingsClient = LocationServices.getSettingsClient(context);

        // High accuracy with a 10 000 ms interval and a 2 000 ms fastest interval; these values
        // define which settings the check demands.
        this.locationRequest  = LocationRequest.create();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setInterval(10000);
        this.locationRequest.setFastestInterval(2000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        // Built once and reused by every check, because the request never changes after
        // construction.
        this.settingsRequest = builder.build();
    }

    public void checkLocationSettings(LocationSettingsCallback callback) {
        // Only the GPS provider counts here; with it on, the callback fires synchronously and Play
        // services is not asked.
        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else  {
            final Task<LocationSettingsResponse> responseTask = settingsClient.checkLocationSettings(settingsRequest);

            // Tying listeners to the Activity removes them when it stops, so a result that arrives
            // later is dropped.
            responseTask.addOnSuccessListener( (Activity) this.context, new OnSuccessListener<LocationSettingsResponse>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            }).addOnFailureListener((Activity) this.context, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    // Assumes the failure is an ApiException so that its status code can be read.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        // Shows the system dialog to turn location on; its outcome returns to the
                        // Activity's result handling with request code 999, not to this callback.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ((ResolvableApiException) e).startResolutionForResult((Activity) LocationSettingsChecker.this.context, 999);
                            } catch (IntentSender.SendIntentException sendEx) {
                                Log.i("ContentValues", "PendingIntent unable to execute request.");
                            }
                            break;
                        // Settings cannot be changed from a dialog, so the user is told to fix
                        // them in system Settings.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                            Log.e("ContentValues", errorMessage);

                            Toast.makeText((Activity) LocationSettingsChecker.this.context, errorMessage, Toast.LENGTH_LONG).show();
                            break;
                    }
                }

            });
        }
    }
    public interface LocationSettingsCallback {
        void onResult(boolean result);
    }

}
