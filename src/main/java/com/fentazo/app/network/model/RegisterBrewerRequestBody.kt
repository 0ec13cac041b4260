/*
 * Pairs a name with a serial number as one request body.
 */
package com.fentazo.app.network.model

data class RegisterBrewerRequestBody (
    val name: String,
    val serialNumber: String
)
