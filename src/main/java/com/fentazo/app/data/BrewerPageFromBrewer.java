/*
 * Feeds the first input of the combined brewer page stream. The untyped call casts its argument to
 * APIResult and delegates to the typed one, which leaves the status and error slots null on
 * success so merge fills them, and throws NoWhenBranchMatchedException for anything neither Value
 * nor Error.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.Brewer;

import kotlin.NoWhenBranchMatchedException;

import rx.functions.Func1;

// Maps a brewer load result to a page holding only the brewer or an error.
final class BrewerPageFromBrewer<T, R> implements Func1 {
    public static final BrewerPageFromBrewer INSTANCE = new BrewerPageFromBrewer<>();

    @Override
    public Object call(Object result) {
        return call((APIResult) result);
    }

    public final BrewerPage call(APIResult<Brewer> result) {
        if (result instanceof APIResult.Value) {
            return new BrewerPage((Brewer) ((APIResult.Value) result).getValue(), null, null);
        }
        if (result instanceof APIResult.Error) {
            return new BrewerPage(null, null, "Could not load Brewer data");
        }
        throw new NoWhenBranchMatchedException();
    }
}
