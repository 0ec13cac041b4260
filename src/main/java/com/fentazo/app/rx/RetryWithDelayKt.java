package com.fentazo.app.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;

public final class RetryWithDelayKt {
    public static final <T> Single<T> retryWithDelay(Single<T> receiver, int retries, long delay, final TimeUnit timeUnit) {
        // Observable.range(0, retries) emits one value per allowed attempt, and the final value
        // retries stands for the error after the last one. For example, 3 emits 0, 1, 2, then 3.
        return receiver.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public final Observable<?> call(Observable<? extends Throwable> errors) {
                // Pairs each error with one of the allowed attempts and delays the resubscription;
                // once the attempts are used up, the error itself ends the Single.
                return errors.zipWith(
                        Observable.range(0, retries).concatWith(Observable.just(retries)),
                        (error, attempt) -> attempt < retries ? Observable.timer(delay, timeUnit) : Observable.<Long>error(error)
                ).flatMap(retry -> retry);
            }
        });
    }

}
