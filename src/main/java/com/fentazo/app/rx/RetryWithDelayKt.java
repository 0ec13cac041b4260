package com.fentazo.app.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;

public final class RetryWithDelayKt {
    public static final <T> Single<T> retryWithDelay(Single<T> receiver, int retries, long delay, final TimeUnit timeUnit) {
        // Observable.range(0, retries) emits one value per allowed attempt. For example, 3 emits
        // 0, 1, 2.
        return receiver.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public final Observable<?> call(Observable<? extends Throwable> errors) {
                // Pairs each error with one of the allowed attempts and delays the resubscription.
                return errors.zipWith(
                        Observable.range(0, retries),
                        FirstErrorFunc.INSTANCE
                ).delay(delay, timeUnit);
            }
        });
    }

}
