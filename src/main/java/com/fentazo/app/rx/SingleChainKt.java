/*
 * Chains a Single into the next Single built from its value, adapting the Kotlin function through
 * FunctionAdapter for flatMap.
 */
package com.fentazo.app.rx;

import kotlin.jvm.functions.Function1;

import rx.Single;

public final class SingleChainKt {
    public static final <T, U> Single<U> then(Single<T> receiver, Function1<? super T, ? extends Single<U>> other) {
        Single<U> flatMap = receiver.flatMap(new FunctionAdapter(other));
        return flatMap;
    }
}
