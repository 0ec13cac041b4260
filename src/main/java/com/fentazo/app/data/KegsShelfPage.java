/*
 * Holds the keg shelf screen state: a keg list that must not be null and an optional error
 * message. The companion maps each keg result from the data store to a page through
 * KegsShelfPageFromResult, and unlike the brewer list it dispatches no refresh on subscribe.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.Keg;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import rx.Observable;

public final class KegsShelfPage {

    public static final Companion Companion = new Companion(null);

    /**
     * Kept non-null by the Kotlin null checks in the constructor and setter, which throw when
     * given null.
     */
    private List<Keg> kegsList;

    private String errorMessage;

    public KegsShelfPage(List<Keg> list, String errorMessage) {
        Intrinsics.checkNotNullParameter(list, "kegsList");
        this.kegsList = list;
        this.errorMessage = errorMessage;
    }

    public final List<Keg> getKegsList() {
        return this.kegsList;
    }

    public final void setKegsList(List<Keg> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.kegsList = list;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    // Default-argument constructor: bit 2 in mask replaces the error message with null.
    public KegsShelfPage(List list, String errorMessage, int mask, DefaultConstructorMarker marker) {
        // Only bit 2 is tested: the list always passes through and is still null-checked, so mask
        // 1 has no effect.
        this(list, (mask & 2) != 0 ? null : errorMessage);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Observable<KegsShelfPage> getKegsShelfPageObservable(DataStore dataStore) {
            Intrinsics.checkNotNullParameter(dataStore, "dataStore");
            return dataStore.getKegsObservable().map(KegsShelfPageFromResult.INSTANCE);
        }
    }
}
