/*
 * Manages one runtime permission for an Activity: it checks whether the permission is granted,
 * requests it, and opens the app's system settings page. Denials are counted in shared preferences
 * under the permission string, moving from UNDEFINED to DENIED and then to PERMANENTLY_DENIED. The
 * preferences are loaded lazily on the first state read or write. Callers record each denial with
 * recordDenial and check isPermanentlyDenied to choose between asking again and sending the user
 * to settings.
 */
package com.fentazo.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.fentazo.app.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PermissionHelper {
    private final Activity activity;
    private final String permission;
    private final Lazy<SharedPreferences> prefs;

    public PermissionHelper(Activity activity, String permission) {
        super();
        this.activity = activity;
        this.permission = permission;
        // Defers loading the preferences until the state is first needed, so building the helper
        // does not touch storage.
        final class PrefsLoader extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {

            PrefsLoader() {
                super(0);
            }

            @Override
            public final SharedPreferences invoke() {
                return activity.getSharedPreferences(
                        activity.getString(R.string.default_shared_preference), Context.MODE_PRIVATE
                );
            }
        }
        this.prefs = LazyKt.lazy(new PrefsLoader());

    }

    public final Activity getActivity() {
        return this.activity;
    }

    private final SharedPreferences getPrefs() {
        return this.prefs.getValue();
    }

    private final PermissionHelper.PermissionState getState() {
        // The state is stored as the enum ordinal, and a missing key reads as UNDEFINED.
        // Reordering PermissionState would change the meaning of values already saved.
        int idx = this.getPrefs().getInt(this.permission, PermissionHelper.PermissionState.UNDEFINED.ordinal());
        return PermissionHelper.PermissionState.values()[idx];
    }

    private final void setState(PermissionHelper.PermissionState state) {
        this.getPrefs().edit().putInt(this.permission, state.ordinal()).apply();
    }

    /**
     * Each call moves the state one step: the first denial gives DENIED and the second gives
     * PERMANENTLY_DENIED. Later calls change nothing.
     */
    public final void recordDenial() {
        PermissionHelper.PermissionState state = this.getState();
        if (state == PermissionHelper.PermissionState.UNDEFINED) {
            this.setState(PermissionHelper.PermissionState.DENIED);
        } else if (state == PermissionHelper.PermissionState.DENIED) {
            this.setState(PermissionHelper.PermissionState.PERMANENTLY_DENIED);
        }

    }

    public final boolean isPermanentlyDenied() {
        return this.getState() == PermissionHelper.PermissionState.PERMANENTLY_DENIED;
    }

    /**
     * Asks the system directly, so the result does not depend on the stored denial state.
     */
    public final boolean isGranted() {
        return this.activity.checkSelfPermission(this.permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI for this app so the settings screen opens on its own details
        // page.
        Uri uri = Uri.fromParts("package", this.activity.getPackageName(), (String) null);
        intent.setData(uri);
        this.activity.startActivity(intent);
    }

    public final void requestPermission(int requestCode) {
        // The answer goes to the Activity's permission result callback with this request code.
        this.activity.requestPermissions(new String[]{this.permission}, requestCode);
    }

    /**
     * The order matters, because persisted values are ordinals.
     */
    public static enum PermissionState {
        UNDEFINED,
        DENIED,
        PERMANENTLY_DENIED;
    }
}
