package com.fentazo.app.data;

import rx.l.a_2;

// Requests a brewer refresh when the observable is subscribed.
final class BrewersPage$Companion$getBrewersPageObservable$1 implements a_2 {
    final DataStore dataStore;

    BrewersPage$Companion$getBrewersPageObservable$1(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public final void call() {
        // Goes through DataStore, so the refresh reaches whichever implementation is current at
        // call time.
        this.dataStore.dispatch(new Action.RefreshBrewers());
    }
}
