/*
 * Used in getLatestResult's switchMap, where each Single becomes a one-item Observable, so a newer
 * request drops the previous one's pending result.
 */
package com.fentazo.app.data;

import rx.Single;
import rx.Observable;
import rx.functions.Func1;

// Turns each pending request into an observable.
final class RequestToObservable<T, R> implements Func1<Single<T>, Observable<? extends T>> {
    public static final RequestToObservable INSTANCE = new RequestToObservable<>();

    @Override
    public final Observable<? extends T> call(Single<T> request) {
        return request.toObservable();
    }
}
