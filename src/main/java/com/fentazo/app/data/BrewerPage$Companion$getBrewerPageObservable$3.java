package com.fentazo.app.data;

import rx.functions.Func2;

// Combines the brewer page with the firmware page.
final class BrewerPage$Companion$getBrewerPageObservable$3<T1, T2, R> implements Func2<BrewerPage, BrewerPage, BrewerPage> {
    public static final BrewerPage$Companion$getBrewerPageObservable$3 INSTANCE = new BrewerPage$Companion$getBrewerPageObservable$3<>();

    @Override
    public final BrewerPage call(BrewerPage brewerPage, BrewerPage firmwarePage) {
        // Order matters: the brewer page is the receiver, so its fields and error take precedence.
        return brewerPage.merge(firmwarePage);
    }
}
