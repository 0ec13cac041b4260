/*
 * Runs the WiFi setup flow against made-up data instead of a real scan. setupWifi builds four
 * ScanResult entries through reflection and asks the data source to pick one. It then offers four
 * fixed NetworkStatus entries through selectYourWifi and maps whichever network is chosen to a
 * fixed Result. State lives in a BehaviorSubject that starts at Idle and is exposed only as an
 * Observable; nothing here pushes a later state.
 */
package com.fentazo.app.network;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.fentazo.app.rx.SingleChainKt;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.subjects.BehaviorSubject;

public final class BeerDroidFakeWifiSetupController implements BeerDroidWifiSetupInterface {
    private final Context context;
    private final BeerDroidWifiSetupInterface.BeerDroidWifiSetupContollerDataSource dataSource;
    /**
     * Starts at Idle so each new subscriber gets a state at once, because a BehaviorSubject
     * replays its latest value on subscribe.
     */
    private final BehaviorSubject<State> stateBehaviour = BehaviorSubject.create(new State.Idle());

    public BeerDroidFakeWifiSetupController(Context context, BeerDroidWifiSetupInterface.BeerDroidWifiSetupContollerDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    // Creates a ScanResult through reflection so fake scan entries can be offered.
    private final ScanResult scanResultWithName(String name) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Constructor ctor = ScanResult.class.getConstructor();
        ctor.setAccessible(true);
        Object result = ctor.newInstance();
        ((ScanResult) result).SSID = name;
        ((ScanResult) result).BSSID = name;
        // SSID and BSSID both carry the given name, so either field identifies the entry.
        return (ScanResult) result;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public BeerDroidWifiSetupInterface.BeerDroidWifiSetupContollerDataSource getDataSource() {
        return this.dataSource;
    }

    @Override
    public Observable<State> getStateObservable() {
        Observable<State> observable = this.stateBehaviour.asObservable();
        return observable;
    }

    @Override
    public Single<Result> setupWifi() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Second step of the chain: it ignores which ScanResult was chosen and always offers the
        // same fake networks, so every BeerDroid choice leads to identical options.
        final class SelectFakeWifi extends Lambda<Single<WifiSelection>> implements Function1<ScanResult, Single<WifiSelection>> {
            final NetworkStatus[] fakeNetworks;

            SelectFakeWifi(NetworkStatus[] networks) {
                super(1);
                fakeNetworks = networks;
            }

            @Override
            public final Single<WifiSelection> invoke(ScanResult it) {
                return getDataSource().selectYourWifi(fakeNetworks);
            }
        }

        // Any reflection failure in scanResultWithName leaves setupWifi as a checked exception
        // before any Single is built.
        List beerDroids = CollectionsKt.listOf(scanResultWithName("beerdroid-01000000200"), scanResultWithName("beerdroid-01000000301"), scanResultWithName("beerdroid-01000000402"), scanResultWithName("beerdroid-01000000503"));
        NetworkStatus[] fakeNetworks = new NetworkStatus[]{new NetworkStatus("Scan", 1, "Disabled", true, "Disabled", "blah", "blah", "100"), new NetworkStatus("Scan", 2, "DisabledADSL", true, "DisabledADSL", "blah", "blah", "100"), new NetworkStatus("Scan", 3, "Enabled", true, "Enabled", "blah", "blah", "100"), new NetworkStatus("Scan", 4, "TestNetwork", true, "TestNetwork", "blah", "blah", "100")};
        // The inner then feeds the data source's BeerDroid choice into SelectFakeWifi, and the
        // outer one hands the resulting WifiSelection to WifiSelectionToResult.
        return SingleChainKt.then(SingleChainKt.then(getDataSource().selectBeerDroid(beerDroids), new SelectFakeWifi(fakeNetworks)), WifiSelectionToResult.INSTANCE);
    }
}
