/*
 * Answers an HTTP authentication challenge by retrying the same request with a Basic Authorization
 * header built from a fixed username and password.
 */
package com.fentazo.app.network;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class BeerDroidAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) {
        String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
        return response.request().newBuilder().header("Authorization", credentials).build();
    }
}
