/*
 * Logs each OkHttp request and its response under the OKHTTP tag, including the time taken between
 * sending and receiving.
 */
package com.fentazo.app.network;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime is monotonic, so wall-clock changes don't skew the timing; dividing by
        // 1,000,000 gives milliseconds, so 2,500,000 ns logs as 2.5ms.
        long nanoTime = System.nanoTime();
        // An empty string replaces the length when there is no body; contentLength reports -1 when
        // the length is unknown.
        Log.i("OKHTTP", String.format("Sending request %s %s %s on %s%n%s", new Object[]{request.url(), request.method(), request.body() == null ? "" : Long.valueOf(request.body().contentLength()), chain.connection(), request.headers()}));
        Response response = chain.proceed(request);
        Log.i("OKHTTP", String.format("Received response for %s in %.1fms%n%s %s", new Object[]{response.request().url(), Double.valueOf(((double) (System.nanoTime() - nanoTime)) / 1000000.0d), response.headers(), Integer.valueOf(response.code())}));
        return response;
    }
}
