package com.fentazo.app.rx;

import rx.functions.Func2;

/**
 * Keeps each error and drops the attempt number it was paired with.
 */
final class FirstErrorFunc<T1, T2, R> implements Func2<Throwable, Integer, Throwable> {
    public static final FirstErrorFunc INSTANCE = new FirstErrorFunc();

    @Override
    public final Throwable call(Throwable error, Integer attempt) {
        return error;
    }
}
