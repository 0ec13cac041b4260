package com.fentazo.app.activities;

import kotlin.jvm.functions.Function1;

// Adapts a Kotlin function to an rx action.
final class FunctionAction implements rx.functions.Action1 {
    private final Function1 function;

    FunctionAction(Function1 function) {
        this.function = function;
    }

    /**
     * Passes each emitted item to the function and discards its result.
     */
    @Override
    public final void call(Object it) {
        this.function.invoke(it);
    }
}
