/*
 * Wraps a single name string as a request body.
 */
package com.fentazo.app.network.model

data class RenameBrewerRequestBody (
    val name: String
)
