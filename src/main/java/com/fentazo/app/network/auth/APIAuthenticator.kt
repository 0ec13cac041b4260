/*
 * Logs in to the REST API by running the SAML login for the BART-REST entity and submitting its
 * SAML response to obtain a Token; unauthenticate does nothing and succeeds at once.
 */
package com.fentazo.app.network.auth

import rx.Single
import rx.schedulers.Schedulers

class APIAuthenticator: Authenticator<APIAuthenticator.Token>() {

    data class Token(val token: String)

    override fun unauthenticate(): Single<Unit> {
        return Single.just(Unit)
    }

    override fun authenticate(credentials: Credential): Single<Token> {
        val authenticator = SAMLAuthenticator("BART-REST")

        // subscribeOn applies to the whole chain, so both the blocking SAML calls and the
        // submission run on the io scheduler.
        return authenticator.authenticate(credentials)
                .flatMap { result ->  APIAuthenticatorKt.submitSAMLResponse(result) }
                .subscribeOn(Schedulers.io())
    }
}
