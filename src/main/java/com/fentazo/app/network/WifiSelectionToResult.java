/*
 * Final step of the fake setup chain: it turns any WifiSelection into a Result carrying false and
 * the first fake BeerDroid name.
 */
package com.fentazo.app.network;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rx.Single;

final class WifiSelectionToResult extends Lambda<Single<BeerDroidWifiSetupInterface.Result>> implements Function1<BeerDroidWifiSetupInterface.WifiSelection, Single<BeerDroidWifiSetupInterface.Result>> {
    /**
     * It keeps no state, so one shared instance serves every chain.
     */
    public static final WifiSelectionToResult INSTANCE = new WifiSelectionToResult();

    WifiSelectionToResult() {
        super(1);
    }

    @Override
    public final Single<BeerDroidWifiSetupInterface.Result> invoke(BeerDroidWifiSetupInterface.WifiSelection it) {
        // The selection argument is ignored, and the Single emits right away.
        Single just = Single.just(new BeerDroidWifiSetupInterface.Result(false, "beerdroid-01000000200"));
        return just;
    }
}
