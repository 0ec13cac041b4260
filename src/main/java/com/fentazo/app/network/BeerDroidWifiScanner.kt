/*
 * Checks that the device answers at the configured host, then runs a wifi scan inside a hidden
 * WebView and returns every reported network status as one array. createObservable first runs the
 * reachability Single, passes it through retryWithDelay, and only then starts the scan. The scan
 * connects JavaScript to Rx. When the bundled page finishes loading, bridge functions are injected
 * and ScanForNetworks is called. Each JSON status is parsed with Gson and emitted, and the finish
 * callback completes the stream. The WebView is destroyed on the main thread when the subscription
 * ends.
 */
package com.fentazo.app.network

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.GsonBuilder
import com.fentazo.app.config.ConfigHelper
import com.fentazo.app.rx.retryWithDelay
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.Single
import rx.android.MainThreadSubscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.Subscriptions
import java.io.IOException
import java.util.concurrent.TimeUnit

class BeerDroidWifiScanner (val context : Context) {
    /**
     * OkHttp consults the BeerDroidAuthenticator when the status request gets a 401 challenge.
     */
    private val client : OkHttpClient = OkHttpClient.Builder()
            .authenticator(BeerDroidAuthenticator())
            .build()

    private fun checkBeerDroidIsReachable() : Single<Unit>{
        return Single.create<Unit> { emitter ->
            val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Fails at once without any network call when wifi is switched off.
            if (!wifiMgr.isWifiEnabled){
                emitter.onError(BeerDroidNotFoundException("Please connect to the BeerDroid wifi network"))
                return@create
            }

            val request = Request.Builder()
                    .get()
                    .url("http://${ConfigHelper.getDeviceHost()}/status.xml") // Checks whether BeerDroid answers on its status page
                    .build()

            val call = client.newCall(request)
            emitter.add(Subscriptions.create { call.cancel() }) // Cancels the request when the observable is unsubscribed

            // The request runs asynchronously, so the emitter is resolved from an OkHttp callback
            // thread.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, exception : IOException) {
                    emitter.onError(BeerDroidNotFoundException(exception))
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any status other than 200 means BeerDroid was not found
                    try {
                        when (response.code()){
                            200 -> {
                                emitter.onSuccess(Unit)
                                return
                            }
                        }
                    } catch (ex : Exception){
                        // The return skips the not-found error below, so only one terminal event
                        // is sent. The finally block still closes the response.
                        emitter.onError(ex)
                        return
                    } finally { response.close() }
                    emitter.onError(BeerDroidNotFoundException())
                }
            })
        }
    }

    /**
     * Emits exactly one array, only after the page reports completion. An empty scan yields an
     * empty array, and an error emits no array.
     */
    private fun scanNetworksObservable(): Observable<Array<NetworkStatus>> {
        return Observable.create<NetworkStatus> { subscriber ->
            val webView = WebView(context)
            // Destroyed on the main thread when the scan is unsubscribed, completed or not
            subscriber.add(object : MainThreadSubscription() {
                override fun onUnsubscribe() = webView.destroy()
            })
            webView.settings.javaScriptEnabled = true
            webView.settings.allowFileAccessFromFileURLs = true
            webView.settings.allowUniversalAccessFromFileURLs = true

            val gson = GsonBuilder().create()

            // A local class so its methods capture this subscriber and gson. JavaScript calls them
            // on the WebView's bridge thread, not the main thread.
            class Callbacks {
                @JavascriptInterface
                fun publishStatusCallback(jsonParam : String){
                    // Each call is mapped to one NetworkStatus through Gson field matching.
                    val status  = gson.fromJson(jsonParam, NetworkStatus::class.java)
                    subscriber.onNext(status)
                    Log.i(BeerDroidWifiScanner::class.java.name, "Called publishStatusCallback with param: $status")
                }

                @JavascriptInterface
                fun scanFinishedCallback(message : String){
                    subscriber.onCompleted()
                    Log.i(BeerDroidWifiScanner::class.java.name,"Called scanFinishedCallback with param: $message")
                }
            }

            webView.addJavascriptInterface(Callbacks(), "callbacks")

            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // Defines global wrappers with the names the scan callbacks use. Objects are
                    // stringified because the bridge passes strings to Kotlin.
                    webView.loadUrl("javascript:" +
                            "var publishStatusCallback = function(value) { callbacks.publishStatusCallback(JSON.stringify(value)); };" +
                            "var scanFinishedCallback = function(message) { callbacks.scanFinishedCallback(message); };")

                    Log.i(BeerDroidWifiScanner::class.java.name, "Starting scan")
                    // Must run after the wrappers are defined so the scan can call them.
                    webView.loadUrl("javascript:ScanForNetworks();")
                }
            }


            val assetUrl = "file:///android_asset/BrewDroidWifiScanner/BrewDroidWifiScanner.html" + "?device=" + android.net.Uri.encode("http://" + ConfigHelper.getDeviceHost())
            webView.loadUrl(assetUrl)
        }
        .subscribeOn(AndroidSchedulers.mainThread()) // The WebView has to be created on the main thread
        .reduce(arrayOf()){ acc, node -> acc + node }
    }

    fun createObservable(): Observable<Array<NetworkStatus>> {
        return checkBeerDroidIsReachable()
                .retryWithDelay (5, 1, TimeUnit.SECONDS)
                .flatMapObservable { scanNetworksObservable() }
    }
}
