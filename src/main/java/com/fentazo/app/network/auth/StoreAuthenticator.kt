/*
 * Logs in by running a SAML authentication, then passing its result and the customer account URL
 * to submitSAMLResponse, which yields the AuthCookies; the whole chain is subscribed on the IO
 * scheduler.
 */
package com.fentazo.app.network.auth

import java.net.CookieHandler
import rx.Single
import rx.schedulers.Schedulers

class StoreAuthenticator(
    val customerAccountURL: String,
    val cookieHandlerFactory: () -> CookieHandler = SAMLAuthenticatorKt::defaultCookieHandlerFactory
) : Authenticator<StoreAuthenticator.AuthCookies>() {

    data class AuthCookies(val cookies: CookieHandler)

    override fun authenticate(credentials: Authenticator.Credential): Single<AuthCookies> {
        /**
         * A new SAMLAuthenticator is built on each call, using the injected cookie handler
         * factory.
         */
        val authenticator = SAMLAuthenticator(StoreAuthenticatorKt.ENTITY_ID, cookieHandlerFactory)
        return authenticator.authenticate(credentials)
            .flatMap { result -> StoreAuthenticatorKt.submitSAMLResponse(result, customerAccountURL) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Makes no network call and emits Unit at once.
     */
    override fun unauthenticate(): Single<Unit> {
        return Single.just(Unit)
    }
}
