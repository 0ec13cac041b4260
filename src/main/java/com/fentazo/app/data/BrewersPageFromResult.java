/*
 * Turns each brewer list result into a page. Unlike the brewer page mappers, the error case still
 * gets a list, so readers of an error page see an empty list rather than null.
 */
package com.fentazo.app.data;

import com.fentazo.app.network.model.Brewer;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import java.util.List;

import rx.functions.Func1;

// Maps a brewer list load result to a page; on error the list is empty.
final class BrewersPageFromResult<T, R> implements Func1 {
    public static final BrewersPageFromResult INSTANCE = new BrewersPageFromResult<>();

    @Override
    public Object call(Object result) {
        return call((APIResult) result);
    }

    public final BrewersPage call(APIResult<? extends List<Brewer>> result) {
        if (result instanceof APIResult.Value) {
            // Mask 2 sets only bit 2, so the loaded list is kept and the error becomes null.
            return new BrewersPage((List) ((APIResult.Value) result).getValue(), null, 2, null);
        }
        if (result instanceof APIResult.Error) {
            return new BrewersPage(CollectionsKt.emptyList(), "Could not load Brewers");
        }
        throw new NoWhenBranchMatchedException();
    }
}
