package com.fentazo.app.data;

import android.util.Log;

import e.q;
import e.v.d.l;

import rx.Single;
import rx.j.b.a_2;
import rx.n.a.c_2;
import rx.t.b_2;

/**
 * Base for child stores. Each child keeps its parent and detaches from it at shutdown.
 */
public abstract class DataStoreChild implements Dispatcher {

    private final DataStoreImplementation parentDataStore;

    /**
     * shutdown() sends one value here, and subclasses reach it through getShutdownSignal.
     */
    private final b_2<q> shutdownSignal = c_2.c();

    public DataStoreChild(DataStoreImplementation dataStoreImplementation) {
        l.f((Object) dataStoreImplementation, "parentDataStore");
        this.parentDataStore = dataStoreImplementation;
    }

    protected final b_2<q> getShutdownSignal() {
        return this.shutdownSignal;
    }

    // Keeps only the newest request, delivers on the main thread, stops at shutdown and replays the last value.
    protected final <T> rx.c_2<T> getLatestResult(rx.c_2<Single<T>> observable) {
        l.f((Object) observable, "observable");
        return observable.z0(DataStoreChild$getLatestResult$1.INSTANCE).d0(a_2.b()).D0(this.shutdownSignal).k0(1).K0();
    }

    public final DataStoreImplementation getParentDataStore() {
        return this.parentDataStore;
    }

    /**
     * Signals before detaching, so streams end while the child is still registered. A second call
     * signals and removes again.
     */
    public final void shutdown() {
        String name = DataStoreChild.class.getName();
        StringBuilder sb = new StringBuilder();
        sb.append("Shutting down datastore ");
        sb.append(getClass().getName());
        Log.w(name, sb.toString());
        this.shutdownSignal.onNext(q.a);
        this.parentDataStore.removeChildDataStore(this);
    }
}
