/*
 * Builds a lazy RxJava Single that exchanges a SAML response for an API access token. Nothing runs
 * until subscription. Then a fresh OkHttp client posts the prepared request synchronously on the
 * subscribing thread and reads the body as JSON. Its access_token field is wrapped in a Token, and
 * any failure is rethrown unchanged out of the subscribe callback.
 */
package com.fentazo.app.network.auth;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;

public final class APIAuthenticatorKt {
   static final Single<APIAuthenticator.Token> submitSAMLResponse(final SAMLAuthenticator.Result samlResponse) {
      Single<APIAuthenticator.Token> single = Single.create(new Single.OnSubscribe<APIAuthenticator.Token>() {
         @Override
         public final void call(SingleSubscriber<? super APIAuthenticator.Token> it) {
            try {
               // A new client per call, so no connection pool or cookie state is shared with other
               // requests.
               OkHttpClient client = (new OkHttpClient.Builder()).build();
               Response response = client.newCall(samlResponse.getSamlResponsePOSTRequest()).execute();

               try {
                  ResponseBody body = response.body();
                  String responseBody = body != null ? body.string() : null;
                  // getString throws JSONException when access_token is absent, so no Token is
                  // emitted for such a reply.
                  String accessToken = (new JSONObject(responseBody)).getString("access_token");
                  it.onSuccess(new APIAuthenticator.Token(accessToken));
               } finally {
                  // Closing in finally frees the connection even when reading or parsing the body
                  // throws.
                  response.close();
               }
            } catch (Throwable thrown) {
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
