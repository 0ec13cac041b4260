/*
 * Wraps a Kotlin Function1 as an RxJava Func1 so Kotlin functions can be given to RxJava
 * operators; each call is forwarded unchanged.
 */
package com.fentazo.app.rx;

import kotlin.jvm.functions.Function1;

import rx.functions.Func1;

final class FunctionAdapter implements Func1 {
    private final Function1 function;

    FunctionAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object call(Object t) {
        return function.invoke(t);
    }
}
