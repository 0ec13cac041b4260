package com.fentazo.app.data;

import rx.Single;
import rx.c_2;
import rx.l.f_2;

// Turns each pending request into an observable.
final class DataStoreChild$getLatestResult$1<T, R> implements f_2<Single<T>, c_2<? extends T>> {
    public static final DataStoreChild$getLatestResult$1 INSTANCE = new DataStoreChild$getLatestResult$1<>();

    @Override
    public final c_2<? extends T> call(Single<T> request) {
        // Stateless and shared through INSTANCE; it converts the request without subscribing to
        // it.
        return request.toObservable();
    }
}
