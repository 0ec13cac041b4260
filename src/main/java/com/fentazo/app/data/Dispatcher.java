/*
 * Receives actions and connectivity changes; DataStore and DataStoreChild implement it.
 */
package com.fentazo.app.data;

public interface Dispatcher {
    void dispatch(Action action);

    void networkConnected();

    void networkDisconnected();
}
