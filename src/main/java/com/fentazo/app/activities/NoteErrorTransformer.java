/*
 * Rx Single transformer that turns a raw Boolean REST response into an APIResult by delegating to
 * DataStoreKt.checkError, shared through INSTANCE.
 */
package com.fentazo.app.activities;

import com.fentazo.app.data.APIResult;
import com.fentazo.app.data.DataStoreKt;
import com.fentazo.app.network.RestAPI;

import rx.Single;

final class NoteErrorTransformer implements Single.Transformer<RestAPI.Response<Boolean>, APIResult<Boolean>> {
    public static final NoteErrorTransformer INSTANCE = new NoteErrorTransformer();

    @Override
    public final Single<APIResult<Boolean>> call(Single<RestAPI.Response<Boolean>> single) {
        return DataStoreKt.checkError(single);
    }
}
