/*
 * Request payload for adding a keg: a name, plus creation and end dates.
 */
package com.fentazo.app.network.model

import java.util.Date

data class AddKegRequestBody(
    val name: String,
    val createdAt: Date,
    val endDate: Date
)
