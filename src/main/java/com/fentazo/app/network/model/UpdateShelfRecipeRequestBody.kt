/*
 * Carries a single state string as a request body.
 */
package com.fentazo.app.network.model

data class UpdateShelfRecipeRequestBody(
    val state: String
)
