package com.fentazo.app.data;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.lang.kotlin.SubjectsKt;
import rx.subjects.PublishSubject;

/**
 * Base for child stores. Each child keeps its parent and detaches from it at shutdown.
 */
public abstract class DataStoreChild implements Dispatcher {

    private final DataStoreImplementation parentDataStore;

    /**
     * shutdown() sends one value here, and subclasses reach it through getShutdownSignal.
     */
    private final PublishSubject<Unit> shutdownSignal = SubjectsKt.PublishSubject();

    public DataStoreChild(DataStoreImplementation dataStoreImplementation) {
        Intrinsics.checkNotNullParameter(dataStoreImplementation, "parentDataStore");
        this.parentDataStore = dataStoreImplementation;
    }

    protected final PublishSubject<Unit> getShutdownSignal() {
        return this.shutdownSignal;
    }

    // Keeps only the newest request, delivers on the main thread, stops at shutdown and replays the last value.
    // Requests come from the main thread and from refresh timers; serialize() keeps two at once from both being dropped.
    protected final <T> rx.Observable<T> getLatestResult(rx.Observable<Single<T>> observable) {
        Intrinsics.checkNotNullParameter(observable, "observable");
        return observable.serialize().switchMap(RequestToObservable.INSTANCE).observeOn(AndroidSchedulers.mainThread()).takeUntil(this.shutdownSignal).replay(1).autoConnect();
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
        this.shutdownSignal.onNext(Unit.INSTANCE);
        this.parentDataStore.removeChildDataStore(this);
    }
}
