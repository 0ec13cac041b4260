/*
 * Stands in for SettingsClient in Robolectric tests, so that any location settings check completes
 * at once with a success status and the app goes on as if no settings change were needed.
 */
package com.fentazo.app.shadows;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no Google Play services app: this plays its location settings check, answering that the settings suffice. */
@Implements(SettingsClient.class)
public class ShadowSettingsClient {
    @Implementation
    protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsResponse response = new LocationSettingsResponse();
        response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
        // Tasks.forResult gives a Task that has already completed, so listeners added later still
        // receive this response; the request's contents are ignored.
        return Tasks.forResult(response);
    }
}
