/*
 * Logs in to a SAML identity provider by walking its web forms. It requests the SSO URL for the
 * given entity, follows redirects to the username/password page, posts the credentials, and parses
 * the returned form into a prepared POST request that carries the SAML response. One CookieHandler
 * from the factory backs the OkHttp client for every step, so session cookies carry across. The
 * same handler is returned in Result.
 */
package com.fentazo.app.network.auth

import com.fentazo.app.config.ConfigHelper
import okhttp3.JavaNetCookieJar
import com.fentazo.app.network.LoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Single
import java.net.CookieHandler

class SAMLAuthenticator(entityId: String, private val cookieHandlerFactory: () -> CookieHandler = { SAMLAuthenticatorKt.defaultCookieHandlerFactory() }):
        Authenticator<SAMLAuthenticator.Result>() {

    // Read once per instance at construction, so later config changes do not affect an existing
    // authenticator.
    private val BASE_URL = ConfigHelper.getAuthHostUrl()
    private val identityProviderUrl = "$BASE_URL/simplesaml/saml2/idp/SSOService.php?spentityid=$entityId"

    override fun unauthenticate(): Single<Unit> {
        return Single.just(Unit)
    }

    data class Result(val samlResponsePOSTRequest: Request, val cookies: CookieHandler)

    override fun authenticate(credentials: Credential): Single<Result> {

        /**
         * The OkHttp calls use blocking execute, so this work runs on whichever thread subscribes.
         */
        return Single.create { emitter ->
            val cookies = cookieHandlerFactory()
            val client = OkHttpClient.Builder()
                    .cookieJar(JavaNetCookieJar(cookies))
                    .addInterceptor(LoggingInterceptor()).build()

            // Fetch login screen
            val request = Request.Builder().url(identityProviderUrl).build()
            val loginPageResponse = client.newCall(request).execute()
            try {
                loginPageResponse.body()
            } finally {
                loginPageResponse.close()
            }

            // The address reached after following redirects is the login URL
            val loginUrl = loginPageResponse.request().url()
            // If redirects ended anywhere other than the username/password page, the flow fails
            // with SAMLException instead of posting credentials.
            if (!loginUrl.encodedPath().contains("loginuserpass.php")) {
                emitter.onError(SAMLException("Incorrect response address"))
            } else {

                // Log in with the given credentials
                val loginRequest = SAMLAuthenticatorKt.buildLoginRequest(loginUrl, credentials)

                // use closes the login response after the form is parsed; the SAML POST request is
                // only built here, not sent.
                client.newCall(loginRequest).execute().use { response ->
                    response.body()?.apply {

                        // Parse the response XML to extract the SAML response POST url and the form values
                        SAMLAuthenticatorKt.buildSAMLResponsePOST(SAMLAuthenticatorKt.parseFormXML(byteStream(), BASE_URL))
                                .apply {
                                    emitter.onSuccess(Result(cookies = cookies, samlResponsePOSTRequest = this))
                                }
                    }
                }
            }
        }

    }
}
