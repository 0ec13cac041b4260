/*
 * Session values where JSON "id" and "sub" fill userId and authId, and unset numbers default to
 * -1.
 */
package com.fentazo.app.network.model

import com.google.gson.annotations.SerializedName

data class UserSession(
    @SerializedName("id")
    var userId: Int = -1,
    @SerializedName("sub")
    var authId: String = "",
    var exp: Long = -1
)
