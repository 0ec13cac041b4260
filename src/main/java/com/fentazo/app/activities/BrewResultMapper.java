/*
 * Maps an APIResult of Brew to the Brew itself inside an Rx map step. A Value returns its content
 * and an Error is rethrown unchecked, so the stream errors. Any other subtype raises
 * NoWhenBranchMatchedException.
 */
package com.fentazo.app.activities;

import com.fentazo.app.data.APIResult;
import com.fentazo.app.network.model.Brew;

import kotlin.NoWhenBranchMatchedException;

import rx.functions.Func1;

final class BrewResultMapper implements Func1<APIResult<Brew>, Brew> {
    public static final BrewResultMapper INSTANCE = new BrewResultMapper();

    @Override
    public final Brew call(APIResult<Brew> result) {
        if (result instanceof APIResult.Value) {
            return (Brew) ((APIResult.Value) result).getValue();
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
