/*
 * Request payload carrying a recipe id and a state string.
 */
package com.fentazo.app.network.model

data class AddShelfRecipeRequestBody(
    val recipeId: Int,
    val state: String
)
