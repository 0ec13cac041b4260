package com.fentazo.app.rx

import rx.Single
import java.util.concurrent.TimeUnit

/**
 * Kotlin extension forms of the statics in RetryWithDelayKt and SingleChainKt, which hold the
 * logic; Kotlin callers write `single.retryWithDelay(...)` and `single.then { ... }`.
 */
fun <T> Single<T>.retryWithDelay(retries: Int, delay: Long, timeUnit: TimeUnit): Single<T> =
        RetryWithDelayKt.retryWithDelay(this, retries, delay, timeUnit)

fun <T, U> Single<T>.then(other: (T) -> Single<U>): Single<U> = SingleChainKt.then(this, other)
