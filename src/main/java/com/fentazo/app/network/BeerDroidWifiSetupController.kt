/*
 * Runs BeerDroid Wi-Fi setup as an RxJava 1 chain. setupWifi refuses to start while a run is in
 * progress, then treats the phone's current SSID as the BeerDroid's own network and takes its
 * serial from that SSID. It then has WifiController join the network and run the configuration
 * step. That step scans the networks the BeerDroid can see, asks the data source which one the
 * user wants and its password, and posts them to the BeerDroid's configure page over OkHttp. Each
 * stage pushes a State into one shared BehaviorSubject, which ends as ConfiguredBeerDroid on
 * success and Idle on failure.
 */
package com.fentazo.app.network

import android.content.Context
import android.util.Log
import com.fentazo.app.config.ConfigHelper
import com.fentazo.app.rx.retryWithDelay
import com.fentazo.app.rx.then
import com.fentazo.app.util.BrewUtils
import com.fentazo.app.util.WifiNetworkHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject
import rx.subscriptions.Subscriptions

class BeerDroidWifiSetupController(override val context: Context,
                                   override val dataSource: BeerDroidWifiSetupInterface.BeerDroidWifiSetupContollerDataSource) : BeerDroidWifiSetupInterface {

    sealed class BeerDroidWifiSetupControllerException(message: String) : Exception(message) {
        class AlreadySettingUp : BeerDroidWifiSetupControllerException("Cannot Setup WIFI when it is already being setup")

        class CouldntDetectSerial : BeerDroidWifiSetupControllerException("Couldn't detect the BeerDroid serial number")

        class CouldntConfigureBeerDroid : BeerDroidWifiSetupControllerException("The BeerDroid did not respond correctly")
    }

    /**
     * Seeded with Idle, so it always holds a current value; setupWifi reads that value to detect a
     * run in progress, and new subscribers get the latest state at once.
     */
    internal val stateBehaviour: BehaviorSubject<BeerDroidWifiSetupInterface.State> =
            BehaviorSubject.create(BeerDroidWifiSetupInterface.State.Idle())

    override val stateObservable: Observable<BeerDroidWifiSetupInterface.State>
        get() = stateBehaviour.asObservable()

    /**
     * Returns a function instead of a Single, so nothing runs, not even the Scanning state, until
     * the caller invokes it.
     */
    private fun configureBeerDroid(): () -> Single<Unit> {
        return {
            stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.ScanningBeerDroidWifiNetworks())
            // last() keeps only the final emission of the scan, and the waiting-for-selection
            // state is pushed only once the scan completes.
            BeerDroidWifiScanner(context).createObservable()
                    .doOnCompleted { stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.WaitingForBeerDroidWifiSelection()) }
                    .last()
                    .flatMap { pairedNetworks ->

                        Log.d(BeerDroidWifiSetupController::class.java.simpleName, "Asking user for network selection")
                        // Null entries are dropped before the list becomes the array shown to the
                        // user.
                        dataSource.selectYourWifi(pairedNetworks.filterNotNull().toTypedArray()).toObservable()

                    }.first().toSingle()
                    .then { network ->
                        // Only the network is logged, the password stays out of the log
                        Log.d(BeerDroidWifiSetupController::class.java.simpleName, "Sending network to beerdroid ${network.networkStatus}")
                        stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.SendingSelectedWifiToBeerDroid())
                        // A failed post is retried through retryWithDelay with the given count and
                        // delay before the error reaches setupWifi.
                        selectNetwork(network).retryWithDelay(10, 1, TimeUnit.SECONDS)
                    }.then { result ->
                        Log.d(BeerDroidWifiSetupController::class.java.simpleName, "Sent network to beerdroid $result")
                        stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.DisconnectingFromBeerDroid())
                        // The result is only logged; the chain yields Unit.
                        Single.just(Unit)
                    }
        }
    }

    // WEP key size from the key length: 5/10 characters are 40 bit, 13/26 are 104 bit
    private fun getBitKey(password: String): String {
        return when (password.length) {
            5, 10 -> "40"
            13, 26 -> "104"
            else -> ""
        }
    }

    private fun getSecurityCode(privacy: Int, password: String): String {
        // Privacy 1 gives WEP plus the key size, for example a 13-character key gives "wep104";
        // any other length gives plain "wep". Values above 1 give "wpa", and 0 or less give "no".
        return if (privacy === 1) "wep${getBitKey(password)}" else if (privacy > 1) "wpa" else "no"
    }


    internal fun selectNetwork(wifiSelection: BeerDroidWifiSetupInterface.WifiSelection): Single<Unit> {
        return Single.create<Unit> { subscriber ->


            val networkStatus = wifiSelection.networkStatus
            val password = wifiSelection.password

            val client = OkHttpClient.Builder()
                    .authenticator(BeerDroidAuthenticator())
                    .build()

            // Converted to Int so getSecurityCode can compare it with 1.
            val privacy = networkStatus.bss.privacy.toInt()
            val security = getSecurityCode(privacy, password)
            // A null network name is sent as an empty SSID.
            val ssid = networkStatus.bss.name ?: ""

            val formBody = FormBody.Builder()
                    .add("wlan", "infra")
                    .add("sec", security)
                    .add("ssid", ssid)
                    .add("key", password)
                    .build()

            val request = Request.Builder()
                    .url("http://${ConfigHelper.getDeviceHost()}/configure.htm")
                    .post(formBody)
                    .build()

            val call = client.newCall(request)

            // Unsubscribing cancels the HTTP call, so a cancelled setup does not leave a request
            // running.
            subscriber.add(Subscriptions.create { call.cancel() })

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    subscriber.onError(e)
                }

                // The BeerDroid confirms the selection by echoing the SSID it connects to
                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    try {
                        // A missing body counts as a mismatch and ends in
                        // CouldntConfigureBeerDroid.
                        if ((response.body()?.string()?.contains("Connecting to: \"$ssid\"")) ?: false) {
                            subscriber.onSuccess(Unit)
                        } else {
                            subscriber.onError(BeerDroidWifiSetupControllerException.CouldntConfigureBeerDroid())
                        }
                    } catch (e: IOException) {
                        // The BeerDroid dropped its network while answering
                        subscriber.onError(e)
                    }
                }
            })


        }
    }

    override fun setupWifi(): Single<BeerDroidWifiSetupInterface.Result> {

        // A finished run leaves ConfiguredBeerDroid, a failed one Idle; any other state is a run in progress
        val state = stateBehaviour.toBlocking().first()
        // Throws synchronously at the call instead of returning an error Single, so a caller's
        // error handling on the Single does not see it.
        if (state !is BeerDroidWifiSetupInterface.State.Idle && state !is BeerDroidWifiSetupInterface.State.ConfiguredBeerDroid) {
            throw BeerDroidWifiSetupControllerException.AlreadySettingUp()
        }

        val wifiController = WifiController(context)
        // Local vars captured by the nested functions; connectToBeerDroid sets them, and the final
        // then reads them when building the Result.
        var needsInternet = false
        var serial = ""

        fun connectSSID(ssid: String): Single<Unit> {
            // For example, an SSID with no brew code throws here, and connectToBeerDroid turns
            // that into NoBeerDroidException.
            serial = BrewUtils.extractBrewCode(ssid) ?: throw BeerDroidWifiSetupControllerException.CouldntDetectSerial()
            return wifiController.connectToWifiNetwork(ssid, null, configureBeerDroid())
        }

        fun connectToBeerDroid(): Single<Unit> {

            val currentSsid = WifiNetworkHelper(context).getCurrentSsid()

            // With no current SSID there is nothing to treat as a BeerDroid network, so setup
            // fails at once with NoBeerDroidException.
            return if (currentSsid != null) {
                try {
                    needsInternet = true
                    stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.ConnectingToBeerDroid())

                    connectSSID(currentSsid)

                } catch (e: BeerDroidWifiSetupControllerException.CouldntDetectSerial) {
                    // Reset because the flag was set before the serial check failed.
                    needsInternet = false
                    Log.i(BeerDroidWifiSetupController::class.java.simpleName, "Looked like a BeerDroid network but wasn't: $currentSsid")
                    stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.Idle())
                    Single.error<Unit>(NoBeerDroidException())
                }
            } else {
                stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.Idle())
                Single.error<Unit>(NoBeerDroidException())
            }
        }

        return connectToBeerDroid().then {
            stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.ConfiguredBeerDroid())
            Single.just(BeerDroidWifiSetupInterface.Result(needsInternet, serial))
        }.doOnError { stateBehaviour.onNext(BeerDroidWifiSetupInterface.State.Idle()) }
    }
}
