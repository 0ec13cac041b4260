/*
 * Base for login flows that exchange a Credential for a flow-specific Result, paired with an
 * unauthenticate step.
 */
package com.fentazo.app.network.auth

import rx.Single

abstract class Authenticator<Result> {

    data class Credential(val username: String, val password: String)

    abstract fun authenticate(credentials: Credential): Single<Result>

    abstract fun unauthenticate(): Single<Unit>

}
