/*
 * Rx Single transformer that turns a raw Brew REST response into an APIResult by handing the whole
 * Single to DataStoreKt.checkError. One shared INSTANCE is reused by callers.
 */
package com.fentazo.app.activities;

import com.fentazo.app.data.APIResult;
import com.fentazo.app.data.DataStoreKt;
import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.model.Brew;

import rx.Single;

final class BrewErrorTransformer implements Single.Transformer<RestAPI.Response<Brew>, APIResult<Brew>> {
    public static final BrewErrorTransformer INSTANCE = new BrewErrorTransformer();

    @Override
    public final Single<APIResult<Brew>> call(Single<RestAPI.Response<Brew>> single) {
        return DataStoreKt.checkError(single);
    }
}
