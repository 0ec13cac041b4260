/*
 * Merges two Boolean flags into one that is true only when both are true.
 */
package com.fentazo.app.activities;

import rx.functions.Func2;

final class BothTrueCombiner implements Func2<Boolean, Boolean, Boolean> {
    public static final BothTrueCombiner INSTANCE = new BothTrueCombiner();

    @Override
    public final Boolean call(Boolean t1, Boolean t2) {
        return t1 && t2;
    }
}
