package com.fentazo.app.activities;

import e.v.c.l;

// Adapts a Kotlin function to an rx action.
final class FunctionAction implements rx.l.b_2 {
    private final l function;

    FunctionAction(l function) {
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
