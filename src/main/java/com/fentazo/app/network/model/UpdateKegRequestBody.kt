/*
 * Sends a name together with an end date as one body.
 */
package com.fentazo.app.network.model

import java.util.Date

data class UpdateKegRequestBody(
    val name: String,
    val endDate: Date    
)
