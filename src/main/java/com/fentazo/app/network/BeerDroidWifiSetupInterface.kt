/*
 * Declares the contract for BeerDroid Wi-Fi setup: the data source through which the UI supplies
 * the user's choices, the states a setup run reports, the selection and result value types, and
 * the setupWifi entry point.
 */
package com.fentazo.app.network

import android.content.Context
import android.net.wifi.ScanResult
import rx.Observable
import rx.Single

interface BeerDroidWifiSetupInterface {

    /**
     * Each call returns a Single that should emit the user's choice; the controller waits on it
     * before going on.
     */
    interface BeerDroidWifiSetupContollerDataSource {
        fun selectBeerDroid(scanResults: List<ScanResult>): Single<ScanResult>
        fun selectYourWifi(networkStatuses: Array<NetworkStatus>): Single<WifiSelection>
    }

    /**
     * States carry no data, so observers tell them apart by type, as the controller does with is
     * checks.
     */
    sealed class State {
        class Idle : State()
        class ScanningForBeerDroids : State()
        class WaitingForBeerDroidSelection : State()
        class ConnectingToBeerDroid : State()
        class ScanningBeerDroidWifiNetworks : State()
        class WaitingForBeerDroidWifiSelection : State()
        class SendingSelectedWifiToBeerDroid : State()
        class DisconnectingFromBeerDroid : State()
        class ConfiguredBeerDroid : State()
    }

    /**
     * Pairs the chosen network with the password typed by the user.
     */
    data class WifiSelection(val networkStatus: NetworkStatus, val password: String)

    val context: Context
    val dataSource: BeerDroidWifiSetupContollerDataSource
    val stateObservable: Observable<State>

    /**
     * Holds the serial taken from the BeerDroid's SSID and whether setup began from that network.
     */
    data class Result(val needsInternet: Boolean, val serial: String)

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class,
            java.lang.reflect.InvocationTargetException::class)
    fun setupWifi(): Single<Result>
}
