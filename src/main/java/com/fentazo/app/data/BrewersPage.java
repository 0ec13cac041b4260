/*
 * Holds the brewer list screen state: a list and an error message, both nullable and replaceable
 * through setters. The companion builds the page stream from the data store's brewer results,
 * mapping each result to a page.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.Brewer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import rx.Observable;

public final class BrewersPage {

    public static final Companion Companion = new Companion(null);

    private List<Brewer> brewerslist;

    private String error;

    public BrewersPage() {
        // Mask 3 sets bits 1 and 2, so both the list and the error start null.
        this(null, null, 3, null);
    }

    public BrewersPage(List<Brewer> list, String error) {
        this.brewerslist = list;
        this.error = error;
    }

    // Default-argument constructor: each set bit in mask replaces the matching argument with null.
    public BrewersPage(List list, String error, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : list, (mask & 2) != 0 ? null : error);
    }

    public final List<Brewer> getBrewerslist() {
        return this.brewerslist;
    }

    public final void setBrewerslist(List<Brewer> list) {
        this.brewerslist = list;
    }

    public final String getError() {
        return this.error;
    }

    public final void setError(String error) {
        this.error = error;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Observable<BrewersPage> getBrewersPageObservable(DataStore dataStore) {
            Intrinsics.checkNotNullParameter(dataStore, "dataStore");
            // doOnSubscribe runs once for every subscription, so each new subscriber dispatches
            // another RefreshBrewers action to the data store before results arrive.
            Observable observable = dataStore.getBrewersObservable().doOnSubscribe(new RefreshBrewersOnSubscribe(dataStore)).map(BrewersPageFromResult.INSTANCE);
            Intrinsics.checkNotNullExpressionValue(observable, "dataStore.brewersObserva…  }\n                    }");
            return observable;
        }
    }
}
