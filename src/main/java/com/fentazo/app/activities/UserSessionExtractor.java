/*
 * Rx map function that unwraps a UserSession REST response through throwIfInvalidOtherwiseReturn.
 * Whatever that call throws becomes an error in the login session fetch stream.
 */
package com.fentazo.app.activities;

import com.fentazo.app.network.RestAPI;
import com.fentazo.app.network.model.UserSession;

import rx.functions.Func1;

final class UserSessionExtractor implements Func1<RestAPI.Response<UserSession>, UserSession> {
    public static final UserSessionExtractor INSTANCE = new UserSessionExtractor();

    @Override
    public final UserSession call(RestAPI.Response<UserSession> response) {
        return response.throwIfInvalidOtherwiseReturn();
    }
}
