package com.fentazo.app.data;

import com.fentazo.app.network.model.Keg;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import java.util.List;

import rx.functions.Func1;

// Maps a keg list load result to a page; on error the list is empty.
final class KegsShelfPageFromResult<T, R> implements Func1 {
    public static final KegsShelfPageFromResult INSTANCE = new KegsShelfPageFromResult<>();

    @Override
    public Object call(Object result) {
        return call((APIResult) result);
    }

    public final KegsShelfPage call(APIResult<? extends List<Keg>> result) {
        if (result instanceof APIResult.Value) {
            // Mask 2 drops the error, so a loaded page always has a null error.
            return new KegsShelfPage((List) ((APIResult.Value) result).getValue(), null, 2, null);
        }
        if (result instanceof APIResult.Error) {
            // The error page carries a list from CollectionsKt.emptyList() together with the message.
            return new KegsShelfPage(CollectionsKt.emptyList(), "Could not load Kegs");
        }
        // Any result type other than Value or Error throws.
        throw new NoWhenBranchMatchedException();
    }
}
