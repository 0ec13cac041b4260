package com.fentazo.app.data;

import rx.functions.Action0;

// Requests a brewer refresh when the observable is subscribed.
final class RefreshBrewersOnSubscribe implements Action0 {
    final DataStore dataStore;

    RefreshBrewersOnSubscribe(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public final void call() {
        // Goes through DataStore, so the refresh reaches whichever implementation is current at
        // call time.
        this.dataStore.dispatch(new Action.RefreshBrewers());
    }
}
