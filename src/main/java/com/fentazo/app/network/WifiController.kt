/*
 * Runs work over the Wi-Fi network the device is already connected to. connectToWifiNetwork checks
 * the current SSID, binds the whole process to the active network, runs the caller's Single, and
 * unbinds afterwards. The bind runs on the main thread after a 100 ms delay. On API 23 and up it
 * is checked against boundNetworkForProcess, and a failed check throws so retry(5) repeats the
 * bind, for up to six attempts. The companion's unbind clears the process binding by passing null.
 */
package com.fentazo.app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import com.fentazo.app.rx.then
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class WifiController(val context: Context) {

    internal val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    internal fun bindProcessToConnectedWifiNetwork(ssid: String, connectivityManager: ConnectivityManager): Single<Unit> {
        Log.d(WifiController::class.java.simpleName, "Binding network to process")
        // activeNetwork is read once, when the Single is built, so every retry binds to and
        // compares against this same network.
        val network = connectivityManager.activeNetwork
        return Single.defer {
            Log.d(WifiController::class.java.simpleName, "Binding network to process (async)")
            connectivityManager.bindProcessToNetwork(network)
            Single.just(Unit)
        }.delay(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .then {
                    // Below API 23 the bind is not checked and the step succeeds as soon as
                    // bindProcessToNetwork has been called.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val boundNetwork = connectivityManager.boundNetworkForProcess ?: run {
                            // Throwing an exception should trigger a retry
                            Log.d(WifiController::class.java.simpleName, "Didn't bind to process! (async)")
                            throw Exception("Didn't bind to process")
                        }

                        // Matching handles mean the process is bound to the network captured
                        // above; otherwise the throw starts another attempt.
                        if (boundNetwork.networkHandle != network!!.networkHandle) {
                            Log.d(WifiController::class.java.simpleName, "Didn't bind to process! (async)")
                            throw Exception("Didn't bind to process")
                        }
                        return@then Single.just(Unit)
                    }
                    Single.just(Unit)
                }
                .retry(5)


    }

    fun connectToWifiNetwork(ssid: String, password: String?, whileConnected: () -> Single<Unit>): Single<Unit> {
        // defer makes the SSID check happen at each subscription rather than when this method is
        // called.
        return Single.defer {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifiInfo = wifiManager.connectionInfo
            // On a mismatch the error Single is returned and nothing is bound, so no unbind is
            // needed.
            if (ssid == wifiInfo?.ssid) {
                Log.d(WifiController::class.java.simpleName, "SETUP: Connected to network: $ssid")
                // Unbinding is attached both after termination and on unsubscribe, so the binding
                // is cleared whether whileConnected succeeds, fails or is cancelled.
                bindProcessToConnectedWifiNetwork(ssid, connectivityManager)
                        .then { whileConnected().doAfterTerminate { unbindProcessFromWifiNetwork(connectivityManager) }
                                .doOnUnsubscribe { unbindProcessFromWifiNetwork(connectivityManager) } }
            } else {
                Single.error(WifiScannerException("Not connected to network"))
            }
        }
    }

    companion object {
        fun unbindProcessFromWifiNetwork(connectivityManager: ConnectivityManager) {
            Log.d(WifiController::class.java.simpleName, "Unbinding network from process: ")
            connectivityManager.bindProcessToNetwork(null)
        }

    }

}
