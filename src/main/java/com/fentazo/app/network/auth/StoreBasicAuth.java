/*
 * OkHttp authenticator that retries a challenged request with HTTP Basic credentials taken from
 * app config.
 */
package com.fentazo.app.network.auth;

import com.fentazo.app.config.ConfigHelper;

import kotlin.Pair;

import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class StoreBasicAuth implements okhttp3.Authenticator {
   @Override
   public Request authenticate(Route route, Response response) {
      Request.Builder requestBuilder = response.request().newBuilder();
      Pair<String, String> storeCredentials = ConfigHelper.INSTANCE.getStoreCredentials();
      // With no configured credentials, the request is rebuilt unchanged and carries no
      // Authorization header.
      if (storeCredentials != null) {
         // Credentials.basic Base64-encodes "user:password" behind the "Basic " prefix.
         requestBuilder.addHeader("Authorization", Credentials.basic(storeCredentials.component1(), storeCredentials.component2()));
      }

      return requestBuilder.build();
   }
}
