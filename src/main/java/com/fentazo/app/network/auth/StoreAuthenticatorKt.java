/*
 * Finishes a store login from a SAML result by collecting session cookies. The returned Single
 * does nothing until subscribed. Then, on the subscribing thread, it posts the SAML response and
 * fetches the customer account page. Both calls use one client whose cookie jar writes into the
 * SAML step's CookieHandler, and that handler is emitted. ENTITY_ID is a percent-encoded metadata
 * URL built from config when the class loads.
 */
package com.fentazo.app.network.auth;

import com.fentazo.app.config.ConfigHelper;
import okhttp3.JavaNetCookieJar;

import java.net.CookieHandler;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Single;
import rx.SingleSubscriber;

public final class StoreAuthenticatorKt {
   static final String ENTITY_ID;

   static {
      try {
         // Computed once at class load: the host URL plus a fixed path, form-encoded as UTF-8, so
         // for example ':' becomes %3A and '/' becomes %2F.
         ENTITY_ID = URLEncoder.encode(ConfigHelper.INSTANCE.getStoreHostUrl() + "/simplesaml/module.php/saml/sp/metadata.php/saml", "utf-8");
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   static final Single<StoreAuthenticator.AuthCookies> submitSAMLResponse(final SAMLAuthenticator.Result samlResponse, final String customerAccountUrl) {
      Single<StoreAuthenticator.AuthCookies> single = Single.create(new Single.OnSubscribe<StoreAuthenticator.AuthCookies>() {
         @Override
         public final void call(SingleSubscriber<? super StoreAuthenticator.AuthCookies> it) {
            try {
               // This handler is shared. Cookies from both responses are stored into it, and the
               // same object is returned in AuthCookies.
               CookieHandler cookieHandler = samlResponse.getCookies();
               // OkHttp consults StoreBasicAuth when a response asks for authentication, so either
               // call may be retried with Basic credentials.
               OkHttpClient.Builder clientBuilder = (new OkHttpClient.Builder()).authenticator(new StoreBasicAuth());
               OkHttpClient client = clientBuilder.cookieJar(new JavaNetCookieJar(cookieHandler)).build();
               Response response = client.newCall(samlResponse.getSamlResponsePOSTRequest()).execute();

               // Bodies are read and discarded; only the cookies set on the way are kept
               ResponseBody body;
               try {
                  body = response.body();
                  if (body != null) {
                     body.string();
                  }
               } finally {
                  response.close();
               }

               // Must follow the POST: this GET uses the same client, so it sends the cookies that
               // the POST stored.
               response = client.newCall((new Request.Builder()).url(customerAccountUrl).get().build()).execute();

               try {
                  body = response.body();
                  if (body != null) {
                     body.string();
                  }
               } finally {
                  // Closing in finally frees the connection even when draining the body throws.
                  response.close();
               }

               // Emits the handler itself, which now holds the cookies from both calls.
               it.onSuccess(new StoreAuthenticator.AuthCookies(cookieHandler));
            } catch (Throwable thrown) {
               // Checked exceptions such as IOException are rethrown as they are, without
               // wrapping.
               throw sneakyThrow(thrown);
            }
         }
      });
      return single;
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
