/*
 * Extension helpers that convert REST responses into APIResult values and back. checkError turns a
 * nonzero error code or any stream failure into APIResult.Error, and a zero code into
 * APIResult.Value. unwrap and unwrapWithDefault pull the value out again, substituting a default
 * for errors (null for unwrap).
 */
package com.fentazo.app.data

import android.util.Log
import com.fentazo.app.network.RestAPI
import rx.Observable
import rx.Single

fun <T : Any> Single<out RestAPI.Response<out T?>>.checkError(): Single<APIResult<T>> {
    return this.map {
        if (it.errorCode != 0) {
            Log.w("REST", "Check error caught a response with non zero error code")
            APIResult.Error(RestAPI.RESTException(it.errorCode), it.response)
        } else APIResult.Value(it.response!!)
    }.onErrorReturn {
        // Failures from the map above are caught here as well, so the returned Single reports them
        // as values instead of through onError.
        Log.w("REST", "Check error caught an error", it)
        APIResult.Error(it)
    }
}

fun <T, R : APIResult<T>> Observable<R>.unwrap(): Observable<T?> {
    return this.map { it.unwrapWithDefault(null) }
}

fun <T> APIResult<out T>.unwrapWithDefault(default: T, logError: Boolean = true): T {
    return when (this) {
        is APIResult.Value -> value
        is APIResult.Error -> {
            if (logError) {
                Log.i("APIResult", "Unwrapping error: " + value, error)
            }
            default
        }
    }
}
