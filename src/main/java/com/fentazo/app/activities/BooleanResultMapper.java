/*
 * Maps an APIResult of Boolean to a plain Boolean inside an Rx map step. A Value yields its
 * content and an Error is rethrown unchecked, so the stream fails with it. Any other subtype
 * raises NoWhenBranchMatchedException.
 */
package com.fentazo.app.activities;

import com.fentazo.app.data.APIResult;

import kotlin.NoWhenBranchMatchedException;

import rx.functions.Func1;

final class BooleanResultMapper implements Func1<APIResult<Boolean>, Boolean> {
    public static final BooleanResultMapper INSTANCE = new BooleanResultMapper();

    @Override
    public final Boolean call(APIResult<Boolean> result) {
        if (result instanceof APIResult.Value) {
            return ((Boolean) ((APIResult.Value) result).getValue()).booleanValue();
        }
        if (result instanceof APIResult.Error) {
            Throwable error = ((APIResult.Error) result).getError();
            // A null error is replaced with a generic exception because throwing null would
            // surface as a NullPointerException instead.
            throw rethrow(error == null ? new Exception("API Error") : error);
        }
        throw new NoWhenBranchMatchedException();
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
