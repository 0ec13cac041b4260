package com.fentazo.app.data;

import rx.functions.Func2;

// Combines the brewer page with the firmware page.
final class BrewerPageMerger<T1, T2, R> implements Func2<BrewerPage, BrewerPage, BrewerPage> {
    public static final BrewerPageMerger INSTANCE = new BrewerPageMerger<>();

    @Override
    public final BrewerPage call(BrewerPage brewerPage, BrewerPage firmwarePage) {
        // Order matters: the brewer page is the receiver, so its fields and error take precedence.
        return brewerPage.merge(firmwarePage);
    }
}
