/*
 * Builds the view state for one brewer screen from a brewer, its firmware status and an error
 * message, with two flags derived once in the constructor. The companion maps the brewer and
 * firmware result streams each to a page that fills only its own field. combineLatest then merges
 * the latest of the two, and the brewer-side page wins wherever it is non-null. The string helpers
 * turn the fields into display text through Android string resources, falling back to placeholder
 * text when data is missing.
 */
package com.fentazo.app.data;

import android.content.Context;

import com.fentazo.app.R;
import com.fentazo.app.network.model.Brewer;
import com.fentazo.app.network.model.BrewerStatus;
import com.fentazo.app.network.model.FirmwareStatus;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import rx.Observable;

public final class BrewerPage {

    public static final Companion Companion = new Companion(null);

    private final Brewer brewer;

    private final FirmwareStatus firmwareStatus;

    private final String error;

    /**
     * True only when the brewer exists and reports FwUpgrade; a null brewer compares null with
     * FwUpgrade and gives false.
     */
    private final boolean firmwareUpdateInProgress;

    private final boolean firmwareUpdateAvailable;

    public BrewerPage() {
        // Mask 7 sets bits 1, 2 and 4, so brewer, status and error are all null and both flags
        // come out false.
        this(null, null, null, 7, null);
    }

    public BrewerPage(Brewer brewer, FirmwareStatus firmwareStatus, String error) {
        this.brewer = brewer;
        this.firmwareStatus = firmwareStatus;
        this.error = error;
        this.firmwareUpdateInProgress = (brewer != null ? brewer.getStatus() : null) == BrewerStatus.FwUpgrade;
        // Must follow the in-progress assignment because it reads that flag: an upgrade the status
        // reports as available is hidden while one runs, so available plus a brewer in FwUpgrade
        // gives false.
        this.firmwareUpdateAvailable = firmwareStatus != null && firmwareStatus.getFirmwareUpgradeAvailable() && !this.firmwareUpdateInProgress;
    }

    // Default-argument constructor: each set bit in mask replaces the matching argument with null.
    public BrewerPage(Brewer brewer, FirmwareStatus firmwareStatus, String error, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : brewer, (mask & 2) != 0 ? null : firmwareStatus, (mask & 4) != 0 ? null : error);
    }

    /**
     * Field by field, this page's value wins and the argument only fills nulls. For example,
     * (brewer B, null, null) merged with (null, status F, firmware error) gives (B, F, firmware
     * error), and if both pages carry errors only this one's is kept. The flags are recomputed by
     * the constructor from the merged fields. The argument must be non-null.
     */
    final BrewerPage merge(BrewerPage brewerPage) {
        Brewer mergedBrewer = this.brewer;
        if (mergedBrewer == null) {
            mergedBrewer = brewerPage.brewer;
        }
        FirmwareStatus mergedStatus = this.firmwareStatus;
        if (mergedStatus == null) {
            mergedStatus = brewerPage.firmwareStatus;
        }
        String mergedError = this.error;
        if (mergedError == null) {
            mergedError = brewerPage.error;
        }
        return new BrewerPage(mergedBrewer, mergedStatus, mergedError);
    }

    public final Brewer getBrewer() {
        return this.brewer;
    }

    public final FirmwareStatus getFirmwareStatus() {
        return this.firmwareStatus;
    }

    public final String getError() {
        return this.error;
    }

    public final boolean getFirmwareUpdateInProgress() {
        return this.firmwareUpdateInProgress;
    }

    public final boolean getFirmwareUpdateAvailable() {
        return this.firmwareUpdateAvailable;
    }

    /**
     * Returns the brewer's name, or the unknown-name resource when either the brewer or its name
     * is null.
     */
    public final String brewerName(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Brewer brewer = this.brewer;
        String name = brewer != null ? brewer.getName() : null;
        if (name != null) {
            return name;
        }
        String string = context.getString(R.string.brewer_name_unknown);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.brewer_name_unknown)");
        return string;
    }

    public final String serialNumber(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Brewer brewer = this.brewer;
        String serialNumber = brewer != null ? brewer.getSerialNumber() : null;
        if (serialNumber != null) {
            return serialNumber;
        }
        String string = context.getString(R.string.brewer_serial_unknown);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.brewer_serial_unknown)");
        return string;
    }

    /**
     * Returns an empty string while an upgrade runs; otherwise formats the current version into
     * the resource, using the literal Unknown when the status or its version is null.
     */
    public final String firmwareVersionString(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String empty = "";
        if (this.firmwareUpdateInProgress) {
            return empty;
        }
        FirmwareStatus status = this.firmwareStatus;
        String currentVersion = status != null ? status.getCurrentVersion() : null;
        if (currentVersion == null) {
            currentVersion = "Unknown";
        }
        String string = context.getString(R.string.brewer_firmware_version, new Object[]{currentVersion});
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…irmware_version, version)");
        return string;
    }

    /**
     * Picks one of three texts in order: updating when the brewer reports FwUpgrade, update
     * available when the status says so, else up to date, which is also the result when the status
     * is null.
     */
    public final String firmwareString(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Brewer brewer = this.brewer;
        if ((brewer != null ? brewer.getStatus() : null) == BrewerStatus.FwUpgrade) {
            String string = context.getString(R.string.brewer_firmware_updating);
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…brewer_firmware_updating)");
            return string;
        }
        boolean updateAvailable = false;
        FirmwareStatus status = this.firmwareStatus;
        if (status != null && status.getFirmwareUpgradeAvailable()) {
            updateAvailable = true;
        }
        if (updateAvailable) {
            // The format argument is the status's firmwareVersion, not the currentVersion that
            // firmwareVersionString uses.
            String string2 = context.getString(R.string.brewer_firmware_update_available, new Object[]{this.firmwareStatus != null ? this.firmwareStatus.getFirmwareVersion() : null});
            Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.stri…eStatus?.firmwareVersion)");
            return string2;
        }
        String string3 = context.getString(R.string.brewer_firmware_up_to_date);
        Intrinsics.checkNotNullExpressionValue(string3, "context.getString(R.stri…ewer_firmware_up_to_date)");
        return string3;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * combineLatest emits nothing until both streams have produced a page, then emits on every
         * new value from either; the brewer page goes first to the merger, so its error wins when
         * both loads fail.
         */
        public final Observable<BrewerPage> getBrewerPageObservable(SingleBrewerDataStore singleBrewerDataStore) {
            Intrinsics.checkNotNullParameter(singleBrewerDataStore, "dataStore");
            return Observable.combineLatest(singleBrewerDataStore.getBrewerObservable().map(BrewerPageFromBrewer.INSTANCE), singleBrewerDataStore.getFirmwareStatusObservable().map(BrewerPageFromFirmwareStatus.INSTANCE), BrewerPageMerger.INSTANCE);
        }
    }
}
